/*
 * Moves a running Activiti process instance straight to a chosen activity, and lists the user-task
 * nodes of its definition. Both public methods first call queryDefinitionAndInstance, which finds
 * the one running instance with the ticket id as business key under a definition of the given
 * category. It returns a two-element list holding the parsed definition and the instance, or an
 * empty list. The jump temporarily rewires the outgoing transitions of each current task's
 * activity on the engine-cached definition, completes the task so the engine follows the temporary
 * exit, and then restores the original exits. The ProcessEngine must be injected before either
 * method is called.
 */
package com.hq.bpmn.unify.service.impl;

import com.hq.bpmn.common.bean.ProcessResult;
import com.hq.bpmn.processinstance.bean.BpmnExecutionInfo;
import com.hq.bpmn.processinstance.bean.BpmnPath;
import com.hq.bpmn.unify.service.FreeBpmnService;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Task;
import org.apache.log4j.Logger;

/**
 * <p>
 * FreeBpmnService的实现类
 * </p>
 * @see com.hq.bpmn.unify.service.FreeBpmnService
 */
public class FreeBpmnServiceImpl implements FreeBpmnService {
    Logger logger = Logger.getLogger(FreeBpmnServiceImpl.class);
    private ProcessEngine processEngine;

    public void setProcessEngine(ProcessEngine processEngine) {
        this.processEngine = processEngine;
    }

