/*
 * Service contract for process template categories: list all, look up by ID, modify from a string
 * map, delete by ID, and add. Each method has a counterpart in BpmnTempCategoryDao taking the same
 * parameter type. Every method except queryTempCategoryById wraps its result in a ProcessResult.
 * That one returns the bare list, so callers get no status from it.
 */
package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnTempCategory;

import java.util.List;
import java.util.Map;

public interface BpmnTempCategoryService {

	/**
	 * 
	 * @methodName:queryTempCategory
	 * @methodDescription:查询所有流程模板分类
	 * @return ProcessResult<List<BpmnTempCategory>>
	 */
	ProcessResult<List<BpmnTempCategory>> queryTempCategory();
	
	/**
	 * 
	 * @methodName:queryTempCategoryById
	 * @methodDescription:根据ID查询流程模板分类
	 * @return List<BpmnTempCategory>
	 */
	List<BpmnTempCategory> queryTempCategoryById(String tempCateId);
	
	/**
	 * 
	 * @methodName:modifyTempCategory
	 * @methodDescription:修改流程模板分类 
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> modifyTempCategory(Map<String,String> cateMap);

	/**
	 * 
	 * @methodName:deleteTempCategoryById
	 * @methodDescription:删除流程模板分类
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> deleteTempCategoryById(String tempCateId);
	
	/**
	 * 
	 * @methodName:addTempCategory
	 * @methodDescription:新增流程模板分类
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> addTempCategory(BpmnTempCategory bpmnTempCategory);
	
}
