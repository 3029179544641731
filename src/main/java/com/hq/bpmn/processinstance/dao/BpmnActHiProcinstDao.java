/*
 * Declares one update taking a string parameter map, returning an int.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.Map;

public interface BpmnActHiProcinstDao {
	int updateHiBusinessKeybyInsID(Map<String,String> map);
}
