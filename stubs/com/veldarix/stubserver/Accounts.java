/*
 * Part of the small replacement of the service's servers (see StubServer): the accounts pages.
 * The client reads everything from reply headers (asyncs/ucc/NetworkUtilities,
 * helper/APPMediator.saveAccountsDetails_In_SharedPreferences), so the names below are written
 * exactly as it looks them up.
 *   200 + protocoltype 200  signed in, with the account headers
 *   403 + protocoltype 403  device unknown: a code is mailed, authkey names this attempt
 *   401 + responsemsg       wrong user or password, or "... device is blocked ..."
 *   400                     wrong verification code
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;

class Accounts {

	private final StubServer server;
	private final Store store;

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

	private static void refuse(HttpResponse response, String message) {
		response.setStatusCode(401);
		response.addHeader("responsemsg", message);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
