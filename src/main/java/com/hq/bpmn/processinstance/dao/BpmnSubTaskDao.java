package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSubTask;

/**
 * 
 * @className:BpmnSubTaskDao
 * @classDescription:子任务
 */
public interface BpmnSubTaskDao {
	
	/**
	 * 
	 * @methodName:insertBpmnSubTask
	 * @methodDescription:新增子任务,初始状态待办
	 * @return void
	 */
	void insertBpmnSubTask(BpmnSubTask subTask);
	
	/**
	 * 
	 * @methodName:getBpmnSubTask
	 * @methodDescription:根据用户ID、流程实例ID、审批ID查询有效子任务状态、子任务类型
	 * @return BpmnSubTask
	 */
	BpmnSubTask getBpmnSubTask(BpmnSubTask subTask);
}
