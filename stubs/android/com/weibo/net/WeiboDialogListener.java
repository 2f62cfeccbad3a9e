/*
 * Stand-in for com.weibo.net.WeiboDialogListener of the Sina Weibo Android SDK (not available
 * here): the callbacks of Weibo.authorize, as SinaWeiboActivity implements them.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/**
	 * values holds "access_token" and "expires_in".
	 */
	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(DialogError e);

	public void onCancel();
}
