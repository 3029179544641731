/*
 * Drives the BpmnService facade through a sample ticket process and compares its desk queries with
 * those of InformationDeskService. Tickets come from newTicket or submitted in the support class
 * and are moved on by process calls; offered picks an action by id, and the action is sent back as
 * JSON. Assertions cover who may start a process, which actions and candidate groups apply, and
 * the order of task keys in history.
 */
package com.hq.bpmn.unify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.JobTestSupport;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.unify.service.BpmnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmnServiceJobsTest extends JobTestSupport {
	@Autowired
	BpmnService bpmnService;
	@Autowired
	InformationDeskService informationDeskService;

	/**
	 * Scans every action queryBpmnProcess offers the user for the ticket, comparing ids as
	 * strings. Returns null when the action is not offered, so callers that dereference the result
	 * fail with a NullPointerException rather than an assertion message.
	 */
	private BpmnProcess offered(String userId, String ticketId, String id) {
		for (BpmnProcess bpmnProcess : bpmnService.queryBpmnProcess(userId, "ticket", ticketId, null).getResult()) {
			if (id.equals(String.valueOf(bpmnProcess.getId()))) {
				return bpmnProcess;
			}
		}
		return null;
	}

	/**
	 * Maps history paths to their task keys in order, so a whole sequence can be checked with one
	 * equals.
	 */
	private static List<String> keys(List<BpmnPath> paths) {
		List<String> keys = new ArrayList<String>();
		for (BpmnPath path : paths) {
			keys.add(path.getTaskKey());
		}
		return keys;
	}

	@Test
	public void processCallsMoveATicketThroughTheSample() throws Exception {
		String ticketId = newTicket();
		// Only zhangsan is expected to start a ticket process; wangwu's attempt must fail before
		// any process exists.
		assertFalse(bpmnService.createBpmnProcess("wangwu", "ticket", ticketId, null).isSuccess());
		assertTrue(bpmnService.createBpmnProcess("zhangsan", "ticket", ticketId, null).isSuccess());
		// The offered action is serialized back to JSON, the form runBpmnProcess takes.
		String submit = JSONObject.fromObject(offered("zhangsan", ticketId, "flowSubmit")).toString();
		assertTrue(bpmnService.runBpmnProcess("zhangsan", "ticket", ticketId, submit, null).isSuccess());
		assertEquals("bpmnToBeReceived", offered("lisi", ticketId, "bpmnToBeReceived").getId());

		// The revoke action is reused with its id changed to flowBack to ask where a send-back
		// would go; the first previous action is expected to belong to the applicant group.
		BpmnProcess back = offered("lisi", ticketId, "bpmnToBeRevoked");
		back.setId("flowBack");
		assertEquals("applicant", bpmnService.queryBpmnPreAction("ticket", ticketId, JSONObject.fromObject(back).toString()).getResult().get(0).getCandidateGroup());
		assertEquals(4, bpmnService.queryBpmnVariable("ticket").getResult().size());

		// Jumping straight to managerAudit adds it to history: the full path ends with it, while
		// the path before the current task stops at deptAudit.
		assertTrue(bpmnService.changeBpmnToDesinationTask("ticket", ticketId, "managerAudit").isSuccess());
		assertEquals(Arrays.asList("apply", "deptAudit", "managerAudit"), keys(bpmnService.queryHistoryPath("ticket", ticketId).getResult()));
		assertEquals(Arrays.asList("apply", "deptAudit"), keys(bpmnService.queryHistoryPathBeforeCurrentTask("ticket", ticketId).getResult()));
	}

	@Test
	public void deskCallsGiveWhatTheDeskServiceGives() throws Exception {
		String first = submitted(null);
		String second = submitted(null);
		// The where fragment narrows wangwu's waiting list to the second ticket only.
		List<BpmnTicket> narrowed = bpmnService.queryNativeWaitingTasksByUserCategoryAndWhereSql("wangwu", "ticket", "ticketId = '" + second + "'").getResult();
		assertEquals(1, narrowed.size());
		assertEquals(second, narrowed.get(0).getTicketId());
		assertEquals("部门审核", narrowed.get(0).getState());

		List<String> ids = ticketIds(bpmnService.queryNativeWaitingTasksByUserAndCategory("wangwu", "ticket").getResult());
		assertTrue(ids.contains(first) && ids.contains(second));
		// This variant returns query text, which is expected to contain the user id in quotes.
		assertTrue(bpmnService.queryNativeWaitingTasksByUserCategorySql("wangwu", "ticket").getResult().contains("'wangwu'"));
		// batchPass is expected to be the only sequence allowed for batch completion in the ticket
		// category.
		assertEquals(Collections.singleton("batchPass"), bpmnService.queryBathCompleteSequence("ticket").getResult());
		// The facade is expected to return the desk service's waiting list unchanged and in the
		// same order.
		assertEquals(businessKeys(informationDeskService.queryWaitingTasksByUser("wangwu").getResult()),
				businessKeys(bpmnService.queryWaitingTasksByUser("wangwu").getResult()));
		assertTrue(businessKeys(bpmnService.queryWaitingTasksByCategory("ticket").getResult()).contains(first));
		assertTrue(businessKeys(bpmnService.queryHisTaskByUser("zhangsan").getResult()).contains(first));

		// The batch call is expected to return an empty list, after which managerAudit is the
		// third entry in the ticket's history.
		assertTrue(bpmnService.batchCompleteBpmnTask("wangwu", "ticket", first, "batchPass", null).getResult().isEmpty());
		assertEquals("managerAudit", keys(bpmnService.queryHistoryPath("ticket", first).getResult()).get(2));
	}

	/**
	 * Collects businessKey from each task map in list order; a map without that key adds null.
	 */
	private static List<Object> businessKeys(List<Map<String, Object>> tasks) {
		List<Object> keys = new ArrayList<Object>();
		for (Map<String, Object> task : tasks) {
			keys.add(task.get("businessKey"));
		}
		return keys;
	}
}
