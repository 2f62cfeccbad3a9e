/*
 * A cancelled task ends through onCancelled and gets neither value.
 */
package com.evrotia.base.task.base;

/**
 * How a GenericTask ended.
 */
public enum TaskResult {
	OK, FAILED
}
