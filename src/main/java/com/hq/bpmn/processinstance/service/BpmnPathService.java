/*
 * Declares two path queries, both taking a BpmnExecutionInfo and wrapping a list of BpmnPath in a
 * ProcessResult.
 */
package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;

import java.util.List;

public interface BpmnPathService {
	/**
	 * 
	 *<p>Title: queryBpmnPath</p>
	 *<p>Description: 查看当前节点可以使用的回退节点 及 路线</p>
	 * @param bpmnParamInfo
	 * @return
	 */
	public ProcessResult<List<BpmnPath>> queryBpmnPath(BpmnExecutionInfo bpmnParamInfo);
	
	

	public ProcessResult<List<BpmnPath>> queryBpmnHisNod(BpmnExecutionInfo bpmnParamInfo);

}
