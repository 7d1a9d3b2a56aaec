/*
 * Turns a parameter map into an HTTP request and the reply into a model. get and post both run
 * encodeForm, which adds the timestamp through withTimestamp, then open a connection carrying the
 * stored cookies. readResponse saves the Set-Cookie headers and returns the body text, and parse
 * hands it to fastjson with the type set by setType. upload builds every multipart part in memory
 * first to learn the exact body length, then streams it on a daemon pool thread, while
 * ProgressNotifier and postFailure report through one main-thread Handler. The static cookie map
 * is read by open and written by readResponse, from any thread.
 */
package com.quarivio.http.client;

import android.os.Handler;
import android.os.Looper;

import cn.teltaren.coolschool.conf.Constant;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client behind ApiProxy. URL = base url + path, where the base url is the system property
 * "coolschool.baseUrl", else Constant.Urls.baseUrl. Every request carries the parameter
 * "timestamp"; List/Map values (and other objects) travel as JSON text, enums as their ordinal.
 * get/post are synchronous and return the body parsed into the api method's generic return type;
 * they throw on I/O errors, non-2xx answers and unparsable bodies. upload is an asynchronous
 * multipart POST whose callbacks run on the main thread, with the raw body in ResponseInfo.result.
 * Cookies (the session) are kept in one static store shared by every instance.
 */
public class RestClient {

	/**
	 * Read again on every request, so setting this system property redirects later calls without a
	 * new instance.
	 */
	public static final String BASE_URL_PROPERTY = "coolschool.baseUrl";
	/**
	 * A reserved key: an entry the caller supplies under this name takes the place of the
	 * automatic one.
	 */
	public static final String TIMESTAMP_PARAM = "timestamp";
	private static final String CHARSET = "UTF-8";
	/**
	 * Milliseconds: 15 s to connect and 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * cookie name -> value, for the one server this app talks to
	 */
	private static final Map<String, String> cookies = new ConcurrentHashMap<String, String>();

