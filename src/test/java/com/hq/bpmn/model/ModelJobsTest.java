/*
 * Checks definition management through the web layer and ModelService. Deploying adds a version of
 * the ticket category, but only for a permitted user. Deleting by category and version removes
 * that version, while an unknown version is refused. It also checks the node lists built for a
 * definition, looked up either by category and version or by definition id.
 */
package com.hq.bpmn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hq.bpmn.JobTestSupport;
import com.hq.bpmn.model.service.ModelService;
import com.hq.bpmn.processinstance.bean.BpmnUserTask;

import java.util.List;

import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ModelJobsTest extends JobTestSupport {
	@Autowired
	ModelService modelService;

	private ProcessDefinitionQuery sampleDefinitions() {
		return processEngine.getRepositoryService().createProcessDefinitionQuery().processDefinitionCategory("ticket");
	}

	@Test
	public void deployAddsAVersionOfTheCategoryAndDeleteRemovesIt() throws Exception {
		// The test compares counts relative to this value rather than absolute counts, since
		// JobTestSupport already deployed one version and other tests may add more.
		long before = sampleDefinitions().count();
		assertTrue(call("/process/deploy", "bpmnName", "ticketProcess", "userId", "lisi").getBoolean("success"));
		assertEquals(before + 1, sampleDefinitions().count());
		// An unknown user is refused, and the refused deploy leaves the count unchanged.
		assertFalse(call("/process/deploy", "bpmnName", "ticketProcess", "userId", "nobody").getBoolean("success"));
		assertEquals(before + 1, sampleDefinitions().count());
		String version = String.valueOf(sampleDefinitions().latestVersion().singleResult().getVersion());

		// The request parameter is spelled categroy as the controller reads it; deleting the
		// latest version brings the count back to its starting value.
		assertTrue(call("/process/delete", "categroy", "ticket", "version", version).getBoolean("success"));
		assertEquals(before, sampleDefinitions().count());
	}

	@Test
	public void deleteOfAnUnknownVersionFails() throws Exception {
		assertFalse(call("/process/delete", "categroy", "ticket", "version", "99").getBoolean("success"));
	}

	@Test
	public void nodesOfADefinitionByCategoryAndById() throws Exception {
		List<BpmnUserTask> nodes = modelService.getProcessDefinitionNodes("ticket", "1").getResult();
		// Version 1 of ticketProcess yields six nodes, counting events as well as user tasks.
		assertEquals(6, nodes.size());
		BpmnUserTask deptAudit = find(nodes, "deptAudit");
		assertEquals("部门审核", deptAudit.getTaskName());
		assertEquals("userTask", deptAudit.getTaskType());
		assertEquals("startEvent", find(nodes, "start").getTaskType());

		// The same version, fetched by its engine id, must give the same node count.
		String id = sampleDefinitions().processDefinitionVersion(1).singleResult().getId();
		assertEquals(6, modelService.getProcessDefinitionNodesById(id).getResult().size());

		// Starting a parallel ticket ensures parallelProcess is deployed before its nodes are
		// read.
		parallelStarted();
		assertNull("an unnamed gateway", find(modelService.getProcessDefinitionNodes("parallel", "1").getResult(), "fork").getTaskName());
	}

	private static BpmnUserTask find(List<BpmnUserTask> nodes, String id) {
		for (BpmnUserTask node : nodes) {
			if (id.equals(node.getTaskId())) {
				return node;
			}
		}
		throw new AssertionError(id);
	}
}
