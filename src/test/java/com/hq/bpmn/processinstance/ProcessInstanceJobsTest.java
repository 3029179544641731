/*
 * Drives ticket process instances through the processinstance endpoints and checks, at each step,
 * which actions getProcess offers to which user. It covers starting, claiming, completing with a
 * comment or with chosen candidates, transfer to a sub-ticket, going back, retract jumps and
 * ending. It also covers sub-tasks, preview of a flow's settings, and the path and history lists.
 * The sample users take fixed roles: zhangsan starts tickets, lisi and wangwu are both in dept,
 * and only lisi is also in manager, as the intersection checks confirm.
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.JobTestSupport;
import com.hq.bpmn.processinstance.service.CandidateUsersService;

import java.util.Arrays;
import java.util.Collections;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class ProcessInstanceJobsTest extends JobTestSupport {
	@Autowired
	CandidateUsersService candidateUsersService;
	@Autowired
	DataSource dataSource;

	@Test
	public void beforeAStartOnlyAStarterIsOfferedTheStart() throws Exception {
		// A new id with no instance yet: getProcess offers only the start action, type 1 and named
		// 启动, and only to a user allowed to start.
		String ticketId = newTicket();
		JSONArray offered = actions("zhangsan", ticketId);
		assertEquals(1, offered.size());
		assertEquals("启动", offered.getJSONObject(0).getString("name"));
		assertEquals(1, offered.getJSONObject(0).getInt("type"));
		assertTrue(actions("lisi", ticketId).isEmpty());

		// The start action has an empty id, so run picks it by that id; the new instance then
		// waits at 申请.
		run("zhangsan", ticketId, "", null);
		assertEquals(Collections.singletonList("flowSubmit"), actionIds("zhangsan", ticketId));
	}

	@Test
	public void newProcessStartsOnlyForAStarter() throws Exception {
		String ticketId = newTicket();
		// lisi may not start, and the refused call leaves no instance behind.
		assertFalse(call("/processinstance/newProcess", "userId", "lisi", "bpmnType", "ticket", "ticketId", ticketId).getBoolean("success"));
		assertTrue(actions("lisi", ticketId).isEmpty());
		assertTrue(call("/processinstance/newProcess", "userId", "zhangsan", "bpmnType", "ticket", "ticketId", ticketId).getBoolean("success"));
		assertEquals(Collections.singletonList("flowSubmit"), actionIds("zhangsan", ticketId));
	}

	@Test
	public void aTaskToBeReceivedOffersReceiveUntilClaimedThenItsFlows() throws Exception {
		String ticketId = submitted(null);
		// Before a claim, a candidate sees receive, bpmnToBeRevoked, an action with an empty id
		// and print, with types 6, 7, 3 and 5; the starter sees only bpmnToUndo.
		assertEquals(Arrays.asList("bpmnToBeReceived", "bpmnToBeRevoked", "", "btnPrint"), actionIds("lisi", ticketId));
		assertEquals(Arrays.asList("6", "7", "3", "5"), values(actions("lisi", ticketId), "type"));
		assertEquals(Collections.singletonList("bpmnToUndo"), actionIds("zhangsan", ticketId));

		run("lisi", ticketId, "bpmnToBeReceived", null);
		// After the claim, the receive action is gone and the flows out of 部门审核 appear, with
		// flowTransfer included for lisi.
		assertEquals(Arrays.asList("bpmnToBeRevoked", "flowPass", "flowTransfer", "flowBack", "", "btnPrint"), actionIds("lisi", ticketId));
		assertEquals(4, action("lisi", ticketId, "flowTransfer").getInt("type"));
		assertEquals(2, action("lisi", ticketId, "flowPass").getInt("type"));
		// A claimed task is offered to nobody but its assignee.
		assertTrue("claimed by another", actions("wangwu", ticketId).isEmpty());
	}

	@Test
	public void aFlowLimitedToAGroupIsHiddenFromOthers() throws Exception {
		String ticketId = submitted(null);
		run("wangwu", ticketId, "bpmnToBeReceived", null);
		// wangwu, who also claims from dept, is not offered flowTransfer, which is limited to
		// others.
		assertEquals(Arrays.asList("bpmnToBeRevoked", "flowPass", "flowBack", "", "btnPrint"), actionIds("wangwu", ticketId));

		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// An extra rule row for zhaoliu must not hide flowTransfer from lisi. The finally block
		// deletes the row because all tests share this table.
		jdbc.update("INSERT INTO BPMN_SEQUENCE_IDENTITYLINK (PROCESS_DEFINITION_ID, SEQUENCE_KEY, USER_ID) VALUES ('ticketProcess', 'flowTransfer', 'zhaoliu')");
		try {
			assertTrue("one matching rule is enough", actionIds("lisi", received()).contains("flowTransfer"));
		} finally {
			jdbc.update("DELETE FROM BPMN_SEQUENCE_IDENTITYLINK WHERE USER_ID = 'zhaoliu'");
		}
	}

	@Test
	public void completingStoresTheCommentAndReplacesTheNextCandidates() throws Exception {
		String ticketId = received();
		// bpmnComment is stored on the completed task. bpmnCandidateUsers, comma-separated,
		// replaces the candidates of the next task: zhaoliu and wangwu may act at 经理审批, and lisi,
		// otherwise a candidate there, may not.
		run("lisi", ticketId, "flowPass", "[{\"name\":\"bpmnComment\",\"value\":\"同意\"},{\"name\":\"bpmnCandidateUsers\",\"value\":\"zhaoliu,wangwu\"}]");
		assertEquals(Collections.singletonList("flowArchive"), actionIds("zhaoliu", ticketId));
		assertEquals(Collections.singletonList("flowArchive"), actionIds("wangwu", ticketId));
		assertTrue(actions("lisi", ticketId).isEmpty());

		// Index 1 is the second historic step, 部门审核, which follows 申请.
		JSONObject deptAudit = call("/processinstance/getPath", "bpmnType", "ticket", "ticketId", ticketId).getJSONArray("result").getJSONObject(1);
		assertEquals("deptAudit", deptAudit.getString("taskKey"));
		assertEquals("lisi", deptAudit.getString("assignee"));
		assertEquals("同意", deptAudit.getString("comment"));
	}

	@Test
	public void managerCandidatesAreTheUsersInBothGroups() throws Exception {
		String ticketId = received();
		// Without chosen users, the next candidates come from the intersection expression, so only
		// lisi, who is in both dept and manager, is offered flowArchive.
		run("lisi", ticketId, "flowPass", null);
		assertEquals(Collections.singletonList("flowArchive"), actionIds("lisi", ticketId));
		assertTrue(actions("zhaoliu", ticketId).isEmpty());

		assertEquals(Collections.singletonList("lisi"), candidateUsersService.queryGroupsIntersection("dept", "manager"));
		assertEquals(Arrays.asList("lisi", "wangwu"), candidateUsersService.queryGroupsIntersection("dept"));
		// With no common user, or with no groups at all, the service returns a one-element list
		// holding the string null rather than an empty list.
		assertEquals(Collections.singletonList("null"), candidateUsersService.queryGroupsIntersection("applicant", "manager"));
		assertEquals(Collections.singletonList("null"), candidateUsersService.queryGroupsIntersection());
	}

	@Test
	public void aTransferMovesTheTicketToTheSubTicketId() throws Exception {
		String ticketId = received();
		// bpmnSubTicketId names the ticket id the instance continues under. The old id then has no
		// instance, and the path of the new id holds three tasks.
		run("lisi", ticketId, "flowTransfer", "[{\"name\":\"bpmnSubTicketId\",\"value\":\"" + ticketId + "-sub\"}]");
		assertEquals(Collections.singletonList("flowArchive"), actionIds("lisi", ticketId + "-sub"));
		assertEquals(3, call("/processinstance/getPath", "bpmnType", "ticket", "ticketId", ticketId + "-sub").getJSONArray("result").size());
		assertEquals("无流程实例", call("/processinstance/getHisNode", "bpmnType", "ticket", "ticketId", ticketId).getString("message"));
	}

	@Test
	public void backReturnsToThePreviousStep() throws Exception {
		String ticketId = received();
		// bpmnToBeRevoked from a just-claimed 部门审核 sends the ticket back to zhangsan at 申请.
		run("lisi", ticketId, "bpmnToBeRevoked", null);
		assertEquals(Collections.singletonList("flowSubmit"), actionIds("zhangsan", ticketId));
		assertTrue(actions("lisi", ticketId).isEmpty());

		String jumped = received();
		run("lisi", jumped, "flowPass", null);
		// Second case: after passing to 经理审批, a retract jump returns the ticket to deptAudit, and
		// going back must target the step completed before the jump rather than 申请.
		call("/processinstance/retractBpmn", "bpmnType", "ticket", "ticketId", jumped, "retractDestinationKey", "deptAudit");
		run("lisi", jumped, "bpmnToBeReceived", null);
		run("lisi", jumped, "bpmnToBeRevoked", null);
		assertEquals("back at 经理审批", Collections.singletonList("flowArchive"), actionIds("lisi", jumped));
	}

	@Test
	public void aTicketWaitingOutsideAnyUserTaskIsOfferedNothing() throws Exception {
		String ticketId = parallelStarted();
		// In parallelProcess, the first action offered to wangwu is flowChecked, in the branch
		// holding 核对.
		JSONObject checked = call("/processinstance/getProcess", "userId", "wangwu", "bpmnType", "parallel", "ticketId", ticketId).getJSONArray("result").getJSONObject(0);
		assertEquals("flowChecked", checked.getString("id"));
		call("/processinstance/setProcess", "userId", "wangwu", "bpmnType", "parallel", "ticketId", ticketId, "bpmnProcess", checked.toString());
		// After flowChecked, the ticket waits outside any user task; getProcess still succeeds,
		// with an empty list.
		JSONObject offered = call("/processinstance/getProcess", "userId", "wangwu", "bpmnType", "parallel", "ticketId", ticketId);
		assertTrue(offered.getBoolean("success"));
		assertTrue(offered.getJSONArray("result").isEmpty());
	}

	@Test
	public void anEndedTicketSaysSoAndTheArchiveListenerSetItsVariable() throws Exception {
		String ticketId = received();
		run("lisi", ticketId, "flowPass", null);
		run("lisi", ticketId, "flowArchive", null);
		// The instance id is read before flowEnd, because an ended ticket no longer offers
		// actions.
		String instanceId = action("zhaoliu", ticketId, "flowEnd").getString("processInstanceId");
		run("zhaoliu", ticketId, "flowEnd", null);

		JSONObject ended = call("/processinstance/getProcess", "userId", "zhangsan", "bpmnType", "ticket", "ticketId", ticketId);
		assertEquals("流程已经结束", ended.getString("message"));
		// Read from history, since the ended instance no longer has runtime variables.
		assertEquals("archived", processEngine.getHistoryService().createHistoricVariableInstanceQuery()
				.processInstanceId(instanceId).variableName("archiveState").singleResult().getValue());
	}

	@Test
	public void preActionGivesTheFlowSettingsAndTheTargetCandidates() throws Exception {
		String ticketId = received();
		// getPreAction answers for the chosen flow with its needComment setting and the candidate
		// expression or group of the flow's target task.
		JSONObject pass = preAction(ticketId, "flowPass");
		assertTrue(pass.getBoolean("needComment"));
		assertEquals("${candidateUsersService.queryGroupsIntersection('dept','manager')}", pass.getString("candidateUser"));
		assertEquals("applicant", preAction(ticketId, "flowBack").getString("candidateGroup"));
	}

	/**
	 * Sends the action lisi is offered for that flow, and fails unless exactly one entry comes
	 * back.
	 */
	private JSONObject preAction(String ticketId, String flowId) throws Exception {
		JSONArray result = call("/processinstance/getPreAction", "bpmnType", "ticket", "ticketId", ticketId,
				"bpmnProcess", action("lisi", ticketId, flowId).toString()).getJSONArray("result");
		assertEquals(1, result.size());
		return result.getJSONObject(0);
	}

	@Test
	public void pathListsTheHistoricTasksAndHisNodeThoseBeforeTheCurrent() throws Exception {
		String ticketId = received();
		run("lisi", ticketId, "flowPass", null);
		JSONArray path = call("/processinstance/getPath", "bpmnType", "ticket", "ticketId", ticketId).getJSONArray("result");
		assertEquals(Arrays.asList("apply", "deptAudit", "managerAudit"), values(path, "taskKey"));
		assertEquals("zhangsan", path.getJSONObject(0).getString("assignee"));
		assertFalse(path.getJSONObject(0).getString("endTime").isEmpty());
		// While unfinished, the current task has an empty end time and a duration of -1.
		assertEquals("", path.getJSONObject(2).getString("endTime"));
		assertEquals(-1, path.getJSONObject(2).getLong("durationInMillis"));

		// getHisNode lists the path before the current task; for an id without an instance, the
		// message is 无流程实例.
		JSONArray before = call("/processinstance/getHisNode", "bpmnType", "ticket", "ticketId", ticketId).getJSONArray("result");
		assertEquals(Arrays.asList("apply", "deptAudit"), values(before, "taskKey"));
		assertEquals("无流程实例", call("/processinstance/getHisNode", "bpmnType", "ticket", "ticketId", newTicket()).getString("message"));
	}

	@Test
	public void subTasksAreCreatedListedAndCompleted() throws Exception {
		String ticketId = received();
		// The sub-task hangs off the task that flowPass would complete.
		String parentTaskId = action("lisi", ticketId, "flowPass").getString("taskId");
		assertTrue(call("/processinstance/createSubTask", "parentTaskId", parentTaskId, "assignee", "wangwu", "subTaskName", "核对", "isProxy", "N").getBoolean("success"));

		JSONObject subTask = subTasks("wangwu", ticketId);
		assertEquals("Y", subTask.getString("isExecution"));
		assertEquals("N", subTask.getString("isProxy"));
		assertEquals("核对", subTask.getString("subTaskName"));
		// isExecution is Y for the assignee of an open sub-task, and N for other users and once
		// the sub-task is completed.
		assertEquals("N", subTasks("lisi", ticketId).getString("isExecution"));

		assertTrue(call("/processinstance/exeSubTask", "taskId", subTask.getString("taskId")).getBoolean("success"));
		assertEquals("N", subTasks("wangwu", ticketId).getString("isExecution"));
	}

	private JSONObject subTasks(String userId, String ticketId) throws Exception {
		// getSubTask groups sub-tasks under the name of their parent task, so 部门审核 is the key.
		JSONObject byTask = call("/processinstance/getSubTask", "userId", userId, "bpmnType", "ticket", "ticketId", ticketId).getJSONObject("result");
		return byTask.getJSONArray("部门审核").getJSONObject(0);
	}

	@Test
	public void variablesOfTheCategory() throws Exception {
		JSONArray variables = call("/processinstance/getVariable", "bpmnType", "ticket").getJSONArray("result");
		// Only membership is checked; an unknown category yields an empty result list.
		assertTrue(values(variables, "name").containsAll(Arrays.asList("bpmnComment", "bpmnCandidateGroups", "bpmnCandidateUsers", "bpmnSubTicketId")));
		assertTrue(call("/processinstance/getVariable", "bpmnType", "none").getJSONArray("result").isEmpty());
	}

	@Test
	public void retractJumpsToTheNodeAndNodesAreTheUserTasks() throws Exception {
		String ticketId = submitted(null);
		// getNodes lists the user tasks of the ticket's definition in process order.
		JSONArray nodes = call("/processinstance/getNodes", "bpmnType", "ticket", "ticketId", ticketId).getJSONArray("result");
		assertEquals(Arrays.asList("apply", "deptAudit", "managerAudit", "archive"), values(nodes, "taskKey"));

		// The jump lands on archive from 部门审核, skipping 经理审批, and wangwu is then offered flowEnd
		// there.
		assertTrue(call("/processinstance/retractBpmn", "bpmnType", "ticket", "ticketId", ticketId, "retractDestinationKey", "archive").getBoolean("success"));
		assertEquals(Collections.singletonList("flowEnd"), actionIds("wangwu", ticketId));
		// A retract fails for a ticket without an instance, and for an unknown destination key.
		assertFalse(call("/processinstance/retractBpmn", "bpmnType", "ticket", "ticketId", newTicket(), "retractDestinationKey", "archive").getBoolean("success"));

		String atApply = started();
		assertFalse(call("/processinstance/retractBpmn", "bpmnType", "ticket", "ticketId", atApply, "retractDestinationKey", "nowhere").getBoolean("success"));
		assertEquals("the definition keeps its flows", Collections.singletonList("flowSubmit"), actionIds("zhangsan", started()));
	}

	@Test
	public void chosenCandidateGroupsReplaceTheTaskCandidatesOnCreate() throws Exception {
		// bpmnCandidateGroups set at submit replaces the groups of deptAudit when that task is
		// created: zhaoliu can now receive it, and wangwu of dept gets nothing.
		String ticketId = submitted("[{\"name\":\"bpmnCandidateGroups\",\"value\":\"manager\"}]");
		assertEquals("bpmnToBeReceived", actionIds("zhaoliu", ticketId).get(0));
		assertTrue(actions("wangwu", ticketId).isEmpty());
	}
}
