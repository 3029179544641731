/*
 * Exposes HTTP endpoints under /templateDef that read request parameters, pass them to the
 * template-definition and template-category services, and write each service's ProcessResult back
 * as JSON through JsonUtil. Both services are set through setters and must be set before any
 * request arrives, because the handlers call them without checks. The category lookup feeds the
 * template query: findTemplateDefByCategory first resolves an id to a category name and then
 * queries templates by that name. The handlers return nothing, so the response body is their only
 * output.
 */
package com.hq.bpmn.processinstance.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnTempCategory;
import com.hq.bpmn.processinstance.bean.BpmnTemplateDef;
import com.hq.bpmn.processinstance.service.BpmnTempCategoryService;
import com.hq.bpmn.processinstance.service.BpmnTemplateDefService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(value="/templateDef") 
public class BpmnTemplateDefController {

	BpmnTemplateDefService bpmnTemplateDefService;
	
	BpmnTempCategoryService bpmnTempCategoryService;
	
	@RequestMapping(value="/findTemplateDef")
	public void findTemplateDef(HttpServletRequest request,HttpServletResponse response){
		
		// Queries template definitions with no filter.
		ProcessResult<List<BpmnTemplateDef>> pr = bpmnTemplateDefService.queryTemplateDef();
		// getResult() must be non-null here, or a NullPointerException is thrown before any JSON
		// is written.
		System.out.println(pr.getResult().toString());
		JsonUtil.outPutPRToJSON(pr, response);
	} 
	
	@RequestMapping(value="/findTemplateDefByCategory")
	public void findTemplateDefByCategory(HttpServletRequest request,HttpServletResponse response){
		
		String id = request.getParameter("id");
		// Looks up category records by the raw id parameter; only the first match's category name
		// is used.
		List<BpmnTempCategory> categories = bpmnTempCategoryService.queryTempCategoryById(id);
		// 无此分类时按空分类查询，结果为空
		String categroy = categories.isEmpty() ? "" : categories.get(0).getCategory();
		// The template query filters by category name, not id: an id that resolves to category
		// "leave" queries templates whose category is "leave".
		ProcessResult<List<BpmnTemplateDef>> pr = bpmnTemplateDefService.queryTemplateDefByCategory(categroy);
		System.out.println(pr.getResult().toString());
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/addTemplateDef")
	public void addTemplateDef(HttpServletRequest request,HttpServletResponse response){
		
		// The parameters are copied without checks, so a missing one becomes null on the new bean.
		String name = request.getParameter("name");
		String category = request.getParameter("category");
		String createBy = request.getParameter("createBy");
		BpmnTemplateDef bpmnTemplateDef = new BpmnTemplateDef();
		bpmnTemplateDef.setName(name);
		bpmnTemplateDef.setCategory(category);
		bpmnTemplateDef.setCreateBy(createBy);
		ProcessResult<String> pr = bpmnTemplateDefService.addTemplateDef(bpmnTemplateDef);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	 
	@RequestMapping(value="/modifyTemplateDef")
	public void modifyTemplateDef(HttpServletRequest request,HttpServletResponse response){
		
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String category = request.getParameter("category");
		String versionStr = request.getParameter("version");
		// Integer.valueOf throws NumberFormatException when version is missing or not numeric, so
		// the service is never called; "3" becomes 3.
		Integer version = Integer.valueOf(versionStr);
		// The service receives only these four keys, so renaming one changes what it sees.
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("name", name);
		params.put("category", category);
		params.put("version", version); 
		ProcessResult<String> pr = bpmnTemplateDefService.modifyTemplateDef(params);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	@RequestMapping(value="/deleteTemplateDefById")
	public void deleteTemplateDefById(HttpServletRequest request,HttpServletResponse response){
		
		String id = request.getParameter("id");
		ProcessResult<String> pr = bpmnTemplateDefService.deleteTemplateDefById(id);
		JsonUtil.outPutPRToJSON(pr, response);
	}
	
	/**
	 * Setter injection point; the handlers fail with NullPointerException if this is never called.
	 */
	public void setBpmnTemplateDefService(
			BpmnTemplateDefService bpmnTemplateDefService) {
		this.bpmnTemplateDefService = bpmnTemplateDefService;
	}

	public void setBpmnTempCategoryService(
			BpmnTempCategoryService bpmnTempCategoryService) {
		this.bpmnTempCategoryService = bpmnTempCategoryService;
	}
		    
}
