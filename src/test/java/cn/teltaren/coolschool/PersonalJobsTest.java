/*
 * Exercises the personal-space, favourites and messages screens under Robolectric against the test
 * server. Each screen is opened from MainActivity's tab or from the intent a previous screen
 * recorded via shadowOf, and results are fed back with receiveResult. Some data is seeded directly
 * through ApiProxy proxies of the API interfaces before a screen reads it. Asynchronous loads are
 * awaited with TestSupport.waitFor. The helpers render list rows through the adapter's getView, so
 * rows do not have to be on screen, and they read started intents from the shared main field.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.User;

/** The personal space, favourites and messages jobs, run from their screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * Set by personalSpace or by the messages test; started intents and returned results go
	 * through it, so it must be assigned before tap is used on its lists.
	 */
	private MainActivity main;

	@Before
	public void startServer() {
		TestSupport.server(); // newUser asks for the grades before it starts the server
	}

	@Test
	public void personalSpaceShowsHeaderAndOptions() {
		User user = TestSupport.newUser(1);
		ListView options = personalSpace();
		// Row 0 is the header with the user's name, and rows 1 to 4 are the options in this fixed
		// order.
		assertEquals(user.getName(), ((TextView) row(options, 0).findViewById(R.id.txt_user_name)).getText().toString());
		assertTrue(texts(row(options, 1)).contains("我的收藏"));
		assertTrue(texts(row(options, 2)).contains("意见反馈"));
		assertTrue(texts(row(options, 3)).contains("检查更新"));
		assertTrue(texts(row(options, 4)).matches(".*清除缓存: \\d+KB.*"));
	}

	@Test
	public void editInfoChangesNameAndAvatarShownOnReturn() {
		TestSupport.newUser(1);
		ListView options = personalSpace();
		// Tapping the header starts the edit screen for a result, which is handed back to main
		// later.
		tap(options, 0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ModPerInfoActivity edit = Robolectric.buildActivity(ModPerInfoActivity.class, started.intent).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.name);
		// A name made only of a space is refused like an empty one.
		name.setText(" ");
		click(edit, "保存");
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.avatar_layout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		// The camera result is delivered as a 64×64 bitmap in the "data" extra; the upload ends
		// with a success toast.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		TestSupport.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String avatar = CoolSchoolApplication.getInstance().getCurrentUser().getAvatar();
		// The new avatar URL points into the server's files area.
		assertTrue(avatar, avatar.contains("/files/a"));

		name.setText("王小明");
		click(edit, "保存");
		TestSupport.waitFor(edit::isFinishing);
		// Passes the edit screen's result code back to main so that the header row shows the new
		// name and avatar.
		shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
		View header = row(options, 0);
		assertEquals("王小明", ((TextView) header.findViewById(R.id.txt_user_name)).getText().toString());
		// The image loader was asked to load a URI that starts with the uploaded avatar's URL.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) header.findViewById(R.id.personal)).startsWith(avatar));
	}

	@Test
	public void softwareInfoShowsNameAndInstalledVersion() {
		TestSupport.newUser(1);
		personalSpace();
		main.findViewById(R.id.person).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		SoftwareInfoActivity info = Robolectric.buildActivity(SoftwareInfoActivity.class, started).setup().get();
		assertEquals("CoolSchool", ((TextView) info.findViewById(R.id.app_name)).getText().toString());
		// The version comes from the installed package info, here 1.0.
		assertEquals("当前版本: 1.0", ((TextView) info.findViewById(R.id.app_version)).getText().toString());
		click(info, "返回");
		assertTrue(info.isFinishing());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		TestSupport.newUser(1);
		tap(personalSpace(), 2);
		CoolSchoolHelpActivity help = Robolectric.buildActivity(CoolSchoolHelpActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Submitting an empty box only shows a toast; the screen finishes only after text has been
		// sent.
		click(help, "提交");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) help.findViewById(R.id.content)).setText("希望增加夜间模式");
		click(help, "提交");
		TestSupport.waitFor(help::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdateOffersNewVersionOrSaysLatest() {
		TestSupport.newUser(1);
		ListView options = personalSpace();
		tap(options, 3);
		// The server reports 1.0.1 against the installed 1.0, so a newer version is offered with
		// its notes.
		AlertDialog found = awaitDialog();
		assertEquals("发现新版本 1.0.1\n修复了一些问题，提升了稳定性。", shadowOf(found).getMessage().toString());
		press(found, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The download link is the server root with the /m/ segment removed, plus
		// files/coolschool.apk.
		assertEquals(TestSupport.server().baseUrl().replace("/m/", "/") + "files/coolschool.apk", browser.getDataString());

		// installed 2.0.0 against the server's 1.0.1
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.0.0";
		tap(options, 3);
		assertEquals("当前版本号已经是最新", shadowOf(awaitDialog()).getMessage().toString());
	}

	@Test
	public void versionComparisonStopsAtFirstDifferingPart() throws Exception {
		// The private comparison is reached through reflection; it takes both versions already
		// split on dots.
		Method latest = PersonalSpaceFragment.class.getDeclaredMethod("isLatestVersion", String[].class, String[].class);
		latest.setAccessible(true);
		// Parts are compared as numbers and the first differing part decides, so 1.10 beats 1.9
		// and 1.3 beats 1.2.5. When one version is a prefix of the other, the first array wins
		// only if it is the longer one or they are equal: 1.2.3 vs 1.2 is true, 1.0 vs 1.0.1
		// false.
		String[][] cases = { { "2.0.0", "1.5", "true" }, { "1.3", "2.0.1", "false" }, { "1.0", "1.0.1", "false" },
				{ "1.0.1", "1.0.1", "true" }, { "1.2.3", "1.2", "true" }, { "1.10", "1.9", "true" }, { "1.1.9", "1.2", "false" },
				{ "1.3", "1.2.5", "true" } };
		for (String[] c : cases)
			assertEquals(c[0] + " vs " + c[1], Boolean.valueOf(c[2]),
					latest.invoke(new PersonalSpaceFragment(), c[0].split("\\."), c[1].split("\\.")));
	}

	@Test
	public void clearCacheAfterConfirmLowersRowSize() throws Exception {
		TestSupport.newUser(1);
		// Writes 8 KB into the cache directory so that the shown size is at least 8 and visibly
		// drops once the cache is cleared.
		File cache = new File(FileUtils.getCacheFile(RuntimeEnvironment.getApplication()), "junk.bin");
		try (FileOutputStream out = new FileOutputStream(cache)) {
			out.write(new byte[8 * 1024]);
		}
		ListView options = personalSpace();
		long before = cacheKb(options);
		assertTrue(before >= 8);
		tap(options, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否需要清除缓存？", shadowOf(confirm).getMessage().toString());
		// The negative button leaves the cache untouched; only the positive one deletes the file.
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(before, cacheKb(options));
		tap(options, 4);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(cacheKb(options) < before);
		assertFalse(cache.exists());
	}

	@Test
	public void addToFavouritesFromVideoDetailShowsSavedState() {
		TestSupport.newUser(1);
		MicroVideoDetailActivity detail = Robolectric.buildActivity(MicroVideoDetailActivity.class,
				new Intent().putExtra("uid", 1)).setup().get();
		View collect = detail.findViewById(R.id.collect);
		// The collect button appears only after the detail has loaded.
		TestSupport.waitFor(() -> collect.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.public_collected_bg, shadowOf(collect.getBackground()).getCreatedFromResId());
		collect.performClick();
		IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// Favourite type 2 is the video type here, matching the 视频 row in the type list.
		assertEquals(2, started.intent.getIntExtra("typeUid", 0));
		AddCollectDialogActivity dialog = Robolectric.buildActivity(AddCollectDialogActivity.class, started.intent).setup().get();
		EditText title = (EditText) dialog.findViewById(R.id.title);
		// The dialog pre-fills the title with the video's title; an emptied title is refused.
		assertEquals("什么是有理数", title.getText().toString());
		title.setText("");
		click(dialog, "确定");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		title.setText("数轴复习");
		click(dialog, "确定");
		TestSupport.waitFor(dialog::isFinishing);
		// A saved favourite finishes the dialog with result code 200, which is then fed back to
		// the detail screen.
		assertEquals(200, shadowOf(dialog).getResultCode());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).receiveResult(started.intent, 200, null);
		// After saving, the button's background changes from public_collected_bg to
		// public_uncollected_bg.
		TestSupport.waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.public_uncollected_bg);
	}

	@Test
	public void favouritesByTypeShowIconNameAndCount() {
		TestSupport.newUser(1);
		// favoriteAdd takes the type, then the target id and the title; code 0 means it was
		// accepted.
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(2, 1, "有理数").getCode());
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(2, 2, "数轴").getCode());
		tap(personalSpace(), 1);
		PersonalCollectActivity types = Robolectric.buildActivity(PersonalCollectActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) types.findViewById(R.id.list_view);
		// Five adapter entries, with the types shown at positions 1 to 3.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("问题 已收藏0个", texts(row(list, 1)));
		assertEquals("视频 已收藏2个", texts(row(list, 2)));
		assertEquals("直播 已收藏0个", texts(row(list, 3)));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(
				(ImageView) row(list, 2).findViewById(R.id.type_icon)).contains("/files/icon.png"));
		System.setProperty("coolschool.baseUrl", "http://127.0.0.1:1/m/"); // a later refresh fails
		((XListView) list).refresh();
		// A failed refresh shows the blank page, yet the rows already loaded stay usable.
		TestSupport.waitFor(() -> types.findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		TestSupport.server();
		tap(list, 2); // a row still shown
		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals(CollectListActivity.class.getName(), next.getComponent().getClassName());
		// The chosen type's uid and name are passed on to CollectListActivity.
		assertEquals(2, next.getIntExtra("type_uid", 0));
		assertEquals("视频", next.getStringExtra("title"));
	}

	@Test
	public void oneTypesFavouritesListAndOpenTarget() {
		TestSupport.newUser(1);
		QuestionApi questions = ApiProxy.getProxy(QuestionApi.class);
		// submit returns the new question's id as its data.
		int q1 = (Integer) questions.submit(null, null, "一元二次方程怎么解", "求根公式", "math", null).getData();
		int q2 = (Integer) questions.submit(null, null, "三角形内角和", "为什么是180度", "math", null).getData();
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(1, q1, "方程").getCode());
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(1, q2, "内角和").getCode());
		CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class,
				new Intent().putExtra("type_uid", 1).putExtra("title", "问题")).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("问题", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
		// Favourites are listed newest first, so the later q2 fills row 0 and the title is
		// followed by the save time.
		assertTrue(texts(row(lv, 0)).matches("内角和 收藏于 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		tap(lv, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(q1, next.getIntExtra("uid", 0));

		CollectListActivity lectures = Robolectric.buildActivity(CollectListActivity.class,
				new Intent().putExtra("type_uid", 3).putExtra("title", "直播")).setup().get();
		// No live-lecture favourites exist, so this list ends on the blank page.
		TestSupport.waitFor(() -> lectures.findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
	}

	@Test
	public void messagesArePagedUnreadCountedAndOpened() {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "secret1", 1, "g7");
		TestSupport.login(phone, "secret1");
		QuestionApi api = ApiProxy.getProxy(QuestionApi.class);
		// The asker posts five questions, then two fresh teacher accounts each answer all five;
		// answer ends up holding the last answer's id.
		int[] asked = new int[5];
		for (int i = 0; i < asked.length; i++)
			asked[i] = (Integer) api.submit(null, null, "问题" + i, "内容" + i, "math", null).getData();
		int answer = 0;
		for (int t = 0; t < 2; t++) {
			TestSupport.newUser(2);
			for (int q : asked)
				answer = (Integer) api.answer(q, null, null, "老师的回答").getData();
		}
		// Back as the asker, the last answer is accepted and rated 5 stars, producing the newest
		// message.
		TestSupport.login(phone, "secret1");
		assertEquals(0, api.accept(answer).getCode());
		assertEquals(0, api.appraise(answer, 5, "讲得清楚").getCode());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_dynamic_state).performClick();
		MessageDynamicListActivity list = Robolectric.buildActivity(MessageDynamicListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		TextView badge = (TextView) list.findViewById(R.id.txt_msg_num);
		// The badge counts twelve unread messages: the first page shows ten, and load-more adds
		// the other two (12 to 14 adapter entries).
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 12); // header + 10 + footer
		assertEquals("12", badge.getText().toString());
		View first = row(lv, 1);
		assertEquals("评价已提交 你对「问题4」的回答给出了 5 星评价",
				((TextView) first.findViewById(R.id.txt_title)).getText() + " " + ((TextView) first.findViewById(R.id.txt_content)).getText());
		int unreadColor = list.getResources().getColor(R.color.orange_shallow);
		// Unread rows use the orange_shallow background.
		assertEquals(unreadColor, ((ColorDrawable) first.getBackground()).getColor());
		((ViewGroup) row(lv, 11)).getChildAt(0).performClick(); // the load-more footer
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 14);

		// Tapping an unread message lowers the badge by one and opens its detail; a second tap on
		// it changes nothing.
		lv.performItemClick(first, 1, 0);
		assertEquals("11", badge.getText().toString());
		Intent open = shadowOf(list).getNextStartedActivity();
		lv.performItemClick(row(lv, 1), 1, 0); // already read: counted once
		assertEquals("11", badge.getText().toString());
		assertTrue(((ColorDrawable) row(lv, 1).getBackground()).getColor() != unreadColor);
		MessageDynamicDetailActivity detail = Robolectric.buildActivity(MessageDynamicDetailActivity.class, open).setup().get();
		assertEquals("评价已提交", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		// The detail screen loads its content behind a progress dialog.
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
		assertEquals("你对「问题4」的回答给出了 5 星评价", ((TextView) detail.findViewById(R.id.txt_content)).getText().toString());
		Object tapped = lv.getAdapter().getItem(1);
		((XListView) lv).refresh(); // the server now counts it read too
		// A refresh builds new item objects, so the wait ends when position 1 holds a different
		// object; the server's count then agrees with the local one.
		TestSupport.waitFor(() -> lv.getAdapter().getItem(1) != tapped);
		assertEquals("11", badge.getText().toString());
		assertTrue(((ColorDrawable) row(lv, 1).getBackground()).getColor() != unreadColor);
	}

	// ---------------------------------------------------------------- helpers

	/** MainActivity on the personal-space tab; returns its option list. */
	private ListView personalSpace() {
		// Tab index 4 is the fifth tab; idling the main looper runs the pending work that attaches
		// its fragment.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(R.id.options);
	}

	private long cacheKb(ListView options) {
		// Keeps only the digits of the cache row, so "清除缓存: 12KB" gives 12; any other digit in
		// that row would be included too.
		return Long.parseLong(texts(row(options, 4)).replaceAll("\\D", ""));
	}

	private static AlertDialog awaitDialog() {
		// Skips the progress dialog that shows while a check runs; resetting afterwards makes the
		// next call wait for a new dialog instead of returning this one again.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the button's click listener and what it posts run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh view on every call, so each call
		// shows the current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** The non-empty texts of a row, joined by spaces. */
	private static String texts(View view) {
		// Unlike ExamJobsTest.texts, visibility is not checked, and a TextView's text is returned
		// even if empty.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty())
					out.append(out.length() == 0 ? "" : " ").append(t);
			}
		return out.toString();
	}
}
