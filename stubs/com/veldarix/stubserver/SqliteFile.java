/*
 * Part of the small replacement of the service's servers (see StubServer): the SQLite file the
 * client downloads at sign-in (origin mobile_sqlitemigration_status) and writes over its
 * database MOBUCC. The tables are those the client's SQL reads and no code of its own creates
 * on a fresh install, with the columns its queries, inserts and updates name (conf/
 * WorldsmartQueriesList, queryconf/*, the ContentValues it inserts); the rows are built from
 * the server's data for the signing-in user. Written through the SQLite JDBC driver
 * (org.xerial:sqlite-jdbc), used through java.sql only.
 */
package com.veldarix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

final class SqliteFile {

	/** The client's SQLiteOpenHelper version (helper/UCCSQLiteDB), so it neither creates nor upgrades. */
	static final int USER_VERSION = 38;

	/**
	 * Table specs: NAME: columns | key. A column ending in # is INTEGER DEFAULT 0, any other is
	 * TEXT DEFAULT ''; a column given with its type stays as written. The key, when given, is
	 * UNIQUE, so the client's INSERT OR REPLACE replaces the row it names.
	 */
	private static final String[] TABLES = {
		"WS_UCC_STREAMCHAT_MESSAGES: smsgid#, cid, sid#, tname, fromuser, msg, chatdate, type#, msgtype#, direct#, extramsg, commentvia, role,"
			+ " shareid, read_status#, sent_status#, likestatus#, nooflikes#, noofcomments#, pinstatus#, is_edited#, user_type#, phnumber,"
			+ " reason, sms_status#, sms_err_code#, private_id, sup_mode# | sid, smsgid, cid",
		// one recents row per chat and kind (filtertype 2 chat, 3 call, ...): the client's INSERT OR REPLACE keeps each kind's
		// newest activity and unread count, and the Recents filters read their kind (a call does not hide the chat's row)
		"WS_UCC_RECENTCHATS: smsgid#, chatid, tname, fromuser, msg, chatdate, type#, unreadcount#, msgtype#, recent_type#, filtertype#,"
			+ " extramsg, direct#, role, phnumber, cid, user_type#, is_edited#, park_display_data, shareid | chatid, filtertype",
		"WS_UCC_USER_CHAT_HISTORY: smsgid#, cid, fromuser, msg, chatdate, type#, msgtype#, extramsg, read_status#, sent_status# | fromuser, smsgid, cid",
		"STREAM_CONTACTS: buddyid, agentid, agent_id, firstname, lastname, usertype#, extension, emailid, did, cellphone, twitterid, facebookid,"
			+ " linkedinid, genericurl, status, pic_link, isdeleted#, siteid#, vpbx#, sid#, groupid, archiveid#, isotheraccount#, favorite#, ringtone, uid | buddyid",
		"STREAM_TEAMS: sid#, tname, description, pic_link, accessibility#, teamstreamtype#, contributor#, hideteammembers#, sitename, siteid#,"
			+ " mode_of_join#, grouptype#, groupid, is_archived#, issupportteam# | sid",
		"STREAM_TEAM_MEMBERS: sid#, agentid, isowner#, privilege#, archiveid# | sid, agentid",
		"STREAM_LIKES: sid#, smsgid#, agentid, status#, chattime | sid, smsgid, agentid",
		"WS_UCC_CUSTOMMESSAGES: messagekey#, msg, type#, creationtime | messagekey",
		"WS_UCC_STATUSMESSAGES: messagekey#, msg, type#, creationtime | messagekey",
		"CHAT_IM_STATUS_MESSAGES: messageid#, msg, im_type# | messageid",
		"WS_UCC_CALLS: id INTEGER PRIMARY KEY AUTOINCREMENT, sid#, starttime, connecttime, endtime, duration#, caller, callee, callid, incoming#, missed#,"
			+ " from_agentid, to_agentid",
		"WS_UCC_OUTLOOKCONTACTS: uniqueid, uid, contactid, firstname, lastname, emailid, alternateemail, mobilephone, homephone, officephone,"
			+ " companyphone, smsuri, carrierid, groupicon, buddyid, tname, groupid, twitterid, facebookid, linkedinid, genericurl,"
			+ " contactype INTEGER DEFAULT 1 | uniqueid, contactid",
		"SMARTBOX_FILES_INFO: " + Sb.COLUMNS + " | hash",
		"SMARTBOX_SEARCH_FILES_INFO: " + Sb.COLUMNS + " | hash",
		"SMARTBOX_TRASH_INFO: " + Sb.COLUMNS + ", fileid | hash",
		"SMARTBOX_OPERATIONS_INFO: filename, filepath, parentpath, pickerPath, content_type, createfolder#, last_modified, msg, owner, ownerWSName, upload#",
		"FAVOURITES: hash, name, owner, ownerWSName, parentpath, content_type, accesstype, last_modified, correctTime, createdby, customerfileid#,"
			+ " bytes#, share#, sharebyme#, sharetome#, sync#, sblock#, fav_file_Status# | hash",
		"VOICEMAILS: id INTEGER PRIMARY KEY AUTOINCREMENT, vmid, sid#, from_agentid, fromaddress, msgid, agentmsgid, folder, broadcast#, mailboxid, status#, datetime, vmtime, duration#,"
			+ " vmFileFlag#, size#, filename, archiveid#, evuuid, vm_code, vm_title, vm_transcript_message, uid, requesttime | vmid",
		"FAXES: id#, faxid#, type#, faxfile, pages#, fromDID, toDID, size#, email, faxdate, timestamp, pdf_physical_ref_id#, username, status,"
			+ " status_code#, group_code#, groupname, resolution, retry_count#, sent_pages#, transmissonrate | faxid",
		"CALLRECORDINGS_INFO: crid, calltype, crtype, datetime, displayfilename, duration#, filename, filepath, pathflag, rec_format#, size#,"
			+ " \"from\", fromname, \"to\", toname | crid",
		"CM_VIDEOCONFERENCE: sessionid, sid, displayname, startdate, starttime, enddate, endtime, enddatetype, systemtimezone, timezonedetails,"
			+ " tinyurl, longurl, pinnumber, personalmessage, reminder, sessionmode, adhocscheduled_flag, alldidnumbers, announcement,"
			+ " invitecontacts, cm_recurrence, recurrencecnt, recurrenceflag, noofoccurences, tmdisplaymessage, mfa, mfastatus#, chimestatus#,"
			+ " participantcap#, participantcapbtype, waitingRoomEnableDisable#, speakercapabilities, audiencecapabilities, customcapabilities,"
			+ " defaultprofile#, is_it_meetingroom#, meeting_room_moderator, meeting_room_session_pin, meeting_session_pin, created_by,"
			+ " nomoderator#, jwm_email_enable_disable# | sessionid",
		"CM_TIMEZONENAMES: tid, tname, tdiff, tstates | tid",
		"ULMLOGGEDINAGENTS: agentname, tname, acdpresence, cur_time, idletime, lastacceptedtime, logintime, recording#, status_type INTEGER DEFAULT 1,"
			+ " supervisor#, wrapup#, wrapup_grp_status#, isactive#, comment | agentname, tname",
		"ULMLOGOFFAGENTS: agentname, tname, isactive# | agentname, tname",
		"ULMSLAKPIINFO: uniqueid, queuename, queue_or_user, metric, measurement, operation, targetvalue, interval, slinterval, status, color,"
			+ " tname, section, today, currentmonth, noofagents#, noofqueues# | uniqueid",
		"ULMACDSUPPRIVINFO: agentname, tname, supervisormodes, callpush# | agentname, tname",
		"ULMLOGOFFPRIVISINFO: agentname | agentname",
		"ULMCALLPULLOUTPRIVINFO: agentid, tname, status# | agentid, tname",
	};

