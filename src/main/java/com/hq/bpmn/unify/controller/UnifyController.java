/*
 * Exposes process-instance HTTP endpoints under /processinstance. Each handler reads request
 * parameters, packs them into a BpmnExecutionInfo (or passes a single string), calls UnifyService
 * or FreeBpmnService, and hands the ProcessResult and the response to JsonUtil.outPutPRToJSON. The
 * controller extends ProcessInstanceController and overrides its setProcess and getProcess
 * handlers so that they also carry the variable parameter. Both services arrive through setters
 * and must be set before any request is handled. Apart from these two fields the handlers keep no
 * state.
 */
package com.hq.bpmn.unify.controller;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.common.util.JsonUtil;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.controller.ProcessInstanceController;
import com.hq.bpmn.unify.bean.BpmnVariable;
import com.hq.bpmn.unify.service.FreeBpmnService;
import com.hq.bpmn.unify.service.UnifyService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * <p>
 * 统一接口Controller
 * 流程实例相关接口
 * </p>
 * @see com.hq.bpmn.processinstance.controller.ProcessInstanceController
 */
@RequestMapping("/processinstance")
public class UnifyController extends ProcessInstanceController {
    /**
     * Used by the variable lookup and by the overridden run and query handlers; if it is never
     * set, the first such request fails with a NullPointerException.
     */
    UnifyService unifyService;

    /**
     * Used only by the retract and node-list handlers.
     */
    FreeBpmnService freeBpmnService;

    public void setFreeBpmnService(FreeBpmnService freeBpmnService) {
        this.freeBpmnService = freeBpmnService;
    }

    public void setUnifyService(UnifyService unifyService) {
        this.unifyService = unifyService;
    }

    /**
     * 获取业务类型对应的全局的流程变量
     * 参数：
     * <ol>
     * <li>bpmnType：流程的业务类型</li>
     * </ol>
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     * @see com.hq.bpmn.unify.service.UnifyService#queryBpmnVariable(String)
     */
    @RequestMapping("/getVariable")
    public void getBpmnVariable(HttpServletRequest request, HttpServletResponse response) {
        // getParameter yields null when bpmnType is absent, and the value is passed on unchecked,
        // so the service decides what a missing type returns.
        String bpmnType = request.getParameter("bpmnType");
        ProcessResult<List<BpmnVariable>> pr = unifyService.queryBpmnVariable(bpmnType);
        // The method returns nothing despite the Javadoc @return; the output of this call is the
        // whole reply.
        JsonUtil.outPutPRToJSON(pr, response);
    }

    /**
     * 设置流程流程从当前任务节点跳转到目标节点
     * 参数：
     * <ol>
     *     <li>bpmnType：流程的业务类型</li>
     *     <li>ticketId：业务单据的id</li>
     *     <li>retractDestinationKey：流程目标任务节点的主键</li>
     * </ol>
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     * @see FreeBpmnService#changeBpmnToDesinationTask(BpmnExecutionInfo)
     */
    @RequestMapping("/retractBpmn")
    public void setBpmnRetract(HttpServletRequest request, HttpServletResponse response) {
        String bpmnType = request.getParameter("bpmnType");
        String ticketId = request.getParameter("ticketId");
        // The retract target travels in the destinationKey field. The shown FreeBpmnServiceImpl
        // looks it up as an activity id of the instance's process definition and returns a failed
        // result when no such activity exists.
        String retractDestinationKey = request.getParameter("retractDestinationKey");
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        bpmnExecutionInfo.setDestinationKey(retractDestinationKey);
        // bpmnType and ticketId together pick the running instance: the shown implementation
        // searches definitions of that category for exactly one instance whose business key is the
        // ticket id.
        ProcessResult<String> pr = freeBpmnService.changeBpmnToDesinationTask(bpmnExecutionInfo);
        JsonUtil.outPutPRToJSON(pr, response);
    }

