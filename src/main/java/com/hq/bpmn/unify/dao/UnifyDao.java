package com.hq.bpmn.unify.dao;

import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;

/**
 * <p>
 * 流程统一接口的数据访问
 * </p>
 */
public interface UnifyDao {
    /**
     * 查询流程类型对应的全局变量
     *
     * @param bpmnType 流程类型
     * @return {@link com.hq.bpmn.unify.bean.BpmnVariable}
     */
    List<BpmnVariable> selectVariableByCategory(String bpmnType);
}
