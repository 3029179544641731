/*
 * Answers, for a business ticket and a process category, which workflow actions a user may take,
 * and carries out the chosen action on the Activiti engine. queryBpmnProcess finds the running
 * instance whose business key is the ticket. If there is one, it lists transitions of the user's
 * tasks, receive, return and undo buttons, and custom buttons; otherwise it offers start buttons
 * or reports the process as ended. runBpmnProcess consumes one of those BpmnProcess entries: type
 * 1 starts an instance, 6 claims, 7 and 8 jump back by temporarily rewiring the shared process
 * definition, and the other types complete the task with variables and then rewrite candidates on
 * the new task. Per-node, per-transition, button and sub-task settings come from companion tables
 * through the DAOs, keyed by process definition key, and subclasses add variables through the
 * protected hooks.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.model.service.impl.ModelServiceImpl;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnSequenceIdentityLink;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;
import com.hq.bpmn.processinstance.dao.BpmnActHiProcinstDao;
import com.hq.bpmn.processinstance.dao.BpmnActRuExecutionDao;
import com.hq.bpmn.processinstance.dao.BpmnActRuIdentityLinkDao;
import com.hq.bpmn.processinstance.dao.BpmnCustomButtonDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceIdentityLinkDao;
import com.hq.bpmn.processinstance.dao.BpmnSubTaskDao;
import com.hq.bpmn.processinstance.dao.BpmnTaskExtendDao;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ExecutionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.log4j.Logger;

/**
 * The BpmnProcess entries built here carry a numeric type that runBpmnProcess and executionProcess
 * switch on: 1 start, 2 ordinary transition, 3 create sub-task, 4 transition flagged "4" in the
 * sequence extension table, 5 custom button, 6 receive, 7 return or undo, and 8, which is only
 * consumed, jumps to the node named by the caller's destination key.
 */
public class ProcessInstanceServiceImpl implements ProcessInstanceService {
	/**
	 * Only executionPostAction writes to this logger, at debug level.
	 */
	Logger logger = Logger.getLogger(ModelServiceImpl.class);
		
	/**
	 * All collaborators are injected through the setters below and must be set before any service
	 * method runs; each method fetches the engine services it needs from processEngine on every
	 * call.
	 */
	ProcessEngine processEngine;
	BpmnSequenceExtendDao bpmnSequenceExtendDao;
	BpmnActRuIdentityLinkDao bpmnActRuIdentityLinkDao;
	BpmnSequenceIdentityLinkDao bpmnSequenceIdentityLinkDao;
	BpmnActRuExecutionDao bpmnActRuExecutionDao;
	BpmnActHiProcinstDao bpmnActHiProcinstDao;
	BpmnCustomButtonDao bpmnCustomButtonDao;
	BpmnSubTaskDao bpmnSubTaskDao;
	BpmnTaskExtendDao bpmnTaskExtendDao;

	public void setBpmnCustomButtonDao(BpmnCustomButtonDao bpmnCustomButtonDao) {
		this.bpmnCustomButtonDao = bpmnCustomButtonDao;
	}

	public void setBpmnTaskExtendDao(BpmnTaskExtendDao bpmnTaskExtendDao) {
		this.bpmnTaskExtendDao = bpmnTaskExtendDao;
	}

	public void setBpmnActHiProcinstDao(BpmnActHiProcinstDao bpmnActHiProcinstDao) {
		this.bpmnActHiProcinstDao = bpmnActHiProcinstDao;
	}

	public void setBpmnActRuExecutionDao(BpmnActRuExecutionDao bpmnActRuExecutionDao) {
		this.bpmnActRuExecutionDao = bpmnActRuExecutionDao;
	}

	public void setBpmnSubTaskDao(BpmnSubTaskDao bpmnSubTaskDao) {
		this.bpmnSubTaskDao = bpmnSubTaskDao;
	}

	public void setBpmnActRuIdentityLinkDao(BpmnActRuIdentityLinkDao bpmnActRuIdentityLinkDao) {
		this.bpmnActRuIdentityLinkDao = bpmnActRuIdentityLinkDao;
	}

	public void setBpmnSequenceIdentityLinkDao(BpmnSequenceIdentityLinkDao bpmnSequenceIdentityLinkDao) {
		this.bpmnSequenceIdentityLinkDao = bpmnSequenceIdentityLinkDao;
	}

