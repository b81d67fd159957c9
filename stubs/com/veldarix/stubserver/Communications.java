/*
 * Part of the small replacement of the service's servers (see StubServer): the communications of
 * SmartBox's "Communications" hub that are not voicemail, i.e. faxes and call recordings, and the
 * fax groups. A company's fax groups are in the data file under companies[n].fax.groups (code,
 * title, fax number, members with their privilege: 1 member, 2 moderator); its faxes under
 * companies[n].fax.faxes (group, type 1 received / 2 sent, the other number, pages, when, who
 * sent it). A user's call recordings are under users[n].callrecordings (crtype 1 outbound,
 * 2 ACD inbound, 3 non-ACD inbound, 4 conference; the other party, when, seconds). Each fax and
 * recording is written to disk as a file when the server starts and served from there.
 *
 * Served on {gatekeeperdomain}/Mobile/mobile_jspmediator.jsp (X-AUTH-TOKEN header):
 *   origin=communicationsList (header communication_type Communications/Faxes or /Recording):
 *       the caller's faxes (those of the fax groups the caller is in) or recordings, root container
 *   origin=delete_communications&communication_type=faxdelete&faxid=..(repeated): a moderator of
 *       the fax's group or its sender only; crdelete&crid=..: the caller's own recordings
 *   origin=download_play_communications&communication_type=faxdownload (faxid) / crdownload
 *       (filename): the file's bytes
 * and the mediator origin mobile_faxgroup_details: the caller's fax groups, their members, the
 * caller's fax profile and the groups' faxes (root faxdetails); the same faxes are the FAXES rows
 * of the sign-in SQLite file (fillSqlite).
 */
