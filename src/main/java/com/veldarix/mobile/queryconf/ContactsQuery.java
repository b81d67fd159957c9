/*
 * Holds the SQL strings for the local SQLite database that cover contacts, teams, team members,
 * ACD hunt groups and imported contacts. Every string is built once, when the class is
 * initialized, from the table name fields. Several team queries also embed the colleagues group
 * sid, which is read from APPMediator at that same moment.
 */
package com.veldarix.mobile.queryconf;

import com.veldarix.mobile.helper.APPMediator;

/* ContactsQuery: All contacts SQL queries are defined here, You must add all the
 *  queries  based on the Database Table used in your Implementation */

public class ContactsQuery {

	// Table Names
	public static String TABLE_STREAM_CONTACTS = "STREAM_CONTACTS";
	public static String TABLE_STREAM_TEAMS = "STREAM_TEAMS";
	public static String TABLE_STREAM_TEAM_MEMBERS = "STREAM_TEAM_MEMBERS";

	/**
	 * Each contact gets agentid copied from buddyid. It also gets persistent_monitor, which is 1
	 * when either supervisor privilege table has a row for the contact whose supervisormodes
	 * contains a digit from 1 to 9. For example, '0,2' matches GLOB '*[1-9]*' and gives 1. A
	 * contact with no row in either table gets NULL from both joins, so the CASE falls to 0.
	 */
	public static String SELECT_CONTACTS = "SELECT  *, a.buddyid as agentid, (case when (b.is_supervisor OR c.is_supervisor) then 1 else 0 end) as persistent_monitor " +
			"FROM " + TABLE_STREAM_CONTACTS +
			" as a LEFT JOIN (select agentname, supervisormodes GLOB '*[1-9]*' as is_supervisor from ULMACDSUPPRIVINFO) b ON b.agentname = a.buddyid " +
			"LEFT JOIN (select agentid, supervisormodes GLOB '*[1-9]*' as is_supervisor from ULMNONACDSUPPRIVINFO) c ON c.agentid = a.buddyid " +
			" where a.isdeleted = 0 "; 
	public static final String TABLE_IMPORTED_CONTACTS = "WS_UCC_OUTLOOKCONTACTS";	
	
	/**
	 * Bound in order: new status, then buddyid.
	 */
	public static String UPDATE_STATUS = "UPDATE " + TABLE_STREAM_CONTACTS + " SET status = ? "
			+ " WHERE buddyid =? ";
	
	public static String UPDATE_PENDING_STATUS = "UPDATE " + TABLE_STREAM_CONTACTS + " SET status = '?' "
			+ " WHERE buddyid = '?' ";
	
	/**
	 * The ? is the logged-in user, bound on each run. The coalesce gives privilege 0 when that
	 * user has no member row in the team.
	 */
	public static String SELECT_TEAMS = "SELECT * , (select count(*) FROM " + TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount, coalesce((SELECT privilege FROM STREAM_TEAM_MEMBERS WHERE sid = st.sid and agentid = ?),0) as privilege " +
			" FROM " + TABLE_STREAM_TEAMS+" st WHERE teamstreamtype != 5" +
			" and (mode_of_join = 0 OR teamstreamtype = 3)" +
			" AND is_archived = 0 ORDER BY tname";

	/**
	 * Uses the same columns and single ? as SELECT_TEAMS, but a type 3 team passes only when its
	 * accessibility is not 1, while other types still need mode_of_join 0.
	 */
	public static String SELECT_TEAMS_DISABLE_COMPANY_COLLEAGUES_TEAMS =
			"SELECT * ,(select count(*) FROM "+TABLE_STREAM_TEAM_MEMBERS+" where sid = st.sid) as memberscount, coalesce((SELECT privilege FROM STREAM_TEAM_MEMBERS WHERE sid = st.sid and agentid =  ? " +
			"),0) as privilege  FROM "+TABLE_STREAM_TEAMS+" st WHERE teamstreamtype != 5 " +
			"and " +
			"(case when teamstreamtype!=3 then mode_of_join =0 when teamstreamtype=3 then accessibility!=1 else 1 end) " +
			"AND is_archived = 0  " +
			"ORDER BY tname";

