/*
 * Holds the SQLite query strings behind the recent-chats list, its filtered variants, message
 * search and call history. Each chat query follows one pattern. An inner select finds the latest
 * chatdate per chatid, and the outer select joins WS_UCC_RECENTCHATS back on chatid and that date.
 * It then groups by chatid, so each conversation gives one row, ordered newest first. The variants
 * differ only in which chats the inner select admits: team visibility from STREAM_TEAMS, exclusion
 * of the colleagues group sid, direct chats, or the logged-in user's privilege in
 * STREAM_TEAM_MEMBERS. Values from APPMediator and ContactsHandler are concatenated into the
 * strings during static initialization of the class, so the queries keep whatever those singletons
 * returned at that moment.
 */
package com.veldarix.mobile.conf;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;

/**
 * Contains only static, non-final String fields and no methods; any ? placeholders in a query must
 * be bound in the order they appear in its text.
 */
public class FilterAndSortingQueries
{
    /**
     * No placeholders. Only rows of filtertype 6 are checked against SMS groups: the part of
     * chatid before the first occurrence of phnumber must be a code present in both
     * SMS_GROUP_MEMBERS and SMS_GROUP_NUMBERS for the same siteid. For example, chatid ABC5551234
     * with phnumber 5551234 gives INSTR 4, so the prefix is ABC. Other rows pass when chatid
     * itself evaluates as true. sum(unreadcount) adds only the rows tied at the latest chatdate,
     * not every row of the chat.
     */
    public static String QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT=
 "select 'Recents' AS search_origin, ws.smsgid, ws.chatid, ws.tname, ws.fromuser, ws.msg, ws.chatdate, ws.extramsg, ws.type, sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype, datetime(ws.chatdate, 'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data  from WS_UCC_RECENTCHATS ws," +
 "(SELECT max(chatdate) chatdate,chatid  FROM WS_UCC_RECENTCHATS where (case when filtertype=6 then SUBSTR(chatid, 1,INSTR(chatid, phnumber)-1) in (select gm.code from SMS_GROUP_MEMBERS gm INNER JOIN SMS_GROUP_NUMBERS as gn on gm.code=gn.code and gm.siteid=gn.siteid ) " +
 " else chatid end ) group by chatid)tab " +
 " where  tab.chatid=ws.chatid and tab.chatdate=ws.chatdate group by ws.chatid order by ws.chatdate desc;";

     /**
      * The inner set is a union of three selects, deduplicated by UNION. The first takes chats
      * matching a STREAM_TEAMS sid, drops teams with teamstreamtype 3 and accessibility 1, and
      * applies the same filtertype 6 group check. The second takes the colleagues group chat if it
      * has a STREAM_TEAMS row, and the third takes every chat with direct=1. The later branches
      * leave MAX(chatdate) unaliased; this still works because a UNION takes its column names from
      * the first select. The colleagues sid is inserted unquoted.
      */
     public static String QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COMPANY_TEAMS =
                             "SELECT 'Recents' AS search_origin, ws.smsgid, ws.chatid as chatid, " +
                             "ws.tname, ws.fromuser, ws.msg, ws.chatdate, ws.extramsg, ws.type, " +
                             "sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype," +
                             " datetime(ws.chatdate, 'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data FROM WS_UCC_RECENTCHATS ws ," +
                             "( SELECT chatid,MAX(chatdate) chatdate FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where a.chatid=b.sid and (case when b.teamstreamtype = 3 then b.accessibility!=1 else 1 end) " +
                            " and (case when a.filtertype  =6 then SUBSTR(a.chatid, 1,INSTR(a.chatid, a.phnumber)-1) in (select gm.code from SMS_GROUP_MEMBERS gm INNER JOIN SMS_GROUP_NUMBERS as gn on gm.code=gn.code and gm.siteid=gn.siteid ) " +
                             "else chatid end ) group by chatid" +
                             " union SELECT chatid,MAX(chatdate) FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where a.chatid=b.sid and b.sid ="+ APPMediator.getInstance().getColleagesGroupSid() +"  group by chatid " +
                             "UNION  SELECT chatid,MAX(chatdate) FROM WS_UCC_RECENTCHATS a WHERE direct=1 group by chatid)tab" +
                             " where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate group by ws.chatid order by datetime(ws.chatdate) desc";

