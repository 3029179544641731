/*
 * Adapts flat string arguments to the process services. Most methods copy their arguments into a
 * fresh BpmnExecutionInfo and forward it; JSON-encoded process content is first converted into a
 * BpmnProcess. Calls go to four collaborators, each injected by a setter: UnifyService for
 * variables, pre-actions, runs, creation and process queries; FreeBpmnService for forced jumps;
 * BpmnPathService for history paths; and InformationDeskService for task lists, statistics and
 * batch completion. No state is kept between calls, and each result is the delegate's
 * ProcessResult returned unchanged.
 */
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
    /**
     * Target of the run, create, query, variable and pre-action calls; every one of those methods
     * throws a NullPointerException if it is unset.
     */
    UnifyService unifyService;

    /**
     * Used only by changeBpmnToDesinationTask.
     */
    FreeBpmnService freeBpmnService;

    /**
     * Serves both history-path methods, which build identical inputs and differ only in which of
     * its methods they call.
     */
    BpmnPathService bpmnPathService;

    /**
     * Backs every task-list, statistics, batch and SQL-related method; three of them pass a raw
     * string or a map rather than a BpmnExecutionInfo.
     */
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
        // Uses the same json-lib conversion as runBpmnProcess, but only type and ticket id are
        // set, so userId and variable stay unset for the pre-action lookup.
        BpmnProcess bpmnPro = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcess), BpmnProcess.class);
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        return unifyService.queryBpmnPreAction(bpmnExecutionInfo, bpmnPro);
    }

    @Override
    public ProcessResult<List<BpmnVariable>> queryBpmnVariable(String bpmnType) {
        // Passed straight through, because UnifyService already takes the type as a plain string.
        return unifyService.queryBpmnVariable(bpmnType);
    }


    @Override
    public ProcessResult<String> runBpmnProcess(String userId, String bpmnType, String ticketId, String bpmnProcess, String variable) {
        // A malformed bpmnProcess string throws from json-lib here, so the run is never attempted.
        BpmnProcess bpmnPro = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcess), BpmnProcess.class);
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        return unifyService.runBpmnProcess(bpmnExecutionInfo, bpmnPro);
    }

    @Override
    public ProcessResult<String> createBpmnProcess(String userId, String bpmnType, String ticketId, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        // Unlike runBpmnProcess, nothing is parsed, and the call carries no BpmnProcess, only the
        // four identifying fields.
        return unifyService.createBpmnProcess(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<List<BpmnProcess>> queryBpmnProcess(String userId, String bpmnType, String ticketId, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setVariable(variable);
        return unifyService.queryBpmnProcess(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<String> changeBpmnToDesinationTask(String bpmnType, String ticketId, String destinationKey) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setDestinationKey(destinationKey);
        // destinationKey must be an activity id of the located instance's definition; the shown
        // FreeBpmnServiceImpl returns a failed result when that activity cannot be found.
        return freeBpmnService.changeBpmnToDesinationTask(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<List<BpmnPath>> queryHistoryPath(String bpmnType, String ticketId) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        // Takes the same two-field input as queryHistoryPathBeforeCurrentTask; the two differ only
        // in the BpmnPathService method called.
        return bpmnPathService.queryBpmnPath(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<List<BpmnPath>> queryHistoryPathBeforeCurrentTask(String bpmnType, String ticketId) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        return bpmnPathService.queryBpmnHisNod(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByUser(String userId) {
        return informationDeskService.queryWaitingTasksByUser(userId);
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByCategory(String bpmnType) {
        return informationDeskService.queryWaitingTasksByCategory(bpmnType);
    }

    @Override
    public ProcessResult<List<Map<String, Object>>> queryHisTaskByUser(String userId) {
        return informationDeskService.queryHisTaskByUser(userId);
    }


    @Override
    public ProcessResult<List<Map<String, Object>>> batchCompleteBpmnTask(String userId, String bpmnType, String ticketIds, String bpmnBatchTransition, String variable) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        // The whole ticketIds string goes into the single ticketId field, and bpmnBatchTransition
        // is passed beside the info object rather than inside it; splitting the ids is left to
        // InformationDeskService.
        bpmnExecutionInfo.setTicketId(ticketIds);
        bpmnExecutionInfo.setVariable(variable);
        return informationDeskService.batchCompleteBpmnTask(bpmnExecutionInfo, bpmnBatchTransition);
    }

    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(String userId, String bpmnType) {
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        return informationDeskService.queryNativeWaitingTasksByUserAndCategory(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(String userId, String bpmnType, String whereSql) {
        // This callee takes a map instead of a BpmnExecutionInfo, so these three key names are its
        // entire input, and whereSql is forwarded exactly as given.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", userId);
        paramMap.put("bpmnType", bpmnType);
        paramMap.put("whereSql", whereSql);
        return informationDeskService.queryNativeWaitingTasksByUserCategoryAndWhereSql(paramMap);
    }

    @Override
    public ProcessResult<String> queryNativeWaitingTasksByUserCategorySql(String userId, String bpmnType) {
        // Fills the same two fields as queryNativeWaitingTasksByUserAndCategory; this call returns
        // a single String instead of a list of tickets.
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        return informationDeskService.querySqlOfNativeWaitingTasksByUserCategory(bpmnExecutionInfo);
    }

    @Override
    public ProcessResult<Set<String>> queryBathCompleteSequence(String bpmnType) {
        // Only the type is needed, and the result is a Set, so it holds no duplicate entries.
        return informationDeskService.queryBathCompleteSequence(bpmnType);
    }
}
