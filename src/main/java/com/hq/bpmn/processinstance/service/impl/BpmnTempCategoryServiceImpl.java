/*
 * Passes template-category reads and writes straight to the injected DAO and wraps most results in
 * a ProcessResult carrying a success flag and message. Writes report success as soon as the DAO
 * call returns, and the lookup by id returns the DAO list unwrapped.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnTempCategory;
import com.hq.bpmn.processinstance.dao.BpmnTempCategoryDao;
import com.hq.bpmn.processinstance.service.BpmnTempCategoryService;

import java.util.List;
import java.util.Map;

/**
 * BPMN流程模版分类
 */
public class BpmnTempCategoryServiceImpl implements BpmnTempCategoryService{
	
	/**
	 * Set through the Spring setter at the end; every method calls it, so it must be injected
	 * first.
	 */
	private BpmnTempCategoryDao bpmnTempCategoryDao;

	/**
	 * 查询BpmnTempCategory
	 */
	@Override
	public ProcessResult<List<BpmnTempCategory>> queryTempCategory() {
		ProcessResult<List<BpmnTempCategory>> pr = new ProcessResult<List<BpmnTempCategory>>();
		List<BpmnTempCategory> list = this.bpmnTempCategoryDao.selectTempCategory();
		
		pr.setResult(list);
		pr.setSuccess(true);
		pr.setMessage("获取成功");
		return pr;
	}

	/**
	 * 根据模板分类ID查询
	 */
	@Override
	public List<BpmnTempCategory> queryTempCategoryById(String id) {
		return this.bpmnTempCategoryDao.selectTempCategoryById(id);
	}

	/**
	 * 新增模板分类
	 */
	@Override
	public ProcessResult<String> addTempCategory(BpmnTempCategory bpmnTempCategory) {
		// Success is set unconditionally after the insert; an exception from the DAO reaches the
		// caller instead of a failed result.
		this.bpmnTempCategoryDao.insertBpmnTempCategory(bpmnTempCategory);
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("流程模版定义分类增加成功！");
		pr.setSuccess(true);
		return pr;
	}

	/**
	 * 修改模板分类
	 */
	@Override
	public ProcessResult<String> modifyTempCategory(Map<String, String> param) {
		this.bpmnTempCategoryDao.updateBpmnTempCategory(param);
		ProcessResult<String> pr = new ProcessResult<String>();
		pr.setMessage("修改流程模版定义分类成功！");
		pr.setSuccess(true);
		return pr;
	}
	

	/**
	 * 根据主键的删除
	 */
	@Override
	public ProcessResult<String> deleteTempCategoryById(String categoryId) {
		ProcessResult<String> pr = new ProcessResult<String>();
		// A null or empty id skips the DAO and returns a failed result; any other id is passed to
		// the DAO and reported as success, whatever the delete affected.
		if(categoryId!=null&&!"".equals(categoryId)){
			this.bpmnTempCategoryDao.deleteTempCategoryById(categoryId);
			pr.setSuccess(true);
			pr.setMessage("删除成功！");
			return pr;
		}
		pr.setSuccess(false);
		pr.setMessage("删除失败！");
		return pr;
	}

	/**
	 * spring注入
	 */
	public void setBpmnTempCategoryDao(BpmnTempCategoryDao bpmnTempCategoryDao) {
		this.bpmnTempCategoryDao = bpmnTempCategoryDao;
	}

}
