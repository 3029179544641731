package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnTempCategory;

import java.util.List;
import java.util.Map;

/***
 * 
 * @className:BpmnTempCategoryDao
 * @classDescription:模板分类
 */
public interface BpmnTempCategoryDao {

	/**
	 * 
	 * @methodName:selectTempCategory
	 * @methodDescription:查询所有流程模板分类
	 * @return List<BpmnTempCategory>
	 */
	List<BpmnTempCategory> selectTempCategory();
	
	/**
	 * 
	 * @methodName:selectTempCategoryById
	 * @methodDescription:根据ID查询流程模板分类
	 * @return List<BpmnTempCategory>
	 */
	List<BpmnTempCategory> selectTempCategoryById(String tempCateId);

	/**
	 * 
	 * @methodName:insertBpmnTempCategory
	 * @methodDescription:新增流程模板分类
	 * @return void
	 */
	void insertBpmnTempCategory(BpmnTempCategory bpmnTempCategory);

	/**
	 * 
	 * @methodName:updateBpmnTempCategory
	 * @methodDescription:修改流程模板分类
	 * @return int
	 */
	int updateBpmnTempCategory(Map<String, String> cateMap);

	/**
	 * 
	 * @methodName:deleteTempCategoryById
	 * @methodDescription:根据ID删除流程模板分类
	 * @return int
	 */
	int deleteTempCategoryById(String tempCateId);
	
}