	/**
	 * The cached pool adds a thread for each concurrent upload and reuses idle ones; daemon
	 * threads do not keep the process alive.
	 */
	private static final ExecutorService uploadExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "RestClient-upload");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * generic return type of the api method; fastjson needs it to build the models in data
	 */
	private Type type;

	public RestClient() {
	}

	/**
	 * Must be called before get or post when the result type is generic; otherwise parse has only
	 * returnType, which carries no type arguments. The value is per instance, so each instance
	 * serves one return type at a time.
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Forgets every cookie (the session).
	 */
	public static void clearCookies() {
		// The store is static, so this ends the session for every instance at once.
		cookies.clear();
	}

	public Object get(String path, Map<String, Object> params, Class<?> returnType, long timestamp) throws IOException {
		// The timestamp is always added, so the query after '?' is never empty.
		String query = encodeForm(params, timestamp);
		HttpURLConnection conn = open(baseUrl() + path + "?" + query);
		try {
			conn.setRequestMethod("GET");
			return parse(readResponse(conn, path), returnType, path);
		} finally {
			// Runs on every path, including a parse or status failure.
			conn.disconnect();
		}
	}

	public Object post(String path, Map<String, Object> params, Class<?> returnType, long timestamp) throws IOException {
		// Encoded up front so the exact byte count is known for fixed-length streaming; e.g.
		// "page=2&timestamp=5" is 18 bytes.
		byte[] body = encodeForm(params, timestamp).getBytes(CHARSET);
		HttpURLConnection conn = open(baseUrl() + path);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends this Content-Length and streams without buffering; writing
			// more or fewer bytes makes the request fail.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return parse(readResponse(conn, path), returnType, path);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Sends params as multipart/form-data (File values as file parts) on a background thread.
	 * callBack, if not null, gets onStart, onLoading(total, current, true), then onSuccess with the
	 * raw body String in ResponseInfo.result, or onFailure; all on the main thread.
	 */
	public void upload(final String path, final Map<String, Object> params, final RequestCallBack<File> callBack,
			final long timestamp) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Posted before the work is queued, and the main looper runs posts in order, so onStart
		// comes before every onLoading, onSuccess or onFailure.
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
		uploadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network work, kept on the upload pool thread.
					final String body = sendMultipart(path, params, timestamp, main, callBack);
					main.post(new Runnable() {
						@SuppressWarnings({ "rawtypes", "unchecked" })
						@Override
						public void run() {
							if (callBack != null) {
								// The callback is really a RequestCallBack<String>: it reads the body as text.
								RequestCallBack raw = callBack;
								raw.onSuccess(new ResponseInfo(body));
							}
						}
					});
				} catch (final HttpStatusException e) {
					// A status failure keeps its HTTP code inside the HttpException; this catch
					// must stay above the generic one because HttpStatusException is an
					// IOException.
					postFailure(main, callBack, new HttpException(e.status, e.getMessage()), e.getMessage());
				} catch (final Exception e) {
					// Any other failure, I/O or runtime, is wrapped whole; String.valueOf turns a
					// null message into the text "null".
					postFailure(main, callBack, new HttpException(e), String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/**
	 * Every failure is delivered on the main thread, and it is dropped when no callback was given.
	 */
	private static void postFailure(Handler main, final RequestCallBack<File> callBack, final HttpException error,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private String sendMultipart(String path, Map<String, Object> params, long timestamp, final Handler main,
			final RequestCallBack<File> callBack) throws IOException {
		// The boundary comes from a random UUID with its dashes removed, which makes a clash with
		// the part contents very unlikely.
		String boundary = "----RestClient" + UUID.randomUUID().toString().replace("-", "");
		// Each part is its head bytes, then either text bytes or a file, then CRLF.
		List<byte[]> heads = new ArrayList<byte[]>();
		List<Object> contents = new ArrayList<Object>();
		// total must equal every byte written below, since it becomes the fixed streaming length;
		// e.g. one text part "abc" with an H-byte head adds H + 3 + 2, and then the tail adds its
		// own length.
		long total = 0;
		// Null keys and values are already dropped, and the timestamp travels as an ordinary text
		// part.
		for (Map.Entry<String, Object> e : withTimestamp(params, timestamp)) {
			Object value = e.getValue();
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(quote(e.getKey())).append('"');
			Object content;
			if (value instanceof File) {
				File file = (File) value;
				// The type is guessed from the file name, with application/octet-stream when
				// nothing matches.
				String mime = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n");
				head.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append("\r\n");
				content = file;
				// The length is read now; if the file changes size before it is streamed, the byte
				// count no longer matches the fixed length and the request fails.
				total += file.length();
			} else {
				// This CRLF ends the Content-Disposition line, which the file branch ends after
				// the filename instead.
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n");
				byte[] text = toText(value).getBytes(CHARSET);
				content = text;
				total += text.length;
			}
			// The blank line that separates a part's headers from its content.
			head.append("\r\n");
			byte[] headBytes = head.toString().getBytes(CHARSET);
			heads.add(headBytes);
			contents.add(content);
			// The 2 counts the CRLF written after the content.
			total += headBytes.length + 2;
		}
		// The closing boundary, ending in "--", goes after the last part.
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(CHARSET);
		total += tail.length;

		HttpURLConnection conn = open(baseUrl() + path);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			// A new notifier for each request, counting from zero against this request's total.
			ProgressNotifier progress = new ProgressNotifier(main, callBack, total);
			try {
				byte[] crlf = "\r\n".getBytes(CHARSET);
				for (int i = 0; i < heads.size(); i++) {
					out.write(heads.get(i));
					progress.add(heads.get(i).length);
					Object content = contents.get(i);
					if (content instanceof File) {
						InputStream in = new FileInputStream((File) content);
						try {
							// Copies the file in 8 KB chunks without holding all of it in memory,
							// and reports progress after each chunk.
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								progress.add(n);
							}
						} finally {
							in.close();
						}
					} else {
						out.write((byte[]) content);
						progress.add(((byte[]) content).length);
					}
					out.write(crlf);
					progress.add(crlf.length);
				}
				out.write(tail);
				progress.add(tail.length);
				out.flush();
			} finally {
				out.close();
			}
			// The body is returned as raw text without parsing; upload callers parse it
			// themselves.
			return readResponse(conn, path);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Posts onLoading to the main thread whenever another whole percent has been sent.
	 */
	private static final class ProgressNotifier {
		private final Handler main;
		private final RequestCallBack<File> callBack;
		private final long total;
		private long current;
		/**
		 * Starts at -1 so the first add always reports, even at 0%.
		 */
		private long lastPercent = -1;

		ProgressNotifier(Handler main, RequestCallBack<File> callBack, long total) {
			this.main = main;
			this.callBack = callBack;
			this.total = total;
		}

		void add(long n) {
			current += n;
			// Whole percent; e.g. with total 2000, 150 bytes gives 7, and later adds that still
			// give 7 post nothing. A total of 0 or less counts as 100.
			long percent = total <= 0 ? 100 : current * 100 / total;
			if (callBack != null && percent != lastPercent) {
				lastPercent = percent;
				// current keeps growing on this thread, so its value is copied into a final local
				// for the Runnable to read later.
				final long sent = current;
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, sent, true);
					}
				});
			}
		}
	}

	private static String baseUrl() {
		String base = System.getProperty(BASE_URL_PROPERTY, Constant.Urls.baseUrl);
		// A slash is added when missing, so a base of ".../api" and a path of "user/login" join as
		// ".../api/user/login".
		return base.endsWith("/") ? base : base + "/";
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caches are off so every call reaches the server.
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Accept-Charset", CHARSET);
		// Built fresh for each connection, so it carries the latest cookies, including those
		// another thread has just stored.
		String cookie = cookieHeader();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static String cookieHeader() {
		if (cookies.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			// Pairs are joined with "; ", e.g. {a=1, b=2} gives "a=1; b=2", in the map's iteration
			// order.
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * Keeps every Set-Cookie of the answer; an empty value or Max-Age=0 removes the cookie.
	 */
	private static void storeCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// Header names are compared without case; the null key, which holds the status line,
			// is skipped.
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
				continue;
			}
			for (String setCookie : header.getValue()) {
				// Only the first attribute is the name=value pair; e.g. "sid=abc; Path=/;
				// Max-Age=0" gives name sid and value abc, and then removes sid.
				String[] attributes = setCookie.split(";");
				int eq = attributes[0].indexOf('=');
				// A cookie with no '=' or with an empty name is skipped.
				if (eq <= 0) {
					continue;
				}
				String name = attributes[0].substring(0, eq).trim();
				String value = attributes[0].substring(eq + 1).trim();
				boolean expired = value.length() == 0;
				for (int i = 1; i < attributes.length; i++) {
					String a = attributes[i].trim().toLowerCase();
					// Any Max-Age whose value starts with "0" counts as expired; Path, Domain and
					// other attributes are ignored, so cookies are keyed by name alone.
					if (a.startsWith("max-age=") && a.substring(8).trim().startsWith("0")) {
						expired = true;
					}
				}
				if (expired) {
					cookies.remove(name);
				} else {
					cookies.put(name, value);
				}
			}
		}
	}

	/**
	 * Reads the body as UTF-8 after storing the cookies; throws on a non-2xx status.
	 */
	private static String readResponse(HttpURLConnection conn, String path) throws IOException {
		// Reading the status sends the request; cookies are stored before the status check, so
		// error replies still update the session.
		int status = conn.getResponseCode();
		storeCookies(conn);
		if (status < 200 || status >= 300) {
			InputStream err = conn.getErrorStream();
			if (err != null) {
				try {
					// The error body is read to its end and thrown away, and the stream is closed
					// before the exception.
					readAll(err);
				} finally {
					err.close();
				}
			}
			throw new HttpStatusException(status, "HTTP " + status + " " + path);
		}
		InputStream in = conn.getInputStream();
		try {
			// Always decoded as UTF-8, whatever charset the reply declares.
			return new String(readAll(in), CHARSET);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private Object parse(String body, Class<?> returnType, String path) throws IOException {
		// The generic type from setType wins, so nested models are built with their type
		// arguments.
		Object result = JSON.parseObject(body, type != null ? type : returnType);
		// When fastjson yields null for the body, this becomes an IOException rather than a null
		// result.
		if (result == null) {
			throw new IOException("empty answer from " + path);
		}
		// Rejects a result whose class is not returnType, so callers can cast it without a
		// ClassCastException.
		if (returnType != null && !returnType.isInstance(result)) {
			throw new IOException("unexpected answer from " + path + ": " + result.getClass().getName());
		}
		return result;
	}

	private static List<Map.Entry<String, Object>> withTimestamp(Map<String, Object> params, long timestamp) {
		// A new list is built, so the caller's map is never changed; entries with a null key or
		// value are dropped here, which is how a null @Param ends up unsent.
		List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					entries.add(e);
				}
			}
		}
		// The automatic timestamp goes last, so in "page=2&timestamp=5" it follows the caller's
		// entries.
		if (params == null || !params.containsKey(TIMESTAMP_PARAM)) {
			entries.add(new java.util.AbstractMap.SimpleEntry<String, Object>(TIMESTAMP_PARAM, Long.valueOf(timestamp)));
		}
		return entries;
	}

	private static String encodeForm(Map<String, Object> params, long timestamp) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : withTimestamp(params, timestamp)) {
			// get and post reject File values with an unchecked IllegalArgumentException, not an
			// IOException.
			if (e.getValue() instanceof File) {
				throw new IllegalArgumentException("file parameter " + e.getKey() + " needs @Upload");
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder uses form encoding, so a space is sent as '+'.
			sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(toText(e.getValue()), CHARSET));
		}
		return sb.toString();
	}

	/**
	 * Strings, numbers, booleans and characters as they are; enums as their ordinal (the wire code
	 * fastjson maps back); anything else (List, Map, beans) as JSON text.
	 */
	private static String toText(Object value) {
		if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
				|| value instanceof Character) {
			return String.valueOf(value);
		}
		if (value instanceof Enum) {
			// An enum is sent as its ordinal; e.g. ExamMode.Review becomes "1", so reordering an
			// enum's constants changes what is sent.
			return String.valueOf(((Enum<?>) value).ordinal());
		}
		// Everything else goes out as JSON text; e.g. a List of "a" and "b" becomes ["a","b"].
		return JSON.toJSONString(value);
	}

	private static String quote(String s) {
		// Quotes become %22 and CR/LF are removed, so a name or filename cannot end the quoted
		// header value or the header line.
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	/**
	 * a non-2xx answer
	 */
	private static final class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;
		/**
		 * Kept so that upload can put the HTTP code into its HttpException.
		 */
		final int status;

		HttpStatusException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
