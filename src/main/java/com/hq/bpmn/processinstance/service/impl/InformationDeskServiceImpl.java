/*
 * Lists workflow work on top of the Activiti engine and completes tasks in batches: waiting tasks
 * by category, by user or both, a user's historic tasks, the batch-completable transitions of a
 * category, and batch completion of tasks by ticket. The engine-based listings share one
 * traversal, from process definitions to running instances to their tasks, and turn each task into
 * a map or BpmnTicket carrying the business key, task name and category. Batch completion links
 * the engine to BpmnSequenceExtendDao rows and ProcessInstanceService: batchCompleteBpmnTask asks
 * queryTransitionId which configured transition the task's current activity offers, fills shared
 * variables through queryExecutionBpmnParam, then completes the task. The Native methods skip the
 * engine and return whatever BpmnInfomationDeskServiceDao builds. All collaborators arrive through
 * setters and must be set before any call.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnProcess;
import com.hq.bpmn.processinstance.bean.BpmnSequenceExtend;
import com.hq.bpmn.processinstance.bean.BpmnTicket;
import com.hq.bpmn.processinstance.dao.BpmnInfomationDeskServiceDao;
import com.hq.bpmn.processinstance.dao.BpmnSequenceExtendDao;
import com.hq.bpmn.processinstance.service.InformationDeskService;
import com.hq.bpmn.processinstance.service.ProcessInstanceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.log4j.Logger;
import org.springframework.web.context.support.WebApplicationObjectSupport;

/**
 * Every public method returns a ProcessResult whose success flag is true except in two cases: the
 * empty-ticket case and the no-definition case. Messages are set only on some paths, and engine
 * exceptions propagate to the caller.
 */
public class InformationDeskServiceImpl extends WebApplicationObjectSupport implements InformationDeskService {
    
    Logger logger = Logger.getLogger(InformationDeskServiceImpl.class);
    
    /**
     * Source of the task, runtime, repository and history services; each engine-based method
     * dereferences it without a null check.
     */
    private ProcessEngine processEngine;
    /**
     * Supplies the sequence-extension rows that mark which outgoing transitions can be
     * batch-completed; read by batchCompleteBpmnTask and queryBathCompleteSequence.
     */
    private BpmnSequenceExtendDao bpmnSequenceExtendDao;
    
    /**
     * Used only by queryTransitionId, to resolve the activity a task is currently waiting at.
     */
    private ProcessInstanceService processInstanceService;
    
    /**
     * Backs the three Native methods, which skip the engine API.
     */
    private BpmnInfomationDeskServiceDao bpmnInfomationDeskServiceDao;
    
    public void setBpmnInfomationDeskServiceDao(BpmnInfomationDeskServiceDao bpmnInfomationDeskServiceDao) {
        this.bpmnInfomationDeskServiceDao = bpmnInfomationDeskServiceDao;
    }

    public void setBpmnSequenceExtendDao(BpmnSequenceExtendDao bpmnSequenceExtendDao) {
        this.bpmnSequenceExtendDao = bpmnSequenceExtendDao;
    }

    public void setProcessInstanceService(ProcessInstanceService processInstanceService) {
        this.processInstanceService = processInstanceService;
    }

    public void setProcessEngine(ProcessEngine processEngine) {
        this.processEngine = processEngine;
    }

