/*
 * Part of the small replacement of the service's servers (see StubServer): voicemail boxes.
 * Each user's messages start from the "voicemails" list of that user in users.json (from, a
 * duration in seconds, when it was left, read or not) and live in memory.
 *
 * Mediator origins served (agentid + xauthtoken checked by Mediator):
 *   voicemail_details (GET)   type 1: newest message per caller (recents), 2: the box, list in
 *                             vmailHistoryList (JSON), newest first; 3: one message (vmid)
 *   vmail_read_delete_update  vmstatus 2 deletes the vmid(s) given, any other marks them read
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

	private final Store store;
	/** Boxes by user id (lower case), oldest message first. */
	private final Map<String, List<Message>> boxes = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(5000);

	Voicemail(StubServer server) {
		this.store = server.store;
		for (JsonObject user : store.users.values()) {
			if (!user.has("voicemails")) {
				continue;
			}
			for (JsonElement e : user.getAsJsonArray("voicemails")) {
				JsonObject vm = e.getAsJsonObject();
				leave(Store.str(user, "userid"), Store.str(vm, "from"), vm.get("duration").getAsInt(),
						Store.str(vm, "received"), Store.flag(vm, "read"));
			}
		}
	}

	/** Leaves a message in the user's box; received as "EEE, d MMM yyyy HH:mm:ss", or now when empty. */
	public Message leave(String to, String from, int duration, String received, boolean read) {
		String when = received == null || received.isEmpty()
				? new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US).format(new Date()) : received;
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
		boolean delete = req.param("vmstatus").equals("2");
		int changed = 0;
		for (String id : req.param("vmid").split(",")) {
			for (Message m : box) {
				if (String.valueOf(m.vmid).equals(id.trim())) {
					if (delete) {
						box.remove(m);
					} else {
						m.read = true;
					}
					changed++;
				}
			}
		}
		StubServer.xml(response, "<response><status>" + (changed > 0 ? 1 : 0) + "</status><count>" + changed + "</count></response>");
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
		o.addProperty("status", m.read ? "1" : "0");
		o.addProperty("duration", String.valueOf(m.duration));
		o.addProperty("size", String.valueOf(44 + m.duration * 16000));
		o.addProperty("vmFileFlag", "1");
		o.addProperty("evuuid", "ev-" + m.vmid);
		o.addProperty("broadcast", "0");
		o.addProperty("filename", m.filename());
		o.addProperty("datetime", m.received);
		o.addProperty("msgmailbox", Store.str(owner, "extension"));
		return o;
	}
}