	/**
	 * Two selects are joined by UNION and each has its own ?, so the logged-in user must be bound
	 * twice. The first branch admits type 3 only for the colleagues group sid, and the second
	 * admits type 3 teams whose accessibility is not 1. UNION drops rows that both branches
	 * return, and the final ORDER BY sorts the combined result by tname.
	 */
	public static String SELECT_TEAMS_DISABLE_COMPANY_TEAMS =
			"SELECT * ," +
					"(select count(*) FROM "+TABLE_STREAM_TEAM_MEMBERS+" where sid = st.sid) as memberscount, coalesce((SELECT privilege FROM "+TABLE_STREAM_TEAM_MEMBERS+" WHERE sid = st.sid and agentid =  ?),0) as privilege " +
					"FROM STREAM_TEAMS st " +
					"WHERE teamstreamtype != 5 " +
					"and " +
					"((mode_of_join = 0 and teamstreamtype != 3) " +
					"OR " +
					"(case  when teamstreamtype=3 then sid= "+APPMediator.getInstance().getColleagesGroupSid()+"  else 0 end) ) " +
					"AND is_archived = 0  " +
					"union SELECT * ," +
					"(select count(*) FROM STREAM_TEAM_MEMBERS" +
					" where sid = st.sid) as memberscount, coalesce((SELECT privilege FROM STREAM_TEAM_MEMBERS WHERE sid = st.sid and agentid =  ?),0) as privilege " +
					"FROM STREAM_TEAMS st " +
					"WHERE teamstreamtype != 5 " +
					"and " +
					"((mode_of_join = 0 and teamstreamtype != 3) " +
					"OR " +
					"(case  when teamstreamtype = 3 then accessibility!=1 else 0 end) ) " +
					"AND is_archived = 0  ORDER BY tname";

	/**
	 * The colleagues group sid is read only once, when this class is initialized, and stays fixed
	 * in this string afterwards; the other queries that embed it behave the same way.
	 */
	public static String SELECT_TEAMS_DISABLE_COLLEAGES_GROUPS =
			"SELECT * ,(select count(*) FROM "+TABLE_STREAM_TEAM_MEMBERS+" where sid = st.sid) as memberscount, coalesce((SELECT privilege FROM STREAM_TEAM_MEMBERS WHERE sid = st.sid and agentid =  ?),0) as privilege  FROM "+TABLE_STREAM_TEAMS+" st WHERE teamstreamtype != 5 and (mode_of_join = 0 OR teamstreamtype=3  ) and sid != "+ APPMediator.getInstance().getColleagesGroupSid()+" AND is_archived = 0 ORDER BY tname";

	/**
	 * Returns only sids: type 3 teams with accessibility 1 other than the colleagues group, which
	 * are among the type 3 rows that SELECT_TEAMS_DISABLE_COMPANY_COLLEAGUES_TEAMS leaves out.
	 */
	public static String SELECT_TEAMS_ONLY_COMPANY_AUTOMATIC = "SELECT sid FROM " + TABLE_STREAM_TEAMS + " st WHERE teamstreamtype = 3 and accessibility = 1 and sid != " + APPMediator.getInstance().getColleagesGroupSid()+ "  AND is_archived = 0 ORDER BY tname";

	/**
	 * Unlike the other team lists, this one has no privilege column, takes no parameter and does
	 * not filter on is_archived.
	 */
	public static String SELECT_TEMP_TEAMS = "SELECT * , (select count(*) FROM"+" " + TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount FROM " + TABLE_STREAM_TEAMS+" st WHERE teamstreamtype = 5 ORDER BY tname";

	public static String SELECT_OTHERS_TEAMS = "SELECT * , (select count(*) FROM"+" " + TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount FROM " + TABLE_STREAM_TEAMS + "  st where mode_of_join != 0  ORDER BY tname";

	public static String SELECT_SUPPORT_TEAMS = "SELECT * , (select count(*) FROM"+" " + TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount FROM " + TABLE_STREAM_TEAMS + "  st where issupportteam = 1";

	public static final String TABLE_STREAMS_ACD_HUNT_GROUPS = "STREAMS_ACD_HUNT_GROUPS";

	public static String SELECT_STREAMS_ACD_HUNT_GROUPS = "SELECT * FROM "+TABLE_STREAMS_ACD_HUNT_GROUPS+" ORDER BY title"; 

	public static String INSERT_STREAMS_ACD_HUNT_GROUPS = " INSERT OR REPLACE INTO "+TABLE_STREAMS_ACD_HUNT_GROUPS+" " 
			+ " (title,grouptype,extension,did) "
			+ " VALUES ('?', '?', '?', '?')";

