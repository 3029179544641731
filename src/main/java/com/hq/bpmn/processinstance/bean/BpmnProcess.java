/*
 * Describes one action a user may take on a ticket. /processinstance/getProcess returns a list of
 * these, and the tests send one back unchanged as JSON in the bpmnProcess parameter to setProcess
 * and getPreAction. It ties the action to its process instance, definition and current task.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnProcess {

	private String processInstanceId;
	private String processDefinitionKey;
	private String processDefinitionId;
	/**
	 * Id of the current task the action acts on; the sub-task test uses it as the parent task id.
	 */
	private String taskId;
	/**
	 * Action id such as flowSubmit, flowPass or bpmnToBeReceived; the start action offered before
	 * an instance exists has an empty id.
	 */
	private String id;
	private String name;
	/**
	 * Kind of action as an int; in the ticket tests the start action is 1 and flowPass is 2.
	 */
	private int type;

	public String getProcessInstanceId() {
		return processInstanceId;
	}
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}
	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
