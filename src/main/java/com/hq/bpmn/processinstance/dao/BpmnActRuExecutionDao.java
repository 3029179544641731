/*
 * Declares one update keyed by a string map, returning an int.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.Map;

public interface BpmnActRuExecutionDao {
	int updateBusinessKeybyInsID(Map<String,String> map);
}
