/*
 * Part of the small replacement of the service's servers (see StubServer): the settings and
 * profile pages of the mediator as the client's settings screens send them.
 *   aboutus          the About page (HTML) for the user's product and company, naming the
 *                    version the client sent
 *   mobile_feedback  feedback (fields uccversion, deviceos, devicename, message, emailid,
 *                    company_name, agent, product), kept per user and mailed to the company
 * Sign-out is IM 755 (ImSocket), which marks the user offline to the others.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Settings {

	private final StubServer server;
	private final Store store;
	/** Feedback sent, per user id (lower case), oldest first. */
	private final Map<String, List<Map<String, String>>> feedback = new ConcurrentHashMap<>();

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
			default:
				return false;
		}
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
}
