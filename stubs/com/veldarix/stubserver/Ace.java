/*
 * Part of the small replacement of the service's servers (see StubServer): ACE, the PBX's view
 * and control of a user's desk phones (the "phones" a user has in users.json). Owned by Gateway,
 * which places the desk phone's calls (click-to-call).
 *
 * While a user's desk phone is on a call, the PBX reports that call to the user's IM sockets as
 * 798 events (Message/CallDetails) when the user's settings have ace_status on: event 1 ring,
 * 2 connected, 3 hold, 4 mute, 5 recording; eventstate 1 when it starts, 0 when it ends (event 2 state 0: the call is
 * over on that phone). The phone type is the client's (1 desk phone 1, 2 desk phone 2, 4 PSTN), the other
 * party its number (extension) with its name (cnam), as the client shows them. The call's ACE
 * key on the client is phonetype_callid.
 *
 * A user turns ACE on or off in the app (IM 602 "user siteid status"); until then the user's
 * settings (ace_status) decide. While a desk phone call lasts, the user's colleagues are told
 * (IM 601 "user 1 device" at its start, "user 0 device" at its end; device 1 desk phone 1,
 * 2 desk phone 2, 3 PSTN), so their apps show the user as on the phone.
 *
 * The user's own softphone calls on the gateway are told the same way with phonetype 0 (the
 * client then updates its softphone call, whether ACE is on or not): at connect event 2 with
 * wscalltype 1, a call the user may record on demand; event 5 with eventstate 1 / 0 when its
 * recording starts / stops.
 *
 * Mediator origin mobile_hardphone_ace: the user acts on such a call (dailogid = the call id):
 * event 1 hold (subevent 1) or resume (2), 2 mute (1) or unmute (2), 3 mobile call (moved to the phone
 * the user's mobile-call preference subevent names), 4 hang up, 5 record (1) or stop (2),
 * 6 blind transfer to subevent (a number), 7 supervised transfer (dailogid "a|b": the user's two
 * calls joined), 10 answer, 11 park. Reply <response><status>1</status></response>, or 0 and a reason.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ace {

	/** Phone types as the client counts them (1 desk phone 1, 2 desk phone 2, 4 PSTN) of click-to-call's 2, 3, 5. */
	static int phoneType(String callbackType) {
		return callbackType.equals("3") ? 2 : callbackType.equals("5") ? 4 : 1;
	}

	private final Gateway gateway;
	private final Store store;

	Ace(Gateway gateway, Store store) {
		this.gateway = gateway;
		this.store = store;
	}

	/** ACE on or off by user id (lower case), as each user last set it in the app. */
	private final Map<String, Boolean> enabled = new ConcurrentHashMap<>();

	/** IM 602 from the user's app: "user siteid status". */
	void onAceStatus(Store.Session session, String name) {
		String[] words = name.trim().split(" ");
		if (session != null && words.length == 3) {
			enabled.put(Store.str(session.user, "userid").toLowerCase(), !words[2].equals("0"));
		}
	}

	boolean enabled(JsonObject user) {
		Boolean set = enabled.get(Store.str(user, "userid").toLowerCase());
		return set != null ? set : "1".equals(Store.str(store.mobileSettings(user), "ace_status"));
	}

	/** Reports a state of the desk phone's call to its owner, when the owner has ACE on. */
	void event(Gateway.Call call, int event, int state) {
		JsonObject owner = call.callerUser;
		if (call.device.isEmpty()) {
			return;
		}
		if ((event == 1 && state == 1) || (event == 2 && state == 0) || (event == 1 && state == 0)) {
			// the colleagues see the user on (or off) the phone
			int device = call.phoneType == 4 ? 3 : call.phoneType;
			for (JsonObject colleague : store.colleagues(owner)) {
				if (colleague != owner) {
					gateway.sendImNow(colleague, "<Message id=\"601\"><XMLChatter><name>" + StubServer.esc(Store.str(owner, "userid"))
							+ " " + (state == 1 ? 1 : 0) + " " + device + "</name></XMLChatter></Message>");
				}
			}
		}
		if (!enabled(owner)) {
			return;
		}
		long since = call.connected == 0 ? 0 : (System.currentTimeMillis() - call.connected) / 1000;
		String callee = call.calleeUser == null ? "" : Gateway.number(call.calleeUser);
		String name = call.calleeUser == null ? "" : Store.str(call.calleeUser, "firstname") + " " + Store.str(call.calleeUser, "lastname");
		gateway.sendIm(owner, "<Message id=\"798\"><CallDetails><event>" + event + "</event><eventstate>" + state
				+ "</eventstate><callid>" + call.callid + "</callid><caller>" + StubServer.esc(Store.str(owner, "userid"))
				+ "</caller><callee>" + StubServer.esc(callee) + "</callee><calltype>1</calltype><phonetype>" + call.phoneType
				+ "</phonetype><branch>" + call.callid + "-1</branch><macid>" + StubServer.esc(Gateway.sipName(call.device))
				+ "</macid><calltoken>T" + call.callid + "</calltoken><aor>" + StubServer.esc(Gateway.sipName(call.device))
				+ "</aor><block>0</block><time>" + since + "</time><wscalltype>0</wscalltype><RemoteEventSupport>1"
				+ "</RemoteEventSupport><iscalleriddisplay>1</iscalleriddisplay><cnam>" + StubServer.esc(name) + "</cnam></CallDetails></Message>");
	}

	/** Tells the user of this side of a softphone call a state of the call (phonetype 0). */
	void softphoneEvent(Gateway.Call call, Gateway.Line side, int event, int state) {
		long since = call.connected == 0 ? 0 : (System.currentTimeMillis() - call.connected) / 1000;
		String aor = Gateway.sipName(Store.str(side.reg.user, "userid"));
		gateway.sendImNow(side.reg.user, "<Message id=\"798\"><CallDetails><event>" + event + "</event><eventstate>" + state
				+ "</eventstate><callid>" + call.callid + "</callid><caller>" + StubServer.esc(call.caller())
				+ "</caller><callee>" + StubServer.esc(call.callee()) + "</callee><calltype>1</calltype><phonetype>0"
				+ "</phonetype><branch>" + call.callid + "-0</branch><macid></macid><calltoken>T" + call.callid
				+ "</calltoken><aor>" + StubServer.esc(aor) + "</aor><block>0</block><time>" + since
				+ "</time><wscalltype>1</wscalltype><RemoteEventSupport>1</RemoteEventSupport><iscalleriddisplay>1"
				+ "</iscalleriddisplay></CallDetails></Message>");
	}

	/** The SIP server (set by Sip): event 5 on one of its calls records it. */
	Sip sip;

	/** Mediator origin mobile_hardphone_ace. */
	void action(StubServer.Req req, HttpResponse response, JsonObject user) {
		String error = "5".equals(req.param("event")) ? sip.record(user, req.param("dailogid"), req.param("subevent")) : null;
		if (error == null) {
			error = gateway.deskPhoneAction(user, req.param("dailogid"), req.param("event"), req.param("subevent"));
		}
		if (!error.isEmpty()) {
			StubServer.log("ace event " + req.param("event") + " on " + req.param("dailogid") + ": " + error);
		}
		StubServer.xml(response, "<response><status>" + (error.isEmpty() ? 1 : 0) + "</status>"
				+ (error.isEmpty() ? "" : "<reason>" + error + "</reason>") + "</response>");
	}
}