    /**
     * Same as the unfiltered query, except the inner select skips the chat whose chatid equals the
     * colleagues group sid, so that conversation never appears. There is no STREAM_TEAMS join, so
     * chats without a team row are still listed.
     */
    public static String QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS =
            "select 'Recents' AS search_origin," +
                    " ws.smsgid, ws.chatid, ws.tname, ws.fromuser, ws.msg," +
                    " ws.chatdate, ws.extramsg, ws.type, sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype," +
                    " datetime(ws.chatdate,  'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data from WS_UCC_RECENTCHATS ws," +
                    " (SELECT max(chatdate) chatdate,chatid FROM WS_UCC_RECENTCHATS " +
                    "where chatid != "+APPMediator.getInstance().getColleagesGroupSid()+" and (case when filtertype = 6 then " +
                    "SUBSTR(chatid, 1,INSTR(chatid, phnumber)-1) in (select gm.code from SMS_GROUP_MEMBERS gm INNER JOIN SMS_GROUP_NUMBERS as gn on gm.code=gn.code and gm.siteid=gn.siteid ) " +
                    "else chatid end ) group by chatid)tab where  tab.chatid=ws.chatid" +
                    " and tab.chatdate=ws.chatdate group by ws.chatid order by ws.chatdate desc";

                /**
                 * Combines both restrictions: team chats that pass the teamstreamtype 3 and
                 * accessibility rule, plus direct chats, with the colleagues group sid excluded
                 * from both branches. Unlike the company-teams variant, no branch adds the
                 * colleagues chat back.
                 */
                public static String QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS =
                                        "SELECT 'Recents' AS search_origin, ws.smsgid, ws.chatid, " +
                                        "ws.tname, ws.fromuser, ws.msg, ws.chatdate, ws.extramsg, ws.type, " +
                                        "sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype, " +
                                        "datetime(ws.chatdate, 'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data FROM WS_UCC_RECENTCHATS ws," +
                                        "(SELECT chatid,MAX(chatdate)chatdate  FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b " +
                                        "where a.chatid != "+APPMediator.getInstance().getColleagesGroupSid()+" and a.chatid=b.sid and (case  " +
                                        "when b.teamstreamtype = 3 then b.accessibility!=1 else 1 end)  and (case " +
                                        "when a.filtertype  =6 then SUBSTR(a.chatid, 1,INSTR(a.chatid, a.phnumber)-1) " +
                                        "in (select gm.code from SMS_GROUP_MEMBERS gm INNER JOIN SMS_GROUP_NUMBERS as gn on gm.code=gn.code and gm.siteid=gn.siteid ) else chatid end ) group by chatid " +
                                        "UNION SELECT chatid,MAX(chatdate)chatdate  FROM WS_UCC_RECENTCHATS a WHERE direct=1 and chatid != "+APPMediator.getInstance().getColleagesGroupSid()+" group by chatid)tab " +
                                        "where  tab.chatid=ws.chatid and tab.chatdate=ws.chatdate  group by ws.chatid order by datetime(ws.chatdate) desc";

