/*
 * Base for the job tests. It runs the Spring web contexts under MockMvc against the process engine
 * and deploys ticketProcess when no ticket-category definition exists. It also offers helpers that
 * drive the controllers by GET and read back the ProcessResult JSON. The helpers build on one
 * another: call sends a request, actions asks getProcess what a user may do, run looks an action
 * up by id and posts it to setProcess, and started, submitted and received move a fresh ticket to
 * successively later steps. Ticket ids come from one static counter, so tests sharing the database
 * never collide on a business key.
 */
package com.hq.bpmn;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.hq.bpmn.processinstance.bean.BpmnTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.ProcessEngine;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The contexts web.xml loads, over one in-memory database; the sample process is deployed once.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class JobTestSupport {
	// Static, so shared by every subclass within the JVM.
	private static final AtomicInteger TICKETS = new AtomicInteger();

	@Autowired
	protected WebApplicationContext context;
	@Autowired
	protected ProcessEngine processEngine;
	protected MockMvc mvc;

	@Before
	public void deploySample() throws Exception {
		// MockMvc is rebuilt for each test. Deployment happens only while the ticket category has
		// no definition, so later tests reuse the first deployment; a test that removes
		// definitions must leave that one in place.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		if (processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory("ticket").count() == 0) {
			call("/process/deploy", "bpmnName", "ticketProcess", "userId", "zhangsan");
		}
	}

	/** GET path with name/value pairs (null values left out); the ProcessResult as JSON */
	protected JSONObject call(String path, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(path);
		// params alternates names and values, so it must have even length; an odd length throws
		// ArrayIndexOutOfBoundsException on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			// Null values are skipped, so callers can pass an optional argument, such as run's
			// variable, and the parameter is then not sent at all.
			if (params[i + 1] != null) {
				request.param(params[i], params[i + 1]);
			}
		}
		// Fails the test unless the status is 200, then parses the body as the ProcessResult JSON
		// with success, message and result keys.
		return JSONObject.fromObject(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	protected String newTicket() {
		// For example, ModelJobsTest-3 when this is the third ticket taken in the JVM, whichever
		// classes took the first two.
		return getClass().getSimpleName() + "-" + TICKETS.incrementAndGet();
	}

	protected JSONArray actions(String userId, String ticketId) throws Exception {
		return call("/processinstance/getProcess", "userId", userId, "bpmnType", "ticket", "ticketId", ticketId).getJSONArray("result");
	}

	protected List<String> actionIds(String userId, String ticketId) throws Exception {
		return values(actions(userId, ticketId), "id");
	}

	/** the action of that id that getProcess offers the user, or null */
	protected JSONObject action(String userId, String ticketId, String id) throws Exception {
		// Returns the first match in the order getProcess offers. If no match is found, null comes
		// back, and run then throws NullPointerException on toString.
		for (Object o : actions(userId, ticketId)) {
			if (id.equals(((JSONObject) o).getString("id"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	protected JSONObject run(String userId, String ticketId, String actionId, String variable) throws Exception {
		// Fetches the offered actions again and sends the chosen one back as JSON. The action must
		// therefore be offered to that user at this moment. variable is a JSON array of name/value
		// objects, or null to send none.
		return call("/processinstance/setProcess", "userId", userId, "bpmnType", "ticket", "ticketId", ticketId,
				"bpmnProcess", action(userId, ticketId, actionId).toString(), "variable", variable);
	}

	protected String started() throws Exception {
		String ticketId = newTicket();
		// zhangsan is the user allowed to start ticket instances, as ProcessInstanceJobsTest
		// checks; the result of the start is not checked here.
		call("/processinstance/newProcess", "userId", "zhangsan", "bpmnType", "ticket", "ticketId", ticketId);
		return ticketId;
	}

	/** a ticket of the test process parallelProcess (category parallel), started by zhangsan: 核对 waits in a branch */
	protected String parallelStarted() throws Exception {
		// Deploys parallelProcess only on first use, since each deploy adds a new version of the
		// category, as ModelJobsTest shows.
		if (processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory("parallel").count() == 0) {
			call("/process/deploy", "bpmnName", "parallelProcess", "userId", "zhangsan");
		}
		String ticketId = newTicket();
		call("/processinstance/newProcess", "userId", "zhangsan", "bpmnType", "parallel", "ticketId", ticketId);
		return ticketId;
	}

	/** started by zhangsan and sent to 部门审核, with the given variables */
	protected String submitted(String variable) throws Exception {
		String ticketId = started();
		// flowSubmit completes 申请 and moves the ticket to 部门审核; variable rides along with that
		// completion, for example bpmnCandidateGroups to change who gets the next task.
		run("zhangsan", ticketId, "flowSubmit", variable);
		return ticketId;
	}

	/** at 部门审核, received by lisi */
	protected String received() throws Exception {
		String ticketId = submitted(null);
		// lisi claims the waiting task; afterwards only lisi is offered it, now with its outgoing
		// flows.
		run("lisi", ticketId, "bpmnToBeReceived", null);
		return ticketId;
	}

	protected static List<String> ticketIds(List<BpmnTicket> tickets) {
		List<String> ids = new ArrayList<String>();
		for (BpmnTicket ticket : tickets) {
			ids.add(ticket.getTicketId());
		}
		return ids;
	}

	// Keeps the array order; json-lib's getString throws JSONException if an element has no such
	// key.
	protected static List<String> values(JSONArray array, String key) {
		List<String> values = new ArrayList<String>();
		for (Object o : array) {
			values.add(((JSONObject) o).getString(key));
		}
		return values;
	}
}
