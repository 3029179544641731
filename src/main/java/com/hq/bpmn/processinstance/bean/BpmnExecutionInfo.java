/*
 * Mutable holder of five string values (bpmnType, ticketId, variable, userId, destinationKey),
 * each exposed through a plain getter and setter with no checks; a new instance has every field
 * null.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnExecutionInfo {
	private String bpmnType;
	private String ticketId;
	private String variable;
	private String userId;
	private String destinationKey;
	public String getDestinationKey() {
		return destinationKey;
	}
	public void setDestinationKey(String destinationKey) {
		this.destinationKey = destinationKey;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getVariable() {
		return variable;
	}
	public void setVariable(String variable) {
		this.variable = variable;
	}
	public String getBpmnType() {
		return bpmnType;
	}
	public void setBpmnType(String bpmnType) {
		this.bpmnType = bpmnType;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
}
