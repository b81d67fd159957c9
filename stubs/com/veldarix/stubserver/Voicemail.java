/*
 * Part of the small replacement of the service's servers (see StubServer): voicemail boxes.
 * Each user's messages start from the "voicemails" list of that user in users.json (from, a
 * duration in seconds, when it was left, read or not) and live in memory.
 *
 * Mediator origins served (agentid + xauthtoken checked by Mediator):
 *   voicemail_details (GET)   type 1: newest message per caller (recents), 2: the box, list in
 *                             vmailHistoryList (JSON), newest first; 3: one message (vmid)
 *   vmail_read_delete_update  vmstatus 1: mark read, 0: mark unread, 2: delete the vmid(s) given
 *                             and tells the user's signed-in apps of each message changed (IM 511,
 *                             msgtype 41, msg {"vmstatus","vmid","grp_code","grp_name"})
 * Times are GMT: in the box and on the IM socket (521) as "yyyy-MM-dd HH:mm:ss", in the recents (type 1)
 * as "EEE, d MMM yyyy HH:mm:ss", the forms the client reads there. A message's "size" in the lists is in KB (its audio's bytes / 1024); on the IM socket (521) in
 * bytes, which the client turns into KB. A message's "status" in the lists is 1 while unread, 0 once heard (the client's VOICEMAILS
 * status, which it bolds while 1); the client sends it back as vmstatus to toggle it. On the IM
 * socket (521) vmstatus is the other way round: 0 for a new message.
 * Gatekeeper {gatekeeperdomain}/Mobile/mobile_jspmediator.jsp?origin=download_play_communications
 * (X-AUTH-USER + X-AUTH-TOKEN headers): the message's audio, a WAV (8 kHz, 16 bit, mono) of its
 * length, a 440 Hz tone. A message left while the server runs (leave) is told to the user at
 * once on the IM socket (521), as the PBX does.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Voicemail {

	/** One message in a box. */
	public static final class Message {
		public final int vmid;
		public final String to;
		public final String from;
		public final int duration;
		final String received;
		public volatile boolean read;

		Message(int vmid, String to, String from, int duration, String received, boolean read) {
			this.vmid = vmid;
			this.to = to;
			this.from = from;
			this.duration = duration;
			this.received = received;
			this.read = read;
		}

		String filename() {
			return "vm_" + vmid + ".wav";
		}
	}

	private final StubServer server;
	private final Store store;
	/** Boxes by user id (lower case), oldest message first. */
	private final Map<String, List<Message>> boxes = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(5000);

	Voicemail(StubServer server) {
		this.server = server;
		this.store = server.store;
		for (JsonObject user : store.users.values()) {
			if (!user.has("voicemails")) {
				continue;
			}
			for (JsonElement e : user.getAsJsonArray("voicemails")) {
				JsonObject vm = e.getAsJsonObject();
				add(Store.str(user, "userid"), Store.str(vm, "from"), vm.get("duration").getAsInt(),
						Store.str(vm, "received"), Store.flag(vm, "read"));
			}
		}
	}

	/** Leaves a new message in the user's box now and tells the user's IM sockets (521). */
	public Message leave(String to, String from, int duration) {
		Message m = add(to, from, duration, "", false);
		JsonObject owner = store.user(to);
		server.gateway.sendIm(owner, "<Message id=\"521\"><smsgid>" + (900000000L + m.vmid) + "</smsgid><vmid>" + m.vmid
				+ "</vmid><fromuser>" + StubServer.esc(m.from) + "</fromuser><vmname>" + m.filename() + "</vmname><agentmsgid>"
				+ m.vmid + "</agentmsgid><broadcast>0</broadcast><mailboxid>" + StubServer.esc(Store.str(owner, "extension"))
				+ "</mailboxid><vmstatus>0</vmstatus><vmduration>" + m.duration + "</vmduration><size>" + audio(m).length
				+ "</size><vmtime>" + listed(m) + "</vmtime><evuuid>ev-" + m.vmid + "</evuuid></Message>");
		return m;
	}

	/** Puts a message in the user's box; received (GMT) as "EEE, d MMM yyyy HH:mm:ss", or now when empty. */
	private Message add(String to, String from, int duration, String received, boolean read) {
		String when = received == null || received.isEmpty() ? gmt("EEE, d MMM yyyy HH:mm:ss").format(new Date()) : received;
		Message m = new Message(ids.incrementAndGet(), to.toLowerCase(), from, duration, when, read);
		boxes.computeIfAbsent(m.to, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(m);
		return m;
	}

	/** The user's messages, oldest first. */
	public List<Message> box(String userid) {
		return new ArrayList<>(boxes.getOrDefault(userid.toLowerCase(), new ArrayList<>()));
	}

	void details(StubServer.Req req, HttpResponse response, JsonObject user) {
		List<Message> box = box(Store.str(user, "userid"));
		JsonArray list = new JsonArray();
		String type = req.param("type");
		if (type.equals("1")) {
			// recents: the newest message of each caller, with that caller's unread count
			Map<String, Message> newest = new LinkedHashMap<>();
			Map<String, Integer> unread = new LinkedHashMap<>();
			for (Message m : box) {
				newest.put(m.from, m);
				unread.merge(m.from, m.read ? 0 : 1, Integer::sum);
			}
			for (Message m : newest.values()) {
				JsonObject o = json(m, user);
				o.addProperty("datetime", m.received); // the recents keep the form they are read in (getVoiceMailsFormattedDateTime)
				o.addProperty("vmUnReadCount", unread.get(m.from));
				list.add(o);
			}
		} else {
			for (Message m : box) {
				if (!type.equals("3") || String.valueOf(m.vmid).equals(req.param("vmid"))) {
					list.add(json(m, user));
				}
			}
		}
		JsonArray newestFirst = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newestFirst.add(list.get(i));
		}
		JsonObject reply = new JsonObject();
		reply.add("vmailHistoryList", newestFirst);
		response.setStatusCode(200);
		response.setEntity(new StringEntity(reply.toString(), ContentType.APPLICATION_JSON));
	}

	void readOrDelete(StubServer.Req req, HttpResponse response, JsonObject user) {
		List<Message> box = boxes.getOrDefault(Store.str(user, "userid").toLowerCase(), new ArrayList<>());
		String status = req.param("vmstatus");
		boolean delete = status.equals("2");
		int changed = 0;
		for (String id : req.param("vmid").split(",")) {
			for (Message m : box) {
				if (String.valueOf(m.vmid).equals(id.trim())) {
					if (delete) {
						box.remove(m);
					} else {
						m.read = status.equals("1");
					}
					changed++;
					// the user's signed-in apps apply it (IM 511, msgtype 41: the voicemail's type)
					server.gateway.sendImNow(user, "<Message id=\"511\">" + Chat.el("msgtype", "41") + "<msg><![CDATA[{\"vmstatus\":"
							+ Integer.parseInt(status) + ",\"vmid\":\"" + m.vmid + "\",\"grp_code\":0,\"grp_name\":\"\"}]]></msg></Message>");
				}
			}
		}
		StubServer.xml(response, "<response><status>" + (changed > 0 ? 1 : 0) + "</status><count>" + changed + "</count></response>");
	}

	/** The gatekeeper's download of a message's audio; false when the request is not one. */
	boolean download(StubServer.Req req, HttpResponse response) {
		if (!req.param("origin").equals("download_play_communications") || !req.param("communication_type").equals("voicemaildownload")) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), req.header("X-AUTH-USER"));
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		for (Message m : box(Store.str(session.user, "userid"))) {
			if (String.valueOf(m.vmid).equals(req.param("vmid"))) {
				StubServer.bytes(response, audio(m));
				return true;
			}
		}
		response.setStatusCode(404);
		return true;
	}

	/** The message's audio: a WAV header and duration seconds of a 440 Hz tone, 8 kHz 16-bit mono. */
	static byte[] audio(Message m) {
		int samples = m.duration * 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return b.array();
	}

	/** A format of the server's times, which are GMT. */
	private static SimpleDateFormat gmt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/** When the message was left, as "yyyy-MM-dd HH:mm:ss" (GMT): the form the client's list, player and IM handler read. */
	private static String listed(Message m) {
		try {
			return gmt("yyyy-MM-dd HH:mm:ss").format(gmt("EEE, d MMM yyyy HH:mm:ss").parse(m.received));
		} catch (ParseException e) {
			throw new IllegalArgumentException("voicemail time not understood: " + m.received, e);
		}
	}

	private JsonObject json(Message m, JsonObject owner) {
		JsonObject from = store.user(m.from);
		JsonObject o = new JsonObject();
		o.addProperty("vmid", String.valueOf(m.vmid));
		o.addProperty("msgid", String.valueOf(m.vmid));
		o.addProperty("agentmsgid", String.valueOf(m.vmid));
		o.addProperty("fromaddress", m.from);
		o.addProperty("firstname", Store.str(from, "firstname"));
		o.addProperty("lastname", Store.str(from, "lastname"));
		o.addProperty("status", m.read ? "0" : "1");
		o.addProperty("duration", String.valueOf(m.duration));
		o.addProperty("size", String.valueOf((44 + m.duration * 16000) / 1024)); // in KB, as the client shows it
		o.addProperty("vmFileFlag", "0"); // the audio is WAV
		o.addProperty("evuuid", "ev-" + m.vmid);
		o.addProperty("broadcast", "0");
		o.addProperty("filename", m.filename());
		o.addProperty("datetime", listed(m));
		o.addProperty("msgmailbox", Store.str(owner, "extension"));
		return o;
	}
}
