/*
 * Walks one question through its whole life over the app's AuthApi, QuestionApi and DynamicApi
 * proxies: registration with a console-printed SMS code, login, asking, a teacher's answer,
 * acceptance with a rating, then reading the inbox message the answer caused. Every step relies on
 * server state and on the session left by the steps before it, so the order cannot change.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.coolschool.TestSupport;
import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.api.DynamicApi;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.model.Assignment;
import cn.teltaren.coolschool.model.AssignmentState;
import cn.teltaren.coolschool.model.DynamicMessage;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Question;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.model.page.MessageDynamicPage;
import cn.teltaren.coolschool.model.query.QuestionQuery;

/**
 * A question's whole life against the backend replacement, through the app's own api calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

	@Test
	public void registerAskAnswerAcceptAppraiseAndReadTheMessage() {
		TestSupport.server();
		AuthApi auth = ApiProxy.getProxy(AuthApi.class);
		QuestionApi questions = ApiProxy.getProxy(QuestionApi.class);
		String phone = TestSupport.newPhone();

		// register with the code the server prints (its stand-in for the SMS gateway)
		PrintStream out = System.out;
		// Console output is captured only around authCode, and the stream flushes on every write,
		// so the code is already in the buffer when the call returns; the finally restores
		// System.out even if the call throws.
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			assertEquals(0, auth.authCode(phone, 2).getCode());
		} finally {
			System.setOut(out);
		}
		// Six digits must follow the phone. The phone goes into the pattern unquoted, so it must
		// hold no regex metacharacters.
		Matcher printed = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(console.toString());
		assertTrue(console.toString(), printed.find());
		// A leading x gives a seven-character code that cannot match, so the refusal is checked
		// before the real code registers the phone.
		assertEquals("验证码错误", auth.regist(phone, "pw1234", "x" + printed.group(1), 1, "g8").getMessage());
		assertEquals(0, auth.regist(phone, "pw1234", printed.group(1), 1, "g8").getCode());

		// log in: a wrong password is refused, the right one gives the user
		long time = System.currentTimeMillis();
		// The password is sent as MD5(MD5(password) + time), and the same time is passed as the
		// first argument; here the inner hash is of a wrong password.
		assertEquals("账号或密码错误", auth.login(time, phone, HashUtils.MD5(HashUtils.MD5("wrong") + time)).getMessage());
		User student = TestSupport.login(phone, "pw1234");
		assertEquals("初二", student.getGrade().getName());

		// ask, then find it first on page 1 of the list and among "my questions"
		assertEquals(0, questions.submit(null, null, "三角形内角和", "为什么是180度?", "math", null).getCode());
		// Index 0 of the default first page is taken as the new question; the title check fails if
		// the listing puts it anywhere else.
		Question asked = questions.items(new QuestionQuery()).getData().getItems().get(0);
		assertEquals("三角形内角和", asked.getAsk().getTitle());
		assertEquals(AssignmentState.Unresolved, asked.getState());
		assertEquals("初二", asked.getGrade().getName());
		QuestionQuery mine = new QuestionQuery();
		mine.setUserSid(student.getSid());
		List<Question> myQuestions = questions.items(mine).getData().getItems();
		assertEquals(1, myQuestions.size());
		assertEquals(asked.getUid(), myQuestions.get(0).getUid());

		// a teacher answers; the question is not among his
		User teacher = TestSupport.newUser(2);
		// No login is made here, yet the author check after acceptance expects the teacher's name,
		// so newUser must leave the session acting as the teacher.
		assertEquals(0, questions.answer(asked.getUid(), null, null, "内角和定理").getCode());
		mine.setUserSid(teacher.getSid());
		// An empty list also passes; the loop only rules out the question appearing among the
		// teacher's own.
		for (Question q : questions.items(mine).getData().getItems())
			assertFalse(q.getUid() == asked.getUid());

		// the student accepts and appraises the answer
		TestSupport.login(phone, "pw1234");
		Question answered = questions.detail(asked.getUid()).getData();
		assertEquals(AssignmentState.Answered, answered.getState());
		// Until acceptance the answer field is null, and the teacher's answer is the first of the
		// other answers.
		assertNull(answered.getAnswer());
		int answerUid = answered.getOtherAnswers().get(0).getUid();
		assertEquals(0, questions.accept(answerUid).getCode());
		assertEquals(0, questions.appraise(answerUid, 5, "讲得清楚").getCode());
		Question resolved = questions.detail(asked.getUid()).getData();
		assertEquals(AssignmentState.Resolved, resolved.getState());
		Assignment accepted = resolved.getAnswer();
		assertEquals("内角和定理", accepted.getText());
		assertEquals(teacher.getName(), accepted.getUser().getName());
		assertEquals(5, accepted.getAppraisal().getRating());
		assertTrue(resolved.getOtherAnswers().isEmpty());

		// the message about the answer arrived unread; reading it marks it read
		DynamicApi dynamics = ApiProxy.getProxy(DynamicApi.class);
		PageData<DynamicMessage> inbox = dynamics.items(new MessageDynamicPage()).getData();
		// The last item of page 1 is taken as this answer's message; the title check confirms the
		// choice.
		DynamicMessage aboutAnswer = inbox.getItems().get(inbox.getItems().size() - 1);
		assertEquals("你的问题有了新回答", aboutAnswer.getTitle());
		assertTrue(aboutAnswer.getContent().contains("内角和定理"));
		assertTrue(aboutAnswer.isUnread());
		int unread = inbox.getUnreadCount();
		// Before any message is read, every message on the page counts as unread.
		assertEquals(inbox.getItems().size(), unread);
		ProtocolData<DynamicMessage> read = dynamics.detail(aboutAnswer.getUid());
		assertEquals(aboutAnswer.getContent(), read.getData().getContent());
		inbox = dynamics.items(new MessageDynamicPage()).getData();
		assertFalse(inbox.getItems().get(inbox.getItems().size() - 1).isUnread());
		// Opening the detail must mark exactly one message read, and the count in the user's info
		// must agree.
		assertEquals(unread - 1, inbox.getUnreadCount());
		assertEquals(unread - 1, auth.info(null).getData().getMessageUnreadCount());
	}
}
