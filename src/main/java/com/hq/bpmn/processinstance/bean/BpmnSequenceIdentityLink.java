/*
 * Holds a user id and a group id; nothing here requires both, and an unset one stays null.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnSequenceIdentityLink {

	private String userId;
	private String groupId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
