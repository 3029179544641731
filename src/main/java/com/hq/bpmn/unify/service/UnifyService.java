package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;
import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;

/**
 * <p>
 * 统一接口
 * 包含流程执行相关接口
 * </p>
 * <b>说明</b> <br/>
 * <ol>
 * <li>service接口继承自{@link com.hq.bpmn.processinstance.service.ProcessInstanceService}</li>
 * <li>
 * 主要用于查询流程实例相关配置信息。
 * 与流程定义的业务关联更加密切
 * (例：设置流程变量。自定义的流程定义中需要涉及哪些流程变量，设置自定义变量名称)
 * </li>
 * </ol>
 */
public interface UnifyService extends ProcessInstanceService {
    /**
     * 查询当前流程变量可配置的流程变量信息
     *
     * @param category 流程种类
     * @return {@link com.hq.bpmn.common.bean.ProcessResult} List<{@link com.hq.bpmn.unify.bean.BpmnVariable}>
     */
    ProcessResult<List<BpmnVariable>> queryBpmnVariable(String category);
}
