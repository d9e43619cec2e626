// Stands in for the school's REST server (which can't be had): the school's data and what each endpoint does
// with it. The seed file (stubs/school-seed.json) gives users, groups, badges, files and a few topics; everything
// the app sends afterwards (topics, replies, uploads, votes, scores, awards, registrations) is kept in memory, and
// every reply is computed from that state and the request.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import schoolserver.SchoolServer.FileReply;
import schoolserver.SchoolServer.Req;

import static schoolserver.Json.b64;
import static schoolserver.Json.blank;
import static schoolserver.Json.obj;
import static schoolserver.Json.time;
import static schoolserver.Json.unb64;

final class SchoolData {
	static final String TEACHER = "012", PARENT = "010", STUDENT = "011";

	// ---- the seed file's shape (users, groups and badges stay the live records) ----
	static class User {
		String username, password, truename, role, mobile, email, gender, birthday, describe, avatar;
		List<String> children = new ArrayList<String>();
		List<String> friends = new ArrayList<String>();
	}

	static class Group {
		String id, name, groupType, attribute, grade, inviteCode, parentsGroup;
		/** Teachers who run the group without being listed in it (a class's teacher). */
		List<String> teachers = new ArrayList<String>();
		List<String> members = new ArrayList<String>();
	}

	static class Badge {
		/** audience "T" (teachers give it, flag R/Y/G, category f) or "P" (parents give it). */
		String id, title, flag, f, audience, image;
	}

	static class SeedTopic {
		String id, creater, to;
		int type;
		double ageHours;
		JsonObject content;
	}

	static class SeedAward {
		String badge, awarder, child;
		int daysAgo;
	}

	static class Seed {
		String school, ssoKey, defaultAvatar;
		Map<String, String> files;
		List<User> users;
		List<Group> groups;
		List<Badge> badges;
		List<SeedTopic> topics;
		List<SeedAward> awards;
	}

	// ---- what the app adds ----
	static class StoredFile {
		String id, ext, md5, owner;
		byte[] bytes;
	}

	static class Reply {
		String id, author, text, fid, kzm, duration;
		Date time;
		long seq;
	}

	static class Score {
		String parent, group;
		int fen;
	}

	static class Award {
		String badge, awarder, child, awarderType;
		Date time;
	}

	static class Topic {
		String id, creater, text, overdate;
		int type;
		List<String> toNames = new ArrayList<String>(), toIds = new ArrayList<String>();
		Set<String> viewers = new LinkedHashSet<String>();
		List<String> groups = new ArrayList<String>(); // homework groups
		List<String> fids = new ArrayList<String>(), kzms = new ArrayList<String>();
		JsonObject extra = new JsonObject(); // vote options / activity details
		List<Reply> replies = new ArrayList<Reply>();
		Map<String, String> answers = new LinkedHashMap<String, String>(); // user -> option key or "1"
		Map<String, Score> scores = new LinkedHashMap<String, Score>(); // child -> score
		Date time;
		long seq;

		Date lastTime() {
			return replies.isEmpty() ? time : replies.get(replies.size() - 1).time;
		}
	}

	private final Consumer<String> log;
	private final SecureRandom random = new SecureRandom();
	private final String school, ssoKey, defaultAvatar;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Badge> badges = new LinkedHashMap<String, Badge>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	private final Map<String, Object> sent = new HashMap<String, Object>(); // (author, local id) -> topic or reply
	private final Map<String, Long> lastRead = new HashMap<String, Long>(); // user + topic -> seq
	private final List<Award> awards = new ArrayList<Award>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedMobiles = new LinkedHashSet<String>();
	private final Map<String, String> pushBindings = new LinkedHashMap<String, String>();
	private long seq = 1000;

	SchoolData(String seedPath, Consumer<String> log) throws IOException {
		this.log = log;
		Path seedFile = Paths.get(seedPath);
		Seed seed = Json.GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
		school = seed.school == null ? "" : seed.school;
		ssoKey = seed.ssoKey == null ? "" : seed.ssoKey;
		defaultAvatar = seed.defaultAvatar;
		Path dir = seedFile.toAbsolutePath().getParent();
		if (seed.files != null) {
			for (Map.Entry<String, String> e : seed.files.entrySet()) {
				storeFile(e.getKey(), Files.readAllBytes(dir.resolve(e.getValue())), e.getValue(), "seed");
			}
		}
		for (User u : list(seed.users)) {
			users.put(u.username, u);
		}
		for (Group g : list(seed.groups)) {
			groups.put(g.id, g);
		}
		for (Badge b : list(seed.badges)) {
			badges.put(b.id, b);
		}
		Date now = new Date();
		for (SeedTopic st : list(seed.topics)) {
			Topic t = newTopic(st.id, st.creater, st.type, st.content.get("content").getAsString(),
					new Date(now.getTime() - (long) (st.ageHours * 3600000L)));
			t.extra = st.content;
			if (!resolveRecipients(t, st.to)) {
				throw new IllegalArgumentException("seed topic " + st.id + ": no recipients in " + st.to);
			}
			topics.put(t.id, t);
		}
		for (SeedAward sa : list(seed.awards)) {
			Badge b = badges.get(sa.badge);
			addAward(b, sa.awarder, sa.child, new Date(now.getTime() - sa.daysAgo * 86400000L));
		}
		log.accept("seed: " + users.size() + " users, " + groups.size() + " groups, " + badges.size() + " badges, "
				+ files.size() + " files, " + topics.size() + " topics, " + awards.size() + " awards");
	}