	/** Tables the client defines itself only when upgrading; its own statements, with its later columns. */
	private static final String[] CLIENT_TABLES = {
		"CREATE TABLE ULMNONACDSUPPRIVINFO (agentid varchar(128) NOT NULL, supervisormodes text NOT NULL, uid varchar(100) NOT NULL DEFAULT '',"
			+ " requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', tname varchar(128) NOT NULL DEFAULT '', PRIMARY KEY (agentid,tname))",
		"CREATE TABLE ULMAGENTQUEUEDETAILS (tname varchar(64) NOT NULL,agentname varchar(64) NOT NULL, persistentlogin TINYINT NOT NULL DEFAULT 0,"
			+ " loginstatus TINYINT NOT NULL DEFAULT 0, groupcode TINYINT NOT NULL DEFAULT 0, PRIMARY KEY(tname, agentname))",
		"CREATE TABLE CONNECTME_RECORDINGS_INFO(customerfileid int NOT NULL default 0 PRIMARY KEY, filename varchar(100) NOT NULL DEFAULT '',"
			+ " parentfilepath varchar(256) NOT NULL DEFAULT '', filepath varchar(256) NOT NULL DEFAULT '', content_type varchar(50) NOT NULL DEFAULT '',"
			+ " ownername varchar(100) NOT NULL DEFAULT '', owner int NOT NULL DEFAULT 0, createdby varchar(128) NOT NULL DEFAULT '',"
			+ " last_modified datetime NOT NULL DEFAULT '0000-00-00 00:00:00', starttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00',"
			+ " endtime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', duration int NOT NULL DEFAULT 0, size float NOT NULL DEFAULT 0,"
			+ " sessiontype int NOT NULL DEFAULT 0, mediatype int NOT NULL DEFAULT 0, type int NOT NULL DEFAULT 0,uid  varchar(100) not null default '',"
			+ " requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', inprogress int NOT NULL DEFAULT 0)",
		"CREATE TABLE FAXUSERS (agentid varchar(50) DEFAULT NULL,code int(11) NOT NULL DEFAULT '0',siteid int(11) NOT NULL DEFAULT '0',"
			+ "privilege tinyint(4) NOT NULL DEFAULT '0',created_on timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',uid varchar(100) NOT NULL DEFAULT '',"
			+ "requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00',PRIMARY KEY (agentid,code))",
		"CREATE TABLE FAXGROUPS (code int(11) NOT NULL DEFAULT '0',title varchar(20) DEFAULT NULL,siteid int(11) NOT NULL DEFAULT '0',"
			+ "mailid varchar(30) DEFAULT NULL,retries int(11) NOT NULL DEFAULT '0',timezone int(11) NOT NULL DEFAULT '0',callerid varchar(64) DEFAULT NULL,"
			+ "createdon timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',uid varchar(100) NOT NULL DEFAULT '',requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00',"
			+ "PRIMARY KEY (code))",
		"CREATE TABLE SMARTFAX ( siteid int(11) DEFAULT NULL, firstname varchar(50) NOT NULL DEFAULT '', lastname varchar(50) NOT NULL DEFAULT '',"
			+ " faxemail varchar(50) NOT NULL DEFAULT '', faxnumber varchar(50) DEFAULT NULL, moderator varchar(100) NOT NULL DEFAULT '',"
			+ " sendnotify int(11) NOT NULL DEFAULT '0', uid varchar(100) NOT NULL, requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00',"
			+ " PRIMARY KEY (faxnumber) )",
		"CREATE TABLE SB_FAXES ( groupname varchar(20) NOT NULL DEFAULT '', type int(11) NOT NULL DEFAULT '0', faxid int(11) NOT NULL DEFAULT '0',"
			+ " faxfile varchar(100) NOT NULL DEFAULT '', pages tinyint(4) NOT NULL DEFAULT '0', fromDID varchar(20) NOT NULL DEFAULT '',"
			+ " toDID varchar(20) NOT NULL DEFAULT '', size int(11) NOT NULL DEFAULT '0', email varchar(100) NOT NULL DEFAULT '',"
			+ " faxdate timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, timestamp varchar(25) NOT NULL DEFAULT '', pdf_physical_ref_id bigint(20) NOT NULL DEFAULT '0',"
			+ " uid varchar(100) NOT NULL DEFAULT '', requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', id INTEGER ,"
			+ " archiveid int(11) NOT NULL DEFAULT '0', username varchar(100) NOT NULL DEFAULT '0', sid bigint(20) NOT NULL DEFAULT '0',"
			+ " group_code int(11) NOT NULL DEFAULT '0', resolution varchar(25) NOT NULL DEFAULT '', status varchar(25) NOT NULL DEFAULT '',"
			+ " status_code tinyint(4) NOT NULL DEFAULT '0', retry_count tinyint(4) NOT NULL DEFAULT '0', sent_pages int(11) NOT NULL DEFAULT '0',"
			+ " transmissonrate varchar(25) NOT NULL DEFAULT '', PRIMARY KEY (id))",
		// the SMS group tables as SMSGroupHandler.createSMSGroupTable makes them (QUERY_SMS_GROUPS_MEMBERS_CREATE, ..._NUMBERS_CREATE)
		"CREATE TABLE SMS_GROUP_MEMBERS (id integer NOT NULL primary key AUTOINCREMENT, agentid varchar(50) NOT NULL DEFAULT '', code int(11) NOT NULL DEFAULT '0',"
			+ "title varchar(20) DEFAULT NULL, siteid int(11) NOT NULL DEFAULT '0', mailid varchar(30) DEFAULT NULL, allow_did_edit tinyint(4) NOT NULL DEFAULT '1',"
			+ " isdeleted tinyint(4) NOT NULL DEFAULT '0', UNIQUE(code, agentid))",
		"CREATE TABLE SMS_GROUP_NUMBERS (id integer NOT NULL primary key AUTOINCREMENT, code int(11) NOT NULL DEFAULT '0', siteid int(11) NOT NULL DEFAULT '0',"
			+ " phnumber varchar(20) NOT NULL DEFAULT '0',  is_primary tinyint(4) NOT NULL DEFAULT '0', UNIQUE(phnumber))",
		"CREATE TABLE ulm_unavailable_comments (id int(11) NOT NULL ,comment varchar(100) NOT NULL, PRIMARY KEY (id))",
		"CREATE TABLE ULMMISSEDCALLS (groupstate int NOT NULL DEFAULT '1',fromname varchar(128) NOT NULL DEFAULT '',queuename varchar(128) NOT NULL DEFAULT '',"
			+ "uniqueid varchar(64) NOT NULL,status text NOT NULL,destination text,time varchar(128) NOT NULL DEFAULT '',date datetime(128) NOT NULL DEFAULT '',"
			+ "section text NOT NULL, uid varchar(100) NOT NULL DEFAULT '',requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', PRIMARY KEY (uniqueid))",
	};

