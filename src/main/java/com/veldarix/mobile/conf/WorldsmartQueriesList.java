/*
 * Holds SQL text for a local SQLite store as public static strings: chat, comment and recent-chat
 * rows, voicemails, faxes, call logs and recordings, the ULM queue and agent tables, Smartbox file
 * listings, meetings, favourites and SMS groups. It also holds CREATE TABLE and ALTER TABLE
 * statements that build or extend that schema. The class defines no methods, so each value is only
 * a statement that other code completes and runs. A bare ? is an SQLite bind parameter, but a
 * quoted '?' is an ordinary string literal to SQLite, so it has to be replaced with text before
 * execution. Some statements also carry tokens (REPLACE_VM_CODE, a lone $, a trailing ORDER BY)
 * that callers finish by editing the string. Every field except QUERY_UN_READ_COUNT is non-final,
 * so any code can reassign one and all later readers see the new text.
 */
package com.veldarix.mobile.conf;

import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;

/**
 * Acts only as a namespace with no instance state. The strings are concatenated when the class
 * loads, including the table names taken from ContactsQuery and StreamsQuery, so those constants
 * must be set by then.
 */
public class WorldsmartQueriesList {

	/**
	 * ORDER BY datetime DESC orders by the stored value, so the list is newest first only when
	 * that column holds sortable text such as 'YYYY-MM-DD HH:MM:SS' or numbers.
	 */
	public static String QUERY_CALLRECORDINGS_FROM_SQLITE_SELECT = "SELECT * FROM CALLRECORDINGS_INFO ORDER BY datetime DESC";
	
	/**
	 * The twenty quoted markers match the twenty listed columns one for one, so whoever fills them
	 * must follow exactly this column order. INSERT OR REPLACE deletes any row that clashes on a
	 * unique key before inserting, so columns not listed here take their defaults instead of
	 * keeping old values.
	 */
	public static String QUERY_INSERT_FAX_DETAILS = "INSERT OR REPLACE INTO  FAXES (type, faxid, faxfile, pages, fromDID, toDID, size, email, faxdate, timestamp, pdf_physical_ref_id, group_code, resolution, username, status, status_code, sent_pages, retry_count, transmissonrate, groupname) VALUES ('?', '?', '?', '?', '?', '?', '?' ,'?' ,'?' ,'?' ,'?' ,'?' ,'?', '?', '?', '?', '?', '?', '?', '?')";

	/**
	 * Clears every recent row with filtertype 4, the value both voicemail listings below select
	 * on, so the shared and the personal voicemail entries disappear together.
	 */
	public static String QUERY_DELETE_VOICEMAILS_FROM_RECENTS_TABLE = "DELETE FROM WS_UCC_RECENTCHATS WHERE filtertype = 4 ";
	/**
	 * Shared voicemail entries are the filtertype 4 rows other than the fixed chatid
	 * '1_my_voicemail'. COALESCE turns a NULL unreadcount into 0 so it can be read as a number,
	 * and chatdate comes back converted to local time.
	 */
	public static String QUERY_RECENTS_SHARED_VOICEMAILS_LIST = "SELECT chatid, tname, fromuser,  datetime(chatdate, 'localtime') as chatdate,  msg, extramsg, COALESCE(unreadcount, 0) AS unreadcount, recent_type, filtertype FROM WS_UCC_RECENTCHATS WHERE filtertype = 4 AND chatid != '1_my_voicemail' ORDER BY chatdate DESC ";
	/**
	 * Fetches the one personal voicemail entry. LIMIT 1 caps the result even if duplicates exist,
	 * and the local chatdate is returned twice, as chatdate and as localdatetime.
	 */
	public static String QUERY_RECENTS_MY_VOICEMAILS_LIST = "SELECT chatid, tname, fromuser,  datetime(chatdate, 'localtime') as chatdate, datetime(chatdate, 'localtime') as localdatetime, msg, extramsg, COALESCE(unreadcount, 0) AS unreadcount, recent_type, filtertype FROM WS_UCC_RECENTCHATS WHERE filtertype = 4 AND chatid = '1_my_voicemail' limit 1";
	/**
	 * Both markers sit inside quotes, so the count and the chatid must be written into the
	 * statement text; binding an argument would leave the literal '?' in place and match no
	 * chatid.
	 */
	public static String QUERY_UPDATE_UNREAD_COUNT_FOR_GROUP_VOICEMAILS = "UPDATE WS_UCC_RECENTCHATS SET unreadcount='?' WHERE chatid= '?' ";
	/**
	 * Returns one row per voicemail recent that has unread items; the caller does any summing, and
	 * an empty result means nothing is unread.
	 */
	public static String QUERY_UNREAD_COUNT_FROM_RECENTS_VOICEMAILS_SQLITE = "SELECT unreadcount FROM WS_UCC_RECENTCHATS WHERE filtertype = 4 AND  recent_type = 4 AND unreadcount > 0";

	/**
	 * No WHERE clause, so every call recording row goes; QUERY_CALLRECORDINGS_DELETE removes
	 * selected ids instead.
	 */
	public static String QUERY_CALLRECORDINGS_TRUNCATE = "DELETE FROM CALLRECORDINGS_INFO";
	/**
	 * A bound argument fills IN (?) with exactly one value, so removing several recordings at once
	 * needs the marker replaced with a comma-separated list such as 3,7,9.
	 */
	public static String QUERY_CALLRECORDINGS_DELETE = "DELETE FROM CALLRECORDINGS_INFO WHERE crid IN (?)";
	/**
	 * Works on FAXES, whereas the list, truncate and delete statements just below work on
	 * SB_FAXES; the one-value rule for IN (?) applies here too.
	 */
	public static String QUERY_FAX_DELETE = "DELETE FROM FAXES WHERE faxid IN (?)";
	/**
	 * Reads SB_FAXES, not FAXES, newest faxdate first.
	 */
	public static String QUERY_FAX_LIST_FROM_SQLITE_SELECT = "SELECT * FROM SB_FAXES ORDER BY faxdate DESC";
	public static String QUERY_FAX_LIST_TRUNCATE = "DELETE FROM SB_FAXES";
	/**
	 * The IN (?) rule above, applied to SB_FAXES.
	 */
	public static String QUERY_FAX_LIST_DELETE = "DELETE FROM SB_FAXES WHERE faxid IN (?)";

	/**
	 * Keeps a contact only if at least one phone field is non-empty. A NULL field makes its != ''
	 * test unknown rather than true, so a contact whose phones are all NULL or empty is left out.
	 */
	public static String QUERY_IMPORTED_CONTACTS_SELECT = "SELECT * from WS_UCC_OUTLOOKCONTACTS WHERE homephone != ''  OR companyphone != ''  OR officephone != ''  OR mobilephone != ''  order by firstname, lastname";
	/**
	 * A row is removed only when uniqueid and contactid both match the substituted text; one
	 * matching value alone deletes nothing.
	 */
	public static String QUERY_IMPORTED_CONTACTS_DELETE = "DELETE FROM WS_UCC_OUTLOOKCONTACTS WHERE " + "uniqueid='?' AND contactid='?'";
	public static String QUERY_IMPORTED_CONTACTS_DELETE_ALL = "DELETE FROM WS_UCC_OUTLOOKCONTACTS";

	/**
	 * Bare markers, so status and then vmid can be bound directly.
	 */
	public static String QUERY_VOICEMAIL_UPDATE_DETAILS = "update VOICEMAILS SET status = ? WHERE vmid = ? ";

	/**
	 * REPLACE_VM_CODE is a token that callers swap for text between the table name and ORDER BY.
	 * If it is left in place, SQLite parses it as an alias for VOICEMAILS and every voicemail is
	 * returned. Each row carries the constant msgtype 41, and vmtime is shifted to local time
	 * under two names, localdatetime and endtime.
	 */
	public static String QUERY_VOICEMAILS_LIST_FROM_SQLITE = "SELECT sid, 41 as msgtype,  "
			+ " datetime(vmtime, 'localtime') as localdatetime, "
			+ " datetime(vmtime, 'localtime') as endtime, vmid, from_agentid , "
			+ " fromaddress, msgid, agentmsgid, folder, broadcast, mailboxid, status,   "
			+ " datetime, duration, vmFileFlag, size, vmtime, filename, archiveid,"
			+ " uid, evuuid,  requesttime, vm_code, vm_title FROM VOICEMAILS REPLACE_VM_CODE ORDER BY vmtime DESC ";


	/**
	 * Twenty columns and twenty quoted markers, filled in column order. evuuid, vm_code, vm_title
	 * and vm_transcript_message are the columns the VOICEMAILS ALTER statements near the end add,
	 * so on an older table those must run before this insert can succeed.
	 */
	public static String QUERY_VOICEMAIL_INSERT_DETAILS = "INSERT OR REPLACE INTO  " +
			"VOICEMAILS (sid, vmid, from_agentid, fromaddress, msgid, agentmsgid, " +
			"broadcast, mailboxid, status, datetime, vmtime, duration, vmFileFlag, " +
			"size, filename, archiveid, evuuid, vm_code, vm_title,vm_transcript_message) " +
			"VALUES ('?', '?', '?', '?', '?', '?', '?' ,'?' ,'?' ,'?' ,'?' ,'?', '?', '?', '?', '?', '?', '?', '?', '?')";

	public static String QUERY_VOICEMAILS_LIST_TRUNCATE = "DELETE FROM VOICEMAILS";
	/**
	 * The marker is quoted inside the list, so the substituted text becomes one string literal:
	 * vmid 55 yields IN ('55').
	 */
	public static String QUERY_VOICEMAILS_LIST_DELETE = "DELETE FROM VOICEMAILS WHERE vmid IN ('?')";
	/**
	 * Yields distinct contact ids from non-deleted contacts: agent ids tagged direct = 1 and group
	 * ids tagged direct = 0. UNION drops exact duplicate pairs, but an id that appears both as
	 * agentid and as groupid comes back twice because its direct flag differs.
	 */
	public static String QUERY_USER_IMAGE_NAMES_SELECT = "SELECT DISTINCT(agentid) as contactid , 1 as direct FROM STREAM_CONTACTS"+" where isdeleted = 0"+" UNION "
			+" SELECT DISTINCT(groupid) as contactid, 0 as direct FROM STREAM_CONTACTS" +" where isdeleted = 0";
	/**
	 * Binds one agentid; rows with isdeleted set are skipped.
	 */
	public static String QUERY_UCC_BUDDY_PROFILE_SELECT = " SELECT * FROM STREAM_CONTACTS WHERE agentid=? and isdeleted = 0";
	public static String QUERY_UCC_BUDDY_STATUS = "UPDATE STREAM_CONTACTS SET " + "status=? WHERE agentid=?";
	/**
	 * Sets every contact to 'Offline' except those whose status is 'Pending', which keep it.
	 */
	public static String QUERY_UCC_BUDDY_STATUS_OFFLINE ="UPDATE STREAM_CONTACTS SET status='Offline' where status!='Pending'";
	/**
	 * A NULL buddyid also fails the != '' test, so only contacts with a real buddyid are returned.
	 */
	public static String QUERY_UCC_GROUP_INFO_SELECT = " SELECT * FROM STREAM_CONTACTS" + " WHERE buddyid != '' and isdeleted = 0";
	/**
	 * Matches a did against the first bound value and a cellphone against the second or third, so
	 * three arguments are needed even when they repeat.
	 */
	public static String QUERY_UCC_CONTACT_SELECT_WITH_NUMBER = " SELECT * FROM STREAM_CONTACTS WHERE did = ? OR cellphone = ? OR cellphone = ?";
	/**
	 * The chatid is written into the quoted marker, not bound.
	 */
	public static String QUERY_UCC_RECENTCHATS_COMPANY_TEAM_DELETE = "DELETE FROM WS_UCC_RECENTCHATS WHERE chatid = '?'";
	/**
	 * Finds a message by its own smsgid or by shareid, binding two values. newdate is taken from
	 * chatdate without the local-time shift, so near midnight it can differ from the date part of
	 * localdatetime.
	 */
	public static String QUERY_UCC_COMMENT_CHAT_ORIGINAL_MESSAGE_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(chatdate) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? or shareid = ?";
	/**
	 * Pending outgoing stream messages are those with sent_status 0, type 0 and a non-empty cid.
	 * msgtype 200 through 300 inclusive is excluded by the OR test, and rows come back in cid text
	 * order. As in the lookup above, newdate is not shifted to local time.
	 */
	public static String QUERY_UCC_GROUP_CHAT_PENDING_SELECT = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(chatdate) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES tab WHERE sid = ? AND (msgtype < 200 OR msgtype > 300) " +
			" AND sent_status = 0 AND type = 0 AND cid != '' order by cid";
	/**
	 * Same pending filter as the stream version, keyed by phnumber instead of sid.
	 */
	public static String QUERY_UCC_NON_STREAM_CHAT_PENDING_SELECT = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(chatdate) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES tab WHERE phnumber = ? AND (msgtype < 200 OR msgtype > 300) " +
			" AND sent_status = 0 AND type = 0 AND cid != '' order by cid";

    /**
     * Returns pending messages from every stream. The correlated subquery looks up the privilege
     * of the bound archiveid in each message's stream, giving NULL when no member row exists and
     * the first row found when several do.
     */
    public static String QUERY_UCC_GROUP_CHAT_PENDING_ALL_SELECT = "SELECT *, " +
            "(SELECT privilege FROM STREAM_TEAM_MEMBERS WHERE sid = sm.sid " +
            "and archiveid  = ?) as privilege " +
            "FROM WS_UCC_STREAMCHAT_MESSAGES sm " +
            "WHERE sent_status = 0 AND type = 0 AND cid != '' order by cid";

    /**
     * Catch-up read: messages of one stream above the bound smsgid, oldest first. A row counts
     * when sent_status is 1 or type is 1; SQLite accepts == as =.
     */
    public static String QUERY_UCC_GROUP_WITH_NOTIFYID_STREAM_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES " +
			"WHERE sid = ? AND (msgtype < 200 OR msgtype > 300) AND (sent_status = 1 OR type == 1) AND smsgid > ? ORDER BY smsgid  ";

	/**
	 * Three binds: sid, phnumber, then cid. The OR lets one statement serve stream threads and
	 * phone-number threads.
	 */
	public static String QUERY_UCC_GROUP_WITH_CLIENTID_STREAM_SELECT_ONE = "SELECT msg,msgtype,commentvia, extramsg "
			+ "FROM WS_UCC_STREAMCHAT_MESSAGES WHERE (sid = ? OR phnumber = ?) AND cid = ? ";

	/**
	 * Same lookup as above, but by server smsgid instead of client cid.
	 */
	public static String QUERY_UCC_GROUP_WITH_NOTIFYID_STREAM_SELECT_ONE = "SELECT msg,msgtype,commentvia, extramsg "
			+ "FROM WS_UCC_STREAMCHAT_MESSAGES WHERE (sid = ? OR phnumber = ?) AND smsgid = ? ";

