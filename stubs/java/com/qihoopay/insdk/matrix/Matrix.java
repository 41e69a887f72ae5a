/*
 * Stand-in for the 360 game SDK (sign-in and billing, not rebuilt here). It never answers by
 * itself: it keeps the last intent and callback, so nothing is signed in or paid unless a test's
 * own call answers through the kept callback, as the SDK's screen would.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	public static Intent intent;
	public static IDispatcherCallback callback;

	public static void init(Activity activity, boolean isLandScape, IDispatcherCallback callback) {
	}

	public static void destroy(Context context) {
		intent = null;
		callback = null;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.intent = intent;
		Matrix.callback = callback;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		execute(context, intent, callback);
	}
}