    /**
     * 查询某bpmn类型所有等待节点
     * 
     * @param bpmnType
     */
    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByCategory(String bpmnType) {
        // Walks category, then every definition in it, then running instances, then their waiting
        // tasks, issuing one task query per instance, so the cost grows with the number of running
        // instances. An unknown category gives an empty list, not a failure. Each map holds
        // businessKey, name and the requested category.
        ProcessResult<List<Map<String, Object>>> pr = new ProcessResult<List<Map<String, Object>>>();
        TaskService taskService = processEngine.getTaskService();
        RuntimeService runtimeService = processEngine.getRuntimeService();
        RepositoryService repositoryService = processEngine.getRepositoryService();

        // 查询此类型bpmn定义
        ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
        List<ProcessDefinition> processDefinitions = processDefinitionQuery.processDefinitionCategory(bpmnType).list();

        // Gathers tasks across all definitions; the per-definition itemList is only a buffer that
        // is merged in after each instance loop.
        List<Task> allList = new ArrayList<Task>();// 此bpmn类型所有等待节点
        for (ProcessDefinition processDefinition : processDefinitions) {
            // 查询此bpmn定义所有流程实例
            ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery();
            List<ProcessInstance> processInstanceList = processInstanceQuery.processDefinitionId(processDefinition.getId()).list();
            List<Task> itemList = new ArrayList<Task>();
            for (ProcessInstance processInstance : processInstanceList) {
                // 查询此流程实例对应所有等待节点
                List<Task> taskList = taskService.createTaskQuery().processInstanceId(processInstance.getId())
                        .list();
                itemList.addAll(taskList);
            }
            allList.addAll(itemList);
        }

        List<Map<String, Object>> jsonList = new ArrayList<Map<String, Object>>();
        // Each task costs one more runtime query, which fetches its business key from the instance
        // execution; the ExecutionEntity cast and getBusinessKey expect that query to find the
        // running instance the task came from.
        for (Task t : allList) {
            Map<String, Object> itemMap = new HashMap<String, Object>();
            // 每个节点的流程实例执行id（并行分支中的子执行不带业务id）
            String excId = t.getProcessInstanceId();
            // 流程实例状态判断
            ExecutionEntity execution = (ExecutionEntity) runtimeService.createExecutionQuery().executionId(excId).singleResult();
            // 获取对应的业务id
            itemMap.put("businessKey", execution.getBusinessKey());// 工单号
            itemMap.put("name", t.getName());// 节点名称
            itemMap.put("category", bpmnType);// bpmn类型
            jsonList.add(itemMap);
        }
        pr.setResult(jsonList);
        pr.setSuccess(true);
        pr.setMessage("获取成功");
        return pr;
    }

