/*
 * Mutable bean of string fields that tie a task id to a parent task id, an assignee, a name and an
 * owner, plus two flag-like strings; the accessors store and return values unchanged.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnSubTask {
	
	private String taskId;
	private String parentTaskId;
	private String subTaskAssignee;
	private String subTaskName;
	private String subTaskOwner;
	private String executionSequence;
	
	/**
	 * Held as a String rather than a boolean, so its accessors are getIsProxy and setIsProxy and
	 * the bean property is isProxy; any text is accepted, and the default is null.
	 */
	private String isProxy;
	
	/**
	 * Same String-typed pattern as isProxy, exposed as the property isExecution.
	 */
	private String isExecution;
	
	public String getIsExecution() {
		return isExecution;
	}
	public void setIsExecution(String isExecution) {
		this.isExecution = isExecution;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getIsProxy() {
		return isProxy;
	}
	public void setIsProxy(String isProxy) {
		this.isProxy = isProxy;
	}
	public String getParentTaskId() {
		return parentTaskId;
	}
	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}
	public String getSubTaskAssignee() {
		return subTaskAssignee;
	}
	public void setSubTaskAssignee(String subTaskAssignee) {
		this.subTaskAssignee = subTaskAssignee;
	}
	public String getSubTaskName() {
		return subTaskName;
	}
	public void setSubTaskName(String subTaskName) {
		this.subTaskName = subTaskName;
	}
	public String getSubTaskOwner() {
		return subTaskOwner;
	}
	public void setSubTaskOwner(String subTaskOwner) {
		this.subTaskOwner = subTaskOwner;
	}
}
