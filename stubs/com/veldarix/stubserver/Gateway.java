/*
 * Part of the small replacement of the service's servers (see StubServer): the softphone gateway
 * (WebSocket path /softphone), as socket/SoftPhoneSocket and softphone/RTCSoftPhoneHandler write
 * and read it. Frames are XML <websoftphone method="..">.
 *
 * A client registers with its user name (as the client formats it for SIP: '@' and '.' become
 * '-') and the session's xauthtoken; the reply is regstatus 2 with a session id (3: the key names
 * no live session of that user, 4: no such user). Each registration holds lines (calls) keyed by
 * the client's line id. A call dialled to a number (extension, user id, e-mail, DID or cell
 * number of a user of the same company) rings every registration of that user (webrtcoffer with
 * the caller's SDP); the first accept connects the call (webrtcanswer to the caller, callstatus 3
 * to both, the other rung lines are cancelled with 4). A user with no registration whose device
 * has a push token is sent a call push (Push.call) instead, and the app answers it on a new line
 * (pushcall). Reject, hang up, transfer and forward end
 * or move legs. No media passes: the SDP is handed from one side to the other as it came (a
 * transferred party, or a click-to-call's phone, with no offer of its own is offered on with the gateway's, TRANSFER_SDP). A socket
 * that drops keeps its calls for 30 seconds, for the client to register again with its session id;
 * after a network change a client re-offers a connected call on a new line id (reoffer), which
 * takes over the old line.
 *
 * A number "mwi-<extension>" (or *98, the caller's own) reaches that user's voicemail box, which
 * answers at once; a blind transfer to such a number puts the other party into the box. A caller
 * who reaches another user's box leaves a message there of the call's length when hanging up
 * (Voicemail.leave). *68 (DTMF) on a connected call parks the other party on a park number (71..79),
 * which a colleague dials to pick it up (IM 797 tells the company); a call on the SIP server
 * (Sip) parks its party here too (parkSip), and a SIP client picks up here (pickUpSip). Click-to-call (mediator
 * origin webcallbackcall, callback()) rings the callee (or picks up a parked party) from the user's desk phone or PSTN number,
 * a phone that is not on this gateway; Ace reports and controls such calls (deskPhoneAction: also
 * recorded, parked, joined as a warm transfer, or moved to the phone a mobile-call preference names).
 *
 * A call between two softphones may be recorded on demand: at connect each side's user is told
 * so on the IM socket (Ace.softphoneEvent: 798 event 2, wscalltype 1); *5 (DTMF) on it starts
 * recording, *5 again (or the call's end) stops it (798 event 5, eventstate 1 / 0), and the
 * recording is stored with that user's call recordings (Communications), outbound (crtype 1)
 * for the caller, non-ACD inbound (3) for the callee.
 *
 * When a call ends the server tells both users on the IM socket, as a PBX would: 522 (call, with
 * its times and duration) to each side that had the call, 523 (missed call) to a callee that
 * never answered. The finished calls are kept in the call history (calls()).
 *
 * Statuses sent (callstatus): 0 trying (also "Oncallid:<id>"), 1 ringing, 3 connected,
 * 4 cancelled, 5 closed (the other side hung up), 6 failed (nobody to ring, busy or declined).
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.java_websocket.WebSocket;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Gateway {

	/** One registered softphone: a socket signed in as a user. */
	static final class Registration {
		final String id;
		final JsonObject user;
		final WebSocket conn;
		volatile boolean dnd;
		volatile String pushToken;
		/** This client's lines by the client's line id. */
		final Map<String, Line> lines = new ConcurrentHashMap<>();

		Registration(String id, JsonObject user, WebSocket conn) {
			this.id = id;
			this.user = user;
			this.conn = conn;
		}
	}

	/** One side of a call on one registration. */
	public static final class Line {
		Registration reg;
		String lineid;
		Call call;
		boolean held;
		boolean muted;
		boolean inConference;
		/** For a line of a phone on the SIP server: run when the gateway ends its call. */
		volatile Runnable hungUp;
		/** When this side started recording the call (*5), 0 while not recording. */
		volatile long recordingSince;
		final StringBuilder digits = new StringBuilder();

		Line(Registration reg, String lineid) {
			this.reg = reg;
			this.lineid = lineid;
		}

		public String lineid() {
			return lineid;
		}

		public boolean held() {
			return held;
		}

		public boolean muted() {
			return muted;
		}

		/** Whether the line is joined to its user's conference. */
		public boolean inConference() {
			return inConference;
		}

		/** Whether this side is recording its call now. */
		public boolean recording() {
			return recordingSince != 0;
		}

		/** The DTMF digits sent on this line, in order. */
		public String digits() {
			return digits.toString();
		}

		public Call call() {
			return call;
		}
	}

	/** A call between two users; the callee side may ring on several lines until one answers. */
	public static final class Call {
		public final String callid;
		final JsonObject callerUser;
		JsonObject calleeUser;
		Line caller;
		final List<Line> ringing = new ArrayList<>();
		Line callee;
		String offer;
		/** The callee's answer to the offer. */
		String answer;
		public final long start = System.currentTimeMillis();
		public volatile long connected;
		public volatile long ended;
		/** For a parked party's waiting call: who parked it and where. */
		volatile JsonObject parkedBy;
		volatile String parkNumber = "";
		/** The user whose voicemail box the call reached, else empty. */
		public volatile String box = "";
		/** The caller's phone for a click-to-call (desk phone name or PSTN number), else empty. */
		public volatile String device = "";
		/** For a click-to-call, the callee's number as the user picked it, else empty. */
		public volatile String number = "";
		/** That phone's type as ACE counts it (1, 2: desk phone 1, 2; 4: PSTN). */
		volatile int phoneType;
		/** Why it ended: hangup, reject, cancel, failed, transfer. */
		public volatile String endReason = "";
		/** Run once the call is answered (ULM's persistent monitor tells the supervisor what the call is). */
		volatile Runnable answered;

		Call(String callid, JsonObject callerUser) {
			this.callid = callid;
			this.callerUser = callerUser;
		}

		public String caller() {
			return Store.str(callerUser, "userid");
		}

		/** The caller's line (for a click-to-call, the desk phone's). */
		public Line callerLine() {
			return caller;
		}

		public String callee() {
			return calleeUser == null ? "" : Store.str(calleeUser, "userid");
		}

		/** Seconds between answer and end, 0 when never answered. */
		public long duration() {
			return connected == 0 || ended == 0 ? 0 : Math.max(1, (ended - connected + 500) / 1000);
		}
	}

	private final StubServer server;
	private final Store store;
	private final Map<WebSocket, Registration> registrations = new ConcurrentHashMap<>();
	private final Map<String, Call> calls = new ConcurrentHashMap<>();
	private final List<Call> history = Collections.synchronizedList(new ArrayList<>());
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

	/** ACE: the desk phones' calls told to their owners, and the owners' actions on them. */
	final Ace ace;

	Gateway(StubServer server) {
		this.server = server;
		this.store = server.store;
		this.ace = new Ace(this, store);
	}

	/** Finished calls, oldest first. */
	public List<Call> calls() {
		synchronized (history) {
			return new ArrayList<>(history);
		}
	}

	/** The lines (calls) a user's registered softphones hold now. */
	public List<Line> lines(String userid) {
		List<Line> list = new ArrayList<>();
		for (Registration r : registrations.values()) {
			if (Store.str(r.user, "userid").equalsIgnoreCase(userid)) {
				list.addAll(r.lines.values());
			}
		}
		return list;
	}

	/** User ids with a registered softphone. */
	public List<String> registered() {
		List<String> list = new ArrayList<>();
		for (Registration r : registrations.values()) {
			list.add(Store.str(r.user, "userid"));
		}
		return list;
	}

	// ---- socket hooks (from ImSocket) ----

	boolean owns(WebSocket conn) {
		return open.contains(conn);
	}

	private final java.util.Set<WebSocket> open = ConcurrentHashMap.newKeySet();

	void opened(WebSocket conn) {
		open.add(conn);
	}

	/**
	 * A dropped socket keeps its calls for DETACH_GRACE_MS, as a gateway holds a session through a
	 * network change: a register on a new socket with the same session id takes them over; after
	 * that time they are hung up.
	 */
	synchronized void closed(WebSocket conn) {
		open.remove(conn);
		Registration reg = registrations.remove(conn);
		if (reg == null || reg.lines.isEmpty()) {
			return;
		}
		detached.put(reg.id, reg);
		timer.schedule(() -> {
			synchronized (this) {
				if (detached.remove(reg.id, reg)) {
					for (Line line : new ArrayList<>(reg.lines.values())) {
						end(line, 5, "hangup");
					}
				}
			}
		}, DETACH_GRACE_MS, TimeUnit.MILLISECONDS);
	}

	static final long DETACH_GRACE_MS = 30000;
	private final Map<String, Registration> detached = new ConcurrentHashMap<>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "gateway-timer");
		t.setDaemon(true);
		return t;
	});

	void message(WebSocket conn, ByteBuffer bytes) {
		message(conn, StandardCharsets.UTF_8.decode(bytes).toString());
	}

	synchronized void message(WebSocket conn, String text) {
		Element msg;
		try {
			msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			StubServer.log("gateway frame not XML: " + text);
			return;
		}
		String method = msg.getAttribute("method");
		if (method.equals("ping")) {
			send(conn, "<websoftphone method=\"pong\"/>");
			return;
		}
		if (method.equals("register")) {
			register(conn, Chat.child(msg, "name"), Chat.child(msg, "key"), Chat.child(msg, "softphonesessionid"), Chat.child(msg, "pushtoken"));
			return;
		}
		Registration reg = registrations.get(conn);
		if (reg == null || !reg.id.equals(Chat.child(msg, "id"))) {
			StubServer.log("gateway " + method + " from an unregistered socket: " + text);
			send(conn, "<websoftphone method=\"regstatus\"><id>" + StubServer.esc(Chat.child(msg, "id")) + "</id><status>3</status></websoftphone>");
			return;
		}
		String lineid = Chat.child(msg, "lineid");
		Line line = reg.lines.get(lineid);
		switch (method) {
			case "unregister":
				registrations.remove(conn);
				for (Line l : new ArrayList<>(reg.lines.values())) {
					end(l, 5, "hangup");
				}
				send(conn, "<websoftphone method=\"regstatus\"><id>" + reg.id + "</id><status>6</status></websoftphone>");
				break;
			case "regupdate":
				reg.pushToken = Chat.child(msg, "pushtoken");
				break;
			case "dnd":
				reg.dnd = "1".equals(Chat.child(msg, "status")) || "true".equalsIgnoreCase(Chat.child(msg, "status"));
				break;
			case "call":
				call(reg, lineid, Chat.child(msg, "number"), Chat.child(msg, "sdp"));
				break;
			case "pushcall":
				pushcall(reg, lineid, Chat.child(msg, "pushcallid"), Chat.child(msg, "sdp"));
				break;
			case "ringing":
				if (line != null && line.call != null && line.call.caller != null && line.call.callee == null) {
					status(line.call.caller, "1");
				}
				break;
			case "accept":
				accept(line, Chat.child(msg, "sdp"));
				break;
			case "reoffer":
				reoffer(reg, lineid, reg.lines.get(Chat.child(msg, "oldcallid")));
				break;
			case "reject":
				if (line != null) {
					reject(line);
				}
				break;
			case "hangup":
				if (line != null) {
					end(line, line.call != null && line.call.connected != 0 ? 5 : 4, "hangup");
				}
				break;
			case "hangupconf":
				for (Line l : new ArrayList<>(reg.lines.values())) {
					if (l.inConference) {
						end(l, 5, "hangup");
					}
				}
				break;
			case "hold":
			case "resume":
				if (line != null) {
					line.held = method.equals("hold");
					send(conn, "<websoftphone method=\"" + method + "Response\"><id>" + reg.id + "</id><lineid>"
							+ StubServer.esc(lineid) + "</lineid></websoftphone>");
				}
				break;
			case "mute":
			case "unmute":
				if (line != null) {
					line.muted = method.equals("mute");
				}
				break;
			case "dtmf":
				if (line != null) {
					line.digits.append(Chat.child(msg, "digit"));
					StubServer.log("dtmf " + Chat.child(msg, "digit") + " on " + lineid);
					if (line.digits.toString().endsWith(PARK_CODE) && line.call != null && line.call.connected != 0
							&& line.call.box.isEmpty() && line.call.device.isEmpty()) {
						park(line);
					} else if (line.digits.toString().endsWith(RECORD_CODE) && recordable(line.call)) {
						record(line);
					}
				}
				break;
			case "blindtransfer":
			case "forward":
				if (line != null) {
					transfer(line, Chat.child(msg, "number"), method.equals("forward"));
				}
				break;
			case "warmtransfer":
				if (line != null) {
					warmTransfer(line, reg.lines.get(Chat.child(msg, "tid")));
				}
				break;
			case "conferencejoin":
			case "conferenceleave":
				Line member = reg.lines.get(Chat.child(msg, "cid"));
				if (member != null && member.call != null && member.call.connected != 0) {
					member.inConference = method.equals("conferencejoin");
					send(conn, "<websoftphone method=\"" + (member.inConference ? "conferencesuccess" : "conferencehanguped")
							+ "\"><lineid>" + StubServer.esc(member.lineid) + "</lineid></websoftphone>");
				}
				break;
			case "fetchactivecalls":
				fetchActiveCalls(reg);
				break;
			case "recv_stat_status":
			case "ice_connection_status":
			case "conferencepause":
			case "conferenceunpause":
			case "conferencemute":
			case "conferenceunmute":
				break;
			default:
				StubServer.log("gateway method not served: " + method);
		}
	}

	// ---- registration ----

	private synchronized void register(WebSocket conn, String name, String key, String sessionId, String pushToken) {
		JsonObject user = userBySipName(name);
		if (user == null) {
			send(conn, "<websoftphone method=\"regstatus\"><id></id><status>4</status></websoftphone>");
			return;
		}
		Store.Session session = store.session(key, Store.str(user, "userid"));
		if (session == null) {
			send(conn, "<websoftphone method=\"regstatus\"><id></id><status>3</status></websoftphone>");
			return;
		}
		// A client that registers again on a new socket keeps its session id.
		String id = sessionId;
		for (Map.Entry<WebSocket, Registration> e : registrations.entrySet()) {
			if (e.getValue().id.equals(sessionId) && e.getValue().user != user) {
				id = "";
			}
		}
		if (detached.containsKey(sessionId) && detached.get(sessionId).user != user) {
			id = "";
		}
		if (id == null || id.isEmpty()) {
			id = "SP" + ids.incrementAndGet();
		}
		Registration reg = new Registration(id, user, conn);
		reg.pushToken = pushToken;
		List<Registration> earlier = new ArrayList<>();
		for (Map.Entry<WebSocket, Registration> e : new ArrayList<>(registrations.entrySet())) {
			if (e.getValue().id.equals(id) && e.getKey() != conn) {
				registrations.remove(e.getKey());
				earlier.add(e.getValue());
			}
		}
		Registration dropped = detached.remove(id);
		if (dropped != null && dropped.user == user) {
			earlier.add(dropped);
		}
		for (Registration old : earlier) {
			for (Line line : old.lines.values()) {
				line.reg = reg;
				reg.lines.put(line.lineid, line);
			}
		}
		registrations.put(conn, reg);
		send(conn, "<websoftphone method=\"regstatus\"><id>" + id + "</id><status>2</status></websoftphone>");
	}

	// ---- calls ----

	private void call(Registration reg, String lineid, String number, String sdp) {
		Line caller = new Line(reg, lineid);
		reg.lines.put(lineid, caller);
		Call call = new Call(String.valueOf(ids.incrementAndGet()), reg.user);
		call.caller = caller;
		call.offer = sdp;
		caller.call = call;
		calls.put(call.callid, call);
		status(caller, "Oncallid:" + call.callid);
		status(caller, "0");
		Line parked = parkedAt(reg.user, number);
		if (parked != null) {
			pickUp(caller, parked);
			return;
		}
		JsonObject box = voicemailBox(reg.user, number);
		if (box != null) {
			answerByBox(call, box);
			return;
		}
		JsonObject callee = userByNumber(reg.user, number);
		call.calleeUser = callee;
		if (callee == null) {
			StubServer.log("gateway call to " + number + ": no such number");
			fail(caller, "failed");
			return;
		}
		ring(call, callee, caller);
	}

	/** The voicemail system answers the caller at once; its side has no socket. */
	private void answerByBox(Call call, JsonObject box) {
		Line caller = call.caller;
		call.calleeUser = box;
		call.box = Store.str(box, "userid");
		call.callee = new Line(new Registration("VM" + ids.incrementAndGet(), box, null), "VM" + ids.incrementAndGet());
		call.callee.call = call;
		call.connected = System.currentTimeMillis();
		send(caller.reg.conn, "<websoftphone method=\"webrtcanswer\"><id>" + caller.reg.id + "</id><lineid>" + StubServer.esc(caller.lineid)
				+ "</lineid><uniqueid>" + call.callid + "</uniqueid><status>3</status><sdp><![CDATA[" + VOICEMAIL_SDP
				+ "]]></sdp></websoftphone>");
		status(caller, "3");
	}

	/** The answer of the voicemail system: one audio line. */
	static final String VOICEMAIL_SDP = "{\"type\":\"answer\",\"sdp\":\"v=0\\r\\no=- 1 1 IN IP4 127.0.0.1\\r\\ns=voicemail\\r\\n"
			+ "t=0 0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\nc=IN IP4 127.0.0.1\\r\\na=rtpmap:111 opus/48000/2\\r\\na=sendrecv\\r\\n\"}";

	/**
	 * The voicemail box a number dials: "mwi-" and the extension of a user of the caller's company
	 * (the client's voicemail key), or *98 for the caller's own box; else null.
	 */
	JsonObject voicemailBox(JsonObject from, String number) {
		String n = number.trim();
		if (n.equals("*98")) {
			return from;
		}
		if (!n.toLowerCase().startsWith("mwi-") || n.length() == 4) {
			return null;
		}
		JsonObject box = userByNumber(from, n.substring(4));
		return box != null && !Store.str(box, "extension").isEmpty() ? box : null;
	}

	/** Offers the call to every registration of the user; with none, pushes it to the user's device, else fails the call. */
	private void ring(Call call, JsonObject callee, Line from) {
		String display = Store.str(from.reg.user, "firstname") + " " + Store.str(from.reg.user, "lastname")
				+ "(" + number(from.reg.user) + ")";
		for (Registration r : registrations.values()) {
			if (r.user != callee || r.dnd) {
				continue;
			}
			Line line = new Line(r, "L" + ids.incrementAndGet());
			line.call = call;
			r.lines.put(line.lineid, line);
			call.ringing.add(line);
			send(r.conn, "<websoftphone method=\"webrtcoffer\"><id>" + r.id + "</id><lineid>" + line.lineid
					+ "</lineid><caller>" + StubServer.esc(display.trim()) + "</caller><uniqueid>" + call.callid
					+ "</uniqueid><iscalleriddisplay>1</iscalleriddisplay><sdp><![CDATA[" + call.offer + "]]></sdp></websoftphone>");
		}
		String userid = Store.str(callee, "userid");
		if (call.ringing.isEmpty() && !registered().contains(userid) && server.settings.pushToken(userid) != null) {
			// The app is away: its device is told by push, and its pushed line rings until it answers (pushcall).
			Map<String, String> push = server.push.call(Store.str(from.reg.user, "userid"), userid);
			push.put("callid", call.callid);
			Line pushed = new Line(new Registration("PUSH" + ids.incrementAndGet(), callee, null), push.get("lineid"));
			pushed.call = call;
			call.ringing.add(pushed);
		} else if (call.ringing.isEmpty()) {
			StubServer.log("gateway call to " + userid + ": not registered");
			fail(from, "failed");
		}
	}

	/**
	 * A pushed call answered: the app's new line (pushcall, naming the pushed line id as
	 * pushcallid) takes the pushed line's place, is accepted with the app's SDP (the caller is
	 * told) and answered with the caller's. A pushed line no longer ringing fails the new line.
	 */
	private void pushcall(Registration reg, String lineid, String pushed, String sdp) {
		for (Call call : calls.values()) {
			for (Line line : new ArrayList<>(call.ringing)) {
				if (line.reg.conn == null && line.reg.user == reg.user && line.lineid.equals(pushed)) {
					line.reg = reg;
					line.lineid = lineid;
					accept(line, sdp);
					reoffer(reg, lineid, line);
					return;
				}
			}
		}
		status(new Line(reg, lineid), "6");
	}

	private void accept(Line line, String sdp) {
		if (line == null || line.call == null || line.call.callee != null || !line.call.ringing.contains(line)) {
			return;
		}
		Call call = line.call;
		call.callee = line;
		call.answer = sdp;
		call.connected = System.currentTimeMillis();
		for (Line other : new ArrayList<>(call.ringing)) {
			if (other != line) {
				other.reg.lines.remove(other.lineid);
				status(other, "4");
			}
		}
		call.ringing.clear();
		ace.event(call, 2, 1);
		if (recordable(call)) {
			ace.softphoneEvent(call, call.caller, 2, 1);
			ace.softphoneEvent(call, call.callee, 2, 1);
		}
		send(call.caller.reg.conn, "<websoftphone method=\"webrtcanswer\"><id>" + call.caller.reg.id + "</id><lineid>"
				+ StubServer.esc(call.caller.lineid) + "</lineid><uniqueid>" + call.callid + "</uniqueid><status>3</status><sdp><![CDATA["
				+ sdp + "]]></sdp></websoftphone>");
		status(call.caller, "3");
		status(line, "3");
		if (call.answered != null) {
			call.answered.run();
		}
	}

	/**
	 * A client's new leg of a connected call after a network change (reoffer, naming the old line
	 * id): the old line takes the new line id and is answered with the other side's SDP (for a
	 * caller, the answer it had: the callee's, the voicemail box's or the parked side's). A line
	 * that is gone or not connected fails the new one.
	 */
	private void reoffer(Registration reg, String lineid, Line old) {
		if (old == null || old.call == null || old.call.connected == 0) {
			status(new Line(reg, lineid), "6");
			return;
		}
		Call call = old.call;
		reg.lines.remove(old.lineid);
		old.lineid = lineid;
		reg.lines.put(lineid, old);
		String sdp = old != call.caller ? call.offer : call.answer != null ? call.answer : call.box.isEmpty() ? PARKED_SDP : VOICEMAIL_SDP;
		send(reg.conn, "<websoftphone method=\"webrtcanswer\"><id>" + reg.id + "</id><lineid>" + StubServer.esc(lineid)
				+ "</lineid><uniqueid>" + call.callid + "</uniqueid><status>3</status><sdp><![CDATA[" + sdp + "]]></sdp></websoftphone>");
	}

	/** A callee declines one ringing line; the caller's attempt fails once no line rings. */
	private void reject(Line line) {
		Call call = line.call;
		if (call == null) {
			line.reg.lines.remove(line.lineid);
			return;
		}
		if (line == call.caller || line == call.callee) {
			end(line, call.connected != 0 ? 5 : 4, line == call.caller ? "cancel" : "reject");
			return;
		}
		line.reg.lines.remove(line.lineid);
		call.ringing.remove(line);
		if (call.ringing.isEmpty()) {
			fail(call.caller, "reject");
		}
	}

	/** The caller's attempt fails (status 6): nobody to ring, or every callee declined. */
	private void fail(Line caller, String reason) {
		status(caller, "6");
		end(caller, 4, reason);
	}

	/**
	 * Ends the call that the line is part of. The line's own side is closed silently (the client
	 * already knows); every other line of the call gets the status given.
	 */
	private void end(Line line, int statusToOthers, String reason) {
		line.reg.lines.remove(line.lineid);
		Call call = line.call;
		if (call == null || call.ended != 0) {
			return;
		}
		call.ended = System.currentTimeMillis();
		call.endReason = reason;
		if (parked.remove(call.parkNumber, line)) {
			parkEvent(call, 0); // a parked party hung up: its park number is free again
		}
		List<Line> others = new ArrayList<>(call.ringing);
		if (call.caller != null) {
			others.add(call.caller);
		}
		if (call.callee != null) {
			others.add(call.callee);
		}
		for (Line other : others) {
			if (other != line) {
				other.reg.lines.remove(other.lineid);
				status(other, String.valueOf(statusToOthers));
				if (other.hungUp != null) {
					other.hungUp.run();
				}
			}
		}
		call.ringing.clear();
		calls.remove(call.callid);
		finished(call);
		ace.event(call, call.connected != 0 ? 2 : 1, 0);
		callEvents(call);
	}

	/**
	 * Blind transfer (or forward of a ringing call): the line's party leaves, the other party is put
	 * through to the number (a user, or a voicemail box).
	 */
	private void transfer(Line line, String number, boolean forward) {
		Call call = line.call;
		if (call == null) {
			return;
		}
		JsonObject box = voicemailBox(line.reg.user, number);
		JsonObject target = userByNumber(line.reg.user, number);
		Line remaining = line == call.caller ? call.callee : call.caller;
		if (forward && line != call.caller && call.callee == null) {
			// A ringing call sent on: the caller is told, the callee's line is dropped.
			send(call.caller.reg.conn, "<websoftphone method=\"onCallForward\"><lineid>" + StubServer.esc(call.caller.lineid)
					+ "</lineid><referto>" + StubServer.esc(number) + "</referto></websoftphone>");
			reject(line);
			return;
		}
		if (remaining == null || (target == null && box == null)) {
			StubServer.log("gateway transfer to " + number + " not possible");
			return;
		}
		// The transferor's leg is hung up (status 5 to it); the remaining party keeps its line.
		line.reg.lines.remove(line.lineid);
		call.ended = System.currentTimeMillis();
		call.endReason = "transfer";
		calls.remove(call.callid);
		finished(call);
		ace.event(call, 2, 0);
		callEvents(call);
		status(line, "5");
		// The remaining party's leg rings the target as a new call, on the same line of its client.
		Call next = new Call(String.valueOf(ids.incrementAndGet()), remaining.reg.user);
		next.caller = remaining;
		next.offer = remaining != call.caller || call.offer == null || call.offer.isEmpty() ? TRANSFER_SDP : call.offer;
		next.calleeUser = target;
		remaining.call = next;
		remaining.reg.lines.put(remaining.lineid, remaining);
		calls.put(next.callid, next);
		status(remaining, "Oncallid:" + next.callid);
		if (box != null) {
			answerByBox(next, box);
		} else {
			ring(next, target, remaining);
		}
	}

	/**
	 * The PBX's offer for a party that has none of its own to hand on (a transferred party that answered
	 * the call, or a desk phone, also a click-to-call's): one audio line both ways, as its monitor offer.
	 */
	static final String TRANSFER_SDP = Gateway.MONITOR_SDP.replace("s=monitor", "s=transfer").replace("a=sendonly", "a=sendrecv");

	/** Warm transfer: the user's two calls are joined and the user leaves both. */
	private void warmTransfer(Line first, Line second) {
		if (first == null || second == null || first.call == null || second.call == null
				|| first.call.connected == 0 || second.call.connected == 0) {
			return;
		}
		Line a = first == first.call.caller ? first.call.callee : first.call.caller;
		Line b = second == second.call.caller ? second.call.callee : second.call.caller;
		first.reg.lines.remove(first.lineid);
		second.reg.lines.remove(second.lineid);
		for (Call c : new Call[]{first.call, second.call}) {
			c.ended = System.currentTimeMillis();
			c.endReason = "transfer";
			calls.remove(c.callid);
			finished(c);
			ace.event(c, 2, 0);
			callEvents(c);
		}
		Call joined = new Call(String.valueOf(ids.incrementAndGet()), a.reg.user);
		joined.caller = a;
		joined.callee = b;
		joined.calleeUser = b.reg.user;
		joined.connected = System.currentTimeMillis();
		a.call = joined;
		b.call = joined;
		calls.put(joined.callid, joined);
		status(a, "Oncallid:" + joined.callid);
		status(b, "Oncallid:" + joined.callid);
		status(first, "5");
		status(second, "5");
	}

	/**
	 * The call is over: kept in the history; a recording still running on it stops and is stored;
	 * a caller in another user's voicemail box has left a message there.
	 */
	private void finished(Call call) {
		history.add(call);
		if (!call.box.isEmpty() && call.callerUser != call.calleeUser) {
			server.voicemail.leave(call.box, call.caller(), (int) call.duration());
		}
		for (Line side : new Line[]{call.caller, call.callee}) {
			if (side != null && side.call == call && side.recordingSince != 0) {
				storeRecording(side, call);
			}
		}
	}

	// ---- call recording ----

	/** The feature code that starts or stops recording a call (sent as DTMF). */
	static final String RECORD_CODE = "*5";

	/** A connected call between two softphones (not a voicemail box, desk phone or parked party). */
	private static boolean recordable(Call call) {
		return call != null && call.connected != 0 && call.ended == 0 && call.box.isEmpty() && call.device.isEmpty()
				&& call.caller != null && call.callee != null && call.caller.reg.conn != null && call.callee.reg.conn != null;
	}

	/** *5: this side's recording of the call starts, or stops and is stored; the user is told (798 event 5). */
	private void record(Line line) {
		Call call = line.call;
		if (line.recordingSince == 0) {
			line.recordingSince = System.currentTimeMillis();
			ace.softphoneEvent(call, line, 5, 1);
		} else {
			storeRecording(line, call);
			ace.softphoneEvent(call, line, 5, 0);
		}
	}

	private void storeRecording(Line line, Call call) {
		long since = line.recordingSince;
		line.recordingSince = 0;
		long end = call.ended != 0 ? call.ended : System.currentTimeMillis();
		int seconds = (int) Math.max(1, (end - since + 500) / 1000);
		boolean outbound = line == call.caller;
		try {
			server.communications.addRecording(line.reg.user, outbound ? 1 : 3, call.caller(), call.callee(), since, seconds);
		} catch (java.io.IOException e) {
			StubServer.log("recording of call " + call.callid + " not stored: " + e);
		}
	}

	// ---- call park ----

	/** The feature code that parks the other party of a call (sent as DTMF). */
	static final String PARK_CODE = "*68";
	/** Seconds a parked call waits for a pickup before the PBX hangs it up. */
	static final int PARK_TIMEOUT = 120;
	/** Parked parties by park number ("71".."79"; the client picks up a two-digit number). */
	private final Map<String, Line> parked = new ConcurrentHashMap<>();

	/**
	 * *68 on a connected call (or ACE event 11 on a desk phone's): the other party waits on the first free park number and the
	 * parking user's leg is hung up (status 5 to it). The company's users are told on the IM
	 * socket (797, Status 1) and again when the call is picked up or given up (Status 0).
	 */
	private void park(Line line) {
		Call call = line.call;
		Line other = line == call.caller ? call.callee : call.caller;
		String number = freeParkNumber();
		if (other == null || number == null) {
			StubServer.log("gateway park not possible on " + line.lineid);
			return;
		}
		line.reg.lines.remove(line.lineid);
		call.ended = System.currentTimeMillis();
		call.endReason = "park";
		calls.remove(call.callid);
		finished(call);
		ace.event(call, 2, 0);
		callEvents(call);
		status(line, "5");
		holdParked(other, call.offer, line.reg.user, number);
	}

	/** The first free park number, or null. */
	private String freeParkNumber() {
		for (int i = 1; i <= 9; i++) {
			if (!parked.containsKey("7" + i)) {
				return "7" + i;
			}
		}
		return null;
	}

	/**
	 * *68 on a call on the SIP server: its other party, a phone kept there, waits on a park number
	 * as a line of a registration with no socket. Returns the number, or null when none is free.
	 */
	synchronized String parkSip(JsonObject parker, JsonObject party) {
		String number = freeParkNumber();
		if (number != null) {
			Registration side = new Registration("SIP" + ids.incrementAndGet(), party, null);
			Line line = new Line(side, "S" + ids.incrementAndGet());
			side.lines.put(line.lineid, line);
			holdParked(line, "", parker, number);
		}
		return number;
	}

	/**
	 * A SIP client dials a park number: the parked party is put through to the SIP user, on a line
	 * with no socket whose hungUp the SIP server sets. Returns that line, or null when nobody waits there.
	 */
	synchronized Line pickUpSip(JsonObject user, String number) {
		Line waiting = parkedAt(user, number);
		if (waiting == null) {
			return null;
		}
		Call call = lineCall("SIP", "S", user, null, "");
		pickUp(call.caller, waiting);
		return call.caller;
	}

	/** The SIP side of a picked-up call hangs up. */
	synchronized void hangUp(Line line) {
		end(line, 5, "hangup");
	}

	/** The party waits on the park number until a colleague picks it up, it hangs up or PARK_TIMEOUT passes. */
	private void holdParked(Line other, String offer, JsonObject parkedBy, String number) {
		Call waiting = new Call(String.valueOf(ids.incrementAndGet()), other.reg.user);
		waiting.caller = other;
		waiting.offer = offer;
		waiting.parkedBy = parkedBy;
		waiting.parkNumber = number;
		other.call = waiting;
		other.held = true;
		calls.put(waiting.callid, waiting);
		parked.put(number, other);
		parkEvent(waiting, 1);
		String slot = number;
		timer.schedule(() -> {
			synchronized (this) {
				if (parked.remove(slot, other)) {
					parkEvent(waiting, 0);
					end(other, 5, "park timeout");
					status(other, "5");
				}
			}
		}, PARK_TIMEOUT, TimeUnit.SECONDS);
	}

	/** The parked party at this number, for a colleague of the same company; else null. */
	private Line parkedAt(JsonObject user, String number) {
		Line line = parked.get(number.trim());
		return line != null && store.colleagues(user).contains(line.call.callerUser) ? line : null;
	}

	/** A colleague dials the park number: connected at once with the parked party. */
	private void pickUp(Line picker, Line waiting) {
		parked.remove(waiting.call.parkNumber);
		Call held = waiting.call;
		held.ended = System.currentTimeMillis();
		held.endReason = "picked up";
		calls.remove(held.callid);
		parkEvent(held, 0);
		Call call = picker.call;
		call.calleeUser = waiting.reg.user;
		call.callee = waiting;
		call.connected = System.currentTimeMillis();
		waiting.call = call;
		waiting.held = false;
		send(picker.reg.conn, "<websoftphone method=\"webrtcanswer\"><id>" + picker.reg.id + "</id><lineid>" + StubServer.esc(picker.lineid)
				+ "</lineid><uniqueid>" + call.callid + "</uniqueid><status>3</status><sdp><![CDATA[" + PARKED_SDP
				+ "]]></sdp></websoftphone>");
		status(picker, "3");
		status(waiting, "Oncallid:" + call.callid);
		status(waiting, "3");
	}

	/** The answer for a picked-up call: the parked side's audio as the PBX bridges it. */
	static final String PARKED_SDP = VOICEMAIL_SDP.replace("s=voicemail", "s=park");

	private void parkEvent(Call waiting, int status) {
		String frame = "<Message id=\"797\"><XMLChatter><Caller>" + StubServer.esc(number(waiting.callerUser))
				+ "</Caller><Callee>" + StubServer.esc(Store.str(waiting.parkedBy, "userid")) + "</Callee><CallId>" + waiting.callid
				+ "</CallId><Event>" + status + "</Event><Time>" + waiting.start / 1000 + "</Time><CallType>2</CallType><Status>"
				+ status + "</Status><TimeSec>" + (System.currentTimeMillis() - waiting.start) / 1000 + "</TimeSec><ParkNumber>"
				+ waiting.parkNumber + "</ParkNumber><ParkTimeOut>" + PARK_TIMEOUT + "</ParkTimeOut><CallToken>T" + waiting.callid
				+ "</CallToken><Cnam>" + StubServer.esc(Store.str(waiting.callerUser, "firstname") + " " + Store.str(waiting.callerUser, "lastname"))
				+ "</Cnam><iscalleriddisplay>1</iscalleriddisplay></XMLChatter></Message>";
		for (JsonObject colleague : store.colleagues(waiting.parkedBy)) {
			sendImNow(colleague, frame);
		}
	}

	// ---- click-to-call (mediator origin webcallbackcall) ----

	/**
	 * Click-to-call: the PBX rings the phone the user picked (phonetype 2 / 3: the user's IP phone
	 * 1 / 2 as named under "phones" in users.json; 5: the PSTN number given as caller), which is
	 * taken as picked up at once, then puts it through to callee as a call from the user, ringing
	 * the callee's softphones with TRANSFER_SDP (a park number: connected at once with the parked party). Reply: status 1 with the call id, else status 0 and why.
	 */
	synchronized void callback(StubServer.Req req, HttpResponse response, JsonObject user) {
		String type = req.param("phonetype");
		JsonObject phones = user.has("phones") ? user.getAsJsonObject("phones") : new JsonObject();
		String device = type.equals("2") ? Store.str(phones, "ip1") : type.equals("3") ? Store.str(phones, "ip2")
				: type.equals("5") ? req.param("caller") : "";
		Line waiting = parkedAt(user, req.param("callee"));
		JsonObject callee = waiting != null ? waiting.reg.user : userByNumber(user, req.param("callee"));
		String error = device.isEmpty() ? "phone not registered" : callee == null ? "no such number" : "";
		if (error.isEmpty()) {
			Call call = lineCall("DEV", "D", user, callee, TRANSFER_SDP);
			call.device = device;
			call.number = req.param("callee");
			call.phoneType = Ace.phoneType(type);
			if (waiting == null) {
				ring(call, callee, call.caller);
			}
			if (call.ended == 0) {
				callbacks.add(call);
				ace.event(call, 1, 1);
				if (waiting != null) {
					pickUp(call.caller, waiting);
					ace.event(call, 2, 1);
				}
				StubServer.xml(response, "<response><status>1</status><callid>" + call.callid + "</callid></response>");
				return;
			}
			error = "not reachable";
		}
		StubServer.log("click-to-call from " + Store.str(user, "userid") + " to " + req.param("callee") + ": " + error);
		StubServer.xml(response, "<response><status>0</status><reason>" + error + "</reason></response>");
	}

	private final List<Call> callbacks = Collections.synchronizedList(new ArrayList<>());

	/** The PBX's offer for a monitor call: one audio line it only sends on (the supervisor listens). */
	static final String MONITOR_SDP = "{\"type\":\"offer\",\"sdp\":\"v=0\\r\\no=- 1 1 IN IP4 127.0.0.1\\r\\ns=monitor\\r\\n"
			+ "t=0 0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\nc=IN IP4 127.0.0.1\\r\\na=ice-ufrag:Mon1\\r\\na=ice-pwd:Mon1Mon1Mon1Mon1Mon1Mon1\\r\\n"
			+ "a=setup:actpass\\r\\na=mid:0\\r\\na=sendonly\\r\\na=rtcp-mux\\r\\na=rtpmap:111 opus/48000/2\\r\\n"
			+ "a=candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0\\r\\n\"}";

	/**
	 * A call the PBX places to the supervisor's soft phones from the monitored user's side, which
	 * has no socket (ULM's persistent monitor). Returns the ringing call, or null when the
	 * supervisor has no soft phone registered.
	 */
	synchronized Call monitorCall(JsonObject monitored, JsonObject supervisor, Runnable answered) {
		Call call = lineCall("MON", "M", monitored, supervisor, MONITOR_SDP);
		call.answered = answered;
		ring(call, supervisor, call.caller);
		return call.ended == 0 ? call : null;
	}

	/** A call from the user to callee on a line of a registration the server holds itself (a desk phone, a monitor side). */
	private Call lineCall(String registration, String line, JsonObject user, JsonObject callee, String offer) {
		Registration side = new Registration(registration + ids.incrementAndGet(), user, null);
		Line from = new Line(side, line + ids.incrementAndGet());
		side.lines.put(from.lineid, from);
		Call call = new Call(String.valueOf(ids.incrementAndGet()), user);
		call.caller = from;
		call.calleeUser = callee;
		call.offer = offer;
		from.call = call;
		calls.put(call.callid, call);
		return call;
	}

	/** Calls placed by click-to-call, oldest first. */
	public List<Call> callbacks() {
		synchronized (callbacks) {
			return new ArrayList<>(callbacks);
		}
	}

	/**
	 * ACE: the user acts on a call of one of the user's desk phones (event 1 hold / resume by
	 * subevent 1 / 2, 2 mute / unmute by subevent 1 / 2, 3 mobile call to preference subevent (moveCall),
	 * 4 hang up, 5 record / stop by subevent 1 / 2 (stored as a softphone's *5 recording), 6 blind transfer
	 * to subevent, 7 supervised transfer of the two calls "a|b" (joined as a softphone's warm transfer),
	 * 10 answer, 11 park (as *68)). Returns why it could not be done, empty when done.
	 */
	synchronized String deskPhoneAction(JsonObject user, String callid, String event, String subevent) {
		String[] pair = callid.split("\\|");
		Call call = deskCall(user, pair[0]);
		if (call == null) {
			return "no such desk phone call";
		}
		Line line = call.caller;
		switch (event) {
			case "3":
				return call.connected == 0 ? "not connected" : moveCall(user, call, subevent);
			case "5":
				if (call.connected == 0 || subevent.equals("1") == line.recording()) {
					return "cannot record: " + (line.recording() ? "recording" : "not recording");
				}
				if (line.recording()) {
					storeRecording(line, call);
				} else {
					line.recordingSince = System.currentTimeMillis();
				}
				ace.event(call, 5, line.recording() ? 1 : 0);
				return "";
			case "7":
				Call other = pair.length == 2 ? deskCall(user, pair[1]) : null;
				if (other == null || call.connected == 0 || other.connected == 0) {
					return "cannot join " + callid;
				}
				warmTransfer(line, other.caller);
				return "";
			case "11":
				if (call.connected == 0 || freeParkNumber() == null) {
					return "cannot park";
				}
				park(line);
				return "";
			case "1":
				if (call.connected == 0) {
					return "not connected";
				}
				line.held = subevent.equals("1");
				ace.event(call, 3, line.held ? 1 : 0);
				return "";
			case "2":
				line.muted = subevent.equals("1");
				ace.event(call, 4, line.muted ? 1 : 0);
				return "";
			case "4":
				end(line, call.connected != 0 ? 5 : 4, call.connected != 0 ? "hangup" : "cancel");
				return "";
			case "6":
				if (call.connected == 0 || userByNumber(user, subevent) == null) {
					return "cannot transfer to " + subevent;
				}
				transfer(line, subevent, false);
				return "";
			case "10":
				return call.connected != 0 ? "" : "not ringing on the desk phone";
			default:
				return "event " + event + " not served";
		}
	}

	/** A live call of one of the user's desk phones (or the mobile it moved to), else null. */
	private Call deskCall(JsonObject user, String callid) {
		Call call = calls.get(callid);
		return call == null || call.device.isEmpty() || call.callerUser != user ? null : call;
	}

	/**
	 * Mobile call: the call goes on at the phone that the user's mobile-call preference of that
	 * number names (softphonesettings mpreferences_star1..4). The product's soft phone ("Streams
	 * Soft Phone"): the other party rings the user's soft phones, as a blind transfer to the user;
	 * "Voicemail": the other party is put into the user's box; a desk phone of the user's (by its
	 * name under "phones") or "Mobile" (the user's mobile phone, else cell number, ACE phonetype 4):
	 * the phone is taken as picked up at once, and the user's apps are told the call left the one
	 * phone (event 2 state 0) and rings and is connected on the other.
	 */
	private String moveCall(JsonObject user, Call call, String star) {
		JsonObject settings = store.mobileSettings(user);
		String name = Store.str(settings.getAsJsonObject("softphonesettings").getAsJsonObject("settings"), "mpreferences_star" + star);
		String product = Store.str(settings.getAsJsonObject("generalsettings").getAsJsonObject("settings"), "PRODUCTNAME");
		JsonObject phones = user.has("phones") ? user.getAsJsonObject("phones") : new JsonObject();
		if (name.equals(product + " Soft Phone") || name.equals("Voicemail")) {
			transfer(call.caller, name.equals("Voicemail") ? "*98" : number(user), false);
			return "";
		}
		boolean mobile = name.equals("Mobile");
		String device = !mobile ? name : phones.has("mobile") ? Store.str(phones, "mobile") : Store.str(user, "cellphone");
		int type = mobile ? 4 : name.equals(Store.str(phones, "ip1")) ? 1 : name.equals(Store.str(phones, "ip2")) ? 2 : 0;
		if (type == 0 || device.isEmpty() || device.equals(call.device)) {
			return "no other phone for mobile call preference " + star + ": " + name;
		}
		ace.event(call, 2, 0);
		call.device = device;
		call.phoneType = type;
		ace.event(call, 1, 1);
		ace.event(call, 2, 1);
		return "";
	}

	private void fetchActiveCalls(Registration reg) {
		List<Line> live = new ArrayList<>();
		for (Line l : reg.lines.values()) {
			if (l.call != null && l.call.ended == 0) {
				live.add(l);
			}
		}
		if (live.isEmpty()) {
			send(reg.conn, "<websoftphone method=\"noactivecalls\"><id>" + reg.id + "</id></websoftphone>");
			return;
		}
		for (int i = 0; i < live.size(); i++) {
			send(reg.conn, "<websoftphone method=\"activecalls\"><id>" + reg.id + "</id><lineid>" + StubServer.esc(live.get(i).lineid)
					+ "</lineid><done>" + (i == live.size() - 1 ? 1 : 0) + "</done></websoftphone>");
		}
	}

	// ---- call events on the IM socket ----

	private void callEvents(Call call) {
		if (call.calleeUser == null) {
			return;
		}
		String start = utc(call.start);
		String end = utc(call.ended);
		String connect = call.connected == 0 ? "" : utc(call.connected);
		String common = "<caller>" + StubServer.esc(Store.str(call.callerUser, "userid")) + "</caller><callee>"
				+ StubServer.esc(Store.str(call.calleeUser, "userid")) + "</callee><callid>" + call.callid + "</callid><starttime>"
				+ start + "</starttime><endtime>" + end + "</endtime><duration>" + call.duration() + "</duration>";
		sendIm(call.callerUser, "<Message id=\"522\"><smsgid>" + ids.incrementAndGet() + "</smsgid><calltype>1</calltype>"
				+ common + (connect.isEmpty() ? "" : "<connecttime>" + connect + "</connecttime>") + "</Message>");
		if (!call.box.isEmpty()) {
			return; // the voicemail system keeps no call log
		}
		if (call.connected != 0) {
			sendIm(call.calleeUser, "<Message id=\"522\"><smsgid>" + ids.incrementAndGet() + "</smsgid><calltype>2</calltype>"
					+ common + "<connecttime>" + connect + "</connecttime></Message>");
		} else {
			sendIm(call.calleeUser, "<Message id=\"523\"><smsgid>" + ids.incrementAndGet() + "</smsgid>" + common + "</Message>");
		}
	}

	private static String utc(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	// ---- helpers ----

	private void status(Line line, String status) {
		send(line.reg.conn, "<websoftphone method=\"callstatus\"><id>" + line.reg.id + "</id><lineid>" + StubServer.esc(line.lineid)
				+ "</lineid><status>" + status + "</status></websoftphone>");
	}

	/**
	 * Sends an IM frame to every IM socket signed in as this user; with none open, the frame waits
	 * for the user's next IM sign-in (imSignedIn), as pending events do.
	 */
	void sendIm(JsonObject user, String frame) {
		if (!sendImNow(user, frame)) {
			pendingIm.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> new ArrayList<>()).add(frame);
		}
	}

	/** Sends an IM frame to the IM sockets signed in as this user now; false when there is none. */
	boolean sendImNow(JsonObject user, String frame) {
		boolean sent = false;
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = open.contains(conn) ? null : conn.getAttachment();
			if (s != null && s.user == user && conn.isOpen()) {
				conn.send(frame);
				sent = true;
			}
		}
		return sent;
	}

	private final Map<String, List<String>> pendingIm = new ConcurrentHashMap<>();

	/** From ImSocket once a user's IM socket has signed in: hands on the call events that waited. */
	synchronized void imSignedIn(WebSocket conn, JsonObject user) {
		List<String> frames = pendingIm.remove(Store.str(user, "userid").toLowerCase());
		if (frames != null) {
			for (String frame : frames) {
				conn.send(frame);
			}
		}
	}

	/** A frame to a line on a phone that is not on this gateway (a desk phone: conn null) goes nowhere. */
	private void send(WebSocket conn, String frame) {
		if (conn != null && conn.isOpen()) {
			conn.send(frame);
		}
	}

	/** The number others dial for this user: the extension, else the user id. */
	static String number(JsonObject user) {
		String ext = Store.str(user, "extension");
		return ext.isEmpty() ? Store.str(user, "userid") : ext;
	}

	static String sipName(String name) {
		return name.replace('@', '-').replace('.', '-');
	}

	JsonObject userBySipName(String name) {
		for (JsonObject u : store.users.values()) {
			if (sipName(Store.str(u, "userid")).equalsIgnoreCase(name) || sipName(Store.str(u, "email")).equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	/** A colleague by extension, user id, e-mail (SIP-formatted too), DID or cell number. */
	JsonObject userByNumber(JsonObject from, String number) {
		String n = number.trim();
		if (n.isEmpty()) {
			return null;
		}
		String digits = n.replaceAll("[^0-9]", "");
		for (JsonObject u : store.colleagues(from)) {
			for (String key : new String[]{"userid", "email"}) {
				String v = Store.str(u, key);
				if (!v.isEmpty() && (v.equalsIgnoreCase(n) || sipName(v).equalsIgnoreCase(n))) {
					return u;
				}
			}
			for (String key : new String[]{"extension", "did", "cellphone"}) {
				String v = Store.str(u, key).replaceAll("[^0-9]", "");
				if (!v.isEmpty() && v.equals(digits)) {
					return u;
				}
			}
		}
		return null;
	}
}
