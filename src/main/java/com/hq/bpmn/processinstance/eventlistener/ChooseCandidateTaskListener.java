/*
 * Replaces a task's candidates with values taken from two task variables, bpmnCandidateGroups and
 * bpmnCandidateUsers. Each variable that is present is removed from the task. If either was
 * present, all existing candidate links are deleted and the new values are added.
 */
package com.hq.bpmn.processinstance.eventlistener;

import com.hq.bpmn.model.service.impl.ModelServiceImpl;

import java.util.Set;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.task.IdentityLink;
import org.apache.log4j.Logger;

public class ChooseCandidateTaskListener implements TaskListener {

	Logger logger = Logger.getLogger(ModelServiceImpl.class);
	
	private static final long serialVersionUID = 6723314853239154376L;

	@Override
	public void notify(DelegateTask delegateTask) {
		// A missing variable becomes the text "null" here, which the checks below treat as absent.
		String candidateGroups = String.valueOf(delegateTask.getVariable("bpmnCandidateGroups"));
		String candidateUsers = String.valueOf(delegateTask.getVariable("bpmnCandidateUsers"));
		boolean isCandidateGroups=false,isCandidateUsers=false;
		if(!"null".equals(candidateGroups) && candidateGroups.length()>0){
			delegateTask.removeVariable("bpmnCandidateGroups");
			isCandidateGroups=true;
		}
		if(!"null".equals(candidateUsers) && candidateUsers.length()>0){
			delegateTask.removeVariable("bpmnCandidateUsers");
			isCandidateUsers=true;
		}
		
		//删除所有已设置的candidateGroup和candidateUser
		if(isCandidateGroups || isCandidateUsers){
			Set<IdentityLink> indentityLinkSet = delegateTask.getCandidates();
			for(IdentityLink identityLink:indentityLinkSet){
				// Group IDs are checked first, so a link that has a group ID is deleted as a
				// group.
				if(identityLink.getGroupId()!=null){
					delegateTask.deleteCandidateGroup(identityLink.getGroupId());
				}else if(identityLink.getUserId()!=null){
					delegateTask.deleteCandidateUser(identityLink.getUserId());
				}
			}
			
			if(isCandidateGroups){
				// The whole string is added as one group ID, so a value like "a,b" is not split.
				delegateTask.addCandidateGroup(candidateGroups);
			}
			if(isCandidateUsers){
				delegateTask.addCandidateUser(candidateUsers);
			}
		}
		
	}

}