    /**
     * Filtered form of the unfiltered query, with one placeholder for the filtertype to keep. The
     * filtertype 6 SMS group check is absent here, and no search_origin column is returned.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT = "SELECT ws.smsgid, ws.chatid, ws.tname, ws.fromuser, ws.msg, ws.chatdate, ws.extramsg, ws.type, sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype, datetime(ws.chatdate, 'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT chatid,max(chatdate) chatdate FROM WS_UCC_RECENTCHATS WHERE filtertype in (?) group by chatid)tab " +
            "where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate  group by ws.chatid order by datetime(ws.chatdate) desc";

    /**
     * Three filtertype placeholders, one per union branch, bound in that order. The middle branch
     * keeps the colleagues group chat only when its STREAM_TEAMS row has teamstreamtype 3.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_TEAMS =
            "SELECT ws.smsgid, ws.chatid, ws.tname, ws.fromuser, ws.msg, " +
            "ws.chatdate, ws.extramsg, ws.type, sum(ws.unreadcount) as unreadcount, " +
            "ws.recent_type,ws.msgtype,ws.filtertype, datetime(ws.chatdate, 'localtime') as localdatetime," +
            " ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data FROM WS_UCC_RECENTCHATS ws,(select chatid,max(chatdate) chatdate FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where a.chatid=b.sid and filtertype in (?) and (case when b.teamstreamtype = 3 then b.accessibility!=1 else 1 end) group by chatid " +
            "UNION SELECT chatid,max(chatdate) chatdate FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where a.chatid=b.sid and filtertype in (?) and  b.teamstreamtype = 3 and b.sid ="+APPMediator.getInstance().getColleagesGroupSid()+" group by chatid " +
            "UNION SELECT chatid,max(chatdate) chatdate  FROM WS_UCC_RECENTCHATS a " +
            "WHERE direct=1 and filtertype in (?) group by chatid)tab  where " +
            "tab.chatid=ws.chatid and tab.chatdate=ws.chatdate group by ws.chatid order by datetime(ws.chatdate) desc";


             /**
              * One placeholder. Excludes the colleagues group chat and otherwise keeps every chat
              * whose latest row with the bound filtertype exists, with no STREAM_TEAMS join.
              */
             public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS =
                       "SELECT ws.smsgid, ws.chatid, ws.tname, ws.fromuser, ws.msg, " +
                                       "ws.chatdate, ws.extramsg, ws.type, sum(ws.unreadcount) as unreadcount," +
                                       " ws.recent_type,ws.msgtype,ws.filtertype, datetime(ws.chatdate, 'localtime') as localdatetime, " +
                                       "ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data from WS_UCC_RECENTCHATS ws," +
                                       " (SELECT max(chatdate) chatdate,chatid FROM WS_UCC_RECENTCHATS " +
                                       " where chatid != "+APPMediator.getInstance().getColleagesGroupSid()+ " and filtertype in (?) group by chatid )tab where " +
                                       " tab.chatid=ws.chatid and tab.chatdate=ws.chatdate group by ws.chatid order by ws.chatdate desc";

