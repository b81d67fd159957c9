/*
 * Part of the small replacement of the service's servers (see StubServer): the SmartBox file
 * store behind {gatekeeperdomain}/WSGateKeeper/{user}[/path] and /MOBILEGATEKEEPER[/{user}]
 * (helper/smartbox/SBHandler, asyncs/smartbox/SBWebServerAsync, MediaUpload/DownloadHandler).
 * Files and folders are kept on disk under a temp folder, one tree per owner, and listed from
 * there; what a disk cannot hold (file ids, shares with their privileges and attributes, the local
 * devices an item is on, share links, the trash entries, favourites) is kept in memory beside it.
 *
 * An item's hash is its path inside its owner's tree ("Docs/Q1/a.txt"). Requests name the owner
 * by WS_OWNERID (the owner's numeric id) or by the user in the path; another user reaches an item
 * only through a share of it or of a folder above it. Privileges, as the client's share screens
 * name them: 1 Viewer (list, download), 2 Editor (+ upload, new folder, rename), 3 Co-Owner
 * (+ delete, share), 4 Owner. The item's accesstype in listings is the caller's privilege.
 * Refusals are 403 with a `reason` header; a name already taken is 409.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonObject;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SmartBox {

	static final int VIEWER = 1, EDITOR = 2, CO_OWNER = 3, OWNER = 4;

	/** What the store knows of one file or folder beside its bytes. */
	static final class Item {
		final int id;
		final String owner;
		String path;
		final String createdBy;
		/** Users (lower-case user id) and other addresses (lower case) it is shared with and their privilege, in share order. */
		final Map<String, Integer> shares = new LinkedHashMap<>();
		/** Share attributes: a user below Co-Owner is told of the other users; may share it on (no more than his own privilege). */
		boolean seeOthers = true, inviteOthers;
		/** The local devices (ids) of the owner's or a shared user's it is put on. */
		final Set<String> devices = ConcurrentHashMap.newKeySet();
		/** Users who marked it a favourite (lower-case user id) and the name each gave it. */
		final Map<String, String> favouriteOf = new ConcurrentHashMap<>();
		String linkId;
		String linkPassword;
		/** Expiry of the share link in ms since the epoch; 0 = none. */
		long linkExpiry;

		Item(int id, String owner, String path, String createdBy) {
			this.id = id;
			this.owner = owner;
			this.path = path;
			this.createdBy = createdBy;
		}

		String name() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/** A deleted item: where it was and where its bytes wait now. */
	static final class Trashed {
		final int id;
		final Item item;
		final String path;
		final boolean folder;
		final long bytes;
		final String deleted;
		final Path stored;

		Trashed(int id, Item item, String path, boolean folder, long bytes, String deleted, Path stored) {
			this.id = id;
			this.item = item;
			this.path = path;
			this.folder = folder;
			this.bytes = bytes;
			this.deleted = deleted;
			this.stored = stored;
		}
	}

	/** A user's view of one path: whose tree it lies in and what the user may do there. */
	static final class Target {
		final String owner;
		final String path;
		final int privilege;

		Target(String owner, String path, int privilege) {
			this.owner = owner;
			this.path = path;
			this.privilege = privilege;
		}
	}

	private final StubServer server;
	private final Store store;
	final Path root;
	private final AtomicInteger ids = new AtomicInteger(5000);
	/** Items by owner + ":" + path. */
	final Map<String, Item> items = new ConcurrentHashMap<>();
	final Map<Integer, Trashed> trash = new ConcurrentHashMap<>();

	SmartBox(StubServer server) throws IOException {
		this.server = server;
		this.store = server.store;
		this.root = Files.createTempDirectory("stubserver-smartbox");
		// every user starts with an empty tree of their own
		for (JsonObject u : store.users.values()) {
			Files.createDirectories(file(Store.str(u, "userid"), ""));
		}
	}

	// ---- the tree on disk ----

	/** Where the owner's path is kept on disk. */
	public Path file(String owner, String path) {
		Path base = root.resolve(owner.toLowerCase()).resolve("files");
		Path p = path.isEmpty() ? base : base.resolve(path).normalize();
		if (!p.startsWith(base)) {
			throw new IllegalArgumentException("path leaves the tree: " + path);
		}
		return p;
	}

	private static String key(String owner, String path) {
		return owner.toLowerCase() + ":" + path;
	}

	/** The item record of an existing path, made when first seen. */
	Item item(String owner, String path) {
		return items.computeIfAbsent(key(owner, path), k -> new Item(ids.incrementAndGet(), owner.toLowerCase(), path, owner.toLowerCase()));
	}

	static String clean(String path) {
		String p = path == null ? "" : path.replace('\\', '/').replaceAll("/+", "/");
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	static String decode(String s) {
		try {
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String date(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	/** The privilege the user holds on the owner's path: 4 in the own tree, else the best share at or above it. */
	int privilege(String user, String owner, String path) {
		if (user.equalsIgnoreCase(owner)) {
			return OWNER;
		}
		int best = 0;
		String p = path;
		while (true) {
			Item it = items.get(key(owner, p));
			if (it != null && it.shares.containsKey(user.toLowerCase())) {
				best = Math.max(best, it.shares.get(user.toLowerCase()));
			}
			if (p.isEmpty() || !p.contains("/")) {
				break;
			}
			p = p.substring(0, p.lastIndexOf('/'));
		}
		return best;
	}

	/** Owner named by the request: WS_OWNERID (numeric id or user id) when given, else the given default. */
	String ownerOf(StubServer.Req req, String fallback) {
		String id = req.header("WS_OWNERID");
		if (id != null && !id.trim().isEmpty()) {
			for (JsonObject u : store.users.values()) {
				if (Store.str(u, "id").equals(id.trim()) || Store.str(u, "userid").equalsIgnoreCase(id.trim())) {
					return Store.str(u, "userid").toLowerCase();
				}
			}
		}
		return fallback.toLowerCase();
	}

	/**
	 * A path as the user sees it (own tree, with the items shared to the user at its top) mapped to
	 * the tree it lies in.
	 */
	Target view(String user, String path) {
		path = clean(path);
		if (path.isEmpty() || Files.exists(file(user, path))) {
			return new Target(user.toLowerCase(), path, OWNER);
		}
		String first = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
		String rest = path.substring(first.length());
		for (Item it : sharedWith(user)) {
			if (it.name().equals(first)) {
				String p = it.path + rest;
				return new Target(it.owner, p, privilege(user, it.owner, p));
			}
		}
		return new Target(user.toLowerCase(), path, OWNER);
	}

	List<Item> sharedWith(String user) {
		List<Item> list = new ArrayList<>();
		for (Map.Entry<String, Item> e : items.entrySet()) {
			Item it = e.getValue();
			if (!e.getKey().startsWith("#") && it.shares.containsKey(user.toLowerCase()) && Files.exists(file(it.owner, it.path))) {
				list.add(it);
			}
		}
		list.sort(Comparator.comparing(Item::name));
		return list;
	}

	/** The users an owner's item is shared with, and their privileges. */
	public Map<String, Integer> sharesOf(String owner, String path) {
		Item it = items.get(key(owner, clean(path)));
		return it == null ? new LinkedHashMap<>() : new LinkedHashMap<>(it.shares);
	}

	/** The name the user gave the owner's item as a favourite, or null when it is none of the user's favourites. */
	public String favourite(String user, String owner, String path) {
		Item it = items.get(key(owner, clean(path)));
		return it == null ? null : it.favouriteOf.get(user.toLowerCase());
	}

	/** Ids of the owner's trash entries. */
	public List<Integer> trashOf(String owner) {
		List<Integer> list = new ArrayList<>();
		for (Trashed t : trash.values()) {
			if (t.item.owner.equalsIgnoreCase(owner)) {
				list.add(t.id);
			}
		}
		return list;
	}

	// ---- requests ----

	/** Returns false for requests of the gatekeeper that are not SmartBox's (chat attachments, profile pictures). */
	boolean handle(StubServer.Req req, HttpResponse response) throws IOException {
		if (req.header("PROFILEPIC") != null || req.header("GROUPFILEATTACH") != null) {
			return false;
		}
		Store.Session session = store.session(req.header("X-AUTH-TOKEN"), null);
		if (session == null) {
			response.setStatusCode(401);
			return true;
		}
		String user = Store.str(session.user, "userid").toLowerCase();
		if (req.path.startsWith("/MOBILEGATEKEEPER")) {
			trashRequest(req, response, user);
			return true;
		}
		// /WSGateKeeper/{user}[/rest]
		String rest = req.path.substring("/WSGateKeeper".length());
		rest = clean(rest);
		String urlUser = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
		String urlPath = decode(rest.substring(urlUser.length()));
		try {
			switch (req.method) {
				case "PUT":
					if (req.header("ws_rename") != null) {
						rename(req, response, user);
					} else if (req.header("WSCONTENT-LENGTH") != null) {
						upload(req, response, user, urlUser);
					} else {
						createFolder(req, response, user, urlUser);
					}
					break;
				case "DELETE":
					delete(req, response, user, urlUser, urlPath);
					break;
				case "POST":
					if (req.header("CREATESHARELINK") != null) {
						createLink(req, response, user, urlUser);
					} else if (req.header("REMOVESHARELINK") != null) {
						removeLink(req, response, user, urlUser);
					} else if (req.header("SHARELINKPWD") != null) {
						linkPassword(req, response, user, urlUser);
					} else if (req.header("TEMPSHARE") != null) {
						linkExpiry(req, response, user, urlUser);
					} else if (req.header("SHAREINFO") != null) {
						share(req, response, user, urlUser);
					} else {
						response.setStatusCode(400);
					}
					break;
				default:
					if (!req.params.containsKey("format")) {
						download(req, response, user, urlPath);
					} else if (req.header("SB_FAV") != null) {
						favourite(req, response, user);
					} else if (req.header("FAVORITES_LIST") != null) {
						favourites(response, user);
					} else if ("CONNECTMERECORDING".equalsIgnoreCase(req.header("req_type"))
							|| isRecordingFolder(user, clean(decode(req.param("path"))))) {
						recordings(response, user, clean(decode(req.param("path"))));
					} else if (req.header("SEARCH") != null) {
						search(req, response, user);
					} else if (req.header("SHAREINFO") != null) {
						shareInfo(req, response, user, urlUser);
					} else if (req.header("SHARELINKINFO") != null) {
						shareInfo(req, response, user, urlUser);
					} else {
						list(req, response, user);
					}
			}
		} catch (IllegalArgumentException e) {
			refuse(response, 400, e.getMessage());
		}
		return true;
	}

	private static void refuse(HttpResponse response, int code, String reason) {
		response.setStatusCode(code);
		response.addHeader("reason", reason);
	}

	private Target target(StubServer.Req req, String user, String urlUser, String path) {
		String owner = ownerOf(req, urlUser.isEmpty() ? user : urlUser);
		path = clean(path);
		return new Target(owner, path, privilege(user, owner, path));
	}

	/** Listing: root (no path) or a folder (path = its hash), in the caller's view. */
	private void list(StubServer.Req req, HttpResponse response, String user) throws IOException {
		String path = clean(decode(req.param("path")));
		StringBuilder xml = new StringBuilder("<smartbox>");
		if (path.isEmpty() && !req.params.containsKey("path")) {
			for (Path p : children(file(user, ""))) {
				xml.append(object("object", user, user, clean(p.getFileName().toString())));
			}
			for (Item it : sharedWith(user)) {
				xml.append(object("object", user, it.owner, it.path));
			}
		} else {
			Target t = new Target(ownerOf(req, user), path, 0);
			if (!Files.exists(file(t.owner, t.path))) {
				t = view(user, path);
			}
			int priv = privilege(user, t.owner, t.path);
			if (priv == 0) {
				refuse(response, 403, "You have no access to this folder");
				return;
			}
			if (!Files.isDirectory(file(t.owner, t.path))) {
				refuse(response, 404, "No such folder");
				return;
			}
			xml.append(object("curobject", user, t.owner, t.path));
			for (Path p : children(file(t.owner, t.path))) {
				xml.append(object("object", user, t.owner, t.path + "/" + p.getFileName()));
			}
		}
		StubServer.xml(response, xml.append("</smartbox>").toString());
	}

	private static List<Path> children(Path dir) throws IOException {
		List<Path> list = new ArrayList<>();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				s.sorted().forEach(list::add);
			}
		}
		return list;
	}

	/** One listing element for the owner's path as the user sees it; values URL-encoded where the client decodes them. */
	String object(String tag, String user, String owner, String path) throws IOException {
		return element(tag, attrs(user, owner, path));
	}

	Map<String, String> attrs(String user, String owner, String path) throws IOException {
		Path f = file(owner, path);
		Item it = item(owner, path);
		boolean folder = Files.isDirectory(f);
		boolean mine = owner.equalsIgnoreCase(user);
		boolean sharedOut = mine && !it.shares.isEmpty();
		int priv = privilege(user, owner, path);
		JsonObject ownerUser = store.user(owner);
		Map<String, String> a = new LinkedHashMap<>();
		a.put("name", encode(it.name()));
		a.put("hash", encode(path));
		a.put("filepath", encode(path));
		a.put("createdby", it.createdBy);
		a.put("correctTime", date(Files.getLastModifiedTime(f).toMillis()));
		a.put("customerfileid", String.valueOf(it.id));
		a.put("owner", Store.str(ownerUser, "id"));
		a.put("ownerWSName", owner);
		a.put("content_type", folder ? "FOLDER" : contentType(it.name()));
		a.put("accesstype", String.valueOf(priv));
		a.put("last_modified", date(Files.getLastModifiedTime(f).toMillis()));
		a.put("sharebyme", sharedOut ? "1" : "0");
		a.put("sharetome", mine ? "0" : "1");
		a.put("share", mine ? (sharedOut ? "2" : "1") : "3");
		a.put("sync", "0");
		a.put("bytes", String.valueOf(folder ? 0 : Files.size(f)));
		a.put("lock", "0");
		a.put("isfavorite", it.favouriteOf.containsKey(user) ? "1" : "0");
		return a;
	}

	static String element(String tag, Map<String, String> attrs) {
		StringBuilder sb = new StringBuilder("<").append(tag);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(StubServer.esc(e.getValue())).append('"');
		}
		return sb.append("/>").toString();
	}

	/** The item's type as the app reads it: the name's extension (it names local copies and picks icons by it). */
	static String contentType(String name) {
		String n = name.toLowerCase();
		return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
	}

	/** 104: MAINFILENAME is the new folder's path (parent hash / name). */
	private void createFolder(StubServer.Req req, HttpResponse response, String user, String urlUser) throws IOException {
		Target t = target(req, user, urlUser, decode(req.header("MAINFILENAME")));
		if (t.path.isEmpty() || t.path.endsWith("/")) {
			refuse(response, 400, "No folder name");
			return;
		}
		String parent = t.path.contains("/") ? t.path.substring(0, t.path.lastIndexOf('/')) : "";
		if (privilege(user, t.owner, parent) < EDITOR) {
			refuse(response, 403, "You can only view this folder");
			return;
		}
		Path f = file(t.owner, t.path);
		if (Files.exists(f)) {
			refuse(response, 409, "A file or folder with this name already exists");
			return;
		}
		Files.createDirectories(f);
		items.put(key(t.owner, t.path), new Item(ids.incrementAndGet(), t.owner, t.path, user));
		response.setStatusCode(201);
	}

	/** 101: raw body; MAINFILENAME is the file's path (folder hash / name). */
	private void upload(StubServer.Req req, HttpResponse response, String user, String urlUser) throws IOException {
		Target t = target(req, user, urlUser, decode(req.header("MAINFILENAME")));
		String parent = t.path.contains("/") ? t.path.substring(0, t.path.lastIndexOf('/')) : "";
		if (t.path.isEmpty()) {
			refuse(response, 400, "No file name");
			return;
		}
		if (privilege(user, t.owner, parent) < EDITOR) {
			refuse(response, 403, "You can only view this folder");
			return;
		}
		byte[] body = req.bytes;
		String declared = req.header("WSCONTENT-LENGTH");
		if (declared != null && !declared.trim().isEmpty() && Long.parseLong(declared.trim()) != body.length) {
			refuse(response, 400, "Upload incomplete");
			return;
		}
		long limit = sizeLimit(user);
		if (body.length > limit) {
			refuse(response, 403, "The file size exceeds the maximum allowed size");
			return;
		}
		Path f = file(t.owner, t.path);
		if (Files.isDirectory(f)) {
			refuse(response, 409, "A folder with this name already exists");
			return;
		}
		Files.createDirectories(f.getParent());
		Files.write(f, body);
		if (!items.containsKey(key(t.owner, t.path))) {
			items.put(key(t.owner, t.path), new Item(ids.incrementAndGet(), t.owner, t.path, user));
		}
		response.setStatusCode(200);
		response.addHeader("PUBLICLINK", server.accountUrl() + "WSGateKeeper/" + t.owner + "/" + encode(t.path));
	}

	private long sizeLimit(String user) {
		JsonObject company = store.company(store.user(user));
		return company.has("filesizelimit") ? company.get("filesizelimit").getAsLong() : 104857600L;
	}

	/** 105: src_file_name / des_file_name are the old and new paths in the owner's tree. */
	private void rename(StubServer.Req req, HttpResponse response, String user) throws IOException {
		String owner = ownerOf(req, user);
		String src = clean(decode(req.header("src_file_name")));
		String des = clean(decode(req.header("des_file_name")));
		if (privilege(user, owner, src) < EDITOR) {
			refuse(response, 403, "You can only view this item");
			return;
		}
		Path from = file(owner, src);
		Path to = file(owner, des);
		if (!Files.exists(from)) {
			refuse(response, 404, "No such file or folder");
			return;
		}
		if (Files.exists(to) && !from.equals(to)) {
			refuse(response, 409, "A file or folder with this name already exists");
			return;
		}
		Files.move(from, to);
		moveItems(owner, src, owner, des);
		response.setStatusCode(200);
	}

	/** Carries the records of a path and everything below it to a new path (owner "#trashN" keeps them while in the trash). */
	private void moveItems(String owner, String from, String newOwner, String to) {
		String prefix = owner.toLowerCase() + ":";
		for (String k : new ArrayList<>(items.keySet())) {
			if (!k.startsWith(prefix)) {
				continue;
			}
			String p = k.substring(prefix.length());
			if (p.equals(from) || p.startsWith(from + "/")) {
				Item it = items.remove(k);
				it.path = to + p.substring(from.length());
				items.put(key(newOwner, it.path), it);
			}
		}
	}

	/** 103: /{owner}/{folder hash}/{name}; MAINFILENAME is the item's path. Moves it to the owner's trash. */
	private void delete(StubServer.Req req, HttpResponse response, String user, String urlUser, String urlPath) throws IOException {
		String owner = urlUser.isEmpty() ? user : urlUser.toLowerCase();
		String path = clean(req.header("MAINFILENAME") != null ? decode(req.header("MAINFILENAME")) : urlPath);
		if (store.user(owner) == null) {
			owner = ownerOf(req, user);
		}
		if (!Files.exists(file(owner, path)) && !path.isEmpty() && Files.exists(recording(user, path))) {
			// 122: a ConnectMe recording of the caller's own sessions; gone for good
			deleteTree(recording(user, path));
			response.setStatusCode(200);
			return;
		}
		if (!Files.exists(file(owner, path))) {
			refuse(response, 404, "No such file or folder");
			return;
		}
		if (privilege(user, owner, path) < CO_OWNER) {
			refuse(response, 403, "You do not have permission to delete this item");
			return;
		}
		Path f = file(owner, path);
		boolean folder = Files.isDirectory(f);
		long bytes = folder ? 0 : Files.size(f);
		int id = ids.incrementAndGet();
		Path stored = root.resolve(owner).resolve("trash").resolve(String.valueOf(id));
		Files.createDirectories(stored.getParent());
		Files.move(f, stored, StandardCopyOption.ATOMIC_MOVE);
		Item it = item(owner, path);
		trash.put(id, new Trashed(id, it, path, folder, bytes, date(System.currentTimeMillis()), stored));
		// records below a deleted folder go with it and come back on restore
		moveItems(owner, path, "#trash" + id, path);
		response.setStatusCode(200);
	}

	/** /MOBILEGATEKEEPER: TRASHBINLIST (112), PermanentDelete: id (113), Restore: id (114); the caller's own trash only. */
	private void trashRequest(StubServer.Req req, HttpResponse response, String user) throws IOException {
		if (req.header("TRASHBINLIST") != null) {
			StringBuilder xml = new StringBuilder("<smartbox>");
			List<Trashed> list = new ArrayList<>(trash.values());
			list.sort(Comparator.comparingInt(t -> t.id));
			for (Trashed t : list) {
				if (!t.item.owner.equalsIgnoreCase(user)) {
					continue;
				}
				Map<String, String> a = new LinkedHashMap<>();
				a.put("name", encode(t.item.name()));
				a.put("hash", encode(t.path));
				a.put("filepath", encode(t.path));
				a.put("fileid", String.valueOf(t.id));
				a.put("customerfileid", String.valueOf(t.item.id));
				a.put("content_type", t.folder ? "FOLDER" : contentType(t.item.name()));
				a.put("bytes", String.valueOf(t.bytes));
				a.put("last_modified", t.deleted);
				a.put("owner", Store.str(store.user(user), "id"));
				a.put("ownerWSName", user);
				a.put("accesstype", "4");
				a.put("share", "1");
				a.put("sharebyme", "0");
				a.put("sharetome", "0");
				a.put("sync", "0");
				a.put("lock", "0");
				xml.append(element("object", a));
			}
			StubServer.xml(response, xml.append("</smartbox>").toString());
			return;
		}
		String idText = req.header("Restore") != null ? req.header("Restore") : req.header("PermanentDelete");
		Trashed t;
		try {
			t = trash.get(Integer.parseInt(idText.trim()));
		} catch (Exception e) {
			t = null;
		}
		if (t == null || !t.item.owner.equalsIgnoreCase(user)) {
			refuse(response, 404, "No such item in the trash");
			return;
		}
		if (req.header("Restore") != null) {
			Path back = file(user, t.path);
			if (Files.exists(back)) {
				refuse(response, 403, "An item named " + t.item.name() + " is already at its original location");
				return;
			}
			Files.createDirectories(back.getParent());
			Files.move(t.stored, back, StandardCopyOption.ATOMIC_MOVE);
			moveItems("#trash" + t.id, t.path, user, t.path);
			trash.remove(t.id);
		} else {
			deleteTree(t.stored);
			trash.remove(t.id);
			String gone = "#trash" + t.id + ":";
			items.keySet().removeIf(k -> k.startsWith(gone));
		}
		response.setStatusCode(200);
	}

	private static void deleteTree(Path p) throws IOException {
		if (Files.isDirectory(p)) {
			for (Path c : children(p)) {
				deleteTree(c);
			}
		}
		Files.deleteIfExists(p);
	}

	/** GET of a file: /{user}/{path as the user sees it}. */
	private void download(StubServer.Req req, HttpResponse response, String user, String urlPath) throws IOException {
		Target t = view(user, urlPath);
		Path f = file(t.owner, t.path);
		if (!Files.exists(f) && !t.path.isEmpty() && Files.isRegularFile(recording(user, t.path))) {
			// a ConnectMe recording of the caller's own sessions, fetched to play: /{user}/{session}/{name}
			response.setStatusCode(200);
			response.setEntity(new ByteArrayEntity(Files.readAllBytes(recording(user, t.path)), ContentType.APPLICATION_OCTET_STREAM));
			return;
		}
		if (!Files.isRegularFile(f)) {
			refuse(response, 404, "No such file");
			return;
		}
		if (t.privilege < VIEWER) {
			refuse(response, 403, "You have no access to this file");
			return;
		}
		response.setStatusCode(200);
		response.setEntity(new ByteArrayEntity(Files.readAllBytes(f), ContentType.APPLICATION_OCTET_STREAM));
	}

	/** 115: SEARCH names a part of the name; matches anywhere in the user's own tree and the items shared to the user. */
	private void search(StubServer.Req req, HttpResponse response, String user) throws IOException {
		String needle = req.header("SEARCH").trim().toLowerCase();
		StringBuilder xml = new StringBuilder("<smartbox>");
		List<String[]> found = new ArrayList<>();
		collect(user, "", needle, found);
		for (Item it : sharedWith(user)) {
			if (it.name().toLowerCase().contains(needle)) {
				found.add(new String[]{it.owner, it.path});
			}
			if (Files.isDirectory(file(it.owner, it.path))) {
				collect(it.owner, it.path, needle, found);
			}
		}
		for (String[] f : found) {
			xml.append(object("object", user, f[0], f[1]));
		}
		StubServer.xml(response, xml.append("</smartbox>").toString());
	}

	private void collect(String owner, String path, String needle, List<String[]> into) throws IOException {
		for (Path p : children(file(owner, path))) {
			String child = path.isEmpty() ? p.getFileName().toString() : path + "/" + p.getFileName();
			if (p.getFileName().toString().toLowerCase().contains(needle)) {
				into.add(new String[]{owner, child});
			}
			if (Files.isDirectory(p)) {
				collect(owner, child, needle, into);
			}
		}
	}

	// ---- favourites (304 list, 305 add, 306 rename, 307 remove) ----

	/** The item with this customerfileid that the user can reach (own tree or shared), or null. */
	private Item itemById(String user, String id) {
		for (Map.Entry<String, Item> e : items.entrySet()) {
			Item it = e.getValue();
			if (!e.getKey().startsWith("#") && String.valueOf(it.id).equals(id == null ? "" : id.trim())
					&& Files.exists(file(it.owner, it.path)) && privilege(user, it.owner, it.path) >= VIEWER) {
				return it;
			}
		}
		return null;
	}

	/** SB_FAV with Method PUT (add under FILE_NAME), Rename (new FILE_NAME) or DELETE, for the item FILEID. */
	private void favourite(StubServer.Req req, HttpResponse response, String user) {
		Item it = itemById(user, req.header("FILEID"));
		String method = req.header("Method") == null ? "" : req.header("Method").trim();
		String name = decode(req.header("FILE_NAME")).trim();
		if (it == null) {
			refuse(response, 404, "No such file or folder");
			return;
		}
		if (method.equalsIgnoreCase("PUT")) {
			if (it.favouriteOf.containsKey(user)) {
				refuse(response, 409, "This item is already a favourite");
				return;
			}
			it.favouriteOf.put(user, name.isEmpty() ? it.name() : name);
		} else if (!it.favouriteOf.containsKey(user)) {
			refuse(response, 404, "This item is not a favourite");
			return;
		} else if (method.equalsIgnoreCase("Rename")) {
			if (name.isEmpty()) {
				refuse(response, 400, "A favourite needs a name");
				return;
			}
			it.favouriteOf.put(user, name);
		} else if (method.equalsIgnoreCase("DELETE")) {
			it.favouriteOf.remove(user);
		} else {
			refuse(response, 400, "Unknown favourite method " + method);
			return;
		}
		StubServer.xml(response, "<smartbox></smartbox>");
	}

	/** The user's favourites, by the names given them; an item since deleted stays listed with favFileStatus 0. */
	private void favourites(HttpResponse response, String user) throws IOException {
		StringBuilder xml = new StringBuilder("<favorites>");
		List<Item> list = new ArrayList<>();
		for (Item it : items.values()) {
			if (it.favouriteOf.containsKey(user)) {
				list.add(it);
			}
		}
		list.sort(Comparator.comparingInt(it -> it.id));
		for (Item it : list) {
			Map<String, String> a = new LinkedHashMap<>();
			boolean there = Files.exists(file(it.owner, it.path)) && privilege(user, it.owner, it.path) >= VIEWER;
			if (there) {
				a.putAll(attrs(user, it.owner, it.path));
			} else {
				a.put("hash", encode(it.path));
				a.put("filepath", encode(it.path));
				a.put("customerfileid", String.valueOf(it.id));
				a.put("content_type", contentType(it.name()));
				a.put("ownerWSName", it.owner);
				a.put("accesstype", "0");
			}
			a.put("favFileName", encode(it.favouriteOf.get(user)));
			a.put("favFileStatus", there ? "1" : "0");
			xml.append(element("object", a));
		}
		StubServer.xml(response, xml.append("</favorites>").toString());
	}

	// ---- ConnectMe recordings (121 list, 122 delete; a recording is fetched to play through download) ----

	/** Where the user's ConnectMe recordings are kept on disk: one folder per session, its recordings in it. */
	public Path recording(String user, String path) {
		Path base = root.resolve(user.toLowerCase()).resolve("cmrecordings");
		Path p = path.isEmpty() ? base : base.resolve(path).normalize();
		if (!p.startsWith(base)) {
			throw new IllegalArgumentException("path leaves the tree: " + path);
		}
		return p;
	}

	private boolean isRecordingFolder(String user, String path) {
		return !path.isEmpty() && !Files.exists(file(user, path)) && Files.isDirectory(recording(user, path));
	}

	/**
	 * A recording made by the meeting server in the user's session: stored under the session's folder
	 * with when it started and how long it ran (seconds).
	 */
	public Path addRecording(String user, String session, String name, byte[] bytes, long startMillis, int seconds) throws IOException {
		Path f = recording(user, session + "/" + name);
		Files.createDirectories(f.getParent());
		Files.write(f, bytes);
		Files.setLastModifiedTime(f, java.nio.file.attribute.FileTime.fromMillis(startMillis + seconds * 1000L));
		recordingTimes.put(f.toString(), new long[]{startMillis, seconds});
		return f;
	}

	/** Start (ms) and length (s) of each recording, by its file. */
	private final Map<String, long[]> recordingTimes = new ConcurrentHashMap<>();

	/** Root: the session folders; a session folder: its recordings. Root tag cmrecordings. */
	private void recordings(HttpResponse response, String user, String path) throws IOException {
		Path dir = recording(user, path);
		StringBuilder xml = new StringBuilder("<cmrecordings>");
		JsonObject owner = store.user(user);
		for (Path p : children(dir)) {
			String rel = path.isEmpty() ? p.getFileName().toString() : path + "/" + p.getFileName();
			boolean folder = Files.isDirectory(p);
			long[] times = recordingTimes.getOrDefault(p.toString(), new long[]{Files.getLastModifiedTime(p).toMillis(), 0});
			Map<String, String> a = new LinkedHashMap<>();
			a.put("filename", encode(p.getFileName().toString()));
			a.put("filepath", encode(rel));
			a.put("customerfileid", String.valueOf(item(user, "#rec/" + rel).id));
			a.put("content_type", folder ? "folder" : contentType(p.getFileName().toString()));
			a.put("ownername", user);
			a.put("owner", Store.str(owner, "id"));
			a.put("createdby", user);
			a.put("last_modified", date(Files.getLastModifiedTime(p).toMillis()));
			a.put("starttime", dbDate(times[0]));
			a.put("endtime", dbDate(times[0] + times[1] * 1000));
			a.put("duration", String.valueOf(times[1]));
			a.put("size", String.valueOf(folder ? 0 : Files.size(p)));
			a.put("sessiontype", "1");
			a.put("mediatype", p.getFileName().toString().toLowerCase().endsWith(".mp3") ? "audio" : "video");
			a.put("type", folder ? "folder" : "file");
			a.put("inprogress", "0");
			xml.append(element("object", a));
		}
		StubServer.xml(response, xml.append("</cmrecordings>").toString());
	}

	private static String dbDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	// ---- sharing ----

	private Item shared(StubServer.Req req, String user, String urlUser) {
		String path = clean(decode(req.param("path")));
		if (path.isEmpty()) {
			path = clean(decode(req.header("PATH")));
		}
		String owner = urlUser.isEmpty() ? user : urlUser.toLowerCase();
		if (store.user(owner) == null || !Files.exists(file(owner, path))) {
			owner = ownerOf(req, user);
		}
		if (path.isEmpty() || !Files.exists(file(owner, path))) {
			throw new IllegalArgumentException("No such file or folder");
		}
		return item(owner, path);
	}

	static String privilegeText(int p) {
		switch (p) {
			case OWNER: return "Owner";
			case CO_OWNER: return "Co-Owner";
			case EDITOR: return "Editor";
			default: return "Viewer";
		}
	}

	/**
	 * 106: the share screen of one item (root sharepopup), with the users and addresses it is shared with (a user below
	 * Co-Owner: only the owner and himself when "see other share users" is off), its attributes, and the caller's
	 * local devices, each with whether the item is on it. Adding users, the message and the invitation are offered
	 * to Co-Owner and Owner, and to any user when "invite others" is on.
	 */
	private void shareInfo(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = shared(req, user, urlUser);
		int priv = privilege(user, it.owner, it.path);
		if (priv < VIEWER) {
			refuse(response, 403, "You have no access to this item");
			return;
		}
		boolean canShare = priv >= CO_OWNER;
		boolean mayShare = canShare || it.inviteOthers;
		StringBuilder xml = new StringBuilder("<sharepopup fileprivilege=\"" + priv + "\" verifiedemails=\"\">");
		xml.append("<sharedcontacts isvisible=\"true\"><usershare>");
		xml.append(userElement(it.owner, OWNER));
		for (Map.Entry<String, Integer> e : it.shares.entrySet()) {
			if (canShare || it.seeOthers || e.getKey().equals(user)) {
				xml.append(userElement(e.getKey(), e.getValue()));
			}
		}
		xml.append("</usershare></sharedcontacts>");
		boolean expired = it.linkExpiry > 0 && it.linkExpiry < System.currentTimeMillis();
		boolean link = it.linkId != null && !expired;
		xml.append("<sharelink isvisible=\"").append(canShare).append("\" sharelinktype=\"1\" islinkcreated=\"").append(link)
				.append("\" sharelinkid=\"").append(link ? it.linkId : "").append("\" shareurl=\"").append(link ? StubServer.esc(linkUrl(it)) : "")
				.append("\" temporaryshare=\"").append(it.linkExpiry > 0 ? date(it.linkExpiry) : "").append("\">");
		xml.append("<passwordprotection isvisible=\"").append(canShare).append("\" status=\"").append(it.linkPassword != null).append("\"/>");
		xml.append("<temporaryshare isvisible=\"").append(canShare).append("\" status=\"").append(it.linkExpiry > 0).append("\"/>");
		xml.append("<shareurl isremoveable=\"").append(canShare).append("\"/>");
		xml.append("</sharelink>");
		xml.append("<shareattributes isvisible=\"").append(canShare).append("\"><inviteothers status=\"").append(it.inviteOthers)
				.append("\"/><seeothershareusers status=\"").append(it.seeOthers).append("\"/></shareattributes>");
		xml.append("<shareinmove status=\"false\"/><sharenotifications isvisible=\"false\"/><addcontact isvisible=\"").append(mayShare).append("\"/>");
		xml.append("<resttodefault status=\"false\"/><invitation isvisible=\"").append(mayShare).append("\"/><acconlyshare enable=\"false\"/>");
		xml.append("<personalmessage isvisible=\"").append(mayShare).append("\"/><localclient enable=\"false\"/><mobileclient enable=\"false\"/>");
		Map<String, String> devices = localDevices(user);
		xml.append("<localdevicesshare isvisible=\"").append(!devices.isEmpty()).append("\">");
		for (Map.Entry<String, String> d : devices.entrySet()) {
			boolean on = it.devices.contains(d.getKey());
			xml.append("<deviceinfo devicename=\"").append(StubServer.esc(d.getValue())).append("\" status=\"").append(on)
					.append("\" deviceshareuserid=\"").append(StubServer.esc(d.getKey())).append("\" disabled=\"false\"><share status=\"").append(on).append("\"/></deviceinfo>");
		}
		xml.append("</localdevicesshare>");
		StubServer.xml(response, xml.append("</sharepopup>").toString());
	}

	/** The user's local devices (users.json's localdevices: desktop clients), id to name. */
	private Map<String, String> localDevices(String user) {
		Map<String, String> devices = new LinkedHashMap<>();
		JsonObject u = store.user(user);
		if (u != null && u.has("localdevices")) {
			for (com.google.gson.JsonElement d : u.getAsJsonArray("localdevices")) {
				devices.put(Store.str(d.getAsJsonObject(), "id"), Store.str(d.getAsJsonObject(), "name"));
			}
		}
		return devices;
	}

	/** A user's row, or an address's (no user's: usertype 2, the address as agentid, userid and emailid). */
	private String userElement(String key, int privilege) {
		JsonObject u = store.user(key);
		Map<String, String> a = new LinkedHashMap<>();
		a.put("agentid", u == null ? key : Store.str(u, "userid"));
		a.put("shareduserid", u == null ? "0" : Store.str(u, "id"));
		a.put("userid", u == null ? key : Store.str(u, "id"));
		a.put("siteid", u == null ? "" : Store.str(store.company(u), "siteid"));
		a.put("firstname", Store.str(u, "firstname"));
		a.put("lastname", Store.str(u, "lastname"));
		a.put("emailid", u == null ? key : Store.str(u, "email"));
		a.put("usertype", u == null ? "2" : Store.str(u, "usertype"));
		a.put("privilege", String.valueOf(privilege));
		a.put("privilegetext", privilegeText(privilege));
		a.put("fmtprivilegetext", privilegeText(privilege));
		a.put("sharetypetext", privilege == OWNER ? "Owner" : "User");
		a.put("shareinoutlabel", privilege == OWNER ? "" : "Shared");
		String e = element("user", a);
		return e;
	}

	/**
	 * 110: the XML body lists users (agentid or userid, privilege, deleteentry status). Adds or
	 * changes each user's share, or removes it when deleteentry is true. Co-Owner or Owner only; a
	 * user cannot be given more than the caller holds. The owner's own row is skipped (the owner
	 * stays Owner); with privilege 4 (Owner, as the share screen's list reads it back) it makes the
	 * body the item's whole list, so a user it leaves out is shared with no longer. A usertype-2 row
	 * whose address is no user's shares with that address (kept under it in lower case). Each user
	 * or address newly shared with is mailed, with the personal message; sendcopytome mails the
	 * caller a copy. shareattributes sets the item's two attributes (Co-Owner or Owner); below
	 * Co-Owner, "invite others" lets a user add users, no more. localdevicesshare puts the item on
	 * the caller's own devices (deleteentry true takes it off).
	 */
	private void share(StubServer.Req req, HttpResponse response, String user, String urlUser) throws IOException {
		Item it = shared(req, user, urlUser);
		int priv = privilege(user, it.owner, it.path);
		if (priv < VIEWER) {
			refuse(response, 403, "You do not have permission to share this item");
			return;
		}
		byte[] body = req.bytes;
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			refuse(response, 400, "Unreadable share request");
			return;
		}
		NodeList users = doc.getElementsByTagName("user");
		Map<String, Integer> changes = new LinkedHashMap<>();
		List<String> removals = new ArrayList<>();
		boolean whole = false;
		for (int i = 0; i < users.getLength(); i++) {
			Element u = (Element) users.item(i);
			JsonObject target = store.user(text(u, "agentid"));
			if (target == null) {
				target = byId(text(u, "userid"));
			}
			boolean address = target == null && "2".equals(text(u, "usertype")) && text(u, "agentid").contains("@");
			if (target == null && !address) {
				refuse(response, 404, "No such user: " + text(u, "agentid"));
				return;
			}
			String id = address ? text(u, "agentid").toLowerCase() : Store.str(target, "userid").toLowerCase();
			if (id.equals(it.owner)) {
				whole |= String.valueOf(OWNER).equals(text(u, "privilege"));
				continue;
			}
			if ("true".equalsIgnoreCase(status(u, "deleteentry"))) {
				removals.add(id);
				continue;
			}
			int p;
			try {
				p = Integer.parseInt(text(u, "privilege").trim());
			} catch (NumberFormatException e) {
				p = VIEWER;
			}
			if (p < VIEWER || p > CO_OWNER || p > priv) {
				refuse(response, 403, "You cannot give " + privilegeText(p) + " rights on this item");
				return;
			}
			changes.put(id, p);
		}
		Element root = doc.getDocumentElement();
		NodeList attributes = doc.getElementsByTagName("shareattributes");
		boolean othersChanged = whole || !removals.isEmpty() || attributes.getLength() > 0
				|| changes.entrySet().stream().anyMatch(e -> it.shares.containsKey(e.getKey()) && !it.shares.get(e.getKey()).equals(e.getValue()));
		if (priv < CO_OWNER && (othersChanged || (!changes.isEmpty() && !it.inviteOthers))) {
			refuse(response, 403, "You do not have permission to share this item");
			return;
		}
		Map<String, String> mine = localDevices(user);
		NodeList devices = doc.getElementsByTagName("deviceinfo");
		for (int i = 0; i < devices.getLength(); i++) {
			if (!mine.containsKey(text((Element) devices.item(i), "deviceshareuserid"))) {
				refuse(response, 404, "No such device: " + text((Element) devices.item(i), "deviceshareuserid"));
				return;
			}
		}
		List<String> added = new ArrayList<>(changes.keySet());
		added.removeAll(it.shares.keySet());
		if (whole) {
			it.shares.keySet().retainAll(changes.keySet());
		}
		it.shares.putAll(changes);
		for (String r : removals) {
			it.shares.remove(r);
		}
		if (attributes.getLength() > 0) {
			Element a = (Element) attributes.item(0);
			it.seeOthers = flag(a, "seeothershareusers", it.seeOthers);
			it.inviteOthers = flag(a, "inviteothers", it.inviteOthers);
		}
		for (int i = 0; i < devices.getLength(); i++) {
			Element d = (Element) devices.item(i);
			if ("true".equalsIgnoreCase(status(d, "deleteentry"))) {
				it.devices.remove(text(d, "deviceshareuserid"));
			} else {
				it.devices.add(text(d, "deviceshareuserid"));
			}
		}
		JsonObject me = store.user(user);
		String by = Store.str(me, "firstname") + " " + Store.str(me, "lastname") + " (" + user + ") shared the "
				+ (Files.isDirectory(file(it.owner, it.path)) ? "folder " : "file ") + it.name();
		String message = text(root, "personalmessage").isEmpty() ? "" : ": " + text(root, "personalmessage");
		for (String a : added) {
			JsonObject to = store.user(a);
			server.mail(to == null ? a : Store.str(to, "email"), by + " with you as " + privilegeText(changes.get(a)) + message);
		}
		if (!added.isEmpty() && "true".equalsIgnoreCase(status(root, "sendcopytome"))) {
			server.mail(Store.str(me, "email"), "copy: " + by + " with " + String.join(", ", added) + message);
		}
		StubServer.xml(response, "<sharepopup><status>success</status></sharepopup>");
	}

	/** true or false as the tag's status says, else the value it has (the app writes "null" for one never set). */
	private static boolean flag(Element e, String tag, boolean current) {
		String s = status(e, tag);
		return s.equalsIgnoreCase("true") || (!s.equalsIgnoreCase("false") && current);
	}

	/** The status attribute of the element's first descendant of that tag, or "" when there is none. */
	private static String status(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : ((Element) l.item(0)).getAttribute("status").trim();
	}

	private JsonObject byId(String id) {
		for (JsonObject u : store.users.values()) {
			if (Store.str(u, "id").equals(id == null ? "" : id.trim())) {
				return u;
			}
		}
		return null;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	String linkUrl(Item it) {
		return server.accountUrl() + "sharelink/" + it.linkId;
	}

	/** 107: makes the item's link; headers shareurl and SHARELINKID carry it back. */
	private void createLink(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = shared(req, user, urlUser);
		if (privilege(user, it.owner, it.path) < CO_OWNER) {
			refuse(response, 403, "You do not have permission to share this item");
			return;
		}
		if (it.linkId == null || (it.linkExpiry > 0 && it.linkExpiry < System.currentTimeMillis())) {
			it.linkId = store.token(8);
			it.linkPassword = null;
			it.linkExpiry = 0;
		}
		StubServer.xml(response, "<sharelink><status>success</status></sharelink>");
		response.addHeader("shareurl", linkUrl(it));
		response.addHeader("SHARELINKID", it.linkId);
	}

	private void removeLink(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = shared(req, user, urlUser);
		if (privilege(user, it.owner, it.path) < CO_OWNER) {
			refuse(response, 403, "You do not have permission to share this item");
			return;
		}
		it.linkId = null;
		it.linkPassword = null;
		it.linkExpiry = 0;
		StubServer.xml(response, "<sharelink><status>success</status></sharelink>");
	}

	private Item linked(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = shared(req, user, urlUser);
		if (privilege(user, it.owner, it.path) < CO_OWNER) {
			refuse(response, 403, "You do not have permission to share this item");
			return null;
		}
		if (it.linkId == null || !it.linkId.equals(req.header("SHARELINKID"))) {
			refuse(response, 404, "No such share link");
			return null;
		}
		return it;
	}

	/** 118: SHARELINKPWD sets the link's password; empty removes it. */
	private void linkPassword(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = linked(req, response, user, urlUser);
		if (it == null) {
			return;
		}
		String pwd = req.header("SHARELINKPWD");
		it.linkPassword = pwd == null || pwd.isEmpty() ? null : pwd;
		StubServer.xml(response, "<smartbox><passwordprotection status=\"" + (it.linkPassword != null) + "\"/></smartbox>");
	}

	/** 119: TEMPSHARE is the link's expiry: a day (yyyy-M-d, through its end, GMT), a date and time, or ms; empty or 0 removes it. */
	private void linkExpiry(StubServer.Req req, HttpResponse response, String user, String urlUser) {
		Item it = linked(req, response, user, urlUser);
		if (it == null) {
			return;
		}
		String v = req.header("TEMPSHARE").trim();
		long when = 0;
		if (!v.isEmpty() && !v.equals("0")) {
			when = parseWhen(v);
			if (when <= 0) {
				refuse(response, 400, "Unreadable expiry date");
				return;
			}
			if (when < System.currentTimeMillis()) {
				refuse(response, 403, "The expiry date is in the past");
				return;
			}
		}
		it.linkExpiry = when;
		StubServer.xml(response, "<smartbox><temporaryshare status=\"" + (when > 0) + "\"/></smartbox>");
	}

	static long parseWhen(String v) {
		if (v.matches("\\d{10,}")) {
			return Long.parseLong(v);
		}
		if (v.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			// a day, as the client's date picker gives it ("2026-3-5"): the link stands through that day
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				f.setLenient(false);
				return f.parse(v).getTime() + 24L * 3600 * 1000 - 1;
			} catch (Exception e) {
				return -1;
			}
		}
		for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				f.setLenient(false);
				return f.parse(v).getTime();
			} catch (Exception ignored) {
			}
		}
		return -1;
	}

	/**
	 * GET {base}sharelink/{id}[?password=]: the linked file's bytes for anyone holding the link,
	 * while the link stands and has not expired, with its password when one is set.
	 */
	boolean openLink(StubServer.Req req, HttpResponse response) throws IOException {
		String id = clean(req.path.substring("/sharelink".length()));
		for (Item it : items.values()) {
			if (id.equals(it.linkId)) {
				if (it.linkExpiry > 0 && it.linkExpiry < System.currentTimeMillis()) {
					refuse(response, 410, "This share link has expired");
				} else if (it.linkPassword != null && !it.linkPassword.equals(req.param("password"))) {
					refuse(response, 401, "This share link needs its password");
				} else if (Files.isRegularFile(file(it.owner, it.path))) {
					response.setStatusCode(200);
					response.setEntity(new ByteArrayEntity(Files.readAllBytes(file(it.owner, it.path)), ContentType.APPLICATION_OCTET_STREAM));
				} else {
					StubServer.xml(response, "<smartbox>" + object("curobject", it.owner, it.owner, it.path) + "</smartbox>");
				}
				return true;
			}
		}
		refuse(response, 404, "No such share link");
		return true;
	}
}
