/*
 * One node of a process definition as ModelService lists it: element id, display name and element
 * type such as userTask or startEvent.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnUserTask {

	private String taskId;
	/**
	 * Null for an element without a name, such as the unnamed gateway fork in parallelProcess.
	 */
	private String taskName;
	private String taskType;

	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
}
