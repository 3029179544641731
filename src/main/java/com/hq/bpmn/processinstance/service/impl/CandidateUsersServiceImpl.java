/*
 * Computes the ids of users who belong to every given identity group by querying the Activiti
 * identity service once per group and intersecting the results.
 */
package com.hq.bpmn.processinstance.service.impl;

import com.hq.bpmn.processinstance.service.CandidateUsersService;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.identity.User;
import org.activiti.engine.identity.UserQuery;

/**
 * 固定组合候选人
 */
public class CandidateUsersServiceImpl implements CandidateUsersService{
	
	private ProcessEngine processEngine;

	public void setProcessEngine(ProcessEngine processEngine) {
		this.processEngine = processEngine;
	}

	@Override
	public List<String> queryGroupsIntersection(String... groups) {
		IdentityService identityService = processEngine.getIdentityService();
		UserQuery userQuery = identityService.createUserQuery();
		List<String> users = new ArrayList<String>();

		// The first group seeds the list and each later group trims it with retainAll, so groups
		// {u1,u2,u3} and {u2,u3,u4} give [u2,u3] in the first group's order.
		boolean first = true;
		for (String group : groups) {
			userQuery = identityService.createUserQuery();
			List<User> userList = userQuery.memberOfGroup(group).list();
			if (first) {
				for (User user : userList) {
					users.add(user.getId());
				}
				first = false;
			} else {
				List<String> copyUsers = new ArrayList<String>();
				for (User user : userList) {
					copyUsers.add(user.getId());
				}
				users.retainAll(copyUsers);
			}
		}

		// 无交集时返回占位值"null"
		if (users.size() == 0) {
			users.add("null");
		}

		return users;
	}

}
