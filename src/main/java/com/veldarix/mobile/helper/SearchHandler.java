/*
 * Matches lowercase search text against lists that other handlers have already loaded, and against
 * chat history read through UCCDBOperations. Each search returns a new list of the matching
 * ContentValues. It also tags those entries in place with keys such as recent_type, chatid, direct
 * and tname, so the caller's entries change too. For chat history, a SQL filter is first built
 * from a WorldsmartQueriesList template chosen by direction, using either escaped search text or
 * UTC times for the day given. One shared instance, reached through getInstance and dropped by
 * destroy, holds the grouped result list. It also sends two server requests, and AsyncWebListener
 * handles their replies by asyc_id: it parses them through ContactsHandler, hides the loading
 * indicator and posts notifications.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * SearchHandler class will get search list from the loaded lists and the chat DB using
 * search text
 */

public class SearchHandler {
    /**
     * Holds the single shared instance; the first getInstance call creates it and destroy sets it
     * back to null.
     */
    static SearchHandler searchHandler = null;
    /**
     * searchForContactAndTeams fills this with header rows (recent_type 300 with a title), each
     * followed by its section's matches; it is cleared at the start of every such search, so it
     * holds only the latest result.
     */
    public ArrayList<ContentValues> searchList = new ArrayList<ContentValues>();
    public ArrayList<ContentValues> companyPublicTeamsList = new ArrayList<ContentValues>();
    /**
     * Tag passed to every WSLog call in this class and in its listener.
     */
    String TAG = SearchHandler.class.getCanonicalName();

    private SearchHandler() {
    }

    public static SearchHandler getInstance() {
        // Returns the same instance on every call until destroy runs; the first call after destroy
        // builds a fresh one with empty lists.
        if (searchHandler == null) {
            searchHandler = new SearchHandler();
        }
        return searchHandler;
    }

    public static void destroy() {
        // Dropping the reference also discards the searchList and companyPublicTeamsList held by
        // the old instance.
        searchHandler = null;
    }

