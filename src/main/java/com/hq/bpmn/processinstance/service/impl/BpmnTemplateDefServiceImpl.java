/*
 * Forwards template-definition queries, inserts, updates and deletes to the injected DAO and wraps
 * each outcome in a ProcessResult with a success flag and message. Every operation except a delete
 * with a missing id reports success once the DAO call returns.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnTemplateDef;
import com.hq.bpmn.processinstance.dao.BpmnTemplateDefDao;
import com.hq.bpmn.processinstance.service.BpmnTemplateDefService;

import java.util.List;
import java.util.Map;

/**
 * 流程模版定义
 */
public class BpmnTemplateDefServiceImpl implements BpmnTemplateDefService{
	
	/**
	 * Injected through the setter at the end of the class; all methods use it.
	 */
	private BpmnTemplateDefDao bpmnTemplateDefDao;

	/**
	 * 查询模板定义
	 */
	@Override
	public ProcessResult<List<BpmnTemplateDef>> queryTemplateDef() {
		ProcessResult<List<BpmnTemplateDef>> pr = new ProcessResult<List<BpmnTemplateDef>>();
		List<BpmnTemplateDef> list = this.bpmnTemplateDefDao.selectTemplateDef();
		pr.setResult(list);
		pr.setSuccess(true);
		pr.setMessage("获取成功");
		return pr;
	}

	/**
	 * 根据流程模版分类查询
	 */
	@Override
	public ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByCategory(String category) {
		ProcessResult<List<BpmnTemplateDef>> pr = new ProcessResult<List<BpmnTemplateDef>>();
		// The category string is passed as given, so nothing here filters out a null or empty
		// category.
		List<BpmnTemplateDef> list =this.bpmnTemplateDefDao.selectTemplateDefByCategory(category);
		pr.setResult(list);
		pr.setSuccess(true);
		pr.setMessage("获取成功");
		return pr;
	}

	/**
	 * BpmnTemplateDef添加
	 */
	@Override
	public ProcessResult<String> addTemplateDef(BpmnTemplateDef bpmnTemplateDef) {
		this.bpmnTemplateDefDao.insertBpmnTemplateDef(bpmnTemplateDef);
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("流程模版定义增加成功！");
		pr.setSuccess(true);
		return pr;
	}

	/**
	 * BpmnTemplateDef修改
	 */
	@Override
	public ProcessResult<String> modifyTemplateDef(Map<String, Object> param) {
		// The parameter map goes to the DAO unchanged; its keys are not checked here.
		this.bpmnTemplateDefDao.updateBpmnTempDef(param);
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("修改流程模版定义成功！");
		pr.setSuccess(true);
		return pr;
	}

	/**
	 * BpmnTemplateDef删除
	 */
	@Override
	public ProcessResult<String> deleteTemplateDefById(String id) {
		ProcessResult<String> pr = new ProcessResult<String>();
		// Only a non-null, non-empty id reaches the DAO; otherwise the result is a failure with a
		// message.
		if(id!=null&&!"".equals(id)){
			this.bpmnTemplateDefDao.deleteTempDefById(id);
			pr.setSuccess(true);
			pr.setMessage("删除成功！");
			return pr;
		}
		pr.setSuccess(false);
		pr.setMessage("删除失败！");
		return pr;
	}

	/**
	 * spring setter
	 */
	public void setBpmnTemplateDefDao(BpmnTemplateDefDao bpmnTemplateDefDao) {
		this.bpmnTemplateDefDao = bpmnTemplateDefDao;
	}

}
