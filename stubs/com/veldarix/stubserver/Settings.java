/*
 * Part of the small replacement of the service's servers (see StubServer): the settings and
 * profile pages of the mediator and the API page (/app) as the client's settings screens send them.
 *   aboutus          the About page (HTML) for the user's product and company, naming the
 *                    version the client sent
 *   mobile_feedback  feedback (fields uccversion, deviceos, devicename, message, emailid,
 *                    company_name, agent, product), kept per user and mailed to the company
 *   mobile_settings reqtype callforwardplans: the user's call forward plans, the active one marked;
 *                    moblie_dnd_settings, mobile_company_name, mobile_sip_codecs, addonssettings,
 *                    chatdeletesettings, smsenablesettings, moblie_sip_settings/_properties: that part
 *   mobile_notifications_setting (sid): the alert rules kept for that stream (0 = global)
 *   mobile_client_updatedetails reqtype getisbvbuser: the user's cmenable (an upgrade step)
 *   mobile_madmauthentication (Password) / mobile_madm_logout (uuid): the user's signed-in
 *                    devices after the password is checked; logout ends that device's session
 *   opcodes on /app (JSON body, X-AUTH-TOKEN):
 *     10006 display settings: pid 9 = name shown (pvalue), show_extension
 *     10002 click-to-call: phonetype (1 soft phone, 8 mobile, 2/3 IP phones, 5 PSTN number, 6 none)
 *     20001 call forward plan: dialPlanId becomes the active plan
 *     10007 status messages: event add / edit / del (custom messages; five kept, a sixth add drops the
 *           oldest, as the app does) and enable (the status chosen)
 *     455   notification rules of a stream (sid), or reset
 *   IM 401 (from ImSocket): Do Not Disturb on or off; IM 303 (from ImSocket): the status message picked
 *   IM 748 push_token / IM 305 (from ImSocket): the device's push token, kept per user and device
 *   /sendlogs (the log collector): log files a user sends from Settings > Send logs
 *   Each is kept in the user's own settings (laid over the company's), so the next sign-in
 *   (mobile_stream_new) and the next fetch hand back what was saved; the custom status messages
 *   go into the sign-in SQLite file (SqliteFile, WS_UCC_CUSTOMMESSAGES).
 * Sign-out is IM 755 (ImSocket), which marks the user offline to the others.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Settings {

	private final StubServer server;
	private final Store store;
	/** Feedback sent, per user id (lower case), oldest first. */
	private final Map<String, List<Map<String, String>>> feedback = new ConcurrentHashMap<>();
	/** Users (lower case) who turned Do Not Disturb on (IM 401). */
	private final java.util.Set<String> dnd = ConcurrentHashMap.newKeySet();
	/** Sign-in of each session (by xauthtoken): time, address and device, as MADM lists them. */
	private final Map<String, Map<String, String>> signIns = new ConcurrentHashMap<>();
	/** Custom status messages per user id (lower case): key -> {msg, type}; keys from 8 up (1-7 are built in). */
	private final Map<String, Map<Integer, String[]>> customMessages = new ConcurrentHashMap<>();
	/** The status message each user last chose (opcode 10007 enable, IM 303): {key, text}. */
	private final Map<String, String[]> chosenStatus = new ConcurrentHashMap<>();
	/** How many times a message was enabled as a user's status (10007 enable). */
	private final java.util.concurrent.atomic.AtomicLong statusPicks = new java.util.concurrent.atomic.AtomicLong();
	/** Push tokens per user id (lower case) and device (IM 748 / 305). */
	private final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();
	/** Log files sent to the log collector, per user id (lower case), oldest first. */
	private final Map<String, List<Map<String, String>>> logs = new ConcurrentHashMap<>();
	/** Alert rules per user id (lower case) and stream id, as opcode 455 sent them. */
	private final Map<String, Map<String, JsonObject>> notificationRules = new ConcurrentHashMap<>();

	Settings(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** Answers the origins of this part; false when the origin is not one of them. */
	boolean handle(StubServer.Req req, HttpResponse response, JsonObject user) {
		switch (req.param("origin")) {
			case "aboutus":
				about(req, response, user);
				return true;
			case "mobile_feedback":
				feedback(req, response, user);
				return true;
			case "mobile_settings": {
				// one part of the settings the sign-in handed out, asked again (settings refresh after an upgrade)
				JsonObject ms = store.mobileSettings(user);
				String part;
				switch (req.param("reqtype")) {
					case "callforwardplans":
						part = Mediator.element("callforwardplans", plans(user));
						break;
					case "moblie_dnd_settings":
						part = Mediator.element("dnd_disabled", ms.get("dnd_disabled"));
						break;
					case "mobile_company_name":
						part = Mediator.element("company_name", store.company(user).get("name"));
						break;
					case "mobile_sip_codecs":
						part = Mediator.element("mobile_sip_codecs", ms.get("mobile_sip_codecs"));
						break;
					case "addonssettings":
						part = Mediator.element("addons_list", ms.get("addons_list")) + Mediator.element("ace_status", ms.get("ace_status"));
						break;
					case "chatdeletesettings":
						part = Mediator.element("userlevel_msg_delete_flag", ms.get("userlevel_msg_delete_flag"))
								+ Mediator.element("accountlevel_msg_delete_flag", ms.get("accountlevel_msg_delete_flag"));
						break;
					case "smsenablesettings":
						part = Mediator.element("userlevel_sms_flag", ms.get("userlevel_sms_flag"))
								+ Mediator.element("accountlevel_sms_flag", ms.get("accountlevel_sms_flag"));
						break;
					case "moblie_sip_settings": case "moblie_sip_properties":
						part = Mediator.element("moblie_sip_settings", ms.get("moblie_sip_settings"));
						break;
					default:
						return false;
				}
				StubServer.xml(response, "<settings><mobilesettings>" + part + "</mobilesettings></settings>");
				return true;
			}
			case "mobile_notifications_setting":
				notificationRules(req, response, user);
				return true;
			case "mobile_client_updatedetails": {
				// upgrade step: whether ConnectMe is on for the user (the tab set depends on it)
				if (!"getisbvbuser".equals(req.param("reqtype"))) {
					return false;
				}
				JsonObject general = store.mobileSettings(user).getAsJsonObject("generalsettings").getAsJsonObject("settings");
				StubServer.xml(response, "<bvbusercmenable>" + Mediator.element("cmenable", general.has("cmenable") ? general.get("cmenable") : null) + "</bvbusercmenable>");
				return true;
			}
			case "mobile_madmauthentication":
				// the password as typed (the settings screen sends it in the clear)
				madm(response, user, Store.str(user, "password").equals(req.param("Password")));
				return true;
			case "mobile_madm_logout":
				madmLogout(req, response, user);
				return true;
			default:
				return false;
		}
	}

	/** Opcodes of /app served here; false when the opcode is not one of them. */
	boolean api(StubServer.Req req, HttpResponse response) {
		JsonObject in;
		try {
			in = JsonParser.parseString(req.body == null || req.body.isEmpty() ? "{}" : req.body).getAsJsonObject();
		} catch (Exception e) {
			in = new JsonObject();
		}
		String opcode = req.header("opcode") != null ? req.header("opcode") : Store.str(in, "opcode");
		if (!opcode.equals("10006") && !opcode.equals("10002") && !opcode.equals("20001") && !opcode.equals("10007") && !opcode.equals("455")) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		JsonObject user = session.user;
		JsonObject out = new JsonObject();
		switch (opcode) {
			case "10006": {
				JsonObject general = own(user, "generalsettings", "settings");
				if (Store.str(in, "pid").equals("9")) {
					general.addProperty("SHOW_FNAME_LNAME_USERID", in.get("pvalue").getAsInt());
				}
				if (in.has("show_extension")) {
					general.addProperty("SHOW_EXTENSION", in.get("show_extension").getAsInt());
				}
				out.addProperty("code", 200);
				break;
			}
			case "10002": {
				// click-to-call: the phone calls are placed on; only a phone the user has (data: "phones")
				int type = in.has("phonetype") ? in.get("phonetype").getAsInt() : -1;
				JsonObject phones = user.has("phones") ? user.getAsJsonObject("phones") : new JsonObject();
				String number = Store.str(in, "phonenumber").trim();
				String device;
				switch (type) {
					case 1: device = phones.has("softphone") ? "Soft Phone" : null; break;
					case 8: device = phones.has("mobile") ? Store.str(phones, "mobile") : null; break;
					case 2: device = phones.has("ip1") ? Store.str(phones, "ip1") : null; break;
					case 3: device = phones.has("ip2") ? Store.str(phones, "ip2") : null; break;
					case 5: device = number.isEmpty() ? null : "PSTN Phone"; break;
					case 6: device = "None"; break;
					default: device = null;
				}
				if (device == null) {
					response.setStatusCode(400);
					return true;
				}
				JsonObject sp = own(user, "softphonesettings", "settings");
				sp.addProperty("phonetype", type);
				sp.addProperty("callondevice", device);
				if (type == 5) {
					sp.addProperty("reg_device_pstn", number);
				}
				out.addProperty("code", 200);
				out.addProperty("phonetype", type);
				out.addProperty("callondevice", device);
				break;
			}
			case "20001": {
				int planId = in.has("dialPlanId") ? in.get("dialPlanId").getAsInt() : -1;
				JsonArray plans = plans(user).getAsJsonArray("plan");
				boolean known = false;
				for (JsonElement p : plans) {
					known |= p.getAsJsonObject().get("planid").getAsInt() == planId;
				}
				if (!known) {
					response.setStatusCode(400);
					return true;
				}
				for (JsonElement p : plans) {
					p.getAsJsonObject().addProperty("isactive", p.getAsJsonObject().get("planid").getAsInt() == planId ? 1 : 0);
				}
				JsonObject own = user.has("mobilesettings") ? user.getAsJsonObject("mobilesettings") : new JsonObject();
				JsonObject cf = new JsonObject();
				cf.add("plan", plans);
				own.add("callforwardplans", cf);
				user.add("mobilesettings", own);
				out.addProperty("code", 200);
				out.addProperty("planid", planId);
				break;
			}
			case "10007":
				if (!statusMessage(user, in, out)) {
					response.setStatusCode(400);
					return true;
				}
				break;
			default: {
				String sid = Store.str(in, "sid");
				Map<String, JsonObject> rules = notificationRules.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> new ConcurrentHashMap<>());
				if (Store.str(in, "reset").equals("1")) {
					rules.remove(sid);
				} else {
					rules.put(sid, in);
				}
				out.addProperty("code", 200);
				out.addProperty("sid", sid);
			}
		}
		response.setStatusCode(200);
		response.setEntity(new StringEntity(out.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
		return true;
	}

	/** Notes a sign-in for the device list (MADM). */
	void signedIn(Store.Session s, StubServer.Req req) {
		Map<String, String> info = new LinkedHashMap<>();
		info.put("logintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		info.put("ipaddress", req.remoteIp);
		String name = req.header("WS_DEVICE_NAME");
		info.put("devicetype", name == null || name.isEmpty() ? "Unknown device" : name);
		String os = req.header("WS_DEVICE_OS");
		info.put("deviceos", os == null || os.isEmpty() ? "Android" : os);
		signIns.put(s.xauthtoken, info);
	}

	/** IM 401 from a signed-in socket: the attribute name is 1 (Do Not Disturb on) or 0 (off). */
	void dnd(Store.Session session, String on) {
		if (session == null) {
			return;
		}
		if ("1".equals(on)) {
			dnd.add(Store.str(session.user, "userid").toLowerCase());
		} else {
			dnd.remove(Store.str(session.user, "userid").toLowerCase());
		}
	}

	/** Whether the user has Do Not Disturb on. */
	public boolean dnd(String userid) {
		return dnd.contains(userid.toLowerCase());
	}

	/**
	 * The push token a device registered for the user: IM 748 (push_token, at each IM sign-in) and
	 * IM 305 (name "token device 1", when the token changes); 306 only turns push on. Kept per user
	 * and device, the latest one last.
	 */
	void pushToken(Store.Session session, String id, String value) {
		if (session == null || value == null || value.trim().isEmpty() || "306".equals(id)) {
			return;
		}
		String[] parts = value.trim().split(" ");
		String device = "305".equals(id) && parts.length > 1 ? parts[1] : session.device;
		pushTokens.computeIfAbsent(Store.str(session.user, "userid").toLowerCase(), k -> Collections.synchronizedMap(new LinkedHashMap<>()))
				.put(device, parts[0]);
	}

	/** The push token the user's device last registered, or null. */
	public String pushToken(String userid) {
		Map<String, String> tokens = pushTokens.get(userid.toLowerCase());
		String last = null;
		if (tokens != null) {
			synchronized (tokens) {
				for (String t : tokens.values()) {
					last = t;
				}
			}
		}
		return last;
	}

	/**
	 * The log collector's upload (/sendlogs): a multipart form with boundary "*****" and the fields
	 * devicetype, message, agentid, X-AUTH-TOKEN, subject and the file part logfile. Kept per user
	 * when the token is the user's live session; 401 otherwise.
	 */
	void sendLogs(StubServer.Req req, HttpResponse response) {
		Map<String, String> fields = new LinkedHashMap<>();
		String body = new String(req.bytes, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--\\*\\*\\*\\*\\*")) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(;\\s*filename=\"([^\"]*)\")?").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			String value = part.substring(head + 4);
			fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			if (name.group(3) != null) {
				fields.put(name.group(1) + ".filename", name.group(3));
			}
		}
		Store.Session session = store.session(fields.get("X-AUTH-TOKEN"), fields.get("agentid"));
		if (session == null || !fields.containsKey("logfile")) {
			response.setStatusCode(401);
			return;
		}
		fields.remove("X-AUTH-TOKEN");
		logs.computeIfAbsent(Store.str(session.user, "userid").toLowerCase(), k -> Collections.synchronizedList(new ArrayList<>())).add(fields);
		StubServer.xml(response, "<sendlogs><status>1</status></sendlogs>");
	}

	/** The log files the user sent, oldest first: the form's fields, the file's text under "logfile". */
	public List<Map<String, String>> logs(String userid) {
		List<Map<String, String>> list = logs.get(userid.toLowerCase());
		return list == null ? Collections.emptyList() : new ArrayList<>(list);
	}

	/** The user's settings as the next sign-in hands them out: the company's with the user's own laid over. */
	public JsonObject mobileSettings(String userid) {
		return store.mobileSettings(store.user(userid));
	}

	/** The custom status messages the user has kept: key -> {text, icon type}. */
	public Map<Integer, String[]> customMessages(String userid) {
		Map<Integer, String[]> m = customMessages.get(userid.toLowerCase());
		return m == null ? Collections.emptyMap() : new LinkedHashMap<>(m);
	}

	/** The sign-in SQLite file's WS_UCC_CUSTOMMESSAGES rows: the custom status messages the user has kept. */
	void fillSqlite(java.sql.Connection db, JsonObject user) throws Exception {
		try (java.sql.PreparedStatement ps = db.prepareStatement("INSERT INTO WS_UCC_CUSTOMMESSAGES (messagekey, msg, type) VALUES (?,?,?)")) {
			for (Map.Entry<Integer, String[]> e : customMessages(Store.str(user, "userid")).entrySet()) {
				ps.setInt(1, e.getKey());
				ps.setString(2, e.getValue()[0]);
				ps.setString(3, e.getValue()[1]);
				ps.executeUpdate();
			}
		}
	}

	/** IM 303 (from ImSocket): the status message (key, text) the user picked. */
	void chooseStatus(JsonObject user, String key, String text) {
		chosenStatus.put(Store.str(user, "userid").toLowerCase(), new String[] {key, text});
	}

	/** The status message the user last chose, or null. */
	public String chosenStatus(String userid) {
		String[] s = chosenStatus.get(userid.toLowerCase());
		return s == null ? null : s[1];
	}

	/** How many times a message was enabled as a user's status. */
	public long statusPicks() {
		return statusPicks.get();
	}

	/** The alert rules the user saved for a stream (0 = global), or null. */
	public JsonObject notificationRules(String userid, String sid) {
		Map<String, JsonObject> rules = notificationRules.get(userid.toLowerCase());
		return rules == null ? null : rules.get(sid);
	}

	/** The feedback the user has sent, oldest first: each a map of the fields the client sent. */
	public List<Map<String, String>> feedback(String userid) {
		List<Map<String, String>> list = feedback.get(userid.toLowerCase());
		return list == null ? Collections.emptyList() : new ArrayList<>(list);
	}

	private void about(StubServer.Req req, HttpResponse response, JsonObject user) {
		JsonObject general = store.mobileSettings(user).getAsJsonObject("generalsettings").getAsJsonObject("settings");
		String product = Store.str(general, "PRODUCTNAME");
		String version = req.param("version");
		String html = "<html><body><h3>" + StubServer.esc(product) + "</h3>"
				+ "<p>Version " + StubServer.esc(version.isEmpty() ? "unknown" : version) + "</p>"
				+ "<p>Licensed to " + StubServer.esc(Store.str(store.company(user), "name")) + "</p>"
				+ "<p>Signed in as " + StubServer.esc(Store.str(user, "firstname") + " " + Store.str(user, "lastname"))
				+ " (" + StubServer.esc(Store.str(user, "userid")) + ")</p></body></html>";
		response.setStatusCode(200);
		response.setEntity(new StringEntity(html, ContentType.create("text/html", StandardCharsets.UTF_8)));
	}

	private void feedback(StubServer.Req req, HttpResponse response, JsonObject user) {
		String message = req.param("message");
		Map<String, String> entry = new LinkedHashMap<>();
		for (String field : new String[] {"uccversion", "deviceos", "devicename", "message", "emailid", "company_name", "agent", "product"}) {
			entry.put(field, req.param(field));
		}
		feedback.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> Collections.synchronizedList(new ArrayList<>())).add(entry);
		server.mail("support@" + Store.str(store.company(user), "name").toLowerCase().replaceAll("[^a-z0-9]+", "") + ".example",
				"feedback from " + Store.str(user, "userid") + " (" + req.param("deviceos") + ", " + req.param("devicename") + "): " + message);
		StubServer.xml(response, "<feedback><status>1</status></feedback>");
	}

	/** add / edit / del of a custom message, enable of a message as the user's status. */
	private boolean statusMessage(JsonObject user, JsonObject in, JsonObject out) {
		Map<Integer, String[]> mine = customMessages.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
		String text = Store.str(in, "statusMsg").trim();
		int key;
		switch (Store.str(in, "event")) {
			case "add":
				if (text.isEmpty()) {
					return false;
				}
				key = 8;
				for (int k : mine.keySet()) {
					key = Math.max(key, k + 1);
				}
				mine.put(key, new String[] {text, Store.str(in, "statusImg")});
				if (mine.size() > 5) {
					mine.remove(mine.keySet().iterator().next());
				}
				break;
			case "edit":
				key = in.has("pvalue") ? in.get("pvalue").getAsInt() : -1;
				if (!mine.containsKey(key) || text.isEmpty()) {
					return false;
				}
				mine.put(key, new String[] {text, Store.str(in, "statusImg")});
				break;
			case "del":
				key = in.has("pvalue") ? in.get("pvalue").getAsInt() : -1;
				if (mine.remove(key) == null) {
					return false;
				}
				break;
			case "enable":
				key = in.has("pvalue") ? in.get("pvalue").getAsInt() : -1;
				if (key >= 8 && !mine.containsKey(key)) {
					return false;
				}
				chosenStatus.put(Store.str(user, "userid").toLowerCase(), new String[] {String.valueOf(key), text});
				statusPicks.incrementAndGet();
				break;
			default:
				return false;
		}
		out.addProperty("code", 200);
		out.addProperty("messagekey", String.valueOf(key));
		return true;
	}

	/** The call forward plans the user sees (company's, or the user's own once one was chosen). */
	private JsonObject plans(JsonObject user) {
		JsonObject ms = store.mobileSettings(user);
		JsonObject out = new JsonObject();
		JsonArray list = new JsonArray();
		if (ms.has("callforwardplans")) {
			JsonElement p = ms.getAsJsonObject("callforwardplans").get("plan");
			if (p != null && p.isJsonArray()) {
				list = p.getAsJsonArray().deepCopy();
			} else if (p != null && p.isJsonObject()) {
				list.add(p.deepCopy());
			}
		}
		out.add("plan", list);
		return out;
	}

	private void notificationRules(StubServer.Req req, HttpResponse response, JsonObject user) {
		String sid = req.param("sid").isEmpty() ? req.header("sid") : req.param("sid");
		JsonObject rule = notificationRules(Store.str(user, "userid"), nz(sid));
		StringBuilder xml = new StringBuilder("<notifications>");
		if (rule == null) {
			xml.append("<notificationsettings><empty>1</empty><usertimezone>UTC</usertimezone></notificationsettings>");
		} else {
			JsonArray events = rule.has("eventdetails") ? rule.getAsJsonArray("eventdetails") : new JsonArray();
			if (events.size() == 0) {
				JsonObject none = new JsonObject();
				none.addProperty("eventtype", "4");
				none.addProperty("streamsoundfileid", "-1");
				events.add(none);
			}
			for (JsonElement e : events) {
				JsonObject row = new JsonObject();
				row.addProperty("empty", "0");
				row.addProperty("usertimezone", "UTC");
				row.addProperty("sid", nz(sid));
				row.addProperty("archiveid", String.valueOf(store.id(user)));
				for (String f : new String[] {"notificationpreference", "devicetype", "likenotificationsetting", "date_timesettingsenabled", "includeunreadalert"}) {
					row.addProperty(f, rule.has(f) ? Store.str(rule, f) : "0");
				}
				row.addProperty("eventtype", Store.str(e.getAsJsonObject(), "eventtype"));
				row.addProperty("streamsoundfileid", Store.str(e.getAsJsonObject(), "streamsoundfileid"));
				row.addProperty("fromtime", rule.has("fromtime") ? Store.str(rule, "fromtime") : "00:00:00");
				row.addProperty("totime", rule.has("totime") ? Store.str(rule, "totime") : "23:59:59");
				row.addProperty("userfromtime", Store.str(row, "fromtime").substring(0, 5));
				row.addProperty("usertotime", Store.str(row, "totime").substring(0, 5));
				xml.append(Mediator.element("notificationsettings", row));
			}
		}
		StubServer.xml(response, xml.append("</notifications>").toString());
	}

	/** The user's signed-in devices, or the refusal the client looks for when the password is wrong. */
	private void madm(HttpResponse response, JsonObject user, boolean passwordRight) {
		if (!passwordRight) {
			StubServer.xml(response, "<madm><madmstatus><authentication><madmstatus>Authentication Failed</madmstatus></authentication></madmstatus></madm>");
			return;
		}
		StringBuilder xml = new StringBuilder("<madm><madmstatus><authentication><madmstatus>Authentication Success</madmstatus></authentication></madmstatus><madmdevices>");
		for (Store.Session s : store.sessions.values()) {
			if (s.user != user) {
				continue;
			}
			JsonObject row = new JsonObject();
			Map<String, String> info = signIns.getOrDefault(s.xauthtoken, Collections.emptyMap());
			row.addProperty("logintime", info.getOrDefault("logintime", "unknown"));
			row.addProperty("ipaddress", info.getOrDefault("ipaddress", "unknown"));
			row.addProperty("devicetype", info.getOrDefault("devicetype", "Unknown device"));
			row.addProperty("deviceos", info.getOrDefault("deviceos", "Android"));
			row.addProperty("uuid", s.device);
			xml.append(Mediator.element("session", row));
		}
		StubServer.xml(response, xml.append("</madmdevices></madm>").toString());
	}

	/** Ends the session of the named device (its IM sockets get 312) and lists the devices left. */
	private void madmLogout(StubServer.Req req, HttpResponse response, JsonObject user) {
		for (Store.Session s : new ArrayList<>(store.sessions.values())) {
			if (s.user == user && s.device.equals(req.param("uuid"))) {
				store.sessions.remove(s.xauthtoken);
				signIns.remove(s.xauthtoken);
				server.im.forceLogout(s.xauthtoken);
			}
		}
		madm(response, user, true);
	}

	/** The user's own settings object at the path under mobilesettings, made where missing. */
	private static JsonObject own(JsonObject user, String... path) {
		if (!user.has("mobilesettings")) {
			user.add("mobilesettings", new JsonObject());
		}
		JsonObject o = user.getAsJsonObject("mobilesettings");
		for (String p : path) {
			if (!o.has(p) || !o.get(p).isJsonObject()) {
				o.add(p, new JsonObject());
			}
			o = o.getAsJsonObject(p);
		}
		return o;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
