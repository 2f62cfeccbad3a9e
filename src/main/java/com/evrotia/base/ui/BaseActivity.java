package com.evrotia.base.ui;

import android.app.Activity;

/**
 * Base of the app's screens. The adapters take it as their context.
 */
public abstract class BaseActivity extends Activity {

}
