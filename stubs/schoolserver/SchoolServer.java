// Stands in for the school's REST server (which can't be had): the HTTP side. It listens on 127.0.0.1, routes
// "/<any base>/<name>/<params...>/(member|util)/rest.action" and the invite-code check
// "/<any base>/checkcode/<code>/<md5>/myedu.rest" to SchoolData, and writes JSON or file bytes back.
// Run: java -cp <classes>:gson.jar schoolserver.SchoolServer <port> <seed file>
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class SchoolServer {

	/** One parsed request: the endpoint name, its path values, the form fields, an uploaded file. */
	static class Req {
		String name;
		List<String> params = new ArrayList<String>();
		Map<String, String> form = new HashMap<String, String>();
		String fileName;
		byte[] fileBytes;
		/** The app's base URL as this request shows it (scheme, Host header and path before the name). */
		String base;

		String p(int i) {
			return i < params.size() ? params.get(i) : "";
		}

		String f(String key) {
			String v = form.get(key);
			return v == null ? "" : v;
		}
	}

	/** Raw bytes for the file routes. */
	static class FileReply {
		final byte[] bytes;
		final String ext;

		FileReply(byte[] bytes, String ext) {
			this.bytes = bytes;
			this.ext = ext;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final SchoolData data;
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Function<Req, Object>> routes = new HashMap<String, Function<Req, Object>>();

	private SchoolServer(int port, String seedPath) throws IOException {
		data = new SchoolData(seedPath, this::log);
		SchoolData d = data;
		routes.put("login", d::login);
		routes.put("getMainMassageList", d::topicList);
		routes.put("getMassageRebackListByDiaryId", d::replyList);
		routes.put("addMsg", d::addMsg);
		routes.put("addReback", d::addReply);
		routes.put("upload", d::upload);
		routes.put("addAnswer", d::addAnswer);
		routes.put("checkisover4jiazhang", d::checkHomework);
		routes.put("updateJiaoZuoYE4jiazhang", d::scoreHomework);
		routes.put("getWeiZiPingList", d::unscoredNames);
		routes.put("getContacts", d::contacts);
		routes.put("getZuoYeGroupList", d::homeworkGroups);
		routes.put("getPersonInfoByMobile", d::personInfo);
		routes.put("showClassGroup", d::classGroups);
		routes.put("getStudentBadgeByGroupId", d::studentBadges);
		routes.put("getBadeByUserName", d::teacherBadges);
		routes.put("addXpHealthBadgeRelation", d::teacherAward);
		routes.put("selectBadgeListForParent", d::parentBadges);
		routes.put("addXpHealthBadgeRelation4Parent", d::parentAward);
		routes.put("getBadeForParent", d::weekReport);
		routes.put("sendmessage", d::sendSms);
		routes.put("xpParantMobEma", d::checkSms);
		routes.put("parentregcon", d::register);
		routes.put("addFriendsByMobile", d::addFriend);
		routes.put("lookForFriendsByMobile", d::lookForFriends);
		routes.put("pushWoshou", d::pushBind);
		routes.put("getFileById", d::file);
		routes.put("getThumbnailByID", d::thumbnail);
		routes.put("getLogoImg", d::logo);
		routes.put("checkcode", d::checkCode);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	public static SchoolServer start(int port, String seedPath) throws IOException {
		SchoolServer s = new SchoolServer(port, seedPath);
		s.http.start();
		s.log("school server on http://127.0.0.1:" + s.getPort() + "/ (seed " + seedPath + ")");
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public List<String> getLog() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	void log(String line) {
		log.add(line);
		System.out.println(line);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/school-seed.json";
		start(port, seed);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Req req = route(path);
			if (req == null) {
				log(ex.getRequestMethod() + " " + path + " -> 404 (no such route)");
				send(ex, 404, "text/plain; charset=utf-8", "no such route".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) {
				host = "127.0.0.1:" + getPort();
			}
			req.base = "http://" + host + req.base;
			readBody(ex, req);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, req.form);
			}
			Object out = routes.get(req.name).apply(req);
			if (out instanceof FileReply) {
				FileReply fr = (FileReply) out;
				log(ex.getRequestMethod() + " " + req.name + " " + req.params + " -> 200 (" + fr.bytes.length + " bytes)");
				send(ex, 200, contentType(fr.ext), fr.bytes);
			} else if (out == null) {
				log(ex.getRequestMethod() + " " + req.name + " " + req.params + " -> 404");
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				String json = Json.toJson(out);
				log(ex.getRequestMethod() + " " + req.name + " " + req.params + " -> 200 " + shorten(json));
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			log("error: " + e);
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/**
	 * Finds the endpoint: the first path segment that names a route, followed by its values and the
	 * "(member|util)/rest.action" tail (or, for checkcode, the "myedu.rest" tail). Empty values in between are kept;
	 * the base before the name may be anything, and may end in "/" (giving "//" before the name).
	 */
	Req route(String rawPath) {
		String[] segs = rawPath.split("/", -1);
		int n = segs.length;
		int end;
		if (n >= 3 && "rest.action".equals(segs[n - 1]) && ("member".equals(segs[n - 2]) || "util".equals(segs[n - 2]))) {
			end = n - 2;
		} else if (n >= 2 && "myedu.rest".equals(segs[n - 1])) {
			end = n - 1;
		} else {
			return null;
		}
		for (int i = 1; i < end; i++) {
			if (!routes.containsKey(segs[i]) || ("checkcode".equals(segs[i]) != (end == n - 1))) {
				continue;
			}
			Req req = new Req();
			req.name = segs[i];
			// The app builds base + "/" + name, so the base's path is everything before that slash.
			req.base = String.join("/", Arrays.copyOfRange(segs, 0, i));
			for (int j = i + 1; j < end; j++) {
				req.params.add(decodeSegment(segs[j]));
			}
			return req;
		}
		return null;
	}

	private static String decodeSegment(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	private void readBody(HttpExchange ex, Req req) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("multipart/")) {
			parseMultipart(body, type, req);
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.form);
		} else if (body.length > 0) {
			// A raw upload: the name may come as ?filename=..., else the bytes tell the type
			req.fileBytes = body;
		}
	}

	static void parseForm(String text, Map<String, String> form) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				form.put(k, v);
			}
		}
	}

	/** Text fields go to the form; the first part with a filename (or the first other part) is the file. */
	private static void parseMultipart(byte[] body, String type, Req req) {
		String boundary = null;
		for (String p : type.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int contentEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // drop the CRLF before the delimiter
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, contentEnd);
			String name = headerParam(head, "name");
			String fileName = headerParam(head, "filename");
			if (fileName != null) {
				if (req.fileBytes == null || req.fileName == null) {
					req.fileBytes = content;
					req.fileName = fileName;
				}
			} else if (name != null && !head.toLowerCase().contains("content-type: application/octet-stream")) {
				req.form.put(name, new String(content, StandardCharsets.UTF_8));
			} else if (req.fileBytes == null) {
				req.fileBytes = content;
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String part : head.split("[;\\r\\n]")) {
			part = part.trim();
			if (part.startsWith(key + "=")) {
				return part.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static String contentType(String ext) {
		switch (ext == null ? "" : ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "amr":
			return "audio/amr";
		case "3gp":
			return "video/3gpp";
		case "mp4":
			return "video/mp4";
		default:
			return "application/octet-stream";
		}
	}

	private static String shorten(String s) {
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}
}
