/*
 * Part of the small replacement of the service's servers (see StubServer): ConnectMe meetings.
 * Mediator origins: mobile_cmsession_opeartion (actionflag gettinyurlandsessionid: reserves a
 * link id and a session id for the next session the user saves, with the time zones and meeting
 * rooms), mobile_cmexistingsessionhistory (the user's sessions: own and invited),
 * mobile_meetingroom_pin_validation (JSON), mobile_cm_moderator_status (whether the moderator is
 * in the node proxy's room, moderatorstatus Offline while he has no IM socket signed in, and the id
 * of the session's newest start, which joiners answer on),
 * mobile_connectme_copy_url / mobile_nonwsuser_invite (a link opened by a signed-in user, who then
 * counts among the members of the session's id), mobile_connect_session_details (JSON: a session's history in its conversation),
 * gencnmeurl (the join link as text; for a conversation of the user with no saved session, a link
 * made for its calls), cnmestoragedetails (JSON: the company's
 * ConnectMe recording storage in MB, "cmrecordingstorage", what the user's recordings take, and msg
 * "available" while there is room). Guests (a link opened with no session,
 * agentid "NONWSUSER_<time>_<name>"): mobile_nonwsuser_invite gives them a guest session for that
 * meeting (PIN checked) and counts them among its members, mobile_cm_moderator_status is answered without a session, and the IM
 * socket's 746 (name, key of that session) signs the guest in, answered with 789 (status 1 or 0). IM 990 (a
 * no-moderator session's sid) is answered with status 1 if its room runs, else 0, and the node proxy. JSON API (path /app, header opcode): 50001 with event 1 create, 2 edit, 3 delete.
 * Meetings live here, in memory, for the life of the server.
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

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Meetings {

	/** Zones offered to the client; the server's own default zone is added to them. */
	private static final String[] ZONES = {"UTC", "America/New_York", "America/Chicago", "America/Denver",
			"America/Los_Angeles", "Europe/London", "Europe/Berlin", "Asia/Kolkata", "Asia/Tokyo", "Australia/Sydney"};
	private static final String LINK_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

	/** One saved session. */
	public static final class Meeting {
		public final String tinyurl;
		public final String sessionid;
		public final String sid;
		public final String owner;
		JsonObject info;
		/** Users the session rang (IM 530), who opened its link or were in its room: members of its id besides the invited. */
		final Set<String> others = ConcurrentHashMap.newKeySet();

		Meeting(String tinyurl, String sessionid, String sid, String owner, JsonObject info) {
			this.tinyurl = tinyurl;
			this.sessionid = sessionid;
			this.sid = sid;
			this.owner = owner;
			this.info = info;
		}

		public String get(String key) {
			return Store.str(info, key);
		}

		boolean invites(String userid) {
			if (owner.equalsIgnoreCase(userid) || get("meeting_room_moderator").equalsIgnoreCase(userid)) {
				return true;
			}
			JsonElement list = info.get("invitedlist");
			return list != null && list.toString().toLowerCase(Locale.ROOT).contains("\"" + userid.toLowerCase(Locale.ROOT) + "\"");
		}
	}

	private final StubServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();
	private final AtomicLong ids = new AtomicLong(700000);
	/** A saved session's stream id is g*g + g + 6, the form the client takes for a ConnectMe session's stream. */
	private final AtomicLong streams = new AtomicLong(3000);
	/** Saved sessions by link id (tinyurl). */
	final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
	/** Links made for the ConnectMe calls of a conversation (gencnmeurl): conversation id -> link id. */
	final Map<String, String> chatLinks = new ConcurrentHashMap<>();
	/** Link ids handed out and not yet saved, with the session id and the user they went to. */
	private final Map<String, String[]> reserved = new ConcurrentHashMap<>();

	Meetings(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	// ---- mediator origins ----

	/** Serves the origins of this area; false when the origin is not one of them. */
	boolean handle(StubServer.Req req, HttpResponse response, JsonObject user) {
		String userid = Store.str(user, "userid");
		switch (req.param("origin")) {
			case "mobile_cmsession_opeartion":
				if (!"gettinyurlandsessionid".equals(req.param("actionflag"))) {
					StubServer.xml(response, "<response><code>400</code></response>");
					return true;
				}
				String tinyurl = newLink();
				String sessionid = String.valueOf(ids.incrementAndGet());
				reserved.put(tinyurl, new String[]{sessionid, userid});
				StubServer.xml(response, "<response><code>200</code><tinyurl>" + tinyurl + "</tinyurl><sessionid>" + sessionid
						+ "</sessionid><timezonenames>" + StubServer.esc(timeZones().toString()) + "</timezonenames>"
						+ optional("meetingrooms", meetingRooms(user)) + "</response>");
				return true;
			case "mobile_cmexistingsessionhistory":
				StubServer.xml(response, sessionList(userid));
				return true;
			case "mobile_meetingroom_pin_validation":
				Meeting room = meetings.get(req.param("connectmeid"));
				boolean right = room != null && !room.get("meeting_room_session_pin").isEmpty()
						&& room.get("meeting_room_session_pin").equals(req.param("meeting_session_pin"));
				json(response, "{\"code\":" + (right ? 200 : 401) + ",\"message\":\"" + (right ? "valid pin" : "invalid pin") + "\"}");
				return true;
			case "mobile_cm_moderator_status":
				StubServer.xml(response, moderatorStatus(req.param("cmsid"), req.param("moderator")));
				return true;
			case "mobile_connectme_copy_url":
			case "mobile_nonwsuser_invite":
				StubServer.xml(response, linkInfo(meetings.get(req.param("connectmeid")), user, req.param("pin")));
				return true;
			case "mobile_connect_session_details": {
				// a session's history (JSON): its start and the answers, hang-ups and chat on it, for a member of its conversation
				JsonArray history = new JsonArray();
				long conversation = Chat.parseLong(req.param("sid"));
				if (server.chat.members(conversation).stream().anyMatch(userid::equalsIgnoreCase)) {
					for (Chat.Msg m : server.chat.session(conversation, req.param("smsgid"))) {
						JsonObject row = new JsonObject();
						row.addProperty("sid", String.valueOf(m.sid));
						row.addProperty("msgtype", String.valueOf(m.msgtype));
						row.addProperty("msg", m.msg);
						row.addProperty("smsgid", String.valueOf(m.smsgid));
						row.addProperty("commentvia", m.commentvia);
						row.addProperty("fromuser", m.fromuser);
						row.addProperty("role", "0");
						row.addProperty("isedited", m.edited ? "1" : "0");
						row.addProperty("private_name", m.privateId);
						row.addProperty("splitstatus", "0");
						row.addProperty("time", m.chatdate);
						history.add(row);
					}
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("code", "200");
				reply.add("sessionHistory", history);
				json(response, reply.toString());
				return true;
			}
			case "cnmestoragedetails":
				json(response, recordingStorage(user).toString());
				return true;
			case "gencnmeurl":
				Meeting bySid = bySid(req.param("sid"));
				response.setStatusCode(200);
				String made = bySid != null ? bySid.tinyurl : chatLink(req.param("sid"), userid);
				// the copy link: the id is its last path segment (the client's meeting id) and its connectmeid (what a link opens)
				response.setEntity(new StringEntity(made.isEmpty() ? "" : server.accountUrl() + made + "?connectmeid=" + made, ContentType.TEXT_PLAIN));
				return true;
			default:
				return false;
		}
	}

	// ---- IM socket ----

	/**
	 * After Chat has kept a 504: a ConnectMe invitation (msgtype 250) rings the users it names with 530 (in a
	 * conversation, those of its members; in a saved session, whoever is invited, who then counts among its members).
	 */
	void onIm(WebSocket from, Store.Session session, Element frame) {
		if (session == null || !"504".equals(frame.getAttribute("id"))) {
			return;
		}
		Meeting started = bySid(Chat.child(frame, "sid"));
		if (!"250".equals(Chat.child(frame, "msgtype")) || Chat.child(frame, "commentvia").isEmpty()) {
			return;
		}
		String me = Store.str(session.user, "userid");
		long sid;
		JsonObject msg;
		try {
			sid = Long.parseLong(Chat.child(frame, "sid"));
			msg = JsonParser.parseString(Chat.child(frame, "msg")).getAsJsonObject();
		} catch (Exception e) {
			StubServer.log("connectme invitation not understood: " + Chat.child(frame, "msg"));
			return;
		}
		List<String> members = server.chat.members(sid);
		JsonArray users = msg.has("users") && msg.get("users").isJsonArray() ? msg.getAsJsonArray("users") : new JsonArray();
		JsonObject team = null;
		for (JsonObject t : store.teams) {
			if (Store.str(t, "sid").equals(String.valueOf(sid))) {
				team = t;
			}
		}
		String ring = "<Message id=\"530\"><sid>" + sid + "</sid><fromuser>" + StubServer.esc(me) + "</fromuser><smsgid>"
				+ StubServer.esc(Chat.child(frame, "commentvia")) + "</smsgid><msg>" + StubServer.esc(msg.toString()) + "</msg><tname>"
				+ StubServer.esc(team == null ? me : Store.str(team, "name")) + "</tname><direct>" + (team == null ? 1 : 0)
				+ "</direct><commentvia>" + StubServer.esc(Chat.child(frame, "commentvia")) + "</commentvia><sfid>4</sfid><mute>0</mute></Message>";
		for (JsonElement u : users) {
			String invitee = u.getAsString();
			// a saved session's id is no conversation: the users its moderator invites are rung
			if (invitee.equalsIgnoreCase(me) || started == null && !members.stream().anyMatch(invitee::equalsIgnoreCase)) {
				continue;
			}
			if (started != null) {
				started.others.add(invitee);
			}
			for (WebSocket conn : server.im.getConnections()) {
				Object a = conn.getAttachment();
				if (a instanceof Store.Session && conn.isOpen() && conn.getResourceDescriptor().startsWith("/wschat")
						&& Store.str(((Store.Session) a).user, "userid").equalsIgnoreCase(invitee)) {
					conn.send(ring);
				}
			}
		}
	}

	/** IM 990: whether the no-moderator session of that sid already runs (1: its room has someone, else 0), and the node proxy to join. */
	void noModeratorStatus(WebSocket from, String sid) {
		from.send("<Message id=\"990\"><sid>" + StubServer.esc(sid) + "</sid><status>" + (server.node != null && server.node.rooms.containsKey(sid) ? 1 : 0)
				+ "</status><nodeproxyurl>" + StubServer.esc(server.nodeUrl()) + "</nodeproxyurl></Message>");
	}

	// ---- guests ----

	/** Guest sessions by key, with the link id they were given for. */
	private final Map<String, String> guestLinks = new ConcurrentHashMap<>();

	/** Serves a mediator request that has no session, as far as guests may ask; false if not theirs. */
	boolean guest(StubServer.Req req, HttpResponse response) {
		switch (req.param("origin")) {
			case "mobile_nonwsuser_invite": {
				Meeting m = meetings.get(req.param("connectmeid"));
				String name = req.param("username");
				if (m == null || !name.startsWith("NONWSUSER_")) {
					StubServer.xml(response, "<connectmenonwsuserinfo><code>500</code></connectmenonwsuserinfo>");
					return true;
				}
				String pin = m.get("pin");
				if (!pin.isEmpty() && !pin.equals(req.param("pin"))) {
					StubServer.xml(response, "<connectmenonwsuserinfo><code>" + (req.param("pin").isEmpty() ? 201 : 403)
							+ "</code><agentid>" + StubServer.esc(name) + "</agentid><sessionkey></sessionkey></connectmenonwsuserinfo>");
					return true;
				}
				JsonObject guest = new JsonObject();
				guest.addProperty("userid", name);
				guest.addProperty("firstname", name.substring(name.lastIndexOf('_') + 1));
				guest.addProperty("company", -1);
				Store.Session session = new Store.Session(guest, "guest", store.token(16), "");
				store.sessions.put(session.xauthtoken, session);
				guestLinks.put(session.xauthtoken, m.tinyurl);
				StubServer.xml(response, linkInfo(m, guest, pin));
				return true;
			}
			case "mobile_cm_moderator_status":
				StubServer.xml(response, moderatorStatus(req.param("cmsid"), req.param("moderator")));
				return true;
			default:
				return false;
		}
	}

	/** IM 746: a guest signs in on the IM socket with the key of their guest session. */
	void guestIm(WebSocket conn, Element frame) {
		Store.Session session = store.sessions.get(Chat.child(frame, "key"));
		boolean ok = session != null && guestLinks.containsKey(session.xauthtoken)
				&& Store.str(session.user, "userid").equals(Chat.child(frame, "name"));
		if (ok) {
			conn.setAttachment(session);
		}
		conn.send("<Message id=\"789\"><status>" + (ok ? 1 : 0) + "</status></Message>");
	}

	// ---- JSON API ----

	/** Serves the API opcodes of this area; false when the opcode is not one of them. */
	boolean api(StubServer.Req req, HttpResponse response) throws IOException {
		if (!"50001".equals(req.header("opcode"))) {
			return false;
		}
		Store.Session session = req.header("X-AUTH-TOKEN") == null ? null : store.sessions.get(req.header("X-AUTH-TOKEN"));
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		String userid = Store.str(session.user, "userid");
		JsonObject body;
		try {
			body = JsonParser.parseString(req.body).getAsJsonObject();
		} catch (Exception e) {
			json(response, "{\"code\":\"400\",\"message\":\"body is not JSON\"}");
			return true;
		}
		String tinyurl = Store.str(body, "tinyurl");
		Meeting meeting = meetings.get(tinyurl);
		switch (Store.str(body, "event")) {
			case "1": {
				String[] held = reserved.get(tinyurl);
				if (held == null || !held[1].equalsIgnoreCase(userid) || meeting != null) {
					json(response, "{\"code\":\"404\",\"message\":\"unknown link id\"}");
					return true;
				}
				String problem = check(body);
				if (problem != null) {
					json(response, "{\"code\":\"400\",\"message\":\"" + problem + "\"}");
					return true;
				}
				reserved.remove(tinyurl);
				long g = streams.incrementAndGet();
				meeting = new Meeting(tinyurl, held[0], String.valueOf(g * g + g + 6), userid, body);
				meetings.put(tinyurl, meeting);
				break;
			}
			case "2": {
				if (meeting == null || !meeting.owner.equalsIgnoreCase(userid)) {
					json(response, "{\"code\":\"404\",\"message\":\"no such session\"}");
					return true;
				}
				String problem = check(body);
				if (problem != null) {
					json(response, "{\"code\":\"400\",\"message\":\"" + problem + "\"}");
					return true;
				}
				meeting.info = body;
				break;
			}
			case "3":
				if (meeting == null || !meeting.owner.equalsIgnoreCase(userid)) {
					json(response, "{\"code\":\"404\",\"message\":\"no such session\"}");
					return true;
				}
				meetings.remove(tinyurl);
				json(response, "{\"code\":\"200\",\"tinyurl\":\"" + tinyurl + "\"}");
				return true;
			default:
				json(response, "{\"code\":\"400\",\"message\":\"unknown event\"}");
				return true;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", "200");
		reply.addProperty("sid", meeting.sid);
		reply.addProperty("tinyurl", meeting.tinyurl);
		reply.addProperty("sessionid", meeting.sessionid);
		reply.addProperty("cmdisplaymsg", schedule(meeting));
		reply.addProperty("schdeulesessionvalid", "valid");
		json(response, reply.toString());
		return true;
	}

	/** What makes a session unsavable, or null. */
	private static String check(JsonObject body) {
		if (Store.str(body, "conftitle").trim().isEmpty()) {
			return "title missing";
		}
		if (Store.str(body, "timezoneid").isEmpty()) {
			return "time zone missing";
		}
		String pin = Store.str(body, "meeting_room_session_pin");
		if (!pin.isEmpty() && pin.length() < 4) {
			return "meeting room PIN too short";
		}
		if ("1".equals(Store.str(body, "is_it_meetingroom")) && Store.str(body, "meeting_room_moderator").isEmpty()) {
			return "meeting room without moderator";
		}
		return null;
	}

	// ---- replies ----

	private String sessionList(String userid) {
		StringBuilder sb = new StringBuilder("<connectmedetails><alldidnumbers>")
				.append(StubServer.esc(dids())).append("</alldidnumbers><systemtimezone>")
				.append(StubServer.esc(Store.str(zoneRow(0, TimeZone.getDefault()), "timezonediff"))).append("</systemtimezone><databasedetails>");
		int n = 0;
		for (Meeting m : meetings.values()) {
			if (!m.invites(userid)) {
				continue;
			}
			// The attribute lets the client's parser count the entries.
			sb.append("<connectmeurl n=\"").append(++n).append("\">");
			field(sb, "sid", m.sid);
			field(sb, "tinyurl", m.tinyurl);
			field(sb, "displayname", m.get("conftitle"));
			field(sb, "adhocscheduled_flag", m.get("adhocscheduledflag"));
			field(sb, "personalmessage", m.get("personalmsg"));
			field(sb, "sessionid", m.sessionid);
			field(sb, "pinnumber", m.get("pin"));
			field(sb, "mfa", orZero(m.get("mfaEnableDisable")));
			field(sb, "announcement", orZero(m.get("announcement")));
			field(sb, "participantcapbtype", orZero(m.get("participantcapbtype")));
			field(sb, "waitingRoomEnableDisable", orZero(m.get("waitingRoomEnableDisable")));
			field(sb, "nomoderator", orZero(m.get("nomoderator")));
			field(sb, "jwm_email_enable_disable", orZero(m.get("jwm_email_enable_disable")));
			field(sb, "defaultprofile", orZero(m.get("defaultprofile")));
			field(sb, "speakercapabilities", orZero(m.get("speakercapabilities")));
			field(sb, "audiencecapabilities", orZero(m.get("audiencecapabilities")));
			field(sb, "customcapabilities", orZero(m.get("customcapabilities")));
			field(sb, "is_it_meetingroom", orZero(m.get("is_it_meetingroom")));
			field(sb, "created_by", m.owner);
			field(sb, "meeting_room_moderator", m.get("meeting_room_moderator"));
			field(sb, "meeting_room_session_pin", m.get("meeting_room_session_pin"));
			field(sb, "longurl", joinUrl(m.tinyurl));
			boolean adhoc = "1".equals(m.get("adhocscheduledflag"));
			field(sb, "starttime", adhoc ? "00:00:00" : clock(m.get("starttime")));
			field(sb, "endtime", adhoc ? "23:59:59" : clock(m.get("endtime")));
			field(sb, "startdate", m.get("startdate"));
			field(sb, "enddate", adhoc ? "9999-12-31" : m.get("enddate"));
			field(sb, "recurrenceflag", adhoc ? "7" : "1".equals(m.get("recurrence")) ? "1" : "2");
			field(sb, "noofoccurences", "0");
			field(sb, "recurrencecnt", "0");
			field(sb, "enddatetype", adhoc ? "3" : "1");
			field(sb, "sessionmode", String.valueOf(mode(m.info.get("modes"))));
			field(sb, "invitecontacts", m.info.has("invitedlist") ? invitees(m.info.getAsJsonArray("invitedlist")) : "");
			field(sb, "tmdisplaymessage", schedule(m));
			JsonObject zone = zoneDetails(zone(m.get("timezoneid")));
			// whether the session may be started now: ad-hoc ones always, scheduled ones between their dates
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date());
			boolean inSchedule = adhoc || (today.compareTo(m.get("startdate")) >= 0 && (m.get("enddate").isEmpty() || today.compareTo(m.get("enddate")) <= 0));
			zone.addProperty("schdeulesessionvalid", inSchedule ? "valid" : "invalid");
			field(sb, "timezonedetails", zone.toString());
			field(sb, "reminder", orZero(m.get("reminder")));
			field(sb, "cm_recurrence", m.info.has("rec_range") ? m.info.get("rec_range").toString() : "");
			sb.append("</connectmeurl>");
		}
		return sb.append("</databasedetails></connectmedetails>").toString();
	}

	/** What a signed-in user or guest who opens a session's link is told: the session, and whether it is theirs; with the right PIN, they count among its members. */
	private String linkInfo(Meeting m, JsonObject user, String pin) {
		if (m == null) {
			return "<connectmenonwsuserinfo><code>500</code></connectmenonwsuserinfo>";
		}
		String userid = Store.str(user, "userid");
		boolean pinWrong = !m.get("pin").isEmpty() && !m.get("pin").equals(pin) && !m.invites(userid);
		if (!pinWrong) {
			// who opens its link joins it (251) before being in its room
			m.others.add(userid);
		}
		String session = "";
		for (Store.Session s : store.sessions.values()) {
			if (s.user == user) {
				session = s.xauthtoken;
			}
		}
		return "<connectmenonwsuserinfo><code>" + (pinWrong ? (pin.isEmpty() ? 201 : 403) : 200) + "</code>"
				+ "<ismoderator>" + m.owner.equalsIgnoreCase(userid) + "</ismoderator>"
				+ "<agentid>" + StubServer.esc(userid) + "</agentid><screen_name>" + StubServer.esc(userid) + "</screen_name>"
				+ "<sessionkey>" + StubServer.esc(session) + "</sessionkey><linkid>" + m.tinyurl + "</linkid><sid>" + m.sid + "</sid>"
				+ "<moderator>" + StubServer.esc(m.owner) + "</moderator><tname>" + StubServer.esc(m.get("conftitle")) + "</tname>"
				+ "<scheduled1_1conf>0</scheduled1_1conf><imserverdomain>" + StubServer.esc(server.imUrl()) + "</imserverdomain>"
				+ "<mediatype>" + mode(m.info.get("modes")) + "</mediatype><nomoderator>" + orZero(m.get("nomoderator")) + "</nomoderator>"
				+ "<mfa>0</mfa></connectmenonwsuserinfo>";
	}

	/** Whether the session's moderator has joined (the node proxy knows) or is signed out (Offline), for a link opened by someone else. */
	private String moderatorStatus(String cmsid, String moderator) {
		Meeting m = bySid(cmsid);
		if (m == null) {
			m = meetings.get(cmsid);
		}
		if (m == null) {
			return "<cmmoderatorjoinstatus><errorcode>401</errorcode></cmmoderatorjoinstatus>";
		}
		boolean joined = server.node != null && server.node.inRoom(m.tinyurl, moderator.isEmpty() ? m.owner : moderator);
		// the id a joiner's answer (251) comments on, so it is kept under the running session's start for its details
		long start = server.chat.lastStart(Chat.parseLong(m.sid));
		return "<cmmoderatorjoinstatus><errorcode>200</errorcode><status>" + (joined ? 1 : 0) + "</status>"
				+ (store.online.contains(m.owner.toLowerCase()) ? "" : "<moderatorstatus>Offline</moderatorstatus>") + "<moderator>"
				+ StubServer.esc(m.owner) + "</moderator><nomoderator>" + orZero(m.get("nomoderator")) + "</nomoderator><nodeproxydomain>"
				+ StubServer.esc(server.nodeUrl()) + "</nodeproxydomain><imserverdomain>" + StubServer.esc(server.imUrl())
				+ "</imserverdomain><mediatype>" + mode(m.info.get("modes")) + "</mediatype><tname>" + StubServer.esc(m.get("conftitle"))
				+ "</tname><smsgid>" + (start < 0 ? m.sessionid : String.valueOf(start)) + "</smsgid><sid>" + m.sid + "</sid></cmmoderatorjoinstatus>";
	}

	Meeting bySid(String sid) {
		for (Meeting m : meetings.values()) {
			if (m.sid.equals(sid) || m.sessionid.equals(sid)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The link of the calls of a conversation the user belongs to, made on first asking and kept; ""
	 * for a conversation that is not the user's (the client then offers a retry).
	 */
	private String chatLink(String sid, String userid) {
		boolean member;
		try {
			member = server.chat.members(Long.parseLong(sid)).stream().anyMatch(userid::equalsIgnoreCase);
		} catch (NumberFormatException e) {
			member = false;
		}
		if (!member) {
			return "";
		}
		synchronized (chatLinks) {
			return chatLinks.computeIfAbsent(sid, k -> newLink());
		}
	}

	String joinUrl(String tinyurl) {
		return server.accountUrl() + "sloader/wsvconf.jsp?connectmeid=" + tinyurl;
	}

	private String newLink() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(LINK_CHARS.charAt(random.nextInt(LINK_CHARS.length())));
			}
			if (!meetings.containsKey(sb.toString()) && !reserved.containsKey(sb.toString()) && !chatLinks.containsValue(sb.toString())) {
				return sb.toString();
			}
		}
	}

	/** Zone rows: the id, the offset, the zone id as "state", and Java's display name (what the client matches). */
	static JsonArray timeZones() {
		Set<String> ids = new java.util.LinkedHashSet<>(java.util.Arrays.asList(ZONES));
		ids.add(TimeZone.getDefault().getID());
		JsonArray list = new JsonArray();
		int n = 0;
		for (String id : ids) {
			list.add(zoneRow(++n, TimeZone.getTimeZone(id)));
		}
		return list;
	}

	private static JsonObject zoneRow(int n, TimeZone tz) {
		int minutes = tz.getRawOffset() / 60000;
		JsonObject row = new JsonObject();
		row.addProperty("timezoneid", String.valueOf(n));
		row.addProperty("timezonediff", String.format(Locale.ROOT, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
		row.addProperty("timezonestate", tz.getID());
		row.addProperty("timezonename", tz.getDisplayName());
		return row;
	}

	/** A session's zone as the client reads it back from the list (name, offset "tdiff" as ±HH:MM, state). */
	private static JsonObject zoneDetails(JsonObject row) {
		JsonObject d = new JsonObject();
		d.addProperty("timezonename", Store.str(row, "timezonename"));
		d.addProperty("tdiff", Store.str(row, "timezonediff").isEmpty() ? "+00:00" : Store.str(row, "timezonediff"));
		d.addProperty("timezonestate", Store.str(row, "timezonestate"));
		return d;
	}

	private static JsonObject zone(String id) {
		for (JsonElement e : timeZones()) {
			if (Store.str(e.getAsJsonObject(), "timezoneid").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return new JsonObject();
	}

	/** The company's users who may be a meeting room's moderator, "###"-joined. */
	private String meetingRooms(JsonObject user) {
		List<String> names = new ArrayList<>();
		for (JsonObject u : store.colleagues(user)) {
			names.add(Store.str(u, "userid"));
		}
		return String.join("###", names);
	}

	private String dids() {
		List<String> list = new ArrayList<>();
		for (JsonObject u : store.users.values()) {
			if (!Store.str(u, "did").isEmpty()) {
				list.add(Store.str(u, "did"));
			}
		}
		return String.join(",", list);
	}

	/** audio 2, video 4, screen share 8, as the client's media bits. */
	private static int mode(JsonElement modes) {
		if (modes == null || !modes.isJsonObject()) {
			return 0;
		}
		JsonObject m = modes.getAsJsonObject();
		return ("1".equals(Store.str(m, "audio")) ? 2 : 0) + ("1".equals(Store.str(m, "video")) ? 4 : 0)
				+ ("1".equals(Store.str(m, "sshare")) ? 8 : 0);
	}

	/** When the session occurs, as the list's "Scheduled:" line and the invitation's "Occurs on" show it. */
	private static String schedule(Meeting m) {
		if ("1".equals(m.get("adhocscheduledflag"))) {
			return "Anytime";
		}
		String end = m.get("enddate").isEmpty() ? m.get("startdate") : m.get("enddate");
		return ("1".equals(m.get("recurrence")) ? "Recurring from " : "From ") + m.get("startdate") + " " + m.get("starttime")
				+ " to " + end + " " + m.get("endtime");
	}

	/** A time of day as the session list gives it (HH:mm:ss; the client saves HH:mm). */
	private static String clock(String time) {
		return time.matches("\\d{1,2}:\\d{2}") ? time + ":00" : time;
	}

	/** The invitees as the client keeps its own copy of a saved session: a team by its group id, anyone else by account id. */
	private static String invitees(JsonArray list) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			JsonObject in = e.getAsJsonObject(), o = new JsonObject();
			for (String key : new String[]{"invitedusertype", "emailaddress", "usertype", "captype"}) {
				o.addProperty(key, in.has(key) ? Store.str(in, key) : "emailaddress".equals(key) ? "" : "0");
			}
			o.addProperty("invitedusergroupid", in.has("groupid") ? Store.str(in, "groupid") : in.has("accountid") ? Store.str(in, "accountid") : "0");
			out.add(o);
		}
		return out.toString();
	}

	private static String orZero(String v) {
		return v.isEmpty() ? "0" : v;
	}

	private static String optional(String name, String value) {
		return value.isEmpty() ? "" : "<" + name + ">" + StubServer.esc(value) + "</" + name + ">";
	}

	private static void field(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(StubServer.esc(value)).append("</").append(name).append('>');
	}

	/** The company's ConnectMe recording storage (MB) and what the user's recordings use of it. */
	private JsonObject recordingStorage(JsonObject user) {
		JsonObject company = store.company(user);
		long quota = company != null && company.has("cmrecordingstorage") ? company.get("cmrecordingstorage").getAsLong() : 0;
		long used = 0;
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(server.smartbox.recording(Store.str(user, "userid"), ""))) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
				used += java.nio.file.Files.isRegularFile(f) ? java.nio.file.Files.size(f) : 0;
			}
		} catch (IOException none) {
			// no recordings yet
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("account_storage", quota);
		reply.addProperty("used_storage", used / (1024 * 1024));
		reply.addProperty("msg", quota <= 0 ? "ConnectMe recording storage is not enabled for your account."
				: used >= quota * 1024 * 1024 ? "Your ConnectMe recording storage is full." : "available");
		return reply;
	}

	static void json(HttpResponse response, String body) {
		response.setStatusCode(200);
		response.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
	}

	/** The sessions a user sees (own, invited, or moderated). */
	public List<Meeting> of(String userid) {
		List<Meeting> list = new ArrayList<>();
		for (Meeting m : meetings.values()) {
			if (m.invites(userid)) {
				list.add(m);
			}
		}
		return list;
	}
}