	/**
	 * Drops the thread filter, so LIMIT 1 is what keeps the result to one row when an smsgid is
	 * not unique.
	 */
	public static String QUERY_UCC_GROUP_WITH_NOTIFYID_STREAM_SELECT_ONE_WITHOUT_SID = "SELECT msg,msgtype,commentvia, extramsg "
			+ "FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? limit 1";

	/**
	 * First page of comments on one parent, matched through commentvia: msgtype 20–29, 220–230 or
	 * 251–254, the newest 40 by smsgid. They are returned newest first, unlike the chat pages,
	 * which re-sort oldest first.
	 */
	public static String QUERY_UCC_COMMENT_CHAT_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE (sent_status = 1 OR type == 1) "
			+ "AND ( (msgtype >= 20 and msgtype < 30) OR (msgtype >=220 AND msgtype <= 230) OR msgtype = 251 OR msgtype = 252 OR msgtype = 253 OR msgtype = 254) AND commentvia = ?  ORDER BY smsgid DESC LIMIT 40";
	/**
	 * Pending comments for one parent, in cid order, with the same msgtype set.
	 */
	public static String QUERY_UCC_COMMENT_CHAT_PENDING_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(chatdate) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sent_status = 0 AND type = 0 AND cid != '' "
			+ "AND ( (msgtype >= 20 and msgtype < 30) OR (msgtype >=220 AND msgtype <= 230) OR msgtype = 251 OR msgtype = 252 OR msgtype = 253 OR msgtype = 254) AND commentvia = ? order by cid";
	/**
	 * Next older comment page. If the oldest comment shown has smsgid 500, binding 500 returns up
	 * to 40 comments below it, newest first.
	 */
	public static String QUERY_UCC_COMMENT_WITH_NOTIFYID_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate FROM WS_UCC_STREAMCHAT_MESSAGES WHERE (sent_status = 1 OR type == 1) "
			+ "AND ( (msgtype >= 20 and msgtype < 30) OR (msgtype >=220 AND msgtype <= 230) OR msgtype = 251 OR msgtype = 252 OR msgtype = 253 OR msgtype = 254) AND commentvia = ? AND smsgid < ? ORDER BY smsgid DESC LIMIT 40";
	/**
	 * The inner query keeps the newest N messages of a stream, where N is the second bound value,
	 * and the outer query re-sorts them ascending for display. With ids 1 to 100 and N = 40, the
	 * inner query picks 100 down to 61 and the result runs 61 to 100.
	 */
	public static String QUERY_UCC_GROUP_CHAT_SELECT = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ "(SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND (msgtype < 200 OR msgtype > 300) AND (sent_status = 1 OR type == 1) ORDER BY smsgid DESC LIMIT 0, ? ) tab order by smsgid";
	/**
	 * Same newest-N window as the stream version, keyed by phnumber.
	 */
	public static String QUERY_UCC_NON_STREAM_CHAT_SELECT = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ "(SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE phnumber = ? AND (msgtype < 200 OR msgtype > 300) AND (sent_status = 1 OR type == 1) ORDER BY smsgid DESC LIMIT 0, ? ) tab order by smsgid";
	/**
	 * The phnumber marker is quoted and must be written into the text, while the smsgid marker is
	 * bare. SQLite counts only bare markers, so the smsgid becomes parameter 1 after substitution.
	 */
	public static String QUERY_UCC_NON_STREAM_CHAT_WITH_NOTIFYID_SELECT = "SELECT *, datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ "(SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE phnumber = '?' AND (msgtype < 200 OR msgtype > 300) AND (sent_status = 1 OR type == 1) AND smsgid < ? ORDER BY smsgid DESC LIMIT 40 ) tab order by smsgid";
	/**
	 * Older page for a stream: the 40 messages just below the bound smsgid, returned oldest first.
	 */
	public static String QUERY_UCC_GROUP_WITH_NOTIFYID_SELECT = "SELECT *, "
			+ "datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ "(SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND (msgtype < 200 OR msgtype > 300) AND (sent_status = 1 OR type == 1) AND smsgid < ? ORDER BY smsgid DESC LIMIT 40 ) tab order by smsgid";


	/**
	 * Quoted markers take text, and the bare ones (type, unreadcount, msgtype, recent_type,
	 * filtertype, direct) take numbers. chatdate comes from the caller here, whereas
	 * QUERY_UCC_RECENTCHATS_INSERT stamps the current time.
	 */
	public static String QUERY_UCC_RECENTCHATS_STREAM_INSERT = "INSERT OR REPLACE INTO WS_UCC_RECENTCHATS (smsgid, chatid, tname, fromuser, "
			+ "msg, chatdate, type, unreadcount, msgtype, recent_type, filtertype, extramsg, direct, role, phnumber) VALUES('?', '?', '?', '?', '?',  '?' , ?, ?, ?, ?, ?, '?', ?, '?', '?')";

	/**
	 * datetime('now', '-0 hour') shifts the current UTC time by zero hours, so chatdate is stored
	 * in UTC and the selects convert it with 'localtime'. The cid column is what
	 * QUERY_UCC_GROUP_CHAT_UPDATE_RECENT_QUERY matches later.
	 */
	public static String QUERY_UCC_RECENTCHATS_INSERT = "INSERT OR REPLACE INTO WS_UCC_RECENTCHATS(smsgid, chatid, tname, fromuser, "
			+ "msg, chatdate, type, unreadcount, msgtype, recent_type, filtertype, extramsg, direct, role, cid, phnumber) VALUES('?', '?', '?', '?', '?', datetime('now', '-0 hour') , ?, ?, ?, ?, ?, '?', ?, '?', '?', '?')";

	/**
	 * Same columns as the insert above but a plain INSERT, so a clash on a unique key makes the
	 * statement fail instead of replacing the row.
	 */
	public static String QUERY_UCC_NON_STREAM_RECENTCHATS_INSERT = "INSERT INTO WS_UCC_RECENTCHATS (smsgid, chatid, tname, fromuser, "
			+ "msg, chatdate, type, unreadcount, msgtype, recent_type, filtertype, extramsg, direct, role, cid, phnumber) VALUES('?', '?', '?', '?', '?', datetime('now', '-0 hour') , ?, ?, ?, ?, ?, '?', ?, '?', '?', '?')";

	/**
	 * The phnumber != '' test stops an empty bound number from matching recents that have no
	 * number.
	 */
	public static String QUERY_UCC_RECENTCHATS_NON_STREAM_SELECT = "SELECT phnumber FROM WS_UCC_RECENTCHATS WHERE phnumber = ? AND phnumber != ''";
	/**
	 * Chat ids of recents whose msgtype lies between 101 and 120 inclusive.
	 */
	public static String QUERY_UCC_RECENTCHATS_STREAM_TEAM_SELECT = "SELECT chatid FROM WS_UCC_RECENTCHATS WHERE (msgtype >= 101 AND msgtype <= 120)";
	/**
	 * Once the vmid is written in, the pattern matches any msg containing "vmid":"<id>". Each %%
	 * is two LIKE wildcards, which match the same as one. Only msgtype 41 rows are touched, the
	 * value the voicemail selects assign.
	 */
	public static String QUERY_UCC_RECENTCHATS_VOICEMAIL_DELETE_QUERY = "DELETE from WS_UCC_RECENTCHATS where msgtype = 41 AND msg like '%%\"vmid\":\"?\"%%'";

	/**
	 * Restamps one recent with the current UTC time, so it moves to the top of date-ordered lists.
	 */
	public static String QUERY_UCC_RECENTCHATS_CHAT_TIME_UPDATE = "UPDATE WS_UCC_RECENTCHATS "+"SET chatdate = datetime('now', '-0 hour')  WHERE chatid = ?";
	/**
	 * Call entries take chatdate from the caller and store park_display_data, a column that
	 * QUERY_ALTER_TABLE_UCC_RECENTS_CNAME_COLUMN adds.
	 */
	public static String QUERY_UCC_RECENTCHATS_CALL_INSERT = "INSERT OR REPLACE INTO WS_UCC_RECENTCHATS(smsgid, chatid, tname, fromuser, "
			+ "msg, chatdate, type, unreadcount, msgtype, recent_type, filtertype, extramsg, direct, park_display_data) "+
			"VALUES('?', '?', '?', '?', '?', '?' , ?, ?, ?, ?, ?, '?', ?, '?')";

	/**
	 * Turns a pending stream message into a sent one. The server smsgid fills the row found by sid
	 * and cid and sent_status becomes 1, so the pending selects stop returning it.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_SENT_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set smsgid = '?' , sent_status = 1 , role = '?'" +
			"  WHERE sid = '?' AND cid = '?'";

    /**
     * Matches on cid alone, so exactly one row changes only while cids are unique across all
     * threads.
     */
    public static String QUERY_UCC_GROUP_NON_STREAM_CHAT_UPDATE_SENT_STATUS = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set smsgid = '?' , sent_status = 1 , role = '?'" +
            "  WHERE cid = '?'";

	/**
	 * Blanking cid removes the message from every pending query, since they all require cid != ''.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_CLIENTID_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set " + "cid = '' , role = '?' WHERE cid = '?' ";
	/**
	 * Copies the server smsgid onto the recent row inserted with the same chatid and cid.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_RECENT_QUERY = "UPDATE WS_UCC_RECENTCHATS set smsgid = '?' WHERE chatid = '?' AND cid = '?'";
	public static String QUERY_UCC_NON_STREAM_CHAT_UPDATE_RECENT_QUERY = "UPDATE WS_UCC_RECENTCHATS set smsgid = '?' WHERE cid = '?'";
	/**
	 * Marks every message of the stream up to and including the bound smsgid as read.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_READ_STATUS_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set read_status = 1 " +
			"WHERE sid = ? AND smsgid <= ? ";
    /**
     * Stores a locally composed message with the current UTC time. sent_status is a bound number,
     * so a new outgoing message can start at 0 and be promoted later by the sent-status update.
     */
    public static String QUERY_UCC_GROUP_CHAT_INSERT = "INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (sid, fromuser , tname, msg , type , "
            + "msgtype, cid , smsgid , chatdate, sent_status, extramsg, shareid, role, direct, phnumber, private_id, sup_mode, read_status) "
            + "VALUES ('?', '?' , '?' , '?' , ? , ? , '?' , '?' , datetime('now', '-0 hour'), ?, '?', '?', '?', '?', '?', '?', '?', ?)";

	/**
	 * The phone-number thread insert adds sms_status and reason but leaves out private_id,
	 * sup_mode and read_status, which therefore take their column defaults.
	 */
	public static String QUERY_UCC_NON_STREAM_CHAT_INSERT = "INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (sid, fromuser ,"
			+ " tname, msg , type , msgtype, cid , smsgid , chatdate, sent_status, extramsg, shareid, role, direct, phnumber, sms_status , reason ) "
			+ "VALUES ('?', '?' , '?' , '?' , ? , ? , '?' , '?' , datetime('now', '-0 hour'), ?, '?', '?', '?', '?', '?', '?', '?')";



    /**
     * Stores an incoming stream message: sent_status is fixed at 1, chatdate comes from the
     * caller, and all eighteen values go in as quoted text, the numeric ones included.
     */
    public static String QUERY_UCC_GROUP_CHAT_STREAM_INSERT = "INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (sid, fromuser , tname, msg , type ," +
            " msgtype, cid , smsgid , chatdate, sent_status, extramsg, shareid, role, direct, phnumber, private_id, sup_mode, read_status) VALUES ('?', '?' , '?' , '?' , '?' , '?' , '?' , '?' , '?' , 1, '?', '?', '?', '?', '?', '?', '?', '?')";

	/**
	 * Comment insert. commentvia ties the comment to its parent, the clock supplies chatdate in
	 * UTC, and sent_status is bound so that local comments can start pending.
	 */
	public static String QUERY_UCC_GROUP_CHAT_COMMENT_INSERT = "INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (sid, fromuser , msg , type ," +
			" msgtype, cid , smsgid , chatdate, sent_status, commentvia, extramsg, role, direct, tname, private_id, sup_mode, read_status) " +
			"VALUES ('?', '?' , '?' , ? , ? , '?' , '?' , datetime('now', '-0 hour'), ?, ?, '?', '?', '?', '?', '?', '?', ?)";

	/**
	 * Incoming comment variant: sent_status is fixed at 1 and the caller supplies chatdate.
	 */
	public static String QUERY_UCC_GROUP_CHAT_COMMENT_STREAM_INSERT = "INSERT OR REPLACE INTO WS_UCC_STREAMCHAT_MESSAGES (sid, fromuser , msg , type ," +
			" msgtype, cid , smsgid , chatdate, sent_status, commentvia, extramsg, role, private_id, read_status) VALUES ('?', '?' , '?' , ? , ? , '?' , '?' , '?' , 1, '?', '?','?', '?', '?')";


    /**
     * Edits msg only for a message found by cid that has no server id yet; once smsgid is filled,
     * this statement no longer matches it.
     */
    public static String QUERY_UCC_GROUP_CHAT_UPDATE_ATTACHMENT_STATUS_OB_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ? " +
            "WHERE cid = ? AND smsgid = ''";
    /**
     * Counterpart for messages that already carry a server smsgid.
     */
    public static String QUERY_UCC_GROUP_CHAT_UPDATE_ATTACHMENT_STATUS_IB_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET msg = ? " +
            "WHERE smsgid = ? ";
	public static String QUERY_UCC_GROUP_CHAT_WITH_SMSGID = "SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE smsgid = ? order by smsgid desc";

