/*
 * Runs a chat window: it shows the message list, drives the compose field with typing signals and
 * @-mention lookup, and carries out the attachment, MMS and SMS send flows. The adapter's
 * chatHistoryList is refilled by the update and reload methods on the UI thread. Scrolling to the
 * top calls loadPrevMessages, and the flags bNoMoreMessages and bIsRequestingMoreMessages gate
 * that call until an update method clears them. The option dialogs start picker screens with
 * request codes that onActivityResult routes to the send hooks. SMS numbers move from
 * sendAsSMSMessage and enableSMSView into SMS_TO_NUMBER and SMS_FROM_NUMBER, which
 * showSMSConfirmation and sendSMSMessage then use. The window identity getters and the send hooks
 * here return fixed defaults or only log.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapters.ucc.ChatHashTagAdapter;
import com.veldarix.mobile.adapters.ucc.ChatWindowAdapter;
import com.veldarix.mobile.adapters.ucc.MMSPreviewAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.FilePickUpHandler;
import com.veldarix.mobile.helper.HashTagUserSpan;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UserTyping;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.maps.LocationActivity;
import com.veldarix.mobile.uiactivity.others.ContactPreviewActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.stream_notification.EnhancedNotificationActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.StreamsFileUtils;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ChatOptionsActivity and overrides its window getters with fixed defaults: getWindowType
 * returns 1, getWindowId and getWindowName return null, and isDirect returns false.
 */
public class ChatWindowActivity extends ChatOptionsActivity {
	/**
	 * Used as the log tag by every WSLog call in this class.
	 */
	private final static String TAG = ChatWindowActivity.class.getName();
	
	/**
	 * Floating date header shown while the user touches or scrolls the list. Its text is the
	 * formatted localdatetime of the row just above the first visible one, and it is hidden one
	 * second after the finger lifts.
	 */
	protected RelativeLayout rl_Sticky_Date_Header = null;
	protected TextView tv_Sticky_Date_Header = null;
	
	protected ListView listview = null;
	protected EmojiEditText typingarea = null;
	protected EmojiPopup emojiPopup  = null;
	protected ChatWindowAdapter chatAdapter = null;
	/**
	 * Created at field initialisation and then replaced in onCreate, once the activity has been
	 * through super.onCreate.
	 */
	protected ImageLoader imageLoader = new ImageLoader(this);

	/**
	 * Whether this user is currently reported as typing. startTyping and stopTyping send a signal
	 * only when this flag flips, and updateTypingStatus resyncs it from UserTyping.
	 */
	protected boolean bTypingStatus = false;
	/**
	 * Agent id whose name the toolbar typing line shows now. The rotation callback looks up the
	 * next agent after this one.
	 */
	protected String lastShownTypingUser = "";
	/**
	 * Fixed-rate timer that rotates the typing line through several remote typists every 1500 ms.
	 * It is cancelled in onPause, onDestroy, at the start of each updateTypingStatus, and when no
	 * one is typing any more.
	 */
	protected Timer remoteTypingTimer = null;

	/**
	 * The "load more" row. onCreate inflates it, setHeaderView adds it above the messages, and
	 * removeHeaderView takes it off when there are no earlier messages or a load fails.
	 */
	private View headerView = null;

	/**
	 * Set by updateNoEarlierMessages. While it is true, reaching the top of the list does not ask
	 * for older messages.
	 */
	private boolean bNoMoreMessages = false;
	/**
	 * Starts true, so a scroll to the top before the first data update cannot start
	 * loadPrevMessages. onScroll sets it when it starts a load. updateAdapterData,
	 * updateNetWorkErrorOnLoading, updateNoEarlierMessages and the previous-messages update clear
	 * it.
	 */
	private boolean bIsRequestingMoreMessages = true;
	/**
	 * Pending one-second hide of the sticky date header. It is cancelled whenever the header is
	 * shown again, so a hide queued by an earlier finger lift cannot fire mid-gesture.
	 */
	private Timer stickDateTimer = null;

	/**
	 * True between onPause and onResume. While it is set, the list update methods skip
	 * updateUnreadCount.
	 */
	private boolean isPaused = false;

	/**
	 * First visible list position from the latest onScroll. The touch listener reads it to tell
	 * whether the list sits at the top.
	 */
	private int iCurrentVisibleItem = -1;
	/**
	 * Previous first-visible index that isScrollingUp compares against between scroll callbacks.
	 */
	private int iLastVisibleItem = -1;
	private int iOldTop = -1;
	private int iTop = -1;

	/**
	 * Comments mode: no typing signals are sent, the more-action button hides once text is
	 * entered, and clickMore and getOptions use the comment option set.
	 */
	protected boolean bIsComments = false;
	/**
	 * Set by showEditMessageView and cleared by sendEditMessage. While it is true, the text
	 * watcher keeps the edit button visible whatever the field holds.
	 */
	protected boolean bIsEditMsg = false;
	/**
	 * Selects the connect-me option list in clickMore, is passed to the custom IM screen for
	 * non-moderators, and stops onClickSendMessage from re-showing the more-action button.
	 */
	protected boolean bIsConnectMe = false;
	/**
	 * Disabled by initSwipeListener. Older messages load through the scroll listener instead.
	 */
	protected SwipeRefreshLayout swipe_Refresh_Layout;
	/**
	 * Card holding the @-mention suggestions. showHashTagView and hideHashTagView animate it in
	 * and out as the typed text changes.
	 */
	public CardView cv_Hash_Tag_View = null;
	protected RecyclerView rv_Hash_Tag_Users = null;
	/**
	 * Created once by createHashTagViewAdapter and refreshed on later calls. showHashUsersView
	 * feeds it the current search text.
	 */
	protected ChatHashTagAdapter chatHashTagAdapter = null;
	/**
	 * Text last returned by the custom IM screen, which is request 212 in onActivityResult.
	 */
	public String strCustomIM = null;
	
	/**
	 * Destination and source numbers of the pending SMS. enableSMSView stores them only when both
	 * are non-blank. The confirmation dialog, the spinner preselection and the group send path
	 * read them.
	 */
	public String SMS_TO_NUMBER = "";
	public String SMS_FROM_NUMBER = "";
	public boolean isSMSReply = false;
	public boolean isSMSEdit = false;
	public boolean isSMSReSend = false;

	/**
	 * The edit methods below take a parameter with this same name, which hides this field inside
	 * them.
	 */
	public  ContentValues smsCVObj = new ContentValues();
	
	public RecyclerView rv_mms = null;
	/**
	 * Preview of picked MMS files. onBackPressed deletes its files, and onCancelMMS deletes them
	 * too unless isSending was set by a confirmed send.
	 */
	public MMSPreviewAdapter mmsPreviewAdapter = null;
	/**
	 * The latest option dialog and SMS number dialog, kept in public fields so other code can
	 * reach the open dialog.
	 */
	public AlertDialog mOptionAlertDialog = null, mSMSInputDialog = null;
	/**
	 * isSMSGroup sends showSMSConfirmation into the DID check, stops enableSMSView from animating
	 * the banner, and hides the direct SMS option. isGroupSMSNewChatInitiation skips taking the
	 * sender DID from the last message.
	 */
	public boolean isSMSGroup = false, isGroupSMSNewChatInitiation = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in force when the window and its
		// views are created.
		ThemeHelper.getInstance().setTheme(this);
		super.onCreate(savedInstanceState);
		try {
			WSLog.writeInfoLog(TAG, "[onCreate] Came Here");
			// Registers this activity and the application context with the shared mediator before
			// any other setup.
			APPMediator.getInstance().setApplicationContext(getApplicationContext(), this, true);

			imageLoader = new ImageLoader(this);
			// Inflated with no parent and attachToRoot false, because setHeaderView adds it to the
			// ListView later as a header row.
			headerView = this.getLayoutInflater().inflate(R.layout.loadmore_view, null,false);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}
	
	@Override
	public void onBackPressed() {
		try {

			// MMS preview files are deleted before leaving, so files that were picked but never
			// sent do not remain in the cache.
			if(mmsPreviewAdapter != null){//clear cache directory once onBackpressed used
				mmsPreviewAdapter.deleteMMS();
				mmsPreviewAdapter = null;
			}
			// Starts HomeActivity in a new task before this screen finishes, but only when the
			// mediator holds no home activity context and the user is not a non-WS user.
			if(!APPMediator.getInstance().isNonWsUser() && APPMediator.getInstance().getHomeActivityContext()==null) {
				Intent intent = new Intent(this, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onBackPressed] Exception : " + e);
		}
		// Runs after the try block even when the cleanup throws, so the back press always finishes
		// the screen.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		WSLog.writeInfoLog(TAG, "onResume ::::::::: ");
		// Resyncs the typing line first, because onPause cancelled the rotation timer.
		updateTypingStatus();
		
		isPaused = false;
		WSWebSocket.getInstance().checkServiceStatus();
		// The soft-phone socket is checked only when pjsip is disabled. The WebSocket service is
		// checked on every resume.
		if(!SoftPhoneHandler.getInstance().isPjsipEnabled()) {
			SoftPhoneSocket.getSoftPhoneSocketInstance().checkSocketConnection();
		}
	}
	
	@Override
	protected void onPause() {
		try{
			super.onPause();
			isPaused = true;
			// The rotation timer posts to the UI thread every 1500 ms, so it is stopped while the
			// screen is in the background. updateTypingStatus creates it again on resume.
			if(remoteTypingTimer != null){
				remoteTypingTimer.cancel();
				remoteTypingTimer = null;
			}
			showHideKeyBoard(false,typingarea);
		}catch (Exception e){
			WSLog.writeInfoLog(TAG, "[onPause] Exception " + e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			WSLog.writeInfoLog(TAG, "onDestroy ::::::::: ");
			if(remoteTypingTimer != null){
				remoteTypingTimer.cancel();
				remoteTypingTimer = null;
			}
			// Lets the adapter release its own resources before the stored search state is
			// cleared.
			if(chatAdapter!=null){
				chatAdapter.destroy();
			}
			System.gc();
			// Clears the search text, match id and unread map unless the non-stream chat screen is
			// visible.
			clearSearchStoredValues();
			showHideKeyBoard(false,typingarea);
		}catch (Exception e){
			WSLog.writeInfoLog(TAG, "[onDestroy] Exception " + e);
		}
	}

	public void clearSearchStoredValues(){
		try{
			// When NonStreamChatActivity is visible the shared search and unread state stays in
			// place, since that screen still reads it. Otherwise the search text, message id and
			// position are reset and the unread map is emptied.
			if(!APPMediator.getInstance().isActivityOnVisibleState(NonStreamChatActivity.class.getName())){
				StreamHandler.getInstance().setStrSearchText(null);
				StreamHandler.getInstance().setStrSearchSmsgId(null);
				StreamHandler.getInstance().setiSearchSelectionPos(0);
				StreamHandler.getInstance().getUnreadMsgsMap().clear();
			}

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[clearSearchStoredValues] Exception : " + e);
		}
	}

	/**
	 * Builds the list adapter from the shared history and binds it to the ListView. The second
	 * parameter is not read.
	 */
	protected void createChatWindowAdapter(boolean bIsComments, boolean runOnUiThread) {
		try {
			// The load-more header is added before setAdapter, the order ListView required on
			// older platform versions.
			setHeaderView();
			chatAdapter = new ChatWindowAdapter(this, 0, listview, bIsComments,false, getWindowName());
			chatAdapter.updateArrayList();
			// In normal transcript mode the list scrolls to the bottom on a data change only when
			// the last row was already visible.
			listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			listview.setAdapter(chatAdapter);
			listview.setDivider(null);
			listview.setDividerHeight(0);
			// Touch listeners go on after the adapter, since they read chatAdapter and the list
			// positions.
			setListViewTouchListener();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[createChatWindowAdapter] Exception : " + e);
		}
	}

	public void initSwipeListener(){
		try{
			if(swipe_Refresh_Layout != null) {
                // Switches the pull-to-refresh gesture off entirely. The method attaches no
                // refresh listener.
                swipe_Refresh_Layout.setEnabled(false);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in setSwipeRefreshListener : " +  e );
		}
	}
	
	/**
	 * Wires the compose field: a watcher for mention lookup, typing signals and button visibility,
	 * a click that closes the emoji popup, and then the emoji and custom IM setup.
	 */
	public void initTextChangeListener(EmojiEditText typingarea){
		try{
			typingarea.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Moves start back to the length of replaced text and then one more step. For
					// example, replacing 3 characters at position 5 gives start 3, then 2. Plain
					// appends, where before is 0, collapse start to 0.
					if(start > before) {
						start = before;
					}
					if(start > 0) {
						start = start - 1;//minus one because start should be the position in edittext where it is being entered/edited and not
						//the position of cursor
					}
					showHashUsersView(s.toString(), start);
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Typing signals only go out outside comments mode. An empty field stops
						// typing and any text starts it, and the flag check in startTyping and
						// stopTyping drops repeated calls.
						if(!bIsComments) {
							if(s.toString().isEmpty())
								stopTyping();
							else
								startTyping();
						}
						// Button table for an empty field: edit mode keeps the edit icon, SMS
						// hides send, MMS keeps send for the attached media, and every other mode
						// shows only the more-action button.
						if(s.toString().isEmpty()) {
							if(bIsEditMsg){
								findViewById(R.id.iv_edit_message).setVisibility(View.VISIBLE);
							}
								else{
										if (isSMSEnabled()) {
											findViewById(R.id.iv_send_message).setVisibility(View.GONE);
											findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
										} else if (isMMSEnabled()) {
											findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
											findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
										} else {
											findViewById(R.id.iv_send_message).setVisibility(View.GONE);
											findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
										}
								}
						}else {
							// With text present, send is always shown, and more-action is hidden
							// only in comments mode.
							if(bIsEditMsg){
								findViewById(R.id.iv_edit_message).setVisibility(View.VISIBLE);
							}else{
								if(isSMSEnabled()) {
									findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
									findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
									// 900 is the cap that sendAsSMSMessage sets through
									// setEditTextMaxLength, so the toast appears once, when the
									// field reaches the limit, and the filter blocks further
									// input.
									if(s.toString().length() == 900){
										Toast.makeText(ChatWindowActivity.this, "You have exceeded maximum words limit!", Toast.LENGTH_SHORT).show();
									}
								}else {
									findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
									if (bIsComments)
										findViewById(R.id.iv_more_action).setVisibility(View.GONE);
									else
										findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);

								}
							}
						}
					}catch (Exception e){
						WSLog.writeErrLog(TAG, "Exception in afterTextChanged :: "+ e );
					}
				}
			});
			