    @Override
    public ProcessResult<String> changeBpmnToDesinationTask(BpmnExecutionInfo bpmnExecutionInfo) {
        ProcessResult<String> pr = new ProcessResult<>();
        //查询流程定义和流程实例
        List<Object> queryResultList = queryDefinitionAndInstance(bpmnExecutionInfo);
        // Any other size means no single running instance was found, and the else branch reports
        // failure using the target-node message.
        if (queryResultList.size() == 2) {
            ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) queryResultList.get(0);
            ProcessInstance processInstance = (ProcessInstance) queryResultList.get(1);
            TaskService taskService = processEngine.getTaskService();
            //获取目标节点对象
            ActivityImpl destinationActivity = processDefinitionEntity.findActivity(bpmnExecutionInfo.getDestinationKey());
            // Checked before any task is touched, so an unknown key leaves the instance unchanged.
            if (destinationActivity == null) {
                pr.setSuccess(false);
                pr.setMessage("迁移失败：无法找到目标节点");
                return pr;
            }
            //根据流程实例查询当前任务列表
            List<Task> taskList = taskService.createTaskQuery().processInstanceId(processInstance.getId()).list();
            //指向目标节点的新流向，只创建一次
            TransitionImpl newTransitionImpl = null;
            // With no active tasks the loop does nothing and the method still reports success.
            for (Task task : taskList) {
                //获取流程任务节点对象
                ActivityImpl currentActivity = processDefinitionEntity.findActivity(task.getTaskDefinitionKey());
                //流程定义为各实例共用：改动流向时与其他流转互斥，执行后（含失败）还原
                synchronized (processDefinitionEntity) {
                    //保存当前活动节点的流程出口
                    List<PvmTransition> currentTransitions = new ArrayList<>();
                    // This is the activity's live list, not a copy, so clearing it changes the
                    // definition that every instance shares; the copy made above is what allows
                    // the restore.
                    List<PvmTransition> transitions = currentActivity.getOutgoingTransitions();
                    for (PvmTransition transition : transitions) {
                        currentTransitions.add(transition);
                    }
                    try {
                        //清空现有流向
                        transitions.clear();
                        //创建新的流向
                        if (newTransitionImpl == null) {
                            // createOutgoingTransition appends to the list that was just cleared,
                            // so the new transition becomes the only exit. For example, a task
                            // waiting at A with destination B completes along A to B instead of
                            // A's modelled exits.
                            newTransitionImpl = currentActivity.createOutgoingTransition();
                            //指定目标流向
                            newTransitionImpl.setDestination(destinationActivity);
                        }
                        //执行转向对象
                        taskService.complete(task.getId());
                    } finally {
                        // Runs whether or not complete throws. Clearing drops the temporary
                        // transition, and the saved exits go back in their original order, so
                        // later instances of this definition take the modelled paths.
                        transitions = currentActivity.getOutgoingTransitions();
                        //清除创建的新流向
                        transitions.clear();
                        //还原原来的流向
                        for (PvmTransition currentTransition : currentTransitions) {
                            transitions.add(currentTransition);
                        }
                    }
                }
            }
            pr.setSuccess(true);
            pr.setMessage("迁移成功");
            return pr;
        } else {
            pr.setSuccess(false);
            pr.setMessage("迁移失败：无法找到目标节点");
            return pr;
        }
    }

    private List<Object> queryDefinitionAndInstance(BpmnExecutionInfo bpmnExecutionInfo) {
        List<Object> result = new ArrayList<>();
        RuntimeService runtimeService = processEngine.getRuntimeService();
        // The business-key filter is fixed here; the definition filter is set again on each pass
        // of the loop below.
        ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery()
                .processInstanceBusinessKey(bpmnExecutionInfo.getTicketId());
        RepositoryService repositoryService = processEngine.getRepositoryService();
        List<ProcessDefinition> processDefinitions = repositoryService.createProcessDefinitionQuery()
                .processDefinitionCategory(bpmnExecutionInfo.getBpmnType()).list();
        for (ProcessDefinition processDefinition : processDefinitions) {
            // Each call replaces the previous definition id on the same query object, so each pass
            // counts instances for one definition only.
            processInstanceQuery.processDefinitionId(processDefinition.getId());
            // Zero matches and several matches both skip the definition; for example, two running
            // instances with this ticket id under one definition are never chosen.
            if (processInstanceQuery.count() != 1) {
                continue;
            }
            // The cast reaches getDeployedProcessDefinition, which gives the parsed definition
            // with the ActivityImpl graph that findActivity and getActivities need.
            ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(processDefinition.getId());
            ProcessInstance processInstance = processInstanceQuery.singleResult();
            result.add(processDefinitionEntity);
            result.add(processInstance);
            // The first qualifying definition wins, in the order the definition query returned
            // them.
            break;
        }
        return result;
    }

    @Override
    public ProcessResult<List<BpmnPath>> queryBpmnTaskNodes(BpmnExecutionInfo bpmnExecutionInfo) {
        ProcessResult<List<BpmnPath>> pr = new ProcessResult<>();
        List<Object> queryResultList = queryDefinitionAndInstance(bpmnExecutionInfo);
        // The instance is not used here, but a running instance is still required, so a ticket
        // with no running instance gets the failure message.
        if (queryResultList.size() == 2) {
            List<BpmnPath> bpmnPaths = new ArrayList<>();
            ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) queryResultList.get(0);
            // Holds only top-level activities; nested ones are reached through the recursion
            // below.
            List<ActivityImpl> activities = processDefinitionEntity.getActivities();
            transformActivityToBpmnPath(activities, bpmnPaths);
            pr.setResult(bpmnPaths);
            pr.setSuccess(true);
        } else {
            pr.setMessage("无流程定义信息");
            pr.setSuccess(false);
        }
        return pr;
    }

    private void transformActivityToBpmnPath(List<ActivityImpl> activities, List<BpmnPath> bpmnPaths) {
        for (ActivityImpl activityImpl : activities) {
            // Each user task becomes one BpmnPath with its name and activity id, in definition
            // order; activity types other than userTask and subProcess are skipped.
            if ("userTask".equals(activityImpl.getProperties().get("type"))) {
                BpmnPath bpmnPath = new BpmnPath();
                bpmnPath.setTaskName((String) activityImpl.getProperties().get("name"));
                bpmnPath.setTaskKey(activityImpl.getId());
                bpmnPaths.add(bpmnPath);
            } else if ("subProcess".equals(activityImpl.getProperty("type"))) {
                List<ActivityImpl> subActivities = activityImpl.getActivities();
                transformActivityToBpmnPath(subActivities, bpmnPaths);
            }
        }
    }
}