	public static String DELETE_TREAMS_ACD_HUNT_GROUPS = "DELETE FROM "+TABLE_STREAMS_ACD_HUNT_GROUPS+" WHERE title=?";	
	public static String DELETE_ALL_TREAMS_ACD_HUNT_GROUPS = "DELETE FROM "+TABLE_STREAMS_ACD_HUNT_GROUPS;

	/**
	 * Parameters bind in order grouptype, extension, did, then title. The two variants below leave
	 * out did or extension, so the column they omit keeps its value.
	 */
	public static String UPDATE_TREAMS_ACD_HUNT_GROUPS = "UPDATE "+TABLE_STREAMS_ACD_HUNT_GROUPS+" set grouptype = ? , extension = ? , did = ? WHERE title=?";
	public static String UPDATE_TREAMS_EXTENSION_ACD_HUNT_GROUPS = "UPDATE "+TABLE_STREAMS_ACD_HUNT_GROUPS+" set grouptype = ? , extension = ? WHERE title=?";
	public static String UPDATE_TREAMS_DID_ACD_HUNT_GROUPS = "UPDATE "+TABLE_STREAMS_ACD_HUNT_GROUPS+" set grouptype = ? , did = ? WHERE title=?";

	public static String UPDATE_TEAM_NAME = "UPDATE "+ TABLE_STREAM_TEAMS +" SET tname = ? "
			+ " WHERE sid = ? ";
	
	public static String UPDATE_TEAM_DESCRIPTION = "UPDATE "+ TABLE_STREAM_TEAMS +" SET description = \"?\" "
			+ " WHERE sid = ? ";
	
	public static String DELETE_TEAM = "DELETE FROM " + TABLE_STREAM_TEAMS + " WHERE sid = ? ";
	
	/**
	 * DISTINCT applies to the whole row because * repeats every column, so two member rows with
	 * the same agentid and sid both appear when any other column differs.
	 */
	public static String SELECT_TEAM_MEMBERS = "SELECT DISTINCT agentid, sid, * FROM " + TABLE_STREAM_TEAM_MEMBERS;
	
	public static String SELECT_PARTICULAR_TEAM_MEMBERS = "SELECT DISTINCT agentid FROM " + TABLE_STREAM_TEAM_MEMBERS
			+ " WHERE sid = ?";
	
	public static String SELECT_MEMEBER = "SELECT * FROM " + TABLE_STREAM_TEAM_MEMBERS
			+ "  WHERE sid = ?  AND agentid = ? ";
	
	public static String REMOVE_MEMEBER = "DELETE FROM " + TABLE_STREAM_TEAM_MEMBERS
			+ "  WHERE sid = ?  AND agentid = '?' ";
	
	public static String UPDATE_OWNER = "UPDATE " + TABLE_STREAM_TEAM_MEMBERS + " SET isowner = ? "
			+ " WHERE sid = ?  AND agentid = '?' ";
	
	public static String UPDATE_READ_ONLY_USER = "UPDATE " + TABLE_STREAM_TEAM_MEMBERS + " set privilege = ? "
			+ " WHERE sid = ?  AND agentid = '?' ";
	
	public static String DELETE_MEMBERS = "DELETE FROM " + TABLE_STREAM_TEAM_MEMBERS + " WHERE sid = ? ";
	

	/**
	 * Puts contact buddyids and team sids that have a picture into one contactid column. UNION
	 * removes duplicates, and rows whose pic_link is NULL drop out because a NULL comparison is
	 * never true.
	 */
	public static String SELECT_IMAGE_NAMES = "SELECT buddyid as contactid FROM " + TABLE_STREAM_CONTACTS
			+ " WHERE pic_link != ''  UNION  SELECT sid as contactid FROM " + TABLE_STREAM_TEAMS
			+ " WHERE pic_link != '' ";
	
	public static String SELECT_TEAMS_MEMBER_COUNT = "SELECT * ,  (select count(*) FROM"+" "
			+ TABLE_STREAM_TEAM_MEMBERS + " where sid = st.sid) as memberscount FROM " + TABLE_STREAM_TEAMS+" st  WHERE groupid = ? ";
	
	public static String QUERY_CONTACTS_GROUPS_MEMBERS = "SELECT * FROM " + TABLE_STREAM_TEAM_MEMBERS+" WHERE sid=?";
	