    /**
     * 获取流程所有任务节点信息
     * 参数：
     * <ol>
     *     <li>bpmnType：流程的业务类型</li>
     *     <li>ticketId：业务单据的id</li>
     * </ol>
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     * @see FreeBpmnService#queryBpmnTaskNodes(BpmnExecutionInfo)
     */
    @RequestMapping("/getNodes")
    public void getBpmnTaskNodes(HttpServletRequest request, HttpServletResponse response) {
        String bpmnType = request.getParameter("bpmnType");
        String ticketId = request.getParameter("ticketId");
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        // No destination is set here, because listing nodes needs only the two fields that locate
        // the instance.
        ProcessResult<List<BpmnPath>> pr = freeBpmnService.queryBpmnTaskNodes(bpmnExecutionInfo);
        JsonUtil.outPutPRToJSON(pr, response);
    }

    /**
     * 设置流程执行内容(重写父类接口，增加variable参数)<br/>
     * 参数：
     * <ol>
     *     <li>userId：任务执行人</li>
     *     <li>bpmnType：流程的业务类型</li>
     *     <li>ticketId：可唯一制定流程的业务单据编号</li>
     *     <li>variable：指定能唯一标识一个流程的变量</li>
     *     <li>bpmnProcess：json字符串，转换为{@link BpmnProcess}</li>
     * </ol>
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     * @see UnifyService#runBpmnProcess(BpmnExecutionInfo, BpmnProcess)
     */
    @Override
    @RequestMapping("/setProcess")
    public void setBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
        String userId = request.getParameter("userId");
        String bpmnType = request.getParameter("bpmnType");
        String ticketId = request.getParameter("ticketId");
        String bpmnProcessString = request.getParameter("bpmnProcess");
        String variable = request.getParameter("variable");
        // json-lib parses the bpmnProcess string and maps its keys onto BpmnProcess properties by
        // name; a malformed string makes this line throw before any service is reached.
        BpmnProcess bpmnProcess = (BpmnProcess) JSONObject.toBean(JSONObject.fromObject(bpmnProcessString), BpmnProcess.class);
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        // variable is the only addition over the inherited handler. BpmnServiceImpl.runBpmnProcess
        // fills the same four fields, so both entry points reach UnifyService.runBpmnProcess with
        // the same shape of input.
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<String> pr = unifyService.runBpmnProcess(bpmnExecutionInfo, bpmnProcess);
        JsonUtil.outPutPRToJSON(pr, response);
    }

    /**
     * 获取流程任务信息(重写父类接口，增加variable参数）
     * 参数：
     * <ol>
     *     <li>userId：当前用户</li>
     *     <li>bpmnType：当前流程的业务类型</li>
     *     <li>ticketId：可唯一指定一个流程的业务单据id</li>
     *     <li>variable：流程的全局变量</li>
     * </ol>
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return {@link com.hq.bpmn.common.bean.ProcessResult}
     * @see UnifyService#queryBpmnProcess(BpmnExecutionInfo)
     */
    @Override
    @RequestMapping("/getProcess")
    public void getBpmnProcess(HttpServletRequest request, HttpServletResponse response) {
        String userId = request.getParameter("userId");
        String bpmnType = request.getParameter("bpmnType");
        String ticketId = request.getParameter("ticketId");
        String variable = request.getParameter("variable");
        BpmnExecutionInfo bpmnExecutionInfo = new BpmnExecutionInfo();
        bpmnExecutionInfo.setUserId(userId);
        bpmnExecutionInfo.setBpmnType(bpmnType);
        bpmnExecutionInfo.setTicketId(ticketId);
        // Mirrors setProcess without the bpmnProcess body, so the query sees the same userId,
        // bpmnType, ticketId and variable that a run would.
        bpmnExecutionInfo.setVariable(variable);
        ProcessResult<List<BpmnProcess>> pr = unifyService.queryBpmnProcess(bpmnExecutionInfo);
        JsonUtil.outPutPRToJSON(pr, response);
    }


}
