/*
 * Declares two deletions, for candidate users and groups, each taking a string map.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.Map;

public interface BpmnActRuIdentityLinkDao {
	int deleteCandidateUser(Map<String,String> map);
	int deleteCandidateGroup(Map<String,String> map);
}
