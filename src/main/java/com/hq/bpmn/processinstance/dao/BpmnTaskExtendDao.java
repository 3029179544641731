/*
 * Declares one query that uses a BpmnTaskExtend bean as its criteria and returns a list of
 * BpmnTaskExtend beans.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnTaskExtend;

import java.util.List;

/**
 * 
 * 转出节点配置文件抽象内容
 */
public interface BpmnTaskExtendDao {

	List<BpmnTaskExtend> selectTaskExtendByProDefIdAndTaskKey(BpmnTaskExtend bpmnTaskExtend);
}
