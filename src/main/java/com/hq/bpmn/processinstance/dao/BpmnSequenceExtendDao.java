package com.hq.bpmn.processinstance.dao;

import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;

import java.util.List;
import java.util.Map;

/**
 * 
 * 转出流程节点配置文件抽象内容
 */
public interface BpmnSequenceExtendDao {

	/**
	 * 
	 *<p>Description: 查询节点的扩展模型信息</p>
	 * @param map
	 * @return
	 */
	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndKey(Map<String, String> map);

	/**
	 * 查询转出节点所有的转出节点信息  当前 流程实例  和  节点
	 * @param map
	 * @return
	 */
	public List<BpmnSequenceExtend> selectBpmnSequencesByIdAndBath(Map<String, String> map);
	
	
	/**
	 * Looks up by the process definition id alone, unlike the map-based lookups above.
	 */
	public List<BpmnSequenceExtend> selectBpmnSequencesById(String proDefId);
	
}
