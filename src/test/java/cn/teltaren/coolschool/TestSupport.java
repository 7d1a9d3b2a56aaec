/*
 * Helpers the tests share for reaching the app and its backend replacement. server() starts one
 * BackendServer lazily and points the app's base URL property at it on every call. register, login
 * and newUser go through it and the app's api proxies, leaving the logged-in user, subjects and
 * grades in CoolSchoolApplication. waitFor drives the main looper and sleeps between rounds so
 * asynchronous loads can finish. The screen helpers open activities, follow started intents, and
 * find, type into or tap views by id or text.
 */
package cn.teltaren.coolschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.HashUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.api.GradeApi;
import cn.teltaren.coolschool.api.SubjectApi;
import cn.teltaren.coolschool.model.User;
import server.BackendServer;

/**
 * Shared by the tests: one backend replacement per class loader on a free 127.0.0.1 port, accounts
 * made through the app's own api calls, and a wait that lets the app's worker threads and the main
 * looper run.
 */
public final class TestSupport {

	/**
	 * Started once and then kept; only the synchronized server() reads or sets it.
	 */
	private static BackendServer server;

	/**
	 * A per-run offset of (nanoTime % 1000000) × 100, so 0 to 99999900 in steps of 100, keeps
	 * separate runs apart, and the increment in newPhone keeps calls within a run apart.
	 */
	private static long nextPhone = 13900000000L + (System.nanoTime() % 1000000) * 100;

	private TestSupport() {
	}

	/**
	 * Port 0 lets the backend take a free port. The property is set on every call, not only at
	 * start, so a test that pointed the base URL elsewhere gets it back by calling server() again.
	 */
	public static synchronized BackendServer server() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("coolschool.baseUrl", server.baseUrl());
		return server;
	}

	/** A phone number no other test has used. */
	public static synchronized String newPhone() {
		return String.valueOf(nextPhone++);
	}

	/** Registers an account (type 1 学生 with grade "g7"-like sid, or 2 教师) through the api, with the printed SMS code. */
	public static void register(String phone, String password, int type, String gradeSid) {
		BackendServer s = server();
		AuthApi auth = ApiProxy.getProxy(AuthApi.class);
		// Both calls pass the same second argument, 2, so lastSmsCode reads the code that authCode
		// just produced; each reply must carry code 0.
		assertEquals(0, auth.authCode(phone, 2).getCode());
		assertEquals(0, auth.regist(phone, password, s.lastSmsCode(phone, 2), type, gradeSid).getCode());
	}

	/** Logs in through the api as LoginActivity does and hands the app its user, subjects and grades. */
	public static User login(String phone, String password) {
		server();
		// The same millisecond value is sent as the first argument and salted into the hash,
		// MD5(MD5(password) + time).
		long time = System.currentTimeMillis();
		User user = ApiProxy.getProxy(AuthApi.class)
				.login(time, phone, HashUtils.MD5(HashUtils.MD5(password) + time)).getData();
		user.setAccount(phone);
		user.setPwd(password);
		CoolSchoolApplication app = CoolSchoolApplication.getInstance();
		app.setUser(user);
		app.setSubjects(ApiProxy.getProxy(SubjectApi.class).items().getData());
		app.setGrades(ApiProxy.getProxy(GradeApi.class).items().getData());
		return user;
	}

	/** A new account of the given type, logged in. */
	public static User newUser(int type) {
		server();
		String phone = newPhone();
		// Type 1 accounts need a grade sid and take the first grade the server lists; other types
		// register with null. Every account gets the same password, which the login below reuses.
		register(phone, "secret1", type, type == 1 ? ApiProxy.getProxy(GradeApi.class).items().getData().get(0).getSid() : null);
		return login(phone, "secret1");
	}

	/** Runs the main looper (advancing its clock) until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		// The ten-second limit is wall-clock time, while idleFor advances only the looper's own
		// clock, by 50 ms per round.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The real sleep gives the app's worker threads time to post their results before
				// the next idle round.
				Thread.sleep(20);
			} catch (Exception e) {
				// Any exception from the condition or the sleep ends the wait at once; an
				// AssertionError is not an Exception and passes through unwrapped.
				throw new IllegalStateException(e);
			}
		}
		fail("condition not met in time");
	}

	// ---------------------------------------------------------------- screens (shared by the job tests)

	/** The screen built with this intent, brought up to resumed. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity `from` started last, checked to be of this type, brought up to resumed. */
	public static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the activity's queue, so a second call sees
		// the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view showing exactly this text under root (an activity's window or a view). */
	public static void click(Object root, String label) {
		View view = find(view(root), label);
		assertNotNull("no view " + label, view);
		view.performClick();
	}

	static View view(Object root) {
		return root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
	}

	/**
	 * Depth-first in child order, checking a view before its children; the first exact match wins,
	 * and null means nothing under view matched.
	 */
	private static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The data rows of a list with header/footer rows (XListView), without those. */
	public static int rows(ListView list) {
		// The cast requires the header/footer wrapper as the list's adapter; an unwrapped adapter
		// fails here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The popup window shown last (menus, choosers). */
	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
