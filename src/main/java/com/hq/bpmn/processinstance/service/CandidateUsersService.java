/*
 * Declares one query taking any number of group strings, returning a string list.
 */
package com.hq.bpmn.processinstance.service;

import java.util.List;

public interface CandidateUsersService {
	
	List<String> queryGroupsIntersection(String... groups);
	
}
