/*
 * Drives the question screens end to end under Robolectric against the test backend: each test
 * creates users, questions and answers straight through the API proxies, then opens MainActivity,
 * AskQuestionActivity or QuestionDetailActivity and checks what their list rows and views show.
 * Asynchronous loads are met by polling with waitFor, while idle pumps the main looper in real
 * time so that recordings, playback and animations advance. Activities started for a result are
 * caught with startedFor and opened by hand with open, and their result is fed back with
 * receiveResult, because Robolectric never delivers it on its own. The static helpers at the end
 * are shared with QuestionRulesTest through a static import.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.TestSupport.click;
import static cn.teltaren.coolschool.TestSupport.latestPopup;
import static cn.teltaren.coolschool.TestSupport.newUser;
import static cn.teltaren.coolschool.TestSupport.open;
import static cn.teltaren.coolschool.TestSupport.rows;
import static cn.teltaren.coolschool.TestSupport.type;
import static cn.teltaren.coolschool.TestSupport.view;
import static cn.teltaren.coolschool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.FileUtils;
import com.quarivio.util.HashUtils;
import com.quarivio.widget.AudioButton;
import com.quarivio.widget.ImageGalleryActivity;
import com.quarivio.widget.MultiImageView;
import com.quarivio.widget.RatingBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.api.UploadService;
import cn.teltaren.coolschool.model.MediaFile;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.model.media.AudioAttachment;
import cn.teltaren.coolschool.model.media.PictureAttachment;

/** The question jobs against the backend replacement; helpers shared with QuestionRulesTest at the end. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

	@Before
	public void setUp() {
		// Every media source reports a 1000 ms duration to ShadowMediaPlayer, so voice clips here
		// end one second after they start; the 1200 ms idle in manageAttachmentsDeletePlayAndView
		// relies on this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void browseListRefreshAndLoadMore() {
		newUser(1);
		// Eleven questions are one more than the ten rows the first load shows, so a load-more
		// footer is expected.
		for (int i = 1; i <= 11; i++)
			ask("标题" + i, "内容" + i, "math");
		ListView lv = list(openQuestions());
		waitFor(() -> rows(lv) == 10);
		// Row 0 is the newest question, number 11; show joins the six texts with spaces.
		assertEquals("标题11 内容11 初一 数学 未解决 刚刚", show(row(lv, 0), R.id.postInfo_title, R.id.postInfo_content,
				R.id.grade, R.id.subject, R.id.state, R.id.time));
		ask("标题12", "内容12", "math");
		// A 390 px downward drag starting near the top of the list pulls the refresh header, after
		// which question 12 must come first.
		touch(lv, MotionEvent.ACTION_DOWN, 100, 10); // pull down
		touch(lv, MotionEvent.ACTION_MOVE, 100, 400);
		touch(lv, MotionEvent.ACTION_UP, 100, 400);
		waitFor(() -> "标题12".equals(show(row(lv, 0), R.id.postInfo_title)));
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick(); // 查看更多
		waitFor(() -> rows(lv) > 10);
		assertEquals("标题2", show(row(lv, 10), R.id.postInfo_title));
	}

	@Test
	public void filterByWhoSubjectStateAndGrade() {
		// The first newUser only exists to own a question that is not "mine"; the two questions
		// after the second newUser belong to that second user.
		newUser(1);
		ask("别人的", "x", "english");
		newUser(1);
		ask("我的数学", "x", "math");
		ask("我的英语", "x", "english");
		MainActivity main = openQuestions();
		ListView lv = list(main);
		waitFor(() -> rows(lv) >= 3);
		assertEquals(View.GONE, main.findViewById(R.id.grade_layout).getVisibility()); // the student has a grade
		pick(main, R.id.who_layout, 1); // 我的提问
		pick(main, R.id.subject_layout, 3); // 任何科目 数学 语文 英语, picked while the first refresh runs
		// Who set to mine plus subject English leaves only the single matching question.
		waitFor(() -> rows(lv) == 1);
		assertEquals("我的提问 英语 我的英语", show(main, R.id.who_txt, R.id.subject_txt)
				+ " " + show(row(lv, 0), R.id.postInfo_title));
		pick(main, R.id.status_layout, 3); // 已解决: none, the blank page shows
		waitFor(() -> rows(lv) == 0 && main.findViewById(R.id.blank_page).getVisibility() == View.VISIBLE);
		newUser(2); // no grade: the grade filter shows
		// Submitted with grade g8 directly, because the ask helper always passes a null grade and
		// the grade filter needs a question that carries one.
		ApiProxy.getProxy(QuestionApi.class).submit(new ArrayList<>(), new ArrayList<>(), "初二的", "x", "math", "g8");
		MainActivity teacher = openQuestions();
		ListView tl = list(teacher);
		waitFor(() -> rows(tl) > 0);
		pick(teacher, R.id.grade_layout, 2); // 初二
		// Every row is checked rather than just the first, since the filtered reload replaces the
		// list asynchronously and stale rows could otherwise pass.
		waitFor(() -> rows(tl) > 0 && IntStream.range(0, rows(tl)).allMatch(i -> "初二".equals(show(row(tl, i), R.id.grade))));
		assertEquals("初二的", show(row(tl, 0), R.id.postInfo_title));
	}

	@Test
	public void unreadBadgeRefreshesOnResume() {
		MainActivity signedOut = openQuestions(); // resumed with no user: no badge
		assertEquals(View.GONE, signedOut.findViewById(R.id.txt_msg_num).getVisibility());
		// The student is created last, so the question that follows is asked by the student.
		User teacher = newUser(2), student = newUser(1);
		int q = ask("求助", "x", "math");
		// The controller is kept so that the same activity can be paused and resumed later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TextView badge = (TextView) c.get().findViewById(R.id.txt_msg_num);
		// Gives any unread-count request started at setup 300 ms to answer before the badge is
		// checked.
		idle(300);
		assertEquals(View.GONE, badge.getVisibility());
		c.pause();
		// signIn only opens a server session; the app's own user stays the student, so on resume
		// the badge counts the student's unread message.
		signIn(teacher);
		answer(q, "答案"); // the server tells the student
		signIn(student);
		c.resume();
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void askWithTitleTextSubjectGradePhotoAndVoice() throws Exception {
		newUser(2); // no grade: the grade button shows
		MainActivity main = openQuestions();
		ListView lv = list(main);
		main.findViewById(R.id.btn_ask).performClick();
		// The intent started for a result is kept so the ask screen's result can later be handed
		// back to main by hand.
		IntentForResult started = startedFor(main);
		AskQuestionActivity ask = open(AskQuestionActivity.class, started.intent);
		click(ask, "提交");
		assertEquals("问题描述、图片和声音至少有一项!", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.title_text, "三角形");
		type(ask, R.id.question_content, "内角和是多少？");
		ask.findViewById(R.id.grade).performClick();
		// Item 1 of the grade dialog, shown afterwards as 初二.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ask.findViewById(R.id.radio_subject).performClick();
		IntentForResult forSubject = startedFor(ask);
		AskSubjectActivity subjects = open(AskSubjectActivity.class, forSubject.intent);
		ListView sl = (ListView) subjects.findViewById(R.id.subjects);
		// Position 2 of the subject list is clicked, and the subject activity's result is then
		// passed back to the ask screen by hand.
		sl.performItemClick(sl.getAdapter().getView(2, null, sl), 2, 2); // 数学 语文 英语
		shadowOf(ask).receiveResult(forSubject.intent, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		assertEquals("初二 英语", show(ask, R.id.grade, R.id.subject_txt));
		ask.findViewById(R.id.radio_takephoto).performClick();
		click(popup(), "从相册选择");
		IntentForResult gallery = startedFor(ask);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
		// A real JPEG is written to the cache directory and returned as the gallery pick's data
		// URI.
		shadowOf(ask).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(ask.getCacheDir(), "pick.jpg")))));
		record(ask, 1300);
		ViewGroup extras = (ViewGroup) ask.findViewById(R.id.extra);
		// Child 0 of the extras is the picture and child 1 the voice clip, in the order they were
		// added.
		assertEquals("1\"", show(extras.getChildAt(1), R.id.text));
		click(ask, "提交");
		waitFor(() -> ask.isFinishing());
		// The picture row reads 已上传 once the screen is finishing, so uploads complete before the
		// ask screen closes.
		assertEquals("已上传", show(extras.getChildAt(0), R.id.text));
		// Only the result code is passed back; main's list must then reload and show the new
		// question first.
		shadowOf(main).receiveResult(started.intent, shadowOf(ask).getResultCode(), null);
		waitFor(() -> "三角形".equals(show(row(lv, 0), R.id.postInfo_title)));
		assertEquals("内角和是多少？ 初二 英语 1\"", show(row(lv, 0), R.id.postInfo_content, R.id.grade, R.id.subject, R.id.seconds_txt));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.question_image).getVisibility());
	}

	@Test
	public void manageAttachmentsDeletePlayAndView() throws Exception {
		newUser(1);
		// A null intent opens the screen in ask mode rather than answer mode.
		AskQuestionActivity ask = open(AskQuestionActivity.class, null);
		ask.findViewById(R.id.radio_takephoto).performClick();
		click(popup(), "拍照");
		IntentForResult camera = startedFor(ask);
		// The camera intent carries the output URI in EXTRA_OUTPUT; the test writes the JPEG there
		// itself, then reports RESULT_OK with an empty intent.
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		record(ask, 2300);
		// A 0 ms hold makes record skip waiting for a new row; the screen refuses the second clip
		// with a toast, since only one is allowed.
		record(ask, 0);
		assertEquals("最多只能添加1个声音", ShadowToast.getTextOfLatestToast());
		ViewGroup extras = (ViewGroup) ask.findViewById(R.id.extra);
		ImageView icon = (ImageView) extras.getChildAt(1).findViewById(R.id.image_view);
		extras.getChildAt(1).findViewById(R.id.question_extras).performClick();
		click(popup(), "播放音频");
		// Playback swaps the icon for animation frames; seeing frame 01 shows the animation has
		// started.
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.add_audio_sound_icon_01);
		extras.getChildAt(1).findViewById(R.id.question_extras).performClick();
		click(popup(), "播放音频"); // again, before the end
		idle(1200); // played to the end: the icon stops
		extras.getChildAt(0).findViewById(R.id.question_extras).performClick();
		click(popup(), "查看大图");
		Intent view = shadowOf(ask).getNextStartedActivity();
		assertTrue(new File(view.getStringArrayExtra(ImageGalleryActivity.EXTRA_IMAGES)[0].replace("file://", "")).isFile());
		assertEquals("1/1", show(open(ImageGalleryActivity.class, view), R.id.txt_title));
		extras.getChildAt(1).findViewById(R.id.question_extras).performClick();
		click(popup(), "播放音频");
		extras.getChildAt(1).findViewById(R.id.question_extras).performClick();
		click(popup(), "删除"); // while it plays
		// Waits until no live thread has a class named AudioAnimator, so deleting the clip while
		// it plays has stopped its animation thread.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("AudioAnimator")));
		record(ask, 1300);
		touch(ask.findViewById(R.id.radio_audio), MotionEvent.ACTION_DOWN, 1, 1); // 最多只能添加1个声音
		touch(ask.findViewById(R.id.radio_audio), MotionEvent.ACTION_CANCEL, 1, 1); // drops the clip with its row
		// After the cancel only the picture row is left.
		assertEquals(1, extras.getChildCount());
		extras.getChildAt(0).findViewById(R.id.question_extras).performClick();
		click(popup(), "删除");
		assertEquals(0, extras.getChildCount());
	}

	@Test
	public void detailFromRowAndByUid() {
		// Two teachers answer so the detail holds one accepted and one other answer; the student s
		// asks.
		User t1 = newUser(2), t2 = newUser(2), s = newUser(1);
		int q = ask("详情题", "问题正文", "physics");
		signIn(t1);
		int a1 = answer(q, "答一");
		signIn(t2);
		answer(q, "答二");
		signIn(s);
		// The student accepts a1 straight through the API before any screen opens.
		ApiProxy.getProxy(QuestionApi.class).accept(a1);
		MainActivity main = openQuestions();
		ListView lv = list(main);
		waitFor(() -> rows(lv) > 0);
		// ListView position 1 is data row 0, since position 0 is the pull header.
		lv.performItemClick(row(lv, 0), 1, 0);
		ListView d = (ListView) open(QuestionDetailActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.question_detail);
		assertEquals("详情题", show(row(d, 0), R.id.postInfo_title)); // at once, from the row
		waitFor(() -> rows(d) == 3);
		assertEquals("1 问题正文 已解决", show(row(d, 0), R.id.scan_num, R.id.postInfo_content, R.id.state));
		assertEquals("采纳答案 答一", show(row(d, 1), R.id.answer_text, R.id.postInfo_content));
		assertEquals("参考答案 答二", show(row(d, 2), R.id.answer_text, R.id.postInfo_content));
		// Opening the question again by uid counts one more view, so scan_num rises from 1 to 2.
		assertEquals("2 详情题", show(row(detail(q), 0), R.id.scan_num, R.id.postInfo_title));
		// A negative uid never loads; detail returns at once for uid < 0 and the refusal toast is
		// awaited here.
		detail(-1);
		waitFor(() -> "问题不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void voteRisesOnceThenServerRefuses() {
		newUser(1);
		ListView d = detail(ask("点赞题", "x", "math"));
		assertEquals("+0", show(row(d, 0), R.id.favour_num));
		row(d, 0).findViewById(R.id.praise_part).performClick();
		waitFor(() -> "+1".equals(show(row(d, 0), R.id.favour_num)));
		row(d, 0).findViewById(R.id.praise_part).performClick();
		// The second vote is sent to the server, which refuses it, and the count stays at +1.
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+1", show(row(d, 0), R.id.favour_num));
	}

	@Test
	public void teacherAnswersInAnswerMode() {
		newUser(1);
		int q = ask("求解方程", "x+1=2", "math");
		newUser(2);
		ListView d = detail(q);
		// The detail list's context is the detail activity, whose started intents are read next.
		Activity detail = (Activity) d.getContext();
		row(d, 0).findViewById(R.id.answer_part).performClick();
		IntentForResult started = startedFor(detail);
		AskQuestionActivity ask = open(AskQuestionActivity.class, started.intent);
		// In answer mode the title field holds the question's title and is disabled, and subject
		// choice is hidden.
		assertEquals("回答问题 求解方程", show(ask, R.id.psw_title, R.id.title_text));
		assertFalse(ask.findViewById(R.id.title_text).isEnabled());
		assertEquals(View.GONE, ask.findViewById(R.id.radio_subject).getVisibility());
		click(ask, "提交");
		assertEquals("问题描述、图片和声音至少有一项!", ShadowToast.getTextOfLatestToast());
		type(ask, R.id.question_content, "x=1");
		click(ask, "提交");
		waitFor(() -> ask.isFinishing());
		shadowOf(detail).receiveResult(started.intent, shadowOf(ask).getResultCode(), null);
		// Once the result is passed back, the detail reloads with the new answer in row 1 and the
		// question's state changes.
		waitFor(() -> rows(d) == 2);
		assertEquals("参考答案 x=1 已回答", show(row(d, 1), R.id.answer_text, R.id.postInfo_content) + " "
				+ show(row(d, 0), R.id.state));
	}

	@Test
	public void askerAcceptsAnAnswer() {
		User t1 = newUser(2), t2 = newUser(2), s = newUser(1);
		int q = ask("采纳题", "x", "english");
		signIn(t1);
		answer(q, "答一");
		signIn(t2);
		answer(q, "答二");
		signIn(s);
		ListView d = detail(q);
		assertEquals("已回答", show(row(d, 0), R.id.state));
		// Row 2 is the second answer; accepting it moves it up to row 1 as the accepted answer,
		// with the best-answer icon.
		row(d, 2).findViewById(R.id.accept_answer).performClick();
		waitFor(() -> "已解决".equals(show(row(d, 0), R.id.state)));
		View best = row(d, 1);
		assertEquals("采纳答案 答二", show(best, R.id.answer_text, R.id.postInfo_content));
		assertEquals(R.drawable.public_bestanswer_icon, shadowOf(best.findViewById(R.id.question_icon).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row(d, 2).findViewById(R.id.accept_answer).getVisibility());
	}

	@Test
	public void askerRatesTheAcceptedAnswer() {
		User t = newUser(2), s = newUser(1);
		int q = ask("评价题", "x", "math");
		signIn(t);
		int a = answer(q, "答案");
		signIn(s);
		ApiProxy.getProxy(QuestionApi.class).accept(a);
		ListView d = detail(q);
		Activity detail = (Activity) d.getContext();
		row(d, 1).findViewById(R.id.evaluate_part).performClick();
		IntentForResult started = startedFor(detail);
		EnvaluteDialogActivity rate = open(EnvaluteDialogActivity.class, started.intent);
		ViewGroup stars = (ViewGroup) rate.findViewById(R.id.rating);
		// An x of 2.5 star widths falls inside the third star, which the rating bar later reports
		// as 3.
		touch(stars, MotionEvent.ACTION_DOWN, stars.getChildAt(0).getMeasuredWidth() * 2.5f, 5); // the third star
		click(rate, "提交");
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		type(rate, R.id.appraise_content, "讲得清楚");
		click(rate, "提交");
		waitFor(() -> rate.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).receiveResult(started.intent, shadowOf(rate).getResultCode(), null);
		waitFor(() -> row(d, 1).findViewById(R.id.evalute).getVisibility() == View.VISIBLE);
		View best = row(d, 1);
		assertEquals("讲得清楚 刚刚", show(best, R.id.appraisal_content, R.id.appraisal_time));
		assertEquals(3, ((RatingBar) best.findViewById(R.id.rating)).getCurrentProgress());
		t.setAvatar(t.getAvatar() + "?t"); // the answerer, with a picture of his own, sees the asker as the appraiser
		CoolSchoolApplication.getInstance().setUser(t);
		// The URI checked is the one ImageLoader is loading into the appraiser's head picture in
		// the accepted answer's row.
		String shown = ImageLoader.getInstance().getLoadingUriForView((ImageView) row(d, 1).findViewById(R.id.e_head_picture));
		assertTrue(shown, shown.startsWith(s.getAvatar() + "_"));
	}

	@Test
	public void playVoiceClipFromRowDownloadedOnceThenCached() throws Exception {
		newUser(1);
		File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav");
		// A real WAV from the test resources is copied out, because upload takes a File.
		Files.copy(getClass().getResourceAsStream("/server/tone.wav"), wav.toPath(), StandardCopyOption.REPLACE_EXISTING);
		AudioAttachment clip = new AudioAttachment();
		// An upload with only audio returns the server's audio uid as a string, parsed here into
		// the attachment.
		clip.setAudioUid(Integer.parseInt(upload(null, wav).getAudioUid()));
		clip.setSeconds(2);
		ApiProxy.getProxy(QuestionApi.class).submit(new ArrayList<>(), Arrays.asList(clip), "听音频", "", "chinese", null);
		MainActivity main = openQuestions();
		ListView lv = list(main);
		waitFor(() -> "听音频".equals(show(row(lv, 0), R.id.postInfo_title)));
		AudioButton button = (AudioButton) row(lv, 0).findViewById(R.id.audio);
		assertEquals("2\"", show(button, R.id.seconds_txt));
		button.performClick();
		waitFor(() -> button.getAudio().getState() == 1); // downloaded, playing
		// The cached copy lives in the audio cache directory under FileUtils.getFileName of the
		// clip's src; its bytes must equal the uploaded file.
		File cached = new File(FileUtils.getAudioCachePath(main), FileUtils.getFileName(button.getAudio().getSrc()));
		assertTrue(Arrays.equals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(cached.toPath())));
		waitFor(() -> shadowOf(((ImageView) button.findViewById(R.id.play_img)).getDrawable()).getCreatedFromResId() == R.drawable.public_icon_audio_pause);
		waitFor(() -> button.getAudio().getState() == 2); // played to the end
		button.performClick();
		assertEquals(1, button.getAudio().getState()); // from the cache, at once
		button.performClick();
		assertEquals(2, button.getAudio().getState());
	}

	@Test
	public void picturesOfRowFullScreen() throws Exception {
		newUser(1);
		List<PictureAttachment> pics = new ArrayList<>();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			// Each picture is uploaded alone; the returned MediaFile gives the image and thumbnail
			// uids as strings.
			MediaFile m = upload(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name)), null);
			PictureAttachment p = new PictureAttachment();
			p.setImgUid(Integer.parseInt(m.getImgUid()));
			p.setThumbnailUid(Integer.parseInt(m.getThumbnailUid()));
			pics.add(p);
		}
		ApiProxy.getProxy(QuestionApi.class).submit(pics, new ArrayList<>(), "看图", "", "math", null);
		MainActivity main = openQuestions();
		ListView lv = list(main);
		waitFor(() -> "看图".equals(show(row(lv, 0), R.id.postInfo_title)));
		View images = row(lv, 0).findViewById(R.id.question_image);
		// The image strip of the row shows position 1 of a count of 2.
		assertEquals("1 2", show(images, R.id.idx_txt, R.id.count_txt));
		new MultiImageView(main).performClick(); // no pictures set yet: nothing opens
		images.performClick();
		assertEquals("1/2", show(open(ImageGalleryActivity.class, shadowOf(main).getNextStartedActivity()), R.id.txt_title));
	}

	// ---------------------------------------------------------------- helpers (also for QuestionRulesTest)

	static MainActivity openQuestions() {
		// setup() runs create, start and resume, so the question fragments exist by the time list
		// is called.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static IntentForResult startedFor(Activity a) {
		// Takes the next activity started for a result off Robolectric's queue, so call it once
		// for each start.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static ListView list(MainActivity main) {
		// The list lives in a QuestionListFragment held in R.id.content of AnswerFragment's child
		// manager, and AnswerFragment is found by the tag of its class name.
		AnswerFragment answer = (AnswerFragment) main.getSupportFragmentManager().findFragmentByTag(AnswerFragment.class.getName());
		return ((QuestionListFragment) answer.getChildFragmentManager().findFragmentById(R.id.content)).getCtrl().getListView();
	}

	static int ask(String title, String text, String subject) {
		// Submits as the current session's user with no pictures, no audio and a null grade; the
		// response data is the new question's uid.
		return (Integer) ApiProxy.getProxy(QuestionApi.class).submit(new ArrayList<>(), new ArrayList<>(), title, text, subject, null).getData();
	}

	static int answer(int question, String text) {
		// Answers as the current session's user with text only; the response data is the new
		// answer's uid.
		return (Integer) ApiProxy.getProxy(QuestionApi.class).answer(question, new ArrayList<>(), new ArrayList<>(), text).getData();
	}

	/** A new session for the user, leaving the app's current user as it is. */
	static void signIn(User u) {
		long t = System.currentTimeMillis();
		// The password is sent as MD5(MD5(password) + t) with the same t alongside, so every test
		// user must have the password secret1; code 0 means the login succeeded.
		assertEquals(0, ApiProxy.getProxy(AuthApi.class).login(t, u.getAccount(), HashUtils.MD5(HashUtils.MD5("secret1") + t)).getCode());
	}

	/** The detail screen opened by uid, once loaded (or refused). */
	static ListView detail(int uid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("uid", uid);
		ListView d = (ListView) open(QuestionDetailActivity.class, i).findViewById(R.id.question_detail);
		// Waits for the first row, except for negative uids, where the caller waits for the
		// refusal itself.
		waitFor(() -> rows(d) > 0 || uid < 0);
		return d;
	}

	/** The row of data item n as the list builds it (position 0 is the pull header). */
	static View row(ListView lv, int n) {
		// Asks the adapter for a fresh view at n + 1; past the loaded rows it returns an empty
		// View, so show on it yields empty text instead of throwing.
		return rows(lv) > n ? lv.getAdapter().getView(n + 1, null, lv) : new View(lv.getContext());
	}

	static View popup() {
		return latestPopup().getContentView();
	}

	/** Opens a filter's popup and picks an item. */
	static void pick(Activity a, int button, int position) {
		a.findViewById(button).performClick();
		ListView l = (ListView) popup().findViewById(R.id.listView);
		// The position is passed both as the item position and as its id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; x and y are relative to v and metastate
		// is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Holds the voice button for ms of real time, then lets go (and waits for the clip's row). */
	static void record(Activity a, long ms) {
		ViewGroup extras = (ViewGroup) a.findViewById(R.id.extra);
		// The count before the hold lets the wait notice the clip's new row.
		int before = extras.getChildCount();
		touch(a.findViewById(R.id.radio_audio), MotionEvent.ACTION_DOWN, 1, 1);
		idle(ms);
		touch(a.findViewById(R.id.radio_audio), MotionEvent.ACTION_UP, 1, 1);
		// A 0 ms hold adds no row, so waiting would never end.
		if (ms > 0)
			waitFor(() -> extras.getChildCount() > before);
	}

	/** Runs the main looper for ms of real time. */
	static void idle(long ms) {
		// Runs what is due now, then advances the looper clock 20 ms at a time while sleeping 20
		// ms of real time, so looper callbacks and background threads move on together; a 1300 ms
		// hold takes about 65 steps.
		shadowOf(Looper.getMainLooper()).idle();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; SystemClock.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Writes a real JPEG picture. */
	static File picture(File f) throws Exception {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		// Red rises with x and blue equals y, making a gradient rather than a flat picture; for x
		// = 160, 160 * 255 / 320 = 127 goes into the red byte, and at x = 319 it tops out at 254.
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				img.setRGB(x, y, x * 255 / 320 << 16 | y);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** Uploads a file through UploadService, as the ask screen does. */
	static MediaFile upload(File img, File audio) {
		String[] body = new String[1];
		// The callback stores either the response body or the failure message in a one-slot array,
		// which the wait polls, since upload answers asynchronously.
		ApiProxy.getProxy(UploadService.class).upload(1, img, audio, audio == null ? null : 2, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> r) {
				body[0] = r.result;
			}

			public void onFailure(HttpException e, String msg) {
				body[0] = msg;
			}
		});
		waitFor(() -> body[0] != null);
		// On failure the message, not a body, reaches the parser.
		return JSON.parseObject(body[0], new TypeReference<ProtocolData<MediaFile>>() {}).getData();
	}

	/** The texts of the given views under root (an activity's window or a view), joined by spaces. */
	static String show(Object root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// view turns root into a View; an id that is not found gives empty text, while a found
			// view that is not a TextView fails the cast.
			TextView t = (TextView) view(root).findViewById(id);
			// A space goes in only once the builder holds text, so an empty first text followed by
			// "a" gives "a", not " a".
			sb.append(sb.length() > 0 ? " " : "").append(t == null ? "" : t.getText());
		}
		return sb.toString();
	}
}
