/*
 * Holds at most one callback; setting another replaces it, and setting null silences doCallback.
 */
package com.evrotia.base.app;

import com.evrotia.base.api.ICallback;

/**
 * Hands values back to the ICallback set on it; without one, doCallback does nothing.
 */
public class Callbacker {

	private ICallback mCallback;

	public void setOnCallback(ICallback callback) {
		mCallback = callback;
	}

	public void doCallback(Object... params) {
		if (mCallback != null) {
			mCallback.call(params);
		}
	}
}
