/*
 * Pairs an id with a category name in a plain mutable bean with no checks on either value.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnTempCategory {

	private String id;
	private String category;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