			// Tapping the field while the emoji popup is open closes it and resets the emoji
			// button icon through UtilStreamHandler.
			typingarea.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WSLog.writeInfoLog(TAG, "On Clicked");
					if(emojiPopup != null){
						if(emojiPopup.isShowing()){
							emojiPopup.dismiss();
							UtilStreamHandler.getInstance().setEmojiIcon(ChatWindowActivity.this,(ImageView) findViewById(R.id.emoticon));
						}
					}
				}
			});
			
			// Emoji and custom IM setup run after the listeners, inside the same try, so an
			// earlier failure skips them as well.
			initEmoji();
			initChatIM();
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in initTextChangeListener :: "+ e );
		}
	}

	public void setEditTextMaxLength(EditText editText, int length) {
		try {
			// setFilters replaces the whole filter array, so any filters set earlier on this field
			// are dropped and only the length limit stays.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(length);
			editText.setFilters(FilterArray);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[setEditTextMaxLength] Exception :: "+ e );
		}
	}

	private void showHashUsersView(String strTyped, int iStartPos){
		try{
			// Mention lookup is switched off for non-stream users.
			if(isNonStreamUser()) return;

			// Text with no '@' at all resets the query start and hides the suggestions.
			if(strTyped.length() == 0 || strTyped.indexOf("@") == -1) {
				iSearchPosStart = -1;
				hideHashTagView();
				return;
			}
			
			String strSearchText ;
			if(strTyped.contains("@")){
				// First branch: the text begins with '@' and holds no " @". The query runs from
				// just after the first '@' up to the cursor.
				if(strTyped.startsWith("@") && strTyped.indexOf(" @") == -1) {
					showHashTagView();
					if(strTyped.substring(typingarea.getSelectionStart() - 1).indexOf("@") != -1 && iSearchPosStart == -1){
						iSearchPosStart = strTyped.indexOf("@")+1 ;
					}
					strSearchText = strTyped.substring(iSearchPosStart,typingarea.getSelectionStart());
					chatHashTagAdapter.searchContacts(strSearchText);
				}
				else{
					// Second branch: an '@' typed right after a space starts a fresh mention. The
					// old start is reset and then set to just after the last '@'. Example: "hi @"
					// with the cursor at 4 sets the start to 4, and "hi @a" then searches "a".
					if(strTyped.substring(typingarea.getSelectionStart() - 1).indexOf("@") != -1 && strTyped.substring(typingarea.getSelectionStart() - 2).indexOf(" ") != -1){
						iSearchPosStart = -1;
						hideHashTagView();
					}
					showHashTagView();
					if(strTyped.substring(typingarea.getSelectionStart() - 1).lastIndexOf("@") != -1 && iSearchPosStart == -1){

						iSearchPosStart = strTyped.lastIndexOf("@")+1 ;

					}

					strSearchText = strTyped.substring(iSearchPosStart,typingarea.getSelectionStart());
					chatHashTagAdapter.searchContacts(strSearchText);
				}
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in showHashUsersView :: "+ e );
		}
	}
		/**
		 * Index just after the '@' that opens the current mention query, or -1 when no query is
		 * active. It is a field so that it persists between keystrokes.
		 */
		int iSearchPosStart = -1;
	private void showHashTagView() {
		try{
			// The slide-in starts only when the card is not already showing, so repeated
			// keystrokes do not restart the animation.
			if(!cv_Hash_Tag_View.isShown()) {
				startAnimOut(cv_Hash_Tag_View, R.anim.slide_in_bottom);
				cv_Hash_Tag_View.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in showHashTagView :: "+ e );
		}
	}
	
	private void hideHashTagView() {
		try{
			// The slide-out runs only when the card is visible. Visibility is set to GONE at once,
			// while the animation runs.
			if(cv_Hash_Tag_View.isShown()) {
				startAnimIn(cv_Hash_Tag_View, R.anim.slide_out_bottom);
				cv_Hash_Tag_View.setVisibility(View.GONE);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in hideHashTagView :: "+ e );
		}
	}
	
	protected void createHashTagViewAdapter(String windowId) {
		try{
			// The first call creates the adapter and attaches it to the RecyclerView. Later calls
			// only refresh the list of candidates.
			if(chatHashTagAdapter == null) {
				chatHashTagAdapter = new ChatHashTagAdapter(this, windowId);
				chatHashTagAdapter.updateList();
				rv_Hash_Tag_Users.setAdapter(chatHashTagAdapter);
			}else {
				chatHashTagAdapter.updateList();
				chatHashTagAdapter.notifyDataSetChanged();
			}
				
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[createChatWindowAdapter] Exception : " + e);
		}
	}

	public void appendHashTagToTypingArea(ArrayList arrContactsList) {
		try{
			ArrayList<ContentValues> currentHashTagValue = StreamHandler.getInstance().getCurrentHashTagValue();
			
			ContentValues currentUser = (ContentValues) arrContactsList.get(0);
			String strAgentID = currentUser.getAsString("agentid");
			String strAgentName = ContactsHandler.getInstance().getAgentName(currentUser);
			String search_Value = currentUser.getAsString("search_value");
			// Adds a key-value pair of agent id to display name in the same ContentValues.
			// checkForHashTag later reads the name through this key to swap it back for the id.
			currentUser.put(strAgentID, strAgentName);//putting agentname so that when used in substring() its agentname is hashmap key

			String strText = typingarea.getText().toString();		
			Spannable spanString = new SpannableString( "@"+strAgentName + " ");
			spanString.setSpan(new HashTagUserSpan(this), 0, spanString.length(), 0);
			
			// With no search text, only the character before the cursor, the lone '@', is removed,
			// along with any selection. Otherwise the first "@"+search in the lowercased text is
			// removed. Example: "hi @jo" with search "jo" deletes positions 3 to 6.
			if(search_Value==null || search_Value.isEmpty())
				typingarea.getText().delete(typingarea.getSelectionStart()-1, typingarea.getSelectionEnd());
			else
				typingarea.getText().delete(strText.toLowerCase().indexOf("@"+search_Value), strText.toLowerCase().indexOf("@"+search_Value)+("@"+search_Value).length());
			
			// The span is inserted at the cursor after the deletion, with a trailing space so that
			// the next word starts outside the mention.
			typingarea.getText().insert(typingarea.getSelectionStart(), spanString);
			
			// The search value is removed only after the entry is added to the shared list, so the
			// stored entry keeps the agent id and name keys but not the query.
			currentHashTagValue.add(currentUser);
			currentUser.remove("search_value");

			if(cv_Hash_Tag_View.isShown()) {
				startAnimIn(cv_Hash_Tag_View, R.anim.slide_out_bottom);
				cv_Hash_Tag_View.setVisibility(View.GONE);
			}

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[appendHashTagToTypingArea] Exception : " + e);
		}
	}
	

	/**
	 * Shows the sticky date header for the row above the first visible position and cancels any
	 * pending hide. Example: first visible position 5 reads history item 4, and position 0 reads
	 * item 0.
	 */
	private void showStickDateTimer(){
		
		try{
			if(stickDateTimer != null){
				stickDateTimer.cancel();
				stickDateTimer = null;
			}


			int iItemIndex = listview.getFirstVisiblePosition() - 1;
			if(iItemIndex == -1){
				iItemIndex = 0;
			}

			// The index is checked against the history size first, so a position past the data
			// does not show the header.
			if(chatAdapter.chatHistoryList.size()>iItemIndex) {
				if (rl_Sticky_Date_Header.getVisibility() != View.VISIBLE) {
					rl_Sticky_Date_Header.setVisibility(View.VISIBLE);
					startAnimIn(rl_Sticky_Date_Header, R.anim.slide_down);
				}

				ContentValues iChatItem = chatAdapter.chatHistoryList.get(iItemIndex);

				if (iChatItem != null) {
					// A row without localdatetime hides both the text and the header instead of
					// showing a stale date.
					if (iChatItem.containsKey("localdatetime")) {
						String strDate = DateUtils.getInstance().getFormatedDate(iChatItem.getAsString("localdatetime"));
						tv_Sticky_Date_Header.setText(strDate);
					} else {
						tv_Sticky_Date_Header.setVisibility(View.GONE);
						rl_Sticky_Date_Header.setVisibility(View.GONE);
					}
				}
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[showStickDateTimer] Exception : " + e);
		}
	}
	
	private void hideStickDateTimer(){
		try{
			// Schedules the hide only while the header is not GONE. The cancel-and-recreate means
			// only the latest finger lift counts.
			if(rl_Sticky_Date_Header.getVisibility() != View.GONE){
				if(stickDateTimer != null){
					stickDateTimer.cancel();
					stickDateTimer = null;
				}
				
				stickDateTimer = new Timer();
				
				stickDateTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						onStickDateTimerTimerOut();
					}
				}, 1000L);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[hideStickDateTimer] Exception : " + e);
		}
	}

	private void initChatIM(){

		try{
			ImageView iv_chatIM = (ImageView)findViewById(R.id.chatim_icon);
			// The room is read once when the icon is wired, not at each click.
			ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();

			iv_chatIM.setOnClickListener(view -> {
				Intent intent = new Intent(this, ChatCustomIMsActivity.class);
				Bundle b = new Bundle();
				b.putString("agentid", getIntent().getStringExtra("agentid"));
				intent.putExtras(b);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The viewer flag is added only when a room exists and this user is not its
				// moderator.
				if(room!=null && !room.isModerator())
					intent.putExtra("connectme_viewer", bIsConnectMe);
				// The chosen text comes back in onActivityResult as request 212 and is sent
				// through sendInstantIM.
				startActivityForResult(intent, 212);
			});
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"Exception in [initChatIM] : "+e);
		}

	}

	/**
	 * Attaches the scroll handler that feeds the unread badge, loads older messages at the top,
	 * and keeps the sticky date in step. A null list is ignored.
	 */
	public void setListView_OnScrollListener(ListView listView_Update) {
		if(listView_Update==null) return;
		try{
			listView_Update.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}	
				@Override
				 public void onScroll(AbsListView view, int firstVisibleItem,
				  int visibleItemCount, int totalItemCount){
					
					try{
						// Recorded before any early return, so the touch listener always sees the
						// latest first row.
						iCurrentVisibleItem = firstVisibleItem;

						 if(chatAdapter == null) return;
						 // Nothing else runs when the history is empty or the first visible
						 // position is past its end.
						 if (chatAdapter.chatHistoryList.size() == 0 || chatAdapter.chatHistoryList.size() <= firstVisibleItem) {
							return;
						}

						// Passes the index just past the last visible row. When it equals the
						// total, the list is at the bottom and the badge clears.
						showUnReamMessageCount((visibleItemCount+firstVisibleItem), totalItemCount, isScrollingUp(firstVisibleItem));

						if (firstVisibleItem == 0) {
							if (rl_Sticky_Date_Header.getVisibility() != View.GONE){
								rl_Sticky_Date_Header.clearAnimation();
								rl_Sticky_Date_Header.setVisibility(View.GONE);
							}
								// Older messages are requested only when more may exist and no
								// request is in flight. The flag is set at once on the UI thread,
								// so later onScroll calls at the top start no second thread before
								// the update methods clear it.
								if (!bNoMoreMessages) {
									if (!bIsRequestingMoreMessages) {
										// A worker thread waits 500 ms and then calls
										// loadPrevMessages, keeping the wait off the UI thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													Thread.sleep(500);
													WSLog.writeInfoLog(TAG, "Loading Previous Messages");
													loadPrevMessages();
												} catch (Exception exception) {
													WSLog.writeErrLog(TAG, "[setListView_OnScrollListener][onScroll] Exception 1" + exception);
												}
											}
										}).start();
										bIsRequestingMoreMessages = true;
										return;
									}
							}
						}

						// Position 0 has no row above it to take a date from.
						if(firstVisibleItem == 0) {
							return;
						}
						
						// Reads the row above the first visible position, the same index rule that
						// showStickDateTimer uses.
						ContentValues iChatItem = chatAdapter.chatHistoryList.get(firstVisibleItem-1);
	
						if (iChatItem != null) {
							if (!iChatItem.containsKey("localdatetime")) {
								tv_Sticky_Date_Header.setVisibility(View.GONE);
								rl_Sticky_Date_Header.setVisibility(View.GONE);
							}else {
								String strDate = DateUtils.getInstance().getFormatedDate(iChatItem.getAsString("localdatetime"));
								tv_Sticky_Date_Header.setText(strDate);
							}
						}
						
					 }catch (Exception e) {
						 WSLog.writeErrLog(TAG, "[setListView_OnScrollListener][onScroll] Exception " + e);
					 }
				 }
			});

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in listview_OnScrollListener ::: " + e);
		}
	}

	/**
	 * Returns true when the first visible row moved to a smaller index, or stayed the same while
	 * the top offset grew. The remembered index and offset change only when the result is false,
	 * so after an upward move the older values stay as the reference.
	 */
	private boolean isScrollingUp(int iFirstVisibleItem) {
		try{
			if(iFirstVisibleItem == iLastVisibleItem)
			{
				if(iTop > iOldTop)
					return true;
			}
			else if(iFirstVisibleItem < iLastVisibleItem)
			{
				return true;
			}
			iOldTop = iTop;
			iLastVisibleItem = iFirstVisibleItem;

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[isScrollingUp] Exception ::: " + e);
		}

		return false;
	}

	/**
	 * Called on the Timer thread. The visibility check reads there, but the slide-up and GONE are
	 * posted to the UI thread.
	 */
	private void onStickDateTimerTimerOut() {
		try{
			if(rl_Sticky_Date_Header.getVisibility() != View.GONE){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							startAnimOut(rl_Sticky_Date_Header, R.anim.slide_up);
							rl_Sticky_Date_Header.setVisibility(View.GONE);
						}catch (Exception e){
							WSLog.writeErrLog(TAG, "[onStickDateTimerTimerOut] 1 Exception : " + e);
						}
					}
				});
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[onStickDateTimerTimerOut] Exception : " + e);
		}
	}

	/**
	 * Links touches on the list to the sticky date header and handles item clicks and long
	 * presses.
	 */
	public void setListViewTouchListener(){
		try{
			if (listview == null) return;

			listview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						// A finger lift or cancel schedules the header hide, except while the list
						// is at the top with a load in flight, where the header stays hidden.
						if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
							if (iCurrentVisibleItem != 0 || !bIsRequestingMoreMessages)
								hideStickDateTimer();
						}else{
							// Any other action, such as down or move, shows the header unless the
							// list is at the top and loading. hideOptions then runs on every such
							// event.
							if (iCurrentVisibleItem == 0 && bIsRequestingMoreMessages){
							}else{
								showStickDateTimer();
							}
							//hide options view
							hideOptions();
						}
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "Exception in setListviewTouchListener 1 :: " + e);
					}
					// Not consuming the touch lets the ListView still scroll and deliver item
					// click and long-press events.
					return false;//return false for getting OnItemClicked event too
				}
			});
			
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
	
			        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
			        {
			        	try{
			        		WSLog.writeInfoLog(TAG, "Item Click Listener");

							//Show sticky header if not showing already
							if(!bIsRequestingMoreMessages && !bNoMoreMessages){
								showStickDateTimer();	
							}
			        	}catch(Exception e){
							WSLog.writeErrLog(TAG, "Exception in setListviewTouchListener setOnClickListener 2 :: " + e);
						}
			        }
			});
			
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
				public boolean onItemLongClick(AdapterView<?> parent, View clickedView,int position, long id)
			        {
			        	WSLog.writeInfoLog(TAG, "On Long Pressed Listenert");
			        	
			        
			        	
			        	// Returning false leaves the long press unconsumed, so other long-press
			        	// handling on the list still gets it.
			        	return false;
			        }
		      });//end setOnItemLongClickListener
				
			
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in setListviewTouchListener :: " + e);
		}
	}
	
	/**
	 * Merges a page of older messages while keeping the rows already on screen in place. A true
	 * argument keeps the request flag set, so the next page can follow without another scroll.
	 */
	public void updateAdapterDataWithPreviousMessages(final boolean isFetchingNext) {
		try {
			if(chatAdapter == null){
				return;
			}

			// The Thread object only serves as a Runnable: runOnUiThread calls its run method on
			// the UI thread and no new thread starts.
			runOnUiThread(new Thread(() -> {
				try{
					int iItemCount = chatAdapter.getCount();
					chatAdapter.updateArrayList();
					chatAdapter.notifyDataSetChanged();
					int iNewsCount =chatAdapter.getCount();
					boolean isEmptyList = chatAdapter.getCount()==0;

					if(isEmptyList)
					{
						// An empty history after the reload sends the no-chat notification with
						// "1" for this window.
						WSNotification.getInstance().sendNotification("ws_notification_nochat_message_update", getWindowId(), new String[]{"1"});

					}										
					
					// Selecting the number of rows added keeps the earlier top row in view.
					// Example: 40 rows growing to 60 selects position 20, the row that was first
					// before.
					if (iNewsCount > iItemCount)
					{
						listview.setSelection((iNewsCount-iItemCount));
					}
					if(!isFetchingNext) {
						bIsRequestingMoreMessages = false;
					}
					
				}catch (Exception e){
					WSLog.writeErrLog(TAG,"[updateAdapterData] Exception : "+e);
				}
			}));
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateAdapterData] Exception : "+e);
		}
	}

	/**
	 * Reloads the history after new or sent messages and decides whether to jump to the bottom.
	 * The request flag is cleared first, and the first message id is read before the UI work is
	 * posted.
	 */
	public void updateAdapterData(final boolean isPlaySound) {
		try {
			bIsRequestingMoreMessages = false;
			final String strFirstMessageId = getRearChatNotifyID();
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(chatAdapter != null){
							
							int iItemCount = chatAdapter.getCount();
							
							int iLastVisiblePosition = listview.getLastVisiblePosition();
							
							chatAdapter.updateArrayList();
							chatAdapter.notifyDataSetChanged();
							
							WSLog.writeInfoLog(TAG, "[updateAdapterData] iItemCount "+iItemCount+" , iLastVisiblePosition "+iLastVisiblePosition);
							
							if (isPlaySound)
							{
								// For incoming messages, the list follows only when the last
								// visible position was at or past the old count. Example: 30 rows
								// with the last visible at 30 jumps, while 25 stays where it is.
								if (iItemCount == iLastVisiblePosition || iLastVisiblePosition > iItemCount)
								{
									listview.setSelection(chatAdapter.getCount());
								}
							}else{
								// Without sound, as for this user's own sends, the list always
								// jumps to the bottom.
								listview.setSelection(chatAdapter.getCount());
							}
							
							// Checks the count from before the reload: a non-empty previous list
							// sends "0" to mark that the window has messages.
							if(iItemCount > 0){
								WSNotification.getInstance().sendNotification("ws_notification_nochat_message_update", getWindowId(), new String[]{"0"});
							}
						}
						
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[updateAdapterData] Exception : "+e);
					}
				}
			}));
			
			// Runs on the calling thread once the UI work is posted. The unread count updates when
			// no first message id is known or a sound message arrived, and never while paused.
			if((strFirstMessageId == null || isPlaySound) && !isPaused){
				updateUnreadCount();
			}
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateAdapterData] Exception : "+e);
		}
	}
	
	/**
	 * Scrolls to a search match whose position the StreamHandler counts from the end of the list.
	 * A negative position falls back to a normal update that jumps to the bottom.
	 */
	public void updateSearchSelectionPosition() {
		try {
			final int iSearchPos = StreamHandler.getInstance().getSearchSelectionPos();
			
			WSLog.writeInfoLog(TAG, "updateSearchSelectionPosition ::::::::::: "+iSearchPos);
			
			if (iSearchPos < 0)
			{
				WSLog.writeInfoLog(TAG, "updateSearchSelectionPosition Not Found");
				updateAdapterData(false);
				return;
			}
			
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(chatAdapter != null){
							WSLog.writeInfoLog(TAG, "updateSearchSelectionPosition :::::::::::2222::::::::: ");
							chatAdapter.updateArrayList();
							chatAdapter.notifyDataSetChanged();

							listview.clearFocus();
							// Selection is posted so that it runs after the list lays out the
							// refreshed data. Example: 100 rows and search position 10 select row
							// 90.
							listview.post(new Runnable()
							{
							    @Override
							    public void run()
							    {
							    	WSLog.writeInfoLog(TAG, "updateSearchSelectionPosition :::::::::::iSearchPos  "+iSearchPos+" :: adapter count : "+chatAdapter.getCount());
							    	listview.setSelection(chatAdapter.getCount()-iSearchPos);
							    }

							});
						}
						
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[updateSearchSelectionPosition] Exception : "+e);
					}
				}
			}));
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateSearchSelectionPosition] Exception : "+e);
		}
	}

	/**
	 * Scrolls to the first row in the shared group history whose showunread flag is true. Rows
	 * without the key are skipped, and no match falls back to a normal update.
	 */
	public void updateUnreadCountPosition() {
		try {
			int selectedPosition = -1;
			for (ContentValues iStreamRowItem : StreamHandler.getInstance().groupChatHistoryList)
			{
				selectedPosition++;
				if(!iStreamRowItem.containsKey("showunread")) {
					continue;
				}
				if(iStreamRowItem.getAsBoolean("showunread")) {
					updateScrollPosition(selectedPosition);
					return;
				}
			}
			updateScrollPosition(-1);
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateUnreadCountPosition] Exception : "+e);
		}
	}
		
	/**
	 * Marks the history row matching an unread message id with the unread divider and the badge
	 * count, then scrolls to it. Example: a map of 7 unread ids stores badge_count 7 on the
	 * matched row.
	 */
	public void updateUnreadMessagePosition() {
		try {
			if(StreamHandler.getInstance().getUnreadMsgsMap().size()>0) {
				String key = (String) StreamHandler.getInstance().getUnreadMsgsMap().keySet().iterator().next();
				int selectedPosition = -1;
				boolean bFound = false;
				for (ContentValues iStreamRowItem : StreamHandler.getInstance().groupChatHistoryList) {
					selectedPosition++;
					// Message ids are compared without case. Rows that lack smsgid are passed
					// over.
					if (iStreamRowItem.containsKey("smsgid") && iStreamRowItem.getAsString("smsgid").equalsIgnoreCase(key)) {
						iStreamRowItem.put("showunread", true);
						iStreamRowItem.put("badge_count", StreamHandler.getInstance().getUnreadMsgsMap().size());
						bFound = true;
						break;
					}
				}
				if(!bFound) {
					selectedPosition = -1;
				}
				updateScrollPosition(selectedPosition);
			}else{
				// An empty unread map sends the list straight to the bottom.
				listview.setSelection(chatAdapter.getCount());
			}

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateUnreadMessagePosition] Exception : "+e);
		}
	}
	
	/**
	 * Finds the edited message by smsgid in the group history and scrolls to its index. An unknown
	 * id gives -1, which updateScrollPosition turns into a jump to the bottom.
	 */
	public void updateEditMessagePosition(String strSmsgid) {
		try {
			int selectedPosition = -1;
			boolean bFound = false;
			for (ContentValues iStreamRowItem : StreamHandler.getInstance().groupChatHistoryList)
			{
				selectedPosition++;
				if(!iStreamRowItem.containsKey("smsgid")) {
					continue;
				}
				if(iStreamRowItem.getAsString("smsgid").equalsIgnoreCase(strSmsgid)) {
					bFound = true;
					break;
				}
			}
			if(!bFound) {
				selectedPosition = -1;
			}
			updateScrollPosition(selectedPosition);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateUnreadCountPosition] Exception : "+e);
		}
	}

	/**
	 * Same search as updateEditMessagePosition, but over the comments history list.
	 */
	public void updateEditCommentMessagePosition(String strSmsgid) {
		try {
			int selectedPosition = -1;
			boolean bFound = false;
			for (ContentValues iStreamRowItem : StreamHandler.getInstance().commentsChatHistoryList)
			{
				selectedPosition++;
				if(!iStreamRowItem.containsKey("smsgid")) {
					continue;
				}
				if(iStreamRowItem.getAsString("smsgid").equalsIgnoreCase(strSmsgid)) {
					bFound = true;
					break;
				}
			}
			if(!bFound) {
				selectedPosition = -1;
			}
			updateScrollPosition(selectedPosition);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateEditCommentMessagePosition] Exception : "+e);
		}
	}
	
	/**
	 * Reloads the adapter and selects the given history index after layout. A negative index goes
	 * to updateAdapterData(false), which jumps to the bottom.
	 */
	private void updateScrollPosition(final int iPosition){
		
		try {
			if (iPosition < 0)
			{
				WSLog.writeInfoLog(TAG, "Big Bug ?????????????? Position Not Found");
				updateAdapterData(false);
				return;
			}
			final String strFirstMessageId = getRearChatNotifyID();
			
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(chatAdapter != null){
							
							chatAdapter.updateArrayList();
							chatAdapter.notifyDataSetChanged();
							listview.clearFocus();
							listview.post(new Runnable()
							{
							    @Override
							    public void run()
							    {
							    	listview.setSelection(iPosition);
							    }
							});

						}
						
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[updateAdapterData] Exception : "+e);
					}
				}
			}));
			
			// As in updateAdapterData, the unread count refreshes when no first message id exists
			// and the screen is not paused. Here there is no sound case.
			if(strFirstMessageId == null && !isPaused){
				updateUnreadCount();
			}
		}catch (Exception e){
		}
	}

	/**
	 * Reloads the history and reports whether the window is empty: "1" when it has no rows and "0"
	 * otherwise.
	 */
	public void reloadAdapterData() {
		try {
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(chatAdapter != null){
																			
							chatAdapter.updateArrayList();
							chatAdapter.notifyDataSetChanged();
							
							if (chatAdapter.chatHistoryList.size() == 0){
								WSNotification.getInstance().sendNotification("ws_notification_nochat_message_update", getWindowId(), new String[]{"1"});
							}else{
								WSNotification.getInstance().sendNotification("ws_notification_nochat_message_update", getWindowId(), new String[]{"0"});
							}
						}
						
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[reloadAdapterData] Exception 1 : "+e);
					}
				}
			}));
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[reloadAdapterData] Exception : "+e);
		}
	}
	
	/**
	 * Only redraws rows from the current list without reloading it, for changes to row content.
	 */
	public void reloadOnlyAdapterData() {
		try {
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(chatAdapter != null){
							chatAdapter.notifyDataSetChanged();
						}
						
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[reloadAdapterData] Exception 1 : "+e);
					}
				}
			}));
		
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[reloadAdapterData] Exception : "+e);
		}
	}
	
	/**
	 * On a failed page load the header is removed and the flag cleared, so the next scroll to the
	 * top tries again.
	 */
	public void updateNetWorkErrorOnLoading() {
		try {
			runOnUiThread(new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						removeHeaderView();
						bIsRequestingMoreMessages = false;
					}catch (Exception e){
						WSLog.writeErrLog(TAG,"[onNetWorkErrorOnLoading] Exception 1 : "+e);
					}
				}
			}));
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[onNetWorkErrorOnLoading] Exception : "+e);
		}
	}

	/**
	 * Acts only after earlier messages ran out. It re-adds the header and marks a request as in
	 * flight, so scrolling stays idle until an update method clears the flag.
	 */
	public void updateUIOnRefresh() {
		try {
			if(!bNoMoreMessages){
				return;
			}
			bNoMoreMessages = false;
			bIsRequestingMoreMessages = true;
			setHeaderView();
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateNoEarlierMessages] Exception : "+e);
		}
	}

	/**
	 * Acts only when bNoMoreMessages is already true. It leaves that flag set, clears the request
	 * flag and adds no header.
	 */
	public void updateUIOnRefreshForViewers() {
		try {
			if(!bNoMoreMessages){
				return ;
			}
			bNoMoreMessages = true;
			bIsRequestingMoreMessages = false;

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateNoEarlierMessages] Exception : "+e);
		}
	}

	/**
	 * Flags are set on the calling thread so the next onScroll sees them at once. Only the header
	 * removal is posted to the UI thread.
	 */
	public void updateNoEarlierMessages() {
		try {
			bNoMoreMessages = true;
			bIsRequestingMoreMessages = false;
			runOnUiThread(new Thread(() -> {
				try{
					removeHeaderView();
				}catch (Exception e){
					WSLog.writeErrLog(TAG,"[updateNoEarlierMessages] Exception 1 : "+e);
				}
			}));
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[updateNoEarlierMessages] Exception : "+e);
		}
	}
	
	/**
	 * Returns the StreamHandler's first message id, or null when that call throws. The update
	 * methods use a null result to decide on updateUnreadCount.
	 */
	public String getRearChatNotifyID(){
		try {
			return StreamHandler.getInstance().getFirstMessageId();
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[getRearChatNotifyID] Exception : "+e);
		}
		return null;
	}
	
	private void setHeaderView(){
		try {

			// Adds the header each time it is called. Callers only call it when the list is
			// created and when a refresh resets the no-more-messages state.
			listview.addHeaderView(headerView);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[setHeaderView] Exception : "+e);
		}
	}
	
	private void removeHeaderView(){
		try {
			// Does nothing when the list has no header rows at all.
			if(listview.getHeaderViewsCount() == 0){
				return;
			}
			listview.removeHeaderView(headerView);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[removeHeaderView] Exception : "+e);
		}
	}
	
	/**
	 * Rebuilds the toolbar typing line from UserTyping for this window. Comments mode is skipped.
	 */
	public void updateTypingStatus() {
		try {
			
			if(bIsComments){
				return;
			}
			
			if(remoteTypingTimer != null){
				remoteTypingTimer.cancel();
				remoteTypingTimer = null;
			}
			
			bTypingStatus = UserTyping.getInstance().isSelfTyping(getWindowId());
			lastShownTypingUser = "";
			
			// The window id is parsed as a long to look up typists for the group. A parse failure
			// ends in the catch block, which logs it.
			ArrayList<String> arrTypings =  UserTyping.getInstance().getTypingUsersForGroup(Long.parseLong(getWindowId()));
			if(arrTypings == null || arrTypings.size() == 0){
				setTypingStatusToView(lastShownTypingUser, false);
				return;
			}
			
			// The first typist shows right away. With two or more typists, the timer rotates
			// through them every 1500 ms on the UI thread.
			lastShownTypingUser = arrTypings.get(0);
			
			setTypingStatusToView(lastShownTypingUser, true);
			
			if(arrTypings.size() > 1){
				remoteTypingTimer = new Timer();
				remoteTypingTimer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onRemoteTypingTimerCallBack();
							}
						});
					}
				}, 1500, 1500);
			}
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in updateTypingStatus :: "+ e );
		}
	}
	
	/**
	 * Moves the typing line to the typist after the last one shown, wrapping to the start.
	 * Example: with ["a","b","c"], "b" leads to "c", and "c" wraps to "a".
	 */
	private void onRemoteTypingTimerCallBack() {
		try{
			ArrayList<String> arrTypings =  UserTyping.getInstance().getTypingUsersForGroup(Long.parseLong(getWindowId()));
			
			// When no one is typing, the line is hidden and the timer stops itself.
			if(arrTypings == null || arrTypings.size() == 0){
				setTypingStatusToView(lastShownTypingUser, false);
				
				if(remoteTypingTimer != null){
					remoteTypingTimer.cancel();
					remoteTypingTimer = null;
				}
				return;
			}
			
			int iCurrentAgentID = 0;
			
			for (String strAgent : arrTypings) {
				if(strAgent.equalsIgnoreCase(lastShownTypingUser)){
					break;
				}
				
				++iCurrentAgentID;
			}
			// When the last shown agent is no longer in the list, the loop runs to the end, the
			// index passes the size, and the display wraps to the first typist.
			++iCurrentAgentID;
			
			if(iCurrentAgentID >= arrTypings.size()){
				iCurrentAgentID = 0;
			}
			
			lastShownTypingUser = arrTypings.get(iCurrentAgentID);
			
			setTypingStatusToView(lastShownTypingUser, true);
		
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"Exception in onRemoteTypingTimerCallBack :: "+ e );
		}
	}

	/**
	 * Shortens a display name for the typing line: the part before '@' comes first, otherwise the
	 * first word. Example: "first.last@domain" gives "first.last", and "First Last" gives "First".
	 * Other input is returned unchanged.
	 */
	private String getShortName(String strDisplay) {

		try{

			if(strDisplay.contains("@")){
				return strDisplay.split("@")[0];
			}else if(strDisplay.contains(" ")){
				return strDisplay.split(" ")[0];
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"Exception in getShortName :: "+ e);
		}
		return strDisplay;
	}

	/**
	 * Switches the toolbar between the chat info block and a typing line. The method returns
	 * quietly when the layout has no typing view.
	 */
	private void setTypingStatusToView(String strAgentID, boolean isTyping) {
		try{
			Toolbar toolbar = (Toolbar)findViewById(R.id.tabanim_toolbar ) ;
			TextView tv_Typing = (TextView)toolbar.findViewById(R.id.typing_tv);
			LinearLayout ll_chatInfo = (LinearLayout) toolbar.findViewById(R.id.chatinfo_ll);

			if(tv_Typing == null){
				return;
			}
			
			if(isTyping){
				ContentValues iAgentitem = ContactsHandler.getInstance().getAgentDetails(strAgentID);
				
				String strDisplay = ContactsHandler.getInstance().getAgentName(iAgentitem);
				// Direct chats and agents with no resolved name show only "typing..." with no
				// name.
				if(isDirect() || strDisplay.isEmpty() ){
					tv_Typing.setText("typing...");
				}else {
					tv_Typing.setText(getShortName(strDisplay) +" is typing...");
				}
				tv_Typing.setVisibility(View.VISIBLE);
				ll_chatInfo.setVisibility(View.GONE);
			}else{
				tv_Typing.setVisibility(View.GONE);
				ll_chatInfo.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in setTypingStatusToView :: "+ e );
		}
	}
	
	
	private void initEmoji() {
		try{

			// The popup is built on the root view and tied to the compose field. A keypad layout
			// listener then keeps the emoji button icon in step.
			emojiPopup = UtilStreamHandler.getInstance().initAndGetEmojiPopup(this,findViewById(R.id.root_view),typingarea,(ImageView)findViewById(R.id.emoticon));
			UtilStreamHandler.getInstance().setGlobalLayoutListenerForKeyPad(this,emojiPopup,(ImageView)findViewById(R.id.emoticon));
		
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in initEmoji :: "+ e );
		}
	}
	
	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
		iconToBeChanged.setImageResource(drawableResourceId);
	}
	
	private void startTyping() {
		try
		{
			// Sends the start signal only once per change from idle to typing.
			if(bTypingStatus){
				return;
			}

			bTypingStatus = true;
			
			// A window type of 1 is sent as a group chat. The default getWindowType here returns
			// 1.
			boolean bIsGroupChat = (getWindowType() == 1);
			
			UserTyping.getInstance().startTyping(bIsGroupChat, getWindowId());
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in startTyping :: "+ e );
		}
	}

	private void stopTyping() {
		try
		{
			// Sends the stop signal only when a start was sent before.
			if(!bTypingStatus){
				return;
			}

			bTypingStatus = false;

			UserTyping.getInstance().stopTyping(getWindowId());
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in stopTyping :: "+ e );
		}
	}
	
	/**
	 * Loads and starts the given animation resource on the view. The caller sets the view's
	 * visibility.
	 */
	private void startAnimIn(View view, int animRes) {
		try {
			Animation intentAnimation = AnimationUtils.loadAnimation(this, animRes);
			view.startAnimation(intentAnimation);
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: "+ e );
		}
	}
	
	/**
	 * Does exactly what startAnimIn does. The animation resource passed in sets the direction.
	 */
	private void startAnimOut(View view, int animRes) {
		try {
			Animation intentAnimation = AnimationUtils.loadAnimation(this, animRes);
			view.startAnimation(intentAnimation);
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: "+ e );
		}
	}

	/**
	 * Sends each picker result to its send hook by the request code used at launch. Any result
	 * other than RESULT_OK is logged and ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			WSLog.writeInfoLog(TAG, "onActivityResult ::::::::: requestCode :: "+requestCode);
			
			if(resultCode != RESULT_OK){
				WSLog.writeErrLog(TAG, "[onActivityResult] result unsuccess :: ");
				return;
			}
			
			ArrayList<String> arrList = null;
			
			switch (requestCode)
			{
				// Request 100 comes from the gallery, photo and video screens. Each list entry is
				// an attachment JSON string. Two or more are wrapped in one JSON array for
				// sendMultiAttachment, and a single entry goes to sendAttachment.
				case 100:
					arrList = data.getStringArrayListExtra("LIST");
					
					if(arrList == null){
						return;
					}
							
					if (arrList.size()>1){
						JSONArray jsonAttachments = new JSONArray();
						JSONObject jsonAttachment;
						for(String strAttachment:arrList){
							jsonAttachment = new JSONObject(strAttachment);
							jsonAttachments.put(jsonAttachment);
						}
						sendMultiAttachment(jsonAttachments.toString());

					}else{
						String strJsonData = arrList.get(0);
						sendAttachment(strJsonData);
					}
					
					break;
				// case for picking up contact from phone book
				case 101:
					getContactDetails(data);

					break;
				// case for sending contact
				case 102:
					String contactInfo = data.getStringExtra("contact_info");
					sendContact(contactInfo);
					break;
				// case for share location
				case 103:
					String locationInfo = data.getStringExtra("location_info");
					sendLocation(locationInfo);
					break;

				// Request 104 is the document picker from showFileManager. The picked URI goes to
				// the title and caption screen, or straight to MMS handling.
				case 104:
					if (resultCode == RESULT_OK)
					{
						showTitleCommentScreen(data);
					}
					break;
				// Request 105 is the title and caption screen. With SMS enabled the whole list is
				// posted as an MMS selection notification, and otherwise only its first entry is
				// sent as an attachment.
				case 105:
					 arrList =  data.getStringArrayListExtra("LIST");
					WSLog.writeInfoLog(TAG,"WS_FILE_TITLE_ATTCHMENT ::::: "+arrList);
					if(arrList == null){
						return;
					}
					
					if( arrList.size()==0){
						return;
					}
					if(isSMSEnabled()){
						WSNotification.getInstance().sendNotification("ws_notification_on_mms_selection_update", "MMS",
								arrList);
					}else{
						String strJsonData = arrList.get(0);
						sendAttachment(strJsonData);
					}
					
					break;
				// Request 212 is the custom IM screen. The text is stored in strCustomIM and then
				// sent.
				case 212:
					strCustomIM = data.getStringExtra("chat_im_msg");
					sendInstantIM(data.getStringExtra("chat_im_msg"));
					break;

			}
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onActivityResult] Exception : "+ e );
		}
	}
	/**
	 * Checks the picked file's extension against the supported MMS formats before handing the URI
	 * to FilePickUpHandler. Unsupported files get an alert and nothing is sent.
	 */
	public void processMMSRequestFromPickFile(Uri fileUri){
		try {
			String strFullFileName = new StreamsFileUtils(this).getPath(fileUri);
			String strExtension = "";
			String strFilename = "";
			// When no file path resolves, the name comes from the content resolver instead. The
			// extension is the text after the last dot, so "photo.JPG" gives "JPG", and a name
			// with no dot is used whole.
			if(strFullFileName == null) {
				strFilename = FilePickUpHandler.getInstance().getContentName(getContentResolver(), fileUri);
				strExtension = strFilename.substring(strFilename.lastIndexOf(".") + 1);
			}else{
				strExtension = strFullFileName.substring(strFullFileName.lastIndexOf(".") + 1);
			}

			WSLog.writeInfoLog(TAG,"In [processMMSRequestFromPickFile] strFilename : "+strFilename+" :: strExtension "+strExtension +", strFullFileName: "+ strFullFileName);

			if(!StreamHandler.getInstance().isFileFormatSupported(strExtension)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(WorldSmartAlerts.ALERT_MMS_TITLE)
						.setMessage(WorldSmartAlerts.ALERT_MMS_MESSAGE_FILE_FORMAT_NOT_SUPPORTED)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}

			FilePickUpHandler.getInstance().sendMMSFile(fileUri,this);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onActivityResult] Exception : "+ e );
		}
	}
	/**
	 * Sends a picked document down the MMS path when SMS is on. Otherwise it opens the title and
	 * caption screen, whose result returns as request 105.
	 */
	public void showTitleCommentScreen(Intent data) {
		try{
			Uri fileUri = data.getData();

			WSLog.writeInfoLog(TAG,"In  [showTitleCommentScreen] :: fileUri : "+fileUri);

			// String concatenation turns a missing "sid" extra into the text "null" instead of a
			// null value.
			String strGrpId = ""+getIntent().getStringExtra("sid") ;

			WSLog.writeInfoLog(TAG,"In [showTitleCommentScreen] :: strGrpId :: "+strGrpId+" : sms enabled : "+isSMSEnabled());

			if(isSMSEnabled()){
				processMMSRequestFromPickFile(fileUri);
			}else {
				Intent filemanagerIntent = new Intent(ChatWindowActivity.this, TitleCommentScreenActivity.class);
				filemanagerIntent.setData(fileUri);
				filemanagerIntent.putExtra("sid", strGrpId);
				filemanagerIntent.putExtra("bIsTitleCommnt", true);
				// This branch runs only when isSMSEnabled returned false, so IS_MMS is false here.
				filemanagerIntent.putExtra("IS_MMS", isSMSEnabled());
				filemanagerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(filemanagerIntent, 105);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[showTitleCommentScreen] Exception :: "+ e );
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		try{
			// The permission manager gets the result first. super is called only when the manager
			// reports the request code is not its own.
			if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch(Exception e){
			WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " +e);
		}
	}

	/**
	 * Direct chats show the contact's display name looked up from the window name, and other chats
	 * show the window name itself. On failure the window name is returned.
	 */
	private String getDisplayNameForAttachment() {
		try{
			if(isDirect()){
				return ContactsHandler.getInstance().getDisplayName(getWindowName());
			}else{
				return getWindowName();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDisplayNameForAttachment] Exception : " + e);
		}

		return getWindowName();
	}

	/**
	 * Opens the in-app attachment screen in gallery mode. Its JSON list returns as request 100.
	 */
	private void takeFromGallery() {
		try {
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, FileAttachmentActivity.class);
			filemanagerIntent.putExtra("IS_GALLERY", true);
			filemanagerIntent.putExtra("IS_MMS", isSMSEnabled());
			filemanagerIntent.putExtra("NAME", "Send to " + getDisplayNameForAttachment());
			startActivityForResult(filemanagerIntent, 100);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in takeFromGallery :: "+ e );
		}
	}

	/**
	 * Same screen in camera mode for a still photo, also returning as request 100.
	 */
	private void takePhoto() {
		try {
			Intent	filemanagerIntent = new Intent(ChatWindowActivity.this, FileAttachmentActivity.class);
			filemanagerIntent.putExtra("IS_GALLERY", false);
			filemanagerIntent.putExtra("IS_VIDEO", false);
			filemanagerIntent.putExtra("IS_MMS", isSMSEnabled());
			filemanagerIntent.putExtra("NAME", "Send to " + getDisplayNameForAttachment());
			startActivityForResult(filemanagerIntent, 100);

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in takePhoto :: "+ e );
		}
	}

	/**
	 * Same screen in camera mode with IS_VIDEO true, also returning as request 100.
	 */
	private void takeVideo() {
		try {
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, FileAttachmentActivity.class);
			filemanagerIntent.putExtra("IS_GALLERY", false);
			filemanagerIntent.putExtra("IS_VIDEO", true);
			filemanagerIntent.putExtra("IS_MMS", isSMSEnabled());
			filemanagerIntent.putExtra("NAME", "Send to " + getDisplayNameForAttachment());
			startActivityForResult(filemanagerIntent, 100);

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in takeVideo :: "+ e );
		}
	}

	private void showFileManager() {
		try {
			WSLog.writeInfoLog(TAG,"In [showFileManagerList]  :: ");

			// Uses the system document picker limited to openable content of any MIME type, with
			// read URI permission requested. The result returns as request 104.
			Intent pickFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			pickFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			pickFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
			pickFileIntent.setType("*/*");
			startActivityForResult(pickFileIntent, 104);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[showFileManagerList] Exception :: "+ e );
		}
	}

	private void showContacts() {
		try {
			// The contact picker opens only after the contacts read permission is granted. A
			// denial shows the permission dialog listing the denied permissions.
			PermissionManager.getPermissionInstance()
					.handlePermissions(this, PermissionUtil.READ_CONTACTS_PERMISSIONS, new PermissionManager.PermissionCallback() {
						@Override
						public void onPermissionsGranted() {
							showContactsList();
						}

						@Override
						public void onPermissionsDenied(Map<String, Boolean> permissions) {
							String[] deniedPermissions = permissions.keySet().toArray(new String[0]);
							DialogUtils.getDialogInstance().showPermissionDialog(ChatWindowActivity.this, deniedPermissions);

						}
					});

		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[showContacts] Exception : "+ e );
		}
	}

	private void shareLocation() {
		try {
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, LocationActivity.class);
			// Asks LocationActivity to return a result. The location string comes back as request
			// 103.
			filemanagerIntent.putExtra("android.intent.extra.RETURN_RESULT", true);
			filemanagerIntent.putExtra("windowid",
					getWindowId());

			startActivityForResult(filemanagerIntent, 103);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[shareLocation] Exception : "+ e );
		}
	}
	
	/**
	 * Returns true when the SMS should not go ahead. That is when a sender number is given that
	 * the stored DID list string does not contain, or when the contact's cell number is missing or
	 * differs from the destination after normalising both. Exceptions return false.
	 */
	public boolean shouldNotProceedSMS(String strFromNumber, String mstrToNumber) {
		try{
			final String strSMSDIDList = WSSharePreferences.getInstance().getParam("smsdidlist");
			final  String strPrimaryNumber = ContactsHandler.getInstance().getCellPhoneNumber(getWindowName());
			if(strFromNumber != null && strSMSDIDList != null
					&& !strSMSDIDList.contains(strFromNumber)) {
				return true;
			}
			else if(strPrimaryNumber == null|| strPrimaryNumber.isEmpty()
				|| !(ContactsHandler.getInstance().getNormalizedNumber(strPrimaryNumber).equalsIgnoreCase(ContactsHandler.getInstance().getNormalizedNumber(mstrToNumber)))){
				return true;
			}
			return false;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[shouldNotProceedSMS] Exception :: "+ e );
		}
			return false;
	}
	
	public void onClickSMSBanner(View v) {
		try {
			// In reply mode the stored destination becomes the sender before the dialog opens. The
			// true argument stops the dialog from sending at once.
			if(isSMSReply()) {
				SMS_FROM_NUMBER = SMS_TO_NUMBER;
			}
			sendAsSMSMessage(true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickSMSBanner] Exception :: "+ e );
		}
	}

	
	/**
	 * Shows the SMS number dialog, where a destination and sender DID are chosen. OK stores them
	 * through enableSMSView and, for non-stream users outside banner mode, also sends.
	 */
	public void sendAsSMSMessage(boolean bIsBanner) {
		try {
			WSLog.writeInfoLog(TAG, "sendAsSMSMessage :: " + SMS_TO_NUMBER + " : " + SMS_FROM_NUMBER);

			showHideKeyBoard(false,typingarea);

			View mDialogView = getLayoutInflater().inflate(R.layout.sms_menu, null);

			// The buttons get null listeners here and real ones in the show listener. A click then
			// does not dismiss the dialog by itself, so a validation error can keep it open.
			mSMSInputDialog = new AlertDialog.Builder(this)
					.setView(mDialogView)
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(android.R.string.cancel, null)
					.create();

			LinearLayout ll_to_number = (LinearLayout) mDialogView.findViewById(R.id.ll_to_number);
			TextView tv_to_cellphone = (TextView) mDialogView.findViewById(R.id.tv_to_cellphone);
			Spinner spinner_from_did = (Spinner) mDialogView.findViewById(R.id.spinner_from_did);
			Spinner spinner_to_number = (Spinner) mDialogView.findViewById(R.id.spinner_to_number);
			EditText et_to_number = (EditText) mDialogView.findViewById(R.id.et_to_number);
			CheckBox cb_always_use_did = (CheckBox) mDialogView.findViewById(R.id.cb_always_use_did);

			setFromDIDs(spinner_from_did,cb_always_use_did);

			cb_always_use_did.setOnClickListener(v -> {
				try {
					// Toggling the remember-DID box while offline reverts the change and shows a
					// toast, since the choice could not reach the server.
					if (! APPMediator.getInstance().isNetworkAvailable()) {
						cb_always_use_did.setChecked(!cb_always_use_did.isChecked());
						Toast.makeText(this, "Please make sure your device is connected to internet and try again.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[setNumberSpinner] Exception :: " + e);
				}
			});

			showORHideSMSViews(mDialogView);

			mSMSInputDialog.setOnShowListener(dialog -> {

							Button mBtnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);


							mBtnPositive.setOnClickListener(view -> {
								try {

									String strToNumber = "";
									String strValidNumber = "";

									String toNumber = et_to_number.getText().toString();
									// validateSMSToNumber returns either a numeric number or,
									// going by the checks below, non-numeric text that is shown as
									// the field's error.
									strValidNumber = SMSGroupHandler.getInstance().validateSMSToNumber(toNumber);

									// Goes ahead when the entry field is hidden, the result is
									// empty, or the result is numeric. The destination comes from
									// the fixed row if shown, or else from the normalised typed
									// number.
									if (!et_to_number.isShown() || strValidNumber == null || strValidNumber.isEmpty() || StringUtils.isNumeric(strValidNumber)) {
										if (ll_to_number.isShown()) {
											strToNumber = tv_to_cellphone.getText().toString();
										} else if (et_to_number.isShown()) {
											strToNumber = ContactsHandler.getInstance().getNormalizedNumber(strValidNumber);
										}

										String strFromNumber = spinner_from_did.getSelectedItem().toString();

										// Keeps the stored spelling of the sender when it matches
										// the spinner text apart from case.
										if(strFromNumber.equalsIgnoreCase(SMS_FROM_NUMBER)){
											strFromNumber = SMS_FROM_NUMBER;
										}
										if (isNonStreamUser()) {
											String strNumber = strToNumber;
											if (spinner_to_number.isShown()) {

												// Spinner entries have the form "label-number", and
												// the part after the first '-' is the number used.
												String strSelectedItem = spinner_to_number.getSelectedItem().toString();
												strNumber = strSelectedItem.split("-")[1];

											}
											enableSMSView(strNumber, strFromNumber);
											// Banner mode only updates the banner. Otherwise a
											// non-stream user's message is sent at once.
											if(!bIsBanner) {
												sendSMSMessage(strNumber, strFromNumber);
											}
										} else {
											enableSMSView(strToNumber, strFromNumber);
										}
										if (et_to_number.getVisibility() == View.VISIBLE) {
											showHideKeyBoard(false, et_to_number);
											showHideKeyBoard(true, typingarea);
										} else {
											showHideKeyBoard(true, typingarea);
										}

										// Sends the remember-DID choice to the server with the
										// chosen sender. The dialog closes only on this successful
										// path.
										StreamHandler.getInstance().sendAlwaysRememberDIDReq(strFromNumber, cb_always_use_did.isChecked());
										(dialog).dismiss();

									} else if (et_to_number.isShown() && strValidNumber != null && !strValidNumber.isEmpty() && !StringUtils.isNumeric(strValidNumber)) {
										et_to_number.setError(strValidNumber);
										return;
									}
								} catch (Exception e) {
									WSLog.writeErrLog(TAG, "[SMS OK] Exception :: " + e);
								}
							});

							Button mBtnNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
							mBtnNegative.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {

										String strToNumber = "";
										if (ll_to_number.isShown()) {
											strToNumber = tv_to_cellphone.getText().toString();
										} else if (et_to_number.isShown()) {
											strToNumber = ContactsHandler.getInstance().getNormalizedNumber(et_to_number.getText().toString());
										}
										String strFromNumber = spinner_from_did.getSelectedItem().toString();

										// Cancel also clears the pending SMS mode in reply mode,
										// or when the shown numbers fail shouldNotProceedSMS.
										if (isSMSReply || shouldNotProceedSMS(strFromNumber,strToNumber)) {
											cancelSMSMessage();
										}

										showHideKeyBoard(false, et_to_number);
										showHideKeyBoard(false, typingarea);

										dialog.dismiss();

									} catch (Exception e) {
										WSLog.writeErrLog(TAG, "[SMS CANCEL] Exception :: " + e);
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								}
							});
						});

			mSMSInputDialog.show();
			// The 900-character SMS limit goes on the compose field after the dialog shows, and
			// stays on it once the dialog is dismissed.
			setEditTextMaxLength(typingarea, 900);

		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[sendAsSMSMessage] Exception :: " + e);
		}
	}
	
	/**
	 * Splits the logged-in user's DID string on commas into spinner entries. Example: "A,B" gives
	 * two entries and "A" gives one.
	 */
	private void setFromDIDs(Spinner spinner_from_did, CheckBox cb_always_use_did) {
		try {
			String strDID = ContactsHandler.getInstance().getDID(ContactsHandler.getInstance().getLoggedInUser());

			String [] strNums = null;

			if(strDID.contains(",")){
				strNums = strDID.split(",");
			}else{
				strNums = new String[1];
				strNums[0] = strDID;
			}

			setNumberSpinner(strNums, spinner_from_did,cb_always_use_did);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[setFromDIDs] Exception :: " + e);
		}
	}
	
	/**
	 * Fills a number spinner, highlights the selected row in its dropdown, and preselects the
	 * entry that matches the stored numbers.
	 */
	private void setNumberSpinner(String []strNums, Spinner spinner, CheckBox cb_always_use_did) {
		try {

			ArrayAdapter<String> tupleAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strNums) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, null, parent);
					// Highlight the currently selected entry
					if(position == spinner.getSelectedItemPosition()) {
						view.setBackgroundColor(ChatWindowActivity.this.getColor(R.color.color_selected));
					} else {
						view.setBackgroundColor(ChatWindowActivity.this.getColor(R.color.transparent));
					}

					return view;
				}
			};
			tupleAdapter.setDropDownViewResource(R.layout.spinner_item);

			spinner.setAdapter(tupleAdapter);
			// The remember-DID box is shown only when there is more than one sender DID to choose
			// from.
			if(spinner.getId() == R.id.spinner_from_did){
				if(tupleAdapter.getCount()>1){
					cb_always_use_did.setVisibility(View.VISIBLE);
				}else{
					cb_always_use_did.setVisibility(View.GONE);
				}
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {

						String strPersistDID = WSSharePreferences.getInstance().getParam("smspersistdid");
						// Selecting a sender DID ticks the box exactly when that entry equals the
						// persisted DID, after trimming and ignoring case.
						if (strPersistDID != null && strNums.length > 0 && strNums[position] != null) {
							if(spinner.getId() == R.id.spinner_from_did){
								if (strPersistDID.trim().equalsIgnoreCase(strNums[position].trim())) {
									// if persistance available select it
									cb_always_use_did.setChecked(true);
								}else{
									cb_always_use_did.setChecked(false);
								}
							}

						}

					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[checking persistance] Exception : " + e);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			for(int index = 0; index < tupleAdapter.getCount(); index++) {
				String strNumber = tupleAdapter.getItem(index);
				if(spinner.getId() == R.id.spinner_to_number) {
					// For the destination spinner, an entry matches either as the whole stored
					// number or by the number after '-'. The first match is selected.
					if(SMS_TO_NUMBER.equalsIgnoreCase(strNumber)) {
						spinner.setSelection(index);
						break;
					}else if(strNumber.contains("-") && strNumber.split("-")[1].trim().equalsIgnoreCase(SMS_TO_NUMBER)) {
						spinner.setSelection(index);
						break;
					}
				}else if(spinner.getId() == R.id.spinner_from_did){
					String strPersistDID = WSSharePreferences.getInstance().getParam("smspersistdid");
					WSLog.writeInfoLog(TAG, "strPersistDID : " + strPersistDID + " : SMS_FROM_NUMBER : " + SMS_FROM_NUMBER + " : strNumber : " + strNumber);
					// For the sender spinner, the stored sender wins, matched whole or after '-'.
					// Failing that, an entry equal to the persisted DID is selected and the box
					// ticked, and the loop goes on.
					if(SMS_FROM_NUMBER.equalsIgnoreCase(strNumber)) {
						spinner.setSelection(index);
						break;
					}else if(strNumber.contains("-") && strNumber.split("-")[1].trim().equalsIgnoreCase(SMS_FROM_NUMBER)) {
						spinner.setSelection(index);
						break;
					}else if(strPersistDID!=null && strPersistDID.equalsIgnoreCase(strNumber)){
						spinner.setSelection(index);
						cb_always_use_did.setChecked(true);
					}else{
						cb_always_use_did.setChecked(false);
					}
				}

			}
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[setNumberSpinner] Exception :: " + e);
		}
	}
	
	/**
	 * Decides how a message typed in SMS mode is sent. Group SMS goes to the DID check, non-stream
	 * users go to processAndSendAsSMSMessage, and a set smsalertenabled preference sends the SMS
	 * with no prompt.
	 */
	public void showSMSConfirmation() {
		try {

			final CheckBox cb_dont_ask;
			String strToNumber = SMS_TO_NUMBER;
			String strFromNumber = SMS_FROM_NUMBER;

			if(isSMSGroup) {
				processTOVerifyFromDIDAndSend();
				return;
			}else if(isNonStreamUser()) {
				processAndSendAsSMSMessage();
				return;
			}

			if(WSSharePreferences.getInstance().getBoolParam("smsalertenabled")) {
				WSLog.writeInfoLog(TAG,"showSMSConfirmation enabled :: ");
				sendSMSMessage(strToNumber, strFromNumber);
			}else {
				// Otherwise a non-cancelable dialog offers three choices: NO sends through the
				// normal or MMS-attachment path and leaves SMS mode, YES sends as SMS, and CANCEL
				// only leaves SMS mode.
				View mDialogView = getLayoutInflater().inflate(R.layout.sms_confirmation, null);
				cb_dont_ask = (CheckBox) mDialogView.findViewById(R.id.cb_dont_ask);

				TextView tv_sms_confirmation = (TextView) mDialogView.findViewById(R.id.tv_sms_confirmation);
				tv_sms_confirmation.setText(getString(R.string.send_as_sms_alert_msg, strToNumber, strFromNumber));

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setView(mDialogView);

				builder.setCancelable(false);
				builder.setNegativeButton("NO, SEND AS "+ WorldsmartConstants.PRODUCT_NAME.toUpperCase()+" MESSAGE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if(isMMSEnabled()){
							processToSendMMSAsAttachment();
						}else {
							sendMessage();
						}
						if (cb_dont_ask != null) {
							if (cb_dont_ask.isChecked())
								StreamHandler.getInstance().sendDoNotShowSMSConfirmReq();
						}

						// isSending keeps onCancelMMS from deleting the files that the chosen send
						// still needs.
						if(mmsPreviewAdapter!=null){
							mmsPreviewAdapter.isSending = true;
						}
						cancelSMSMessage();
					}
				});

				builder.setNeutralButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							if(mmsPreviewAdapter!=null){
								mmsPreviewAdapter.isSending = true;
							}
							sendSMSMessage(strToNumber, strFromNumber);
							if (cb_dont_ask != null) {
								if (cb_dont_ask.isChecked())
									StreamHandler.getInstance().sendDoNotShowSMSConfirmReq();
							}
						} catch (Exception e) {
						}
					}
				});

				builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							cancelSMSMessage();
						} catch (Exception e) {
							WSLog.writeErrLog(TAG, "[SMS CANCEL] Exception :: " + e);
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();

				// As with the remember-DID box, toggling "don't ask" while offline is reverted,
				// since the choice is sent to the server.
				cb_dont_ask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (!APPMediator.getInstance().isNetworkAvailable()) {
								cb_dont_ask.setChecked(!cb_dont_ask.isChecked());
								Toast.makeText(ChatWindowActivity.this, "Please make sure your device is connected to internet and try again.", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							WSLog.writeErrLog(TAG, "[setNumberSpinner] Exception :: " + e);
						}
					}
				});
			}
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[showSMSConfirmation] Exception :: " + e);
		}
	}
	
	/**
	 * Sets up the destination part of the SMS dialog: a fixed number row when the contact has a
	 * PSTN number, or else a free entry field. Non-stream users get their own handling below.
	 */
	private void showORHideSMSViews(View mDialogView) {
		if(mDialogView == null) {
			return;
		}
		
		try {
			if(ContactsHandler.getInstance().havePSTNNumber(getWindowName())) {
				mDialogView.findViewById(R.id.ll_to_number).setVisibility(View.VISIBLE);
				mDialogView.findViewById(R.id.et_to_number).setVisibility(View.GONE);
			}else {
				mDialogView.findViewById(R.id.ll_to_number).setVisibility(View.GONE);
				mDialogView.findViewById(R.id.et_to_number).setVisibility(View.VISIBLE);
			}
			
			TextView tv_to_cellphone = (TextView)mDialogView.findViewById(R.id.tv_to_cellphone);
			TextView tv_to_number_title = (TextView)mDialogView.findViewById(R.id.tv_to_number_title);
			EditText et_to_number = (EditText)mDialogView.findViewById(R.id.et_to_number);
			Spinner spinner_to_number = (Spinner) mDialogView.findViewById(R.id.spinner_to_number);
			CheckBox cb_always_use_did = (CheckBox) mDialogView.findViewById(R.id.cb_always_use_did);

			String strCellPhone = ContactsHandler.getInstance().getCellPhoneNumber(getWindowName());		
			
			WSLog.writeInfoLog(TAG, "isNonStreamUser ::: "+isNonStreamUser());

			if(isNonStreamUser()) {
				ArrayList<String> numList= ContactsHandler.getInstance().getSMSToNumbers(getWindowName());
				WSLog.writeInfoLog(TAG, "numList ::: "+numList.size());

				// A single number in "label-number" form keeps only the trimmed number after '-'
				// and sets the title to the label with " - ". Both the title and the number text
				// views stay hidden.
				if(numList != null && numList.size() == 1) {
					strCellPhone = numList.get(0);
					if(strCellPhone != null && strCellPhone.contains("-")) {
						mDialogView.findViewById(R.id.et_to_number).setVisibility(View.GONE);
						mDialogView.findViewById(R.id.ll_to_number).setVisibility(View.VISIBLE);
						mDialogView.findViewById(R.id.tv_to_cellphone).setVisibility(View.GONE);
						mDialogView.findViewById(R.id.tv_to_number_title).setVisibility(View.GONE);
						String []strnum = strCellPhone.split("-");
						strCellPhone =  strnum[1].trim();
						tv_to_number_title.setText(strnum[0]+" - ");
					}else {
						mDialogView.findViewById(R.id.et_to_number).setVisibility(View.GONE);
						mDialogView.findViewById(R.id.ll_to_number).setVisibility(View.VISIBLE);
					}

				}else if(numList != null && numList.size() > 1){
					mDialogView.findViewById(R.id.et_to_number).setVisibility(View.GONE);
					mDialogView.findViewById(R.id.ll_to_number).setVisibility(View.VISIBLE);
					mDialogView.findViewById(R.id.tv_to_cellphone).setVisibility(View.GONE);
					mDialogView.findViewById(R.id.tv_to_number_title).setVisibility(View.GONE);
					mDialogView.findViewById(R.id.spinner_to_number).setVisibility(View.VISIBLE);
					if(numList.size()>0){
						String[] strNums = TextUtils.join(",", numList.toArray(new String[0])).split(",");
						String strNumber = null;
						for(String stest : strNums){
							if(stest.contains(getWindowName())){
								strNumber = stest;
							}
						}
						setNumberSpinner(new String[]{strNumber}, spinner_to_number,cb_always_use_did);
					}
					return;
				}
			}

			if(strCellPhone != null && !strCellPhone.isEmpty()) {
				tv_to_cellphone.setVisibility(View.VISIBLE);
				tv_to_cellphone.setText(strCellPhone);
			}else {
				tv_to_cellphone.setVisibility(View.GONE);
			}

			// When the typed-number field is shown, it takes focus from the compose field and the
			// soft keyboard is forced open.
			if(et_to_number.getVisibility() == View.VISIBLE) {
				et_to_number.requestFocus();
				typingarea.clearFocus();
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			
			et_to_number.setSelection(et_to_number.getText().length());

		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[showORHideSMSViews] Exception :: " + e);
		}
	}

	/**
	 * Stores the chosen numbers and shows the "send as SMS" banner. A blank number on either side
	 * hides the banner and leaves the stored numbers unchanged.
	 */
	public void enableSMSView(String toNumber, String fromNumber) {
		
		try {
			WSLog.writeErrLog(TAG, "enableSMSView " + " strToNumber : " + toNumber + " : strFromNumber : " + fromNumber);
			if(toNumber== null || toNumber.trim().isEmpty() || fromNumber == null || fromNumber.trim().isEmpty()) {
				findViewById(R.id.ll_sms).setVisibility(View.GONE);
			}else {
				SMS_TO_NUMBER = toNumber;
				SMS_FROM_NUMBER = fromNumber;
				// Group SMS and SMS edit keep the stored numbers but skip the banner slide-in and
				// its text.
				if(!isSMSGroup && !isSMSEdit) {
					UCCHelper.getInstance().slideToRightAnim(this, findViewById(R.id.ll_sms));
					TextView mTextView = (TextView)findViewById(R.id.tv_sms_send_info);
					mTextView.setText(getString(R.string.send_as_sms_to,toNumber,fromNumber));
					mTextView.invalidate();
				}
			}

			// An empty compose field gets the SMS hint, so the mode is visible before typing.
			if( typingarea.getText().toString().length() <= 0 ) {
				typingarea.setHint(R.string.write_sms);
			}

		}catch (Exception e) {
			WSLog.writeErrLog(TAG,"[enableSMSView] Exception :: "+e);
		}
	
	}

	/**
	 * Closes the MMS preview. Picked files are deleted only when no send is using them, and the
	 * adapter is dropped either way.
	 */
	public void onCancelMMS() {

		try{

			if(mmsPreviewAdapter != null && !mmsPreviewAdapter.isSending){
				mmsPreviewAdapter.deleteMMS();
			}

			findViewById(R.id.rl_mms).setVisibility(View.GONE);

			mmsPreviewAdapter = null;

			// With the preview gone, the send button follows the text field alone: hidden when it
			// is empty.
			if(typingarea != null && typingarea.getText().toString().length() <= 0 ) {
				findViewById(R.id.iv_send_message).setVisibility(View.GONE);
			} else {
				findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onCancelMMS] Exception : " + e);
		}

	}
	
	private void showContactsList() {
		try{
			// System contact picker. The chosen contact's URI returns as request 101.
			Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 101);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in [showContactsLIst] : " +e );
		}
	}


	/**
	 * Reads the picked contact's numbers and emails into a list of ContentValues and opens the
	 * contact preview, which returns as request 102. A contact with no phone number gives an empty
	 * list and an empty name.
	 */
	public void getContactDetails(Intent data){
		
		ArrayList<ContentValues> arrCVList = new ArrayList<ContentValues>();
		String strContactName = "";
		try {
			// getData() method will have the Content Uri of the selected contact
			Uri uri = data.getData();
			//Query the content uri
			Cursor cur = managedQuery(uri, null, null, null, null);
			cur.moveToFirst();
			
			if ( cur.moveToFirst() ) 
			{
                String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                // Emails are read only inside this branch, so a contact with email but no phone
                // contributes nothing.
                int hasPhone = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ? 1 : 0;

                if (hasPhone == 1) {
					Cursor phones_cur = getContentResolver().query(
							Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[]{id}, null);

					Cursor emails_cur = getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id},null);
					try {
						ContentValues cvSeenPhoneTypes = new ContentValues();
						ContentValues cv;
						while (phones_cur.moveToNext()) {
							cv = new ContentValues();
							strContactName = phones_cur.getString(phones_cur.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
							int iType = phones_cur.getInt(phones_cur.getColumnIndexOrThrow(Phone.TYPE));

							String strPhone = phones_cur.getString(phones_cur.getColumnIndexOrThrow(Phone.NUMBER));

							// Custom-labelled numbers are skipped before any clean-up.
							if (iType == Phone.TYPE_CUSTOM)
								continue;

							// Dashes and spaces are removed before the duplicate check. Example:
							// "555-01 23" becomes "5550123".
							strPhone = strPhone.replace("-", "");//remove "-" from number
							strPhone = strPhone.replace(" ", "");//remove empty space from number

							// skip duplicate numbers of the same type
							if (cvSeenPhoneTypes.containsKey(strPhone) && cvSeenPhoneTypes.getAsInteger(strPhone) == iType)
								continue;

							// Keyed by cleaned number with its type, so the same number listed
							// twice under the same type is added once.
							cvSeenPhoneTypes.put(strPhone, iType);

							WSLog.writeErrLog(TAG, "getContactDetails 1111 :::::: "+iType+" :: " +strPhone);

							switch (iType) {
								case Phone.TYPE_HOME:
									cv.put("phone_home", strPhone);
									cv.put("phone_type", "phone_type_home");
									break;
								case Phone.TYPE_MOBILE:
									cv.put("phone_mobile", strPhone);
									cv.put("phone_type", "phone_type_mobile");
									break;
								case Phone.TYPE_WORK:
									cv.put("phone_work", strPhone);
									cv.put("phone_type", "phone_type_work");
									break;

								case Phone.TYPE_OTHER:
									cv.put("phone_other", strPhone);
									cv.put("phone_type", "phone_type_other");
									break;
								default:
									break;
							}
							// Each number becomes its own ContentValues entry. A type outside
							// home, mobile, work and other adds an empty entry.
							arrCVList.add(cv);
						}

						while (emails_cur.moveToNext()) {


							cv = new ContentValues();

							int iType = emails_cur.getInt(emails_cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE));
							String strEmail = emails_cur.getString(emails_cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));

							switch (iType) {
								case Email.TYPE_HOME:
									cv.put("email_home", strEmail);
									cv.put("email_type", "email_type_home");
									break;
								case Email.TYPE_WORK:
									cv.put("email_work", strEmail);
									cv.put("email_type", "email_type_work");
									break;

								case Email.TYPE_OTHER:
									cv.put("email_other", strEmail);
									cv.put("email_type", "email_type_other");
									break;
								case Email.TYPE_MOBILE:
									cv.put("email_mobile", strEmail);
									cv.put("email_type", "email_type_mobile");
									break;
								default:
									break;
							}
							WSLog.writeErrLog(TAG, "getContactDetails 222 :::::: "+cv);

							// Email rows follow the same pattern, one entry each, with an empty
							// entry for unlisted types.
							arrCVList.add(cv);
						}

					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "Exception in [getContact] 111 :: " + e);
					} finally {
						// Both cursors are closed in finally, whether the reads succeed or fail.
						if (phones_cur != null)
							phones_cur.close();
						if (emails_cur != null)
							emails_cur.close();
					}
				}
			}
			// The last display name read from the phone rows becomes the contact name for the
			// preview.
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, ContactPreviewActivity.class);
			filemanagerIntent.putParcelableArrayListExtra("contact", arrCVList);
			filemanagerIntent.putExtra("contact_name", strContactName);
			startActivityForResult(filemanagerIntent, 102);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in getContact : "+e);
		}
	}
	
	/**
	 * Shows or hides the soft keyboard for the given field and moves focus with it. A hide request
	 * with a null field is ignored.
	 */
	public void showHideKeyBoard(boolean isShow, EditText editText) {
		if(!isShow && editText == null) {
			return;
		}
		try {
			if (isShow) {
				editText.requestFocus();
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			} else {
				editText.clearFocus();
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[showEditMessageView] Exception :: "+ e );
		}
	}
	
	/**
	 * Send button handler: SMS mode goes through the confirmation flow and any other mode calls
	 * sendMessage. The stored search state is cleared afterwards.
	 */
	public void onClickSendMessage(View v) {
		try {
			
			if(isSMSEnabled()) {
				showSMSConfirmation();

			}else {
				sendMessage();
			}
			if(bIsConnectMe){
				// do nothing
			}else
				findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
			clearSearchStoredValues();
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[onClickSendMessage] Exception : " + e);
		}


	}
	public void onClickEditMessage(View v) {
		try {
			editMessage();
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[onClickEdidMessage] Exception : " + e);
		}
	}
	/**
	 * Picks the attachment menu in priority order: live stream, then connect-me, then comments,
	 * then the default options.
	 */
	public void clickMore(View view){
		if(isLiveStream()){
			showLiveStreamOptions();
		}else if(bIsConnectMe){
			showConnectMeOptions(bIsConnectMe);
		}else if(bIsComments){
			showCommentOptions(bIsComments);
		}else
			showOptions();
	}

	/**
	 * In this class it only writes an info log. onClickSendMessage and the SMS confirmation call
	 * it to send the typed message.
	 */
	public void sendMessage() {
		WSLog.writeInfoLog(TAG,"in [sendMessage] We shouldn't come here ::  ");
	}

	/**
	 * Only logs here. onClickEditMessage calls it.
	 */
	public void editMessage() {
		WSLog.writeInfoLog(TAG,"in [editMessage] We shouldn't come here ::  ");
	}
	
	/**
	 * Only logs here. Every SMS path in this class ends in a call to it with the resolved
	 * destination and sender.
	 */
	public void sendSMSMessage(String strToNumber, String strFromNumber) {
		WSLog.writeInfoLog(TAG, "in [sendSMSMessage] We shouldn't come here ::  ");
	}
	
	/**
	 * Only logs here. Called when the user leaves SMS mode from the dialogs or after a normal
	 * send.
	 */
	public void cancelSMSMessage() {
		WSLog.writeInfoLog(TAG, "in [cancelSMSMessage] We shouldn't come here ::  ");
	}


	/**
	 * Only logs the JSON here. onActivityResult calls it for single attachments.
	 */
	public void sendAttachment(String strJsonData) {
		WSLog.writeInfoLog(TAG,"in [sendAttachment] strJsonData ::  "+strJsonData);
	}
	
	/**
	 * Only logs the JSON array here. onActivityResult calls it for several attachments.
	 */
	public void sendMultiAttachment(String strJsonData) {
		WSLog.writeInfoLog(TAG,"in [sendMultiAttachment] strJsonData ::  "+strJsonData);
	}

	public void processToSendMMSAsAttachment(){
		WSLog.writeInfoLog(TAG,"in [processToSendMMSAsAttachment()] ::  ");
	}

	/**
	 * Builds the menu labels. The order matters: showOptions, showCommentOptions and
	 * showLiveStreamOptions act on the tapped index, so the labels must keep these positions. The
	 * getWindowType result is not used.
	 */
	private String [] getOptions(boolean isComments){
		getWindowType();
		String[]  arrChatOption = null;


		// default for direct chat
		final String OPTION_GALLERY = "Gallery";
		final String OPTION_TAKE_PHOTO = "Take Photo";
		final String OPTION_TAKE_VIDEO = "Take Video";
		final String OPTION_FILE_MANAGER = "Pick a file";
		final String OPTION_SEND_CONTACT = "Send Contact";
		final String OPTION_SHARE_LOCATION = "Share Location";
		final String OPTION_SEND_SMS_DIRECT = "Send as SMS Message";

		arrChatOption =  new String[] { OPTION_GALLERY,OPTION_TAKE_PHOTO,OPTION_TAKE_VIDEO,OPTION_FILE_MANAGER,OPTION_SEND_CONTACT,OPTION_SHARE_LOCATION};
		// Live stream and connect-me get four items, without camera options. showLiveStreamOptions
		// maps indices 0 to 3 onto this order.
		if(isLiveStream()){
			//live stream doesnt support take photo and take video
			String[] arr2LiveStream = {OPTION_GALLERY,OPTION_FILE_MANAGER,OPTION_SEND_CONTACT,OPTION_SHARE_LOCATION};
			return arr2LiveStream;
		}else if(bIsConnectMe){
			String[] arr2LiveStream = {OPTION_GALLERY,OPTION_FILE_MANAGER,OPTION_SEND_CONTACT,OPTION_SHARE_LOCATION};
			// Non-WS connect-me users get only contact and location. showConnectMeOptions switches
			// on the label, so this shorter list still works.
			if(APPMediator.getInstance().isCMNonWSUser()) {
				String[] arrconnectme = {OPTION_SEND_CONTACT,OPTION_SHARE_LOCATION};
				return arrconnectme;
			}
			return arr2LiveStream;
		}


		if(bIsComments || isComments){
			String[] arr2Comments = {OPTION_GALLERY,OPTION_TAKE_PHOTO,OPTION_TAKE_VIDEO,OPTION_FILE_MANAGER,OPTION_SEND_CONTACT,OPTION_SHARE_LOCATION};
			return arr2Comments;
		}

		// SMS mode offers only the four media sources, which keep indices 0 to 3.
		if(isSMSEnabled()){
			arrChatOption = new String[] { OPTION_GALLERY, OPTION_TAKE_PHOTO,OPTION_TAKE_VIDEO,OPTION_FILE_MANAGER };

		}else if(isDirect() && !isSMSGroup && ContactsHandler.getInstance().haveSMSPrivilege()) {
			String options[] = new String[arrChatOption.length + 1];
			System.arraycopy(arrChatOption, 0, options, 0, arrChatOption.length);
			options[options.length - 1] = OPTION_SEND_SMS_DIRECT;
			arrChatOption = options;
		}
		return arrChatOption;
	}
	

	public void showOptions() {
		try {
			// The team is looked up in three maps in turn. A teamstreamtype of "1" switches to the
			// comment options. Any exception in this check is ignored and the normal menu follows.
			ContentValues cvTeamData =  ContactsHandler.getInstance().teamHashMap.get(getWindowId());

			if(cvTeamData == null) {
				cvTeamData = ContactsHandler.getInstance().tempTeamHashMap.get(getWindowId());
			}
			if(cvTeamData == null){
				cvTeamData = ContactsHandler.getInstance().otherTeamHashMap.get(getWindowId());
			}

			if(cvTeamData!=null && cvTeamData.getAsString("teamstreamtype").trim().equals("1")){
				showCommentOptions(true);
				return;
			}
		}catch (Exception e){
			//  igonore
		}

		try{

			//hide mms view

			onCancelMMS();
		
			// Initialize the adapter
			final ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(  this, android.R.layout.simple_list_item_1,getOptions(false));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String strChatOption = arrAdapter.getItem(which);
					WSLog.writeInfoLog(TAG,"You selected :: " + strChatOption + " :: which :: "+which);


					showHideKeyBoard(false, typingarea);
					// Dispatches by position, so case 6 is reachable only when getOptions added
					// the SMS entry.
					switch (which)
					{

						// case for gallery picker
						case 0:
							takeFromGallery();
							break;

						// case for take photo
						case 1:
							takePhoto();
							break;

						// case for take video
						case 2:
							takeVideo();
							break;
						// case for file picker
						case 3:
							showFileManager();
							break;
						// case for contact picker
						case 4:
							showContacts();
							break;
							// case for share location
						case 5:
							shareLocation();
							break;
							// case for send sms as direct
						case 6:
							processAndSendAsSMSMessage();
							break;

						default:
							break;
					}
				}
			});

			mOptionAlertDialog = builder.create();

			mOptionAlertDialog.show();


		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showOptions] Exception : "+e);
		}
	}

	/**
	 * Same index dispatch as showOptions over the comment list, which has six items and no SMS
	 * entry.
	 */
	public void showCommentOptions(boolean isComments) {
		try{
			
			// Initialize the adapter
			final ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(  this, android.R.layout.simple_list_item_1,getOptions(isComments));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String strChatOption = arrAdapter.getItem(which);
					WSLog.writeInfoLog(TAG,"You selected :: " + strChatOption + " :: which :: "+which);
					switch (which)
					{

						// case for gallery picker
						case 0:
							takeFromGallery();
							break;

						// case for take photo
						case 1:
							takePhoto();
							break;

						// case for take video
						case 2:
							takeVideo();
							break;
						// case for file picker
						case 3:
							showFileManager();
							break;
						// case for contact picker
						case 4:
							showContacts();
							break;
						// case for share location
						case 5:
							shareLocation();
							break;

						default:
							break;
					}
				}
			});

			builder.show();

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showOptions] Exception : "+e);
		}
	}

	/**
	 * Dispatches on the label text rather than the position, because getOptions may return two or
	 * four items in this mode.
	 */
	public void showConnectMeOptions(boolean isComments) {
		try{
			// Initialize the adapter
			final ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(  this, android.R.layout.simple_list_item_1,getOptions(isComments));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(arrAdapter, (dialog, which) -> {
				String strChatOption = arrAdapter.getItem(which);
				WSLog.writeInfoLog(TAG,"You selected :: " + strChatOption + " :: which :: "+which);
				try {
					switch (strChatOption)
					{

						// case for gallery picker
						case "Gallery":
							takeFromGallery();
							break;

						// case for file picker
						case "Pick a file":
							showFileManager();
							break;
						// case for contact picker
						case "Send Contact":
							showContacts();
							break;
						// case for share location
						case "Share Location":
							shareLocation();
							break;

						default:
							break;
					}
				}catch (Exception e){
					WSLog.writeErrLog(TAG, "[showConnectMeOptions] 111 Exception : " + e);
				}
			});

			builder.show();

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showConnectMeOptions] Exception : "+e);
		}
	}

	/**
	 * Four-item dispatch that matches the live stream list order: gallery, file, contact,
	 * location.
	 */
	public void showLiveStreamOptions() {
		try{
			// Initialize the adapter
			final ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(  this, android.R.layout.simple_list_item_1,getOptions(true));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(arrAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String strChatOption = arrAdapter.getItem(which);
					WSLog.writeInfoLog(TAG,"You selected :: " + strChatOption + " :: which :: "+which);
					switch (which)
					{

						// case for gallery picker
						case 0:
							takeFromGallery();
							break;

						// case for file picker
						case 1:
							showFileManager();
							break;
						// case for contact picker
						case 2:
							showContacts();
							break;
						// case for share location
						case 3:
							shareLocation();
							break;

						default:
							break;
					}
				}
			});

			builder.show();

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showLiveStreamOptions] Exception : "+e);
		}
	}

	/**
	 * Toggles an options panel. A hidden panel opens with a 300 ms circular reveal that grows from
	 * radius 0 to the larger side, centred at half the right edge on the top edge, and a shown
	 * panel is closed.
	 */
	private void startRevealAnim(View layoutOptions){
		try{

			Animator anim = ViewAnimationUtils.createCircularReveal(layoutOptions,layoutOptions.getRight()/2,layoutOptions.getTop(),0,Math.max(layoutOptions.getWidth(),layoutOptions.getHeight()));
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(300);

			WSLog.writeInfoLog(TAG, "startRevealAnim :::: "+layoutOptions.isShown());


			if (!layoutOptions.isShown()){
				layoutOptions.setVisibility(View.VISIBLE);
				anim.start();
			}
			else{
				hideAttchmentOptions(layoutOptions);
			}
		}catch(Exception e)	{
			WSLog.writeErrLog(TAG,"Exception in startRevealAnim : "+e);
		}
	}

	/**
	 * Runs the reveal in reverse and sets GONE only when it ends, so the panel stays visible while
	 * it shrinks.
	 */
	private void hideAttchmentOptions(final View layoutOptions) {
		try{
			Animator anim = ViewAnimationUtils.createCircularReveal(layoutOptions,layoutOptions.getRight()/2,layoutOptions.getTop(),Math.max(layoutOptions.getWidth(),layoutOptions.getHeight()),0);

			anim.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
				    super.onAnimationEnd(animation);
					layoutOptions.setVisibility(View.GONE);
				}
			});

			anim.start();

		}catch(Exception e)	{
			WSLog.writeErrLog(TAG,"Exception in hideAttchmentOptions : "+e);
		}
	}

	@Override
	public void showPinnedItems() {
		try{
			// Opens the pinned items screen with the window name, id and direct flag.
			Intent intent = new Intent(ChatWindowActivity.this, PinActivity.class);
			intent.putExtra("tname", getWindowName());
			intent.putExtra("sid", getWindowId());
			intent.putExtra("direct", isDirect());
			startActivity(intent);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showPinnedItems] Exceptioin : "+e);
		}
	}

	/**
	 * Opens the files screen for the whole window. showYourFiles differs only in the showyourfiles
	 * flag.
	 */
	public void showAllFiles(){
		try{
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, ShowFilesActivity.class);
			filemanagerIntent.putExtra("tname", getWindowName());
			filemanagerIntent.putExtra("sid", getWindowId());
			filemanagerIntent.putExtra("direct", isDirect());
			filemanagerIntent.putExtra("showyourfiles", false);
			startActivity(filemanagerIntent);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showAllFiles] Exception : "+e);
		}
	}

	public void showYourFiles(){
		try{
			Intent filemanagerIntent = new Intent(ChatWindowActivity.this, ShowFilesActivity.class);
			filemanagerIntent.putExtra("tname", getWindowName());
			filemanagerIntent.putExtra("sid", getWindowId());
			filemanagerIntent.putExtra("direct", isDirect());
			filemanagerIntent.putExtra("showyourfiles", true);
			startActivity(filemanagerIntent);
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[showYourFiles] Exception : "+e);
		}
	}




	/**
	 * Opens the notification settings screen for this window and passes whether the user is a
	 * contributor.
	 */
	public void showNotificationSettings(boolean isContributor){
		try {
            Intent intent = new Intent(this, EnhancedNotificationActivity.class);
            intent.putExtra("tname", getWindowName());
            intent.putExtra("sid", getWindowId());
            intent.putExtra("direct", isDirect());
            intent.putExtra("contributor", isContributor);
            startActivity(intent);
        }catch (Exception e){
			WSLog.writeErrLog(TAG,"Exception in [showNotificationSettings] : "+e);
		}
	}

	/**
	 * Scrolls before clearing: updateUnreadMessagePosition needs the unread map, which
	 * clearUnReadMessagesBadge then empties.
	 */
	public void onClickUnreadBadge(View v) {
		try {
			updateUnreadMessagePosition();
			clearUnReadMessagesBadge();
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onClickUnreadBadge] Exception : " + e);
		}
	}
	/**
	 * Hides the unread badge and empties the unread map. After 500 ms a Timer thread removes the
	 * divider keys from the first history row that carries both, and the timer then cancels
	 * itself.
	 */
	private void clearUnReadMessagesBadge(){
		try {

			if(findViewById(R.id.rl_unread_msg_count).isShown()) {
				UCCHelper.getInstance().applyAnim_Fab_ZoomIn(this,findViewById(R.id.rl_unread_msg_count));
				findViewById(R.id.rl_unread_msg_count).setVisibility(View.GONE);
			}

			// With no unread ids left there is no divider to remove, so no timer is started.
			if(StreamHandler.getInstance().getUnreadMsgsMap().size() <= 0){
				return;
			}

			StreamHandler.getInstance().getUnreadMsgsMap().clear();
			Timer m_Timer = new Timer();
			m_Timer.schedule(new java.util.TimerTask() {

				@Override
				public void run() {

					for (ContentValues iStreamRowItem : StreamHandler.getInstance().groupChatHistoryList)
					{
						if (!iStreamRowItem.containsKey("showunread")) {
							continue;
						}
						if (!iStreamRowItem.containsKey("badge_count")) {
							continue;
						}

						iStreamRowItem.remove("showunread");
						iStreamRowItem.remove("badge_count");

						break;
					}
					m_Timer.cancel();
				}
			}, 500);



		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[clearUnReadMessagesBadge] Exception : " + e);
		}
	}

	/**
	 * The first argument is the index just past the last visible row. When it differs from the
	 * total, the list is not at the bottom. Example: first row 10, 8 visible and 18 in total reach
	 * the bottom and clear the badge.
	 */
	private void showUnReamMessageCount(int firstVisibleItem, int totalCount, boolean isScrollingUp) {

		try{

			if(firstVisibleItem != totalCount) {

				int unreadMsgCount = StreamHandler.getInstance().getUnreadMsgsMap().size();
				// With unread messages, the badge and its count zoom in if hidden, and the count
				// text is updated.
				if( unreadMsgCount > 0)
				{
					if(! findViewById(R.id.rl_unread_msg_count).isShown()) {
						UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this,findViewById(R.id.rl_unread_msg_count));
					}

					TextView unread_count = (TextView)findViewById(R.id.tv_unread_message_count);

					if(!unread_count.isShown()){
						UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this,unread_count);
					}
						unread_count.setText(""+unreadMsgCount);
				}else {

					// With nothing unread, scrolling up shows the badge without a count, as a
					// plain jump-to-bottom control.
					if (isScrollingUp && !findViewById(R.id.rl_unread_msg_count).isShown()) {
						UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, findViewById(R.id.rl_unread_msg_count));
						findViewById(R.id.tv_unread_message_count).setVisibility(View.GONE);
					}
				}

			}else {
                clearUnReadMessagesBadge();
            }


		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showUnReamMessageCount] Exception : " + e);
		}
	}

	public String checkForHashTag(String message) {

		message = " "+message;
		try{
			if(message.indexOf("@") == -1) return message;
			
			for (ContentValues cvCurrentHashTagValue : StreamHandler.getInstance().getCurrentHashTagValue()) {
				String strAgentID =	cvCurrentHashTagValue.getAsString("agentid");
				message = message.replace(cvCurrentHashTagValue.getAsString(strAgentID), strAgentID);
			}
			
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[checkForHashTag] Exception : "+ e);
		} finally {
			try {
				// The mention list is cleared in finally, so it is emptied even on the early
				// return when the text has no '@'.
				StreamHandler.getInstance().getCurrentHashTagValue().clear();
			} catch (Exception e2) {
				WSLog.writeErrLog(TAG, "[checkForHashTag] Exception finally : "+ e2);
			}
		}
		
		return message;
	}

	@Override
	public int getWindowType() {
		// Fixed default: startTyping treats type 1 as a group chat.
		WSLog.writeInfoLog(TAG, "[getWindowType] We shouldn't come to this function");
		return 1;
	}

	@Override
	public String getWindowId() {
		// Fixed default of null. Code here that parses the id or sends it with notifications gets
		// null.
		WSLog.writeInfoLog(TAG, "[getWindowId] We shouldn't come to this function");
		return null;
	}

	@Override
	public String getWindowName() {
		// Fixed default of null. getDisplayNameForAttachment and the SMS lookups pass it to
		// ContactsHandler.
		WSLog.writeInfoLog(TAG, "[getWindowName] We shouldn't come to this function");
		return null;
	}

	@Override
	public boolean isDirect() {
		return false;
	}

	/**
	 * False here, so mention lookup stays on and the stream-user SMS paths are taken.
	 */
	public boolean isNonStreamUser() {
		return false;
	}

	/**
	 * Only logs. The scroll listener calls it from a worker thread when the top is reached.
	 */
	public void loadPrevMessages() {
		WSLog.writeInfoLog(TAG, "[loadPrevMessages] We shouldn't come to this function");
	}

	/**
	 * Only logs. The list update methods call it when not paused.
	 */
	public void updateUnreadCount() {
		WSLog.writeInfoLog(TAG, "[updateUnreadCount] We shouldn't come to this function");
	}
	public void updateLikesCommentsUnreadCount() {
		WSLog.writeInfoLog(TAG, "[updateUnreadCount] We shouldn't come to this function");
	}

	public void sendLiveStreamEvent(String strEvent) {
		WSLog.writeInfoLog(TAG, "[sendLiveStreamEvent] We shouldn't come to this function");
	}

	public void sendContact(String strContact) {
		WSLog.writeInfoLog(TAG, "[sendContact] We shouldn't come to this function");
	}

	public void sendLocation(String strLocation) {
		WSLog.writeInfoLog(TAG, "[sendLocation] We shouldn't come to this function");
	}

	/**
	 * Only logs, with the sendLocation tag. onActivityResult calls it for request 212.
	 */
	public void sendInstantIM(String strIM) {
		WSLog.writeInfoLog(TAG, "[sendLocation] We shouldn't come to this function");
	}

	@Override
	public void startOrJoinToLiveStream(boolean bIsStart) {
		WSLog.writeInfoLog(TAG, "[startOrJoinToLiveStream] We shouldn't come to this function");
	}

	public void showComments() {
		WSLog.writeInfoLog(TAG, "[showComments] We shouldn't come to this function");
	}	
	
	public void showLikedUsers() {
		WSLog.writeInfoLog(TAG, "[showLikedUsers] We shouldn't come to this function");
	}
	
	public void likeOrUnLikeUser() {
		WSLog.writeInfoLog(TAG, "[likeOrUnLikeUser] We shouldn't come to this function");
	}
	
	public void showLiveStreamViewerCount() {
		WSLog.writeInfoLog(TAG, "[showLiveStreamViewerCount] We shouldn't come to this function");
	}
	
	public void showFullScreen() {
		WSLog.writeInfoLog(TAG, "[showFullScreen] We shouldn't come to this function");
	}
	
	public ArrayList<ContentValues> getLiveStreamViewers(){
		WSLog.writeInfoLog(TAG, "[getLiveStreamViewers] We shouldn't come to this function");
		return new ArrayList<ContentValues>();
	}

	/**
	 * False here, so clickMore and getOptions skip the live stream menu.
	 */
	public boolean isLiveStream() {
		WSLog.writeInfoLog(TAG, "[isLiveStream] We shouldn't come to this function");
		return false;
	}	
	
	/**
	 * False here, which keeps the text watcher, options and result handling on the non-SMS paths.
	 */
	public boolean isSMSEnabled() {
		WSLog.writeInfoLog(TAG, "[isSMSEnabled] We shouldn't come to this function");
		return false;
	}

	public boolean isMMSEnabled() {
		WSLog.writeInfoLog(TAG, "[isMMSEnabled] We shouldn't come to this function");
		return false;
	}
	
	public boolean isSMSReply() {
		WSLog.writeInfoLog(TAG, "[isSMSReply] We shouldn't come to this function");
		return false;
	}
	public boolean isSMSReSend() {
		WSLog.writeInfoLog(TAG, "[isSMSReSend] We shouldn't come to this function" );
		return false;
	}
	public boolean isEditSMS() {
		WSLog.writeInfoLog(TAG, "[isSMSReply] We shouldn't come to this function");
		return false;
	}

	/**
	 * Returns the layout's bottom sheet view for the base class.
	 */
	@Override
	public View getBottomSheetView(){
		return findViewById(R.id.bottom_sheet);
	}


	/**
	 * Enters edit mode for a message: it loads the message text, or its caption, into the compose
	 * field, opens the keyboard and scrolls to the message. With a root_view given, that view is
	 * shown instead of swapping the buttons.
	 */
	public void showEditMessageView(ContentValues iStreamRowItem, View root_view) {
		try {
			WSLog.writeInfoLog(TAG, "showEditMessageView :::: " + iStreamRowItem + " view " + root_view);

			if(root_view != null){
				root_view.setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.iv_edit_message).setVisibility(View.VISIBLE);
				findViewById(R.id.iv_send_message).setVisibility(View.GONE);
				findViewById(R.id.iv_more_action).setVisibility(View.GONE);
			}


			bIsEditMsg = true;
			String msg = iStreamRowItem.getAsString("msg");
			JSONObject joEditText;

			int msgtype = iStreamRowItem.getAsInteger("msgtype");
			// attachment message types carry their text in the caption
			if (msgtype == 10 || msgtype == 11 || msgtype == 24
					|| msgtype == 25 || msgtype == 222 || msgtype == 223) {

				if(StreamHandler.getInstance().isMultiAttachment(msg)){
					joEditText = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(msg);
				}else {
					joEditText = new JSONObject(msg);
				}
				if (joEditText.has("caption"))
					msg = joEditText.getString("caption");
				else
					msg = "";
			}

			typingarea.setText(msg);
			typingarea.setSelection(msg.length());
			typingarea.requestFocus();

			// The keyboard opens 10 ms later, posted on the field after focus is requested.
			typingarea.postDelayed( () ->{ showHideKeyBoard(true,typingarea);} ,10);
			// Scrolls the group history to the message being edited, found by its smsgid.
			updateEditMessagePosition(iStreamRowItem.getAsString("smsgid"));

		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[showEditMessageView] Exception :: "+ e );
		}
	}
	/**
	 * Clears the action bar via clearCAB and shows the toast for the failed action: code 40 for
	 * delete, 39 for edit, and 66, 67 and 68 for the caption add, edit and delete. Any other code
	 * shows nothing.
	 */
	public void onErrorResponse(String errorResponseType, WSCab mCabInstance){
		try {
			if(mCabInstance!=null)
				mCabInstance.clearCAB();

			if (errorResponseType.trim().equals("40")) {
				Toast.makeText(ChatWindowActivity.this, "Message could not be deleted. Please try again.", Toast.LENGTH_LONG).show();

			} else if (errorResponseType.trim().equals("39")) {
				Toast.makeText(ChatWindowActivity.this, "Message could not be edited. Please try again.", Toast.LENGTH_LONG).show();

			} else if (errorResponseType.trim().equals("66")) {
				Toast.makeText(ChatWindowActivity.this, "Caption could not be added. Please try again.", Toast.LENGTH_LONG).show();

			} else if (errorResponseType.trim().equals("67")) {
				Toast.makeText(ChatWindowActivity.this, "Caption could not be edited. Please try again.", Toast.LENGTH_LONG).show();

			} else if (errorResponseType.trim().equals("68")) {
				Toast.makeText(ChatWindowActivity.this, "Caption could not be deleted. Please try again.", Toast.LENGTH_LONG).show();

			}

		}catch (Exception e){
			WSLog.writeErrLog(TAG,"Excpetion in onErrorResponse :: "+e);
		}
	}
	/**
	 * Clears the action bar, hides the loader and toasts a caption success for codes 66, 67 or 68.
	 * Other numeric codes toast empty text. A non-numeric code throws before the toast and is only
	 * logged.
	 */
	public void onCaptionSuccessResponse(String policyString, WSCab mCabInstance){
		try {
			if(mCabInstance!=null)
				mCabInstance.clearCAB();
				LoadingIndicator.getLoader().hideProgress();

				String strResponseTypeMsg = "";
			switch (Integer.parseInt(policyString)) {
				case 66:
					strResponseTypeMsg = "Caption Added Successfully";
					break;
				case 67:
					strResponseTypeMsg = "Caption Edited Successfully";
					break;
				case 68:
					strResponseTypeMsg = "Caption Deleted Successfully";
					break;
			}
			Toast.makeText(getApplicationContext(), strResponseTypeMsg, Toast.LENGTH_SHORT).show();


		}catch (Exception e){
			WSLog.writeInfoLog(TAG,"Exception in onCaptionSuccessResponse : "+e);
		}
	}
	/**
	 * The stored mentions are kept for the sub-methods, which replace names with agent ids.
	 * mCabInstance must not be null, or the exception is logged and nothing is sent. Empty text on
	 * a plain message asks to delete it, or explains that deleting is disabled.
	 */
	public void onEditmessgesendClick(ContentValues smsCVObj, WSCab mCabInstance){
		// The text is read before clearCAB runs.
		try {
			String strMessage = typingarea.getText().toString();
			mCabInstance.clearCAB();
			// Attachment types go to the caption editor. Other messages go to the delete flow when
			// the text is blank, or are sent as an edit.
			if (smsCVObj.getAsInteger("msgtype") == 10 || smsCVObj.getAsInteger("msgtype") == 11 || smsCVObj.getAsInteger("msgtype") == 24
					|| smsCVObj.getAsInteger("msgtype") == 25 || smsCVObj.getAsInteger("msgtype") == 222 || smsCVObj.getAsInteger("msgtype") == 223 )
				sendEditCaption(smsCVObj, mCabInstance);
			else {
				if (strMessage == null || strMessage.trim().equals(""))
					if(! StreamHandler.getInstance().isDeleteEnable())
						StreamHandler.getInstance().showdeleteDisabledDialogue(this,false);
					else{
						StreamHandler.getInstance().deleteMessageConfirmation(this,smsCVObj);
					}

				else
					sendEditMessage(smsCVObj, mCabInstance);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG,"[editMessage] Exception : "+e);
		}
	}

	/**
	 * Leaves edit mode and restores the normal buttons before sending, then sends the edited text
	 * with mentions turned into ids.
	 */
	public void sendEditMessage(ContentValues smsCVObj, WSCab mCabInstance){
		try {

			if( findViewById(R.id.iv_send_message)!=null ) 
				findViewById(R.id.iv_send_message).setVisibility(View.GONE);
			if(findViewById(R.id.iv_edit_message)!=null) 
				findViewById(R.id.iv_edit_message).setVisibility(View.GONE);
			if(findViewById(R.id.iv_more_action)!=null) 
				findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);

			bIsEditMsg = false;
			clearSearchStoredValues();
			smsCVObj.put("newmsg", checkForHashTag(typingarea.getText().toString()).trim());
			// An unchanged message sends nothing. The compose field keeps its text in that case,
			// since the clear below is skipped.
			if (smsCVObj.getAsString("newmsg").trim().equals(smsCVObj.getAsString("msg").trim()))
				return;
			StreamHandler.getInstance().sendEditMessageServerReq(this, smsCVObj);

			typingarea.setText("");
			
			((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(typingarea.getWindowToken(), 0);		
			
		}  catch (Exception e) {
			WSLog.writeErrLog(TAG,"[sendMessage] Exception : "+e);
		}
	}

	/**
	 * Picks the caption request: 66 when the attachment has no caption, 67 when it does. Example:
	 * an existing "old" typed over as "new" sends 67.
	 */
	public void sendEditCaption(ContentValues smsCVObj, WSCab mCabInstance) {
		try{
			String strMessage = checkForHashTag(typingarea.getText().toString());
			smsCVObj.put("newmsg", strMessage.trim());
			String msg = smsCVObj.getAsString("msg");
			JSONObject joEditText;
			if(StreamHandler.getInstance().isMultiAttachment(msg)){
				joEditText = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(msg);
			}else {
				joEditText = new JSONObject(msg);
			}

			// 66 adds a new caption, 67 edits an existing one
			int iRequest = 66;
			String strCaption = "";

			if (joEditText.has("caption") && !joEditText.getString("caption").equalsIgnoreCase("")) {
				iRequest = 67;
				strCaption = joEditText.getString("caption");
			}

			// Adding an empty caption to an attachment without one does nothing.
			if(iRequest == 66){
				if(strMessage.trim().equals(""))
					return;
			}

			// Text equal to the existing caption sends nothing.
			if (strMessage.trim().equals(strCaption))
				return;


			// Emptying an existing caption opens the delete dialog, or the deleting-disabled
			// notice.
			if (strMessage.trim().equals("")){
				if(! StreamHandler.getInstance().isDeleteEnable())
					StreamHandler.getInstance().showdeleteDisabledDialogue(this,true);
				else
					StreamHandler.getInstance().showdeleteCaptionDialogue(this, smsCVObj);
				return;
			}


			StreamHandler.getInstance().sendEditCaptionServerReq(this, smsCVObj, iRequest);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[sendMessage] Exception : "+e);
		}
	}

	/**
	 * Resolves the destination and sender for a direct SMS and then sends, shows the banner, or
	 * opens the number dialog.
	 */
	public void processAndSendAsSMSMessage() {

		try{
			String strToNumber = ContactsHandler.getInstance().getCellPhoneNumber(getWindowName());
			
			if(isNonStreamUser()) {
				ArrayList<String> numList= ContactsHandler.getInstance().getSMSToNumbers(getWindowName());
				// For non-stream users with exactly one number, "label-number" gives the trimmed
				// number after '-'.
				if(numList != null && numList.size() == 1) {
					strToNumber = numList.get(0);
					if(strToNumber != null && strToNumber.contains("-")) {
						String []strnum = strToNumber.split("-");
						strToNumber =  strnum[1].trim();
					}
				}
			}
			// The sender is the persisted DID, or else the only DID when the user has exactly one.
			// With several DIDs and none persisted, it stays empty.
			String strFromNumber = WSSharePreferences.getInstance().getParam("smspersistdid");
			if(strFromNumber == null || strFromNumber.isEmpty()) {
				String strDID = ContactsHandler.getInstance().getDID(ContactsHandler.getInstance().getLoggedInUser());
				String [] strNums = null;
				if(strDID.contains(",")){
					strNums = strDID.split(",");
				}else{
					strNums = new String[1];
					strNums[0] = strDID;
				}
				if(strNums.length == 1) {
					strFromNumber = strNums[0];
				}
			}
			// With no destination known, the user picks one in the dialog.
			if(strToNumber == null || strToNumber.isEmpty()) {
				sendAsSMSMessage(false);
			}else {
				if(strFromNumber == null || strFromNumber.isEmpty()) {
					// With no sender, the dialog opens for replies, stream users, or a hidden
					// banner. Otherwise the numbers already stored from the banner are used, if
					// both are set.
					if(isSMSReply || !isNonStreamUser() || findViewById(R.id.ll_sms).getVisibility() != View.VISIBLE) {
						sendAsSMSMessage(false);
					}else {
						if(SMS_TO_NUMBER == null || SMS_TO_NUMBER.equalsIgnoreCase("") || SMS_FROM_NUMBER == null || SMS_FROM_NUMBER.equalsIgnoreCase("")) {
							WSLog.writeErrLog(TAG, "[processAndSendAsSMSMessage] to number or from number might empty :: SMS_TO_NUMBER" + SMS_TO_NUMBER + "  SMS_FROM_NUMBER "+SMS_FROM_NUMBER);
						}else {
							sendSMSMessage(SMS_TO_NUMBER, SMS_FROM_NUMBER);
						}
					}
				}else {
					if(isNonStreamUser()) {
						if(findViewById(R.id.ll_sms).getVisibility() == View.VISIBLE) {
							if(SMS_TO_NUMBER == null || SMS_TO_NUMBER.equalsIgnoreCase("") || SMS_FROM_NUMBER == null || SMS_FROM_NUMBER.equalsIgnoreCase("")) {
								WSLog.writeErrLog(TAG, "[processAndSendAsSMSMessage] to number or from number might empty :: SMS_TO_NUMBER" + SMS_TO_NUMBER + "  SMS_FROM_NUMBER "+SMS_FROM_NUMBER);
							}else {
								// The persisted sender replaces the stored one. enableSMSView then
								// overwrites both stored numbers, so the send uses the resolved
								// pair.
								SMS_FROM_NUMBER = strFromNumber;
								enableSMSView(strToNumber, strFromNumber);
								sendSMSMessage(SMS_TO_NUMBER, SMS_FROM_NUMBER);
							}
						}else {
							enableSMSView(strToNumber, strFromNumber);
							sendSMSMessage(strToNumber, strFromNumber);
						}
					}else {
						// Stream users only get the banner here. The actual send follows from the
						// send button and showSMSConfirmation.
						enableSMSView(strToNumber, strFromNumber);
					}
				}
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[processAndSendAsSMSMessage] Exception :: "+ e );
		}
	}
	
	/**
	 * A plain alert with one OK button. It cannot be dismissed by tapping outside it.
	 */
	public void showDialogForDisableSMSFeature(String strMessage) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Alert")
					.setMessage(strMessage)
					.setPositiveButton("Ok", (dialog, id) -> dialog.dismiss());
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showDialogForDisableSMSFeature] Exception :: " + e);
		}
	}
	
	/**
	 * Checks that the sender DID belongs to this SMS group before sending, and offers the group's
	 * primary DID when it does not.
	 */
	private void processTOVerifyFromDIDAndSend() {
		try {

			String strToNumber = SMS_TO_NUMBER;
			String strFromDid = SMS_FROM_NUMBER;
			// Unless this is a new chat, a resend, an edit or a reply, the sender is taken from
			// the last history message: its "to" if it was incoming, its "from" if outgoing.
			if(!isGroupSMSNewChatInitiation && !isSMSReSend && !isSMSEdit && !isSMSReply) {
				ContentValues iChatItem = null;

				if(chatAdapter != null && chatAdapter.chatHistoryList != null && chatAdapter.chatHistoryList.size() > 0)
					iChatItem = chatAdapter.chatHistoryList.get(chatAdapter.chatHistoryList.size()-1);
				String strMessage;
				JSONObject jsonMsg;

				 if(iChatItem != null) {
					strMessage = iChatItem.getAsString("msg");
					jsonMsg = new JSONObject(strMessage);
					String strMsgToNumber = jsonMsg.getString("to");
					String strFromNumber = jsonMsg.getString("from");
					if(SMSGroupHandler.getInstance().isIncomingSMS(jsonMsg)) {
						strFromDid = strMsgToNumber;
					}else {
						strFromDid = strFromNumber;
					}
				}
			}

			// The group code comes from the launch intent. A DID that is in the group sends at
			// once.
			if(!SMSGroupHandler.getInstance().isFromDIDExist(getIntent().getStringExtra("group_code"), strFromDid)) {
				String strPrimaryNumber = SMSGroupHandler.getInstance().getPrimaryDID(getIntent().getStringExtra("group_code"));
				// A group with no primary DID only shows a toast, and nothing is sent.
				if(strPrimaryNumber == null || strPrimaryNumber.isEmpty()) {
					String strAlertMessage = getString(R.string.txt_no_did_available_to_send_alert, strFromDid);
					DialogUtils.getDialogInstance().showToast(null,strAlertMessage);
				}else {
					String strAlertMessage = getString(R.string.txt_no_did_available_alert, strFromDid, strPrimaryNumber);
					// Yes switches the banner to the primary DID and sends through it. Cancel and
					// close do nothing.
					DialogUtils.getDialogInstance().createAlertDialog(this,"Alert",strAlertMessage , "Yes" , "Cancel", R.layout.dialog_custom,false, new DialogButtonListener() {
						@Override
						public void clickOnPositiveButton() {
							enableSMSView(strToNumber, strPrimaryNumber);
							sendSMSMessage(strToNumber, strPrimaryNumber);
						}
						@Override
						public void clickOnClose() {
						}
						@Override
						public void clickOnNegativeButton() {
						}
					});

				}
			}else {
				sendSMSMessage(strToNumber, strFromDid);
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processTOVerifyFromDIDAndSend] Exception :: " + e);
		}
	}

	/**
	 * Empty here. The touch listener calls it on every down or move event.
	 */
	private void hideOptions(){}

}
