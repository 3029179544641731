package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.service.BpmnPathService;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.service.BpmnService;
import com.hq.bpmn.unify.service.FreeBpmnService;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * <p>
 * 综合流程大类
 * </p>
 * @see com.hq.bpmn.unify.service.BpmnService
 */
public class BpmnServiceImpl implements BpmnService {
    UnifyService unifyService;

    FreeBpmnService freeBpmnService;

    BpmnPathService bpmnPathService;

    InformationDeskService informationDeskService;

    public void setInformationDeskService(InformationDeskService informationDeskService) {
        this.informationDeskService = informationDeskService;
    }

    public void setFreeBpmnService(FreeBpmnService freeBpmnService) {
        this.freeBpmnService = freeBpmnService;
    }

    public void setUnifyService(UnifyService unifyService) {
        this.unifyService = unifyService;
    }

    public void setBpmnPathService(BpmnPathService bpmnPathService) {
        this.bpmnPathService = bpmnPathService;
    }

    @Override
    public ProcessResult<List<BpmnSequenceExtend>> queryBpmnPreAction(String bpmnType, String ticketId, String bpmnProcess) {
        BpmnProcess bpmnPro = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcess), BpmnProcess.class);
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        ProcessResult<List<BpmnSequenceExtend>> pr = unifyService.queryBpmnPreAction(bpmnExecutionInfo, bpmnPro);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnVariable>> queryBpmnVariable(String bpmnType) {
        ProcessResult<List<BpmnVariable>> pr = unifyService.queryBpmnVariable(bpmnType);
        return pr;
    }


    @Override
    public ProcessResult<String> runBpmnProcess(String userId, String bpmnType, String ticketId, String bpmnProcess, String variable) {
        BpmnProcess bpmnPro = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcess), BpmnProcess.class);
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<String> pr = unifyService.runBpmnProcess(bpmnExecutionInfo, bpmnPro);
        return pr;
    }

    @Override
    public ProcessResult<String> createBpmnProcess(String userId, String bpmnType, String ticketId, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<String> pr = unifyService.createBpmnProcess(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnProcess>> queryBpmnProcess(String userId, String bpmnType, String ticketId, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<List<BpmnProcess>> pr = unifyService.queryBpmnProcess(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<String> changeBpmnToDesinationTask(String bpmnType, String ticketId, String destinationKey) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setDestinationKey(destinationKey);
        ProcessResult<String> pr = freeBpmnService.changeBpmnToDesinationTask(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType, String ticketId) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        ProcessResult<List<BpmnPath>> pr = bpmnPathService.queryBpmnPath(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnPath>> queryHistoryPathBeforeCurrentTask(String bpmnType, String ticketId) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        ProcessResult<List<BpmnPath>> pr = bpmnPathService.queryBpmnHisNod(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByUser(String userId) {
        ProcessResult<List<Map<String, Object>>> pr = informationDeskService.queryWaitingTasksByUser(userId);
        return pr;
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByCategory(String bpmnType) {
        ProcessResult<List<Map<String, Object>>> pr = informationDeskService.queryWaitingTasksByCategory(bpmnType);
        return pr;
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryHisTaskByUser(String userId) {
        ProcessResult<List<Map<String, Object>>> pr = informationDeskService.queryHisTaskByUser(userId);
        return pr;
    }


    @Override
    public ProcessResult<List<Map<String, Object>>> batchCompleteBpmnTask(String userId, String bpmnType, String ticketIds, String bpmnBatchTransition, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketIds);
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<List<Map<String, Object>>> pr = informationDeskService.batchCompleteBpmnTask(bpmnExecutionInfo, bpmnBatchTransition);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(String userId, String bpmnType) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        ProcessResult<List<BpmnTicket>> pr = informationDeskService.queryNativeWaitingTasksByUserAndCategory(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(String userId, String bpmnType, String whereSql) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", userId);
        paramMap.put("bpmnType", bpmnType);
        paramMap.put("whereSql", whereSql);
        ProcessResult<List<BpmnTicket>> pr = informationDeskService.queryNativeWaitingTasksByUserCategoryAndWhereSql(paramMap);
        return pr;
    }

    @Override
    public ProcessResult<String> queryNativeWaitingTasksByUserCategorySql(String userId, String bpmnType) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        ProcessResult<String> pr = informationDeskService.querySqlOfNativeWaitingTasksByUserCategory(bpmnExecutionInfo);
        return pr;
    }

    @Override
    public ProcessResult<Set<String>> queryBathCompleteSequence(String bpmnType) {
        return informationDeskService.queryBathCompleteSequence(bpmnType);
    }
}
