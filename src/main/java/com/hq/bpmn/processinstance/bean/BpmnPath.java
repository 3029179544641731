/*
 * Mutable bean for one historic task step of a process instance: task identity, who did it, when
 * it started and ended, how long it took, and the comment left on it. Times are carried as strings
 * and the duration as milliseconds. In the getPath responses checked by ProcessInstanceJobsTest,
 * the path lists these steps in order, and the current, unfinished task appears with an empty end
 * time.
 */
package com.hq.bpmn.processinstance.bean;

public class BpmnPath {

	private String procInstId;
	private String taskKey;
	private String taskId;
	private String taskName;
	private String assignee;
	/**
	 * The test that reads getPath expects the started step to carry a non-empty start and end once
	 * it is completed.
	 */
	private String startTime;
	/**
	 * Empty string, not null, for the current task in the getPath output the tests check.
	 */
	private String endTime;
	/**
	 * -1 for a task that has not ended, in the getPath output the tests check.
	 */
	private long durationInMillis;
	/**
	 * Holds the text passed as the bpmnComment variable when the task was completed, as shown by
	 * the test that completes with 同意.
	 */
	private String comment;

	public String getProcInstId() {
		return procInstId;
	}
	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}
	public String getTaskKey() {
		return taskKey;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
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
	public String getAssignee() {
		return assignee;
	}
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public long getDurationInMillis() {
		return durationInMillis;
	}
	public void setDurationInMillis(long durationInMillis) {
		this.durationInMillis = durationInMillis;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
