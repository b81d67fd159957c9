/*
 * A small replacement of the service's servers for running the app here. The real servers
 * cannot be had, so this one answers what the client sends, on 127.0.0.1 only: the accounts
 * pages (auth/ClientLoginServlet, /auth/RegisterClientDevice, auth/ForgotPasswordSave) and the
 * mediator page /Mobile_Streams/mobile_jspmediator.jsp over HTTP/1.1 (httpcore, which keeps
 * reply header names as written: the client matches them case-sensitively), and the IM
 * WebSocket (ImSocket). Users, passwords, companies and their settings come from a data file
 * (users.json beside this file); replies are computed from that data and from the requests.
 *
 * Start: StubServer.start(dataFile, httpPort, wsPort) (0 picks a free port) or main(). The
 * client is pointed at it through accountUrl() and the addresses the sign-in reply hands on.
 */
package com.veldarix.stubserver;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.channels.ClosedSelectorException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class StubServer {

	public static final String DEFAULT_DATA = "stubs/com/veldarix/stubserver/users.json";
	static final String HOST = "127.0.0.1";

	final Store store;
	final ImSocket im;
	final Accounts accounts;
	final Mediator mediator;
	final Gateway gateway;
	final Voicemail voicemail;
	final Chat chat;
	final Sms sms;
	final Ulm ulm;
	final SmartBox smartbox;
	final Communications communications;
	final Meetings meetings;
	final NodeProxy node;
	final Settings settings;
	final Push push;
	final Sip sip;
	private final HttpServer http;
	private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());

	private StubServer(Store store, int httpPort, int wsPort) throws IOException {
		this.store = store;
		this.accounts = new Accounts(this);
		this.mediator = new Mediator(this);
		this.gateway = new Gateway(this);
		this.voicemail = new Voicemail(this);
		this.chat = new Chat(this);
		this.sms = new Sms(this);
		this.ulm = new Ulm(this);
		this.smartbox = new SmartBox(this);
		this.communications = new Communications(this);
		this.meetings = new Meetings(this);
		this.node = new NodeProxy(this);
		this.settings = new Settings(this);
		this.push = new Push(this);
		try {
			this.sip = new Sip(this);
		} catch (Exception e) {
			throw new IOException("SIP server not started", e);
		}
		this.im = new ImSocket(this, wsPort);
		this.http = ServerBootstrap.bootstrap()
				.setLocalAddress(InetAddress.getByName(HOST))
				.setListenerPort(httpPort)
				.setServerInfo("stubserver")
				.registerHandler("*", this::handle)
				.create();
		http.start();
		im.startAndWait();
	}

	/** Starts both servers; a port of 0 picks a free one. */
	public static StubServer start(String dataFile, int httpPort, int wsPort) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataFile).toPath()), StandardCharsets.UTF_8)) {
			return new StubServer(new Store(reader), httpPort, wsPort);
		}
	}

	/** Starts on free ports with the data file beside this class. */
	public static StubServer start() throws IOException {
		return start(DEFAULT_DATA, 0, 0);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? args[0] : DEFAULT_DATA,
				args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("[stubserver] http " + server.httpPort() + " ws " + server.wsPort()
				+ " accounts " + server.accountUrl() + " im " + server.imUrl());
		Thread.currentThread().join();
	}

	public void stop() {
		try {
			im.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ClosedSelectorException e) {
			// a connection closing as the server stops finds the selector already closed: the server is down
		}
		http.shutdown(1, TimeUnit.SECONDS);
		sip.stop();
	}

	public int httpPort() {
		return http.getLocalPort();
	}

	public int wsPort() {
		return im.getPort();
	}

	/** For WorldsmartProperties.WS_ACCOUNT_URL; also the web (mobileuccdomain) and file store base. */
	public String accountUrl() {
		return "http://" + HOST + ":" + httpPort() + "/";
	}

	public String apiUrl() {
		return accountUrl() + "app";
	}

	public String imUrl() {
		return "ws://" + HOST + ":" + wsPort() + "/wschat";
	}

	public String gatewayUrl() {
		return "ws://" + HOST + ":" + wsPort() + "/softphone";
	}

	/** The softphone gateway (WebSocket path /softphone): registrations and calls. */
	public Gateway gateway() {
		return gateway;
	}

	/** The SmartBox file store. */
	public SmartBox smartbox() {
		return smartbox;
	}

	/** Faxes, fax groups and call recordings. */
	public Communications communications() {
		return communications;
	}

	/** ConnectMe meetings (saved sessions). */
	public Meetings meetings() {
		return meetings;
	}

	/** Settings and profile pages: feedback sent, for checks from outside. */
	public Accounts accounts() {
		return accounts;
	}

	public Settings settings() {
		return settings;
	}

	/** The pushes the server hands to Firebase (the gateway's calls to an app that is away). */
	public Push push() {
		return push;
	}

	/** The ConnectMe node proxy (WebSocket path /node): rooms and who is in them. */
	public NodeProxy node() {
		return node;
	}

	/** The SIP server (registrar and calls) of users with SIP on. */
	public Sip sip() {
		return sip;
	}

	/** The voicemail boxes. */
	public Voicemail voicemail() {
		return voicemail;
	}

	public String nodeUrl() {
		return "ws://" + HOST + ":" + wsPort() + "/node";
	}

	/** The ULM call centres: queues, agents and calls, for checks from outside. */
	public Ulm ulm() {
		return ulm;
	}

	/** The chat part: stored messages and teams, for checks from outside. */
	public Chat chat() {
		return chat;
	}

	/** The SMS part: texts to and from outside numbers and the SMS groups, for checks from outside. */
	public Sms sms() {
		return sms;
	}

	/** Mails the server has sent (device codes, password resets), oldest first. */
	public List<String> outbox() {
		synchronized (outbox) {
			return new ArrayList<>(outbox);
		}
	}

	/** The device verification code last mailed to this user, or null. */
	public String issuedCode(String userid) {
		for (Store.Pending p : store.pending.values()) {
			if (Store.str(p.user, "userid").equalsIgnoreCase(userid)) {
				return p.code;
			}
		}
		return null;
	}

	/** Ends every session of the user and tells the user's IM sockets (message 312). */
	public void forceLogout(String userid) {
		for (Store.Session s : new ArrayList<>(store.sessions.values())) {
			if (Store.str(s.user, "userid").equalsIgnoreCase(userid)) {
				store.sessions.remove(s.xauthtoken);
				im.forceLogout(s.xauthtoken);
			}
		}
	}

	/** Ends every session of the user without a word on the IM socket, as a session that times out. */
	public void expireSessions(String userid) {
		store.sessions.values().removeIf(s -> Store.str(s.user, "userid").equalsIgnoreCase(userid));
	}

	void mail(String to, String text) {
		outbox.add("to " + to + ": " + text);
		log("mail to " + to + ": " + text);
	}

	static void log(String line) {
		System.out.println("[stubserver] " + line);
	}

	// ---- HTTP ----

	/** One request as the handlers see it: path with repeated slashes collapsed, headers, fields. */
	static final class Req {
		final HttpRequest raw;
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final String remoteIp;
		/** The raw request body (JSON for the API at /app). */
		String body = "";
		/** The same body as bytes (file uploads). */
		byte[] bytes = new byte[0];

		Req(HttpRequest raw, HttpContext context) throws IOException {
			this.raw = raw;
			this.method = raw.getRequestLine().getMethod();
			String uri = raw.getRequestLine().getUri();
			int q = uri.indexOf('?');
			this.path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
			if (q >= 0) {
				parseForm(uri.substring(q + 1), params);
			}
			if (raw instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) raw).getEntity() != null) {
				bytes = EntityUtils.toByteArray(((HttpEntityEnclosingRequest) raw).getEntity());
				body = new String(bytes, StandardCharsets.UTF_8);
				String type = header("Content-Type");
				if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
					parseForm(body, params);
				}
			}
			Object conn = context.getAttribute(HttpCoreContext.HTTP_CONNECTION);
			this.remoteIp = conn instanceof HttpInetConnection
					? ((HttpInetConnection) conn).getRemoteAddress().getHostAddress() : HOST;
		}

		String header(String name) {
			return raw.getFirstHeader(name) == null ? null : raw.getFirstHeader(name).getValue();
		}

		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	static void parseForm(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
		Req req = new Req(request, context);
		String path = req.path;
		if (path.equals("/auth/ClientLoginServlet")) {
			accounts.login(req, response);
		} else if (path.equals("/auth/RegisterClientDevice")) {
			accounts.verifyDevice(req, response);
		} else if (path.equals("/auth/ForgotPasswordSave")) {
			accounts.forgotPassword(req, response);
		} else if (path.equals("/Mobile_Streams/mobile_jspmediator.jsp")) {
			mediator.handle(req, response);
		} else if (path.equals("/app") && chat.api(req, req.body, response)) {
			// chat and team opcodes
		} else if (path.equals("/app") && sms.api(req, req.body, response)) {
			// SMS group opcodes
		} else if (path.equals("/app") && meetings.api(req, response)) {
			// ConnectMe session opcodes
		} else if ((path.startsWith("/WSGateKeeper/") || path.startsWith("/Streams/")) && chat.attachment(req, response)) {
			// chat attachments
		} else if (path.startsWith("/WSGateKeeper/") && req.header("PROFILEPIC") != null) {
			accounts.uploadPicture(req, response);
		} else if (path.startsWith("/profilepic/")) {
			accounts.servePicture(req, response);
		} else if (path.startsWith("/help/") && chat.helpPage(req, response)) {
			// help pages (the rules for public teams)
		} else if (path.startsWith("/livestreamrecordings/") && chat.liveStreamRecording(req, response)) {
			// ended live streams' recordings
		} else if (path.equals("/sendlogs")) {
			settings.sendLogs(req, response);
		} else if ((path.startsWith("/WSGateKeeper/") || path.startsWith("/MOBILEGATEKEEPER")) && smartbox.handle(req, response)) {
			// SmartBox file store
		} else if (path.equals("/Mobile/mobile_jspmediator.jsp") && communications.handle(req, response)) {
			// faxes and call recordings (a voicemail download is left to the next)
		} else if (path.equals("/Mobile/mobile_jspmediator.jsp") && voicemail.download(req, response)) {
			// voicemail audio
		} else if (path.startsWith("/sharelink/")) {
			smartbox.openLink(req, response);
		} else if (path.equals("/app") && ulm.api(req, response)) {
			// ULM filter and call monitor opcodes
		} else if (path.equals("/app") && settings.api(req, response)) {
			// display, call forward, status message and notification rule opcodes
		} else {
			response.setStatusCode(404);
		}
		log(req.method + " " + path + (req.params.containsKey("origin") ? " origin=" + req.param("origin") : "")
				+ " -> " + response.getStatusLine().getStatusCode());
	}

	static void xml(HttpResponse response, String body) {
		response.setStatusCode(200);
		response.setEntity(new StringEntity(body, ContentType.create("text/xml", StandardCharsets.UTF_8)));
	}

	static void bytes(HttpResponse response, byte[] body) {
		response.setStatusCode(200);
		response.setEntity(new ByteArrayEntity(body, ContentType.APPLICATION_OCTET_STREAM));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