	/**
	 * Takes six parameters, bound in order teamstreamtype, accessibility, contributor,
	 * hideteammembers, mode_of_join, then sid.
	 */
	public static String UPDATE_TEAM_ATTRIBUTE = "UPDATE " + TABLE_STREAM_TEAMS + " SET "
			+ " teamstreamtype  = ?" + ", "
			+ " accessibility = ? " + ", "
			+ " contributor = ? " + ", "
			+ " hideteammembers = ?" + ", "
			+ " mode_of_join = ? " + " WHERE sid = ? ";

	public static String UPDATE_ISDELETED_USER_IN_CONTACTS = "UPDATE " + TABLE_STREAM_CONTACTS + " SET isdeleted = 1 " + " WHERE buddyid = '?' ";
	
	public static String INSERT_NON_STREAM_USER = " INSERT OR REPLACE INTO " + TABLE_IMPORTED_CONTACTS
			+ "  (uniqueid, uid, contactid, firstname, lastname, emailid, mobilephone,"
			+ " carrierid, groupicon) "
			+ " VALUES ('?', '?', '?', '?', '?', '?', '?', '?', '?')";

	/**
	 * Returns team columns only. A team qualifies when the bound agentid has a member row in it
	 * and either owns it or the team's accessibility is 4.
	 */
	public static String SELECT_TEAMS_WHERE_USER_IS_IN_PART = "SELECT a.* FROM "+ TABLE_STREAM_TEAMS + " a, "+ TABLE_STREAM_TEAM_MEMBERS +" b "
			+ " WHERE a.sid = b.sid AND b.agentid = ? AND (b.isowner=1 OR a.accessibility = 4)";

	public static String UPDATE_MODE_OF_JOIN = "UPDATE " + TABLE_STREAM_TEAMS + " SET "
			+ " mode_of_join = ? " + " WHERE sid = ? ";

	public static String UPDATE_TEAM_ARCHIVE = "UPDATE " + TABLE_STREAM_TEAMS + " SET "
			+ " is_archived = ? " + " WHERE sid = ? ";

	public static String SELECT_BUDDY_DELETED_STATUS = "SELECT isdeleted FROM " + ContactsQuery.TABLE_STREAM_CONTACTS+" WHERE buddyid = ?";

	public static String SELECT_DELETED_USERS = "SELECT sid FROM " + ContactsQuery.TABLE_STREAM_CONTACTS+" WHERE isdeleted = 1";

	public static String SELECT_BUDDY_SID = "SELECT sid FROM " + ContactsQuery.TABLE_STREAM_CONTACTS+" WHERE buddyid = ?";
	
	/**
	 * SQLite refuses ADD COLUMN for a column that already exists, so this string and
	 * QUERY_ALTER_RINGTONE_COLUMN fail when run a second time on the same database.
	 */
	public static String QUERY_ALTER_FAVOURITE_CONTACT_COLUMN = "ALTER TABLE "+TABLE_STREAM_CONTACTS+" ADD COLUMN favorite tinyint(2) DEFAULT 0";
	
	public static String QUERY_UPDATE_FAVOURITE_CONTACT = "UPDATE "+TABLE_STREAM_CONTACTS+" SET favorite = ? WHERE buddyid ='?'";

	public static String QUERY_ALTER_RINGTONE_COLUMN = "ALTER TABLE "+TABLE_STREAM_CONTACTS+" ADD COLUMN ringtone varchar(128) NOT NULL DEFAULT ''";
	
	public static String QUERY_UPDATE_RINGTONE = "UPDATE "+TABLE_STREAM_CONTACTS+" SET ringtone = '?' WHERE buddyid ='?'";
	
	/**
	 * Takes four parameters, one per phone column. A row matches when any of homephone,
	 * mobilephone, officephone or companyphone equals its bound value, and matches sort by
	 * firstname, then lastname.
	 */
	public static String QUERY_FETCH_SPECIFIC_CONTACT = "SELECT * FROM "+TABLE_IMPORTED_CONTACTS+" " +
																"WHERE homephone == ? OR mobilephone == ? OR " +
																"officephone == ? OR companyphone == ? order by firstname, lastname";

	/**
	 * GROUP BY buddyid keeps one row per buddyid even when several deleted rows share it; SQLite
	 * takes the other columns from one row of each group.
	 */
	public static String SELECT_DELETED_CONTACTS = "SELECT  *, buddyid as agentid FROM " + TABLE_STREAM_CONTACTS + " where isdeleted = 1 GROUP BY buddyid";

}
