/*
 * A base screen that adds itself to the application object's activity list in onCreate and removes
 * itself in onDestroy. The list therefore tracks screens between those two callbacks.
 */
package com.quarivio.view;

import android.app.Activity;
import android.os.Bundle;

import cn.teltaren.coolschool.CoolSchoolApplication;

/**
 * 界面基类：持有应用对象，并把自己登记到应用的活动列表（exit() 和 ProtocolData.validate 读取该列表）
 */
public class BaseActivity extends Activity {

	/**
	 * 字段初始化时即可用，子类的字段初始化也能读取
	 */
	protected CoolSchoolApplication app = CoolSchoolApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		super.onDestroy();
	}
}
