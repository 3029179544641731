package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnTemplateDef;

import java.util.List;
import java.util.Map;

/**
 * 
 * @className:BpmnTemplateDefDao
 * @classDescription:流程模板
 */
public interface BpmnTemplateDefDao {
	
	/**
	 * 
	 * @methodName:selectTemplateDef
	 * @methodDescription:查询所有流程模板
	 * @return List<BpmnTemplateDef>
	 */
	List<BpmnTemplateDef> selectTemplateDef();
	
	/**
	 * 
	 * @methodName:selectTemplateDefByCategory
	 * @methodDescription:根据分类ID查询流程模板
	 * @return List<BpmnTemplateDef>
	 */
	List<BpmnTemplateDef> selectTemplateDefByCategory(String categoryId);

	
	/**
	 * 
	 * @methodName:insertBpmnTemplateDef
	 * @methodDescription:新增流程模板
	 * @return void
	 */
	void insertBpmnTemplateDef(BpmnTemplateDef bpmnTemplateDef);

	
	/**
	 * 
	 * @methodName:updateBpmnTempDef
	 * @methodDescription:修改流程模板
	 * @return int
	 */
	int updateBpmnTempDef(Map<String, Object> map);

	
	/**
	 * 
	 * @methodName:deleteTempDefById
	 * @methodDescription:根据ID删除流程模板
	 * @return int
	 */
	int deleteTempDefById(String tempDefId);

}
