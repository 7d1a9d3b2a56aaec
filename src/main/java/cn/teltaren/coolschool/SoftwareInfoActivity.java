/*
 * Shows the app's label and its installed versionName, falling back to 未知 when the version cannot
 * be read; onBack only closes the screen.
 */
package cn.teltaren.coolschool;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.view.BaseActivity;

/**
 * 软件信息: the app's name and the installed version, read from the PackageManager.
 */
public class SoftwareInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewHierarchyUtils.computeLayout(this, R.layout.activity_software_info));
		TextView nameText = (TextView) findViewById(R.id.app_name);
		TextView versionText = (TextView) findViewById(R.id.app_version);

		PackageManager packageManager = getPackageManager();
		nameText.setText(getApplicationInfo().loadLabel(packageManager));
		// Stays 未知 if the lookup throws or versionName is null.
		String version = "未知";
		try {
			// Flags 0 asks for no extra data; versionName is part of the basic PackageInfo.
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			if (packInfo.versionName != null)
				version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText("当前版本: " + version);
	}

	public void onBack(View view) {
		finish();
	}

}
