/*
 * Activiti-backed ModelService that needs setProcessEngine called before use, since each public
 * method fetches its engine service from processEngine. Deploying first confirms the user exists
 * in the identity service, then deploys a classpath BPMN file. Deletion removes a deployment by
 * id, and that id can come from the category-plus-numeric-version lookup. Node listing reaches the
 * engine's parsed definition through implementation classes and turns every activity into a
 * BpmnUserTask.
 */
package com.hq.bpmn.model.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.model.dao.ModelDao;
import com.hq.bpmn.model.service.ModelService;
import com.hq.bpmn.processinstance.bean.BpmnUserTask;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.apache.log4j.Logger;

public class ModelServiceImpl implements ModelService {
	Logger logger = Logger.getLogger(ModelServiceImpl.class);

	private ProcessEngine processEngine;

	private ModelDao modelDao;

	public void setModelDao(ModelDao modelDao) {
		this.modelDao = modelDao;
	}

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}
	
	@Override
	public ProcessResult<String> deploy(String bpmnName, String userId) {
		IdentityService identityService = processEngine.getIdentityService();
		UserQuery userQuery = identityService.createUserQuery();
		// A null userId skips the query and is treated like an unknown user; singleResult returns
		// null when no user has that id.
		User user =  null == userId ? null : userQuery.userId(userId).singleResult();
		ProcessResult<String> pr = new ProcessResult<String>();
		if (null == user) {
			pr.setSuccess(false);
			pr.setMessage("发布失败!");
			return pr;
		}
		logger.debug(user.getFirstName());
		RepositoryService repositoryService = processEngine.getRepositoryService();
		// For bpmnName "leave" the resource loaded is com/hq/bpmn/model/leave.bpmn; a resource
		// that does not exist surfaces as an engine exception rather than a failure result.
		repositoryService.createDeployment()
					.addClasspathResource("com/hq/bpmn/model/" + bpmnName +  ".bpmn").deploy();
		pr.setSuccess(true);
		pr.setMessage("发布成功!");
		return pr;
	}

	public ProcessResult<String> deleteDeploymentById(String deploymentId, boolean cascade) {
		ProcessResult<String> pr = new ProcessResult<String>();
		RepositoryService repositoryService = processEngine.getRepositoryService();
		// Rejects null or empty ids up front, which also covers the empty string
		// queryProcessDefinitionsByCategory returns when nothing matches.
		if(null == deploymentId || "".equals(deploymentId)) {
			pr.setSuccess(false);
			pr.setMessage("删除失败！");
			return pr;
		}
		// With cascade true the engine also removes the process instances and history tied to this
		// deployment.
		repositoryService.deleteDeployment(deploymentId, cascade);
		pr.setSuccess(true);
		pr.setMessage("删除成功！");
		return pr;
	}

	public String queryProcessDefinitionsByCategory(String category, String version) {
		RepositoryService repositoryService = processEngine.getRepositoryService();
		// Only all-digit versions pass: "3" continues, while null, "", "v3" or "-1" return an
		// empty id. A digit string past Integer.MAX_VALUE, such as "9999999999", still passes and
		// makes parseInt throw NumberFormatException.
		if (null == version || !version.matches("\\d+")) {
			return "";
		}
		// Category and version together are expected to pick one definition; singleResult throws
		// if the query matches more than one.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(category).processDefinitionVersion(Integer.parseInt(version));
		ProcessDefinition processDefinition = processDefinitionQuery.singleResult();
		if (null == processDefinition) {
			return "";
		}
		return processDefinition.getDeploymentId();
	}

	public ProcessResult<List<BpmnUserTask>> getProcessDefinitionNodes(String category,String version) {
		RepositoryService repositoryService = processEngine.getRepositoryService();
		// Unlike queryProcessDefinitionsByCategory, this method does not check the version, so a
		// null or non-numeric version throws NumberFormatException from parseInt.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(category).processDefinitionVersion(Integer.parseInt(version));
		ProcessDefinition processDefinition = processDefinitionQuery.singleResult();
		if (null == processDefinition) {
			ProcessResult<List<BpmnUserTask>> pr = new ProcessResult<List<BpmnUserTask>>();
			pr.setSuccess(false);
			pr.setMessage("无流程定义信息");
			return pr;
		}
		// getDeployedProcessDefinition lives on RepositoryServiceImpl, not on the
		// RepositoryService interface. The cast is what yields the ProcessDefinitionEntity whose
		// parsed activities getProDefNodes reads, and it holds only when the engine supplies that
		// implementation.
		ProcessDefinitionEntity def= (ProcessDefinitionEntity)((RepositoryServiceImpl)repositoryService).getDeployedProcessDefinition(processDefinition.getId());
		return getProDefNodes(def);
	}

	public ProcessResult<List<BpmnUserTask>> getProcessDefinitionNodesById(String id) {
		RepositoryService repositoryService = processEngine.getRepositoryService();   
		// Takes a process definition id directly, skipping the category and version lookup.
		ProcessDefinitionEntity def= (ProcessDefinitionEntity)((RepositoryServiceImpl)repositoryService).getDeployedProcessDefinition(id);
		return getProDefNodes(def);
	}

	/**
	 * Maps every activity in the definition's list, whatever its kind, to a BpmnUserTask in list
	 * order. Each task carries the activity id, its "name" property and the string form of its
	 * "type" property; an activity with no type property throws NullPointerException. On success
	 * no message is set.
	 */
	public ProcessResult<List<BpmnUserTask>> getProDefNodes(ProcessDefinitionEntity def) {
		List<ActivityImpl> activitiList = def.getActivities();
		List<BpmnUserTask> userTaskList = new ArrayList<BpmnUserTask>();
		for(ActivityImpl activityImpl:activitiList){
			BpmnUserTask bpmnUserTask=new BpmnUserTask();
			bpmnUserTask.setTaskId(activityImpl.getId());
			bpmnUserTask.setTaskName((String) activityImpl.getProperty("name"));
			bpmnUserTask.setTaskType(activityImpl.getProperty("type").toString());
			userTaskList.add(bpmnUserTask);
		}
		ProcessResult<List<BpmnUserTask>> pr = new ProcessResult<List<BpmnUserTask>>();
		pr.setResult(userTaskList);
		pr.setSuccess(true);
		return pr;
	}
}