	/** Columns shared by the SmartBox file lists. */
	private static final class Sb {
		static final String COLUMNS = "hash, name, filepath, parentpath, orgowner, owner, ownerWSName, createdby, content_type, accesstype,"
				+ " last_modified, correctTime, customerfileid#, bytes#, share#, sharebyme#, sharetome#, sync#, sblock#, upload#, favourite#";
	}

	private SqliteFile() {
	}

	static String createStatement(String spec) {
		String name = spec.substring(0, spec.indexOf(':')).trim();
		String[] parts = spec.substring(spec.indexOf(':') + 1).split("\\|");
		StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
		String sep = "";
		for (String col : parts[0].split(",")) {
			col = col.trim();
			sql.append(sep).append(col.endsWith("#") ? col.substring(0, col.length() - 1) + " INTEGER DEFAULT 0"
					: col.contains(" ") ? col : col + " TEXT DEFAULT ''");
			sep = ", ";
		}
		if (parts.length > 1) {
			sql.append(", UNIQUE (").append(parts[1].trim()).append(")");
		}
		return sql.append(")").toString();
	}

	/** Builds the file for this user and returns its bytes. */
	static synchronized byte[] build(Store store, JsonObject user, Chat chat, Sms sms, Communications communications, Settings settings) {
		File file = null;
		try {
			file = File.createTempFile("stubserver-", ".sqlite");
			Driver driver = (Driver) Class.forName("org.sqlite.JDBC").getDeclaredConstructor().newInstance();
			try (Connection db = driver.connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties())) {
				db.setAutoCommit(false);
				try (Statement st = db.createStatement()) {
					for (String spec : TABLES) {
						st.execute(createStatement(spec));
					}
					for (String create : CLIENT_TABLES) {
						st.execute(create);
					}
					st.execute("PRAGMA user_version = " + USER_VERSION);
				}
				fill(db, store, user, chat);
				fillUlmComments(db, user);
				Chat.fill(db, store, user);
				Ulm.fillSqlite(db, store, user);
				fillFaxGroups(db, store, user);
				communications.fillSqlite(db, user);
				sms.fillSqlite(db, user);
				settings.fillSqlite(db, user);
				db.commit();
			}
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new IllegalStateException("building the SQLite file failed", e);
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	/** 1:1 conversation id, as the client's util/WSUtil.getStreamId computes it. */
	static long streamId(long a, long b) {
		long max = Math.max(a, b);
		return max * max + a + b;
	}

	/** STREAM_CONTACTS: the colleagues and the other accounts' users the user added (opcode 456), each with his company's siteid. */
	private static void fill(Connection db, Store store, JsonObject me, Chat chat) throws Exception {
		JsonObject company = store.company(me);
		List<JsonObject> contacts = store.colleagues(me);
		for (String other : chat.otherContacts(Store.str(me, "userid"))) {
			contacts.add(store.user(other));
		}
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO STREAM_CONTACTS (buddyid, agentid, agent_id, firstname, lastname, usertype,"
				+ " extension, emailid, did, cellphone, status, siteid, sid, archiveid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
			for (JsonObject u : contacts) {
				String userid = Store.str(u, "userid");
				ps.setString(1, userid);
				ps.setString(2, userid);
				ps.setString(3, Store.str(u, "id"));
				ps.setString(4, Store.str(u, "firstname"));
				ps.setString(5, Store.str(u, "lastname"));
				ps.setInt(6, u.get("usertype").getAsInt());
				ps.setString(7, Store.str(u, "extension"));
				ps.setString(8, Store.str(u, "email"));
				ps.setString(9, Store.str(u, "did"));
				ps.setString(10, Store.str(u, "cellphone"));
				ps.setString(11, store.presence(userid));
				ps.setInt(12, store.company(u).get("siteid").getAsInt());
				ps.setLong(13, streamId(store.id(u), store.id(me)));
				ps.setInt(14, store.id(u));
				ps.executeUpdate();
			}
		}
		try (PreparedStatement team = db.prepareStatement("INSERT INTO STREAM_TEAMS (sid, tname, description, accessibility, teamstreamtype,"
				+ " contributor, hideteammembers, sitename, siteid, groupid) VALUES (?,?,?,?,?,?,?,?,?,?)");
				PreparedStatement member = db.prepareStatement("INSERT INTO STREAM_TEAM_MEMBERS (sid, agentid, isowner, archiveid, privilege) VALUES (?,?,?,?,?)")) {
			for (JsonObject t : store.teamsOf(me)) {
				long sid = t.get("sid").getAsLong();
				team.setLong(1, sid);
				team.setString(2, Store.str(t, "name"));
				team.setString(3, Store.str(t, "description"));
				team.setInt(4, t.has("accessibility") ? t.get("accessibility").getAsInt() : 0);
				team.setInt(5, t.has("teamstreamtype") ? t.get("teamstreamtype").getAsInt() : 1);
				team.setInt(6, t.has("contributor") ? t.get("contributor").getAsInt() : 0);
				team.setInt(7, t.has("hideteammembers") ? t.get("hideteammembers").getAsInt() : 0);
				team.setString(8, Store.str(company, "name"));
				team.setInt(9, company.get("siteid").getAsInt());
				// a team's group id, by which a ConnectMe session invites it, is its id
				team.setString(10, String.valueOf(sid));
				team.executeUpdate();
				for (JsonElement m : t.getAsJsonArray("members")) {
					JsonObject mu = store.user(m.getAsString());
					member.setLong(1, sid);
					member.setString(2, Store.str(mu, "userid"));
					member.setInt(3, Chat.isAdmin(t, Store.str(mu, "userid")) ? 1 : 0);
					member.setInt(4, store.id(mu));
					member.setInt(5, Chat.readOnly(t, Store.str(mu, "userid")) ? 1 : 0);
					member.executeUpdate();
				}
			}
		}
	}

	/** The unavailable comments the user's company offers (mobilesettings.ulmcommentsettings in users.json). */
	private static void fillUlmComments(Connection db, JsonObject me) throws Exception {
		JsonObject settings = me.has("mobilesettings") ? me.getAsJsonObject("mobilesettings").getAsJsonObject("ulmcommentsettings") : null;
		if (settings == null || !settings.has("ulm_comments")) {
			return;
		}
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO ulm_unavailable_comments (id, comment) VALUES (?,?)")) {
			for (JsonElement e : settings.getAsJsonObject("ulm_comments").getAsJsonArray("ulmcomment")) {
				ps.setInt(1, e.getAsJsonObject().get("id").getAsInt());
				ps.setString(2, Store.str(e.getAsJsonObject(), "comment"));
				ps.executeUpdate();
			}
		}
	}

