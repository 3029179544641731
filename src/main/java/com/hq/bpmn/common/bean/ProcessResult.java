/*
 * Generic response envelope holding a success flag, a message and a typed result, each set and
 * read through plain accessors; JsonUtil turns one into the JSON body of an HTTP response.
 */
package com.hq.bpmn.common.bean;

/**
 * 接口统一返回结果 {success, message, result}
 */
public class ProcessResult<T> {

	private boolean success;
	private String message;
	private T result;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
}
