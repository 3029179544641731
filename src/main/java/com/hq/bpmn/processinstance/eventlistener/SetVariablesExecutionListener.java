/*
 * Copies a JSON object, supplied through the variables expression, into execution variables, one
 * variable per key.
 */
package com.hq.bpmn.processinstance.eventlistener;

import java.util.HashMap;
import java.util.Set;

import net.sf.json.JSONObject;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.activiti.engine.delegate.Expression;

public class SetVariablesExecutionListener implements ExecutionListener {
	
	private static final long serialVersionUID = 6723314853239154376L;
	/**
	 * Must be set through setVariables before notify runs, since notify evaluates it without a
	 * null check.
	 */
	private Expression variables;
	
	public void setVariables(Expression variables) {
        this.variables = variables;
    }
	
	@Override
	public void notify(DelegateExecution delegateExecution) throws Exception {
		
		// The expression must evaluate to a String. For example, {"a":"1"} sets variable a to "1"
		// on this execution.
		String variablesJson = (String)variables.getValue(delegateExecution);
		HashMap<String,String> variableMap = (HashMap<String,String>)JSONObject.toBean(JSONObject.fromObject(variablesJson), HashMap.class); 
		Set<String> keySet = variableMap.keySet();
		for(String key:keySet){
			delegateExecution.setVariable(key, variableMap.get(key));
		}
		
	}

}
