/*
 * Declares one query that takes a map of object-valued conditions and returns a list of
 * BpmnSequenceIdentityLink beans.
 */
package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSequenceIdentityLink;

import java.util.List;
import java.util.Map;

public interface BpmnSequenceIdentityLinkDao {
	List<BpmnSequenceIdentityLink> selectSequenceIdentityByIdAndKey(Map<String,Object> condition);
}
