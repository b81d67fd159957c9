/*
 * Drives a recents list that loads more rows as the user scrolls down, and a search view that
 * groups matches into titled sections. For search, searchContacts and searchReloadContacts copy
 * each source (recent chats, teams, contacts, groups, imported and phone contacts) into the
 * *_Search lists. A non-empty query hands searchForBuddy to threadExecuter. searchForBuddy filters
 * those copies into one flat list of header rows and matches, then swaps it into recentsList on
 * the UI thread. For paging, the scroll listener calls onLoadMoreListener, and loadMoreRecents
 * raises RecentChatHandler's loaded count and reloads. The inherited recentsList, strFilteredText
 * and iRequestType tie the search and paging paths together.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.ucc.RecentsFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.SearchHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StreamsAdapter extends RecentsAdapter {

    private String TAG = StreamsAdapter.class.getCanonicalName();
    /**
     * The *_Search lists are per-source copies that searchForBuddy filters. They are refilled only
     * by an empty-text searchContacts call or by searchReloadContacts, so a non-empty search reads
     * whatever they last held.
     */
    private ArrayList<ContentValues> recentsList_Search = new ArrayList<>();
    private ArrayList<ContentValues> teams_Search = new ArrayList<>();
    private ArrayList<ContentValues> companyContacts_Search = new ArrayList<>();
    private ArrayList<ContentValues> otherContacts_Search = new ArrayList<>();
    private ArrayList<ContentValues> phonecontacts_Search = new ArrayList<>();
    private ArrayList<ContentValues> importedContacts_Search = new ArrayList<>();
    private ArrayList<ContentValues> smartbox_Search = new ArrayList<>();
    private ArrayList<ContentValues> calls_Search = new ArrayList<>();
    private ArrayList<ContentValues> messages_Search = new ArrayList<>();
    private ArrayList<ContentValues> acdHuntGroupsArrayList_Search = new ArrayList<>();
    /**
     * Set once a non-empty query has run. A later empty query then rebuilds the normal recents
     * list instead of refreshing the search copies.
     */
    private boolean isSearchStarted = false;
    private RecentsFragment.OnLoadMoreListener onLoadMoreListener;
    /**
     * Set only by the Context constructor, where it must be an Activity because searchForBuddy
     * casts it to reach the UI thread; otherwise mActivity is used.
     */
    private Context context;
    /**
     * Set only by the fragment constructor; while null, no scroll listener is installed and
     * loadMoreRecents notifies the adapter directly.
     */
    private RecyclerView recyclerView = null;
    private LinearLayoutManager mLayoutManager = null;
    /**
     * Blocks further load-more triggers once one has been posted, until setLoadMoreFlagUpdate
     * clears it.
     */
    private boolean isLoading = false;

    /**
     * The scroll callback calls this listener without a null check, so set it before the list can
     * be scrolled to its end.
     */
    public void setOnLoadMoreListener(RecentsFragment.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public StreamsAdapter(Context context) {
        super(context);
        try {
            this.context = context;
        } catch (Exception e) {
        }
    }

    /**
     * Registers the scroll listener at once, so paging is active as soon as this adapter exists.
     */
    public StreamsAdapter(Fragment f, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        super(f, layoutManager);
        this.recyclerView = recyclerView;
        mLayoutManager = layoutManager;

        setOnScrollListener();
    }


    private void setOnScrollListener() {
        try {
            if (recyclerView == null)
                return;

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls (positive dy) can trigger loading more.
                    if (dy > 0) {
                        int totalItemCount = mLayoutManager.getItemCount();
                        // The child count is added to the last visible position, so loading starts
                        // about a screen early: with 10 children shown, last visible position 35
                        // and 45 items, itemsShown is 45 and 45 >= 45 triggers.
                        int itemsShown = mLayoutManager.getChildCount() + mLayoutManager.findLastVisibleItemPosition();
                        boolean isLoadMore = itemsShown >= totalItemCount;
                        if (!isLoading && isLoadMore) {

                            isLoading = false;
                            // Posting runs the listener after the current scroll callback returns;
                            // isLoading is true once this block ends, so repeated scroll events do
                            // nothing until setLoadMoreFlagUpdate.
                            recyclerView.post(() -> {
                                StreamsAdapter.this.onLoadMoreListener.onLoadMore();
                            });
                            isLoading = true;
                        }
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setOnScrollListener] Exception : " + e);
        }
    }

    /**
     * Switches the load-more state off, has RecentChatHandler prepare its load-more entry,
     * switches it on, and refreshes the view. After 500 ms it grows the page count and reloads
     * recents.
     */
    public void loadMoreRecents() {

        try {
            recentsLoadMoreUpdate(false);
            RecentChatHandler.getInstance().setLoadMoreRecentsObj();
            recentsLoadMoreUpdate(true);

            // With a RecyclerView present, the refresh is posted so it runs after any layout or
            // scroll pass in progress rather than inside it.
            if (recyclerView != null)
                recyclerView.post(() -> {
                    notifyDataSetChanged();
                });
            else
                notifyDataSetChanged();

            // A no-argument Handler binds to the calling thread's Looper, so this method must be
            // called on a thread that has one, such as the main thread.
            new Handler().postDelayed(() -> {

                getLoadMoreCount();
                RecentChatHandler.getInstance().loadRecents();

            }, 500);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadMoreRecents] Exception : " + e);
        }
    }

    private void getLoadMoreCount() {
        try {
            // Each load grows the count by 40 rows, for example 40 to 80, before loadRecents reads
            // it.
            RecentChatHandler.getInstance().iLoadedCount += 40;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setLoadMoreListener] Exception : " + e);
        }
    }

    /**
     * Called once a page has arrived; clears the load-more state and re-arms the scroll trigger.
     */
    public void setLoadMoreFlagUpdate() {
        try {
            recentsLoadMoreUpdate(false);
            isLoading = false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setLoadMoreFlagUpdate] Exception : " + e);
        }
    }

    /**
     * A null query is ignored. Text is lower-cased, and an empty string resets the search state
     * instead of searching.
     */
    public void searchContacts(final String strSearchChat, final int filter_type, int chat_session_type) {
        if (strSearchChat == null) {
            return;
        }
        try {
            // With request type 1, own teams whose privilege is "1" are left out. Other and
            // temporary teams are all kept.
            if(iRequestType == 1){
                ArrayList<ContentValues> teamsList = new ArrayList<>();
                ArrayList<ContentValues> arrLst = new ArrayList<>();
                arrLst.addAll(ContactsHandler.getInstance().teamArrayList);
                for (ContentValues contentValues : arrLst) {
                    if(!contentValues.getAsString("privilege").equals("1"))
                        teamsList.add(contentValues);
                }
                teamsList.addAll(ContactsHandler.getInstance().otherTeamArrayList);
                teamsList.addAll(ContactsHandler.getInstance().tempTeamArrayList);
                teams_Search = teamsList;
            }
            String strFiteredText = strSearchChat.toLowerCase();
            if (!strFiteredText.isEmpty()) {
                // Stores the latest query; searchForBuddy's UI step compares against it to drop
                // results from older queries.
                this.strFilteredText = strFiteredText;
                isSearchStarted = true;
                searchForBuddyInBackground(strFiteredText, filter_type, chat_session_type);
            } else {
                strFilteredText = "";
                strFilteredChatText = "";

                // Leaving a search rebuilds the normal recents list. Otherwise the source copies
                // are refreshed for the next search.
                if (isSearchStarted) {
                    recentsList.clear();
                    updateRecentsMap();
                    notifyDataSetChanged();
                } else {
                    recentsList_Search = new ArrayList<>();
                    if (iRequestType != -1) {
                        // Copies from a clone of the recents map, not the live map; the clone is
                        // shallow, so its ContentValues rows are shared.
                        LinkedHashMap<String, ContentValues> newContacts_tempMap = (LinkedHashMap<String, ContentValues>) RecentChatHandler.getInstance().recentChats_linkMap.clone();
                        recentsList_Search.addAll(new ArrayList<>(newContacts_tempMap.values()));
                    }

                    // For request type 1, teams_Search was already built above with the privilege
                    // filter and must not be overwritten here.
                    if (iRequestType != 1) {
                        ArrayList<ContentValues> teamsList = new ArrayList<>(ContactsHandler.getInstance().teamArrayList);
                        teamsList.addAll(ContactsHandler.getInstance().otherTeamArrayList);
                        teamsList.addAll(ContactsHandler.getInstance().tempTeamArrayList);
                        teams_Search = teamsList;
                    }
                    acdHuntGroupsArrayList_Search = new ArrayList<>(ContactsHandler.getInstance().acdHuntGroupsArrayList);

                    companyContacts_Search = new ArrayList<>(ContactsHandler.getInstance().companyContactsArrayList);

                    otherContacts_Search = new ArrayList<>(ContactsHandler.getInstance().otherContactsArrayList);

                    importedContacts_Search = new ArrayList<>(ImportedContactsHandler.getInstance().contactList);

                    phonecontacts_Search = new ArrayList<>(PhoneContactsHandler.getInstance().phoneList);

                    // Duplicate removal runs on the executor only after every copy above has been
                    // made.
                    threadExecuter.submit(new Runnable() {
                        @Override
                        public void run() {
                            removeDuplicateEntries(filter_type);
                        }
                    });
                }
                // Reset so that the next empty query refreshes the copies instead of clearing the
                // list again.
                isSearchStarted = false;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
        }
    }

    /**
     * Refreshes every source copy whatever isSearchStarted holds, clearing and refilling the same
     * list objects. Unlike searchContacts, it applies no privilege filter to teams and does not
     * refresh the view.
     */
    public void searchReloadContacts(final String strSearchChat, final int filter_type, int chat_session_type) {
        if (strSearchChat == null) {
            return;
        }
        try {
            strFilteredText = "";
            strFilteredChatText = "";

            recentsList_Search.clear();
            if (iRequestType != -1) {
                LinkedHashMap<String, ContentValues> newContacts_tempMap = (LinkedHashMap<String, ContentValues>) RecentChatHandler.getInstance().recentChats_linkMap.clone();
                recentsList_Search.addAll(new ArrayList<>(newContacts_tempMap.values()));
            }

            teams_Search.clear();
            teams_Search.addAll(ContactsHandler.getInstance().teamArrayList);
            teams_Search.addAll(ContactsHandler.getInstance().otherTeamArrayList);
            teams_Search.addAll(ContactsHandler.getInstance().tempTeamArrayList);

            acdHuntGroupsArrayList_Search.clear();
            acdHuntGroupsArrayList_Search.addAll(ContactsHandler.getInstance().acdHuntGroupsArrayList);

            companyContacts_Search.clear();
            companyContacts_Search.addAll(ContactsHandler.getInstance().companyContactsArrayList);

            otherContacts_Search.clear();
            otherContacts_Search.addAll(ContactsHandler.getInstance().otherContactsArrayList);

            importedContacts_Search.clear();
            importedContacts_Search.addAll(ImportedContactsHandler.getInstance().contactList);

            phonecontacts_Search.clear();
            phonecontacts_Search.addAll(PhoneContactsHandler.getInstance().phoneList);

            threadExecuter.submit(new Runnable() {
                @Override
                public void run() {
                    removeDuplicateEntries(filter_type);
                }
            });

            isSearchStarted = false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
        }
    }

    /**
     * Called on the UI thread from searchForBuddy; posts the no-results notification after every
     * update, whether or not rows were found.
     */
    private void updateAdapterData() {
        try {
            notifyDataSetChanged();
            WSNotification.getInstance().sendNotification("notification_no_search_found", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAdapterData] Exception : " + e);
        }
    }

    /**
     * Replaces the shown rows with SearchHandler's company public teams list.
     */
    public void updateCompanyPublicTeamsList() {
        try {
            recentsList.clear();
            recentsList.addAll(SearchHandler.getInstance().companyPublicTeamsList);
            notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCompanyPublicTeamsList] Exception : " + e);
        }
    }

    private void searchForBuddyInBackground(final String strFiteredTextTemp, final int filter_type, final int chat_session_type) {
        try {
            // The completion notification is sent from the worker thread once the UI update has
            // been queued, which may be before that update runs.
            threadExecuter.submit(() -> {
                searchForBuddy(strFiteredTextTemp, filter_type, chat_session_type);
                WSNotification.getInstance().sendNotification("notification_search_complete", null);
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[searchForBuddyInBackground] Exception : " + e);
        }
    }

    /**
     * A header row carries only recent_type and title; the section titles come from
     * searchForBuddy.
     */
    private ContentValues getSearchHeaderContentValues(String title){
        ContentValues header = new ContentValues();
        try {
            // 300 marks a section header row in the search results
            header.put("recent_type", Integer.valueOf(300));
            header.put("title", title);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getHeaderContentValues] Exception : " + e);
        }

        return header;
    }

    /**
     * Builds results in a local list that shadows the field. For filter type 1, sections are added
     * in a fixed order, and a section with no matches gets no header. Example: if the query
     * matches 2 recents, no teams and 3 company contacts, the list is the Recents header, 2 rows,
     * the Company Contacts header and 3 rows. Any other filter type not handled below yields an
     * empty list, which still replaces the shown rows.
     */
    private void searchForBuddy(String strFiteredTextTemp, int filter_type, int chat_session_type) {

        try {
            ArrayList<ContentValues> recentsList = new ArrayList<>();

            if (filter_type == 1) {

                // Request type -1 skips recent chats, while type 1 skips imported and phone
                // contacts below.
                if (iRequestType != -1) {

                    ArrayList<ContentValues> recents_list = SearchHandler.getInstance().getRecentSearchList(strFiteredTextTemp, recentsList_Search);
                    if (recents_list.size() > 0) {
                        recentsList.add(getSearchHeaderContentValues("Recents"));
                        recentsList.addAll(recents_list);
                    }
                }
                // For users where isBVBUSer is true, the Teams and Other contacts sections are
                // left out.
                if (!APPMediator.getInstance().isBVBUSer()) {
                    ArrayList<ContentValues> arrTeamsLst = SearchHandler.getInstance().getTeamSearchList(strFiteredTextTemp, teams_Search);
                    if (arrTeamsLst.size() > 0) {
                        recentsList.add(getSearchHeaderContentValues("Teams"));
                        recentsList.addAll(arrTeamsLst);
                    }

                }
                ArrayList<ContentValues> arrCompanyContactsList = SearchHandler.getInstance().getContactsSearchList(strFiteredTextTemp, companyContacts_Search);
                if (arrCompanyContactsList.size() > 0) {
                    recentsList.add(getSearchHeaderContentValues("Company Contacts"));
                    recentsList.addAll(arrCompanyContactsList);
                }

                if (!APPMediator.getInstance().isBVBUSer()) {
                    ArrayList<ContentValues> arrOtherContactsList = SearchHandler.getInstance().getContactsSearchList(strFiteredTextTemp, otherContacts_Search);
                    if (arrOtherContactsList.size() > 0) {
                        recentsList.add(getSearchHeaderContentValues("Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts"));
                        recentsList.addAll(arrOtherContactsList);
                    }
                }

                ArrayList<ContentValues> arrAcdHuntGroupsSearchList = SearchHandler.getInstance().getAcdHuntGroupSearchList(strFiteredTextTemp, acdHuntGroupsArrayList_Search);
                if (arrAcdHuntGroupsSearchList.size() > 0) {
                    recentsList.add(getSearchHeaderContentValues("Groups"));
                    recentsList.addAll(arrAcdHuntGroupsSearchList);
                }

                if (iRequestType != 1) {

                    ArrayList<ContentValues> arrImportedContactsLst = SearchHandler.getInstance().getImportedContactsSearchList(strFiteredTextTemp, importedContacts_Search);
                    if (arrImportedContactsLst.size() > 0) {
                        recentsList.add(getSearchHeaderContentValues("Personal and Global Contacts"));
                        recentsList.addAll(arrImportedContactsLst);
                    }

                    ArrayList<ContentValues> arrPhoneContactsLst = SearchHandler.getInstance().getPhoneContactsSearchList(strFiteredTextTemp, phonecontacts_Search);
                    if (arrPhoneContactsLst.size() > 0) {
                        recentsList.add(getSearchHeaderContentValues("Phone Contacts"));
                        recentsList.addAll(arrPhoneContactsLst);
                    }
                }
            }

            // Chat history is searched only for queries of two or more characters.
            // strFilteredChatText is set only when history rows were found.
            if (filter_type == 3 && strFiteredTextTemp.length() >= 2) {
                ArrayList<ContentValues> arrHistoryLst = SearchHandler.getInstance().getChatHistory(strFiteredTextTemp, filter_type, chat_session_type);
                if (arrHistoryLst.size() > 0) {
                    recentsList.addAll(arrHistoryLst);
                    strFilteredChatText = strFiteredTextTemp;
                }
            }

            if (filter_type == 9 && strFiteredTextTemp.length() >= 2) {
                ArrayList<ContentValues> arrHistoryLst = SearchHandler.getInstance().getChatHistory(strFiteredTextTemp, filter_type, chat_session_type);
                if (arrHistoryLst.size() > 0) {
                    recentsList.addAll(arrHistoryLst);
                    strFilteredChatText = strFiteredTextTemp;
                }
            }

            // Used only as a Runnable handed to runOnUiThread; the thread itself is never started.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A search overtaken by newer text, or by clearing it, leaves the list alone.
                    if (!strFiteredTextTemp.equals(strFilteredText)) {
                        return;
                    }
                    // StreamsAdapter.this is needed because the local recentsList hides the field.
                    StreamsAdapter.this.recentsList.clear();
                    StreamsAdapter.this.recentsList.addAll(recentsList);
                    updateAdapterData();
                }
            });
            if (context != null) {
                ((Activity) context).runOnUiThread(thread);
            } else {
                mActivity.runOnUiThread(thread);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[searchForBuddy] Exception : " + e);
        }
    }


    /**
     * For each recent chat, removes the first team and the first company contact whose sid equals
     * its chatid, ignoring case. For example, chatid "ABC" removes a team with sid "abc". The
     * break right after each remove ends that inner loop, so iteration never continues over a list
     * just changed.
     */
    private void removeDuplicateEntries(int filter_type) {
        try {
            if (filter_type == 1 && iRequestType != -1) {
                for (final ContentValues bc_values : recentsList_Search) {

                    for (ContentValues tm_values : teams_Search) {

                        // Rows without a sid cannot match a chat and are skipped.
                        if (tm_values.getAsString("sid") == null)
                            continue;
                        if (bc_values.getAsString("chatid").equalsIgnoreCase(tm_values.getAsString("sid"))) {
                            teams_Search.remove(tm_values);
                            break;
                        }
                    }

                    for (ContentValues ct_values : companyContacts_Search) {
                        if (ct_values.getAsString("sid") == null)
                            continue;
                        if (bc_values.getAsString("chatid").equalsIgnoreCase(ct_values.getAsString("sid"))) {
                            companyContacts_Search.remove(ct_values);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeDuplicateEntries] Exception : " + e);
        }
    }
}
