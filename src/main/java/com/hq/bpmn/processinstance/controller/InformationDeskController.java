/*
 * Serves HTTP endpoints under /process for waiting and completed tasks. Each handler reads request
 * parameters, passes them to InformationDeskService (some wrapped in a BpmnExecutionInfo), and
 * writes the returned ProcessResult as JSON. The service is the only shared dependency; it is set
 * through setInformationDeskService and must be set before requests arrive. The user-and-category
 * waiting-task query is timed and logged at debug level, and the other handlers pass straight
 * through. One endpoint returns the SQL text of that same waiting-task query instead of its rows.
 */
package com.hq.bpmn.processinstance.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.service.InformationDeskService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(value="/process") 
public class InformationDeskController {
	
	/**
	 * Used only by the timed waiting-task query.
	 */
	Logger logger = Logger.getLogger(InformationDeskController.class);
	
	InformationDeskService informationDeskService;

	public void setInformationDeskService(
			InformationDeskService informationDeskService) {
		this.informationDeskService = informationDeskService;
	}
	
	/**
	 * 通过用户和类别查询代办任务，并记录查询耗时
	 */
	@RequestMapping(value="/findWaitingTasksByUserAndCategory")
	public void getWaitingTasksByUserAndCategory(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		// timeMillies first holds the start time and is then replaced by the elapsed time: a start
		// of 1000 and an end of 1250 give 250 ms. Only the service call is measured, not the JSON
		// output.
		long timeMillies = System.currentTimeMillis();
		ProcessResult<List<BpmnTicket>> pr = informationDeskService.queryNativeWaitingTasksByUserAndCategory(bpmnExecutionInfo);
		timeMillies = System.currentTimeMillis()-timeMillies;
		// The message is built even when debug is off, and pr.getResult() must be a non-null list,
		// or size() throws before the response is written.
		logger.debug(new StringBuilder("通过类别和用户查询代办任务，SQL查询时间：").append(timeMillies).append(" 代办个数：")
				.append(pr.getResult().size()).toString());
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/findWaitingTasksByCategory")
	public void findWaitingTasksByCategory(HttpServletRequest request,HttpServletResponse response){
		
		String bpmnType = request.getParameter("bpmnType");
		// bpmnType is the only filter here; no user is given.
		ProcessResult<List<Map<String,Object>>> pr = informationDeskService.queryWaitingTasksByCategory(bpmnType);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/findWaitingTasksByUser")
	public void findWaitingTasksByUser(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		// userId is the only filter here; no category is given.
		ProcessResult<List<Map<String,Object>>> pr = informationDeskService.queryWaitingTasksByUser(userId);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 批量完成代办任务，ticketIds 为多个工单号
	 */
	@RequestMapping(value="/batchCompleteTasks")
	public void completeBatchTasks(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		// ticketIds holds several ticket numbers in one raw string. The controller does not split
		// it and stores the whole string in the bean's ticketId field.
		String ticketIds = request.getParameter("ticketIds");
		// The batch transition goes to the service as a separate argument, not on the bean.
		String bpmnBatchTransition = request.getParameter("bpmnBatchTransition");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketIds);
		// The userId and bpmnType set on the bean, together with the ticket string, select the
		// tasks the service completes.
		ProcessResult<List<Map<String,Object>>> pr = informationDeskService.batchCompleteBpmnTask(bpmnExecutionInfo,bpmnBatchTransition);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/completedTask")
	public void findCompletedTasks(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		// Completed tasks come from the history query for this user.
		ProcessResult<List<Map<String,Object>>> pr = informationDeskService.queryHisTaskByUser(userId);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/getBathSequence")
	public void getBathCompleteSequence(HttpServletRequest request,HttpServletResponse response){
		
		String bpmnType = request.getParameter("bpmnType");
		// Returned as a Set, so the JSON array has no duplicate entries.
		ProcessResult<Set<String>> pr = informationDeskService.queryBathCompleteSequence(bpmnType);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 获取按用户和类别查询代办任务的sql语句
	 */
	@RequestMapping(value="/getSqlOfWaitingTask")
	public void getSqlOfNativeWaitingTasksByUserCategory(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		// Builds the same bean as the timed waiting-task query, so both endpoints receive
		// identical inputs for the same userId and bpmnType.
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		ProcessResult<String> pr = informationDeskService.querySqlOfNativeWaitingTasksByUserCategory(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
}
