/*
 * Builds and wires the action controls on each chat message row: a like/comment bar, a
 * copy/edit/delete strip, an SMS action strip, and a bottom-sheet menu of text options opened by
 * long-press or the more button. addClickListeners is the per-row entry point. It picks which
 * strip to show from the archive flag, the comments flag, the message type and the team record,
 * then binds click handlers that read the row's ContentValues when clicked. The context is cast to
 * ChatOptionsActivity, ChatWindowActivity, ConnectMeChatActivity or Activity depending on the
 * action, so it has to be an activity of the matching kind. Handlers start activities with the
 * message as extras, send through StreamHandler, or post WSNotification events whose names depend
 * on the comment and pinned flags. The team name, wsCab, the bottom-sheet behavior with its
 * isExpanded flag, and streamChat are shared mutable state read at click time.
 */
package com.veldarix.mobile.adapterhelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.adapters.ucc.OptionAdapter;
import com.veldarix.mobile.adapters.ucc.StreamChat;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeChatActivity;
import com.veldarix.mobile.uiactivity.chat.ChatOptionsActivity;
import com.veldarix.mobile.uiactivity.chat.ChatWindowActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.uiactivity.share.ShareActivity;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OptionAdapter.ItemListener only through onItemClick, which collapses the activity's
 * bottom sheet. The menu dialog built in showBottomSheetDialog uses its own anonymous listener to
 * dispatch the chosen option.
 */
public class ChatOptions implements OptionAdapter.ItemListener{
    /**
     * Prefix for every WSLog entry written by this class.
     */
    private static String TAG = "com.veldarix.mobile.adapterhelpers.ChatOptions";
    /**
     * Cast at click time to ChatOptionsActivity (direct flag, bottom sheet, window id),
     * ChatWindowActivity (SMS group flag) or Activity (UI thread, inflater). A context of another
     * kind throws ClassCastException inside the surrounding try, which only logs, so the action
     * silently does nothing.
     */
    private Context context;
    /**
     * When true, like, comment and single-tap listeners are not bound. Edit and delete also switch
     * to the comment notification names.
     */
    private boolean bIsCommetsView;
    /**
     * When true, every row uses the copy/edit/delete strip instead of the like bar, and a single
     * tap does not open the comments screen.
     */
    private boolean bIsComments;
    /**
     * Only read to choose between the comment and the regular notification names in edit and
     * delete.
     */
    private boolean bIsPinned;
    /**
     * Sent as the "tname" extra and as the team argument of like messages. Handlers read the field
     * when clicked, so updateTeamName also affects rows that are already bound.
     */
    private String strTeamName;
    /**
     * Public and assigned by the owner. When not null, edit and SMS actions clear it, load the
     * selected message, set an event code and show it.
     */
    public WSCab wsCab = null;
    /**
     * The menu dialog currently on screen. The dismiss listener resets it to null so the item
     * handler only dismisses a live dialog.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private OptionAdapter mAdapter;
    /**
     * Behavior of the activity's own bottom sheet view, assigned in showMoreOptions.
     * showBottomSheetDialog and onItemClick dereference it, so showMoreOptions must run before
     * either of them.
     */
    BottomSheetBehavior behavior;
    /**
     * Flipped on every state-change callback of the activity bottom sheet and used to choose the
     * next state to force.
     */
    boolean isExpanded;
    /**
     * Row helper used by processDownload. When it is null, a download request for a
     * not-yet-available attachment does nothing.
     */
    public StreamChat streamChat;

    /**
     * Only stores its arguments. No checks are made, and the flags stay fixed for the object's
     * lifetime except for the team name.
     */
    public ChatOptions(Context context, boolean bIsComments, String strTeamName,
                       boolean bIsCommetsView, boolean bIsPinned, StreamChat streamChat) {
        this.context = context;
        this.bIsComments = bIsComments;
        this.strTeamName = strTeamName;
        this.bIsCommetsView = bIsCommetsView;
        this.bIsPinned = bIsPinned;
        this.streamChat = streamChat;
    }

    /**
     * Returns a new, empty list on each call.
     */
    public ArrayList<ContentValues> getArrayList(){
        return new ArrayList<>();
    }

    /**
     * The try only wraps a field assignment. Listeners that are already bound read the new name on
     * their next click.
     */
    public void updateTeamName(String strTeamName) {
        try {
            this.strTeamName = strTeamName;
        }catch (Exception ex){
            WSLog.writeInfoLog(TAG, "[updateTeamName] Exception " + ex);
        }
    }

