/*
 * Declares an empty subclass of the Android Handler that adds no behavior.
 */
package com.evrotia.base.util;

import android.os.Handler;

public class JavaLoggingHandler extends Handler{
}
