/*
 * Part of the small replacement of the service's servers (see StubServer): the IM WebSocket
 * (path /wschat). Frames are XML <Message id="N">, as communication/IMConnector writes and reads
 * them. Served here: 748 sign-in (name + key = the session's xauthtoken; answered with 408
 * everyone's presence, 409, 4051 end of pending events), 764 ping (answered 774), 753 own status
 * (passed on to the company's users), 303 the status picked (kept by Settings, passed on too), 750 another account's user's status (answered as 753), 401 Do Not Disturb (kept by Settings), 305/306 and 748's
 * push_token (the device's push token, kept by Settings), 755 close. A key that names no live session, or a
 * session ended by the server, gets 312 (forced logout). Sockets on the path /softphone are the
 * softphone gateway's (Gateway); call events and chat messages (Chat) that waited for the user go out before 4051.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

class ImSocket extends WebSocketServer {

	private final StubServer server;
	private final Store store;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception startError;

	ImSocket(StubServer server, int port) {
		super(new InetSocketAddress(StubServer.HOST, port));
		this.server = server;
		this.store = server.store;
		setReuseAddr(true);
	}

	void startAndWait() throws IOException {
		start();
		try {
			if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
				throw new IOException("IM socket did not start", startError);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (handshake.getResourceDescriptor().startsWith("/softphone")) {
			server.gateway.opened(conn);
		} else if (handshake.getResourceDescriptor().startsWith("/node")) {
			// ConnectMe node proxy (NodeProxy)
		} else if (!handshake.getResourceDescriptor().startsWith("/wschat")) {
			StubServer.log("ws path not served: " + handshake.getResourceDescriptor());
			conn.close(1008, "not served");
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		if (server.gateway.owns(conn)) {
			server.gateway.message(conn, text);
			return;
		}
		if (conn.getResourceDescriptor().startsWith("/node")) {
			server.node.onMessage(conn, text);
			return;
		}
		Element msg;
		try {
			msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			StubServer.log("im frame not XML: " + text);
			return;
		}
		Store.Session session = conn.getAttachment();
		switch (msg.getAttribute("id")) {
			case "748":
				signIn(conn, Chat.child(msg, "name"), Chat.child(msg, "key"));
				server.settings.pushToken(conn.getAttachment(), "748", Chat.child(msg, "push_token"));
				server.ulm.imSignedIn(conn, Chat.child(msg, "ulm_connect_status"));
				break;
			case "746":
				server.meetings.guestIm(conn, msg);
				break;
			case "764":
				conn.send("<Message id=\"774\"/>");
				server.ulm.imPing(conn);
				break;
			case "753":
				if (session != null) {
					String userid = Store.str(session.user, "userid");
					store.status.put(userid.toLowerCase(), Chat.child(msg, "name"));
					tellColleagues(session.user, statusFrame(userid), null);
				}
				break;
			case "303": {
				// the status the user picked ("user key 8 text"): kept as his chosen status and told to his contacts
				String[] pick = Chat.child(msg, "name").split(" ", 4);
				if (session != null && pick.length == 4 && pick[2].equals("8")) {
					server.settings.chooseStatus(session.user, pick[1], pick[3]);
					tellColleagues(session.user, statusFrame(Store.str(session.user, "userid")), null);
				}
				break;
			}
			case "750":
				// another account's user's status, asked by name (answered as a 753)
				if (session != null && store.user(msg.getAttribute("name")) != null) {
					conn.send(statusFrame(Store.str(store.user(msg.getAttribute("name")), "userid")));
				}
				break;
			case "401":
				server.settings.dnd(session, msg.getAttribute("name"));
				break;
			case "305": case "306":
				server.settings.pushToken(session, msg.getAttribute("id"), Chat.child(msg, "name"));
				break;
			case "755":
				conn.close();
				break;
			case "602":
				server.gateway.ace.onAceStatus(session, Chat.child(msg, "name"));
				break;
			case "4021":
				server.node.onLiveStreamInfo(session, msg);
				break;
			case "990":
				if (session != null) {
					server.meetings.noModeratorStatus(conn, msg.getAttribute("sid"));
				}
				break;
			case "504": case "4000": case "512": case "4002": case "509": case "778": case "540": case "541": case "542":
				server.chat.onIm(conn, session, msg);
				server.meetings.onIm(conn, session, msg);
				break;
			default:
				StubServer.log("im message not served: " + text);
		}
	}

	private void signIn(WebSocket conn, String userid, String key) {
		Store.Session session = store.session(key, userid);
		if (session == null) {
			conn.send("<Message id=\"312\"/>");
			conn.close();
			return;
		}
		conn.setAttachment(session);
		JsonObject user = session.user;
		boolean wasOnline = !store.online.add(Store.str(user, "userid").toLowerCase());
		StringBuilder all = new StringBuilder("<Message id=\"408\"><XMLChatter>");
		for (JsonObject u : store.colleagues(user)) {
			all.append("<details><name>").append(StubServer.esc(Store.str(u, "userid"))).append("</name><status>")
					.append(encode(store.presence(Store.str(u, "userid")))).append("</status></details>");
		}
		conn.send(all.append("</XMLChatter></Message>").toString());
		conn.send("<Message id=\"409\"/>");
		server.gateway.imSignedIn(conn, user);
		String waiting = server.chat.waiting(Store.str(user, "userid"));
		if (waiting != null) {
			conn.send(waiting);
		}
		conn.send("<Message id=\"4051\"><shownotify>0</shownotify></Message>");
		if (!wasOnline) {
			tellColleagues(user, statusFrame(Store.str(user, "userid")), conn);
		}
	}

	@Override
	public void onMessage(WebSocket conn, ByteBuffer bytes) {
		if (server.gateway.owns(conn)) {
			server.gateway.message(conn, bytes);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		server.gateway.closed(conn);
		if (conn.getResourceDescriptor() != null && conn.getResourceDescriptor().startsWith("/node")) {
			server.node.onClose(conn);
		}
		Store.Session session = conn.getAttachment();
		if (session == null) {
			return;
		}
		for (WebSocket other : getConnections()) {
			Store.Session s = other.getAttachment();
			if (other != conn && s != null && s.user == session.user && other.isOpen()) {
				return;
			}
		}
		String userid = Store.str(session.user, "userid");
		store.online.remove(userid.toLowerCase());
		tellColleagues(session.user, statusFrame(userid), conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			startError = ex;
			started.countDown();
		} else {
			StubServer.log("im socket error: " + ex);
		}
	}

	/** Sends 312 to the sockets signed in with this token and closes them. */
	void forceLogout(String xauthtoken) {
		for (WebSocket conn : getConnections()) {
			Store.Session s = conn.getAttachment();
			if (s != null && s.xauthtoken.equals(xauthtoken)) {
				conn.send("<Message id=\"312\"/>");
				conn.close();
			}
		}
	}

	private String statusFrame(String userid) {
		return "<Message id=\"753\"><XMLChatter><name>" + StubServer.esc(userid) + "</name><status>"
				+ encode(store.presence(userid)) + "</status></XMLChatter></Message>";
	}

	void tellColleagues(JsonObject user, String frame, WebSocket except) {
		for (WebSocket conn : getConnections()) {
			Store.Session s = conn.getAttachment();
			if (conn != except && s != null && conn.isOpen()
					&& s.user.get("company").getAsInt() == user.get("company").getAsInt()) {
				conn.send(frame);
			}
		}
	}

	/** The client URL-decodes statuses (MessengerHelper.decodeUserStatus). */
	private static String encode(String status) {
		try {
			return URLEncoder.encode(status, "UTF-8");
		} catch (Exception e) {
			return status;
		}
	}
}