	/**
	 * No LIMIT is set; the highest incoming smsgid comes first, so callers read just the first
	 * row.
	 */
	public static String QUERY_UCC_GROUP_CHAT_LAST_NOTIFYID = "SELECT smsgid FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND type = 1 order by smsgid desc";
	public static String QUERY_UCC_NON_STREAM_CHAT_LAST_NOTIFYID = "SELECT smsgid FROM WS_UCC_STREAMCHAT_MESSAGES WHERE phnumber = ? AND type = 1 order by smsgid desc";
	/**
	 * Counts unread incoming messages outside msgtype 200–300; count(*) gives 0, not NULL, when
	 * nothing matches.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UN_READ_COUNT = "SELECT count(*) as unreadcount from WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? " +
			"AND (msgtype < 200 OR msgtype > 300) AND type = 1 AND read_status = 0";
	public static String QUERY_UCC_NON_STREAM_CHAT_UN_READ_COUNT = "SELECT count(*) as unreadcount from WS_UCC_STREAMCHAT_MESSAGES WHERE phnumber = ? " +
			"AND (msgtype < 200 OR msgtype > 300) AND type = 1 AND read_status = 0";
	/**
	 * Writes delivery status and reason for the SMS whose smsgid is substituted.
	 */
	public static String QUERY_UCC_GROUP_CHAT_SMS_STATUS_UPDATE = "UPDATE WS_UCC_STREAMCHAT_MESSAGES SET sms_status = '?' , reason = '?' WHERE smsgid = '?'";
	/**
	 * Puts a failed SMS back into pending form: a new cid, an empty smsgid, sms_status 0 and
	 * chatdate set to now. The row is found by sid and its old smsgid, so both are needed.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_SMS_RETRY_CLIENTID_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set cid = '?', smsgid = '', msg = '?', sms_status = 0, " +
			"chatdate = datetime('now', '-0 hour') WHERE sid = '?' AND smsgid = '?'";
	/**
	 * Reads user_type from any single message with that sid and phnumber.
	 */
	public static String QUERY_UCC_CHAT_USER_TYPE_SELECT = "SELECT user_type FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND phnumber = ? LIMIT 1";
	/**
	 * Returns the sid when a contact row has it; an empty result means no contact matches.
	 */
	public static String QUERY_UCC_CHAT_USER_TYPE_CONTACT_SELECT = "SELECT sid FROM STREAM_CONTACTS WHERE sid = ? LIMIT 1";
	/**
	 * Same existence check against the teams table named by ContactsQuery.
	 */
	public static String QUERY_UCC_CHAT_USER_TYPE_TEAMS_SELECT = "SELECT sid FROM " + ContactsQuery.TABLE_STREAM_TEAMS + " WHERE sid = ? LIMIT 1";

