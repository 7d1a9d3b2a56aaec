/*
 * Part of the stand-in for the school's backend (see BackendServer): the endpoints and the state
 * they keep in memory. Seed data comes from seed.json (classpath server/seed.json, copied there by the
 * pom); everything users create is stored here and served back.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import server.BackendServer.ApiError;
import server.BackendServer.FilePart;
import server.BackendServer.Req;

/**
 * Serves an in-memory school API: the constructor loads seed.json from the classpath, turns media
 * paths that begin with files/ into absolute URLs under root, and indexes the catalogue, attaching
 * lecturers and related videos. call accepts only paths in PATHS and resolves the session id to a
 * user. It rejects any path outside PUBLIC with code -2 when there is no user, then dispatches to
 * handlers that read params through str, need and integer and throw ApiError code 1 on bad input.
 * Accounts, sessions, SMS codes, questions, answers, votes, favourites, messages, uploads and file
 * bytes live only in this object's maps and counters. A file must be uploaded before
 * question/submit or question/answer can name it, since their images and audios params refer to
 * upload uids of the matching kind. Answering moves a question to ANSWERED and accepting moves it
 * to RESOLVED, and only an accepted answer can be appraised.
 */
final class SchoolApi {
	static final int PAGE_SIZE = 10;
	/** cn.teltaren.coolschool.model.AssignmentState ordinals: 未解决, 已回答, 已解决, 已关闭. */
	static final int UNRESOLVED = 0, ANSWERED = 1, RESOLVED = 2;
	/** Favourite type uids of the seed: 问题, 视频, 直播. */
	static final int FAV_QUESTION = 1, FAV_VIDEO = 2, FAV_LECTURE = 3;

	static final Set<String> PATHS = Set.of("user/login", "user/info", "user/auth/code", "user/device/set",
			"user/regist", "user/reset/pwd", "user/info/set", "user/avatar/set", "user/scan", "lesson/items",
			"lesson/detail", "video/detail", "message/items", "message/detail", "exercise/items",
			"exercise/detail", "favorite/type/items", "favorite/remove", "favorite/add", "favorite/items",
			"grade/items", "subject/items", "livevideo/items", "livevideo/detail", "question/items",
			"question/detail", "question/submit", "question/answer", "question/answer/accept", "question/vote",
			"question/answer/appraise", "file/upload", "system/update", "service/help");
	/** Paths answered without a session. */
	static final Set<String> PUBLIC = Set.of("grade/items", "user/auth/code", "user/regist", "user/reset/pwd",
			"user/login", "system/update");

	private final String root; // http://127.0.0.1:<port>/
	private final JSONObject seed;
	private final Map<String, JSONObject> grades = new LinkedHashMap<>(), subjects = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> lessons = new LinkedHashMap<>(), videos = new LinkedHashMap<>(),
			lectures = new LinkedHashMap<>(), exams = new LinkedHashMap<>(), favTypes = new LinkedHashMap<>();

	private final Map<Long, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>(); // phone#type -> code
	private final Map<String, byte[]> files = new HashMap<>(); // served name -> bytes
	private final Map<Integer, JSONObject> uploads = new HashMap<>();
	private final Map<Integer, JSONObject> questions = new LinkedHashMap<>(), answers = new HashMap<>();
	private final Set<String> votes = new HashSet<>(); // userSid:uid
	private final List<JSONObject> favorites = new ArrayList<>(), messages = new ArrayList<>(),
			feedback = new ArrayList<>(), scans = new ArrayList<>();
	private final Map<Long, JSONObject> devices = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long nextUserSid = 1;
	private int nextUid = 1, nextUpload = 1, nextFavorite = 1, nextMessage = 1;

