/*
 * Part of the small replacement of the service's servers (see StubServer): SMS and MMS to and from
 * phone numbers outside the service, and SMS groups. A user sends over the IM socket a 504 with
 * msgtype 50 (SMS) or 51 (MMS), <phnum> the other number and <msg> the JSON {from, to, msg} (for a
 * group SMS also group_code, group_title, ...); the from number must be one of the sender's SMS
 * numbers (DIDs: the user's smssettings.smsdidlist) or, for a group SMS, one of the group's. Each
 * gets an smsgid, is kept here and answered with 506 (cid, smsgid) and 508 (delivery: sms_status
 * 1, or -1 with the reason); the sender's other sockets get it as 507, the other members of an
 * SMS group as 504. An SMS from outside (incomingSms) reaches the users who own the number it was
 * sent to as 504 (fromuser and phnum the sender's number, msg JSON with direction 2). The
 * conversation of an SMS group with one outside number has the id group code + number.
 * API (/app): opcode 10010 the user's SMS groups, 10011 the newest message of each conversation
 * of a group (smsgroup_recent_chat); the mediator's mobile_chathistory of a group conversation (history). The sign-in SQLite file carries the user's groups (fillSqlite). A group added while users are signed in reaches them as 511
 * (msgtype 445, event 1).
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.java_websocket.WebSocket;
import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Sms {

	/** One SMS or MMS, sent by a user (outgoing) or from an outside number (incoming). */
	static class Text {
		long smsgid;
		int msgtype;
		/** The user who sent it; empty for one from outside. */
		String user;
		/** The outside number of the conversation. */
		String number;
		String from;
		String to;
		/** The JSON as sent (msg). */
		String body;
		/** The group's code, or empty. */
		String group;
		boolean incoming;
		boolean failed;
		String chatdate;
	}

	/** An SMS group: its numbers (the first is the primary one) and its member users. */
	static class Group {
		String code;
		String title;
		List<String> numbers;
		List<String> members;
	}

	private final StubServer server;
	private final Store store;
	private final List<Text> texts = new ArrayList<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final AtomicLong nextSmsgid = new AtomicLong(5_000_000);
	private final AtomicLong recentAsked = new AtomicLong();

	Sms(StubServer server) {
		this.server = server;
		this.store = server.store;
		// the companies' SMS groups of the data file (smsgroups), each with the texts its number has had from outside
		for (JsonObject company : store.companies.values()) {
			for (JsonElement e : company.has("smsgroups") ? company.getAsJsonArray("smsgroups") : new JsonArray()) {
				JsonObject g = e.getAsJsonObject();
				List<String> members = new ArrayList<>();
				g.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
				addGroup(Store.str(g, "code"), Store.str(g, "title"), Arrays.asList(Store.str(g, "number")), members.toArray(new String[0]));
				for (JsonElement t : g.getAsJsonArray("texts")) {
					incomingSms(Store.str(t.getAsJsonObject(), "from"), Store.str(g, "number"), Store.str(t.getAsJsonObject(), "msg"));
					texts.get(texts.size() - 1).chatdate = Store.str(t.getAsJsonObject(), "when");
				}
			}
		}
	}

	// ---- what tests and the server itself read ----

	/** Turns SMS on for the user (user and account flags) with the given numbers as the user's own. */
	public void enableSms(String userid, String... numbers) {
		JsonObject user = store.user(userid);
		JsonObject ms = user.has("mobilesettings") ? user.getAsJsonObject("mobilesettings") : new JsonObject();
		ms.addProperty("userlevel_sms_flag", 1);
		ms.addProperty("accountlevel_sms_flag", 1);
		JsonObject sms = new JsonObject();
		sms.addProperty("smsenabled", 1);
		sms.addProperty("smsalertenabled", 1);
		sms.addProperty("smsdidlist", String.join(",", numbers));
		ms.add("smssettings", sms);
		user.add("mobilesettings", ms);
	}

	/** Adds an SMS group; returns its code. */
	public String addGroup(String code, String title, List<String> numbers, String... members) {
		Group g = new Group();
		g.code = code;
		g.title = title;
		g.numbers = new ArrayList<>();
		for (String n : numbers) {
			g.numbers.add(normal(n));
		}
		g.members = new ArrayList<>(Arrays.asList(members));
		synchronized (groups) {
			groups.put(code, g);
		}
		// members signed in now learn of it at once (511, SMS group event 1: created)
		JsonObject event = groupJson(g);
		event.addProperty("event", 1);
		for (WebSocket conn : server.im == null ? new ArrayList<WebSocket>() : server.im.getConnections()) {
			Store.Session s = Chat.imSession(conn);
			if (s != null && conn.isOpen() && contains(g.members, Store.str(s.user, "userid"))) {
				conn.send("<Message id=\"511\">" + Chat.el("msgtype", "445") + "<msg><![CDATA[" + event + "]]></msg></Message>");
			}
		}
		return code;
	}

	/** What was sent to the number (by anyone, in a group or not), as the texts typed, oldest first; failed ones too. */
	public List<String> sentTo(String number) {
		List<String> list = new ArrayList<>();
		synchronized (texts) {
			for (Text t : texts) {
				if (!t.incoming && t.number.equals(normal(number))) {
					list.add(text(t.body));
				}
			}
		}
		return list;
	}

	/** How many times the newest messages of a group's conversations (10011) were asked for. */
	public long recentAsked() {
		return recentAsked.get();
	}

	/** The message types (50 SMS, 51 MMS) of what was sent to the number, oldest first. */
	public List<Integer> typesSentTo(String number) {
		List<Integer> list = new ArrayList<>();
		synchronized (texts) {
			for (Text t : texts) {
				if (!t.incoming && t.number.equals(normal(number))) {
					list.add(t.msgtype);
				}
			}
		}
		return list;
	}

	/** The JSON (msg) of the newest SMS sent to the number, or null. */
	public JsonObject lastSentTo(String number) {
		synchronized (texts) {
			for (int i = texts.size() - 1; i >= 0; i--) {
				Text t = texts.get(i);
				if (!t.incoming && t.number.equals(normal(number))) {
					return JsonParser.parseString(t.body).getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * An SMS from an outside number to one of the service's numbers: goes to the users who own the
	 * number, or to the members of the group that has it. Returns its smsgid, -1 when no one has the number.
	 */
	public long incomingSms(String fromNumber, String toNumber, String text) {
		String from = normal(fromNumber);
		String to = normal(toNumber);
		Group group = groupOf(to);
		List<String> owners = new ArrayList<>();
		if (group != null) {
			owners.addAll(group.members);
		} else {
			for (JsonObject u : new ArrayList<>(store.users.values())) {
				if (numbers(u).contains(to)) {
					owners.add(Store.str(u, "userid"));
				}
			}
		}
		if (owners.isEmpty()) {
			return -1;
		}
		JsonObject body = new JsonObject();
		body.addProperty("from", from);
		body.addProperty("to", to);
		body.addProperty("msg", text);
		body.addProperty("direction", 2);
		if (group != null) {
			addGroupFields(body, group, "", "", "");
		}
		Text t = new Text();
		t.msgtype = 50;
		t.user = "";
		t.number = from;
		t.from = from;
		t.to = to;
		t.body = body.toString();
		t.group = group == null ? "" : group.code;
		t.incoming = true;
		t.chatdate = Chat.now();
		synchronized (texts) {
			t.smsgid = nextSmsgid.incrementAndGet();
			texts.add(t);
		}
		String frame = "<Message id=\"504\">" + frameBody(t, from) + "</Message>";
		for (WebSocket conn : server.im == null ? new ArrayList<WebSocket>() : server.im.getConnections()) {
			Store.Session s = Chat.imSession(conn);
			if (s != null && conn.isOpen() && contains(owners, Store.str(s.user, "userid"))) {
				conn.send(frame);
			}
		}
		return t.smsgid;
	}

	// ---- IM socket ----

	/** Whether the 504 is an SMS or MMS (this part's). */
	static boolean takes(Element frame) {
		String type = Chat.child(frame, "msgtype");
		return type.equals("50") || type.equals("51");
	}

	/** A 504 SMS/MMS from a signed-in user. */
	void onIm(WebSocket conn, Store.Session session, Element frame) {
		String me = Store.str(session.user, "userid");
		String cid = Chat.child(frame, "cid");
		JsonObject body;
		try {
			body = JsonParser.parseString(Chat.child(frame, "msg")).getAsJsonObject();
		} catch (Exception e) {
			StubServer.log("sms from " + me + " without a JSON message");
			return;
		}
		Text t = new Text();
		t.msgtype = Chat.child(frame, "msgtype").equals("51") ? 51 : 50;
		t.user = me;
		t.from = normal(Store.str(body, "from"));
		t.to = normal(Store.str(body, "to"));
		t.number = Chat.child(frame, "phnum").isEmpty() ? t.to : normal(Chat.child(frame, "phnum"));
		t.group = Store.str(body, "group_code");
		t.body = body.toString();
		t.chatdate = Chat.now();
		Group group = t.group.isEmpty() ? null : group(t.group);
		String reason = "";
		if (!t.group.isEmpty() && (group == null || !contains(group.members, me))) {
			reason = "You are not a member of this SMS group";
		} else if (group != null ? !group.numbers.contains(t.from) : !numbers(session.user).contains(t.from)) {
			reason = "The number " + t.from + " is not one of your SMS numbers";
		} else if (t.number.length() < 11 || !t.number.startsWith("1")) {
			reason = "SMS can be sent only to US numbers";
		}
		t.failed = !reason.isEmpty();
		synchronized (texts) {
			t.smsgid = nextSmsgid.incrementAndGet();
			texts.add(t);
		}
		String sid = group == null ? "" : group.code + t.number;
		conn.send("<Message id=\"506\">" + Chat.el("cid", cid) + Chat.el("sid", sid) + Chat.el("smsgid", "" + t.smsgid) + Chat.el("role", "0") + "</Message>");
		conn.send("<Message id=\"508\">" + Chat.el("cid", cid) + Chat.el("sid", sid) + Chat.el("smsgid", "" + t.smsgid) + Chat.el("phnum", t.number)
				+ Chat.el("sms_status", t.failed ? "-1" : "1") + Chat.el("reason", t.failed ? reasonJson(reason) : "") + "</Message>");
		if (t.failed) {
			StubServer.log("sms from " + me + " refused: " + reason);
			return;
		}
		String frameBody = frameBody(t, me);
		for (WebSocket other : server.im.getConnections()) {
			Store.Session s = Chat.imSession(other);
			if (other == conn || s == null || !other.isOpen()) {
				continue;
			}
			String user = Store.str(s.user, "userid");
			if (user.equalsIgnoreCase(me)) {
				other.send("<Message id=\"507\">" + frameBody + "</Message>");
			} else if (group != null && contains(group.members, user)) {
				other.send("<Message id=\"504\">" + frameBody + "</Message>");
			}
		}
	}

	private String frameBody(Text t, String fromuser) {
		boolean inGroup = !t.group.isEmpty();
		return Chat.el("smsgid", "" + t.smsgid) + Chat.el("msgtype", "" + t.msgtype) + Chat.el("fromuser", fromuser)
				+ Chat.el("sid", inGroup ? t.group + t.number : "") + "<msg><![CDATA[" + t.body + "]]></msg>" + Chat.el("phnum", t.number)
				+ Chat.el("direct", inGroup ? "0" : "1") + Chat.el("role", "0") + Chat.el("chatdate", t.chatdate) + Chat.el("tname", t.number);
	}

	/** mobile_chathistory of an SMS group conversation (sid: group code + number): its texts older than smsgid, oldest first. */
	String history(StubServer.Req req, String me) {
		long before = req.param("smsgid").isEmpty() ? Long.MAX_VALUE : Chat.parseLong(req.param("smsgid"));
		int count = req.param("count").isEmpty() ? 20 : (int) Chat.parseLong(req.param("count"));
		StringBuilder sb = new StringBuilder();
		synchronized (texts) {
			for (int i = texts.size() - 1, n = 0; i >= 0 && n < count; i--) {
				Text t = texts.get(i);
				Group g = t.group.isEmpty() ? null : group(t.group);
				if (g != null && contains(g.members, me) && !t.failed && (t.group + t.number).equals(req.param("sid")) && t.smsgid < before) {
					sb.insert(0, "<chat>" + frameBody(t, t.incoming ? t.number : t.user) + "</chat>");
					n++;
				}
			}
		}
		return sb.toString();
	}

	// ---- API (/app) ----

	/** Returns false for an opcode not of this part. */
	boolean api(StubServer.Req req, String body, HttpResponse response) {
		JsonObject in;
		try {
			in = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body).getAsJsonObject();
		} catch (Exception e) {
			in = new JsonObject();
		}
		String opcode = req.header("opcode") != null ? req.header("opcode") : Store.str(in, "opcode");
		if (!opcode.equals("10010") && !opcode.equals("10011")) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		String me = Store.str(session.user, "userid");
		JsonObject out = new JsonObject();
		if (opcode.equals("10010")) {
			JsonArray list = new JsonArray();
			synchronized (groups) {
				for (Group g : groups.values()) {
					if (contains(g.members, me)) {
						list.add(groupJson(g));
					}
				}
			}
			out.add("groups", list);
		} else {
			// the newest message of each conversation of the group, newest first; when smsgid is given, of the conversations whose newest is older
			recentAsked.incrementAndGet();
			Group g = group(Store.str(in, "group_code"));
			long before = Store.str(in, "smsgid").isEmpty() ? Long.MAX_VALUE : Chat.parseLong(Store.str(in, "smsgid"));
			int count = Store.str(in, "count").isEmpty() ? 40 : (int) Chat.parseLong(Store.str(in, "count"));
			JsonArray rows = new JsonArray();
			if (g != null && contains(g.members, me)) {
				java.util.Set<String> seen = new java.util.HashSet<>();
				synchronized (texts) {
					for (int i = texts.size() - 1; i >= 0 && rows.size() < count; i--) {
						Text t = texts.get(i);
						if (!t.group.equals(g.code) || t.failed || !seen.add(t.number) || t.smsgid >= before) {
							continue;
						}
						JsonObject row = new JsonObject();
						row.addProperty("fromuser", t.incoming ? t.number : t.user);
						row.addProperty("msg", t.body);
						row.addProperty("phnumber", t.number);
						row.addProperty("smsgid", "" + t.smsgid);
						row.addProperty("time", t.chatdate);
						row.addProperty("msgtype", "" + t.msgtype);
						rows.add(row);
					}
				}
			}
			out.add("smsgroup_recent_chat", rows);
		}
		out.addProperty("code", 200);
		response.setStatusCode(200);
		response.setEntity(new StringEntity(out.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
		return true;
	}

	// ---- helpers ----

	/** A refusal's reason as the app reads it: JSON with "reason". */
	private static String reasonJson(String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("reason", reason + ".");
		return o.toString();
	}

	/** Called while the SQLite file is built: the user's SMS groups, their members and numbers, as SMSGroupHandler stores a group it is told of. */
	void fillSqlite(java.sql.Connection db, JsonObject user) throws Exception {
		String site = Store.str(store.company(user), "siteid");
		try (java.sql.PreparedStatement member = db.prepareStatement("INSERT INTO SMS_GROUP_MEMBERS (agentid, code, title, siteid, mailid, allow_did_edit) VALUES (?,?,?,?,'',1)");
				java.sql.PreparedStatement number = db.prepareStatement("INSERT INTO SMS_GROUP_NUMBERS (code, siteid, phnumber, is_primary) VALUES (?,?,?,?)")) {
			synchronized (groups) {
				for (Group g : groups.values()) {
					if (!contains(g.members, Store.str(user, "userid"))) {
						continue;
					}
					for (String m : g.members) {
						member.setString(1, m);
						member.setString(2, g.code);
						member.setString(3, g.title);
						member.setString(4, site);
						member.executeUpdate();
					}
					for (String n : g.numbers) {
						number.setString(1, g.code);
						number.setString(2, site);
						number.setString(3, n);
						number.setInt(4, n.equals(g.numbers.get(0)) ? 1 : 0);
						number.executeUpdate();
					}
				}
			}
		}
	}

	private JsonObject groupJson(Group g) {
		JsonObject o = new JsonObject();
		o.addProperty("group_code", g.code);
		o.addProperty("group_title", g.title);
		JsonArray numbers = new JsonArray();
		for (String n : g.numbers) {
			numbers.add(n);
		}
		o.add("phoneNumber", numbers);
		o.addProperty("mailid", "");
		o.addProperty("primary_did", g.numbers.isEmpty() ? "" : g.numbers.get(0));
		o.addProperty("did_editable", "1");
		JsonArray users = new JsonArray();
		for (String m : g.members) {
			users.add(m);
		}
		o.add("users", users);
		o.addProperty("siteid", "");
		return o;
	}

	private static void addGroupFields(JsonObject body, Group g, String uname, String fname, String lname) {
		body.addProperty("group_code", g.code);
		body.addProperty("group_title", g.title);
		body.addProperty("siteid", "");
		body.addProperty("group_uname", uname);
		body.addProperty("group_fname", fname);
		body.addProperty("group_lname", lname);
	}

	private Group group(String code) {
		synchronized (groups) {
			return groups.get(code);
		}
	}

	private Group groupOf(String number) {
		synchronized (groups) {
			for (Group g : groups.values()) {
				if (g.numbers.contains(number)) {
					return g;
				}
			}
		}
		return null;
	}

	/** The user's own SMS numbers (smssettings.smsdidlist), normalised. */
	private List<String> numbers(JsonObject user) {
		List<String> list = new ArrayList<>();
		JsonObject ms = store.mobileSettings(user);
		if (ms.has("smssettings") && ms.get("smssettings").isJsonObject()) {
			for (String n : Store.str(ms.getAsJsonObject("smssettings"), "smsdidlist").split(",")) {
				if (!n.trim().isEmpty()) {
					list.add(normal(n));
				}
			}
		}
		return list;
	}

	/** Digits only; a ten-digit number gets the country code 1 (as the app writes numbers). */
	static String normal(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		return digits.length() == 10 ? "1" + digits : digits;
	}

	private static String text(String body) {
		try {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			return o.get("msg").isJsonPrimitive() ? o.get("msg").getAsString() : o.get("msg").toString();
		} catch (Exception e) {
			return body;
		}
	}

	private static boolean contains(List<String> list, String s) {
		for (String x : list) {
			if (x.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}
}
