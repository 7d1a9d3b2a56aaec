/*
 * Covers the guard rules and failure paths of the question screens with QuestionJobsTest's
 * helpers: the ask screen's subject, grade and leave-without-saving checks, a teacher answering an
 * untitled question, voting and accepting while the server address points nowhere, and submitting
 * after the session cookies are cleared. Each test builds its own users and questions through the
 * API, then checks toasts, dialogs and started activities.
 */
package cn.teltaren.coolschool;

import static cn.teltaren.coolschool.QuestionJobsTest.*;
import static cn.teltaren.coolschool.TestSupport.click;
import static cn.teltaren.coolschool.TestSupport.newUser;
import static cn.teltaren.coolschool.TestSupport.open;
import static cn.teltaren.coolschool.TestSupport.type;
import static cn.teltaren.coolschool.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.quarivio.http.client.RestClient;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.coolschool.model.User;

/**
 * Rules, branches and error paths the question jobs rest on: the ask screen's guards, answering a
 * question without a title, a lost network, a lost session.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

	@Test
	public void askGuardsSubjectGradeAndUnsavedInput() {
		newUser(2); // no grade of one's own
		AskQuestionActivity ask = open(AskQuestionActivity.class, null);
		click(ask, "返回");
		assertTrue(ask.isFinishing()); // nothing typed: leaves at once
		ask = open(AskQuestionActivity.class, null);
		type(ask, R.id.question_content, "没选科目");
		click(ask, "提交");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择科目再提交！", shadowOf(dialog).getMessage().toString());
		// The positive button starts subject choice; idling the looper lets that start run before
		// startedFor reads it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 选择科目
		shadowOf(Looper.getMainLooper()).idle();
		Intent subject = startedFor(ask).intent;
		assertEquals(AskSubjectActivity.class.getName(), subject.getComponent().getClassName());
		// Result code 1 with subjectSid and subjectName extras is the result the ask screen takes
		// as a chosen subject.
		shadowOf(ask).receiveResult(subject, 1, new Intent().putExtra("subjectSid", "math").putExtra("subjectName", "数学"));
		click(ask, "提交");
		assertEquals("请选择年级!", ShadowToast.getTextOfLatestToast());
		assertEquals(6, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length); // the grade choice opens
		click(ask, "返回");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("信息已被编辑，退出将不保存现有数据，是否确定退出？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ask.isFinishing());
	}

	/** The ask screen built a title from the user's grade even for an answer: index -1 for a teacher. */
	@Test
	public void teacherWithoutGradeAnswersQuestionWithoutTitle() {
		newUser(1);
		// The empty string gives a question with no title.
		int q = ask("", "没有标题的问题", "math");
		newUser(2);
		ListView d = detail(q);
		row(d, 0).findViewById(R.id.answer_part).performClick();
		AskQuestionActivity ask = open(AskQuestionActivity.class, startedFor((Activity) d.getContext()).intent);
		type(ask, R.id.question_content, "答案");
		click(ask, "提交");
		waitFor(() -> ask.isFinishing());
	}

	/** Vote and accept dereferenced the null answer ApiProxy gives when the network fails. */
	@Test
	public void voteAndAcceptWithNetworkDown() {
		User t = newUser(2), s = newUser(1);
		int q = ask("断网", "x", "math");
		signIn(t);
		answer(q, "答");
		signIn(s);
		ListView d = detail(q);
		String base = System.getProperty("coolschool.baseUrl");
		// Port 1 on the local host refuses connections, so every request fails; this relies on the
		// app reading the property for each request, and the finally block restores it for later
		// tests.
		System.setProperty("coolschool.baseUrl", "http://127.0.0.1:1/m/");
		try {
			row(d, 0).findViewById(R.id.praise_part).performClick();
			waitFor(() -> "网络异常,请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
			idle(200);
			// After the failure toast the progress dialog must no longer be showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			row(d, 1).findViewById(R.id.accept_answer).performClick();
			waitFor(() -> "网络出错！请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("coolschool.baseUrl", base);
		}
	}

	/** An upload the server refuses left "上传文件中" on screen for good. */
	@Test
	public void uploadRefusedForLostSessionEndsTheUpload() throws Exception {
		newUser(1);
		AskQuestionActivity ask = open(AskQuestionActivity.class, null);
		ask.findViewById(R.id.radio_takephoto).performClick();
		click(popup(), "从相册选择");
		shadowOf(ask).receiveResult(startedFor(ask).intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(new File(ask.getCacheDir(), "p.jpg")))));
		ask.findViewById(R.id.radio_subject).performClick();
		shadowOf(ask).receiveResult(startedFor(ask).intent, 1, new Intent().putExtra("subjectSid", "math").putExtra("subjectName", "数学"));
		// With the cookies cleared the server refuses the upload before any file counts as done.
		RestClient.clearCookies(); // the session is gone
		click(ask, "提交");
		waitFor(() -> "验证失败,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog still reads 0 of 1 files but is closed, and LoginActivity is started from the
		// application context.
		assertEquals("上传文件中(0/1)", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
