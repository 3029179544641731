/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package com.hq.bpmn.common.util;

public class ActivitiHelper {
}