              /**
               * Two placeholders, bound for the team branch and then the direct branch. This is
               * the only filtered variant that also returns the 'Recents' search_origin column, so
               * its column list is one longer and shifted compared with the other filtered
               * queries.
               */
              public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS =
                                              "SELECT 'Recents' AS search_origin, ws.smsgid, ws.chatid, " +
                                                              "ws.tname, ws.fromuser, ws.msg, ws.chatdate, ws.extramsg, ws.type, " +
                                                              "sum(ws.unreadcount) as unreadcount, ws.recent_type,ws.msgtype,ws.filtertype, " +
                                                              "datetime(ws.chatdate, 'localtime') as localdatetime, ws.direct,ws.role, ws.is_edited, ws.phnumber, park_display_data FROM WS_UCC_RECENTCHATS ws," +
                                                              "(SELECT chatid,max(chatdate) chatdate FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where " +
                                                              "a.chatid != "+ APPMediator.getInstance().getColleagesGroupSid()+" and a.chatid=b.sid and filtertype in (?) and (case  " +
                                                              "when b.teamstreamtype = 3 then b.accessibility!=1 else 1 end) group by chatid " +
                                                              "UNION SELECT chatid,max(chatdate) chatdate  FROM WS_UCC_RECENTCHATS a " +
                                                              "WHERE direct=1 and filtertype in (?) and chatid !="+APPMediator.getInstance().getColleagesGroupSid()+" " +
                                                              "  group by chatid)tab where tab.chatid=ws.chatid " +
                                                              "and tab.chatdate=ws.chatdate group by ws.chatid order by datetime(ws.chatdate) desc";
    /**
     * The inner select also computes privilege: the logged-in user's privilege in
     * STREAM_TEAM_MEMBERS for that chat, or 0 through coalesce when no membership row exists. Only
     * privilege 0 survives the outer filter. For example, a team where the user's row holds
     * privilege 1 is dropped, while a chat with no membership row is kept. The user id is placed
     * inside single quotes, and the result omits phnumber.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_WITHOUT_READ_ONLY_TEAM = "SELECT ws.smsgid,ws.chatid,ws.tname,ws.fromuser,ws.msg,ws.chatdate,ws.extramsg,ws.type, sum(ws.unreadcount) as unreadcount,ws.recent_type," +
            "ws.msgtype,ws.filtertype,datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.role,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT max(chatdate) chatdate,chatid,coalesce((select privilege from STREAM_TEAM_MEMBERS where sid=chatid and agentid ='"+ ContactsHandler.getInstance().getLoggedInUser()+"'),0)privilege FROM WS_UCC_RECENTCHATS where filtertype in (?) group by chatid)tab " +
            "where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate and tab.privilege=0  group by ws.chatid order by ws.chatdate DESC";

    /**
     * Three placeholders, one per branch, bound in order. The direct-chat branch hard-codes
     * privilege 0, so the privilege filter never removes direct chats. The team and colleagues
     * branches look privilege up as in the read-only query above.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_TEAMS_WITHOUT_READ_ONLY_TEAM =
            "SELECT ws.smsgid,ws.chatid,ws.tname,ws.fromuser,ws.msg,ws.chatdate,ws.extramsg,ws.type, " +
            "sum(ws.unreadcount) as unreadcount,ws.recent_type,ws.msgtype,ws.filtertype," +
            "datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.role,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws,(SELECT chatid,max(chatdate) chatdate " +
            ",coalesce((select privilege from STREAM_TEAM_MEMBERS where sid=chatid and agentid ='"+ ContactsHandler.getInstance().getLoggedInUser()+"' ),0)privilege " +
            "FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b where a.chatid=b.sid and filtertype in (?) and (case " +
            "when b.teamstreamtype = 3 then b.accessibility!=1 else 1 end) group by chatid union SELECT chatid,max(chatdate) chatdate " +
            ",coalesce((select privilege from STREAM_TEAM_MEMBERS where sid=chatid and agentid = '"+ ContactsHandler.getInstance().getLoggedInUser()+"'),0)privilege " +
            "FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b  where a.chatid=b.sid and filtertype in (?) and  b.teamstreamtype = 3 " +
            "and b.sid ="+APPMediator.getInstance().getColleagesGroupSid()+" group by chatid " +
            "UNION SELECT chatid,max(chatdate) chatdate ,0 privilege FROM WS_UCC_RECENTCHATS a " +
            "WHERE direct=1 and filtertype in (?) group by chatid)tab where tab.chatid=ws.chatid and " +
            "tab.chatdate=ws.chatdate and tab.privilege=0  group by ws.chatid order by ws.chatdate DESC";

    /**
     * One placeholder. Applies the read-only privilege filter to every chat except the colleagues
     * group, with no STREAM_TEAMS join.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS_WITHOUT_READ_ONLY_TEAM = "SELECT ws.smsgid,ws.chatid,ws.tname,ws.fromuser," +
            "ws.msg,ws.chatdate,ws.extramsg,ws.type, sum(ws.unreadcount) as unreadcount,ws.recent_type," +
            "ws.msgtype,ws.filtertype,datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.role,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT chatid,max(chatdate) chatdate ,coalesce((select privilege from STREAM_TEAM_MEMBERS where " +
            "sid=chatid and agentid ='"+ ContactsHandler.getInstance().getLoggedInUser()+"' ),0)privilege FROM WS_UCC_RECENTCHATS where chatid !="+APPMediator.getInstance().getColleagesGroupSid()+ " " +
            "and filtertype in (?)  group by chatid)tab where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate " +
            "and tab.privilege=0  group by ws.chatid order by ws.chatdate DESC";

    /**
     * Two placeholders, bound for the team branch and then the direct branch. Here the direct
     * branch also looks up privilege, so a direct chat is dropped when the user has a nonzero
     * privilege row for its chatid. The company-teams read-only variant does not do this.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS_WITHOUT_READ_ONLY_TEAM = "SELECT ws.smsgid,ws.chatid,ws.tname," +
            "ws.fromuser,ws.msg,ws.chatdate,ws.extramsg,ws.type, sum(ws.unreadcount) as unreadcount," +
            "ws.recent_type,ws.msgtype,ws.filtertype,datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.role,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT chatid,max(chatdate) chatdate ,coalesce((select privilege from STREAM_TEAM_MEMBERS where sid=chatid " +
            "and agentid ='"+ ContactsHandler.getInstance().getLoggedInUser()+"'),0)privilege FROM WS_UCC_RECENTCHATS a,STREAM_TEAMS b " +
            "WHERE a.chatid != "+APPMediator.getInstance().getColleagesGroupSid()+" and a.chatid=b.sid and filtertype in (?) and (case  when b.teamstreamtype = 3 " +
            "then b.accessibility!=1 else 1 end)  group by chatid UNION SELECT chatid,max(chatdate) chatdate " +
            ",coalesce((select privilege from STREAM_TEAM_MEMBERS where sid=chatid and " +
            "agentid = '"+ ContactsHandler.getInstance().getLoggedInUser()+"'),0)privilege FROM WS_UCC_RECENTCHATS a WHERE direct=1 and chatid != "+APPMediator.getInstance().getColleagesGroupSid()+" and " +
            "filtertype in (?)  group by chatid)tab where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate and " +
            "tab.privilege=0  group by ws.chatid order by ws.chatdate DESC";

    /**
     * Two placeholders. A row counts when its filtertype equals the first value and direct is 1,
     * or when its filtertype equals the second value, whether direct or not.
     */
    public static String QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_CALL_SELECT = "SELECT ws.smsgid,ws.chatid,ws.tname,ws.fromuser,ws.msg,ws.chatdate,ws.extramsg,ws.type, sum(ws.unreadcount) as unreadcount,ws.recent_type,ws.msgtype,ws.filtertype,datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.role,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws," +
            "(SELECT chatid,max(chatdate) chatdate " +
            "  FROM WS_UCC_RECENTCHATS WHERE (filtertype = ? and direct = 1) or filtertype =? group by chatid)tab where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate group by ws.chatid order by ws.chatdate DESC";

