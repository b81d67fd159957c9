/*
 * Builds one mixed list of ContentValues rows for a RecyclerView and draws each row according to
 * its "recent_type" value. updateRecentsMap fills recentsList in a fixed order: an optional
 * header, call-park entries, live calls, live rooms, joinable sessions, live streams, the rows for
 * the current filter, then recent chats. onBindViewHolder resets a recycled DataObjectHolder and
 * hands it to the matching show method, and updateImage then picks the avatar. Taps, long presses
 * and checkbox clicks either open an activity or toggle selection in a WSCab action bar, and
 * per-filter selection lists mirror that selection. A shared Timer rewrites the elapsed or
 * countdown text of visible live rows once a second on the UI thread and cancels itself when none
 * are left.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomButton;
import com.veldarix.mobile.customwidgets.CustomCheckbox;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.nodeproxy.NodeProxyUser;
import com.veldarix.mobile.smsgroup.SMSGroupActivity;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.CallLogsActivity;
import com.veldarix.mobile.uiactivity.call.CallOptionActivity;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.mobile.uiactivity.fax.RecentGroupFaxDetailsActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RecentsAdapter.class.getCanonicalName();
    /**
     * Static, so every adapter instance shares this one worker thread.
     */
    static final ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
    /**
     * Built from the application context, so the loader does not keep the fragment's activity
     * alive.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_CONNECTME_JOIN = 1;  // Declaring Variable to Understand which View is being worked on
    /**
     * Any row whose recent_type is not 100, 200, 300 or 1000 gets this type. onCreateViewHolder
     * has no branch for TYPE_CONNECTME_JOIN, so both TYPE_CONNECTME_JOIN and TYPE_LIST inflate the
     * same DataObjectHolder layout.
     */
    private static final int TYPE_LIST = 2;
    private static final int TYPE_SEARCH_HEADER = 3;
    private static final int TYPE_LOAD_MORE = 4;

    /**
     * A row click that comes less than this many milliseconds after the previous click is ignored.
     * For example, a click at t=1000 followed by one at t=1200 drops the second.
     */
    private static final long CLICK_DELAY_MS = 300;

    /**
     * Shared by all holders of this adapter, so a quick tap on a different row is dropped as well.
     * It starts at 0, so the first click always passes the check.
     */
    private long mLastClickTime;

    /**
     * Given to the ACEView drawing calls so that ACEView can ask this adapter to start the
     * once-per-second refresh of live rows.
     */
    public class ACEViewListener {
        String TAG = ACEViewListener.class.getCanonicalName();

        /**
         * Delegates to checkAndStartCallTimer. That call does nothing when the adapter has no
         * fragment or a timer is already running, so repeated calls are harmless.
         */
        public void startCallTimer() {
            try {
                checkAndStartCallTimer();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Errro in startCallTimer :: " + e);
            }
        }
    }

    /**
     * Stays null when the Context constructor is used. In that case checkAndStartCallTimer never
     * starts a timer.
     */
    private Fragment fragment = null;
    private Context context;

    /**
     * updateUIOnTimer uses it to find which positions are on screen and to reach their views. The
     * Context constructor leaves it null.
     */
    private LinearLayoutManager mLayoutManager = null;

    /**
     * Backing list for the RecyclerView, where a position is an index into this list. Every row
     * needs an integer "recent_type", which chooses both the view type and the drawing method.
     */
    public ArrayList<ContentValues> recentsList = new ArrayList<>();

    /**
     * The selection lists come in pairs per filter type: the String lists hold selected tnames and
     * the ContentValues lists hold the matching row objects. Filter "3" uses the call lists, "4"
     * the voicemail lists, "5" the fax lists, and any other value uses the chat lists.
     */
    ArrayList<String> chatItems = new ArrayList<>();
    ArrayList<String> callItems = new ArrayList<>();
    ArrayList<String> vmItems = new ArrayList<>();
    ArrayList<String> faxItems = new ArrayList<>();
    ArrayList<String> groupSMSItems = new ArrayList<>();
    ArrayList<ContentValues> chatCabItems = new ArrayList<>();
    ArrayList<ContentValues> callCabItems = new ArrayList<>();
    ArrayList<ContentValues> vmCabItems = new ArrayList<>();
    ArrayList<ContentValues> faxCabItems = new ArrayList<>();
    /**
     * Null whenever no refresh timer is running. The start paths check it so that only one timer
     * exists at a time.
     */
    private Timer callTimer = null;
    /**
     * The current search text. While it is non-blank, updateRecentsMap leaves recentsList as it
     * is. The show methods also highlight this text in names and messages.
     */
    public String strFilteredText = "";
    /**
     * Sent as "search_text" to StreamsActivity when a found-message row (recent_type 800) is
     * opened.
     */
    public String strFilteredChatText = "";
    /**
     * Refreshed from the "filter_types" preference at the start of every updateRecentsMap call.
     * The switch statements for selection, drawing and clicks all read it, so its value is the one
     * from the last rebuild.
     */
    public String strCurrentFilterType = "";

    /**
     * Used only as a fallback to reach the UI thread from timer ticks when the fragment no longer
     * has an activity.
     */
    public Activity mActivity = null;

    /**
     * -1 is the normal mode. Any other value makes updateRecentsMap list only recent chats,
     * without a header or live rows. Clicks in that mode either toggle selection or, for value 4,
     * pass the row's name to CallOptionActivity.
     */
    public int iRequestType = -1;

    /**
     * Null when the Context constructor is used. In that case forwardReShare_SelectionListener
     * attaches no checkbox listener.
     */
    private WSCab wsCab = null;
    private WSCabListener wsCabListener = new WSCabListener();
    private ACEViewListener aceViewListener = new ACEViewListener();

    /**
     * Set this before calling updateRecentsMap, because the request type decides which rows get
     * built.
     */
    public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }

    public WSCab getWSCab() {
        return wsCab;
    }

    /**
     * Needed only when timer ticks can arrive while the fragment is detached from its activity.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String getSearchString() {
        return this.strFilteredText;
    }

    /**
     * Receives action-bar events from WSCab. Most callbacks are empty. notifyAdapter redraws the
     * list, clearCab drops the current filter's selection, and the four team actions are forwarded
     * as notifications with a fixed text payload.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {

        @Override
        public void export() {
        }

        @Override
        public void add() {
        }

        @Override
        public void addReadOnlyParticipants() {

        }

        @Override
        public void reShare() {
        }

        @Override
        public void forward() {
        }

        @Override
        public void doFavourite() {

        }

        @Override
        public void doUnFavourite() {

        }

        @Override
        public void doSelectAll() {
        }

        @Override
        public void doDeselectAll() {
        }

        @Override
        public void delete() {
        }

        @Override
        public void notifyAdapter() {
            // Redraws every row so that checkboxes and backgrounds match the new selection, then
            // tells other listeners that the forward and reshare list changed.
            notifyDataSetChanged();
            WSNotification.getInstance().sendNotification("notification_update_forward_reshare_list", null);
        }

        @Override
        public void permanentDelete() {
        }

        @Override
        public void doRestore() {
        }

        @Override
        public void clearCab() {
            // Clears only the two lists for the current filter type. Selections kept under other
            // filters stay as they are.
            clearAllFilterCabItems();
        }

        @Override
        public void teamDelete() {
            WSNotification.getInstance().sendNotification("notification_stream_team_delete", "Delete");
        }

        @Override
        public void teamArchive() {
            WSNotification.getInstance().sendNotification("notification_team_archive", "Archive");
        }

        @Override
        public void teamHide() {
            WSNotification.getInstance().sendNotification("notification_team_hide", "Hide");
        }

        @Override
        public void tempTeam() {
            WSNotification.getInstance().sendNotification("notification_temp_team_create", "Recent Temp Team");
        }

        @Override
        public void extraData(ContentValues extraData) {

        }

        @Override
        public void rename() {
        }
    }

    /**
     * Builds the adapter with a fragment: the fragment's activity serves as context and as the
     * WSCab host. If anything here throws, the error is logged and the remaining fields keep their
     * defaults, for example wsCab stays null.
     */
    public RecentsAdapter(Fragment fragment, LinearLayoutManager layoutManager) {
        try {
            this.context = fragment.getActivity();
            this.mLayoutManager = layoutManager;
            this.fragment = fragment;
            wsCab = new WSCab(fragment.getActivity());
            // The listener must be attached before any selection, because WSCab reports clear and
            // refresh events through it.
            wsCab.setWSCabEventsListener(wsCabListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[RecentsAdapter] Exception : " + e);
        }
    }

    /**
     * Lighter constructor without a fragment, layout manager or WSCab. Rows can be drawn, but
     * checkbox listeners are never attached and the live-time timer never starts.
     */
    public RecentsAdapter(Context context) {
        try {
            this.context = context;
            this.mLayoutManager = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[RecentsAdapter] Exception : " + e);
        }
    }

    /**
     * Rebuilds recentsList from several handlers in a fixed order, then reconnects saved
     * selections through processSelection. It does not notify the RecyclerView, so the caller must
     * refresh the view afterwards. Any exception stops the rebuild, leaving the list filled only
     * up to that point.
     */
    public void updateRecentsMap() {
        try {
            // Read before the search check, so the filter type is current even while a search
            // keeps the list unchanged.
            strCurrentFilterType = WSSharePreferences.getInstance().getParam("filter_types");
            // A search in progress owns the list: the method returns before clearing anything, so
            // rows already in the list, such as search rows, stay.
            if (strFilteredText != null && !strFilteredText.trim().isEmpty()) {
                return;
            }

            // All three sources are read before the list is cleared. If one of these calls throws,
            // the old rows stay.
            ArrayList<ContentValues> callParkList = ACEHandler.getInstance().getCallParkList();
            HashMap<String, ACECallObject> callsList = ACEHandler.getInstance().getCallList();
            HashMap<String, ConnectMeRoom> roomsList = ConnectMeHandler.getInstance().getRoomList();
            recentsList.clear();
            ContentValues recentContentValues;
            // The header row (recent_type 100) goes first, and only in normal mode with no search
            // text. A whitespace-only search text passes the blank check at 293 but fails isEmpty
            // here: " " gives a rebuild without a header.
            if ((strFilteredText == null || strFilteredText.isEmpty()) && iRequestType == -1) {
                recentContentValues = new ContentValues();
                recentContentValues.put("recent_type", 100);
                recentsList.add(recentContentValues);
            }

            // In request mode the list holds only recent chats, with no live rows, filter rows or
            // selection rebuild. The header was already skipped above because iRequestType is not
            // -1.
            if (iRequestType != -1) {
                // The loop runs over a copy of the handler's map, so later changes to that map do
                // not change the list built here. The row objects themselves are the same
                // instances the handler holds.
                LinkedHashMap<String, ContentValues> map = (LinkedHashMap<String, ContentValues>) RecentChatHandler.getInstance().recentChats_linkMap.clone();
                recentsList.addAll(new ArrayList(map.values()));
                return;
            }

            // Each parked call becomes a row with recent_type 11. ParkTimeOut is kept because
            // updateUIOnTimer turns it into a countdown and removes the entry when that countdown
            // runs out.
            if (!callParkList.isEmpty()) {
                for (ContentValues tempValues : callParkList) {
                    recentContentValues = new ContentValues();
                    recentContentValues.put("recent_type", 11);
                    recentContentValues.put("uid", tempValues.getAsString("CallId"));
                    recentContentValues.put("tname", tempValues.getAsString("Caller"));
                    recentContentValues.put("ParkNumber", tempValues.getAsString("ParkNumber"));
                    recentContentValues.put("ParkTimeOut", tempValues.getAsLong("ParkTimeOut"));
                    recentContentValues.put("msgtype", 797);
                    recentsList.add(recentContentValues);
                }
            }

            // Clears the connected uid in ACEView before the live calls are listed again.
            if (!callsList.isEmpty()) {
                ACEView.getInstance().setExistingConnectedUid("");
                for (String uid : callsList.keySet()) {
                    ACECallObject aceCallObject = callsList.get(uid);
                    if (aceCallObject == null)
                        continue;
                    String strUserName = "";
                    // The name shown for a live call is the incoming number for incoming calls and
                    // the dialed number otherwise.
                    if (aceCallObject.isIncomingCall()) {
                        strUserName = aceCallObject.getIncomingNumber();
                    } else {
                        strUserName = aceCallObject.getDialedNumber();
                    }

                    recentContentValues = new ContentValues();
                    // Rows with recent_type 8 are drawn by ACEView.showLiveAudioCall. Their uid
                    // lets updateUIOnTimer fetch the call and read its connected time.
                    recentContentValues.put("recent_type", 8);
                    recentContentValues.put("msgtype", 40);
                    recentContentValues.put("uid", aceCallObject.getUid());
                    recentContentValues.put("tname", strUserName);

                    recentsList.add(recentContentValues);

                }
            }

            if (!roomsList.isEmpty()) {
                for (String strRoomUid : roomsList.keySet()) {
                    ConnectMeRoom connectMeObject = roomsList.get(strRoomUid);
                    if (connectMeObject == null) {
                        continue;
                    }
                    recentContentValues = new ContentValues();
                    // Rows with recent_type 9 are live rooms. showLiveConnectMeCall and
                    // updateUIOnTimer both look the room up again by this uid.
                    recentContentValues.put("recent_type", 9);
                    recentContentValues.put("msgtype", 60);
                    recentContentValues.put("uid", connectMeObject.getUid());

                    recentContentValues.put("tname", connectMeObject.getTeamName());
                    recentContentValues.put("sid", connectMeObject.getSid());
                    recentContentValues.put("smsgid", connectMeObject.getSMsgId());
                    // Stored as the integer 1 for a direct stream and 0 otherwise. updateImage and
                    // the click code read it with getAsInteger.
                    recentContentValues.put("direct", connectMeObject.isDirectStream() ? 1 : 0);
                    recentsList.add(recentContentValues);
                }
            }

            HashMap<String, ContentValues> actives = ConnectMeHandler.getInstance().getActiveConnectList();

            // A joinable session is left out when multiLoginConnectMeList marks its key true, when
            // a room with that key already exists (that room was listed above as type 9), or when
            // the logged-in user started it.
            if (!actives.isEmpty()) {
                for (String strKey : actives.keySet()) {
                    if (ConnectMeHandler.getInstance().multiLoginConnectMeList.containsKey(strKey)) {
                        if (Boolean.TRUE.equals(ConnectMeHandler.getInstance().multiLoginConnectMeList.get(strKey))) {
                            continue;
                        }
                    }
                    if (ConnectMeHandler.getInstance().getRoomObjWithId(strKey) != null) {
                        continue;
                    }

                    // The object taken from the returned map is tagged in place with recent_type
                    // 200 and added, rather than copied here.
                    recentContentValues = actives.get(strKey);
                    if (recentContentValues == null)
                        continue;

                    if (recentContentValues.getAsString("fromuser").trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {
                        continue;
                    }

                    recentContentValues.put("recent_type", 200);

                    recentsList.add(recentContentValues);
                }
            }

            // Live streams become rows with recent_type 10. Their start time goes into
            // "timestamp", from which the elapsed-time text is computed. Streams whose fromuser
            // equals the logged-in user are skipped, ignoring case.
            HashMap<String, NodeProxyUser> liveSteamsHashMap = NodeProxyHandler.getInstance().getLiveHashMap();
            ContentValues nodeLiveValues;
            if (!liveSteamsHashMap.isEmpty()) {
                for (String strKey : liveSteamsHashMap.keySet()) {
                    NodeProxyUser nodeProxyUser = liveSteamsHashMap.get(strKey);
                    if (nodeProxyUser == null)
                        continue;

                    if (nodeProxyUser.getFromUser().equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        WSLog.writeInfoLog(TAG, "This is our call " + nodeProxyUser.getFromUser());
                        continue;
                    }

                    nodeLiveValues = new ContentValues();
                    nodeLiveValues.put("recent_type", 10);
                    nodeLiveValues.put("commentvia", nodeProxyUser.getCommentVia());
                    nodeLiveValues.put("tname", nodeProxyUser.getTeamname());
                    nodeLiveValues.put("chatid", nodeProxyUser.getSid());
                    nodeLiveValues.put("fromuser", nodeProxyUser.getFromUser());
                    nodeLiveValues.put("timestamp", nodeProxyUser.getStartTime());
                    // Unlike the other row kinds, direct is stored here as the string "1" or "2".
                    // ContentValues.getAsInteger parses strings, so the "direct == 1" checks in
                    // showLiveStream and onBuddyClick still work.
                    nodeLiveValues.put("direct", nodeProxyUser.isDirect() ? "1" : "2");
                    recentsList.add(nodeLiveValues);
                }
            }

            // Filter "4": an OpenSIP user gets only the first entry of
            // getRecentsVoicemailsList(1), and other users get the whole getVoicemailsList result.
            // No recent chats are added under this filter.
            if (strCurrentFilterType.equalsIgnoreCase("4")) {
                if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                    ArrayList<ContentValues> voiceMailsSipList = CommunicationsHandler.getInstance().getRecentsVoicemailsList(1);
                    if (voiceMailsSipList != null && !voiceMailsSipList.isEmpty()) {
                        recentsList.add(voiceMailsSipList.get(0));
                    }
                } else {
                    ArrayList<ContentValues> voiceMailsList = CommunicationsHandler.getInstance().getVoicemailsList();
                    if (voiceMailsList != null && !voiceMailsList.isEmpty()) {
                        recentsList.addAll(voiceMailsList);
                    }
                }
            }

            // Filter "6" adds every SMS group row, and, like "4" and "5", no recent chats.
            if (strCurrentFilterType.equalsIgnoreCase("6")) {
                ArrayList<ContentValues> smsGroups = SMSGroupHandler.getInstance().getSMSGroupsList();
                if (!smsGroups.isEmpty()) {
                    recentsList.addAll(smsGroups);
                }
            }

            // Filter "5" first adds a recent_type 12 row, which onBindViewHolder shows as the fax
            // section header with no avatar, and then the fax group rows.
            if (strCurrentFilterType.equalsIgnoreCase("5")) {
                recentContentValues = new ContentValues();
                recentContentValues.put("recent_type", 12);
                recentsList.add(recentContentValues);
                ArrayList<ContentValues> faxesList = CommunicationsHandler.getInstance().getFaxGroupList();
                if (!faxesList.isEmpty()) {
                    recentsList.addAll(faxesList);
                }
            }

            // Every other filter value, including empty, "2" and "3", adds the recent chats after
            // the live rows.
            if (!strCurrentFilterType.equalsIgnoreCase("5") && !strCurrentFilterType.equalsIgnoreCase("4") && !strCurrentFilterType.equalsIgnoreCase("6")) {
                LinkedHashMap<String, ContentValues> map = (LinkedHashMap<String, ContentValues>) RecentChatHandler.getInstance().recentChats_linkMap.clone();
                recentsList.addAll(new ArrayList(map.values()));
            }

            // Runs after the rows are rebuilt so that WSCab's selected items can be matched by
            // tname to the new row objects.
            processSelection();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateRecentsMap] Exceptiion : " + e);
        }
    }

    /**
     * Adds or removes the load-more footer row. remove uses ContentValues equality, so it drops
     * the first row with the same content. Two calls with true add two footers. Neither path
     * notifies the view.
     */
    public void recentsLoadMoreUpdate(boolean isLoadMore) {
        try {
            if (isLoadMore) {
                recentsList.add(RecentChatHandler.getInstance().getLoadMoreRecentsObj());
            } else {
                recentsList.remove(RecentChatHandler.getInstance().getLoadMoreRecentsObj());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[recentsLoadMoreUpdate] Exceptiion : " + e);
        }
    }

    /**
     * Picks the layout by view type. If inflation throws, the error is logged and null is
     * returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder rootHolder = null;
        try {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_view, parent, false);
                rootHolder = new HeaderViewHolder(v);
                return rootHolder;
            } else if (viewType == TYPE_SEARCH_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stream_searchview, parent, false);
                rootHolder = new SearchHeaderViewHolder(v);
                return rootHolder;
            } else if (viewType == TYPE_LOAD_MORE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loader, parent, false);
                rootHolder = new LoadMoreViewHolder(v);
                return rootHolder;
            }

            // TYPE_LIST and TYPE_CONNECTME_JOIN both end up here with the shared row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatnotificationskeleton, parent, false);
            rootHolder = new DataObjectHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
        }

        return rootHolder;
    }

    /**
     * Compares recent_type against the four special values. A row without recent_type makes
     * getAsInteger return null, and the unboxing throws. The exception is caught and the row falls
     * back to TYPE_LIST.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            ContentValues tempValues = recentsList.get(position);

            if (tempValues.getAsInteger("recent_type") == 100) {
                return TYPE_HEADER;
            }

            if (tempValues.getAsInteger("recent_type") == 200) {
                return TYPE_CONNECTME_JOIN;
            }

            if (tempValues.getAsInteger("recent_type") == 300) {
                return TYPE_SEARCH_HEADER;
            }

            if (tempValues.getAsInteger("recent_type") == 1000) {
                return TYPE_LOAD_MORE;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getItemViewType] Exception : " + e);
        }
        return TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        return recentsList.size();
    }

    /**
     * Draws one row. Header and load-more rows need no data, and a search header only needs its
     * title. Every other row is cast to DataObjectHolder, fully reset, drawn by its type, given an
     * avatar, and wired for selection.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int iPos) {
        try {
            ContentValues tempValues = recentsList.get(iPos);
            if (tempValues.getAsInteger("recent_type") == 100) {
                return;
            }

            if (tempValues.getAsInteger("recent_type") == 300) {
                SearchHeaderViewHolder searchHeaderViewHolder = ((SearchHeaderViewHolder) viewHolder);
                searchHeaderViewHolder.tv_search_section.setText(tempValues.getAsString("title"));
                return;
            }

            if (tempValues.getAsInteger("recent_type") == 1000) {
                return;
            }

            final DataObjectHolder dataObjectHolder = ((DataObjectHolder) viewHolder);
            // The fax section marker (recent_type 12) shows header text in place of the avatar.
            // Other rows set the reverse explicitly, because a recycled holder may last have shown
            // the header.
            if (tempValues.getAsInteger("recent_type") == 12) {
                dataObjectHolder.tv_fax_header.setVisibility(View.VISIBLE);
                dataObjectHolder.rl_img_buddy.setVisibility(View.GONE);
            } else {
                dataObjectHolder.tv_fax_header.setVisibility(View.GONE);
                dataObjectHolder.rl_img_buddy.setVisibility(View.VISIBLE);
            }

            // The holder keeps a reference to itself so that its click handlers can pass it on to
            // onBuddyClick and onBuddyLongClick.
            dataObjectHolder.dataObjectHolder = dataObjectHolder;
            dataObjectHolder.ll_main_layout.setTag(dataObjectHolder);
            dataObjectHolder.iPos = iPos;
            // Holders are reused, so every optional part is hidden and every text is cleared
            // before drawing. Without this, a status line, call icon or badge from a previously
            // drawn row would remain visible.
            dataObjectHolder.callTypeIcon.setVisibility(View.GONE);
            dataObjectHolder.statusLayout.setVisibility(View.GONE);
            dataObjectHolder.tvPhoneNumber.setVisibility(View.GONE);
            dataObjectHolder.chatmsg.setVisibility(View.VISIBLE);
            dataObjectHolder.connectMeButtonTV.setVisibility(View.GONE);
            dataObjectHolder.ll_teamlayout.setVisibility(View.GONE);
            dataObjectHolder.broadCastImage.setVisibility(View.GONE);
            dataObjectHolder.audioCallView.setVisibility(View.GONE);
            dataObjectHolder.pickupCall.setVisibility(View.GONE);
            dataObjectHolder.rlGroupSMSLayout.setVisibility(View.GONE);
            dataObjectHolder.chatmsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dataObjectHolder.chatmsg.setSingleLine(false);
            dataObjectHolder.chatmsg.setMaxLines(1);
            dataObjectHolder.view.setBackgroundColor(context.getResources().getColor(R.color.color_un_selected));
            dataObjectHolder.chatmsg.setText("");
            dataObjectHolder.buddyname.setText("");
            dataObjectHolder.chatReceivedTime.setText("");
            dataObjectHolder.statusText.setText("");
            dataObjectHolder.notificationCountBadge.setText("");
            dataObjectHolder.iRecentMsgType = tempValues.getAsInteger("recent_type");
            dataObjectHolder.buddyname.setTypeface(null, Typeface.BOLD);
            dataObjectHolder.img_call_recording.setVisibility(View.GONE);

            // Starts true. Cases that draw contact, call, voicemail, fax or search rows set it to
            // false. updateImage uses it to choose between the contact avatar and the team,
            // broadcast or hunt-group avatar.
            boolean isTeamRecentType = true;
            String strFilterType = WSSharePreferences.getInstance().getParam("filter_types");
            // Unread badges appear only when the filter is unset, empty or "2". With filter "3", a
            // row with five unread messages shows no badge.
            boolean isBadgeDisplayEnable = strFilterType == null || strFilterType.isEmpty() || strFilterType.equals("2") ? true : false;
            // The count must be present, non-null and above zero. The received time is then tinted
            // with the theme color; otherwise it falls back to the secondary color.
            if (tempValues.containsKey("unreadcount") && tempValues.getAsInteger("unreadcount") != null && tempValues.getAsInteger("unreadcount") > 0 && isBadgeDisplayEnable) {
                dataObjectHolder.chatReceivedTime.setTextColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
                dataObjectHolder.notificationCountBadge.setVisibility(View.VISIBLE);
                dataObjectHolder.notificationCountBadge.setText(tempValues.getAsInteger("unreadcount") + "");
            } else {
                dataObjectHolder.chatReceivedTime.setTextColor(context.getResources().getColor(R.color.appSecondaryColor));
                dataObjectHolder.notificationCountBadge.setVisibility(View.GONE);
            }


            // Chooses the drawing method by recent_type. A type with no case keeps only the reset
            // state and is treated as a non-team row.
            switch (dataObjectHolder.iRecentMsgType) {
                case 2:
                    showPSTNCall(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 1:
                    showGroupChatCell(dataObjectHolder, tempValues);
                    break;
                case 600:
                    showSearchPhoneContact(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 500:
                    showSearchContact(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 8:
                    ACEView.getInstance().showLiveAudioCall(dataObjectHolder.view, tempValues, fragment, context, aceViewListener, null);
                    isTeamRecentType = false;
                    break;
                case 200:
                    showActiveConnectMeStream(dataObjectHolder, tempValues);
                    break;
                case 400:
                    showTeamName(dataObjectHolder, tempValues);
                    break;
                case 700:
                    showSearchImportedContact(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 900:
                    showOtherTeams(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 5:
                    showFaxes(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 4:
                    showVoiceMails(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 10:
                    showLiveStream(dataObjectHolder, tempValues);
                    break;
                case 9:
                    showLiveConnectMeCall(dataObjectHolder, tempValues);
                    isTeamRecentType = false;
                    break;
                case 6:
                    showSMSGroups(tempValues, dataObjectHolder);
                    break;
                case 800:
                    // A found message counts as a team row only when its "direct" value is 0, so
                    // found direct messages get a contact avatar.
                    isTeamRecentType = tempValues.getAsInteger("direct") == 0 ? true : false;
                    showSearchChatMessages(dataObjectHolder, tempValues);
                    break;
                case 11:
                    ACEView.getInstance().showCallParkView(dataObjectHolder.view, tempValues, context, aceViewListener, null);
                    isTeamRecentType = false;
                    break;
                case 1100:
                    showAcdHuntGroups(dataObjectHolder, tempValues);
                    break;
                default:
                    isTeamRecentType = false;
                    break;
            }

            // An avatar tap goes to onImageClick with the position the row had when it was bound.
            dataObjectHolder.buddyimage.setOnClickListener((View.OnClickListener) v -> onImageClick(iPos));
            // Voicemail, fax and SMS-group rows set their own images in their show methods, so
            // updateImage is skipped for them.
            if (dataObjectHolder.iRecentMsgType != 4 && dataObjectHolder.iRecentMsgType != 5 && dataObjectHolder.iRecentMsgType != 6) {
                updateImage(dataObjectHolder, tempValues, isTeamRecentType);
            }

            // The checkbox is unchecked first, then checked again by setChecked if the row is in
            // the current filter's selection. The click listener is attached again for this
            // position.
            dataObjectHolder.cb_buddycheckbox.setChecked(false);
            setChecked(dataObjectHolder.cb_buddycheckbox, dataObjectHolder.ll_main_layout, tempValues);
            forwardReShare_SelectionListener(dataObjectHolder.cb_buddycheckbox, iPos);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception " + e + " , Positoin " + iPos);
        }
    }

    /**
     * Team search row: highlighted team name, a fixed "Team Stream" label and the team type name
     * taken from "teamstreamtype". The notification area is hidden.
     */
    private void showTeamName(DataObjectHolder dataObjectHolder, ContentValues recentValues) {
        try {
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(recentValues.getAsString("tname"), strFilteredText));
            dataObjectHolder.chatReceivedTime.setText("Team Stream");
            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
            dataObjectHolder.statusImageView.setVisibility(View.GONE);
            dataObjectHolder.statusText.setText(StreamHandler.getInstance().getTeamTypeName(recentValues.getAsString("teamstreamtype").toString()));
            dataObjectHolder.ll_notification.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showTeamName] Exception : " + e);
        }
    }

    /**
     * Hunt-group rows keep isTeamRecentType true. Because the row has title, extension and did but
     * no sid, updateImage later gives it a letter avatar and the call menu.
     */
    private void showAcdHuntGroups(DataObjectHolder dataObjectHolder, ContentValues recentValues) {
        try {
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(recentValues.getAsString("title"), strFilteredText));
            dataObjectHolder.chatReceivedTime.setText("ACD/HUNT group");
            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
            dataObjectHolder.ll_notification.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAcdHuntGroups] Exception : " + e);
        }
    }

    /**
     * The presence status is shown only when the name matches a known agent. The name line always
     * shows the display name with the search text highlighted.
     */
    private void showSearchContact(DataObjectHolder dataObjectHolder, ContentValues recentValues) {
        try {
            ContentValues agentDetails = ContactsHandler.getInstance().getAgentDetails(recentValues.getAsString("tname"));
            if (agentDetails != null) {
                dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
                dataObjectHolder.chatmsg.setVisibility(View.GONE);
                String strBuddyStatus = BuddyStatusHandler.getInstance().getBuddyStatus(recentValues.getAsString("tname"));
                setBuddyStatusImage(recentValues.getAsString("tname"), strBuddyStatus, dataObjectHolder.statusImageView, dataObjectHolder.statusText);
            }

            String strDisplayName = ContactsHandler.getInstance().getDisplayName(recentValues.getAsString("tname"));
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(strDisplayName, strFilteredText));
            dataObjectHolder.chatReceivedTime.setText("Stream");
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showSearchContact] Exception " + e);
        }
    }

    /**
     * A phone-contact row shows the first entry of its "numberlist" JSON array. For example,
     * [{"number":"12345"}] shows 12345. If the list is missing or empty, the exception is logged
     * and the rest of the row stays as reset.
     */
    private void showSearchPhoneContact(DataObjectHolder dataObjectHolder, ContentValues recentValues) {
        try {
            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
            dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
            dataObjectHolder.chatmsg.setVisibility(View.GONE);
            dataObjectHolder.statusImageView.setImageResource(R.drawable.ic_phonecontacts);

            JSONObject jsonObject = new JSONArray(recentValues.getAsString("numberlist")).getJSONObject(0);
            // This text is replaced at once by the highlighted version on the next line.
            dataObjectHolder.statusText.setText(jsonObject.getString("number"));
            dataObjectHolder.statusText.setText(UCCHelper.getInstance().highlightTextInSearch(jsonObject.getString("number"), strFilteredText));
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(recentValues.getAsString("name"), strFilteredText));
            dataObjectHolder.chatReceivedTime.setText("Mobile");

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showSearchPhoneContact] Exception " + e);
        }
    }

    /**
     * An imported contact shows its phone number when it has one. Otherwise it shows the part of
     * tname before the first underscore: "12345_abc" shows 12345. A tname without an underscore
     * leaves the status text empty.
     */
    private void showSearchImportedContact(DataObjectHolder dataObjectHolder, ContentValues recentValues) {
        try {
            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
            dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
            dataObjectHolder.chatmsg.setVisibility(View.GONE);

            dataObjectHolder.statusImageView.setImageResource(R.drawable.offline);
            String name = ImportedContactsHandler.getInstance().getName(recentValues);
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(name, strFilteredText));
            dataObjectHolder.chatReceivedTime.setText("Imported");
            String tname = recentValues.getAsString("tname");
            String phNo = ImportedContactsHandler.getInstance().getPhoneNumber(recentValues);
            if (!phNo.isEmpty()) {
                dataObjectHolder.statusText.setText(UCCHelper.getInstance().highlightTextInSearch(phNo, strFilteredText));
            } else {
                if (tname != null && tname.contains("_")) {
                    dataObjectHolder.statusText.setText(tname.split("_")[0]);
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showSearchImportedContact] Exception " + e);
        }
    }

    /**
     * Sets the status icon from the raw status, then writes a readable status text. The text never
     * contains the '#' prefix.
     */
    public void setBuddyStatusImage(String strBuddyId, String status, ImageView statusImageView, TextView recentsBuddyStatusMessage) {
        try {
            statusImageView.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(strBuddyId, status));
            // Only the part between the first and second '#' is kept, so "x#On Mobile" shows "On
            // Mobile" and "x#Appear Offline" shows "Offline". A status ending in a bare '#' keeps an
            // empty second part.
            if (status.indexOf("#") != -1) {
                status = status.split("#", -1)[1];
            }
            if (status.indexOf("On Mobile") != -1) {
                recentsBuddyStatusMessage.setText("On Mobile");
            } else if (status.indexOf("#") != -1) {
                recentsBuddyStatusMessage.setText(status.split("#")[1]);
            } else {
                if (status.indexOf("Appear Offline") != -1) {
                    status = "Offline";
                } else if (status.equalsIgnoreCase("Pending")) {
                    status = "Pending";
                }
                recentsBuddyStatusMessage.setText(status);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBuddyStatusImage " + e);
        }
    }

    /**
     * Reads "callduration" in seconds from the row's "msg" JSON and formats it. 3725 gives "1h 2m
     * 5s", 125 gives "2m 5s", 45 gives "45s", and a negative value gives "0s". The direction and
     * duration then choose the text and icon.
     */
    private String displayAudioCellAndGetText(DataObjectHolder dataObjectHolder, ContentValues recentValues, int iMsgType) {
        String strDisplayMsg = "";
        try {
            dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
            String strMessage = recentValues.getAsString("msg");
            JSONObject jsonObj = new JSONObject(strMessage);
            String strCallDuration = jsonObj.getString("callduration");
            long secondsDuration = Long.parseLong(strCallDuration);
            long seconds = (secondsDuration % 60);
            long minutes = (secondsDuration / 60) % 60;
            long hours = (secondsDuration / 3600);
            if (hours > 0) {
                strCallDuration = hours + "h " + minutes + "m " + seconds + "s";
            } else if (minutes > 0) {
                strCallDuration = minutes + "m " + seconds + "s";
            } else if (seconds < 0) {
                strCallDuration = "0s";
            } else {
                strCallDuration = seconds + "s";
            }

            Drawable callTypeIcon = null;
            // "type" 1 means an incoming call. An incoming call with zero seconds is shown as
            // missed. An outgoing call is never shown as missed, even at zero seconds.
            boolean isIncoming = recentValues.getAsInteger("type") == 1 ? true : false;
            if (isIncoming) {
                if (secondsDuration == 0) {
                    strDisplayMsg = "Missed Call";
                    callTypeIcon = context.getResources().getDrawable(R.drawable.missed_call);
                } else {
                    strDisplayMsg = "Inbound Call, " + strCallDuration;
                    callTypeIcon = getCallTypeImage(iMsgType, 1);
                }
            } else {
                strDisplayMsg = "Outbound Call, " + strCallDuration;
                callTypeIcon = getCallTypeImage(iMsgType, 0);
            }

            // For message type 60, the text becomes "Connect <description>, <duration>" but the
            // icon chosen above is kept.
            if (iMsgType == 60) {
                strDisplayMsg = "Connect " + jsonObj.getString("description") + ", " + strCallDuration;
            }

            // The text is already set before this cast, so if the drawable is not a
            // BitmapDrawable, the caught exception only leaves the icon unset and the text is
            // still returned.
            dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showAudioCall] Exception " + e);
        }

        return strDisplayMsg;

    }

    /**
     * Builds "Size: ..., Duration: ..." from the "size" and "duration" fields of the msg JSON and
     * shows the voicemail icon. Returns an empty string if parsing fails.
     */
    private String displayVoiceMailCell(DataObjectHolder dataObjectHolder, ContentValues recentValues, int iMsgType) {
        String strDisplayName = "";
        try {
            dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
            String strMessage = recentValues.getAsString("msg");
            JSONObject jsonObj = new JSONObject(strMessage);

            String strSize = jsonObj.getString("size");
            String strDuration = jsonObj.getString("duration");
            strDisplayName = "Size: " + UCCHelper.getInstance().convertFileSizeTo_KB_MB_GB(strSize) + ", Duration:" + UCCHelper.getInstance().getFileDuration(strDuration);

            Drawable callTypeIcon = context.getResources().getDrawable(R.drawable.filter_voicemail_active);
            dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[displayVoiceMailCell] Exception " + e);
        }

        return strDisplayName;

    }

    /**
     * A second argument of 0 selects the outbound icon and any other value the inbound one.
     * Message type 60 uses the video icons instead of the call icons. Returns null if the resource
     * lookup fails.
     */
    private Drawable getCallTypeImage(int iMsgType, int isOutCall) {
        Drawable callTypeIcon = null;
        try {
            if (iMsgType == 60) {
                if (isOutCall == 0) {
                    callTypeIcon = this.context.getResources().getDrawable(R.drawable.outbound_video);
                } else {
                    callTypeIcon = context.getResources().getDrawable(R.drawable.inbound_video);
                }
            } else {
                if (isOutCall == 0) {
                    callTypeIcon = this.context.getResources().getDrawable(R.drawable.outbound_call);
                } else {
                    callTypeIcon = context.getResources().getDrawable(R.drawable.inbound_call);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getCallTypeImage :: " + e);
        }

        return callTypeIcon;
    }

    /**
     * Uses reflection to find PopupMenu's private "mPopup" field and call setForceShowIcon(true)
     * on it, so menu items show their icons. If the field or method is missing, the error is
     * logged and the menu shows without icons.
     */
    private void invokePopUpIcons(PopupMenu popUp, View view) {
        try {
            Field[] fields = popUp.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popUp);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[invokePopUpIcons] Exception : " + e);
        }
    }

    /**
     * Only the "Call" item does something. It sends the group's title, extension, did and
     * grouptype in that order as a four-element array, then sends the search-finish notification.
     * Returning false leaves the event for other handlers.
     */
    private void onClickTeamMoreOptions(PopupMenu pUp, ContentValues teamValues) {
        try {
            pUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String strMenuTitle = item.getTitle().toString();
                    switch (strMenuTitle) {
                        case "Call":
                            try {
                                String[] acdHuntInfo = new String[4];
                                acdHuntInfo[0] = teamValues.getAsString("title");
                                acdHuntInfo[1] = teamValues.getAsString("extension");
                                acdHuntInfo[2] = teamValues.getAsString("did");
                                acdHuntInfo[3] = teamValues.getAsString("grouptype");
                                WSNotification.getInstance().sendNotification("ws_notification_acdhuntgrupcallevents", "acd_hunt_group_call", acdHuntInfo);
                                WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                            } catch (Exception e) {
                            }
                            break;
                    }
                    return false;
                }
            });
            pUp.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickTeamMoreOptions] Exception : " + e);
        }
    }

    /**
     * Chooses the avatar. Non-team rows get a contact or buddy image. Team rows that look like
     * hunt groups get a letter avatar and the call menu. Other team rows get a direct-user,
     * broadcast or group image.
     */
    private void updateImage(DataObjectHolder dataObjectHolder, ContentValues recentValues, boolean isTeamRecentType) {
        try {
            boolean isSMSGroup = false;
            int iMsgType = -1;
            if (recentValues.containsKey("msgtype")) {
                iMsgType = recentValues.getAsInteger("msgtype");
            }
            // Only SMS message types 50 and 51 can belong to an SMS group. Such rows use their
            // chatid for a group-SMS avatar.
            if (iMsgType == 50 || iMsgType == 51) {
                String strMessage = recentValues.getAsString("msg");
                isSMSGroup = SMSGroupHandler.getInstance().isSMSGroup(strMessage);
            }
            if (!isTeamRecentType) {
                dataObjectHolder.img_group_alphabet.setVisibility(View.GONE);
                dataObjectHolder.buddyimage.setVisibility(View.VISIBLE);
                dataObjectHolder.iv_team_more.setVisibility(View.GONE);
                dataObjectHolder.chatReceivedTime.setVisibility(View.VISIBLE);
                // A PSTN row first asks for a phone-contact photo, falling back to its tname. The
                // buddy-image call below then also runs for the same view.
                if (dataObjectHolder.iRecentMsgType == 2) {
                    String strTname = recentValues.getAsString("tname");
                    String strPhotoUri = PhoneContactsHandler.getInstance().getPhotoUri(strTname);
                    if (strPhotoUri != null && !strPhotoUri.isEmpty()) {
                        imageLoader.displayContactImage(strPhotoUri, dataObjectHolder.buddyimage);
                    } else {
                        imageLoader.displayContactImage(recentValues.getAsString("tname"), dataObjectHolder.buddyimage);
                    }
                }
                if (isSMSGroup) {
                    imageLoader.displayBuddyImage(recentValues.getAsString("chatid"), dataObjectHolder.buddyimage, "is_groupsms");
                } else
                    imageLoader.displayBuddyImage(recentValues.getAsString("tname"), dataObjectHolder.buddyimage);
            } else {
                // ACD/hunt group rows; a failure here falls back to the regular image handling below
                try {
                    // A team row counts as a hunt group when it has title, extension and did but
                    // no sid. A title starting with a letter shows that letter in upper case
                    // ("sales" shows S). Other titles show the generic group image.
                    if (recentValues.containsKey("title") && recentValues.containsKey("extension") && recentValues.containsKey("did") && !recentValues.containsKey("sid")) {
                        String strTitle = recentValues.getAsString("title");
                        char firstChar = strTitle.charAt(0);
                        String strFirstChar = firstChar + "";
                        if (Character.isLetter(firstChar)) {
                            dataObjectHolder.img_group_alphabet.setVisibility(View.VISIBLE);
                            dataObjectHolder.buddyimage.setVisibility(View.GONE);
                            dataObjectHolder.img_group_alphabet.setText(strFirstChar.toUpperCase());
                        } else {
                            dataObjectHolder.buddyimage.setVisibility(View.VISIBLE);
                            dataObjectHolder.img_group_alphabet.setVisibility(View.GONE);
                            imageLoader.displayBuddyImage("", dataObjectHolder.buddyimage, "group");
                        }

                        dataObjectHolder.iv_team_more.setVisibility(View.VISIBLE);

                        // The menu is built at bind time so that the more button only has to show
                        // it. Only the team-call item is made visible.
                        PopupMenu pUp = new PopupMenu(context, dataObjectHolder.iv_team_more);
                        invokePopUpIcons(pUp, dataObjectHolder.iv_team_more);
                        pUp.getMenuInflater().inflate(R.menu.menu_team_options, pUp.getMenu());

                        pUp.getMenu().findItem(R.id.team_call).setVisible(true);
                        dataObjectHolder.iv_team_more.setVisibility(View.VISIBLE);
                        dataObjectHolder.chatReceivedTime.setVisibility(View.GONE);
                        dataObjectHolder.statusImageView.setVisibility(View.GONE);
                        dataObjectHolder.statusText.setVisibility(View.VISIBLE);
                        dataObjectHolder.statusText.setText(recentValues.getAsString("grouptype"));
                        dataObjectHolder.iv_team_more.setOnClickListener(new View.OnClickListener() {
                            @Override

                            public void onClick(View v) {
                                onClickTeamMoreOptions(pUp, recentValues);
                            }
                        });
                        // Returning here skips the regular team avatar code below, which would
                        // hide the more button and the letter avatar again.
                        return;
                    }
                } catch (Exception e) {
                }

                // Regular team rows: the letter avatar and more button are hidden explicitly,
                // because a recycled holder may still show them from a hunt-group row.
                dataObjectHolder.img_group_alphabet.setVisibility(View.GONE);
                dataObjectHolder.buddyimage.setVisibility(View.VISIBLE);
                dataObjectHolder.iv_team_more.setVisibility(View.GONE);
                dataObjectHolder.chatReceivedTime.setVisibility(View.VISIBLE);
                // "direct" must be present. Without it, the outer catch logs the error and the
                // avatar stays as the recycled view left it.
                int direct = recentValues.getAsInteger("direct");


                if (isSMSGroup) {
                    imageLoader.displayBuddyImage(recentValues.getAsString("chatid"), dataObjectHolder.buddyimage, "is_groupsms");
                } else if (direct == 1) {
                    imageLoader.displayBuddyImage(recentValues.getAsString("tname"), dataObjectHolder.buddyimage);
                } else {
                    try {
                        String strBroadcastImage = null;
                        // A role of 1 selects the broadcast image. The broadcast badge appears
                        // only when displayBroadcastImage returns true. Any failure here falls
                        // back to the plain group image.
                        if (recentValues.containsKey("role")) {
                            strBroadcastImage = recentValues.getAsInteger("role") + "";
                        }
                        if (strBroadcastImage != null && strBroadcastImage.equals("1")) {
                            if (imageLoader.displayBroadcastImage(recentValues.getAsString("chatid"), dataObjectHolder.buddyimage, "group")) {
                                dataObjectHolder.broadCastImage.setVisibility(View.VISIBLE);
                            } else {
                                dataObjectHolder.broadCastImage.setVisibility(View.GONE);
                            }
                        } else {
                            imageLoader.displayBuddyImage(recentValues.getAsString("chatid"), dataObjectHolder.buddyimage, "group");
                        }
                    } catch (Exception e) {
                        imageLoader.displayBuddyImage(recentValues.getAsString("chatid"), dataObjectHolder.buddyimage, "group");
                        WSLog.writeErrLog(TAG, "[updateImage] inside else Exception " + e);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateImage] Exception " + e);
        }
    }

    /**
     * Rewrites the preview as "Re-Shared <name>'s <message type>" when "extramsg" is a JSON object
     * with a non-empty "orgshareuser". A role of "2" adds "(Contributor)" after the name. In every
     * other case, including a missing role, the original text is returned.
     */
    public String getReSharedText(ContentValues chatDetail, String strMsg) {
        try {
            boolean isContributor = chatDetail.getAsString("role").trim().equals("2") ? true : false;
            String strExtraMessage = chatDetail.getAsString("extramsg");
            if (strExtraMessage != null && !strExtraMessage.isEmpty() && StreamHandler.getInstance().isJsonObject(strExtraMessage)) {
                JSONObject jsonObj = new JSONObject(strExtraMessage);
                if (!jsonObj.has("orgshareuser")) {
                    return strMsg;
                }

                String strUser = jsonObj.getString("orgshareuser");
                if (strUser != null && !strUser.isEmpty()) {
                    strUser = ContactsHandler.getInstance().getDisplayName(strUser);
                    if (isContributor) {
                        strUser += "(Contributor)";
                    }
                    strMsg = "Re-Shared " + strUser + "'s " + StreamHandler.getInstance().getMsgTypeForChat(chatDetail.getAsInteger("msgtype"), chatDetail.getAsString("msg"));
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setReshareText] Exception " + e);
        }
        return strMsg;
    }

    /**
     * Builds the one-line preview for a chat row from its message type. "type" 0 means the
     * logged-in user sent it, so the text starts with "You:". Otherwise the sender's name is used
     * when one is given. Direct chats pass a null sender, so their incoming previews carry no name
     * prefix.
     */
    private void displayChatMessage(DataObjectHolder dataObjectHolder, ContentValues tempRecents, String strMessage, String strDisplayUser, int iMsgType) {
        if (tempRecents == null) {
            return;
        }

        try {
            // The role check has its own try, so a missing role costs only the "(Contributor)" tag
            // and not the whole preview.
            boolean isContributor = false;
            // Sender name including the contributor tag, used for shared content
            String strSenderName = strDisplayUser;
            try {
                if (tempRecents.getAsString("role").trim().equals("2")) {
                    strSenderName = strDisplayUser + "(Contributor)";
                    isContributor = true;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[displayChatMessage] Exception in ROLE : " + ex);
            }

            // "type" must be present. Without it, the outer catch skips the preview and the
            // message line stays empty from the reset.
            int isDirectMessage = tempRecents.getAsInteger("type");
            String strDisplayMsg = "";

            switch (iMsgType) {
                case 0: {
                    // Plain text: HTML is stripped, hashtags are processed, and the reshare
                    // wording is applied before the "You:" or sender prefix.
                    strMessage = StreamHandler.getInstance().trimHTMLData(strMessage);
                    strDisplayMsg = getReSharedText(tempRecents, StreamHandler.getInstance().checkAndReplaceHashTag(strMessage));

                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + strDisplayMsg;
                        } else {
                            strDisplayMsg = "You: " + strDisplayMsg;
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + strDisplayMsg;
                        }
                    }
                }
                break;
                case 10:
                case 11: {
                    // Attachments are described by the type name taken from the message, with
                    // "Sent" for the user's own messages and "Received" for others.
                    String strAttachmentType = APPMediator.getInstance().getAttachmentTypeFromMessage(strMessage);
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + getReSharedText(tempRecents, "Sent " + strAttachmentType);
                        } else {
                            strDisplayMsg = "You: " + getReSharedText(tempRecents, "Sent " + strAttachmentType);
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + getReSharedText(tempRecents, "Received " + strAttachmentType);
                        } else {
                            strDisplayMsg = "Received " + getReSharedText(tempRecents, strAttachmentType);
                        }
                    }

                }
                break;
                case 20:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28: {
                    // Comment-style types quote the original text found in "extramsg" and fall
                    // back to "Commented on message" when there is none.
                    String strTempExtraMsg = StreamHandler.getInstance().getCommentOriginalString(tempRecents.getAsString("extramsg"));
                    strDisplayMsg = strTempExtraMsg != null && strTempExtraMsg.length() > 0 ? "Commented on " + strTempExtraMsg.trim() : "Commented on message";

                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + strDisplayMsg;
                        } else {
                            strDisplayMsg = "You: " + strDisplayMsg;
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + strDisplayMsg;
                        }
                    }
                }
                break;
                case 21: {
                    String strTempExtraMsg = StreamHandler.getInstance().getCommentOriginalString(tempRecents.getAsString("extramsg"));
                    // Like uses the same pattern as comments, with "Like's" as the verb.
                    strDisplayMsg = strTempExtraMsg != null && strTempExtraMsg.length() > 0 ? "Like's " + strTempExtraMsg.trim() : "Like's message";

                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + strDisplayMsg;
                        } else {
                            strDisplayMsg = "You: " + strDisplayMsg;
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + strDisplayMsg;
                        }
                    }
                }
                break;
                case 22: {
                    String strTempExtraMsg = StreamHandler.getInstance().getCommentOriginalString(tempRecents.getAsString("extramsg"));
                    // Unlike uses the same pattern with "Unlike's".
                    strDisplayMsg = strTempExtraMsg != null && strTempExtraMsg.length() > 0 ? "Unlike's " + strTempExtraMsg.trim() : "Unlike's message";

                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + strDisplayMsg;
                        } else {
                            strDisplayMsg = "You: " + strDisplayMsg;
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + strDisplayMsg;
                        }
                    }
                }
                break;
                case 30: {
                    // Shared location: the user's own rows say "Shared location", other rows say
                    // "Received Location".
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + getReSharedText(tempRecents, "Shared location");
                        } else {
                            strDisplayMsg = "You: " + getReSharedText(tempRecents, "Shared location");
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + getReSharedText(tempRecents, "Received Location");
                        } else {
                            strDisplayMsg = getReSharedText(tempRecents, " Received Location");
                        }
                    }
                }
                break;
                case 31: {
                    // Shared contact follows the same sent/received pattern as location.
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + getReSharedText(tempRecents, "Shared Contact");
                        } else {
                            strDisplayMsg = "You: " + getReSharedText(tempRecents, "Shared Contact");
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + getReSharedText(tempRecents, "Received Contact");
                        } else {
                            strDisplayMsg = getReSharedText(tempRecents, " Received Contact");
                        }
                    }
                }
                break;
                case 32: {
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + getReSharedText(tempRecents, "Created Live Stream Event");
                        } else {
                            strDisplayMsg = "You: " + getReSharedText(tempRecents, "Created Live Stream Event");
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + getReSharedText(tempRecents, "Created Live Stream Event");
                        } else {
                            strDisplayMsg = getReSharedText(tempRecents, "Created Live Stream Event");
                        }
                    }

                    // The event's title from the msg JSON is appended in quotes. If msg is not
                    // JSON, the outer catch skips the preview entirely.
                    String strTempMessage = tempRecents.getAsString("msg");
                    JSONObject jsonObj = new JSONObject(strTempMessage);
                    if (jsonObj.has("title")) {
                        String title = jsonObj.getString("title");
                        strDisplayMsg = strDisplayMsg + " '" + title + "' ";
                    }
                }
                break;
                case 33: {
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + getReSharedText(tempRecents, "was live");
                        } else {
                            strDisplayMsg = "You: " + getReSharedText(tempRecents, "was live");
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + getReSharedText(tempRecents, "was live");
                        } else {
                            strDisplayMsg = getReSharedText(tempRecents, "was live");
                        }
                    }

                    // Same title suffix for the "was live" event.
                    String strTempMessage = tempRecents.getAsString("msg");
                    JSONObject jsonObj = new JSONObject(strTempMessage);
                    if (jsonObj.has("title")) {
                        String title = jsonObj.getString("title");
                        strDisplayMsg = strDisplayMsg + " '" + title + "' ";
                    }
                }
                break;
                case 40: {
                    // Call entries reuse the call-duration text builder, which also sets the
                    // direction icon.
                    strDisplayMsg = displayAudioCellAndGetText(dataObjectHolder, tempRecents, iMsgType);

                }
                break;
                case 41: {
                    // Voicemail entries reuse the size and duration builder, which also sets the
                    // voicemail icon.
                    strDisplayMsg = displayVoiceMailCell(dataObjectHolder, tempRecents, iMsgType);

                }
                break;
                case 50:
                case 52: {
                    try {
                        String strSmsMessage = StreamHandler.getInstance().trimHTMLData(strMessage);
                        // SMS text is the "msg" field of the message JSON, prefixed with the
                        // sender's display name. The user's own messages in a non-group chat are
                        // labelled "You".
                        strDisplayMsg = new JSONObject(strSmsMessage).getString("msg");

                        boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(strSmsMessage);

                        String strSmsUser;
                        if (isDirectMessage == 0 && !isSmsGroup) {
                            strSmsUser = ContactsHandler.getInstance().getLoggedInUser();
                        } else {
                            strSmsUser = tempRecents.getAsString("fromuser");
                        }

                        if (strSmsUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                            strSmsUser = "You";
                        }

                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strSmsUser) + ": " + strDisplayMsg;
                        Drawable callTypeIcon = context.getResources().getDrawable(R.drawable.sms_gray);
                        dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);

                        dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());

                        ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(tempRecents.getAsString("tname"));
                        // For a one-to-one SMS with a number that is not a known agent, once
                        // contacts have loaded, the raw tname is shown in the status line. Group
                        // SMS rows hide the status line.
                        if (!isSmsGroup && agentObj == null && ContactsHandler.getInstance().isLoaded()) {
                            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                            dataObjectHolder.statusImageView.setVisibility(View.GONE);
                            dataObjectHolder.statusText.setText(tempRecents.getAsString("tname"));
                        } else if (isSmsGroup) {
                            dataObjectHolder.statusLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[SMS TYPES] Excepton : " + e);
                    }
                }
                break;
                // MMS rows show only "Sent MMS" or "Received MMS" with the sender label. The other
                // status-line rules match the SMS case.
                case 51: {
                    try {
                        String strSmsMessage = StreamHandler.getInstance().trimHTMLData(strMessage);
                        boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(strSmsMessage);

                        String strSmsUser;
                        if (isDirectMessage == 0 && !isSmsGroup) {
                            strSmsUser = ContactsHandler.getInstance().getLoggedInUser();
                        } else {
                            strSmsUser = tempRecents.getAsString("fromuser");
                        }

                        if (strSmsUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                            strSmsUser = "You";
                        }

                        String strSmsDisplayUser = ContactsHandler.getInstance().getDisplayName(strSmsUser);
                        if (isDirectMessage == 0) {
                            strDisplayMsg = strSmsDisplayUser + ": Sent MMS";
                        } else {
                            strDisplayMsg = strSmsDisplayUser + ": Received MMS";
                        }
                        Drawable callTypeIcon = context.getDrawable(R.drawable.sms_gray);
                        dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
                        dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());

                        ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(tempRecents.getAsString("tname"));
                        if (!isSmsGroup && agentObj == null && ContactsHandler.getInstance().isLoaded()) {
                            dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                            dataObjectHolder.statusImageView.setVisibility(View.GONE);
                            dataObjectHolder.statusText.setText(tempRecents.getAsString("tname"));
                        } else if (isSmsGroup) {
                            dataObjectHolder.statusLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[SMS TYPES] Excepton : " + e);
                    }
                }
                break;
                case 60: {
                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + "Created Connect Session";
                        } else {
                            strDisplayMsg = "You: " + "Created Connect Session";
                        }
                    } else {
                        // This case prefixes the display user passed in by the caller, not the
                        // contributor-tagged sender name.
                        if (strDisplayUser != null) {
                            strDisplayMsg = strDisplayUser + ": " + "Created Connect Session";
                        } else {
                            strDisplayMsg = "Created Connect Session";
                        }
                    }
                }
                break;
                case 80: {
                    // Shows the "filename" from the msg JSON in quotes. If parsing fails, only the
                    // prefix with the product-name constant is shown.
                    String strContent = "Added " + WorldsmartConstants.PRODUCT_NAME_SB + " content";
                    try {
                        strDisplayMsg = strContent + " \"" + new JSONObject(tempRecents.getAsString("msg")).getString("filename") + "\" ";
                    } catch (Exception e) {
                        strDisplayMsg = strContent;
                        WSLog.writeInfoLog(TAG, "[displayMessage WS_IM_SMARTBOX_CONTENT ] Exception " + e);
                    }
                }
                break;
                case 81: {
                    String strContent = "Unshared a " + WorldsmartConstants.PRODUCT_NAME_SB + " content";
                    try {
                        strDisplayMsg = strContent + " \"" + new JSONObject(tempRecents.getAsString("msg")).getString("filename") + "\" ";
                    } catch (Exception e) {
                        strDisplayMsg = strContent;
                        WSLog.writeInfoLog(TAG, "[displayMessage WS_IM_SMARTBOX_CONTENT_UNSHARE ] Exception " + e);
                    }
                }
                break;
                case 90:
                case 91: {
                    // Type 91 says "Unpinned" and 90 says "Pinned". The original text from
                    // "extramsg" is quoted when present, otherwise the word "message" is used.
                    String strPinAction = iMsgType == 91 ? "Unpinned" : "Pinned";
                    String strTempExtraMsg = StreamHandler.getInstance().getCommentOriginalString(tempRecents.getAsString("extramsg"));
                    strDisplayMsg = strTempExtraMsg != null && strTempExtraMsg.length() > 0 ? strPinAction + " " + strTempExtraMsg.trim() : strPinAction.concat(" message");

                    if (isDirectMessage == 0) {
                        if (isContributor) {
                            strDisplayMsg = "You(Contributor): " + strDisplayMsg;
                        } else {
                            strDisplayMsg = "You: " + strDisplayMsg;
                        }
                    } else {
                        if (strSenderName != null) {
                            strDisplayMsg = strSenderName + ": " + strDisplayMsg;
                        }
                    }
                }
                break;
                case 101: {
                    if (isDirectMessage == 0) {
                        // Team-creation notice: the creator sees the team name, and others see who
                        // added them.
                        strDisplayMsg = "You created team \"" + tempRecents.getAsString("tname") + "\"";
                    } else {
                        strDisplayMsg = strDisplayUser + " added you";
                    }
                }
                break;
                case 102:
                case 103: {
                    // The "users" list in the message JSON is turned into display names. An empty
                    // list means the message itself is a single user id.
                    String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");
                    if (!strUsersList.trim().equals("")) {
                        strUsersList = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList);
                    } else {
                        strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                    }

                    if (isDirectMessage == 0) {
                        if (iMsgType == 102) {
                            strDisplayMsg = "You added " + strUsersList;
                        } else {
                            strDisplayMsg = "You removed \"" + strUsersList + "\" from the team";
                        }
                    } else {
                        if (iMsgType == 102) {
                            // When the resolved list equals the logged-in user name, the text says
                            // "added You" instead of repeating the name.
                            if (!strUsersList.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                                strDisplayMsg = strDisplayUser + " added " + strUsersList;
                            } else {
                                strDisplayMsg = strDisplayUser + " added You";
                            }
                        } else {
                            strDisplayMsg = strDisplayUser + " removed " + "\"" + strUsersList + "\" from the team";
                        }
                    }
                }
                break;
                case 104: {
                    if (isDirectMessage == 0) {
                        strDisplayMsg = "You left the team";
                    } else {
                        strDisplayMsg = strDisplayUser + " has left the team";
                    }
                }
                break;
                case 105: {
                    if (isDirectMessage == 0) {
                        strDisplayMsg = "You updated the team icon";
                    } else {
                        strDisplayMsg = strDisplayUser + " updated the team icon";
                    }
                }
                break;
                case 106: {
                    String strNewTeamName = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "new_tname");
                    if (isDirectMessage == 0) {
                        strDisplayMsg = "You updated the team name " + strNewTeamName;
                    } else {
                        strDisplayMsg = strDisplayUser + " updated the team name " + strNewTeamName;
                    }
                }
                break;
                case 107: {
                    // Admin change: the text depends on whether the new admin or the sender is the
                    // logged-in user.
                    String strFrom = tempRecents.getAsString("fromuser");
                    String strFromDisplayUser = ContactsHandler.getInstance().getDisplayName(strFrom);
                    if (strMessage.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = strFromDisplayUser + " updated you as team admin.";
                    } else {
                        String strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                        if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                            strDisplayMsg = "You updated " + strUsersList + " as team admin.";
                        } else {
                            strDisplayMsg = strFromDisplayUser + " updated " + strUsersList + " as team admin.";
                        }
                    }
                }
                break;
                case 108: {
                    // Admin removal: the msg field holds the user who lost the role.
                    if (strMessage.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You are no longer an Admin of this team. You are now a normal user.";
                    } else {
                        String strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                        strDisplayMsg = strUsersList + " is no longer an Admin of this team.";
                    }
                }
                break;
                case 109: {
                    String strFrom = tempRecents.getAsString("fromuser");
                    if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You changed the team description";
                    } else {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strFrom) + " changed the team description";
                    }
                }
                break;
                case 110: {
                    String strFrom = tempRecents.getAsString("fromuser");
                    if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You changed Team Type & Attribute";
                    } else {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strFrom) + " changed Team Type & Attribute";
                    }
                }
                break;
                case 111: {
                    String strFrom = tempRecents.getAsString("fromuser");
                    String strFromDisplayUser = ContactsHandler.getInstance().getDisplayName(strFrom);
                    strDisplayMsg = strFromDisplayUser + " has been deleted from the account";
                }
                break;
                case 112: {
                    String strFrom = tempRecents.getAsString("fromuser");
                    String strFromDisplayUser = ContactsHandler.getInstance().getDisplayName(strFrom);
                    if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You are joined into the team";
                    } else {
                        strDisplayMsg = strFromDisplayUser + " is joined into the team";
                    }
                }
                break;
                case 113: {
                    // Ownership change: when the logged-in user sent it, they are the new owner.
                    // Otherwise the owners come from the "users" list.
                    String strOwner = tempRecents.getAsString("fromuser");
                    if (strOwner.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You are now owner for this team";
                    } else {
                        String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");
                        strDisplayMsg = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList) + " are now owner for this team";
                    }
                }
                break;
                case 114:
                case 117: {
                    // Invitations reuse the users-list resolution used for add and remove.
                    String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");
                    if (!strUsersList.trim().equals("")) {
                        strUsersList = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList);
                    } else {
                        strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                    }

                    String strFrom = tempRecents.getAsString("fromuser");
                    if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You invited \"" + strUsersList + "\" to join the team";
                    } else {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strFrom) + " invited \"" + strUsersList + "\" to join the team";
                    }
                }
                break;
                case 115: {
                    String strUserName = "";
                    // Join after an invitation: the message JSON's "user" is the one who joined,
                    // and fromuser is the one who invited.
                    JSONObject jsonObj = new JSONObject(strMessage);
                    if (jsonObj.has("user")) {
                        strUserName = jsonObj.getString("user");
                    }

                    String strFrom = tempRecents.getAsString("fromuser");

                    if (strFrom.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " invited by you has joined the team";
                    } else if (strUserName.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You joined the team";
                    } else {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " invited by " + ContactsHandler.getInstance().getDisplayName(strFrom) + " has joined the team";
                    }
                }
                break;
                case 116: {
                    String strUserName = "";
                    // Contact-list addition: the JSON "user" is the added user. The text uses the
                    // product-name constant.
                    JSONObject jsonObj = new JSONObject(strMessage);
                    if (jsonObj.has("user")) {
                        strUserName = jsonObj.getString("user");
                    }

                    if (strUserName.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                        strDisplayMsg = "You has been added " + ContactsHandler.getInstance().getDisplayName(tempRecents.getAsString("fromuser")) + "'s other " + WorldsmartConstants.PRODUCT_NAME + " Contacts";
                    } else {
                        strDisplayMsg = ContactsHandler.getInstance().getDisplayName(strUserName) + " has been added to your other " + WorldsmartConstants.PRODUCT_NAME + " Contacts";
                    }
                }
                break;
                case 160:
                case 161: {
                    // Read-only membership: 160 sets it and 161 removes it, with "You" replacing
                    // the name when the resolved list equals the logged-in user.
                    String strUsersList = ContactsHandler.getInstance().getTeamInfoFromJSON(strMessage, "users");

                    if (!strUsersList.trim().equals("")) {
                        strUsersList = ContactsHandler.getInstance().getUsersDisplayNameList(strUsersList);
                    } else {
                        strUsersList = ContactsHandler.getInstance().getDisplayName(strMessage);
                    }

                    if (isDirectMessage == 0) {
                        if (iMsgType == 160) {
                            strDisplayMsg = "You set " + strUsersList + " as Read Only member";
                        } else {
                            strDisplayMsg = "You removed " + strUsersList + " as Read Only member";
                        }
                    } else {
                        if (!strUsersList.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                            if (iMsgType == 160) {
                                strDisplayMsg = strDisplayUser + " set " + strUsersList + " as Read Only member";
                            } else if (iMsgType == 161) {
                                strDisplayMsg = strDisplayUser + " removed " + strUsersList + " as Read Only member";
                            }
                        } else {
                            if (iMsgType == 160) {
                                strDisplayMsg = strDisplayUser + " set You" + " as Read Only member";
                            } else if (iMsgType == 161) {
                                strDisplayMsg = strDisplayUser + " removed You as Read Only member";
                            }
                        }
                    }
                }
                break;
                case 523: {
                    // Missed-call entries get a fixed text and the missed-call icon.
                    strDisplayMsg = "Missed Call";

                    dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
                    Drawable callTypeIcon = context.getResources().getDrawable(R.drawable.missed_call);
                    dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());
                }
                break;
                default:
                    break;
            }

            // Every message type ends here. Types without a case produce an empty preview, and the
            // search text is highlighted in all others.
            dataObjectHolder.chatmsg.setText(UCCHelper.getInstance().highlightTextInSearch(strDisplayMsg, strFilteredText));

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[displayMessage] Exception " + e);
        }
    }

    /**
     * One-to-one chat row. When tname is a known agent, their presence is shown. The name is the
     * display name of tname, and the preview has no sender prefix.
     */
    private void showUserChatCell(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(recents.getAsString("tname"));
            if (agentObj != null) {
                dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
                dataObjectHolder.chatmsg.setSingleLine(true);
                dataObjectHolder.chatmsg.setMaxLines(1);
                String strBuddyStatus = BuddyStatusHandler.getInstance().getBuddyStatus(recents.getAsString("tname"));
                setBuddyStatusImage(recents.getAsString("tname"), strBuddyStatus, dataObjectHolder.statusImageView, dataObjectHolder.statusText);
            }

            int iMsgType = recents.getAsInteger("msgtype");
            String strMessage = recents.getAsString("msg");
            String strDisplayUser = ContactsHandler.getInstance().getDisplayName(recents.getAsString("tname"));

            // The status icon is made visible even for non-agents, but it keeps whatever image the
            // recycled view had.
            dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(strDisplayUser, strFilteredText));
            dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime")));

            displayChatMessage(dataObjectHolder, recents, strMessage, null, iMsgType);

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showUserChatCell] Exception " + e);
        }
    }

    /**
     * Team chat row. A direct chat is handed to showUserChatCell. An SMS group appends its
     * "group_title" in brackets, "Team [title]". The team type name for the chatid, when present,
     * is shown in the status line.
     */
    private void showGroupChatCell(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            int iDirect = recents.getAsInteger("direct");
            if (iDirect == 1) {
                showUserChatCell(dataObjectHolder, recents);
                return;
            }

            dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime")));
            String strMessage = recents.getAsString("msg");
            String strDisplayName = ContactsHandler.getInstance().getDisplayName(recents.getAsString("tname"));

            boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(strMessage);
            if (isSmsGroup) {
                JSONObject jsonObj = new JSONObject(strMessage);
                if (jsonObj.has("group_title") && !jsonObj.getString("group_title").isEmpty()) {
                    strDisplayName = strDisplayName + " [" + jsonObj.getString("group_title") + "]";
                }
            }

            dataObjectHolder.buddyname.setText(UCCHelper.getInstance().highlightTextInSearch(strDisplayName, strFilteredText));
            int iMsgType = recents.getAsInteger("msgtype");
            String strFromUser = recents.getAsString("fromuser");
            strFromUser = ContactsHandler.getInstance().getDisplayName(strFromUser);

            displayChatMessage(dataObjectHolder, recents, strMessage, strFromUser, iMsgType);

            String strDepartmentName = ContactsHandler.getInstance().getTeamTypeName(recents.getAsString("chatid"));
            if (strDepartmentName != null && !strDepartmentName.trim().isEmpty()) {
                dataObjectHolder.statusText.setText(strDepartmentName);
                dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                dataObjectHolder.statusImageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showGroupChatCell] Exception " + e);
        }
    }

    /**
     * Call-log row. Voicemail entries (message type 41) are drawn as voicemail, and known agents
     * as user chats. Otherwise the name is resolved from park data, the SIP-format agent map,
     * phone contacts, then imported contacts, and the number is shown under any name found.
     */
    private void showPSTNCall(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            if (recents.containsKey("msgtype") && recents.getAsInteger("msgtype") == 41) {
                showVoiceMails(dataObjectHolder, recents);
            } else {
                ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(recents.getAsString("tname"));
                if (agentObj != null) {
                    showUserChatCell(dataObjectHolder, recents);
                    return;
                }
                String strDisplayName = recents.getAsString("park_display_data");
                if (strDisplayName != null && !strDisplayName.isEmpty()) {
                    dataObjectHolder.buddyname.setText(strDisplayName);
                } else {
                    String strCallToName = recents.getAsString("tname");
                    // This is the same lookup as above, which already returned null on this path,
                    // so the SIP-format map is what resolves the name.
                    agentObj = ContactsHandler.getInstance().getAgentDetails(recents.getAsString("tname"));

                    if (agentObj == null) {
                        String strCallToNumber = APPMediator.getInstance().getSIPFormatedBuddyName(recents.getAsString("tname"));
                        agentObj = ContactsHandler.getInstance().sipFormatUsersMap.get(strCallToNumber);
                        if (agentObj != null) {
                            strCallToName = ContactsHandler.getInstance().getAgentName(agentObj);
                        }
                    }

                    strDisplayName = PhoneContactsHandler.getInstance().getName(strCallToName);
                    // Phone contacts are tried first. Imported contacts are asked only when the
                    // phone lookup returns null.
                    if (strDisplayName == null) {
                        strDisplayName = ImportedContactsHandler.getInstance().getName(strCallToName);
                    }

                    if (strDisplayName != null && !strDisplayName.isEmpty()) {
                        dataObjectHolder.buddyname.setText(strDisplayName);
                        dataObjectHolder.tvPhoneNumber.setVisibility(View.VISIBLE);
                        dataObjectHolder.tvPhoneNumber.setText(strCallToName);
                    } else {
                        dataObjectHolder.buddyname.setText(strCallToName);

                    }
                }
                dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime")));
                String strDisplayMsg = displayAudioCellAndGetText(dataObjectHolder, recents, recents.getAsInteger("msgtype"));
                dataObjectHolder.chatmsg.setText(strDisplayMsg);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showPSTNCell] Exception " + e);
        }
    }

    /**
     * Found-message row: the name, with any SMS-group title, plus the message preview with the
     * sender's display name. The name is not highlighted here, unlike other rows.
     */
    private void showSearchChatMessages(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            dataObjectHolder.buddyimage.setVisibility(View.VISIBLE);

            dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime")));
            String strMessage = recents.getAsString("msg");
            String strFromUser = recents.getAsString("fromuser");
            String strUserName = ContactsHandler.getInstance().getDisplayName(recents.getAsString("tname"));

            boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(strMessage);
            if (isSmsGroup) {
                JSONObject jsonObj = new JSONObject(strMessage);
                if (jsonObj.has("group_title") && !jsonObj.getString("group_title").isEmpty()) {
                    strUserName = strUserName + " [" + jsonObj.getString("group_title") + "]";
                }
            }

            dataObjectHolder.buddyname.setText(strUserName);
            int iMsgType = recents.getAsInteger("msgtype");

            displayChatMessage(dataObjectHolder, recents, strMessage, ContactsHandler.getInstance().getDisplayName(strFromUser), iMsgType);

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showSearchChatMessages] Exception " + e);
        }
    }

    /**
     * Another team found in search. The normal recents layout is swapped for the team layout,
     * which shows name, account and member count. When "hideteammembers" is "1", the text "Members
     * are hidden" replaces the count.
     */
    private void showOtherTeams(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            dataObjectHolder.ll_recents_layout.setVisibility(View.GONE);
            dataObjectHolder.view_devider.setVisibility(View.GONE);

            dataObjectHolder.ll_teamlayout.setVisibility(View.VISIBLE);
            dataObjectHolder.txt_no_of_members.setVisibility(View.VISIBLE);
            dataObjectHolder.txt_sitename.setVisibility(View.VISIBLE);
            String strTeamName = recents.getAsString("tname").toString();
            dataObjectHolder.txt_teamheadername.setText(strTeamName);
            dataObjectHolder.txt_sitename.setText("Account : " + recents.getAsString("sitename").toString());
            if (recents.getAsString("hideteammembers").trim().equals("1")) {
                dataObjectHolder.txt_no_of_members.setText("Members are hidden");
            } else {
                dataObjectHolder.txt_no_of_members.setText(recents.getAsString("memberscount").toString() + " Members");
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showOtherTeams] Exception " + e);
        }
    }

    /**
     * Live room row. Participant names are joined with commas and the trailing comma removed, so
     * "A,B," becomes "A,B". An empty room shows "No Participants". The direction picks the call
     * icon. If the room no longer exists, the row keeps only the background and icon visibility.
     */
    private void showLiveConnectMeCall(DataObjectHolder dataObjectHolder, final ContentValues recents) {
        try {
            int iMsgType = recents.getAsInteger("msgtype");
            dataObjectHolder.view.setBackgroundColor(context.getResources().getColor(R.color.color_call_view));
            dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
            String strUid = recents.getAsString("uid");
            final ConnectMeRoom connectMeObject = ConnectMeHandler.getInstance().getRoomObj(strUid);
            if (connectMeObject == null) {
                return;
            }
            StringBuilder strParticipants = new StringBuilder();
            String strUserName = null;
            for (ConnectMeUser cnUser : connectMeObject.getUserList().values()) {
                // Users whose isCACB() is true are named from getName(). Other users go through
                // the handler's name lookup before the contact display name.
                if (cnUser.isCACB()) {
                    strUserName = ContactsHandler.getInstance().getDisplayName(cnUser.getName());
                } else {
                    strUserName = ConnectMeHandler.getInstance().getDisplayNameForNonWSUser(cnUser.getUser());
                    strUserName = ContactsHandler.getInstance().getDisplayName(strUserName);
                }
                strParticipants.append(strUserName).append(",");
            }
            String strLiveCall = null;
            if (strParticipants.length() == 0) {
                strLiveCall = "No Participants";
            } else {
                strLiveCall = strParticipants.deleteCharAt(strParticipants.length() - 1).toString();
            }

            dataObjectHolder.buddyname.setText(strLiveCall);
            boolean isIncoming = connectMeObject.isIncoming();

            String strMediaTypeMsg = ConnectMeHandler.getInstance().getMediaType(connectMeObject);
            String strOutMessage = MessageFormat.format("Connect {0}", strMediaTypeMsg);

            dataObjectHolder.chatmsg.setText(strOutMessage);
            Drawable callTypeIcon = null;
            if (isIncoming) {
                callTypeIcon = getCallTypeImage(iMsgType, 1);
            } else {
                callTypeIcon = getCallTypeImage(iMsgType, 0);
            }

            dataObjectHolder.callTypeIcon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());

            // Starts the refresh only when the session timer flag is set and no timer is running
            // yet.
            if (callTimer == null && ConnectMeHandler.getInstance().cmSessionTimerStarted) {
                checkAndStartCallTimer();
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showLiveConnectMeCall] Exception " + e);
        }
    }

    /**
     * Voicemail row. OpenSIP users get a title from "vm_title" (default "My Voicemails"), the
     * sender resolved through the SIP username, and an unread badge only under filter "4". Other
     * users see size in KB and duration, with the name in bold unless "status" is present and not
     * 1.
     */
    private void showVoiceMails(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            boolean isOpenSIpUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            String strDisplayMsg = "";
            dataObjectHolder.statusLayout.setVisibility(View.GONE);
            if (isOpenSIpUser) {
                dataObjectHolder.buddyimage.setImageResource(R.drawable.ic_voicemails);
                JSONObject jsonObject = new JSONObject(recents.getAsString("extramsg"));
                String strTitle = jsonObject.has("vm_title") ? jsonObject.getString("vm_title") : null;
                if (strTitle == null || strTitle.isEmpty()) {
                    strTitle = "My Voicemails";
                }
                dataObjectHolder.buddyname.setText(strTitle);
                String strTimeStamp = "";
                String strFromUser = "";
                if (recents.containsKey("tname")) {
                    strFromUser = recents.getAsString("tname");
                }
                if (recents.containsKey("localdatetime")) {
                    strTimeStamp = DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime"));
                }
                // fromuser, when present, replaces the tname set above. A blank result becomes the
                // "Deleted Last Voicemail" text.
                if (recents.containsKey("fromuser")) {
                    strFromUser = recents.getAsString("fromuser");
                    if (strFromUser != null && !strFromUser.isEmpty()) {
                        String sipUserName = ContactsHandler.getInstance().getAgentFromSIPUserName(strFromUser);
                        strFromUser = ContactsHandler.getInstance().getDisplayName(sipUserName);
                    }
                }
                if (strFromUser == null || strFromUser.isBlank()) {
                    strFromUser = "Deleted Last Voicemail";
                }
                dataObjectHolder.chatmsg.setText(strFromUser);
                dataObjectHolder.chatReceivedTime.setText(strTimeStamp);
                dataObjectHolder.buddyname.setTypeface(null, Typeface.BOLD);
                int iUnreadCount = recents.containsKey("unreadcount") ? recents.getAsInteger("unreadcount") : 0;
                if (iUnreadCount > 0) {
                    dataObjectHolder.notificationCountBadge.setText(String.valueOf(iUnreadCount));
                }
                String strFilterType = WSSharePreferences.getInstance().getParam("filter_types");
                boolean isBadgeDisplayEnable = strFilterType != null && strFilterType.equals("4") ? true : false;
                dataObjectHolder.notificationCountBadge.setVisibility(isBadgeDisplayEnable && iUnreadCount > 0 ? View.VISIBLE : View.GONE);
            } else {
                JSONObject jsonObj = new JSONObject(recents.getAsString("msg"));

                String strSize = jsonObj.getString("size") + " KB";
                String strDuration = jsonObj.getString("duration");
                strDisplayMsg = "Size: " + strSize + ", Duration:" + UCCHelper.getInstance().getFileDuration(strDuration);
                dataObjectHolder.statusText.setText(strDisplayMsg);
                String strTname = recents.getAsString("tname");
                strTname = ContactsHandler.getInstance().getAgentFromSIPUserName(strTname);
                strTname = ContactsHandler.getInstance().getDisplayName(strTname);
                dataObjectHolder.buddyname.setText(strTname);
                dataObjectHolder.chatmsg.setText(strDisplayMsg);
                imageLoader.displayBuddyImage(recents.getAsString("tname"), dataObjectHolder.buddyimage);
                dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(recents.getAsString("localdatetime")));
                dataObjectHolder.notificationCountBadge.setVisibility(View.GONE);
                if (recents.containsKey("status") && recents.getAsInteger("status") != 1) {
                    dataObjectHolder.buddyname.setTypeface(null, Typeface.NORMAL);
                } else {
                    dataObjectHolder.buddyname.setTypeface(null, Typeface.BOLD);
                }
            }
            dataObjectHolder.callTypeIcon.setVisibility(View.VISIBLE);
            dataObjectHolder.callTypeIcon.setImageResource(R.drawable.filter_voicemail_active);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showVoiceMails] Exception " + e);
        }
    }

    /**
     * Fax row. Under filter "5" the fields come straight from the row. Otherwise they come from
     * the "msg" and "extramsg" JSON. A group_code of "0" shows the personal fax name. Type "1" is
     * received, and type "2" maps status 3, 4 and 1 to failed, cancelled and sent.
     */
    private void showFaxes(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            String strDisplayMsg = "";
            String strGroupName = "";
            String groupCode;
            String faxtype;
            String fileName;
            String statusCode;
            String size, faxDate;
            if (strCurrentFilterType.equalsIgnoreCase("5")) {
                strGroupName = recents.getAsString("title");
                groupCode = recents.getAsString("group_code");
                faxtype = recents.getAsString("type");
                statusCode = recents.getAsString("status_code");
                size = recents.getAsString("size");
                faxDate = recents.getAsString("faxdate");
                fileName = recents.getAsString("faxfile");
            } else {
                JSONObject jsonObject = new JSONObject(recents.getAsString("msg"));
                JSONObject extraMsgObj = new JSONObject(recents.getAsString("extramsg"));

                strGroupName = extraMsgObj.getString("groupname");
                groupCode = extraMsgObj.getString("group_code");
                faxtype = extraMsgObj.getString("type");
                statusCode = extraMsgObj.getString("status_code");
                size = jsonObject.getString("size");
                faxDate = recents.getAsString("localdatetime");
                fileName = extraMsgObj.getString("faxfile");
            }


            imageLoader.displayBuddyImage(recents.getAsString("tname"), dataObjectHolder.buddyimage);
            String faxMessage = "";

            // A row without a group code shows only the sender's name, resolved through the SIP
            // username.
            if (groupCode != null && !groupCode.isEmpty()) {

                if (groupCode.equalsIgnoreCase("0")) {
                    String myFaxName = UCCHelper.getInstance().getMyPersonalFaxDetails();
                    dataObjectHolder.buddyname.setText(myFaxName);
                } else {
                    dataObjectHolder.buddyname.setText(strGroupName);
                }
                if (faxtype != null) {
                    if (faxtype.equalsIgnoreCase("1")) {
                        faxMessage = "Received a fax";

                    } else if (faxtype.equalsIgnoreCase("2")) {
                        if (statusCode.equalsIgnoreCase("3")) {
                            faxMessage = "Sending fax failed";
                        } else if (statusCode.equalsIgnoreCase("4")) {
                            faxMessage = "Sending fax cancelled";
                        } else if (statusCode.equalsIgnoreCase("1")) {
                            faxMessage = "Sent a fax";
                        }

                    }
                    dataObjectHolder.statusLayout.setVisibility(View.VISIBLE);
                    dataObjectHolder.statusImageView.setVisibility(View.VISIBLE);
                    dataObjectHolder.chatmsg.setVisibility(View.GONE);
                    dataObjectHolder.statusImageView.setImageResource(R.drawable.filter_fax_active);
                    dataObjectHolder.statusText.setText(fileName);
                    String faxSize = UCCHelper.getInstance().convertFileSizeTo_KB_MB_GB(size);
                    dataObjectHolder.chatReceivedTime.setText(DateUtils.getInstance().fmtDateTime(faxDate));

                    // For example, a received fax shows "Received a fax, Size: " followed by the
                    // size from convertFileSizeTo_KB_MB_GB.
                    strDisplayMsg = faxMessage + ", Size: " + faxSize;
                    dataObjectHolder.chatmsg.setText(strDisplayMsg);
                    dataObjectHolder.chatmsg.setVisibility(View.VISIBLE);
                }
            } else {
                String strTname = recents.getAsString("tname");
                strTname = ContactsHandler.getInstance().getAgentFromSIPUserName(strTname);
                strTname = ContactsHandler.getInstance().getDisplayName(strTname);
                dataObjectHolder.buddyname.setText(strTname);
            }

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showFaxes] Exception " + e);
        }
    }

    /**
     * Live stream row. A direct stream shows the user, and a team stream shows the team plus who
     * started it. The time field holds the elapsed time since "timestamp", and the refresh timer
     * is started if none is running.
     */
    private void showLiveStream(DataObjectHolder dataObjectHolder, ContentValues recents) {
        try {
            WSLog.writeInfoLog(TAG, "came to live stream cell :::::: " + recents);
            dataObjectHolder.view.setBackgroundColor(context.getResources().getColor(R.color.color_call_view));
            if (recents.containsKey("direct") && recents.getAsInteger("direct") == 1) {
                String strDisplayUser = ContactsHandler.getInstance().getDisplayName(recents.getAsString("tname"));
                dataObjectHolder.buddyname.setText(strDisplayUser);
                dataObjectHolder.chatmsg.setText("Started Live Stream Event");
            } else {
                dataObjectHolder.buddyname.setText(recents.getAsString("tname"));
                String strDisplayUser = ContactsHandler.getInstance().getDisplayName(recents.getAsString("fromuser"));
                dataObjectHolder.chatmsg.setText(strDisplayUser + ": " + "Started Live Stream Event");
            }

            dataObjectHolder.chatReceivedTime.setText(getCallDuration(recents.getAsLong("timestamp")));
            if (callTimer == null) {
                checkAndStartCallTimer();
            }

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showLiveStream] Exception " + e);
        }
    }

    /**
     * Joinable session row with a join button. The text shows the media mode and, for team
     * sessions, the starter's name. The received time is cleared because there is no time to show.
     */
    private void showActiveConnectMeStream(DataObjectHolder dataObjectHolder, final ContentValues recentValues) {
        try {
            dataObjectHolder.connectMeButtonTV.setVisibility(View.VISIBLE);
            dataObjectHolder.view.setBackgroundColor(context.getResources().getColor(R.color.color_call_view));
            int iMediaType = recentValues.getAsInteger("mediatype");
            String strDescription = "Created Connect Session" + " \nMode : " + ConnectMeHandler.getInstance().getMediaTypeForChat(iMediaType);
            if (recentValues.containsKey("direct") && recentValues.getAsInteger("direct") == 1) {
                String strDisplayUser = ContactsHandler.getInstance().getDisplayName(recentValues.getAsString("tname"));
                dataObjectHolder.buddyname.setText(strDisplayUser);
            } else {
                dataObjectHolder.buddyname.setText(recentValues.getAsString("tname"));
                String strDisplayUser = ContactsHandler.getInstance().getDisplayName(recentValues.getAsString("fromuser"));
                strDescription = strDisplayUser + ": " + strDescription;
            }

            dataObjectHolder.chatmsg.setText(strDescription);
            dataObjectHolder.chatReceivedTime.setText("");
            dataObjectHolder.connectMeButtonTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickJoinToConnectMe(recentValues);
                }
            });

        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showActiveConnectMeStream] Exception " + e);
        }
    }

    /**
     * Flips the checkbox to the opposite of its earlier state, then applies the selection. For
     * example, an earlier state of true unchecks the box and removes the row.
     */
    private void updateCheckBoxState(CheckBox checkBox, ContentValues tempValues, boolean isPreviouslyChecked) {
        try {
            // The theme's checkbox drawable is applied on every toggle, so the box matches the
            // current theme when it appears.
            checkBox.setButtonDrawable(ThemeHelper.getInstance().getThemeSelector(context));

            if (isPreviouslyChecked) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

            processSelectedData(checkBox, tempValues);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCheckBoxState] Exception :: " + e);
        }
    }

    /**
     * Keeps WSCab and the current filter's list in step: a checked box adds the row to both, an
     * unchecked one removes it from both. Request mode then shows the reshare/forward bar. Normal
     * mode shows the action bar with the temporary-team option as its only option.
     */
    private void processSelectedData(CheckBox checkbox, ContentValues values) {
        try {
            if (checkbox.isChecked()) {
                wsCab.setItem(values);
                addFilterItem(values);
            } else {
                wsCab.removeItem(values);
                removeFilterItem(values);
            }

            if (iRequestType != -1) {
                wsCab.showReShareForwardCAB();
            } else {
                int options[] = new int[1];
                options[0] = R.id.recent_temp_group;

                wsCab.setOptions(options);
                wsCab.showCAB();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + e);
        }
    }

    /**
     * Clicking the checkbox applies the state the box already toggled to. The row object is
     * captured at bind time, so the listener acts on that row.
     */
    private void forwardReShare_SelectionListener(CheckBox chkBox, final int position) {
        try {
            if (wsCab == null) {
                return;
            }

            final ContentValues tempValues = recentsList.get(position);
            chkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processSelectedData((CheckBox) v, tempValues);
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[forwardReShare_SelectionListener] Exception : " + e);
        }
    }

    /**
     * Starts the refresh timer only when a fragment exists and no timer is running. The show
     * methods can therefore call it on every bind.
     */
    public void checkAndStartCallTimer() {
        try {
            if (fragment != null) {
                if (callTimer == null) {
                    startTimer();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkAndStartCallTimer] Exception : " + e);
        }
    }

    /**
     * Ticks every second after a one-second delay. The TimerTask runs on the timer's thread, so
     * the view update is posted to the UI thread through an activity.
     */
    private void startTimer() {
        try {
            callTimer = new Timer();
            callTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                updateUIOnTimer();
                            }
                        };
                        // Falls back to mActivity when the fragment has no activity. If neither is
                        // available the tick throws and is logged, and the timer is cancelled.
                        if (fragment.getActivity() != null) {
                            fragment.getActivity().runOnUiThread(runnable);
                        } else {
                            mActivity.runOnUiThread(runnable);
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[startTimer] Exception 1 : " + e);
                        // The timer is cancelled from inside its own task, which stops later
                        // ticks. The field is cleared so the next live row can start a new timer.
                        Timer timer = callTimer;
                        if (timer != null) {
                            timer.cancel();
                            callTimer = null;
                        }
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startTimer] Exception : " + e);
        }
    }

    /**
     * Runs on the UI thread. It visits each visible position and rewrites the time text for live
     * calls, rooms, streams and parked calls. If none of them got an update, the timer is
     * cancelled. An empty list yields -1 for both positions, so get(-1) throws and the catch also
     * cancels.
     */
    private void updateUIOnTimer() {
        try {
            int currentPosition = mLayoutManager.findFirstVisibleItemPosition();
            int laststPosition = mLayoutManager.findLastVisibleItemPosition();
            boolean isncallsTimerStopped = true;
            while (currentPosition <= laststPosition) {
                ContentValues tempValues = recentsList.get(currentPosition);
                String strUid = "";
                long timestamp = 0;
                switch (tempValues.getAsInteger("recent_type")) {
                    case 8: {
                        strUid = tempValues.getAsString("uid");
                        ACECallObject callObj = ACEHandler.getInstance().getACECallObject(strUid);
                        if (callObj == null) {
                            break;
                        }

                        // A call that has not connected yet (connected time 0) gets no text and
                        // does not keep the timer alive.
                        if (callObj.getConnectedTime() == 0) {
                            break;
                        }

                        timestamp = callObj.getConnectedTime();
                        String callDuration = getCallDuration(timestamp);

                        // Only positions between the first and last visible one are visited, so
                        // findViewByPosition returns a laid-out view.
                        View view = mLayoutManager.findViewByPosition(currentPosition);
                        TextView chatReceivedTime = view.findViewById(R.id.noti_chatreceivedtime);
                        chatReceivedTime.setText(callDuration);

                        isncallsTimerStopped = false;
                    }
                    break;
                    case 9: {
                        strUid = tempValues.getAsString("uid");
                        ConnectMeRoom connectMeObject = ConnectMeHandler.getInstance().getRoomObj(strUid);

                        if (connectMeObject == null) {
                            break;
                        }

                        if (connectMeObject.getConnectedTime() == 0) {
                            break;
                        }

                        timestamp = connectMeObject.getConnectedTime();
                        String callDuration = getCallDuration(timestamp);

                        View view = mLayoutManager.findViewByPosition(currentPosition);
                        TextView chatReceivedTime = view.findViewById(R.id.noti_chatreceivedtime);
                        chatReceivedTime.setText(callDuration);

                        isncallsTimerStopped = false;
                    }
                    break;
                    case 10: {
                        // Stream rows carry their own start time, so they always keep the timer
                        // running while on screen.
                        timestamp = tempValues.getAsLong("timestamp");
                        String callDuration = getCallDuration(timestamp);

                        View view = mLayoutManager.findViewByPosition(currentPosition);
                        TextView chatReceivedTime = view.findViewById(R.id.noti_chatreceivedtime);
                        chatReceivedTime.setText(callDuration);
                        isncallsTimerStopped = false;
                    }
                    break;
                    case 11: {
                        // Parked calls count down from ParkTimeOut. A value of 0 is skipped. Text
                        // containing "-" or "00:00" counts as expired: the parked entry is removed
                        // through the handler, and that row does not keep the timer alive.
                        long timeOut = tempValues.getAsLong("ParkTimeOut");
                        if (timeOut == 0) {
                            break;
                        }

                        String strTimeOut = ACEView.getInstance().getCallparkDuration(timeOut);
                        if (!strTimeOut.contains("-") && !strTimeOut.contains("00:00")) {
                            View view = mLayoutManager.findViewByPosition(currentPosition);
                            TextView chatReceivedTime = view.findViewById(R.id.noti_chatreceivedtime);
                            chatReceivedTime.setText(strTimeOut);
                        } else {
                            ACEHandler.getInstance().removeParkedCallsOnTimeout(tempValues);
                            break;
                        }
                        isncallsTimerStopped = false;
                    }
                    break;
                    default:
                        break;
                }
                currentPosition++;
            }

            // When no live row is visible the timer stops. A live row that later comes back into
            // view restarts it through its show method on rebind.
            if (isncallsTimerStopped) {
                if (callTimer != null) {
                    callTimer.cancel();
                    callTimer = null;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUIOnTimer] Exception : " + e);
            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }
        }
    }

    /**
     * Treats the timestamp as epoch seconds and formats the time since then as h:mm:ss. A
     * difference of 3725 gives "1:02:05". Hours wrap at 24, so 90000 seconds gives "1:00:00".
     * Returns "00:00:00" only if an exception occurs.
     */
    private String getCallDuration(long timestamp) {
        String strCallDuration = "00:00:00";
        try {
            long startTime = System.currentTimeMillis() / 1000;
            startTime = startTime - timestamp;
            long seconds = startTime % 60;
            long minutes = (startTime / 60) % 60;
            long hours = (startTime / (60 * 60)) % 24;
            strCallDuration = String.format("%d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCallDuration] Exeption : " + e);
        }
        return strCallDuration;
    }

    /**
     * Avatar tap. Deleted users and SMS groups are ignored. "direct" must be present. PSTN rows
     * open the profile for known agents and the call log otherwise. Chat and contact rows open the
     * profile for direct chats and team settings otherwise. Voicemail rows go to the voicemail
     * handler.
     */
    private void onImageClick(int position) {
        try {
            final ContentValues tempValues = recentsList.get(position);
            if (tempValues == null || context == null) {
                return;
            }

            int iRecentMsgType = tempValues.getAsInteger("recent_type");
            String strMessage = tempValues.getAsString("msg");
            boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(strMessage);
            if (StreamHandler.getInstance().isDeletedUser(tempValues.getAsString("tname")) || isSmsGroup) {
                return;
            }

            int isFromUser = tempValues.getAsInteger("direct");
            switch (iRecentMsgType) {
                case 2: {
                    ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(tempValues.getAsString("tname"));
                    if (agentObj != null) {
                        Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
                        userProfileIntent.putExtra("buddyname", tempValues.getAsString("tname"));
                        userProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(userProfileIntent);
                    } else {
                        Intent callLogsIntent = new Intent(context, CallLogsActivity.class);
                        callLogsIntent.putExtra("CALL_TO_NUMBER", tempValues.getAsString("tname"));
                        callLogsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(callLogsIntent);
                    }
                }
                break;
                case 1:
                case 500: {
                    if (isFromUser == 1) {
                        Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
                        // Contacts that are not known and have SMS message type 50 or 51 are
                        // flagged as non_stream, plus phone_contact or imported_contact depending
                        // on which lookup finds a name. Errors here are ignored, and the profile
                        // still opens.
                        try {
                            if (!ContactsHandler.getInstance().isContactExist(tempValues.getAsString("tname"))) {
                                int iSMSType = tempValues.getAsInteger("msgtype");
                                if (iSMSType == 50 || iSMSType == 51) {
                                    String contactCount = PhoneContactsHandler.getInstance().getName(tempValues.getAsString("tname"));
                                    if (contactCount != null) {
                                        userProfileIntent.putExtra("phone_contact", true);
                                    }
                                    if (contactCount == null) {
                                        contactCount = ImportedContactsHandler.getInstance().getName(tempValues.getAsString("tname"));
                                        if (contactCount != null) {
                                            userProfileIntent.putExtra("imported_contact", true);
                                        }
                                    }
                                    userProfileIntent.putExtra("non_stream", true);
                                }
                            }
                        } catch (Exception e) {

                        }

                        userProfileIntent.putExtra("buddyname", tempValues.getAsString("tname"));
                        userProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(userProfileIntent);
                    } else {
                        // Team settings are not opened for ids that isConnectMeGroup reports.
                        if (!WSUtil.isConnectMeGroup(tempValues.getAsString("chatid"))) {
                            Intent grpSettingsIntent = new Intent(context, TeamSettingsActivity.class);
                            grpSettingsIntent.putExtra("tname", tempValues.getAsString("tname"));
                            grpSettingsIntent.putExtra("sid", tempValues.getAsString("chatid"));
                            context.startActivity(grpSettingsIntent);
                        }
                    }
                }
                break;
                case 4: {
                    CommunicationsHandler.getInstance().processOnClickVoiceMailBuddy(context, tempValues, strCurrentFilterType, isFromUser);
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onImageClick : " + e);
        }
    }

    /**
     * Selection for building a temporary team, in normal mode only. Deleted users are rejected
     * under every filter except "2" and "5". Only row types 1, 800, 400, 5, 4 and 2 qualify, and
     * the tname must be a known agent.
     */
    private void processTeamOptionsCheckBoxState(DataObjectHolder dataObjectHolder, int position) {
        try {
            if (iRequestType != -1) {
                return;
            }

            final ContentValues tempValues = recentsList.get(position);
            if (tempValues == null) {
                return;
            }

            if (strCurrentFilterType.equalsIgnoreCase("4") || (!strCurrentFilterType.equalsIgnoreCase("2") && !strCurrentFilterType.equalsIgnoreCase("5"))) {
                if (StreamHandler.getInstance().isDeletedUser(tempValues.getAsString("tname"))) {
                    return;
                }
            }

            CheckBox checkbox = dataObjectHolder.cb_buddycheckbox;
            int msgType = tempValues.getAsInteger("recent_type");
            if (msgType == 1 || msgType == 800 || msgType == 400 || msgType == 5 || msgType == 4 || msgType == 2) {

                // Fax rows (5) are always refused, as are names that are not agents. A toast
                // explains that temporary teams need contacts.
                if (ContactsHandler.getInstance().getAgentDetails(tempValues.getAsString("tname")) == null ||
                        msgType == 5) {
                    Toast.makeText(context, "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the box is already checked, this deselects every row with the same tname and
                // returns false, so the toggle below unchecks it. If unchecked, it returns true
                // when that name is already selected, and the row is refused with a toast.
                if (checkThisItemIsSelected(tempValues, checkbox.isChecked())) {
                    Toast.makeText(context, "'" + tempValues.getAsString("tname") + "' is already selected", Toast.LENGTH_SHORT).show();
                    return;
                }

                updateCheckBoxState(checkbox, tempValues, checkbox.isChecked());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processTeamOptionsCheckBoxState] Exception : " + e);
        }
    }

    /**
     * Long press: company-contact search rows (500) get the favourite/temporary-team menu, and
     * every other row goes to selection.
     */
    private void onBuddyLongClick(DataObjectHolder dataObjectHolder, int position) {
        try {
            ContentValues contentValues = recentsList.get(position);
            int recentType = contentValues.getAsInteger("recent_type");
            if (recentType == 500) {
                showOptionsForCompanyContactsLongClick(dataObjectHolder, contentValues);
            } else {
                processTeamOptionsCheckBoxState(dataObjectHolder, position);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBuddyLongClick] Exception : " + e);
        }
    }

    /**
     * Row tap. Deleted users are blocked except under filters "2", "5", "4" and "6". Request mode
     * selects the row or hands its name to CallOptionActivity. An active action bar turns the tap
     * into a selection. Otherwise the row's type decides which screen opens.
     */
    private void onBuddyClick(DataObjectHolder dataObjectHolder, int position) {
        try {
            final ContentValues tempValues = recentsList.get(position);
            if (tempValues == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "onBuddyClick :: chatid = " + tempValues.getAsString("chatid") + " :: fromuser  = " + tempValues.getAsString("fromuser") + " :: smsgid = " + tempValues.getAsString("smsgid") + " :: tname = " + tempValues.getAsString("tname"));

            if (!strCurrentFilterType.equalsIgnoreCase("2") &&
                    !strCurrentFilterType.equalsIgnoreCase("5") &&
                    !strCurrentFilterType.equalsIgnoreCase("4") &&
                    !strCurrentFilterType.equalsIgnoreCase("6")) {
                if (StreamHandler.getInstance().isDeletedUser(tempValues.getAsString("tname"))) {
                    return;
                }
            }


            int recentMsgType = tempValues.getAsInteger("recent_type");
            int iFromUser = 0;
            if (tempValues.containsKey("direct")) {
                iFromUser = tempValues.getAsInteger("direct");
            }

            if (iRequestType != -1) {
                // Request type 4 passes a name to the hosting CallOptionActivity. A PSTN row
                // without a matching agent passes its chatid instead of tname. This cast requires
                // the context to be that activity.
                if (iRequestType == 4) {
                    String strTname = tempValues.getAsString("tname");
                    if (recentMsgType == 2) {
                        ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(tempValues.getAsString("tname"));
                        strTname = (agentObj != null) ? tempValues.getAsString("tname") : tempValues.getAsString("chatid");
                    }
                    ((CallOptionActivity) context).onSelectItem(strTname);
                } else {
                    CheckBox checkbox = dataObjectHolder.cb_buddycheckbox;
                    updateCheckBoxState(checkbox, tempValues, checkbox.isChecked());
                }
                return;
            } else if (wsCab != null && wsCab.isCabEnabled()) {
                processTeamOptionsCheckBoxState(dataObjectHolder, position);
                return;
            }

            Intent i = null;
            Bundle bundle = new Bundle();
            switch (recentMsgType) {
                case 2: {
                    ContentValues agentObj = ContactsHandler.getInstance().getAgentDetails(tempValues.getAsString("tname"));
                    WSLog.writeInfoLog(TAG, "WS_RECENT_TYPE_PSTN :: " + agentObj + "\n" + tempValues.getAsString("tname"));
                    // A number that is not an agent opens a phone-number chat with an empty sid. A
                    // known agent opens their chat using the agent's id and sid.
                    if (agentObj == null) {
                        String strUserName = tempValues.getAsString("tname");
                        strUserName = SoftPhoneHandler.getInstance().trimSpecialChars(strUserName);
                        i = new Intent(context, StreamsActivity.class);
                        bundle.putString("tname", strUserName);
                        bundle.putString("sid", "");
                        bundle.putString("phnumber", strUserName);
                        if (iFromUser == 1) {
                            bundle.putBoolean("direct", true);
                        }
                    } else if (agentObj != null) {
                        i = new Intent(context, StreamsActivity.class);
                        if (iFromUser == 1) {
                            bundle.putBoolean("direct", true);
                        }
                        bundle.putString("tname", agentObj.getAsString("agentid"));
                        bundle.putString("sid", agentObj.getAsString("sid"));
                    } else {
                        WSLog.writeErrLog(TAG, "Calling CTC Settings Activity");
                        i = new Intent(context, CallLogsActivity.class);
                        i.putExtra("CALL_TO_NUMBER", tempValues.getAsString("tname"));
                    }
                    WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                }
                break;
                case 1:
                case 800: {
                    i = new Intent(context, StreamsActivity.class);
                    if (iFromUser == 1) {
                        bundle.putBoolean("direct", true);
                    }
                    bundle.putString("tname", tempValues.getAsString("tname"));
                    bundle.putString("sid", tempValues.getAsString("chatid"));
                    if (recentMsgType == 800) {
                        bundle.putString("search_text", strFilteredChatText);
                        bundle.putString("searched_smsgid", tempValues.getAsString("smsgid"));
                    }
                    // SMS rows (50, 51, 52) whose chatid is not a stream user open as a
                    // phone-number chat with an empty sid. An SMS group keeps its chatid as sid
                    // and adds its group extras.
                    if (tempValues.containsKey("msgtype") && (tempValues.getAsInteger("msgtype") == 50 || tempValues.getAsInteger("msgtype") == 52 || tempValues.getAsInteger("msgtype") == 51)) {
                        if (!StreamHandler.getInstance().isStreamsUser(tempValues.getAsString("chatid"))) {
                            bundle.putString("sid", "");
                            bundle.putString("phnumber", tempValues.getAsString("tname"));
                            JSONObject jsonObj = new JSONObject(tempValues.getAsString("msg"));
                            boolean isSmsGroup = SMSGroupHandler.getInstance().isSMSGroup(tempValues.getAsString("msg"));
                            if (isSmsGroup) {
                                bundle.putString("sid", tempValues.getAsString("chatid"));
                                SMSGroupHandler.getInstance().prepareBundleForSMSGroupIntent(bundle, jsonObj.toString());
                            }
                        }
                    }
                    WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                }
                break;
                case 4: {
                    CommunicationsHandler.getInstance().processOnClickVoiceMailBuddy(context, tempValues, strCurrentFilterType, iFromUser);
                }
                break;
                case 5: {
                    if (strCurrentFilterType.equalsIgnoreCase("5")) {
                        i = new Intent(context, RecentGroupFaxDetailsActivity.class);
                        i.putExtra("groupname", tempValues.getAsString("title"));
                        i.putExtra("group_code", tempValues.getAsString("group_code"));
                    } else {
                        // Outside the fax filter, the fax group code and name come from
                        // "extramsg". A code of "0" uses the personal fax name.
                        JSONObject extraMsgObj = new JSONObject(tempValues.getAsString("extramsg"));
                        i = new Intent(context, RecentGroupFaxDetailsActivity.class);
                        if (extraMsgObj.getString("group_code").equalsIgnoreCase("0")) {
                            i.putExtra("groupname", UCCHelper.getInstance().getMyPersonalFaxDetails());
                        } else {
                            i.putExtra("groupname", extraMsgObj.getString("groupname"));
                        }
                        i.putExtra("group_code", extraMsgObj.getString("group_code"));
                    }
                }
                break;
                case 6: {
                    i = new Intent(context, SMSGroupActivity.class);
                    i.putExtra("group_code", tempValues.getAsString("code"));
                    i.putExtra("group_title", tempValues.getAsString("title"));
                    i.putExtra("siteid", tempValues.getAsString("siteid"));
                }
                break;
                case 400: {
                    try {
                        i = new Intent(context, StreamsActivity.class);
                        bundle.putString("tname", tempValues.getAsString("tname"));
                        bundle.putString("sid", tempValues.getAsString("sid"));
                        WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onGroupChatIconTap] Exception : " + e);
                    }

                }
                break;
                case 500: {
                    try {
                        i = new Intent(context, StreamsActivity.class);
                        bundle.putString("sid", tempValues.getAsString("sid"));
                        bundle.putBoolean("direct", true);
                        bundle.putString("tname", tempValues.getAsString("agentid"));
                        WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onGroupChatIconTap] Exception : " + e);
                    }

                }
                break;
                case 900: {
                    try {
                        insertTeamDetailsAndShowChatWindow(tempValues);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onGroupChatIconTap] Exception : " + e);
                    }
                }
                break;
                case 600: {
                    try {
                        // Phone contact: the first number in "numberlist" is cleaned and
                        // normalized, then used as tname, sid and phone number. The full list is
                        // passed as "NUMBERS".
                        JSONObject jObj = new JSONArray(tempValues.getAsString("numberlist")).getJSONObject(0);
                        String number = jObj.getString("number");
                        String phone_number = WSUtil.getPhoneNumber(SoftPhoneHandler.getInstance().trimSpecialChars(number));
                        i = new Intent(context, StreamsActivity.class);
                        i.putExtra("CALL_TO_NUMBER", phone_number);
                        i.putExtra("phone_contact", true);
                        Bundle extras = new Bundle();

                        extras.putString("NUMBERS", new JSONArray(tempValues.getAsString("numberlist")).toString());
                        extras.putString("tname", phone_number);
                        extras.putString("sid", phone_number);
                        extras.putBoolean("direct", true);
                        extras.putString("phnumber", phone_number);
                        i.putExtras(extras);
                        WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onClickPhoneContact] Exception : " + e);
                    }
                }
                break;
                case 700: {
                    try {
                        // Imported contact: the same layout as phone contacts, using the imported
                        // contact's primary number and number list.
                        String phoneNumber = ImportedContactsHandler.getInstance().getPhoneNumber(tempValues);
                        String phone_number = SoftPhoneHandler.getInstance().trimSpecialChars(phoneNumber);


                        i = new Intent(context, StreamsActivity.class);
                        JSONArray jsonNumbersArray = ImportedContactsHandler.getInstance().getNumbers(tempValues);

                        Bundle extras = new Bundle();

                        extras.putString("NUMBERS", jsonNumbersArray.toString());
                        extras.putString("CALL_TO_NUMBER", phone_number);
                        extras.putString("tname", phone_number);
                        extras.putString("sid", phone_number);
                        extras.putBoolean("direct", true);
                        i.putExtra("imported_contact", true);
                        extras.putString("phnumber", phone_number);
                        i.putExtras(extras);
                        WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onClickPhoneContact] Exception : " + e);
                    }
                }
                break;
                case 8: {
                    // Live calls are opened by ACEView itself, so no intent is built here.
                    ACEView.getInstance().onClickActiveCallView(tempValues, fragment.getActivity());
                }
                break;
                case 9: {
                    i = new Intent(context, ConnectMeActivity.class);
                    bundle.putString("uid", tempValues.getAsString("uid"));
                    WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                }
                break;
                case 10: {
                    i = new Intent(context, CommentsActivity.class);
                    i.putExtra("tname", tempValues.getAsString("tname"));
                    i.putExtra("sid", tempValues.getAsString("chatid"));
                    i.putExtra("direct", tempValues.getAsInteger("direct") == 1);
                    i.putExtra("commentvia", tempValues.getAsString("commentvia"));
                    WSLog.writeInfoLog(TAG, "Comments Activity  " + tempValues);
                    WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                }
                break;

            }
            // Every screen opened here gets the bundle's extras and "do_not_map" set to "true".
            // Cases that already started their own screen (voicemail, other teams, live call)
            // leave the intent null.
            if (i != null) {
                i.putExtras(bundle);
                i.putExtra("do_not_map", "true");
                context.startActivity(i);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[DataObjectHolder:onClick]  Exception : " + e);
        }
    }

    /**
     * Row view references plus click handling. iRecentMsgType and iPos are refreshed at every
     * bind. Long press is wired only when isBVBUSer() is false.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View view;

        LinearLayout ll_recents_layout;
        LinearLayout noti_buddy;
        ImageView buddyimage, iv_team_more;
        TextView buddyname, img_group_alphabet;
        ImageView callTypeIcon, broadCastImage;
        TextView chatmsg;
        TextView chatReceivedTime;
        TextView notificationCountBadge;
        LinearLayout statusLayout;
        ImageView statusImageView;
        TextView statusText;
        LinearLayout ll_buddyview;
        LinearLayout ll_filters_view;
        TextView tvPhoneNumber;
        TextView connectMeButtonTV;
        LinearLayout ll_teamlayout;
        LinearLayout ll_notification;
        DataObjectHolder dataObjectHolder;
        GridView audioCallView;
        ImageView img_call_recording;
        View view_devider;
        Button pickupCall;
        LinearLayout ll_main_layout;
        int iRecentMsgType = 1;
        int iPos = 0;
        TextView tv_fax_header;
        FrameLayout rl_img_buddy, fl_img_buddy;
        CheckBox cb_buddycheckbox;
        ImageView iv_buddyImg;
        TextView txt_teamheadername;
        ImageView iv_statusimg;
        TextView tv_status;
        TextView txt_no_of_members, txt_sitename;

        RelativeLayout rlGroupSMSLayout;
        TextView tvGroupSMSName;
        ImageButton ivAddSMS;
        CustomTextView tvGroupSMSCount;

        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
                this.view = itemView;

                view_devider = itemView.findViewById(R.id.view_devider);
                ll_main_layout = (LinearLayout) itemView.findViewById(R.id.noti_buddy);
                ll_recents_layout = itemView.findViewById(R.id.ll_recents_layout);
                noti_buddy = itemView.findViewById(R.id.noti_buddy);
                buddyimage = itemView.findViewById(R.id.noti_buddyimage);
                iv_team_more = itemView.findViewById(R.id.iv_team_more);
                img_group_alphabet = itemView.findViewById(R.id.img_group_alphabet);
                broadCastImage = itemView.findViewById(R.id.broadcast_msg_icon);
                buddyname = itemView.findViewById(R.id.noti_buddyname);
                callTypeIcon = itemView.findViewById(R.id.callTypeIcon);
                chatmsg = itemView.findViewById(R.id.noti_chatmessage);
                chatReceivedTime = itemView.findViewById(R.id.noti_chatreceivedtime);
                notificationCountBadge = itemView.findViewById(R.id.notificationBadge);
                statusLayout = itemView.findViewById(R.id.ll_status);
                statusImageView = itemView.findViewById(R.id.img_status);
                statusText = itemView.findViewById(R.id.txt_status);
                ll_buddyview = itemView.findViewById(R.id.ll_buddyview);
                ll_filters_view = itemView.findViewById(R.id.ll_filters_view);
                tvPhoneNumber = itemView.findViewById(R.id.tv_phonenumber);
                connectMeButtonTV = itemView.findViewById(R.id.tv_connectme_join_button);
                ll_teamlayout = itemView.findViewById(R.id.ll_teamlayout);
                ll_notification = itemView.findViewById(R.id.ll_notification);
                audioCallView = itemView.findViewById(R.id.gdv_audio_call_view);
                img_call_recording = itemView.findViewById(R.id.iv_call_recording);
                pickupCall = itemView.findViewById(R.id.bt_pickup_call_button);
                tv_fax_header = itemView.findViewById(R.id.tv_fax_header);
                rl_img_buddy = itemView.findViewById(R.id.rl_img_buddy);
                // The fax header and the checkbox start hidden. setSelection shows the checkbox
                // once the row is selected.
                tv_fax_header.setVisibility(View.GONE);
                cb_buddycheckbox = itemView.findViewById(R.id.chkBox);
                cb_buddycheckbox.setVisibility(View.GONE);
                iv_buddyImg = itemView.findViewById(R.id.img_buddy);
                txt_teamheadername = itemView.findViewById(R.id.txt_teamheadername);
                iv_statusimg = itemView.findViewById(R.id.img_status);
                tv_status = itemView.findViewById(R.id.txt_header_status);
                cb_buddycheckbox = itemView.findViewById(R.id.chkBox);
                txt_no_of_members = itemView.findViewById(R.id.txt_no_of_members);
                txt_sitename = itemView.findViewById(R.id.txt_sitename);

                rlGroupSMSLayout = itemView.findViewById(R.id.rlGroupSMSLayout);
                tvGroupSMSName = itemView.findViewById(R.id.tvGroupSMSName);
                ivAddSMS = itemView.findViewById(R.id.ivAddSMS);
                tvGroupSMSCount = itemView.findViewById(R.id.tvGroupSMSCount);

                // Clicks go to the row's main layout, not the whole item view.
                ll_main_layout.setOnClickListener(this);
                if (!APPMediator.getInstance().isBVBUSer()) {
                    ll_main_layout.setOnLongClickListener(this);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(RecentsAdapter.TAG, "[DataObjectHolder] Exception : " + e);
            }
        }

        private void clearUnReadCount() {
            try {
                notificationCountBadge.setVisibility(View.GONE);
                chatReceivedTime.setTextColor(context.getResources().getColor(R.color.appSecondaryColor));
            } catch (Exception e) {
                WSLog.writeErrLog(RecentsAdapter.TAG, "[DataObjectHolder:clearUnReadCount] Exception " + e);
            }
        }

        /**
         * Drops a click that comes within CLICK_DELAY_MS of the last one on any row. It then uses
         * the adapter position, falling back to the layout position when the adapter reports -1,
         * for example while an update is pending.
         */
        @Override
        public void onClick(View view) {
            try {
                long lastClickTime = mLastClickTime;
                long now = System.currentTimeMillis();
                mLastClickTime = now;
                if (now - lastClickTime < CLICK_DELAY_MS) {
                    return;
                }
                int position = getAdapterPosition();
                if (position == -1) {
                    position = getLayoutPosition();
                }

                onBuddyClick(dataObjectHolder, position);
            } catch (Exception e) {
                WSLog.writeErrLog(RecentsAdapter.TAG, "[DataObjectHolder:onClick] Exception " + e);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                // getAdapterPosition can be -1 here. The lookup then throws, and the exception is
                // logged.
                onBuddyLongClick(dataObjectHolder, getAdapterPosition());
            } catch (Exception e) {
                WSLog.writeErrLog(RecentsAdapter.TAG, "[DataObjectHolder:onLongClick] Exception " + e);
            }
            // Returning true consumes the long press, so the click handler does not run when the
            // finger is lifted.
            return true;
        }
    }


    /**
     * Its fields are never assigned. onBindViewHolder returns for header rows before touching the
     * holder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_recent_chat;
        ImageView iv_recent_call;
        ImageView iv_recent_voicemails;
        ImageView iv_recent_fax;
        TextView tv_search_section;

        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the section title that onBindViewHolder fills from the row's "title".
     */
    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_search_section;

        public SearchHeaderViewHolder(View v) {
            super(v);
            try {
                tv_search_section = (TextView) v.findViewById(R.id.tv_search_header_name);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[SearchHeaderViewHolder] Exception" + e);
            }
        }
    }

    /**
     * Holds the spinner for the load-more footer. Binding a footer sets nothing.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pb_footer_load_more;

        public LoadMoreViewHolder(View v) {
            super(v);
            try {
                pb_footer_load_more = (ProgressBar) v.findViewById(R.id.pb_footer_load_more);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[LoadMoreViewHolder] Exception" + e);
            }
        }
    }

    /**
     * Clears both the name list and the row list of the current filter only. The default branch
     * covers chat filters, including "", "2" and "6".
     */
    public void clearAllFilterCabItems() {
        try {
            switch (strCurrentFilterType) {
                case "3": {
                    callItems.clear();
                    callCabItems.clear();
                }
                break;
                case "4": {
                    vmItems.clear();
                    vmCabItems.clear();
                }
                break;
                case "5": {
                    faxItems.clear();
                    faxCabItems.clear();
                }
                break;
                default: {
                    chatItems.clear();
                    chatCabItems.clear();
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[recentsLoadMoreUpdate] Exceptiion : " + e);
        }
    }

    /**
     * Adds only the row object. The matching name list is refilled from WSCab items by
     * findSelection during the next rebuild.
     */
    private void addFilterItem(ContentValues tempValues) {
        try {
            switch (strCurrentFilterType) {
                case "3": {
                    callCabItems.add(tempValues);
                }
                break;
                case "4": {
                    vmCabItems.add(tempValues);
                }
                break;
                case "5": {
                    faxCabItems.add(tempValues);

                }
                break;
                default: {
                    chatCabItems.add(tempValues);
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + e);
        }
    }

    /**
     * Removes the row by ContentValues equality and the first entry equal to its tname from the
     * name list.
     */
    private void removeFilterItem(ContentValues tempValues) {
        try {
            switch (strCurrentFilterType) {
                case "3": {
                    callCabItems.remove(tempValues);
                    callItems.remove(tempValues.getAsString("tname"));
                }
                break;
                case "4": {
                    vmCabItems.remove(tempValues);
                    vmItems.remove(tempValues.getAsString("tname"));
                }
                break;
                case "5": {
                    faxCabItems.remove(tempValues);
                    faxItems.remove(tempValues.getAsString("tname"));

                }
                break;
                default: {
                    chatCabItems.remove(tempValues);
                    chatItems.remove(tempValues.getAsString("tname"));
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + e);
        }
    }

    /**
     * Removes every row whose tname matches ignoring case from the current filter's lists, then
     * from WSCab's items. Rows without tname are ignored on both sides.
     */
    private void deSelectItem(ContentValues tempValues) {
        try {
            WSLog.writeInfoLog(TAG, "deSelectItem :: " + tempValues);
            if (!tempValues.containsKey("tname")) {
                return;
            }

            for (ContentValues teamValues : recentsList) {
                if (!teamValues.containsKey("tname")) {
                    continue;
                }
                if (!teamValues.getAsString("tname").equalsIgnoreCase(tempValues.getAsString("tname"))) {
                    continue;
                }
                removeFilterItem(teamValues);
            }

            for (ContentValues teamValues : wsCab.getItems()) {
                if (!teamValues.containsKey("tname")) {
                    continue;
                }
                if (!teamValues.getAsString("tname").equalsIgnoreCase(tempValues.getAsString("tname"))) {
                    continue;
                }
                wsCab.removeItem(teamValues);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deSelectItem] Exception : " + e);
        }
    }

    /**
     * Sends the check to the selection list of the current filter, using the same mapping as
     * addFilterItem. Returns false if anything throws.
     */
    private boolean checkThisItemIsSelected(ContentValues tempValues, boolean isPreviouslyChecked) {
        boolean isAlreadySelected = false;
        try {
            switch (strCurrentFilterType) {
                case "3": {
                    isAlreadySelected = checkSelectedCabItem(callCabItems, tempValues, isPreviouslyChecked);
                }
                break;
                case "4": {
                    isAlreadySelected = checkSelectedCabItem(vmCabItems, tempValues, isPreviouslyChecked);
                }
                break;
                case "5": {
                    isAlreadySelected = checkSelectedCabItem(faxCabItems, tempValues, isPreviouslyChecked);

                }
                break;
                default: {
                    isAlreadySelected = checkSelectedCabItem(chatCabItems, tempValues, isPreviouslyChecked);
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isItemAlreadySelected] Exception : " + e);
        }

        return isAlreadySelected;
    }

    /**
     * If the box is checked, the name is deselected and false is returned so the caller unchecks
     * it. Otherwise it returns whether the name is already selected.
     */
    private boolean checkSelectedCabItem(ArrayList<ContentValues> items, ContentValues tempValues, boolean isChecked) {
        try {
            if (isChecked) {
                deSelectItem(tempValues);
                return false;
            }

            if (isItemSelected(items, tempValues)) {
                return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkSelectedCabItem] Exception : " + e);
        }

        return false;
    }

    /**
     * Matches by tname ignoring case, first in the filter list, then in WSCab's items. A row
     * without tname never counts as selected.
     */
    private boolean isItemSelected(ArrayList<ContentValues> filterList, ContentValues tempValues) {
        boolean isAlreadySelected = false;
        try {
            if (!tempValues.containsKey("tname")) {
                return isAlreadySelected;
            }
            for (ContentValues teamValues : filterList) {
                if (!teamValues.containsKey("tname")) {
                    continue;
                }
                if (!teamValues.getAsString("tname").equalsIgnoreCase(tempValues.getAsString("tname"))) {
                    continue;
                }

                isAlreadySelected = true;
            }

            if (!isAlreadySelected) {
                for (ContentValues teamValues : wsCab.getItems()) {
                    if (!teamValues.containsKey("tname")) {
                        continue;
                    }
                    if (!teamValues.getAsString("tname").equalsIgnoreCase(tempValues.getAsString("tname"))) {
                        continue;
                    }

                    isAlreadySelected = true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isItemSelected] Exception : " + e);
        }

        return isAlreadySelected;
    }

    /**
     * contains uses ContentValues equality, so a row rebuilt with identical content is still shown
     * as selected after a refresh.
     */
    private void setChecked(CheckBox chkBox, View view, ContentValues tempValues) {
        try {
            switch (strCurrentFilterType) {
                case "3": {
                    if (callCabItems.contains(tempValues)) {
                        setSelection(chkBox, view);
                    }
                }
                break;
                case "4": {
                    if (vmCabItems.contains(tempValues)) {
                        setSelection(chkBox, view);
                    }
                }
                break;
                case "5": {
                    if (faxCabItems.contains(tempValues)) {
                        setSelection(chkBox, view);
                    }
                }
                break;
                default: {
                    if (chatCabItems.contains(tempValues)) {
                        setSelection(chkBox, view);
                    }
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSelection] Exception : " + e);
        }
    }

    /**
     * Selected rows show their checkbox, checked, on the selected background color.
     */
    private void setSelection(CheckBox chkBox, View view) {
        try {
            chkBox.setVisibility(View.VISIBLE);
            chkBox.setChecked(true);
            view.setBackgroundColor(context.getResources().getColor(R.color.color_selected));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSelection] Exception : " + e);
        }
    }

    /**
     * Clears the current filter's lists, then rebuilds them from WSCab's items against the freshly
     * built rows.
     */
    private void processSelection() {
        try {
            clearAllFilterCabItems();
            switch (strCurrentFilterType) {
                case "3": {
                    findSelection(callItems, callCabItems);
                }
                break;
                case "4": {
                    findSelection(vmItems, vmCabItems);
                }
                break;
                case "5": {
                    findSelection(faxItems, faxCabItems);
                }
                break;
                default: {
                    findSelection(chatItems, chatCabItems);
                }
                break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSelection] Exception : " + e);
        }
    }

    /**
     * For each row, every WSCab item with the same tname (ignoring case) that is not yet listed
     * adds the tname and the row. Only the first row per name is linked: two "team1" rows add one
     * entry. Returns at once when WSCab is null or empty.
     */
    private void findSelection(ArrayList<String> tnames, ArrayList<ContentValues> recent) {
        try {
            for (ContentValues todaysMAp : recentsList) {
                if (getWSCab() == null)
                    return;

                if (getWSCab().getItems().size() > 0) {
                    for (ContentValues tempValues : getWSCab().getItems()) {
                        if ((todaysMAp.containsKey("tname") && tempValues.containsKey("tname")) && !tnames.contains(tempValues.getAsString("tname")) && todaysMAp.getAsString("tname").equalsIgnoreCase(tempValues.getAsString("tname"))) {
                            tnames.add(tempValues.getAsString("tname"));
                            recent.add(todaysMAp);
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[findSelection] Exception : " + e);
        }
    }

    /**
     * Opens a team found in search. Its details are stored with grouptype 2 in otherTeamHashMap,
     * keyed by sid. StreamsActivity is started from the home activity. The team is written to the
     * database unless it is the support team, and the hosting activity is finished either way.
     */
    private void insertTeamDetailsAndShowChatWindow(final ContentValues tempValues) {
        try {
            WSLog.writeInfoLog(TAG, "insertTeamDetailsAndShowChatWindow :---" + tempValues);

            ContentValues groupDetails = new ContentValues();
            groupDetails.put("sid", tempValues.getAsString("sid"));
            groupDetails.put("tname", tempValues.getAsString("tname"));
            groupDetails.put("grouptype", 2);
            groupDetails.put("teamstreamtype", tempValues.getAsString("teamstreamtype"));
            groupDetails.put("accessibility", tempValues.getAsString("accessibility"));
            groupDetails.put("contributor", tempValues.getAsString("contributor"));
            groupDetails.put("hideteammembers", tempValues.getAsString("hideteammembers"));
            groupDetails.put("description", tempValues.getAsString("description"));
            groupDetails.put("sitename", tempValues.getAsString("sitename"));
            groupDetails.put("mode_of_join", tempValues.getAsString("mode_of_join"));
            ContactsHandler.getInstance().otherTeamHashMap.put(tempValues.getAsString("sid"), groupDetails);

            final Bundle bundle = new Bundle();
            bundle.putString("tname", tempValues.getAsString("tname"));
            bundle.putString("sid", tempValues.getAsString("sid"));
            bundle.putString("memberscount", tempValues.getAsString("memberscount"));

            // The "isGroupExists" flag is added only when isContriOrSelfJoinTeam returns true for
            // the team.
            boolean isGroupExists = ContactsHandler.getInstance().isContriOrSelfJoinTeam(tempValues);
            if (isGroupExists) {
                bundle.putBoolean("isGroupExists", true);
            }

            Intent i = new Intent(APPMediator.getInstance().getHomeActivityContext(), StreamsActivity.class);
            bundle.putBoolean("direct", false);
            i.putExtras(bundle);

            APPMediator.getInstance().getHomeActivityContext().startActivity(i);

            try {
                // If the support team's values or sid are missing, the error is swallowed and the
                // insert below goes ahead.
                ContentValues supportTeamValues = ContactsHandler.getInstance().supportTeamConObj;
                if (supportTeamValues.getAsString("sid").trim().equals(tempValues.getAsString("sid").trim())) {
                    WSLog.writeErrLog(TAG, " it is support team, donot insert again.");
                    ((Activity) context).finish();
                    return;
                }
            } catch (Exception e) {

            }
            UCCDBHandler.getInstance().insertOthersTeamInTeamStream(tempValues);

            ((Activity) context).finish();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[insertTeamDetailsAndShowChatWindow] Exception in : " + e);
        }
    }

    private void onClickJoinToConnectMe(ContentValues recentValues) {
        try {
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                try {
                    Toast.makeText(context, WorldSmartAlerts.ALERTDIALOG_CM_SESSION_WHILE_YOU_ARE_IN_NATIVE_CALL, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[onClickJoinToConnectMe] Exception  : " + e);
                }
                return;
            }
            WSLog.writeInfoLog(TAG, "onClickJoinToConnect " + recentValues);
            String strConnectMeId = recentValues.getAsString("connectmeid");
            String strChatId = recentValues.getAsString("chatid");
            String strTname = recentValues.getAsString("tname");
            int iDirect = recentValues.getAsInteger("direct");
            if (!ConnectMeHandler.getInstance().isConnectMeCallActive(strConnectMeId)) {
                WSLog.writeInfoLog(TAG, "Some thing Wrong Id Not exist " + strConnectMeId);
                return;
            }

            JSONObject jsonSession = ConnectMeHandler.getInstance().getJsonMessageFromActiveSessions(strConnectMeId);
            jsonSession.put("nodeproxyurl", recentValues.getAsString("nodeproxyurl"));
            String strModeratorName = jsonSession.getString("moderatorname");
            jsonSession.put("sitename", strModeratorName.substring(strModeratorName.lastIndexOf("@") + 1));
            ConnectMeHandler.getInstance().joinToConnectMeSession(strChatId, strModeratorName, jsonSession.toString(), strTname, strConnectMeId, iDirect);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickJoinToConnect : " + e);
        }
    }

    /**
     * SMS group row. The avatar is replaced by the group layout, whose unread count is shown only
     * above zero. The add button opens a bottom sheet for sending a new message to a number from
     * one of the group's DID numbers.
     */
    private void showSMSGroups(ContentValues smsRecentValues, DataObjectHolder dataObjectHolder) {
        try {
            dataObjectHolder.rl_img_buddy.setVisibility(View.GONE);
            dataObjectHolder.rlGroupSMSLayout.setVisibility(View.VISIBLE);
            dataObjectHolder.ivAddSMS.setVisibility(View.VISIBLE);


            dataObjectHolder.tvGroupSMSName.setText(smsRecentValues.getAsString("title"));

            int unreadCount = 0;
            // "unreadcount" is read as a string and parsed, so a missing or empty value counts as
            // 0.
            if (smsRecentValues.getAsString("unreadcount") != null && !smsRecentValues.getAsString("unreadcount").isEmpty()) {
                unreadCount = Integer.parseInt(smsRecentValues.getAsString("unreadcount"));
            }
            dataObjectHolder.tvGroupSMSCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            dataObjectHolder.tvGroupSMSCount.setText(String.valueOf(unreadCount));

            dataObjectHolder.ivAddSMS.setOnClickListener((View v) -> {
                View sheetView = LayoutInflater.from(context).inflate(R.layout.sms_menu, null);
                BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.GroupSMSBottomSheetDialogTheme);

                LinearLayout buttonLayout = sheetView.findViewById(R.id.llGroupSMSSheetButtons);
                buttonLayout.setVisibility(View.VISIBLE);

                CustomButton btOk = sheetView.findViewById(R.id.btOk);
                Spinner spinnerFromDID = sheetView.findViewById(R.id.spinner_from_did);
                CustomCheckbox cbAlwaysUseDID = sheetView.findViewById(R.id.cb_always_use_did);
                EditText etToNumber = sheetView.findViewById(R.id.et_to_number);
                CustomTextView tvAbTitle = sheetView.findViewById(R.id.tv_ab_title);
                tvAbTitle.setText(smsRecentValues.getAsString("title"));
                cbAlwaysUseDID.setVisibility(View.GONE);
                sheetDialog.setContentView(sheetView);

                // The DID spinner is editable only when "allow_did_edit" is "1". A missing or
                // empty value counts as "0".
                String strIsAllowDIDEdit = smsRecentValues.containsKey("allow_did_edit") ? smsRecentValues.getAsString("allow_did_edit") : "0";
                int isAllowDIDEdit = Integer.parseInt(strIsAllowDIDEdit != null && !strIsAllowDIDEdit.isEmpty() ? strIsAllowDIDEdit : "0");
                boolean showDIDSpinner = (isAllowDIDEdit == 1) ? true : false;

                String strPhoneNumbers = smsRecentValues.containsKey("phonenumbers") ? smsRecentValues.getAsString("phonenumbers") : null;
                String[] savedNumbers = strPhoneNumbers != null && !strPhoneNumbers.isEmpty() ? strPhoneNumbers.split(",") : null;

                List<String> savedNumbersList = savedNumbers != null && savedNumbers.length > 0 ? Arrays.asList(savedNumbers) : new ArrayList<String>();

                List<String> didNumbersList = new ArrayList<>();
                String defaultOption = "";

                // "phonenumbers" holds "number&flag" pairs separated by commas. The flag "1" marks
                // the default. For "111&0,222&1" the list is [111, 222] and the default is 222 at
                // index 1.
                for (String strSavedNumber : savedNumbersList) {
                    String strNumber = strSavedNumber.split("&")[0];
                    didNumbersList.add(strNumber);
                    String strPrimary = strSavedNumber.split("&")[1];

                    if (strPrimary.equalsIgnoreCase("1")) {
                        defaultOption = strSavedNumber.split("&")[0];
                    }
                }

                if (didNumbersList.size() > 0) {
                    ArrayAdapter<String> adapterFromSpinner = new ArrayAdapter<>(spinnerFromDID.getContext(), R.layout.support_simple_spinner_dropdown_item, didNumbersList);
                    adapterFromSpinner.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    spinnerFromDID.setAdapter(adapterFromSpinner);
                    spinnerFromDID.setSelection(didNumbersList.indexOf(defaultOption));
                    // When editing is not allowed, the spinner still shows the default number but
                    // cannot be changed.
                    spinnerFromDID.setSelected(showDIDSpinner);
                    spinnerFromDID.setEnabled(showDIDSpinner);
                    spinnerFromDID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                sheetDialog.show();

                btOk.setOnClickListener((view) -> {
                    String toNumber = etToNumber.getText().toString();
                    Object selectedFromItem = spinnerFromDID.getSelectedItem();
                    String selectedFromNumber = selectedFromItem != null ? selectedFromItem.toString() : null;

                    // Returns an error text, or the validated number
                    String strErrorMessage = SMSGroupHandler.getInstance().validateSMSToNumber(toNumber);
                    // A non-empty, non-numeric result is an error and is shown on the input field.
                    // Otherwise the result is used as the target number.
                    if (strErrorMessage != null && !strErrorMessage.isEmpty() && !StringUtils.isNumeric(strErrorMessage)) {
                        etToNumber.setError(strErrorMessage);
                        return;
                    }
                    sheetDialog.dismiss();
                    // The chat sid is the group code followed by the number: code "G1" and number
                    // "12345" give "G112345".
                    String sid = smsRecentValues.getAsString("code") + strErrorMessage;
                    final Intent i = new Intent(context, StreamsActivity.class);
                    i.putExtra("sid", sid);
                    i.putExtra("phnumber", strErrorMessage);
                    i.putExtra("fromuser", selectedFromNumber);
                    i.putExtra("direct", true);
                    i.putExtra("group_title", smsRecentValues.getAsString("title"));
                    i.putExtra("siteid", smsRecentValues.getAsString("siteid"));
                    i.putExtra("group_code", smsRecentValues.getAsString("code"));
                    i.putExtra("is_groupsms", true);
                    i.putExtra("data", smsRecentValues);
                    i.putExtra("newSMSGroupChat", true);
                    // NEW_TASK allows starting from a non-activity context. CLEAR_TOP together
                    // with REORDER_TO_FRONT reuses an existing chat screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                });

                CustomButton btCancel = sheetView.findViewById(R.id.btCancel);
                btCancel.setOnClickListener((view) -> {
                    sheetDialog.dismiss();
                });
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSMSGroups] Exception : " + e);
        }
    }

    /**
     * Long-press menu for company contacts found in search. It does nothing for the logged-in user
     * or rows without "favorite". It offers a favourite toggle and a temporary team with that one
     * contact.
     */
    private void showOptionsForCompanyContactsLongClick(DataObjectHolder dataObjectHolder, ContentValues contentValues) {
        try {
            if (ContactsHandler.getInstance().isSelfUser(contentValues.getAsString("buddyid"))) {
                return;
            }
            if (contentValues.containsKey("favorite")) {
                final boolean isFavUser = contentValues.getAsInteger("favorite") == 1;
                PopupMenu popUp = new PopupMenu(context, dataObjectHolder.rl_img_buddy, Gravity.BOTTOM | Gravity.END);
                popUp.getMenuInflater().inflate(R.menu.menu_cab, popUp.getMenu());
                popUp.getMenu().findItem(R.id.favourite).setVisible(true).setTitle(isFavUser ? context.getResources().getString(R.string.txt_make_un_favorite) : context.getResources().getString(R.string.txt_make_favorite));
                popUp.getMenu().findItem(R.id.recent_temp_group).setVisible(true);
                popUp.show();
                // The listener is set after show(). Item clicks can only happen later, so it is in
                // place in time.
                popUp.setOnMenuItemClickListener(item -> {
                    ArrayList<ContentValues> items = new ArrayList<>();
                    int itemId = item.getItemId();
                    if (itemId == R.id.favourite) {
                        items.add(contentValues);
                        // The row's favourite flag is flipped before the update, so the menu title
                        // is right the next time this row is long-pressed.
                        contentValues.put("favorite", isFavUser ? "0" : "1");
                        ContactsHandler.getInstance().updateFavouriteToUsers(items, isFavUser ? false : true, null);
                    } else if (itemId == R.id.recent_temp_group) {
                        if (APPMediator.getInstance().isNetworkAvailable()) {
                            DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Creating Temporary Team ...");
                            items.add(contentValues);
                            // The team name is built from the selected row's agentid. The members
                            // array holds the contact's buddyid.
                            String strTempGrpName = StreamHandler.getInstance().getTempTeamName(items, "agentid");
                            JSONArray numbersArray = new JSONArray();
                            numbersArray.put(contentValues.getAsString("buddyid"));
                            StreamHandler.getInstance().createTempTeam(strTempGrpName, numbersArray, "", "contact");

                        } else {
                            DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Please check your network connection.");
                        }
                    }
                    return true;
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showOptionsForCompanyContactsLOngClick] Exception : " + e);
        }
    }
}
