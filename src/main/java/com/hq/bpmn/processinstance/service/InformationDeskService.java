/*
 * Service contract for waiting-task and history queries, plus batch completion of tasks. Results
 * are wrapped in ProcessResult, either as lists of string-keyed maps, as BpmnTicket lists, as a
 * set of strings or as a single string.
 */
package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InformationDeskService {
	ProcessResult<List<Map<String, Object>>> queryWaitingTasksByCategory(String category);
	ProcessResult<List<Map<String, Object>>> queryWaitingTasksByUser(String user);
	/**
	 * The batch transition is passed as a separate string alongside the BpmnExecutionInfo.
	 */
	ProcessResult<List<Map<String, Object>>> batchCompleteBpmnTask(BpmnExecutionInfo info,String bpmnBatchTransition);
	ProcessResult<List<Map<String, Object>>> queryHisTaskByUser(String userId);
	ProcessResult<Set<String>> queryBathCompleteSequence(String bpmnType);
	ProcessResult<List<BpmnTicket>> queryWaitingTasksByUserAndCategory(BpmnExecutionInfo info);
	ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(BpmnExecutionInfo info);
	/**
	 * 
	 * @param map("whereSql","userId","bpmnType")
	 * @return
	 */
	ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(Map<String,String> map);
	/**
	 * Returns SQL text as a String. The DAO method selectSqlOfNativeWaitingTasksByUserCategory
	 * takes the same parameter type.
	 */
	ProcessResult<String> querySqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo info);
}
