/*
 * Returns the variable definitions stored for a process category through the injected DAO, and
 * overrides two inherited hooks that decode a JSON array of name/value ticket variables. One hook
 * copies the pairs into a caller-supplied parameter map. The other collects them into a new map
 * and writes them onto a task through the Activiti TaskService. setUnifyDao must be called before
 * queryBpmnVariable runs.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.service.impl.ProcessInstanceServiceImpl;
import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.bean.TicketVariable;
import com.hq.bpmn.unify.dao.UnifyDao;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.activiti.engine.TaskService;
import org.apache.log4j.Logger;

public class UnifyServiceImpl extends ProcessInstanceServiceImpl implements UnifyService {
	Logger logger = Logger.getLogger(UnifyServiceImpl.class);
    private UnifyDao unifyDao;
    
    public void setUnifyDao(UnifyDao unifyDao) {
        this.unifyDao = unifyDao;
    }
    @Override
    public ProcessResult<List<BpmnVariable>> queryBpmnVariable(String bpmnType) {
    	ProcessResult<List<BpmnVariable>> pr = new ProcessResult<List<BpmnVariable>>();
    	// Success is reported with whatever list the DAO returns, including an empty one.
    	List<BpmnVariable> variables = unifyDao.selectVariableByCategory(bpmnType);
    	pr.setResult(variables);
    	pr.setMessage("查询成功");
    	pr.setSuccess(true);
		return pr;
    }
    @Override
    protected void queryBpmnParam(BpmnExecutionInfo bpmnExecutionInfo,
            Map<String, Object> param) {
    	String variable = bpmnExecutionInfo.getVariable();
		// A null or empty string leaves param unchanged, and a later entry with a repeated name
		// overwrites an earlier one.
		if(variable!=null && variable.length() >0){
			JSONArray jsonArray = JSONArray.fromObject(variable);
			TicketVariable [] array = (TicketVariable[])JSONArray.toArray(jsonArray, TicketVariable.class);
			List<TicketVariable> variableList = Arrays.asList(array);
			for (TicketVariable ticketVariable : variableList) {
				param.put(ticketVariable.getName(), ticketVariable.getValue());
			}
		}
    }
    @Override
    protected void updateVariable(String taskId, String variable,
    		TaskService taskService) {
    	if(variable !=null && variable.length() >0){
    		JSONArray jsonArray = JSONArray.fromObject(variable);
    		TicketVariable [] array = (TicketVariable[])JSONArray.toArray(jsonArray, TicketVariable.class);
    		List<TicketVariable> variableList = Arrays.asList(array);
    		// Pairs are gathered first so the task is updated by a single setVariables call, and
    		// nothing is written when variable is null or empty.
    		Map<String, Object> param = new HashMap<>();
    		for (TicketVariable ticketVariable : variableList) {
    			param.put(ticketVariable.getName(), ticketVariable.getValue());
    		}
    		taskService.setVariables(taskId, param);
    		
    	}
    }
}
