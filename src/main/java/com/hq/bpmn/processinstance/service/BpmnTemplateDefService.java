/*
 * Service contract for process templates: query all or by category ID, add, modify from an
 * object-valued map, and delete by ID. Each method has a counterpart in BpmnTemplateDefDao taking
 * the same parameter type. Queries wrap their lists in a ProcessResult, and the write operations
 * return a ProcessResult of String.
 */
package com.hq.bpmn.processinstance.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnTemplateDef;

import java.util.List;
import java.util.Map;

public interface BpmnTemplateDefService {

	/**
	 * 
	 * @methodName:queryTemplateDef
	 * @methodDescription:查询所有流程模板
	 * @return ProcessResult<List<BpmnTemplateDef>>
	 */
	ProcessResult<List<BpmnTemplateDef>> queryTemplateDef();

	/**
	 * 
	 * @methodName:queryTemplateDefByCategory
	 * @methodDescription:根据分类ID查询流程模板
	 * @return ProcessResult<List<BpmnTemplateDef>>
	 */
	ProcessResult<List<BpmnTemplateDef>> queryTemplateDefByCategory(String categoryId);

	/**
	 * 
	 * @methodName:addTemplateDef
	 * @methodDescription:新增流程模板
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> addTemplateDef(BpmnTemplateDef bpmnTemplateDef);

	/**
	 * 
	 * @methodName:modifyTemplateDef
	 * @methodDescription:修改流程模板
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> modifyTemplateDef(Map<String, Object> paramMap);

	/**
	 * 
	 * @methodName:deleteTemplateDefById
	 * @methodDescription:删除流程模板
	 * @return ProcessResult<String>
	 */
	ProcessResult<String> deleteTemplateDefById(String tempDefId);
	

}