	public void setBpmnSequenceExtendDao(BpmnSequenceExtendDao bpmnSequenceExtendDao) {
		this.bpmnSequenceExtendDao = bpmnSequenceExtendDao;
	}

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	/**
	 * Returns null when the category has no process definitions at all, because pr is then never
	 * assigned.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ProcessResult<List<BpmnProcess>> queryBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo) {
		String userId = bpmnExecutionInfo.getUserId();
		String bpmnType = bpmnExecutionInfo.getBpmnType();
		String ticketId = bpmnExecutionInfo.getTicketId();
		// The cast to RepositoryServiceImpl gives access to getDeployedProcessDefinition, which
		// exposes the PVM model with activities and transitions needed for the button lists.
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		TaskService taskService = processEngine.getTaskService();
		
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
		// The same query object is later handed to queryBpmnStartInstance, which narrows it
		// further, so start buttons stay limited to this category.
		List<ProcessDefinition> processDefinitions = processDefinitionQuery.processDefinitionCategory(bpmnType).list();
		ProcessInstanceQuery processInstanceQuery =  runtimeService.createProcessInstanceQuery();
		// The ticket id is the business key, so it is what ties a ticket to its process instance.
		processInstanceQuery = processInstanceQuery.processInstanceBusinessKey(ticketId);
		ProcessInstance processInstance = null;
		ReadOnlyProcessDefinition processDefinitionEntity = null;
		// Each pass re-targets the same business-key query at one definition id; the first
		// definition with a running instance wins, and its deployed model is loaded for activity
		// and transition lookups.
		for(ProcessDefinition processDefinition : processDefinitions){
			processInstance = processInstanceQuery.processDefinitionId(processDefinition.getId()).singleResult();
			if(processInstance!=null){
				processDefinitionEntity = repositoryService.getDeployedProcessDefinition(processDefinition.getId());
				break;
			}
		}
		ProcessResult<List<BpmnProcess>> pr = null;
		if(processInstance!=null){
			//流程引擎中存在直接跳转到任务
			pr = queryBpmnTransition(processDefinitionEntity,runtimeService,taskService,processInstance,userId,bpmnExecutionInfo.getVariable());
		} else if(processDefinitions.size()>0){
			
			//流程中不存在
			HistoryService historyService = processEngine.getHistoryService();
			// Reached only when no instance is running for the category. The history query filters
			// by business key alone, so instances under other categories match too;
			// queryHistoricBpmnInstance filters them by definition.
			HistoricProcessInstanceQuery historyQuery = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(ticketId);
			//有关联业务但没有流程任何节点
			if(historyQuery.count()==0){
				//没有流程
				pr = queryBpmnStartInstance(processDefinitionQuery,userId);			
			} else {
				//流程已经运行完毕的流程数据
				pr = queryHistoricBpmnInstance(historyQuery,processDefinitions,processDefinitionQuery,userId);
			}
			
		}
		return pr;
	}

	// 历史流程是否结束
	private ProcessResult<List<BpmnProcess>> queryHistoricBpmnInstance(
			HistoricProcessInstanceQuery historyQuery,
			List<ProcessDefinition> processDefinitions, ProcessDefinitionQuery processDefinitionQuery,
			String userId) {
		// A historic instance counts as finished only if its definition belongs to the category.
		// Example: the ticket's only history is under a definition of another category, so there
		// is no match and start buttons are offered instead of the "ended" message. On a match the
		// result list is left unset.
		ProcessResult<List<BpmnProcess>> pr = null;
		List<HistoricProcessInstance> historicPIs = historyQuery.list();
		boolean isCompleteProcessInstance = false;
		
		historyLoop:
		for(HistoricProcessInstance historicProcessInstance: historicPIs){
			for(ProcessDefinition processDefinition:processDefinitions){
				if(historicProcessInstance.getProcessDefinitionId().equals(processDefinition.getId())){
					isCompleteProcessInstance = true;
					break historyLoop; 
				}
			}
		}
		if(isCompleteProcessInstance){
			//流程运行完毕
			pr = new ProcessResult<List<BpmnProcess>>();
			pr.setSuccess(true);
			pr.setMessage("流程已经结束");
		} else {
			pr = queryBpmnStartInstance(processDefinitionQuery,userId);
		}		
		return pr;
	}
	/***
	 * 查询任务节点
	 * @param processDefinitionEntity
	 * @param runtimeService
	 * @param taskService
	 * @param processInstance
	 * @param userId
	 * @return
	 */
	private ProcessResult<List<BpmnProcess>> queryBpmnTransition(
			ReadOnlyProcessDefinition processDefinitionEntity,
			RuntimeService runtimeService, TaskService taskService,
			ProcessInstance processInstance,
			String userId,String variable) {
		// Buttons from all of the user's visible tasks accumulate in one list, and a possible undo
		// button is appended last.
		ProcessResult<List<BpmnProcess>> pr = new ProcessResult<List<BpmnProcess>>();
		List<BpmnProcess> bpmnProcessList = new ArrayList<BpmnProcess>();
		//查找任务执行人是当前登陆用户的任务
		List<Task> taskList = queryTaskOfUser(userId,processInstance.getId(),taskService);
		// 查询可用节点
		if (taskList != null && taskList.size() > 0){
			// updateVariable runs for each task before its buttons are computed, so a subclass can
			// store task variables first.
			for(Task task:taskList){
				//更新变量
				updateVariable(task.getId(),variable,taskService);
				queryTaskTransition(bpmnProcessList, task, runtimeService,
						processDefinitionEntity, taskService, userId);
			}
		}
		//查询撤销节点
		queryUndoTransition(bpmnProcessList,processInstance.getId(),processDefinitionEntity,taskService,userId);
		pr.setResult(bpmnProcessList);
		pr.setSuccess(true);
		pr.setMessage("获取成功");	
		return pr;
	}
	
	/****
	 * 更新变量，由子类实现
	 * @param taskService 
	 * @param variable 
	 * @param taskId 
	 */
	protected void updateVariable(String taskId, String variable, TaskService taskService) {
	}

	/**
	 * A task with no identity links is shown to anyone. A task with an assignee is shown only to
	 * that assignee. Otherwise it is shown only if the engine's candidate-user query for this task
	 * and user matches. Example: links exist, assignee is null and the user is a candidate, so the
	 * task is added.
	 */
	private List<Task> queryTaskOfUser(String userId, String processInstanceId,TaskService taskService) {
		List<Task> taskList = new ArrayList<Task>();
		TaskQuery currentInstanceTaskQuery = taskService.createTaskQuery().processInstanceId(processInstanceId);
		if(currentInstanceTaskQuery.count()>0){
			for(Task task:currentInstanceTaskQuery.list()){
				List<IdentityLink> identityLinkList = taskService.getIdentityLinksForTask(task.getId());
				if (identityLinkList.size() == 0){
					taskList.add(task);
				}else{
					if(task.getAssignee()!=null){
						if(userId.equals(task.getAssignee())){
							taskList.add(task);
						}
					}else{
						// The query is narrowed to this single task id, so at most this one task
						// is added here.
						TaskQuery condidateUserTaskQuery = taskService.createTaskQuery().taskId(task.getId()).taskCandidateUser(userId);
						if(condidateUserTaskQuery.count()>0){
							taskList.addAll(condidateUserTaskQuery.list());
						}
					}
				}
			}
		}
		return taskList;
	}

