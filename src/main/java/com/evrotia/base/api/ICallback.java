/*
 * One varargs method lets callers pass any number of untyped results.
 */
package com.evrotia.base.api;

/**
 * What a Callbacker calls; the values depend on the caller.
 */
public interface ICallback {

	void call(Object... params);
}
