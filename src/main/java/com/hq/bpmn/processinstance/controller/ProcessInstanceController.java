/*
 * Provides HTTP endpoints for process instances: starting one, querying its pre-actions, advancing
 * it, reading its path, history nodes and process records, and querying, creating and running
 * sub-tasks. Handlers copy request parameters into a BpmnExecutionInfo or a BpmnSubTask, call
 * ProcessInstanceService or BpmnPathService, and write the ProcessResult as JSON through JsonUtil.
 * Two handlers also decode a bpmnProcess JSON parameter into a BpmnProcess bean with json-lib
 * before calling the service. Both services are set through setters and must be set before any
 * request is handled.
 */
package com.hq.bpmn.processinstance.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.model.service.impl.ModelServiceImpl;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;
import com.hq.bpmn.processinstance.service.BpmnPathService;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;

public class ProcessInstanceController {
	
	Logger logger = Logger.getLogger(ModelServiceImpl.class);
	
	ProcessInstanceService processInstanceService;
	
	BpmnPathService bpmnPathService;

	/**
	 * Setter injection for the service behind the instance and sub-task endpoints.
	 */
	public void setProcessInstanceService(
			ProcessInstanceService processInstanceService) {
		this.processInstanceService = processInstanceService;
	}

	/**
	 * Setter injection for the service behind getPath and getHisNode.
	 */
	public void setBpmnPathService(BpmnPathService bpmnPathService) {
		this.bpmnPathService = bpmnPathService;
	}
	
	/**
	 * bpmnProcess 参数为 JSON 格式的流程信息
	 */
	@RequestMapping(value="/getPreAction")
	public void getBpmnPreAction(HttpServletRequest request,HttpServletResponse response){
		
		String bpmnType = request.getParameter("bpmnType");
		String ticketId= request.getParameter("ticketId");
		String bpmnProcessString = request.getParameter("bpmnProcess");
		// fromObject parses the string and toBean copies keys that match BpmnProcess properties.
		// Text that is not a JSON object makes json-lib throw, and the service is never called.
		BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcessString),BpmnProcess.class);
		
		// No userId is set here, unlike setProcess, so the pre-action query depends only on type,
		// ticket and the decoded process.
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		ProcessResult<List<BpmnSequenceExtend>> pr = processInstanceService.queryBpmnPreAction(bpmnExecutionInfo, bpmnProcess);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 按 JSON 格式的 bpmnProcess 参数推进流程
	 */
	@RequestMapping(value="/setProcess")
	public void setBpmnProcess(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId= request.getParameter("ticketId");
		String bpmnProcessString = request.getParameter("bpmnProcess");
		// variable is passed on as a raw string; this controller does not parse it.
		String variable = request.getParameter("variable");
		BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcessString),BpmnProcess.class);
		
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// The service receives both the execution bean and the decoded process definition.
		ProcessResult<String> pr = processInstanceService.runBpmnProcess(bpmnExecutionInfo, bpmnProcess);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/newProcess")
	public void startBpmnProcess(HttpServletRequest request,HttpServletResponse response){
		
		// Starting takes no bpmnProcess parameter; the caller supplies the ticketId that
		// identifies the new instance.
		String userId = request.getParameter("userId");
		String ticketId = request.getParameter("ticketId");
		String bpmnType = request.getParameter("bpmnType");
		String variable = request.getParameter("variable");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		ProcessResult<String> pr = processInstanceService.createBpmnProcess(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/getPath")
	public void getBpmnPath(HttpServletRequest request,HttpServletResponse response){
		
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		// getPath and getHisNode build the same bean from the same two parameters and differ only
		// in the BpmnPathService method they call.
		ProcessResult<List<BpmnPath>> pr = bpmnPathService.queryBpmnPath(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/getHisNode")
	public void getBpmnHisNode(HttpServletRequest request,HttpServletResponse response){
		
		String bpmnType = request.getParameter("bpmnType");
		String ticketId = request.getParameter("ticketId");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		ProcessResult<List<BpmnPath>> pr = bpmnPathService.queryBpmnHisNod(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/getProcess")
	public void getBpmnProcess(HttpServletRequest request,HttpServletResponse response){

		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId= request.getParameter("ticketId");
		String variable= request.getParameter("variable");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// All four parameters are set, as in setProcess, but this call returns a list of
		// BpmnProcess records.
		ProcessResult<List<BpmnProcess>> pr = processInstanceService.queryBpmnProcess(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 子任务_查询
	 */
	@RequestMapping(value="/getSubTask")
	public void getSubTask(HttpServletRequest request,HttpServletResponse response){
		
		String userId = request.getParameter("userId");
		String bpmnType = request.getParameter("bpmnType");
		String ticketId= request.getParameter("ticketId");
		String variable= request.getParameter("variable");
		BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
		bpmnExecutionInfo.setUserId(userId);
		bpmnExecutionInfo.setBpmnType(bpmnType);
		bpmnExecutionInfo.setTicketId(ticketId);
		bpmnExecutionInfo.setVariable(variable);
		// The result is a map from string keys to lists of sub-tasks, serialised as a JSON object.
		ProcessResult<Map<String, List<BpmnSubTask>>> pr = processInstanceService.queryBpmnSubTask(bpmnExecutionInfo);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 子任务_创建，assignee 同时作为办理人和所有者
	 */
	@RequestMapping(value="/createSubTask")
	public void createSubTask(HttpServletRequest request,HttpServletResponse response){

		String parentTaskId = request.getParameter("parentTaskId");
		String assignee = request.getParameter("assignee");
		String subTaskName = request.getParameter("subTaskName");
		// isProxy stays a raw string, not a boolean; it is null when the parameter is missing.
		String isProxy = request.getParameter("isProxy");
		BpmnSubTask bpmnSubTask = new BpmnSubTask();
		bpmnSubTask.setParentTaskId(parentTaskId);
		bpmnSubTask.setSubTaskAssignee(assignee);
		bpmnSubTask.setSubTaskName(subTaskName);
		bpmnSubTask.setSubTaskOwner(assignee);
		bpmnSubTask.setIsProxy(isProxy);
		ProcessResult<String> pr = processInstanceService.createSubTask(bpmnSubTask);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * 子任务_执行
	 */
	@RequestMapping(value="/exeSubTask")
	public void exeSubTask(HttpServletRequest request,HttpServletResponse response){

		// The request parameter is named taskId. It is the only field set on the bean, so the
		// service identifies the sub-task by this id alone.
		String subTaskId = request.getParameter("taskId");
		BpmnSubTask bpmnSubTask = new BpmnSubTask();
		bpmnSubTask.setTaskId(subTaskId);
		ProcessResult<String> pr = processInstanceService.exeSubTask(bpmnSubTask);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
}
