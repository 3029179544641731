/*
 * Contract for deploying BPMN resources, finding a deployment by category and version, deleting
 * deployments, and listing a process definition's activities, with most outcomes wrapped in
 * ProcessResult.
 */
package com.hq.bpmn.model.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnUserTask;

import java.util.List;

public interface ModelService {
	public ProcessResult<String> deploy(String bpmnName,String userId);
	public ProcessResult<String> deleteDeploymentById(String deploymentId, boolean cascade);
	public String queryProcessDefinitionsByCategory(String category, String version);
	public ProcessResult<List<BpmnUserTask>> getProcessDefinitionNodes(String category,String version);
	public ProcessResult<List<BpmnUserTask>> getProcessDefinitionNodesById(String id);
	
}
