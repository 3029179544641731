/*
 * Mutable bean holding a ticket id, state, state key, bpmnType and description. It is built either
 * empty and filled by setters, or all at once through the five-argument constructor.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnTicket {
	private String ticketId;
	private String state;
	private String stateKey;
	
	private String bpmnType;
	private String description;
	
	/**
	 * Needed because declaring the five-argument constructor removes Java's implicit no-argument
	 * one; it leaves every field null.
	 */
	public BpmnTicket (){
		
	}
	
	/**
	 * The argument order (ticketId, state, stateKey, description, bpmnType) puts description
	 * before bpmnType, unlike the field declarations; all five are Strings, so swapped arguments
	 * still compile.
	 */
	public BpmnTicket (String ticketId, String state, String stateKey, String description, String bpmnType){
		this.ticketId = ticketId;
		this.state = state;
		this.stateKey = stateKey;
				
		this.description = description;
		this.bpmnType = bpmnType;

	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStateKey() {
		return stateKey;
	}
	public void setStateKey(String stateKey) {
		this.stateKey = stateKey;
	}
	public String getTicketId() {
		return ticketId;
	}
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBpmnType() {
		return bpmnType;
	}
	public void setBpmnType(String bpmnType) {
		this.bpmnType = bpmnType;
	}
}
