package com.hq.bpmn.unify.service;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.unify.bean.BpmnVariable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 流程的统一类，
 * 包含两个部分
 * 1、流程的执行接口（实现了流程实例的基本功能）
 * 2、流程的比较复杂的一些逻辑
 * 参数：<br/>
 * 对应类/接口中的同名参数
 * </p>
 * @see com.hq.bpmn.unify.service.UnifyService
 * @see com.hq.bpmn.processinstance.service.ProcessInstanceService
 */
public interface BpmnService {
    /**
     * 查询流程变量信息
     *
     * @param bpmnType 流程类型
     * @return 流程变量信息
     * @see UnifyService#queryBpmnVariable(String)
     */
    ProcessResult<List<BpmnVariable>> queryBpmnVariable(String bpmnType);

    /**
     * 查询流程的前置动作
     *
     * @param bpmnType 流程类型
     * @param ticketId 业务单据主键
     * @param bpmnProcess 流程执行内容（json字符串）
     * @return 前置动作集合
     * @see UnifyService#queryBpmnPreAction(BpmnExecutionInfo, BpmnProcess)
     */
    ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(String bpmnType, String ticketId, String bpmnProcess);

    /**
     * 执行流程流转
     *
     * @return 流程流转标识符
     * @see UnifyService#runBpmnProcess(BpmnExecutionInfo, BpmnProcess)
     */
    ProcessResult<String> runBpmnProcess(String userId, String bpmnType, String ticketId, String bpmnProcess, String variable);

    /**
     * 查询流程信息
     *
     * @return 查询结果
     * @see UnifyService#queryBpmnProcess(BpmnExecutionInfo)
     */
    ProcessResult<List<BpmnProcess>> queryBpmnProcess(String userId, String bpmnType, String ticketId, String variable);

    /**
     * 强制流程跳转到指定流程
     *
     * @param bpmnType       流程类型
     * @param ticketId       业务单据主键
     * @param destinationKey 目标节点主键
     * @return 跳转结果
     * @see FreeBpmnService#changeBpmnToDesinationTask(BpmnExecutionInfo)
     */
    ProcessResult<String> changeBpmnToDesinationTask(String bpmnType, String ticketId, String destinationKey);

    /**
     * 获取流程的历史路径信息
     *
     * @param bpmnType 流程类型
     * @param ticketId 业务单据主键
     * @return 流程历史路径
     * @see BpmnPathService#queryBpmnPath(BpmnExecutionInfo)
     */
    ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType, String ticketId);

    /**
     * 获取流程的历史路径信息(截止到当前任务)
     *
     * @param bpmnType 流程类型
     * @param ticketId 业务单据主键
     * @return 流程历史路径
     * @see BpmnPathService#queryBpmnHisNod(BpmnExecutionInfo)
     */
    ProcessResult<List<BpmnPath>> queryHistoryPathBeforeCurrentTask(String bpmnType, String ticketId);

    /**
     * 查询待办任务信息
     *
     * @param userId 用户主键
     * @return 查询结果
     * @see InformationDeskService#queryWaitingTasksByUser(String)
     */
    ProcessResult<List<Map<String, Object>>> queryWaitingTasksByUser(String userId);

    /**
     * 统计待办任务信息
     *
     * @param bpmnType 流程类型
     * @return 查询结果
     * @see InformationDeskService#queryWaitingTasksByCategory(String)
     */
    ProcessResult<List<Map<String, Object>>> queryWaitingTasksByCategory(String bpmnType);

    /**
     * 查询完成任务信息
     *
     * @param userId 用户主键
     * @return 查询结果
     * @see InformationDeskService#queryHisTaskByUser(String)
     */
    ProcessResult<List<Map<String, Object>>> queryHisTaskByUser(String userId);

    /**
     * 批量完成流程任务节点
     *
     * @param userId             用户主键
     * @param bpmnType           流程类型
     * @param ticketIds          业务单据主键集合
     * @param bpmnBatchTransition 流程跳转
     * @param variable           流程变量
     * @return 完成结果
     * @see InformationDeskService#batchCompleteBpmnTask(BpmnExecutionInfo, String)
     */
    ProcessResult<List<Map<String, Object>>> batchCompleteBpmnTask(String userId, String bpmnType, String ticketIds, String bpmnBatchTransition, String variable);

    /**
     * 获取待办任务集合
     *
     * @param userId   用户主键
     * @param bpmnType 流程类型
     * @return 待办任务集合
     * @see InformationDeskService#queryNativeWaitingTasksByUserAndCategory(BpmnExecutionInfo)
     */
    ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(String userId, String bpmnType);

    /**
     * 根据过滤SQL获取待办任务集合
     *
     * @param userId   用户主键
     * @param bpmnType 流程类型
     * @param whereSql 过滤条件sql
     * @return 查询结果
     * @see InformationDeskService#queryNativeWaitingTasksByUserCategoryAndWhereSql(Map)
     */
    ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(String userId, String bpmnType, String whereSql);

    /**
     * 获取条件过滤SQL
     *
     * @param userId   用户主键
     * @param bpmnType 流程类型
     * @return SQL
     * @see InformationDeskService#querySqlOfNativeWaitingTasksByUserCategory(BpmnExecutionInfo)
     */
    ProcessResult<String> queryNativeWaitingTasksByUserCategorySql(String userId, String bpmnType);

    /**
     * 查询可以批量执行的流程
     *
     * @param bpmnType 流程类型
     * @return 流程集合
     * @see InformationDeskService#queryBathCompleteSequence(String)
     */
    ProcessResult<Set<String>> queryBathCompleteSequence(String bpmnType);

    /**
     * 创建流程实例（仅仅创建流实例，不流转具体的流程）
     * @param userId 用戶主键
     * @param bpmnType 流程類型
     * @param ticketId 業務單據主鍵
     * @param variable 流程变量
     * @return 流程实例主键
     * @see UnifyService#createBpmnProcess(BpmnExecutionInfo)
     */
    ProcessResult<String> createBpmnProcess(String userId, String bpmnType, String ticketId, String variable);
}
