/*
 * Holds the SQL strings for stream messages, recent chats and archived team lists, built from the
 * table name fields when the class is initialized. The latest-entry selects read the newest
 * message, call or voicemail row for a sid. The two INSERT OR REPLACE strings write rows into the
 * recent chats table.
 */
package com.veldarix.mobile.queryconf;

public class StreamsQuery {
	
	//Table Names
	public static String TABLE_MESSAGES = "WS_UCC_STREAMCHAT_MESSAGES";
	public static String STREAM_LIKES = "STREAM_LIKES";
	public static String TABLE_RECENTS = "WS_UCC_RECENTCHATS";
	public static String TABLE_TEAMS = "STREAM_TEAMS";
	public static String TABLE_STREAM_TEAM_MEMBERS = "STREAM_TEAM_MEMBERS";

	public static String DELETE_RECENTS = "DELETE FROM " + TABLE_RECENTS + " WHERE chatid = ? ";
	
	/**
	 * Unlike DELETE_RECENTS, this keeps rows with msgtype 2, 40 or 41. The values 40 and 41 are
	 * the constant msgtype values that the call and voicemail latest-entry selects give their
	 * rows.
	 */
	public static String DELETE_RECENTS_OF_DELETED_USER = "DELETE FROM " + TABLE_RECENTS + " WHERE chatid = ? " +
			"AND msgtype NOT IN (2, 40, 41)";
	
	public static String DELETE_MESSAGES = "DELETE FROM " + TABLE_MESSAGES + " WHERE sid = ? ";
	
	public static String UPDATE_RECENT_MESSAGE = "UPDATE " + TABLE_RECENTS+ " SET msg = '?', is_edited = ? "
			+ " WHERE smsgid = ? OR shareid = ? ";
	
	public static String UPDATE_MESSAGE = "UPDATE " + TABLE_MESSAGES + " SET msg = '?', is_edited = ?"
			+ " WHERE smsgid = ?  OR shareid = ? ";
	
	public static String UPDATE_EXTRA_MESSAGE = "UPDATE " + TABLE_MESSAGES+" SET extramsg = '?' WHERE commentvia = ? ";
	
	public static String DELETE_MESSAGE = "DELETE FROM " + TABLE_MESSAGES
			+ " WHERE smsgid = ? OR shareid = ? OR commentvia = ?";
	
	/**
	 * The inner select takes the newest message by smsgid and skips msgtype 200 to 300 inclusive,
	 * so 250 is skipped and 199 is kept. The outer select repeats chatdate under the aliases
	 * localdatetime and newdate.
	 */
	public static String QUERY_LATEST_ENTRY_GROUP_CHAT_SELECT = "SELECT *," 
			+ "  chatdate as localdatetime , chatdate as newdate "
			+ " FROM (SELECT * FROM "+TABLE_MESSAGES+ " WHERE sid = ? AND "
			+ " (msgtype < 200 OR msgtype > 300) ORDER BY smsgid DESC LIMIT 1 ) tab order by smsgid";
	
	/**
	 * Each returned row is labelled msgtype 40, and SQLite's 'localtime' modifier converts endtime
	 * from UTC to local time.
	 */
	public static String QUERY_LATEST_ENTRY_CALL_HISTORY_SELECT = "SELECT *, 40 as msgtype,"
			+ " starttime  as localdatetime, "
			+ " starttime  as newdate, connecttime, datetime(endtime, 'localtime')  as endtime"
			+ " FROM WS_UCC_CALLS WHERE sid = ?  "
			+ " ORDER BY id DESC LIMIT 1";
	
	public static String QUERY_LATEST_ENTRY_VM_HISTORY_SELECT = "SELECT sid, 41 as msgtype, vmtime as localdatetime,"
			+ "   vmtime as newdate, "
			+ " datetime(vmtime, 'localtime') as endtime,"
			+ " vmid, from_agentid as fromuser, "
			+ " fromaddress, msgid, agentmsgid, folder, broadcast, mailboxid, status, "
			+ "   datetime, duration,"
			+ " vmFileFlag, size, vmtime, filename, archiveid, uid, "
			+ " requesttime FROM VOICEMAILS WHERE sid = ? "
			+ " ORDER BY id DESC LIMIT 1";
	
