package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;

import java.util.List;

/**
 * <p>
 * 自由流转的流程接口
 * </p>
 */
public interface FreeBpmnService {
    /**
     * 强制流程从当前执行流程节点跳转至目标流程节点
     * 注意点：
     * 1、跳过目标节点与选择节点之间所有的节点
     * 2、类似于节点撤回
     *
     * @param bpmnExecutionInfo {@link com.hq.bpmn.processinstance.bean.BpmnExecutionInfo}
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     */
    ProcessResult<String> changeBpmnToDesinationTask(BpmnExecutionInfo bpmnExecutionInfo);

    /**
     * 查询当前流程定义中所有的用户任务节点
     *
     * @param bpmnExecutionInfo {@link com.hq.bpmn.processinstance.bean.BpmnExecutionInfo}
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     */
    ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(BpmnExecutionInfo bpmnExecutionInfo);
}
