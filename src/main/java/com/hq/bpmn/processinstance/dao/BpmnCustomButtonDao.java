/*
 * Declares a lookup turning an array of button keys into string-map rows.
 */
package com.hq.bpmn.processinstance.dao;

import java.util.List;
import java.util.Map;

public interface BpmnCustomButtonDao {
	List<Map<String,String>> selectCustomButtonsByButtonKey(String[] btnKeys);
}
