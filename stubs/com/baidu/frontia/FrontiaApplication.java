// Stand-in for the Baidu Frontia SDK's application base class (com.baidu.frontia.FrontiaApplication),
// which no package registry serves. The real class initialises Frontia; this one is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {

	public FrontiaApplication() {
		super();
	}
}
