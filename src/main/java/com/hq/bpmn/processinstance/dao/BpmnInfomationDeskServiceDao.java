package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnTicket;

import java.util.List;
import java.util.Map;

public interface BpmnInfomationDeskServiceDao {
	List<BpmnTicket> selectWaitingTasksByCategoryAndUser(BpmnExecutionInfo info);
	/**
	 * The map holds whereSql, userId and bpmnType entries, as documented on the service
	 * method.
	 */
	List<BpmnTicket> selectWaitingTasksByUserCategoryAndWhereSql(Map<String,String> map);
	/**
	 * Returns SQL text rather than task rows.
	 */
	String selectSqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo info);
}
