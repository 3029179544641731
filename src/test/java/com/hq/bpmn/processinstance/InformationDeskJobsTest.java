/*
 * Checks the information desk endpoints: waiting lists per user, per category or both, batch
 * completion, completed tasks and the batch sequence list. Tickets are first moved to a known step
 * with the JobTestSupport helpers. Most lists are then checked by the presence of their business
 * keys, because the shared database also holds tickets from other tests. One test cross-checks
 * three ways of listing a user's waiting tickets: the engine query, the native query, and SQL text
 * run directly through JdbcTemplate.
 */
package com.hq.bpmn.processinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.JobTestSupport;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.service.InformationDeskService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class InformationDeskJobsTest extends JobTestSupport {
	@Autowired
	InformationDeskService informationDeskService;
	@Autowired
	DataSource dataSource;

	private List<String> waiting(String userId) throws Exception {
		// Reduces the ProcessResult list to ticket ids, keeping the endpoint's order.
		return values(call("/process/findWaitingTasksByUserAndCategory", "userId", userId, "bpmnType", "ticket").getJSONArray("result"), "ticketId");
	}

	@Test
	public void waitingTasksFollowGroupsClaimsAndTasksWithoutCandidates() throws Exception {
		String inGroup = submitted(null);
		String claimed = received();
		String archived = submitted(null);
		// After the jump to archive, this ticket shows up in every user's list below, zhangsan's
		// included.
		call("/processinstance/retractBpmn", "bpmnType", "ticket", "ticketId", archived, "retractDestinationKey", "archive");

		List<String> lisi = waiting("lisi");
		assertTrue(lisi.containsAll(Arrays.asList(inGroup, claimed, archived)));
		List<String> wangwu = waiting("wangwu");
		assertTrue(wangwu.containsAll(Arrays.asList(inGroup, archived)));
		// Once lisi claims a ticket, it leaves wangwu's list, while the unclaimed one stays there.
		assertFalse(wangwu.contains(claimed));
		List<String> zhangsan = waiting("zhangsan");
		assertTrue(zhangsan.contains(archived));
		// zhangsan, the starter, does not wait on a ticket at 部门审核.
		assertFalse(zhangsan.contains(inGroup));

		// Relies on the endpoint returning the same order on both calls, so the index found in
		// wangwu's id list picks the same ticket here.
		JSONObject ticket = call("/process/findWaitingTasksByUserAndCategory", "userId", "wangwu", "bpmnType", "ticket").getJSONArray("result")
				.getJSONObject(wangwu.indexOf(inGroup));
		assertEquals("部门审核", ticket.getString("state"));
		assertEquals("deptAudit", ticket.getString("stateKey"));
		assertEquals("ticket", ticket.getString("bpmnType"));
	}

	@Test
	public void theEngineQueryTheNativeQueryAndTheSqlTextAgree() throws Exception {
		submitted(null);
		received();
		// o'brien puts a single quote in the user id, and the SQL text from getSqlOfWaitingTask
		// must still run. For a user with no tickets, all three lists must agree by being empty.
		for (String userId : Arrays.asList("lisi", "wangwu", "zhangsan", "o'brien")) {
			BpmnExecutionInfo info = new BpmnExecutionInfo();
			info.setUserId(userId);
			info.setBpmnType("ticket");
			// The engine query is the reference, and each list is sorted because only the sets of
			// ids are compared.
			List<String> expected = ticketIds(informationDeskService.queryWaitingTasksByUserAndCategory(info).getResult());
			Collections.sort(expected);
			List<String> nativeTickets = ticketIds(informationDeskService.queryNativeWaitingTasksByUserAndCategory(info).getResult());
			Collections.sort(nativeTickets);
			assertEquals(expected, nativeTickets);

			String sql = call("/process/getSqlOfWaitingTask", "userId", userId, "bpmnType", "ticket").getString("result");
			// The SQL text is run as it is and must select exactly one column, the ticket id, for
			// queryForList with String.class.
			List<String> fromSql = new JdbcTemplate(dataSource).queryForList(sql, String.class);
			Collections.sort(fromSql);
			assertEquals(expected, fromSql);
		}
	}

	@Test
	public void waitingTasksByCategoryAndByUser() throws Exception {
		String ticketId = received();
		JSONArray byCategory = call("/process/findWaitingTasksByCategory", "bpmnType", "ticket").getJSONArray("result");
		// Tasks in this list carry businessKey, name and category; the index of the ticket id
		// locates its task.
		JSONObject task = byCategory.getJSONObject(values(byCategory, "businessKey").indexOf(ticketId));
		assertEquals("部门审核", task.getString("name"));
		assertEquals("ticket", task.getString("category"));

		assertTrue(values(call("/process/findWaitingTasksByUser", "userId", "lisi").getJSONArray("result"), "businessKey").contains(ticketId));
		// The ticket claimed by lisi is not listed for wangwu. A freshly submitted, unclaimed
		// ticket is listed for wangwu as a candidate.
		assertFalse(values(call("/process/findWaitingTasksByUser", "userId", "wangwu").getJSONArray("result"), "businessKey").contains(ticketId));
		String candidate = submitted(null);
		assertTrue(values(call("/process/findWaitingTasksByUser", "userId", "wangwu").getJSONArray("result"), "businessKey").contains(candidate));

		String inBranch = parallelStarted();
		assertTrue(values(call("/process/findWaitingTasksByCategory", "bpmnType", "parallel").getJSONArray("result"), "businessKey").contains(inBranch));
		// A parallel ticket waiting at 核对 inside a branch is still listed, both by category and
		// for wangwu.
		assertTrue(values(call("/process/findWaitingTasksByUser", "userId", "wangwu").getJSONArray("result"), "businessKey").contains(inBranch));
	}

	@Test
	public void batchCompletesAlongTheBatchFlowAndListsTheTasksThatCannotGo() throws Exception {
		String atDept = submitted(null);
		String atApply = started();
		// ticketIds is comma-separated, and batchPass names the flow to take from each ticket's
		// current task.
		JSONObject result = call("/process/batchCompleteTasks", "userId", "lisi", "bpmnType", "ticket",
				"ticketIds", atDept + "," + atApply, "bpmnBatchTransition", "batchPass");
		assertTrue(result.getBoolean("success"));
		JSONArray refused = result.getJSONArray("result");
		// The result lists the tasks that could not move, not those completed. Only the ticket
		// still at 申请 is refused, so it alone comes back.
		assertEquals(Collections.singletonList(atApply), values(refused, "businessKey"));
		assertEquals("申请", refused.getJSONObject(0).getString("name"));
		// The ticket that was at 部门审核 has moved on to the step where lisi is offered only
		// flowArchive.
		assertEquals(Collections.singletonList("flowArchive"), actionIds("lisi", atDept));

		// With an empty ticketIds, the call fails with the message 工单号为空 rather than succeeding
		// with nothing done.
		JSONObject empty = call("/process/batchCompleteTasks", "userId", "lisi", "bpmnType", "ticket", "ticketIds", "", "bpmnBatchTransition", "batchPass");
		assertFalse(empty.getBoolean("success"));
		assertEquals("工单号为空", empty.getString("message"));
	}

	@Test
	public void completedTasksOfAUser() throws Exception {
		String ticketId = submitted(null);
		// zhangsan completed 申请 by submitting, so that task appears among zhangsan's finished
		// ones.
		JSONArray done = call("/process/completedTask", "userId", "zhangsan").getJSONArray("result");
		JSONObject task = done.getJSONObject(values(done, "businessKey").indexOf(ticketId));
		assertEquals("申请", task.getString("name"));
		assertEquals("ticket", task.getString("category"));
	}

	@Test
	public void batchVariablesOfACategory() throws Exception {
		// The endpoint is spelled getBathSequence. The ticket category's only batch flow is
		// batchPass, and an unknown category fails.
		assertEquals(Collections.singletonList("batchPass"), call("/process/getBathSequence", "bpmnType", "ticket").getJSONArray("result"));
		assertFalse(call("/process/getBathSequence", "bpmnType", "none").getBoolean("success"));
	}
}
