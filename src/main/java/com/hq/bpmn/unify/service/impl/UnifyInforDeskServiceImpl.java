/*
 * Parses a JSON array string of name/value ticket variables and copies each pair into the caller's
 * variable map, replacing the inherited information-desk hook.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.processinstance.service.impl.InformationDeskServiceImpl;
import com.hq.bpmn.unify.bean.TicketVariable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public class UnifyInforDeskServiceImpl extends InformationDeskServiceImpl {

	@Override
	protected void queryBpmnParam(Map<String, Object> variables,
            String variable) {
		if(variable !=null && variable.length() >0){
			JSONArray jsonArray = JSONArray.fromObject(variable);
			// A null or empty string adds nothing; a repeated name keeps only its last value,
			// since each put overwrites the previous one.
			TicketVariable [] array = (TicketVariable[])JSONArray.toArray(jsonArray, TicketVariable.class);
			List<TicketVariable> variableList = Arrays.asList(array);
			for (TicketVariable ticketVariable : variableList) {
				variables.put(ticketVariable.getName(), ticketVariable.getValue());
			}
		}
	}

}
