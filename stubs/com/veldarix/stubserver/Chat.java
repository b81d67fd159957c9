/*
 * Part of the small replacement of the service's servers (see StubServer): chat. Messages come in
 * over the IM socket as 504 (msgtype, fromuser, cid, sid, msg, commentvia, extramsg, shareid[,
 * private_id]); each gets a server id (smsgid), is kept here, answered with 506 (cid, sid,
 * smsgid) to the sender and passed on as 504 to the other members' sockets and as 507 to the
 * sender's other sockets (a non-member may post so to a team he finds with Contributor on). A
 * conversation id (sid) is a team's sid or, for two users, the id
 * SqliteFile.streamId computes from their numeric ids. Likes (msgtype 21/22), pins (90/91) and
 * comments (20-29) are 504s with commentvia = the smsgid they belong to. Also served: 4000 ACK,
 * 512 read (-> 514 to the others), 4002 1:1 read, 509/778 typing (-> 509), 540 edit, 541
 * delete, 542 caption; the mediator origins mobile_chathistory (of an SMS group conversation from Sms), mobile_comments,
 * mobile_commentedmsg, mobile_imlikedusers, mobile_streammembers (requestflag 3: the non-app contacts) and mobile_public_account_team_search
 * (the public, account and Display teams the user may find, by name); and the API (/app, header
 * opcode, JSON body) opcodes 101 create team, 102 add, 103 remove, 104 leave, 106 rename,
 * 109 description, 110 change, 112 self join (to a Self Join team the user finds), 118 delete, 10008 quick replies (create/delete),
 * 600 non-app contact (601 deletes it), 456 other accounts' users as contacts (found by mobile_otheraccuser),
 * 107/108 admins, 160 read-only members (told as 160 set, 161 unset), 457 invite to sign up (mails new addresses), 10009 speed dials (add/edit/delete/list). A member
 * added on the account's portal (portalAddMember) is told to the members as a dynamic update (511). The sign-in SQLite file gets each
 * user's messages and recents from here (fill). Chat files: PUT {gatekeeperdomain}/WSGateKeeper/{user}
 * with GROUPFILEATTACH stores the file and answers its link (PUBLICLINK, {accountUrl}Streams/{id}/{name});
 * GET with that link (PUBLICLINK header, or the link itself) gives it to the uploader and to the members of
 * a conversation where a message carries it (attachment).
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.java_websocket.WebSocket;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntPredicate;

public class Chat {

	/** One stored message. */
	static class Msg {
		long smsgid;
		long sid;
		String fromuser;
		String msg;
		String extramsg;
		String commentvia;
		String shareid;
		String privateId;
		int msgtype;
		int direct;
		String chatdate;
		boolean edited;
		final Set<String> likes = new LinkedHashSet<>();
		final Set<String> readBy = new LinkedHashSet<>();
		boolean pinned;
	}

	private final StubServer server;
	private final Store store;
	private final List<Msg> messages = new ArrayList<>();
	/** Messages stored for each member (user id in lower case) while he had no IM socket, until his next IM sign-in. */
	private final Map<String, List<Msg>> waiting = new LinkedHashMap<>();
	private final AtomicLong nextSmsgid = new AtomicLong(1000);
	private final AtomicLong nextTeamSid = new AtomicLong(910000);
	/** Quick replies (custom chat messages, opcode 10008) per user id in lower case: message id -> text. */
	private final Map<String, Map<Long, String>> quickReplies = new LinkedHashMap<>();
	private final AtomicLong nextQuickReply = new AtomicLong(500);
	/** Non-app contacts (opcode 600) per user id in lower case, in the order added. */
	private final Map<String, List<JsonObject>> nonAppContacts = new LinkedHashMap<>();
	private final AtomicLong nextContact = new AtomicLong(7000);
	/** Sign-up invitations (opcode 457): e-mail address in lower case -> user id of the inviter. */
	private final Map<String, String> invitations = new LinkedHashMap<>();
	/** Users of other accounts each user added to the contacts (opcode 456), per user id in lower case. */
	private final Map<String, List<String>> otherContacts = new LinkedHashMap<>();
	/** Speed dials (opcode 10009) per user id in lower case: digit -> {digit, aliasName, extension}. */
	private final Map<String, Map<String, JsonObject>> speedDials = new LinkedHashMap<>();

	Chat(StubServer server) {
		this.server = server;
		this.store = server.store;
		store.chat = this;
	}

	// ---- what tests and the server itself read ----

	/** The text of every message (not likes, pins or read marks) stored in this conversation, oldest first. */
	public List<String> texts(long sid) {
		List<String> list = new ArrayList<>();
		synchronized (messages) {
			for (Msg m : messages) {
				if (m.sid == sid && !isMark(m.msgtype)) {
					list.add(m.msg);
				}
			}
		}
		return list;
	}

	/** A ConnectMe session's messages in its conversation: its start (smsgid) and what was said on it, in the client's history types. */
	List<Msg> session(long sid, String smsgid) {
		List<Msg> list = new ArrayList<>();
		synchronized (messages) {
			for (Msg m : messages) {
				boolean kind = m.msgtype == 60 || m.msgtype == 251 || m.msgtype == 252 || (m.msgtype >= 220 && m.msgtype <= 225);
				if (m.sid == sid && kind && (String.valueOf(m.smsgid).equals(smsgid) || smsgid.equals(m.commentvia))) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/** The id of the conversation's newest ConnectMe session start (msgtype 60), or -1. */
	long lastStart(long sid) {
		return last(sid, type -> type == 60);
	}

	/** The newest message id of the conversation, or -1. */
	public long lastSmsgid(long sid) {
		return last(sid, type -> !isMark(type));
	}

	/** The id of the conversation's newest message whose msgtype passes, or -1. */
	private long last(long sid, IntPredicate kind) {
		synchronized (messages) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).sid == sid && kind.test(messages.get(i).msgtype)) {
					return messages.get(i).smsgid;
				}
			}
		}
		return -1;
	}

	/** Users who have read the message, as their 512/4002 told. */
	public Set<String> readers(long smsgid) {
		Msg m = find(smsgid);
		return m == null ? new LinkedHashSet<>() : new LinkedHashSet<>(m.readBy);
	}

	/** The user's quick replies, oldest first. */
	public List<String> quickReplies(String user) {
		synchronized (quickReplies) {
			return new ArrayList<>(quickReplies.getOrDefault(user.toLowerCase(), new LinkedHashMap<>()).values());
		}
	}

	/** Stores a quick reply as the user's create request does; returns its message id. */
	public long addQuickReply(String user, String text) {
		long id = nextQuickReply.incrementAndGet();
		synchronized (quickReplies) {
			quickReplies.computeIfAbsent(user.toLowerCase(), k -> new LinkedHashMap<>()).put(id, text);
		}
		return id;
	}

	/** Whether the message is pinned (msgtype 90, undone by 91). */
	public boolean pinned(long smsgid) {
		Msg m = find(smsgid);
		return m != null && m.pinned;
	}

	/** Users who like the message. */
	public Set<String> likers(long smsgid) {
		Msg m = find(smsgid);
		return m == null ? new LinkedHashSet<>() : new LinkedHashSet<>(m.likes);
	}

	/** The 1:1 conversation id of two users. */
	public long directSid(String a, String b) {
		return SqliteFile.streamId(store.id(store.user(a)), store.id(store.user(b)));
	}

	/** Team sid by name, or -1. */
	public long teamSid(String name) {
		synchronized (store.teams) {
			for (JsonObject t : store.teams) {
				if (Store.str(t, "name").equalsIgnoreCase(name)) {
					return t.get("sid").getAsLong();
				}
			}
		}
		return -1;
	}

	/** Adds a team owned by owner with the given accessibility (no type: a Display team to the app) and members; returns its sid. */
	public long addTeam(String owner, String name, int accessibility, String... members) {
		JsonObject t = new JsonObject();
		long sid = nextTeamSid.incrementAndGet();
		t.addProperty("sid", sid);
		t.addProperty("company", store.user(owner).get("company").getAsInt());
		t.addProperty("name", name);
		t.addProperty("description", "");
		t.addProperty("owner", Store.str(store.user(owner), "userid"));
		t.addProperty("accessibility", accessibility);
		JsonArray list = new JsonArray();
		list.add(Store.str(store.user(owner), "userid"));
		for (String m : members) {
			list.add(m);
		}
		t.add("members", list);
		synchronized (store.teams) {
			store.teams.add(t);
		}
		return sid;
	}

	/** Sign-up invitations sent: e-mail address (lower case) -> inviter. */
	public Map<String, String> invitations() {
		synchronized (invitations) {
			return new LinkedHashMap<>(invitations);
		}
	}

	/** A user's speed dials as digit -> extension. */
	public Map<String, String> speedDials(String user) {
		Map<String, String> map = new LinkedHashMap<>();
		synchronized (speedDials) {
			for (JsonObject e : speedDials.getOrDefault(user.toLowerCase(), new LinkedHashMap<>()).values()) {
				map.put(Store.str(e, "digit"), Store.str(e, "extension"));
			}
		}
		return map;
	}

	/** The non-app contacts a user added, as "first last phone". */
	public List<String> nonAppContacts(String user) {
		List<String> list = new ArrayList<>();
		synchronized (nonAppContacts) {
			for (JsonObject c : nonAppContacts.getOrDefault(user.toLowerCase(), new ArrayList<>())) {
				list.add((Store.str(c, "firstname") + " " + Store.str(c, "lastname")).trim() + " " + Store.str(c, "phnumber"));
			}
		}
		return list;
	}

	/** Members of a team (user ids), empty when there is no such team. */
	public List<String> teamMembers(long sid) {
		List<String> list = new ArrayList<>();
		JsonObject t = team(sid);
		if (t != null) {
			for (JsonElement e : t.getAsJsonArray("members")) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	// ---- IM socket ----

	/** An IM frame of this part; session is the sender's (null before 748). */
	void onIm(WebSocket conn, Store.Session session, Element frame) {
		if (session == null) {
			return;
		}
		String me = Store.str(session.user, "userid");
		StubServer.log("im " + frame.getAttribute("id") + " from " + me);
		switch (frame.getAttribute("id")) {
			case "504":
				if (Sms.takes(frame)) {
					server.sms.onIm(conn, session, frame);
				} else {
					onMessage(conn, session, frame);
				}
				break;
			case "4000":
				break;
			case "512":
			case "4002":
				onRead(session.user, frame);
				break;
			case "509": {
				// UserTyping's frame carries the conversation in <cid> and the marker in <sid>.
				String sid = child(frame, "cid");
				String marker = child(frame, "sid") + child(frame, "msg");
				typing(me, parseLong(sid), marker);
				break;
			}
			case "778": {
				// "<recipient> {{TYPING}}": the recipient is a user id, or (as the chat window sends it) the conversation id
				String name = child(frame, "name");
				int space = name.indexOf(' ');
				JsonObject to = space < 0 ? null : store.user(name.substring(0, space));
				if (to != null) {
					typing(me, directSid(me, Store.str(to, "userid")), name.substring(space + 1));
				} else if (space > 0) {
					typing(me, parseLong(name.substring(0, space)), name.substring(space + 1));
				}
				break;
			}
			case "540":
				onEdit(session, frame);
				break;
			case "541":
				onDelete(session, frame);
				break;
			case "542":
				onCaption(session, frame);
				break;
			default:
				StubServer.log("im message not served: " + frame.getAttribute("id"));
		}
	}

	private void onMessage(WebSocket conn, Store.Session session, Element frame) {
		String me = Store.str(session.user, "userid");
		long sid = parseLong(child(frame, "sid"));
		List<String> members = members(sid);
		JsonObject team = team(sid);
		if (!containsIgnoreCase(members, me) && !(team != null && num(team, "contributor") == 1 && findable(team, session.user))) {
			StubServer.log("504 from " + me + " to a conversation not theirs: " + sid);
			return;
		}
		Msg m = new Msg();
		m.sid = sid;
		m.fromuser = me;
		m.msg = child(frame, "msg");
		m.extramsg = child(frame, "extramsg");
		m.commentvia = child(frame, "commentvia");
		if ("0".equals(m.commentvia)) {
			m.commentvia = "";
		}
		m.shareid = child(frame, "shareid");
		m.privateId = child(frame, "private_id");
		m.msgtype = (int) parseLong(child(frame, "msgtype"));
		m.direct = team == null ? 1 : 0;
		m.chatdate = now();
		String cid = child(frame, "cid");
		Msg parent = m.commentvia.isEmpty() ? null : find(parseLong(m.commentvia));
		synchronized (messages) {
			m.smsgid = nextSmsgid.incrementAndGet();
			if (parent != null) {
				if (m.msgtype == 21) {
					parent.likes.add(me.toLowerCase());
				} else if (m.msgtype == 22) {
					parent.likes.remove(me.toLowerCase());
				} else if (m.msgtype == 90) {
					parent.pinned = true;
				} else if (m.msgtype == 91) {
					parent.pinned = false;
				}
			}
			messages.add(m);
			for (String member : members) {
				if (!member.equalsIgnoreCase(me) && !store.online.contains(member.toLowerCase())) {
					waiting.computeIfAbsent(member.toLowerCase(), k -> new ArrayList<>()).add(m);
				}
			}
		}
		StringBuilder ack = new StringBuilder("<Message id=\"506\">");
		ack.append(el("cid", cid)).append(el("sid", "" + sid)).append(el("smsgid", "" + m.smsgid)).append(el("role", "0"));
		if (parent != null) {
			ack.append(el("noofcomments", "" + comments(parent.smsgid)));
		}
		String acked = ack.append("</Message>").toString();
		if (m.msgtype == 60 && server.meetings.bySid(String.valueOf(sid)) != null) {
			// a saved session started from its list: answered after a network's usual delay, as the client files the
			// session's room only after sending the start (ConnectMeHandler.makeOutGoingCall), so an instant answer finds no room
			CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> {
				if (conn.isOpen()) {
					conn.send(acked);
				}
			});
		} else {
			conn.send(acked);
		}
		String body = body(m, parent);
		for (WebSocket other : server.im.getConnections()) {
			Store.Session s = imSession(other);
			if (other == conn || s == null || !other.isOpen()) {
				continue;
			}
			String user = Store.str(s.user, "userid");
			if (user.equalsIgnoreCase(me)) {
				other.send("<Message id=\"507\">" + body + "</Message>");
			} else if (containsIgnoreCase(members, user)) {
				other.send("<Message id=\"504\">" + body + "</Message>");
			}
		}
	}

	private String body(Msg m, Msg parent) {
		JsonObject team = team(m.sid);
		StringBuilder sb = new StringBuilder();
		sb.append(el("smsgid", "" + m.smsgid)).append(el("msgtype", "" + m.msgtype)).append(el("fromuser", m.fromuser))
				.append(el("sid", "" + m.sid)).append(el("msg", m.msg)).append(el("extramsg", m.extramsg))
				.append(el("commentvia", m.commentvia)).append(el("shareid", m.shareid)).append(el("private_id", m.privateId))
				.append(el("direct", "" + m.direct)).append(el("role", "0")).append(el("chatdate", m.chatdate));
		if (team != null) {
			sb.append(el("tname", Store.str(team, "name")));
		}
		if (parent != null) {
			sb.append(el("noofcomments", "" + comments(parent.smsgid))).append(el("nooflikes", "" + parent.likes.size()));
		}
		return sb.toString();
	}

	/** The messages stored for the user while he had no IM socket, as one 504 with pstream 1 (msginfo each), or null; handed over once. */
	String waiting(String userid) {
		List<Msg> list;
		synchronized (messages) {
			list = waiting.remove(userid.toLowerCase());
		}
		if (list == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<Message id=\"504\">").append(el("pstream", "1")).append(el("count", "" + list.size()));
		for (Msg m : list) {
			sb.append("<msginfo>").append(body(m, null)).append("</msginfo>");
		}
		return sb.append("</Message>").toString();
	}

	/** 512 (readsmsgid, sid) or 4002 (readsmsgid, user): marks read up to that message, tells the others 514. */
	private void onRead(JsonObject reader, Element frame) {
		String me = Store.str(reader, "userid");
		long upTo = parseLong(frame.getAttribute("readsmsgid"));
		long sid = parseLong(child(frame, "sid"));
		if (sid <= 0 && !child(frame, "user").isEmpty() && store.user(child(frame, "user")) != null) {
			sid = directSid(me, child(frame, "user"));
		}
		if (sid <= 0 || !containsIgnoreCase(members(sid), me)) {
			return;
		}
		synchronized (messages) {
			for (Msg m : messages) {
				if (m.sid == sid && m.smsgid <= upTo && !m.fromuser.equalsIgnoreCase(me)) {
					m.readBy.add(me.toLowerCase());
				}
			}
		}
		sendToMembers(sid, me, "<Message id=\"514\" readsmsgid=\"" + upTo + "\">" + el("sid", "" + sid) + el("user", me) + "</Message>");
	}

	private void typing(String me, long sid, String marker) {
		if (sid <= 0 || !containsIgnoreCase(members(sid), me) || !marker.contains("TYPING")) {
			return;
		}
		String what = marker.contains("{{NOTYPING}}") ? "{{NOTYPING}}" : "{{TYPING}}";
		sendToMembers(sid, me, "<Message id=\"509\">" + el("msgtype", what.equals("{{TYPING}}") ? "71" : "72") + el("fromuser", me)
				+ el("sid", "" + sid) + el("msg", what) + "</Message>");
	}

	/** 540: only the sender edits a message. */
	private void onEdit(Store.Session session, Element frame) {
		Msg m = find(parseLong(child(frame, "smsgid")));
		String me = Store.str(session.user, "userid");
		if (m == null || !m.fromuser.equalsIgnoreCase(me)) {
			return;
		}
		m.msg = child(frame, "msg");
		m.edited = true;
		tellEdit(m, me);
	}

	/** 540 to the members of the message's conversation but one (except). */
	private void tellEdit(Msg m, String except) {
		sendToMembers(m.sid, except, "<Message id=\"540\">" + el("sid", "" + m.sid) + el("smsgid", "" + m.smsgid)
				+ el("msgtype", "" + m.msgtype) + el("commentvia", m.commentvia) + el("is_edited", "1") + el("msg", m.msg)
				+ el("extramsg", m.extramsg) + "</Message>");
	}

	/**
	 * A ConnectMe session of the conversation ended (its room emptied): its start message (the starter's newest
	 * msgtype 60) takes the session's length in seconds as "duration", and every member's client hears it as 540.
	 */
	void sessionEnded(long sid, String startedBy, long seconds) {
		Msg start = null;
		synchronized (messages) {
			for (Msg m : messages) {
				if (m.sid == sid && m.msgtype == 60 && m.fromuser.equalsIgnoreCase(startedBy)) {
					start = m;
				}
			}
			if (start == null) {
				return;
			}
			JsonObject msg = JsonParser.parseString(start.msg).getAsJsonObject();
			msg.addProperty("duration", seconds);
			start.msg = msg.toString();
		}
		tellEdit(start, "");
	}

	/** 541: the sender deletes a message; its comments, likes and pins go with it. */
	private void onDelete(Store.Session session, Element frame) {
		Msg m = find(parseLong(child(frame, "smsgid")));
		String me = Store.str(session.user, "userid");
		if (m == null || !m.fromuser.equalsIgnoreCase(me)) {
			return;
		}
		int comments = comments(m.smsgid);
		synchronized (messages) {
			messages.removeIf(x -> x == m || String.valueOf(m.smsgid).equals(x.commentvia));
		}
		sendToMembers(m.sid, me, "<Message id=\"541\">" + el("sid", "" + m.sid) + el("smsgid", "" + m.smsgid)
				+ el("commentvia", m.commentvia) + el("noofcomments", "" + comments) + "</Message>");
	}

	/** 542: the sender changes an attachment's caption (inside its JSON). */
	private void onCaption(Store.Session session, Element frame) {
		Msg m = find(parseLong(child(frame, "smsgid")));
		String me = Store.str(session.user, "userid");
		if (m == null || !m.fromuser.equalsIgnoreCase(me)) {
			return;
		}
		// the app sends the attachment's whole JSON (msg) with the new caption in it
		if (!child(frame, "msg").isEmpty()) {
			m.msg = child(frame, "msg");
		}
		if (!child(frame, "extramsg").isEmpty()) {
			m.extramsg = child(frame, "extramsg");
		}
		m.edited = true;
		sendToMembers(m.sid, me, "<Message id=\"542\">" + el("sid", "" + m.sid) + el("smsgid", "" + m.smsgid)
				+ el("is_edited", "1") + el("msg", m.msg) + el("extramsg", m.extramsg) + "</Message>");
	}

	private void sendToMembers(long sid, String except, String frame) {
		List<String> members = members(sid);
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = imSession(conn);
			if (s == null || !conn.isOpen()) {
				continue;
			}
			String user = Store.str(s.user, "userid");
			if (!user.equalsIgnoreCase(except) && containsIgnoreCase(members, user)) {
				conn.send(frame);
			}
		}
	}

	// ---- mediator ----

	void mediator(StubServer.Req req, JsonObject user, HttpResponse response) {
		String me = Store.str(user, "userid");
		switch (req.param("origin")) {
			case "mobile_chathistory": {
				long sid = parseLong(req.param("sid"));
				if (!containsIgnoreCase(members(sid), me)) {
					StubServer.xml(response, "<streamhistory>" + server.sms.history(req, me) + "</streamhistory>");
					return;
				}
				long before = req.param("smsgid").isEmpty() ? Long.MAX_VALUE : parseLong(req.param("smsgid"));
				int count = req.param("count").isEmpty() ? 20 : (int) parseLong(req.param("count"));
				List<Msg> page = new ArrayList<>();
				synchronized (messages) {
					for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
						Msg m = messages.get(i);
						if (m.sid == sid && m.smsgid < before && !isMark(m.msgtype)) {
							page.add(0, m);
						}
					}
				}
				StubServer.xml(response, "<streamhistory>" + rows("chat", page, me) + "</streamhistory>");
				break;
			}
			case "mobile_comments": {
				Msg parent = find(parseLong(req.param("commentvia").isEmpty() ? req.param("smsgid") : req.param("commentvia")));
				List<Msg> list = new ArrayList<>();
				if (parent != null && containsIgnoreCase(members(parent.sid), me)) {
					synchronized (messages) {
						for (Msg m : messages) {
							if (String.valueOf(parent.smsgid).equals(m.commentvia) && !isMark(m.msgtype)) {
								list.add(m);
							}
						}
					}
				}
				StubServer.xml(response, "<comments>" + rows("chat", list, me) + "</comments>");
				break;
			}
			case "mobile_commentedmsg": {
				Msg m = find(parseLong(req.param("commentvia").isEmpty() ? req.param("smsgid") : req.param("commentvia")));
				List<Msg> list = new ArrayList<>();
				if (m != null && containsIgnoreCase(members(m.sid), me)) {
					list.add(m);
				}
				StubServer.xml(response, "<commentedmsg>" + rows("chat", list, me) + "</commentedmsg>");
				break;
			}
			case "mobile_imlikedusers": {
				Msg m = find(parseLong(req.param("commentvia").isEmpty() ? req.param("smsgid") : req.param("commentvia")));
				StringBuilder sb = new StringBuilder("<likedusers>");
				if (m != null && containsIgnoreCase(members(m.sid), me)) {
					for (String liker : m.likes) {
						sb.append("<user>").append(el("fromuser", liker)).append(el("sid", "" + m.sid))
								.append(el("chatdate", m.chatdate)).append("</user>");
					}
				}
				StubServer.xml(response, sb.append("</likedusers>").toString());
				break;
			}
			case "mobile_public_account_team_search": {
				// the teams the user may find (findable) whose name holds the search value (a "Team:" prefix is the search kind),
				// each with its own type, accessibility and account; mode_of_join 0 for a member, else by the team's flags: 2 for
				// Contributor on (the chat window shows its typing area), 4 for Self Join (it offers Join), 6 for both, else 8 (the
				// window says the user is not part of it)
				String value = req.param("searchvalue").trim();
				if (value.regionMatches(true, 0, "Team:", 0, 5)) {
					value = value.substring(5).trim();
				}
				StringBuilder sb = new StringBuilder("<stream_search>");
				synchronized (store.teams) {
					for (JsonObject t : store.teams) {
						if (findable(t, user) && !value.isEmpty() && Store.str(t, "name").toLowerCase().contains(value.toLowerCase())) {
							List<String> members = teamMembers(t.get("sid").getAsLong());
							int mode = (num(t, "contributor") == 1 ? 2 : 0) + (num(t, "accessibility") == 8 ? 4 : 0);
							sb.append("<teamsearch>").append(el("sid", Store.str(t, "sid"))).append(el("streamname", Store.str(t, "name")))
									.append(el("pic_link", "")).append(el("description", Store.str(t, "description")))
									.append(el("accessibility", "" + num(t, "accessibility"))).append(el("teamstreamtype", t.has("teamstreamtype") ? Store.str(t, "teamstreamtype") : "1"))
									.append(el("contributor", t.has("contributor") ? Store.str(t, "contributor") : "0"))
									.append(el("hideteammembers", t.has("hideteammembers") ? Store.str(t, "hideteammembers") : "0"))
									.append(el("sitename", Store.str(store.companies.get(t.get("company").getAsInt()), "name")))
									.append(el("mode_of_join", containsIgnoreCase(members, me) ? "0" : mode == 0 ? "8" : "" + mode))
									.append(el("memberscount", "" + members.size())).append("</teamsearch>");
						}
					}
				}
				StubServer.xml(response, sb.append("</stream_search>").toString());
				break;
			}
			case "mobile_otheraccuser":
				StubServer.xml(response, otherAccountUser(user, req.param("userid")));
				break;
			case "mobile_streammembers": {
				StringBuilder sb = new StringBuilder("<stream_members>");
				long sid = parseLong(req.param("sid"));
				List<JsonObject> list = new ArrayList<>();
				if ("1".equals(req.param("requestflag")) || "2".equals(req.param("requestflag"))) {
					for (String name : teamMembers(sid)) {
						if ("1".equals(req.param("requestflag")) || req.param("buddyname").equalsIgnoreCase(name)) {
							list.add(store.user(name));
						}
					}
				}
				for (JsonObject u : list) {
					if (u == null) {
						continue;
					}
					String id = Store.str(u, "userid");
					JsonObject team = team(sid);
					sb.append("<buddy>").append(el("buddyid", id)).append(el("agentid", id))
							.append(el("isowner", team != null && isAdmin(team, id) ? "1" : "0")).append(el("privilege", readOnly(team, id) ? "1" : "0"))
							.append(el("firstname", Store.str(u, "firstname")))
							.append(el("lastname", Store.str(u, "lastname"))).append(el("emailid", Store.str(u, "email")))
							.append(el("cellphone", Store.str(u, "cellphone"))).append(el("did", Store.str(u, "did")))
							.append(el("extension", Store.str(u, "extension"))).append(el("sid", "" + sid))
							.append(el("siteid", Store.str(store.company(u), "siteid"))).append(el("status", store.presence(id)))
							.append(el("isdeleted", "0")).append("</buddy>");
				}
				if ("3".equals(req.param("requestflag"))) {
					// the user's non-app contacts (opcode 600), keyed as the app keys them: uniqueid (the owner's uid) + contactid
					synchronized (nonAppContacts) {
						for (JsonObject c : nonAppContacts.getOrDefault(me.toLowerCase(), new ArrayList<>())) {
							sb.append("<buddy>").append(el("uniqueid", "" + store.id(user))).append(el("contactid", Store.str(c, "id")))
									.append(el("firstname", Store.str(c, "firstname"))).append(el("lastname", Store.str(c, "lastname")))
									.append(el("emailid", Store.str(c, "emailaddress"))).append(el("mobilephone", Store.str(c, "phnumber")))
									.append(el("carrierid", Store.str(c, "carrierid"))).append(el("contactype", "1")).append("</buddy>");
						}
					}
				}
				StubServer.xml(response, sb.append("</stream_members>").toString());
				break;
			}
			default:
				response.setStatusCode(404);
		}
	}

	private String rows(String tag, List<Msg> list, String me) {
		StringBuilder sb = new StringBuilder();
		for (Msg m : list) {
			JsonObject team = team(m.sid);
			sb.append('<').append(tag).append('>').append(el("smsgid", "" + m.smsgid)).append(el("sid", "" + m.sid))
					.append(el("fromuser", m.fromuser)).append(el("tname", team == null ? m.fromuser : Store.str(team, "name")))
					.append(el("msg", m.msg)).append(el("chatdate", m.chatdate)).append(el("msgtype", "" + m.msgtype))
					.append(el("commentvia", m.commentvia)).append(el("extramsg", m.extramsg)).append(el("direct", "" + m.direct))
					.append(el("nooflikes", "" + m.likes.size())).append(el("noofcomments", "" + comments(m.smsgid)))
					.append(el("likestatus", m.likes.contains(me.toLowerCase()) ? "1" : "0")).append(el("pinstatus", m.pinned ? "1" : "0"))
					.append("</").append(tag).append('>');
		}
		return sb.toString();
	}

	// ---- API (/app) ----

	/** Returns false for an opcode not of this part. */
	boolean api(StubServer.Req req, String body, HttpResponse response) {
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		String opcode = req.header("opcode");
		JsonObject in;
		try {
			in = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body).getAsJsonObject();
		} catch (Exception e) {
			in = new JsonObject();
		}
		if (opcode == null && in.has("opcode")) {
			opcode = Store.str(in, "opcode");
		}
		if (opcode == null) {
			return false;
		}
		switch (opcode) {
			case "101": case "102": case "103": case "104": case "106": case "107": case "108": case "109":
			case "110": case "112": case "118": case "10008": case "600": case "10009": case "457": case "456": case "601": case "160":
				break;
			default:
				return false;
		}
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		JsonObject user = session.user;
		String me = Store.str(user, "userid");
		JsonObject out = new JsonObject();
		int code = 200;
		if (opcode.equals("456")) {
			code = addOtherContacts(user, in);
		} else if (opcode.equals("601")) {
			code = deleteNonAppContact(me, Store.str(in, "contactid"));
		} else if (opcode.equals("457")) {
			// each address: a user of the service (same account or not), or a new one who gets a sign-up mail
			JsonArray result = new JsonArray();
			JsonArray emails = in.has("email_list") ? in.getAsJsonArray("email_list") : new JsonArray();
			if (emails.size() == 0 || emails.size() > 50) {
				code = 400;
			}
			for (int i = 0; code == 200 && i < emails.size(); i++) {
				String email = emails.get(i).getAsString().trim();
				JsonObject u = email.contains("@") ? store.user(email) : null;
				JsonObject r = new JsonObject();
				r.addProperty("email_id", email);
				if (u != null) {
					r.addProperty("is_stream_user", true);
					r.addProperty("is_same_account_user", u.get("company").getAsInt() == user.get("company").getAsInt());
				} else {
					r.addProperty("is_new_free_stream_user", true);
					synchronized (invitations) {
						invitations.put(email.toLowerCase(), me);
					}
					server.mail(email, Store.str(user, "firstname") + " " + Store.str(user, "lastname") + " invites you to sign up");
				}
				result.add(r);
			}
			out.add("user_list", result);
		} else if (opcode.equals("10009")) {
			// reqtype 1 adds, 2 edits (editeddata names the old digit), 3 deletes, 4 reads; every reply has the whole list
			int type = (int) parseLong(Store.str(in, "reqtype"));
			JsonObject entry = in.has("data") && in.getAsJsonArray("data").size() > 0 ? in.getAsJsonArray("data").get(0).getAsJsonObject() : null;
			String old = in.has("editeddata") ? Store.str(in.getAsJsonObject("editeddata"), "digit").trim() : "";
			synchronized (speedDials) {
				Map<String, JsonObject> mine = speedDials.computeIfAbsent(me.toLowerCase(), k -> new LinkedHashMap<>());
				String digit = entry == null ? "" : Store.str(entry, "digit").trim();
				if (type == 1 || type == 2) {
					if (!digit.matches("[0-9]") || Store.str(entry, "extension").trim().isEmpty()
							|| (type == 1 && mine.containsKey(digit)) || (type == 2 && !mine.containsKey(old))) {
						code = 400;
					} else {
						mine.remove(old);
						JsonObject e = new JsonObject();
						e.addProperty("digit", digit);
						e.addProperty("aliasName", Store.str(entry, "aliasName").trim());
						e.addProperty("extension", Store.str(entry, "extension").trim());
						mine.put(digit, e);
					}
				} else if (type == 3) {
					if (mine.remove(digit) == null) {
						code = 404;
					}
				} else if (type != 4) {
					code = 400;
				}
				JsonArray list = new JsonArray();
				for (JsonObject e : mine.values()) {
					list.add(e);
				}
				out.add("speeddials", list);
			}
		} else if (opcode.equals("600")) {
			// a non-app contact: a first or a last name is required; the reply names the owner's uid and the contact id
			String first = Store.str(in, "firstname").trim();
			String last = Store.str(in, "lastname").trim();
			if (first.isEmpty() && last.isEmpty()) {
				code = 400;
			} else {
				JsonObject c = new JsonObject();
				long id = nextContact.incrementAndGet();
				c.addProperty("id", id);
				for (String key : new String[]{"firstname", "lastname", "emailaddress", "phnumber", "carrierid", "contactgrpname"}) {
					c.addProperty(key, Store.str(in, key).trim());
				}
				synchronized (nonAppContacts) {
					nonAppContacts.computeIfAbsent(me.toLowerCase(), k -> new ArrayList<>()).add(c);
				}
				out.addProperty("uid", "" + store.id(user));
				out.addProperty("id", "" + id);
			}
		} else if (opcode.equals("10008")) {
			// cmsgopcode 1 creates a quick reply (msg), 0 deletes the one named by id; the reply names it by messageid
			if ("1".equals(Store.str(in, "cmsgopcode").trim()) && !Store.str(in, "msg").trim().isEmpty()) {
				out.addProperty("messageid", "" + addQuickReply(me, Store.str(in, "msg").trim()));
			} else if ("0".equals(Store.str(in, "cmsgopcode").trim())) {
				long id = parseLong(Store.str(in, "id"));
				synchronized (quickReplies) {
					Map<Long, String> mine = quickReplies.get(me.toLowerCase());
					if (mine == null || mine.remove(id) == null) {
						code = 404;
					}
				}
				out.addProperty("messageid", "" + id);
			} else {
				code = 400;
			}
		} else if (opcode.equals("101")) {
			String name = Store.str(in, "sname").trim();
			if (name.isEmpty()) {
				code = 400;
			} else {
				JsonObject t = new JsonObject();
				long sid = nextTeamSid.incrementAndGet();
				t.addProperty("sid", sid);
				t.addProperty("company", user.get("company").getAsInt());
				t.addProperty("name", name);
				t.addProperty("description", Store.str(in, "description"));
				t.addProperty("owner", me);
				for (String key : new String[]{"teamstreamtype", "accessibility", "contributor", "hideteammembers"}) {
					if (in.has(key)) {
						t.addProperty(key, (int) parseLong(Store.str(in, key)));
					}
				}
				JsonArray members = new JsonArray();
				members.add(me);
				for (String u : users(in)) {
					JsonObject mu = store.user(u);
					if (mu != null && mu.get("company").getAsInt() == user.get("company").getAsInt() && !containsIgnoreCase(toList(members), u)) {
						members.add(Store.str(mu, "userid"));
					}
				}
				t.add("members", members);
				synchronized (store.teams) {
					store.teams.add(t);
				}
				out.addProperty("sid", sid);
				JsonObject event = new JsonObject();
				event.add("users", members);
				event.addProperty("description", Store.str(t, "description"));
				event.addProperty("mode_of_join", "0");
				teamEvent(sid, me, 101, event.toString());
			}
		} else {
			long sid = parseLong(Store.str(in, "sid"));
			JsonObject t = team(sid);
			boolean member = t != null && containsIgnoreCase(teamMembers(sid), me);
			boolean owner = t != null && isAdmin(t, me);
			if (t == null) {
				code = 404;
			} else if (opcode.equals("112")) {
				if (findable(t, user) && num(t, "accessibility") == 8 && !member) {
					t.getAsJsonArray("members").add(me);
					JsonObject event = new JsonObject();
					JsonArray users = new JsonArray();
					users.add(me);
					event.add("users", users);
					teamEvent(sid, me, 102, event.toString());
				} else {
					code = 403;
				}
			} else if (!member) {
				code = 403;
			} else if (opcode.equals("104")) {
				removeMember(t, me);
				teamEvent(sid, me, 104, "{}");
			} else if (!owner) {
				code = 403;
			} else {
				switch (opcode) {
					case "102": {
						JsonArray added = new JsonArray();
						for (String u : users(in)) {
							JsonObject mu = store.user(u);
							if (mu != null && !containsIgnoreCase(teamMembers(sid), u)) {
								t.getAsJsonArray("members").add(Store.str(mu, "userid"));
								added.add(Store.str(mu, "userid"));
							}
						}
						JsonObject event = new JsonObject();
						event.add("users", added);
						teamEvent(sid, me, 102, event.toString());
						break;
					}
					case "103": {
						JsonArray removed = new JsonArray();
						for (String u : users(in)) {
							if (removeMember(t, u)) {
								removed.add(u);
							}
						}
						JsonObject event = new JsonObject();
						event.add("users", removed);
						teamEvent(sid, me, 103, event.toString());
						break;
					}
					case "106": {
						String name = Store.str(in, "newsname").trim();
						if (name.isEmpty()) {
							code = 400;
							break;
						}
						t.addProperty("name", name);
						JsonObject event = new JsonObject();
						event.addProperty("new_tname", name);
						teamEvent(sid, me, 106, event.toString());
						break;
					}
					case "107":
					case "108": {
						String who = in.has("newadmin") ? Store.str(in, "newadmin") : Store.str(in, "user");
						if (!setAdmin(t, who, opcode.equals("107"))) {
							code = 400;
							break;
						}
						teamEvent(sid, me, Integer.parseInt(opcode), who);
						break;
					}
					case "160": {
						// users become read-only members, deleteUsers members who may write again; the members are told (160, 161)
						if (!t.has("readonly")) {
							t.add("readonly", new JsonArray());
						}
						JsonArray readonly = t.getAsJsonArray("readonly");
						JsonArray set = new JsonArray();
						for (String u : users(in)) {
							if (containsIgnoreCase(teamMembers(sid), u) && !containsIgnoreCase(toList(readonly), u)) {
								readonly.add(u);
								set.add(u);
							}
						}
						JsonArray unset = new JsonArray();
						for (JsonElement e : in.has("deleteUsers") ? in.getAsJsonArray("deleteUsers") : new JsonArray()) {
							for (int i = readonly.size() - 1; i >= 0; i--) {
								if (readonly.get(i).getAsString().equalsIgnoreCase(e.getAsString())) {
									readonly.remove(i);
									unset.add(e.getAsString());
								}
							}
						}
						JsonObject event = new JsonObject();
						event.add("users", set);
						if (set.size() > 0) {
							teamEvent(sid, me, 160, event.toString());
						}
						event.add("users", unset);
						if (unset.size() > 0) {
							teamEvent(sid, me, 161, event.toString());
						}
						break;
					}
					case "109": {
						t.addProperty("description", Store.str(in, "description"));
						JsonObject event = new JsonObject();
						event.addProperty("description", Store.str(in, "description"));
						teamEvent(sid, me, 109, event.toString());
						break;
					}
					case "110":
						for (String key : new String[]{"teamstreamtype", "accessibility", "contributor", "hideteammembers"}) {
							if (in.has(key)) {
								t.addProperty(key, (int) parseLong(Store.str(in, key)));
							}
						}
						teamEvent(sid, me, 110, propertiesEvent(t));
						break;
					case "118":
						teamEvent(sid, me, 118, "{}");
						synchronized (store.teams) {
							store.teams.remove(t);
						}
						break;
					default:
						break;
				}
			}
		}
		out.addProperty("code", code);
		response.setStatusCode(200);
		response.setEntity(new StringEntity(out.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
		return true;
	}

	/**
	 * The search of another account's user (mobile_otheraccuser): a user of another company whose user id or
	 * e-mail address is the search text, with the 1:1 conversation id of the two; none for the own company.
	 */
	private String otherAccountUser(JsonObject me, String search) {
		JsonObject u = store.user(search);
		StringBuilder sb = new StringBuilder("<buddydetails>");
		if (u != null && u.get("company").getAsInt() != me.get("company").getAsInt() && !Store.flag(u, "blocked")) {
			sb.append("<buddy>").append(el("sid", "" + SqliteFile.streamId(store.id(me), store.id(u))))
					.append(el("username", Store.str(u, "userid"))).append(el("userid", "" + store.id(u)))
					.append(el("firstname", Store.str(u, "firstname"))).append(el("lastname", Store.str(u, "lastname")))
					.append(el("extension", Store.str(u, "extension"))).append(el("emailid", Store.str(u, "email")))
					.append(el("did", Store.str(u, "did"))).append(el("cellphone", Store.str(u, "cellphone")))
					.append(el("uid", "" + store.id(u))).append(el("usertype", Store.str(u, "usertype")))
					.append(el("siteid", Store.str(store.company(u), "siteid"))).append(el("isdeleted", "0")).append(el("vpbx", "0"))
					.append("</buddy>");
		}
		return sb.append("</buddydetails>").toString();
	}

	/**
	 * Opcode 456: users of other accounts become the user's contacts (users[]); the teams named in sids[]
	 * (the user's own) get them as members. 400 when a user is unknown or of the own company.
	 */
	private int addOtherContacts(JsonObject user, JsonObject in) {
		String me = Store.str(user, "userid");
		List<JsonObject> found = new ArrayList<>();
		for (String name : users(in)) {
			JsonObject u = store.user(name);
			if (u == null || u.get("company").getAsInt() == user.get("company").getAsInt()) {
				return 400;
			}
			found.add(u);
		}
		if (found.isEmpty()) {
			return 400;
		}
		synchronized (otherContacts) {
			List<String> mine = otherContacts.computeIfAbsent(me.toLowerCase(), k -> new ArrayList<>());
			for (JsonObject u : found) {
				if (!containsIgnoreCase(mine, Store.str(u, "userid"))) {
					mine.add(Store.str(u, "userid"));
				}
			}
		}
		JsonArray sids = in.has("sids") && in.get("sids").isJsonArray() ? in.getAsJsonArray("sids") : new JsonArray();
		for (JsonElement e : sids) {
			long sid = parseLong(e.getAsString());
			JsonObject t = team(sid);
			if (t == null || !isAdmin(t, me)) {
				continue;
			}
			JsonArray added = new JsonArray();
			for (JsonObject u : found) {
				if (!containsIgnoreCase(teamMembers(sid), Store.str(u, "userid"))) {
					t.getAsJsonArray("members").add(Store.str(u, "userid"));
					added.add(Store.str(u, "userid"));
				}
			}
			JsonObject event = new JsonObject();
			event.add("users", added);
			teamEvent(sid, me, 102, event.toString());
		}
		return 200;
	}

	/**
	 * A member added to a team outside the chat (by an administrator on the account's web portal): the
	 * members' apps are told by a dynamic update (IM 511 with the team's sid) and read the team again.
	 */
	public void portalAddMember(long sid, String userid) {
		JsonObject t = team(sid);
		JsonObject u = store.user(userid);
		if (t == null || u == null || containsIgnoreCase(teamMembers(sid), userid)) {
			return;
		}
		t.getAsJsonArray("members").add(Store.str(u, "userid"));
		String frame = "<Message id=\"511\">" + el("sid", "" + sid) + "</Message>";
		List<String> members = teamMembers(sid);
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = imSession(conn);
			if (s != null && conn.isOpen() && containsIgnoreCase(members, Store.str(s.user, "userid"))) {
				conn.send(frame);
			}
		}
	}

	/** mobile_client_updatedetails reqtype getpublicteamrulesurl: where the rules for public teams are read (helpPage). */
	boolean updateDetails(StubServer.Req req, HttpResponse response) {
		if (!"getpublicteamrulesurl".equals(req.param("reqtype"))) {
			return false;
		}
		StubServer.xml(response, "<response>" + el("publicteamrulesurl", server.accountUrl() + "help/publicteamrules.html") + "</response>");
		return true;
	}

	/** The page of the rules for public teams. */
	boolean helpPage(StubServer.Req req, HttpResponse response) {
		if (!req.path.equals("/help/publicteamrules.html")) {
			return false;
		}
		response.setStatusCode(200);
		response.setEntity(new StringEntity("<html><body><h1>Public team rules</h1><p>Everyone in the account can find and read a public team."
				+ " Post only what the whole account may see.</p></body></html>", ContentType.create("text/html", StandardCharsets.UTF_8)));
		return true;
	}

	/**
	 * GET /livestreamrecordings/<sessionid>: the recording of an ended live stream (a posted msgtype 33 names its
	 * session). There is no media server here: like a ConnectMe recording, it is an empty MP4.
	 */
	boolean liveStreamRecording(StubServer.Req req, HttpResponse response) {
		String session = req.path.substring("/livestreamrecordings/".length());
		synchronized (messages) {
			for (Msg m : messages) {
				if (m.msgtype == 33 && session.equals(Store.str(JsonParser.parseString(m.msg).getAsJsonObject(), "sessionid"))) {
					response.setStatusCode(200);
					response.setEntity(new ByteArrayEntity(new byte[0], ContentType.create("video/mp4")));
					return true;
				}
			}
		}
		return false;
	}

	/** The text of a 110 event (type and attributes changed): the team's properties as the members' apps read them. */
	private String propertiesEvent(JsonObject t) {
		JsonObject event = new JsonObject();
		event.addProperty("new_teamtype", t.has("teamstreamtype") ? Store.str(t, "teamstreamtype") : "1");
		event.addProperty("accesstype", t.has("accessibility") ? Store.str(t, "accessibility") : "0");
		event.addProperty("contributor", t.has("contributor") ? Store.str(t, "contributor") : "0");
		event.addProperty("hideteammembers", t.has("hideteammembers") ? Store.str(t, "hideteammembers") : "0");
		event.addProperty("description", Store.str(t, "description"));
		event.addProperty("sitename", Store.str(store.companies.get(t.get("company").getAsInt()), "name"));
		event.addProperty("mode_of_join", "0");
		return event.toString();
	}

	/** The team's type (teamstreamtype), 1 when never set. */
	public int teamType(long sid) {
		JsonObject t = team(sid);
		return t == null || !t.has("teamstreamtype") ? 1 : t.get("teamstreamtype").getAsInt();
	}

	/** Opcode 601: the user's non-app contact of that id is deleted; 404 when the user has none such. */
	private int deleteNonAppContact(String me, String contactid) {
		synchronized (nonAppContacts) {
			List<JsonObject> mine = nonAppContacts.getOrDefault(me.toLowerCase(), new ArrayList<>());
			for (int i = 0; i < mine.size(); i++) {
				if (Store.str(mine.get(i), "id").equals(contactid.trim())) {
					mine.remove(i);
					return 200;
				}
			}
		}
		return 404;
	}

	/** The users of other accounts the user added to the contacts. */
	public List<String> otherContacts(String user) {
		synchronized (otherContacts) {
			return new ArrayList<>(otherContacts.getOrDefault(user.toLowerCase(), new ArrayList<>()));
		}
	}

	/**
	 * Whether the user finds the team by search (and may self-join it), as the app's warnings say (WorldSmartAlerts, its create
	 * and change texts chosen in CreateStreamTypeActivity): a public team (teamstreamtype 4) with Contributor on or Self Join by
	 * any user of any company, otherwise by none; an account team (3) by everyone in its company; a Display team (1, or no type
	 * set) by its owner alone; a private or temporary team by none.
	 */
	private static boolean findable(JsonObject t, JsonObject user) {
		switch (t.has("teamstreamtype") ? num(t, "teamstreamtype") : 1) {
			case 4: return num(t, "contributor") == 1 || num(t, "accessibility") == 8;
			case 3: return t.get("company").getAsInt() == user.get("company").getAsInt();
			case 1: return Store.str(t, "owner").equalsIgnoreCase(Store.str(user, "userid"));
			default: return false;
		}
	}

	/** The team's number of that key, 0 when not set. */
	private static int num(JsonObject t, String key) {
		return t.has(key) ? t.get(key).getAsInt() : 0;
	}

	/** Whether the user is the team's owner or one of the members made admin (opcode 107). */
	static boolean isAdmin(JsonObject team, String userid) {
		if (Store.str(team, "owner").equalsIgnoreCase(userid)) {
			return true;
		}
		return team.has("admins") && containsIgnoreCase(toList(team.getAsJsonArray("admins")), userid);
	}

	/** Whether the member is a read-only member of the team (opcode 160). */
	static boolean readOnly(JsonObject team, String userid) {
		return team != null && team.has("readonly") && containsIgnoreCase(toList(team.getAsJsonArray("readonly")), userid);
	}

	/** The team's read-only members (user ids). */
	public List<String> teamReadOnly(long sid) {
		JsonObject t = team(sid);
		return t != null && t.has("readonly") ? toList(t.getAsJsonArray("readonly")) : new ArrayList<>();
	}

	/** Makes a member an admin (107) or a plain member again (108); false when that is no change a member can have. */
	private boolean setAdmin(JsonObject team, String userid, boolean admin) {
		if (!containsIgnoreCase(toList(team.getAsJsonArray("members")), userid) || Store.str(team, "owner").equalsIgnoreCase(userid)
				|| isAdmin(team, userid) == admin) {
			return false;
		}
		if (!team.has("admins")) {
			team.add("admins", new JsonArray());
		}
		JsonArray admins = team.getAsJsonArray("admins");
		if (admin) {
			admins.add(userid);
		} else {
			for (int i = admins.size() - 1; i >= 0; i--) {
				if (admins.get(i).getAsString().equalsIgnoreCase(userid)) {
					admins.remove(i);
				}
			}
		}
		return true;
	}

	/** The team's admins other than its owner (user ids). */
	public List<String> teamAdmins(long sid) {
		JsonObject t = team(sid);
		return t == null || !t.has("admins") ? new ArrayList<>() : toList(t.getAsJsonArray("admins"));
	}

	/** The team's description. */
	public String teamDescription(long sid) {
		JsonObject t = team(sid);
		return t == null ? "" : Store.str(t, "description");
	}

	private boolean removeMember(JsonObject team, String userid) {
		JsonArray members = team.getAsJsonArray("members");
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getAsString().equalsIgnoreCase(userid)) {
				members.remove(i);
				JsonArray admins = team.has("admins") ? team.getAsJsonArray("admins") : new JsonArray();
				for (int j = admins.size() - 1; j >= 0; j--) {
					if (admins.get(j).getAsString().equalsIgnoreCase(userid)) {
						admins.remove(j);
					}
				}
				return true;
			}
		}
		return false;
	}

	/** A team event is a stored message of type 101-199 sent as 504 to the members (and 507 to the actor). */
	private void teamEvent(long sid, String from, int msgtype, String text) {
		Msg m = new Msg();
		m.sid = sid;
		m.fromuser = from;
		m.msg = text;
		m.extramsg = "";
		m.commentvia = "";
		m.shareid = "";
		m.privateId = "";
		m.msgtype = msgtype;
		m.direct = 0;
		m.chatdate = now();
		synchronized (messages) {
			m.smsgid = nextSmsgid.incrementAndGet();
			messages.add(m);
		}
		List<String> members = members(sid);
		String body = body(m, null);
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = imSession(conn);
			if (s == null || !conn.isOpen()) {
				continue;
			}
			String user = Store.str(s.user, "userid");
			if (user.equalsIgnoreCase(from)) {
				conn.send("<Message id=\"507\">" + body + "</Message>");
			} else if (containsIgnoreCase(members, user)) {
				conn.send("<Message id=\"504\">" + body + "</Message>");
			}
		}
	}

	private static List<String> users(JsonObject in) {
		List<String> list = new ArrayList<>();
		if (in.has("users") && in.get("users").isJsonArray()) {
			for (JsonElement e : in.getAsJsonArray("users")) {
				list.add(e.getAsString());
			}
		} else if (in.has("user")) {
			list.add(Store.str(in, "user"));
		}
		return list;
	}

	// ---- the sign-in SQLite file ----

	/** Writes the user's messages and one recents row per conversation (its newest message). */
	static void fill(Connection db, Store store, JsonObject me) throws Exception {
		Chat chat = store.chat;
		if (chat == null) {
			return;
		}
		String userid = Store.str(me, "userid");
		Map<Long, Msg> newest = new LinkedHashMap<>();
		Map<Long, Integer> unread = new LinkedHashMap<>();
		try (PreparedStatement ps = db.prepareStatement("INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (smsgid, cid, sid, tname,"
				+ " fromuser, msg, chatdate, type, msgtype, direct, extramsg, commentvia, role, shareid, read_status, sent_status,"
				+ " likestatus, nooflikes, noofcomments, pinstatus, is_edited, private_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			synchronized (chat.messages) {
				for (Msg m : chat.messages) {
					if (!containsIgnoreCase(chat.members(m.sid), userid)) {
						continue;
					}
					boolean own = m.fromuser.equalsIgnoreCase(userid);
					boolean read = own || m.readBy.contains(userid.toLowerCase());
					JsonObject team = chat.team(m.sid);
					ps.setLong(1, m.smsgid);
					ps.setString(2, "");
					ps.setLong(3, m.sid);
					ps.setString(4, team == null ? other(chat, m.sid, userid) : Store.str(team, "name"));
					ps.setString(5, m.fromuser);
					ps.setString(6, m.msg);
					ps.setString(7, m.chatdate);
					ps.setInt(8, own ? 0 : 1);
					ps.setInt(9, m.msgtype);
					ps.setInt(10, m.direct);
					ps.setString(11, m.extramsg);
					ps.setString(12, m.commentvia);
					ps.setString(13, "0");
					ps.setString(14, m.shareid);
					ps.setInt(15, read ? 1 : 0);
					ps.setInt(16, 1);
					ps.setInt(17, m.likes.contains(userid.toLowerCase()) ? 1 : 0);
					ps.setInt(18, m.likes.size());
					ps.setInt(19, chat.comments(m.smsgid));
					ps.setInt(20, m.pinned ? 1 : 0);
					ps.setInt(21, m.edited ? 1 : 0);
					ps.setString(22, m.privateId);
					ps.executeUpdate();
					if (m.commentvia.isEmpty() && !isMark(m.msgtype)) {
						newest.put(m.sid, m);
						if (!read) {
							unread.merge(m.sid, 1, Integer::sum);
						}
					}
				}
			}
		}
		try (PreparedStatement ps = db.prepareStatement("INSERT OR REPLACE INTO WS_UCC_RECENTCHATS (smsgid, chatid, tname, fromuser, msg,"
				+ " chatdate, type, unreadcount, msgtype, recent_type, filtertype, extramsg, direct, role, cid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			for (Msg m : newest.values()) {
				JsonObject team = chat.team(m.sid);
				ps.setLong(1, m.smsgid);
				ps.setString(2, "" + m.sid);
				ps.setString(3, team == null ? other(chat, m.sid, userid) : Store.str(team, "name"));
				ps.setString(4, m.fromuser);
				ps.setString(5, m.msg);
				ps.setString(6, m.chatdate);
				ps.setInt(7, m.fromuser.equalsIgnoreCase(userid) ? 0 : 1);
				ps.setInt(8, unread.getOrDefault(m.sid, 0));
				ps.setInt(9, m.msgtype);
				ps.setInt(10, 1);
				ps.setInt(11, 2);
				ps.setString(12, m.extramsg);
				ps.setInt(13, m.direct);
				ps.setString(14, "0");
				ps.setString(15, "");
				ps.executeUpdate();
			}
		}
		fillQuickReplies(db, store, me);
	}

	/** The user's quick replies for the chat window's list (ChatIMsHandler reads im_type 1). */
	private static void fillQuickReplies(Connection db, Store store, JsonObject me) throws Exception {
		Chat chat = store.chat;
		if (chat == null) {
			return;
		}
		try (PreparedStatement ps = db.prepareStatement("INSERT OR REPLACE INTO CHAT_IM_STATUS_MESSAGES (messageid, msg, im_type) VALUES (?,?,1)")) {
			synchronized (chat.quickReplies) {
				for (Map.Entry<Long, String> e : chat.quickReplies.getOrDefault(Store.str(me, "userid").toLowerCase(), new LinkedHashMap<>()).entrySet()) {
					ps.setLong(1, e.getKey());
					ps.setString(2, e.getValue());
					ps.executeUpdate();
				}
			}
		}
	}

	private static String other(Chat chat, long sid, String me) {
		for (String u : chat.members(sid)) {
			if (!u.equalsIgnoreCase(me)) {
				return u;
			}
		}
		return me;
	}

	// ---- live stream recordings ----

	/**
	 * When a live stream ends its recording is posted into the conversation in the author's name:
	 * msgtype 33, msg {title (the live stream message's), sessionid (where it is played from)}.
	 */
	void postLiveStreamRecording(long sid, String from, String liveSmsgid, String sessionid) {
		Msg live = find(parseLong(liveSmsgid));
		String title = "";
		try {
			title = live == null ? "" : Store.str(JsonParser.parseString(live.msg).getAsJsonObject(), "title");
		} catch (Exception e) {
			// a live stream message without JSON has no title
		}
		JsonObject body = new JsonObject();
		body.addProperty("title", title);
		body.addProperty("sessionid", sessionid);
		Msg m = new Msg();
		m.sid = sid;
		m.fromuser = from;
		m.msg = body.toString();
		m.extramsg = "";
		m.commentvia = "";
		m.shareid = "";
		m.privateId = "";
		m.msgtype = 33;
		m.direct = team(sid) == null ? 1 : 0;
		m.chatdate = now();
		synchronized (messages) {
			m.smsgid = nextSmsgid.incrementAndGet();
			messages.add(m);
		}
		String frame = body(m, null);
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = imSession(conn);
			if (s != null && conn.isOpen()) {
				String user = Store.str(s.user, "userid");
				if (user.equalsIgnoreCase(from)) {
					conn.send("<Message id=\"507\">" + frame + "</Message>");
				} else if (containsIgnoreCase(members(sid), user)) {
					conn.send("<Message id=\"504\">" + frame + "</Message>");
				}
			}
		}
	}

	// ---- helpers ----

	/** The session of an IM socket (/wschat), null for other sockets or before 748. */
	static Store.Session imSession(WebSocket conn) {
		Object a = conn.getAttachment();
		return a instanceof Store.Session && conn.getResourceDescriptor() != null
				&& conn.getResourceDescriptor().startsWith("/wschat") ? (Store.Session) a : null;
	}

	/** Members of a conversation: a team's members, or the two users whose 1:1 id it is (of one company, or one the other's other-account contact, op 456). */
	List<String> members(long sid) {
		JsonObject t = team(sid);
		if (t != null) {
			return teamMembers(sid);
		}
		List<String> list = new ArrayList<>();
		List<JsonObject> all = new ArrayList<>(store.users.values());
		Meetings.Meeting saved = server.meetings.bySid(String.valueOf(sid));
		for (JsonObject a : all) {
			// a saved session's id: its owner and the users it invites; below, those it rang, who opened its link and who were in its room (guests too)
			if (saved != null && saved.invites(Store.str(a, "userid"))) {
				list.add(Store.str(a, "userid"));
			}
			for (JsonObject b : all) {
				if (a != b && (a.get("company").getAsInt() == b.get("company").getAsInt() || containsIgnoreCase(otherContacts(Store.str(a, "userid")), Store.str(b, "userid"))
						|| containsIgnoreCase(otherContacts(Store.str(b, "userid")), Store.str(a, "userid")))
						&& SqliteFile.streamId(store.id(a), store.id(b)) == sid && !containsIgnoreCase(list, Store.str(a, "userid"))) {
					list.add(Store.str(a, "userid"));
				}
			}
		}
		for (String other : saved == null ? new ArrayList<String>() : saved.others) {
			if (!containsIgnoreCase(list, other)) {
				list.add(other);
			}
		}
		return list;
	}

	JsonObject team(long sid) {
		synchronized (store.teams) {
			for (JsonObject t : store.teams) {
				if (t.get("sid").getAsLong() == sid) {
					return t;
				}
			}
		}
		return null;
	}

	// ---- attachments ----

	/** One file a user uploaded for a chat message, served again at its link. */
	static final class Upload {
		final String owner;
		final String name;
		final byte[] bytes;

		Upload(String owner, String name, byte[] bytes) {
			this.owner = owner;
			this.name = name;
			this.bytes = bytes;
		}
	}

	/** Uploaded chat files by the link handed back (PUBLICLINK), in upload order. */
	private final Map<String, Upload> uploads = new LinkedHashMap<>();
	private final AtomicLong nextUpload = new AtomicLong(300);

	/**
	 * Chat files: PUT {gatekeeperdomain}/WSGateKeeper/{user} with GROUPFILEATTACH (MediaUploadHandler:
	 * body = the file, MAINFILENAME its name, WSCONTENT-LENGTH its size) stores the file and answers
	 * its link {accountUrl}Streams/{id}/{name} in the PUBLICLINK header; GET on the gatekeeper path
	 * with that link in a PUBLICLINK header (MediaDownloadHandler), or GET of the link itself, gives
	 * the file back to its uploader and to members of a conversation where a message carries the
	 * link. X-AUTH-TOKEN names the user. Returns false for requests that are not these.
	 */
	boolean attachment(StubServer.Req req, HttpResponse response) {
		boolean put = "PUT".equals(req.method) && req.path.startsWith("/WSGateKeeper/") && req.header("GROUPFILEATTACH") != null;
		boolean get = "GET".equals(req.method) && (req.path.startsWith("/Streams/")
				|| (req.path.startsWith("/WSGateKeeper/") && req.header("PUBLICLINK") != null && !req.params.containsKey("format")));
		if (!put && !get) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		String me = Store.str(session.user, "userid");
		if (put) {
			String name = req.header("MAINFILENAME") == null ? "" : req.header("MAINFILENAME").trim();
			String declared = req.header("WSCONTENT-LENGTH");
			if (name.isEmpty() || name.contains("/")) {
				response.setStatusCode(400);
				response.addHeader("reason", "No file name");
			} else if (req.bytes.length == 0 || (declared != null && parseLong(declared) != req.bytes.length)) {
				response.setStatusCode(400);
				response.addHeader("reason", "Upload incomplete");
			} else {
				String link = upload(me, name, req.bytes);
				StubServer.log("attachment " + name + " (" + req.bytes.length + " bytes) from " + me + " -> " + link);
				response.setStatusCode(200);
				response.addHeader("PUBLICLINK", link);
			}
			return true;
		}
		String link = req.path.startsWith("/Streams/") ? server.accountUrl() + req.path.substring(1) : req.header("PUBLICLINK");
		Upload u;
		synchronized (uploads) {
			u = uploads.get(link);
		}
		if (u == null) {
			response.setStatusCode(404);
		} else if (!u.owner.equalsIgnoreCase(me) && !sharedWith(link, me)) {
			response.setStatusCode(403);
			response.addHeader("reason", "Not shared with you");
		} else {
			StubServer.bytes(response, u.bytes);
		}
		return true;
	}

	/** Whether a message carrying the link was posted to a conversation the user belongs to. */
	private boolean sharedWith(String link, String user) {
		List<Msg> all;
		synchronized (messages) {
			all = new ArrayList<>(messages);
		}
		String escaped = link.replace("/", "\\/");
		for (Msg m : all) {
			if (m.msg != null && (m.msg.contains(link) || m.msg.contains(escaped)) && containsIgnoreCase(members(m.sid), user)) {
				return true;
			}
		}
		return false;
	}

	/** The bytes a user uploaded under that file name (the newest such upload), or null. */
	public byte[] uploaded(String user, String name) {
		byte[] found = null;
		synchronized (uploads) {
			for (Upload u : uploads.values()) {
				if (u.owner.equalsIgnoreCase(user) && u.name.equals(name)) {
					found = u.bytes;
				}
			}
		}
		return found;
	}

	/** Stores a file as the user's upload does; returns its link. */
	public String upload(String user, String name, byte[] bytes) {
		String link = server.accountUrl() + "Streams/" + nextUpload.incrementAndGet() + "/" + SmartBox.encode(name);
		synchronized (uploads) {
			uploads.put(link, new Upload(Store.str(store.user(user), "userid"), name, bytes));
		}
		return link;
	}

	private Msg find(long smsgid) {
		synchronized (messages) {
			for (Msg m : messages) {
				if (m.smsgid == smsgid) {
					return m;
				}
			}
		}
		return null;
	}

	/** Comments on a message: types 20-29 other than the like marks. */
	private int comments(long smsgid) {
		int n = 0;
		synchronized (messages) {
			for (Msg m : messages) {
				if (String.valueOf(smsgid).equals(m.commentvia) && !isMark(m.msgtype)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Likes, unlikes, pins and unpins mark another message; they are no messages of their own. */
	private static boolean isMark(int msgtype) {
		return msgtype == 21 || msgtype == 22 || msgtype == 90 || msgtype == 91;
	}

	private static List<String> toList(JsonArray array) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : array) {
			list.add(e.getAsString());
		}
		return list;
	}

	private static boolean containsIgnoreCase(List<String> list, String s) {
		for (String x : list) {
			if (x.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** An element with escaped text; left out when empty (the client's parsers lose their place on empty ones). */
	static String el(String name, String value) {
		return value == null || value.isEmpty() ? "" : "<" + name + ">" + StubServer.esc(value) + "</" + name + ">";
	}

	static String child(Element msg, String name) {
		NodeList list = msg.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

}