	/**
	 * Fifteen columns are paired with fifteen values in listed order; the voicemail and call
	 * variant below writes the first thirteen, leaving out role and phnumber.
	 */
	public static String QUERY_LATEST_ENTRY_RECENTCHATS_UPDARE = "INSERT OR REPLACE INTO "+TABLE_RECENTS+" ( "
			+ "smsgid , " + "chatid, " + "tname , " + "fromuser, "
			+ "msg, "
			+ "chatdate, "
			+ "type, "
			+ "unreadcount, "
			+ "msgtype , "
			+ "recent_type , "
			+ "filtertype , " +
			"extramsg , " +
			"direct , " +
			"role, " +
			"phnumber " + ") VALUES (" 
			+ "'?', " + "'?', " + "'?', "+ "'?', "
			+ "'?', "
			+ "'?', " + "'?', " + "'?', "
			+ "'?', " + "'?', " + "'?', "+ "'?', "
			+ "'?', " + "'?', " + "'?'" 
			+ ") ";
	
	public static String QUERY_LATEST_ENTRY_RECENTCHATS_VM_CALL_INSERT = "INSERT OR REPLACE INTO "+TABLE_RECENTS+"  ("
			+ "smsgid , " + "chatid , " + "tname , " + "fromuser , "
			+ " msg , " + "chatdate , " + "type , "
			+ "unreadcount , " + "msgtype , " + "recent_type , "
			+ "filtertype, " +
			"extramsg , " +
			"direct " +
			")" 
			+ " VALUES " 
			+ "(" + "'?', " + "'?', "
			+ "'?', "+ "'?', " + "'?', " + "'?', "
			+ "'?', " + "'?', "
			+ "'?', " + "'?', " + "'?', "+ "'?', " + "'?'" 
			+ ") ";
	
		/**
		 * A row matches when shareid equals the first bound value or smsgid equals the second.
		 * Results come back in ascending smsgid order, with msgtype 200 to 300 excluded.
		 */
		public static String QUERY_RESHARE_RECENTS_SELECT = "SELECT "
				+ "* "
				+ " FROM (SELECT * FROM "+TABLE_MESSAGES+" WHERE (shareid = ? OR smsgid = ?) AND "
				+ " (msgtype < 200 OR msgtype > 300) ORDER BY smsgid DESC) tab order by smsgid";
		
		public static String DELETE_MESSAGE_FROM_RECENTS = "DELETE FROM "+TABLE_RECENTS+" WHERE chatid = ? AND (smsgid = ? or cid = ?)";
		
		public static String DELETE_VM_CALL_FROM_RECENTS = "DELETE FROM "+TABLE_RECENTS+" WHERE chatid = ?";
		
		/**
		 * Returns the unread count of the newest recent row for chatid by chatdate, or no row when
		 * the chat has none.
		 */
		public static String UNREAD_COUNT_ON_DELETE_MESSAGE_FROM_RECENTS = "SELECT unreadcount FROM "+TABLE_RECENTS+" WHERE chatid = ? ORDER BY chatdate DESC LIMIT 1";
		
		/**
		 * Lists both archived and unarchived teams; rows whose is_archived is NULL or any other
		 * value are left out.
		 */
		public static String SELECT_ARCHIVED_TEAMS = "SELECT * ,  (select count(*)  FROM" + " " + TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount FROM " + TABLE_TEAMS+" st WHERE teamstreamtype != 5 " +
				" AND (mode_of_join = 0 OR teamstreamtype = 3) " +
				" AND (is_archived = 0 OR is_archived = 1) " +
				"ORDER BY tname";

		/**
		 * Every row carries the constant column ispart set to 1. Teams whose mode_of_join is NULL
		 * are excluded as well, because NOT IN yields NULL for them.
		 */
		public static String SELECT_ARCHIVED_HIDDEN_TEAMS = "SELECT * , (select count(*) FROM" + " " + TABLE_STREAM_TEAM_MEMBERS + "  where sid = st.sid) as memberscount, 1 ispart FROM " + TABLE_TEAMS + " st where mode_of_join not in (0,20)  ORDER BY tname";
		
}