	/***
	 * 查询当前节点可以执行的transition
	 * @param bpmnProcessList
	 * @param task
	 * @param runtimeService
	 * @param processDefinitionEntity
	 * @param taskService
	 * @param userId
	 */
	private void queryTaskTransition(List<BpmnProcess> bpmnProcessList, Task task,			
			RuntimeService runtimeService,ReadOnlyProcessDefinition processDefinitionEntity,TaskService taskService,
			String userId) {
		// The task's execution gives the activity id, so the outgoing transitions are those of the
		// node where the token currently sits.
		ExecutionQuery executionQuery = runtimeService.createExecutionQuery().executionId(task.getExecutionId());
		Execution execution = executionQuery.singleResult();
		PvmActivity pvmActivity = processDefinitionEntity.findActivity(execution.getActivityId());
		List<PvmTransition> pvmTransitionList = pvmActivity.getOutgoingTransitions();
		// executionProcess passes the chosen transition id under this variable name when
		// completing, so any value stored on the task earlier is cleared before listing.
		taskService.removeVariable(task.getId(), "bpmnTransitionId");
		Map<String,String> param = new HashMap<String,String>();
		// param is reused for each transition lookup below, and only sequenceKey changes per loop.
		param.put("processDefinitionKey", processDefinitionEntity.getKey());
		boolean isReceive = false;
		String taskId = task.getId();
		String processInstanceId = task.getProcessInstanceId();
		String processDefinitionKey = processDefinitionEntity.getKey();
		String processDefinitionId = processDefinitionEntity.getId();
		if(pvmTransitionList!=null&&pvmTransitionList.size()>0){
			BpmnTaskExtend bpmnTaskExtend = new BpmnTaskExtend();
			// The extension tables are keyed by definition key, which setProcessDefinitionId
			// receives here, as in every extension lookup in this class.
			bpmnTaskExtend.setProcessDefinitionId(processDefinitionKey);
			bpmnTaskExtend.setTaskKey(task.getTaskDefinitionKey());
			List<BpmnTaskExtend> bpmnTaskExtend_list = bpmnTaskExtendDao.selectTaskExtendByProDefIdAndTaskKey(bpmnTaskExtend);
			//节点需要接收且当前用户尚未接收时，只提供接收按钮
			if(bpmnTaskExtend_list!=null&&bpmnTaskExtend_list.size()>0&&"bpmnToBeReceived".equals(bpmnTaskExtend_list.get(0).getIsToBeReceived())){
				List<Task> list = taskService.createTaskQuery().taskId(task.getId()).taskAssignee(userId).list();
				if(list==null||list.size()<1){
					isReceive = true;
					BpmnProcess bpmnProcess = new BpmnProcess();
					bpmnProcess.setProcessInstanceId(processInstanceId);
					bpmnProcess.setProcessDefinitionKey(processDefinitionKey);
					bpmnProcess.setProcessDefinitionId(processDefinitionId);
					bpmnProcess.setTaskId(taskId);
					bpmnProcess.setId("bpmnToBeReceived");
					bpmnProcess.setName("接收");
					bpmnProcess.setType(6);
					bpmnProcessList.add(bpmnProcess);
				}
			}
			//节点可以退回
			if(bpmnTaskExtend_list!=null&&bpmnTaskExtend_list.size()>0&&"bpmnToBeRevoked".equals(bpmnTaskExtend_list.get(0).getIdToBeRevoked())){
				BpmnProcess bpmnProcess = new BpmnProcess();
				bpmnProcess.setProcessInstanceId(processInstanceId);
				bpmnProcess.setProcessDefinitionKey(processDefinitionKey);
				bpmnProcess.setProcessDefinitionId(processDefinitionId);
				bpmnProcess.setTaskId(taskId);
				bpmnProcess.setId("bpmnToBeRevoked");
				bpmnProcess.setName("退回");
				bpmnProcess.setType(7);
				bpmnProcessList.add(bpmnProcess);
			}
		}
		if(!isReceive){
			// Each outgoing transition that passes validateTransition becomes a button labelled by
			// its "name" property; String.valueOf yields "null" when the property is absent.
			for (PvmTransition pvmTransition : pvmTransitionList) {
				boolean isValidateTransition = validateTransition(pvmTransition,userId);
				if(isValidateTransition){
					BpmnProcess bpmnProcess = new BpmnProcess();
					bpmnProcess.setProcessInstanceId(processInstanceId);
					bpmnProcess.setProcessDefinitionKey(processDefinitionKey);
					bpmnProcess.setProcessDefinitionId(processDefinitionId);
					bpmnProcess.setTaskId(taskId);
					bpmnProcess.setId(pvmTransition.getId());
					bpmnProcess.setName(String.valueOf(pvmTransition.getProperty("name")));
					param.put("sequenceKey", pvmTransition.getId());
					List<BpmnSequenceExtend> bpmnSequenceExtendlist = bpmnSequenceExtendDao.selectBpmnSequencesByIdAndKey(param);
					// Type 4 marks a transition whose first extension row has sequenceType "4";
					// after completing it, executionProcess moves the instance to a new business
					// key.
					if(bpmnSequenceExtendlist!=null&&bpmnSequenceExtendlist.size()>0&&"4".equals(bpmnSequenceExtendlist.get(0).getSequenceType())){
						bpmnProcess.setType(4);
					}else{
						bpmnProcess.setType(2);
					}
					bpmnProcessList.add(bpmnProcess);	
				}
			}
		}
		// Sub-task and custom buttons are added for every visible task, whatever its receive
		// state.
		appendExtendButton(bpmnProcessList,task,processDefinitionEntity.getKey());		
	}
	/**
	 * 查询撤销节点
	 * @param bpmnProcessList
	 * @param insId
	 * @param processDefinitionEntity
	 * @param taskService 
	 * @param userId 
	 */
	private void queryUndoTransition(
			List<BpmnProcess> bpmnProcessList, String insId,
			ReadOnlyProcessDefinition processDefinitionEntity,
			TaskService taskService, String userId) {
		//分析激活节点是否可撤销
		List<Task> currentTasks = taskService.createTaskQuery().processInstanceId(insId).list();		
		// Only the first active task of the instance is examined, even when several run in
		// parallel.
		if (currentTasks.isEmpty()) {
			return;
		}
		Task task = currentTasks.get(0);
		BpmnTaskExtend bpmnTaskExtend = new BpmnTaskExtend();
		String processDefinitionId = processDefinitionEntity.getProcessDefinition().getId();
		String processDefinitionKey = processDefinitionEntity.getProcessDefinition().getKey();
		// Same extension lookup as for task buttons: definition key plus the task's node key.
		bpmnTaskExtend.setProcessDefinitionId(processDefinitionKey);
		bpmnTaskExtend.setTaskKey(task.getTaskDefinitionKey());
		List<BpmnTaskExtend> bpmnTaskExtend_list = bpmnTaskExtendDao.selectTaskExtendByProDefIdAndTaskKey(bpmnTaskExtend);		
		//如果节点可以撤销
		if(bpmnTaskExtend_list!=null&&bpmnTaskExtend_list.size()>0&&"bpmnToBeRevoked".equals(bpmnTaskExtend_list.get(0).getIdToBeRevoked())){
			//当前节点未被接收，有撤销权限								
			if(task.getAssignee()==null||"".equals(task.getAssignee())){
				// 判断该节点可撤销，则通过该节点对应的历史记录找到上一节点
				HistoryService historyService = processEngine.getHistoryService();
				// Undo is offered only when the user appears as assignee in this instance's task
				// history and the node of the first such record returned equals the node of the
				// second most recently started task. Example: history newest-first is [C current,
				// B by the user, A]; the user's record is B and the second entry is B, so an undo
				// button (id bpmnToUndo, type 7) is added.
				List<HistoricTaskInstance> hisTaskInsList = historyService.createHistoricTaskInstanceQuery().processDefinitionId(processDefinitionId).processInstanceId(insId).taskAssignee(userId).list();
				if(hisTaskInsList!=null&&hisTaskInsList.size()>0){
					HistoricTaskInstance historicTaskInstance = hisTaskInsList.get(0);
					// Ordering by start time descending puts the current task first, so index 1 is
					// the step started just before it.
					String hisTaskKey = historyService.createHistoricTaskInstanceQuery().processInstanceId(insId).orderByHistoricTaskInstanceStartTime().desc().list().get(1).getTaskDefinitionKey();
					if(historicTaskInstance!=null&&historicTaskInstance.getTaskDefinitionKey().equals(hisTaskKey)){
						BpmnProcess bpmnProcess = new BpmnProcess();
						bpmnProcess.setProcessInstanceId(insId);
						bpmnProcess.setProcessDefinitionKey(processDefinitionKey);
						bpmnProcess.setProcessDefinitionId(processDefinitionId);
						bpmnProcess.setTaskId(task.getId());
						bpmnProcess.setId("bpmnToUndo");
						bpmnProcess.setName("撤销");
						bpmnProcess.setType(7);
						bpmnProcessList.add(bpmnProcess);	
					}
				}									
			}
		}
	}