    /**
     * Both placeholders take a LIKE pattern such as %text%. The inner select finds each chat's
     * latest matching message date. The outer select repeats the LIKE test because other messages
     * of that chat can share that timestamp and would otherwise be joined in. Rows are tagged
     * 'Messages' and carry no role or phnumber column.
     */
    public static String QUERY_UCC_SEARCH_CHAT_SELECT = "SELECT 'Messages' AS search_origin, ws.smsgid,ws.chatid,ws.tname,ws.fromuser,ws.msg,ws.chatdate, ws.extramsg,ws.type, sum(ws.unreadcount) as unreadcount,ws.recent_type,ws.msgtype,ws.filtertype,datetime(ws.chatdate,'localtime') as localdatetime,ws.direct,ws.is_edited, park_display_data FROM WS_UCC_RECENTCHATS ws" +
            ",(SELECT chatid,max(chatdate) chatdate FROM WS_UCC_RECENTCHATS WHERE msg like ? group by chatid)tab where tab.chatid=ws.chatid and tab.chatdate=ws.chatdate and msg like ? group by ws.chatid order by ws.chatdate DESC";

    /**
     * Returns at most 20 calls, newest first. Start and end times are converted to local time by
     * SQLite's localtime modifier, which treats the stored values as UTC; connecttime is returned
     * as stored.
     */
    public static String QUERY_UCC_CALL_HISTORY_SELECT ="SELECT sid, datetime(starttime, 'localtime') as starttime, connecttime, datetime(endtime, 'localtime') as endtime, " +
            " duration, caller, callee, callid, incoming, missed, from_agentid, to_agentid FROM WS_UCC_CALLS WHERE from_agentid = '?' OR to_agentid = '?' order by starttime desc LIMIT 20";

    /**
     * One row per callee agent. The inner select groups WS_UCC_CALLS by to_agentid, taking the
     * latest starttime and the number of calls, and the join returns that latest call together
     * with the count. For example, three calls to one agent, the last at 10:00, give a single
     * 10:00 row with callcount 3. Calls with a null to_agentid fail the equality join and are left
     * out.
     */
    public static String QUERY_UCC_CALL_LOGS_SELECT = "SELECT wc.sid, tab.callcount as callcount, datetime(wc.starttime, 'localtime') as starttime, wc.connecttime, " +
            " datetime(wc.endtime, 'localtime') as endtime, wc.duration, wc.caller, wc.callee, wc.callid, wc.incoming, wc.missed, wc.from_agentid,wc.to_agentid from WS_UCC_CALLS wc," +
            "(select to_agentid, max(starttime) as starttime,count(to_agentid) as callcount  from WS_UCC_CALLS group by to_agentid)tab " +
            "where tab.to_agentid=wc.to_agentid and tab.starttime=wc.starttime  group by wc.to_agentid   order by starttime desc";

}
