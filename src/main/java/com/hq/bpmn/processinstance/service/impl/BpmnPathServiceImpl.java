/*
 * Reads Activiti task history for process instances whose business key is the ticket id and whose
 * definition is in the category given as the BPMN type, and turns each historic task into a
 * BpmnPath row. queryBpmnPath returns all such tasks, while queryBpmnHisNod picks one instance and
 * returns only the tasks before its active node. Both use the shared converter, which also reads
 * task comments, and both need the engine set through the setter first.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.service.BpmnPathService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.apache.log4j.Logger;

/**
 * 流程路径查询
 */
public class BpmnPathServiceImpl implements BpmnPathService {

	Logger logger = Logger.getLogger(BpmnPathServiceImpl.class);
	private ProcessEngine processEngine;

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	/**
	 * 查询BpmnPath,流程图对应的流程路径
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnPath(BpmnExecutionInfo bpmnExecutionInfo) {
		ProcessResult<List<BpmnPath>> pr = new ProcessResult<List<BpmnPath>>();
		List<BpmnPath> bpmnPathList = new ArrayList<BpmnPath>();

		// 流程定义查询条件
		RepositoryService repositoryService = processEngine.getRepositoryService();
		List<ProcessDefinition> processDefinitionsList = repositoryService.createProcessDefinitionQuery()
				.processDefinitionCategory(bpmnExecutionInfo.getBpmnType()).list();

		// 历史任务查询条件
		HistoryService historyService = processEngine.getHistoryService();
		// One query object is reused for every definition: the business-key filter stays fixed and
		// each pass below sets the definition id before listing.
		HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery()
				.processInstanceBusinessKey(bpmnExecutionInfo.getTicketId());

		// Rows are appended definition by definition, so two definitions with 3 and 2 matching
		// tasks give 5 rows; no matching definition still returns success with an empty list.
		for (ProcessDefinition processDefinition : processDefinitionsList) {
			historicTaskInstanceQuery.processDefinitionId(processDefinition.getId());
			List<HistoricTaskInstance> hisTaskInstList = historicTaskInstanceQuery.list();
			for (HistoricTaskInstance hisTaskInst : hisTaskInstList) {
				BpmnPath bpmnPath = transforHistoricTaskInstanceToBpmnPath(hisTaskInst);
				bpmnPathList.add(bpmnPath);
			}
		}

		pr.setResult(bpmnPathList);
		pr.setSuccess(true);
		return pr;
	}

	/**
	 * 把历史任务实例格式化为BpmnPath
	 */
	private BpmnPath transforHistoricTaskInstanceToBpmnPath(HistoricTaskInstance hisTaskInst) {
		TaskService taskService = processEngine.getTaskService();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		BpmnPath bpmnPath = new BpmnPath();
		bpmnPath.setProcInstId(hisTaskInst.getProcessInstanceId());
		bpmnPath.setTaskKey(hisTaskInst.getTaskDefinitionKey());
		bpmnPath.setTaskId(hisTaskInst.getId());
		bpmnPath.setTaskName(hisTaskInst.getName());
		bpmnPath.setAssignee(hisTaskInst.getAssignee());
		bpmnPath.setStartTime(sdf.format(hisTaskInst.getStartTime()));
		// An unfinished task has no end time or duration, so its row gets an empty end time and a
		// duration of -1 instead of null.
		String timeString = hisTaskInst.getEndTime() == null ? "" : sdf.format(hisTaskInst.getEndTime());
		bpmnPath.setEndTime(timeString);
		bpmnPath.setDurationInMillis(
				hisTaskInst.getDurationInMillis() == null ? -1 : hisTaskInst.getDurationInMillis().longValue());
		List<Comment> commentList = taskService.getTaskComments(hisTaskInst.getId());
		// The comment text is copied only when the task has exactly one comment; with none or
		// several the field stays unset.
		if (commentList.size() == 1) {
			bpmnPath.setComment(commentList.get(0).getFullMessage());
		}
		return bpmnPath;
	}

	/**
	 * 查询历史化节点
	 */
	@Override
	public ProcessResult<List<BpmnPath>> queryBpmnHisNod(BpmnExecutionInfo bpmnExecutionInfo) {
		ProcessResult<List<BpmnPath>> pr = new ProcessResult<List<BpmnPath>>();
		List<BpmnPath> bpmnPaths = new ArrayList<BpmnPath>();

		// 流程定义查询条件
		RepositoryService repositoryService = processEngine.getRepositoryService();
		List<ProcessDefinition> processDefinitions = repositoryService.createProcessDefinitionQuery()
				.processDefinitionCategory(bpmnExecutionInfo.getBpmnType()).list();

		// 流程实例查询
		RuntimeService runtimeService = processEngine.getRuntimeService();
		ProcessInstanceQuery processInstancerQuery = runtimeService.createProcessInstanceQuery()
				.processInstanceBusinessKey(bpmnExecutionInfo.getTicketId());

		//遍历processDefinitions来得到唯一的流程实例
		ProcessInstance processInstance = null;
		for (ProcessDefinition processDefinition : processDefinitions) {
			processInstancerQuery.processDefinitionId(processDefinition.getId());
			// Only a definition with exactly one instance for the ticket is taken, and the first
			// such one ends the search; zero or several moves on to the next definition.
			if (processInstancerQuery.count() == 1) {
				processInstance = processInstancerQuery.singleResult();
				break;
			}
		}
		
		// 历史任务实例的获取
		if (processInstance != null) {
			HistoryService historyService = processEngine.getHistoryService();
			List<HistoricTaskInstance> hisTaskInstList = historyService.createHistoricTaskInstanceQuery()
					.processInstanceId(processInstance.getId()).orderByHistoricTaskInstanceStartTime().asc().list();

			// 当前Task的获取
			TaskService taskService = processEngine.getTaskService();
			List<Task> tasks = taskService.createTaskQuery().processInstanceId(processInstance.getId()).list();

			// 当前Task所对应的HistoricTask
			int lastNodeIndex = -1;
			// For each current task, the index of the first history entry with the same definition
			// key is found; with several active tasks, the last task checked decides
			// lastNodeIndex.
			for (Task task : tasks) {
				int hisTaskIndex = 0;
				for (HistoricTaskInstance hisTaskInst : hisTaskInstList) {
					if (hisTaskInst.getTaskDefinitionKey().equals(task.getTaskDefinitionKey())) {
						lastNodeIndex = hisTaskIndex;
						break;
					}
					hisTaskIndex++;
				}
			}

			// 转化出结果集
			if (lastNodeIndex > -1) {
				// Copies only entries before that index, leaving the matched node out: history
				// A,B,C,B with current task B gives index 1 and returns only A, and with current
				// task C it returns A,B. No active task leaves -1 and an empty successful list.
				for (int i = 0; i < lastNodeIndex; i++) {
					BpmnPath bpmnPath = transforHistoricTaskInstanceToBpmnPath(hisTaskInstList.get(i));
					bpmnPaths.add(bpmnPath);
				}
			}
			pr.setSuccess(true);
			pr.setResult(bpmnPaths);
			return pr;
		}

		// Reached when no definition in the category has exactly one instance for the ticket.
		pr.setSuccess(false);
		pr.setMessage("无流程实例");
		return pr;
	}
}