	/***
	 * 获取用户自定义按钮
	 * @param bpmnProcessList
	 * @param task
	 * @param processDefinitionEntityKey 
	 */
	private void appendExtendButton(List<BpmnProcess> bpmnProcessList, Task task, String processDefinitionEntityKey) {
		//如果可以创建子任务
		BpmnTaskExtend bpmnTaskExtend = new BpmnTaskExtend();
		// Uses the same node extension row as queryTaskTransition; isCreateSubTask equal to 1
		// yields a type 3 button.
		bpmnTaskExtend.setProcessDefinitionId(processDefinitionEntityKey);
		bpmnTaskExtend.setTaskKey(task.getTaskDefinitionKey());
		List<BpmnTaskExtend> bpmnTaskExtend_list = bpmnTaskExtendDao.selectTaskExtendByProDefIdAndTaskKey(bpmnTaskExtend);
		if(bpmnTaskExtend_list!=null&&bpmnTaskExtend_list.size()>0){
			if(bpmnTaskExtend_list.get(0).getIsCreateSubTask()==1){
				BpmnProcess bpmnProcess = new BpmnProcess();
				bpmnProcess.setName("创建子任务");
				bpmnProcess.setType(3);
				bpmnProcess.setProcessInstanceId(task.getProcessInstanceId());
				bpmnProcess.setProcessDefinitionKey(processDefinitionEntityKey);
				bpmnProcess.setTaskId(task.getId());
				bpmnProcessList.add(bpmnProcess);		
			}
			//自定义按钮
			if(bpmnTaskExtend_list.get(0).getCustomButton()!=null&&bpmnTaskExtend_list.get(0).getCustomButton().length()>0){
				//自定义按钮key		
				String[] customButtonAttay = bpmnTaskExtend_list.get(0).getCustomButton().split(",");
				List<Map<String,String>> customButtons= bpmnCustomButtonDao.selectCustomButtonsByButtonKey(customButtonAttay);
				for(Map<String,String> customButton :customButtons){
					BpmnProcess bpmnProcess = new BpmnProcess();
					bpmnProcess.setName(customButton.get("BUTTON_NAME"));
					bpmnProcess.setType(5);
					bpmnProcess.setId(customButton.get("BUTTON_KEY"));
					bpmnProcessList.add(bpmnProcess);
				}
			}
		}
	}
	/***
	 * 验证流转是否有权限
	 * @param pvmTransition
	 * @param userId
	 * @return
	 */

