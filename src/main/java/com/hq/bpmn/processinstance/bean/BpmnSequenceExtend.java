/*
 * Mutable bean of eleven fields: eight strings for ids, keys, a panel value and a variable name,
 * plus three boolean flags. Two flags sit beside a related string: isCandidateUsers with
 * candidateUser, and isCandidateGroups with candidateGroup. Setters store values without
 * cross-checks, so a flag and its string can disagree.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnSequenceExtend {
	
    private String id;
	private String processDefinitionId;
	private String sequenceKey;
	/**
	 * Boolean fields default to false; the accessors follow the JavaBeans is/set form, so this one
	 * is exposed as the property needComment.
	 */
	private boolean isNeedComment;
	private String openPanel;
	private boolean isCandidateUsers;
	private String candidateUser;
	private boolean isCandidateGroups;
	private String candidateGroup;
    private String bathCompleteVariable;
    
    private String sequenceType;
    
	public String getBathCompleteVariable() {
		return bathCompleteVariable;
	}
	public void setBathCompleteVariable(String bathCompleteVariable) {
		this.bathCompleteVariable = bathCompleteVariable;
	}
	public String getCandidateUser() {
		return candidateUser;
	}
	public void setCandidateUser(String candidateUser) {
		this.candidateUser = candidateUser;
	}
	public String getCandidateGroup() {
		return candidateGroup;
	}
	public void setCandidateGroup(String candidateGroup) {
		this.candidateGroup = candidateGroup;
	}
	/**
	 * Getter for the boolean flag, exposed as the JavaBeans property candidateUsers, distinct from
	 * the string accessor getCandidateUser.
	 */
	public boolean isCandidateUsers() {
		return isCandidateUsers;
	}
	public void setCandidateUsers(boolean isCandidateUsers) {
		this.isCandidateUsers = isCandidateUsers;
	}
	public boolean isCandidateGroups() {
		return isCandidateGroups;
	}
	public void setCandidateGroups(boolean isCandidateGroups) {
		this.isCandidateGroups = isCandidateGroups;
	}
	public String getOpenPanel() {
		return openPanel;
	}
	public void setOpenPanel(String openPanel) {
		this.openPanel = openPanel;
	}
	public String getSequenceKey() {
		return sequenceKey;
	}
	public void setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public boolean isNeedComment() {
		return isNeedComment;
	}
	public void setNeedComment(boolean isNeedComment) {
		this.isNeedComment = isNeedComment;
	}
	public String getSequenceType() {
		return sequenceType;
	}
	public void setSequenceType(String sequenceType) {
		this.sequenceType = sequenceType;
	}
}
