/*
 * Boots the app the way a launcher would: checks that the manifest's application class is in use,
 * resolves the launcher activity by intent, builds it through Robolectric and checks that it is
 * LoginActivity with its account and password fields shown. print walks the decor view depth
 * first, writing visible texts and edit fields with their hints, so the screen can be read in the
 * test output.
 */
package cn.teltaren.coolschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * The start: boots the app from its manifest (application class, then the launcher) against the
 * backend replacement and prints what the launcher screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void bootsIntoLoginScreen() throws Exception {
		// TestSupport.server() supplies the backend whose base URL is printed with the screen.
		BackendServer server = TestSupport.server();
		Application application = RuntimeEnvironment.getApplication();
		assertTrue(application instanceof CoolSchoolApplication);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(application.getPackageName());
		// resolveActivity returns null when no activity of the package answers a launcher intent,
		// which the next assertion catches.
		ResolveInfo info = application.getPackageManager().resolveActivity(launcher, 0);
		assertNotNull(info);
		launcher.setClassName(application, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		// Runs work posted during startup before the screen is checked and printed.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class, activity.getClass());

		System.out.println("Screen " + activity.getClass().getSimpleName() + " (server " + server.baseUrl() + "):");
		print(activity.getWindow().getDecorView(), "  ");
		assertTrue(activity.findViewById(R.id.login_account).isShown());
		assertTrue(activity.findViewById(R.id.login_psw).isShown());
	}

	private static void print(View view, String indent) {
		// An invisible view hides its whole subtree, so the walk stops there; children are printed
		// with the same indent as their parent.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[" + edit.getHint() + ": " + edit.getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
