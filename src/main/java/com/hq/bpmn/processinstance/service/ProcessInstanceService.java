/*
 * Service contract for running business processes and their sub-tasks on the Activiti engine. It
 * covers creating, querying and running a BpmnProcess, listing pre-actions as BpmnSequenceExtend
 * records, creating, listing and executing sub-tasks, and resolving the current PvmActivity.
 */
package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnSubTask;

import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.pvm.PvmActivity;

public interface ProcessInstanceService{
	
	ProcessResult<List<BpmnProcess>> queryBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo);
	
	ProcessResult<String> runBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo,BpmnProcess bpmnProcess);
	
	ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(BpmnExecutionInfo bpmnExecutionInfo,BpmnProcess bpmnProcess);

	/**
	 * The only method here not wrapped in ProcessResult; it returns the engine's PvmActivity
	 * directly.
	 */
	PvmActivity queryCurrentPvmActivity(BpmnProcess bpmnProcess);
	
	/**
	 * 
	 *<p>Title: createSubTask</p>
	 *<p>Description: 创建子任务</p>
	 * @param subTask
	 */
	ProcessResult<String> createSubTask(BpmnSubTask subTask);
	
	/**
	 * Sub-tasks come back grouped in a map keyed by string.
	 */
	ProcessResult<Map<String,List<BpmnSubTask>>> queryBpmnSubTask(BpmnExecutionInfo bpmnExecutionInfo);
	
	ProcessResult<String> exeSubTask(BpmnSubTask subTask);
	
	/**
	 * 
	 *<p>Title: createBpmnProcess</p>
	 *<p>Description: 可以传入根据 BPMNPROCESSID 则 通过 BPMNPROCESSNO和PROCESSABLEID获取业务节点信息进行初始化</p>
	 *<p>否则 通过PROCESSABLEID,PVMPROCESSDEFINITIONID 传入业务流程信息 和启动节点</p>
	 * @return
	 */
	ProcessResult<String> createBpmnProcess(BpmnExecutionInfo bpmnExecutionInfo);
	
	
}
