/*
 * Summary bean of a template definition: identity, display name, category, integer version and
 * creator, with plain accessors and no validation.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnTemplateDef {

	private String id;
	private String name;
	private String category;
	/**
	 * A primitive int, so an unset version reads as 0 rather than null.
	 */
	private int version;
	private String createBy;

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
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getCreateBy() {
		return createBy;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