package com.veldarix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public final class Communications {

	/** One fax of a company's fax group. */
	static final class Fax {
		final int faxid;
		final int company;
		final int group;
		final int type;
		final String number;
		final int pages;
		final String when;
		final String sender;
		final Path file;

		Fax(int faxid, int company, int group, int type, String number, int pages, String when, String sender, Path file) {
			this.faxid = faxid;
			this.company = company;
			this.group = group;
			this.type = type;
			this.number = number;
			this.pages = pages;
			this.when = when;
			this.sender = sender;
			this.file = file;
		}
	}

	/** One call recording of a user. */
	static final class Recording {
		final int crid;
		final String owner;
		final int crtype;
		final String from;
		final String to;
		final String when;
		final int seconds;
		final Path file;

		Recording(int crid, String owner, int crtype, String from, String to, String when, int seconds, Path file) {
			this.crid = crid;
			this.owner = owner;
			this.crtype = crtype;
			this.from = from;
			this.to = to;
			this.when = when;
			this.seconds = seconds;
			this.file = file;
		}
	}

	private final Store store;
	private final StubServer server;
	private final Path root;
	private final AtomicInteger ids = new AtomicInteger(7000);
	final Map<Integer, Fax> faxes = new LinkedHashMap<>();
	final Map<Integer, Recording> recordings = new LinkedHashMap<>();

	Communications(StubServer server) throws IOException {
		this.store = server.store;
		this.server = server;
		this.root = Files.createTempDirectory("stubserver-communications");
		for (JsonObject company : store.companies.values()) {
			if (!company.has("fax")) {
				continue;
			}
			for (JsonElement e : company.getAsJsonObject("fax").getAsJsonArray("faxes")) {
				JsonObject o = e.getAsJsonObject();
				int id = ids.incrementAndGet();
				int pages = o.get("pages").getAsInt();
				Path file = root.resolve("fax_" + id + ".pdf");
				Files.write(file, pdf("Fax " + id + " " + Store.str(o, "number") + ", " + pages + " page(s)"));
				faxes.put(id, new Fax(id, company.get("id").getAsInt(), o.get("group").getAsInt(), o.get("type").getAsInt(),
						Store.str(o, "number"), pages, Store.str(o, "when"), Store.str(o, "sender"), file));
			}
		}
		for (JsonObject user : store.users.values()) {
			if (!user.has("callrecordings")) {
				continue;
			}
			String owner = Store.str(user, "userid").toLowerCase();
			for (JsonElement e : user.getAsJsonArray("callrecordings")) {
				JsonObject o = e.getAsJsonObject();
				int id = ids.incrementAndGet();
				int seconds = o.get("duration").getAsInt();
				Path file = root.resolve("rec_" + owner + "_" + id + ".wav");
				Files.write(file, wav(seconds));
				recordings.put(id, new Recording(id, owner, o.get("crtype").getAsInt(), Store.str(o, "from"), Store.str(o, "to"),
						Store.str(o, "when"), seconds, file));
			}
		}
	}

	/** The fax groups of the user's company, each with its members' privileges. */
	private List<JsonObject> groups(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		JsonObject company = store.companies.get(user.get("company").getAsInt());
		if (company != null && company.has("fax")) {
			for (JsonElement e : company.getAsJsonObject("fax").getAsJsonArray("groups")) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject group(JsonObject user, int code) {
		for (JsonObject g : groups(user)) {
			if (g.get("code").getAsInt() == code) {
				return g;
			}
		}
		return null;
	}

	/** The user's privilege in the fax group: 0 not in it, 1 member, 2 moderator. */
	private int privilege(JsonObject user, JsonObject group) {
		JsonObject members = group == null ? null : group.getAsJsonObject("members");
		String me = Store.str(user, "userid").toLowerCase();
		return members != null && members.has(me) ? members.get(me).getAsInt() : 0;
	}

	private List<Fax> faxesOf(JsonObject user) {
		List<Fax> list = new ArrayList<>();
		synchronized (faxes) {
			for (Fax f : faxes.values()) {
				if (f.company == user.get("company").getAsInt() && privilege(user, group(user, f.group)) > 0) {
					list.add(f);
				}
			}
		}
		return list;
	}

	private List<Recording> recordingsOf(JsonObject user) {
		List<Recording> list = new ArrayList<>();
		synchronized (recordings) {
			for (Recording r : recordings.values()) {
				if (r.owner.equalsIgnoreCase(Store.str(user, "userid"))) {
					list.add(r);
				}
			}
		}
		return list;
	}

	// ---- {gatekeeperdomain}/Mobile/mobile_jspmediator.jsp ----

	boolean handle(StubServer.Req req, HttpResponse response) throws IOException {
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		JsonObject user = session.user;
		String type = req.header("communication_type") != null ? req.header("communication_type") : req.param("communication_type");
		if (!req.params.containsKey("origin")) {
			return false;
		}
		switch (req.param("origin")) {
			case "communicationsList":
				if (type.endsWith("Faxes")) {
					listFaxes(user, response);
				} else if (type.endsWith("Recording")) {
					listRecordings(user, response);
				} else {
					response.setStatusCode(400);
				}
				return true;
			case "delete_communications":
				if (type.equals("faxdelete")) {
					deleteFaxes(user, req, response);
				} else if (type.equals("crdelete")) {
					deleteRecordings(user, req, response);
				} else {
					response.setStatusCode(400);
				}
				return true;
			case "download_play_communications":
				Path file = null;
				if (type.equals("faxdownload")) {
					for (Fax f : faxesOf(user)) {
						if (String.valueOf(f.faxid).equals(req.param("faxid"))) {
							file = f.file;
						}
					}
				} else if (type.equals("crdownload")) {
					for (Recording r : recordingsOf(user)) {
						if (r.file.getFileName().toString().equals(req.param("filename"))) {
							file = r.file;
						}
					}
				} else {
					return false;
				}
				if (file == null || !Files.exists(file)) {
					response.setStatusCode(404);
					response.addHeader("reason", "No such file");
				} else {
					response.setStatusCode(200);
					response.setEntity(new ByteArrayEntity(Files.readAllBytes(file), ContentType.APPLICATION_OCTET_STREAM));
				}
				return true;
			default:
				return false;
		}
	}

	private void listFaxes(JsonObject user, HttpResponse response) throws IOException {
		StringBuilder xml = new StringBuilder("<container>");
		for (Fax f : faxesOf(user)) {
			JsonObject g = group(user, f.group);
			Map<String, String> a = new LinkedHashMap<>();
			a.put("faxid", String.valueOf(f.faxid));
			a.put("faxfile", f.file.getFileName().toString());
			a.put("type", String.valueOf(f.type));
			a.put("fromDID", f.type == 1 ? f.number : Store.str(g, "number"));
			a.put("toDID", f.type == 1 ? Store.str(g, "number") : f.number);
			a.put("datetime", f.when);
			a.put("size", String.valueOf(Files.size(f.file)));
			a.put("pages", String.valueOf(f.pages));
			a.put("username", f.sender);
			a.put("group_code", String.valueOf(f.group));
			a.put("groupname", Store.str(g, "title"));
			a.put("resolution", "fine");
			a.put("status", String.valueOf(f.type));
			a.put("status_code", f.type == 2 ? "1" : "0");
			a.put("sent_pages", String.valueOf(f.type == 2 ? f.pages : 0));
			a.put("retry_count", "0");
			a.put("transmissonrate", "14400");
			xml.append(SmartBox.element("object", a));
		}
		StubServer.xml(response, xml.append("</container>").toString());
	}

	private void listRecordings(JsonObject user, HttpResponse response) throws IOException {
		StringBuilder xml = new StringBuilder("<container>");
		for (Recording r : recordingsOf(user)) {
			Map<String, String> a = new LinkedHashMap<>();
			a.put("crid", String.valueOf(r.crid));
			a.put("filename", r.file.getFileName().toString());
			a.put("displayfilename", r.from + " to " + r.to);
			a.put("calltype", r.crtype == 1 || r.crtype == 4 ? "outbound" : "inbound");
			a.put("crtype", String.valueOf(r.crtype));
			a.put("datetime", r.when);
			a.put("duration", String.valueOf(r.seconds));
			a.put("size", String.valueOf(Files.size(r.file)));
			a.put("pathflag", "1");
			a.put("from", r.from);
			a.put("to", r.to);
			a.put("filepath", "Communications/Recording/" + r.file.getFileName());
			a.put("rec_format", "1");
			xml.append(SmartBox.element("object", a));
		}
		StubServer.xml(response, xml.append("</container>").toString());
	}

	/** All named faxes or none: each must be the caller's to delete (moderator of its group, or sender). */
	private void deleteFaxes(JsonObject user, StubServer.Req req, HttpResponse response) throws IOException {
		List<Fax> gone = new ArrayList<>();
		synchronized (faxes) {
			for (String id : all(req, "faxid")) {
				Fax f = faxes.get(parseInt(id));
				if (f == null || f.company != user.get("company").getAsInt()) {
					refuse(response, 404, "No such fax " + id);
					return;
				}
				if (privilege(user, group(user, f.group)) < 2 && !f.sender.equalsIgnoreCase(Store.str(user, "userid"))) {
					refuse(response, 403, "Only a moderator of " + Store.str(group(user, f.group), "title") + " may delete fax " + id);
					return;
				}
				gone.add(f);
			}
			for (Fax f : gone) {
				faxes.remove(f.faxid);
				Files.deleteIfExists(f.file);
			}
		}
		StubServer.xml(response, "<response><status>success</status></response>");
	}

	private void deleteRecordings(JsonObject user, StubServer.Req req, HttpResponse response) throws IOException {
		List<Recording> gone = new ArrayList<>();
		synchronized (recordings) {
			for (String id : all(req, "crid")) {
				Recording r = recordings.get(parseInt(id));
				if (r == null || !r.owner.equalsIgnoreCase(Store.str(user, "userid"))) {
					refuse(response, 404, "No such recording " + id);
					return;
				}
				gone.add(r);
			}
			for (Recording r : gone) {
				recordings.remove(r.crid);
				Files.deleteIfExists(r.file);
			}
		}
		StubServer.xml(response, "<response><status>success</status></response>");
	}

	// ---- mediator origin mobile_faxgroup_details ----

	/** The caller's fax groups, their members, the caller's fax profile and the groups' faxes; list items carry their values as attributes. */
	void faxGroupDetails(JsonObject user, HttpResponse response) {
		StringBuilder users = new StringBuilder("<faxuserslist>");
		StringBuilder groups = new StringBuilder("<faxgroupslist>");
		String site = String.valueOf(store.companies.get(user.get("company").getAsInt()).get("siteid").getAsInt());
		for (JsonObject g : groups(user)) {
			if (privilege(user, g) == 0) {
				continue;
			}
			Map<String, String> a = new LinkedHashMap<>();
			a.put("code", String.valueOf(g.get("code").getAsInt()));
			a.put("title", Store.str(g, "title"));
			a.put("siteid", site);
			a.put("mailid", Store.str(g, "mailid"));
			a.put("retries", "3");
			a.put("timezone", "UTC");
			a.put("callerid", Store.str(g, "number"));
			a.put("createdon", Store.str(g, "createdon"));
			groups.append(SmartBox.element("faxgroups", a));
			for (Map.Entry<String, JsonElement> m : g.getAsJsonObject("members").entrySet()) {
				Map<String, String> u = new LinkedHashMap<>();
				u.put("agentid", m.getKey());
				u.put("code", String.valueOf(g.get("code").getAsInt()));
				u.put("siteid", site);
				u.put("privilege", String.valueOf(m.getValue().getAsInt()));
				u.put("created_on", Store.str(g, "createdon"));
				users.append(SmartBox.element("faxusers", u));
			}
		}
		Map<String, String> profile = new LinkedHashMap<>();
		profile.put("siteid", site);
		profile.put("firstname", Store.str(user, "firstname"));
		profile.put("lastname", Store.str(user, "lastname"));
		profile.put("faxemail", Store.str(user, "email"));
		profile.put("faxnumber", Store.str(user, "did"));
		profile.put("moderator", "0");
		profile.put("sendnotify", "1");
		StringBuilder data = new StringBuilder("<faxdatalist>");
		for (Fax f : faxesOf(user)) {
			data.append(SmartBox.element("faxdata", faxData(user, f)));
		}
		StubServer.xml(response, "<faxdetails>" + users.append("</faxuserslist>") + groups.append("</faxgroupslist>")
				+ "<faxprofilelist>" + SmartBox.element("faxprofile", profile) + "</faxprofilelist>"
				+ data.append("</faxdatalist>") + "</faxdetails>");
	}

	/** One fax as faxdatalist sends it, its keys the client's FAXES columns. */
	private Map<String, String> faxData(JsonObject user, Fax f) {
		JsonObject g = group(user, f.group);
		Map<String, String> o = new LinkedHashMap<>();
		o.put("username", f.sender);
		o.put("type", String.valueOf(f.type));
		o.put("faxid", String.valueOf(f.faxid));
		o.put("faxfile", f.file.getFileName().toString());
		o.put("pages", String.valueOf(f.pages));
		o.put("fromDID", f.type == 1 ? f.number : Store.str(g, "number"));
		o.put("toDID", f.type == 1 ? Store.str(g, "number") : f.number);
		o.put("faxdate", dbDate(f.when));
		o.put("group_code", String.valueOf(f.group));
		o.put("groupname", Store.str(g, "title"));
		o.put("status", String.valueOf(f.type));
		o.put("status_code", f.type == 2 ? "1" : "0");
		o.put("size", String.valueOf(f.file.toFile().length()));
		o.put("email", Store.str(g, "mailid"));
		o.put("timestamp", dbDate(f.when));
		o.put("pdf_physical_ref_id", String.valueOf(f.faxid));
		o.put("resolution", "fine");
		o.put("transmissonrate", "14400");
		o.put("sent_pages", String.valueOf(f.type == 2 ? f.pages : 0));
		o.put("retry_count", "0");
		return o;
	}

	/** The sign-in SQLite file's FAXES rows: the faxes of the user's groups, as faxdatalist sends them. */
	void fillSqlite(java.sql.Connection db, JsonObject user) throws Exception {
		for (Fax f : faxesOf(user)) {
			Map<String, String> o = faxData(user, f);
			try (java.sql.PreparedStatement ps = db.prepareStatement("INSERT INTO FAXES (" + String.join(", ", o.keySet()) + ") VALUES ("
					+ String.join(",", java.util.Collections.nCopies(o.size(), "?")) + ")")) {
				int i = 1;
				for (String value : o.values()) {
					ps.setString(i++, value);
				}
				ps.executeUpdate();
			}
		}
	}

	// ---- helpers ----

	/** "Mon, 14 Dec 2026 09:30:00" (the list's form) as "2026-12-14 09:30:00". */
	private static String dbDate(String when) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			out.setTimeZone(TimeZone.getTimeZone("UTC"));
			return out.format(in.parse(when));
		} catch (Exception e) {
			return when;
		}
	}

	/** A one-page PDF with the line of text. */
	static byte[] pdf(String text) {
		String stream = "BT /F1 12 Tf 72 720 Td (" + text.replace("(", "[").replace(")", "]") + ") Tj ET";
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) {
			sb.append(String.format("%010d 00000 n \n", off));
		}
		sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** 8 kHz 8-bit mono silence of the given length, as a WAV file. */
	static byte[] wav(int seconds) {
		int n = 8000 * seconds;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) 0x80);
		}
		return b.array();
	}

	/** Every value of a query parameter named more than once (faxid=1&faxid=2). */
	static List<String> all(StubServer.Req req, String name) {
		Map<String, String> one = new LinkedHashMap<>();
		List<String> list = new ArrayList<>();
		String uri = req.raw.getRequestLine().getUri();
		for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
			one.clear();
			StubServer.parseForm(pair, one);
			if (one.containsKey(name)) {
				list.add(one.get(name));
			}
		}
		return list;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static void refuse(HttpResponse response, int code, String reason) {
		response.setStatusCode(code);
		response.addHeader("reason", reason);
	}

	/**
	 * A fax from the number arrives now at the company's fax group (type 1, received), and every
	 * member of the group is told on the IM socket (520), as the PBX does. Returns the new fax id.
	 */
	public int receiveFax(int companyId, int groupCode, String number, int pages) throws IOException {
		JsonObject company = store.companies.get(companyId);
		JsonObject g = null;
		for (JsonElement e : company.getAsJsonObject("fax").getAsJsonArray("groups")) {
			if (e.getAsJsonObject().get("code").getAsInt() == groupCode) {
				g = e.getAsJsonObject();
			}
		}
		int id = ids.incrementAndGet();
		Path file = root.resolve("fax_" + id + ".pdf");
		Files.write(file, pdf("Fax " + id + " " + number + ", " + pages + " page(s)"));
		SimpleDateFormat now = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
		now.setTimeZone(TimeZone.getTimeZone("UTC"));
		Fax f = new Fax(id, companyId, groupCode, 1, number, pages, now.format(new java.util.Date()), "", file);
		synchronized (faxes) {
			faxes.put(id, f);
		}
		Map<String, String> o = new LinkedHashMap<>();
		o.put("sid", String.valueOf(id));
		o.put("smsgid", String.valueOf(800000000L + id));
		o.put("type", "1");
		o.put("faxid", String.valueOf(id));
		o.put("faxfile", file.getFileName().toString());
		o.put("pages", String.valueOf(pages));
		o.put("fromuser", "");
		o.put("fromDID", number);
		o.put("toDID", Store.str(g, "number"));
		o.put("size", String.valueOf(file.toFile().length()));
		o.put("email", Store.str(g, "mailid"));
		o.put("refid", String.valueOf(id));
		o.put("status", "1");
		o.put("status_code", "0");
		o.put("faxdate", dbDate(f.when));
		o.put("isgrp", "1");
		o.put("grpcode", String.valueOf(groupCode));
		o.put("groupname", Store.str(g, "title"));
		o.put("resolution", "fine");
		o.put("sent_pages", "0");
		o.put("retry_count", "0");
		o.put("baudrate", "14400");
		o.put("mute", "0");
		StringBuilder frame = new StringBuilder("<Message id=\"520\">");
		for (Map.Entry<String, String> e : o.entrySet()) {
			frame.append('<').append(e.getKey()).append('>').append(StubServer.esc(e.getValue())).append("</").append(e.getKey()).append('>');
		}
		frame.append("</Message>");
		for (String member : g.getAsJsonObject("members").keySet()) {
			JsonObject user = store.user(member);
			if (user != null) {
				server.gateway.sendIm(user, frame.toString());
			}
		}
		return id;
	}

	/**
	 * A call the PBX recorded for the user (Gateway: *5 on a softphone call), from its start for the
	 * seconds given: stored with the user's call recordings. Returns the new recording's id.
	 */
	int addRecording(JsonObject user, int crtype, String from, String to, long start, int seconds) throws IOException {
		String owner = Store.str(user, "userid").toLowerCase();
		int id = ids.incrementAndGet();
		Path file = root.resolve("rec_" + owner + "_" + id + ".wav");
		Files.write(file, wav(seconds));
		SimpleDateFormat when = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
		when.setTimeZone(TimeZone.getTimeZone("UTC"));
		synchronized (recordings) {
			recordings.put(id, new Recording(id, owner, crtype, from, to, when.format(new java.util.Date(start)), seconds, file));
		}
		return id;
	}

	/** Faxes and recordings the server holds now, for tests: "fax ids" / "recording ids" of a user. */
	public List<Integer> faxIds(String user) {
		List<Integer> list = new ArrayList<>();
		for (Fax f : faxesOf(store.user(user))) {
			list.add(f.faxid);
		}
		return list;
	}

	public List<Integer> recordingIds(String user) {
		List<Integer> list = new ArrayList<>();
		for (Recording r : recordingsOf(store.user(user))) {
			list.add(r.crid);
		}
		return list;
	}
}