	/** FAXGROUPS and FAXUSERS: the company's fax groups the user is a member of, with all their members (as mobile_faxgroup_details lists them). */
	private static void fillFaxGroups(Connection db, Store store, JsonObject me) throws Exception {
		JsonObject company = store.company(me);
		if (!company.has("fax")) {
			return;
		}
		try (PreparedStatement group = db.prepareStatement("INSERT INTO FAXGROUPS (code, title, siteid, mailid, retries, callerid, createdon) VALUES (?,?,?,?,3,?,?)");
				PreparedStatement user = db.prepareStatement("INSERT INTO FAXUSERS (agentid, code, siteid, privilege, created_on) VALUES (?,?,?,?,?)")) {
			for (JsonElement e : company.getAsJsonObject("fax").getAsJsonArray("groups")) {
				JsonObject g = e.getAsJsonObject();
				JsonObject members = g.getAsJsonObject("members");
				String id = Store.str(me, "userid").toLowerCase();
				if (!members.has(id) || members.get(id).getAsInt() == 0) {
					continue;
				}
				group.setInt(1, g.get("code").getAsInt());
				group.setString(2, Store.str(g, "title"));
				group.setInt(3, company.get("siteid").getAsInt());
				group.setString(4, Store.str(g, "mailid"));
				group.setString(5, Store.str(g, "number"));
				group.setString(6, Store.str(g, "createdon"));
				group.executeUpdate();
				for (String agent : members.keySet()) {
					user.setString(1, agent);
					user.setInt(2, g.get("code").getAsInt());
					user.setInt(3, company.get("siteid").getAsInt());
					user.setInt(4, members.get(agent).getAsInt());
					user.setString(5, Store.str(g, "createdon"));
					user.executeUpdate();
				}
			}
		}
	}
}
