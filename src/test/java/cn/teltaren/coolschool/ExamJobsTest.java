/*
 * Drives the micro-exam screens under Robolectric. The exams tab of MainActivity lists subjects, a
 * tapped subject leads to MicroExamListActivity, and a tapped exam leads to
 * MicroExamDetailActivity, each built by hand from the intent the previous screen recorded. The
 * helpers walk the rendered view tree, so assertions see only visible texts, in child order.
 * Screens load asynchronously, so every step is followed by TestSupport.waitFor. Detail tests
 * first pick a mode in the popup chooser, then move between questions, tick options, submit and
 * read the score band. The last two tests check RichTextParser's handling of line breaks and
 * images.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.TestSupport.latestPopup;
import static cn.teltaren.coolschool.TestSupport.rows;
import static cn.teltaren.coolschool.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.teltaren.coolschool.widget.ExamQuetionLayout;
import cn.teltaren.coolschool.widget.RichTextParser;

import com.quarivio.widget.CircleProgressBar;
import com.quarivio.widget.ImageGalleryActivity;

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

/** The exam jobs, from the exams tab of MainActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/**
	 * Runs before every test, so each screen loads while signed in as a user newly made by
	 * TestSupport.
	 */
	@Before
	public void logIn() {
		TestSupport.newUser(1);
	}

	/** Visible texts under a view, in drawing order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Recursion stops at any view that is not VISIBLE, so neither it nor its children
		// contribute; INVISIBLE views are skipped as well as GONE ones.
		if (v.getVisibility() != View.VISIBLE) return out;
		// Empty texts are dropped, so an index such as get(0) in the tests means the first
		// non-empty visible text; buttons are TextViews, so their labels count too.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		// Children are visited by index, which gives the order used by the list assertions below.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The exams tab's subject list. */
	static ListView examsTab() {
		// Tab index 3 is the fourth tab; the subject list exists only once that tab's fragment is
		// attached, hence the wait before the lookup.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		TestSupport.waitFor(() -> main.findViewById(R.id.subject_list) != null);
		return (ListView) main.findViewById(R.id.subject_list);
	}

	/** Taps the row showing `label` and returns the started activity's intent. */
	static Intent tapRow(ListView list, String label) {
		// Polls because the list fills asynchronously; rowOf looks only at attached children, so
		// the label must be on a row that is currently laid out.
		TestSupport.waitFor(() -> rowOf(list, label) != null);
		View row = rowOf(list, label);
		// The child index can differ from the adapter position, for instance when header rows
		// exist, so the row view is mapped back to its position and id before the click.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		// Reads the intent recorded by the activity that hosts the list; each call consumes one
		// recorded intent.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/**
	 * Returns the first attached row whose visible texts contain the label exactly, or null so
	 * that callers can poll on it.
	 */
	static View rowOf(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
		return null;
	}

	/** Exams tab → subject → exam list → exam; the chooser is left open. */
	static MicroExamDetailActivity openExam(String subject, String exam) {
		Intent list = tapRow(examsTab(), subject);
		Activity examList = Robolectric.buildActivity(MicroExamListActivity.class, list).setup().get();
		Intent detail = tapRow((ListView) examList.findViewById(R.id.template_lv), exam);
		return Robolectric.buildActivity(MicroExamDetailActivity.class, detail).setup().get();
	}

	/** Once the first load shows, picks a mode in the chooser and waits until the reload shows question 1. */
	static ExamQuetionLayout choose(MicroExamDetailActivity a, String mode) {
		ScrollView sv = (ScrollView) a.findViewById(R.id.sv_exam);
		// Waits until the chooser popup shows, the first load has put a question into the scroll
		// view and the progress layout is gone; the reload awaited below is then the one the
		// chosen mode triggers.
		TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing() && sv.getChildCount() > 0
				&& a.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		// The current question view is kept so the wait below can recognise the reload by identity
		// rather than by content.
		View before = sv.getChildAt(0);
		// The chooser reuses the photo-picker button ids; their labels carry the mode names, so
		// only the button whose text equals mode is clicked. An unknown mode clicks nothing.
		for (int id : new int[] { R.id.btn_take_photo, R.id.btn_pick_photo }) {
			Button b = (Button) latestPopup().getContentView().findViewById(id);
			if (b.getText().toString().equals(mode)) b.performClick();
		}
		// The reload is complete when the scroll view holds a different first child and the
		// progress layout is hidden again.
		TestSupport.waitFor(() -> sv.getChildCount() > 0 && sv.getChildAt(0) != before
				&& a.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		return current(a);
	}

	/**
	 * The scroll view's only child is the question currently displayed; it is replaced on every
	 * move.
	 */
	static ExamQuetionLayout current(Activity a) {
		return (ExamQuetionLayout) ((ScrollView) a.findViewById(R.id.sv_exam)).getChildAt(0);
	}

	/**
	 * Option is zero-based (0 is A, 1 is B). Clicking the box toggles it, so a second tick on the
	 * same option clears it, which scoreBandsAndScoringRule relies on.
	 */
	static void tick(Activity a, int option) {
		current(a).getOptionGroup().getOptions().get(option).getCheckBox().performClick();
	}

	@Test
	public void examSubjectsAndRefresh() {
		ListView list = examsTab();
		// Waits for the last expected subject so the whole first load is in place before reading
		// the texts.
		TestSupport.waitFor(() -> rowOf(list, "物理") != null);
		List<String> shown = texts(list);
		assertEquals("微测验", ((TextView) list.getRootView().findViewById(R.id.title)).getText().toString());
		assertTrue(shown.containsAll(Arrays.asList("数学", "英语", "物理")));
		// Only subjects that have exams are listed, so this subject is absent.
		assertFalse(shown.contains("语文"));
		((me.maxwin.view.XListView) list).refresh();
		// After a pull-to-refresh, the list header shows the last-update label.
		TestSupport.waitFor(() -> texts(list).toString().contains("上次更新时间"));
		Intent it = tapRow(list, "英语");
		assertEquals(MicroExamListActivity.class.getName(), it.getComponent().getClassName());
		// The tapped subject's id is passed on as the subject_sid extra.
		assertEquals("english", it.getStringExtra("subject_sid"));
	}

	@Test
	public void subjectExamsPagedRefreshAndMore() {
		Activity a = Robolectric.buildActivity(MicroExamListActivity.class, tapRow(examsTab(), "物理")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.template_lv);
		TestSupport.waitFor(() -> rowOf(list, "光的反射") != null);
		assertEquals("物理测试", text(a, R.id.subject_name));
		// Index 0 of a row is its participant count, so the exam title follows at index 1.
		assertTrue(texts(rowOf(list, "光的反射")).get(0).matches("\\d+人参与"));
		assertEquals(10, rows(list));
		// Builds the last adapter entry directly, as if scrolled to the end, because the footer
		// need not be attached.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list); // scrolled to the end
		assertEquals(Arrays.asList("查看更多"), texts(footer));
		((ViewGroup) footer).getChildAt(0).performClick();
		// Load-more adds one row (10 become 11), and the footer still offers more afterwards.
		TestSupport.waitFor(() -> rows(list) == 11 && texts(footer).contains("查看更多"));
		// Index 1 of the row is its title, since index 0 is the participant count.
		assertEquals("牛顿定律练习", texts(list.getAdapter().getView(11, null, list)).get(1));
		((me.maxwin.view.XListView) list).refresh();
		// A refresh reloads only the first page, dropping the extra row.
		TestSupport.waitFor(() -> rows(list) == 10);
		Intent it = tapRow(list, "光的反射");
		// The exam's uid and title travel to the detail screen as extras.
		assertEquals(14, it.getIntExtra(MicroExamDetailActivity.EXTRA_EXAM_UID, 0));
		assertEquals("光的反射", it.getStringExtra(MicroExamDetailActivity.EXTRA_TITLE));
	}

	@Test
	public void takeExamOneQuestionAtATime() {
		MicroExamDetailActivity a = openExam("数学", "有理数单元测试");
		// Review mode shows answers and videos, unlike exam mode.
		ExamQuetionLayout q1 = choose(a, "复习模式");
		assertEquals("有理数单元测试", text(a, R.id.txt_title));
		assertEquals("第1题/共3题", text(a, R.id.btn_crt_sub));
		assertEquals("1、下列各数中，是负数的是[单选]", texts(q1).get(0).trim());
		a.findViewById(R.id.btn_pre_sub).performClick();
		// Moving back from question 1 is refused with a toast and the counter stays put.
		assertEquals("已经到了第一题", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_nxt_sub).performClick();
		assertEquals("第2题/共3题", text(a, R.id.btn_crt_sub));
		assertEquals("2、下列计算正确的有[多选]", texts(current(a)).get(0).trim());
		// Ticks A and B on the multiple-choice question; the answer list below reports them as
		// "A、B".
		tick(a, 0);
		tick(a, 1);
		a.findViewById(R.id.btn_nxt_sub).performClick();
		assertEquals("3、-5的相反数是____[填空]", texts(current(a)).get(0).trim());
		a.findViewById(R.id.btn_nxt_sub).performClick();
		assertEquals("已经到了最后一题", ShadowToast.getTextOfLatestToast());
		// Tapping the counter opens a dialog listing each question as its number followed by its
		// ticked letters.
		a.findViewById(R.id.btn_crt_sub).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = list.getListView();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) shown.add(items.getAdapter().getItem(i).toString());
		// "未选择" marks a question with nothing ticked, and the fill-in question is reported as
		// unsupported.
		assertEquals(Arrays.asList("1.未选择", "2.A、B", "3.暂不支持题型"), shown);
		items.performItemClick(items.getChildAt(0), 0, 0);
		assertEquals("第1题/共3题", text(a, R.id.btn_crt_sub));
		// Jumping back returns the very same layout instance, so question views and their ticks
		// are kept, not rebuilt.
		assertTrue(current(a) == q1);
	}

	@Test
	public void answerExplanationAndVideos() {
		MicroExamDetailActivity a = openExam("数学", "有理数单元测试");
		ExamQuetionLayout q = choose(a, "复习模式");
		// In a question layout, child 0 is the stem, child 2 the answer panel and child 3 the
		// related-videos panel.
		ViewGroup explain = (ViewGroup) q.getChildAt(2), videos = (ViewGroup) q.getChildAt(3);
		assertEquals(Arrays.asList("显示答案"), texts(explain));
		// The panel's first child is the show-answer button; clicking it adds the correct answer
		// and the explanation.
		explain.getChildAt(0).performClick();
		assertEquals(Arrays.asList("正确答案:B", "小于0的数是负数，-2<0。"), trim(texts(explain)));
		assertEquals(Arrays.asList("显示相关视频"), texts(videos));
		videos.performClick();
		assertEquals(Arrays.asList("什么是有理数"), texts(videos));
		// Once the panel is expanded, child 2 is the video entry, and tapping it starts
		// VideoPlayActivity with the video's src.
		videos.getChildAt(2).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("src").endsWith("lesson.mp4"));
		a.findViewById(R.id.btn_crt_sub).performClick(); // question 3's related video has no source yet
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 2 in the answer-list dialog jumps to question 3.
		items.performItemClick(items.getChildAt(2), 2, 2);
		LinearLayout none = (LinearLayout) current(a).getChildAt(3);
		none.performClick();
		none.getChildAt(2).performClick();
		assertEquals("暂无视频可用", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Explanation texts carry surrounding whitespace, so they are compared after trimming.
	 */
	static List<String> trim(List<String> l) {
		List<String> out = new ArrayList<String>();
		for (String s : l) out.add(s.trim());
		return out;
	}

	@Test
	public void chooseModeSubmitAndRetest() {
		MicroExamDetailActivity a = openExam("数学", "有理数单元测试");
		TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		Button exam = (Button) latestPopup().getContentView().findViewById(R.id.btn_take_photo);
		Button review = (Button) latestPopup().getContentView().findViewById(R.id.btn_pick_photo);
		assertEquals("考试模式", exam.getText().toString());
		assertEquals("复习模式", review.getText().toString());
		assertTrue(exam.isShown() && review.isShown());
		// Each question is worth 10 points, three questions give 30. Question 2 needs both A and
		// B, so ticking A alone scores nothing: 10 + 0 + 10 = 20.
		ExamQuetionLayout q1 = choose(a, "考试模式"); // after the first load: the reload must not double the count
		assertFalse(latestPopup().isShowing());
		assertEquals("第1题/共3题", text(a, R.id.btn_crt_sub));
		// Exam mode hides the answer panel, child 2.
		assertEquals(View.GONE, q1.getChildAt(2).getVisibility()); // no answers in exam mode
		Button submit = (Button) a.findViewById(R.id.btn_submit);
		assertTrue(submit.isShown());
		assertEquals("提交", submit.getText().toString());
		tick(a, 1); // right
		a.findViewById(R.id.btn_nxt_sub).performClick();
		tick(a, 0); // one of two: wrong
		a.findViewById(R.id.btn_nxt_sub).performClick();
		tick(a, 0); // right
		submit.performClick();
		assertEquals(Arrays.asList("共3题, 共30分", "恭喜您，在本次测试中，您获得了", "20", "请继续努力。", "重新测试"),
				texts(a.findViewById(R.id.rl_exam_result)));
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.rl_exam_result)).getChildAt(0)).getChildAt(4).performClick();
		assertFalse(a.findViewById(R.id.rl_exam_result).isShown());
		assertEquals("第1题/共3题", text(a, R.id.btn_crt_sub));
		assertTrue(current(a) == q1);
		a.findViewById(R.id.btn_crt_sub).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Retest cleared the ticks, so question 2 is back to unanswered, and submitting now scores
		// 0.
		assertEquals("2.未选择", items.getAdapter().getItem(1).toString());
		submit.performClick();
		assertEquals("0", text(a, R.id.txt_score));
		// Rebuilding from the same intent shows the chooser again.
		MicroExamDetailActivity again = Robolectric.buildActivity(MicroExamDetailActivity.class, a.getIntent()).setup().get();
		// latestPopup may still be the previous activity's chooser, so the wait also checks that
		// the popup belongs to the new activity.
		TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing() && latestPopup().getContentView().getContext() == again);
		latestPopup().getContentView().findViewById(R.id.btn_cancel).performClick(); // cancel closes the screen
		assertTrue(again.isFinishing());
	}

	/** Bands below 40 %, 60 %, 80 % of the total, else; a question scores only when exactly its correct options are ticked. */
	@Test
	public void scoreBandsAndScoringRule() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MicroExamDetailActivity.class)
				.putExtra(MicroExamDetailActivity.EXTRA_EXAM_UID, 3); // 牛顿定律练习: single choice B, fill-in A; 10 points each
		MicroExamDetailActivity a = Robolectric.buildActivity(MicroExamDetailActivity.class, it).setup().get();
		choose(a, "考试模式");
		String[][] expected = { { "0", "太糟糕了，您在本次测试中只获得了", "请再认真做一遍！" },
				{ "10", "不理想哦，在本次测试中，您只获得了", "回头好好复习吧。" },
				{ "10", "不理想哦，在本次测试中，您只获得了", "回头好好复习吧。" },
				{ "20", "太棒了，在本次测试中，你获得了", "请再接再励。" } };
		// Ticks persist between submits: 0/20 is under 40 %; B alone on Q1 gives 10/20 = 50 %
		// (under 60 %); A and B on Q1 void it while Q2 is right, still 10; clearing A on Q1 gives
		// 20/20.
		for (int step = 0; step < 4; step++) {
			if (step == 1) tick(a, 1); // Q1 right
			// onNxtSub and onPreSub are called directly with a null view, as the buttons would.
			if (step == 2) { tick(a, 0); a.onNxtSub(null); tick(a, 0); } // Q1 one too many (void), Q2 right
			if (step == 3) { a.onPreSub(null); tick(a, 0); } // Q1 right again
			a.findViewById(R.id.btn_submit).performClick();
			assertEquals(Arrays.asList(expected[step]),
					Arrays.asList(text(a, R.id.txt_score), text(a, R.id.txt_comment), text(a, R.id.txt_suggest)));
		}
	}

	/** Line breaks survive; an image that fails to load is left out and the next [image] keeps its own picture. */
	@Test
	public void richTextKeepsLineBreaksAndImageOrder() {
		// File URLs sit beside the API path on the same server, so they are derived by swapping
		// the path segment.
		String files = TestSupport.server().baseUrl().replace("/m/", "/files/");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Images are paired with [image] markers in order; the first URL does not load and the
		// second does.
		Spanned text = RichTextParser.parse2Span(a, "上\n[image]中\n[image]下", Arrays.asList(files + "missing.png", files + "cover.png"),
				null, new CircleProgressBar(a));
		// The failed marker vanishes, the loaded image takes a single placeholder character, and
		// every line, the last included, ends with a newline.
		assertEquals("上\n中\nI下\n", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		// The one clickable span opens the gallery on cover.png, showing that the second marker
		// did not take the failed first URL.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(new TextView(a));
		assertEquals(files + "cover.png", shadowOf(a).getNextStartedActivity().getStringArrayExtra(ImageGalleryActivity.EXTRA_IMAGES)[0]);
	}

	@Test
	public void richTextImageAndLineBreaks() {
		MicroExamDetailActivity a = openExam("物理", "光的反射");
		ExamQuetionLayout q = choose(a, "复习模式");
		TextView stem = (TextView) q.getChildAt(0);
		Spanned text = (Spanned) stem.getText();
		// The stem keeps its line break, and the image placeholder comes before the question-type
		// tag.
		assertEquals("1、如图，一束光射到平面镜上。\n入射角为30°，反射角为I[单选]\n", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(stem);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		String[] images = gallery.getStringArrayExtra(ImageGalleryActivity.EXTRA_IMAGES);
		assertTrue(images.length == 1 && images[0].endsWith("cover.png"));
		// The gallery screen must also start from the recorded intent without throwing.
		Activity g = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
		((ViewGroup) q.getChildAt(2)).getChildAt(0).performClick();
		// The explanation keeps its embedded line break.
		assertEquals("反射角等于入射角。\n所以反射角为30°。", texts(q.getChildAt(2)).get(1).trim());
	}
}
