/*
 * Stands in for the school's backend (the app's real server cannot be had). A small working server:
 * the JDK's com.sun.net.httpserver plus fastjson, bound to 127.0.0.1, answering /m/<path>.json for
 * every path the app's api interfaces declare with the envelope {code, message, data, request_time},
 * and serving seed media and uploaded files under /files/<name> (no cookie needed). State is kept in
 * memory (see SchoolApi), seeded from seed.json beside this file. SMS codes are printed on the console.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each request runs on a daemon thread from the cached pool and goes through handle, which routes
 * it by path prefix. An API call is parsed into a Req and passed to SchoolApi.call while holding
 * the api lock, so no two calls run at once. An ApiError or RuntimeException becomes a nonzero
 * code in the envelope, with HTTP status 404 only for code 404. A file is looked up first among
 * SchoolApi's stored files and then, for media names only, among classpath resources under
 * /server/.
 */
public class BackendServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final SchoolApi api;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		api = new SchoolApi("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		http.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port) with fresh seed state. */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's RestClient takes (system property coolschool.baseUrl). */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/m/";
	}

	/** The SMS code last sent to this phone for this type (2 register, 1 reset), or null; for tests. */
	public String lastSmsCode(String phone, int type) {
		return api.lastSmsCode(phone, type);
	}

	/** The device last registered (user/device/set) by this user, or null; for tests. */
	public JSONObject device(long userSid) {
		return api.device(userSid);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CoolSchool backend stand-in running at " + s.baseUrl());
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One parsed request: parameters (query, form or multipart text parts), file parts and the SID cookie. */
	static final class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, FilePart> files = new HashMap<>();
		String sid;
		String message = "成功";
		String setSid;
	}

	static final class FilePart {
		final String filename;
		final byte[] bytes;

		FilePart(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** An answer with a code other than 0 (data may still be sent, e.g. an empty detail). */
	static final class ApiError extends RuntimeException {
		final int code;
		final Object data;

		ApiError(int code, String message) {
			this(code, message, null);
		}

		ApiError(int code, String message, Object data) {
			super(message);
			this.code = code;
			this.data = data;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
			} else if (path.startsWith("/m/") && path.endsWith(".json")) {
				serveApi(ex, path.substring(3, path.length() - 5));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveApi(HttpExchange ex, String path) throws IOException {
		Req req = parse(ex);
		JSONObject env = new JSONObject(true);
		int status = 200;
		try {
			Object data;
			synchronized (api) {
				data = api.call(path, req);
			}
			env.put("code", 0);
			env.put("message", req.message);
			env.put("data", data);
		} catch (ApiError e) {
			env.put("code", e.code);
			env.put("message", e.getMessage());
			env.put("data", e.data);
			if (e.code == 404)
				status = 404;
		} catch (RuntimeException e) {
			e.printStackTrace();
			env.put("code", -1);
			env.put("message", "服务器内部错误");
			env.put("data", null);
		}
		env.put("request_time", now());
		System.out.println("[server] " + ex.getRequestMethod() + " /m/" + path + ".json -> " + env.get("code")
				+ ("0".equals(String.valueOf(env.get("code"))) ? "" : " " + env.get("message")));
		if (req.setSid != null)
			ex.getResponseHeaders().add("Set-Cookie", "SID=" + req.setSid + "; Path=/");
		byte[] body = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
				SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		send(ex, status, "application/json; charset=UTF-8", body);
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] bytes = name.matches("[A-Za-z0-9._-]+") ? api.file(name) : null;
		boolean media = name.matches("[A-Za-z0-9_-]+\\.(png|jpg|jpeg|mp4|wav|amr|mp3)");
		if (bytes == null && media) {
			try (InputStream in = BackendServer.class.getResourceAsStream("/server/" + name)) {
				if (in != null)
					bytes = in.readAllBytes();
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(name), bytes);
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".amr")) return "audio/amr";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = readAll(in);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find())
				parseMultipart(body, m.group(1), req);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("SID"))
					req.sid = kv[1];
			}
		}
		return req;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int hdrEnd = indexOf(body, blank, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next)
				break;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			Matcher name = PART_NAME.matcher(headers);
			Matcher file = PART_FILE.matcher(headers);
			if (name.find()) {
				if (file.find())
					req.files.put(name.group(1), new FilePart(file.group(1), content));
				else
					req.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
