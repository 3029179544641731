/*
 * Per-task settings bean keyed by a process definition id and a task key. It carries two flags as
 * strings, one as an int and a custom button value, all with plain accessors. No value is
 * validated here.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnTaskExtend {

	private String processDefinitionId;
	private String taskKey;
	/**
	 * A String rather than a boolean, so the set of values it may hold is left to whoever fills
	 * it.
	 */
	private String isToBeReceived;
	private String idToBeRevoked;
	/**
	 * An int, unlike the two string flags beside it; it defaults to 0 when never set.
	 */
	private int isCreateSubTask;
	private String customButton;

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getTaskKey() {
		return taskKey;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	public String getIsToBeReceived() {
		return isToBeReceived;
	}
	public void setIsToBeReceived(String isToBeReceived) {
		this.isToBeReceived = isToBeReceived;
	}
	public String getIdToBeRevoked() {
		return idToBeRevoked;
	}
	public void setIdToBeRevoked(String idToBeRevoked) {
		this.idToBeRevoked = idToBeRevoked;
	}
	public int getIsCreateSubTask() {
		return isCreateSubTask;
	}
	public void setIsCreateSubTask(int isCreateSubTask) {
		this.isCreateSubTask = isCreateSubTask;
	}
	public String getCustomButton() {
		return customButton;
	}
	public void setCustomButton(String customButton) {
		this.customButton = customButton;
	}
}
