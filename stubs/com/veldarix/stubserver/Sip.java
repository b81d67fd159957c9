/*
 * Part of the small replacement of the service's servers (see StubServer): the SIP server the
 * softphone registers with when the user's sip_enable_status is on (moblie_sip_settings), also an
 * OpenSIP user's outbound proxy (open_sip_settings). It
 * listens on 127.0.0.1 (TCP) through the served Java SIP stack javax.sip:jain-sip-ri and is a
 * registrar (REGISTER with digest authentication against the key that mobile_sip_authkey hands
 * out) and a back-to-back user agent for calls: a call to a user whose phone is kept here
 * (phone(userid)) rings that phone, and such a phone can call a registered client. In a call the
 * client's hold / resume (re-INVITE), DTMF (INFO) and blind and attended transfer (REFER,
 * answered by NOTIFY) are served. An ended call goes to both users' call logs (IM 522 / 523). The media is not carried: SDP is offered and answered, no RTP is sent.
 * As the gateway does, a connected call is told to the client's user as recordable (IM 798 event
 * 2, wscalltype 1) and *5 (INFO) or, from an OpenSIP client, ACE event 5 (dailogid = the Call-ID)
 * starts or stops recording it (798 event 5), stored with the user's recordings at stop or call end.
 * Numbers are the gateway's (Gateway.userByNumber: extension, user id, e-mail, DID or cell number
 * of a colleague), and so are the voicemail boxes ("mwi-<extension>", *98: answered at once; a
 * caller in another user's box leaves a message on hanging up; a REFER to a box puts the other
 * party in it) and call park (*68 by INFO parks the other party on the gateway's park numbers,
 * which a client dials to pick a parked party up).
 * A phone here calls with its extension in the From address. mobile_sip_authkey_signout (sign-out)
 * revokes the user's key.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public final class Sip implements SipListener {

	static final String REALM = "stubserver";
	private static final AtomicInteger STACKS = new AtomicInteger();

	private final StubServer server;
	private final Store store;
	private final AtomicInteger ids = new AtomicInteger(7000);
	private final SecureRandom random = new SecureRandom();
	private final SipStack stack;
	private final SipProvider provider;
	private final AddressFactory addresses;
	private final HeaderFactory headers;
	private final MessageFactory messages;
	private final int port;
	/** SIP user name -> the registration key last handed out to it. */
	private final Map<String, String> keys = new ConcurrentHashMap<>();
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();
	/** SIP user name -> where its client is registered. */
	private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
	/** user id -> the phone kept on the server for it. */
	private final Map<String, Phone> phones = new ConcurrentHashMap<>();
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	/** SIP user name -> how many registration keys it was given. */
	private final Map<String, Integer> keysIssued = new ConcurrentHashMap<>();

	/** Where a client is registered, until when. */
	static final class Binding {
		final SipURI contact;
		final long until;

		Binding(SipURI contact, long until) {
			this.contact = contact;
			this.until = until;
		}
	}

	/** One call between a registered client and a phone kept here. */
	public final class Call {
		public final String callid;
		/** User ids of both ends. */
		public final String caller;
		public final String callee;
		/** True when the client placed the call. */
		public final boolean fromClient;
		/** A call between two phones kept here (made by a transfer): no SIP leg. */
		boolean internal;
		/** For a call a transfer made: the client's call that asked for it (told by NOTIFY). */
		Call referredBy;
		/** For a parked call the client picked up: the gateway's line of the client's side. */
		Gateway.Line pickedUp;
		/** The user whose voicemail box the call reached, else empty. */
		public volatile String box = "";
		/** Whom the client transferred this call to, or null. */
		public volatile String transferredTo;
		public volatile String state = "ringing";
		public volatile String endReason = "";
		public final long started = System.currentTimeMillis();
		volatile long connectedAt;
		volatile long endedAt;
		/** True while the client holds the call (its SDP is sendonly or inactive). */
		public volatile boolean held;
		/** When the client's user started recording the call, 0 while not recording. */
		volatile long recordingSince;
		private final StringBuffer digits = new StringBuffer();
		private final String tag = Long.toHexString(random.nextLong());
		ServerTransaction inviteSt;
		Request invite;
		ClientTransaction inviteCt;
		Dialog dialog;
		long sdpVersion = 1;

		Call(String callid, String caller, String callee, boolean fromClient) {
			this.callid = callid;
			this.caller = caller;
			this.callee = callee;
			this.fromClient = fromClient;
		}

		/** The user id of the client's end. */
		public String client() {
			return fromClient ? caller : callee;
		}

		/** Whether the client's user is recording the call now. */
		public boolean recording() {
			return recordingSince != 0;
		}

		/** DTMF digits the client sent, in order. */
		public String digits() {
			return digits.toString();
		}

		/** Seconds from answer to end, 0 for a call never answered. */
		public long duration() {
			return connectedAt == 0 ? 0 : ((endedAt == 0 ? System.currentTimeMillis() : endedAt) - connectedAt) / 1000;
		}

		/** The phone here answers the client's call. */
		public synchronized void answer() throws Exception {
			if (internal && "ringing".equals(state)) {
				connectedAt = System.currentTimeMillis();
				state = "connected";
				if (referredBy != null) {
					notifyRefer(referredBy, "200 OK", true);
				}
				return;
			}
			if (!fromClient || !"ringing".equals(state)) {
				throw new IllegalStateException("answer: call is " + state);
			}
			Response ok = response(Response.OK, invite, this);
			ok.setContent(sdp(this, answerDirection(body(invite))), headers.createContentTypeHeader("application", "sdp"));
			inviteSt.sendResponse(ok);
			dialog = inviteSt.getDialog();
			state = "answered";
		}

		/** The phone here ends the call: BYE when up, else a decline (client's call) or CANCEL. */
		public synchronized void hangup() throws Exception {
			if ("ended".equals(state)) {
				return;
			}
			if (internal) {
				end("hangup");
			} else if ("connected".equals(state) || "answered".equals(state)) {
				ClientTransaction ct = provider.getNewClientTransaction(dialog.createRequest(Request.BYE));
				dialog.sendRequest(ct);
				end("hangup");
			} else if (fromClient) {
				inviteSt.sendResponse(response(Response.DECLINE, invite, this));
				end("declined");
			} else {
				provider.getNewClientTransaction(inviteCt.createCancel()).sendRequest();
				end("cancelled");
			}
		}

		void end(String reason) {
			if (!"ended".equals(state)) {
				endedAt = System.currentTimeMillis();
				endReason = reason;
				state = "ended";
				StubServer.log("sip call " + callid + " " + caller + " -> " + callee + " ended: " + reason + ", " + duration() + " s");
				if (recordingSince != 0) {
					storeRecording(this);
				}
				callEvents(this);
				if (!box.isEmpty() && !box.equalsIgnoreCase(caller) && connectedAt != 0) {
					server.voicemail.leave(box, caller, (int) Math.max(1, duration()));
				}
				if (pickedUp != null) {
					server.gateway.hangUp(pickedUp);
				}
			}
		}
	}

	/** A phone kept on the server for a user: calls to the user ring here. */
	public final class Phone {
		public final String userid;
		private final BlockingQueue<Call> ringing = new LinkedBlockingQueue<>();

		Phone(String userid) {
			this.userid = userid;
		}

		/** The next call that rang here; fails after 20 seconds. */
		public Call nextCall() throws InterruptedException {
			Call c = ringing.poll(20, TimeUnit.SECONDS);
			if (c == null) {
				throw new AssertionError("no call rang " + userid);
			}
			return c;
		}

		/** Calls a user whose client is registered: an INVITE to its contact. */
		public Call call(String target) throws Exception {
			JsonObject user = server.gateway.userByNumber(store.user(userid), target);
			Binding b = user == null ? null : binding(sipName(Store.str(user, "userid")));
			if (b == null) {
				throw new IllegalStateException(target + " is not registered");
			}
			CallIdHeader id = provider.getNewCallId();
			Call c = new Call(id.getCallId(), userid, Store.str(user, "userid"), false);
			Address from = addresses.createAddress("\"" + displayName(store.user(userid)) + "\" <sip:" + Gateway.number(store.user(userid)) + "@" + StubServer.HOST + ">");
			Address to = addresses.createAddress("sip:" + sipName(c.callee) + "@" + StubServer.HOST);
			List<javax.sip.header.ViaHeader> via = new ArrayList<>();
			via.add(headers.createViaHeader(StubServer.HOST, port, ListeningPoint.TCP, null));
			Request inv = messages.createRequest(b.contact, Request.INVITE, id, headers.createCSeqHeader(1L, Request.INVITE),
					headers.createFromHeader(from, c.tag), headers.createToHeader(to, null), via, headers.createMaxForwardsHeader(70));
			inv.addHeader(contact(userid));
			inv.setContent(sdp(c, "sendrecv"), headers.createContentTypeHeader("application", "sdp"));
			ClientTransaction ct = provider.getNewClientTransaction(inv);
			ct.setApplicationData(c);
			c.inviteCt = ct;
			c.dialog = ct.getDialog();
			calls.add(c);
			ct.sendRequest();
			return c;
		}
	}

	Sip(StubServer server) throws Exception {
		this.server = server;
		this.store = server.store;
		SipFactory factory = SipFactory.getInstance();
		factory.setPathName("gov.nist");
		Properties p = new Properties();
		p.setProperty("javax.sip.STACK_NAME", "stubserver-sip-" + STACKS.incrementAndGet());
		p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
		p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		p.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "true");
		p.setProperty("gov.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "true");
		stack = factory.createSipStack(p);
		addresses = factory.createAddressFactory();
		headers = factory.createHeaderFactory();
		messages = factory.createMessageFactory();
		int free;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName(StubServer.HOST))) {
			free = s.getLocalPort();
		}
		ListeningPoint lp = stack.createListeningPoint(StubServer.HOST, free, ListeningPoint.TCP);
		port = lp.getPort();
		provider = stack.createSipProvider(lp);
		provider.addSipListener(this);
		stack.start();
		server.gateway.ace.sip = this;
	}

	void stop() {
		stack.stop();
	}

	public int port() {
		return port;
	}

	/** The server's phone for the user (made on first use). */
	public Phone phone(String userid) {
		return phones.computeIfAbsent(userid.toLowerCase(), Phone::new);
	}

	/** Calls seen so far, oldest first. */
	public List<Call> calls() {
		return new ArrayList<>(calls);
	}

	/** True while the user's client is registered. */
	public boolean registered(String userid) {
		return binding(sipName(userid)) != null;
	}

	/** For the sign-in data: where a user with SIP on registers (tcp_sip_proxy_ip / _port). */
	void settings(JsonObject mobileSettings) {
		JsonObject s = mobileSettings.getAsJsonObject("moblie_sip_settings");
		if (s != null && "1".equals(Store.str(s, "sip_enable_status"))) {
			s.addProperty("tcp_sip_proxy_ip", StubServer.HOST);
			s.addProperty("tcp_sip_proxy_port", port);
		}
		JsonObject o = mobileSettings.getAsJsonObject("open_sip_settings");
		if (o != null) {
			o.addProperty("open_sip_outbound_proxy", "sip:" + StubServer.HOST + ":" + port);
		}
	}

	/** mobile_sip_authkey: a new registration key for the user; the one before stops working. */
	void authKey(HttpResponse response, JsonObject user) {
		byte[] raw = new byte[16];
		random.nextBytes(raw);
		StringBuilder key = new StringBuilder();
		for (byte b : raw) {
			key.append(String.format("%02x", b));
		}
		keys.put(sipName(Store.str(user, "userid")), key.toString());
		keysIssued.merge(sipName(Store.str(user, "userid")), 1, Integer::sum);
		response.setStatusCode(200);
		response.setEntity(new StringEntity(key.toString(), ContentType.TEXT_PLAIN));
	}

	/** How many registration keys the user was given. */
	public int keysIssued(String userid) {
		return keysIssued.getOrDefault(sipName(userid), 0);
	}

	/** The registration key the user holds now, or null. */
	public String key(String userid) {
		return keys.get(sipName(userid));
	}

	/** Ends the key the user holds, as the server does when it is revoked (sign-out); the next REGISTER is refused. */
	public void revokeKey(String userid) {
		keys.remove(sipName(userid));
	}

	// ---- users ----

	/** The SIP user name of a user id, as the client forms it (@ and . become -). */
	static String sipName(String userid) {
		return userid.toLowerCase().replace("@", "-").replace(".", "-");
	}

	private static String displayName(JsonObject user) {
		return user == null ? "" : (Store.str(user, "firstname") + " " + Store.str(user, "lastname")).trim();
	}

	private Binding binding(String name) {
		Binding b = bindings.get(name.toLowerCase());
		if (b != null && b.until < System.currentTimeMillis()) {
			bindings.remove(name.toLowerCase());
			return null;
		}
		return b;
	}

	/**
	 * As a PBX does, the ended call goes to both users' call logs over the IM socket: 522 to the
	 * caller and, when answered, to the callee; 523 (missed) to a callee who did not answer.
	 */
	private void callEvents(Call c) {
		JsonObject from = store.user(c.caller);
		JsonObject to = store.user(c.callee);
		if (from == null || to == null || c.pickedUp != null) {
			return; // a picked-up call goes to the call logs from the gateway
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String connect = c.connectedAt == 0 ? "" : "<connecttime>" + f.format(new Date(c.connectedAt)) + "</connecttime>";
		String common = "<caller>" + StubServer.esc(c.caller) + "</caller><callee>" + StubServer.esc(c.callee) + "</callee><callid>"
				+ StubServer.esc(c.callid) + "</callid><starttime>" + f.format(new Date(c.started)) + "</starttime><endtime>"
				+ f.format(new Date(c.endedAt)) + "</endtime><duration>" + c.duration() + "</duration>";
		server.gateway.sendIm(from, "<Message id=\"522\"><smsgid>" + ids.incrementAndGet() + "</smsgid><calltype>1</calltype>" + common + connect + "</Message>");
		if (!c.box.isEmpty()) {
			return; // the voicemail system keeps no call log
		}
		server.gateway.sendIm(to, "<Message id=\"" + (connect.isEmpty() ? "523" : "522") + "\"><smsgid>" + ids.incrementAndGet() + "</smsgid>"
				+ (connect.isEmpty() ? "" : "<calltype>2</calltype>") + common + connect + "</Message>");
	}

	// ---- call recording ----

	/**
	 * Mediator origin mobile_hardphone_ace, event 5 on the user's call whose Call-ID is dailogid:
	 * subevent 1 starts recording it, 2 stops it and stores the recording; the user is told (798
	 * event 5, eventstate 1 / 0). Null when the user has no such call here, else "" or a reason.
	 */
	String record(JsonObject user, String dailogid, String subevent) {
		for (Call c : calls) {
			if (c.callid.equals(dailogid) && !c.internal && c.client().equalsIgnoreCase(Store.str(user, "userid"))) {
				if (!"connected".equals(c.state) || "1".equals(subevent) == c.recording()) {
					return "cannot record: call is " + c.state + (c.recording() ? ", recording" : "");
				}
				record(c);
				return "";
			}
		}
		return null;
	}

	/** Recording of the call starts, or stops and is stored; the client's user is told (798 event 5). */
	private synchronized void record(Call c) {
		if (c.recordingSince == 0) {
			c.recordingSince = System.currentTimeMillis();
		} else {
			storeRecording(c);
		}
		callDetails(c, 5, c.recording() ? 1 : 0);
	}

	/** The recording goes to the client's user's call recordings: outbound (crtype 1) for the caller, else inbound (3). */
	private void storeRecording(Call c) {
		long since = c.recordingSince;
		c.recordingSince = 0;
		long end = c.endedAt != 0 ? c.endedAt : System.currentTimeMillis();
		try {
			server.communications.addRecording(store.user(c.client()), c.fromClient ? 1 : 3, c.caller, c.callee, since, (int) Math.max(1, (end - since + 500) / 1000));
		} catch (java.io.IOException e) {
			StubServer.log("recording of sip call " + c.callid + " not stored: " + e);
		}
	}

	/** Tells the client's user a state of the call on the IM socket, as Ace.softphoneEvent does (798, phonetype 0). */
	private void callDetails(Call c, int event, int state) {
		JsonObject user = store.user(c.client());
		if (user == null) {
			return;
		}
		long since = c.connectedAt == 0 ? 0 : (System.currentTimeMillis() - c.connectedAt) / 1000;
		String id = StubServer.esc(c.callid);
		server.gateway.sendImNow(user, "<Message id=\"798\"><CallDetails><event>" + event + "</event><eventstate>" + state
				+ "</eventstate><callid>" + id + "</callid><caller>" + StubServer.esc(c.caller) + "</caller><callee>"
				+ StubServer.esc(c.callee) + "</callee><calltype>1</calltype><phonetype>0</phonetype><branch>" + id
				+ "-0</branch><macid></macid><calltoken>T" + id + "</calltoken><aor>" + StubServer.esc(sipName(c.client()))
				+ "</aor><block>0</block><time>" + since + "</time><wscalltype>1</wscalltype><RemoteEventSupport>1"
				+ "</RemoteEventSupport><iscalleriddisplay>1</iscalleriddisplay></CallDetails></Message>");
	}

	// ---- messages ----

	private ContactHeader contact(String userid) throws Exception {
		SipURI uri = addresses.createSipURI(sipName(userid), StubServer.HOST);
		uri.setPort(port);
		uri.setTransportParam(ListeningPoint.TCP);
		return headers.createContactHeader(addresses.createAddress(uri));
	}

	private Response response(int code, Request req, Call c) throws Exception {
		Response r = messages.createResponse(code, req);
		if (c != null) {
			((ToHeader) r.getHeader(ToHeader.NAME)).setTag(c.tag);
			if (code < 300) {
				r.addHeader(contact(c.fromClient ? c.callee : c.caller));
			}
		}
		return r;
	}

	private String sdp(Call c, String direction) {
		return "v=0\r\n"
				+ "o=stubserver " + Math.abs(c.callid.hashCode()) + " " + (c.sdpVersion++) + " IN IP4 " + StubServer.HOST + "\r\n"
				+ "s=stubserver\r\n"
				+ "c=IN IP4 " + StubServer.HOST + "\r\n"
				+ "t=0 0\r\n"
				+ "m=audio " + (20000 + 2 * (calls.indexOf(c) + 1)) + " RTP/AVP 0 101\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\n"
				+ "a=" + direction + "\r\n";
	}

	private static String direction(String sdp) {
		for (String d : new String[]{"sendonly", "recvonly", "inactive"}) {
			if (sdp.contains("a=" + d)) {
				return d;
			}
		}
		return "sendrecv";
	}

	private static String answerDirection(String offer) {
		switch (direction(offer)) {
			case "sendonly":
				return "recvonly";
			case "recvonly":
				return "sendonly";
			case "inactive":
				return "inactive";
			default:
				return "sendrecv";
		}
	}

	private static String body(Message m) {
		byte[] raw = m.getRawContent();
		return raw == null ? "" : new String(raw);
	}

	private static String userOf(javax.sip.address.URI uri) {
		return uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
	}

	private Call callFor(Message m) {
		String id = ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
		for (Call c : calls) {
			if (c.callid.equals(id)) {
				return c;
			}
		}
		return null;
	}

	// ---- SipListener ----

	@Override
	public void processRequest(RequestEvent ev) {
		Request req = ev.getRequest();
		try {
			if (Request.ACK.equals(req.getMethod())) {
				Call c = callFor(req);
				if (c != null && "answered".equals(c.state)) {
					c.connectedAt = System.currentTimeMillis();
					c.state = "connected";
					if (c.box.isEmpty() && c.pickedUp == null) {
						callDetails(c, 2, 1);
					}
				}
				return;
			}
			ServerTransaction st = ev.getServerTransaction() != null ? ev.getServerTransaction() : provider.getNewServerTransaction(req);
			switch (req.getMethod()) {
				case Request.REGISTER:
					register(st, req);
					break;
				case Request.INVITE:
					invite(st, req);
					break;
				case Request.CANCEL: {
					st.sendResponse(messages.createResponse(Response.OK, req));
					Call c = callFor(req);
					if (c != null && c.fromClient && "ringing".equals(c.state)) {
						c.inviteSt.sendResponse(response(Response.REQUEST_TERMINATED, c.invite, c));
						c.end("cancelled");
					}
					break;
				}
				case Request.BYE: {
					Call c = callFor(req);
					st.sendResponse(messages.createResponse(c == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, req));
					if (c != null) {
						c.end("hangup by client");
					}
					break;
				}
				case Request.INFO: {
					Call c = callFor(req);
					Matcher m = Pattern.compile("Signal=\\s*(\\S)").matcher(body(req));
					boolean park = false;
					if (c != null && m.find()) {
						c.digits.append(m.group(1));
						if (c.digits().endsWith(Gateway.RECORD_CODE) && "connected".equals(c.state) && !c.internal) {
							record(c);
						}
						park = c.digits().endsWith(Gateway.PARK_CODE) && "connected".equals(c.state) && !c.internal && c.box.isEmpty();
					}
					st.sendResponse(messages.createResponse(c == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK, req));
					if (park) {
						park(c);
					}
					break;
				}
				case Request.REFER:
					refer(st, req);
					break;
				case Request.OPTIONS:
					st.sendResponse(messages.createResponse(Response.OK, req));
					break;
				default:
					st.sendResponse(messages.createResponse(Response.METHOD_NOT_ALLOWED, req));
			}
		} catch (Exception e) {
			StubServer.log("sip " + req.getMethod() + " not handled: " + e);
		}
	}

	private void register(ServerTransaction st, Request req) throws Exception {
		String name = userOf(((ToHeader) req.getHeader(ToHeader.NAME)).getAddress().getURI());
		if (name == null || server.gateway.userBySipName(name) == null) {
			st.sendResponse(messages.createResponse(Response.NOT_FOUND, req));
			return;
		}
		name = name.toLowerCase();
		if (!authorized(req, name)) {
			Response challenge = messages.createResponse(Response.UNAUTHORIZED, req);
			WWWAuthenticateHeader h = headers.createWWWAuthenticateHeader("Digest");
			String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			nonces.add(nonce);
			h.setRealm(REALM);
			h.setNonce(nonce);
			h.setAlgorithm("MD5");
			challenge.addHeader(h);
			st.sendResponse(challenge);
			return;
		}
		ContactHeader ch = (ContactHeader) req.getHeader(ContactHeader.NAME);
		ExpiresHeader eh = (ExpiresHeader) req.getHeader(ExpiresHeader.NAME);
		int expires = ch != null && ch.getExpires() >= 0 ? ch.getExpires() : eh != null ? eh.getExpires() : 3600;
		expires = Math.min(expires, 3600);
		Response ok = messages.createResponse(Response.OK, req);
		if (expires == 0 || ch == null) {
			bindings.remove(name);
			StubServer.log("sip " + name + " unregistered");
		} else {
			bindings.put(name, new Binding((SipURI) ch.getAddress().getURI(), System.currentTimeMillis() + expires * 1000L));
			ContactHeader granted = (ContactHeader) ch.clone();
			granted.setExpires(expires);
			ok.addHeader(granted);
			StubServer.log("sip " + name + " registered at " + ch.getAddress().getURI() + " for " + expires + " s");
		}
		st.sendResponse(ok);
	}

	/** Digest (RFC 2617) over the key last handed to the user, on a nonce this server gave. */
	private boolean authorized(Request req, String name) {
		AuthorizationHeader a = (AuthorizationHeader) req.getHeader(AuthorizationHeader.NAME);
		String key = keys.get(name);
		if (a == null || key == null || !name.equalsIgnoreCase(a.getUsername()) || !nonces.contains(a.getNonce())) {
			return false;
		}
		String ha1 = StubServer.md5(a.getUsername() + ":" + a.getRealm() + ":" + key);
		String ha2 = StubServer.md5(req.getMethod() + ":" + a.getURI());
		String qop = a.getQop();
		String expected = qop == null || qop.isEmpty()
				? StubServer.md5(ha1 + ":" + a.getNonce() + ":" + ha2)
				: StubServer.md5(ha1 + ":" + a.getNonce() + ":" + String.format("%08x", a.getNonceCount()) + ":" + a.getCNonce() + ":" + qop + ":" + ha2);
		return REALM.equals(a.getRealm()) && expected.equalsIgnoreCase(a.getResponse());
	}

	private void invite(ServerTransaction st, Request req) throws Exception {
		Call existing = callFor(req);
		if (existing != null && ((ToHeader) req.getHeader(ToHeader.NAME)).getTag() != null) {
			// re-INVITE: hold or resume from the client
			String offer = body(req);
			existing.held = "sendonly".equals(direction(offer)) || "inactive".equals(direction(offer));
			Response ok = messages.createResponse(Response.OK, req);
			ok.addHeader(contact(existing.fromClient ? existing.callee : existing.caller));
			ok.setContent(sdp(existing, answerDirection(offer)), headers.createContentTypeHeader("application", "sdp"));
			st.sendResponse(ok);
			return;
		}
		String from = userOf(((FromHeader) req.getHeader(FromHeader.NAME)).getAddress().getURI());
		JsonObject caller = from == null ? null : server.gateway.userBySipName(from);
		if (caller == null || binding(from) == null) {
			st.sendResponse(messages.createResponse(Response.FORBIDDEN, req));
			return;
		}
		String number = userOf(req.getRequestURI());
		JsonObject box = number == null ? null : server.gateway.voicemailBox(caller, number);
		JsonObject callee = number == null ? null : box != null ? box : server.gateway.userByNumber(caller, number);
		Phone phone = callee == null ? null : phones.get(Store.str(callee, "userid").toLowerCase());
		String callid = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
		Gateway.Line picked = box != null || number == null ? null : server.gateway.pickUpSip(caller, number);
		if (box != null || picked != null) {
			// the voicemail system answers at once, and so does a parked party picked up
			Call c = new Call(callid, Store.str(caller, "userid"), box != null ? Store.str(box, "userid") : picked.call().callee(), true);
			c.box = box != null ? c.callee : "";
			c.pickedUp = picked;
			c.inviteSt = st;
			c.invite = req;
			calls.add(c);
			c.answer();
			if (picked != null) {
				picked.hungUp = () -> {
					try {
						c.hangup();
					} catch (Exception e) {
						StubServer.log("sip hangup of " + c.callid + " not sent: " + e);
					}
				};
			}
			return;
		}
		if (phone == null) {
			// nobody has the number, or its user has no phone here: the attempt is kept, refused
			Call failed = new Call(callid, Store.str(caller, "userid"), callee == null ? String.valueOf(number) : Store.str(callee, "userid"), true);
			calls.add(failed);
			st.sendResponse(messages.createResponse(callee == null ? Response.NOT_FOUND : Response.TEMPORARILY_UNAVAILABLE, req));
			failed.end(callee == null ? "not found" : "unavailable");
			return;
		}
		Call c = new Call(callid, Store.str(caller, "userid"), phone.userid, true);
		c.inviteSt = st;
		c.invite = req;
		calls.add(c);
		st.sendResponse(messages.createResponse(Response.TRYING, req));
		st.sendResponse(response(Response.RINGING, req, c));
		phone.ringing.add(c);
	}

	/**
	 * A blind transfer from the client (REFER): the phone here at the other end of its call is
	 * put through to the target's phone; NOTIFYs tell the client how that goes.
	 */
	private void refer(ServerTransaction st, Request req) throws Exception {
		Call c = callFor(req);
		ReferToHeader h = (ReferToHeader) req.getHeader(ReferToHeader.NAME);
		String replaces = h != null && h.getAddress().getURI() instanceof SipURI ? ((SipURI) h.getAddress().getURI()).getHeader("Replaces") : null;
		if (replaces != null) {
			attendedTransfer(st, req, c, URLDecoder.decode(replaces, "UTF-8").split(";")[0].trim());
			return;
		}
		String number = h == null ? null : userOf(h.getAddress().getURI());
		JsonObject client = c == null ? null : store.user(c.client());
		JsonObject box = number == null || client == null ? null : server.gateway.voicemailBox(client, number);
		JsonObject target = number == null || client == null ? null : server.gateway.userByNumber(client, number);
		Phone to = target == null ? null : phones.get(Store.str(target, "userid").toLowerCase());
		if (c == null || (to == null && box == null)) {
			st.sendResponse(messages.createResponse(c == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.NOT_FOUND, req));
			return;
		}
		st.sendResponse(messages.createResponse(Response.ACCEPTED, req));
		Call next = new Call(provider.getNewCallId().getCallId(), c.fromClient ? c.callee : c.caller, box != null ? Store.str(box, "userid") : to.userid, false);
		next.internal = true;
		next.referredBy = c;
		c.transferredTo = next.callee;
		calls.add(next);
		notifyRefer(c, "100 Trying", false);
		if (box != null) {
			next.box = next.callee; // the voicemail system answers at once
			next.answer();
		} else {
			to.ringing.add(next);
		}
	}

	/**
	 * An attended transfer (REFER with Replaces): the other ends of both of the client's calls are
	 * joined at once, the replaced call is ended with BYE and the referring one told by NOTIFY.
	 */
	private void attendedTransfer(ServerTransaction st, Request req, Call c, String replacedCallid) throws Exception {
		Call b = null;
		for (Call x : calls) {
			if (x.callid.equals(replacedCallid) && !x.internal && "connected".equals(x.state)) {
				b = x;
			}
		}
		if (c == null || b == null || b == c) {
			st.sendResponse(messages.createResponse(Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST, req));
			return;
		}
		st.sendResponse(messages.createResponse(Response.ACCEPTED, req));
		Call joined = new Call(provider.getNewCallId().getCallId(), c.fromClient ? c.callee : c.caller, b.fromClient ? b.callee : b.caller, false);
		joined.internal = true;
		joined.connectedAt = System.currentTimeMillis();
		joined.state = "connected";
		calls.add(joined);
		c.transferredTo = joined.callee;
		b.dialog.sendRequest(provider.getNewClientTransaction(b.dialog.createRequest(Request.BYE)));
		b.end("replaced");
		notifyRefer(c, "200 OK", true);
	}

	/** *68 on the call: its other party waits on one of the gateway's park numbers, the client's leg is hung up. */
	private void park(Call c) throws Exception {
		String number = server.gateway.parkSip(store.user(c.client()), store.user(c.fromClient ? c.callee : c.caller));
		if (number != null) {
			c.dialog.sendRequest(provider.getNewClientTransaction(c.dialog.createRequest(Request.BYE)));
			c.end("park");
		}
	}

	private void notifyRefer(Call c, String status, boolean last) throws Exception {
		Request notify = c.dialog.createRequest(Request.NOTIFY);
		notify.addHeader(headers.createEventHeader("refer"));
		notify.addHeader(headers.createSubscriptionStateHeader(last ? SubscriptionStateHeader.TERMINATED + ";reason=noresource" : SubscriptionStateHeader.ACTIVE));
		if (notify.getHeader(ContactHeader.NAME) == null) {
			notify.addHeader(contact(c.fromClient ? c.callee : c.caller));
		}
		notify.setContent("SIP/2.0 " + status + "\r\n", headers.createContentTypeHeader("message", "sipfrag"));
		ClientTransaction ct = provider.getNewClientTransaction(notify);
		c.dialog.sendRequest(ct);
	}

	@Override
	public void processResponse(ResponseEvent ev) {
		ClientTransaction ct = ev.getClientTransaction();
		Response resp = ev.getResponse();
		Object data = ct == null ? null : ct.getApplicationData();
		if (!(data instanceof Call) || !Request.INVITE.equals(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getMethod())) {
			return;
		}
		Call c = (Call) data;
		int code = resp.getStatusCode();
		try {
			if (code / 100 == 2) {
				Dialog d = ev.getDialog() != null ? ev.getDialog() : ct.getDialog();
				d.sendAck(d.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber()));
				c.dialog = d;
				if ("ringing".equals(c.state)) {
					c.connectedAt = System.currentTimeMillis();
					c.state = "connected";
					callDetails(c, 2, 1);
				}
			} else if (code >= 300) {
				c.end(code == Response.REQUEST_TERMINATED ? "cancelled" : "refused " + code);
			}
		} catch (Exception e) {
			StubServer.log("sip response " + code + " not handled: " + e);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent ev) {
		if (!ev.isServerTransaction() && ev.getClientTransaction().getApplicationData() instanceof Call) {
			Call c = (Call) ev.getClientTransaction().getApplicationData();
			if ("ringing".equals(c.state)) {
				c.end("timeout");
			}
		}
	}

	@Override
	public void processIOException(IOExceptionEvent ev) {
		StubServer.log("sip transport error towards " + ev.getHost() + ":" + ev.getPort());
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent ev) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent ev) {
	}
}
