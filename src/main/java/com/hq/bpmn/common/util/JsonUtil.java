/*
 * Writes a ProcessResult to an HTTP response as UTF-8 JSON, converting it with net.sf.json's
 * JSONObject, which builds the object from the bean's getters.
 */
package com.hq.bpmn.common.util;

import com.hq.bpmn.common.bean.ProcessResult;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class JsonUtil {

	/**
	 * 将ProcessResult以UTF-8 JSON写入响应
	 */
	public static void outPutPRToJSON(ProcessResult<?> pr, HttpServletResponse response) {
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().write(JSONObject.fromObject(pr).toString());
		} catch (IOException e) {
			// The writer's checked IOException is rethrown unchecked, so callers need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