    /**
     * 查询某用户所有等待节点
     * 
     * @param userId
     */
    @Override
    public ProcessResult<List<Map<String, Object>>> queryWaitingTasksByUser(String userId) {
        // Same traversal as queryWaitingTasksByCategory, but over every deployed definition
        // whatever its category. For each instance it keeps the tasks assigned to userId, followed
        // by candidate tasks from a second query.
        ProcessResult<List<Map<String, Object>>> pr = new ProcessResult<List<Map<String, Object>>>();
        TaskService taskService = processEngine.getTaskService();
        RuntimeService runtimeService = processEngine.getRuntimeService();
        RepositoryService repositoryService = processEngine.getRepositoryService();

        // 查询所有bpmn定义
        ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
        // No category filter, so all versions of all definitions are scanned, one instance query
        // each.
        List<ProcessDefinition> processDefinitions = processDefinitionQuery.list();

        List<Task> allList = new ArrayList<Task>();
        for (ProcessDefinition processDefinition : processDefinitions) {
            // 根据bpmn定义ID查询所有流程实例
            ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery();

            List<ProcessInstance> processInstanceList = processInstanceQuery.processDefinitionId(processDefinition.getId()).list();
            List<Task> itemList = new ArrayList<Task>();

            for (ProcessInstance processInstance : processInstanceList) {
                // 根据流程实例查询等待节点
                List<Task> taskList = taskService.createTaskQuery().processInstanceId(processInstance.getId()).taskAssignee(userId)
                        .list();
                // Candidate tasks come from a separate query and are appended to the assigned ones
                // for the same instance.
                List<Task> candidateList = taskService.createTaskQuery().processInstanceId(processInstance.getId())
                        .taskCandidateUser(userId).list();
                for (Task task : candidateList) {
                    if (task.getAssignee() != null) {
                        break;
                    }
                    taskList.add(task);
                }
                itemList.addAll(taskList);
            }
            allList.addAll(itemList);
        }

        // Each task costs two more queries: one for the instance execution's business key and one
        // for its definition's category. The latter reads get(0), so the definition must exist or
        // an IndexOutOfBoundsException is thrown.
        List<Map<String, Object>> jsonList = new ArrayList<Map<String, Object>>();
        for (Task t : allList) {
            // 节点指向的流程实例（并行分支中的子执行不带业务id）
            String excId = t.getProcessInstanceId();
            // 流程实例状态判断
            ExecutionEntity execution = (ExecutionEntity) runtimeService.createExecutionQuery().executionId(excId).singleResult();
            // 流程对应业务Id
            String businessKey = execution.getBusinessKey();
            // 节点指向的流程实例所属的bpmn定义
            String processDefinitionId = t.getProcessDefinitionId();
            // 查找对应的bpmnType
            String category = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).list()
                    .get(0).getCategory();
            // 准备查询结果
            Map<String, Object> itemMap = new HashMap<String, Object>();
            itemMap.put("businessKey", businessKey);// 工单号
            itemMap.put("name", t.getName());// 节点名称
            itemMap.put("category", category);// bpmn类型
            jsonList.add(itemMap);
        }
        pr.setResult(jsonList);
        pr.setSuccess(true);
        pr.setMessage("获取成功");
        return pr;
    }

    /**
     * 要进行批量执行共同至同一节点的流程实例
     * 1、传进的bpmnExecutionInfo中包含：bpmnType/ticketId/userId/transtion
     * 2、执行前确认流程实例可以走执行的流转
     * 3、传递变量！！！
     * 
     * @param bpmnExecutionInfo
     *            bpmn执行对象
     * @param bpmnBatchTransition
     *            此bpmn批量执行具体节点
     */
    @Override
    public ProcessResult<List<Map<String, Object>>> batchCompleteBpmnTask(BpmnExecutionInfo bpmnExecutionInfo,String bpmnBatchTransition) {
        // For each ticket, completes every waiting task whose current activity has an outgoing
        // transition registered for bpmnBatchTransition. It returns the tasks that could not be
        // completed; success stays true even when that list is non-empty, and no message is set on
        // success.
        ProcessResult<List<Map<String, Object>>> pr = new ProcessResult<List<Map<String, Object>>>();
        // A null or empty ticket string is rejected before any engine access.
        if (bpmnExecutionInfo.getTicketId() == null || bpmnExecutionInfo.getTicketId().length() <= 0) {
            pr.setSuccess(false);
            pr.setMessage("工单号为空");
            return pr;
        }
        // Example: "T1,T2" yields two tickets handled one after another; a ticket with no matching
        // running instance adds nothing to the result.
        String[] ticketIds = bpmnExecutionInfo.getTicketId().split(",");
        // runtimeService查找流程实例信息
        RuntimeService runtimeService = processEngine.getRuntimeService();
        // One query object serves all tickets and definitions. Each processInstanceBusinessKey or
        // processDefinitionId call replaces the previous filter value on it rather than starting a
        // new query.
        ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery();
        // taskService查找当前流程等待节点
        TaskService taskService = processEngine.getTaskService();
        // Reused the same way; processInstanceId is overwritten for each instance below.
        TaskQuery taskQuery = taskService.createTaskQuery();
        // repositoryService查找流程定义信息
        RepositoryService repositoryService = processEngine.getRepositoryService();
        // 根据此bpmn类型查找流程定义
        List<ProcessDefinition> processDefinitions = repositoryService.createProcessDefinitionQuery()
                .processDefinitionCategory(bpmnExecutionInfo.getBpmnType()).list();

        // 批量执行变量条件
        Map<String, Object> variables = new HashMap<String, Object>();
        // 不可执行节点map展示
        List<Map<String, Object>> disableBathTaskList = new ArrayList<Map<String, Object>>();
        // 根据出入的所有的工单号对应流程实例批量执行
        for (String ticketId : ticketIds) {
            // ticketId对应processInstance
            processInstanceQuery.processInstanceBusinessKey(ticketId);
            // 每个processInstance只应对应 一个processDefinition
            for (ProcessDefinition processDefinition : processDefinitions) {
                // Tries each definition of the category until one has exactly one running instance
                // with this business key; count() guards singleResult(), which throws when several
                // instances match.
                processInstanceQuery.processDefinitionId(processDefinition.getId());
                // 一个processDefinition对应一个processInstance
                if (processInstanceQuery.count() == 1) {
                    ProcessInstance processInstance = processInstanceQuery.singleResult();
                    // 查询此bpmn对应的顺序流扩展信息
                    Map<String, String> param = new HashMap<String, String>();
                    // The DAO receives the definition key, not its versioned id, under the
                    // processDefinitionId name, together with the requested batch transition.
                    param.put("processDefinitionId", processDefinition.getKey());
                    param.put("bathCompleteVariable", bpmnBatchTransition);
                    List<BpmnSequenceExtend> bpmnSequenceExtends = bpmnSequenceExtendDao
                            .selectBpmnSequencesByIdAndBath(param);
                    // 根据此processInstance获取等待节点，可能存在多个；
                    List<Task> tasks = taskQuery.processInstanceId(processInstance.getId()).list();
                    // 校验所有等待节点是否可以批量执行至指定节点
                    for (Task task : tasks) {
                        // Gets the first outgoing transition of the task's current activity that
                        // appears among the rows found for bpmnBatchTransition, or null when none
                        // does. The variables map is shared by every completion in the batch, so
                        // bpmnTransitionId is overwritten per task and whatever queryBpmnParam
                        // adds carries over to later tasks.
                        String bpmnTransitionId = queryTransitionId(task, processDefinition, bpmnSequenceExtends);
                        // The assignee is set to the batch user before completion, so the
                        // completed task is attributed to that user.
                        if (bpmnTransitionId != null) {
                            // 设定用户
                            taskService.setAssignee(task.getId(), bpmnExecutionInfo.getUserId());
                            // 设定Variable
                            queryExecutionBpmnParam(variables, bpmnTransitionId, bpmnExecutionInfo.getVariable());
                            // 执行节点（跳转会临时改动共用的流程定义，与之互斥）
                            synchronized (repositoryService.getProcessDefinition(processDefinition.getId())) {
                                // Runs only after the assignee and variables are in place, and
                                // inside the lock on the definition object described above.
                                taskService.complete(task.getId(), variables);
                            }
                        } else {
                            // 不可批量执行节点提示
                            Map<String, Object> itemMap = new HashMap<String, Object>();
                            // Each task without a matching transition is reported under the ticket
                            // id, so a ticket with two such tasks appears twice.
                            itemMap.put("businessKey", ticketId);// 工单号
                            itemMap.put("name", task.getName());// 节点名称
                            itemMap.put("category", bpmnExecutionInfo.getBpmnType());// bpmn类型
                            disableBathTaskList.add(itemMap);
                        }
                    }
                    // Stops after the first definition that matched, so a ticket is processed
                    // against at most one definition.
                    break;
                }
            }
        }
        pr.setResult(disableBathTaskList);
        pr.setSuccess(true);
        return pr;
    }

    // 构建执行时的参数变量
    private void queryExecutionBpmnParam(Map<String, Object> variables, String bpmnTransitionId,
            String variable) {
        // Stores the chosen transition id under the fixed key "bpmnTransitionId", replacing any
        // value left by an earlier task in the same batch.
        variables.put("bpmnTransitionId", bpmnTransitionId);// 流程流转（即多种分支流程的选择依据）
        
        // 拼入具体environment有可能执行的变量
        queryBpmnParam(variables, variable);
    }

    /**
     * Empty here; a subclass can override this protected hook to turn the caller's variable string
     * into more entries before the task is completed.
     */
    protected void queryBpmnParam(Map<String, Object> variables, String variable) {
        
    }

    // 查找等待节点指向的transitionId
    private String queryTransitionId(Task task, ProcessDefinition processDefinition,
            List<BpmnSequenceExtend> bpmnSequenceExtends) {
        // 当前流程的等待节点ID
        String taskId = task.getId();
        // 当前流程的bpmn定义ID
        BpmnProcess bpmnProcess = new BpmnProcess();
        // The task id and the definition id are the inputs processInstanceService uses to locate
        // the waiting activity.
        bpmnProcess.setTaskId(taskId);
        bpmnProcess.setProcessDefinitionId(processDefinition.getId());
        // 查找现在的节点信息
        PvmActivity pvmActivity = processInstanceService.queryCurrentPvmActivity(bpmnProcess);

        // 查找此bpm可供批量执行的节点
        List<PvmTransition> pvmTransitions = pvmActivity.getOutgoingTransitions();

        // 比较给定批量执行节点信息与定义信息
        // 判断是否可以批量执行
        // 若可以批量执行，返回此次批量执行的的节点
        String sequenceKey = null;
        // An empty row list, or an activity without outgoing transitions, gives null, which the
        // caller reports as not batch-completable.
        if (bpmnSequenceExtends.size() >= 1 && pvmTransitions.size() >= 1) {
            // The outer loop follows the activity's transition order: with outgoing [flowA, flowB]
            // and row keys [flowB, flowA] the result is flowA.
            for (PvmTransition pvmTransition : pvmTransitions) {
                for (BpmnSequenceExtend bpmnSequenceExtend : bpmnSequenceExtends) {
                    if (pvmTransition.getId().equals(bpmnSequenceExtend.getSequenceKey())) {
                        sequenceKey = pvmTransition.getId();
                        return sequenceKey;
                    }
                }
            }
        }
        return sequenceKey;
    }

    /**
     * 查询用户已办结工单
     * 
     * @param userId
     */
    @Override
    public ProcessResult<List<Map<String, Object>>> queryHisTaskByUser(String userId) {
        // One map per historic task whose assignee is userId, so a ticket the user handled several
        // times appears once per task.
        ProcessResult<List<Map<String, Object>>> pr = new ProcessResult<List<Map<String, Object>>>();
        HistoryService historyService = processEngine.getHistoryService();
        RepositoryService repositoryService = processEngine.getRepositoryService();

        List<Map<String, Object>> hisTasks = new ArrayList<Map<String, Object>>();

        // 查询办理人为指定用户的历史任务
        HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery();
        List<HistoricTaskInstance> historicTasks = historicTaskInstanceQuery.taskAssignee(userId).list();

        for (HistoricTaskInstance hisTaskInstance : historicTasks) {
            // 准备查询结果
            Map<String, Object> itemMap = new HashMap<String, Object>();
            // 根据历史工单的流程实例ID定位到对应工单
            String processInstanceId = hisTaskInstance.getProcessInstanceId();
            // 获取历史流程实例
            HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService
                    .createHistoricProcessInstanceQuery();
            // Relies on the historic process instance being present; an empty list here would
            // throw.
            HistoricProcessInstance hpi = historicProcessInstanceQuery.processInstanceId(processInstanceId).list().get(0);
            String businessKey = hpi.getBusinessKey();
            // bpmn类型
            String processDefinitionId = hisTaskInstance.getProcessDefinitionId();
            List<ProcessDefinition> lstDefinitions = repositoryService.createProcessDefinitionQuery()
                    .processDefinitionId(processDefinitionId).list();
            // Unlike queryWaitingTasksByUser, a missing definition gives an empty category instead
            // of an exception.
            String category = "";
            if (lstDefinitions.size() > 0) {
                category = lstDefinitions.get(0).getCategory();
            }
            itemMap.put("businessKey", businessKey);// 工单号
            itemMap.put("name", hisTaskInstance.getName());// 节点名称
            itemMap.put("category", category);// bpmn类型
            hisTasks.add(itemMap);
        }

        pr.setResult(hisTasks);
        pr.setSuccess(true);
        pr.setMessage("获取成功");
        return pr;
    }

    /**
     * 以bpmn类型定义查找可以批量执行的节点
     * 
     * @param bpmnType
     *            bpmn类型定义
     * @return 可以批量执行的节点
     */
    @Override
    public ProcessResult<Set<String>> queryBathCompleteSequence(String bpmnType) {
        // Only the first definition returned for the category is used. If a category spans
        // definitions with different keys, the rows of the others are ignored.
        ProcessResult<Set<String>> pr = new ProcessResult<Set<String>>();
        // repositoryService查找流程定义信息
        RepositoryService repositoryService = processEngine.getRepositoryService();
        // 根据此bpmn类型查找流程定义
        List<ProcessDefinition> processDefinitions = repositoryService.createProcessDefinitionQuery()
                .processDefinitionCategory(bpmnType).list();

        if (processDefinitions.size() > 0) {
            // 同一业务范围内，每个bpmnType只对应一个流程定义
            ProcessDefinition processDefinition = processDefinitions.get(0);
            // 查询此bpmn对应的顺序流扩展信息
            List<BpmnSequenceExtend> bpmnSequenceExtends = bpmnSequenceExtendDao.selectBpmnSequencesById(processDefinition
                    .getKey());
            // 结果为set集合，将所有批量变量返回，集合不可重复，可以过虑多条配置中的重复批量变量
            Set<String> bathCompleteSequenceSet = new HashSet<String>();
            // Example: rows whose variables are [A, null, A, B] yield {A, B}.
            for (BpmnSequenceExtend bpmnSequenceExtend : bpmnSequenceExtends) {
                if (bpmnSequenceExtend.getBathCompleteVariable() != null) {
                    bathCompleteSequenceSet.add(bpmnSequenceExtend.getBathCompleteVariable());
                }
            }
            pr.setResult(bathCompleteSequenceSet);
            pr.setSuccess(true);
            return pr;
        }
        // No definition for the category is the only failure outcome, and the result is left
        // unset.
        pr.setSuccess(false);
        pr.setMessage("此类型无流程定义");
        return pr;
    }

    /**
     * 查询某bpmn类型所有等待节点中被指定用户认领的工单
     * 
     * @param bpmnExecutionInfo
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryWaitingTasksByUserAndCategory(
            BpmnExecutionInfo bpmnExecutionInfo) {
        // Returns BpmnTicket objects and decides per task by its identity links. Tasks with none
        // go to any user, assigned tasks go only to their assignee, and unassigned ones go only to
        // a candidate user.
        ProcessResult<List<BpmnTicket>> pr = new ProcessResult<List<BpmnTicket>>();
        List<BpmnTicket> bpmnTickets = new ArrayList<BpmnTicket>();
        
        // 查询此bpmn定义
        ProcessDefinitionQuery processDefinitionQeury = processEngine.getRepositoryService()
                .createProcessDefinitionQuery().orderByProcessDefinitionVersion().asc();
        // Definitions are visited oldest version first and instances by ascending id, which sets
        // the order of the returned tickets.
        processDefinitionQeury.processDefinitionCategory(bpmnExecutionInfo.getBpmnType());
        
        TaskService taskService = processEngine.getTaskService();
        // Both query objects are reused inside the loops; each processDefinitionId or
        // processInstanceId call replaces the previous value.
        TaskQuery taskQuery = taskService.createTaskQuery();
        // 查询此bpmnType对应所有流程实例
        ProcessInstanceQuery processInstanceQuery = processEngine.getRuntimeService().createProcessInstanceQuery()
                .orderByProcessInstanceId().asc();
        
        List<ProcessDefinition> processDefinitions = processDefinitionQeury.list();
        for (ProcessDefinition processDefinition : processDefinitions) {
            List<ProcessInstance> prcessInstances = processInstanceQuery.processDefinitionId(processDefinition.getId()).list();
            // 根据流程实例查询等待节点
            for(ProcessInstance processInstance:prcessInstances){
                List<Task> taskList = taskQuery.processInstanceId(processInstance.getId()).list();
                for(Task task:taskList){
                    // 查询等待节点关联的用户
                    List<IdentityLink> identityLinkList = taskService.getIdentityLinksForTask(task.getId());
                    // 归档类节点，用户不需要处理,直接添加至返回结果
                    if(identityLinkList.size() == 0){
                        // No identity links means no assignee or candidate, so the task is listed
                        // without checking userId.
                        bpmnTickets.add(new BpmnTicket(processInstance.getBusinessKey(), task.getName(),
                                task.getTaskDefinitionKey(), task.getDescription(), bpmnExecutionInfo.getBpmnType()));
                    }else{
                        // 等待节点指定有处理人
                        if(task.getAssignee() != null){
                            // 等待节点指定处理人即指定用户将要处理的工单
                            if(bpmnExecutionInfo.getUserId().equals(task.getAssignee()) ){
                                // userId must be non-null here, since equals is called on it.
                                bpmnTickets.add(new BpmnTicket(processInstance.getBusinessKey(), task.getName(),
                                        task.getTaskDefinitionKey(), task.getDescription(), bpmnExecutionInfo.getBpmnType()));
                            }
                        }else{
                            // 等待节点没有指定处理人，通过candidateUser方式实现
                            TaskQuery condidateUserTaskQuery = taskService.createTaskQuery().taskId(task.getId());
                            // Narrowing the query to this one task id plus the candidate filter
                            // returns the task only when it passes the candidate-user check for
                            // userId.
                            condidateUserTaskQuery.taskCandidateUser(bpmnExecutionInfo.getUserId());
                            Task condidateTask = condidateUserTaskQuery.singleResult();
                            if(condidateTask != null){
                                // The name comes from a second, identical singleResult call, which
                                // runs the query again.
                                bpmnTickets.add(new BpmnTicket(processInstance.getBusinessKey(), condidateUserTaskQuery.singleResult().getName(),
                                    task.getTaskDefinitionKey(), task.getDescription(), bpmnExecutionInfo.getBpmnType()));
                            }
                            
                        }
                        
                    }
                        
                }
            }

        }
        pr.setResult(bpmnTickets);
        pr.setSuccess(true);
        return pr;
    }

    /**
     * Returns the DAO's ticket list unchanged; the bpmnType and userId filtering happens entirely
     * in the DAO's query.
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserAndCategory(
            BpmnExecutionInfo bpmnExecutionInfo) {
        ProcessResult<List<BpmnTicket>> pr = new ProcessResult<List<BpmnTicket>>();
        List<BpmnTicket> bpmnTickets = this.bpmnInfomationDeskServiceDao.selectWaitingTasksByCategoryAndUser(bpmnExecutionInfo);
        pr.setResult(bpmnTickets);
        pr.setSuccess(true);
        return pr;
    }

    /**
     * paramMap is passed to the DAO unchanged; its keys and the use of any where-clause text are
     * defined there.
     */
    @Override
    public ProcessResult<List<BpmnTicket>> queryNativeWaitingTasksByUserCategoryAndWhereSql(
            Map<String, String> paramMap) {
        ProcessResult<List<BpmnTicket>> pr = new ProcessResult<List<BpmnTicket>>();
        List<BpmnTicket> bpmnTickets = this.bpmnInfomationDeskServiceDao.selectWaitingTasksByUserCategoryAndWhereSql(paramMap);
        pr.setResult(bpmnTickets);
        pr.setSuccess(true);
        return pr;
    }

    /**
     * Returns the SQL text the DAO builds for the user and category filter, without running it
     * here.
     */
    @Override
    public ProcessResult<String> querySqlOfNativeWaitingTasksByUserCategory(
            BpmnExecutionInfo bpmnExecutionInfo) {
        String sql = this.bpmnInfomationDeskServiceDao.selectSqlOfNativeWaitingTasksByUserCategory(bpmnExecutionInfo);
        ProcessResult<String> pr = new ProcessResult<String>();
        pr.setResult(sql);
        pr.setSuccess(true);
        return pr;
    }
}
