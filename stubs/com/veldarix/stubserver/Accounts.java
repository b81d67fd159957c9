/*
 * Part of the small replacement of the service's servers (see StubServer): the accounts pages.
 * The client reads everything from reply headers (asyncs/ucc/NetworkUtilities,
 * helper/APPMediator.saveAccountsDetails_In_SharedPreferences), so the names below are written
 * exactly as it looks them up.
 *   200 + protocoltype 200  signed in, with the account headers
 *   403 + protocoltype 403  device unknown: a code is mailed, authkey names this attempt
 *   401 + responsemsg       wrong user or password, or "... device is blocked ..."
 *   400                     wrong verification code
 * And the profile pictures: PUT {gatekeeperdomain}/WSGateKeeper/{id} with header PROFILEPIC:1 and
 * the picture as the body (asyncs/AttachmentAsync) keeps it and tells the company's IM sockets
 * (799 with the user); GET {gatekeeperdomain}/profilepic/{id}/{size} (helper/UserImageHandler)
 * serves it, 404 when there is none.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

	private final StubServer server;
	private final Store store;
	/** Profile pictures by id as in their URLs, lower case. */
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private final List<String> served = Collections.synchronizedList(new ArrayList<>());

	Accounts(StubServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** auth/ClientLoginServlet: headers username plus password (md5 hex) or passwordKey. */
	void login(StubServer.Req req, HttpResponse response) {
		JsonObject user = store.user(req.header("username"));
		String device = nz(req.header("WS_SYSTEM_ID"));
		String password = req.header("password");
		String passwordKey = req.header("passwordKey");
		boolean byKey = password == null && passwordKey != null && user != null
				&& store.sessionByPasswordKey(user, passwordKey) != null;
		if (user == null || !(byKey || StubServer.md5(Store.str(user, "password")).equalsIgnoreCase(nz(password)))) {
			refuse(response, "Invalid Username or Password");
			return;
		}
		if (Store.flag(user, "blocked")) {
			refuse(response, "This device is blocked for " + Store.str(user, "userid") + ". Please contact your administrator.");
			return;
		}
		if (!byKey && Store.flag(store.company(user), "deviceverification") && !store.deviceKnown(user, device)) {
			String authkey = store.token(12);
			String code = store.code();
			store.pending.values().removeIf(p -> p.user == user && p.device.equals(device));
			store.pending.put(authkey, new Store.Pending(user, device, code));
			server.mail(Store.str(user, "email"), "device verification code " + code + " for " + Store.str(user, "userid"));
			response.setStatusCode(403);
			response.addHeader("protocoltype", "403");
			response.addHeader("authkey", authkey);
			response.addHeader("ismfaenabled", Store.flag(store.company(user), "mfa") ? "1" : "0");
			return;
		}
		signIn(user, device, req, response);
	}

	/** /auth/RegisterClientDevice: headers username, authkey, regtype (1 = this device for good), verificationcode. */
	void verifyDevice(StubServer.Req req, HttpResponse response) {
		Store.Pending p = store.pending.get(nz(req.header("authkey")));
		JsonObject user = store.user(req.header("username"));
		if (p == null || p.user != user) {
			refuse(response, "Device verification has expired. Please sign in again.");
			return;
		}
		if (!p.code.equals(nz(req.header("verificationcode")).trim())) {
			response.setStatusCode(400);
			return;
		}
		store.pending.remove(nz(req.header("authkey")));
		if ("1".equals(req.header("regtype")) && !Store.flag(store.company(user), "mfa")) {
			store.registerDevice(user, p.device);
		}
		signIn(user, p.device, req, response);
	}

	/** auth/ForgotPasswordSave: form field userName (user id or e-mail). */
	void forgotPassword(StubServer.Req req, HttpResponse response) {
		JsonObject user = store.user(req.param("userName"));
		if (user == null) {
			response.setStatusCode(404);
			return;
		}
		server.mail(Store.str(user, "email"), "password reset link for " + Store.str(user, "userid")
				+ ": " + server.accountUrl() + "auth/reset?key=" + store.token(12));
		response.setStatusCode(200);
	}

	private void signIn(JsonObject user, String device, StubServer.Req req, HttpResponse response) {
		JsonObject general = store.mobileSettings(user).getAsJsonObject("generalsettings").getAsJsonObject("settings");
		if (general.has("multiloginstatus") && general.get("multiloginstatus").getAsInt() == 0) {
			for (String token : store.endOtherSessions(user, device)) {
				server.im.forceLogout(token);
			}
		}
		Store.Session s = store.openSession(user, device);
		server.settings.signedIn(s, req);
		JsonObject company = store.company(user);
		response.setStatusCode(200);
		response.addHeader("protocoltype", "200");
		response.addHeader("wsuserid", Store.str(user, "userid"));
		response.addHeader("firstname", Store.str(user, "firstname"));
		response.addHeader("lastname", Store.str(user, "lastname"));
		response.addHeader("emailid", Store.str(user, "email"));
		response.addHeader("cellphoneno", Store.str(user, "cellphone"));
		response.addHeader("sbusertype", Store.str(user, "usertype"));
		response.addHeader("userseattype", Store.str(user, "seattype"));
		response.addHeader("uccaddonstatus", "1");
		response.addHeader("productname", Store.str(general, "PRODUCTNAME"));
		response.addHeader("sbproductname", Store.str(general, "PRODUCTNAME"));
		response.addHeader("LoginShareUserId", Store.str(user, "id"));
		response.addHeader("FILE_SIZE_LIMIT", company.has("filesizelimit") ? Store.str(company, "filesizelimit") : "104857600");
		response.addHeader("mobileuccdomain", server.accountUrl());
		response.addHeader("gatekeeperdomain", server.accountUrl());
		response.addHeader("apiserviceurl", server.apiUrl());
		response.addHeader("ismfaenabled", Store.flag(company, "mfa") ? "1" : "0");
		response.addHeader("passwordKey", s.passwordKey);
		response.addHeader("xauthtoken", s.xauthtoken);
	}

	/** PUT /WSGateKeeper/{id} with PROFILEPIC:1: the user's own picture, or a team's (header STREAMID). */
	void uploadPicture(StubServer.Req req, HttpResponse response) {
		Store.Session s = store.session(req.header("X-AUTH-TOKEN"), req.header("X-AUTH-USER"));
		if (s == null) {
			response.setStatusCode(401);
			return;
		}
		String id = req.path.substring("/WSGateKeeper/".length());
		if (req.header("STREAMID") == null && !id.equalsIgnoreCase(Store.str(s.user, "userid"))) {
			response.setStatusCode(403);
			return;
		}
		if (!"PUT".equals(req.method) || req.bytes.length == 0) {
			response.setStatusCode(400);
			return;
		}
		pictures.put(pictureKey(id), req.bytes);
		response.setStatusCode(200);
		server.im.tellColleagues(s.user, "<Message id=\"799\"><user>" + StubServer.esc(id) + "</user></Message>", null);
	}

	/** GET /profilepic/{id}/{size} with X-AUTH-TOKEN: the picture kept for that id. */
	void servePicture(StubServer.Req req, HttpResponse response) {
		if (store.session(req.header("X-AUTH-TOKEN"), null) == null) {
			response.setStatusCode(401);
			return;
		}
		String[] parts = req.path.split("/");
		byte[] picture = parts.length > 2 ? pictures.get(pictureKey(parts[2])) : null;
		if (picture == null) {
			response.setStatusCode(404);
			return;
		}
		StubServer.bytes(response, picture);
		served.add(parts[2]);
	}

	/** The picture kept for a user or team id, or null. */
	public byte[] picture(String id) {
		return pictures.get(pictureKey(id));
	}

	/** The ids whose picture was fetched, in order. */
	public List<String> picturesServed() {
		return new ArrayList<>(served);
	}

	/** The id as the client writes it in picture URLs and file names. */
	private static String pictureKey(String id) {
		return id.replace("-", "_").replace("@", "_").replace(".", "_").toLowerCase();
	}

	private static void refuse(HttpResponse response, String message) {
		response.setStatusCode(401);
		response.addHeader("responsemsg", message);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
