/*
 * Checks the rules the api proxy keeps, against a small HttpServer that records every request. The
 * handler stores method, path, merged query and form parameters, and the Cookie header in seen,
 * and answers with a fixed JSON reply: a session cookie for the register path, a one-item page for
 * the question list, and status 500 for the subject list. Setup clears cookies and points
 * RestClient's base URL property at the recorder; teardown stops it, clears cookies again and puts
 * back the earlier property or clears it. The first test sends calls in sequence, so entry i of
 * seen belongs to the i-th call.
 */
package com.quarivio.http.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarivio.http.client.RestClient;
import com.quarivio.util.HashUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.api.QuestionApi;
import cn.teltaren.coolschool.api.SubjectApi;
import cn.teltaren.coolschool.model.AssignmentState;
import cn.teltaren.coolschool.model.PageData;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Question;
import cn.teltaren.coolschool.model.media.PictureAttachment;
import cn.teltaren.coolschool.model.query.QuestionQuery;

/**
 * The rules every server call rests on, against a tiny recording server on 127.0.0.1: annotated
 * names (MD5 where marked) in query and form body, the session cookie, typed replies, failures as null.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiProxyTest {

	/** one request as the server saw it: method, path, parameters (query + form), Cookie header */
	private final List<Object[]> seen = new ArrayList<Object[]>();
	/**
	 * Bound to port 0 on the loopback address, so each test gets a free port.
	 */
	private HttpServer http;
	/**
	 * Saved so that teardown can put back a base URL set by other tests, or clear it if none was
	 * set.
	 */
	private String previousBase;

	@Before
	public void startRecorder() throws Exception {
		RestClient.clearCookies();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" handles every path; the replies below are chosen by the path's
		// ending.
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			// Query and form body are joined with "&" and parsed together. A missing query reads
			// as the text "null", which has no "=" and is dropped by the length check below.
			String raw = ex.getRequestURI().getRawQuery() + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : raw.split("&")) {
				// Splits at the first "=" only, so a value that contains "=" stays whole before it
				// is decoded.
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			// The handler runs on the server's threads, so additions to seen are synchronized.
			synchronized (seen) {
				seen.add(new Object[] { ex.getRequestMethod(), path, params, ex.getRequestHeaders().getFirst("Cookie") });
			}
			String body = "{\"code\":0,\"message\":\"ok\",\"data\":null}";
			if (path.endsWith("user/regist.json"))
				ex.getResponseHeaders().add("Set-Cookie", "SID=s3cr3t; Path=/");
			if (path.endsWith("question/items.json"))
				body = "{\"code\":0,\"data\":{\"items\":[{\"uid\":5,\"state\":2,\"ask\":{\"uid\":5,\"title\":\"勾股定理\","
						+ "\"user\":{\"sid\":7,\"name\":\"小明\"}},\"other_answers\":[]}],\"unread_count\":3},\"request_time\":\"2024-05-01 08:00\"}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The subject list is the only path answered with 500, which drives the failure test.
			ex.sendResponseHeaders(path.endsWith("subject/items.json") ? 500 : 200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		http.start();
		previousBase = System.getProperty(RestClient.BASE_URL_PROPERTY);
		System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort() + "/m/");
	}

	@After
	public void stopRecorder() {
		http.stop(0);
		RestClient.clearCookies();
		if (previousBase == null)
			System.clearProperty(RestClient.BASE_URL_PROPERTY);
		else
			System.setProperty(RestClient.BASE_URL_PROPERTY, previousBase);
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> params(int i) {
		return (Map<String, String>) seen.get(i)[2];
	}

	@Test
	public void postAndGetCarryAnnotatedNamesSessionAndTypedReply() {
		// POST: form body under the @Param names, the password as md5, and the timestamp; the reply sets the session
		ProtocolData<Object> registered = ApiProxy.getProxy(AuthApi.class).regist("13900001111", "密码pw", "123456", 1, "g7");
		assertEquals(0, registered.getCode());
		// Only the method and path are compared; the parameters and cookie are checked one by one
		// below.
		assertEquals(Arrays.asList("POST", "/m/user/regist.json"), Arrays.asList(seen.get(0)).subList(0, 2));
		assertEquals("13900001111", params(0).get("phone"));
		assertEquals(HashUtils.MD5("密码pw"), params(0).get("pwd"));
		assertEquals("123456", params(0).get("code"));
		assertEquals("1", params(0).get("type"));
		assertEquals("g7", params(0).get("grade_sid"));
		// Thirteen digits is a timestamp in milliseconds.
		assertTrue(params(0).get("timestamp").matches("\\d{13}"));
		// No cookie on the first call, since setup cleared them.
		assertNull(seen.get(0)[3]);

		// next POST sends the cookie; a list parameter travels as JSON text
		PictureAttachment picture = new PictureAttachment();
		picture.setImgUid(11);
		picture.setThumbnailUid(12);
		ApiProxy.getProxy(QuestionApi.class).submit(Arrays.asList(picture), null, "题目", "内容", "math", null);
		// The cookie set by the register reply is sent on the next call.
		assertEquals("SID=s3cr3t", seen.get(1)[3]);
		assertEquals("[{\"img_uid\":11,\"thumbnail_uid\":12}]", params(1).get("images"));
		// Parameters passed as null are left out of the form body.
		assertTrue(!params(1).containsKey("audios") && !params(1).containsKey("grade_sid"));

		// GET through a Pageable sub-interface: the query's @Param fields (nulls left out) in the query
		// string, the cookie again, and the items built as the declared model
		QuestionQuery query = new QuestionQuery();
		query.setPageIndex(2);
		query.setUserSid(7L);
		query.setSubjectSid("math");
		ProtocolData<PageData<Question>> page = ApiProxy.getProxy(QuestionApi.class).items(query);
		assertEquals(Arrays.asList("GET", "/m/question/items.json"), Arrays.asList(seen.get(2)).subList(0, 2));
		assertEquals("2", params(2).get("page"));
		assertEquals("7", params(2).get("user_sid"));
		assertEquals("math", params(2).get("subject_sid"));
		assertTrue(!params(2).containsKey("state") && !params(2).containsKey("grade_sid"));
		assertEquals("SID=s3cr3t", seen.get(2)[3]);
		// The item's runtime class is checked, so the reply must be built as the declared Question
		// model, not a generic map.
		Object item = page.getData().getItems().get(0);
		assertEquals(Question.class, item.getClass());
		Question question = (Question) item;
		// The state value 2 in the reply must map to Resolved.
		assertEquals(AssignmentState.Resolved, question.getState());
		assertEquals("小明", question.getAsk().getUser().getName());
		assertEquals(3, page.getData().getUnreadCount());
		assertEquals("2024-05-01 08:00", page.getRequestTime());
	}

	@Test
	public void failedCallsYieldNullAndTellTheUser() throws Exception {
		// an HTTP error status
		assertNull(ApiProxy.getProxy(SubjectApi.class).items());
		// The failure toast is posted to the main looper, so it shows only after the looper is
		// idled.
		ShadowLooper.idleMainLooper();
		assertEquals("网络异常,请重新尝试", ShadowToast.getTextOfLatestToast());

		// a refused connection
		int closedPort;
		// The port is taken and closed again at once, so nothing listens on it and the next call
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(RestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/m/");
		// Without the reset, the toast from the first case would already satisfy the assertion
		// below.
		ShadowToast.reset();
		assertNull(ApiProxy.getProxy(AuthApi.class).info(null));
		ShadowLooper.idleMainLooper();
		assertEquals("网络异常,请重新尝试", ShadowToast.getTextOfLatestToast());
	}
}
