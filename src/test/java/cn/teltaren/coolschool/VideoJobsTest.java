/*
 * Drives the video screens as a logged-in student against the backend: each test opens
 * MainActivity on one tab, waits for asynchronous loads with waitFor, taps rows or buttons, and
 * follows the intents those taps start into the next screen. Row positions passed to the list
 * adapters count the list's header rows, so position 1 is usually the first wrapped row. Waits on
 * a reload compare the identity of the wrapped adapter, because a refresh installs a new one while
 * the old one already shows the expected count. Two tests point the base URL at an unreachable
 * address and call TestSupport.server() to restore it.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.TestSupport.latestPopup;
import static cn.teltaren.coolschool.TestSupport.openNext;
import static cn.teltaren.coolschool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.LetterIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.teltaren.coolschool.api.FavoriteApi;
import cn.teltaren.coolschool.model.VideoCategory;
import me.maxwin.view.XListView;

/** Live lectures, video subjects, lessons and videos, run from their tabs against the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	/**
	 * Runs before every test, so each test starts with a fresh type 1 account logged in and the
	 * application's subjects and grades loaded.
	 */
	@Before
	public void logIn() {
		TestSupport.newUser(1);
	}

	/**
	 * Builds a new MainActivity on each call. The tab is picked by the fragment's class name as
	 * its tag, and the pending transaction is run at once so findFragmentByTag can find the
	 * fragment.
	 */
	private static <F extends Fragment> F tab(Class<F> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(type.getName());
		main.getSupportFragmentManager().executePendingTransactions();
		return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getName()));
	}

	/**
	 * Builds a fresh row with no view to reuse, so the bound text can be read without a layout
	 * pass.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the wrapped adapter itself, not its count, so callers can also check whether a
	 * reload replaced it.
	 */
	private static Adapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens lecture 1 (中考数学冲刺) from the live tab and waits for its rows. */
	private static MicroLiveVideoDetailActivity lecture() {
		// The live list shows three data rows; position 1 is the first of them, just after the
		// header, and the detail list's five rows must be loaded before the caller reads them.
		LiveVideoFragment live = tab(LiveVideoFragment.class);
		XListView list = (XListView) live.getView().findViewById(R.id.list_view);
		waitFor(() -> rows(list).getCount() == 3);
		list.performItemClick(null, 1, 0);
		MicroLiveVideoDetailActivity detail = openNext(live.getActivity(), MicroLiveVideoDetailActivity.class);
		waitFor(() -> rows((ListView) detail.findViewById(R.id.livevideos)).getCount() == 5);
		return detail;
	}

	@Test
	public void browseLiveLectures() {
		XListView list = (XListView) tab(LiveVideoFragment.class).getView().findViewById(R.id.list_view);
		waitFor(() -> rows(list).getCount() == 3);
		assertEquals("中考数学冲刺", text(list, 1, R.id.title));
		assertEquals("正在直播", text(list, 1, R.id.state));
		assertEquals("即将热播", text(list, 2, R.id.state));
		assertEquals("即将在 2025-02-01 20:00 热播", text(list, 2, R.id.imformation));
		assertEquals("可直接播放视频观看", text(list, 3, R.id.imformation));
		Adapter before = rows(list);
		// The count is 3 both before and after, so the wait also checks that the wrapped adapter
		// has been replaced, which shows the refresh finished.
		list.refresh();
		waitFor(() -> rows(list) != before && rows(list).getCount() == 3);
	}

	@Test
	public void openLecture() {
		MicroLiveVideoDetailActivity detail = lecture();
		ListView list = (ListView) detail.findViewById(R.id.livevideos);
		// Positions 1 to 5 are the five wrapped rows seen in these tests: the lecture header, the
		// three lessons with the top one first, and the tips row.
		View header = list.getAdapter().getView(1, null, list);
		assertEquals("中考数学冲刺", ((TextView) header.findViewById(R.id.video_name)).getText().toString());
		assertEquals("王老师", ((TextView) header.findViewById(R.id.teacher_name)).getText().toString());
		assertEquals("数学高级教师，教龄十五年。", ((TextView) header.findViewById(R.id.long_lesson_introduce)).getText().toString());
		// Each tap on the layout flips the fold label, so two taps bring it back to the first
		// text.
		header.findViewById(R.id.more_layout).performClick();
		assertEquals("收起", ((TextView) header.findViewById(R.id.fold)).getText().toString());
		header.findViewById(R.id.more_layout).performClick();
		assertEquals("更多", ((TextView) header.findViewById(R.id.fold)).getText().toString());
		ViewTreeObserver vto = list.getViewTreeObserver(); // the shown header, bound again: no pre-draw listener piles up
		// The first dispatch runs any listener already pending, so the size read next is the
		// settled count.
		vto.dispatchOnPreDraw();
		// The listener list is a private field of ViewTreeObserver, so it is reached by
		// reflection.
		Object preDraw = ReflectionHelpers.getField(vto, "mOnPreDrawListeners");
		int before = ReflectionHelpers.callInstanceMethod(preDraw, "size");
		// The child showing position 1 sits at index 1 minus the first visible position; passing
		// it as the view to reuse makes the adapter bind the same header again.
		list.getAdapter().getView(1, list.getChildAt(1 - list.getFirstVisiblePosition()), list);
		vto.dispatchOnPreDraw();
		assertEquals(before, (int) ReflectionHelpers.callInstanceMethod(preDraw, "size"));
		assertEquals("2.二次函数压轴题", text(list, 2, R.id.livelesson_name)); // top first
		assertEquals("1.几何综合题", text(list, 3, R.id.livelesson_name));
		assertTrue(text(list, 5, R.id.tips).startsWith("请使用PC前往http://live.example.com/1001,"));
	}

	@Test
	public void playLectureItem() {
		MicroLiveVideoDetailActivity detail = lecture();
		ListView list = (ListView) detail.findViewById(R.id.livevideos);
		// A row tap opens a popup whose btn_take_photo button is the play action.
		list.performItemClick(null, 4, 0); // 3.动点问题, no src
		PopupWindow menu = latestPopup();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// A row without a source gets an alert and starts no activity.
		assertEquals("该视频暂时不支持点播！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(detail).getNextStartedActivity());
		list.performItemClick(null, 2, 0); // top item, with src
		latestPopup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("src").endsWith("files/lesson.mp4"));
		PopupWindow last = latestPopup();
		// The popup is compared by identity: an unchanged last popup shows that the tips row
		// opened none.
		list.performItemClick(null, 5, 0); // tips row: no menu
		assertSame(last, latestPopup());
	}

	@Test
	public void scanLectureCode() throws Exception {
		MicroLiveVideoDetailActivity detail = lecture();
		// The permission is granted before the scanner opens, so it can reach the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("无效的二维码", scan(detail, "COOL-HELLO-42"));
		assertEquals("签到成功", scan(detail, "1001"));
	}

	/** Opens the scanner from the lecture header, shows its camera a QR code of text and returns the toast. */
	private static String scan(MicroLiveVideoDetailActivity detail, String text) throws Exception {
		ListView list = (ListView) detail.findViewById(R.id.livevideos);
		list.getAdapter().getView(1, null, list).findViewById(R.id.video_image).performClick();
		MipcaActivityCapture scan = openNext(detail, MipcaActivityCapture.class);
		// surfaceCreated is called by hand, which gives the scanner the chance to open its camera
		// and start the preview.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		// The scanner keeps its camera in a private field; its preview size sets the frame to
		// draw.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// side leaves a 10-pixel margin on each side of the shorter edge: on a 640×480 preview,
		// side is 460.
		int w = size.width, h = size.height, side = Math.min(w, h) - 20;
		// A YUV 4:2:0 frame holds a w×h luminance plane followed by half as many chroma bytes;
		// 640×480 gives 460800 bytes. The code is drawn into the luminance plane only.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 200);
		// A copy is passed, so the code drawn into frame afterwards cannot reach this first
		// buffer; a blank frame must leave the scanner open.
		shadowOf(camera).invokePreviewCallback(frame.clone()); // nothing to read yet
		assertFalse(scan.isFinishing());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// Each dark module (x, y) is written at row y + 10, column x + 10 of the luminance plane;
		// on a 640-wide frame, module (0, 0) lands at index 10 × 640 + 10 = 6410.
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (code.get(x, y))
					frame[(y + 10) * w + x + 10] = 16;
		shadowOf(camera).invokePreviewCallback(frame);
		// The scanner finishes once it has read a code, and the toast it leaves is what the caller
		// compares.
		waitFor(scan::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseVideoSubjects() {
		SubjectListFragment subjects = tab(SubjectListFragment.class);
		XListView list = (XListView) subjects.getView().findViewById(R.id.subject_list);
		assertEquals("微视频", ((TextView) subjects.getView().findViewById(R.id.title)).getText().toString());
		// No wait is needed here: the rows are already there when the tab is created, and only the
		// refresh below is asynchronous.
		assertEquals(4, rows(list).getCount());
		Adapter before = rows(list);
		list.refresh();
		waitFor(() -> rows(list) != before);
		assertEquals("物理", text(list, 3, R.id.subject_name));
		// Position 0 is the list's own header row; the data rows start at 1.
		list.performItemClick(null, 0, 0); // the header row opens nothing
		assertNull(shadowOf(subjects.getActivity()).getNextStartedActivity());
		list.performItemClick(null, 3, 0);
		Intent lessons = shadowOf(subjects.getActivity()).getNextStartedActivity();
		assertEquals("physics", lessons.getStringExtra("lesson_uid"));
		assertEquals("物理", lessons.getStringExtra("subject_name"));
	}

	@Test
	public void subjectLessons() {
		SubjectListFragment subjects = tab(SubjectListFragment.class);
		((ListView) subjects.getView().findViewById(R.id.subject_list)).performItemClick(null, 1, 0);
		MicroLessonActivity lessons = openNext(subjects.getActivity(), MicroLessonActivity.class);
		assertEquals("数学课程", ((TextView) lessons.findViewById(R.id.subject_name)).getText().toString());
		ListView list = (ListView) lessons.findViewById(R.id.lessons);
		waitFor(() -> rows(list).getCount() == 5);
		// The lessons list mixes letter heading rows with lesson rows; its five wrapped rows are
		// two headings and three lessons.
		assertEquals("S", text(list, 1, R.id.indexTv));
		assertEquals("三角形", text(list, 2, R.id.lesson_name));
		assertEquals("1个课件", text(list, 2, R.id.video_count));
		assertEquals("Y", text(list, 3, R.id.indexTv));
		assertEquals("有理数", text(list, 4, R.id.lesson_name));
		// A heading row is disabled, so tapping it starts nothing.
		assertFalse(list.getAdapter().isEnabled(1));
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(lessons).getNextStartedActivity());
		((EditText) lessons.findViewById(R.id.search_edt)).setText("方程");
		// The filter runs as the text changes, with no wait: one lesson matches, and no heading
		// row is left with it.
		assertEquals(1, rows(list).getCount());
		assertEquals("一元一次方程", text(list, 1, R.id.lesson_name));
		((EditText) lessons.findViewById(R.id.search_edt)).setText("");
		assertEquals(5, rows(list).getCount());
		// a one-character name heads its own letter; two names share the head SX
		List<VideoCategory> data = Arrays.asList(new VideoCategory("诗"), new VideoCategory("数学"), new VideoCategory("书写"));
		List<String> shown = new ArrayList<>();
		for (VideoCategory c : LetterIndexer.sortList(LetterIndexer.sortIndex(data), data))
			shown.add(c.getName());
		// All three names share one "S" heading and keep their input order beneath it.
		assertEquals(Arrays.asList("S", "诗", "数学", "书写"), shown);
	}

	@Test
	public void lessonVideosPlay() {
		SubjectListFragment subjects = tab(SubjectListFragment.class);
		((ListView) subjects.getView().findViewById(R.id.subject_list)).performItemClick(null, 1, 0);
		MicroLessonActivity lessons = openNext(subjects.getActivity(), MicroLessonActivity.class);
		ListView lessonList = (ListView) lessons.findViewById(R.id.lessons);
		waitFor(() -> rows(lessonList).getCount() == 5);
		// Position 4 is the second lesson, under the second heading.
		lessonList.performItemClick(null, 4, 0);
		MicroLessonDetailActivity lesson = openNext(lessons, MicroLessonDetailActivity.class);
		assertEquals("有理数", ((TextView) lesson.findViewById(R.id.lesson_name)).getText().toString());
		ListView list = (ListView) lesson.findViewById(R.id.videos);
		waitFor(() -> rows(list).getCount() == 3);
		assertEquals("有理数的加减法", text(list, 3, R.id.video_name));
		// Position 1 of the lesson's list shows the lesson itself and is not playable; position 3
		// is a video.
		list.performItemClick(null, 1, 0); // the lesson's own row plays nothing
		assertNull(shadowOf(lesson).getNextStartedActivity());
		list.performItemClick(null, 3, 0);
		VideoPlayActivity play = openNext(lesson, VideoPlayActivity.class);
		assertFalse(play.isFinishing());
		assertTrue(shadowOf((VideoView) play.findViewById(R.id.video_view)).getVideoURIString().endsWith("files/lesson.mp4"));
		// A video without a source is refused: callers such as this list pass src unchecked.
		Activity empty = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("src", "")).setup().get();
		assertTrue(empty.isFinishing());
		assertEquals("该视频暂时不支持点播！", ShadowToast.getTextOfLatestToast());
	}

	/** A favourite video opened from the favourites list. */
	private static MicroVideoDetailActivity favouriteVideo() {
		// The favourite is added through the api first, with the same type (2) that the favourites
		// screen is then opened with as type_uid.
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteAdd(2, 3, "解一元一次方程").getCode());
		CollectListActivity favourites = Robolectric.buildActivity(CollectListActivity.class,
				new Intent().putExtra("type_uid", 2).putExtra("title", "视频")).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.list_view);
		// This list has no header wrapper, so the plain adapter's count is used and row 0 is the
		// first favourite.
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		MicroVideoDetailActivity video = openNext(favourites, MicroVideoDetailActivity.class);
		waitFor(() -> rows((ListView) video.findViewById(R.id.video_detail)).getCount() == 1);
		return video;
	}

	@Test
	public void videoDetail() {
		MicroVideoDetailActivity video = favouriteVideo();
		ListView list = (ListView) video.findViewById(R.id.video_detail);
		// Row 1 is the video's details; the six fields are read in the order of ids and compared
		// as one list.
		View row = list.getAdapter().getView(1, null, list);
		String[] shown = new String[6];
		int[] ids = { R.id.teacher_name, R.id.video_time, R.id.keyword, R.id.difficult, R.id.key_poiont, R.id.introcude };
		for (int i = 0; i < ids.length; i++)
			shown[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
		assertEquals(Arrays.asList("王老师", "时长  12分钟", "方程", "去分母", "解方程步骤", "五步解方程。"), Arrays.asList(shown));
		// The view count changes from run to run, so only its form is checked.
		assertTrue(((TextView) row.findViewById(R.id.views)).getText().toString().matches("\\d+人看过"));
		row.findViewById(R.id.preview).performClick();
		assertTrue(shadowOf(video).getNextStartedActivity().getStringExtra("src").endsWith("files/lesson.mp4"));
	}

	private static int shownState(Button collect) {
		// Robolectric records the resource id each drawable was inflated from; the button's
		// background id tells which state it shows.
		return shadowOf(collect.getBackground()).getCreatedFromResId();
	}

	/** Adds through AddCollectDialogActivity (result 200, then reload) or removes after the confirm. */
	private static void toggleFavourite(Activity detail) {
		Button collect = (Button) detail.findViewById(R.id.collect);
		// When the button shows public_collected_bg, a tap takes the add path, and after the add
		// it shows public_uncollected_bg; the other background takes the remove path.
		if (shownState(collect) == R.drawable.public_collected_bg) {
			collect.performClick();
			// The tap starts the dialog for a result; its intent is taken from the queue and the
			// dialog is built from it by hand.
			Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
			AddCollectDialogActivity dialog = Robolectric.buildActivity(AddCollectDialogActivity.class, add).setup().get();
			ArrayList<View> ok = new ArrayList<>();
			dialog.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
			// A width of 0 here would mean the weighted layout did not size the button.
			assertTrue(ok.get(0).getWidth() > 0); // 0px wide in the layout, sized by its weight
			ok.get(0).performClick();
			waitFor(dialog::isFinishing);
			assertEquals(200, shadowOf(dialog).getResultCode());
			// The result is handed back to the detail screen by hand, since the dialog and the
			// detail screen are built separately.
			shadowOf(detail).receiveResult(add, 200, null);
			waitFor(() -> shownState(collect) == R.drawable.public_uncollected_bg);
		} else {
			collect.performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否需要取消收藏？", shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> shownState(collect) == R.drawable.public_collected_bg);
			assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void favouriteLectureAndVideo() {
		MicroLiveVideoDetailActivity lecture = lecture();
		toggleFavourite(lecture);
		// After the first toggle on the lecture, the type 3 favourites list holds exactly one
		// entry; the second toggle removes it again.
		assertEquals(1, ApiProxy.getProxy(FavoriteApi.class).favoriteItems(3).getData().size());
		toggleFavourite(lecture);
		MicroVideoDetailActivity video = favouriteVideo();
		// The video is already a favourite from favouriteVideo, so this toggle takes the remove
		// path.
		toggleFavourite(video); // adding a video: PersonalJobsTest.addToFavouritesFromVideoDetailShowsSavedState
		// Both favourite types end empty, showing that each removal reached the server.
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteItems(3).getData().size());
		assertEquals(0, ApiProxy.getProxy(FavoriteApi.class).favoriteItems(2).getData().size());
	}

	@Test
	public void failedLoadsLeaveNothingThatCrashes() {
		LiveVideoFragment live = tab(LiveVideoFragment.class);
		XListView list = (XListView) live.getView().findViewById(R.id.list_view);
		waitFor(() -> rows(list).getCount() == 3);
		// Port 1 on the loopback address is used so every call fails to connect.
		System.setProperty("coolschool.baseUrl", "http://127.0.0.1:1/m/"); // the network fails
		list.refresh();
		waitFor(() -> live.getView().findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		// After the failed reload the old rows are still on screen, and tapping one still starts
		// the detail screen with uid 1.
		list.performItemClick(null, 1, 0); // a row still shown
		Intent open = shadowOf(live.getActivity()).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("uid", 0));
		// Restores the working base URL so the detail screen can load before the next failure.
		TestSupport.server();
		// The detail screen is built from the intent the stale row started.
		MicroLiveVideoDetailActivity lecture = Robolectric.buildActivity(MicroLiveVideoDetailActivity.class, open).setup().get();
		View collect = lecture.findViewById(R.id.collect);
		waitFor(() -> collect.getVisibility() == View.VISIBLE);
		System.setProperty("coolschool.baseUrl", "http://127.0.0.1:1/m/");
		((XListView) lecture.findViewById(R.id.livevideos)).refresh();
		// A failed reload must hide the collect button.
		waitFor(() -> collect.getVisibility() == View.GONE); // no favourite target left to tap
		TestSupport.server();
		// A uid the server does not hold: the screen must show its blank page, its toast, and no
		// collect button.
		MicroVideoDetailActivity missing = Robolectric.buildActivity(MicroVideoDetailActivity.class,
				new Intent().putExtra("uid", 999)).setup().get();
		waitFor(() -> missing.findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, missing.findViewById(R.id.collect).getVisibility());
	}
}