	// Chat history search
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH = "SELECT *,   datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220,50)  AND msg LIKE ? ORDER BY smsgid DESC) tab order by datetime(chatdate) desc";
	/**
	 * For the nine file msgtypes the CASE yields the three LIKE tests joined by OR. For any other
	 * msgtype the CASE has no ELSE and yields NULL, which WHERE treats as false. The caller binds
	 * three patterns, wildcards included.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  (CASE WHEN msgtype IN (5,23,221,10,24,222,11,25,223) THEN ( msg LIKE ? OR msg LIKE ? OR msg LIKE ?) END) ORDER BY smsgid DESC) tab";
	/**
	 * Text-message search by sender pattern; any % wildcards come from the bound value.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH_FROM = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220, 50)  AND fromuser LIKE ? ORDER BY smsgid DESC) tab";
	/**
	 * File-type counterpart of the sender search.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_FROM = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  msgtype IN (5,23,221,10,24,222,11,25,223) AND fromuser LIKE ? ORDER BY smsgid DESC) tab";
	/**
	 * Filters on tname instead of fromuser.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH_IN = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220, 50)  AND tname LIKE ? ORDER BY smsgid DESC) tab";
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_IN = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  msgtype IN (5,23,221,10,24,222,11,25,223) AND tname LIKE ? ORDER BY smsgid DESC) tab";
	/**
	 * chatdate > ? compares text, so the bound value must use the stored 'YYYY-MM-DD HH:MM:SS' UTC
	 * form written by datetime('now') for the result to follow time order.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH_AFTER = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220, 50)  AND chatdate > ? ORDER BY smsgid DESC) tab";
	/**
	 * File-type counterpart, with the same format rule for the bound time.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_AFTER = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  msgtype IN (5,23,221,10,24,222,11,25,223) AND chatdate > ? ORDER BY smsgid DESC) tab";
	/**
	 * Strictly earlier than the bound time, with the same format rule.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH_BEFORE = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220, 50)  AND chatdate < ? ORDER BY smsgid DESC) tab";
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_BEFORE = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  msgtype IN (5,23,221,10,24,222,11,25,223) AND chatdate < ? ORDER BY smsgid DESC) tab";
	/**
	 * BETWEEN includes both ends, so bounds of 00:00:00 and 23:59:59 on one day take in messages
	 * stamped exactly at either edge.
	 */
	public static String QUERY_UCC_CHAT_HISTORY_SEARCH_ON = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ " (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE msgtype IN (0,20,220, 50)  AND chatdate BETWEEN  ? AND ?  ORDER BY smsgid DESC) tab";
	public static String QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_ON = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE  msgtype IN (5,23,221,10,24,222,11,25,223) AND chatdate BETWEEN  ? AND ?  ORDER BY smsgid DESC) tab";
	/**
	 * Both markers test the same sid column, so the two bound values must be equal for any row to
	 * match; the whole stream comes back oldest first.
	 */
	public static String QUERY_UCC_CHAT_SEARCH_POS_SELECT = "SELECT *, datetime(chatdate, 'localtime') as localdatetime ,  date(datetime(chatdate, 'localtime')) as newdate "
			+ " FROM (SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND (msgtype < 200 OR msgtype > 300)  AND (sent_status = 1 OR type == 1) AND sid = ? ORDER BY smsgid DESC ) tab order by smsgid";


	/**
	 * Every pending row of the per-user history table, in cid order.
	 */
	public static String QUERY_UCC_USER_CHAT_PENDING_ALL_SELECT = "SELECT * FROM WS_UCC_USER_CHAT_HISTORY" + " WHERE sent_status = 0 AND type = 0 AND cid != '' order by cid";
	/**
	 * Pending rows for one user. As in the stream version, newdate uses chatdate without the
	 * local-time shift.
	 */
	public static String QUERY_UCC_USER_CHAT_PENDING_SELECT = "SELECT *, datetime(chatdate, 'localtime') as localdatetime , date(chatdate) as newdate FROM WS_UCC_USER_CHAT_HISTORY WHERE fromuser = ? " +
			"AND sent_status = 0 AND type = 0 AND cid != '' order by cid";
	/**
	 * Newest 40 delivered messages with one user, newest first, with no outer re-sort.
	 */
	public static String QUERY_CHATHISTORY_SELECT = "SELECT *, datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate" +
			" FROM WS_UCC_USER_CHAT_HISTORY WHERE " +
			"fromuser = ? AND (sent_status = 1 OR type == 1)  ORDER BY smsgid  DESC LIMIT 40";
	/**
	 * Next older 40 below the bound smsgid.
	 */
	public static String QUERY_CHATHISTORY_WITH_NOTIFYID_SELECT = "SELECT *, datetime(chatdate, 'localtime') as localdatetime , date(datetime(chatdate, 'localtime')) as newdate" +
			" FROM WS_UCC_USER_CHAT_HISTORY WHERE fromuser = ? " +
			"AND (sent_status = 1 OR type == 1) AND smsgid < ? ORDER BY smsgid DESC LIMIT 40";
	/**
	 * Marks a pending user message as sent once the server smsgid arrives, matched by user and
	 * cid.
	 */
	public static String QUERY_UCC_USER_CHAT_UPDATE_SENT_STATUS = "UPDATE WS_UCC_USER_CHAT_HISTORY set smsgid = '?' , sent_status = 1 " +
			" WHERE fromuser = '?' AND cid = '?' ";


	public static String QUERY_UCC_USER_CHAT_LAST_NOTIFYID = "SELECT smsgid FROM WS_UCC_USER_CHAT_HISTORY " +
			" WHERE fromuser = ? AND type = 1 order by smsgid desc";
	/**
	 * Twelve columns and twelve quoted markers, filled in column order.
	 */
	public static String QUERY_UCC_USER_CALL_LOGS_INSERT = "INSERT OR REPLACE INTO WS_UCC_CALLS (sid, starttime, connecttime, endtime, duration, caller, callee, callid, "
			+ "incoming, missed, from_agentid, to_agentid) VALUES ('?' , '?' , '?' , '?' , '?' , '?' , '?' , '?' , '?' , '?' , '?' , '?')";
	/**
	 * The constant msgtype 40 lets call rows be mixed into chat lists. Two sids are bound, and the
	 * first 40 rows by descending id are returned.
	 */
	public static String QUERY_UCC_CALL_HISTORY_SELECT = "SELECT *, 40 as msgtype, datetime(starttime, 'localtime') "
			+ " as localdatetime, "
			+ " date(datetime(starttime, 'localtime')) "
			+ " as newdate,"
			+ " connecttime,"
			+ " datetime(endtime, 'localtime') "
			+ " as endtime"
			+ " FROM WS_UCC_CALLS WHERE sid = ? OR sid = ?  ORDER BY id DESC LIMIT 0, 40";
	/**
	 * Next page: if the last page ended at id 81, binding 81 returns ids 80 downward, at most 40.
	 */
	public static String QUERY_UCC_CALL_HISTORY_SELECT_LOAD_MORE = "SELECT *, 40 as msgtype, datetime(starttime, 'localtime') "
			+ " AS localdatetime, "
			+ " date(datetime(starttime, 'localtime')) "
			+ " AS newdate,"
			+ " connecttime,"
			+ " datetime(endtime, 'localtime') "
			+ " AS endtime"
			+ " FROM WS_UCC_CALLS  WHERE (sid = ? OR sid = ?) AND id < ? ORDER BY id DESC LIMIT 0, 40";

	/**
	 * count(*) gives 0 when there is nothing unread.
	 */
	public static String QUERY_UCC_USER_CHAT_UN_READ_COUNT = "SELECT count(*) as unreadcount from WS_UCC_USER_CHAT_HISTORY WHERE fromuser = ? AND type = 1 AND read_status = 0";

	//voice mails
	public static String QUERY_UCC_VM_HISTORY_SELECT = "SELECT *, 41 as msgtype, datetime(vmtime, 'localtime') as localdatetime, "
			+ "  date(datetime(vmtime, 'localtime')) as newdate,  datetime(vmtime, 'localtime') as endtime, "
			+ "vmid, from_agentid as fromuser,  fromaddress, msgid, agentmsgid, folder, broadcast, mailboxid, status,    datetime, "
			+ "duration, vmFileFlag, size, vmtime, filename, archiveid, uid, evuuid,  requesttime FROM VOICEMAILS "
			+ "WHERE sid = ? OR sid = ?  ORDER BY id DESC LIMIT 0, 40";

    /**
     * Load-more counterpart of the voicemail history page. Selecting sid again after * gives the
     * result two sid columns, and from_agentid is also exposed as fromuser.
     */
    public static String QUERY_UCC_VM_HISTORY_SELECT_LOAD_MORE = "SELECT *, sid, 41 as msgtype,"
            + " datetime(vmtime, 'localtime') as localdatetime,   "
            + "date(datetime(vmtime, 'localtime')) as newdate,"
            + "  datetime(vmtime, 'localtime') as endtime,"
            + " vmid, from_agentid as fromuser,  fromaddress, msgid, agentmsgid, folder,"
            + " broadcast, mailboxid, status,    datetime,"
            + " duration, vmFileFlag, size, vmtime, filename, archiveid, uid,"
            + " evuuid,  requesttime FROM VOICEMAILS WHERE (sid = ? OR sid = ?) AND id < ?  ORDER BY id DESC LIMIT 0, 40";


	/**
	 * Ascending by messagekey.
	 */
	public static String QUERY_GET_DEFAULT_CUSTOM_STATUS_MSGS_SELECT = "SELECT msg, type, messagekey FROM " +
			"WS_UCC_CUSTOMMESSAGES ORDER BY messagekey";

	//chat status messages

	public static String QUERY_CHAT_IMS_SELECT = "SELECT * FROM " +
			"CHAT_IM_STATUS_MESSAGES ORDER BY messageid";

	/**
	 * Deletes one chat status message by bound messageid.
	 */
	public static String QUERY_CHAT_IMS_DELETE = "DELETE FROM " +
			"CHAT_IM_STATUS_MESSAGES WHERE messageid = ?";

	/**
	 * Overwrites the oldest custom message among keys above 5 with the bound text, type and time,
	 * so keys 1 to 5 are never replaced. If keys 6, 7 and 8 were created in that order, key 6 is
	 * the target. With no key above 5, the subquery yields NULL and no row changes.
	 */
	public static String QUERY_CUSTOM_STATUS_MESSAGE_WHEN_LIMIT_EXCEEDED_UPDATE = "UPDATE WS_UCC_CUSTOMMESSAGES SET " +
			" msg  = ?, "
			+" type = ? , "
			+" creationtime = ? " +
			"  WHERE messagekey =   " +
			" (SELECT messagekey " +
			"  FROM WS_UCC_CUSTOMMESSAGES " +
			"  WHERE messagekey > 5 " +
			"  ORDER BY creationtime LIMIT 1)";

	/**
	 * Gives the newest custom message among keys above 5 the bound key; with no such message,
	 * nothing changes.
	 */
	public static String QUERY_CUSTOM_STATUS_MESSAGE_KEY_UPDATE = "UPDATE WS_UCC_CUSTOMMESSAGES SET " +
			" messagekey  = ? " +
			"  WHERE messagekey =   " +
			" (SELECT messagekey " +
			"  FROM WS_UCC_CUSTOMMESSAGES " +
			"  WHERE messagekey > 5 " +
			"  ORDER BY creationtime DESC LIMIT 1)";

	public static String QUERY_STATUSMESSAGES_DELETE = "DELETE FROM WS_UCC_CUSTOMMESSAGES WHERE messagekey = ?";


	/**
	 * Binds msg, type, then the messagekey to edit.
	 */
	public static String QUERY_CUSTOM_STATUSMESSAGE_EDIT = "UPDATE WS_UCC_CUSTOMMESSAGES SET  msg  = ?,  type = ?" +
            "   WHERE messagekey =  ?";

	/**
	 * The only final field. It sums unread counts over recents outside msgtype 200–300 and outside
	 * 40, 41 and 42. SUM returns NULL, not 0, when no row qualifies, so a reader must handle null.
	 */
	public static final String QUERY_UN_READ_COUNT = "SELECT SUM(unreadcount) as unreadcount FROM WS_UCC_RECENTCHATS WHERE (msgtype < 200 OR msgtype > 300) AND msgtype NOT IN (40,41,42)";

	/**
	 * Zeroes the unread count of one recent.
	 */
	public static String QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE = "UPDATE WS_UCC_RECENTCHATS SET " +
			"unreadcount=0 WHERE chatid = ?";

	/**
	 * Builds four rows, keyed 1 to 4, in one result. Column names come from the first SELECT, so
	 * row 3's Today and CurrentMonth missed-call counts and row 4's WHITE and RED counts appear
	 * under noofqueues and noofagents. The distinct key keeps UNION from merging rows, and rows 3
	 * and 4 hold NULL when their tables are empty.
	 */
	public static String QUERY_ULM_SUMMARY = "SELECT 1, COUNT(DISTINCT tname) noofqueues, COUNT(DISTINCT agentname) noofagents FROM ULMLOGGEDINAGENTS"
			+"  UNION SELECT 2, 0 noofqueues, COUNT(DISTINCT agentname) noofagents FROM ULMLOGOFFAGENTS"
			+"  UNION SELECT 3, SUM(today), SUM(currentmonth) FROM (SELECT 3, (CASE WHEN section='Today' THEN 1 ELSE 0 END) today, (CASE WHEN section='CurrentMonth' THEN 1 ELSE 0 END) currentmonth FROM ULMMISSEDCALLS)tab1"
			+" UNION SELECT 4, SUM(OK), SUM(ALERT) FROM(SELECT 4, (CASE WHEN color='WHITE' THEN 1 ELSE 0 END) as OK, (CASE WHEN color='RED' THEN 1 ELSE 0 END) AS ALERT FROM ULMSLAKPIINFO)tab2";

	/**
	 * COUNT(*) counts rows, not distinct agents, so an agent logged into three queues counts three
	 * times.
	 */
	public static String QUERY_ULM_AGENTS_SUMMARY = "SELECT 1, COUNT(DISTINCT tname) noofqueues, COUNT(*) noofagents FROM ULMLOGGEDINAGENTS UNION SELECT 2, 0 noofqueues, COUNT(*) noofagents FROM ULMLOGOFFAGENTS";

	//Logged In Agent table queries
	public static String QUERY_ULM_LOGIN_AGENTS_TRUNCATE = "DELETE FROM ULMLOGGEDINAGENTS";
	/**
	 * Binds recording, then tname, then agentname.
	 */
	public static String QUERY_ULM_REC_MODE_UPDATE = "UPDATE ULMLOGGEDINAGENTS SET recording=? WHERE  tname=? AND agentname=?";
    /**
     * After substitution the time reads datetime('<base>', '<n> seconds'); the unary plus on a
     * string literal leaves it unchanged. A base ending 10:00:00 with n = 90 gives 10:01:30.
     */
    public static String QUERY_ULM_UPDATE_PER_QUEUE_WRAP_UP_AND_TIME = "UPDATE ULMLOGGEDINAGENTS SET wrapup = '?' , lastacceptedtime = datetime('?',+'? seconds') " +
            "WHERE agentname = '?' AND tname = '?'";
	/**
	 * Changes only wrapup, leaving lastacceptedtime as it is.
	 */
	public static String QUERY_ULM_UPDATE_ONLY_WRAP_UP_TIME = "UPDATE ULMLOGGEDINAGENTS SET wrapup = '?'" +
			" WHERE agentname = '?' AND tname = '?'";

	/**
	 * Same as the per-queue version but with no tname filter, so every queue of the agent is
	 * updated.
	 */
	public static String QUERY_ULM_UPDATE_ALL_QUEUE_WRAP_UP_AND_TIME = "UPDATE ULMLOGGEDINAGENTS SET wrapup = '?' ,"
			+" lastacceptedtime = datetime('?',+'? seconds') WHERE agentname = '?'";

	/**
	 * Stores now minus the substituted seconds: 120 gives the UTC time two minutes ago.
	 */
	public static String QUERY_ULM_UPDATE_ALL_QUEUE_RESET_MINIMUM_IDLE_TIME = "UPDATE ULMLOGGEDINAGENTS SET wrapup = '?' ," +
			" lastacceptedtime = datetime('now','-? seconds') WHERE agentname = '?'";

	/**
	 * Per-queue version of the idle-time reset.
	 */
	public static String QUERY_ULM_UPDATE_PER_QUEUE_RESET_MINIMUM_IDLE_TIME = "UPDATE ULMLOGGEDINAGENTS SET wrapup = '?' , " +
			"lastacceptedtime = datetime('now','-? seconds') WHERE agentname = '?' AND tname = '?'";

	/**
	 * One row per queue of the agent, tagged 'logged_in' or 'logged_out'. Both halves return that
	 * value under the column name logged_in, a queue found in both tables appears twice, and ORDER
	 * BY sorts the combined rows. The agent name is bound twice.
	 */
	public static String QUERY_ULM_QUEUES_PART_OF_AGENT = "SELECT DISTINCT(tname) as tname, 'logged_in' as logged_in"
			+" FROM ULMLOGGEDINAGENTS WHERE agentname = ? UNION SELECT DISTINCT(tname) as tname, 'logged_out' as logged_out"
			+" FROM ULMLOGOFFAGENTS WHERE agentname = ? ORDER BY tname ASC";

    /**
     * Logged-off queues report a NULL recording.
     */
    public static String QUERY_ULM_DETAILS_OF_AGENT="SELECT DISTINCT(tname) as tname,recording FROM ULMLOGGEDINAGENTS WHERE agentname = ? UNION SELECT DISTINCT(tname) as tname,Null as recording FROM ULMLOGOFFAGENTS WHERE agentname = ? ORDER BY tname ASC";

    /**
     * Treats '0000-00-00 00:00:00' as unset and returns '0' for it instead of a converted time.
     */
    public static String QUERY_ULM_IDLE_LOGIN_TIME_OF_AGENT = "SELECT (CASE WHEN lastacceptedtime='0000-00-00 00:00:00' then '0' else datetime(lastacceptedtime, 'localtime') end) lastacceptedtime, "
            +" datetime(logintime, 'localtime') as logintime FROM ULMLOGGEDINAGENTS WHERE agentname = ? AND tname = ?";

	/**
	 * Ends in ORDER BY with no column, so the caller must append a sort expression; as written the
	 * statement is a syntax error. The join keeps only agents that match a contact buddyid, and
	 * GROUP BY gives one row per agent.
	 */
	public static String QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_SELECT = "SELECT a.* FROM ULMLOGGEDINAGENTS a,STREAM_CONTACTS s "
			+ "WHERE a.agentname = s.buddyid AND a.agentname != '' GROUP BY a.agentname ORDER BY ";
	public static String QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_OF_AGENTS_ELECT = "SELECT tname FROM ULMLOGGEDINAGENTS "
			+ "WHERE agentname = ?";

	/**
	 * Removes an agent from every logged-in queue.
	 */
	public static String QUERY_ULM_LOGGEDIN_AGENT_DELETE = "DELETE FROM ULMLOGGEDINAGENTS"+" WHERE agentname='?'";
	/**
	 * Removes an agent from one logged-in queue.
	 */
	public static String QUERY_ULM_LOGGEDIN_AGENT_DELETE_PER_QUEUE = "DELETE FROM ULMLOGGEDINAGENTS WHERE agentname = '?' AND tname = '?'";
	/**
	 * Six columns and six quoted markers.
	 */
	public static String QUERY_ULM_Q_FILTER_INSERT = "INSERT OR REPLACE INTO ULMQUEUES (tname, isactive, groupid, isacdenabled, grptype, persistentlogin) "
			+ "VALUES ('?', '?', '?', '?', '?', '?')";
	public static String QUERY_ULM_VIEW_FILTER_UPDATE = "UPDATE ULMVIEWFILTERS SET isactive = '?' " +
			"WHERE  ulmfilter = '?' ";
	/**
	 * Activates filters '1' through '6' in one statement.
	 */
	public static String QUERY_ULM_VIEW_FILTER_UPDATE_ALL = "UPDATE ULMVIEWFILTERS SET isactive = '1' " +
			"WHERE  ulmfilter IN ('1', '2', '3', '4', '5', '6') ";
	/**
	 * status_type is the literal '1' for every row inserted; the other eleven values are
	 * substituted.
	 */
	public static String QUERY_ULM_LOGGEDIN_ALL_QUEUES_INSERT = "INSERT OR REPLACE INTO ULMLOGGEDINAGENTS (recording, wrapup_grp_status, wrapup, " +
			"idletime, supervisor, logintime, acdpresence, cur_time, lastacceptedtime, tname, agentname, status_type) " +
			"VALUES ('?', '?', '?', '?', '?', '?', '?', '?', '?', '?', '?', '1')";
	/**
	 * Mixes a bare marker for status_type with quoted text markers for comment, agentname and
	 * tname.
	 */
	public static String QUERY_ULM_ACD_AGENT_STATUS_UPDATE = "UPDATE ULMLOGGEDINAGENTS set status_type = ? ," +
			" comment = '?' WHERE agentname = '?' AND tname = '?'";

	//Logged Off agent table queries
	public static String QUERY_ULM_LOGOFF_AGENTS_TRUNCATE = "DELETE FROM ULMLOGOFFAGENTS";
	/**
	 * Removes an agent from every logged-off queue.
	 */
	public static String QUERY_ULM_LOGOFF_AGENT_ALL_QUEUES_DELETE = "DELETE FROM ULMLOGOFFAGENTS WHERE agentname='?'";
	public static String QUERY_ULM_LOGOFF_AGENT_PER_QUEUE_DELETE = "DELETE FROM ULMLOGOFFAGENTS WHERE agentname='?' AND tname = '?'";
	public static String QUERY_ULM_LOGOFF_AGENTS_SELECT = "SELECT DISTINCT agentname FROM ULMLOGOFFAGENTS ORDER BY agentname";
	/**
	 * Two quoted markers: agentname, then tname.
	 */
	public static String QUERY_ULM_LOGOFFAGENTS_INSERT = "INSERT OR REPLACE INTO ULMLOGOFFAGENTS(agentname, tname)"
			+ " VALUES('?', '?')";

	public static String QUERY_ULM_LOGOFF_SUPPRIVS_TRUNCATE = "DELETE FROM ULMLOGOFFPRIVISINFO";
	/**
	 * Joins privileges, active queues and logged-in agents on queue name. A privilege row counts
	 * when supervisormodes is not '0:0:0:0' or callpush is non-zero. The comma joins are inner
	 * joins, so a queue with no logged-in agent contributes nothing.
	 */
	public static String QUERY_ULM_LOGOFF_PRIVIS_SELECT_ALL_Q = "SELECT ul.agentname, ul.tname, uas.supervisormodes FROM "
			+"ULMACDSUPPRIVINFO uas , ULMQUEUES uq,ULMLOGGEDINAGENTS ul "
			+"WHERE (uas.supervisormodes != '0:0:0:0' OR uas.callpush != 0) AND uq.isactive = 1 AND uas.tname = uq.tname  AND ul.tname = uas.tname";
    /**
     * Same test against logged-off agents.
     */
    public static String QUERY_ULM_LOGOFF_LOGOFF_AGENTS_PRIVIS_SELECT_ALL_Q = "SELECT ul.agentname, ul.tname, uas.supervisormodes FROM "
            +"ULMACDSUPPRIVINFO uas , ULMQUEUES uq,ULMLOGOFFAGENTS ul "
            +"WHERE (uas.supervisormodes != '0:0:0:0' OR uas.callpush != 0) AND uq.isactive = 1 AND uas.tname = uq.tname AND ul.tname = uas.tname";


	/**
	 * Requires supervisormodes other than '0:0:0:0' and ignores callpush.
	 */
	public static String QUERY_ULM_REC_PRIVIS_SELECT = "SELECT ul.agentname, ul.tname, uas.supervisormodes FROM "
			+"ULMACDSUPPRIVINFO uas , ULMQUEUES uq,ULMLOGGEDINAGENTS ul "
			+"WHERE uas.supervisormodes != '0:0:0:0' AND uq.isactive = 1 AND uas.tname = uq.tname AND ul.tname = uas.tname";

	/**
	 * Has the same effect as QUERY_ULM_LOGOFF_SUPPRIVS_TRUNCATE.
	 */
	public static String QUERY_ULM_LOGOFF_PRIVIS_DELETE = "DELETE FROM ULMLOGOFFPRIVISINFO";
	public static String QUERY_ULM_LOGOFF_PRIVIS_INSERT = "INSERT OR REPLACE INTO ULMLOGOFFPRIVISINFO(agentname)"
			+" VALUES('?')";

	public static String QUERY_ULM_CALLPULLOUT_PRIVS_TRUNCATE = "DELETE FROM ULMCALLPULLOUTPRIVINFO";
	public static String QUERY_ULM_CALL_PULLOUT_PRIVIS_SELECT ="SELECT * FROM ULMCALLPULLOUTPRIVINFO";
	/**
	 * status is a bare marker; tname and agentid are quoted text.
	 */
	public static String QUERY_ULM_CALL_PULLOUT_INSERT = "INSERT OR REPLACE INTO ULMCALLPULLOUTPRIVINFO(status, tname, agentid)"
			+" VALUES(?, '?', '?')";

	//ACD Supervisor Privis
	public static String QUERY_ULM_ACD_SUPPRIVS_TRUNCATE = "DELETE FROM ULMACDSUPPRIVINFO";
	public static String QUERY_ULM_ACD_SUP_PRIVIS_SELECT = "SELECT * FROM ULMACDSUPPRIVINFO";
	/**
	 * Four quoted markers, in the order callpush, tname, supervisormodes, agentname.
	 */
	public static String QUERY_ULM_ACD_SUP_PRIVIS_INSERT_OR_REPLACE = "INSERT OR REPLACE INTO ULMACDSUPPRIVINFO(callpush, tname, supervisormodes, agentname) "
			+"VALUES('?', '?', '?', '?')";
	/**
	 * Deletes rows matching either the queue or the agent, so both substituted values remove rows.
	 */
	public static String QUERY_ULM_DELETE_ACD_SUPPRIVS = "DELETE FROM ULMACDSUPPRIVINFO WHERE tname='?' OR agentname='?'";

	//NONACD supervisor privis
	public static String QUERY_ULM_NONACD_SUPPRIVS_TRUNCATE = "DELETE FROM ULMNONACDSUPPRIVINFO";
	public static String QUERY_ULM_NONACD_SUP_PRIVIS_SELECT = "SELECT * FROM ULMNONACDSUPPRIVINFO";
	/**
	 * Three quoted markers, in the order agentid, supervisormodes, tname.
	 */
	public static String QUERY_ULM_NONACD_SUP_PRIVIS_INSERT_OR_REPLACE = "INSERT OR REPLACE INTO ULMNONACDSUPPRIVINFO(agentid, supervisormodes, tname) "
			+"VALUES('?', '?', '?')";
	/**
	 * Thanks to the tname != '' guard, substituting an empty queue name makes the first test false
	 * for every row, so only the agentid match deletes.
	 */
	public static String QUERY_ULM_DELETE_NONACD_SUPPRIVS = "DELETE FROM ULMNONACDSUPPRIVINFO WHERE (tname != '' AND tname='?') OR agentid='?'";

	//Missedcalls
	public static String QUERY_ULM_MISSEDCALLS_TRUNCATE = "DELETE FROM ULMMISSEDCALLS";
	public static String QUERY_ULM_MISSEDCALLS_SELECT = "SELECT * FROM ULMMISSEDCALLS ORDER BY date DESC";

	//SLAKPIINFO
	public static String QUERY_ULM_SLAKPI_TRUNCATE = "DELETE FROM ULMSLAKPIINFO";

    /**
     * Tags each row with entry_type '200', against '300' for logged-off agents and '700' for
     * missed calls, so merged lists can be told apart. The aliased time columns repeat names
     * already in *, so the result holds two lastacceptedtime and two logintime columns.
     */
    public static String QUERY_ULM_LOGGEDIN_AGENTS_PER_QUEUE_SELECT = "SELECT *, '200' as 'entry_type', "
            +"(CASE WHEN lastacceptedtime='0000-00-00 00:00:00' then '0' else datetime(lastacceptedtime, 'localtime') end) lastacceptedtime,  "
            +"(CASE WHEN logintime='0000-00-00 00:00:00' then '0' else datetime(logintime, 'localtime') end) logintime "
            +" FROM ULMLOGGEDINAGENTS la, "
            +"ULMQUEUES q WHERE la.tname = q.tname AND q.isactive = 1 AND la.tname = ? ORDER BY la.agentname ASC";

    /**
     * GROUP BY agentname keeps one row per agent in the queue.
     */
    public static String QUERY_ULM_LOGOFF_AGENTS_PER_QUEUE_SELECT = "SELECT *, '300' as 'entry_type' FROM ULMLOGOFFAGENTS la, "
            +"ULMQUEUES q WHERE la.tname = q.tname AND q.isactive = 1 AND la.tname = ? GROUP BY agentname ORDER BY agentname";

    /**
     * The converted date repeats a name from *, so the result has the raw date and the local one
     * under the same name.
     */
    public static String QUERY_ULM_MISSEDCALLS_PER_QUEUE_SELECT = "SELECT *, '700' as 'entry_type', datetime(date, 'localtime') as date "
            +"FROM ULMMISSEDCALLS WHERE queuename = ? ORDER BY date DESC";

    /**
     * The inner GROUP BY keeps one row per agent across all active queues, with SQLite taking the
     * bare columns from one row of each group.
     */
    public static String QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUE_SELECT = "SELECT *, '200' as 'entry_type', "
            +"(CASE WHEN lastacceptedtime='0000-00-00 00:00:00' then '0' else datetime(lastacceptedtime, 'localtime') end) lastacceptedtime,  "
            +"(CASE WHEN logintime='0000-00-00 00:00:00' then '0' else datetime(logintime, 'localtime') end) logintime "
            +" FROM (SELECT * FROM ULMLOGGEDINAGENTS la, ULMQUEUES q WHERE la.tname = q.tname AND q.isactive = 1 GROUP BY agentname) ORDER BY agentname ASC";

    public static String QUERY_ULM_LOGOFF_AGENTS_ALL_QUEUE_SELECT = "SELECT *, '300' as 'entry_type' FROM ULMLOGOFFAGENTS la, ULMQUEUES q "
            +"WHERE la.tname = q.tname AND q.isactive = 1 ORDER BY agentname";

    /**
     * Missed calls from active queues only, newest first.
     */
    public static String QUERY_ULM_MISSEDCALLS_ALL_QUEUE_SELECT = "SELECT *, '700' as 'entry_type', datetime(date, 'localtime') as date "
            +"FROM ULMMISSEDCALLS WHERE queuename IN (SELECT tname FROM ULMQUEUES WHERE isactive = 1) ORDER BY date DESC";

	public static String QUERY_ULM_SLAKPI_SELECT = "SELECT * FROM ULMSLAKPIINFO";
	public static String QUERY_ULM_SLAKPI_RECORD_SELECT = "SELECT * FROM ULMSLAKPIINFO WHERE uniqueid = ?";
	/**
	 * status_type=1 evaluates to 1 or 0, so SUM counts matches, just as the CASE form does for
	 * unavailable. An agent in three active queues, two with status 1 and one with status 2, gives
	 * groups 3, available 2, unavailable 1.
	 */
	public static String QUERY_ULM_PARTIAL_AVAIALBLE_LIST="SELECT agentname, count(*)groups, sum(status_type=1)available, sum(case when status_type=2 then 1 else 0 end)unavailable"
			+ " FROM ULMLOGGEDINAGENTS ua, ULMQUEUES uq WHERE uq.isactive = 1 AND ua.tname = uq.tname group by agentname";
	public static String ULM_NONACD_SUPMODES="SELECT * FROM ULMNONACDSUPPRIVINFO WHERE agentname=?";
	public static String ULM_RECORDING_MODES="SELECT * FROM ULMLOGGEDINAGENTS WHERE agentname=? AND tname=?";
	public static String QUERY_ULM_QUEUE_FILTERS_SELECT="SELECT DISTINCT(tname) as tname, isactive, groupid, grptype, persistentlogin FROM ULMQUEUES ORDER BY tname ASC";
	public static String QUERY_ULM_VIEW_FILTERS_SELECT="SELECT * FROM ULMVIEWFILTERS ORDER BY ulmfilter ASC";
	public static String QUERY_ULM_VIEW_ENABLED_FILTERS_SELECT="SELECT name FROM ULMVIEWFILTERS WHERE isactive = 1";
    public static String QUERY_ULM_PER_QUEUE_SELECT= "SELECT DISTINCT(tname) as tname, isactive, groupid , grptype FROM ULMQUEUES WHERE isactive = 1 ORDER BY tname ASC";
	/**
	 * Binds the queue, then the agent name to leave out of the list.
	 */
	public static String QUERY_ULM_CALL_PUSH_USERS_SELECT="SELECT DISTINCT(agentname) as agentname FROM ULMLOGGEDINAGENTS WHERE tname = ? AND agentname != ? ORDER BY agentname ASC";
	/**
	 * In SQLite, ALTER TABLE ADD COLUMN fails when the column already exists, so each of these
	 * runs once per database. A NOT NULL column added this way needs the non-NULL default given.
	 */
	public static String ULM_ALTER_ULMQUEUES_GRPTYPE = "ALTER TABLE ULMQUEUES ADD COLUMN grptype varchar(30) NOT NULL DEFAULT ''";
	public static String ULM_ALTER_ULMQUEUES_ISACEENABLED = "ALTER TABLE ULMQUEUES ADD COLUMN isacdenabled varchar(30) NOT NULL DEFAULT '0'";

	public static String ULM_ALTER_ULMQUEUES_PERSISTENTLOGIN = "ALTER TABLE ULMQUEUES ADD COLUMN persistentlogin varchar(30) NOT NULL DEFAULT '0'";
	/**
	 * The key (tname, agentname) allows one row per agent per queue.
	 */
	public static String ULM_AGENT_QUEUES_DETAILS_CREATE = "CREATE TABLE IF NOT EXISTS ULMAGENTQUEUEDETAILS (tname varchar(64) NOT NULL,"
			+ "agentname varchar(64) NOT NULL, persistentlogin TINYINT NOT NULL DEFAULT 0, loginstatus TINYINT NOT NULL DEFAULT 0, "
			+ "groupcode TINYINT NOT NULL DEFAULT 0, PRIMARY KEY(tname, agentname))";
	/**
	 * Returns every queue row stored for one agent.
	 */
	public static String ULM_AGENT_QUEUES_DETAILS_SELECT="SELECT * FROM ULMAGENTQUEUEDETAILS WHERE agentname = ?";
	//ULM Queue filter settings query;
	public static String QUERY_ULM_Q_FILTER_UPDATE = "UPDATE ULMQUEUES SET tname = '?', isactive = '?' WHERE groupid = '?'";

	/**
	 * Binds the favourite value, then customerfileid.
	 */
	public static String QUERY_SMARTBOX_FAVOURITE_UPDATE = "UPDATE SMARTBOX_FILES_INFO " +
			"SET favourite = ? WHERE customerfileid = ?";
	/**
	 * A bound argument fills IN (?) with one id; several ids need the marker replaced with a list.
	 */
	public static String QUERY_SMARTBOX_UNFAVOURITE_UPDATE = "UPDATE SMARTBOX_FILES_INFO " +
			"SET favourite = 0 WHERE customerfileid IN (?) ";

    public static String QUERY_SMARTBOX_PARENTFOLDER_INFO_SELECT = "SELECT * FROM " +
            "SMARTBOX_FILES_INFO WHERE content_type = 1 AND filepath = ?";

	/**
	 * Deletes every entry whose parentpath matches the bound LIKE pattern, so the caller includes
	 * any % wildcard, for example a folder path followed by %.
	 */
	public static String QUERY_SMARTBOX_SUB_LEVEL_DELETE_ALL = "DELETE FROM SMARTBOX_FILES_INFO WHERE " +
            "parentpath like ?";

	/**
	 * Eleven bound values record a pending upload or folder creation, with the upload and
	 * createfolder flags saying which.
	 */
	public static String QUERY_SMARTBOX_OPERATIONS_INSERT = "INSERT OR REPLACE INTO " +
			"SMARTBOX_OPERATIONS_INFO(filepath, parentpath, filename, ownerWSName, owner, content_type, " +
			"pickerPath, upload, createfolder, last_modified, msg) "
			+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	public static String QUERY_SMARTBOX_UPLOAD_SELECT = "SELECT * FROM SMARTBOX_OPERATIONS_INFO WHERE upload=1";
    public static String QUERY_SMARTBOX_CREATE_FOLDER_SELECT = "SELECT * FROM SMARTBOX_OPERATIONS_INFO WHERE createfolder=1";

	/**
	 * A pending operation is removed by filepath and filename together.
	 */
	public static String QUERY_SMARTBOX_OPERATIONS_DELETE = "DELETE FROM SMARTBOX_OPERATIONS_INFO WHERE filepath=? AND filename = ?";

	public static String QUERY_SMARTBOX_SEARCH_INFO_DELETE_ALL = "DELETE FROM " +
            "SMARTBOX_SEARCH_FILES_INFO";

	/**
	 * Trash lists sort by content_type, then newest modification first.
	 */
	public static String QUERY_SMARTBOX_TRASH_SELECT = "SELECT * FROM SMARTBOX_TRASH_INFO order by content_type asc, last_modified desc";

    public static String QUERY_SMARTBOX_TRASH_DELETE_ALL= "DELETE FROM SMARTBOX_TRASH_INFO";

	/**
	 * Merges a folder's synced files with its pending upload and create-folder operations; both
	 * halves filter on parentpath, so it is bound twice. The operations half pads the columns it
	 * lacks with '' or 0 so both halves line up. displaytype 1 for content_type 'FOLDER' puts
	 * folders first, then names sort without regard to case. UNION also drops rows that are
	 * identical in every column.
	 */
	public static String QUERY_SMARTBOX_INFO_SELECT_BY_NAME_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
				+ "displaytype DESC,name COLLATE NOCASE ASC";

    /**
     * Same merge, names descending.
     */
    public static String QUERY_SMARTBOX_INFO_SELECT_BY_NAME_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
		+ "displaytype DESC,name COLLATE NOCASE DESC";

	/**
	 * After folders, ascending by last_modified.
	 */
	public static String QUERY_SMARTBOX_INFO_SELECT_BY_DATE_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,last_modified ASC";


	/**
	 * After folders, newest last_modified first.
	 */
	public static String QUERY_SMARTBOX_INFO_SELECT_BY_DATE_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,last_modified DESC";

	/**
	 * Pending operations carry '' as bytes, and SQLite sorts text after numbers, so in ascending
	 * order they follow every synced file.
	 */
	public static String QUERY_SMARTBOX_INFO_SELECT_BY_SIZE_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,bytes ASC";

	/**
	 * Descending order puts those '' byte values ahead of the synced files.
	 */
	public static String QUERY_SMARTBOX_INFO_SELECT_BY_SIZE_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_FILES_INFO WHERE parentpath = ?"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,bytes DESC";





	//Search Operations


	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_NAME_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,name COLLATE NOCASE ASC";

	/**
	 * The search variants read the whole search-results table with no parent filter, so only one
	 * marker is bound: the operations' parentpath.
	 */
	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_NAME_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,name COLLATE NOCASE DESC";

	/**
	 * Search merge ordered by last_modified ascending after folders.
	 */
	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_DATE_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,last_modified ASC";


	/**
	 * Search merge ordered by last_modified descending after folders.
	 */
	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_DATE_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,last_modified DESC";

	/**
	 * As in the folder view, pending rows with '' bytes sort after synced files.
	 */
	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_SIZE_ASC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+ "displaytype DESC,bytes ASC";

	/**
	 * Descending, so pending '' byte rows come first.
	 */
	public static String QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_SIZE_DESC = "SELECT * FROM (SELECT ownerWSName, filepath, owner ,content_type,"
			+ "(CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END) displaytype , name"
			+ " , last_modified ,"
			+ " '' msg, '' pickerpath, 0 upload, hash, share, sblock, accesstype,"
			+ " customerfileid, correctTime, sync, bytes, parentpath, createdby, sharebyme, sharetome, orgowner, favourite, 0 createfolder "
			+ " FROM SMARTBOX_SEARCH_FILES_INFO"

			+ " UNION"
			+ " SELECT ownerWSName, filepath, owner, content_type,"
			+ " (CASE WHEN content_type='FOLDER' THEN 1 ELSE 0 END)displaytype, filename AS name, last_modified, msg, pickerpath, upload, '' hash, '' share, '' sblock,"
			+ " '' accesstype, '' customerfileid, '' correctTime, '' sync, '' bytes, "
			+ " parentpath, '' createdby, '' sharebyme, '' sharetome, '' orgowner, 0 favourite, createfolder "
			+ " FROM SMARTBOX_OPERATIONS_INFO WHERE parentpath = ? )tab ORDER BY "
			+"displaytype DESC,bytes DESC";

	// Comments Attachments

	public static String QUERY_UCC_GROUP_CHAT_GET_ATTACHMENTS = "SELECT smsgid,msg from WS_UCC_STREAMCHAT_MESSAGES" + " WHERE sid = ? " +
			"and (msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ?" +
			"  OR msgtype = ?  ) order by smsgid";

	/**
	 * Binds the parent id twice (commentvia, shareid) and then seven msgtype values.
	 */
	public static String QUERY_UCC_GROUP_CHAT_GET_COMMENTS_ATTACHMENTS = "SELECT smsgid,msg from WS_UCC_STREAMCHAT_MESSAGES" + " WHERE (commentvia = ? or shareid = ?) " +
			"and (msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ? OR msgtype = ?" +
			" OR msgtype = ? ) order by smsgid";

	// Pin Comments

	public static String QUERY_UCC_GROUP_CHAT_GET_PIN_LIST = "SELECT *," + " datetime(chatdate, 'localtime') as localdatetime from WS_UCC_STREAMCHAT_MESSAGES" + " WHERE sid = ? and pinstatus = 1 order by smsgid";

	//GetAllFiles

	public static String QUERY_UCC_GROUP_CHAT_GET_ALL_FILES_LIST = "SELECT *," + " datetime(chatdate, 'localtime') as localdatetime from WS_UCC_STREAMCHAT_MESSAGES" + " WHERE sid = ?" +
			" AND msgtype in (10,11,24,25,51) order by smsgid";
	/**
	 * Same file msgtypes as the all-files list, restricted to type 0 rows.
	 */
	public static String QUERY_UCC_GROUP_CHAT_GET_YOUR_FILES_LIST = "SELECT *," + " datetime(chatdate, 'localtime') as localdatetime from WS_UCC_STREAMCHAT_MESSAGES" + " WHERE sid = ? AND type = 0" +
			" AND msgtype in (10,11,24,25, 51) order by smsgid";
    // Update the comments count
    public static String QUERY_UCC_GROUP_CHAT_UPDATE_COMMENT_COUNT= "UPDATE WS_UCC_STREAMCHAT_MESSAGES set noofcomments = '?' " +
            "WHERE smsgid = '?' OR shareid = '?' ";

	// Update the likes count
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_LIKE_COUNT= "UPDATE WS_UCC_STREAMCHAT_MESSAGES set nooflikes = '?' " +
			"WHERE smsgid = '?' OR shareid = '?'";

	/**
	 * Writes the like count and likestatus to every row whose smsgid or shareid matches the
	 * substituted id.
	 */
	public static String QUERY_UCC_GROUP_CHAT_UPDATE_LIKE_COUNT_ON_SELF= "UPDATE WS_UCC_STREAMCHAT_MESSAGES set nooflikes = '?' ," +
			" likestatus = '?' WHERE smsgid = '?' OR shareid = '?'";

    /**
     * Binds the same kind of id twice, for smsgid and shareid.
     */
    public static String QUERY_UCC_COMMENT_COUNT= "SELECT noofcomments FROM WS_UCC_STREAMCHAT_MESSAGES WHERE " +
            "smsgid = ? OR shareid = ?";

	public static String QUERY_UCC_LIKE_COUNT= "SELECT nooflikes FROM WS_UCC_STREAMCHAT_MESSAGES WHERE " +
			"smsgid = ? OR shareid = ?";

	public static String QUERY_UCC_GROUP_CHAT_SELF_LIKE_STATUS= "SELECT likestatus FROM WS_UCC_STREAMCHAT_MESSAGES WHERE " +
			"smsgid = ? OR shareid = ? ";

	/**
	 * Reads like status, like count and comment count in one row.
	 */
	public static String QUERY_UCC_LIKES_AND_COMMENTS_COUNT= "SELECT likestatus, nooflikes, noofcomments FROM WS_UCC_STREAMCHAT_MESSAGES WHERE " +
			"smsgid = ? OR shareid = ? ";

    // Update the Pin status
    public static String QUERY_UCC_GROUP_CHAT_UPDATE_PIN_STATUS= "UPDATE WS_UCC_STREAMCHAT_MESSAGES set pinstatus = ? " +
            "WHERE sid = ? AND smsgid = ?";

    // Meetings Query
	public static String QUERY_CM_SESSIONS_LIST_SELECT = "SELECT sid, tinyurl, displayname, adhocscheduled_flag, sessionid, "
			+ "pinnumber, longurl, personalmessage, starttime, endtime, startdate, enddate, "
			+ "recurrenceflag, noofoccurences, recurrencecnt, sessionmode, enddatetype, "
			+ "invitecontacts, tmdisplaymessage, timezonedetails, reminder, cm_recurrence, "
			+"mfastatus, chimestatus, participantcap, waitingRoomEnableDisable, speakercapabilities, audiencecapabilities, customcapabilities, defaultprofile, is_it_meetingroom, "
			+ "meeting_room_moderator, created_by,"+" meeting_session_pin, nomoderator, jwm_email_enable_disable FROM CM_VIDEOCONFERENCE"

			+" ORDER BY lower(displayname), lower(tmdisplaymessage) ";
	/**
	 * Deletes the session with the bound tinyurl.
	 */
	public static String QUERY_CM_SESSIONS_DELETE = "DELETE FROM CM_VIDEOCONFERENCE WHERE tinyurl=?";
	public static String QUERY_CM_VIDEOCONFERENCE_SESSIONS_DELETE = "DELETE FROM CM_VIDEOCONFERENCE";
	/**
	 * Same columns as the sessions list, for the session with the bound tinyurl.
	 */
	public static String QUERY_CM_SELECT_ONE_SESSION = "SELECT sid, tinyurl, displayname, adhocscheduled_flag, sessionid, "
			+ "pinnumber, longurl, personalmessage, starttime, endtime, startdate, enddate,"
			+ " recurrenceflag, noofoccurences, recurrencecnt, sessionmode, enddatetype, invitecontacts,"
			+ " tmdisplaymessage, timezonedetails, reminder, cm_recurrence, mfastatus, chimestatus, participantcap, waitingRoomEnableDisable, speakercapabilities, audiencecapabilities, customcapabilities, defaultprofile, is_it_meetingroom,"
			+ " meeting_room_moderator, created_by, meeting_session_pin, nomoderator, jwm_email_enable_disable FROM CM_VIDEOCONFERENCE WHERE tinyurl = ? ";


	/**
	 * tdiff loses its colon and is cast to SIGNED, which SQLite maps to NUMERIC affinity, so
	 * '+05:30' becomes 530 and '-03:00' becomes -300, and zones sort by offset.
	 */
	public static String QUERY_CM_TIMEZONE_LIST_SELECT = "SELECT tid,tdiff,tstates,tname "
			+ "FROM CM_TIMEZONENAMES ORDER BY cast(replace(tdiff, ':', '') AS SIGNED)";
	public static String QUERY_CM_TIMEZONE_SELECT = "SELECT tid, tdiff, tstates FROM CM_TIMEZONENAMES WHERE tname = ? ";
	/**
	 * Looks up a zone by its tid.
	 */
	public static String QUERY_CM_TIMEZONE_SELECT_ALL = "SELECT tname, tdiff, tstates FROM CM_TIMEZONENAMES WHERE tid = ? ";
	/**
	 * Finds the tid for a states text and offset pair.
	 */
	public static String QUERY_CM_TIMEZONE_SELECT_ID = "SELECT tid FROM CM_TIMEZONENAMES WHERE tstates = ?  AND tdiff = ? ";
	/**
	 * Seven binds: date, time and modifier for the first half, the same three for the second half,
	 * then a modifier for now. The halves join into 'YYYY-MM-DD HH:MM:SS' text, which compares
	 * with now in time order because the format is fixed. valid is 1 when the given moment is not
	 * earlier and 0 when it is.
	 */
	public static String QUERY_FOR_CHECKING_VALID_DATETIME = "SELECT date((? || ' ' || ?), ?) || ' ' || time((? || ' ' || ?), ?) >=  datetime(strftime('%Y-%m-%d %H:%M:%S','now'),?) as valid";
	public static String QUERY_SELECT_CM_MEDIATYPE = "SELECT sessionmode FROM CM_VIDEOCONFERENCE WHERE sid = ? ";
	/**
	 * Joins session messages to contacts by sender. A sender with no contact row has NULL
	 * isdeleted and fails isdeleted = 0, so that message is dropped. rolename is 'Moderator' for
	 * msgtype 60, 'Remote User' for 251 and NULL for the other listed types. Binds sid, then the
	 * id twice.
	 */
	public static String QUERY_SELECT_CM_SESSION_DETAILS = " select ws.*,sc.* " +
			", smsgid,datetime(chatdate, 'localtime') as localdatetime, archiveid, (CASE WHEN msgtype = 60 " +
			"THEN 'Moderator' WHEN msgtype = 251 THEN 'Remote User' END) rolename , ws.role, " +
			"msgtype, type, msg, fromuser, firstname, lastname, extension, emailid, pic_link  from" +
			" WS_UCC_STREAMCHAT_MESSAGES ws left join STREAM_CONTACTS sc on fromuser = buddyid " +
			" where ws.sid=? and (smsgid = ? or commentvia = ?) and isdeleted = 0  " +
			"and msgtype in (60, 251, 252, 220, 221, 222, 223, 224, 225) order by smsgid";
	public static String QUERY_SELECT_CM_SESSION_INFORMATION = "SELECT * FROM CM_VIDEOCONFERENCE WHERE sid = ? ";

	// Name change
	public static String QUERY_RECENT_TEAM_NAME_UPDATE = "UPDATE WS_UCC_RECENTCHATS set tname = ?" +
			" WHERE chatid = ?";
    //Message pending delete
    public static String QUERY_CHATHISTORY_CHAT_DELETE="DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ?" +
            " and sent_status = 0 AND type = 0 AND cid = ? AND direct = 0 ";
    /**
     * With a bound argument, IN (?) matches one cid; direct = 0 limits deletion to those rows.
     */
    public static String QUERY_CHATHISTORY_CHAT_DELETE_ALL_PENDING_MSG = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES " +
            "WHERE sent_status = 0 AND type = 0 AND cid IN (?) AND direct = 0 ";

	// Favourites
	public static String QUERY_FAVOURITES_ALTER = "ALTER TABLE FAVOURITES ADD COLUMN fav_file_Status tinyint(4) NOT NULL DEFAULT '0'";
	/**
	 * Eighteen columns and eighteen bound markers, including fav_file_Status, which
	 * QUERY_FAVOURITES_ALTER adds.
	 */
	public static String QUERY_FAVOURITES_INFO_INSERT = "INSERT OR REPLACE INTO " +
			"FAVOURITES(hash, name, content_type, owner,  ownerWSName, share," +
			" accesstype, sblock, customerfileid, correctTime, last_modified, sync, bytes, parentpath, createdby, sharebyme, sharetome, fav_file_Status) "
            + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
	public static String QUERY_FAVOURITES_DELETE_ALL = "DELETE FROM FAVOURITES";
	public static String QUERY_FAVOURITES_INFO_SELECT = "SELECT * FROM FAVOURITES";
	public static String QUERY_FAVOURITES_RENAME = "UPDATE FAVOURITES SET name = ? WHERE customerfileid = ? ";
	/**
	 * Same one-value rule for IN (?) as the other multi-id deletes.
	 */
	public static String QUERY_FAVOURITES_DELETE_MULTIPLE = "DELETE FROM FAVOURITES WHERE customerfileid IN (?)";

	//Device VS Device query

	public static String QUERY_UCC_BVB_USER_SELECT = "SELECT *,  datetime(chatdate, 'localtime') as localdatetime"
			+ " , date(datetime(chatdate, 'localtime')) as newdate FROM "
			+ "(SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND (msgtype = 40 OR msgtype = 41) AND (sent_status = 1 OR type == 1) ORDER BY smsgid DESC LIMIT 0, ? ) tab order by smsgid";
	/**
	 * Messages of one stream with msgtype 60.
	 */
	public static String QUERY_UCC_GROUP_CHAT_WITH_SID = "SELECT * FROM WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? AND msgtype = 60";

	//Rich UI
	public static String QUERY_WS_UCC_RECENTCHATS_SELECT = "SELECT * FROM "+StreamsQuery.TABLE_MESSAGES+" WHERE smsgid = ?";
	/**
	 * Adds displayfilename with an empty-string default to existing recordings.
	 */
	public static String QUERY_ALTER_TABLE_CALLRECORDINGS_INFO = "ALTER TABLE CALLRECORDINGS_INFO ADD COLUMN displayfilename varchar(256) NOT NULL DEFAULT ''";

	/**
	 * The team table name comes from ContactsQuery; ten quoted markers follow the column list.
	 */
	public static String QUERY_STREAM_TEAMS_INSERT = "INSERT OR REPLACE INTO "+ContactsQuery.TABLE_STREAM_TEAMS+" (sid,tname,grouptype,teamstreamtype,accessibility,contributor,hideteammembers,description,sitename,mode_of_join) VALUES('?', '?', '?', '?', '?', '?', '?', '?', '?', '?')";
	/**
	 * Four quoted markers: sid, agentid, isowner, privilege.
	 */
	public static String QUERY_STREAM_TEAM_MEMBERS_INSERT="INSERT OR REPLACE INTO "+ContactsQuery.TABLE_STREAM_TEAM_MEMBERS+" (sid,agentid,isowner,privilege) VALUES('?', '?', '?', '?')";

	//Pending msg
	public static String QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE_PENDING = "UPDATE WS_UCC_RECENTCHATS SET unreadcount = ? WHERE chatid = ? AND smsgid > ?";

	//Like insert
	public static String QUERY_STREAM_LIKES_INSERT = "INSERT OR REPLACE INTO "+StreamsQuery.STREAM_LIKES+" (sid, smsgid, agentid , chattime, status) VALUES ('?', '?', '?', '?', '?') ";
	/**
	 * Adds two counts: unread messages in the stream after the bound smsgid that the user did not
	 * send, and likes after it that the user did not make. UNION ALL keeps both rows even when
	 * equal; with UNION, counts 3 and 3 would merge into one row and give 3 instead of 6. Six
	 * binds: sid, smsgid and user, then the same three again.
	 */
	public static String QUERY_LIKE_UNLIKE_UNREADCOUNT = "SELECT  sum(count) as unreadcount from "+
					"(SELECT count(*) count from WS_UCC_STREAMCHAT_MESSAGES WHERE " +
					"sid = ? AND smsgid > ? AND read_status = 0 AND fromuser != ? union all " +
					"SELECT count(*) from  "+StreamsQuery.STREAM_LIKES+" " +
					"WHERE sid = ? AND smsgid > ? AND agentid != ? )";

	//Pending msg unread msg count update
	public static String QUERY_RECENTCHATS_UNREADMSG_COUNT_UPDATE_READ_IN_PENDING = "UPDATE WS_UCC_RECENTCHATS SET " +
			"unreadcount = 0 WHERE chatid = ? AND smsgid <= ? ";

	/**
	 * Every like row stored for one smsgid.
	 */
	public static String QUERY_STREAM_LIKES_WITH_SMSGID="SELECT * FROM "+StreamsQuery.STREAM_LIKES+" WHERE smsgid = ? ";

    //ConnectMe Sqlite DB queries.
	public static String QUERY_CREATE_TABLE_CONNECTEME_RECORDINGS= "CREATE TABLE IF NOT EXISTS CONNECTME_RECORDINGS_INFO(customerfileid int NOT NULL default 0 PRIMARY KEY, "
					+ "filename varchar(100) NOT NULL DEFAULT '', parentfilepath varchar(256) NOT NULL DEFAULT '', filepath varchar(256) NOT NULL DEFAULT '', content_type varchar(50) NOT NULL DEFAULT '', "
					+ "ownername varchar(100) NOT NULL DEFAULT '', owner int NOT NULL DEFAULT 0, createdby varchar(128) NOT NULL DEFAULT '', "
					+ "last_modified datetime NOT NULL DEFAULT '0000-00-00 00:00:00', starttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', "
					+ "endtime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', duration int NOT NULL DEFAULT 0, "
					+ "size float NOT NULL DEFAULT 0, sessiontype int NOT NULL DEFAULT 0, mediatype int NOT NULL DEFAULT 0, type int NOT NULL DEFAULT 0,uid  varchar(100) not null default '', "
					+ "requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', inprogress int NOT NULL DEFAULT 0)";
	/**
	 * Recordings under one parent path, by filename descending, with start and end shifted to
	 * local time.
	 */
	public static String QUERY_CONNECTME_RECORDINGS_LIST_FROM_SQLITE = "SELECT customerfileid,filepath, parentfilepath, filename, ownername, createdby, last_modified, size, content_type, "
			+ "type, mediatype, sessiontype, datetime(starttime, 'localtime') as starttime, datetime(endtime, 'localtime') as endtime, duration, owner, inprogress"
			+ " FROM CONNECTME_RECORDINGS_INFO where parentfilepath = ? ORDER BY filename DESC ";
	public static String QUERY_CONNECTME_RECORDINGS_DELETE_ALL = "DELETE FROM CONNECTME_RECORDINGS_INFO";
	/**
	 * Clears only the recordings under the bound parent path.
	 */
	public static String QUERY_CONNECTME_RECORDINGS_DELETE_SELECTED = "DELETE FROM CONNECTME_RECORDINGS_INFO where parentfilepath = ?";

	// To get the unread count for the connectme chats.
	public static String QUERY_UCC_CONNECTME_CHAT_UN_READ_COUNT = "SELECT count(*) as unreadcount from WS_UCC_STREAMCHAT_MESSAGES WHERE sid = ? " +
			"AND msgtype = 220 AND type = 1 AND read_status = 0 AND commentvia = ?";

	/**
	 * Marks every message with the bound sid and commentvia as read.
	 */
	public static String QUERY_UCC_CONNECTME_CHAT_UPDATE_READ_STATUS_QUERY = "UPDATE WS_UCC_STREAMCHAT_MESSAGES set read_status = 1 " +
			"WHERE sid = ?  AND commentvia = ?";

	/**
	 * Each CM_VIDEOCONFERENCE alter adds a column that the session selects name, so the selects
	 * fail on a table that lacks any of them.
	 */
	public static String QUERY_CM_VIDEOCONFERENCE_ALTER_MFA = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN mfastatus tinyint(4) NOT NULL DEFAULT '0'";
	public static String QUERY_CM_VIDEOCONFERENCE_ALTER_NCC = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN chimestatus tinyint(4) NOT NULL DEFAULT '0'";
	public static String QUERY_CM_VIDEOCONFERENCE_ALTER_LPC = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN participantcap tinyint(4) NOT NULL DEFAULT '0'";
    /**
     * Existing imported contacts get contactype 1.
     */
    public static String  QUERY_IMPORTED_CONTACTS_ALTER_ADD_COLUMN_CONTACTTYPE = "ALTER TABLE WS_UCC_OUTLOOKCONTACTS ADD COLUMN contactype tinyint(4) NOT NULL DEFAULT '1'";


	/**
	 * The composite key (agentid, code) makes a replace for the same pair overwrite the row.
	 */
	public static String FAX_USERS_CREATE = "CREATE TABLE IF NOT EXISTS FAXUSERS (agentid varchar(50) DEFAULT NULL,code int(11) NOT NULL DEFAULT '0',siteid int(11) NOT NULL DEFAULT '0',"+
											"privilege tinyint(4) NOT NULL DEFAULT '0',created_on timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',uid varchar(100) NOT NULL DEFAULT ''," +
											"requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00',PRIMARY KEY (agentid,code))";

	/**
	 * uid is NOT NULL with no default, so every insert must supply it, as QUERY_FAXGROUP_UPDATE
	 * does.
	 */
	public static String FAX_GROUPS_CREATE = "CREATE TABLE IF NOT EXISTS FAXGROUPS (code int(11) NOT NULL DEFAULT '0',title varchar(20) DEFAULT NULL,siteid int(11) NOT NULL DEFAULT '0',mailid varchar(30) DEFAULT NULL,"+
			 								 "retries int(11) NOT NULL DEFAULT '0',timezone int(11) NOT NULL DEFAULT '0',callerid varchar(64) DEFAULT NULL,createdon timestamp NOT NULL DEFAULT '0000-00-00 00:00:00',uid varchar(100) NOT NULL," +
			 								 "requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00' ,PRIMARY KEY (code))";

	/**
	 * faxnumber is the key, so QUERY_SMARTFAX_INSERT for an existing number replaces that profile.
	 */
	public static String QUERY_SMARTFAX_CREATE = "CREATE TABLE IF NOT EXISTS SMARTFAX  ( siteid int(11) DEFAULT NULL, firstname varchar(50) NOT NULL DEFAULT '', lastname varchar(50) NOT NULL DEFAULT '', faxemail varchar(50) NOT NULL DEFAULT '', faxnumber varchar(50) DEFAULT NULL, "
			  										   + "moderator varchar(100) NOT NULL DEFAULT '', sendnotify int(11) NOT NULL DEFAULT '0' ,uid varchar(100) NOT NULL,requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', PRIMARY KEY (faxnumber) )";

	/**
	 * The first half builds one synthetic row, group_code 0 with a literal title, left-joined to
	 * the newest personal fax so it exists even with no faxes. The second half joins each fax
	 * group to the fax with that group's latest faxdate, and GROUP BY code keeps one row when two
	 * share it. Ordering by code puts code 0 ahead of positive codes.
	 */
	public static String QUERY_FAXGROUP_LIST_WITH_PERSONAL="select group_code,title,faxfile,size,status_code,type,datetime(faxdate, 'localtime') as  faxdate  " +
			"from (select fg.group_code,fg.title,faxfile,size,status_code,type,faxdate  from (select 0 as group_code,'My Presonal Fax' as title)fg " +
			"left join FAXES fx  on  fg.group_code=fx.group_code where  fg.group_code=0 order by  faxdate desc limit 1)pfx " +
			"union select code,title,faxfile,size,status_code,type,datetime(faxdate, 'localtime') as faxdate from FAXGROUPS fg left join (select fx.group_code,fx.faxfile,fx.size,fx.status_code, "+
			"fx.type,fx.faxdate from FAXES fx inner join "+
			"(select group_code,max(faxdate) as fxdate   from FAXES group by group_code)t1 on t1.group_code=fx.group_code and  t1.fxdate=fx.faxdate)fxs   " +
			"on fg.code=fxs.group_code  group by code order by code,faxdate desc";

	/**
	 * Same per-group latest-fax join, without the synthetic personal row.
	 */
	public static String QUERY_FAXGROUP_LIST_WITHOUT_PERSONAL = "select code as group_code,title,faxfile,size,status_code,type,datetime(faxdate, 'localtime') as faxdate from FAXGROUPS fg "+
																"left join (select fx.group_code,fx.faxfile,fx.size,fx.status_code,fx.type,fx.faxdate from FAXES fx inner join"+
																" (select group_code,max(faxdate) as fxdate  from FAXES group by group_code)t1 on t1.group_code=fx.group_code "+
																"and  t1.fxdate=fx.faxdate)fxs  on fg.code=fxs.group_code  group by fg.code order by group_code,faxdate desc";

	public static String QUERY_FAXPROFILE_SELECT="SELECT firstname, lastname FROM SMARTFAX";

	/**
	 * INSERT OR REPLACE rewrites the whole row, so retries, timezone, callerid and the other
	 * unlisted columns go back to their defaults.
	 */
	public static String QUERY_FAXGROUP_UPDATE = "INSERT OR REPLACE INTO FAXGROUPS ( code, title, siteid, uid) VALUES ('?', '?', '?', '?') ";

	/**
	 * Five quoted markers: agentid, code, siteid, privilege, uid.
	 */
	public static String QUERY_FAXUSERS_UPDATE = "INSERT OR REPLACE INTO FAXUSERS ( agentid, code, siteid, privilege, uid) VALUES ('?', '?', '?', '?', '?') ";

	/**
	 * Group rows and their user rows are removed by code in separate statements.
	 */
	public static String QUERY_FAXGROUP_DELETE = "DELETE FROM FAXGROUPS where code = ?";

	public static String QUERY_FAXUSERS_DELETE = "DELETE FROM FAXUSERS where code = ?";
	/**
	 * These FAXES alters add columns that QUERY_INSERT_FAX_DETAILS writes; each must run only
	 * while its column is missing.
	 */
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_STATUS = "ALTER TABLE FAXES ADD COLUMN status varchar(25) NOT NULL DEFAULT '' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_STATUS_CODE = "ALTER TABLE FAXES ADD COLUMN status_code tinyint(4) NOT NULL DEFAULT '0' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_GRPCODE = "ALTER TABLE FAXES ADD COLUMN group_code int(11) NOT NULL DEFAULT '0' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_RESOLUTION = "ALTER TABLE FAXES ADD COLUMN resolution varchar(25) NOT NULL DEFAULT '' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_RETRY_COUNT = "ALTER TABLE FAXES ADD COLUMN retry_count tinyint(4) NOT NULL DEFAULT '0' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_SENT_PAGES = "ALTER TABLE FAXES ADD COLUMN sent_pages int(11) NOT NULL DEFAULT '0' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_TRANMISSONRATE = "ALTER TABLE FAXES ADD COLUMN transmissonrate varchar(25) NOT NULL DEFAULT '' ";
	public static String QUERY_ALTER_FAXES_COLUMN_FAX_GROUP_NAME="ALTER TABLE FAXES ADD COLUMN groupname varchar(20) DEFAULT '' ";
	/**
	 * Faxes of one group, newest first.
	 */
	public static String QUERY_FAX_LIST_SELECTED_GROUP = "SELECT * FROM FAXES WHERE group_code = ? ORDER BY faxdate DESC";
	/**
	 * The column set mirrors the FAXES columns plus SB_FAXES bookkeeping fields; faxdate defaults
	 * to CURRENT_TIMESTAMP, which is UTC.
	 */
	public static String QUERY_SB_FAXES_CREATE = "CREATE TABLE IF NOT EXISTS SB_FAXES ( "+
													"groupname varchar(20) NOT NULL DEFAULT '', type int(11) NOT NULL DEFAULT '0', faxid int(11) NOT NULL DEFAULT '0', "+
	 											    "faxfile varchar(100) NOT NULL DEFAULT '', pages tinyint(4) NOT NULL DEFAULT '0', "+
											    	"fromDID varchar(20) NOT NULL DEFAULT '', toDID varchar(20) NOT NULL DEFAULT '', size int(11) NOT NULL DEFAULT '0', "+
												    "email varchar(100) NOT NULL DEFAULT '', faxdate timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, timestamp varchar(25) NOT NULL DEFAULT '', "+
												    "pdf_physical_ref_id bigint(20) NOT NULL DEFAULT '0', uid varchar(100) NOT NULL DEFAULT '', requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', "+
												    "id INTEGER , archiveid int(11) NOT NULL DEFAULT '0', username varchar(100) NOT NULL DEFAULT '0', sid bigint(20) NOT NULL DEFAULT '0', "+
												    "group_code int(11) NOT NULL DEFAULT '0', resolution varchar(25) NOT NULL DEFAULT '', status varchar(25) NOT NULL DEFAULT '', "+
												    "status_code tinyint(4) NOT NULL DEFAULT '0', retry_count tinyint(4) NOT NULL DEFAULT '0', sent_pages int(11) NOT NULL DEFAULT '0', "+
												    "transmissonrate varchar(25) NOT NULL DEFAULT '', "+
											        "PRIMARY KEY (id))";

	/**
	 * Six quoted markers in column order.
	 */
	public  static String QUERY_SMARTFAX_INSERT = "INSERT OR REPLACE INTO SMARTFAX "+
												  "( siteid , firstname , lastname , faxemail , "+
												  "faxnumber , moderator) "+
												  "VALUES ('?', '?', '?', '?', '?', '?')";
	public static String QUERY_SMARTFAX_DELETE_ALL="DELETE FROM SMARTFAX";

	/**
	 * Removes every recent with recent_type 5.
	 */
	public static String QUERY_UCC_RECENTCHATS_FAX_DELETE = "DELETE FROM WS_UCC_RECENTCHATS WHERE recent_type = 5";

	/**
	 * GROUP BY gives one row per group_code, with bare columns from one of its rows, and then
	 * orders those rows by faxdate.
	 */
	public static String QUERY_FAX_LIST_SELECTED_RECENT_BYGROUP = "SELECT * FROM FAXES group by group_code ORDER BY faxdate";

	/**
	 * Keeps only the contacts of the bound siteid.
	 */
	public static String QUERY_OTHER_STREAM_CONTACTS_DELETE_ALL = "DELETE FROM "+ContactsQuery.TABLE_STREAM_CONTACTS+" WHERE siteid !=?";

	public static String QUERY_ALTER_ULMLOGGEDINAGENTS_COLUMN_COMMENT= "ALTER TABLE ULMLOGGEDINAGENTS ADD COLUMN comment varchar(100) DEFAULT '' ";

	/**
	 * A numeric id keys each comment.
	 */
	public static String ULM_UNAVAILABLE_COMMENTS_CREATE = "CREATE TABLE IF NOT EXISTS ulm_unavailable_comments (id int(11) NOT NULL ,"
													     + "comment varchar(100) NOT NULL, PRIMARY KEY (id)) ";
	/**
	 * IN (?) takes one bound id; several need a substituted list.
	 */
	public static String ULM_UNAVAILABLE_COMMENTS_DELETE = "DELETE FROM ulm_unavailable_comments WHERE id IN (?) ";
	public static String QUERY_ULM_UNAVAILABLE_COMMENTS_LIST="SELECT * FROM ulm_unavailable_comments order by id";
	/**
	 * Agents in active queues whose comment is non-empty.
	 */
	public static String QUERY_ULM_VIEW_LOGGEDINAGENTS_STATUS="SELECT agentname, comment FROM ULMLOGGEDINAGENTS la, ULMQUEUES q WHERE la.tname = q.tname AND q.isactive = 1 AND comment != ''";

	public static String QUERY_ALTER_TABLE_UCC_RECENTS_CNAME_COLUMN = "ALTER TABLE WS_UCC_RECENTCHATS "+"ADD COLUMN park_display_data varchar(256) NOT NULL DEFAULT ''";

	/**
	 * waitingRoomEnableDisable is added nullable with default 0.
	 */
	public static String QUERY_CM_SESSIONS_WAITROOM_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN waitingRoomEnableDisable INTEGER default 0";
	public static String QUERY_CM_SESSIONS_SPEAKER_CAP_DEF_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN speakercapabilities varchar(128) NOT NULL DEFAULT ''";
	public static String QUERY_CM_SESSIONS_AUDIENCE_CAP_DEF_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN audiencecapabilities varchar(128) NOT NULL DEFAULT ''";
	public static String QUERY_CM_SESSIONS_CUSTOM_CAP_DEF_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN customcapabilities varchar(128) NOT NULL DEFAULT ''";

	public static String QUERY_CM_SESSIONS_DEFAULT_PROFILE_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN defaultprofile INTEGER default 0";

    /**
     * Needed before the stream inserts that write private_id.
     */
    public static String QUERY_ALTER_PRIVATE_ID = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN private_id varchar(256) NOT NULL DEFAULT ''";
    public static String QUERY_CALL_RECORDING_FORMAT_COLUMN = "ALTER TABLE CALLRECORDINGS_INFO ADD COLUMN rec_format tinyint(1) NOT NULL DEFAULT '0'";

	/**
	 * Needed before the stream inserts that write sup_mode.
	 */
	public static String QUERY_CM_SESSIONS_SUP_MODE = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN sup_mode int(4) NOT NULL DEFAULT 0";

	public static String QUERY_CM_SESSIONS_IS_MEETING_ROOM = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN is_it_meetingroom tinyint(4) DEFAULT '0'";
	public static String QUERY_CM_SESSIONS_MEETING_ROOM_MODERATOR = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN meeting_room_moderator varchar(128) NOT NULL DEFAULT ''";
	public static String QUERY_CM_SESSIONS_CREATED_BY = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN created_by varchar(128) NOT NULL DEFAULT ''";
	public static String QUERY_CM_SESSIONS_MEETING_ROOM_SESSION_PIN = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN meeting_session_pin varchar(128) NOT NULL DEFAULT ''";
	public static String QUERY_CM_SESSIONS_NO_MODERATOR_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN nomoderator tinyint(2) DEFAULT 0";
	public static String QUERY_CM_SESSIONS_JWM_EMAIL_OPTION_ALTER = "ALTER TABLE CM_VIDEOCONFERENCE ADD COLUMN jwm_email_enable_disable tinyint(2) DEFAULT 0";
	/**
	 * The quoted marker takes the hash as text.
	 */
	public static String QUERY_SELECT_SMARTBOX_FOLDER_DETAILS = "SELECT * FROM SMARTBOX_FILES_INFO WHERE hash='?'";

    /**
     * UNIQUE(code, agentid) makes INSERT OR REPLACE overwrite a member row. Because the insert
     * leaves out isdeleted and id, the replacement gets isdeleted 0 and a new id.
     */
    public static String QUERY_SMS_GROUPS_MEMBERS_CREATE = "CREATE TABLE IF NOT EXISTS SMS_GROUP_MEMBERS (id integer NOT NULL primary key AUTOINCREMENT, " +
            "agentid varchar(50) NOT NULL DEFAULT '', code int(11) NOT NULL DEFAULT '0',title varchar(20) DEFAULT NULL, " +
            "siteid int(11) NOT NULL DEFAULT '0', mailid varchar(30) DEFAULT NULL, allow_did_edit tinyint(4) NOT NULL DEFAULT '1', isdeleted tinyint(4) NOT NULL DEFAULT '0', UNIQUE(code, agentid))";

    public static String QUERY_SMS_GROUPS_MEMBERS_INSERT = "INSERT OR REPLACE INTO " +
            "SMS_GROUP_MEMBERS (agentid, code, title, siteid, mailid, allow_did_edit) " +
            "VALUES ('?', '?', '?', '?', '?', '?') ";

    /**
     * code is a quoted marker, while agentid IN (?) takes a list written in as text with its own
     * quotes, such as 'a','b'.
     */
    public static String QUERY_SMS_GROUP_MEMBERS_DELETE = "DELETE FROM SMS_GROUP_MEMBERS " +
            "WHERE code='?' and agentid in (?) ";

    /**
     * For each group, collects its numbers as comma-separated 'number&is_primary' pairs, such as
     * '4455&1,6677&0', along with its unread total. The subquery takes the group code as the text
     * of chatid before the phone number: chatid '124455' with phnumber '4455' gives INSTR 3 and
     * code '12'. If the number is absent, INSTR is 0, SUBSTR returns '' and no group matches, so
     * coalesce reports 0.
     */
    public static String QUERY_SMS_GROUPS_SELECT = "SELECT gm.code, gm.title, gm.siteid, gm.allow_did_edit," +
            "GROUP_CONCAT(DISTINCT(gn.phnumber || '&' || is_primary)) as phonenumbers, " +
            " coalesce(b.unreadcount, 0) as unreadcount FROM (select DISTINCT code,title,siteid,allow_did_edit from SMS_GROUP_MEMBERS) AS gm " +
            " INNER JOIN SMS_GROUP_NUMBERS AS gn ON gm.code=gn.code" +
            " LEFT JOIN (SELECT SUBSTR(chatid, 1,INSTR(chatid,phnumber)-1) group_code, sum(unreadcount) AS unreadcount FROM WS_UCC_RECENTCHATS" +
    " WHERE filtertype = 6 AND msgtype in (50, 51, 52) GROUP BY 1) AS b ON b.group_code= gm.code group by gm.code " +
            "ORDER BY gm.code";

    /**
     * UNIQUE(phnumber) keeps each number in one group; inserting it under another code replaces
     * the old row.
     */
    public static String QUERY_SMS_GROUPS_NUMBERS_CREATE = "CREATE TABLE IF NOT EXISTS SMS_GROUP_NUMBERS (id integer NOT NULL primary key AUTOINCREMENT, " +
            "code int(11) NOT NULL DEFAULT '0', siteid int(11) NOT NULL DEFAULT '0', phnumber varchar(20) NOT NULL DEFAULT '0',  is_primary tinyint(4) NOT NULL DEFAULT '0', UNIQUE(phnumber))";

    /**
     * Four quoted markers: code, siteid, phnumber, is_primary.
     */
    public static String QUERY_SMS_GROUPS_NUMBERS_INSERT = "INSERT OR REPLACE INTO " +
            "SMS_GROUP_NUMBERS (code, siteid, phnumber, is_primary) " +
            "VALUES ('?', '?', '?', '?') ";

    /**
     * code is quoted text, and the phnumber list replaces the IN marker as text.
     */
    public static String QUERY_SMS_GROUP_NUMBERS_DELETE = "DELETE FROM SMS_GROUP_NUMBERS " +
            "WHERE code='?' and phnumber in (?) ";

	/**
	 * Run after QUERY_SMS_GROUP_NUMBERS_RESET_PRIMARY, so each group ends with a single number
	 * marked primary.
	 */
	public static String QUERY_SMS_GROUP_NUMBERS_UPDATE_PRIMARY = "UPDATE SMS_GROUP_NUMBERS " +
			"SET is_primary='1' WHERE code='?' AND phnumber='?'";

	public static String QUERY_SMS_GROUP_NUMBERS_RESET_PRIMARY = "UPDATE SMS_GROUP_NUMBERS " +
			"SET is_primary='0' WHERE code='?' and is_primary='1'";

    /**
     * Multiple codes need the marker replaced with a list; the member rows are cleared by the
     * statement below.
     */
    public static String QUERY_SMS_GROUP_DELETE_FROM_NUMBERS = "DELETE FROM SMS_GROUP_NUMBERS WHERE code in (?)";

    public static String QUERY_SMS_GROUP_DELETE_FROM_MEMBERS = "DELETE FROM SMS_GROUP_MEMBERS WHERE code in (?)";

    /**
     * The first bound value is the group code, matched as chatid = code || phnumber, so code '12'
     * and number 4455 give '124455'. The lone $ must be replaced, possibly with empty text, before
     * execution. The inner query finds each thread's latest chatdate, the outer join picks that
     * row, and the last bind is the row limit.
     */
    public static String QUERY_SELECT_SMSGROUP_RECENT_CHATS = "SELECT ws.smsgid, ws.chatid, ws.tname, ws.fromuser," +
            " ws.msg, ws.chatdate, ws.type, sum(ws.unreadcount) as unreadcount, ws.msgtype, datetime(ws.chatdate, 'localtime') as localdatetime," +
            " ws.direct, ws.phnumber FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT chatid, max(chatdate) chatdate FROM WS_UCC_RECENTCHATS WHERE filtertype = 6 AND msgtype in (50, 51, 52)" +
			" AND chatid = (? || CAST(phnumber AS TEXT)) $ group by chatid)tab " +
            "where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate  group by ws.chatid order by datetime(ws.chatdate) desc LIMIT ?";

    /**
     * Finds the numbers through SMS_GROUP_NUMBERS, so it must run before
     * QUERY_SMS_GROUP_DELETE_FROM_NUMBERS removes them, or nothing is deleted.
     */
    public static String QUERY_SMS_GROUP_DELETE_CHAT_BASED_CODE = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE fromuser " +
            "in (SELECT DISTINCT(phnumber) FROM SMS_GROUP_NUMBERS WHERE code in(?))";

    /**
     * Deletes the chats of numbers given as a substituted list.
     */
    public static String QUERY_SMS_GROUP_DELETE_CHAT_BASED_NUMBERS = "DELETE FROM WS_UCC_STREAMCHAT_MESSAGES WHERE fromuser " +
            "in (?)";

    /**
     * Same 'number&is_primary' list as the group select, for one bound code.
     */
    public static String QUERY_SMS_GROUP_NUMBER_LIST_SELECT = "SELECT gm.allow_did_edit, GROUP_CONCAT(DISTINCT(gn.phnumber || '&' || gn.is_primary)) " +
            "as phonenumbers FROM SMS_GROUP_MEMBERS  AS gm INNER JOIN SMS_GROUP_NUMBERS As gn ON gm.code=gn.code WHERE gn.code=?";

    /**
     * Starts from every active queue and left-joins its non-ACD and ACD privileges, so a queue
     * with neither still yields a row of empty names and '0:0:0:0' modes. The two joins multiply,
     * so two ACD rows and three non-ACD rows give six distinct combinations.
     */
    public static String QUERY_ULM_NONACD_SUPERVISOR_LIST="SELECT coalesce(b.agentname,'') acdname, coalesce(b.tname,'') acdtname , " +
            "coalesce(c.agentid, '') nonacdname, " +
            "coalesce(c.tname,'') nonacdtname, coalesce(b.supervisormodes, '0:0:0:0') acdmodes, " +
            "coalesce(c.supervisormodes, '0:0:0:0') nonacdmodes FROM ULMQUEUES a left join " +
            "(select tname, supervisormodes, agentid from ULMNONACDSUPPRIVINFO) c on c.tname=a.tname " +
            "left join (select tname, supervisormodes, agentname from ULMACDSUPPRIVINFO ) b on b.tname=a.tname WHERE a.isactive=1 group by b.tname, c.tname," +
            " b.agentname, c.agentid";

	/**
	 * Privileges for active queues, one row per agent and queue.
	 */
	public static String QUERY_ULM_ACD_SUPERVISOR_LIST="SELECT agentname, tname, supervisormodes, callpush FROM " +
			"ULMACDSUPPRIVINFO WHERE tname IN (SELECT tname FROM ULMQUEUES WHERE isactive = 1) group by agentname, tname";

    /**
     * The key (agentid, tname) allows one privilege row per agent per queue, and tname defaults to
     * ''.
     */
    public static String QUERY_ULM_CREATE_TABLE_ULMNONACDSUPPRIVINFO = "CREATE TABLE IF NOT EXISTS ULMNONACDSUPPRIVINFO (agentid varchar(128) " +
            "NOT NULL, supervisormodes text NOT NULL, uid varchar(100) NOT NULL DEFAULT '', requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', " +
            "tname varchar(128) NOT NULL DEFAULT '', PRIMARY KEY (agentid,tname))";


    /**
     * uniqueid is the key, so QUERY_ULM_MISSEDCALLS_INSERT replaces a call that is already stored.
     */
    public static String QUERY_ULM_MISSED_CALLS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS ULMMISSEDCALLS (groupstate int NOT NULL DEFAULT '1'," +
            "fromname varchar(128) NOT NULL DEFAULT '',queuename varchar(128) NOT NULL DEFAULT '',uniqueid varchar(64) NOT NULL,status text NOT NULL," +
            "destination text,time varchar(128) NOT NULL DEFAULT '',date datetime(128) NOT NULL DEFAULT '',section text NOT NULL," +
            " uid varchar(100) NOT NULL DEFAULT '',requesttime datetime NOT NULL DEFAULT '0000-00-00 00:00:00', PRIMARY KEY (uniqueid))";

    /**
     * Eight quoted markers in column order.
     */
    public static String QUERY_ULM_MISSEDCALLS_INSERT = "INSERT OR REPLACE INTO " +
            "ULMMISSEDCALLS (uniqueid, fromname, queuename, status, destination, " +
            "time, date, section) VALUES ('?', '?', '?', '?', '?', '?', '?', '?') ";

    /**
     * Changes only the destination of the call with the substituted uniqueid.
     */
    public static String QUERY_ULM_MISSEDCALLS_UPDATE_DESTINATION = "UPDATE ULMMISSEDCALLS " +
            "SET destination='?' WHERE uniqueid='?'";

    public static String QUERY_ALTER_COLUMN_EVUUID_IN_VOICEMAIL = "ALTER TABLE VOICEMAILS ADD COLUMN evuuid varchar(40) NOT NULL DEFAULT ''";
    public static String QUERY_ALTER_COLUMN_GROUPCODE_IN_VOICEMAIL = "ALTER TABLE VOICEMAILS ADD COLUMN vm_code varchar(20) NOT NULL DEFAULT 0";
    public static String QUERY_ALTER_COLUMN_TITLE_IN_VOICEMAIL = "ALTER TABLE VOICEMAILS ADD COLUMN vm_title varchar(20) NOT NULL DEFAULT ''";
    /**
     * vm_transcript_message is the only VOICEMAILS column added as nullable, so it stays NULL
     * until QUERY_VOICEMAIL_UPDATE_TRANSCRIPT_DETAILS sets it.
     */
    public static String QUERY_ALTER_COLUMN_TRANSCRIPT_IN_VOICEMAIL = "ALTER TABLE VOICEMAILS ADD COLUMN vm_transcript_message text DEFAULT NULL";
    //Voice mail transcript
    public static String QUERY_VOICEMAIL_UPDATE_TRANSCRIPT_DETAILS = "update VOICEMAILS SET vm_transcript_message = ? WHERE vmid = ? ";
    /**
     * Returns NULL for a voicemail whose transcript was never written, and no row for an unknown
     * vmid.
     */
    public static String QUERY_VOICEMAIL_TRANSCRIPT_MESSAGE_FROM_DB = "SELECT vm_transcript_message FROM VOICEMAILS WHERE vmid = ?";


}