	private boolean validateTransition(PvmTransition pvmTransition, String userId) {
		// Permission rows are stored per definition key and transition id.
		String processDefinitionKey = pvmTransition.getProcessDefinition().getKey();
		String bpmnTransitionId = pvmTransition.getId();
		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("processDefinitionId", processDefinitionKey);
		param.put("sequenceKey", bpmnTransitionId);
		List<BpmnSequenceIdentityLink> bpmnSequenceIdentityList = bpmnSequenceIdentityLinkDao.selectSequenceIdentityByIdAndKey(param);
		IdentityService identityService = processEngine.getIdentityService();
		// With no rule rows the loop never runs and the transition is allowed to everyone. Each
		// row is a group rule when its group id is set, otherwise a user rule. The first row the
		// user satisfies grants access; if none does, false is returned. Example: rows [group G,
		// user u2] for user u2 not in G give false, then true, so access is granted.
		boolean isValidateTransition = true;
		// A single UserQuery object is created before the loop and used for every group row.
		UserQuery userQuery = identityService.createUserQuery();
		for (BpmnSequenceIdentityLink bsi : bpmnSequenceIdentityList) {
			String uId = bsi.getUserId();
			String gId = bsi.getGroupId();
			if (gId != null) {
				User user = userQuery.memberOfGroup(gId).userId(userId).singleResult();
				if (user != null) {
					isValidateTransition = true;
				} else {
					isValidateTransition = false;
				}
			} else {
				if (userId.equals(uId)) {
					isValidateTransition = true;
				} else {
					isValidateTransition = false;
				}
			}
			// 满足任一规则即有权限
			if (isValidateTransition) {
				break;
			}
		}
		return isValidateTransition;
	}
	/***
	 * 查询可启动的流程
	 * @param processDefinitionQuery
	 * @param userId
	 * @return
	 */
	private ProcessResult<List<BpmnProcess>> queryBpmnStartInstance(
			ProcessDefinitionQuery processDefinitionQuery, String userId) {		
		ProcessResult<List<BpmnProcess>> pr = new ProcessResult<List<BpmnProcess>>();
		List<BpmnProcess> bpmnProcessList = new ArrayList<BpmnProcess>();
		// Narrows the caller's category query in place, so only the newest version of each
		// definition in the category that the user may start becomes a type 1 button.
		processDefinitionQuery = processDefinitionQuery.latestVersion();
		processDefinitionQuery = processDefinitionQuery.startableByUser(userId);
		for(ProcessDefinition processDefinition : processDefinitionQuery.list()){
			BpmnProcess bpmnProcess = new BpmnProcess();
			bpmnProcess.setName("启动");
			bpmnProcess.setType(1);
			bpmnProcess.setProcessDefinitionKey(processDefinition.getKey());
			bpmnProcess.setProcessDefinitionId(processDefinition.getId());	
			bpmnProcessList.add(bpmnProcess);	
		} 
		pr.setResult(bpmnProcessList);
		pr.setSuccess(true);
		pr.setMessage("获取成功");	
		return pr;
	}
	/***
	 * 执行流程
	 */
	@Override
	public ProcessResult<String> runBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo,BpmnProcess bpmnProcess) {
		ProcessResult<String> pr = null;
		// Only type 1 starts an instance, using the definition id carried by the button; every
		// other type goes through executionProcess.
		if(bpmnProcess.getType()==1){
			//启动流程
			pr = startProcessInstance(bpmnExecutionInfo,bpmnProcess.getProcessDefinitionId());
		}else{
			//流转
			pr = executionProcess(bpmnExecutionInfo,bpmnProcess);
		}
		return pr;
	}
	/***
	 * 创建执行实例
	 */
	@Override
	public ProcessResult<String> createBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo) {
		// Starts an instance of the category's newest definition that the user may start, with the
		// ticket as business key. When none matches, the result holds an explanatory text and
		// success is left unset.
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery().processDefinitionCategory(bpmnExecutionInfo.getBpmnType()).startableByUser(bpmnExecutionInfo.getUserId());
		processDefinitionQuery.latestVersion();
		ProcessResult<String> pr = null;
		if(processDefinitionQuery.count()>0){
			// singleResult expects exactly one matching definition here.
			pr = startProcessInstance(bpmnExecutionInfo,processDefinitionQuery.singleResult().getId());
		} else {
			pr = new ProcessResult<String>();
			pr.setResult("此用户无对应流程定义用于启动工作流");
		}	
		return pr;
	}
	
	/*****
	 * 执行流转
	 * @param bpmnExecutionInfo
	 * @param bpmnProcess
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ProcessResult<String> executionProcess(BpmnExecutionInfo bpmnExecutionInfo, BpmnProcess bpmnProcess) {
		// Every path that returns sets success to true; engine failures surface as exceptions
		// instead.
		ProcessResult<String> pr = new ProcessResult<String>();
		TaskService taskService = processEngine.getTaskService();
		int type = bpmnProcess.getType();
		String taskId = bpmnProcess.getTaskId();
		// Claiming makes the user the assignee, so queryTaskTransition stops offering the receive
		// button for this task.
		if (type == 6) {
			taskService.claim(taskId, bpmnExecutionInfo.getUserId());
		} else if (type == 7) {
			taskRevokeOne(bpmnExecutionInfo, bpmnProcess);
		} else if(type == 8) {
			taskRevokeOne(bpmnExecutionInfo, bpmnProcess);
		} else {
			// Completion is held back only when the sub-task state is 2.
			int handleType = getSubTaskHandleType(bpmnProcess.getTaskId());
			// 存在未完成的子任务
			if (handleType == 2) {
				pr.setSuccess(true);
				pr.setMessage("当前任务有子任务为完成！");
				return pr;
			}			
			// The variables for completion are bpmnTransitionId with the chosen transition id plus
			// whatever the subclass hook adds.
			Map<String,Object> param = queryExecutionBpmnParam(bpmnExecutionInfo, bpmnProcess);
			//添加执行前事件
            executionPreAction(param,taskService,bpmnExecutionInfo,bpmnProcess);
            // The destination is resolved before completion because queryCurrentPvmActivity looks
            // the task up by id, and the task is gone once completed.
            ActivityImpl destinationActivityImpl = queryDestinationPvmActivity(bpmnProcess); 
            //设置办理人
            taskService.setAssignee(bpmnProcess.getTaskId(), bpmnExecutionInfo.getUserId());
			// 跳转会临时改动共用的流程定义，与之互斥
			synchronized (destinationActivityImpl.getProcessDefinition()) {
				taskService.complete(bpmnProcess.getTaskId(),param);
			}
			// Type 4 moves the instance to a new business key in both runtime and history tables;
			// queryBpmnParam must put bpmnSubTicketId into the variables, since toString is called
			// on it.
			if(type==4){
				String insId = bpmnProcess.getProcessInstanceId();
				Map<String,String> params = new HashMap<String,String>();
				params.put("insId", insId);
				params.put("bpmnSubTicketId", param.get("bpmnSubTicketId").toString());
				//更新工单id
				bpmnActRuExecutionDao.updateBusinessKeybyInsID(params);
				bpmnActHiProcinstDao.updateHiBusinessKeybyInsID(params);
			}
			//添加执行后事件
			executionPostAction(bpmnProcess,destinationActivityImpl,taskService);
		}
		pr.setSuccess(true);
		pr.setMessage("流转成功");
		return pr;
	}
	/****
	 * 执行后事件处理
	 * @param bpmnProcess
	 * @param activityImpl
	 * @param taskService
	 */
	private void executionPostAction(BpmnProcess bpmnProcess,
			ActivityImpl activityImpl,TaskService taskService) {
		// The new task is found by matching its node key to the destination activity id. If no
		// such task exists, for example when the destination is not a user task, nothing changes.
		String extTaskId = bpmnProcess.getTaskId();
		List<Task> taskList = taskService.createTaskQuery().processInstanceId(bpmnProcess.getProcessInstanceId()).list();
		Task currentTask = null;
		for(Task task : taskList){
			if(task.getTaskDefinitionKey().equals(activityImpl.getId())){
				currentTask = task;
				break;
			}
		}
		if(currentTask==null){
			return;
		}
		String currentTaskId = currentTask.getId();
		//目标任务处理
		//bpmnCandidateGroups
		String candidateGroups = String.valueOf(taskService.getVariable(currentTaskId, "bpmnCandidateGroups"));
		//bpmnCandidateUsers
		String candidateUsers = String.valueOf(taskService.getVariable(currentTaskId, "bpmnCandidateUsers"));
		boolean isCandidateGroups = false;
		boolean isCandidateUsers = false;
		// The consumed variables are removed so they are not applied again to a later task.
		if(!"null".equals(candidateGroups)&&candidateGroups.length()>0){
			taskService.removeVariable(currentTaskId, "bpmnCandidateGroups");
			isCandidateGroups = true;
		}
		if(!"null".equals(candidateUsers)&&candidateUsers.length()>0){
			taskService.removeVariable(currentTaskId, "bpmnCandidateUsers");
			isCandidateUsers = true;
		}
		// All existing identity links of the task are deleted through the DAO, group and user
		// links alike, and then replaced by the comma-separated lists. For example,
		// bpmnCandidateUsers "u1,u2" yields two candidate users. When only groups were given,
		// earlier candidate users are removed as well.
		if(isCandidateGroups||isCandidateUsers){
			List<IdentityLink> identityLinkSet = taskService.getIdentityLinksForTask(currentTaskId);
			int rowNum = -1;
			for(IdentityLink identityLink: identityLinkSet){
				if(identityLink.getGroupId()!=null){
					Map<String,String> param = new HashMap<String,String>();
					param.put("taskId", currentTaskId);
					param.put("groupId", identityLink.getGroupId());
					rowNum = bpmnActRuIdentityLinkDao.deleteCandidateGroup(param);
				}
				if(identityLink.getUserId()!=null){
					Map<String,String> param = new HashMap<String,String>();
					param.put("taskId", currentTaskId);
					param.put("userId", identityLink.getUserId());
					rowNum = bpmnActRuIdentityLinkDao.deleteCandidateUser(param);
				}
				// rowNum holds the count from the last delete for this link, or the previous value
				// when the link had neither a group nor a user.
				logger.debug("rowNum:"+rowNum);
			}
			
			if(isCandidateGroups){
				for(String candidateGroup:candidateGroups.split(",")){
					taskService.addCandidateGroup(currentTaskId, candidateGroup);
				}
			}
			if(isCandidateUsers){
				for(String candidateUser:candidateUsers.split(",")){
					taskService.addCandidateUser(currentTaskId, candidateUser);
				}
			}
		}
	}
	/****
	 * 执行前事件处理
	 * @param param
	 * @param taskService
	 * @param bpmnExecutionInfo
	 * @param bpmnProcess
	 */
	private void executionPreAction(Map<String, Object> param, TaskService taskService, BpmnExecutionInfo bpmnExecutionInfo, BpmnProcess bpmnProcess) {
		// The authenticated user is set only around addComment, so the comment is recorded under
		// the acting user, and is reset to null afterwards. Removing bpmnComment keeps the comment
		// text out of the variables passed to complete.
		if(param.containsKey("bpmnComment")){
			String message = String.valueOf(param.get("bpmnComment"));
			IdentityService identityService = processEngine.getIdentityService();
			identityService.setAuthenticatedUserId(bpmnExecutionInfo.getUserId());
			taskService.addComment(bpmnProcess.getTaskId(), bpmnProcess.getProcessInstanceId(), null, message);
			identityService.setAuthenticatedUserId(null);
			//删除备注
			param.remove("bpmnComment");
		}
	}
	/***
	 * 配置流转参数
	 * @param bpmnExecutionInfo
	 * @param bpmnProcess
	 * @return
	 */
	private Map<String, Object> queryExecutionBpmnParam(
			BpmnExecutionInfo bpmnExecutionInfo, BpmnProcess bpmnProcess) {
		// The button id is the transition id; it reaches the engine as the process variable
		// bpmnTransitionId.
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("bpmnTransitionId", bpmnProcess.getId());
		queryBpmnParam(bpmnExecutionInfo,param);
		return param;
	}
	/***
	 * 添加流程运行所需参数，由子类实现
	 * @param bpmnExecutionInfo 
	 * @param param 
	 */
	protected void queryBpmnParam(BpmnExecutionInfo bpmnExecutionInfo,Map<String,Object> param){	
	}
	/***
	 * 启动工作流
	 */
	private ProcessResult<String> startProcessInstance(BpmnExecutionInfo bpmnExecutionInfo,String processDefinitionId) {
		// The ticket id becomes the business key that queryBpmnProcess later uses to find the
		// instance; start variables come only from the subclass hook.
		ProcessResult<String> pr = new ProcessResult<String>();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		Map<String,Object> param = queryStartBpmnParam(bpmnExecutionInfo);
		ProcessInstance processInstance = runtimeService.startProcessInstanceById(processDefinitionId,bpmnExecutionInfo.getTicketId(),param);
		// A null instance is reported as a failure with success false.
		if(processInstance!=null){
			pr.setMessage("流程实例发布成功");
			pr.setSuccess(true);
		} else {
			pr.setMessage("流程实例发布失败");
			pr.setSuccess(false);
		}
		return pr;
	}
	/***
	 * 配置流转参数
	 * @return
	 */
	private Map<String,Object> queryStartBpmnParam(BpmnExecutionInfo bpmnExecutionInfo){
		Map<String,Object> param = new HashMap<String,Object>();
		queryBpmnParam(bpmnExecutionInfo,param);
		return param;
	}
	/****
	 * 查询流转前事件
	 */
	@Override
	public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(BpmnExecutionInfo bpmnExecutionInfo,BpmnProcess bpmnProcess) {
		// Loads the extension rows for the chosen transition, keyed by definition key and
		// transition id, and fills in the destination's candidate users and groups so the caller
		// can show them before executing.
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("processDefinitionKey",bpmnProcess.getProcessDefinitionKey());
		paramMap.put("sequenceKey",bpmnProcess.getId());
		List<BpmnSequenceExtend> sequenceExtends = bpmnSequenceExtendDao.selectBpmnSequencesByIdAndKey(paramMap);
		for(BpmnSequenceExtend bpmnSequenceExtend:sequenceExtends){
			queryCandidate(bpmnSequenceExtend,bpmnProcess);
		}
		ProcessResult<List<BpmnSequenceExtend>> pr = new ProcessResult<List<BpmnSequenceExtend>>();
		pr.setResult(sequenceExtends);
		pr.setSuccess(true);
		return pr;
	}
	/*****
	 * 查找执行目标的candidate
	 * @param bpmnSequenceExtend
	 * @param bpmnProcess
	 */
	@SuppressWarnings("unchecked")
	private void queryCandidate(BpmnSequenceExtend bpmnSequenceExtend,BpmnProcess bpmnProcess) {
		// isCandidateUsers fills both users and groups, while isCandidateGroups alone fills only
		// groups. The destination must be a user task, since its behavior is cast to
		// UserTaskActivityBehavior.
		if(bpmnSequenceExtend.isCandidateUsers()||bpmnSequenceExtend.isCandidateGroups()){
			ActivityImpl destinationPvmActivity = queryDestinationPvmActivity(bpmnProcess);
			UserTaskActivityBehavior activityBehavior = (UserTaskActivityBehavior) destinationPvmActivity.getActivityBehavior();
			String candidate;
			if(bpmnSequenceExtend.isCandidateUsers()){				
				candidate = querCandidateUser(activityBehavior);
				bpmnSequenceExtend.setCandidateUser(candidate);
				
				candidate = queryCandidateGroup(activityBehavior);
				bpmnSequenceExtend.setCandidateGroup(candidate);
			}else if(bpmnSequenceExtend.isCandidateGroups()){
				candidate = queryCandidateGroup(activityBehavior);
				bpmnSequenceExtend.setCandidateGroup(candidate);
			}
		}
	}
	/***
	 * 查询候选用户
	 * @param activityBehavior
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String querCandidateUser(UserTaskActivityBehavior activityBehavior) {
		// Joins the raw expression texts with commas in the set's iteration order, without
		// evaluating them. For example, u1 and ${starter} give "u1,${starter}"; an empty set gives
		// "".
		Set<Expression> expressionSet = activityBehavior.getTaskDefinition().getCandidateUserIdExpressions();
		StringBuffer buffer = new StringBuffer();
		for(Expression expression : expressionSet){
			if(buffer.length()>0){
				buffer.append(",");
			}
			buffer.append(expression.getExpressionText());
		}
		return buffer.toString();
	}
	/***
	 * 查询候选组
	 * @param activityBehavior
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String queryCandidateGroup(UserTaskActivityBehavior activityBehavior) {
		// Same joining as for users, over the candidate group expressions.
		Set<Expression> expressionSet = activityBehavior.getTaskDefinition().getCandidateGroupIdExpressions();
		StringBuffer buffer = new StringBuffer();
		for(Expression expression : expressionSet){
			if(buffer.length()>0){
				buffer.append(",");
			}
			buffer.append(expression.getExpressionText());
		}
		return buffer.toString();
	}

	/***
	 * 根据bpmnProcess查询出目标PvmActivity
	 * @param bpmnProcess
	 * @return
	 */
	private ActivityImpl queryDestinationPvmActivity(BpmnProcess bpmnProcess) {
		// Precondition: the button id is the id of a transition leaving the task's current node;
		// the destination is that transition's target.
		PvmActivity pvmActivity = queryCurrentPvmActivity(bpmnProcess);
		PvmTransition pvmTransition = pvmActivity.findOutgoingTransition(bpmnProcess.getId());
		ActivityImpl destinationPvmActivity = (ActivityImpl) pvmTransition.getDestination();
		return destinationPvmActivity;
	}
	/**
	 * 查询当前pvmactivity
	 * @param bpmnProcess
	 * @return
	 */
	@Override
	public PvmActivity queryCurrentPvmActivity(BpmnProcess bpmnProcess){
		// Resolves the activity through task, then execution, then activity id, looked up in the
		// deployed definition named by bpmnProcess. The task must still exist.
		TaskService taskService = processEngine.getTaskService();
		Task task = taskService.createTaskQuery().taskId(bpmnProcess.getTaskId()).singleResult();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		ExecutionQuery executionQuery = runtimeService.createExecutionQuery().executionId(task.getExecutionId());
		Execution execution = executionQuery.singleResult();
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		ReadOnlyProcessDefinition processDefinitionEntity = repositoryService.getDeployedProcessDefinition(bpmnProcess.getProcessDefinitionId());
		PvmActivity pvmActivity = processDefinitionEntity.findActivity(execution.getActivityId());
		return pvmActivity;
	}
	/***
	 * 创建子任务
	 */
	@Override
	public ProcessResult<String> createSubTask(BpmnSubTask bpmnSubTask) {
		// Creates a standalone engine task linked to its parent by id. saveTask assigns the id,
		// which is copied into bpmnSubTask before it is inserted, so the sub-task table and the
		// engine share that id.
		TaskService taskService = processEngine.getTaskService();
		Task subTask = taskService.newTask();//TaskEntity
		subTask.setParentTaskId(bpmnSubTask.getParentTaskId());
		subTask.setAssignee(bpmnSubTask.getSubTaskAssignee());
		subTask.setOwner(bpmnSubTask.getSubTaskOwner());
		subTask.setName(bpmnSubTask.getSubTaskName());
		taskService.saveTask(subTask);
		bpmnSubTask.setTaskId(subTask.getId());
		bpmnSubTaskDao.insertBpmnSubTask(bpmnSubTask);
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("子任务创建成功！");
		pr.setSuccess(true);
		return pr;
	}
	/****
	 * 
	 * 查询子任务
	 */
	@Override	
	public ProcessResult<Map<String,List<BpmnSubTask>>> queryBpmnSubTask(BpmnExecutionInfo bpmnExecutionInfo) {
		// Finds the ticket's running instance the same way queryBpmnProcess does; with none, it
		// returns an empty map and leaves success unset.
		String userId = bpmnExecutionInfo.getUserId();
		String bpmnType = bpmnExecutionInfo.getBpmnType();
		String ticketId = bpmnExecutionInfo.getTicketId();
		
		// 返回结果集
		Map<String,List<BpmnSubTask>> resultMap = new HashMap<String,List<BpmnSubTask>>();
		ProcessResult<Map<String,List<BpmnSubTask>>> pr = new ProcessResult<Map<String,List<BpmnSubTask>>>();
		RepositoryServiceImpl repositoryService = (RepositoryServiceImpl) processEngine.getRepositoryService();
		RuntimeService runtimeService = processEngine.getRuntimeService();
		TaskService taskService = processEngine.getTaskService();
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
		List<ProcessDefinition> processDefinitions = processDefinitionQuery.processDefinitionCategory(bpmnType).list();
		ProcessInstanceQuery processInstanceQuery =  runtimeService.createProcessInstanceQuery();
		processInstanceQuery = processInstanceQuery.processInstanceBusinessKey(ticketId);
		ProcessInstance processInstance = null;
		for(ProcessDefinition processDefinition : processDefinitions){
			processInstance = processInstanceQuery.processDefinitionId(processDefinition.getId()).singleResult();
			if(processInstance!=null){
				break;
			}
		}
		if(processInstance==null){
			pr.setResult(resultMap);
			return pr;
		}
		List<Task> taskList = taskService.createTaskQuery().processInstanceId(processInstance.getId()).list();
		// 查询可用节点
		if (taskList != null && taskList.size() > 0){
			for(Task task:taskList){
				List<BpmnSubTask> bpmnSubTaskList = null;
				/**
				 * 1.查询出符合条件的所有子任务
				 * 2.如果有子任务，则加入到结果集
				 */
				String parentTaskId = task.getId();
				bpmnSubTaskList = getBpmnSubTaskByParentId(parentTaskId,userId);
				if(bpmnSubTaskList!=null&&bpmnSubTaskList.size()>0){					
					// Entries are keyed by task name, so with two tasks of the same name the later
					// one replaces the earlier.
					resultMap.put(task.getName(), bpmnSubTaskList);			
				}
			}
		}
		pr.setResult(resultMap);
		pr.setSuccess(true);
		return pr;
	}
	/***
	 * 获取子任务处理状态，目前固定返回1
	 * @param taskid
	 * @return
	 */
	private int getSubTaskHandleType(String taskid) {
		return  1;
	}
	/***
	 * 根据任务id获取子任务，用于显示
	 * @param parentTaskId
	 * @param userId
	 * @return
	 */
	private List<BpmnSubTask> getBpmnSubTaskByParentId(String parentTaskId,String userId) {
		// The history query returns both finished and open sub-tasks of the parent.
		List<BpmnSubTask> bpmnSubTasks = new ArrayList<BpmnSubTask>();
		HistoryService historyService = processEngine.getHistoryService();
		// 此处因为子任务要考虑历史任务所以要使用HistoryService
		List<HistoricTaskInstance> subTasks = historyService.createHistoricTaskInstanceQuery().taskParentTaskId(parentTaskId).list();
		// 构造 BpmnSubTask
		if (subTasks != null && subTasks.size() > 0) {
			for (HistoricTaskInstance hti : subTasks) {
				BpmnSubTask bpmnSubTask = new BpmnSubTask();
				bpmnSubTask.setParentTaskId(parentTaskId);
				bpmnSubTask.setSubTaskAssignee(hti.getAssignee());
				bpmnSubTask.setSubTaskName(hti.getName());
				bpmnSubTask.setSubTaskOwner(hti.getOwner());
				bpmnSubTask.setTaskId(hti.getId());
				// isExecution is "Y" only when the user is the sub-task's assignee and its delete
				// reason is not "completed".
				if (userId.equals(hti.getAssignee())&&!"completed".equals(hti.getDeleteReason())) {
					// 办理人为当前用户且未完成，可执行办理
					bpmnSubTask.setIsExecution("Y");
				} else {
					bpmnSubTask.setIsExecution("N");
				}
				
				// 查询当前处理人已经代办时的数据
				BpmnSubTask bpmnSubTaskTemp = bpmnSubTaskDao.getBpmnSubTask(bpmnSubTask);
				if(bpmnSubTaskTemp!=null){
					bpmnSubTask.setIsProxy(bpmnSubTaskTemp.getIsProxy());
				}
				
				bpmnSubTasks.add(bpmnSubTask);
			}
		}
		return bpmnSubTasks;
	}
	/****
	 * 执行子任务
	 */
	@Override
	public ProcessResult<String> exeSubTask(BpmnSubTask bpmnSubTask) {
		// Completes the sub-task by id; no assignee check is made here.
		TaskService taskService = processEngine.getTaskService();
		taskService.complete(bpmnSubTask.getTaskId());
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("处理子任务成功！");
		pr.setSuccess(true);
		return pr;
	}
	
	// 撤回功能 单步撤回，跳到去历史任务节点
	public void taskRevokeOne(BpmnExecutionInfo bpmnExecutionInfo,BpmnProcess bpmnProcess) {
		// Determines the node to return to, then completes the current task along a temporary
		// transition to it, so the engine creates a task at that node.
		String hisTaskKey = "";
		// Type 8 takes the destination node key directly from the caller.
		if(bpmnProcess.getType() == 8){
			hisTaskKey = bpmnExecutionInfo.getDestinationKey();
		}else {
			HistoryService historyService = processEngine.getHistoryService();
			HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery()
					.processInstanceBusinessKey(bpmnExecutionInfo.getTicketId());
	
			// History by the ticket's business key and definition id, newest first. Example: [C
			// current, B, A] gives B; with only [C], index 0 gives C, so the task is sent back to
			// its own node.
			historicTaskInstanceQuery.processDefinitionId(bpmnProcess.getProcessDefinitionId()).orderByHistoricTaskInstanceStartTime().desc();
			// 当前任务最后开始，上一步是其后一条；没有上一步时仍为当前任务
			List<HistoricTaskInstance> hisTaskInsts = historicTaskInstanceQuery.list();
			HistoricTaskInstance hisTaskInst = hisTaskInsts.get(hisTaskInsts.size() > 1 ? 1 : 0);
			hisTaskKey = hisTaskInst.getTaskDefinitionKey();
		}

		RepositoryService repositoryService = processEngine.getRepositoryService();
		ReadOnlyProcessDefinition processDefinitionEntity = (ReadOnlyProcessDefinition) repositoryService
				.getProcessDefinition(bpmnProcess.getProcessDefinitionId());

		// 历史节点的Key
		ActivityImpl destinationActivity = (ActivityImpl) processDefinitionEntity.findActivity(hisTaskKey);	

		TaskService taskService = processEngine.getTaskService();
		// The task must still exist; the first result of the task-id query is used.
		Task task = taskService.createTaskQuery().taskId(bpmnProcess.getTaskId()).list().get(0);

		TransitionImpl newTransitionImpl = null;
		ActivityImpl currentActivity = (ActivityImpl) processDefinitionEntity.findActivity(task.getTaskDefinitionKey());
		List<PvmTransition> currentTransitions = new ArrayList<PvmTransition>();
		// The code relies on this being the activity's own transition list, so clearing it
		// detaches every normal exit of the node.
		List<PvmTransition> transitions = currentActivity.getOutgoingTransitions();

		// 流程定义为各实例共用：改动方向时与其他流转互斥，完成任务后（含失败）恢复原方向
		synchronized (processDefinitionEntity) {
			// 记录原始方向
			for (PvmTransition transition : transitions) {
				// The original transitions are copied first so the finally block can restore them.
				currentTransitions.add(transition);
			}
			try {
				// 清理活动方向
				transitions.clear();

				if (newTransitionImpl == null) {
					// 建立新方向
					newTransitionImpl = currentActivity.createOutgoingTransition();
					newTransitionImpl.setDestination(destinationActivity);
				}

				// 完成任务
				taskService.complete(task.getId());
			} finally {
				// 重新排列方向
				transitions = currentActivity.getOutgoingTransitions();
				transitions.clear();
				for (PvmTransition currentTransition : currentTransitions) {
					transitions.add(currentTransition);
				}
			}
		}
	}
	
}