    /**
     * Looks up the row's team by "sid" in three maps in turn (team, temp, other), and the first
     * non-null entry wins. A null entry from all three means the like bar stays visible in the
     * default branch.
     */
    public void addClickListeners(View rowView, int iMessageType, ContentValues contentValues){
        try {
            ContentValues teamContentValues = ContactsHandler.getInstance().teamHashMap.
                    get(contentValues.getAsString("sid"));
            if(teamContentValues == null){
                teamContentValues = ContactsHandler.getInstance().tempTeamHashMap.
                        get(contentValues.getAsString("sid"));
            }
            if(teamContentValues == null){
                teamContentValues = ContactsHandler.getInstance().otherTeamHashMap.
                        get(contentValues.getAsString("sid"));
            }
            // Archived team rows hide both strips. The message background and avatar listeners are
            // still bound further down.
            if(isTeamArchived(contentValues)){
                rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
                rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.GONE);
            }else if(bIsComments || iMessageType == 20
                    || iMessageType == 90
                    || iMessageType == 91
                    || iMessageType == 60
                    || iMessageType == 41
                    || iMessageType == 24
                    || iMessageType == 25
                    || iMessageType == 26
                    || iMessageType == 27
                    || iMessageType == 28
                    || iMessageType == 81
                    || iMessageType == 40
                    || iMessageType == 51
                    || iMessageType == 52
                    || iMessageType == 50){
                // Comments mode and the listed message types replace the like bar with the
                // copy/edit/delete strip. Whether copy shows comes from isCopyTextVisible.
                rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
                showCopyEditDeleteView(rowView, iMessageType, contentValues, isCopyTextVisible(contentValues));
            }else{
                try {
                    if(teamContentValues != null) {
                        // Java binds && before ||, so the bar hides when teamstreamtype is "1", or
                        // when mode_of_join is not "0" and contributor is "0". Example:
                        // teamstreamtype "0", mode_of_join "2", contributor "0" hides it, while
                        // contributor "1" shows it. A missing key makes trim throw, and the catch
                        // below shows the bar.
                        if (teamContentValues.getAsString("teamstreamtype").trim().equals("1")
                                || !teamContentValues.getAsString("mode_of_join").trim().equals("0")
                                && teamContentValues.getAsString("contributor").trim().equals("0")) {
                            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
                        } else {
                            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);
                        }
                    }else{
                        rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);
                    }
                }catch (Exception ex){
                    // Any failure while reading the team record falls back to showing the like
                    // bar.
                    rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);
                    WSLog.writeErrLog(TAG, "[addClickListeners] Exception : "+ex);
                }
                // In comments view the like and comment taps stay unbound. The more button below
                // is still wired.
                if(!bIsCommetsView){
                    setLikeClickListener(rowView.findViewById(R.id.ll_like), contentValues);
                    setCommentClickListener(rowView.findViewById(R.id.ll_comment), contentValues);
                }
                setMoreClickListener(rowView.findViewById(R.id.ll_more_options), contentValues);
                // Rows that show the like bar never show the edit/delete strip at the same time.
                rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.GONE);
            }
            // Runs for all three branches, so every row gets the tap and long-press handlers on
            // its message background when the layout has one.
            addClickListenersForMessage(rowView, contentValues);
            // Only some row layouts contain an avatar, so the lookup is guarded before binding.
            if(rowView.findViewById(R.id.img_buddy) != null) {
                rowView.findViewById(R.id.img_buddy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {onImageClick(contentValues);}});
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addClickListeners] Exception : "+e);
        }
    }

    /**
     * Refreshes only the counters and the like state. It returns early for type 51, for a hidden
     * like bar, and when either count key is absent, leaving the previous text in place.
     */
    public void updateLikeAndCommentView(View rowView, ContentValues contentValues){
        try {
            int msgType = contentValues.getAsInteger("msgtype");
            if (msgType == 51) {
                return;
            }
            if (rowView.findViewById(R.id.ll_comment_like_share).getVisibility() != View.VISIBLE) {
                return;
            }
            if (!contentValues.containsKey("nooflikes")) {
                return;
            }
            if (!contentValues.containsKey("noofcomments")) {
                return;
            }
            // A key that is present but holds a null value fails while unboxing. The catch then
            // logs and leaves the rest of the row as it was.
            int iNoOfLikes = contentValues.getAsInteger("nooflikes");
            int iNoOfComments = contentValues.getAsInteger("noofcomments");
            TextView tvNoOfLikes = (TextView) rowView.findViewById(R.id.tv_like_count);
            TextView tvNoOfComments = (TextView) rowView.findViewById(R.id.tv_comment_count);
            TextView tvLike = (TextView) rowView.findViewById(R.id.tv_like);
            // Counts are shown in parentheses with a trailing space, for example 3 likes gives
            // "(3) ". Zero clears the text instead of showing "(0) ".
            if (iNoOfLikes != 0) {
                tvNoOfLikes.setText("(" + iNoOfLikes + ") ");
            } else {
                tvNoOfLikes.setText("");
            }
            if (iNoOfComments != 0) {
                tvNoOfComments.setText("(" + iNoOfComments + ") ");
            } else {
                tvNoOfComments.setText("");
            }
            boolean bIsLiked = false;
            // A likestatus of 1 marks the message as liked by the current user. Any other value is
            // treated as not liked.
            if (1 == contentValues.getAsInteger("likestatus")) {
                bIsLiked = true;
            }
            TextView tvLikeColor = (TextView) rowView.findViewById(R.id.tv_like);
            // Liked rows take the theme color and the "Unlike" label. The selected icon appears
            // only when the count is non-zero, and the plain icon is used otherwise.
            if (bIsLiked) {
                tvLikeColor.setTextColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
                tvLike.setText(" Unlike");
                if (iNoOfLikes != 0) {
                    tvNoOfLikes.setCompoundDrawablesWithIntrinsicBounds(ThemeHelper.getInstance().
                            getThemeDrawable(context, R.attr.chatlikeselected), 0, 0, 0);
                } else {
                    tvNoOfLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatlike, 0, 0, 0);
                }
            } else {
                tvLikeColor.setTextColor(context.getResources().getColor(R.color.like_gray));
                tvLike.setText(" Like");
                tvNoOfLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatlike, 0, 0, 0);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikeAndCommentView] Exception : "+e);
        }
    }

    /**
     * Binds two separate targets: the like/unlike label sends a like message, and the count label
     * opens the list of likers.
     */
    private void setLikeClickListener(View ll_like, ContentValues contentValues) {
        try {
            TextView tv_like = (TextView)ll_like.findViewById(R.id.tv_like);
            tv_like.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String strChatID = contentValues.getAsString("smsgid");
                        // Messages without a server id (smsgid) cannot be liked. The tap is
                        // ignored before any payload is built.
                        if(strChatID == null || strChatID.isEmpty()){
                            return;
                        }
                        // The current status decides the direction: status 1 sends an unlike, and
                        // anything else sends a like, because the call below passes !bIsUnLike.
                        int iLikeStatus = contentValues.getAsInteger("likestatus");
                        boolean bIsUnLike = false;
                        if(1 == iLikeStatus){
                            bIsUnLike = true;
                        }
                        // The payload copies sender, text, type and role as strings so the server
                        // message carries the original message's details.
                        JSONObject datajson = new JSONObject();
                        datajson.put("fromuser", contentValues.getAsString("fromuser"));
                        datajson.put("msg", contentValues.getAsString("msg"));
                        datajson.put("msgtype", contentValues.getAsString("msgtype"));
                        datajson.put("role", contentValues.getAsString("role"));
                        // The connection check comes after the payload is built but before
                        // anything is sent. When disconnected only a toast appears and the like
                        // state is unchanged.
                        if(!WSWebSocket.getInstance().isConnected()){
                            WSLog.writeInfoLog(TAG, "[onOutGoingLikeMessage] IM Server not connected");
                            Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String chatID = contentValues.getAsString("smsgid");
                        String shareID;
                        // Likes target the shared message id when one exists. An absent, empty or
                        // "0" shareid falls back to the message's own smsgid, for example shareid
                        // "0" with smsgid "m7" likes "m7".
                        if(contentValues.containsKey("shareid")) {
                            shareID = contentValues.getAsString("shareid");
                            if (shareID == null || shareID.isEmpty() || shareID.equalsIgnoreCase("0")){
                                shareID = chatID;
                            }
                        } else {
                            shareID = chatID;
                        }
                        // The direct-chat flag is sent as 1 or 0 as the last argument.
                        boolean bIsDirect = ((ChatOptionsActivity)context).isDirect();
                        StreamHandler.getInstance().onOutGoingLikeMessage(contentValues.getAsString("sid"),
                                strTeamName, "", shareID, !bIsUnLike, datajson.toString(),bIsDirect?1:0);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " +e);
                    }
                }
            });
            // Tapping the count opens CommentsActivity with likeview set, passing this single
            // message in a one-element list.
            TextView tv_like_count = (TextView)ll_like.findViewById(R.id.tv_like_count);
            tv_like_count.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String strChatID = contentValues.getAsString("smsgid");
                        if(strChatID == null || strChatID.isEmpty()){
                            return;
                        }
                        ArrayList<ContentValues> arrayList = new ArrayList<>();
                        arrayList.add(contentValues);
                        Intent shareItent = new Intent(context, CommentsActivity.class);
                        shareItent.putParcelableArrayListExtra("contentvalues", arrayList);
                        shareItent.putExtra("autostart", false);
                        shareItent.putExtra("tname", strTeamName);
                        shareItent.putExtra("sid", contentValues.getAsString("sid"));
                        shareItent.putExtra("likeview", true);
                        shareItent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
                        shareItent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(shareItent);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " +e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : "+e);
        }
    }

    /**
     * Opens CommentsActivity for the tapped message. It passes the same extras as the like-count
     * tap except likeview.
     */
    private void setCommentClickListener(View ll_comment, ContentValues contentValues) {
        try {
            ll_comment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // As with likes, a row without smsgid does not open the comments screen.
                        String strChatID = contentValues.getAsString("smsgid");
                        if(strChatID == null || strChatID.isEmpty()){
                            return;
                        }
                        ArrayList<ContentValues> arrayList = new ArrayList<>();
                        arrayList.add(contentValues);
                        Intent shareItent = new Intent(context, CommentsActivity.class);
                        shareItent.putParcelableArrayListExtra("contentvalues", arrayList);
                        shareItent.putExtra("autostart", false);
                        shareItent.putExtra("tname", strTeamName);
                        shareItent.putExtra("sid", contentValues.getAsString("sid"));
                        shareItent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
                        shareItent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(shareItent);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " +e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setCommentClickListener] : "+e);
        }
    }

    /**
     * Reached from a single tap on comment-type rows. Unlike the comment button it sends
     * "commentvia" and the reply flag but no message list.
     */
    private void onCommentClick(ContentValues contentValues, boolean bIsReply) {
        try {
            Intent commentInent = new Intent(context, CommentsActivity.class);
            commentInent.putExtra("autostart", false);
            commentInent.putExtra("tname", strTeamName);
            commentInent.putExtra("commentvia", contentValues.getAsString("commentvia"));
            commentInent.putExtra("sid", contentValues.getAsString("sid"));
            commentInent.putExtra("isrply", bIsReply);
            commentInent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
            commentInent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(commentInent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : "+e);
        }
    }

    /**
     * Non-streams users get no changes at all here. For others a synchronous switch on the message
     * type sets a first layout, then a background task applies read-only, copy and delete
     * overrides and binds the listeners on the UI thread.
     */
    public void showCopyEditDeleteView(View rowView, int iMessageType, ContentValues contentValues, boolean bIsCopyVisible) {
        try {
            if(!isStreamsUser()){
                return;
            }
            String strChatMsg = contentValues.getAsString("msg");
            // The download button is hidden up front. Only the attachment types other than 226 in
            // the second case turn it back on.
            rowView.findViewById(R.id.ibDownload).setVisibility(View.GONE);
            switch (iMessageType){
                // For types 20 and 220 copy is shown whichever way the privilege check goes. Edit
                // and delete need hasEditDeleteMsgPrivilege, and caption actions stay hidden.
                case 20:
                case 220:
                    if(hasEditDeleteMsgPrivilege(contentValues)){
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_edit).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_add_caption).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.GONE);
                    }else{
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_add_caption).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.GONE);
                    }
                    String fromUser = "";
                    if(contentValues.containsKey("fromuser")) {
                        fromUser = contentValues.getAsString("fromuser");
                    }
                    // The reply link shows only for type 220 from a sender other than the
                    // logged-in user. It is hidden again when a room object exists, the user is
                    // not its moderator, and the moderator has muted all IM.
                    if(fromUser!= null && !fromUser.isEmpty() && !fromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())
                            && iMessageType == 220
                            ){
                            rowView.findViewById(R.id.tv_connectReplay).setVisibility(View.VISIBLE);
                            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
                            if(connectMeRoom !=null && !connectMeRoom.isModerator() && connectMeRoom.isModeratorMutedAllIM()){
                                rowView.findViewById(R.id.tv_connectReplay).setVisibility(View.GONE);
                            }
                    } else{
                        rowView.findViewById(R.id.tv_connectReplay).setVisibility(View.GONE);
                    }
                    break;
                case 24:
                case 25:
                case 222:
                case 223:
                case 226:
                    // Caption state is taken from the first attachment of a multi-attachment
                    // message, or from the whole msg JSON otherwise. A non-JSON msg throws and
                    // aborts the method before the background pass.
                    JSONObject jsonObject;
                    if(StreamHandler.getInstance().isMultiAttachment(strChatMsg)){
                        jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strChatMsg);
                    }else {
                        jsonObject = new JSONObject(contentValues.getAsString("msg"));
                    }
                    boolean isCaptionAdded = false;
                    if(jsonObject.has("caption") &&
                            !jsonObject.getString("caption").isEmpty()){
                        isCaptionAdded = true;
                    }
                    boolean bIsEditDeleteVisible = hasEditDeleteMsgPrivilege(contentValues);
                    // With edit/delete privilege the strip shows delete plus exactly one caption
                    // action: edit when a non-empty caption exists, add when it does not.
                    if(bIsEditDeleteVisible){
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                        if(isCaptionAdded) {
                            rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.VISIBLE);
                            rowView.findViewById(R.id.ll_add_caption).setVisibility(View.GONE);
                        }else{
                            rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.GONE);
                            rowView.findViewById(R.id.ll_add_caption).setVisibility(View.VISIBLE);
                        }
                    }else{
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.GONE);
                    }
                    // For every type here except 226 the strip is forced visible to offer
                    // download, with delete and caption still following the privilege. Example:
                    // type 24, no privilege, caption "x" shows strip and download only, while type
                    // 226 without privilege hides the strip.
                    if(iMessageType != 226) {
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ibDownload).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_delete).setVisibility((bIsEditDeleteVisible ? View.VISIBLE : View.GONE));
                        rowView.findViewById(R.id.ll_edit_caption).setVisibility(bIsEditDeleteVisible && isCaptionAdded ? View.VISIBLE : View.GONE);
                        rowView.findViewById(R.id.ll_add_caption).setVisibility(bIsEditDeleteVisible && !isCaptionAdded ? View.VISIBLE : View.GONE);
                    }
                    break;
                case 224:
                case 225:
                    // Types 224 and 225 offer only delete, gated by the privilege check.
                    rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                    rowView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    rowView.findViewById(R.id.ll_add_caption).setVisibility(View.GONE);
                    rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.GONE);
                    if(hasEditDeleteMsgPrivilege(contentValues)){
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                    }else{
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Any other type hides the strip, although the background pass below can still
                    // reveal it for read-only teams.
                    rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.GONE);
                    break;
            }
            // The read-only lookup reads the database off the main thread. The views captured here
            // are updated afterwards through runOnUiThread, which needs the context to be an
            // Activity.
            AsyncTask.execute(() ->{
                boolean isReadOnlyPrivilageExist = ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(contentValues.getAsString("sid"));
                if(context == null){
                    return;
                }
                ((Activity) context).runOnUiThread(() -> {
                    // A read-only team forces the strip visible but strips out like, edit, delete
                    // and caption actions. Whether copy shows is decided by the next step.
                    if(isReadOnlyPrivilageExist){
                        rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_add_caption).setVisibility(View.GONE);
                        rowView.findViewById(R.id.ll_edit_caption).setVisibility(View.GONE);
                    }
                    // The caller's copy flag overrides whatever the synchronous switch chose for
                    // the copy button.
                    if(bIsCopyVisible){
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.VISIBLE);
                    }else{
                        rowView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
                    }
                    // A global delete switch hides delete even when the sender has privilege.
                    if(!StreamHandler.getInstance().isDeleteEnable()){
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    }
                    // Listeners are bound only after the final visibility is set, so they attach
                    // to the buttons as they end up.
                    setCopyEditDeleteClickListeners(rowView, contentValues);
                    if(!StreamHandler.getInstance().isDeleteEnable()){
                        rowView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    }
                    setCopyEditDeleteClickListeners(rowView, contentValues);
                });
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCopyEditDeleteView] : "+e);
        }
    }

    /**
     * Resets seven SMS controls to hidden and then re-enables them by type. ll_sms_send_reply is
     * not part of the reset, so it keeps whatever state it had for types other than 50, 51 and 52.
     */
    public void showSMSOptionsView(View rowView, int iType, ContentValues contentValues, boolean isUcc) {
        try{
            rowView.findViewById(R.id.ll_sms_copy).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_rply).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_send_another_sms).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_resend_sms).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_edit).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_more_options).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_delete).setVisibility(View.GONE);
            switch (iType){
                case 50:
                case 51:
                    rowView.findViewById(R.id.ll_sms_send_reply).setVisibility(View.VISIBLE);
                    boolean isLoginUser;
                    // A msg that is not JSON throws here, so the listeners at the end are not
                    // bound for that row.
                    JSONObject jsonObject = new JSONObject(contentValues.getAsString("msg"));
                    // For type 0 outside an SMS group, isLoginUser comes out true whenever a
                    // logged-in user is set. Otherwise the sender is compared with the logged-in
                    // user without regard to case.
                    if(contentValues.getAsInteger("type") == 0
                            && !SMSGroupHandler.getInstance().isSMSGroup(contentValues.getAsString("msg"))){
                        isLoginUser = ContactsHandler.getInstance().getLoggedInUser().
                                equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser());
                    } else{
                        isLoginUser = contentValues.getAsString("fromuser").
                                equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser());
                    }
                    int iSMSType = contentValues.getAsInteger("type");
                    // A status of -1 on the user's own message offers resend and the more menu.
                    // Edit is added too, except for type 51.
                    if(isLoginUser && (contentValues.getAsInteger("sms_status") == -1)) {
                        rowView.findViewById(R.id.ll_resend_sms).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.ll_sms_more_options).setVisibility(View.VISIBLE);
                        if(iType != 51) {
                            rowView.findViewById(R.id.ll_sms_edit).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Type 0 messages without the -1 status offer send-another and copy (not
                        // for 51). Delete appears only for the user's own message with deletion
                        // enabled.
                        if(iSMSType == 0 &&
                                contentValues.getAsInteger("sms_status") != -1) {
                            rowView.findViewById(R.id.ll_send_another_sms).setVisibility(View.VISIBLE);
                            rowView.findViewById(R.id.ll_sms_copy).setVisibility((iType != 51 ? View.VISIBLE : View.GONE));
                            if (isLoginUser && StreamHandler.getInstance().isDeleteEnable()) {
                                rowView.findViewById(R.id.ll_sms_delete).setVisibility(View.VISIBLE);
                            } else {
                                rowView.findViewById(R.id.ll_sms_delete).setVisibility(View.GONE);
                            }
                        } else {
                            // The remaining case offers reply only for incoming SMS, plus copy for
                            // everything but type 51.
                            if(SMSGroupHandler.getInstance().isIncomingSMS(jsonObject)){
                                rowView.findViewById(R.id.ll_sms_rply).setVisibility(View.VISIBLE);
                            }
                            rowView.findViewById(R.id.ll_sms_copy).setVisibility(iType != 51 ? View.VISIBLE : View.GONE);
                        }
                    }
                    break;
                case 52:
                    // Type 52 always gets send-reply and copy, with no sender or status checks.
                    rowView.findViewById(R.id.ll_sms_send_reply).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.ll_sms_copy).setVisibility(View.VISIBLE);
                    break;
            }
            // Listeners are bound for every type, including hidden buttons. The SMS more button
            // opens the same bottom-sheet menu as chat rows.
            setSMSOptionsClickListeners(rowView, contentValues);
            setMoreClickListener(rowView.findViewById(R.id.ll_sms_more_options), contentValues);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSMSOptionsView] Exception : "+e);
        }
    }

    /**
     * Direct chats are never treated as archived. A team row counts as archived only when
     * "isarchived" is present and equals 1. A context of the wrong type is caught and gives false.
     */
    public boolean isTeamArchived(ContentValues contentValues) {
        try {
            return !((ChatOptionsActivity) context).isDirect() && contentValues != null
                    && contentValues.containsKey("isarchived")
            && contentValues.getAsInteger("isarchived") == 1;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isTeamArchived] Exception : "+e);
            return false;
        }
    }

    /**
     * Opens ShareActivity for the row's message with a push-up transition. Messages without smsgid
     * are ignored.
     */
    private void setReshareClickListener(View ll_reshare, ContentValues contentValues) {
        try {
            ll_reshare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String strChatID = contentValues.getAsString("smsgid");
                        if(strChatID == null || strChatID.isEmpty()){
                            return;
                        }
                        ArrayList<ContentValues> arrayList = new ArrayList<>();
                        arrayList.add(contentValues);
                        Intent shareItent = new Intent(context, ShareActivity.class);
                        shareItent.putParcelableArrayListExtra("contentvalues", arrayList);
                        shareItent.putExtra("autostart", false);
                        shareItent.putExtra("tname", strTeamName);
                        shareItent.putExtra("sid", contentValues.getAsString("sid"));
                        shareItent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
                        context.startActivity(shareItent);
                        ((Activity)context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out );
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " +e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : "+e);
        }
    }

    /**
     * The more button opens the bottom-sheet menu, but only for messages that have a server id.
     */
    private void setMoreClickListener(View more_options, ContentValues contentValues) {
        try {
            more_options.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String strChatID = contentValues.getAsString("smsgid");
                        if(strChatID == null || strChatID.isEmpty()){
                            return;
                        }
                        showMoreOptions(contentValues);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " +e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : "+e);
        }
    }

    /**
     * Opens the sender's profile. For type 40 the profile id comes from from_agentid instead of
     * fromuser, and deleted users open nothing.
     */
    private void onImageClick(ContentValues contentValues) {
        try {
            String fromUser = contentValues.getAsString("fromuser");
            if(contentValues.getAsInteger("msgtype") == 40) {
                fromUser = contentValues.getAsString("from_agentid");
            }
            if(StreamHandler.getInstance().isDeletedUser(fromUser)){
                return;
            }
            boolean bIsUserExistInContacts = ContactsHandler.getInstance().isContactExist(fromUser);
            Intent profile = new Intent(context, UserProfileActivity.class);
            // For SMS types 50 and 51 from someone outside the contacts, the name is looked up by
            // tname, first in phone contacts and then in imported contacts. The matching source
            // sets a flag extra, and no match opens nothing.
            if(!bIsUserExistInContacts && (contentValues.getAsInteger("msgtype") ==
                    50 || contentValues.getAsInteger("msgtype") ==
                    51)){
                String strName = PhoneContactsHandler.getInstance().getName(contentValues.getAsString("tname"));
                if(strName != null){
                    profile.putExtra("phone_contact", true);
                }
                if(strName == null){
                    strName = ImportedContactsHandler.getInstance().getName(contentValues.getAsString("tname"));
                    if(strName != null){
                        profile.putExtra("imported_contact", true);
                    }
                }
                if(strName == null){
                   return;
                }
                // Non-stream profiles are keyed by tname and marked non_stream. All other profiles
                // use the sender id.
                profile.putExtra("buddyname", contentValues.getAsString("tname"));
                profile.putExtra("non_stream", true);
            } else {
                profile.putExtra("buddyname", fromUser);
            }
            profile.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(profile);
            WSLog.writeErrLog(TAG, "onImageClick contentValues :: "+contentValues);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onImageClick] Exception : "+e);
        }
    }

    /**
     * Re-registers the callback on the activity's bottom sheet every time it is called, then
     * builds the menu dialog. The callback forces the opposite state on each change and flips
     * isExpanded, so the two stay in step only while every change goes through it.
     */
    public void showMoreOptions(ContentValues values) {
        try {
            behavior = BottomSheetBehavior.from(((ChatOptionsActivity) context).getBottomSheetView());
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (isExpanded) behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    else behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    isExpanded = !isExpanded;
                }
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {}
            });
            showBottomSheetDialog(values);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showOptionsBottomSheet] Exception :: "+e);
        }
    }

    /**
     * An empty option list shows nothing. This happens, for example, for type 50 rows that are not
     * type 0 with status -1.
     */
    private void showBottomSheetDialog(ContentValues contentValues) {
        try {
            ArrayList<String> optionList = createOptions(contentValues);
            if(optionList.size() == 0){
                return;
            }
            // The activity's sheet is collapsed before the separate menu dialog opens so the two
            // do not overlap when expanded.
            if(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // A new dialog and adapter are built on every call, replacing the fields. Only the
            // latest dialog can be dismissed through mBottomSheetDialog.
            mBottomSheetDialog = new BottomSheetDialog(context);
            final View view = ((ChatOptionsActivity)context).getLayoutInflater().inflate(R.layout.sheet, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // create an Object for Adapter
            mAdapter = new OptionAdapter(optionList, new OptionAdapter.ItemListener() {
                @Override
                public void onItemClick(String strAction) {
                    try {
                        if (mBottomSheetDialog != null) {
                            mBottomSheetDialog.dismiss();
                        }
                        switch (strAction) {
                            case "Copy text":
                                copyText(contentValues.getAsString("msg"));
                                break;
                            case "Re-Share":
                                onClickReshare(contentValues);
                                break;
                            case "Add Caption":
                            case "Edit Caption":
                                onClickMessageEdit(contentValues);
                                break;
                            case "Pin to conversation":
                                // Pin and unpin share one path and differ only in the type code
                                // passed: 90 to pin and 91 to unpin.
                                onClickPinOrUnPin(contentValues, 90);
                                break;
                            case "Unpin to conversation":
                                onClickPinOrUnPin(contentValues, 91);
                                break;
                            case "Forward":
                                onClickForward(contentValues);
                                break;
                            case "Export":
                                exportFile(contentValues);
                                break;
                            case "Edit":
                                onClickMessageEdit(contentValues);
                                break;
                            case "Delete":
                                onClickMessageDelete(contentValues);
                                break;
                            case "Download":
                                processDownloadClick(contentValues);
                                break;
                        }
                    }catch (Exception ex){
                        WSLog.writeErrLog(TAG, "[showBottomSheetDialog] Exception 1 : "+ex);
                    }
                }
            });
            recyclerView.setAdapter(mAdapter);
            mBottomSheetDialog.setContentView(view);
            // The very large peek height lets the sheet open showing its whole option list rather
            // than a partly collapsed view.
            BottomSheetBehavior.from((View)view.getParent()).setPeekHeight(5000);
            mBottomSheetDialog.show();
            // The listener is attached after show(). Clearing the field on dismiss keeps the item
            // handler from dismissing a dialog that is already gone.
            mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mBottomSheetDialog = null;
                }
            });
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showBottomSheetDialog] Exception :: "+e);
        }
    }

    /**
     * Only collapses the activity bottom sheet. behavior must already be set by showMoreOptions,
     * or this throws outside any try.
     */
    @Override
    public void onItemClick(String item) {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Entries are added in display order. Pin or unpin is offered unless the role is "2" and the
     * current user is the sender, and the pinstatus of 1 turns it into unpin. On an exception the
     * list built so far is returned.
     */
    public ArrayList<String> createOptions(ContentValues contentValues) {
        ArrayList<String> optionList = new ArrayList<>();
        try {
            // Archived teams offer copy only, whatever the message type.
            if(isTeamArchived(contentValues)){
                optionList.add("Copy text");
                return optionList;
            }
            int iMessageType = contentValues.getAsInteger("msgtype");
            // Example for type 0: role "1", pinstatus 0, no edit privilege gives Copy text,
            // Re-Share, Pin to conversation, Forward. With privilege, Edit and Delete are
            // appended.
            if(iMessageType == 0) {
                optionList.add("Copy text");
                optionList.add("Re-Share");
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                optionList.add("Forward");
                if (hasEditDeleteMsgPrivilege(contentValues)) {
                    optionList.add("Edit");
                    optionList.add("Delete");
                }
            } else if(iMessageType == 20) {
                optionList.add("Copy text");
            } else if(iMessageType == 80) {
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                String strMsg = contentValues.getAsString("msg");
                JSONObject jsonObject;
                if(StreamHandler.getInstance().isMultiAttachment(strMsg)){
                    jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg);
                }else {
                    jsonObject = new JSONObject(strMsg);
                }
                if(jsonObject.has("filetype") &&
                        (jsonObject.getInt("filetype") == 0)){
                    optionList.add("Download");
                }
            } else if(iMessageType == 51) {
                boolean isLoginUser = contentValues.getAsString("fromuser").
                        equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser());
                if(isLoginUser && (contentValues.getAsInteger("sms_status") == -1)) {
                    optionList.add("Delete");
                }
                if(!isLoginUser){
                    optionList.add("Download");
                }
            } else if(iMessageType == 50) {
                // Type 50 offers copy and delete only for type 0 with status -1. Missing fields
                // are swallowed, leaving the list empty so no menu appears.
                try {
                    if (contentValues.getAsInteger("type") == 0
                            && contentValues.getAsInteger("sms_status") == -1) {
                        optionList.add("Copy text");
                        optionList.add("Delete");
                    }
                } catch (Exception ignored) {
                }
            } else if(iMessageType == 10 ||
                    iMessageType == 11) {
                String strMsg = contentValues.getAsString("msg");
                JSONObject jsonObject;
                if(StreamHandler.getInstance().isMultiAttachment(strMsg)){
                    jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg);
                }else {
                    jsonObject = new JSONObject(strMsg);
                }
                // A non-empty caption on the first attachment offers Edit Caption, and otherwise
                // Add Caption, both only with edit/delete privilege.
                if(jsonObject.has("caption") && !jsonObject.getString("caption").isEmpty()){
                    if(hasEditDeleteMsgPrivilege(contentValues)){
                        optionList.add("Edit Caption");
                    }
                }else{
                    if(hasEditDeleteMsgPrivilege(contentValues)){
                        optionList.add("Add Caption");
                    }
                }
                optionList.add("Re-Share");
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                // Export is offered only once the first attachment reports completed. Download is
                // appended for these types unconditionally.
                if(isAttachmentCompleted(contentValues)){
                    optionList.add("Export");
                }
                optionList.add("Forward");
                if(hasEditDeleteMsgPrivilege(contentValues)){
                    optionList.add("Delete");
                }
                optionList.add("Download");
            } else if(iMessageType == 30 || iMessageType == 33) {
                optionList.add("Re-Share");
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                optionList.add("Forward");
                if(hasEditDeleteMsgPrivilege(contentValues)){
                    optionList.add("Delete");
                }
            } else if(iMessageType == 31) {
                optionList.add("Re-Share");
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                if(hasEditDeleteMsgPrivilege(contentValues)){
                    optionList.add("Delete");
                }
            } else if(iMessageType == 32) {
                optionList.add("Re-Share");
                if (!contentValues.getAsString("role").trim().equals("2") ||
                        !ContactsHandler.getInstance().getLoggedInUser().
                                equals(contentValues.getAsString("fromuser"))) {
                    if(contentValues.getAsInteger("pinstatus") != 1){
                        optionList.add("Pin to conversation");
                    }else{
                        optionList.add("Unpin to conversation");
                    }
                }
                if(hasEditDeleteMsgPrivilege(contentValues)){
                    optionList.add("Delete");
                }
            }
            // Removal happens after all branches, so the global switch removes delete for every
            // type. Each branch adds "Delete" at most once.
            if (!StreamHandler.getInstance().isDeleteEnable()){
                optionList.remove("Delete");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[createOptions] Exception : " +e);
        }
        return optionList;
    }

    /**
     * When both shareid and extramsg are non-empty, a non-empty orgshareuser in extramsg decides
     * alone: only that user matches, ignoring case and the streams-user check. Otherwise the
     * sender must be the logged-in user and a streams user. A key holding null makes isEmpty
     * throw, and the catch returns false.
     */
    private boolean hasEditDeleteMsgPrivilege(ContentValues contentValues) {
        try{
            if(contentValues.containsKey("shareid") && !contentValues.getAsString("shareid").isEmpty() &&
                    contentValues.containsKey("extramsg") && !contentValues.getAsString("extramsg").isEmpty()){
                String strExtraMsg = contentValues.getAsString("extramsg");
                JSONObject jsonObject = new JSONObject(strExtraMsg);
                if(jsonObject.has("orgshareuser") &&
                        !jsonObject.getString("orgshareuser").isEmpty()){
                    String strOrgReShareUser = jsonObject.getString("orgshareuser");
                    WSLog.writeInfoLog(TAG, "loggedin user : " +
                     ContactsHandler.getInstance().getLoggedInUser() + " :: " +
                            "strOrgReShareUser : "+strOrgReShareUser);
                    if(ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(strOrgReShareUser)){
                        return true;
                    }
                }else if(ContactsHandler.getInstance().getLoggedInUser().
                        equalsIgnoreCase(contentValues.getAsString("fromuser"))){
                    if(isStreamsUser()) {
                        return true;
                    }
                }
            }else if(ContactsHandler.getInstance().getLoggedInUser().
                    equalsIgnoreCase(contentValues.getAsString("fromuser"))){
                if(isStreamsUser()) {
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hasEditDeleteMsgPrivilege] Exception : " +e);
        }
        return false;
    }

    /**
     * A logged-in id containing "NONWSUSER_" is treated as a non-streams user. If reading the id
     * fails, the method falls back to true.
     */
    private boolean isStreamsUser() {
        try {
            if (ContactsHandler.getInstance().getLoggedInUser().indexOf("NONWSUSER_") != -1) {
                return false;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[isStreamsUser] Exception : " +e);
        }
        return true;
    }

    /**
     * JSON messages copy only their "msg" field, while plain text is copied as is. A JSON message
     * without "msg" throws, and nothing is copied or toasted.
     */
    public void copyText(String strMsg) {
        try {
            if(StreamHandler.getInstance().isJsonObject(strMsg)){
                JSONObject jsonObject = new JSONObject(strMsg);
                strMsg = jsonObject.getString("msg");
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message", strMsg);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in copyText :: " +e);
        }
    }

    /**
     * Needs a live server connection and a smsgid. It loads the message into the action bar with
     * event code 540, titles it for caption edits on attachment types, then posts the edit
     * notification for the screen to act on.
     */
    private void onClickMessageEdit(ContentValues contentValues) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            String strChatID = contentValues.getAsString("smsgid");
            if(strChatID == null || strChatID.isEmpty()){
                return;
            }
            if(wsCab != null) {
                wsCab.clearCAB();
                wsCab.iEventType = 540;
                wsCab.setItem(contentValues);
                wsCab.showCAB();
            }
            int iType = contentValues.getAsInteger("msgtype");
            if(iType == 10 ||
                    iType == 11 ||
                    iType == 24 ||
                    iType == 25 ||
                    iType == 222 ||
                    iType == 223){
                String strMsg = contentValues.getAsString("msg");
                JSONObject jsonObject = null;
                if(StreamHandler.getInstance().isMultiAttachment(strMsg)){
                    jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg);
                }else {
                    jsonObject = new JSONObject(strMsg);
                }
                // Caption types read the first attachment's caption to choose the title. This step
                // dereferences wsCab, so it relies on wsCab being set.
                if(jsonObject.has("caption") && !jsonObject.getString("caption").isEmpty()){
                    wsCab.actionMode.setTitle("Edit Caption");
                }else{
                    wsCab.actionMode.setTitle("Add Caption");
                }
            }
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            WSLog.writeInfoLog(TAG, "onClickMessageEdit :::: chatid = "+contentValues.getAsString("sid") +
                    " :: fromuser  = "+contentValues.getAsString("fromuser") + " :: smsgid = "+
                    contentValues.getAsString("smsgid") + " :: tname = "+contentValues.getAsString("tname")
                    + " bIsCommetsView :: "+bIsCommetsView + " bIsComments :: "+
                            bIsComments + " bIsPinned :: " + bIsPinned);
            // Comment, comment-view and pinned screens listen for the comment edit notification,
            // while normal chat uses the message edit one.
            if (bIsCommetsView || bIsComments || bIsPinned) {
                WSNotification.getInstance().sendNotification("notification_comment_message_edit", "Edit", arrayList);
            } else {
                WSNotification.getInstance().sendNotification("ws_notification_message_edit", "Edit", arrayList);

            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickMessageEdit] Exception :: " +e);
        }
    }

    private void onClickMessageDelete(ContentValues contentValues) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            String strChatID = contentValues.getAsString("smsgid");
            if(strChatID == null || strChatID.isEmpty()){
                return;
            }
            // The action bar is cleared only if it currently holds this same message, compared by
            // smsgid without regard to case. An edit in progress on another message survives.
            if(wsCab != null){
                if(wsCab.getItems().size()> 0 ){
                    ContentValues cvCAB = wsCab.getItems().get(0);
                    if(cvCAB != null && cvCAB.getAsString("smsgid").equalsIgnoreCase(contentValues.getAsString("smsgid"))) {
                        wsCab.clearCAB();
                    }
                }
            }
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            // The regular path first asks the my-files screen to finish, then posts the delete.
            // The comment path posts only the comment delete.
            if (bIsCommetsView || bIsComments || bIsPinned) {
                WSNotification.getInstance().sendNotification("notification_comment_message_delete", "Delete", arrayList);
            } else {
                WSNotification.getInstance().sendNotification("notify_finish_my_files_activity", "");
                WSNotification.getInstance().sendNotification("ws_notification_message_delete", "Delete", arrayList);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickMessageDelete] Exception :: " +e);
        }
    }

    /**
     * Layouts without the message background get neither handler. A single tap is bound only
     * outside the comments view, and a long press always opens the menu and returns true so the
     * tap does not also fire.
     */
    public void addClickListenersForMessage(View rowView, ContentValues contentValues) {
        try{
            final View ll_message_bg = rowView.findViewById(R.id.ll_messgae_bg);
            if(ll_message_bg == null){
                return;
            }
            if (!bIsCommetsView){
                ll_message_bg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onViewSingleClick(contentValues);
                    }
                });
            }
            ll_message_bg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showMoreOptions(contentValues);
                    return true;
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in addClickListenersForMessage :: " +e);
        }
    }

    /**
     * Requires the message background to exist before binding anything. Edit, add caption and edit
     * caption all route to onClickMessageEdit, which titles the bar from the caption state.
     */
    public void setCopyEditDeleteClickListeners(View rowView, ContentValues contentValues) {
        try{
            final View ll_message_bg = rowView.findViewById(R.id.ll_messgae_bg);
            if(ll_message_bg == null){
                return;
            }
            rowView.findViewById(R.id.ll_copy).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copyText(contentValues.getAsString("msg"));
                }
            });
            rowView.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   onClickMessageEdit(contentValues);
                }
            });
            rowView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMessageDelete(contentValues);
                }
            });

            rowView.findViewById(R.id.ll_add_caption).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMessageEdit(contentValues);
                }
            });

            rowView.findViewById(R.id.ll_edit_caption).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMessageEdit(contentValues);
                }
            });
            // The reply link acts only inside ConnectMeChatActivity. In any other screen the tap
            // does nothing.
            rowView.findViewById(R.id.tv_connectReplay).setOnClickListener(v -> {
                if(context instanceof ConnectMeChatActivity){
                    ((ConnectMeChatActivity) context).updateSelectedUserChatView(contentValues.getAsString("fromuser"));
                }
            });

            // The strip's download button goes through the same path as the menu's Download
            // option.
            rowView.findViewById(R.id.ibDownload).setOnClickListener(view -> processDownloadClick(contentValues));

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setCopyEditDeleteClickListeners :: " +e);
        }
    }

    /**
     * Requires the message background to exist. Listeners are bound to every SMS button whether or
     * not it is visible.
     */
    public void setSMSOptionsClickListeners(View rowView, ContentValues contentValues) {
        try {
            final View ll_message_bg = rowView.findViewById(R.id.ll_messgae_bg);
            if(ll_message_bg == null){
                return;
            }
            rowView.findViewById(R.id.ll_sms_copy).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // SMS msg is stored as JSON, so its "msg" field is parsed out here and
                        // copyText receives plain text.
                        JSONObject jsonObject = new JSONObject(contentValues.getAsString("msg"));
                        copyText(jsonObject.getString("msg"));
                    }catch (Exception ex){
                        WSLog.writeErrLog(TAG, "[copy SMS] Exception : " +ex);
                    }
                }
            });
            rowView.findViewById(R.id.ll_sms_rply).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   onClickSMSReply(contentValues);
                }
            });
            rowView.findViewById(R.id.ll_send_another_sms).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClickSendAnotherSMS(contentValues);
                }
            });
            rowView.findViewById(R.id.ll_resend_sms).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClickReSendSMS(contentValues);
                }
            });
            rowView.findViewById(R.id.ll_sms_edit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClickEditSMS(contentValues);
                }
            });
            rowView.findViewById(R.id.ll_sms_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickMessageDelete(contentValues);
                }
            });
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[setSMSOptionsClickListeners] Exception :: "+e);
        }
    }

    /**
     * Checks connection, then SMS privilege (SMS groups skip it), then smsgid. It loads the
     * message into the action bar with event code 52 and posts the reply notification after asking
     * the my-files screen to finish.
     */
    private void onClickSMSReply(ContentValues contentValues) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            // Casts to ChatWindowActivity, so SMS actions only work from that screen. Without
            // privilege the explanatory alert is shown instead.
            if(!((ChatWindowActivity)context).isSMSGroup && !ContactsHandler.getInstance().haveSMSPrivilege()){
                processToShowSMSAlert(contentValues.getAsString("sid"));
                return;
            }
            String strChatID = contentValues.getAsString("smsgid");
            if(strChatID == null || strChatID.isEmpty()){
                return;
            }
            if(wsCab != null) {
                wsCab.clearCAB();
                wsCab.iEventType = 52;
                wsCab.setItem(contentValues);
                wsCab.showCAB();
            }
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            WSNotification.getInstance().sendNotification("notify_finish_my_files_activity", "");
            WSNotification.getInstance().sendNotification("ws_notification_on_sms_reply", "Reply", arrayList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickSMSReply] Exception :: " +e);
        }
    }

    /**
     * Same connection and privilege checks as reply, but it needs no smsgid and does not touch the
     * action bar.
     */
    private void onClickSendAnotherSMS(ContentValues contentValues) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!((ChatWindowActivity)context).isSMSGroup && !ContactsHandler.getInstance().haveSMSPrivilege()){
                processToShowSMSAlert(contentValues.getAsString("sid"));
                return;
            }
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            WSNotification.getInstance().sendNotification("notify_finish_my_files_activity", "");
            WSNotification.getInstance().sendNotification("ws_notification_on_sms_send_another", "Another SMS", arrayList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickSendAnotherSMS] Exception :: " +e);
        }
    }

    /**
     * SMS group messages resend directly while their sending number still belongs to the group.
     * Otherwise the user is offered the group's primary number, and with no primary number only a
     * toast appears. Non-group messages resend as they are.
     */
    private void onClickReSendSMS(ContentValues smsCVObj) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!((ChatWindowActivity)context).isSMSGroup && !ContactsHandler.getInstance().haveSMSPrivilege()){
                processToShowSMSAlert(smsCVObj.getAsString("sid"));
                return;
            }
            String strMsg = smsCVObj.getAsString("msg");
            if(SMSGroupHandler.getInstance().isSMSGroup(strMsg)){
                JSONObject jsonObject = new JSONObject(strMsg);
                String strSMSGroupCode = jsonObject.getString("group_code");
                String strSMSGroupFromDID = jsonObject.getString("from");
                if(SMSGroupHandler.getInstance().isFromDIDExist(strSMSGroupCode, strSMSGroupFromDID)){
                    StreamHandler.getInstance().onReSendSMS(context, smsCVObj);
                }else{
                    String strPrimaryDID = SMSGroupHandler.getInstance().getPrimaryDID(strSMSGroupCode);
                    if(strPrimaryDID != null && !strPrimaryDID.isEmpty()) {
                        String strMessage = context.getString(R.string.txt_no_did_available_alert, strSMSGroupFromDID, strPrimaryDID);
                        DialogUtils.getDialogInstance().createAlertDialog(context, "Alert", strMessage, "Yes", "Cancel", R.layout.dialog_custom, false, new DialogButtonListener() {
                            @Override
                            public void clickOnPositiveButton() {
                                try {
                                    // Accepting rewrites "from" in the parsed JSON and stores it
                                    // back into the same ContentValues, so the row data keeps the
                                    // new number after the resend.
                                    jsonObject.put("from", strPrimaryDID);
                                    smsCVObj.put("msg", jsonObject.toString());
                                    StreamHandler.getInstance().onReSendSMS(context, smsCVObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void clickOnNegativeButton() {
                            }

                            @Override
                            public void clickOnClose() {
                            }
                        });

                    } else {
                        String strMessage = context.getString(R.string.txt_no_did_available_to_send_alert, strSMSGroupFromDID);
                        DialogUtils.getDialogInstance().showToast(null, strMessage);
                    }
                }
            } else {
                StreamHandler.getInstance().onReSendSMS(context, smsCVObj);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickReSendSMS] Exception :: " +e);
        }
    }

    /**
     * Same checks as reply, and it loads the message into the action bar with event code 999
     * before posting the SMS edit notification.
     */
    private void onClickEditSMS(ContentValues contentValues) {
        try {
            if(!WSWebSocket.getInstance().isConnected()){
                Toast.makeText(context, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!((ChatWindowActivity)context).isSMSGroup && !ContactsHandler.getInstance().haveSMSPrivilege()){
                processToShowSMSAlert(contentValues.getAsString("sid"));
                return;
            }
            String strChatID = contentValues.getAsString("smsgid");
            if(strChatID == null || strChatID.isEmpty()){
                return;
            }
            if(wsCab != null) {
                wsCab.clearCAB();
                wsCab.iEventType = 999;
                wsCab.setItem(contentValues);
                wsCab.showCAB();
            }
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            WSNotification.getInstance().sendNotification("ws_notification_on_sms_edit", "Edit SMS", arrayList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onClickEditSMS] Exception :: " +e);
        }
    }

    /**
     * Shows nothing when the user has SMS privilege. Chats with a streams user get a Yes/No alert,
     * and others get a single OK with the regular-SMS line hidden.
     */
    private void processToShowSMSAlert(String chatid) {
        try {
            if(!ContactsHandler.getInstance().haveSMSPrivilege()){
                final View view = ((Activity)context).getLayoutInflater().inflate(R.layout.no_sms_privilege_alert,null);
                if(StreamHandler.getInstance().isStreamsUser(chatid)){
                    String strMessage = context.getString(R.string.send_no_sms_send_priv);
                    showSMSAlert(view, strMessage, true);
                } else {
                    view.findViewById(R.id.tv_regular_sms_alert).setVisibility(View.GONE);
                    String strMessage = context.getString(R.string.send_no_sms_send_priv_non_stream);
                    showSMSAlert(view, strMessage, false);
                }
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[processToShowSMSAlert] Exception :: " +e);
        }
    }

    /**
     * Only comment types (per StreamHandler.isComment) and types 90 and 91 react to a tap. In
     * comments mode even those do nothing, since the comments screen is already open.
     */
    public void onViewSingleClick(ContentValues contentValues) {
        try {
            int iType = contentValues.getAsInteger("msgtype");
            if (!StreamHandler.getInstance().isComment(iType)
                    && (iType != 90
                    && iType != 91))
                return;
            if (!bIsComments) {
                onCommentClick(contentValues, false);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onViewSingleClick :: " +e);
        }
    }

    /**
     * Re-share and forward both open ShareActivity with the same extras and differ only in the
     * "forward" flag.
     */
    private void onClickReshare(ContentValues contentValues) {
        try{
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            Intent shareItent = new Intent(context, ShareActivity.class);
            shareItent.putParcelableArrayListExtra("contentvalues", arrayList);
            shareItent.putExtra("autostart", false);
            shareItent.putExtra("tname", strTeamName);
            shareItent.putExtra("forward", false);
            shareItent.putExtra("sid", contentValues.getAsString("sid"));
            shareItent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
            context.startActivity(shareItent);
        }catch (Exception e){WSLog.writeErrLog(TAG, "[onClickReshare] Exception "+e);}
    }

    private void onClickForward(ContentValues contentValues) {
        try{
            ArrayList<ContentValues> arrayList = new ArrayList<>();
            arrayList.add(contentValues);
            Intent shareItent = new Intent(context, ShareActivity.class);
            shareItent.putParcelableArrayListExtra("contentvalues", arrayList);
            shareItent.putExtra("autostart", false);
            shareItent.putExtra("tname", strTeamName);
            shareItent.putExtra("forward", true);
            shareItent.putExtra("sid", contentValues.getAsString("sid"));
            shareItent.putExtra("direct", ((ChatOptionsActivity)context).isDirect());
            context.startActivity(shareItent);
        }catch (Exception e){WSLog.writeErrLog(TAG, "[onClickReshare] Exception "+e);}
    }

    /**
     * The payload carries the row's sender, text, type, role and edited flag. The target window id
     * and name come from the activity, not from the row's sid, and a missing private_id is sent as
     * an empty string.
     */
    private void onClickPinOrUnPin(ContentValues values, int pinType) {
        try {
            JSONObject datajson = new JSONObject();
            datajson.put("fromuser", values.getAsString("fromuser"));
            datajson.put("msg", values.getAsString("msg"));
            datajson.put("msgtype", values.getAsString("msgtype"));
            datajson.put("role", values.getAsString("role"));
            datajson.put("is_edited", values.getAsString("is_edited"));
            String privateID = "";
            if(values.containsKey("private_id")){
                privateID = values.getAsString("private_id");
            }
            StreamHandler.getInstance().onOutGoingPinMessage(((ChatOptionsActivity) context).
                            getWindowId(), ((ChatOptionsActivity) context).getWindowName()
                    , "", values.getAsString("smsgid"), datajson.toString()
                    , ((ChatOptionsActivity)context).isDirect() ? 1 : 0, pinType, privateID);
        }catch (Exception e){WSLog.writeErrLog(TAG, "[onClickPinOrUnPin] Exception "+e);}
    }

    /**
     * The alert cannot be dismissed by back or outside touch. Yes posts "true" to the keypad
     * notification, while No and OK post "false".
     */
    private void showSMSAlert(View view, String strAlert, boolean bWithYesNo) {
        try {
            ((TextView)view.findViewById(R.id.tv_sms_alert)).setText(strAlert);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setCancelable(false);
            if(bWithYesNo) {
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            WSNotification.getInstance().sendNotification("ws_notification_show_or_hide_keypad", "false");
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[SMS ALERT CANCEL] Exception :: " + e);
                        }
                    }
                });
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            WSNotification.getInstance().sendNotification("ws_notification_show_or_hide_keypad", "true");
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[SMS ALERT YES] Exception :: " + e);
                        }
                    }
                });
            } else {
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            WSNotification.getInstance().sendNotification("ws_notification_show_or_hide_keypad", "false");
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[SMS ALERT OK] Exception :: " + e);
                        }
                    }
                });
            }
            final AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception e){WSLog.writeErrLog(TAG, "[showSMSAlert] Exception "+e);}
    }

    /**
     * Reads the "completed" flag of the first attachment, or of the whole msg JSON for a single
     * attachment. A missing flag or any parse error gives false.
     */
    private boolean isAttachmentCompleted(ContentValues contentValues) {
        boolean bIsCompleted = false;
        try{
            String strMsg = contentValues.getAsString("msg");
            JSONObject jsonObject = null;
            if(StreamHandler.getInstance().isMultiAttachment(strMsg)){
                jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg);
            }else {
                jsonObject = new JSONObject(strMsg);
            }
                if(jsonObject.has("completed")){
                    bIsCompleted = jsonObject.getBoolean("completed");
                }
        }catch (Exception e){WSLog.writeErrLog(TAG, "[getCompleteStatus] Exception " +e);}
        return bIsCompleted;
    }

    /**
     * Each attachment's local path is the app media folder plus the getFileNameWithoutExt result,
     * the smsgid and "." plus extension, and a "url" key replaces it. An entry with neither key
     * repeats the previous entry's path, or is empty for the first. On an exception the list
     * gathered so far is returned.
     */
    public ArrayList<String> getFileList(ContentValues contentValues) {
        ArrayList<String> fileList =new ArrayList<>();
        try{
            String strMsg = contentValues.getAsString("msg");
            String strSaveFile = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/";
            JSONObject jsonObject = null;
            String strFilePath = "";
            if(!StreamHandler.getInstance().isMultiAttachment(strMsg)){
                jsonObject = new JSONObject(strMsg);
                if (jsonObject.has("smsgid")) {
                    strFilePath = strSaveFile + APPMediator.getInstance().getFileNameWithoutExt(jsonObject.getString("filename"))
                            + jsonObject.getString("smsgid") + "." + jsonObject.getString("extension");
                }
                if(jsonObject.has("url")){
                    strFilePath = jsonObject.getString("url");
                }
                fileList.add(strFilePath);
            }else {
                JSONArray jsonArray  =new JSONArray(strMsg);
                for (int i = 0; i < jsonArray.length();i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("smsgid")) {
                        strFilePath = strSaveFile + APPMediator.getInstance().getFileNameWithoutExt(jsonObject.getString("filename"))
                                + jsonObject.getString("smsgid") + "." + jsonObject.getString("extension");
                    }
                    if(jsonObject.has("url")){
                        strFilePath = jsonObject.getString("url");
                    }
                    fileList.add(strFilePath);
                }
            }
        }catch (Exception e){WSLog.writeErrLog(TAG, "[getFileList] Exception "+e);}
        return fileList;
    }

    /**
     * Exports only once the first attachment is complete. One file is shared with ACTION_SEND and
     * several with ACTION_SEND_MULTIPLE, both as file URIs. The chooser opens only if some app can
     * handle the intent.
     */
    private void exportFile(ContentValues contentValues) {
        try {
            if(!isAttachmentCompleted(contentValues)){
                return;
            }
            ArrayList<String> fileList = getFileList(contentValues);
            if (fileList.size() == 0 ) {
                return;
            }
            Intent sharingIntent = new Intent();
            sharingIntent.setType("*/*");
            if(fileList.size() == 1){
                Uri screenshotUri = Uri.fromFile(new File(fileList.get(0)));
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            } else {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (String file : fileList) {
                    File fileIn = new File(file);
                    Uri u = Uri.fromFile(fileIn);
                    uris.add(u);
                }
                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            if (sharingIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onShareToOtherAppClick : " + ex);
        }
    }

    /**
     * Archived rows always get copy. Otherwise copy is allowed only for types 0, 20, 50 and 220,
     * and a missing type gives false.
     */
    public boolean isCopyTextVisible(ContentValues contentValues) {
        try {
            if(isTeamArchived(contentValues)){
                return true;
            }
            int iType = contentValues.getAsInteger("msgtype");
            if (iType == 0
                    || iType == 20
                    || iType == 50
                    || iType == 220) {
                return true;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[isCopyTextVisible] Exception :: "+e);
        }
        return false;
    }

    /**
     * Type 80 goes straight to the download manager on the app executor. Other messages save each
     * complete attachment that is uploaded with an id, or already on disk, to the gallery, and
     * collect the rest. Example: two attachments, the first complete and on disk and the second
     * incomplete, so the first is saved and processDownload runs for the second.
     */
    private void processDownloadClick(ContentValues contentValues) {
        try {
            String strMsg = contentValues.getAsString("msg");
            String strChatId = contentValues.getAsString("smsgid");
            if (contentValues.getAsInteger("msgtype") == 80) {
                StreamsApplication.getInstance().executorService.execute(() ->
                        MediaDownloadHandler.getInstance().downloadFilesFromServerUsingDownloadManager(strMsg, "smartbox_content"));
                return;
            }
            boolean multiAttachment = StreamHandler.getInstance().isMultiAttachment(strMsg);
            JSONArray jsonArray = new JSONArray();
            if (multiAttachment) {
                JSONArray jsonAttachments = new JSONArray(strMsg);
                for (int i = 0; i < jsonAttachments.length(); i++) {
                    JSONObject jsonObject = jsonAttachments.getJSONObject(i);
                    // An attachment counts as uploaded only when its "upload" flag is true and the
                    // message has a non-empty smsgid.
                    boolean uploadStatus = jsonObject.has("upload") && jsonObject.getBoolean("upload") && !strChatId.isEmpty();
                    boolean completed = jsonObject.has("completed") ? jsonObject.getBoolean("completed") : false;
                    String attachmentFile = StreamHandler.getInstance().isAttachmentExist(jsonObject.toString(), strChatId, true);
                    boolean fileExist = WSUtil.isFileExist(attachmentFile);
                    if (completed && (uploadStatus || fileExist)) {
                        //save attached media to gallery
                        StreamsApplication.getInstance().executorService.execute(() ->
                                MediaDownloadHandler.getInstance().saveMediaToGallery(attachmentFile, true));
                    } else {
                        jsonArray.put(jsonObject);
                    }
                }
            } else {
                JSONObject jsonObject = new JSONObject(strMsg);
                boolean uploadStatus = jsonObject.has("upload") && jsonObject.getBoolean("upload") && !strChatId.isEmpty();
                boolean completed = jsonObject.has("completed") ? jsonObject.getBoolean("completed") : false;
                String attachmentFile = StreamHandler.getInstance().isAttachmentExist(jsonObject.toString(), strChatId, true);
                boolean fileExist = WSUtil.isFileExist(attachmentFile);
                if (completed && (uploadStatus || fileExist)) {
                    // save attached media to gallery
                    StreamsApplication.getInstance().executorService.execute(() ->
                            MediaDownloadHandler.getInstance().saveMediaToGallery(attachmentFile, true));
                    // A single complete attachment is only saved to the gallery, and no download
                    // starts.
                    return;
                }
                jsonArray.put(jsonObject);
            }
            // Any attachment not yet available triggers one processDownload for the whole message.
            if (jsonArray.length() > 0) {
                // download files
                processDownload(contentValues);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processDownloadClick] Exception :: "+e);
        }
    }

    /**
     * Works on streamChat's own row view rather than any row passed in, and describes the download
     * from the first attachment only. The download controls are tagged with the smsgid and hidden
     * before the transfer is handed to onAttachmentNotCompleted.
     */
    private void processDownload(ContentValues contentValues) {
        try{
            if(streamChat != null){
                String strMsg = contentValues.getAsString("msg");
                String transID = contentValues.getAsString("smsgid");
                // first json object of the media attachment
                boolean bIsMultiAttachment = StreamHandler.getInstance().isMultiAttachment(strMsg);
                JSONObject chatMessageFile = bIsMultiAttachment
                        ? StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg) : new JSONObject(strMsg);

                boolean fileUploaded = (chatMessageFile.has("upload") ? chatMessageFile.getBoolean("upload") : false)
                        && !transID.isEmpty();
                // Images and videos use the large attachment preview, progress bar and percent
                // label. Other files use the file icon widgets.
                boolean isImage = StreamHandler.getInstance().isImageOrVideoFile(chatMessageFile);
                LinearLayout ll_attach_download = (LinearLayout) streamChat.rowView.findViewById(R.id.ll_attach_download);
                ImageView ibFileDownload = (ImageView) streamChat.rowView.findViewById(R.id.iv_file_down_load);
                ll_attach_download.setTag(transID);
                ll_attach_download.setVisibility(View.GONE);
                ibFileDownload.setVisibility(View.GONE);
                ImageView imgAttachment = isImage ? (ImageView) streamChat.rowView.findViewById(R.id.iv_attachment)
                        : (ImageView) streamChat.rowView.findViewById(R.id.iv_file);
                ProgressBar progressAttachment = isImage ? (ProgressBar) streamChat.rowView.findViewById(R.id.progress_attachemnt)
                        : (ProgressBar) streamChat.rowView.findViewById(R.id.pb_file_attachment);
                TextView tv_progress_per = isImage ? (TextView) streamChat.rowView.findViewById(R.id.tv_progress_percent)
                        : (TextView) streamChat.rowView.findViewById(R.id.tv_file_progress_percent);
                streamChat.onAttachmentNotCompleted(contentValues, chatMessageFile, strMsg, transID, "groupchat_attachment", fileUploaded, bIsMultiAttachment, isImage, null, imgAttachment, progressAttachment, tv_progress_per);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processDownload] Exception :: "+e);
        }
    }
}
