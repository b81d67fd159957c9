/*
 * Part of the small replacement of the service's servers (see StubServer): the ConnectMe node
 * proxy, JSON frames on the WebSocket path /node (nodeproxy/NodeProxyConnecter and
 * NodeProxyClient write and read them). A socket signs in with "connect" (sessionkey = a live
 * xauthtoken) and gets its ws id. Each "join" puts one client session (its sessionid) into a
 * room; the room is the join's "room", else its "sid". The server keeps who is in each room,
 * tells the others (adduserinfo with its role / addpublisher for a publishing session, not to its own client's
 * sessions, deluserinfo / leave) and the roles' capabilities (user_capabilities_update), relays offers, answers and
 * candidates to the session named in remotesessionid (else to the room), and passes moderator
 * actions (mute, kick, waiting room, assign moderator) to the sessions named in rsessionid /
 * remotesessionid, only from the room's moderator. Assign moderator: the session that accepts
 * (assign_moderator_accepted) becomes moderator and the one who handed it on may take it back
 * (revoke_assign_moderator). Screen-share requests and answers (ss_*) go between participant and
 * moderator. Recording (startrecording / stoprecording, by the room's sid) is stored in the
 * recorder's ConnectMe recordings when it stops (see recording). There is no media server here: SDP
 * is passed on as it is. Every request is acknowledged with "ack" (data.ackmethod).
 * Live streams: IM 4021 from the author (onLiveStreamInfo) is passed on to the conversation's
 * other members; an ended one leaves its recording message (Chat.postLiveStreamRecording). In the
 * node proxy the author joins the stream's room as "livestream"; a "viewer" joining it gets the
 * author's last offer with its join and is told to the author (addviewer, on leaving delviewer).
 * ConnectMe sessions of a conversation: IM 4022 to its other members when one is started in the
 * room named by the conversation's id (event 1) and when that room ends (event 2), see connectMeEvent;
 * at the end the session's start message takes its length (Chat.sessionEnded).
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class NodeProxy {

	/** Requests only the room's moderator may make. */
	private static final Set<String> MODERATOR_ONLY = new HashSet<>(Arrays.asList(
			"remotemute", "remotevideomute", "moderatormute", "moderatorvideomute", "remotehangup", "kickoff",
			"kickoff_to_waitingroom", "waitingroom_accepted", "waitingroom_remove", "waitingroom_status",
			"assign_moderator", "revoke_assign_moderator", "removevideo", "hidevideo", "imdisable",
			"recordingdisable", "stop_screenshare"));
	/** Capability changes that the whole room hears of as "<method>update". */
	private static final Set<String> ROOM_UPDATES = new HashSet<>(Arrays.asList(
			"remotemute", "remotevideomute", "moderatormute", "moderatorvideomute", "removevideo", "hidevideo",
			"imdisable", "recordingdisable"));

	/** One signed-in socket. */
	static final class Peer {
		final WebSocket conn;
		final String wsid;
		final String userid;
		final String name;

		Peer(WebSocket conn, String wsid, String userid, String name) {
			this.conn = conn;
			this.wsid = wsid;
			this.userid = userid;
			this.name = name;
		}
	}

	/** One client session in a room. */
	static final class Part {
		final Peer peer;
		final String sessionid;
		final String role;
		final String name;
		final Room room;
		volatile boolean waiting;

		Part(Peer peer, String sessionid, String role, String name, Room room) {
			this.peer = peer;
			this.sessionid = sessionid;
			this.role = role;
			this.name = name;
			this.room = room;
		}

		boolean start() {
			return role.startsWith("connectme_start");
		}
	}

	/** A meeting room: who is in it, its moderator and waiting-room state. */
	static final class Room {
		final String id;
		final List<Part> parts = new CopyOnWriteArrayList<>();
		volatile String moderator;
		/** The moderator who handed the role on (assign_moderator) and may take it back; null if none. */
		volatile String assigner;
		volatile int waitingRoom;
		volatile boolean noModerator;
		volatile boolean recording;
		/** Recording muted for all by the moderator (recordingdisable): participants may not start one. */
		volatile boolean noRecording;
		/** When the running recording started (ms), who started it and where it is saved (1 SmartBox, 2 download). */
		volatile long recordingSince;
		volatile String recordedBy;
		volatile int saveTo;
		volatile int mediatype = 3;
		/** Who started the conversation's session in this room (IM 4022 event 1 went out); null if none. */
		volatile String startedBy;
		/** The roles' capabilities (speaker, audience, custom, defaultmode; users_list: name, mode): the saved
		 *  session's, then as the moderator sets them (user_capabilities); null if none. */
		volatile JsonObject caps;
		/** When the room opened (ms): its session's length is counted from here. */
		final long since = System.currentTimeMillis();
		/** A live stream's publisher (role livestream) and its last offer, handed to each viewer that joins. */
		volatile Part live;
		volatile JsonElement liveOffer;

		Room(String id) {
			this.id = id;
		}
	}

	private final StubServer server;
	private final AtomicLong ids = new AtomicLong(1);
	private final Map<WebSocket, Peer> peers = new ConcurrentHashMap<>();
	private final Map<String, Part> parts = new ConcurrentHashMap<>();
	final Map<String, Room> rooms = new ConcurrentHashMap<>();

	NodeProxy(StubServer server) {
		this.server = server;
	}

	// ---- socket events (from ImSocket, path /node) ----

	void onMessage(WebSocket conn, String text) {
		JsonObject frame;
		try {
			frame = JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			StubServer.log("node frame not JSON: " + text);
			return;
		}
		String method = Store.str(frame, "method");
		JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
		if ("response".equals(Store.str(frame, "type"))) {
			return; // clientack
		}
		if ("connect".equals(method)) {
			connect(conn, frame, data);
			return;
		}
		Peer peer = peers.get(conn);
		if (peer == null) {
			conn.close(4001, "not connected");
			return;
		}
		synchronized (this) {
			if ("startrecording".equals(method) || "stoprecording".equals(method)) {
				recording(peer, method, frame, data);
			} else {
				request(peer, method, Store.str(frame, "cid"), data, frame);
			}
		}
	}

	void onClose(WebSocket conn) {
		Peer peer = peers.remove(conn);
		if (peer == null) {
			return;
		}
		synchronized (this) {
			for (Part p : new ArrayList<>(parts.values())) {
				if (p.peer == peer) {
					leave(p);
				}
			}
		}
	}

	private void connect(WebSocket conn, JsonObject frame, JsonObject data) {
		Store.Session session = server.store.sessions.get(Store.str(data, "sessionkey"));
		if (session == null) {
			conn.close(4001, "unknown session key");
			return;
		}
		Peer old = peers.get(conn);
		String wsid = old != null ? old.wsid : Store.str(frame, "wsid").isEmpty() ? "ws" + ids.incrementAndGet() : Store.str(frame, "wsid");
		String userid = Store.str(session.user, "userid");
		Peer peer = new Peer(conn, wsid, userid, Store.str(data, "name").isEmpty() ? userid : Store.str(data, "name"));
		peers.put(conn, peer);
		JsonObject reply = new JsonObject();
		reply.addProperty("wsid", wsid);
		JsonObject sessionids = new JsonObject();
		for (Part p : parts.values()) {
			if (p.peer.wsid.equals(wsid) && p.start()) {
				sessionids.addProperty("start", p.sessionid);
			}
		}
		reply.add("sessionids", sessionids);
		reply.addProperty("smsgid", Store.str(data, "smsgid"));
		send(conn, "response", "connect", null, reply);
	}

	// ---- requests ----

	private void request(Peer peer, String method, String cid, JsonObject data, JsonObject frame) {
		String sessionid = Store.str(data, "sessionid");
		Part part = parts.get(sessionid);
		switch (method) {
			case "join":
			case "reJoin":
				join(peer, cid, data);
				return;
			case "ping":
				return;
		}
		if (part == null && sessionid.isEmpty()) {
			// a request naming no session (updatemediatype) is the socket's: its start session's
			for (Part p : parts.values()) {
				if (p.peer == peer && p.start()) {
					part = p;
				}
			}
		}
		if (part == null || part.peer != peer) {
			ack(peer, cid, method, sessionid, "failed");
			return;
		}
		Room room = part.room;
		// the moderator who handed the role on may take it back
		boolean assigner = "revoke_assign_moderator".equals(method) && part.peer.userid.equalsIgnoreCase(String.valueOf(room.assigner));
		if (MODERATOR_ONLY.contains(method) && !isModerator(part) && !assigner) {
			ack(peer, cid, method, sessionid, "denied");
			return;
		}
		switch (method) {
			case "leave":
				ack(peer, cid, method, sessionid, "success");
				leave(part);
				return;
			case "offer":
				if (part == room.live) {
					room.liveOffer = data.get("jsep");
				}
				// fall through
			case "answer":
			case "candidate":
				// a live stream's viewers negotiate with its publisher alone
				for (Part to : room.live != null && "viewer".equals(part.role) ? Arrays.asList(room.live) : targets(part, data)) {
					if (to.peer == part.peer) {
						continue; // a client's own sessions do not negotiate with each other
					}
					JsonObject d = data.deepCopy();
					d.addProperty("remotesessionid", part.sessionid);
					d.addProperty("rname", part.name);
					tell(to, method, d);
				}
				break;
			case "waitingroom_status":
				room.waitingRoom = "1".equals(Store.str(data, "active")) ? 1 : 0;
				// every start session hears of it, the moderator's own too (its client keeps the state from this)
				for (Part to : room.parts) {
					if (to.start()) {
						JsonObject d = new JsonObject();
						d.addProperty("active", room.waitingRoom);
						tell(to, "waitingroom_status_update", d);
					}
				}
				break;
			case "waitingroom_accepted":
			case "kickoff_to_waitingroom":
			case "waitingroom_remove":
				for (Part to : targets(part, data)) {
					if ("waitingroom_remove".equals(method)) {
						tell(to, "waitingroom_removed", new JsonObject());
						leave(to);
					} else {
						to.waiting = "kickoff_to_waitingroom".equals(method);
						tell(to, method, new JsonObject());
						userInfo(to, "adduserinfo");
					}
				}
				break;
			case "assign_moderator":
			case "revoke_assign_moderator":
				// the session named is asked to take the role (or give it back); rsessionid names the asker
				for (Part to : targets(part, data)) {
					tell(to, method, named(part));
				}
				break;
			case "assign_moderator_accepted":
			case "revoke_assign_moderator_accepted": {
				// rsessionid: the session that asked. On assign the accepting session becomes moderator and the
				// asker may take the role back; on revoke the asker is moderator again.
				Part asker = parts.get(Store.str(data, "rsessionid"));
				if (asker == null || asker.room != room) {
					ack(peer, cid, method, sessionid, "failed");
					return;
				}
				Part moderator = "assign_moderator_accepted".equals(method) ? part : asker;
				room.assigner = moderator == part ? asker.peer.userid : null;
				room.moderator = moderator.peer.userid;
				for (Part to : room.parts) {
					if (to != part && to.start()) {
						JsonObject d = named(part);
						d.addProperty("mod_sessionid", moderator.sessionid);
						tell(to, method, d);
					}
				}
				break;
			}
			case "updatemediatype":
				if (data.has("mediatype")) {
					room.mediatype = data.get("mediatype").getAsInt();
				}
				// each other client hears it once, on its start session
				for (Part to : others(part)) {
					if (to.peer != part.peer && to.start()) {
						tell(to, method, data.deepCopy());
					}
				}
				break;
			case "user_capabilities":
				// the roles set: every start session hears them with its own role (rsessionid names it)
				room.caps = data.deepCopy();
				for (Part to : room.parts) {
					if (to.start()) {
						tell(to, "user_capabilities_update", capabilities(to, data.has("selected_media") ? data.get("selected_media").getAsInt() : room.mediatype));
					}
				}
				break;
			case "ss_request":
			case "ss_cancel":
			case "ss_accepted":
			case "ss_rejected":
			case "ss_selected":
			case "ss_hangup":
				// a share request goes to the moderator (or, with none named, the room); the answers go back to
				// the requester; rsessionid names the sender; an accept carries is_selected on the frame
				for (Part to : targets(part, data)) {
					JsonObject d = named(part);
					d.addProperty("sessionid", to.sessionid);
					JsonObject f = new JsonObject();
					f.addProperty("type", "request");
					f.addProperty("method", method);
					f.addProperty("smsgid", "np" + ids.incrementAndGet());
					if (frame.has("is_selected")) {
						f.add("is_selected", frame.get("is_selected"));
					}
					f.add("data", d);
					if (to.peer.conn.isOpen()) {
						to.peer.conn.send(f.toString());
					}
				}
				break;
			default:
				// Mute, kick, video updates and the like: to the sessions named, else to the room;
				// capability changes reach the rest of the room as "<method>update", one naming no
				// session (the moderator's for all) each other client once, on its start session.
				boolean roomWide = ROOM_UPDATES.contains(method) && !data.has("rsessionid") && !data.has("remotesessionid");
				List<Part> named = roomWide ? new ArrayList<>() : targets(part, data);
				for (Part to : named) {
					JsonObject d = data.deepCopy();
					d.addProperty("rname", part.name);
					d.addProperty("remotesessionid", part.sessionid);
					tell(to, method, d);
				}
				if (ROOM_UPDATES.contains(method)) {
					for (Part to : others(part)) {
						if (!named.contains(to) && (!roomWide || to.start() && to.peer != part.peer)) {
							tell(to, method + "update", data.deepCopy());
						}
					}
				}
				if ("recordingdisable".equals(method)) {
					room.noRecording = "1".equals(Store.str(data, "active"));
				}
				if ("kickoff".equals(method) || "remotehangup".equals(method)) {
					for (Part to : named) {
						leave(to);
					}
				}
		}
		ack(peer, cid, method, sessionid, "success");
	}

	/**
	 * startrecording / stoprecording: the frame names the room's sid in data and where to save at the
	 * top (saveto 1 SmartBox, 2 download). The room's moderator records, and a participant too unless
	 * the moderator muted recording for all (recordingdisable); one recording runs at a time. Every start
	 * session of the room hears "recordingupdate" (data.active). A stopped recording is stored in the
	 * ConnectMe recordings (SmartBox) of the one who made it under the session's title, named as the client tells the
	 * user (Connect_Conference_<time>.mp4, or .mp3 for audio only); it holds no media, as none passes
	 * here. A download recording is also mailed to the one who made it.
	 */
	private void recording(Peer peer, String method, JsonObject frame, JsonObject data) {
		String cid = Store.str(frame, "cid");
		Part part = null;
		for (Part p : parts.values()) {
			if (p.peer == peer && p.start() && (p.room.id.equals(Store.str(data, "sid")) || linkOf(p.room).equals(Store.str(data, "sid")))) {
				part = p;
			}
		}
		if (part == null) {
			ack(peer, cid, method, "", "failed");
			return;
		}
		Room room = part.room;
		boolean start = "startrecording".equals(method);
		// a participant starts his own recording unless recording is muted for all, and stops only his own
		if (!isModerator(part) && (start ? room.noRecording : !peer.userid.equalsIgnoreCase(room.recordedBy))) {
			ack(peer, cid, method, part.sessionid, "denied");
			return;
		}
		if (start == room.recording) {
			ack(peer, cid, method, part.sessionid, "failed"); // already running / nothing to stop
			return;
		}
		room.recording = start;
		if (start) {
			room.recordingSince = System.currentTimeMillis();
			room.recordedBy = peer.userid;
			room.saveTo = frame.has("saveto") ? frame.get("saveto").getAsInt() : 1;
		} else {
			Meetings.Meeting m = server.meetings.bySid(room.id);
			String folder = m != null && !m.get("conftitle").isEmpty() ? m.get("conftitle") : room.id;
			String stem = "Connect_Conference_" + new java.text.SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", java.util.Locale.US)
					.format(new java.util.Date(room.recordingSince));
			// video or screen share: one MP4; audio only: MP3; chat: an RTF document beside it
			List<String> names = new ArrayList<>();
			if ((room.mediatype & (4 | 8)) != 0) {
				names.add(stem + ".mp4");
			} else if ((room.mediatype & 2) != 0) {
				names.add(stem + ".mp3");
			}
			if ((room.mediatype & 0x10) != 0) {
				names.add(stem + ".rtf");
			}
			int seconds = (int) ((System.currentTimeMillis() - room.recordingSince) / 1000);
			for (String name : names) {
				try {
					server.smartbox.addRecording(room.recordedBy, folder, name, new byte[0], room.recordingSince, seconds);
				} catch (java.io.IOException e) {
					StubServer.log("recording not stored: " + e);
				}
				if (room.saveTo == 2) {
					JsonObject by = server.store.user(room.recordedBy);
					server.mail(by == null ? room.recordedBy : Store.str(by, "email"), "Your ConnectMe recording " + folder + "/" + name + " is ready to download.");
				}
			}
		}
		ack(peer, cid, method, part.sessionid, "success");
		for (Part to : room.parts) {
			if (to.start()) {
				JsonObject d = new JsonObject();
				d.addProperty("sid", room.id);
				d.addProperty("active", room.recording);
				d.addProperty("status", room.recording ? 1 : 0);
				d.addProperty("moderator", room.moderator);
				d.addProperty("sessionid", to.sessionid);
				sendTop(to.peer.conn, "recordingupdate", d);
			}
		}
	}

	private void join(Peer peer, String cid, JsonObject data) {
		String sessionid = Store.str(data, "sessionid");
		String roomId = !Store.str(data, "room").isEmpty() ? Store.str(data, "room") : Store.str(data, "sid");
		if (sessionid.isEmpty() || roomId.isEmpty()) {
			JsonObject d = new JsonObject();
			d.addProperty("sessionid", sessionid);
			d.addProperty("status", "failed");
			send(peer.conn, "response", "join", cid, d);
			return;
		}
		Room room = rooms.computeIfAbsent(roomId, id -> {
			Room r = new Room(id);
			// the room carries the media of the call that opens it
			if (data.has("mediatype") && data.get("mediatype").getAsInt() > 0) {
				r.mediatype = data.get("mediatype").getAsInt();
			}
			Meetings.Meeting m = server.meetings.bySid(id);
			if (m == null) {
				m = server.meetings.meetings.get(id);
			}
			if (m != null) {
				r.noModerator = "1".equals(m.get("nomoderator"));
				// a no-moderator session has nobody in that role
				r.moderator = r.noModerator ? null : m.get("meeting_room_moderator").isEmpty() ? m.owner : m.get("meeting_room_moderator");
				r.waitingRoom = "1".equals(m.get("waitingRoomEnableDisable")) ? 1 : 0;
				r.caps = new JsonObject();
				for (String[] k : new String[][]{{"speaker", "speakercapabilities"}, {"audience", "audiencecapabilities"},
						{"custom", "customcapabilities"}, {"defaultmode", "defaultprofile"}}) {
					r.caps.addProperty(k[0], m.get(k[1]).isEmpty() ? 0 : Integer.parseInt(m.get(k[1])));
				}
			}
			return r;
		});
		if (room.moderator == null && !room.noModerator) {
			room.moderator = peer.userid;
		}
		Part old = parts.remove(sessionid);
		if (old != null) {
			old.room.parts.remove(old);
		}
		Part part = new Part(peer, sessionid, Store.str(data, "role"), Store.str(data, "name").isEmpty() ? peer.name : Store.str(data, "name"), room);
		part.waiting = part.start() && room.waitingRoom == 1 && !isModerator(part);
		parts.put(sessionid, part);
		room.parts.add(part);
		Meetings.Meeting saved = server.meetings.bySid(room.id);
		if (saved != null) {
			saved.others.add(peer.userid);
		}
		if (room.parts.size() == 1 && "connectme_start_moderator".equals(part.role)) {
			connectMeEvent(room, peer.userid, 1);
		}

		JsonObject reply = new JsonObject();
		reply.addProperty("sessionid", sessionid);
		reply.addProperty("room", room.id);
		reply.addProperty("status", "success");
		reply.addProperty("mediatype", data.has("mediatype") ? data.get("mediatype").getAsInt() : room.mediatype);
		reply.addProperty("allow_mediatype", room.mediatype);
		reply.addProperty("waiting_room", isModerator(part) ? room.waitingRoom : part.waiting ? 1 : 0);
		reply.addProperty("is_no_mod_session", room.noModerator ? 1 : 0);
		reply.addProperty("moderator", room.moderator == null ? "" : room.moderator);
		reply.addProperty("usegateway", false);
		// a joiner's role in the room's capabilities; a moderator also gets the capabilities themselves
		JsonObject caps = room.caps != null && part.start() ? capabilities(part, reply.get("mediatype").getAsInt()) : null;
		if (caps != null) {
			reply.add("user_capability_type", caps.get("user_capability_type"));
		}
		if ("livestream".equals(part.role)) {
			room.live = part;
		} else if ("viewer".equals(part.role) && room.live != null && room.liveOffer != null) {
			// a viewer watches the publisher's stream: its offer comes with the join
			reply.add("jsep", room.liveOffer);
			reply.addProperty("remotesessionid", room.live.sessionid);
		}
		send(peer.conn, "response", "join", cid, reply);
		if (caps != null && isModerator(part)) {
			tell(part, "user_capabilities_update", caps);
		}

		if (room.live != null && "viewer".equals(part.role)) {
			tell(room.live, "addviewer", named(part));
		} else if (part.start()) {
			for (Part other : room.parts) {
				if (other != part && other.start()) {
					userInfoTo(part, other, "adduserinfo");
				}
			}
			userInfo(part, "adduserinfo");
		} else {
			// a session is told as a publisher only when it publishes (no viewer), and not to its own client's sessions
			for (Part other : others(part)) {
				if (!other.start() && other.peer != part.peer) {
					if (!part.role.endsWith("viewer")) {
						tell(other, "addpublisher", named(part));
					}
					if (!other.role.endsWith("viewer")) {
						tell(part, "addpublisher", named(other));
					}
				}
			}
		}
	}

	private void leave(Part part) {
		if (parts.remove(part.sessionid) == null) {
			return;
		}
		Room room = part.room;
		room.parts.remove(part);
		if (room.live == part) {
			room.live = null;
			room.liveOffer = null;
		}
		for (Part other : room.parts) {
			if (part.start() && other.start()) {
				userInfoTo(other, part, "deluserinfo");
			}
			JsonObject d = named(part);
			d.addProperty("is_moderator", isModerator(part));
			tell(other, part.start() ? "leave" : room.live != null && "viewer".equals(part.role) ? "delviewer" : "delpublisher", d);
		}
		if (room.parts.isEmpty()) {
			rooms.remove(room.id);
			if (room.startedBy != null) {
				connectMeEvent(room, room.startedBy, 2);
				server.chat.sessionEnded(Long.parseLong(room.id), room.startedBy, (System.currentTimeMillis() - room.since) / 1000);
			}
		}
	}

	// ---- ConnectMe sessions of a conversation (IM 4022) ----

	/**
	 * IM 4022 to the other members of the conversation whose id the room is: event 1 a session was
	 * started there (the first join, with the start role), event 2 its room ended (the last one left).
	 * Rooms that are no conversation (meetings, links) say nothing.
	 */
	private void connectMeEvent(Room room, String from, int event) {
		long sid;
		try {
			sid = Long.parseLong(room.id);
		} catch (NumberFormatException e) {
			return;
		}
		List<String> members = server.chat.members(sid);
		if (!members.stream().anyMatch(m -> m.equalsIgnoreCase(from))) {
			return;
		}
		room.startedBy = from;
		JsonObject team = server.chat.team(sid);
		String out = "<Message id=\"4022\">" + Chat.el("event", "" + event) + Chat.el("fromuser", from) + Chat.el("sid", room.id)
				+ Chat.el("connectmeid", room.id) + Chat.el("smsgid", room.id) + Chat.el("roomid", room.id) + Chat.el("mediatype", "" + room.mediatype)
				+ Chat.el("tname", team == null ? from : Store.str(team, "name")) + Chat.el("direct", team == null ? "1" : "0")
				+ Chat.el("nodeproxyurl", server.nodeUrl()) + "</Message>";
		for (WebSocket conn : server.im.getConnections()) {
			Object a = conn.getAttachment();
			if (a instanceof Store.Session && conn.isOpen() && conn.getResourceDescriptor() != null && conn.getResourceDescriptor().startsWith("/wschat")) {
				String user = Store.str(((Store.Session) a).user, "userid");
				if (!user.equalsIgnoreCase(from) && members.stream().anyMatch(m -> m.equalsIgnoreCase(user))) {
					conn.send(out);
				}
			}
		}
	}

	// ---- live streams (IM 4021) ----

	/** Running live streams: the stream's message id (livestreamid) -> {sid, fromuser, roomid}. */
	private final Map<String, JsonObject> liveStreams = new ConcurrentHashMap<>();

	/**
	 * IM 4021 from the author of a live stream message (msgtype 32): event 1 it runs (its room is the
	 * frame's roomid, else the stream's id), event 2 it ended. The other members of the conversation
	 * hear the same 4021 (with fromuser, tname, direct, roomid); an ended stream leaves a recording
	 * message (msgtype 33: title and sessionid, the room it ran in) in the conversation.
	 */
	void onLiveStreamInfo(Store.Session session, org.w3c.dom.Element frame) {
		if (session == null) {
			return;
		}
		String me = Store.str(session.user, "userid");
		String sidText = Chat.child(frame, "sid");
		String stream = Chat.child(frame, "livestreamid");
		int event = "2".equals(Chat.child(frame, "event")) ? 2 : 1;
		long sid;
		try {
			sid = Long.parseLong(sidText);
		} catch (NumberFormatException e) {
			return;
		}
		List<String> members = server.chat.members(sid);
		if (stream.isEmpty() || !members.stream().anyMatch(m -> m.equalsIgnoreCase(me))) {
			StubServer.log("4021 from " + me + " for a conversation not theirs: " + sidText);
			return;
		}
		JsonObject live;
		if (event == 1) {
			live = new JsonObject();
			live.addProperty("sid", sidText);
			live.addProperty("fromuser", me);
			live.addProperty("roomid", Chat.child(frame, "roomid").isEmpty() ? stream : Chat.child(frame, "roomid"));
			liveStreams.put(stream, live);
		} else {
			live = liveStreams.remove(stream);
			if (live == null || !Store.str(live, "fromuser").equalsIgnoreCase(me)) {
				return;
			}
		}
		JsonObject team = server.chat.team(sid);
		String out = "<Message id=\"4021\">" + Chat.el("event", "" + event) + Chat.el("fromuser", me) + Chat.el("sid", sidText)
				+ Chat.el("livestreamid", stream) + Chat.el("smsgid", stream) + Chat.el("roomid", Store.str(live, "roomid"))
				+ Chat.el("tname", team == null ? me : Store.str(team, "name")) + Chat.el("direct", team == null ? "1" : "0") + "</Message>";
		for (WebSocket conn : server.im.getConnections()) {
			Object a = conn.getAttachment();
			if (a instanceof Store.Session && conn.isOpen() && conn.getResourceDescriptor() != null && conn.getResourceDescriptor().startsWith("/wschat")) {
				String user = Store.str(((Store.Session) a).user, "userid");
				if (!user.equalsIgnoreCase(me) && members.stream().anyMatch(m -> m.equalsIgnoreCase(user))) {
					conn.send(out);
				}
			}
		}
		if (event == 2) {
			server.chat.postLiveStreamRecording(sid, me, stream, Store.str(live, "roomid"));
		}
	}

	/** Whether a live stream of that message runs (4021 event 1 came, no event 2 yet). */
	public boolean liveStreamRunning(String livestreamid) {
		return liveStreams.containsKey(livestreamid);
	}


	// ---- helpers ----

	private boolean isModerator(Part part) {
		return part.room.moderator != null && part.room.moderator.equalsIgnoreCase(part.peer.userid);
	}

	/** Whether the user has a session in the room (the room id or the meeting's link id). */
	public boolean inRoom(String roomOrLink, String userid) {
		for (Part p : parts.values()) {
			if (p.peer.userid.equalsIgnoreCase(userid) && (p.room.id.equals(roomOrLink) || linkOf(p.room).equals(roomOrLink))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user is the moderator of the room (the room id or the meeting's link id). */
	public boolean isModerator(String roomOrLink, String userid) {
		for (Room r : rooms.values()) {
			if ((r.id.equals(roomOrLink) || linkOf(r).equals(roomOrLink)) && r.moderator != null && r.moderator.equalsIgnoreCase(userid)) {
				return true;
			}
		}
		return false;
	}

	private String linkOf(Room room) {
		Meetings.Meeting m = server.meetings.bySid(room.id);
		return m == null ? "" : m.tinyurl;
	}

	/** The participants a request names (rsessionid: text or list; remotesessionid), else everyone else in the room. */
	private List<Part> targets(Part from, JsonObject data) {
		List<String> named = new ArrayList<>();
		for (String key : new String[]{"rsessionid", "remotesessionid"}) {
			JsonElement e = data.get(key);
			if (e == null || e.isJsonNull()) {
				continue;
			}
			if (e.isJsonArray()) {
				for (JsonElement x : (JsonArray) e) {
					named.add(x.getAsString());
				}
			} else if (!e.getAsString().isEmpty()) {
				named.add(e.getAsString());
			}
		}
		if (named.isEmpty()) {
			return others(from);
		}
		List<Part> list = new ArrayList<>();
		for (Part p : from.room.parts) {
			if (p != from && (named.contains(p.sessionid) || named.contains(p.name) || named.contains(p.peer.userid))) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * The room's capabilities as user_capabilities_update carries them to a session: its role (users_list's
	 * mode, else the default: 1 or 0 speaker, 2 audience, else custom), the media that role allows (all
	 * the room's for the moderator), the selected media and the waiting room.
	 */
	private JsonObject capabilities(Part to, int media) {
		JsonObject d = to.room.caps.deepCopy();
		int mode = d.has("defaultmode") ? d.get("defaultmode").getAsInt() : 0;
		for (JsonElement u : d.has("users_list") ? d.getAsJsonArray("users_list") : new JsonArray()) {
			if (Store.str(u.getAsJsonObject(), "name").equalsIgnoreCase(to.peer.userid)) {
				mode = u.getAsJsonObject().get("mode").getAsInt();
			}
		}
		String allowed = mode == 2 ? "audience" : mode > 2 ? "custom" : "speaker";
		d.addProperty("user_capability_type", mode);
		d.addProperty("rsessionid", to.sessionid);
		d.addProperty("allowed_media", isModerator(to) ? to.room.mediatype : d.has(allowed) ? d.get(allowed).getAsInt() : 0);
		d.addProperty("selected_media", media);
		d.addProperty("waiting_room", to.room.waitingRoom);
		return d;
	}

	private List<Part> others(Part from) {
		List<Part> list = new ArrayList<>();
		for (Part p : from.room.parts) {
			if (p != from) {
				list.add(p);
			}
		}
		return list;
	}

	private static JsonObject named(Part part) {
		JsonObject d = new JsonObject();
		d.addProperty("rname", part.name);
		d.addProperty("rsessionid", part.sessionid);
		d.addProperty("remotesessionid", part.sessionid);
		d.addProperty("role", part.role);
		return d;
	}

	/** Tells every other start session of the room about this one. */
	private void userInfo(Part about, String method) {
		for (Part to : about.room.parts) {
			if (to != about && to.start()) {
				userInfoTo(to, about, method);
			}
		}
	}

	private void userInfoTo(Part to, Part about, String method) {
		JsonObject d = named(about);
		d.addProperty("waiting_room", about.waiting ? 1 : 0);
		d.addProperty("is_moderator", isModerator(about));
		if (about.room.caps != null) {
			// its role, as its own join reply carries it
			d.add("user_capability_type", capabilities(about, about.room.mediatype).get("user_capability_type"));
		}
		tell(to, method, d);
	}

	/** A server request to one client session: data.sessionid names it. */
	private void tell(Part to, String method, JsonObject data) {
		data.addProperty("sessionid", to.sessionid);
		send(to.peer.conn, "request", method, null, data);
	}

	private void ack(Peer peer, String cid, String method, String sessionid, String status) {
		JsonObject d = new JsonObject();
		d.addProperty("sessionid", sessionid);
		d.addProperty("ackmethod", method);
		d.addProperty("status", status);
		send(peer.conn, "response", "ack", cid, d);
	}

	private void sendTop(WebSocket conn, String method, JsonObject data) {
		send(conn, "request", method, null, data);
	}

	private void send(WebSocket conn, String type, String method, String cid, JsonObject data) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.addProperty("method", method);
		if (cid != null && !cid.isEmpty()) {
			frame.addProperty("cid", cid);
		}
		frame.addProperty("smsgid", "np" + ids.incrementAndGet());
		frame.add("data", data);
		if (conn.isOpen()) {
			conn.send(frame.toString());
		}
	}
}