    // Get search list based on loaded recent list
    public ArrayList<ContentValues> getRecentSearchList(String searchText, ArrayList<ContentValues> recentList) {
        // Each search method builds a fresh result list, so results from earlier calls are never
        // mixed in; this local list also shadows the searchList field.
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            // The fields are lowercased before contains is used, but searchText is not, so callers
            // must pass lowercase text: "ann" matches a tname of "Ann" while "Ann" matches
            // nothing. An exception on any row, such as a missing recent_type failing to unbox,
            // ends the loop in the catch below, and the rows matched so far are still returned.
            for (ContentValues contentValues : recentList) {
                int recentType = contentValues.getAsInteger("recent_type");
                // Only recent_type 1 and 2 are searched; rows of any other type are left out of
                // the result.
                switch (recentType) {
                    case 1:
                        // A tname match adds the row directly; otherwise tname is looked up with
                        // ContactsHandler.getAgentDetails so the person's name can be tested.
                        if (contentValues.getAsString("tname").toLowerCase().contains(searchText)) {
                            searchList.add(contentValues);
                        } else {
                            ContentValues userDetails = ContactsHandler.getInstance().getAgentDetails(contentValues.getAsString("tname"));
                            if (userDetails != null) {
                                // The name is tried in both orders so a search can start with
                                // either part: firstname "Ann" and lastname "Lee" give "ann lee"
                                // and "lee ann", so "lee a" matches only through the second form.
                                String name = userDetails.getAsString("firstname").toLowerCase() + " " + userDetails.getAsString("lastname").toLowerCase();
                                if (name.contains(searchText)) {
                                    searchList.add(contentValues);
                                } else {
                                    name = userDetails.getAsString("lastname").toLowerCase() + " " + userDetails.getAsString("firstname").toLowerCase();
                                    if (name.contains(searchText)) {
                                        searchList.add(contentValues);
                                    }
                                }

                            }
                        }
                        break;
                    case 2:
                        // Same matching as case 1, including the getAgentDetails lookup on tname
                        // and the two name orders.
                        if (contentValues.getAsString("tname").toLowerCase().contains(searchText)) {
                            searchList.add(contentValues);
                        } else {
                            ContentValues groupDetails = ContactsHandler.getInstance().getAgentDetails(contentValues.getAsString("tname"));
                            if (groupDetails != null) {
                                String name = groupDetails.getAsString("firstname").toLowerCase() + " " + groupDetails.getAsString("lastname").toLowerCase();
                                if (name.contains(searchText)) {
                                    searchList.add(contentValues);
                                } else {
                                    name = groupDetails.getAsString("lastname").toLowerCase() + " " + groupDetails.getAsString("firstname").toLowerCase();
                                    if (name.contains(searchText)) {
                                        searchList.add(contentValues);
                                    }
                                }

                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getRecentSearchList] Exception : " + e);
        }
        // An empty input list, or one with no matches, gives an empty list, never null.
        return searchList;
    }

    // Get search list based on loaded official team list
    public ArrayList<ContentValues> getTeamSearchList(String searchText, ArrayList<ContentValues> teamList) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            // Each matched entry is tagged by addRequiredValuesForTeams before it is added, so
            // entries in the caller's list gain recent_type 400, direct 0 and chatid.
            for (ContentValues contentValues : teamList) {
                if (contentValues.getAsString("tname").toLowerCase().contains(searchText)) {
                    // The flag is read from WSSharePreferences for every matching row, so a change
                    // to it takes effect on the next search.
                    if (!WSSharePreferences.getInstance().getBoolParam("is_public_team_search_block")) {
                        addRequiredValuesForTeams(contentValues);
                        // ContentValues compares by its key/value contents, so an entry equal to
                        // one already added is listed once.
                        if (!searchList.contains(contentValues)) {
                            searchList.add(contentValues);
                        }
                    } else {
                        // Public team search is blocked: public teams are only listed when they are support teams
                        if (!contentValues.getAsString("teamstreamtype").equals("4")
                                || contentValues.getAsString("issupportteam").trim().equals("1")) {
                            // With the block on, a team passes when teamstreamtype is not "4", or
                            // when issupportteam trims to "1". Type "2" is kept whatever its flag,
                            // type "4" with " 1" is kept, and type "4" with "0" is dropped.
                            addRequiredValuesForTeams(contentValues);
                            if (!searchList.contains(contentValues)) {
                                searchList.add(contentValues);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getTeamSearchList] Exception : " + e);
        }
        return searchList;
    }

    // Get search list based on loaded acd hunt group list
    public ArrayList<ContentValues> getAcdHuntGroupSearchList(String searchText, ArrayList<ContentValues> acdHuntGroupList) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            for (ContentValues contentValues : acdHuntGroupList) {
                // Hunt groups match on title only; matches are tagged with recent_type 1100,
                // direct 0 and a chatid taken from extension.
                if (contentValues.getAsString("title").toLowerCase().contains(searchText)) {
                    addRequiredValuesForAcdHuntGroups(contentValues);
                    if (!searchList.contains(contentValues)) {
                        searchList.add(contentValues);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAcdHuntGroupSearchList] Exception : " + e);
        }
        return searchList;
    }

    // Get search list based on loaded contact list
    public ArrayList<ContentValues> getContactsSearchList(String searchText, ArrayList<ContentValues> contactList) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            for (ContentValues contentValues : contactList) {
                // agentid is checked first, then the name in both orders; the else chain adds each
                // row at most once and tags it before adding.
                if (contentValues.getAsString("agentid").toLowerCase().contains(searchText)) {
                    addRequiredValuesForContacts(contentValues);
                    searchList.add(contentValues);
                } else {
                    String name = contentValues.getAsString("firstname").toLowerCase() + " " + contentValues.getAsString("lastname").toLowerCase();
                    if (name.contains(searchText)) {
                        addRequiredValuesForContacts(contentValues);
                        searchList.add(contentValues);
                    } else {
                        name = contentValues.getAsString("lastname").toLowerCase() + " " + contentValues.getAsString("firstname").toLowerCase();
                        if (name.contains(searchText)) {
                            addRequiredValuesForContacts(contentValues);
                            searchList.add(contentValues);
                        }
                    }

                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getContactsSearchList] Exception : " + e);
        }
        return searchList;
    }
    //get searchList for chathistory from DB
    public ArrayList<ContentValues> getChatHistory(String searchText, int filterType, int direction) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {

            String query = "";
            // Only filterType 9 selects the file query builder; every other value uses the message
            // builder, and neither builder reads filterType beyond this choice.
            if (filterType == 9) {
                query = getChatHistoryFilesSearchQuery(searchText, filterType, direction);
            } else {
                query = getChatHistorySearchQuery(searchText, filterType, direction);
            }
            // An unsupported direction leaves the built query as an empty string, and that string
            // is still passed to UCCDBOperations.getChatHistory.
            ArrayList<ContentValues> chatlist = UCCDBOperations.getInstance().getChatHistory(query);
            for (ContentValues contentValues : chatlist) {
                // Each row is tagged with recent_type 800 and chat keys before it is returned.
                addRequiredValuesForChats(contentValues);
                searchList.add(contentValues);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getChatHistory] Exception : " + e);
        }
        return searchList;
    }

    // Escape single quotes so the search text stays inside the SQL string literal
    private String escapeSqlText(String text) {
        // Doubling each quote keeps the text inside the quoted literal: o'neil becomes o''neil,
        // which SQL reads back as o'neil.
        return text == null ? null : text.replace("'", "''");
    }

    //generate search query for chat
    private String getChatHistorySearchQuery(String searchText, int filterType, int direction) {
        String filterQuery = "";
        // direction picks the template: 3 uses QUERY_UCC_CHAT_HISTORY_SEARCH, 4 FROM, 5 IN, 6
        // AFTER, 7 BEFORE and 8 ON; any other value returns an empty string.
        switch (direction) {
            case 5:
                try {
                    // The escaped text is wrapped with % on both sides and quoted, so the template
                    // receives a complete pattern; for abc the parameter is '%abc%'.
                    String[] chatSearchParams = new String[]{"'%" + escapeSqlText(searchText) + "%'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH_IN, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }
                break;
            case 4:
                try {
                    String[] chatSearchParams = new String[]{"'%" + escapeSqlText(searchText) + "%'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH_FROM, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }
                break;
            case 3:
                try {
                    String[] chatSearchParams = new String[]{"'%" + escapeSqlText(searchText) + "%'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }

                break;
            case 6:
                try {
                    // For the date directions, searchText is read as a date: midnight is appended,
                    // DateUtils.getUTCTime converts it, and the quoted result is the template's
                    // only parameter.
                    String time = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");

                    String[] chatSearchParams = new String[]{"'" + time + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH_AFTER, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }

                break;
            case 7:
                try {

                    String time = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");
                    String[] chatSearchParams = new String[]{"'" + time + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH_BEFORE, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }

                break;
            case 8:
                try {
                    // Case 8 passes two bounds, 00:00:00 and 23:59:59 of the given day, both
                    // converted to UTC, so the template gets the whole day as a range.
                    String startTime = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");
                    String endTime = DateUtils.getInstance().getUTCTime(searchText + " " + "23:59:59");
                    String[] chatSearchParams = new String[]{"'" + startTime + "'", "'" + endTime + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_SEARCH_ON, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistorySearchQuery] Exception : " + e);
                }

                break;
        }
        // Errors in any case are logged and leave filterQuery empty, so an unparsable date in
        // searchText yields an empty query string.
        return filterQuery;

    }
    //generate search query for files
    private String getChatHistoryFilesSearchQuery(String searchText, int filterType, int direction) {
        String filterQuery = "";
        switch (direction) {
            case 3:
                try {
                    // File search passes three patterns, one per JSON key. For abc the caption
                    // pattern is '%"caption":"%abc%', so a match needs the text somewhere after a
                    // caption key in the stored data; filename and title work the same way.
                    String captionSearchText = "'%\"caption\":\"%" + escapeSqlText(searchText) + "%'";
                    String filenameSearchText = "'%\"filename\":\"%" + escapeSqlText(searchText) + "%'";
                    String titleSearchText = "'%\"title\":\"%" + escapeSqlText(searchText) + "%'";
                    String[] chatSearchParams = new String[]{captionSearchText, filenameSearchText, titleSearchText};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }
                break;
            case 4:
                try {
                    // The other file directions build the same single-pattern or UTC-time
                    // parameters as the message query, only with the FILES templates.
                    String[] chatSearchParams = new String[]{"'%" + escapeSqlText(searchText) + "%'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_FROM, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }
                break;
            case 5:
                try {
                    String[] chatSearchParams = new String[]{"'%" + escapeSqlText(searchText) + "%'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_IN, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }
                break;
            case 6:
                try {
                    String time = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");

                    String[] chatSearchParams = new String[]{"'" + time + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_AFTER, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }

                break;
            case 7:
                try {

                    String time = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");
                    String[] chatSearchParams = new String[]{"'" + time + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_BEFORE, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }
                break;
            case 8:
                try {
                    String startTime = DateUtils.getInstance().getUTCTime(searchText + " " + "00:00:00");
                    String endTime = DateUtils.getInstance().getUTCTime(searchText + " " + "23:59:59");
                    String[] chatSearchParams = new String[]{"'" + startTime + "'", "'" + endTime + "'"};
                    filterQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_CHAT_HISTORY_FILES_SEARCH_ON, chatSearchParams);

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[getChatHistoryFilesSearchQuery] Exception : " + e);
                }
                break;
        }
        // As with the message query, an unsupported direction or a failure inside a case returns
        // an empty string.
        return filterQuery;

    }

    // Get search list based on loaded phone list
    public ArrayList<ContentValues> getPhoneContactsSearchList(String searchText, ArrayList<ContentValues> phoneList) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            for (ContentValues contentValues : phoneList) {
                // Every row is tagged with recent_type 600 before it is tested, so entries that do
                // not match are tagged too.
                addRequiredValuesForPhoneContacts(contentValues);
                String name = contentValues.getAsString("name");
                if (name.toLowerCase().contains(searchText)) {
                    searchList.add(contentValues);
                } else if (name.toLowerCase().equalsIgnoreCase(searchText)) {
                    searchList.add(contentValues);
                } else {
                    // numberlist is a JSON array of objects that each hold a number; the loop
                    // stops at the first match, so a contact is added once. Malformed JSON or an
                    // object without number throws and ends the whole search in the catch.
                    String numberlist = contentValues.getAsString("numberlist");
                    if (numberlist != null) {
                        JSONArray numberArray = new JSONArray(numberlist);
                        for (int i = 0; i < numberArray.length(); i++) {
                            JSONObject numObj = numberArray.getJSONObject(i);
                            String number = numObj.getString("number");
                            if (number.toLowerCase().contains(searchText)) {
                                searchList.add(contentValues);
                                break;
                            } else if (number.toLowerCase().equalsIgnoreCase(searchText)) {
                                searchList.add(contentValues);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPhoneContactsSearchList] Exception : " + e);
        }
        return searchList;
    }

    // Get search list based on loaded imported contact list
    public ArrayList<ContentValues> getImportedContactsSearchList(String searchText, ArrayList<ContentValues> importedList) {
        ArrayList<ContentValues> searchList = new ArrayList<>();
        try {
            for (ContentValues contentValues : importedList) {
                // isEmpty is called on all three fields, so each must be non-null; a null one
                // throws and stops the search, leaving only the rows already matched.
                if (contentValues.getAsString("emailid").isEmpty() && contentValues.getAsString("firstname").isEmpty() && contentValues.getAsString("lastname").isEmpty()) {
                    // Contains only a phone number, so it is skipped
                    continue;
                }
                // Checks run in this order: email, then the name both ways, then the four phone
                // fields. The first hit adds the row once and tags it with recent_type 700.
                if (contentValues.getAsString("emailid").toLowerCase().contains(searchText)) {
                    addRequiredValuesForIContacts(contentValues);
                    searchList.add(contentValues);
                } else {
                    String name = contentValues.getAsString("firstname").toLowerCase() + " " + contentValues.getAsString("lastname").toLowerCase();
                    if (name.contains(searchText)) {
                        addRequiredValuesForIContacts(contentValues);
                        searchList.add(contentValues);
                    } else {
                        name = contentValues.getAsString("lastname").toLowerCase() + " " + contentValues.getAsString("firstname").toLowerCase();
                        if (name.contains(searchText)) {
                            addRequiredValuesForIContacts(contentValues);
                            searchList.add(contentValues);
                        } else {
                            // Each phone field is tested with contains, so a partial number such
                            // as 555 matches any contact whose phone holds it.
                            if (contentValues.getAsString("officephone").toLowerCase().contains(searchText) || contentValues.getAsString("homephone").toLowerCase().contains(searchText) || contentValues.getAsString("companyphone").toLowerCase().contains(searchText)
                                    || contentValues.getAsString("mobilephone").toLowerCase().contains(searchText)) {
                                addRequiredValuesForIContacts(contentValues);
                                searchList.add(contentValues);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getImportedContactsSearchList] Exception : " + e);
        }
        return searchList;
    }

    // Add required value for company contacts
    private ContentValues addRequiredValuesForContacts(ContentValues c) {
        try {
            // tname is copied from agentid and chatid from sid, and direct is 1, unlike the 0 set
            // for teams and hunt groups.
            c.put("recent_type", 500);
            c.put("tname", c.getAsString("agentid"));
            c.put("direct", 1);
            c.put("chatid", c.getAsString("sid"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValues] Exception : " + e);
        }
        return c;
    }

    // Add required value for acd hunt groups
    private ContentValues addRequiredValuesForAcdHuntGroups(ContentValues c) {
        try {
            c.put("recent_type", 1100);
            c.put("direct", 0);
            // chatid comes from extension here rather than sid, and tname is left as it was.
            c.put("chatid", c.getAsString("extension"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForAcdHuntGroups] Exception : " + e);
        }
        return c;
    }

    // Add required value for teams
    private ContentValues addRequiredValuesForTeams(ContentValues c) {
        try {
            // chatid comes from sid; tname is left unchanged, since team rows were matched on
            // their existing tname.
            c.put("recent_type", 400);
            c.put("direct", 0);
            c.put("chatid", c.getAsString("sid"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForTeams] Exception : " + e);
        }
        return c;
    }

    // Add required value for phone contacts
    private ContentValues addRequiredValuesForPhoneContacts(ContentValues c) {
        try {
            // Only recent_type is set; phone rows get no chatid, direct or tname.
            c.put("recent_type", 600);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForPhoneContacts] Exception : " + e);
        }
        return c;
    }

    // Add required value for personal and public contacts
    private ContentValues addRequiredValuesForIContacts(ContentValues c) {
        try {
            c.put("recent_type", 700);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForPhoneContacts] Exception : " + e);
        }
        return c;
    }

    // Add required value for chats
    private ContentValues addRequiredValuesForChats(ContentValues c) {
        try {
            c.put("recent_type", 800);
            // Putting the value back through getAsString stores direct as a String, whatever type
            // the row held before.
            c.put("direct", c.getAsString("direct"));
            c.put("chatid", c.getAsString("sid"));
            // tname falls back to fromuser only when the key exists and is null or blank; a row
            // with no tname key is left without one.
            if (c.containsKey("tname") && (c.getAsString("tname") == null || c.getAsString("tname").trim().isEmpty())) {
                c.put("tname", c.getAsString("fromuser"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForChats] Exception : " + e);
        }
        return c;
    }

    // Search for contact and teams
    private void searchForContactAndTeams(String searchText) {
        try {
            // Clearing first means the field holds only this search's rows. The handlers' lists
            // are copied into local lists, but the ContentValues inside are the same objects, so
            // tagging changes the handlers' entries too.
            searchList.clear();
            ArrayList<ContentValues> wordsmartTeamData = new ArrayList<>();
            ArrayList<ContentValues> contactsData = new ArrayList<>();
            ArrayList<ContentValues> phoneContactList = new ArrayList<>();
            ArrayList<ContentValues> imported_361contacts_List = new ArrayList<>();
            wordsmartTeamData.addAll(ContactsHandler.getInstance().teamArrayList);
            contactsData.addAll(ContactsHandler.getInstance().contactsArrayList);
            phoneContactList.addAll(PhoneContactsHandler.getInstance().phoneList);
            imported_361contacts_List.addAll(ImportedContactsHandler.getInstance().contactList);

            // Sections are computed in this order but appended below as teams, company contacts,
            // personal and global contacts, then phone contacts; a section with no matches gets no
            // header.
            ArrayList<ContentValues> searchTeamData = getTeamSearchList(searchText, wordsmartTeamData);
            ArrayList<ContentValues> searchContactsData = getContactsSearchList(searchText, contactsData);
            ArrayList<ContentValues> searchPhoneContactData = getPhoneContactsSearchList(searchText, phoneContactList);
            ArrayList<ContentValues> search361ContactsData = getImportedContactsSearchList(searchText, imported_361contacts_List);

            if (searchTeamData.size() > 0) {
                // Each header row goes directly before its section's rows.
                ContentValues content = getSearchHeaderContentValues("Teams");
                searchList.add(content);
                searchList.addAll(searchTeamData);
            }
            if (searchContactsData.size() > 0) {
                ContentValues content = getSearchHeaderContentValues("Company Contacts");
                searchList.add(content);
                searchList.addAll(searchContactsData);
            }
            if (search361ContactsData.size() > 0) {
                ContentValues content = getSearchHeaderContentValues("Personal and Global Contacts");
                searchList.add(content);
                searchList.addAll(search361ContactsData);
            }
            if (searchPhoneContactData.size() > 0) {
                ContentValues content = getSearchHeaderContentValues("Phone Contacts");
                searchList.add(content);
                searchList.addAll(searchPhoneContactData);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addRequiredValuesForChats] Exception : " + e);
        }
    }

    // Get content values for header
    private ContentValues getSearchHeaderContentValues(String title) {
        ContentValues c = new ContentValues();
        try {
            // Header rows carry only recent_type and title, none of the chatid, direct or tname
            // keys that result rows get.
            c.put("recent_type", 300);
            c.put("title", title);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getHeaderContentValues] Exception : " + e);
        }
        return c;
    }


    public void serverRequestForCompanyPublicTeam(String searchText) {
        try {
            WSLog.writeInfoLog(TAG, "[serverRequestForCompanyPublicTeam] : searchvalue -- > " + searchText);

            // searchvalue is sent as a header name/value pair; the request is tagged with asyc_id
            // 408 so the listener can tell its reply apart.
            List<NameValuePair> mParamList = new ArrayList<NameValuePair>();
            ContentValues mChildContentValues = new ContentValues();
            // Both listener callbacks switch on this asyc_id, so it must stay 408 to match the
            // cases in executeTask and onTaskCompleted.
            mChildContentValues.put("asyc_id", 408);
            mChildContentValues.put("origin", "mobile_public_account_team_search");
            mChildContentValues.put("xmltag", "stream_search." + "teamsearch");
            mParamList.add(new BasicNameValuePair("searchvalue", searchText));

            WebUccAsyncTask mWebAsyncTask = new WebUccAsyncTask();
            // A new listener is made per request; it holds no state, so replies are told apart
            // only by asyc_id.
            mWebAsyncTask.setListener(new AsyncWebListener());
            mWebAsyncTask.setHeaderNameValuePairs(mParamList);
            mWebAsyncTask.setContentValues(mChildContentValues);
            // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            mWebAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[serverRequestForCompanyPublicTeam] Exception : " + e);
        }
    }

    public void serverRequestForSearchOtherAccUser(String buddyId) {
        try {
            List<NameValuePair> mParamList = new ArrayList<NameValuePair>();
            ContentValues mChildContentValues = new ContentValues();
            // Asks for buddydetails of the given user id with asyc_id 38; the reply is handled by
            // the same listener class.
            mChildContentValues.put("asyc_id", 38);
            mChildContentValues.put("origin", "mobile_otheraccuser");
            mChildContentValues.put("xmltag", "buddydetails");
            mParamList.add(new BasicNameValuePair("userid", buddyId));

            WebUccAsyncTask mWebAsyncTask = new WebUccAsyncTask();
            mWebAsyncTask.setListener(new AsyncWebListener());
            mWebAsyncTask.setHeaderNameValuePairs(mParamList);
            mWebAsyncTask.setContentValues(mChildContentValues);
            mWebAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[serverRequestForSearchOtherAccUser] Exception : " + e);
        }
    }


    /**
     * Handles replies to both server requests by switching on the asyc_id stored in the request's
     * ContentValues; other ids are ignored.
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {
        @Override
        public void onError(ContentValues response) {
        }

        @Override
        public void executeTask(ContentValues response, XMLParser xmlParser) {
            try {
                // For 408, the loader is hidden, ContactsHandler reads the team details from the
                // parser and a done notification is posted. For 38, the loader is hidden and the
                // user details are read, and onTaskCompleted posts that request's notification.
                int iTask = response.getAsInteger("asyc_id");
                WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask + " : xmlParser : " + xmlParser);
                xmlParser.dump();
                switch (iTask) {

                    case 408:// company public team search
                        LoadingIndicator.getLoader().hideProgress();
                        ContactsHandler.getInstance().getCompanyPublicTeamDetails(xmlParser);
                        WSNotification.getInstance().sendNotification("notification_title_company_public_team_search_done", null);
                        break;

                    case 38:// other acc user
                        LoadingIndicator.getLoader().hideProgress();
                        ContactsHandler.getInstance().getOtherAccUserSearchDetails(xmlParser);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
            }
        }

        @Override
        public void executeJSONFormatTask(ContentValues response, String strJSONResponse) {
        }

        @Override
        public void onTaskCompleted(ContentValues result) {
            try {
                // For 408, the loader is hidden here only when async_fetch_failed is present,
                // because executeTask hides it when a reply is parsed. For 38, the loader is
                // hidden and on_search_other_acc_user is posted every time.
                int iListener = result.getAsInteger("asyc_id");
                boolean bFetchError = false;
                String errorData = "";
                WSLog.writeInfoLog(TAG, "onTaskCompleted :::::::: " + iListener);
                switch (iListener) {
                    case 408:
                        if (result.containsKey("async_fetch_failed")) {
                            errorData = result.getAsString("async_fetch_failed");
                            WSLog.writeInfoLog(TAG, "errorData : " + errorData);
                            bFetchError = true;
                        }
                        WSLog.writeInfoLog(TAG, " [TEAM_SEARCH] onTaskCompleted :  bFetchError : " + bFetchError + "  errorData : " + errorData);
                        if (bFetchError) {
                            LoadingIndicator.getLoader().hideProgress();
                        }
                        break;

                    case 38:
                        LoadingIndicator.getLoader().hideProgress();
                        WSNotification.getInstance().sendNotification("on_search_other_acc_user", null);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
            }
        }
    }
}
