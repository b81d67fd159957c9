/*
 * Part of the small replacement of the service's servers (see StubServer): the data payloads the
 * service hands to Firebase Cloud Messaging for a user's device, one per push type, as
 * streams/FCMIntentService reads them (every value a string; "type" names the push and
 * "pushuser" the user it is for). Google's servers are not reached: a test plays Firebase's part
 * by putting a payload into a RemoteMessage and handing it to the app's messaging service. The
 * server's own instance (StubServer.push) builds the gateway's call pushes to an app that is away.
 * Payloads are built from the server's data: users and teams from users.json, conversation ids
 * as Chat computes them, and server ids (smsgid, call and line ids) from one counter here. Every
 * payload built is kept in sent(), in order. For the IM socket jobs it also tells whether a
 * user is signed in on the IM socket and can drop a user's IM sockets from the server's side,
 * and likewise for the softphone gateway; it can change a user's softphone settings.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public final class Push {

	private final StubServer server;
	private final Store store;
	private final AtomicLong nextId = new AtomicLong(5000);
	private final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

	public Push(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** Every payload built so far, oldest first. */
	public List<Map<String, String>> sent() {
		return new ArrayList<>(sent);
	}

	/** A new server id (as used for smsgid, callid and lineid). */
	public String nextId() {
		return "" + nextId.incrementAndGet();
	}

	/** A 1:1 text message (msgtype 0) from one user to another. */
	public Map<String, String> chat(String from, String to, String text) {
		Map<String, String> p = base("groupchat", to);
		p.put("msgtype", "0");
		p.put("smsgid", nextId());
		p.put("fromuser", userid(from));
		p.put("sid", "" + server.chat().directSid(from, to));
		p.put("tname", userid(from));
		p.put("direct", "1");
		p.put("msg", text);
		p.put("sfid", "4");
		p.put("teamaccess", "0");
		p.put("role", "0");
		return p;
	}

	/** A team text message (msgtype 0) to one member of the team. */
	public Map<String, String> teamChat(String from, String team, String to, String text) {
		long sid = server.chat().teamSid(team);
		if (sid <= 0 || !containsIgnoreCase(server.chat().teamMembers(sid), to)) {
			throw new IllegalArgumentException(to + " is no member of team " + team);
		}
		Map<String, String> p = base("groupchat", to);
		p.put("msgtype", "0");
		p.put("smsgid", nextId());
		p.put("fromuser", userid(from));
		p.put("sid", "" + sid);
		p.put("tname", team);
		p.put("direct", "0");
		p.put("msg", text);
		p.put("sfid", "4");
		p.put("teamaccess", "0");
		p.put("role", "0");
		return p;
	}

	/** A read mark: the user's messages in the conversation up to smsgid were read elsewhere. */
	public Map<String, String> read(String to, String sid, String smsgid) {
		Map<String, String> p = base("readmsg", to);
		p.put("sid", sid);
		p.put("readsmsgid", smsgid);
		return p;
	}

	/** A message edited by its sender. */
	public Map<String, String> update(String to, String sid, String smsgid, String text) {
		Map<String, String> p = base("updatemsg", to);
		p.put("sid", sid);
		p.put("orgsmsgid", smsgid);
		p.put("msg", text);
		return p;
	}

	/** A message deleted by its sender. */
	public Map<String, String> delete(String to, String sid, String smsgid) {
		Map<String, String> p = base("deletemsg", to);
		p.put("sid", sid);
		p.put("orgsmsgid", smsgid);
		return p;
	}

	/** A call to the user's extension that nobody answered; sid "0" for a caller that is no CNAM entry. */
	public Map<String, String> missedCall(String caller, String to) {
		Map<String, String> p = base("missedcall", to);
		JsonObject from = store.user(caller);
		p.put("smsgid", nextId());
		p.put("sid", "0");
		p.put("caller", from == null ? caller : Store.str(from, "extension"));
		p.put("cnam", from == null ? "" : (Store.str(from, "firstname") + " " + Store.str(from, "lastname")).trim());
		p.put("callid", nextId());
		p.put("starttime", utc(System.currentTimeMillis() - 30000));
		p.put("endtime", utc(System.currentTimeMillis()));
		p.put("duration", "0");
		p.put("sfid", "4");
		p.put("mute", "0");
		return p;
	}

	/** A voicemail left for the user. */
	public Map<String, String> voicemail(String caller, String to) {
		Map<String, String> p = base("voicemail", to);
		JsonObject from = store.user(caller);
		p.put("smsgid", nextId());
		p.put("fromuser", from == null ? caller : Store.str(from, "extension"));
		p.put("cnam", from == null ? "" : (Store.str(from, "firstname") + " " + Store.str(from, "lastname")).trim());
		p.put("sid", p.get("fromuser"));
		p.put("sfid", "4");
		return p;
	}

	/** A fax received on the user's own fax number (grpcode 0). */
	public Map<String, String> fax(String senderNumber, String to) {
		Map<String, String> p = base("fax", to);
		p.put("smsgid", nextId());
		p.put("fromuser", senderNumber);
		p.put("grpcode", "0");
		p.put("groupname", "");
		p.put("sid", senderNumber);
		p.put("sfid", "4");
		return p;
	}

	/** A WebRTC call offered over the gateway while the app is away: the line to take it on. */
	public Map<String, String> call(String caller, String to) {
		Map<String, String> p = base("call", to);
		JsonObject from = store.user(caller);
		String ext = from == null ? caller : Store.str(from, "extension");
		String name = from == null ? caller : (Store.str(from, "firstname") + " " + Store.str(from, "lastname")).trim();
		p.put("lineid", nextId());
		p.put("callid", nextId());
		p.put("id", "");
		p.put("fromuser", name + "(" + ext + ")");
		p.put("aor", ext);
		p.put("offer", "");
		return p;
	}

	/** The end of a call pushed with call(): state 1 ended by the caller, 2 declined. */
	public Map<String, String> hangupCall(String to, String lineid, String state) {
		Map<String, String> p = base("hangupcall", to);
		p.put("lineid", lineid);
		p.put("state", state);
		return p;
	}

	/** A SIP call for a user registered with the SIP proxy. */
	public Map<String, String> sipCall(String caller, String to) {
		Map<String, String> p = base("sip_call", to);
		JsonObject from = store.user(caller);
		p.put("callid", nextId());
		p.put("fromuser", from == null ? caller : Store.str(from, "extension"));
		return p;
	}

	public Map<String, String> sipHangup(String to, String callid) {
		Map<String, String> p = base("sip_hangupcall", to);
		p.put("callid", callid);
		return p;
	}

	/** A ConnectMe meeting invitation (msgtype 250) from one user to another. */
	public Map<String, String> connectMe(String from, String to, String room) {
		Map<String, String> p = base("connectme", to);
		p.put("smsgid", nextId());
		p.put("msgtype", "250");
		p.put("direct", "1");
		p.put("fromuser", userid(from));
		p.put("sid", "" + server.chat().directSid(from, to));
		p.put("tname", userid(from));
		p.put("commentvia", room);
		// as in the IM invitation (530): the media (audio 1 + video 2) and who moderates
		JsonObject msg = new JsonObject();
		msg.addProperty("mediatype", 3);
		msg.addProperty("moderatorname", userid(from));
		p.put("msg", msg.toString());
		p.put("extramsg", "{}");
		p.put("sfid", "4");
		return p;
	}

	/** The end of a meeting: state 1 closed, 2 left unanswered. */
	public Map<String, String> hangupConnectMe(String to, String room, String state) {
		Map<String, String> p = base("hangupconnectme", to);
		p.put("commentvia", room);
		p.put("state", state);
		return p;
	}

	/** A settings change for the user (dynamic update, msgtype e.g. 498 for the softphone settings). */
	public Map<String, String> dynamicUpdate(String to, String msgtype, String text) {
		Map<String, String> p = base("dynamicupdate", to);
		p.put("msgtype", msgtype);
		p.put("user", userid(to));
		p.put("smsgid", nextId());
		p.put("sid", "" + store.id(user(to)));
		p.put("tname", userid(to));
		p.put("msg", text);
		p.put("sfid", "4");
		return p;
	}

	/** A web visitor's event. */
	public Map<String, String> webImEvent(String to, String visitor, String text) {
		Map<String, String> p = base("webimevent", to);
		p.put("fromuser", visitor);
		p.put("msg", text);
		return p;
	}

	/** Whether the user has a signed-in IM socket. */
	public boolean imOnline(String user) {
		return store.online.contains(userid(user).toLowerCase());
	}

	/** Closes the user's IM sockets from the server's side, as a restarted or overloaded server does. */
	public void dropIm(String user) {
		String id = userid(user);
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = conn.getAttachment();
			if (s != null && Store.str(s.user, "userid").equalsIgnoreCase(id)) {
				conn.close(1001, "going away");
			}
		}
	}

	/**
	 * Changes one of the user's softphone settings on the server, as the web portal does; the
	 * app learns of it from a dynamicupdate push of msgtype 498 and reads the settings again.
	 */
	public void setSoftphoneSetting(String user, String name, String value) {
		JsonObject u = user(user);
		JsonObject node = u;
		for (String key : new String[] {"mobilesettings", "softphonesettings", "settings"}) {
			if (!node.has(key)) {
				node.add(key, new JsonObject());
			}
			node = node.getAsJsonObject(key);
		}
		node.addProperty(name, value);
	}

	/** Whether the user has a softphone registered on the gateway. */
	public boolean softphoneOnline(String user) {
		return containsIgnoreCase(server.gateway.registered(), userid(user));
	}

	/** Cuts every softphone socket of the gateway without a close frame, as a lost link does. */
	public void cutGateway() {
		for (WebSocket conn : server.im.getConnections()) {
			if (server.gateway.owns(conn)) {
				conn.closeConnection(1006, "link lost");
			}
		}
	}

	/** Closes every softphone socket of the gateway with a close frame, as a gateway going away does. */
	public void closeGateway() {
		for (WebSocket conn : server.im.getConnections()) {
			if (server.gateway.owns(conn)) {
				conn.close(1001, "going away");
			}
		}
	}

	private Map<String, String> base(String type, String to) {
		Map<String, String> p = new LinkedHashMap<>();
		p.put("type", type);
		p.put("pushuser", userid(to));
		sent.add(p);
		return p;
	}

	private JsonObject user(String name) {
		JsonObject u = store.user(name);
		if (u == null) {
			throw new IllegalArgumentException("no user " + name);
		}
		return u;
	}

	private String userid(String name) {
		return Store.str(user(name), "userid");
	}

	private static String utc(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	private static boolean containsIgnoreCase(List<String> list, String s) {
		for (String e : list) {
			if (e.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}
}
