// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package registry
// serves. No-op: nothing is recorded or sent; it only lets the callers' session hooks compile and run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** No-op stand-in for starting an analytics session of this screen. */
	public static void onResume(Context context) {
	}

	/** No-op stand-in for ending an analytics session of this screen. */
	public static void onPause(Context context) {
	}
}