	private static <T> List<T> list(List<T> l) {
		return l == null ? Collections.<T>emptyList() : l;
	}

	// ======================================= login, topics, replies =======================================

	synchronized Object login(Req r) {
		User u = users.get(r.p(0));
		if (u == null) {
			u = byMobile(r.p(0));
		}
		if (u == null || blank(u.password) || !u.password.equals(r.f("password"))
				|| !(TEACHER.equals(u.role) || PARENT.equals(u.role))) {
			return obj("s", "0", "r", b64("用户名或密码错误"), "c", "", "n", "", "u", "", "md5code", "", "CS", "",
					"d", b64("[]"), "v", "", "m", "", "q", "");
		}
		StringBuilder cs = new StringBuilder();
		for (String c : u.children) {
			User child = users.get(c);
			if (child != null) {
				cs.append(cs.length() > 0 ? ";" : "").append(child.username).append(',').append(child.truename)
						.append(',').append(logoUrl(r, child.username));
			}
		}
		log.accept("login " + u.username + " (" + u.role + ")");
		return obj("s", "1", "r", b64("登录成功"), "c", u.role, "n", u.truename, "u", u.username, "md5code",
				avatarMd5(u), "CS", cs.toString(), "d", b64(Json.toJson(topicRows(u, r))), "v", "", "m", "", "q", "");
	}

	synchronized Object topicList(Req r) {
		User u = users.get(r.p(0));
		return u == null ? new ArrayList<Object>() : topicRows(u, r);
	}