	SchoolApi(String root) {
		this.root = root;
		seed = (JSONObject) absolutize(JSON.parseObject(readSeed(), Feature.OrderedField));
		JSONObject lecturers = seed.getJSONObject("lecturers");
		for (JSONObject g : objects("grades")) grades.put(g.getString("sid"), g);
		for (JSONObject s : objects("subjects")) subjects.put(s.getString("sid"), s);
		for (JSONObject t : objects("favorite_types")) favTypes.put(t.getIntValue("uid"), t);
		for (JSONObject v : objects("videos")) {
			v.put("lector", lecturers.getJSONObject(v.getString("lector")));
			videos.put(v.getIntValue("uid"), v);
		}
		for (JSONObject l : objects("lessons")) {
			l.put("video_count", l.getJSONArray("videos").size());
			lessons.put(l.getIntValue("uid"), l);
		}
		for (JSONObject l : objects("lectures")) {
			l.put("lector", lecturers.getJSONObject(l.getString("lector")));
			lectures.put(l.getIntValue("uid"), l);
		}
		for (JSONObject e : objects("exams")) {
			for (Object o : e.getJSONArray("questions")) {
				JSONObject q = (JSONObject) o;
				JSONArray related = new JSONArray();
				for (Object uid : q.getJSONArray("videos")) {
					JSONObject v = videos.get((Integer) uid);
					related.add(obj("uid", v.get("uid"), "name", v.get("name"), "src", v.get("src")));
				}
				q.put("videos", related);
				if (q.get("options") == null) q.put("options", new JSONArray());
			}
			exams.put(e.getIntValue("uid"), e);
		}
	}

	String lastSmsCode(String phone, int type) {
		return smsCodes.get(phone + "#" + type);
	}

	synchronized JSONObject device(long userSid) {
		return devices.get(userSid);
	}

	byte[] file(String name) {
		synchronized (this) {
			return files.get(name);
		}
	}

	// ---------------------------------------------------------------- dispatch

