/*
 * Binds one row of a chat stream list to a message held in ContentValues. The owner assigns
 * rowView, calls disableAllViews, then calls the show* method for the message kind, which reveals
 * only that kind's sections and fills in sender, text, time and tap handlers. Message text passes
 * through setSpannableText, which turns mentions and links into the ClickableSpan subclasses
 * declared here, while ContactsHandler and StreamHandler supply names, colours and message
 * details. Attachment and voicemail rows start one shared one-second Timer whose ticks reach
 * StreamChatListener.onTimerCallBack off the UI thread; updateProgressTimer and updateSeekbarTimer
 * take a row's values and view and post refreshes back through runOnUiThread. Many paths cast the
 * context to ChatOptionsActivity, and destroy stops the timer.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.PlayerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.CMSessionDetailsActivity;
import com.veldarix.mobile.uiactivity.chat.ChatOptionsActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.chat.LiveStreamRecordActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.uiactivity.preview.LocalPreviewActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemsListActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance binds rows one at a time through rowView, but it also keeps the shared progress
 * timer and the screen flags, so it lives as long as the list screen that owns it.
 */
public class StreamChat {

    /**
     * Log tag passed to every WSLog call in the class, including the static handleStreamItemClick
     * and the nested span classes.
     */
    private static String TAG = StreamChat.class.getName();
    /**
     * Used for resources, toasts and starting activities. Through casts it also serves as the
     * ChatOptionsActivity that supplies the window id, window name, direct flag, pinned list and
     * runOnUiThread. With any other Context those casts throw into the local catch blocks, and the
     * step is logged instead of done.
     */
    private Context context = null;
    /**
     * Built once per instance from the context. It loads sender avatars into img_buddy and the
     * comment and liker avatars, and it supplies the default bitmap for contact cards.
     */
    private ImageLoader imageLoader = null;

    /**
     * Gets updateUI after a retry download is queued and onTimerCallBack on every progress-timer
     * tick. It may be null, and each call site checks for that before calling.
     */
    private StreamChatListener listener = null;
    /**
     * At most one Timer per instance. startTimerForAttachmentProgress returns early while this is
     * set, and cancelProgressTimer clears it, so the next start builds a fresh Timer, since a
     * cancelled Timer cannot take new tasks.
     */
    private Timer progressTimer = null;
    /**
     * The row being bound. It must be assigned before disableAllViews or any show* call, because
     * every view lookup in those methods goes through it. The tick-driven update methods take
     * their row view as a parameter instead.
     */
    public View rowView = null;
    /**
     * True when the rows belong to the comments screen. It changes which id a tapped image preview
     * receives as NAME and whether the live-stream button starts the stream in place or opens
     * CommentsActivity.
     */
    private boolean bIsComments = false;

    /**
     * When set, showLocation writes isPinned into each location message's values before those
     * values may be handed to StreamHandler.downloadLocation.
     */
    private boolean bIsPinned = false;
    private View headerView = null;
    /**
     * Team name sent as the tname extra when a live stream is launched from a stream row.
     * updateTeamName replaces it, and intents built after that carry the new value.
     */
    private String strTeamName = null;

    /**
     * Callbacks from this binder back to the list that owns the rows.
     */
    public interface StreamChatListener {
        /**
         * Called after a retry download has been queued, so the list can redraw the row in its
         * in-progress state.
         */
        void updateUI();
        /**
         * Runs on the Timer's background thread once a second while the progress timer is active.
         * Implementations must move to the UI thread before touching views.
         */
        void onTimerCallBack();
    }