	private List<Object> topicRows(User u, Req r) {
		List<Topic> mine = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (t.viewers.contains(u.username)) {
				mine.add(t);
			}
		}
		mine.sort(Comparator.comparing(Topic::lastTime).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Topic t : mine) {
			User c = users.get(t.creater);
			Object latest = "";
			if (!t.replies.isEmpty()) {
				Reply last = t.replies.get(t.replies.size() - 1);
				latest = obj("inserttime", time(last.time), "content", blank(last.text) ? "" : b64(last.text), "kzm",
						last.kzm);
			}
			rows.add(obj("id", t.id, "type", String.valueOf(t.type), "content", b64(Json.toJson(extraFor(t, u.username))),
					"truename", b64(name(t.creater)), "creater", t.creater, "sendto", b64(String.join(",", t.toNames)),
					"sendtousername", String.join(",", t.toIds), "inserttime", time(t.time), "rebackList", latest,
					"weidushu", unread(t, u.username), "logoimg", logoUrl(r, t.creater), "md5code", avatarMd5(c),
					"fid", String.join(",", t.fids), "kzm", String.join(",", t.kzms), "lock", "0",
					"reback", (long) t.replies.size(), "upfile", (long) t.fids.size(), "zan", 0L,
					"starttime", "", "updatetime", "", "title", "", "description", "", "weather", "", "addflag", "",
					"sharecount", "", "place", "", "roletype", c == null ? "" : c.role, "sharestate", "",
					"sharefrom", "", "lang", ""));
		}
		return rows;
	}

	/** The topic's inner JSON as this viewer sees it (counts and the viewer's own hasResult are computed). */
	private Map<String, Object> extraFor(Topic t, String viewer) {
		Map<String, Object> m = obj("content", t.text);
		if (t.type == 5) {
			m.put("counts", String.valueOf(Math.max(1, students(t.groups).size())));
			m.put("comments", String.valueOf(scoredChildren(t).size()));
		} else if (t.type == 2) {
			m.put("hasResult", t.answers.containsKey(viewer) ? 1 : 0);
			List<Object> options = new ArrayList<Object>();
			for (JsonElement e : t.extra.getAsJsonArray("option")) {
				String key = e.getAsJsonObject().get("optionkey").getAsString();
				options.add(obj("optionkey", key, "optionval", e.getAsJsonObject().get("optionval").getAsString(),
						"optioncount", Collections.frequency(t.answers.values(), key)));
			}
			m.put("option", options);
		} else if (t.type == 3) {
			for (String k : new String[] { "description", "date", "addr", "duration", "sub1", "sub2" }) {
				m.put(k, t.extra.has(k) ? t.extra.get(k).getAsString() : "");
			}
			m.put("people", String.valueOf(t.answers.size()));
			m.put("hasResult", t.answers.containsKey(viewer) ? 1 : 0);
		}
		return m;
	}

	/** Items by others (the topic itself, replies) newer than what this user last read. */
	private int unread(Topic t, String user) {
		long read = lastRead.getOrDefault(user + "\n" + t.id, 0L);
		int n = !t.creater.equals(user) && t.seq > read ? 1 : 0;
		for (Reply rp : t.replies) {
			if (!rp.author.equals(user) && rp.seq > read) {
				n++;
			}
		}
		return n;
	}

	synchronized Object replyList(Req r) {
		Topic t = topics.get(r.p(0));
		String user = r.p(1);
		List<Object> rows = new ArrayList<Object>();
		if (t == null || !t.viewers.contains(user)) {
			return rows;
		}
		lastRead.put(user + "\n" + t.id, seq);
		for (Reply rp : t.replies) {
			rows.add(obj("id", rp.id, "diaryid", t.id, "creater", rp.author, "ctruename", b64(name(rp.author)),
					"content", blank(rp.text) ? "" : b64(rp.text), "inserttime", time(rp.time), "kzm", rp.kzm,
					"fileid", rp.fid, "md5Code", avatarMd5(users.get(rp.author)), "duration", rp.duration,
					"upfile", rp.fid.isEmpty() ? 0L : 1L, "type", String.valueOf(t.type), "contenttype", kind(rp.kzm),
					"poster", "", "trueName", b64(name(rp.author))));
		}
		return rows;
	}

	synchronized Object addMsg(Req r) {
		String creater = r.p(1);
		if (!users.containsKey(creater)) {
			return obj("s", "0", "m", "用户不存在");
		}
		Object again = sent.get(creater + "\n" + r.p(0));
		if (again instanceof Topic) {
			return obj("s", "1", "m", ((Topic) again).id, "d", time(((Topic) again).time));
		}
		String usernames = unb64(r.f("usernames"));
		Topic t = newTopic(nextId("tp"), creater, usernames.contains("#6") ? 5 : 1, unb64(r.f("content")), new Date());
		for (String fid : ids(r.f("fid"))) {
			StoredFile f = files.get(fid);
			if (f == null) {
				return obj("s", "0", "m", "附件不存在");
			}
			t.fids.add(fid);
			t.kzms.add(f.ext);
		}
		t.overdate = blank(r.f("overdate")) ? "" : r.f("overdate");
		if (!resolveRecipients(t, usernames)) {
			return obj("s", "0", "m", "没有找到接收人");
		}
		topics.put(t.id, t);
		sent.put(creater + "\n" + r.p(0), t);
		log.accept("topic " + t.id + " (type " + t.type + ") from " + creater + " to " + t.toIds + ": "
				+ (t.viewers.size() - 1) + " recipients");
		return obj("s", "1", "m", t.id, "d", time(t.time));
	}

	private Topic newTopic(String id, String creater, int type, String text, Date when) {
		Topic t = new Topic();
		t.id = id;
		t.creater = creater;
		t.type = type;
		t.text = text;
		t.time = when;
		t.seq = ++seq;
		t.viewers.add(creater);
		lastRead.put(creater + "\n" + id, t.seq);
		return t;
	}

	/**
	 * Reads "name#<t><id>,..." (t: 1 a user, 3 a group, 4 "@group", 5 the parents of a group's pupils, 6 homework for a
	 * group: its pupils and their parents). Fills the topic's names, ids and viewers; false when nobody was found.
	 */
	private boolean resolveRecipients(Topic t, String list) {
		boolean found = false;
		for (String entry : list.split(",")) {
			entry = entry.trim();
			int hash = entry.lastIndexOf('#');
			String name = hash < 0 ? "" : entry.substring(0, hash);
			String code = hash < 0 ? entry : entry.substring(hash + 1);
			if (code.isEmpty() || code.equals("...")) {
				continue;
			}
			char kind = code.charAt(0);
			String id = code.substring(1);
			Set<String> who = new LinkedHashSet<String>();
			Group g = groups.get(id.startsWith("@") ? id.substring(1) : id);
			if (kind == '1' && users.containsKey(id)) {
				who.add(id);
			} else if ((kind == '3' || kind == '4') && g != null) {
				who.addAll(g.teachers);
				who.addAll(g.members);
			} else if (kind == '4' && "@friends".equals(id)) {
				who.addAll(users.get(t.creater).friends);
			} else if ((kind == '5' || kind == '6') && g != null) {
				for (String s : students(Collections.singletonList(g.id))) {
					if (kind == '6') {
						who.add(s);
					}
					User p = parentOf(s);
					if (p != null) {
						who.add(p.username);
					}
				}
				if (kind == '6') {
					t.groups.add(g.id);
				}
			} else if (users.containsKey(code)) {
				who.add(id = code);
			} else if (groups.containsKey(code)) {
				who.addAll(groups.get(code).members);
				id = code;
			} else {
				log.accept("recipient not found: " + entry);
				continue;
			}
			if (id.startsWith("@")) {
				id = id.substring(1);
			}
			t.toNames.add(name.isEmpty() ? displayName(id) : name);
			t.toIds.add(id);
			t.viewers.addAll(who);
			found = true;
		}
		return found;
	}

	synchronized Object addReply(Req r) {
		String author = r.p(0), key = author + "\n" + r.p(1);
		if (sent.get(key) instanceof Reply) {
			Reply again = (Reply) sent.get(key);
			return obj("s", "1", "m", again.id, "d", time(again.time));
		}
		Topic t = topics.get(r.f("diaryid"));
		if (t == null) {
			return obj("s", "0", "m", "话题不存在");
		}
		if (!t.viewers.contains(author)) {
			return obj("s", "0", "m", "无权回复");
		}
		Reply rp = new Reply();
		rp.author = author;
		rp.text = unb64(r.f("content"));
		List<String> fids = ids(r.f("fid"));
		rp.fid = fids.isEmpty() ? "" : fids.get(0);
		rp.kzm = "";
		if (!rp.fid.isEmpty()) {
			StoredFile f = files.get(rp.fid);
			if (f == null) {
				return obj("s", "0", "m", "附件不存在");
			}
			rp.kzm = f.ext;
		}
		if (rp.text.isEmpty() && rp.fid.isEmpty()) {
			return obj("s", "0", "m", "内容为空");
		}
		String duration = unb64(r.f("duration")).trim();
		rp.duration = duration.matches("\\d{1,9}") ? duration : "";
		rp.id = nextId("rp");
		rp.time = new Date();
		rp.seq = ++seq;
		t.replies.add(rp);
		sent.put(key, rp);
		lastRead.put(author + "\n" + t.id, rp.seq);
		log.accept("reply " + rp.id + " on " + t.id + " from " + author + (rp.fid.isEmpty() ? "" : " file " + rp.fid));
		return obj("s", "1", "m", rp.id, "d", time(rp.time));
	}

	synchronized Object upload(Req r) {
		if (!users.containsKey(r.p(0))) {
			return obj("s", "0", "m", "用户不存在");
		}
		if (r.fileBytes == null || r.fileBytes.length == 0) {
			return obj("s", "0", "m", "没有文件");
		}
		String name = r.fileName != null ? r.fileName : r.f("filename");
		StoredFile f = storeFile("f" + UUID.randomUUID().toString().replace("-", ""), r.fileBytes, name, r.p(0));
		log.accept("upload " + f.id + "." + f.ext + " (" + f.bytes.length + " bytes) from " + r.p(0));
		return obj("s", "1", "m", f.id, "f", f.id, "md5", f.md5, "md5code", f.md5, "kzm", f.ext, "d", time(new Date()));
	}

	private StoredFile storeFile(String id, byte[] bytes, String name, String owner) {
		StoredFile f = new StoredFile();
		f.id = id;
		f.bytes = bytes;
		f.md5 = Json.md5(bytes);
		f.owner = owner;
		String ext = name == null || name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		f.ext = ext.matches("[a-z0-9]{1,8}") ? ext : sniff(bytes);
		files.put(id, f);
		return f;
	}

	private static String sniff(byte[] b) {
		String head = new String(b, 0, Math.min(b.length, 12), StandardCharsets.ISO_8859_1);
		if (head.startsWith("\u0089PNG")) {
			return "png";
		} else if (head.startsWith("\u00ff\u00d8")) {
			return "jpg";
		} else if (head.startsWith("GIF8")) {
			return "gif";
		} else if (head.startsWith("#!AMR")) {
			return "amr";
		} else if (head.length() >= 8 && head.substring(4, 8).equals("ftyp")) {
			return head.contains("3g") ? "3gp" : "mp4";
		}
		return "dat";
	}

	synchronized Object addAnswer(Req r) {
		Topic t = topics.get(r.f("diaryid"));
		String user = r.f("creater"), answer = r.f("answer");
		if (t == null || (t.type != 2 && t.type != 3)) {
			return obj("s", "0", "m", "没有这个投票或活动");
		}
		if (!t.viewers.contains(user)) {
			return obj("s", "0", "m", "无权参与");
		}
		if (t.answers.containsKey(user)) {
			return obj("s", "0", "m", "已经参与过了");
		}
		if (t.type == 2) {
			boolean known = false;
			for (JsonElement e : t.extra.getAsJsonArray("option")) {
				known |= e.getAsJsonObject().get("optionkey").getAsString().equals(answer);
			}
			if (!known) {
				return obj("s", "0", "m", "没有这个选项");
			}
		}
		t.answers.put(user, t.type == 2 ? answer : "1");
		log.accept((t.type == 2 ? "vote " + answer : "join") + " on " + t.id + " by " + user);
		Map<String, Object> out = obj("s", "1", "m", t.id, "d", time(new Date()));
		if (t.type == 2) {
			out.put("t", Json.toJson(obj("content", b64(Json.toJson(extraFor(t, user))))));
		}
		return out;
	}

	// ============================================== homework ==============================================

	synchronized Object checkHomework(Req r) {
		Topic t = topics.get(r.p(1));
		User parent = users.get(r.p(0));
		List<Object> rows = new ArrayList<Object>();
		if (t != null && t.type == 5 && parent != null) {
			List<String> gs = homeworkGroups(t, r.p(2));
			for (String c : parent.children) {
				for (String g : gs) {
					if (groups.get(g).members.contains(c)) {
						Map<String, Object> row = obj("diaryid", t.id, "cusername", c, "groupid", g, "truename", name(c),
								"logoimg", logoUrl(r, c));
						if (t.scores.containsKey(c)) {
							row.put("fen", t.scores.get(c).fen);
						}
						rows.add(row);
						break;
					}
				}
			}
		}
		return obj("df", !rows.isEmpty(), "data", rows);
	}

	/** Group ids from the path (comma list; a leading type digit as in "6<id>" is dropped), else the topic's. */
	private List<String> homeworkGroups(Topic t, String list) {
		List<String> gs = new ArrayList<String>();
		for (String g : list.split(",")) {
			g = g.replace("...", "").trim();
			if (!groups.containsKey(g) && g.length() > 1 && Character.isDigit(g.charAt(0))) {
				g = g.substring(1);
			}
			if (groups.containsKey(g) && t.groups.contains(g) && !gs.contains(g)) {
				gs.add(g);
			}
		}
		return gs.isEmpty() ? t.groups : gs;
	}

	synchronized Object scoreHomework(Req r) {
		String parent = r.p(0), child = r.p(1);
		Topic t = topics.get(r.p(2));
		User p = users.get(parent);
		int fen;
		try {
			fen = Integer.parseInt(r.p(4));
		} catch (NumberFormatException e) {
			fen = -1;
		}
		if (t == null || t.type != 5 || p == null || !p.children.contains(child) || fen < 0 || fen > 100) {
			return obj("s", false, "df", false);
		}
		String group = null;
		for (String g : homeworkGroups(t, r.p(3))) {
			if (groups.get(g).members.contains(child)) {
				group = g;
				break;
			}
		}
		if (group == null) {
			return obj("s", false, "df", false);
		}
		Score s = new Score();
		s.parent = parent;
		s.group = group;
		s.fen = fen;
		t.scores.put(child, s);
		log.accept("homework " + t.id + ": " + child + " scored " + fen + " by " + parent + " (" + scoredChildren(t).size()
				+ "/" + students(t.groups).size() + ")");
		return obj("s", true, "df", true);
	}

	synchronized Object unscoredNames(Req r) {
		Topic t = topics.get(r.p(0));
		List<String> names = new ArrayList<String>();
		if (t != null && t.type == 5) {
			for (String s : students(t.groups)) {
				if (!t.scores.containsKey(s)) {
					names.add(name(s));
				}
			}
		}
		return obj("nameStr", String.join(",", names));
	}

	private Set<String> scoredChildren(Topic t) {
		Set<String> done = new LinkedHashSet<String>(t.scores.keySet());
		done.retainAll(students(t.groups));
		return done;
	}

	// ============================================== contacts ==============================================

	synchronized Object contacts(Req r) {
		User u = users.get(r.p(0));
		List<Object> rows = new ArrayList<Object>();
		if (u == null) {
			return rows;
		}
		List<Group> mine = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.contains(u.username) || g.teachers.contains(u.username)) {
				mine.add(g);
			}
		}
		if (!u.friends.isEmpty()) {
			Group f = new Group();
			f.id = "friends";
			f.name = "我的好友";
			f.groupType = "0";
			f.attribute = "0";
			f.members = u.friends;
			mine.add(f);
		}
		for (Group g : mine) {
			rows.add(obj("username", g.id, "truename", b64(g.name), "logoimg", "", "isperson", 2, "telno", "",
					"groupType", g.groupType, "groupid", g.id, "md5code", "", "parentid", "", "parentname", "",
					"attribute", g.attribute));
			for (String m : g.members) {
				if (users.containsKey(m)) {
					rows.add(personRow(users.get(m), g, r));
				}
			}
		}
		return rows;
	}

	private Map<String, Object> personRow(User p, Group g, Req r) {
		User parent = STUDENT.equals(p.role) ? parentOf(p.username) : null;
		String type = g != null ? g.groupType : TEACHER.equals(p.role) ? "1" : STUDENT.equals(p.role) ? "2" : "3";
		return obj("username", p.username, "truename", b64(p.truename), "logoimg", logoUrl(r, p.username), "isperson", 1,
				"telno", phone(p), "groupType", type, "groupid", g == null ? "" : g.id, "md5code", avatarMd5(p),
				"parentid", parent == null ? "" : parent.username, "parentname", parent == null ? "" : parent.truename,
				"attribute", g == null ? "" : g.attribute);
	}

	synchronized Object homeworkGroups(Req r) {
		String user = r.p(0), type = blank(r.p(1)) ? "2" : r.p(1);
		List<Object> rows = new ArrayList<Object>();
		for (Group g : groups.values()) {
			if (type.equals(g.groupType) && (g.teachers.contains(user) || g.members.contains(user))) {
				rows.add(obj("username", g.id, "truename", g.name, "amount", students(Collections.singletonList(g.id)).size(),
						"attribute", g.attribute));
			}
		}
		return rows;
	}

	synchronized Object personInfo(Req r) {
		User u = users.containsKey(r.p(0)) ? users.get(r.p(0)) : byMobile(r.p(0));
		if (u == null) {
			return obj("s", "0", "ctruename", "", "logoimg", "", "describe", "", "grade", b64("无"), "sname", b64(school),
					"p", "", "md5code", "", "clss", b64("无"), "class", b64("无"), "status", "", "gender", "");
		}
		// the classes this person belongs to: a pupil's own, a teacher's, a parent's children's
		Set<String> grades = new LinkedHashSet<String>(), classes = new LinkedHashSet<String>();
		for (Group g : groups.values()) {
			boolean in = g.members.contains(u.username) || g.teachers.contains(u.username);
			for (String c : u.children) {
				in |= g.members.contains(c);
			}
			if (in && "2".equals(g.groupType)) {
				classes.add(g.name);
				if (!blank(g.grade)) {
					grades.add(g.grade);
				}
			}
		}
		String role = TEACHER.equals(u.role) ? "教师" : PARENT.equals(u.role) ? "家长" : "学生";
		String cls = classes.isEmpty() ? "无" : String.join("、", classes);
		return obj("s", "1", "ctruename", b64(u.truename), "logoimg", logoUrl(r, u.username), "describe",
				b64(u.describe == null ? "" : u.describe), "grade", b64(grades.isEmpty() ? "无" : String.join("、", grades)),
				"sname", b64(school), "p", phone(u), "md5code", avatarMd5(u), "clss", b64(cls), "class", b64(cls),
				"status", b64(role), "gender", b64(u.gender == null ? "" : u.gender));
	}

	synchronized Object classGroups(Req r) {
		User u = users.get(r.p(0));
		List<Object> rows = new ArrayList<Object>();
		for (Group g : groups.values()) {
			boolean in = u != null && (g.teachers.contains(u.username) || g.members.contains(u.username));
			for (String c : u == null ? Collections.<String>emptyList() : u.children) {
				in |= g.members.contains(c);
			}
			if (in && "2".equals(g.groupType)) {
				rows.add(obj("i", g.id, "r", b64(g.name)));
			}
		}
		return rows;
	}

	synchronized Object addFriend(Req r) {
		User me = users.get(r.p(1));
		User friend = users.containsKey(r.p(0)) ? users.get(r.p(0)) : byMobile(r.p(0));
		if (me == null || friend == null || friend == me) {
			return obj("s", "0");
		}
		if (!me.friends.contains(friend.username)) {
			me.friends.add(friend.username);
			log.accept("friend " + friend.username + " added for " + me.username);
		}
		return obj("s", "1");
	}

	/** Path: roleCode / B64(keyword, may hold '/') / user / "" / pageNo / pageSize. */
	synchronized Object lookForFriends(Req r) {
		int n = r.params.size();
		List<Object> rows = new ArrayList<Object>();
		if (n < 4) {
			return rows;
		}
		int userAt = r.p(n - 3).isEmpty() && n >= 5 ? n - 4 : n - 3;
		String role = r.p(0), me = r.p(userAt);
		String keyword = unb64(String.join("/", r.params.subList(1, userAt))).trim();
		int pageNo = intOr(r.p(n - 2), 1), pageSize = intOr(r.p(n - 1), 20);
		boolean anyRole = !(TEACHER.equals(role) || PARENT.equals(role) || STUDENT.equals(role));
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (!u.username.equals(me) && (anyRole || role.equals(u.role)) && (u.username.contains(keyword)
					|| (u.mobile != null && u.mobile.contains(keyword)) || u.truename.contains(keyword))) {
				found.add(u);
			}
		}
		found.sort(Comparator.comparing((User u) -> u.username));
		pageSize = pageSize <= 0 ? 20 : pageSize;
		int from = (Math.max(pageNo, 1) - 1) * pageSize;
		for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
			User u = found.get(i);
			Group home = null;
			for (Group g : groups.values()) {
				if (g.members.contains(u.username)) {
					home = g;
					break;
				}
			}
			rows.add(personRow(u, home, r));
		}
		return rows;
	}

	// =============================================== badges ===============================================

	synchronized Object studentBadges(Req r) {
		List<Object> rows = new ArrayList<Object>();
		if (!groups.containsKey(r.p(0))) {
			return rows;
		}
		for (String s : students(Collections.singletonList(r.p(0)))) {
			int[] rgb = new int[3];
			for (Award a : awards) {
				if (a.child.equals(s) && "T".equals(a.awarderType)) {
					int i = "RYG".indexOf(badges.get(a.badge).flag.toUpperCase());
					if (i >= 0) {
						rgb[i]++;
					}
				}
			}
			User u = users.get(s);
			rows.add(obj("u", s, "t", b64(u.truename), "i", logoUrl(r, s), "rc", rgb[0], "yc", rgb[1], "gc", rgb[2],
					"md5code", avatarMd5(u)));
		}
		return rows;
	}

	synchronized Object teacherBadges(Req r) {
		String user = r.p(0), flag = r.p(1);
		List<Object> rows = new ArrayList<Object>();
		for (Badge b : badges.values()) {
			if ("T".equals(b.audience) && b.flag.equalsIgnoreCase(flag)) {
				int given = 0;
				boolean today = false;
				for (Award a : awards) {
					if (a.badge.equals(b.id) && a.awarder.equals(user)) {
						given++;
						today |= Json.day(a.time).equals(Json.day(new Date()));
					}
				}
				rows.add(obj("i", b.id, "t", b64(b.title), "m", b.image, "f", b.f, "frequency", given, "isawer",
						today ? "1" : "0"));
			}
		}
		return rows;
	}

	synchronized Object teacherAward(Req r) {
		Badge b = badges.get(r.p(0));
		User teacher = users.get(r.p(1));
		int n = 0;
		if (b != null && "T".equals(b.audience) && teacher != null && TEACHER.equals(teacher.role)) {
			for (String child : r.p(2).split(",")) {
				User c = users.get(child.trim());
				if (c != null && STUDENT.equals(c.role)) {
					addAward(b, teacher.username, c.username, new Date());
					n++;
				}
			}
		}
		log.accept("award " + r.p(0) + " from " + r.p(1) + " to " + r.p(2) + ": " + n + " recorded");
		return obj("s", n > 0 ? "1" : "0", "n", n);
	}

	synchronized Object parentBadges(Req r) {
		List<Object> rows = new ArrayList<Object>();
		for (Badge b : badges.values()) {
			if ("P".equals(b.audience)) {
				rows.add(obj("id", b.id, "badgeTitle", b64(b.title), "imageId", b.image, "isawar",
						givenToday(b.id, r.p(0), r.p(1)) ? "1" : "0"));
			}
		}
		return rows;
	}

	synchronized Object parentAward(Req r) {
		Badge b = badges.get(r.p(0));
		User parent = users.get(r.p(1));
		if (b == null || !"P".equals(b.audience) || parent == null || !parent.children.contains(r.p(2))) {
			return obj("s", "0");
		}
		if (!givenToday(b.id, parent.username, r.p(2))) {
			addAward(b, parent.username, r.p(2), new Date());
			log.accept("award " + b.id + " from parent " + parent.username + " to " + r.p(2));
		}
		return obj("s", "1");
	}

	private boolean givenToday(String badge, String awarder, String child) {
		String today = Json.day(new Date());
		for (Award a : awards) {
			if (a.badge.equals(badge) && a.awarder.equals(awarder) && a.child.equals(child)
					&& Json.day(a.time).equals(today)) {
				return true;
			}
		}
		return false;
	}

	private void addAward(Badge b, String awarder, String child, Date when) {
		Award a = new Award();
		a.badge = b.id;
		a.awarder = awarder;
		a.child = child;
		a.awarderType = "P".equals(b.audience) ? "P" : "T";
		a.time = when;
		awards.add(a);
	}

	/** Awards to the child in the calendar week (Sunday to Saturday) that lies {week} weeks back (0, -1, -2, -3). */
	synchronized Object weekReport(Req r) {
		User parent = users.get(r.p(0));
		String child = r.p(1);
		List<Object> rows = new ArrayList<Object>();
		if (parent == null || !parent.children.contains(child)) {
			return obj("list", rows);
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK) + 7 * intOr(r.p(2), 0));
		Date start = c.getTime();
		c.add(Calendar.DAY_OF_MONTH, 7);
		Date end = c.getTime();
		Map<String, Map<String, Object>> byKey = new LinkedHashMap<String, Map<String, Object>>();
		List<Award> week = new ArrayList<Award>();
		for (Award a : awards) {
			if (a.child.equals(child) && !a.time.before(start) && a.time.before(end)) {
				week.add(a);
			}
		}
		week.sort(Comparator.comparing((Award a) -> a.time));
		for (Award a : week) {
			Calendar at = Calendar.getInstance();
			at.setTime(a.time);
			int dow = at.get(Calendar.DAY_OF_WEEK);
			Badge b = badges.get(a.badge);
			Map<String, Object> row = byKey.get(dow + "|" + b.id + "|" + a.awarderType);
			if (row == null) {
				row = obj("count", 0, "week", dow, "awarderType", a.awarderType, "jkf", b.flag, "badgeTitle", b.title,
						"imageId", b.image);
				byKey.put(dow + "|" + b.id + "|" + a.awarderType, row);
				rows.add(row);
			}
			row.put("count", (Integer) row.get("count") + 1);
		}
		return obj("list", rows);
	}

	// ============================================ registration ============================================

	synchronized Object sendSms(Req r) {
		String mobile = r.p(0);
		if (users.containsKey(mobile) || byMobile(mobile) != null) {
			log.accept("no SMS: " + mobile + " is already registered");
			return obj("mobileFlag", true);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		log.accept("SMS to " + mobile + ": " + code);
		return obj("mobileFlag", false);
	}

	synchronized Object checkSms(Req r) {
		String code = r.p(0), mobile = r.p(1), email = r.p(2);
		boolean ok = !code.isEmpty() && code.equals(smsCodes.get(mobile));
		if (ok) {
			verifiedMobiles.add(mobile);
		}
		return obj("b", ok, "ef", emailUsed(email));
	}

	private boolean emailUsed(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return true;
			}
		}
		return false;
	}

	/** Path: inviteCode / mobile / email / gender(parent, 1|2) / birthday / relation(child's sex, 1|2); the password in the form. */
	synchronized Object register(Req r) {
		String mobile = r.p(1), password = r.f("password");
		String truename = unb64(r.f("truename")).trim(), ctruename = unb64(r.f("ctruename")).trim();
		Group cls = classByCode(r.p(0));
		String error = cls == null ? "邀请码错误"
				: users.containsKey(mobile) || byMobile(mobile) != null ? "此手机号码系统已存在"
				: !verifiedMobiles.contains(mobile) ? "请先验证手机号码"
				: emailUsed(r.p(2)) ? "邮箱已有人使用"
				: blank(password) ? "密码不能为空"
				: truename.isEmpty() || ctruename.isEmpty() ? "请填写家长和子女姓名" : null;
		if (error != null) {
			return obj("state", false, "message", error);
		}
		User child = new User();
		int n = 1;
		while (users.containsKey(String.format("s%03d", n))) {
			n++;
		}
		child.username = String.format("s%03d", n);
		child.truename = ctruename;
		child.role = STUDENT;
		child.gender = "2".equals(r.p(5)) ? "女" : "男";
		child.birthday = r.p(4);
		User parent = new User();
		parent.username = mobile;
		parent.mobile = mobile;
		parent.password = password;
		parent.truename = truename;
		parent.role = PARENT;
		parent.email = r.p(2);
		parent.gender = "2".equals(r.p(3)) ? "女" : "男";
		parent.children.add(child.username);
		users.put(child.username, child);
		users.put(parent.username, parent);
		cls.members.add(child.username);
		if (groups.containsKey(cls.parentsGroup)) {
			groups.get(cls.parentsGroup).members.add(parent.username);
		}
		verifiedMobiles.remove(mobile);
		smsCodes.remove(mobile);
		log.accept("registered parent " + mobile + " (" + truename + ") with child " + child.username + " (" + ctruename
				+ ") in " + cls.id);
		return obj("state", true, "message", "注册成功");
	}

	/** GET .../checkcode/{code}/{md5(code + ssoKey)}/myedu.rest */
	synchronized Object checkCode(Req r) {
		String code = r.p(0);
		boolean ok = classByCode(code) != null && Json.md5(code + ssoKey).equalsIgnoreCase(r.p(1));
		return obj("s", ok ? "1" : "0");
	}

	private Group classByCode(String code) {
		for (Group g : groups.values()) {
			if (!blank(g.inviteCode) && g.inviteCode.equals(code)) {
				return g;
			}
		}
		return null;
	}

	synchronized Object pushBind(Req r) {
		pushBindings.put(r.p(0), r.p(1) + "/" + r.p(2) + "/" + r.p(3));
		log.accept("push binding: user " + r.p(0) + ", channel " + r.p(1) + ", push user " + r.p(2) + ", device " + r.p(3));
		return obj("s", "1");
	}

	// ================================================ files ===============================================

	synchronized Object file(Req r) {
		StoredFile f = files.get(r.p(0));
		return f == null ? null : new FileReply(f.bytes, f.ext);
	}

	synchronized Object thumbnail(Req r) {
		StoredFile f = files.get(r.p(0));
		return f == null || !"image".equals(kind(f.ext)) ? null : new FileReply(f.bytes, f.ext);
	}

	synchronized Object logo(Req r) {
		User u = users.get(r.p(0));
		StoredFile f = avatar(u);
		return f == null ? null : new FileReply(f.bytes, f.ext);
	}

	// =============================================== helpers ==============================================

	private StoredFile avatar(User u) {
		if (u == null) {
			return null;
		}
		StoredFile f = u.avatar == null ? null : files.get(u.avatar);
		return f != null ? f : defaultAvatar == null ? null : files.get(defaultAvatar);
	}

	private String avatarMd5(User u) {
		StoredFile f = avatar(u);
		return f == null ? "" : f.md5;
	}

	/** The app builds its own URLs as base + "/getLogoImg/" + id + "/util/rest.action"; so does the server. */
	private static String logoUrl(Req r, String username) {
		return r.base + "/getLogoImg/" + username + "/util/rest.action";
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (!blank(mobile) && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private User parentOf(String child) {
		for (User u : users.values()) {
			if (PARENT.equals(u.role) && u.children.contains(child)) {
				return u;
			}
		}
		return null;
	}

	private String phone(User u) {
		if (!blank(u.mobile)) {
			return u.mobile;
		}
		User p = STUDENT.equals(u.role) ? parentOf(u.username) : null;
		return p == null || blank(p.mobile) ? "" : p.mobile;
	}

	private String name(String username) {
		User u = users.get(username);
		return u == null ? username : u.truename;
	}

	private String displayName(String id) {
		return users.containsKey(id) ? users.get(id).truename : groups.containsKey(id) ? groups.get(id).name : id;
	}

	/** Pupils (role 011) of the given groups, each once. */
	private Set<String> students(List<String> groupIds) {
		Set<String> s = new LinkedHashSet<String>();
		for (String id : groupIds) {
			Group g = groups.get(id);
			for (String m : g == null ? Collections.<String>emptyList() : g.members) {
				if (users.containsKey(m) && STUDENT.equals(users.get(m).role)) {
					s.add(m);
				}
			}
		}
		return s;
	}

	/** File ids from a comma list; a path before an id is dropped. */
	private static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		if (!blank(list)) {
			for (String id : list.split(",")) {
				id = id.substring(id.lastIndexOf('/') + 1).trim();
				if (!blank(id)) {
					out.add(id);
				}
			}
		}
		return out;
	}

	private static String kind(String ext) {
		if (blank(ext)) {
			return "text";
		}
		switch (ext.toLowerCase()) {
		case "jpg":
		case "jpeg":
		case "png":
		case "gif":
		case "bmp":
			return "image";
		case "amr":
		case "mp3":
		case "wav":
		case "aac":
			return "audio";
		case "3gp":
		case "mp4":
			return "video";
		default:
			return "file";
		}
	}

	private static int intOr(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private String nextId(String prefix) {
		return prefix + (++seq);
	}
}