	Object call(String path, Req r) {
		if (!PATHS.contains(path))
			throw new ApiError(404, "未知接口: " + path);
		Long sid = r.sid == null ? null : sessions.get(r.sid);
		JSONObject me = sid == null ? null : users.get(sid);
		if (me == null && !PUBLIC.contains(path))
			throw new ApiError(-2, "验证失败,请重新登录");
		switch (path) {
		// ---- accounts
		case "user/auth/code": return authCode(r);
		case "user/regist": return regist(r);
		case "user/login": return login(r);
		case "user/reset/pwd": return resetPwd(r);
		case "user/info": return renderUser(me); // the app asks only for its own user (sid null)
		case "user/info/set": {
			String name = need(r, "name", "请输入昵称");
			if (name.length() > 20) throw err("昵称不能超过20个字");
			me.put("name", name);
			r.message = "修改成功";
			return renderUser(me);
		}
		case "user/avatar/set": {
			FilePart img = r.files.get("img");
			if (img == null) throw err("请选择头像图片");
			me.put("avatar", storeFile("a", img, ".jpg"));
			r.message = "头像已更新";
			return renderUser(me);
		}
		case "user/device/set":
			devices.put(me.getLong("sid"), obj("sid", me.get("sid"), "user_id", str(r, "user_id"), "channel_id",
					str(r, "channel_id"), "device_type", intOr(r, "device_type", 0), "time", BackendServer.now()));
			r.message = "绑定成功";
			return null;
		case "user/scan": return scan(r, me);
		// ---- catalogue
		case "grade/items": return new ArrayList<>(grades.values());
		case "subject/items": return new ArrayList<>(subjects.values());
		case "system/update": return seed.getJSONObject("version");
		case "lesson/items": {
			String subject = str(r, "subject_sid");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject l : lessons.values())
				if (subject == null || subject.equals(l.getString("subject_sid")))
					out.add(obj("uid", l.get("uid"), "name", l.get("name"), "video_count", l.get("video_count"),
							"keyword", l.get("keyword")));
			return out;
		}
		case "lesson/detail": {
			JSONObject l = new JSONObject(new LinkedHashMap<>(found(lessons.get(integer(r, "uid")), "课程不存在")));
			JSONArray items = new JSONArray();
			for (Object uid : l.getJSONArray("videos")) items.add(videoItem(videos.get((Integer) uid)));
			l.put("videos", items);
			return l;
		}
		case "video/detail": {
			JSONObject v = videos.get(integer(r, "uid"));
			if (v == null) throw new ApiError(1, "视频不存在", new JSONObject()); // the screen reads data anyway
			v.put("views", v.getIntValue("views") + 1);
			return withFavorite(v, me, FAV_VIDEO);
		}
		case "livevideo/items": {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject l : lectures.values()) out.add(withFavorite(l, me, FAV_LECTURE));
			return out;
		}
		case "livevideo/detail":
			return withFavorite(found(lectures.get(integer(r, "uid")), "直播不存在"), me, FAV_LECTURE);
		case "exercise/items": {
			String subject = str(r, "subject_sid");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject e : exams.values())
				if (subject == null || subject.equals(e.getString("subject_sid")))
					out.add(obj("uid", e.get("uid"), "name", e.get("name"), "views", e.get("views")));
			Collections.reverse(out);
			return page(out, r);
		}
		case "exercise/detail": {
			JSONObject e = found(exams.get(integer(r, "uid")), "练习不存在");
			e.put("views", e.getIntValue("views") + 1);
			return e;
		}
		// ---- questions
		case "question/items": return questionItems(r, me);
		case "question/detail": {
			JSONObject q = found(questions.get(integer(r, "uid")), "问题不存在");
			q.put("views", q.getIntValue("views") + 1);
			return renderQuestion(q, me);
		}
		case "question/submit": return submit(r, me);
		case "question/answer": return answer(r, me);
		case "question/answer/accept": return accept(r, me);
		case "question/answer/appraise": return appraise(r, me);
		case "question/vote": {
			int uid = integer(r, "uid");
			JSONObject target = found(questions.get(uid), "问题不存在"); // the app votes on questions only
			if (!votes.add(me.getLong("sid") + ":" + uid)) throw err("您已经赞过了");
			target.put("vote_up", target.getIntValue("vote_up") + 1);
			r.message = "点赞成功";
			return null;
		}
		case "file/upload": return upload(r);
		// ---- favourites
		case "favorite/type/items": {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject t : favTypes.values()) {
				int count = 0;
				for (JSONObject f : favorites)
					if (f.getLongValue("user_sid") == me.getLongValue("sid") && f.getIntValue("type_uid") == t.getIntValue("uid"))
						count++;
				out.add(obj("uid", t.get("uid"), "name", t.get("name"), "icon", t.get("icon"), "count", count));
			}
			return out;
		}
		case "favorite/add": return favoriteAdd(r, me);
		case "favorite/remove": {
			int uid = integer(r, "uid");
			if (!favorites.removeIf(f -> f.getIntValue("uid") == uid && f.getLongValue("user_sid") == me.getLongValue("sid")))
				throw err("收藏不存在");
			r.message = "已取消收藏";
			return null;
		}
		case "favorite/items": {
			int type = integer(r, "type_uid");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject f : favorites)
				if (f.getLongValue("user_sid") == me.getLongValue("sid") && f.getIntValue("type_uid") == type)
					out.add(0, obj("uid", f.get("uid"), "title", f.get("title"), "time", f.get("time"), "type_uid",
							f.get("type_uid"), "target_uid", f.get("target_uid")));
			return out;
		}
		// ---- messages, feedback
		case "message/items": {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject m : messages)
				if (m.getLongValue("user_sid") == me.getLongValue("sid")) mine.add(0, renderMessage(m));
			JSONObject page = page(mine, r);
			page.put("unread_count", unread(me));
			return page;
		}
		case "message/detail": {
			int uid = integer(r, "uid");
			for (JSONObject m : messages)
				if (m.getIntValue("uid") == uid && m.getLongValue("user_sid") == me.getLongValue("sid")) {
					m.put("unread", false);
					return renderMessage(m);
				}
			throw err("消息不存在");
		}
		case "service/help":
			feedback.add(obj("user_sid", me.get("sid"), "content", need(r, "content", "请输入反馈内容"), "time",
					BackendServer.now()));
			r.message = "感谢您的反馈";
			return null;
		default:
			throw new ApiError(404, "未知接口: " + path);
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object authCode(Req r) {
		String phone = need(r, "phone", "请输入手机号");
		int type = intOr(r, "type", 2);
		if (!phone.matches("1\\d{10}")) throw err("请输入正确的手机号");
		if (type != 1 && type != 2) throw err("验证码类型错误");
		boolean exists = account(phone) != null;
		if (type == 2 && exists) throw err("该手机号已注册");
		if (type == 1 && !exists) throw err("该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "#" + type, code);
		System.out.println("SMS code for " + phone + ": " + code); // stand-in for the SMS gateway
		r.message = "验证码已发送";
		return null;
	}

	private Object regist(Req r) {
		String phone = need(r, "phone", "请输入手机号");
		String pwd = need(r, "pwd", "请输入密码");
		int type = intOr(r, "type", 1);
		String grade = str(r, "grade_sid");
		checkCode(phone, 2, need(r, "code", "请输入验证码"));
		if (account(phone) != null) throw err("该手机号已注册");
		if (type != 1 && type != 2) throw err("用户类型错误");
		if (grade != null && !grades.containsKey(grade)) throw err("年级不存在");
		JSONObject u = newUser(phone, pwd.toLowerCase(), type, grade);
		smsCodes.remove(phone + "#2");
		openSession(r, u);
		r.message = "注册成功";
		return renderUser(u);
	}

	private Object login(Req r) {
		JSONObject u = account(need(r, "account", "请输入账号"));
		String pwd = need(r, "pwd", "请输入密码");
		String ts = need(r, "timestamp", "缺少时间戳");
		if (u == null || !md5(u.getString("pwd_md5") + ts).equalsIgnoreCase(pwd)) throw err("账号或密码错误");
		openSession(r, u);
		r.message = "登录成功";
		return renderUser(u);
	}

	private Object resetPwd(Req r) {
		String phone = need(r, "phone", "请输入手机号");
		String pwd = need(r, "pwd", "请输入新密码");
		checkCode(phone, 1, need(r, "code", "请输入验证码"));
		JSONObject u = account(phone);
		if (u == null) throw err("该手机号未注册");
		u.put("pwd_md5", pwd.toLowerCase());
		smsCodes.remove(phone + "#1");
		r.message = "密码已重置";
		return null;
	}

	private Object scan(Req r, JSONObject me) {
		int target = integer(r, "target_uid");
		JSONObject lecture = null;
		for (JSONObject l : lectures.values())
			if (l.getIntValue("lecture_id") == target) lecture = l;
		if (lecture == null || !String.valueOf(target).equals(str(r, "code"))) throw err("无效的二维码");
		for (JSONObject s : scans)
			if (s.getLongValue("user_sid") == me.getLongValue("sid") && s.getIntValue("target_uid") == target) {
				r.message = "您已签到过了";
				return null;
			}
		scans.add(obj("user_sid", me.get("sid"), "target_uid", target, "time", BackendServer.now()));
		r.message = "签到成功";
		return null;
	}

	private void checkCode(String phone, int type, String code) {
		if (!code.equals(smsCodes.get(phone + "#" + type))) throw err("验证码错误");
	}

	private JSONObject account(String account) {
		for (JSONObject u : users.values())
			if (u.getString("account").equals(account)) return u;
		return null;
	}

	private JSONObject newUser(String account, String pwdMd5, int type, String gradeSid) {
		long sid = nextUserSid++;
		JSONObject u = obj("sid", sid, "account", account, "pwd_md5", pwdMd5, "type", type, "grade_sid", gradeSid,
				"name", "用户" + account.substring(Math.max(0, account.length() - 4)), "avatar", root + "files/avatar.png");
		users.put(sid, u);
		return u;
	}

	private void openSession(Req r, JSONObject u) {
		r.setSid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(r.setSid, u.getLong("sid"));
	}

	private JSONObject renderUser(JSONObject u) {
		JSONObject out = publicUser(u);
		out.put("account", u.get("account"));
		out.put("grade", grades.get(u.getString("grade_sid")));
		out.put("message_unread_count", unread(u));
		out.put("verify_state", 0);
		out.put("verify_message", "");
		out.put("allow_answer", u.getIntValue("type") == 2);
		return out;
	}

	private JSONObject publicUser(JSONObject u) {
		return obj("sid", u.get("sid"), "name", u.get("name"), "avatar", u.get("avatar"), "type", u.get("type"));
	}

	// ---------------------------------------------------------------- questions

	private Object questionItems(Req r, JSONObject me) {
		Long user = lng(r, "user_sid");
		String subject = str(r, "subject_sid"), grade = str(r, "grade_sid");
		Integer state = str(r, "state") == null ? null : integer(r, "state");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : questions.values())
			if ((user == null || user == q.getLongValue("user_sid")) && (subject == null || subject.equals(q.get("subject_sid")))
					&& (grade == null || grade.equals(q.get("grade_sid"))) && (state == null || state == q.getIntValue("state")))
				out.add(0, renderQuestion(q, me));
		return page(out, r);
	}

	private Object submit(Req r, JSONObject me) {
		JSONArray images = attachments(r, "images", false), audios = attachments(r, "audios", true);
		String title = strOr(r, "title"), text = strOr(r, "content");
		String subject = need(r, "subject_sid", "请选择科目");
		String grade = str(r, "grade_sid") != null ? str(r, "grade_sid") : me.getString("grade_sid");
		if (!subjects.containsKey(subject)) throw err("科目不存在");
		if (grade == null) throw err("请选择年级");
		if (!grades.containsKey(grade)) throw err("年级不存在");
		if (title.isEmpty() && text.isEmpty() && images.isEmpty() && audios.isEmpty()) throw err("请输入问题内容");
		JSONObject q = newQuestion(me.getLongValue("sid"), subject, grade, title, text, images, audios, BackendServer.now());
		r.message = "提问成功";
		return q.get("uid");
	}

	private Object answer(Req r, JSONObject me) {
		JSONObject q = found(questions.get(integer(r, "uid")), "问题不存在");
		JSONArray images = attachments(r, "images", false), audios = attachments(r, "audios", true);
		String text = strOr(r, "content");
		if (me.getIntValue("type") != 2) throw err("只有老师可以回答问题");
		if (q.getLongValue("user_sid") == me.getLongValue("sid")) throw err("不能回答自己的问题");
		if (q.getIntValue("state") >= RESOLVED) throw err("该问题已解决");
		if (text.isEmpty() && images.isEmpty() && audios.isEmpty()) throw err("请输入回答内容");
		JSONObject a = newAnswer(q, me.getLongValue("sid"), text, images, audios, BackendServer.now());
		notify(q.getLongValue("user_sid"), "你的问题有了新回答",
				me.getString("name") + " 回答了你的问题「" + label(q) + "」：" + (text.isEmpty() ? "[附件]" : text));
		r.message = "回答成功";
		return a.get("uid");
	}

	private Object accept(Req r, JSONObject me) {
		JSONObject a = found(answers.get(integer(r, "uid")), "回答不存在");
		JSONObject q = questions.get(a.getIntValue("question_uid"));
		if (q.getLongValue("user_sid") != me.getLongValue("sid")) throw err("只有提问者可以采纳答案");
		if (q.getIntValue("accepted") != 0) throw err("已经采纳过答案了");
		q.put("accepted", a.get("uid"));
		q.put("state", RESOLVED);
		a.put("appraisal", obj("time", null, "content", null, "rating", 0));
		String teacher = users.get(a.getLongValue("user_sid")).getString("name");
		notify(q.getLongValue("user_sid"), "问题已解决", "你采纳了 " + teacher + " 对「" + label(q) + "」的回答");
		notify(a.getLongValue("user_sid"), "你的回答被采纳", me.getString("name") + " 采纳了你对「" + label(q) + "」的回答");
		r.message = "采纳成功";
		return null;
	}

	private Object appraise(Req r, JSONObject me) {
		JSONObject a = found(answers.get(integer(r, "uid")), "回答不存在");
		JSONObject q = questions.get(a.getIntValue("question_uid"));
		int rating = integer(r, "rating");
		String content = strOr(r, "content");
		if (q.getLongValue("user_sid") != me.getLongValue("sid")) throw err("只有提问者可以评价");
		JSONObject appraisal = a.getJSONObject("appraisal");
		if (appraisal == null) throw err("请先采纳该回答");
		if (appraisal.get("time") != null) throw err("已经评价过了");
		if (rating < 1 || rating > 5) throw err("请选择评分");
		appraisal.put("time", BackendServer.now());
		appraisal.put("content", content);
		appraisal.put("rating", rating);
		notify(q.getLongValue("user_sid"), "评价已提交", "你对「" + label(q) + "」的回答给出了 " + rating + " 星评价");
		notify(a.getLongValue("user_sid"), "你的回答收到了评价",
				me.getString("name") + " 给了你 " + rating + " 星评价" + (content.isEmpty() ? "" : "：" + content));
		r.message = "评价成功";
		return null;
	}

	private JSONObject newQuestion(long userSid, String subject, String grade, String title, String text,
			JSONArray images, JSONArray audios, String time) {
		JSONObject q = obj("uid", nextUid++, "user_sid", userSid, "subject_sid", subject, "grade_sid", grade, "title",
				title, "text", text, "images", images, "audios", audios, "time", time, "state", UNRESOLVED, "views", 0,
				"vote_up", 0, "answers", new JSONArray(), "accepted", 0);
		questions.put(q.getIntValue("uid"), q);
		return q;
	}

	private JSONObject newAnswer(JSONObject q, long userSid, String text, JSONArray images, JSONArray audios, String time) {
		JSONObject a = obj("uid", nextUid++, "question_uid", q.get("uid"), "user_sid", userSid, "text", text, "images",
				images, "audios", audios, "time", time, "vote_up", 0, "appraisal", null);
		answers.put(a.getIntValue("uid"), a);
		q.getJSONArray("answers").add(a.get("uid"));
		if (q.getIntValue("state") == UNRESOLVED) q.put("state", ANSWERED);
		return a;
	}

	private JSONObject renderQuestion(JSONObject q, JSONObject me) {
		JSONObject out = obj("uid", q.get("uid"), "state", q.get("state"), "grade", grades.get(q.getString("grade_sid")),
				"subject", subjects.get(q.getString("subject_sid")), "vote_up", q.get("vote_up"), "views", q.get("views"),
				"favorite_uid", favoriteUid(me, FAV_QUESTION, q.getIntValue("uid")), "favorite_type_uid", FAV_QUESTION);
		out.put("ask", assignment(q, q, q.getString("title")));
		JSONArray others = new JSONArray();
		JSONObject accepted = null;
		for (Object uid : q.getJSONArray("answers")) {
			JSONObject a = assignment(answers.get((Integer) uid), q, "");
			if (uid.equals(q.get("accepted"))) accepted = a;
			else others.add(a);
		}
		out.put("answer", accepted);
		out.put("other_answers", others);
		return out;
	}

	/** An Assignment (ask or answer) as the app's model reads it. */
	private JSONObject assignment(JSONObject src, JSONObject q, String title) {
		JSONObject out = obj("uid", src.get("uid"), "state", q.get("state"), "title", title, "text", src.get("text"),
				"user", publicUser(users.get(src.getLongValue("user_sid"))), "views", src == q ? q.get("views") : 0,
				"grade", grades.get(q.getString("grade_sid")), "subject", subjects.get(q.getString("subject_sid")),
				"vote_up", src.get("vote_up"), "time", src.get("time"), "appraisal", src.get("appraisal"));
		if (!src.getJSONArray("images").isEmpty()) out.put("images", src.get("images")); // the app tests for null
		if (!src.getJSONArray("audios").isEmpty()) out.put("audios", src.get("audios"));
		return out;
	}

	private static String label(JSONObject q) {
		String t = q.getString("title").isEmpty() ? q.getString("text") : q.getString("title");
		return t.length() > 20 ? t.substring(0, 20) + "…" : t;
	}

	// ---------------------------------------------------------------- uploads

	private Object upload(Req r) {
		FilePart img = r.files.get("img"), audio = r.files.get("audio");
		r.message = "上传成功";
		if (img != null) {
			JSONObject full = newUpload("img", storeFile("i", img, ".jpg"), 0);
			JSONObject thumb = newUpload("thumbnail", storeFile("t", img, ".jpg"), 0);
			return obj("img_uid", full.getString("uid"), "thumbnail_uid", thumb.getString("uid"), "img_path",
					full.get("url"), "thumbnail_path", thumb.get("url"));
		}
		if (audio != null)
			return obj("audio_uid", newUpload("audio", storeFile("v", audio, ".amr"), intOr(r, "seconds", 0)).getString("uid"));
		throw err("没有收到文件");
	}

	private JSONObject newUpload(String kind, String url, int seconds) {
		JSONObject u = obj("uid", nextUpload++, "kind", kind, "url", url, "seconds", seconds);
		uploads.put(u.getIntValue("uid"), u);
		return u;
	}

	/** Keeps the bytes under a unique file name and answers its absolute URL. */
	private String storeFile(String prefix, FilePart part, String defaultExt) {
		String ext = part.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.filename.substring(part.filename.lastIndexOf('.')) : defaultExt;
		String name = prefix + nextUpload + "-" + Long.toHexString(random.nextLong() & 0xffffffffL) + ext.toLowerCase();
		files.put(name, part.bytes);
		return root + "files/" + name;
	}

	/** Resolves the JSON list of attachment ids the app sends (img_uid+thumbnail_uid, or audio_uid+seconds). */
	private JSONArray attachments(Req r, String key, boolean audio) {
		JSONArray out = new JSONArray();
		String s = str(r, key);
		if (s == null) return out;
		JSONArray in;
		try {
			in = JSON.parseArray(s);
		} catch (RuntimeException e) {
			throw err("附件格式错误");
		}
		for (JSONObject a : list(in)) {
			if (audio) {
				JSONObject up = uploadOf(a, "audio_uid", "audio");
				int seconds = a.getIntValue("seconds") > 0 ? a.getIntValue("seconds") : up.getIntValue("seconds");
				out.add(obj("src", up.get("url"), "seconds", seconds));
			} else {
				JSONObject up = uploadOf(a, "img_uid", "img"), thumb = uploadOf(a, "thumbnail_uid", "thumbnail");
				out.add(obj("src", up.get("url"), "thumbnail", thumb.get("url"), "img_uid", up.get("uid"), "thumbnail_uid",
						thumb.get("uid")));
			}
		}
		return out;
	}

	private JSONObject uploadOf(JSONObject a, String key, String kind) {
		JSONObject up = uploads.get(a.getIntValue(key));
		if (up == null || !kind.equals(up.get("kind"))) throw err("附件不存在: " + key + "=" + a.get(key));
		return up;
	}

	// ---------------------------------------------------------------- favourites, messages

	private Object favoriteAdd(Req r, JSONObject me) {
		int type = integer(r, "type_uid"), target = integer(r, "target_uid");
		JSONObject t = type == FAV_QUESTION ? questions.get(target) : type == FAV_VIDEO ? videos.get(target)
				: type == FAV_LECTURE ? lectures.get(target) : null;
		if (!favTypes.containsKey(type)) throw err("收藏类型不存在");
		if (t == null) throw err("收藏的内容不存在");
		int existing = favoriteUid(me, type, target);
		if (existing != 0) {
			r.message = "已经收藏过了";
			return existing;
		}
		String title = str(r, "title") != null ? str(r, "title") : type == FAV_QUESTION ? label(t) : t.getString("name");
		JSONObject f = obj("uid", nextFavorite++, "user_sid", me.get("sid"), "type_uid", type, "target_uid", target,
				"title", title, "time", BackendServer.now());
		favorites.add(f);
		r.message = "收藏成功";
		return f.get("uid");
	}

	private int favoriteUid(JSONObject me, int type, int target) {
		for (JSONObject f : favorites)
			if (f.getLongValue("user_sid") == me.getLongValue("sid") && f.getIntValue("type_uid") == type
					&& f.getIntValue("target_uid") == target) return f.getIntValue("uid");
		return 0;
	}

	private JSONObject withFavorite(JSONObject src, JSONObject me, int type) {
		JSONObject out = new JSONObject(new LinkedHashMap<>(src));
		out.put("favorite_uid", favoriteUid(me, type, src.getIntValue("uid")));
		out.put("favorite_type_uid", type);
		return out;
	}

	private void notify(long userSid, String title, String content) {
		messages.add(obj("uid", nextMessage++, "user_sid", userSid, "title", title, "content", content, "time",
				BackendServer.now(), "unread", true));
	}

	private JSONObject renderMessage(JSONObject m) {
		return obj("uid", m.get("uid"), "title", m.get("title"), "content", m.get("content"), "time", m.get("time"),
				"is_unread", m.get("unread"));
	}

	private int unread(JSONObject u) {
		int n = 0;
		for (JSONObject m : messages)
			if (m.getLongValue("user_sid") == u.getLongValue("sid") && m.getBooleanValue("unread")) n++;
		return n;
	}

	// ---------------------------------------------------------------- helpers

	/** PageData: items of page `page` (1-based, PAGE_SIZE each; past the end an empty list), newest first as given. */
	private JSONObject page(List<JSONObject> all, Req r) {
		int page = Math.max(1, intOr(r, "page", 1));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
		return obj("items", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
	}

	private JSONObject videoItem(JSONObject v) {
		return obj("uid", v.get("uid"), "name", v.get("name"), "src", v.get("src"), "seconds", v.get("seconds"));
	}

	private static JSONObject found(JSONObject o, String message) {
		if (o == null) throw err(message);
		return o;
	}

	static ApiError err(String message) {
		return new ApiError(1, message);
	}

	private static String str(Req r, String key) {
		String v = r.params.get(key);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
	}

	private static String strOr(Req r, String key) {
		String v = str(r, key);
		return v == null ? "" : v;
	}

	private static String need(Req r, String key, String message) {
		String v = str(r, key);
		if (v == null) throw err(message);
		return v;
	}

	private static int integer(Req r, String key) {
		try {
			return Integer.parseInt(need(r, key, "缺少参数 " + key));
		} catch (NumberFormatException e) {
			throw err("参数错误: " + key);
		}
	}

	private static int intOr(Req r, String key, int def) {
		return str(r, key) == null ? def : integer(r, key);
	}

	private static Long lng(Req r, String key) {
		try {
			return str(r, key) == null ? null : Long.valueOf(str(r, key));
		} catch (NumberFormatException e) {
			throw err("参数错误: " + key);
		}
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private List<JSONObject> objects(String key) {
		return list(seed.getJSONArray(key));
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		if (a != null) for (Object o : a) out.add((JSONObject) o);
		return out;
	}

	/** Seed media paths (files/...) become absolute URLs of this server. */
	private Object absolutize(Object o) {
		if (o instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) e.setValue(absolutize(e.getValue()));
		else if (o instanceof JSONArray) { JSONArray a = (JSONArray) o; for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i))); }
		else if (o instanceof String && ((String) o).startsWith("files/")) return root + o;
		return o;
	}

	private static String readSeed() {
		try (InputStream in = SchoolApi.class.getResourceAsStream("/server/seed.json")) {
			if (in == null) throw new IllegalStateException("seed.json not on the classpath (server/seed.json)");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