    /**
     * Only stores its arguments and creates the image loader. No view is touched until rowView is
     * set and a show* method runs.
     */
    public StreamChat(Context context,  StreamChatListener listener, boolean bIsComments, boolean bIsPinned, String teamName, View view) {
        this.context = context;
        this.listener = listener;
        this.bIsComments = bIsComments;
        this.bIsPinned = bIsPinned;
        this.headerView = view;
        this.strTeamName = teamName;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Stops the shared progress timer. Without this call the Timer thread keeps calling
     * onTimerCallBack after the screen is gone.
     */
    public void destroy() {
        try {
            cancelProgressTimer();
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[destroy] Exception " + ex);
        }
    }

    /**
     * Only replaces the stored name. Live-stream intents built after this call carry the new
     * value.
     */
    public void updateTeamName(String name) {
        try {
            strTeamName = name;
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[updateTeamName] Exception " + ex);
        }
    }

    /**
     * Hides every optional section of the row, so a view bound earlier to another message kind
     * shows nothing stale. Each show* method then turns on only what its kind needs, so this must
     * run before it, not after.
     */
    public void disableAllViews() {
        try {

            rowView.findViewById(R.id.ll_date_header_bg).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_group_chat_header_bg).setVisibility(View.GONE);


            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.GONE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_attachment).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_live_stream_view).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_share_contact).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_location).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_live_navigation).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_comment_likeuser_view).setVisibility(View.GONE);
            rowView.findViewById(R.id.tv_reshare_text).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_live_stream_play_view).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_connectme).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_call_type_header_bg).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_voicemail).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_attach_download).setVisibility(View.GONE);
            rowView.findViewById(R.id.iv_file_down_load).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_attach_bg).setVisibility(View.GONE);

            rowView.findViewById(R.id.ll_call_type_header_bg).setVisibility(View.GONE);

            rowView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_send_reply).setVisibility(View.GONE);
            rowView.findViewById(R.id.tv_sms_info).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_copy).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_edit).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_resend_sms).setVisibility(View.GONE);

            rowView.findViewById(R.id.ll_sms_rply).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_sms_more_options).setVisibility(View.GONE);

            rowView.findViewById(R.id.tv_connectReplay).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[disableAllViews] Exception " + e);
        }
    }

    /**
     * Returns the text after the last underscore. For example, NONWSUSER_abc has its last
     * underscore at index 9; substring gives _abc, and removing underscores gives abc. With no
     * underscore, substring(-1) throws, and the catch returns the input unchanged.
     */
    private String getNonWSUserName(String nonWSUser) {
        String username = nonWSUser;
        try {
            int index = nonWSUser.lastIndexOf("_");
            username = nonWSUser.substring(index);
            username = username.replace("_", "");
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[getNonWSUserName] Exception " + ex);
            username = nonWSUser;
        }
        return username;
    }

    /**
     * Fills the sender label and avatar. The sender is the logged-in user on type 0 rows unless
     * msg names an SMS group; otherwise it is fromuser. The contact display name is used when
     * known, else the raw id. Rows with a real private_id read "You to X" or "X to You". Other
     * rows show just the name, gray on type 0 and otherwise in the colour getRandomColor returns
     * for the stream id and sender.
     */
    public void setDisplayName(ContentValues cvObj, TextView name_or_phone_txtview) {
        try {

            String msg = null;
            // msg is read only so SMSGroupHandler can say whether this type 0 row belongs to an
            // SMS group. A missing key leaves it null for that check.
            if(cvObj.containsKey("msg"))
                msg = cvObj.getAsString("msg");
            String nameOfPhoneNo = "";
            if (cvObj.getAsInteger("type") == 0 && !SMSGroupHandler.getInstance().isSMSGroup(msg)) {
                nameOfPhoneNo = ContactsHandler.getInstance().getLoggedInUser();
            } else {
                nameOfPhoneNo = cvObj.getAsString("fromuser");
            }


            // Display names fall back to the raw id, so the label is never blank for a known
            // sender key.
            String name = ContactsHandler.getInstance().getDisplayName(nameOfPhoneNo);
            if (name == null || name.isEmpty())
                name = nameOfPhoneNo;

            // Ids that contain NONWSUSER_ are cut down to their last underscore-separated part
            // before display.
            if (name.contains("NONWSUSER_"))
                name = getNonWSUserName(name);


            // This has its own try so that a missing role only drops the suffix. "You" is assigned
            // first and survives a null role, which throws on trim.
            try {
                if ((nameOfPhoneNo).equals(ContactsHandler.getInstance().getLoggedInUser())) {
                    name = "You";
                }
                // Role string 2 appends (Contributor), which gives You(Contributor) on the user's
                // own contributor messages.
                boolean isContributor = cvObj.getAsString("role").trim().equals("2");
                if (isContributor) {
                    name = name + "(Contributor)";
                }
            } catch (Exception ex) {
            }

            SpannableStringBuilder style = new SpannableStringBuilder();



            // Requires the context to be ChatOptionsActivity. The window id, joined with the
            // sender id, forms the key passed to getRandomColor for the name colour.
            String streamId = ((ChatOptionsActivity) context).getWindowId();

            String privateID = "";
            if (cvObj.containsKey("private_id")) {
                privateID = cvObj.getAsString("private_id");
            }

            int grayColor = ContextCompat.getColor(context, R.color.color_default_text);

            // An empty private_id and the values 0, 1 and ? all take the plain-name branch. Only
            // any other recipient id builds the "to" form.
            if (privateID != null && !privateID.isEmpty() && !privateID.equals("0") && !privateID.equals("1") && !privateID.equals("?")) {

                String privateName = ContactsHandler.getInstance().getDisplayName(privateID);

                // This compares the raw sender id, not the name, so the "You" replacement above
                // does not affect the test.
                if ((nameOfPhoneNo).equals(ContactsHandler.getInstance().getLoggedInUser())) {
                    SpannableString youTo = new SpannableString("You to ");
                    youTo.setSpan(new ForegroundColorSpan(grayColor), 0, youTo.length(), 0);
                    style.append(youTo);

                    SpannableString privateNameSB = new SpannableString(privateName);
                    // The recipient's name is coloured with the key built from the stream id and
                    // the sender id.
                    privateNameSB.setSpan(new ForegroundColorSpan(StreamHandler.getInstance().getRandomColor(streamId + "_" + nameOfPhoneNo)), 0, privateNameSB.length(), 0);
                    style.append(privateNameSB);
                } else {
                    // For a message received privately, the sender's name comes first in its
                    // colour, followed by a gray " to You".
                    SpannableString userNameSpann = new SpannableString(name);
                    userNameSpann.setSpan(new ForegroundColorSpan(StreamHandler.getInstance().getRandomColor(streamId + "_" + nameOfPhoneNo)), 0, userNameSpann.length(), 0);
                    style.append(userNameSpann);

                    SpannableString youTo = new SpannableString(" to You");
                    youTo.setSpan(new ForegroundColorSpan(grayColor), 0, youTo.length(), 0);
                    style.append(youTo);
                }
            } else {
                // Replaces the empty builder. The span covers the whole name, including any "You"
                // or (Contributor) text added above.
                style = new SpannableStringBuilder(name);
                if (cvObj.getAsInteger("type") == 0 ) {
                    style.setSpan(new ForegroundColorSpan(grayColor), 0, name.length(), 0);
                } else {
                    style.setSpan(new ForegroundColorSpan(StreamHandler.getInstance().getRandomColor(streamId + "_" + nameOfPhoneNo)), 0, name.length(), 0);
                }
            }



            // The SPANNABLE buffer type keeps the colour spans attached to the text once it is
            // set.
            name_or_phone_txtview.setText(style, TextView.BufferType.SPANNABLE);

            // The avatar follows the sender id chosen above, never the private recipient.
            ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy);
            imageLoader.displayBuddyImage(nameOfPhoneNo, frienddp);

        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[setDisplayName] Exception " + ex);
        }
    }

    /**
     * Uses the same name lookup as setDisplayName but returns a plain string, without the
     * SMS-group, NONWSUSER_, "You" or contributor handling. It still loads the sender avatar into
     * img_buddy as a side effect. If the lookup throws before name is assigned, an empty string is
     * returned.
     */
    public String getDisplayNameForLiveStreamRec(ContentValues cvObj) {
        String name = "";
        try {

            String nameOfPhoneNo = "";
            if (cvObj.getAsInteger("type") == 0) {
                nameOfPhoneNo = ContactsHandler.getInstance().getLoggedInUser();
            } else {
                nameOfPhoneNo = cvObj.getAsString("fromuser");
            }
            name = ContactsHandler.getInstance().getDisplayName(nameOfPhoneNo);
            if (name == null || name.isEmpty())
                name = nameOfPhoneNo;



            ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy);
            imageLoader.displayBuddyImage(nameOfPhoneNo, frienddp);

        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[setDisplayName] Exception " + ex);
        }
        return name;
    }


    /**
     * Fills the second name line on comment-style rows with the author recorded in extramsg, not
     * the row's sender. That author becomes "You" for the logged-in user and gets (Contributor)
     * for role 2. The text is gray for the user's own messages and otherwise coloured by sid and
     * author. The avatar goes into iv_comment_buddyr. Failures are logged, and views already set
     * keep their values.
     */
    public void setDisplayForCommentMessage(ContentValues cvObj, TextView comment_name_or_phone_txtview) {
        try {
            // extramsg must be a JSON object with fromuser. Otherwise construction or getString
            // throws, and this method changes nothing.
            JSONObject extarMsgObject = new JSONObject(cvObj.getAsString("extramsg"));

            String fromuser = extarMsgObject.getString("fromuser");
            String name = ContactsHandler.getInstance().getDisplayName(fromuser);
            String contributorString = null;
            try {
                String role = cvObj.getAsString("role").trim();
                try {
                    // A row role of 0 defers to the role stored in extramsg when one exists. So a
                    // row role of 0 with an extramsg role of 2 still shows (Contributor).
                    if (role.equals("0")) {
                        JSONObject extraMsgObj =  new JSONObject(cvObj.getAsString("extramsg"));
                        if(extraMsgObj.has("role")) {
                            role =  extraMsgObj.getString("role");
                        }
                    }
                } catch (Exception ex) {

                }

                boolean isContributor = role.equals("2");
                // "You" is set before the suffix, which gives You(Contributor) for the user's own
                // contributor comments.
                if ((fromuser).equals(ContactsHandler.getInstance().getLoggedInUser())) {
                    name = "You";
                }
                if (isContributor) {
                    contributorString = "(Contributor)";
                    name = name + contributorString;
                }
            } catch (Exception ex) {
                WSLog.writeInfoLog(TAG, "[setDisplayForCommentMessage] Exception for role " + ex);
            }

            comment_name_or_phone_txtview.setText(name);

            // Own messages use the default text colour. Everyone else gets getRandomColor keyed by
            // the row's sid and the author.
            if (fromuser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))
                comment_name_or_phone_txtview.setTextColor(ContextCompat.getColor(context, R.color.color_default_text));
            else
                comment_name_or_phone_txtview.setTextColor(StreamHandler.getInstance().getRandomColor(cvObj.getAsString("sid") + "_" + fromuser));


            ImageView frienddp = (ImageView) rowView.findViewById(R.id.iv_comment_buddyr);
            imageLoader.displayBuddyImage(fromuser, frienddp);
        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "[setDisplayForCommentMessage] Exception " + ex);
        }
    }


    /**
     * Fills the shared liker and viewer strip. It shows "You" for the logged-in user, otherwise
     * the display name with the raw id as fallback, and loads that user's avatar.
     */
    public void showLikeUser(ContentValues cvObj) {
        try {

            rowView.findViewById(R.id.ll_comment_likeuser_view).setVisibility(View.VISIBLE);

            String likedUser = cvObj.getAsString("fromuser");
            String name = ContactsHandler.getInstance().getDisplayName(likedUser);

            if (name == null || name.isEmpty())
                name = likedUser;

            TextView commentLike = (TextView) rowView.findViewById(R.id.tv_comment_likeuser);
            if ((likedUser).equals(ContactsHandler.getInstance().getLoggedInUser())) {
                commentLike.setText("You");
            } else {
                commentLike.setText(name);
            }


            ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy_comment_likeuser);
            imageLoader.displayBuddyImage(likedUser, frienddp);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showLikeUser] Exception " + ex);
        }
    }

    /**
     * Writes into the same views as showLikeUser, so a row shows either a liker or a viewer entry,
     * whichever was bound last.
     */
    public void showViewers(ContentValues cvObj) {
        try {

            rowView.findViewById(R.id.ll_comment_likeuser_view).setVisibility(View.VISIBLE);
            String viewerUser = cvObj.getAsString("fromuser");
            String name = ContactsHandler.getInstance().getDisplayName(viewerUser);

            TextView commentLike = (TextView) rowView.findViewById(R.id.tv_comment_likeuser);
            if ((viewerUser).equals(ContactsHandler.getInstance().getLoggedInUser())) {
                commentLike.setText("You");
            } else {
                commentLike.setText(name);
            }


            ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy_comment_likeuser);
            imageLoader.displayBuddyImage(viewerUser, frienddp);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showLikeUser] Exception " + ex);
        }
    }

    /**
     * Shows the line "Re-Shared <user>'s <kind>" when extramsg is a JSON object with a non-empty
     * orgshareuser, and returns quietly in every other case. The role lookup has its own try, so a
     * missing role only means no (Contributor) suffix.
     */
    public void setReshareText(final ContentValues cvObj) {
        boolean isContributor = false;
        try {
            isContributor = cvObj.getAsString("role").trim().equals("2");
        } catch (Exception ex) {
        }

        try {
            String extramsg = cvObj.getAsString("extramsg");
            if (extramsg == null || extramsg.isEmpty()) {
                return;
            }
            // Plain-text extramsg values, which are not JSON objects, end here without error.
            if (!StreamHandler.getInstance().isJsonObject(extramsg)) {
                return;
            }
            JSONObject extraMsgObj = new JSONObject(extramsg);
            if (!extraMsgObj.has("orgshareuser")) {
                return;
            }
            String orgShareUser = extraMsgObj.getString("orgshareuser");
            if (orgShareUser == null || orgShareUser.isEmpty()) {
                return;
            } else {
                // Copies is_edited from extramsg into the row values, so a later setEditedSpanText
                // on the same cvObj appends the edited marker. showChatMessages, showSMS and
                // showAttachments call this method before setEditedSpanText for that reason.
                if (extraMsgObj.has("is_edited") && extraMsgObj.getInt("is_edited") == 1) {
                    cvObj.put("is_edited", extraMsgObj.getInt("is_edited"));
                }
                String username = ContactsHandler.getInstance().getDisplayName(orgShareUser);
                if (isContributor) {
                    username = username + "(Contributor)";
                }
                // Example: if orgshareuser resolves to X and the kind text is Image, the result is
                // "Re-Shared X's Image". The clickable span covers the first occurrence of X,
                // which normally comes right after the 10-character "Re-Shared " prefix.
                String reshareString = "Re-Shared " + username + "'s " + StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsInteger("msgtype"), cvObj.getAsString("msg"));

                Spannable spannable = new SpannableString(reshareString);
                spannable.setSpan(new ReShareClickableSpan(username, orgShareUser), reshareString.indexOf(username), reshareString.indexOf(username) + username.length(), 0);

                TextView reshareStringTV = (TextView) rowView.findViewById(R.id.tv_reshare_text);
                reshareStringTV.setVisibility(View.VISIBLE);
                // Sets the highlight shown while the span is pressed. LinkMovementMethod routes
                // taps on the text to the span's onClick.
                reshareStringTV.setHighlightColor(context.getResources().getColor(R.color.ab_bg_pressed));
                reshareStringTV.setMovementMethod(LinkMovementMethod.getInstance());
                reshareStringTV.setText(spannable);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setReshareText] Exception " + ex);
        }
    }

    /**
     * Binds a plain text message in this order: reshare line, sender, message text with mentions
     * and links, the edited marker, then either the not-sent icon or the time with the broadcast
     * icon.
     */
    public void showChatMessages(final ContentValues cvObj) {
        try {

            setReshareText(cvObj);

            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView chatMessageTV = (TextView) rowView.findViewById(R.id.chatmessage);
            chatMessageTV.setVisibility(View.VISIBLE);
            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);

            setDisplayName(cvObj, name_or_phone_txtview);

            // Hidden up front; the sent-status branch below sets it again either way.
            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }
            // The text must be in place before setEditedSpanText, which appends to whatever the
            // view holds and adds nothing to an empty view.
            setSpannableText(cvObj.getAsString("msg"), chatMessageTV);
            setEditedSpanText(cvObj, chatMessageTV);

            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            // When sent_status is 0 on a type 0 row, the not-sent icon replaces the time. Every
            // other combination shows the time and may show the broadcast icon.
            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);

                // This has its own try so that a missing role or fromuser only skips the broadcast
                // icon and leaves the time shown.
                try {
                    String role = cvObj.getAsString("role").trim();
                    String fromUser = cvObj.getAsString("fromuser").trim();
                    showBroadCastImage(role, fromUser);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showChatMessages] Exception in broadcast image display " + ex);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showChatMessages] Exception " + ex);
        }
    }

    public void setSpannableText(String value, TextView textView) {
        try {

            // The leading space lets a mention at the very start be found by the " @" split below.
            // For example, "@123 hi" becomes " @123 hi".
            String hashedMessage = " " + value;
            // Checked on the raw value before HTML is trimmed, so markup containing www or http
            // also selects the span-building branch.
            boolean bIsHavingURL = isHavingURL(value);

            String searchText = StreamHandler.getInstance().getStrSearchText();
            String msg = StreamHandler.getInstance().trimHTMLData(value);
            if (msg.indexOf("@") == -1 && !bIsHavingURL) {
                // The highlight needs a non-empty search text found in the lower-cased message,
                // and it marks only the first match, on a fixed background colour.
                if (searchText != null && !searchText.isEmpty() && msg.toLowerCase().indexOf(searchText) != -1) {
                    Spannable spannable = new SpannableString(msg);
                    spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#E39613")),
                            hashedMessage.trim().toLowerCase().indexOf(searchText.toLowerCase()),
                            hashedMessage.trim().toLowerCase().indexOf(searchText.toLowerCase()) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spannable);
                } else {
                    textView.setText(msg);
                }
            } else {
                // msgVal and the builder start from the same text and receive the same
                // replacements below, so offsets found in msgVal are valid in the builder.
                String msgVal = StreamHandler.getInstance().checkAndReplaceHashTag(msg);
                SpannableStringBuilder spannable = new SpannableStringBuilder(msgVal);
                if (hashedMessage.indexOf("@") != -1) {
                    // Split example: " @123 hi @456" gives the parts "", "123 hi" and "456". Index
                    // 0 holds the text before the first mention and is skipped.
                    String hashedVal[] = hashedMessage.split(" @");
                    for (int i = 1; i < hashedVal.length; i++) {
                        // Parts that start with a space or are blank hold no id and are skipped
                        // with no change to the text.
                        if (hashedVal[i].startsWith(" ")) {
                        } else if (hashedVal[i].trim().isEmpty()) {
                        } else if (!hashedVal[i].contains(" ")) {
                            String strPhoneNumber = hashedVal[i];
                            ContactsHandler.getInstance().getAgentDetails(strPhoneNumber);
                            String name = ContactsHandler.getInstance().getDisplayName(strPhoneNumber);
                            // Ids without a known display name stay as typed and get no span.
                            if (name == null || name.isEmpty()) {

                            } else {
                                // replaceAllInBuilder changes every occurrence in the builder, and
                                // String.replace changes every occurrence in msgVal, so the two
                                // texts stay identical.
                                replaceAllInBuilder(spannable, strPhoneNumber, name);
                                msgVal = msgVal.replace(strPhoneNumber, name);
                                // The span covers "@" plus the name. For example, the name X found
                                // after "@" at offset 4 gives a span from 4 to 6.
                                int mentionStart = msgVal.indexOf("@" + name);
                                if (mentionStart != -1) {
                                    spannable.setSpan(new StreamClickableSpan(strPhoneNumber), mentionStart, mentionStart + 1 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        } else {
                            String strPhoneNumber = hashedVal[i];
                            // The split has already removed " @", so this keeps the characters
                            // before the first space as the id. For example, the part "123 hi
                            // there" yields "123".
                            strPhoneNumber = strPhoneNumber.substring(strPhoneNumber.indexOf(" @") + 1, strPhoneNumber.indexOf(" "));
                            ContactsHandler.getInstance().getAgentDetails(strPhoneNumber);
                            String name = ContactsHandler.getInstance().getDisplayName(strPhoneNumber);
                            if (name == null || name.isEmpty()) {

                            } else {
                                replaceAllInBuilder(spannable, strPhoneNumber, name);
                                msgVal = msgVal.replace(strPhoneNumber, name);
                                int mentionStart = msgVal.indexOf("@" + name);
                                if (mentionStart != -1) {
                                    spannable.setSpan(new StreamClickableSpan(strPhoneNumber), mentionStart, mentionStart + 1 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
                // Links are searched in msgVal after the mention replacements, so their offsets
                // line up with the builder.
                Matcher matcher = URL_PATTERN.matcher(msgVal);
                while (matcher.find()) {
                    int matchStart = matcher.start(1);
                    int matchEnd = matcher.end();

                    String strURL = msgVal.substring(matchStart, matchEnd);
                    // Second filter: only text in which Patterns.WEB_URL also finds a web address
                    // becomes a link.
                    if (Patterns.WEB_URL.matcher(strURL).find()) {
                        spannable.setSpan(new LinkClickableSpan(strURL), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // LinkMovementMethod is set only on this branch, so plain-text rows keep their
                // default touch handling.
                textView.setText(spannable, TextView.BufferType.SPANNABLE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setSpannableText] Exception " + ex);
        }
    }

    private void replaceAllInBuilder(SpannableStringBuilder builder, String target, String replacement) {
        int index = builder.toString().indexOf(target);
        while (index != -1) {
            builder.replace(index, index + target.length(), replacement);
            index = builder.toString().indexOf(target, index + replacement.length());
        }
    }

    /**
     * Appends the edited marker when the row values carry is_edited equal to 1; a missing key does
     * nothing. The value may have been copied in from extramsg by setReshareText just before.
     */
    private void setEditedSpanText(ContentValues cvObj, TextView textView) {
        try {
            if (cvObj.containsKey("is_edited")) {
                int isEdited = cvObj.getAsInteger("is_edited");
                if (isEdited == 1) {
                    appendEditedSpan(textView);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setSpannableText] Exception " + ex);
        }
    }

    /**
     * Used for the quoted original text of comment, pin and SMS-reply rows. It reads is_edited
     * from extramsg instead of the row values, so the quote and the new text each get their own
     * marker.
     */
    private void setEditedSpanForOriginalCommentMsg(ContentValues cvObj, TextView textView) {
        try {
            String extraMsg = cvObj.getAsString("extramsg");
            JSONObject extraMsgObj = new JSONObject(extraMsg);
            if (extraMsgObj.has("is_edited")) {
                int isEdited = extraMsgObj.getInt("is_edited");
                if (isEdited == 1) {
                    appendEditedSpan(textView);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setEditedSpanForOriginalCommentMsg] Exception " + ex);
        }
    }

    /**
     * Appends " (edited)" in gray at 0.8 times the text size. An empty view is left empty, so a
     * message without text never shows the marker on its own.
     */
    private void appendEditedSpan(TextView textView) {
        try {
            CharSequence message = " (edited)";
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(((float) 0.8)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textView.getText().toString().length() != 0) {
                textView.append(spannableString);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[appendEditedSpan] Exception " + ex);
        }
    }

    /**
     * Makes only the first occurrence of key clickable inside value, and a click browses the
     * content described by jsonObj. If key is missing, indexOf gives -1, setSpan throws, and the
     * catch leaves the view untouched.
     */
    public void setSpannableTextSBContent(JSONObject jsonObj, String value, String key, TextView textView) {
        try {
            Spannable spannable = new SpannableString(value);
            spannable.setSpan(new SmartBoxContentClickableSpan(jsonObj), value.indexOf(key), value.indexOf(key) + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setSpannableText] Exception " + ex);
        }
    }

    Pattern URL_PATTERN = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#|\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * A quick substring test that decides whether setSpannableText takes the span-building branch.
     * Words that merely contain www or http also pass, and URL_PATTERN plus Patterns.WEB_URL then
     * decide what becomes a link. A null value throws, is logged, and counts as having no URL.
     */
    private boolean isHavingURL(String value) {
        try {
            if(value.contains("www") || value.contains("http")) {
                return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isHavingURL] Exception " + e);
        }
        return false;
    }

    /**
     * Binds a comment row. The top line reads "Commented on a <kind>". The header shows the
     * sender, and the second name line shows the original author. Below come the quoted original
     * from extramsg with its own edited marker, the comment text with the row's marker, and
     * finally the time or the not-sent icon.
     */
    public void showCommentMessages(final ContentValues cvObj) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.VISIBLE);

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView chatMessageTV = (TextView) rowView.findViewById(R.id.chatmessage);

            TextView comment_org_chatmessageTV = (TextView) rowView.findViewById(R.id.comment_org_chatmessage);
            comment_org_chatmessageTV.setVisibility(View.VISIBLE);

            TextView commnt_top_textTV = (TextView) rowView.findViewById(R.id.commnt_top_text);
            // getMsgTypeForChat reads extramsg to name the kind of the message that was commented
            // on.
            commnt_top_textTV.setText("Commented on a " + StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsString("extramsg")));

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            TextView commnt_sub_name_txtview = (TextView) rowView.findViewById(R.id.tv_comment_send_recieve_rname);
            // This is the author of the commented message taken from extramsg, not the commenter
            // shown above.
            setDisplayForCommentMessage(cvObj, commnt_sub_name_txtview);


            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }


            String originalMsg = cvObj.getAsString("msg");

            // Quoted text of the commented message. It may be null or empty, and then the
            // placeholder below is shown.
            String orgiMsgFromExtramsg = StreamHandler.getInstance().getCommentOriginalStringForChat(cvObj.getAsString("extramsg"));

            if (orgiMsgFromExtramsg != null && orgiMsgFromExtramsg.length() > 0) {
                setSpannableText(orgiMsgFromExtramsg.trim(), comment_org_chatmessageTV);
                // The quote's edited marker comes from extramsg; the comment's own marker comes
                // from the row values two steps below.
                setEditedSpanForOriginalCommentMsg(cvObj,comment_org_chatmessageTV);
            } else {
                comment_org_chatmessageTV.setText("message");
            }
            // trim removes surrounding whitespace before mentions and links are looked for.
            setSpannableText(originalMsg.trim(), chatMessageTV);
            setEditedSpanText(cvObj, chatMessageTV);


            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showCommentMessages] Exception " + ex);
        }
    }

    /**
     * Binds the row recording that shared content was unshared. It uses the comment layout, but
     * chatmessage stays hidden, the quote gets no edited marker, and an empty quote falls back to
     * "<product> content".
     */
    public void showSmartBoxContentUnShare(final ContentValues cvObj) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);


            TextView comment_org_chatmessageTV = (TextView) rowView.findViewById(R.id.comment_org_chatmessage);
            comment_org_chatmessageTV.setVisibility(View.VISIBLE);

            TextView commnt_top_textTV = (TextView) rowView.findViewById(R.id.commnt_top_text);
            commnt_top_textTV.setText("Unshared " + WorldsmartConstants.PRODUCT_NAME_SB + " content");

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            TextView commnt_sub_name_txtview = (TextView) rowView.findViewById(R.id.tv_comment_send_recieve_rname);
            setDisplayForCommentMessage(cvObj, commnt_sub_name_txtview);


            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }


            String originalMsg = cvObj.getAsString("msg");

            String orgiMsgFromExtramsg = StreamHandler.getInstance().getCommentOriginalStringForChat(cvObj.getAsString("extramsg"));

            if (orgiMsgFromExtramsg != null && orgiMsgFromExtramsg.length() > 0) {
                setSpannableText(orgiMsgFromExtramsg.trim(), comment_org_chatmessageTV);
            } else {
                comment_org_chatmessageTV.setText(WorldsmartConstants.PRODUCT_NAME_SB + " content");
            }


            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showCommentMessages] Exception " + ex);
        }
    }






    /**
     * Binds a like or unlike event. isLikeMsg picks "Likes the" or "Unlikes the" before the kind
     * of the original message, and the quoted original is shown without an edited marker.
     */
    public void showLikeOrUnLikeMessage(final ContentValues cvObj, boolean isLikeMsg) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);
            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView comment_org_chatmessageTV = (TextView) rowView.findViewById(R.id.comment_org_chatmessage);
            comment_org_chatmessageTV.setVisibility(View.VISIBLE);

            TextView commnt_top_textTV = (TextView) rowView.findViewById(R.id.commnt_top_text);
            commnt_top_textTV.setVisibility(View.VISIBLE);

            if (isLikeMsg) {
                commnt_top_textTV.setText("Likes the " + StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsString("extramsg")));
            } else {
                commnt_top_textTV.setText("Unlikes the " + StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsString("extramsg")));
            }

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            TextView commnt_sub_name_txtview = (TextView) rowView.findViewById(R.id.tv_comment_send_recieve_rname);
            setDisplayForCommentMessage(cvObj, commnt_sub_name_txtview);


            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }


            String orgiMsgFromExtramsg = StreamHandler.getInstance().getCommentOriginalStringForChat(cvObj.getAsString("extramsg"));
            if (orgiMsgFromExtramsg != null && orgiMsgFromExtramsg.length() > 0) {
                setSpannableText(orgiMsgFromExtramsg.trim(), comment_org_chatmessageTV);
            } else {
                comment_org_chatmessageTV.setText("message");
            }


            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showLikeOrUnLikeMessage] Exception " + ex);
        }
    }

    /**
     * Binds a pin or unpin event. The top line reads, for example, "Pinned an Image. See all
     * pinned items in this stream", and the trailing sentence is a PinnedClickableSpan that asks
     * the activity to list its pinned items.
     */
    public void showPinOrUnPinMessage(final ContentValues cvObj, boolean isPinMsg) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);
            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView comment_org_chatmessageTV = (TextView) rowView.findViewById(R.id.comment_org_chatmessage);
            comment_org_chatmessageTV.setVisibility(View.VISIBLE);

            TextView commnt_top_textTV = (TextView) rowView.findViewById(R.id.commnt_top_text);
            commnt_top_textTV.setVisibility(View.VISIBLE);

            String pinnedItemsText = "See all pinned items in this stream";
            // "an" only for images, "a" for every other message type
            String article = StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsString("extramsg")).equals("Image") ? "an " : "a ";
            String pinText = (isPinMsg ? "Pinned " : "Unpinned ") + article
                    + StreamHandler.getInstance().getMsgTypeForChat(cvObj.getAsString("extramsg"))
                    + ". " + pinnedItemsText;

            Spannable spannable = new SpannableString(pinText);
            // The span covers only the trailing sentence, which indexOf finds after the kind text.
            spannable.setSpan(new PinnedClickableSpan(pinnedItemsText), pinText.indexOf(pinnedItemsText), pinText.indexOf(pinnedItemsText) + pinnedItemsText.length(), 0);
            // Highlight and movement method are set on the top line so the pinned-items sentence
            // responds to taps.
            commnt_top_textTV.setHighlightColor(context.getResources().getColor(R.color.ab_bg_pressed));
            commnt_top_textTV.setMovementMethod(LinkMovementMethod.getInstance());
            commnt_top_textTV.setText(spannable);

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            TextView commnt_sub_name_txtview = (TextView) rowView.findViewById(R.id.tv_comment_send_recieve_rname);
            setDisplayForCommentMessage(cvObj, commnt_sub_name_txtview);


            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }


            String orgiMsgFromExtramsg = StreamHandler.getInstance().getCommentOriginalStringForChat(cvObj.getAsString("extramsg"));
            if (orgiMsgFromExtramsg != null && orgiMsgFromExtramsg.length() > 0) {
                setSpannableText(orgiMsgFromExtramsg.trim(), comment_org_chatmessageTV);
                setEditedSpanForOriginalCommentMsg(cvObj, comment_org_chatmessageTV);
            } else {
                comment_org_chatmessageTV.setText("message");
            }


            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showCommentMessages] Exception " + ex);
        }
    }



    /**
     * Span over the original sharer's name in the reshare line. A tap opens that user's profile,
     * keyed by the id, unless StreamHandler reports the user as deleted.
     */
    class ReShareClickableSpan extends ClickableSpan {
        String strHashUser = null;
        String strUser = null;

        public ReShareClickableSpan(String strUsername, String strMobileNo) {
            strHashUser = strUsername;
            strUser = strMobileNo;
        }

        @Override
        public void onClick(View widget) {
            try {

                // Taps on deleted users do nothing.
                if (StreamHandler.getInstance().isDeletedUser(strUser)) {
                    return;
                }

                Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
                userProfileIntent.putExtra("buddyname", strUser);
                userProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(userProfileIntent);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[ReShareClickableSpan][onClick] Exception : " + ex);
            }
        }

        /**
         * Overrides without calling super, so the span takes the theme colour but not
         * ClickableSpan's default underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
        }
    }

    /**
     * Span over the pinned-items sentence. The text passed in is stored, but the click only calls
     * showPinnedItems on the activity.
     */
    class PinnedClickableSpan extends ClickableSpan {
        String strHashUser = null;

        public PinnedClickableSpan(String strUser) {
            strHashUser = strUser;
        }

        @Override
        public void onClick(View widget) {
            // The context must be ChatOptionsActivity; any other context throws into the catch,
            // and nothing opens.
            try {
                ((ChatOptionsActivity) context).showPinnedItems();
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[PinnedClickableSpan][onClick] Exception : " + ex);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
        }
    }

    class StreamClickableSpan extends ClickableSpan {
        String strHashUser = null;

        public StreamClickableSpan(String strHashUser) {
            this.strHashUser = strHashUser;
        }

        @Override
        public void onClick(View widget) {
            try {
                if (ContactsHandler.getInstance().getAgentDetails(strHashUser) == null) {
                    return;
                }
                if (StreamHandler.getInstance().isDeletedUser(strHashUser)) {
                    return;
                }

                Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
                userProfileIntent.putExtra("buddyname", strHashUser);
                userProfileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(userProfileIntent);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onClick Spantext :: " + ex);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
        }
    }

    /**
     * Span that opens the content list for jsonObj, which must carry filename and fileid for
     * browseSmartBoxFolder.
     */
    class SmartBoxContentClickableSpan extends ClickableSpan {
        JSONObject jsonObj = null;

        public SmartBoxContentClickableSpan(JSONObject jsonObj) {
            this.jsonObj = jsonObj;
        }

        @Override
        public void onClick(View widget) {
            try {
                browseSmartBoxFolder(jsonObj);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[SmartBoxContentClickableSpan][onClick] Exception : " + ex);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
        }
    }


    /**
     * Span over "Connect Session Details". It opens CMSessionDetailsActivity with this row as a
     * one-element list, autostart set to false and the row's sid.
     */
    class ConnectMeDetailsClickableSpan extends ClickableSpan {
        ContentValues cvObj = null;

        public ConnectMeDetailsClickableSpan(ContentValues cvObj) {
            this.cvObj = cvObj;
        }

        @Override
        public void onClick(View widget) {
            try {
                WSLog.writeInfoLog(TAG, "showConnectMeDetails : " + cvObj);
                Intent intent = new Intent(context, CMSessionDetailsActivity.class);
                // The activity expects a list, so the single row is wrapped in one.
                ArrayList<ContentValues> conversations = new ArrayList<ContentValues>();
                conversations.add(cvObj);
                intent.putParcelableArrayListExtra("contentvalues", conversations);
                intent.putExtra("autostart", false);
                intent.putExtra("sid", cvObj.getAsString("sid"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onClick Spantext :: " + ex);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
        }
    }

    /**
     * Span over a detected link, opened with ACTION_VIEW. If no application can handle the intent,
     * the activity-not-found exception is caught and logged.
     */
    class LinkClickableSpan extends ClickableSpan {
        String strURL = null;

        public LinkClickableSpan(String strURL) {
            this.strURL = strURL;
        }

        @Override
        public void onClick(View widget) {
            try {
                Uri uri = Uri.parse(strURL);
                if (uri.getScheme() == null) {
                    uri = Uri.parse("http://" + strURL);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "[LinkClickableSpan][onClick] Exception : " + ex);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Unlike the other spans, this one is underlined, so links stand apart from names and
            // mentions.
            ds.setColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
            ds.setUnderlineText(true);
        }
    }


    /**
     * TextView that hands touches outside links back to its parents. With LocalLinkMovementMethod,
     * a tap on a ClickableSpan sets linkHit, and onTouchEvent reports the event as consumed only
     * then.
     */
    public static class TextViewFixTouchConsume extends CustomTextView {

        /**
         * When true, onTouchEvent returns linkHit instead of the TextView's own result, so touches
         * that miss every link go back to the parent views.
         */
        boolean dontConsumeNonUrlClicks = true;
        /**
         * Reset at the start of each onTouchEvent and set by LocalLinkMovementMethod during
         * super.onTouchEvent.
         */
        boolean linkHit;

        public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TextViewFixTouchConsume(Context context) {
            super(context);
        }

        /**
         * LinkMovementMethod variant that handles only down and up itself: down selects the
         * touched span and up fires it. All other actions go to Touch for scrolling.
         */
        public static class LocalLinkMovementMethod extends LinkMovementMethod {
            /**
             * Created lazily on the first getInstance call and reused afterwards.
             */
            static LocalLinkMovementMethod sInstance;

            public static LocalLinkMovementMethod getInstance() {
                if (sInstance == null)
                    sInstance = new LocalLinkMovementMethod();

                return sInstance;
            }

            @Override
            public boolean onTouchEvent(TextView widget,
                                        Spannable buffer, MotionEvent event) {
                int action = event.getAction();

                // Only down and up are tested against spans; move and cancel skip the lookup.
                if (action == MotionEvent.ACTION_UP ||
                        action == MotionEvent.ACTION_DOWN) {
                    // Converts the touch point to layout coordinates by subtracting padding and
                    // adding scroll. For example, a tap at x 50 with 10 left padding and no scroll
                    // reads layout x 40.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    // Finds the character under the point. getSpans from off to off returns the
                    // spans that cover that offset.
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

                    // When spans overlap, only the first one returned is used.
                    if (links.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            // The span fires on finger up, so a completed tap triggers it, not a
                            // mere press.
                            links[0].onClick(widget);
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On down, the span's text is selected, which draws the highlight
                            // colour set on the view.
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }
                        // Marks the hit so TextViewFixTouchConsume.onTouchEvent reports the event
                        // as consumed.
                        if (widget instanceof TextViewFixTouchConsume) {
                            ((TextViewFixTouchConsume) widget).linkHit = true;
                        }
                        return true;
                    } else {
                        // Off any link: clear any selection left by an earlier down, let Touch
                        // handle scrolling, and return false so the event is not consumed here.
                        Selection.removeSelection(buffer);
                        Touch.onTouchEvent(widget, buffer, event);

                        return false;
                    }
                }
                // Other actions go straight to Touch, which returns its own result.
                return Touch.onTouchEvent(widget, buffer, event);
            }
        }


        /**
         * super.onTouchEvent runs the movement method, which may set linkHit before it is read
         * below.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            linkHit = false;
            boolean res = super.onTouchEvent(event);

            // With the default true, touches that miss every link are not consumed, even when the
            // TextView handled them.
            if (dontConsumeNonUrlClicks)
                return linkHit;

            return res;
        }

        /**
         * Renders html through Html.fromHtml and wraps the result in a SpannableStringBuilder so
         * the text carries editable spans.
         */
        public void setTextViewHTML(String html) {
            CharSequence sequence = Html.fromHtml(html);

            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

            setText(strBuilder);

        }
    }

    /**
     * Binds an SMS row. msg holds a JSON object whose msg field is the text. The like and share
     * bar is hidden, and showSMSInfo adds the delivery line at the end.
     */
    public void showSMS(final ContentValues cvObj) {
        try {

            setReshareText(cvObj);

            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            // SMS rows hide the like and share bar, unlike chat rows.
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView chatMessageTV = (TextView) rowView.findViewById(R.id.chatmessage);
            chatMessageTV.setVisibility(View.VISIBLE);
            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);

            setDisplayName(cvObj, name_or_phone_txtview);

            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }

            String msg = cvObj.getAsString("msg");

            // A msg that is not JSON throws here, and the catch leaves only the sender and reshare
            // line filled.
            JSONObject smsObject = new JSONObject(msg);
            setSpannableText(smsObject.getString("msg"), chatMessageTV);
            setEditedSpanText(cvObj,chatMessageTV);

            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }

            // Runs last, after the text and time are bound.
            showSMSInfo(cvObj);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showSMS] Exception " + ex);
        }
    }

    /**
     * Binds an SMS reply. It uses the comment layout without the top line, shows the quoted
     * original from extramsg, takes the reply text from the JSON in msg, and ends with the
     * delivery line.
     */
    public void showSMSReply(final ContentValues cvObj) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_chat_comment).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.chatmessage).setVisibility(View.VISIBLE);
            // The "Commented on" header is hidden for replies.
            rowView.findViewById(R.id.commnt_top_text).setVisibility(View.GONE);


            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            TextView chatMessageTV = (TextView) rowView.findViewById(R.id.chatmessage);

            TextView comment_org_chatmessageTV = (TextView) rowView.findViewById(R.id.comment_org_chatmessage);
            comment_org_chatmessageTV.setVisibility(View.VISIBLE);


            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            TextView commnt_sub_name_txtview = (TextView) rowView.findViewById(R.id.tv_comment_send_recieve_rname);
            setDisplayForCommentMessage(cvObj, commnt_sub_name_txtview);


            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }


            // Quoted original of the replied-to message. Null or empty shows the placeholder
            // instead.
            String orgiMsgFromExtramsg = StreamHandler.getInstance().getCommentOriginalStringForChat(cvObj.getAsString("extramsg"));

            if (orgiMsgFromExtramsg != null && orgiMsgFromExtramsg.length() > 0) {
                setSpannableText(orgiMsgFromExtramsg.trim(), comment_org_chatmessageTV);
                setEditedSpanForOriginalCommentMsg(cvObj,comment_org_chatmessageTV);
            } else {
                comment_org_chatmessageTV.setText("message");
            }

            String msg = cvObj.getAsString("msg");

            JSONObject smsObject = new JSONObject(msg);
            // Reply text comes from the JSON in msg. A msg that is not JSON throws and skips the
            // time and delivery line.
            setSpannableText(smsObject.getString("msg").trim(), chatMessageTV);
            setEditedSpanText(cvObj, chatMessageTV);


            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }

            showSMSInfo(cvObj);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showSMSReply] Exception " + ex);
        }
    }


    /**
     * Writes the delivery line under an SMS. msg must be JSON with to and from fields. The row
     * type selects the outgoing strings (type 0) or the incoming ones, and sms_status 0, 1 and -1
     * select in-progress, done and failed, with failure shown in red.
     */
    private void showSMSInfo(final ContentValues cvObj) {
        try {

            String msg = cvObj.getAsString("msg");

            JSONObject smsObject = new JSONObject(msg);


            // getAsInteger on a missing key returns null, and unboxing then throws into the outer
            // catch before the line is shown.
            int callType = cvObj.getAsInteger("type");
            int sms_status = cvObj.getAsInteger("sms_status");
            String fromString = smsObject.getString("to");
            String toString = smsObject.getString("from");

            String reason = "";

            // A failure reason is looked up only for outgoing rows. The reason value must be JSON
            // with its own reason field.
            if (callType == 0) {
                try {
                    if (cvObj.containsKey("reason") && !cvObj.getAsString("reason").isEmpty()) {
                        JSONObject reasonObj = new JSONObject(cvObj.getAsString("reason"));
                        if (reasonObj.has("reason") && reasonObj.getString("reason") != null && !reasonObj.getString("reason").isEmpty()) {
                            reason = reasonObj.getString("reason");
                            // Example: "ERROR_RESPONSE_Invalid number." becomes " - [Invalid
                            // number]", which is appended to the failed text.
                            if (reason.startsWith("ERROR_RESPONSE_")) {
                                reason = reason.substring("ERROR_RESPONSE_".length());
                            }
                            if (reason.endsWith(".")) {
                                reason = reason.substring(0,reason.length()-1);
                            }
                            reason = " - [" + reason + "]";
                        }
                    }
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showSMSInfo] Exception 111 : " + ex);
                }
            }


            TextView tv_sms_info = (TextView) rowView.findViewById(R.id.tv_sms_info);
            tv_sms_info.setVisibility(View.VISIBLE);
            // Gray is set on every bind because the failed status below turns this view red.
            tv_sms_info.setTextColor(context.getResources().getColor(R.color.gray_999));

            // On type 0 rows the to value is the first format argument and the from value the
            // second; incoming rows pass from first and to second.
            if (callType == 0) {
                if (sms_status == 0) {
                    tv_sms_info.setText(context.getString(R.string.sms_sending_info,fromString,toString));
                } else if (sms_status == 1) {
                    tv_sms_info.setText(context.getString(R.string.sms_sent_info,fromString,toString));
                } else if (sms_status == -1) {
                    tv_sms_info.setText(context.getString(R.string.sms_sending_failed,fromString,toString) + reason);
                    tv_sms_info.setTextColor(Color.RED);
                }
            } else {

                if (sms_status == 0) {
                    tv_sms_info.setText(context.getString(R.string.sms_receiving_info,toString,fromString));
                } else if (sms_status == 1) {
                    tv_sms_info.setText(context.getString(R.string.sms_received_info,toString,fromString));
                } else if (sms_status == -1) {
                    tv_sms_info.setText(context.getString(R.string.sms_receiving_failed,toString,fromString));
                    tv_sms_info.setTextColor(Color.RED);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showSMSInfo] Exception " + ex);
        }
    }

    /**
     * Binds a shared-content message, described by the first entry when msg is a multi-attachment.
     * A non-zero filetype draws a folder that browses the item when tapped. Otherwise the icon
     * comes from the file's extension, and a tap requests the download and opens SBPreviewActivity
     * on the expected local path.
     */
    public void showSmartBoxContent(final ContentValues cvObj) {
        try {
            setReshareText(cvObj);

            String msg = cvObj.getAsString("msg");
            JSONObject jsonObj = null;
            // Multi-attachment content is described by its first entry only.
            if (StreamHandler.getInstance().isMultiAttachment(msg)) {
                jsonObj = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(msg);
            } else {
                jsonObj = new JSONObject(msg);
            }

            rowView.findViewById(R.id.ll_attachment).setVisibility(View.VISIBLE);
            boolean isImageOrVideoFile = StreamHandler.getInstance().isImageOrVideoFile(jsonObj);

            ImageView iv_file = (ImageView) rowView.findViewById(R.id.iv_file);
            // Non-media content uses the file block with size and progress hidden. A non-empty
            // title wins over the file name.
            if (!isImageOrVideoFile) {
                rowView.findViewById(R.id.ll_attachment_file).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.ll_picture_video_attachment).setVisibility(View.GONE);
                rowView.findViewById(R.id.tv_size_non_image).setVisibility(View.GONE);
                rowView.findViewById(R.id.tv_file_progress_percent).setVisibility(View.GONE);
                rowView.findViewById(R.id.pb_file_attachment).setVisibility(View.GONE);

                iv_file = (ImageView) rowView.findViewById(R.id.iv_file);

                String fileName = "";
                if (jsonObj.has("filename")) {
                    fileName = jsonObj.getString("filename");
                }

                TextView tv_file_name_non_image = (TextView) rowView.findViewById(R.id.tv_file_name_non_image);
                if (jsonObj.has("title") && jsonObj.getString("title").length() != 0) {
                    tv_file_name_non_image.setText(jsonObj.getString("title"));
                } else {
                    tv_file_name_non_image.setText(fileName);
                }
            }
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            // Same sent-status rule as text rows: the not-sent icon replaces the time only for
            // unsent type 0 rows.
            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);

                try {
                    String role = cvObj.getAsString("role").trim();
                    String fromUser = cvObj.getAsString("fromuser").trim();
                    showBroadCastImage(role, fromUser);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showSmartBoxContent] Exception in broadcast image display " + ex);
                }
            }

            String caption = "";
            if (jsonObj.has("caption")) {
                caption = jsonObj.getString("caption");
            }
            String title = "";
            if (jsonObj.has("title")) {
                title = jsonObj.getString("title");
            }

            TextView caption_text_Object = (TextView) rowView.findViewById(R.id.tv_caption);
            TextView title_text_Object = (TextView) rowView.findViewById(R.id.tv_title);
            // Caption and title run through setSpannableText so mentions and links in them work.
            // The title shows here only for images and videos, and the branches below overwrite
            // it.
            if (!caption.isEmpty()) {
                setSpannableText(caption, caption_text_Object);
                caption_text_Object.setVisibility(View.VISIBLE);
            } else {
                caption_text_Object.setVisibility(View.GONE);
            }
            if (!title.isEmpty() && isImageOrVideoFile) {
                setSpannableText(title, title_text_Object);
                title_text_Object.setVisibility(View.VISIBLE);
            } else {
                title_text_Object.setVisibility(View.GONE);
            }

            // ll_file is the tap target in both branches below.
            View ll_file = rowView.findViewById(R.id.ll_file);
            if (jsonObj.getInt("filetype") != 0) {
                // a non-zero filetype is a shared folder
                iv_file.setBackgroundResource(SBHelper.getInstance().getGeneratedResourceId("folder"));
                rowView.findViewById(R.id.iv_file_down_load).setVisibility(View.GONE);
                // Only "Show in <product>" is clickable. It browses the same folder as a tap on
                // ll_file.
                setSpannableTextSBContent(jsonObj, "Added " + WorldsmartConstants.PRODUCT_NAME_SB + " content Show in " + WorldsmartConstants.PRODUCT_NAME_SB, "Show in " + WorldsmartConstants.PRODUCT_NAME_SB, title_text_Object);
                title_text_Object.setVisibility(View.VISIBLE);
                final JSONObject folderJsonObj = jsonObj;
                ll_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        browseSmartBoxFolder(folderJsonObj);
                    }
                });
                // Returns before the file branch, so folder rows never get the download handler.
                return;
            }

            // The extension chooses both the icon and the local file name.
            final String fileExtension = SBHelper.getInstance().getStreamFileExtension(jsonObj.getString("filename"));
            iv_file.setBackgroundResource(SBHelper.getInstance().getGeneratedResourceId(fileExtension));
            setSpannableText("Added " + WorldsmartConstants.PRODUCT_NAME_SB + " content", title_text_Object);
            title_text_Object.setVisibility(View.VISIBLE);

            // Local location: the app's external directory, then SB_UCC_FOLDER, then
            // Smartbox/Files/, followed by the file name built below.
            final String strDownloadPath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            // The row's own filename takes precedence over the one in the JSON.
            String fileName = cvObj.getAsString("filename");
            if (fileName == null) {
                fileName = jsonObj.getString("filename");
            }
            // The name is getFileNameWithoutExt's result, then the smsgid, then a dot and the
            // extension. Equal names from different messages therefore map to different files.
            final String strFilePath = APPMediator.getInstance().getFileNameWithoutExt(fileName) + cvObj.getAsString("smsgid") + "." + fileExtension;
            final JSONObject fileJsonObj = jsonObj;
            ll_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The download is requested on every tap. The preview then opens at once with
                    // the local path, without waiting for the file.
                    MediaDownloadHandler.getInstance().downloadImage(fileJsonObj.toString(), ((ChatOptionsActivity) context).getWindowId(), "smartbox_content", cvObj.getAsString("smsgid"));
                    String strFileRealPath = strDownloadPath + strFilePath;
                    Intent intent = new Intent(context, SBPreviewActivity.class);
                    intent.putExtra("FILENAME", strFilePath);
                    intent.putExtra("REFERENCE_FILENAME", strFilePath);
                    intent.putExtra("ISDOWNLOAD_REQ_SENT", true);
                    intent.putExtra("NOTIFYID", cvObj.getAsString("smsgid"));
                    intent.putExtra("FILE_REAL_PATH", strFileRealPath);
                    intent.putExtra("bIsStreams", false);
                    context.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showSmartBoxContent] Exception :: " + ex);
        }
    }

    /**
     * Binds an attachment row and decides its transfer state. The first entry of a
     * multi-attachment message, or the single object, drives the icons and captions, while
     * completion and error come from the whole message. Finished rows go to onAttachmentCompleted
     * and failed ones to onErrorAttachment. The rest go to checkAndDownloadAttachments, which
     * resumes, starts or offers the transfer.
     */
    public void showAttachments(final ContentValues cvObj) {
        try {
            setReshareText(cvObj);

            String msg = cvObj.getAsString("msg");
            // msgtype selects the SMS-attachment handling below.
            int type = cvObj.getAsInteger("msgtype");
            boolean isMultiAttachment = StreamHandler.getInstance().isMultiAttachment(msg);
            JSONObject jsonObj = null;
            if (isMultiAttachment) {
                jsonObj = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(msg);
            } else {
                jsonObj = new JSONObject(msg);
            }

            // 51: SMS with attachment
            if (type == 51) {
                // Replaces the first-entry choice above with element 0 of the msg array, and
                // narrows msg to that element. Completion and the file lookups below then see one
                // attachment.
                JSONObject json = new JSONObject(msg);
                if (json.has("msg")) {
                    JSONArray jSONArray = json.getJSONArray("msg");
                    jsonObj = jSONArray.getJSONObject(0);
                    msg = jsonObj.toString();
                }
                // Adds the delivery line, as on text SMS rows.
                showSMSInfo(cvObj);
            }

            rowView.findViewById(R.id.ll_attachment).setVisibility(View.VISIBLE);
            boolean isImageOrVideoFile = StreamHandler.getInstance().isImageOrVideoFile(jsonObj);

            TextView tv_download = null, tv_progress_percent;
            ProgressBar progress_attachemnt;
            ImageView iv_attachment, iv_video_btn = null;


            // Each branch looks up its own progress views, so the helpers below receive the pair
            // that matches the layout. tv_download and iv_video_btn exist only in the picture
            // layout and stay null for files.
            if (!isImageOrVideoFile) {

                rowView.findViewById(R.id.ll_attachment_file).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.ll_picture_video_attachment).setVisibility(View.GONE);

                tv_progress_percent = (TextView) rowView.findViewById(R.id.tv_file_progress_percent);
                tv_progress_percent.setVisibility(View.GONE);

                progress_attachemnt = (ProgressBar) rowView.findViewById(R.id.pb_file_attachment);
                progress_attachemnt.setVisibility(View.GONE);

                iv_attachment = (ImageView) rowView.findViewById(R.id.iv_file);

                String filesize = "";
                if (jsonObj.has("filesize")) {
                    filesize = jsonObj.getString("filesize");
                }

                String fileName = "";
                if (jsonObj.has("filename")) {
                    fileName = jsonObj.getString("filename");
                }

                TextView tv_file_name_non_image = (TextView) rowView.findViewById(R.id.tv_file_name_non_image);
                if (jsonObj.has("title") && jsonObj.getString("title").length() != 0) {
                    tv_file_name_non_image.setText(jsonObj.getString("title"));
                } else {
                    tv_file_name_non_image.setText(fileName);
                }

                TextView tv_size_non_image = (TextView) rowView.findViewById(R.id.tv_size_non_image);
                // filesize stays empty when the JSON lacks it, and getFileSize then receives the
                // empty string.
                tv_size_non_image.setText(SBHelper.getInstance().getFileSize(filesize));
            } else {
                rowView.findViewById(R.id.ll_attachment_file).setVisibility(View.GONE);
                rowView.findViewById(R.id.ll_picture_video_attachment).setVisibility(View.VISIBLE);

                tv_download = (TextView) rowView.findViewById(R.id.tv_download);
                tv_download.setVisibility(View.GONE);

                tv_progress_percent = (TextView) rowView.findViewById(R.id.tv_progress_percent);
                tv_progress_percent.setVisibility(View.GONE);

                progress_attachemnt = (ProgressBar) rowView.findViewById(R.id.progress_attachemnt);
                progress_attachemnt.setVisibility(View.GONE);

                iv_video_btn = (ImageView) rowView.findViewById(R.id.iv_video_btn);
                iv_video_btn.setVisibility(View.GONE);

                iv_attachment = (ImageView) rowView.findViewById(R.id.iv_attachment);

                // The count badge is hidden here and shown again by onAttachmentCompleted for
                // messages with more than one item.
                rowView.findViewById(R.id.tv_images_or_videos_count).setVisibility(View.GONE);
                rowView.findViewById(R.id.v_images_or_videos_count).setVisibility(View.GONE);
            }
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);

                try {
                    String role = cvObj.getAsString("role").trim();
                    String fromUser = cvObj.getAsString("fromuser").trim();
                    showBroadCastImage(role, fromUser);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showAttachments] Exception in broadcast image display " + ex);
                }
            }

            String caption = "";
            if (jsonObj.has("caption")) {
                caption = jsonObj.getString("caption");
            }
            String title = "";
            if (jsonObj.has("title")) {
                title = jsonObj.getString("title");
            }

            TextView caption_text_Object = (TextView) rowView.findViewById(R.id.tv_caption);
            TextView title_text_Object = (TextView) rowView.findViewById(R.id.tv_title);
            if (!caption.isEmpty()) {
                setSpannableText(caption, caption_text_Object);
                // Only the caption gets the edited marker; the title is hidden on this row.
                setEditedSpanText(cvObj,caption_text_Object);
                caption_text_Object.setVisibility(View.VISIBLE);
            } else {
                caption_text_Object.setVisibility(View.GONE);
            }
            title_text_Object.setVisibility(View.GONE);

            boolean completed = false;
            // A multi-attachment's state comes from the whole array through StreamHandler. A
            // single attachment reads its completed and error flags, which default to false when
            // absent.
            if (isMultiAttachment) {
                completed = StreamHandler.getInstance().getCompleteStatusForMultiAttachment(msg);
            } else {
                if (jsonObj.has("completed")) {
                    completed = jsonObj.getBoolean("completed");
                }
            }
            boolean bIsUpload = false;
            if (jsonObj.has("upload")) {
                bIsUpload = jsonObj.getBoolean("upload");
            }
            // Keeps the original upload flag. bIsUpload is cleared below once a server id exists,
            // but the completion check still accepts an uploaded file without a local copy.
            boolean bIsUploadFile = bIsUpload;

            boolean bIsError = false;
            if (isMultiAttachment) {
                bIsError = StreamHandler.getInstance().getErrorStatusForMultiAttachment(msg);
            } else {
                if (jsonObj.has("error")) {
                    bIsError = jsonObj.getBoolean("error");
                }
            }


            String strSMsgID = cvObj.getAsString("smsgid");

            // A non-empty smsgid moves the row from the upload path to the download path for the
            // transfer helpers below.
            if (bIsUpload && !strSMsgID.isEmpty()) {
                bIsUpload = false;
            }

            APPMediator.getInstance().renameifRequied(jsonObj);

            if (!isImageOrVideoFile) {

                // Icon from format when present, else from extension. A JSON with neither throws
                // into the outer catch before any state handling.
                if (jsonObj.has("format")) {
                    iv_attachment.setBackgroundResource(SBHelper.getInstance().getGeneratedResourceId(jsonObj.getString("format")));
                } else {
                    iv_attachment.setBackgroundResource(SBHelper.getInstance().getGeneratedResourceId(jsonObj.getString("extension")));
                }
            }

            // Local path the attachment would have; fileExists checks whether that file is on
            // disk.
            String fileName = StreamHandler.getInstance().isAttachmentExist(msg, cvObj.getAsString("smsgid"), false);
            boolean fileExists = WSUtil.isFileExist(fileName);

            // Decision: completed together with a present file or an original upload shows the
            // finished attachment. Completed with neither, or present but not completed, leaves
            // the row as bound so far. Neither completed nor present goes to the error or transfer
            // handling.
            if (completed || fileExists) {
                if (completed && (fileExists || bIsUploadFile)) {
                    onAttachmentCompleted(cvObj, jsonObj, msg, strSMsgID, isMultiAttachment, isImageOrVideoFile, iv_attachment, iv_video_btn, "groupchat_attachment", fileName);
                }
            } else {
                // Clears any thumbnail left on this view from an earlier binding.
                iv_attachment.setImageBitmap(null);
                if (bIsError) {
                    onErrorAttachment(cvObj, jsonObj, msg, strSMsgID, "groupchat_attachment", bIsUpload, isMultiAttachment, tv_download);
                } else {
                    checkAndDownloadAttachments(cvObj, jsonObj, msg, strSMsgID, "groupchat_attachment", bIsUpload, isMultiAttachment, isImageOrVideoFile, tv_download, iv_attachment, progress_attachemnt, tv_progress_percent);
                }
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showAttachments :: " + ex);
        }
    }

    /**
     * Starts or resumes the transfer without asking when the row is an upload, when
     * canPerformThisAction allows it, or when the user already tapped download on this view for
     * this smsgid. Otherwise it shows the download button with the size. Both button views get a
     * StreamChatClickListener carrying the full row state, which leads to handleStreamItemClick.
     */
    private void checkAndDownloadAttachments(final ContentValues cvObj, final JSONObject jsonObj, final String strMsg, final String strSMsgID, final String strOperationType, final boolean bIsUpload, final boolean isMultiAttachment, final boolean isImageOrVideoFile, final TextView tv_download, final ImageView iv_attachment, final ProgressBar progress_attachemnt, final TextView tv_progress_percent) {
        try {

            boolean isMultiAttachForManageMedia = StreamHandler.getInstance().isMultiAttachForManageMedia(strMsg);
            boolean canPerformThisAction = MediaDownloadHandler.getInstance().canPerformThisAction(jsonObj,isImageOrVideoFile,isMultiAttachForManageMedia);
            // The attachment background is shown in both branches.
            rowView.findViewById(R.id.ll_attach_bg).setVisibility(View.VISIBLE);
            final LinearLayout ll_attach_download = (LinearLayout) rowView.findViewById(R.id.ll_attach_download);
            final ImageView iv_file_down_load = (ImageView) rowView.findViewById(R.id.iv_file_down_load);

            WSLog.writeInfoLog(TAG, "checkAndDownloadAttachments canPerformThisAction : " + canPerformThisAction + " :: tag : " + ll_attach_download.getTag());

            // && binds tighter than ||, so the tag test needs both its null check and the equals
            // match. A tag from another message leaves the button visible.
            if (bIsUpload || (canPerformThisAction || ll_attach_download.getTag() != null && ll_attach_download.getTag().toString().equalsIgnoreCase(strSMsgID))) {
                ll_attach_download.setVisibility(View.GONE);
                iv_file_down_load.setVisibility(View.GONE);
                onAttachmentNotCompleted(cvObj, jsonObj, strMsg, strSMsgID, strOperationType, bIsUpload, isMultiAttachment, isImageOrVideoFile, tv_download, iv_attachment, progress_attachemnt, tv_progress_percent);
            } else {
                ll_attach_download.setVisibility(View.VISIBLE);
                iv_file_down_load.setVisibility(View.VISIBLE);
                showAttachmentSize(strMsg);
            }

            // Wired in both branches, so each bind replaces the listener with one carrying this
            // row's values.
            StreamChatClickListener downloadClickListener = new StreamChatClickListener(this, ll_attach_download, iv_file_down_load, strSMsgID,
                    cvObj, jsonObj, strMsg, strOperationType, bIsUpload, isMultiAttachment, isImageOrVideoFile,
                    tv_download, iv_attachment, progress_attachemnt, tv_progress_percent);
            ll_attach_download.setOnClickListener(downloadClickListener);
            iv_file_down_load.setOnClickListener(downloadClickListener);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[checkAndDownloadAttachments] Exception : " + ex);
        }
    }

    /**
     * Tap on the download button or its icon of an attachment row (see StreamChatClickListener,
     * which captures the row state when the row is bound): hides both, remembers the smsgid in the
     * button's tag, then starts the transfer.
     */
    public static void handleStreamItemClick(StreamChat chat, LinearLayout ll_attach_download, ImageView iv_file_down_load, String strSMsgID,
                                             ContentValues cvObj, JSONObject jsonObj, String strMsg, String strOperationType,
                                             boolean bIsUpload, boolean isMultiAttachment, boolean isImageOrVideoFile,
                                             TextView tv_download, ImageView iv_attachment, ProgressBar progress_attachemnt,
                                             TextView tv_progress_percent, View clickedView) {
        try {
            ll_attach_download.setVisibility(View.GONE);
            iv_file_down_load.setVisibility(View.GONE);
            // The tag stores the tapped smsgid on the view, so checkAndDownloadAttachments resumes
            // the transfer when the same message is bound to it again, instead of showing the
            // button.
            ll_attach_download.setTag(strSMsgID);
            chat.onAttachmentNotCompleted(cvObj, jsonObj, strMsg, strSMsgID, strOperationType, bIsUpload, isMultiAttachment, isImageOrVideoFile, tv_download, iv_attachment, progress_attachemnt, tv_progress_percent);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[handleStreamItemClick] Exception : " + ex);
        }
    }

    /**
     * The size text for the whole message, multi-attachments included, comes from
     * StreamHandler.getAttachmentSize.
     */
    private void showAttachmentSize(String strMsg) {
        try {
            TextView tv_attach_size = (TextView) rowView.findViewById(R.id.tv_attach_size);
            tv_attach_size.setText(StreamHandler.getInstance().getAttachmentSize(strMsg));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showAttachmentSize] Exception : " + ex);
        }
    }

    /**
     * Offers a retry for failed downloads; uploads return with nothing shown. A tap queues a new
     * download only for the attachment, or the array entries, that MediaDownloadHandler is not
     * already tracking, and calls updateUI only when something was queued.
     */
    private void onErrorAttachment(final ContentValues cvObj, final JSONObject jsonObj, final String strMsg, final String strSMsgID, final String strOperationType, final boolean bIsUpload, final boolean isMultiAttachment, final TextView tv_download) {
        if (bIsUpload) {
            return;
        }

        try {
            tv_download.setVisibility(View.VISIBLE);
            tv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    try {
                        if (!isMultiAttachment) {
                            if (!MediaDownloadHandler.getInstance().isExist(strSMsgID)) {
                                MediaDownloadHandler.getInstance().downloadImage(strMsg, ((ChatOptionsActivity) context).getWindowId(), strOperationType, strSMsgID);
                                if (listener != null)
                                    listener.updateUI();
                            }
                        } else {
                            boolean isChange = false;

                            JSONArray multiAttachmentArray = new JSONArray(strMsg);

                            for (int k = 0; k < multiAttachmentArray.length(); k++) {
                                JSONObject jsonObject = multiAttachmentArray.getJSONObject(k);
                                // Multi-attachment entries are keyed as smsgid, underscore, index,
                                // for example 77_0 and 77_1. onAttachmentNotCompleted and
                                // updateProgressTimer use the same keys, so all three must change
                                // together.
                                String groupId = strSMsgID + "_" + k;

                                if (!MediaDownloadHandler.getInstance().isExist(groupId)) {
                                    MediaDownloadHandler.getInstance().downloadImage(jsonObject.toString(), ((ChatOptionsActivity) context).getWindowId(), strOperationType, groupId);
                                    isChange = true;
                                }
                            }

                            if (isChange) {
                                if (listener != null) {
                                    listener.updateUI();
                                }
                            }
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onErrorAttachment 11 :: " + e);
                    }
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onErrorAttachment :: " + ex);
        }
    }

    /**
     * Shows the transfer in progress and makes sure it is running. It starts the progress timer,
     * queues the upload or download for any part not yet tracked, and shows the current
     * percentage. Uploads are keyed by the row's cid and downloads by smsgid, each with an
     * underscore-and-index suffix per array entry.
     */
    public void onAttachmentNotCompleted(final ContentValues cvObj, final JSONObject jsonObj, final String strMsg, final String strSMsgID, final String strOperationType, final boolean bIsUpload, final boolean isMultiAttachment, final boolean isImageOrVideoFile, final TextView tv_download, final ImageView iv_attachment, final ProgressBar progress_attachemnt, final TextView tv_progress_percent) {
        try {
            rowView.findViewById(R.id.ll_attach_download).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_attach_bg).setVisibility(View.VISIBLE);

            int percentage = 0;

            // Started before the work below, so later ticks still arrive even if this method
            // throws further down.
            startTimerForAttachmentProgress();

            WSLog.writeInfoLog(TAG, "onAttachmentNotCompleted ::: " + bIsUpload + " : isImageOrVideo : " + isImageOrVideoFile);
            if (bIsUpload) {

                // Image and video uploads show their source from url right away.
                if (isImageOrVideoFile) {
                    String url = jsonObj.getString("url");
                    if (iv_attachment != null) {
                        Glide.with(context).asBitmap().load(url)
                                .centerCrop()
                                .into(iv_attachment);
                    }
                }

                String clientID = cvObj.getAsString("cid");
                // An empty cid skips upload handling and leaves the percentage at 0.
                if (!clientID.isEmpty()) {
                    if (!isMultiAttachment) {
                        if (!MediaUploadHandler.getInstance().isExist(clientID)) {
                            JSONObject uploadJsonObj = new JSONObject(strMsg);
                            MediaUploadHandler.getInstance().uploadAttachment(uploadJsonObj.toString());
                        }

                        // Read after the possible start, so a just-queued upload reports whatever
                        // MediaUploadHandler holds for it.
                        percentage = MediaUploadHandler.getInstance().getUploadPercentage(clientID);
                    } else {
                        JSONArray uploadResultArray = new JSONArray(strMsg);
                        int total_percent = 0;
                        // Completed entries count 100 and the others their current percentage,
                        // averaged by integer division. For example, 100, 40 and 20 over three
                        // entries give 53.
                        for (int i = 0; i < uploadResultArray.length(); i++) {
                            JSONObject jSONObject = uploadResultArray.getJSONObject(i);
                            if (jSONObject.has("completed") && jSONObject.getBoolean("completed")) {
                                total_percent = total_percent + 100;
                            } else {
                                String groupId = clientID + "_" + i;
                                if (!MediaUploadHandler.getInstance().isExist(groupId)) {
                                    MediaUploadHandler.getInstance().uploadAttachment(jSONObject.toString());
                                }
                                total_percent = total_percent + MediaUploadHandler.getInstance().getUploadPercentage(groupId);
                            }

                        }
                        // Avoids dividing by zero for an empty array; the percentage stays 0.
                        if (uploadResultArray.length() == 0) {
                            percentage = 0;
                        } else {
                            percentage = total_percent / uploadResultArray.length();
                        }
                    }
                }
            } else {

                WSLog.writeInfoLog(TAG, "onAttachmentNotCompleted isMultiAttachment ::: " + isMultiAttachment);
                if (!isMultiAttachment) {
                    boolean rtest = MediaDownloadHandler.getInstance().isExist(strSMsgID);
                    WSLog.writeInfoLog(TAG, "onAttachmentNotCompleted isExist ::: " + rtest);
                    if (!rtest) {
                        MediaDownloadHandler.getInstance().downloadImage(strMsg, ((ChatOptionsActivity) context).getWindowId(), strOperationType, strSMsgID);
                    }
                    percentage = MediaDownloadHandler.getInstance().getDownloadPercentage(strSMsgID);
                } else {
                    // Same averaging as the upload branch, keyed by smsgid. The average is
                    // recomputed on each pass, so the value after the last entry is the one shown.
                    JSONArray downloadResultArray = new JSONArray(strMsg);
                    int total_percent = 0;
                    for (int i = 0; i < downloadResultArray.length(); i++) {
                        JSONObject jSONObject = downloadResultArray.getJSONObject(i);
                        if (jSONObject.has("completed") && jSONObject.getBoolean("completed")) {
                            total_percent = total_percent + 100;
                        } else {
                            String groupId = strSMsgID + "_" + i;
                            if (!MediaDownloadHandler.getInstance().isExist(groupId)) {
                                MediaDownloadHandler.getInstance().downloadImage(jSONObject.toString(), ((ChatOptionsActivity) context).getWindowId(), strOperationType, groupId);
                            }
                            total_percent = total_percent + MediaDownloadHandler.getInstance().getDownloadPercentage(groupId);
                        }

                        if (downloadResultArray.length() == 0) {
                            percentage = 0;
                        } else {
                            percentage = total_percent / downloadResultArray.length();
                        }
                    }
                }
            }

            // Either progress view may be null. The transfers above are queued whatever the views
            // are.
            if (tv_progress_percent != null) {
                tv_progress_percent.setVisibility(View.VISIBLE);
                tv_progress_percent.setText(percentage + "%");
            }

            if (progress_attachemnt != null) {
                progress_attachemnt.setVisibility(View.VISIBLE);
                progress_attachemnt.setProgress(percentage);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onAttachmentNotCompleted] Exception " + ex);
        }
    }





    /**
     * Shows a finished attachment. Images and videos load from url when the JSON has one, else
     * from the local path, with a "+N" badge for extra items or a play icon for a single video.
     * Taps are wired only when smsgid is set: media open LocalPreviewActivity, and files open
     * SBPreviewActivity with a path rebuilt from the JSON.
     */
    private void onAttachmentCompleted(final ContentValues cvObj, final JSONObject jsonObj, final String strMsg, final String strSMsgID, final boolean isMultiAttachment, final boolean isImageOrVideoFile, final ImageView iv_attachment, ImageView iv_video_btn, final String strOperationType, final String FILE_REAL_PATH) {
        try {
            rowView.findViewById(R.id.ll_attach_download).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_attach_bg).setVisibility(View.VISIBLE);


            if (isImageOrVideoFile) {
                // FILE_REAL_PATH is the fallback source when the JSON has no url.
                String url = FILE_REAL_PATH;
                if (jsonObj.has("url")) {
                    url = jsonObj.getString("url");
                }

                if (iv_attachment != null) {
                    Glide.with(context).asBitmap().load(url)
                            .centerCrop()
                            .into(iv_attachment);
                }

                // Example: four items give the badge +3; a single item never shows a count.
                int viewCount = StreamHandler.getInstance().getSizeFromMultiAttachment(strMsg);
                if (viewCount > 1) {
                    rowView.findViewById(R.id.v_images_or_videos_count).setVisibility(View.VISIBLE);
                    TextView tv_images_or_videos_count = (TextView) rowView.findViewById(R.id.tv_images_or_videos_count);
                    tv_images_or_videos_count.setVisibility(View.VISIBLE);
                    tv_images_or_videos_count.setText("+" + (viewCount - 1));
                } else {
                    // iv_video_btn is non-null only on the picture layout, and this branch runs
                    // only for that layout.
                    if (jsonObj.has("mediatype") && jsonObj.getString("mediatype").equalsIgnoreCase("video")) {
                        iv_video_btn.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (!strSMsgID.isEmpty()) {
                if (isImageOrVideoFile) {

                    iv_attachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            try {
                                // The preview receives the whole message string, so it sees every
                                // item of a multi-attachment.
                                Intent intent = new Intent(context, LocalPreviewActivity.class);
                                intent.putExtra("MESSAGE", strMsg);

                                WSLog.writeInfoLog(TAG, "bIsComments " + bIsComments);
                                // Comment rows pass shareid as NAME when it is set and not 0, else
                                // commentvia. Stream rows pass the window id.
                                if (bIsComments) {
                                    String dynamicStream = cvObj.getAsString("commentvia");
                                    if (cvObj.containsKey("shareid")) {
                                        String shareId = cvObj.getAsString("shareid");
                                        if (shareId != null && !shareId.isEmpty() && !shareId.equalsIgnoreCase("0")) {
                                            dynamicStream = shareId;
                                        }
                                    }
                                    intent.putExtra("NAME", dynamicStream);
                                    intent.putExtra("NOTIFYID", strSMsgID);
                                    intent.putExtra("IS_COMMENT", true);
                                } else {
                                    intent.putExtra("NAME", ((ChatOptionsActivity) context).getWindowId());
                                    intent.putExtra("NOTIFYID", strSMsgID);
                                    intent.putExtra("IS_COMMENT", false);
                                }
                                context.startActivity(intent);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "Exception in onAttachmentCompleted 11 :: " + e);
                            }
                        }
                    });
                } else {
                    rowView.findViewById(R.id.ll_file).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            try {
                                String fileName = "";
                                if (jsonObj.has("filename")) {
                                    fileName = jsonObj.getString("filename");
                                }
                                // Rebuilt path: the app's external directory, SB_UCC_FOLDER and
                                // Media/, then the name without extension, the smsgid, a dot and
                                // the format, extension or derived extension. For example, smsgid
                                // 9 with format pdf ends the path in 9.pdf.
                                String path = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/";
                                String NOTIFYID = strSMsgID;
                                String FILE_REAL_PATH = "";

                                if (jsonObj.has("smsgid")) {
                                    String strFilePath = "";
                                    if (jsonObj.has("format")) {
                                        strFilePath = jsonObj.getString("smsgid") + "." + jsonObj.getString("format");
                                    } else if (jsonObj.has("extension")) {
                                        strFilePath = jsonObj.getString("smsgid") + "." + jsonObj.getString("extension");
                                    } else {
                                        String formatfile = SBHelper.getInstance().getStreamFileExtension(jsonObj.getString("filename"));
                                        strFilePath = jsonObj.getString("smsgid") + "." + formatfile;
                                    }
                                    // The JSON's smsgid replaces the row's as NOTIFYID when
                                    // present.
                                    NOTIFYID = jsonObj.getString("smsgid");
                                    String name = APPMediator.getInstance().getFileNameWithoutExt(fileName);
                                    FILE_REAL_PATH = path + name + strFilePath;
                                }
                                String strFileReal = "";
                                // A url in the JSON takes precedence over the rebuilt local path.
                                if (jsonObj.has("url")) {
                                    strFileReal = jsonObj.getString("url");
                                } else {
                                    strFileReal = FILE_REAL_PATH;
                                }

                                Intent intent = new Intent(context, SBPreviewActivity.class);
                                intent.putExtra("NAME", ((ChatOptionsActivity) context).getWindowId());
                                intent.putExtra("MESSAGE", jsonObj.toString());
                                intent.putExtra("NOTIFYID", NOTIFYID);
                                intent.putExtra("ISDOWNLOAD_REQ_SENT", false);
                                intent.putExtra("FILENAME", fileName);
                                intent.putExtra("REFERENCE_FILENAME", fileName);
                                intent.putExtra("IS_REQ_GROUP_CHAT_ATTACHMENT", true);
                                intent.putExtra("FILE_REAL_PATH", strFileReal);
                                intent.putExtra("bIsStreams", true);
                                intent.putExtra("OperationType", strOperationType);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "Exception in onAttachmentCompleted 12 :: " + e);
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onAttachmentCompleted :: " + ex);
        }
    }


    /**
     * Binds a live-stream row: title, sender and time, then a loading state that remains until the
     * message has an smsgid. With one, type 0 rows get a start button. Other rows get a join
     * button only while NodeProxyHandler reports the stream running; otherwise they get a no-live
     * text.
     */
    public void showLiveStream(final ContentValues cvObj, boolean bIsFromComments) {
        try {

            String strMsg = cvObj.getAsString("msg");

            setReshareText(cvObj);

            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.ll_live_stream_view).setVisibility(View.VISIBLE);


            // A msg that is not JSON throws here, and the catch leaves only the reshare line and
            // the visible sections set.
            JSONObject jsonObj = new JSONObject(strMsg);
            TextView tv_live_stream_title = (TextView) rowView.findViewById(R.id.chatmessage);

            if (jsonObj.has("title")) {
                tv_live_stream_title.setVisibility(View.VISIBLE);
                String strTitle = jsonObj.getString("title");
                tv_live_stream_title.setText(strTitle);
            } else {
                tv_live_stream_title.setVisibility(View.GONE);
            }



            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));


            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }
            // The loading state is shown first and kept as it is when smsgid is empty.
            rowView.findViewById(R.id.live_stream_actions).setVisibility(View.GONE);
            rowView.findViewById(R.id.rl_live_stream_view).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);

            String strSMSGID = cvObj.getAsString("smsgid");
            // Without a server id the row gets no click handler.
            if (strSMSGID.isEmpty()) {
                return;
            }

            rowView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
            rowView.findViewById(R.id.rl_live_stream_view).setVisibility(View.GONE);
            rowView.findViewById(R.id.live_stream_actions).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.rl_live_stream_view).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.stream_tv_live_or_join).setVisibility(View.GONE);
            rowView.findViewById(R.id.stream_tv_live_text).setVisibility(View.GONE);
            rowView.findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.GONE);
            rowView.findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.GONE);


            TextView tv_live_or_join = (TextView) rowView.findViewById(R.id.stream_tv_live_or_join);
            if (cvObj.getAsInteger("type") == 0) {//for loogedin user
                tv_live_or_join.setText("Start Live Stream");
                rowView.findViewById(R.id.stream_tv_live_or_join).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.VISIBLE);
            } else {
                tv_live_or_join.setText("Join Live Stream");
                // Joining is offered only while the stream runs. Otherwise the no-live text shows
                // and the button stays hidden.
                if (NodeProxyHandler.getInstance().isLiveStreamRunning(strSMSGID)) {
                    rowView.findViewById(R.id.stream_tv_live_text).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.stream_tv_live_or_join).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.VISIBLE);
                } else {
                    rowView.findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.VISIBLE);
                }
            }


            final ImageView iv_start_or_join_livestream = (ImageView) rowView.findViewById(R.id.iv_start_or_join_livestream);
            iv_start_or_join_livestream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    try {

                        // The network is checked before any start or join.
                        if (!APPMediator.getInstance().isNetworkAvailable()) {
                            Toast.makeText(context, "Please make sure your device is connected to internet and try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // On the comments screen the activity starts or joins directly. Elsewhere
                        // the tap opens CommentsActivity for this message, after refusing while a
                        // native call is active.
                        if (bIsComments) {
                            ((ChatOptionsActivity) context).startOrJoinToLiveStream(true);
                        } else {

                            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                                try {
                                    String msg = WorldSmartAlerts.ALERTDIALOG_LIVESTREAM_WHILE_YOU_ARE_IN_NATIVE_CALL;
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    WSLog.writeErrLog(TAG, "[startOrJoinToLiveStream] Exception  : " + ex);
                                }
                                return;
                            }


                            ArrayList<ContentValues> conversations = new ArrayList<ContentValues>();
                            conversations.add(cvObj);
                            Intent intent = new Intent(context, CommentsActivity.class);
                            intent.putParcelableArrayListExtra("contentvalues", conversations);
                            // autostart is true here, unlike the details span, which sends false.
                            // tname and direct come from this binder and the activity.
                            intent.putExtra("autostart", true);
                            intent.putExtra("tname", strTeamName);
                            intent.putExtra("sid", cvObj.getAsString("sid"));
                            intent.putExtra("direct", ((ChatOptionsActivity) context).isDirect());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);

                        }

                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[showLiveStream] 0 Exception : " + ex);
                    }
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showLiveStream] Exception : " + ex);
        }
    }


    /**
     * Binds a finished live-stream recording. The play button opens LiveStreamRecordActivity with
     * this row as a one-element list. There is no not-sent state, and the time is always shown.
     */
    public void showLiveStreamRecording(final ContentValues cvObj) {
        try {
            String strMsg = cvObj.getAsString("msg");

            setReshareText(cvObj);

            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.ll_live_stream_play_view).setVisibility(View.VISIBLE);


            JSONObject jsonObj = new JSONObject(strMsg);
            TextView tv_live_stream_title = (TextView) rowView.findViewById(R.id.chatmessage);

            if (jsonObj.has("title")) {
                tv_live_stream_title.setVisibility(View.VISIBLE);
                String strTitle = jsonObj.getString("title");
                tv_live_stream_title.setText(strTitle);
            } else {
                tv_live_stream_title.setVisibility(View.GONE);
            }

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            setDisplayName(cvObj, name_or_phone_txtview);

            // Overwrites the label that setDisplayName just set; that call is kept for the avatar
            // it loads. The text reads "<name> was live.", with "was live." passed to
            // makeSubTextGray.
            String fromUser = cvObj.getAsString("fromuser");
            String username = ContactsHandler.getInstance().getDisplayName(fromUser);
            String text = username + " was live.";
            String clickableText = "was live.";

            name_or_phone_txtview.setText(UCCHelper.getInstance().makeSubTextGray(context, text, clickableText));


            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            timestamp_text_Object.setVisibility(View.VISIBLE);
            timestamp_text_Object.setText(time);

            ImageView play_button = (ImageView) rowView.findViewById(R.id.iv_play_button);
            play_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    try {
                        ArrayList<ContentValues> conversations = new ArrayList<ContentValues>();
                        conversations.add(cvObj);
                        Intent intent = new Intent(context, LiveStreamRecordActivity.class);
                        intent.putParcelableArrayListExtra("contentvalues", conversations);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[showLiveStreamRecording] 0 Exception : " + ex);
                    }
                }
            });

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showLiveStreamRecording] Exception : " + ex);
        }
    }

    /**
     * Binds a shared contact card from the JSON in msg, which must hold contact_name. The add
     * button is hidden on type 0 rows and otherwise saves the card through the system insert
     * screen.
     */
    public void showContact(final ContentValues cvObj) {
        try {
            setReshareText(cvObj);

            WSLog.writeInfoLog(TAG, "showContact :::: " + cvObj);

            String msg = cvObj.getAsString("msg");
            final JSONObject jsonObj = new JSONObject(msg);

            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_share_contact).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.ll_contact_add_share).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.chatmessage).setVisibility(View.GONE);

            // The add button is shown only on rows whose type is not 0.
            if(cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.ll_add_contact).setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.ll_add_contact).setVisibility(View.VISIBLE);
            }

            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));

            TextView contact_status_text_Object = (TextView) rowView.findViewById(R.id.tv_contact_name);
            LinearLayout ll_add_contact = (LinearLayout) rowView.findViewById(R.id.ll_add_contact);

            ImageView img_conatct = (ImageView) rowView.findViewById(R.id.img_conatct);


            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
                try {
                    String role = cvObj.getAsString("role").trim();
                    String fromUser = cvObj.getAsString("fromuser").trim();
                    showBroadCastImage(role, fromUser);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showContact] Exception in broadcast image display " + ex);
                }
            }

            contact_status_text_Object.setText(jsonObj.getString("contact_name"));
            // Uses the default avatar only; no picture is read from the card.
            img_conatct.setImageBitmap(imageLoader.defaultUserBitmapImage);

            ll_add_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    try {
                        saveContact(cvObj);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in add or replace : " + e);
                    }
                }
            });

            ((LinearLayout) rowView.findViewById(R.id.ll_contact)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    try {
                        showContactPreview(cvObj);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in add or replace : " + e);
                    }
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showContact :: " + ex);
        }
    }

    /**
     * Opens the system contact insert screen filled in with contact_name and one data row for each
     * phone or email key present. Absent keys add nothing, and a card with none still opens with
     * just the name.
     */
    private void saveContact(ContentValues cvObj)
    {
        try {
            String msg = cvObj.getAsString("msg");
            JSONObject jsonObj = new JSONObject(msg);
            ArrayList<ContentValues> contactList = new ArrayList<ContentValues>();


            // An ACTION_INSERT intent for the contacts type, so the user confirms the new contact
            // in the contacts app.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            if(jsonObj.has("phone_work")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsonObj.getString("phone_work"));
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                contactList.add(contact);
            }


            if(jsonObj.has("phone_main")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsonObj.getString("phone_main"));
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                contactList.add(contact);
            }


            if(jsonObj.has("phone_home")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsonObj.getString("phone_home"));
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                contactList.add(contact);
            }



            if(jsonObj.has("phone_mobile")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsonObj.getString("phone_mobile"));
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                contactList.add(contact);
            }



            // The app's own contact card sends the 'other' number as "contact_other".
            if(jsonObj.has("phone_other") || jsonObj.has("contact_other")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                // phone_other takes precedence when present; otherwise contact_other is used.
                contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, jsonObj.optString("phone_other", jsonObj.optString("contact_other")));
                contact.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                contactList.add(contact);
            }



            if(jsonObj.has("email_home")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Email.DATA, jsonObj.getString("email_home"));
                contact.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                contactList.add(contact);
            }

            if(jsonObj.has("email_work")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Email.DATA, jsonObj.getString("email_work"));
                contact.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                contactList.add(contact);
            }

            if(jsonObj.has("email_other")) {
                ContentValues contact = new ContentValues();
                contact.put(ContactsContract.CommonDataKinds.Email.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                contact.put(ContactsContract.CommonDataKinds.Email.DATA, jsonObj.getString("email_other"));
                contact.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                contactList.add(contact);
            }

            // getString throws when contact_name is missing, and the catch then skips the insert
            // screen.
            intent.putExtra(ContactsContract.Intents.Insert.NAME,jsonObj.getString("contact_name"));
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,contactList);


            context.startActivity(intent);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[saveContact] Exception 22 : " + ex);
        }
    }

    private void showContactPreview(ContentValues cvObj) {
        try {
            WSLog.writeInfoLog(TAG, "showContactPreview :: " + cvObj);
            String msg = cvObj.getAsString("msg");
            JSONObject jsonObj = new JSONObject(msg);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showContactPreview] Exception : " + ex);
        }
    }


    /**
     * Binds a shared location. A map image cached as Media/<smsgid>.png is shown, and a tap opens
     * a geo: URI. If the file is missing or cannot be decoded, the image is cleared and
     * StreamHandler.downloadLocation is asked to fetch it.
     */
    public void showLocation(final ContentValues cvObj) {
        try {
            setReshareText(cvObj);

            String msg = cvObj.getAsString("msg");
            final JSONObject jsonObj = new JSONObject(msg);
            int type = cvObj.getAsInteger("type");
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.ll_location).setVisibility(View.VISIBLE);

            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));


            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);

            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);
                timestamp_text_Object.setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
                try {
                    String role = cvObj.getAsString("role").trim();
                    String fromUser = cvObj.getAsString("fromuser").trim();
                    showBroadCastImage(role, fromUser);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[showLocation] Exception in broadcast image display " + ex + " cvObj " + cvObj);
                }
            }

            TextView tv_caption = (TextView) rowView.findViewById(R.id.tv_caption);
            tv_caption.setVisibility(View.GONE);

            final ImageView iv_staticmap = (ImageView) rowView.findViewById(R.id.iv_location);

            if (bIsPinned) {
                cvObj.put("isPinned", true);
            }

            // The cached map's file name is the smsgid with .png, under Media/.
            String path = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/" + cvObj.getAsString("smsgid") + ".png";
            WSLog.writeInfoLog(TAG, "showLocation called and filePath = " + path);
            Bitmap decodedBmp = null;
            File fileExist = new File(path);
            if (fileExist.exists()) {
                decodedBmp = BitmapFactory.decodeFile(path);
            }

            // decodeFile returns null for unreadable data, so a corrupt cache file takes the
            // download branch like a missing one.
            if (decodedBmp != null) {
                iv_staticmap.setImageBitmap(decodedBmp);
                iv_staticmap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        try {

                            String fromUser = cvObj.getAsString("fromuser");
                            String strUserName = ContactsHandler.getInstance().getDisplayName(fromUser);

                            // Example: latitude 12.5, longitude 77.1 and sender X give
                            // geo:12.5,77.1?q=12.5%2C77.1(X)&z=16. Uri.encode escapes the comma
                            // but keeps the parentheses.
                            String locationGeoString = "geo:" + jsonObj.getDouble("lattitude") + "," + jsonObj.getDouble("langittude");
                            String locationGeoStringlabel = jsonObj.getDouble("lattitude") + "," + jsonObj.getDouble("langittude") + "(" + strUserName + ")";
                            Uri gmmIntentUri = Uri
                                    .parse(locationGeoString + "?q=" + Uri.encode(locationGeoStringlabel) + "&z=16");
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            context.startActivity(mapIntent);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in onClick static map : " + ex);
                        }

                    }
                });
            } else {
                WSLog.writeInfoLog(TAG, "showLocation ---------------------- "+ cvObj);
                // Clears any map left on this view from an earlier binding before the download is
                // requested.
                iv_staticmap.setImageBitmap(null);
                StreamHandler.getInstance().downloadLocation(cvObj);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showLocation :: " + ex);
        }
    }

    /**
     * Binds a connect-session row: the text from msg, with the mode taken from mediatype when msg
     * is JSON, a "Connect Session Details" link, and a join button shown only while the session is
     * active and the sender is someone else.
     */
    public void showConnectMeCall(final ContentValues cvObj) {
        try {

            rowView.findViewById(R.id.ll_connectme).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.tv_connectme_join_button).setVisibility(View.GONE);

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            setDisplayName(cvObj, (TextView) rowView.findViewById(R.id.tv_send_recieve_rname));
            if (rowView.findViewById(R.id.notsent_status_img) != null) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
            }

            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);


            if (cvObj.getAsInteger("sent_status") == 0 && cvObj.getAsInteger("type") == 0) {
                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.VISIBLE);

                timestamp_text_Object.setVisibility(View.GONE);
            } else {

                rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);
                timestamp_text_Object.setVisibility(View.VISIBLE);
                timestamp_text_Object.setText(time);
            }

            TextView tv_connectme_text = (TextView) rowView.findViewById(R.id.tv_connectme_text);

            // JSON msg shows "Created Connect Session" and the mode text for its mediatype; plain
            // msg is shown as it is.
            if (StreamHandler.getInstance().isJsonObject(cvObj.getAsString("msg"))) {
                JSONObject jsonObject = new JSONObject(cvObj.getAsString("msg"));
                int mediatype = jsonObject.getInt("mediatype");
                String mediaText = ConnectMeHandler.getInstance().getMediaTypeForChat(mediatype);
                tv_connectme_text.setText("Created Connect Session \nMode : " + mediaText);
            } else {
                tv_connectme_text.setText(cvObj.getAsString("msg"));
            }

            final TextView tv_connectme_details = (TextView) rowView.findViewById(R.id.tv_connectme_details);
            try {
                String detailsText = "Connect Session Details";
                Spannable spannable = new SpannableString(detailsText);
                // The index of the text within itself is 0, so the span covers the whole string.
                spannable.setSpan(new ConnectMeDetailsClickableSpan(cvObj), detailsText.indexOf(detailsText),
                        detailsText.indexOf(detailsText) + detailsText.length(), 0);
                tv_connectme_details.setHighlightColor(context.getResources().getColor(ThemeHelper.getInstance().getThemeColor(context)));
                tv_connectme_details.setMovementMethod(LinkMovementMethod.getInstance());
                tv_connectme_details.setText(spannable);
            } catch (Exception ex) {
            }

            String sid = cvObj.getAsString("smsgid");
            // Inactive sessions return here with the join button still hidden from the top of this
            // method and no listener set.
            if (!ConnectMeHandler.getInstance().isConnectMeCallActive(sid)) {
                return;
            }

            final TextView tv_connectme_join_button = (TextView) rowView.findViewById(R.id.tv_connectme_join_button);
            // The sender never sees a join button on their own session.
            if (!cvObj.getAsString("fromuser").trim().equals(ContactsHandler.getInstance().getLoggedInUser())) {
                tv_connectme_join_button.setVisibility(View.VISIBLE);
            }

            tv_connectme_join_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    joinToConnectMeSession(cvObj);
                }
            });

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showConnectMeCall] Exception " + ex);
        }
    }


    /**
     * Shows a connect-session event as the group chat header text built by
     * StreamHandler.getEventsMessage.
     */
    public void showConnectMeEvent(final ContentValues cvObj) {
        try {
            String strEventMessage = StreamHandler.getInstance().getEventsMessage(cvObj, 0, true);
            ((LinearLayout) rowView.findViewById(R.id.ll_group_chat_header_bg)).setVisibility(View.VISIBLE);
            ((TextView) rowView.findViewById(R.id.tv_group_chat_header)).setText(strEventMessage);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showConnectMeCall] Exception " + ex);
        }
    }

    /**
     * Checks again at tap time. A native call blocks the join with a toast, and a session that
     * ended since binding is ignored. The active session's moderatorname, plus the activity's
     * window id, window name and direct flag as 1 or 0, go to ConnectMeHandler.
     */
    private void joinToConnectMeSession(ContentValues cvObj) {
        try {
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                try {
                    String msg = WorldSmartAlerts.ALERTDIALOG_CM_SESSION_WHILE_YOU_ARE_IN_NATIVE_CALL;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[onClickJoinToConnectMe] Exception  : " + ex);
                }
                return;
            }


            String sid = cvObj.getAsString("smsgid");
            // The session may have ended between binding and the tap, so activity is tested again
            // here.
            if (!ConnectMeHandler.getInstance().isConnectMeCallActive(sid)) {
                return;
            }

            JSONObject activeSessionJsonObj = ConnectMeHandler.getInstance().getJsonMessageFromActiveSessions(sid);
            String nameOfPhoneNo = activeSessionJsonObj.getString("moderatorname");
            ConnectMeHandler.getInstance().joinToConnectMeSession(((ChatOptionsActivity) context).getWindowId(), nameOfPhoneNo, activeSessionJsonObj.toString(), ((ChatOptionsActivity) context).getWindowName(), sid, ((ChatOptionsActivity) context).isDirect() ? 1 : 0);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showConnectMeCall] Exception " + ex);
        }
    }


    /**
     * Binds a phone call record. duration is whole seconds as text: 3725 gives "1h 2m 5s" and 125
     * gives "2m 5s". incoming 1 with duration 0 is a missed call with no duration shown; incoming
     * 1 otherwise is inbound, and any other value is outbound.
     */
    public void showAudioCallEvent(final ContentValues cvObj) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
            rowView.findViewById(R.id.ll_call_type_header_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);

            rowView.findViewById(R.id.chatmessage).setVisibility(View.VISIBLE);
            TextView chatmessage_view_object = (TextView) rowView.findViewById(R.id.chatmessage);
            ImageView iv_call_type_icon = (ImageView) rowView.findViewById(R.id.iv_call_type_icon);
            TextView tv_call_duration = (TextView) rowView.findViewById(R.id.tv_call_duration);
            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            tv_call_duration.setVisibility(View.VISIBLE);
            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            final String from_agentid = cvObj.getAsString("from_agentid");
            String name = ContactsHandler.getInstance().getDisplayName(from_agentid);

            // A non-numeric duration throws, and the catch leaves the row partly bound.
            long duration = Long.parseLong(cvObj.getAsString("duration"));
            long second = (duration % 60);
            long minute = (duration / 60) % 60;
            long hour = (duration / (60 * 60));

            String durationChatMsg;

            // The largest non-zero unit decides the format. Any negative duration ends as "0s".
            if (hour > 0) {
                durationChatMsg = hour + "h " + minute + "m " + second + "s";
            } else if (minute > 0) {
                durationChatMsg = minute + "m " + second + "s";
            } else if (second < 0) {
                durationChatMsg = "0s";
            } else {
                durationChatMsg = second + "s";
            }

            String callStatus;
            Drawable drawable;
            if (cvObj.getAsInteger("incoming") == 1) {
                if (duration == 0) {
                    callStatus = "Missed Call";
                    tv_call_duration.setVisibility(View.GONE);
                    drawable = context.getResources().getDrawable(R.drawable.missed_call);
                } else {
                    callStatus = "Inbound Call";
                    drawable = getCallTypeImage(0, 1);
                    tv_call_duration.setText(durationChatMsg);
                }
            } else {
                callStatus = "Outbound Call";
                drawable = getCallTypeImage(0, 2);
                tv_call_duration.setText(durationChatMsg);
            }
            chatmessage_view_object.setText(callStatus);

            // The cast assumes the call icons decode to BitmapDrawable.
            iv_call_type_icon.setImageBitmap(((BitmapDrawable) drawable).getBitmap());

            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);
            ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy);
            imageLoader.displayBuddyImage(cvObj.getAsString("from_agentid"), frienddp);
            timestamp_text_Object.setText(time);

            // The sender test here uses from_agentid rather than fromuser.
            if (cvObj.getAsString("from_agentid").equals(ContactsHandler.getInstance().getLoggedInUser())) {
                name_or_phone_txtview.setText("You");
                name_or_phone_txtview.setTextColor(ContextCompat.getColor(context, R.color.color_default_text));
            } else {
                name_or_phone_txtview.setText(name);

                name_or_phone_txtview.setTextColor(StreamHandler.getInstance().getRandomColor(cvObj.getAsString("sid") + "_" + cvObj.getAsString("from_user")));
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showGroupChatHeaderMsg] Exception : " + ex);
        }
    }


    /**
     * Picks the icon. Type 60 gives the video icons (outbound for callType 0, inbound otherwise),
     * and type 41 gives the voicemail icon. Any other type gives inbound_call for callType 1 and
     * outbound_call otherwise. Returns null if loading the resource throws.
     */
    private Drawable getCallTypeImage(int type, int callType) {
        Drawable drawable = null;
        try {
            if (type == 60) {
                if (callType == 0) {
                    drawable = context.getResources().getDrawable(R.drawable.outbound_video);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.inbound_video);
                }
            } else if (type == 41) {
                drawable = context.getResources().getDrawable(R.drawable.filter_voicemail_active);
            } else if (callType == 1) {
                drawable = context.getResources().getDrawable(R.drawable.inbound_call);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.outbound_call);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getCallTypeImage :: " + ex);
        }
        return drawable;
    }


    /**
     * Binds a voicemail row: sender, time, voicemail icon and player. updateSeekbarPosition runs
     * first, so the player shows either the full duration or the live position if this voicemail
     * is the one playing.
     */
    public void showVoiceMailEvent(final ContentValues cvObj) {
        try {
            rowView.findViewById(R.id.ll_messgae_bg).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.ll_voicemail).setVisibility(View.VISIBLE);

            rowView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);


            rowView.findViewById(R.id.notsent_status_img).setVisibility(View.GONE);

            TextView tv_player_duration = (TextView) rowView.findViewById(R.id.tv_player_duration);
            final ImageView iv_voicame_icon = (ImageView) rowView.findViewById(R.id.iv_voicame_icon);

            // Works from rowView, so the seekbar of the row being bound is refreshed.
            updateSeekbarPosition(cvObj, rowView);

            TextView name_or_phone_txtview = (TextView) rowView.findViewById(R.id.tv_send_recieve_rname);
            final String from_agentid = cvObj.getAsString("fromuser");
            String name = ContactsHandler.getInstance().getDisplayName(from_agentid);
            if (name == null || name.isEmpty()) {
                name = cvObj.getAsString("fromuser");
            }

            // Colour keyed by window id and sender, as in setDisplayName.
            String streamId = ((ChatOptionsActivity) context).getWindowId();
            name_or_phone_txtview.setTextColor(StreamHandler.getInstance().getRandomColor(streamId + "_" + cvObj.getAsString("fromuser")));
            // Overwrites type in the caller's values with the string voicemail. The popup and the
            // player later receive this same cvObj.
            cvObj.put("type", "voicemail");

            if (cvObj.getAsString("fromuser").equals(ContactsHandler.getInstance().getLoggedInUser())) {
                name_or_phone_txtview.setText("You");
            } else {
                name_or_phone_txtview.setText(name);
            }

            TextView timestamp_text_Object = (TextView) rowView.findViewById(R.id.display_time);
            String localDateTime = cvObj.getAsString("localdatetime");
            String time = DateUtils.getInstance().getTimeOfDate(localDateTime);
            timestamp_text_Object.setText(time);


            // Type 41 selects the voicemail icon; callType is not consulted for it.
            Drawable drawable = getCallTypeImage(41, 0);
            iv_voicame_icon.setImageBitmap(((BitmapDrawable) drawable).getBitmap());

            final ImageView frienddp = (ImageView) rowView.findViewById(R.id.img_buddy);
            imageLoader.displayBuddyImage(cvObj.getAsString("fromuser"), frienddp);

            final ProgressBar pb_player_progress = (ProgressBar) rowView.findViewById(R.id.pb_player_progress);
            final ImageView iv_player_play = (ImageView) rowView.findViewById(R.id.iv_player_play);
            final ImageButton downloadVoiceMail = (ImageButton) rowView.findViewById(R.id.downloadVoiceMail);
            // Play taps toggle or start playback. Download taps open CommunicationsHandler's
            // option popup for this voicemail.
            iv_player_play.setOnClickListener(clickedView -> {
                processAudioPlayer(cvObj, iv_player_play, pb_player_progress, downloadVoiceMail);
            });
            downloadVoiceMail.setOnClickListener(v -> {
                CommunicationsHandler.getInstance().showPopupToSelectOption(downloadVoiceMail.getContext(), cvObj, downloadVoiceMail, 21072022);
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showVoiceMailEvent] Exception : " + ex);
        }
    }


    /**
     * Formats seconds as mm:ss, so 125 gives 02:05 and 59 gives 00:59. The result holds minutes
     * and seconds only, so 3725 also gives 02:05. Non-numeric input is returned unchanged.
     */
    private String getPlayerDuration(String duration) {
        try {
            long durationSec = Long.parseLong(duration);
            long second = (durationSec % 60);
            long minute = (durationSec / 60) % 60;
            long hour = (durationSec / (60 * 60));
            String strHr = "" + hour;
            String strMin = "" + minute;
            String strSec = "" + second;
            if (hour <= 9) {
                strHr = "0" + hour;
            }

            if (minute <= 9) {
                strMin = "0" + minute;
            }

            if (second <= 9) {
                strSec = "0" + second;
            }

            duration = strMin + ":" + strSec;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getPlayerDuration] Exception : " + ex);
        }
        return duration;
    }

    /**
     * A tap on the voicemail PlayerHelper already tracks pauses or resumes it and swaps the play
     * icon and download button. A tap on another one tears down the current player, asks
     * PlayerHelper to fetch this one, marks it current, shows the spinner and starts the
     * one-second timer. Active calls block both with a toast.
     */
    private void processAudioPlayer(final ContentValues cvObj, ImageView iv_player_play, ProgressBar pb_player_progress, ImageButton downloadVoiceMail) {
        try {
            if (PlayerHelper.getInstance().verifyCallsStatus(context)) {
                Toast.makeText(context, "Phone/Streams Calls are in active. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            MediaPlayer mp = PlayerHelper.getInstance().getMediaPlayer();

            if (PlayerHelper.getInstance().getCurrentPlayVMId() != null && PlayerHelper.getInstance().getCurrentPlayVMId().equalsIgnoreCase(cvObj.getAsString("vmid"))) {
                // The voicemail is current but no player exists yet, for example while its
                // download is pending, so the tap does nothing.
                if (mp == null)
                    return;

                // The download button is visible only while playback is paused.
                if (mp.isPlaying()) {
                    mp.pause();
                    iv_player_play.setImageResource(R.drawable.audio_paly);
                    downloadVoiceMail.setVisibility(View.VISIBLE);
                } else {
                    mp.start();
                    iv_player_play.setImageResource(R.drawable.audio_pause);
                    downloadVoiceMail.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // Order matters: the old player is released before the new request, and the current id
            // is set so the next tap on this row toggles playback instead of restarting it.
            PlayerHelper.getInstance().destroyPlayerObjects();
            PlayerHelper.getInstance().sendDownloadVMServerRequest(cvObj);
            PlayerHelper.getInstance().setCurrentPlayVMId(cvObj.getAsString("vmid"));
            pb_player_progress.setVisibility(View.VISIBLE);
            downloadVoiceMail.setVisibility(View.INVISIBLE);
            iv_player_play.setImageResource(R.drawable.audio_pause);
            startTimerForAttachmentProgress();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processAudioPlayer] Exception : " + ex);
        }
    }

    /**
     * Tick entry for voicemail rows, called off the UI thread. It returns true and posts a seekbar
     * refresh only for the row whose vmid is playing.
     */
    public boolean updateSeekbarTimer(final ContentValues cvObj, View itemView) {
        boolean bIsUpdated = false;

        try {
            final View view = itemView.findViewById(R.id.ll_voicemail);
            if (PlayerHelper.getInstance().getCurrentPlayVMId() != null && PlayerHelper.getInstance().getCurrentPlayVMId().equalsIgnoreCase(cvObj.getAsString("vmid"))) {
                ((ChatOptionsActivity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            updateSeekbarPosition(cvObj, view);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in updateSeekbarTimer 2 :: " + ex);
                        }
                    }
                });
                bIsUpdated = true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateSeekbarTimer] Exception :: " + ex);
        }
        return bIsUpdated;
    }

    /**
     * Rows other than the current one show 0 progress, the full duration, the play icon and the
     * download button. The current row ensures the timer runs, hides the spinner, and shows
     * PlayerHelper's position as a percentage of the total and as elapsed time.
     */
    private void updateSeekbarPosition(ContentValues cvObj, View itemView) {
        try {
            final View view = itemView.findViewById(R.id.ll_voicemail);
            TextView tv_player_duration = (TextView) view.findViewById(R.id.tv_player_duration);
            SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar_player);
            ImageView iv_player_play = (ImageView) view.findViewById(R.id.iv_player_play);
            if (PlayerHelper.getInstance().getCurrentPlayVMId() == null || !PlayerHelper.getInstance().getCurrentPlayVMId().equalsIgnoreCase(cvObj.getAsString("vmid"))) {
                String duration = getPlayerDuration(cvObj.getAsString("duration"));
                seekbar.setProgress(0);
                tv_player_duration.setText(duration);
                iv_player_play.setImageResource(R.drawable.audio_paly);
                view.findViewById(R.id.downloadVoiceMail).setVisibility(View.VISIBLE);
                return;
            }

            startTimerForAttachmentProgress();
            if (seekbar.getProgress() != 0) {
                seekbar.setProgress(seekbar.getProgress());
                tv_player_duration.setText(tv_player_duration.getText());
            } else {
                String duration = getPlayerDuration(cvObj.getAsString("duration"));
                seekbar.setProgress(0);
                tv_player_duration.setText(duration);
            }
            view.findViewById(R.id.pb_player_progress).setVisibility(View.INVISIBLE);
            // Position and total come from PlayerHelper; CommunicationsHandler computes the
            // percentage and the timer text from them.
            long totalDuration = PlayerHelper.getInstance().getTotalDuration();
            long currentDuration = PlayerHelper.getInstance().getCurrentDuration();

            // Updating progress bar
            int progress = CommunicationsHandler.getInstance().getProgressPercentage(currentDuration, totalDuration);

            seekbar.setProgress(progress);
            tv_player_duration.setText("" + CommunicationsHandler.getInstance().milliSecondsToTimer(currentDuration));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateSeekbarTimer 2 :: " + ex);
        }
    }


    /**
     * Decodes a Base64 string into a Bitmap. Bad Base64 is caught and gives null, and bytes that
     * are not an image give null from decodeStream.
     */
    public Bitmap stringToBitMap(String ID, String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(encodeByte));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stringToBitMap] Exception : " + e);
            return null;
        }
    }


    /**
     * The first tick comes after one second, then one every second at a fixed rate, on the Timer's
     * own thread, so the listener must move to the UI thread before touching views.
     */
    public void startTimerForAttachmentProgress() {
        try {
            if (progressTimer != null)
                return;

            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                                                  @Override
                                                  public void run() {
                                                      try {
                                                          // With no listener the tick does nothing, but the
                                                          // timer keeps running until cancelled.
                                                          if (listener != null)
                                                              listener.onTimerCallBack();
                                                      } catch (Exception ex) {
                                                          WSLog.writeErrLog(TAG, "Exception in 1 startTimerForAttachmentProgress :: " + ex);
                                                      }
                                                  }
                                              }
                    , 1000, 1000);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForAttachmentProgress :: " + ex);
        }
    }


    /**
     * Called per visible row on a timer tick, off the UI thread. Returns false and changes nothing
     * when the attachment is completed, is in error, or has no active transfer under its keys.
     * Otherwise it posts a progress refresh to the UI thread and returns true. Views are looked up
     * under itemView, so the row refreshed is the one the caller passes, not the last rowView bound.
     */
    public boolean updateProgressTimer(final ContentValues cvObj, View itemView) {
        boolean bIsUpdated = false;
        try {

            // Progress views are looked up inside the row passed in, not rowView.
            final View attachmentView = itemView.findViewById(R.id.ll_attachment);
            final String strMsg = cvObj.getAsString("msg");
            final boolean isMultiAttachment = StreamHandler.getInstance().isMultiAttachment(strMsg);

            JSONObject jsonObj = null;
            if (isMultiAttachment) {
                jsonObj = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(strMsg);
            } else {
                jsonObj = new JSONObject(strMsg);
            }

            final boolean isImageOrVideoFile = StreamHandler.getInstance().isImageOrVideoFile(jsonObj);


            final boolean completed;
            if (isMultiAttachment) {
                completed = StreamHandler.getInstance().getCompleteStatusForMultiAttachment(strMsg);
            } else {
                if (jsonObj.has("completed")) {
                    completed = jsonObj.getBoolean("completed");
                } else {
                    completed = false;
                }
            }

            boolean isUpload = false;
            if (jsonObj.has("upload")) {
                isUpload = jsonObj.getBoolean("upload");
            }
            // Same rule as showAttachments: once smsgid is set, the row counts as a download.
            if (isUpload && !cvObj.getAsString("smsgid").isEmpty()) {
                isUpload = false;
            }

            boolean bIsError = false;
            if (isMultiAttachment) {
                bIsError = StreamHandler.getInstance().getErrorStatusForMultiAttachment(strMsg);
            } else {
                if (jsonObj.has("error")) {
                    bIsError = jsonObj.getBoolean("error");
                }
            }

            final boolean bIsUpload = isUpload;

            final String strSMsgID = cvObj.getAsString("smsgid");

            // Finished or failed rows need no refresh.
            if (completed)
                return bIsUpdated;


            if (bIsError)
                return bIsUpdated;


            // A row counts as transferring if any entry key is tracked: the cid with underscore
            // and index for uploads, or the smsgid with underscore and index for downloads. With
            // none tracked, the tick returns false and leaves the views alone.
            if (bIsUpload) {
                String clientID = cvObj.getAsString("cid");
                boolean bIsExist = false;
                if (isMultiAttachment) {
                    JSONArray uploadResultArray = new JSONArray(strMsg);
                    for (int i = 0; i < uploadResultArray.length(); i++) {

                        bIsExist = MediaUploadHandler.getInstance().isExist(clientID + "_" + i);
                        if (bIsExist) {
                            break;
                        }
                    }
                } else {
                    bIsExist = MediaUploadHandler.getInstance().isExist(clientID);
                }

                if (!bIsExist) {
                    return bIsUpdated;
                }

                ((ChatOptionsActivity) context).runOnUiThread(new Runnable() {
                    // Runs on the UI thread and picks the media or file progress pair to match the
                    // layout showAttachments chose for this row.
                    public void run() {
                        try {
                            TextView tv_progress_percent1 = null;
                            ProgressBar progress_attachemnt1 = null;

                            if (isImageOrVideoFile) {
                                tv_progress_percent1 = (TextView) attachmentView.findViewById(R.id.tv_progress_percent);
                                progress_attachemnt1 = (ProgressBar) attachmentView.findViewById(R.id.progress_attachemnt);
                            } else {
                                tv_progress_percent1 = (TextView) attachmentView.findViewById(R.id.tv_file_progress_percent);
                                progress_attachemnt1 = (ProgressBar) attachmentView.findViewById(R.id.pb_file_attachment);
                            }

                            int percentage = 0;
                            if (!isMultiAttachment) {
                                percentage = MediaUploadHandler.getInstance().getUploadPercentage(clientID);
                            } else {
                                JSONArray uploadResultArray = new JSONArray(strMsg);
                                int total_percent = 0;
                                for (int i = 0; i < uploadResultArray.length(); i++) {
                                    JSONObject jSONObject = uploadResultArray.getJSONObject(i);
                                    if (jSONObject.has("completed") && jSONObject.getBoolean("completed")) {
                                        total_percent = total_percent + 100;
                                    } else {
                                        total_percent = total_percent + MediaUploadHandler.getInstance().getUploadPercentage(clientID + "_" + i);
                                    }
                                }
                                // Empty-array guard; otherwise the same integer average as
                                // onAttachmentNotCompleted.
                                if (uploadResultArray.length() == 0) {
                                    percentage = 0;
                                } else {
                                    percentage = total_percent / uploadResultArray.length();
                                }
                            }

                            if (tv_progress_percent1 != null) {
                                tv_progress_percent1.setVisibility(View.VISIBLE);
                                tv_progress_percent1.setText(percentage + "%");
                            }

                            if (progress_attachemnt1 != null) {
                                progress_attachemnt1.setVisibility(View.VISIBLE);
                                progress_attachemnt1.setProgress(percentage);
                            }
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack 1 :: " + ex);
                        }
                    }
                });
            } else {
                boolean bIsExist = false;
                if (isMultiAttachment) {
                    JSONArray downloadResultArray = new JSONArray(strMsg);
                    for (int i = 0; i < downloadResultArray.length(); i++) {

                        bIsExist = MediaDownloadHandler.getInstance().isExist(strSMsgID + "_" + i);
                        if (bIsExist) {
                            break;
                        }
                    }
                } else {
                    bIsExist = MediaDownloadHandler.getInstance().isExist(strSMsgID);
                }

                if (!bIsExist) {
                    return bIsUpdated;
                }

                ((ChatOptionsActivity) context).runOnUiThread(new Runnable() {
                    // Same refresh as the upload branch, with download percentages keyed by
                    // smsgid.
                    public void run() {
                        try {
                            TextView tv_progress_percent1 = null;
                            ProgressBar progress_attachemnt1 = null;
                            if (isImageOrVideoFile) {

                                tv_progress_percent1 = (TextView) attachmentView.findViewById(R.id.tv_progress_percent);

                                progress_attachemnt1 = (ProgressBar) attachmentView.findViewById(R.id.progress_attachemnt);

                            } else {
                                tv_progress_percent1 = (TextView) attachmentView.findViewById(R.id.tv_file_progress_percent);

                                progress_attachemnt1 = (ProgressBar) attachmentView.findViewById(R.id.pb_file_attachment);
                            }

                            int percentage = 0;
                            if (!isMultiAttachment) {
                                percentage = MediaDownloadHandler.getInstance().getDownloadPercentage(strSMsgID);
                            } else {
                                JSONArray downloadResultArray = new JSONArray(strMsg);
                                int total_percent = 0;
                                for (int i = 0; i < downloadResultArray.length(); i++) {
                                    JSONObject jSONObject = downloadResultArray.getJSONObject(i);
                                    if (jSONObject.has("completed") && jSONObject.getBoolean("completed")) {
                                        total_percent = total_percent + 100;
                                    } else {
                                        total_percent = total_percent + MediaDownloadHandler.getInstance().getDownloadPercentage(strSMsgID + "_" + i);
                                    }

                                    // The average is recomputed on each pass of the loop, so the
                                    // value after the last entry is the one shown.
                                    if (downloadResultArray.length() == 0) {
                                        percentage = 0;
                                    } else {
                                        percentage = total_percent / downloadResultArray.length();
                                    }
                                }
                            }

                            if (tv_progress_percent1 != null) {
                                tv_progress_percent1.setVisibility(View.VISIBLE);
                                tv_progress_percent1.setText(percentage + "%");
                            }

                            if (progress_attachemnt1 != null) {
                                progress_attachemnt1.setVisibility(View.VISIBLE);
                                progress_attachemnt1.setProgress(percentage);
                            }
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack 2 :: " + ex);
                        }
                    }
                });
            }
            // Set once a refresh has been posted, not after it has run, so true means an update is
            // queued.
            bIsUpdated = true;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack :: " + ex);
        }
        return bIsUpdated;
    }


    /**
     * Cancels the timer and clears the field. With no timer it does nothing, and a later start
     * builds a new one.
     */
    public void cancelProgressTimer() {
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelProgressTimer] Exception : " + e);
        }
    }


    /**
     * Shows broadcast_msg_icon only when role is 1, the given sender id equals the logged-in user
     * and the activity is direct. Otherwise it hides the icon, so a view rebound from such a row
     * loses it.
     */
    private void showBroadCastImage(String role, String loggedInUser) {
        try {

            if (role.trim().equals("1") && loggedInUser.trim().equals(ContactsHandler.getInstance().getLoggedInUser()) && ((ChatOptionsActivity) context).isDirect()) {
                ImageView broadcast_msg_icon = (ImageView) rowView.findViewById(R.id.broadcast_msg_icon);
                broadcast_msg_icon.setVisibility(View.VISIBLE);
            } else {
                ImageView broadcast_msg_icon = (ImageView) rowView.findViewById(R.id.broadcast_msg_icon);
                broadcast_msg_icon.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, " [showBroadCastImage] Exception in : " + ex);
        }
    }

    /**
     * Opens the content list at the shared item. The owner comes from the LoginShareUserId
     * preference, navigation_level from filename and fileid from the JSON, with an empty hash and
     * empty level_info. A missing filename or fileid throws, and nothing opens.
     */
    private void browseSmartBoxFolder(JSONObject jsonObject) {
        try {
            String shareID = "";
            shareID = WSSharePreferences.getInstance().getParam("LoginShareUserId");

            ContentValues levelInfo = new ContentValues();

            Intent intent = new Intent(context, SBItemsListActivity.class);
            intent.putExtra("isSmartBoxContent", true);
            intent.putExtra("owner", shareID);
            intent.putExtra("navigation_level", jsonObject.getString("filename"));
            intent.putExtra("hash", "");
            intent.putExtra("level_info", levelInfo);
            intent.putExtra("fileid", jsonObject.getString("fileid"));
            context.startActivity(intent);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, " [showBroadCastImage] Exception in : " + ex);
        }
    }

}
