/*
 * Declares a single lookup from a user ID string to a string result.
 */
package com.hq.bpmn.model.dao;

public interface ModelDao {
	public String selectUserByID(String userID);
}
