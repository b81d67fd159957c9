/*
 * Part of the small replacement of the service's servers (see StubServer): the mediator page
 * /Mobile_Streams/mobile_jspmediator.jsp. The request names its operation in the form field
 * `origin`; agentid and xauthtoken must name a live session, else the reply is 401 (the client
 * then signs out). XML replies follow util/XMLParser: the root's name is free, each child
 * element becomes a dotted key under the caller's path.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.apache.http.HttpResponse;

import java.util.Map;

class Mediator {

	private final StubServer server;
	private final Store store;

	Mediator(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	void handle(StubServer.Req req, HttpResponse response) {
		Store.Session session = store.session(req.param("xauthtoken"), req.param("agentid"));
		if (session == null) {
			if (!server.meetings.guest(req, response)) {
				response.setStatusCode(401);
			}
			return;
		}
		JsonObject user = session.user;
		switch (req.param("origin")) {
			case "mobile_stream_new":
				StubServer.xml(response, "<allinonedetails><settings>" + element("mobilesettings", initialSettings(user, req)) + "</settings></allinonedetails>");
				break;
			case "mobile_sqlitemigration_status":
				byte[] db = SqliteFile.build(store, user, server.chat, server.sms, server.communications, server.settings);
				StubServer.bytes(response, db);
				response.addHeader("sqlite_size", String.valueOf(db.length));
				break;
			case "mobile_clientip":
				StubServer.xml(response, "<streams><mobile>" + element("clientip", new JsonPrimitive(req.remoteIp)) + "</mobile></streams>");
				break;
			case "voicemail_details":
				server.voicemail.details(req, response, user);
				break;
			case "vmail_read_delete_update":
				server.voicemail.readOrDelete(req, response, user);
				break;
			case "webcallbackcall":
				server.gateway.callback(req, response, user);
				break;
			case "mobile_sip_authkey":
				server.sip.authKey(response, user);
				break;
			case "mobile_sip_authkey_signout":
				server.sip.revokeKey(Store.str(user, "userid"));
				StubServer.xml(response, "<response><status>1</status></response>");
				break;
			case "mobile_hardphone_ace":
				if (!server.ulm.persistentMonitor(req, user, response)) {
					server.gateway.ace.action(req, response, user);
				}
				break;
			case "mobile_faxgroup_details":
				server.communications.faxGroupDetails(user, response);
				break;
			case "mobile_turnserver_details":
				StringBuilder turn = new StringBuilder("<turn_details>");
				for (JsonElement t : store.turnServers(user)) {
					turn.append(element("turn", t));
				}
				StubServer.xml(response, turn.append("</turn_details>").toString());
				break;
			case "mobile_chathistory": case "mobile_comments": case "mobile_commentedmsg": case "mobile_imlikedusers":
			case "mobile_streammembers": case "mobile_public_account_team_search": case "mobile_otheraccuser":
				server.chat.mediator(req, user, response);
				break;
			case "mobile_lmdataprovider": case "mobile_serverconnect": case "mobile_softphonesettings": case "mobile_ulmrecdetails":
			case "slakpiinfo": case "mobile_latestulmupdates": case "missed_calls":
				server.ulm.mediator(req, user, response);
				break;
			case "mobile_settings":
				if (!server.settings.handle(req, response, user)) {
					server.ulm.mediator(req, user, response);
				}
				break;
			default:
				if (server.meetings.handle(req, response, user)) {
					break;
				}
				if (server.settings.handle(req, response, user)) {
					break;
				}
				if (server.chat.updateDetails(req, response)) {
					break;
				}
				StubServer.log("origin not served: " + req.param("origin") + " " + req.params.keySet());
				response.setStatusCode(404);
		}
	}

	/** The company's settings with the user's laid over, plus what only the server knows. */
	private JsonObject initialSettings(JsonObject user, StubServer.Req req) {
		JsonObject settings = store.mobileSettings(user);
		JsonObject general = settings.getAsJsonObject("generalsettings").getAsJsonObject("settings");
		general.addProperty("imserverips", server.imUrl());
		general.addProperty("imserverport", server.wsPort());
		general.addProperty("sipproxyip", server.gatewayUrl());
		general.addProperty("nodeproxyip", server.nodeUrl());
		general.addProperty("siteid", store.company(user).get("siteid").getAsInt());
		general.addProperty("archiveid", store.id(user));
		general.addProperty("clientip", req.remoteIp);
		StringBuilder turnUrls = new StringBuilder();
		for (JsonElement t : store.turnServers(user)) {
			turnUrls.append(turnUrls.length() > 0 ? "," : "").append(Store.str(t.getAsJsonObject(), "turn_urls"));
		}
		general.addProperty("trunserverurls", turnUrls.toString());
		settings.addProperty("company_name", Store.str(store.company(user), "name"));
		server.sip.settings(settings);
		return settings;
	}

	/**
	 * One element per JSON value: objects nest, arrays repeat the element, empty values are left
	 * out (XMLParser loses its place on an element without text before the first text).
	 */
	static String element(String name, JsonElement value) {
		if (value == null || value.isJsonNull()) {
			return "";
		}
		if (value.isJsonArray()) {
			StringBuilder sb = new StringBuilder();
			for (JsonElement e : (JsonArray) value) {
				sb.append(element(name, e));
			}
			return sb.toString();
		}
		String inner;
		if (value.isJsonObject()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
				sb.append(element(e.getKey(), e.getValue()));
			}
			inner = sb.toString();
		} else {
			inner = StubServer.esc(value.getAsString());
		}
		return inner.isEmpty() ? "" : "<" + name + ">" + inner + "</" + name + ">";
	}
}
