/*
 * Robolectric end-to-end tests of the account flows: login, remembered and automatic login,
 * session expiry, exit, SMS-code registration, password reset, logout, push binding and push
 * notifications. Each test starts real activities from a launcher intent through
 * ActivityController, types into fields and clicks buttons through the TestSupport helpers. It
 * then polls with waitFor, because the screens make their requests on background threads against
 * BackendServer. Tests that need a user register their own through account(). The settle hook
 * drains the main looper after each test.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.TestSupport.click;
import static cn.teltaren.coolschool.TestSupport.openNext;
import static cn.teltaren.coolschool.TestSupport.text;
import static cn.teltaren.coolschool.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quarivio.baidu.push.PushMessageService;
import com.quarivio.http.client.RestClient;

import java.security.Permission;

import me.maxwin.view.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.coolschool.conf.GlobalSettings;
import cn.teltaren.coolschool.conf.LoginSettings;
import server.BackendServer;

/**
 * The account jobs run as a user runs them: from the launcher LoginActivity against the
 * backend replacement, reading what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Backend that the tests query directly for the last SMS code sent to a phone and for a user's
	 * registered push device.
	 */
	private final BackendServer server = TestSupport.server();
	/**
	 * The application context, used to read login and push settings and to send broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Lets the screens' worker threads still on the way post back inside this test, not into the next one. */
	@After
	public void settle() throws InterruptedException {
		// Ten rounds of idling with 50 ms sleeps give background callbacks about half a second to
		// arrive and run.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void logInLoadsUserSubjectsGradesAndOpensMain() {
		String phone = account();
		LoginActivity login = start().get();
		// The empty-field check happens on the screen itself, so its toast is asserted at once
		// with no wait.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_account, phone);
		type(login, R.id.login_psw, "wrong-one");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password needs a server round trip, so the toast is polled for rather than read
		// at once.
		TestSupport.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// A fresh launcher LoginActivity is used for the real login; logIn returns the
		// MainActivity that this login starts.
		MainActivity main = logIn(start(), phone, "secret1", false);
		CoolSchoolApplication cs = CoolSchoolApplication.getInstance();
		assertEquals(phone, cs.getCurrentUser().getAccount());
		assertFalse(cs.getSubjects().isEmpty());
		assertFalse(cs.getGrades().isEmpty());
		// The first tab's label shows that the main screen was built with its tabs.
		assertEquals("问答", ((TextView) main.findViewById(R.id.item_tab_text)).getText().toString());
	}

	@Test
	public void rememberedPasswordAndAutoLogin() {
		String phone = account();
		ActivityController<LoginActivity> first = start();
		// Ticking remember-password before logging in stores both the account and the password for
		// the next launch.
		first.get().findViewById(R.id.btn_remember).performClick();
		logIn(first, phone, "secret1", false);

		ActivityController<LoginActivity> second = start();
		assertEquals(phone, text(second.get(), R.id.login_account));
		assertEquals("secret1", text(second.get(), R.id.login_psw));
		second.get().findViewById(R.id.btn_remember).performClick(); // 记住密码 unticked
		// Closing this screen after unticking is followed by a third start that shows the account
		// but an empty password.
		second.pause().stop().destroy();

		ActivityController<LoginActivity> third = start();
		assertEquals(phone, text(third.get(), R.id.login_account));
		assertEquals("", text(third.get(), R.id.login_psw));
		type(third.get(), R.id.login_psw, "secret1");
		// Auto-login is ticked with a typed password but no login is made; closing the screen is
		// enough for the fourth launch to log in by itself.
		third.get().findViewById(R.id.btn_auto_login).performClick();
		third.pause().stop().destroy();

		LoginActivity fourth = start().get();
		// No click is made here: the fourth screen finishes itself and starts MainActivity.
		TestSupport.waitFor(() -> fourth.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(fourth).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tokenFailureSendsToLoginAndBackToTheScreen() {
		String phone = account();
		MainActivity main = logIn(start(), phone, "secret1", true);
		View noQuestions = main.findViewById(R.id.blank_page);
		ListView questions = (ListView) main.findViewById(R.id.template_lv);
		// Either outcome, the blank page or a filled list, means the first request finished while
		// the session was still valid.
		TestSupport.waitFor(() -> noQuestions.isShown() || questions.getAdapter().getCount() > 2); // the list has loaded
		RestClient.clearCookies(); // the session ends
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching to tab 1 makes a request without a session, and the app answers by starting
		// LoginActivity from the application context.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra(LoginActivity.EXTRA_TOKEN_FAIL_LOGIN, false));
		// A token failure also clears the auto-login flag, so the next launch does not log in
		// silently.
		assertFalse(LoginSettings.readAutoLogin(app));

		// The login screen is built from the very intent the app sent, which carries
		// EXTRA_TOKEN_FAIL_LOGIN.
		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		assertEquals("验证失败,请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(again.get().isFinishing());
		logInAgain(again.get(), phone, "secret1");
		// With the token-failure extra, a successful login only finishes the screen and starts no
		// new MainActivity.
		assertNull(shadowOf(again.get()).getNextStartedActivity());
		again.pause().stop().destroy();

		// The original MainActivity is still alive, and a refresh of its list now succeeds with
		// the new session.
		XListView lectures = (XListView) main.findViewById(R.id.list_view);
		lectures.refresh();
		TestSupport.waitFor(() -> lectures.getAdapter().getCount() > 2);
		assertFalse(main.isFinishing());
	}

	/** From MainActivity: CoolSchoolApplicationTest.backTwiceOnMainExitsFinishingEveryRegisteredScreen. */
	@Test
	public void twoBackPressesExitFromLogin() {
		LoginActivity activity = start().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the press-again hint.
		assertTrue(activity.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// BaseApplication.exit ends with System.exit: a security manager turns it into an exception
		SecurityManager trap = new SecurityManager() {
			// Both permission checks do nothing, so this manager blocks nothing else the test
			// does; only exit is trapped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		// The manager is installed only around the second press, the one expected to reach
		// System.exit.
		System.setSecurityManager(trap);
		try {
			activity.dispatchKeyEvent(back);
			fail("System.exit not reached");
		} catch (SecurityException e) {
			// Status 0 in the message shows that exit ran to its end rather than failing earlier.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// finish() ran on the login screen before System.exit was called.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registerWithSmsCodeOpensMain() {
		String phone = TestSupport.newPhone();
		LoginActivity login = start().get();
		// Registration is started for a result, and the chain of results at the end returns
		// control to this screen.
		login.findViewById(R.id.btn_register).performClick();
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class, toRegister.intent).setup().get();
		// The test waits until the screen's opening dialog is no longer showing before it
		// interacts.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Pressing next with an empty phone sets an error on the field rather than showing a
		// toast.
		click(register, "下一步");
		assertEquals("请输入", ((EditText) register.findViewById(R.id.phone)).getError().toString());
		type(register, R.id.phone, phone);
		type(register, R.id.psw, "secret1");
		register.findViewById(R.id.type).performClick();
		// Item 0 of the type dialog is the student type, which makes the grade row visible.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("学生", text(register, R.id.type));
		assertEquals(View.VISIBLE, register.findViewById(R.id.grade_layout).getVisibility());
		register.findViewById(R.id.grade).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The chosen grade is kept to compare with the registered user's grade at the end.
		String grade = text(register, R.id.grade);
		click(register, "下一步");
		// The next screen is started only after the code request succeeds, so its start is polled
		// for.
		TestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		IntentForResult toNext = shadowOf(register).getNextStartedActivityForResult();
		RegisterAccountNextActivity next = Robolectric.buildActivity(RegisterAccountNextActivity.class, toNext.intent).setup().get();
		assertEquals("验证码已发送至 " + phone, text(next, R.id.phone_hint));
		type(next, R.id.code, server.lastSmsCode(phone, 2)); // read from the SMS (the server console)
		click(next, "注册");
		TestSupport.waitFor(() -> next.isFinishing());
		assertEquals(LoginActivity.RESULT_OPEN_MAIN, shadowOf(next).getResultCode());

		// Results between separately built activities are handed on here by hand: from the next
		// screen to register, then from register to login.
		shadowOf(register).receiveResult(toNext.intent, shadowOf(next).getResultCode(), null);
		assertTrue(register.isFinishing());
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		// The login screen starts MainActivity when it receives RESULT_OPEN_MAIN.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, CoolSchoolApplication.getInstance().getCurrentUser().getAccount());
		assertEquals(grade, CoolSchoolApplication.getInstance().getCurrentUser().getGrade().getName());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() {
		String phone = account();
		LoginActivity login = start().get();
		login.findViewById(R.id.btn_forget).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(reset, R.id.phone, phone);
		click(reset, "获取验证码");
		TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.psw, "newsecret");
		click(reset, "重置密码");
		// Resetting without a code is rejected on the field before any request is made.
		assertEquals("请输入验证码", ((EditText) reset.findViewById(R.id.code)).getError().toString());
		type(reset, R.id.code, server.lastSmsCode(phone, 1));
		click(reset, "重置密码");
		TestSupport.waitFor(() -> reset.isFinishing());
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

		// Logging in with the new password shows that the reset was stored on the server.
		logIn(start(), phone, "newsecret", false);
		assertEquals(phone, CoolSchoolApplication.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void logOutFromPersonalSpace() {
		String phone = account();
		MainActivity main = logIn(start(), phone, "secret1", true);
		// Auto-login was ticked during login, so the flag is set before logout.
		assertTrue(LoginSettings.readAutoLogin(app));
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// Idling lets the personal-space fragment of tab 4 attach, so its logout button exists.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.logout).performClick();
		// Logout clears auto-login and finishes MainActivity.
		assertFalse(LoginSettings.readAutoLogin(app));
		assertTrue(main.isFinishing());
		LoginActivity login = openNext(main, LoginActivity.class);
		assertEquals(phone, text(login, R.id.login_account));
		ShadowLooper.idleMainLooper();
		// With auto-login off, the login screen stays open and does not forward to MainActivity.
		assertFalse(login.isFinishing());
	}

	@Test
	public void firstMainStartBindsPushAndRegistersTheDevice() {
		String phone = account();
		logIn(start(), phone, "secret1", false);
		long sid = CoolSchoolApplication.getInstance().getCurrentUser().getSid();
		// Device registration runs in the background after MainActivity starts, so the server is
		// polled until it holds the device.
		TestSupport.waitFor(() -> server.device(sid) != null);
		JSONObject saved = JSONObject.parseObject(GlobalSettings.readPushJson(app));
		// The channel and user ids the app saved locally must match the ones it sent to the
		// server.
		assertEquals(saved.getString("channel_id"), server.device(sid).getString("channel_id"));
		assertEquals(saved.getString("user_id"), server.device(sid).getString("user_id"));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() throws Exception {
		// Simulates the push message broadcast. The receiver starts PushMessageService, which the
		// test then creates and runs by hand.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", "今晚八点数学直播"));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PushMessageService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// The notification's custom content view is inflated so the message text it shows can be
		// read.
		View content = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals("今晚八点数学直播", ((TextView) content.findViewById(R.id.notification_message)).getText().toString());
		// Sending the content intent opens LoginActivity, the app's launcher screen.
		shown.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------------ faults

	@Test
	public void autoLoginWithEmptyPasswordLeavesNoStuckDialog() {
		ActivityController<LoginActivity> first = start();
		// Auto-login is ticked with an account typed but no password, so the next launch has
		// nothing to log in with.
		first.get().findViewById(R.id.btn_auto_login).performClick();
		type(first.get(), R.id.login_account, "13800000002");
		first.pause().stop().destroy();
		LoginActivity next = start().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Either no dialog was ever shown or it was dismissed; a login with an empty password must
		// leave no progress dialog up.
		assertTrue(dialog == null || !dialog.isShowing());
		assertFalse(next.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** A new account (password secret1), registered through the api. */
	private static String account() {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1", 2, null);
		return phone;
	}

	private static ActivityController<LoginActivity> start() {
		// Built like a real launch with ACTION_MAIN and CATEGORY_LAUNCHER; setup() drives create,
		// start and resume and makes the window visible.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup();
	}

	/** Types the account and password, ticks auto-login if asked, taps 登录 and opens the MainActivity it starts. */
	private static MainActivity logIn(ActivityController<LoginActivity> c, String account, String password, boolean auto) {
		if (auto)
			c.get().findViewById(R.id.btn_auto_login).performClick();
		logInAgain(c.get(), account, password);
		// The login screen is closed before MainActivity is built, as it would be after the app
		// navigates away from it.
		c.pause().stop().destroy();
		return openNext(c.get(), MainActivity.class);
	}

	private static void logInAgain(LoginActivity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_psw, password);
		login.findViewById(R.id.btn_login).performClick();
		// Success is judged by the login screen finishing, which also covers the token-failure
		// path that starts no other screen.
		TestSupport.waitFor(() -> login.isFinishing());
	}
}
