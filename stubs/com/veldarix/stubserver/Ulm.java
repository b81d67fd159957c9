/*
 * Part of the small replacement of the service's servers (see StubServer): ULM, the call-centre
 * monitor. Each company's call centre is in the data file under companies[n].ulm: its queues
 * (groupid, name, grptype, member agents, agents logged in), its supervisors (the queues they
 * watch, their supervisor modes "listen:whisper:barge:record" and call push right), its calls
 * (waiting when no agent has it, else active) and its SLA/KPI rules. What changes while the
 * server runs (agents logging in and out, availability, recordings, calls pulled or pushed, each
 * supervisor's queue and view filters) is kept here in memory, and every change is pushed to the
 * company's ULM sockets as the IM messages the client's ULMHelper reads (2000 login, 2001 logoff,
 * 2002 waiting call, 2005 active call, 2006/2007 call gone, 2009 recording mode, 2030 agent
 * option; 3000 after the first load). A supervisor also watches the own calls of the users named
 * under "nonacd" and of the agents of the queues supervised: their calls outside the queues
 * (ulm.nonacdcalls, IM 2100) and ConnectMe meetings (ulm.meetings, IM 2110), and may monitor such
 * a user persistently (mobile_hardphone_ace event 13).
 *
 * Served: mediator origins mobile_lmdataprovider (getqfilters, getviewfilters, getloginlogout:
 * JSON), mobile_serverconnect (agent_login, agent_logout, acdoptions, loginlogoutsaving,
 * ulm_start_stop_recording, ulm_callpull, ulm_callpush, monitor modes), mobile_softphonesettings
 * (the registered phones the monitor asks about), mobile_ulmrecdetails, slakpiinfo,
 * mobile_latestulmupdates, missed_calls, mobile_settings (callmonitor_from,
 * mobile_allow_login_logout_perqueue, ulmcommentsettings); API opcodes 20011 and 20012 (filters)
 * and 10004 (call monitor phone); and the ULM tables of the SQLite file.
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

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class Ulm {

	/** One queue of a company's call centre, with who is in it and who is logged in now. */
	static final class Queue {
		final int groupid;
		final String name;
		final String grptype;
		final Set<String> agents = new LinkedHashSet<>();
		final Set<String> loggedIn = new LinkedHashSet<>();
		/** Agent -> 1 available, 2 unavailable (with comment). */
		final Map<String, Integer> status = new ConcurrentHashMap<>();
		final Map<String, String> comment = new ConcurrentHashMap<>();
		final Map<String, Long> loginTime = new ConcurrentHashMap<>();
		/** Agent -> recording mode the supervisor set (13 on demand, 14 random, 15 static). */
		final Map<String, String> recording = new ConcurrentHashMap<>();
		/** Agent -> the recording options' ratio (random) and period (static) as last set. */
		final Map<String, JsonObject> recordOptions = new ConcurrentHashMap<>();

		Queue(int groupid, String name, String grptype) {
			this.groupid = groupid;
			this.name = name;
			this.grptype = grptype;
		}

		boolean acd() {
			return "[ACD]".equalsIgnoreCase(grptype);
		}
	}

	/** One call: waiting while agent is empty, active once an agent has it. */
	static final class Call {
		final String uniqueid;
		String queue;
		final String callerid;
		String agent;
		final long since;
		int recording;

		Call(String uniqueid, String queue, String callerid, String agent, long since) {
			this.uniqueid = uniqueid;
			this.queue = queue;
			this.callerid = callerid;
			this.agent = agent;
			this.since = since;
		}
	}

	/** A call of a user outside the queues: calltype 1 the user (caller) calls out, 2 the user (callee) is called. */
	static final class NonAcdCall {
		final String callid;
		final String caller;
		final String callee;
		final int calltype;
		final long since;

		NonAcdCall(String callid, String caller, String callee, int calltype, long since) {
			this.callid = callid;
			this.caller = caller;
			this.callee = callee;
			this.calltype = calltype;
			this.since = since;
		}

		/** The company user whose call this is. */
		String user() {
			return calltype == 1 ? caller : callee;
		}
	}

	/** A company's call centre. */
	static final class Centre {
		final int company;
		final Map<String, Queue> queues = new LinkedHashMap<>();
		final Map<String, JsonObject> supervisors = new LinkedHashMap<>();
		final Map<String, Call> calls = new LinkedHashMap<>();
		final JsonArray sla;
		/** Supervisor -> queue name -> shown (1) or hidden (0) by the queue filter. */
		final Map<String, Map<String, Integer>> queueFilter = new ConcurrentHashMap<>();
		/** Supervisor -> view filter number (1..6) -> hidden (1) or shown (0). */
		final Map<String, Map<String, Integer>> viewHidden = new ConcurrentHashMap<>();
		/** Supervisor -> phone type chosen for "call monitor from". */
		final Map<String, Integer> monitorPhone = new ConcurrentHashMap<>();
		/** Monitor sessions the server has set up: "supervisor mode agent uniqueid". */
		final List<String> monitors = new ArrayList<>();
		/** Calls of users outside the queues (non-ACD), by call id. */
		final Map<String, NonAcdCall> nonAcd = new LinkedHashMap<>();
		/** Users in a ConnectMe meeting (connect calls), by user. */
		final Map<String, JsonObject> meetings = new LinkedHashMap<>();
		/** Persistent monitors set up: "supervisor agent phonetype". */
		final List<String> persistent = new ArrayList<>();
		/** The soft phone calls of persistent monitors: call id -> supervisor. */
		final Map<String, String> monitorCalls = new ConcurrentHashMap<>();

		Centre(int company, JsonArray sla) {
			this.company = company;
			this.sla = sla;
		}

		Queue queue(String name) {
			for (Queue q : queues.values()) {
				if (q.name.equalsIgnoreCase(name)) {
					return q;
				}
			}
			return null;
		}
	}

	/** Monitor modes as the client names them (eventtype of the monitor request), by supmode index. */
	static final String[] MODES = {"", "Silent", "Whisper", "Barge-in"};

	private final StubServer server;
	private final Store store;
	private final Map<Integer, Centre> centres = new LinkedHashMap<>();
	/** The ULM of each running server's store, for the SQLite file (built from the store alone). */
	private static final Map<Store, Ulm> BY_STORE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	Ulm(StubServer server) {
		this.server = server;
		this.store = server.store;
		BY_STORE.put(store, this);
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject company : store.companies.values()) {
			JsonObject data = company.getAsJsonObject("ulm");
			if (data == null) {
				continue;
			}
			Centre c = new Centre(company.get("id").getAsInt(), data.has("sla") ? data.getAsJsonArray("sla") : new JsonArray());
			for (JsonElement e : data.getAsJsonArray("queues")) {
				JsonObject o = e.getAsJsonObject();
				Queue q = new Queue(o.get("groupid").getAsInt(), Store.str(o, "name"), Store.str(o, "grptype"));
				for (JsonElement a : o.getAsJsonArray("agents")) {
					q.agents.add(a.getAsString());
				}
				for (JsonElement a : o.getAsJsonArray("loggedin")) {
					q.loggedIn.add(a.getAsString());
					q.status.put(a.getAsString(), 1);
					q.loginTime.put(a.getAsString(), now - 3600);
				}
				c.queues.put(q.name, q);
			}
			for (JsonElement e : data.getAsJsonArray("supervisors")) {
				c.supervisors.put(Store.str(e.getAsJsonObject(), "userid").toLowerCase(), e.getAsJsonObject());
			}
			if (data.has("calls")) {
				for (JsonElement e : data.getAsJsonArray("calls")) {
					JsonObject o = e.getAsJsonObject();
					Call call = new Call(Store.str(o, "uniqueid"), Store.str(o, "queue"), Store.str(o, "callerid"),
							Store.str(o, "agent"), now + o.get("since").getAsLong());
					c.calls.put(call.uniqueid, call);
				}
			}
			if (data.has("nonacdcalls")) {
				for (JsonElement e : data.getAsJsonArray("nonacdcalls")) {
					JsonObject o = e.getAsJsonObject();
					NonAcdCall call = new NonAcdCall(Store.str(o, "callid"), Store.str(o, "caller"), Store.str(o, "callee"),
							o.get("calltype").getAsInt(), now + o.get("since").getAsLong());
					c.nonAcd.put(call.callid, call);
				}
			}
			if (data.has("meetings")) {
				for (JsonElement e : data.getAsJsonArray("meetings")) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					o.addProperty("start", now + o.get("since").getAsLong());
					c.meetings.put(Store.str(o, "user"), o);
				}
			}
			centres.put(c.company, c);
		}
	}

	Centre centre(JsonObject user) {
		return user == null ? null : centres.get(user.get("company").getAsInt());
	}

	/** The supervisor entry of this user, or null when the user supervises nothing. */
	JsonObject supervisor(JsonObject user) {
		Centre c = centre(user);
		return c == null ? null : c.supervisors.get(Store.str(user, "userid").toLowerCase());
	}

	/** Queues the user watches: a supervisor's queues, else the queues the user is an agent of. */
	List<Queue> watched(JsonObject user) {
		List<Queue> list = new ArrayList<>();
		Centre c = centre(user);
		if (c == null) {
			return list;
		}
		JsonObject sup = supervisor(user);
		for (Queue q : c.queues.values()) {
			boolean in = q.agents.contains(Store.str(user, "userid"));
			if (sup != null) {
				for (JsonElement e : sup.getAsJsonArray("queues")) {
					in |= e.getAsString().equalsIgnoreCase(q.name);
				}
			}
			if (in) {
				list.add(q);
			}
		}
		return list;
	}

	/** May this user act on this queue's agents (log out, monitor, record)? */
	boolean supervises(JsonObject user, Queue q) {
		JsonObject sup = supervisor(user);
		if (sup == null || q == null) {
			return false;
		}
		for (JsonElement e : sup.getAsJsonArray("queues")) {
			if (e.getAsString().equalsIgnoreCase(q.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * May this user watch the agent's own calls (non-ACD calls, meetings, persistent monitor)? A
	 * supervisor watches the users named under "nonacd" and the agents of the queues supervised.
	 */
	boolean supervisesUser(JsonObject user, String agent) {
		JsonObject sup = supervisor(user);
		if (sup == null || agent == null || agent.equalsIgnoreCase(Store.str(user, "userid"))) {
			return false;
		}
		if (sup.has("nonacd")) {
			for (JsonElement e : sup.getAsJsonArray("nonacd")) {
				if (e.getAsString().equalsIgnoreCase(agent)) {
					return true;
				}
			}
		}
		Centre c = centre(user);
		for (Queue q : c.queues.values()) {
			if (q.agents.contains(agent) && supervises(user, q)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Integer> queueFilter(Centre c, JsonObject user) {
		return c.queueFilter.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> {
			Map<String, Integer> m = new LinkedHashMap<>();
			for (Queue q : watched(user)) {
				m.put(q.name, 1);
			}
			return m;
		});
	}

	private Map<String, Integer> viewHidden(Centre c, JsonObject user) {
		return c.viewHidden.computeIfAbsent(Store.str(user, "userid").toLowerCase(), k -> {
			Map<String, Integer> m = new LinkedHashMap<>();
			for (int i = 1; i <= 6; i++) {
				m.put(String.valueOf(i), 0);
			}
			return m;
		});
	}

	// ---- mediator ----

	void mediator(StubServer.Req req, JsonObject user, HttpResponse response) {
		Centre c = centre(user);
		String origin = req.param("origin");
		if (c == null) {
			StubServer.log("ulm: no call centre for " + Store.str(user, "userid"));
			response.setStatusCode(404);
			return;
		}
		synchronized (c) {
			switch (origin) {
				case "mobile_lmdataprovider":
					dataProvider(c, req, user, response);
					break;
				case "mobile_serverconnect":
					serverConnect(c, req, user, response);
					break;
				case "mobile_softphonesettings":
					StubServer.xml(response, "<softphone>" + Mediator.element("softphonesettings", softphoneSettings(user)) + "</softphone>");
					break;
				case "mobile_ulmrecdetails":
					json(response, recDetails(c, req.param("buddyid")));
					break;
				case "slakpiinfo":
					StubServer.xml(response, slaKpi(c, user));
					break;
				case "mobile_latestulmupdates":
					json(response, supervisorPrivileges(c, user));
					break;
				case "missed_calls":
					StubServer.xml(response, "<missedcalls></missedcalls>");
					break;
				case "mobile_settings":
					settings(c, req, user, response);
					break;
				default:
					response.setStatusCode(404);
			}
		}
	}

	private void dataProvider(Centre c, StubServer.Req req, JsonObject user, HttpResponse response) {
		switch (req.param("reqtype")) {
			case "getqfilters": {
				JsonObject out = new JsonObject();
				Map<String, Integer> filter = queueFilter(c, user);
				for (Queue q : watched(user)) {
					JsonObject o = new JsonObject();
					o.addProperty("groupname", q.name);
					o.addProperty("isactive", String.valueOf(filter.getOrDefault(q.name, 1)));
					o.addProperty("groupid", String.valueOf(q.groupid));
					o.addProperty("isacdenabled", q.acd() ? "1" : "0");
					o.addProperty("grptype", q.grptype);
					o.addProperty("persistentlogin", "0");
					out.add(String.valueOf(q.groupid), o);
				}
				json(response, out);
				break;
			}
			case "getviewfilters": {
				// The client stores what it gets as isactive; the server keeps "hidden".
				JsonObject out = new JsonObject();
				for (Map.Entry<String, Integer> e : viewHidden(c, user).entrySet()) {
					out.addProperty(e.getKey(), e.getValue() == 1 ? 0 : 1);
				}
				json(response, out);
				break;
			}
			case "getloginlogout": {
				String agent = req.param("sagentid");
				JsonObject data = new JsonObject();
				for (Queue q : c.queues.values()) {
					if (!q.agents.contains(agent)) {
						continue;
					}
					JsonObject o = new JsonObject();
					o.addProperty("groupname", q.name);
					o.addProperty("agentid", agent);
					o.addProperty("persistentlogin", "0");
					o.addProperty("loginstatus", q.loggedIn.contains(agent) ? "1" : "0");
					o.addProperty("groupcode", String.valueOf(q.groupid));
					data.add(String.valueOf(q.groupid), o);
				}
				JsonObject out = new JsonObject();
				out.addProperty("status", "{\"ProcessingRequired\":0}");
				out.add("data", data);
				json(response, out);
				break;
			}
			default:
				response.setStatusCode(400);
		}
	}

	private void serverConnect(Centre c, StubServer.Req req, JsonObject user, HttpResponse response) {
		String event = req.param("eventtype");
		String me = Store.str(user, "userid");
		String agent = agentId(c, req.param("username").isEmpty() ? req.param("buddyname") : req.param("username"));
		Queue queue = c.queue(req.param("groupname").isEmpty() ? req.param("queuename") : req.param("groupname"));
		switch (event) {
			case "agent_login":
			case "agent_logout": {
				boolean in = event.equals("agent_login");
				List<Queue> targets = new ArrayList<>();
				if (queue != null) {
					targets.add(queue);
				} else {
					for (Queue q : c.queues.values()) {
						if (q.agents.contains(agent)) {
							targets.add(q);
						}
					}
				}
				for (Queue q : targets) {
					if (!q.agents.contains(agent) || !(agent.equalsIgnoreCase(me) || supervises(user, q))) {
						refuse(response, "not allowed");
						return;
					}
				}
				for (Queue q : targets) {
					setLoggedIn(c, q, agent, in);
				}
				ok(response);
				break;
			}
			case "loginlogoutsaving": {
				// "Q1,Q2,#Q3," : queues (by group code or name) to be logged in, then out.
				String[] parts = req.param("loginlogoutdata").split("#", -1);
				for (int i = 0; i < parts.length && i < 2; i++) {
					for (String key : parts[i].split(",")) {
						Queue q = key.isEmpty() ? null : queueByKey(c, key);
						if (q != null && q.agents.contains(agent) && (agent.equalsIgnoreCase(me) || supervises(user, q))) {
							setLoggedIn(c, q, agent, i == 0);
						}
					}
				}
				ok(response);
				break;
			}
			case "acdoptions": {
				// Here username is the one asking; the agent whose availability changes is buddyname.
				agent = agentId(c, req.param("buddyname").isEmpty() ? req.param("username") : req.param("buddyname"));
				int status = parseInt(req.param("status_type"), 1);
				for (Queue q : c.queues.values()) {
					if ((queue == null || q == queue) && q.loggedIn.contains(agent) && (agent.equalsIgnoreCase(me) || supervises(user, q))) {
						q.status.put(agent, status);
						String comment = req.param("comment");
						if (status == 2 && !comment.isEmpty()) {
							q.comment.put(agent, comment);
						} else {
							q.comment.remove(agent);
						}
						push(c, "<Message id=\"2030\"><CallDetails><AgentName>" + StubServer.esc(agent) + "</AgentName><GroupName>"
								+ StubServer.esc(q.name) + "</GroupName><status_type>" + status + "</status_type><comment>"
								+ urlEncode(q.comment.getOrDefault(agent, "")) + "</comment></CallDetails></Message>");
					}
				}
				ok(response);
				break;
			}
			case "ulm_start_stop_recording": {
				// Here username is the supervisor; the agent recorded is buddyname.
				agent = agentId(c, req.param("buddyname"));
				if (queue == null || !supervises(user, queue) || !recordRight(c, user)) {
					refuse(response, "not allowed");
					return;
				}
				// recordingstatus: "1"/"0" for the recording options, the menu title ("Start ...", "Stop ...") on demand.
				String mode = req.param("recordingtype");
				String st = req.param("recordingstatus");
				boolean stop = "0".equals(st) || st.toLowerCase().contains("stop");
				if (stop) {
					queue.recording.remove(agent);
				} else {
					queue.recording.put(agent, mode);
				}
				if (!req.param("ratio").isEmpty()) {
					String[] ratio = (req.param("ratio") + " ").split(":");
					JsonObject o = new JsonObject();
					o.addProperty("recCalls", ratio[0].trim());
					o.addProperty("outofCalls", ratio.length > 1 ? ratio[1].trim() : "");
					o.addProperty("starttime", (req.param("startdate") + " " + req.param("starttime")).trim());
					o.addProperty("endtime", (req.param("enddate") + " " + req.param("endtime")).trim());
					queue.recordOptions.put(agent, o);
				}
				for (Call call : c.calls.values()) {
					if (call.uniqueid.equals(req.param("uniqueid"))) {
						call.recording = stop ? 0 : 1;
					}
				}
				push(c, "<Message id=\"2009\"><XMLChatter><AgentName>" + StubServer.esc(agent) + "</AgentName><GroupName>"
						+ StubServer.esc(queue.name) + "</GroupName><ModeType>" + StubServer.esc(mode) + "</ModeType><ModeStatus>"
						+ StubServer.esc(req.param("recordingstatus")) + "</ModeStatus><UniqueId>"
						+ StubServer.esc(req.param("uniqueid")) + "</UniqueId></XMLChatter></Message>");
				ok(response);
				break;
			}
			case "ulm_callpull":
			case "ulm_callpush": {
				Call call = c.calls.get(req.param("uniqueid"));
				Queue q = call == null ? null : c.queue(call.queue);
				String to = event.equals("ulm_callpull") ? me : agent;
				if (call == null || q == null || !(supervises(user, q) || q.agents.contains(me)) || !q.loggedIn.contains(to)) {
					refuse(response, "not allowed");
					return;
				}
				boolean wasWaiting = call.agent.isEmpty();
				call.agent = to;
				if (wasWaiting) {
					push(c, "<Message id=\"2007\"><XMLChatter><UniqueId>" + StubServer.esc(call.uniqueid) + "</UniqueId><GroupName>"
							+ StubServer.esc(q.name) + "</GroupName></XMLChatter></Message>");
				}
				push(c, activeFrame(call));
				ok(response);
				break;
			}
			default:
				// The supervisory monitor: eventtype names the mode (Silent / Whisper / Barge-in).
				int mode = parseInt(req.param("supmode"), 0);
				if (mode > 0 && mode < MODES.length) {
					Call call = c.calls.get(req.param("uniqueid"));
					Queue q = call == null ? c.queue(req.param("queuename")) : c.queue(call.queue);
					if (q == null || !supervises(user, q) || !modeRight(c, user, mode) || call == null || call.agent.isEmpty()) {
						refuse(response, "monitor not allowed");
						return;
					}
					c.monitors.add(me + " " + MODES[mode] + " " + call.agent + " " + call.uniqueid);
					ok(response);
					return;
				}
				StubServer.log("ulm serverconnect not served: " + event + " " + req.params);
				response.setStatusCode(400);
		}
	}

	private void settings(Centre c, StubServer.Req req, JsonObject user, HttpResponse response) {
		JsonObject ms = store.mobileSettings(user);
		switch (req.param("reqtype")) {
			case "callmonitor_from":
				int phone = c.monitorPhone.getOrDefault(Store.str(user, "userid").toLowerCase(),
						ms.has("call_monitor_from") ? ms.getAsJsonObject("call_monitor_from").get("phonetype").getAsInt() : 0);
				StubServer.xml(response, "<settings><mobilesettings><call_monitor_from><phonetype>" + phone + "</phonetype></call_monitor_from></mobilesettings></settings>");
				break;
			case "mobile_allow_login_logout_perqueue":
				StubServer.xml(response, "<settings><mobilesettings>" + Mediator.element("allow_login_logout_perqueue", ms.get("allow_login_logout_perqueue")) + "</mobilesettings></settings>");
				break;
			case "ulmcommentsettings":
				StubServer.xml(response, "<settings><mobilesettings>" + Mediator.element("ulmcommentsettings", ms.get("ulmcommentsettings")) + "</mobilesettings></settings>");
				break;
			default:
				response.setStatusCode(404);
		}
	}

	/**
	 * The soft phone settings with the phones the user has registered: the user's data names them
	 * under "phones" (softphone, ip1, ip2, mobile); a phone not named there is not registered.
	 */
	private JsonObject softphoneSettings(JsonObject user) {
		JsonObject ms = store.mobileSettings(user);
		JsonObject settings = ms.has("softphonesettings") ? ms.getAsJsonObject("softphonesettings").getAsJsonObject("settings").deepCopy() : new JsonObject();
		JsonObject phones = user.has("phones") ? user.getAsJsonObject("phones") : new JsonObject();
		for (String kind : new String[] {"softphone", "ip1", "ip2", "mobile", "pstn"}) {
			if (phones.has(kind)) {
				settings.addProperty("reg_device_" + kind, Store.str(phones, kind));
			}
		}
		JsonObject out = new JsonObject();
		out.add("settings", settings);
		return out;
	}

	private JsonObject recDetails(Centre c, String agent) {
		JsonObject out = new JsonObject();
		for (Queue q : c.queues.values()) {
			if (q.agents.contains(agent)) {
				// The app's record flags: 2 random (set as 14), 3 static (set as 15), 0 none.
				String mode = q.recording.getOrDefault(agent, "");
				JsonObject o = q.recordOptions.containsKey(agent) ? q.recordOptions.get(agent).deepCopy() : new JsonObject();
				for (String key : new String[] { "recCalls", "outofCalls", "starttime", "endtime" }) {
					if (!o.has(key)) {
						o.addProperty(key, "");
					}
				}
				o.addProperty("GroupName", q.name);
				o.addProperty("recordflag", mode.equals("14") ? "2" : mode.equals("15") ? "3" : "0");
				out.add(q.name, o);
			}
		}
		return out;
	}

	private String slaKpi(Centre c, JsonObject user) {
		StringBuilder sb = new StringBuilder("<slakpiinfo><kpiinfo>");
		for (JsonElement e : c.sla) {
			JsonObject rule = e.getAsJsonObject().deepCopy();
			Queue q = c.queue(Store.str(rule, "queuename"));
			if (q == null || !watched(user).contains(q)) {
				continue;
			}
			// Measured now: agents logged in or calls waiting, against the rule's target.
			int value = "waitingcalls".equals(Store.str(rule, "metric")) ? waiting(c, q).size() : q.loggedIn.size();
			int target = rule.get("targetvalue").getAsInt();
			boolean ok = "<=".equals(Store.str(rule, "operation")) ? value <= target : value >= target;
			rule.addProperty("measurement", String.valueOf(value));
			rule.addProperty("status", ok ? "OK" : "ALERT");
			rule.addProperty("color", ok ? "WHITE" : "RED");
			sb.append(Mediator.element("kpi_queue", rule));
		}
		return sb.append("</kpiinfo></slakpiinfo>").toString();
	}

	private JsonObject supervisorPrivileges(Centre c, JsonObject user) {
		JsonObject out = new JsonObject();
		JsonArray acd = new JsonArray();
		JsonArray nonAcd = new JsonArray();
		JsonObject sup = supervisor(user);
		for (Queue q : watched(user)) {
			if (sup == null || !supervises(user, q)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("groupname", q.name);
			o.addProperty("supmode", Store.str(sup, "supmode"));
			o.addProperty("agentname", Store.str(user, "userid"));
			o.addProperty("callpush", Store.str(sup, "callpush"));
			(q.acd() ? acd : nonAcd).add(o);
		}
		if (sup != null && sup.has("nonacd")) {
			for (JsonElement e : sup.getAsJsonArray("nonacd")) {
				JsonObject o = new JsonObject();
				o.addProperty("groupname", "");
				o.addProperty("supmode", Store.str(sup, "supmode"));
				o.addProperty("agentname", e.getAsString());
				nonAcd.add(o);
			}
		}
		out.add("acd_sup", acd);
		out.add("non_acd_sup", nonAcd);
		return out;
	}

	/** Phone types of "call monitor from" and the user's phones (users.json "phones") they name. */
	private static String phoneKind(int phonetype) {
		switch (phonetype) {
			case 0: return "softphone";
			case 1: return "ip1";
			case 2: return "ip2";
			case 8: return "mobile";
			default: return "";
		}
	}

	/**
	 * Mediator origin mobile_hardphone_ace, event 13: a supervisor asks to monitor a user's calls
	 * persistently, from the phone chosen in "call monitor from" (agent: the supervisor, phonetype,
	 * callee: the user with '@' and '.' as '-'). Set up when the user is one the supervisor watches
	 * and that phone is registered; the soft phone is then called from the user's side, and once
	 * answered told (798, wscalltype 3) that the call is a monitor. Event 14 turns the beep the
	 * monitored parties hear on or off (dailogid: the monitor call, enable 1/0), answered by IM 321.
	 * Reply as for the other ACE events. False for other events.
	 */
	boolean persistentMonitor(StubServer.Req req, JsonObject user, HttpResponse response) {
		String event = req.param("event").trim();
		if (!"13".equals(event) && !"14".equals(event)) {
			return false;
		}
		Centre c = centre(user);
		String error = "";
		if (c == null) {
			error = "no call centre";
		} else if ("14".equals(event)) {
			String callid = req.param("dailogid");
			if (!Store.str(user, "userid").equalsIgnoreCase(c.monitorCalls.get(callid))) {
				error = "no such monitor call";
			} else {
				sendIm(user, "<Message id=\"321\"><supcallid>" + StubServer.esc(callid) + "</supcallid><status>"
						+ ("1".equals(req.param("enable").trim()) ? 1 : 0) + "</status></Message>");
			}
		} else {
			synchronized (c) {
				String agent = req.param("callee");
				JsonObject sup = supervisor(user);
				if (sup != null && sup.has("nonacd")) {
					for (JsonElement e : sup.getAsJsonArray("nonacd")) {
						if (dashed(e.getAsString()).equalsIgnoreCase(agent)) {
							agent = e.getAsString();
						}
					}
				}
				agent = agentId(c, agent);
				int phonetype = parseInt(req.param("phonetype"), -1);
				JsonObject phones = user.has("phones") ? user.getAsJsonObject("phones") : new JsonObject();
				if (!supervisesUser(user, agent)) {
					error = "not allowed";
				} else if (!phones.has(phoneKind(phonetype))) {
					error = "phone not registered";
				} else {
					c.persistent.add(Store.str(user, "userid") + " " + agent + " " + phonetype);
					if (phonetype == 0) {
						String who = agent;
						JsonObject monitored = store.user(who);
						Gateway.Call[] placed = new Gateway.Call[1];
						placed[0] = server.gateway.monitorCall(monitored, user, () -> sendIm(user,
								"<Message id=\"798\"><CallDetails><event>2</event><eventstate>1</eventstate><callid>" + placed[0].callid
								+ "</callid><sip_callid>" + placed[0].callid + "</sip_callid><block>0</block><aor>"
								+ StubServer.esc(who + "@" + StubServer.HOST) + "</aor><magent>" + StubServer.esc(who)
								+ "</magent><wscalltype>3</wscalltype></CallDetails></Message>"));
						if (placed[0] != null) {
							c.monitorCalls.put(placed[0].callid, Store.str(user, "userid"));
						}
					}
				}
			}
		}
		if (!error.isEmpty()) {
			StubServer.log("persistent monitor of " + req.param("callee") + ": " + error);
		}
		StubServer.xml(response, "<response><status>" + (error.isEmpty() ? 1 : 0) + "</status>"
				+ (error.isEmpty() ? "" : "<reason>" + error + "</reason>") + "</response>");
		return true;
	}

	// ---- API (/app) ----

	/** Opcodes 20011 (queue filter), 20012 (view filter), 10004 (call monitor phone); false for others. */
	boolean api(StubServer.Req req, HttpResponse response) {
		JsonObject in;
		try {
			in = JsonParser.parseString(req.body == null || req.body.isEmpty() ? "{}" : req.body).getAsJsonObject();
		} catch (Exception e) {
			in = new JsonObject();
		}
		String opcode = req.header("opcode") != null ? req.header("opcode") : Store.str(in, "opcode");
		if (!"20011".equals(opcode) && !"20012".equals(opcode) && !"10004".equals(opcode)) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		Centre c = centre(session.user);
		if (c == null) {
			json(response, code(403, "no call centre"));
			return true;
		}
		synchronized (c) {
			switch (opcode) {
				case "20011": {
					JsonObject filter = JsonParser.parseString(Store.str(in, "queuefilterjson")).getAsJsonObject();
					Map<String, Integer> mine = queueFilter(c, session.user);
					for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
						JsonObject o = e.getValue().getAsJsonObject();
						Queue q = c.queue(Store.str(o, "groupname"));
						if (q != null && watched(session.user).contains(q)) {
							mine.put(q.name, parseInt(Store.str(o, "isactive"), 1) == 1 ? 1 : 0);
						}
					}
					break;
				}
				case "20012": {
					JsonElement v = in.get("ulmviewfiltersjson");
					JsonObject filter = v.isJsonObject() ? v.getAsJsonObject() : JsonParser.parseString(v.getAsString()).getAsJsonObject();
					Map<String, Integer> mine = viewHidden(c, session.user);
					for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
						if (mine.containsKey(e.getKey())) {
							mine.put(e.getKey(), e.getValue().getAsInt() == 1 ? 1 : 0);
						}
					}
					break;
				}
				default:
					c.monitorPhone.put(Store.str(session.user, "userid").toLowerCase(), parseInt(Store.str(in, "phonetype"), 0));
			}
		}
		json(response, code(200, "success"));
		return true;
	}

	// ---- IM ----

	/** Sockets signed in with ULM on whose first ping the call centre is sent. */
	private final Set<WebSocket> pendingLoad = ConcurrentHashMap.newKeySet();

	/**
	 * An IM sign-in (748) that asks for ULM. The call centre goes out on the socket's first ping
	 * (764): a client still loading its database drops what it receives and reconnects, and only
	 * a settled connection pings.
	 */
	void imSignedIn(WebSocket conn, String ulmConnectStatus) {
		Store.Session s = conn.getAttachment();
		if (s != null && centre(s.user) != null && "1".equals(ulmConnectStatus.trim())) {
			pendingLoad.add(conn);
		}
	}

	void imPing(WebSocket conn) {
		if (pendingLoad.remove(conn)) {
			load(conn);
		}
	}

	/** The current agents and calls of the queues the user watches, then 3000. */
	private void load(WebSocket conn) {
		Store.Session s = conn.getAttachment();
		Centre c = centre(s.user);
		synchronized (c) {
			for (Queue q : watched(s.user)) {
				for (String agent : q.agents) {
					conn.send(q.loggedIn.contains(agent) ? loginFrame(c, q, agent) : logoffFrame(q, agent));
				}
			}
			for (Call call : c.calls.values()) {
				if (watched(s.user).contains(c.queue(call.queue))) {
					conn.send(call.agent.isEmpty() ? waitingFrame(call) : activeFrame(call));
				}
			}
			for (NonAcdCall call : c.nonAcd.values()) {
				if (supervisesUser(s.user, call.user())) {
					conn.send(nonAcdFrame(call, false));
				}
			}
			for (JsonObject meeting : c.meetings.values()) {
				if (supervisesUser(s.user, Store.str(meeting, "user"))) {
					conn.send(meetingFrame(meeting, false));
				}
			}
		}
		conn.send("<Message id=\"3000\"/>");
	}

	private void setLoggedIn(Centre c, Queue q, String agent, boolean in) {
		if (in == q.loggedIn.contains(agent)) {
			return;
		}
		if (in) {
			q.loggedIn.add(agent);
			q.status.put(agent, 1);
			q.loginTime.put(agent, System.currentTimeMillis() / 1000);
			push(c, loginFrame(c, q, agent));
		} else {
			q.loggedIn.remove(agent);
			q.status.remove(agent);
			q.comment.remove(agent);
			push(c, logoffFrame(q, agent));
		}
	}

	/** The agent's ACD presence as the client reads it (acdpresence): 1 while the agent has a queue call, else 0. */
	private static int acdPresence(Centre c, String agent) {
		for (Call call : c.calls.values()) {
			if (call.agent.equalsIgnoreCase(agent)) {
				return 1;
			}
		}
		return 0;
	}

	private String loginFrame(Centre c, Queue q, String agent) {
		return "<Message id=\"2000\"><XMLChatter><AgentName>" + StubServer.esc(agent) + "</AgentName><GroupName>" + StubServer.esc(q.name)
				+ "</GroupName><time>" + dbTime(q.loginTime.getOrDefault(agent, System.currentTimeMillis() / 1000)) + "</time><WrapupTime>0</WrapupTime><IdleTime>"
				+ q.loginTime.getOrDefault(agent, System.currentTimeMillis() / 1000) + "</IdleTime><Presence>"
				+ acdPresence(c, agent) + "</Presence></XMLChatter></Message>";
	}

	private String logoffFrame(Queue q, String agent) {
		return "<Message id=\"2001\"><XMLChatter><AgentName>" + StubServer.esc(agent) + "</AgentName><GroupName>" + StubServer.esc(q.name)
				+ "</GroupName></XMLChatter></Message>";
	}

	/** 2002: TimeSec is how long the call has waited (seconds); the client counts on from there. */
	private String waitingFrame(Call call) {
		return "<Message id=\"2002\"><XMLChatter><CallerId>" + StubServer.esc(call.callerid) + "</CallerId><TimeSec>"
				+ (System.currentTimeMillis() / 1000 - call.since) + "</TimeSec><UniqueId>" + StubServer.esc(call.uniqueid) + "</UniqueId><GroupName>" + StubServer.esc(call.queue)
				+ "</GroupName><SiteId>" + siteId(call) + "</SiteId></XMLChatter></Message>";
	}

	/**
	 * 2005: TimeSec is how long the call has lasted (seconds), Time when it began (epoch seconds), which the client counts from.
	 * The agent is named as the phone system knows it, agent@host (the client shows the part before '@').
	 */
	private String activeFrame(Call call) {
		long now = System.currentTimeMillis() / 1000;
		return "<Message id=\"2005\"><XMLChatter><AgentName>" + StubServer.esc(call.agent + "@" + StubServer.HOST) + "</AgentName><GroupName>" + StubServer.esc(call.queue)
				+ "</GroupName><CallerId>" + StubServer.esc(call.callerid) + "</CallerId><TimeSec>" + (now - call.since) + "</TimeSec><Time>" + call.since
				+ "</Time><UniqueId>" + StubServer.esc(call.uniqueid) + "</UniqueId><SiteId>" + siteId(call) + "</SiteId><RecMode>" + call.recording
				+ "</RecMode></XMLChatter></Message>";
	}

	/**
	 * 2100: a non-ACD call. Status 1 while it lasts; Status 2 with Event 1 when it has ended. Time is
	 * when it began (epoch seconds), which the client counts from.
	 */
	private String nonAcdFrame(NonAcdCall call, boolean ended) {
		long now = System.currentTimeMillis() / 1000;
		String user = call.user();
		return "<Message id=\"2100\"><XMLChatter><Status>" + (ended ? 2 : 1) + "</Status><Event>1</Event><CallId>"
				+ StubServer.esc(call.callid) + "</CallId><Caller>" + StubServer.esc(call.caller) + "</Caller><Callee>"
				+ StubServer.esc(call.callee) + "</Callee><Time>" + call.since + "</Time><TimeSec>" + (now - call.since)
				+ "</TimeSec><Cnam>" + StubServer.esc(call.calltype == 1 ? call.callee : call.caller) + "</Cnam><Aor>"
				+ StubServer.esc(user + "@" + StubServer.HOST) + "</Aor><CallType>" + call.calltype
				+ "</CallType><CallToken>T" + StubServer.esc(call.callid) + "</CallToken><RecMode>0</RecMode></XMLChatter></Message>";
	}

	/** 2110: a user in a ConnectMe meeting (status 1), or gone from it (status 2); duration is when it began (epoch seconds). */
	private String meetingFrame(JsonObject meeting, boolean ended) {
		return "<Message id=\"2110\"><status>" + (ended ? 2 : 1) + "</status><sessionid>" + StubServer.esc(Store.str(meeting, "sessionid"))
				+ "</sessionid><mod_name>" + StubServer.esc(Store.str(meeting, "moderator")) + "</mod_name><duration>"
				+ meeting.get("start").getAsLong() + "</duration><mediatype>" + StubServer.esc(Store.str(meeting, "mediatype"))
				+ "</mediatype><user>" + StubServer.esc(Store.str(meeting, "user")) + "</user></Message>";
	}

	/** Sends the frame to the user's open IM sockets. */
	private void sendIm(JsonObject user, String frame) {
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = conn.getAttachment();
			if (s != null && conn.isOpen() && Store.str(s.user, "userid").equalsIgnoreCase(Store.str(user, "userid"))) {
				conn.send(frame);
			}
		}
	}

	/** Sends the frame to the open IM sockets of users who watch this user's own calls. */
	private void pushToSupervisorsOf(Centre c, String agent, String frame) {
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = conn.getAttachment();
			if (s != null && conn.isOpen() && s.user.get("company").getAsInt() == c.company && supervisesUser(s.user, agent)) {
				conn.send(frame);
			}
		}
	}

	private int siteId(Call call) {
		for (Centre c : centres.values()) {
			if (c.calls.containsValue(call)) {
				return store.companies.get(c.company).get("siteid").getAsInt();
			}
		}
		return 0;
	}

	/** Sends the frame to every open IM socket of the centre's company whose user watches ULM. */
	private void push(Centre c, String frame) {
		for (WebSocket conn : server.im.getConnections()) {
			Store.Session s = conn.getAttachment();
			if (s != null && conn.isOpen() && s.user.get("company").getAsInt() == c.company && !watched(s.user).isEmpty()) {
				conn.send(frame);
			}
		}
	}

	/** The current state, for tests and the log: "queue: in=[..] out=[..]". */
	public String describe(int company) {
		Centre c = centres.get(company);
		StringBuilder sb = new StringBuilder();
		synchronized (c) {
			for (Queue q : c.queues.values()) {
				Set<String> out = new LinkedHashSet<>(q.agents);
				out.removeAll(q.loggedIn);
				sb.append(q.name).append(": in=").append(q.loggedIn).append(" out=").append(out).append('\n');
			}
		}
		return sb.toString();
	}

	/** Is the agent logged in to the named queue now? */
	public boolean loggedIn(int company, String queue, String agent) {
		Centre c = centres.get(company);
		synchronized (c) {
			Queue q = c.queue(queue);
			return q != null && q.loggedIn.contains(agent);
		}
	}

	/** The agent who has the call now ("" while it waits), or null when there is no such call. */
	public String callAgent(int company, String uniqueid) {
		Centre c = centres.get(company);
		synchronized (c) {
			Call call = c.calls.get(uniqueid);
			return call == null ? null : call.agent;
		}
	}

	/** The agent's availability in the queue (1 available, 2 unavailable, 0 logged out) and comment. */
	public String availability(int company, String queue, String agent) {
		Centre c = centres.get(company);
		synchronized (c) {
			Queue q = c.queue(queue);
			return q == null ? null : q.status.getOrDefault(agent, 0) + " " + q.comment.getOrDefault(agent, "");
		}
	}

	/** The recording mode a supervisor set for the agent in the queue, or null. */
	public String recording(int company, String queue, String agent) {
		Centre c = centres.get(company);
		synchronized (c) {
			Queue q = c.queue(queue);
			return q == null ? null : q.recording.get(agent);
		}
	}

	/** The phone type the user chose to monitor calls from (0 when none was chosen). */
	public int monitorPhone(int company, String user) {
		Centre c = centres.get(company);
		synchronized (c) {
			return c.monitorPhone.getOrDefault(user.toLowerCase(), 0);
		}
	}

	/** Monitor sessions set up so far ("supervisor mode agent uniqueid"). */
	public List<String> monitors(int company) {
		Centre c = centres.get(company);
		synchronized (c) {
			return new ArrayList<>(c.monitors);
		}
	}

	/** A new call arriving in a queue (as the phone system would report it); pushed as 2002. */
	public void incomingCall(int company, String uniqueid, String queue, String callerid) {
		Centre c = centres.get(company);
		synchronized (c) {
			Call call = new Call(uniqueid, queue, callerid, "", System.currentTimeMillis() / 1000);
			c.calls.put(uniqueid, call);
			push(c, waitingFrame(call));
		}
	}

	/** A call of a company user outside the queues begins (as the phone system would report it); pushed as 2100. */
	public void nonAcdCall(int company, String callid, String caller, String callee, int calltype) {
		Centre c = centres.get(company);
		synchronized (c) {
			NonAcdCall call = new NonAcdCall(callid, caller, callee, calltype, System.currentTimeMillis() / 1000);
			c.nonAcd.put(callid, call);
			pushToSupervisorsOf(c, call.user(), nonAcdFrame(call, false));
		}
	}

	/** The non-ACD call ends; pushed as 2100 with Status 2. */
	public void nonAcdCallEnded(int company, String callid) {
		Centre c = centres.get(company);
		synchronized (c) {
			NonAcdCall call = c.nonAcd.remove(callid);
			if (call != null) {
				pushToSupervisorsOf(c, call.user(), nonAcdFrame(call, true));
			}
		}
	}

	/** A company user joins (or leaves) a ConnectMe meeting; pushed as 2110. */
	public void meeting(int company, String user, String moderator, String sessionid, boolean joined) {
		Centre c = centres.get(company);
		synchronized (c) {
			JsonObject meeting = c.meetings.remove(user);
			if (joined) {
				meeting = new JsonObject();
				meeting.addProperty("user", user);
				meeting.addProperty("moderator", moderator);
				meeting.addProperty("sessionid", sessionid);
				meeting.addProperty("mediatype", "video");
				meeting.addProperty("start", System.currentTimeMillis() / 1000);
				c.meetings.put(user, meeting);
			}
			if (meeting != null) {
				pushToSupervisorsOf(c, user, meetingFrame(meeting, !joined));
			}
		}
	}

	/** Persistent monitors set up so far ("supervisor agent phonetype"). */
	public List<String> persistentMonitors(int company) {
		Centre c = centres.get(company);
		synchronized (c) {
			return new ArrayList<>(c.persistent);
		}
	}

	// ---- SQLite file ----

	/** Called while the SQLite file is built: the ULM tables for this user, when the store has a call centre. */
	static void fillSqlite(Connection db, Store store, JsonObject user) throws Exception {
		Ulm ulm = BY_STORE.get(store);
		if (ulm != null) {
			ulm.fillSqlite(db, user);
		}
	}

	/** The ULM tables of the SQLite file for this user: queues with the user's filter, agents, privileges. */
	void fillSqlite(Connection db, JsonObject user) throws Exception {
		Centre c = centre(user);
		if (c == null) {
			return;
		}
		synchronized (c) {
			try (Statement st = db.createStatement()) {
				st.execute("CREATE TABLE IF NOT EXISTS ULMQUEUES (tname varchar(64) NOT NULL, groupid int(11) NOT NULL DEFAULT 0,"
						+ " isactive TINYINT NOT NULL DEFAULT 0, grptype varchar(30) NOT NULL DEFAULT '', isacdenabled varchar(30) NOT NULL DEFAULT '0',"
						+ " persistentlogin varchar(30) NOT NULL DEFAULT '0', PRIMARY KEY(tname))");
			}
			Map<String, Integer> filter = queueFilter(c, user);
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO ULMQUEUES (tname, groupid, isactive, grptype, isacdenabled) VALUES (?,?,?,?,?)");
					PreparedStatement in = db.prepareStatement("INSERT INTO ULMLOGGEDINAGENTS (agentname, tname, acdpresence, cur_time, idletime,"
							+ " lastacceptedtime, logintime, status_type, comment) VALUES (?,?,?,?,?,?,?,?,?)");
					PreparedStatement out = db.prepareStatement("INSERT INTO ULMLOGOFFAGENTS (agentname, tname) VALUES (?,?)");
					PreparedStatement priv = db.prepareStatement("INSERT INTO ULMACDSUPPRIVINFO (agentname, tname, supervisormodes, callpush) VALUES (?,?,?,?)");
					PreparedStatement pull = db.prepareStatement("INSERT INTO ULMCALLPULLOUTPRIVINFO (agentid, tname, status) VALUES (?,?,?)")) {
				JsonObject sup = supervisor(user);
				for (Queue q : watched(user)) {
					ps.setString(1, q.name);
					ps.setInt(2, q.groupid);
					ps.setInt(3, filter.getOrDefault(q.name, 1));
					ps.setString(4, q.grptype);
					ps.setString(5, q.acd() ? "1" : "0");
					ps.executeUpdate();
					for (String agent : q.agents) {
						if (q.loggedIn.contains(agent)) {
							long t = q.loginTime.get(agent);
							in.setString(1, agent);
							in.setString(2, q.name);
							in.setInt(3, acdPresence(c, agent));
							in.setString(4, dbTime(System.currentTimeMillis() / 1000));
							in.setString(5, String.valueOf(System.currentTimeMillis() / 1000 - t));
							in.setString(6, "0000-00-00 00:00:00");
							in.setString(7, dbTime(t));
							in.setInt(8, q.status.getOrDefault(agent, 1));
							in.setString(9, q.comment.getOrDefault(agent, ""));
							in.executeUpdate();
						} else {
							out.setString(1, agent);
							out.setString(2, q.name);
							out.executeUpdate();
						}
					}
					if (sup != null && supervises(user, q)) {
						priv.setString(1, Store.str(user, "userid"));
						priv.setString(2, q.name);
						priv.setString(3, Store.str(sup, "supmode"));
						priv.setInt(4, parseInt(Store.str(sup, "callpush"), 0));
						priv.executeUpdate();
						pull.setString(1, Store.str(user, "userid"));
						pull.setString(2, q.name);
						pull.setInt(3, 1);
						pull.executeUpdate();
					}
				}
			}
			// The users whose own calls the supervisor watches (non-ACD), with the supervisor's modes.
			JsonObject sup = supervisor(user);
			if (sup != null && sup.has("nonacd")) {
				try (PreparedStatement nonAcd = db.prepareStatement("INSERT INTO ULMNONACDSUPPRIVINFO (agentid, supervisormodes, tname) VALUES (?,?,?)")) {
					for (JsonElement e : sup.getAsJsonArray("nonacd")) {
						nonAcd.setString(1, e.getAsString());
						nonAcd.setString(2, Store.str(sup, "supmode"));
						nonAcd.setString(3, "");
						nonAcd.executeUpdate();
					}
				}
			}
		}
	}

	// ---- helpers ----

	private List<Call> waiting(Centre c, Queue q) {
		List<Call> list = new ArrayList<>();
		for (Call call : c.calls.values()) {
			if (call.agent.isEmpty() && call.queue.equalsIgnoreCase(q.name)) {
				list.add(call);
			}
		}
		return list;
	}

	/**
	 * The client sends agent ids as it has them: plain, as agent@host (from an active call), or with
	 * '@' and '.' turned into '-'; map back to a known agent.
	 */
	private String agentId(Centre c, String name) {
		String plain = name.endsWith("@" + StubServer.HOST) ? name.substring(0, name.lastIndexOf('@')) : name;
		for (Queue q : c.queues.values()) {
			for (String a : q.agents) {
				if (a.equalsIgnoreCase(plain) || dashed(a).equalsIgnoreCase(name) || dashed(a + "@" + StubServer.HOST).equalsIgnoreCase(name)) {
					return a;
				}
			}
		}
		return plain;
	}

	private static String dashed(String id) {
		return id.replace("@", "-").replace(".", "-");
	}

	private Queue queueByKey(Centre c, String key) {
		for (Queue q : c.queues.values()) {
			if (String.valueOf(q.groupid).equals(key.trim()) || q.name.equalsIgnoreCase(key.trim())) {
				return q;
			}
		}
		return null;
	}

	private boolean modeRight(Centre c, JsonObject user, int mode) {
		String[] modes = Store.str(supervisor(user), "supmode").split(":");
		return modes.length > mode - 1 && "1".equals(modes[mode - 1]);
	}

	private boolean recordRight(Centre c, JsonObject user) {
		String[] modes = Store.str(supervisor(user), "supmode").split(":");
		return modes.length > 3 && "1".equals(modes[3]);
	}

	private static String dbTime(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(seconds * 1000));
	}

	/** The client URL-decodes comments (MessengerHelper.decodeUserStatus). */
	private static String urlEncode(String text) {
		try {
			return java.net.URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static JsonObject code(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private static void ok(HttpResponse response) {
		StubServer.xml(response, "<response><status>success</status></response>");
	}

	/** A refused request: 403 with the reason (the client reports a failed request). */
	private static void refuse(HttpResponse response, String reason) {
		response.setStatusCode(403);
		response.addHeader("reason", reason);
	}

	private static void json(HttpResponse response, JsonObject body) {
		response.setStatusCode(200);
		response.setEntity(new StringEntity(body.toString(), ContentType.create("application/json", StandardCharsets.UTF_8)));
	}
}
