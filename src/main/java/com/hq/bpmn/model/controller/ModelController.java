/*
 * Spring MVC controller under /process. It reads request parameters, hands them to the injected
 * ModelService, and writes each returned ProcessResult to the response as JSON through JsonUtil.
 * The service must be set through setModelService before any request arrives, because both
 * handlers call it directly.
 */
package com.hq.bpmn.model.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.model.service.ModelService;
import com.hq.bpmn.model.service.impl.ModelServiceImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/process")
public class ModelController {
	Logger logger = Logger.getLogger(ModelServiceImpl.class);
	ModelService modelService;
	
	/**
	 * Setter injection point; until it runs, modelService is null.
	 */
	public void setModelService(ModelService modelService) {
		this.modelService = modelService;
	}
	
	@RequestMapping("/deploy")
	public void deploy(HttpServletRequest request, HttpServletResponse response) {
		String bpmnName = request.getParameter("bpmnName");
		String userId = request.getParameter("userId");
		ProcessResult<String> pr = modelService.deploy(bpmnName, userId);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping("/delete")
	public void deleteProcessDefinitions(HttpServletRequest request, HttpServletResponse response) {
		String version = request.getParameter("version");
		String categroy = request.getParameter("categroy");
		// A missing or non-numeric version, or no matching definition, yields an empty id.
		// deleteDeploymentById then reports that as a failure instead of deleting anything.
		String deploymentId = modelService.queryProcessDefinitionsByCategory(categroy,version);
		ProcessResult<String> pr = modelService.deleteDeploymentById(deploymentId,true);
		
		JsonUtil.outPutPRToJSON(pr, response);
	}
}
