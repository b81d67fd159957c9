/*
 * Part of the small replacement of the service's servers for running the app here (see
 * StubServer). Store holds the users, companies and teams read from the data file (users.json)
 * and what the server learns while it runs: sign-in sessions, registered devices, issued
 * verification codes and each user's presence status. Everything is kept in memory.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Store {

	/** One signed-in device of a user; xauthtoken and passwordKey are handed to the client. */
	static class Session {
		final JsonObject user;
		final String device;
		final String xauthtoken;
		final String passwordKey;

		Session(JsonObject user, String device, String xauthtoken, String passwordKey) {
			this.user = user;
			this.device = device;
			this.xauthtoken = xauthtoken;
			this.passwordKey = passwordKey;
		}
	}

	/** A device verification in progress: the code mailed to the user for this device. */
	static class Pending {
		final JsonObject user;
		final String device;
		final String code;

		Pending(JsonObject user, String device, String code) {
			this.user = user;
			this.device = device;
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
	final List<JsonObject> teams = new ArrayList<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, Pending> pending = new ConcurrentHashMap<>();
	final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
	/** The status each user last chose, as the client writes it ("{{{BUSY}}}#Out To Lunch"). */
	final Map<String, String> status = new ConcurrentHashMap<>();
	/** Users with an open IM socket. */
	final Set<String> online = ConcurrentHashMap.newKeySet();
	/** Chat messages (set by Chat). */
	Chat chat;

	Store(Reader data) {
		JsonObject root = JsonParser.parseReader(data).getAsJsonObject();
		for (JsonElement c : root.getAsJsonArray("companies")) {
			companies.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
		}
		for (JsonElement u : root.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			users.put(str(user, "userid").toLowerCase(), user);
			Set<String> known = ConcurrentHashMap.newKeySet();
			if (user.has("devices")) {
				for (JsonElement d : user.getAsJsonArray("devices")) {
					known.add(d.getAsString());
				}
			}
			devices.put(str(user, "userid"), known);
		}
		if (root.has("teams")) {
			for (JsonElement t : root.getAsJsonArray("teams")) {
				teams.add(t.getAsJsonObject());
			}
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean flag(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	/** A user by user id or by e-mail address, case-insensitive; null when there is none. */
	JsonObject user(String name) {
		if (name == null) {
			return null;
		}
		JsonObject user = users.get(name.trim().toLowerCase());
		if (user != null) {
			return user;
		}
		for (JsonObject u : users.values()) {
			if (str(u, "email").equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	JsonObject company(JsonObject user) {
		return companies.get(user.get("company").getAsInt());
	}

	int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	/** Users of the same company, the given user included. */
	List<JsonObject> colleagues(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject u : users.values()) {
			if (u.get("company").getAsInt() == user.get("company").getAsInt()) {
				list.add(u);
			}
		}
		return list;
	}

	/** Teams of which the user is a member. */
	List<JsonObject> teamsOf(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : teams) {
			for (JsonElement m : t.getAsJsonArray("members")) {
				if (m.getAsString().equalsIgnoreCase(str(user, "userid"))) {
					list.add(t);
				}
			}
		}
		return list;
	}

	boolean deviceKnown(JsonObject user, String device) {
		Set<String> known = devices.get(str(user, "userid"));
		return known.contains("*") || known.contains(device);
	}

	void registerDevice(JsonObject user, String device) {
		devices.get(str(user, "userid")).add(device);
	}

	String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	Session openSession(JsonObject user, String device) {
		Session s = new Session(user, device, token(16), token(16));
		sessions.put(s.xauthtoken, s);
		return s;
	}

	/** The live session of this token, if it belongs to the named user (when one is named). */
	Session session(String xauthtoken, String userid) {
		Session s = xauthtoken == null ? null : sessions.get(xauthtoken);
		if (s == null || (userid != null && !userid.isEmpty() && !str(s.user, "userid").equalsIgnoreCase(userid))) {
			return null;
		}
		return s;
	}

	Session sessionByPasswordKey(JsonObject user, String passwordKey) {
		for (Session s : sessions.values()) {
			if (s.user == user && s.passwordKey.equals(passwordKey)) {
				return s;
			}
		}
		return null;
	}

	/** Ends the user's sessions on other devices; returns their tokens. */
	Collection<String> endOtherSessions(JsonObject user, String device) {
		List<String> ended = new ArrayList<>();
		for (Session s : sessions.values()) {
			if (s.user == user && !s.device.equals(device)) {
				sessions.remove(s.xauthtoken);
				ended.add(s.xauthtoken);
			}
		}
		return ended;
	}

	/** The settings of the user's company with the user's own settings laid over them. */
	JsonObject mobileSettings(JsonObject user) {
		JsonObject merged = company(user).getAsJsonObject("mobilesettings").deepCopy();
		if (user.has("mobilesettings")) {
			merge(merged, user.getAsJsonObject("mobilesettings"));
		}
		return merged;
	}

	private static void merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) {
				merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
			} else {
				into.add(e.getKey(), e.getValue().deepCopy());
			}
		}
	}

	/** What others see of the user: the chosen status while connected, else Offline. */
	String presence(String userid) {
		if (!online.contains(userid.toLowerCase())) {
			return "Offline";
		}
		return status.getOrDefault(userid.toLowerCase(), "{{{ONLINE}}}#On Mobile");
	}

	JsonArray turnServers(JsonObject user) {
		JsonObject company = company(user);
		return company.has("turn") ? company.getAsJsonArray("turn") : new JsonArray();
	}
}
