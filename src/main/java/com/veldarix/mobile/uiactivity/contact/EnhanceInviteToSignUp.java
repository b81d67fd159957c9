/*
 * Collects email addresses typed or pasted into one field, shows them as removable chips, and
 * sends them as one invite request through EnhanceInviteSignUpHelper; a broadcast later reports
 * the outcome and the screen switches to a result page. Two lists are shared by every input path:
 * emailArrayList holds every entered address, and validEmailList holds only those the address
 * validator accepts. Sending requires the two sizes to match, so any invalid chip blocks the
 * request. The EVENT_TYPE extra chooses team-members mode (2) or other-contacts mode, and a "sid"
 * extra fixes several payload flags. Receivers are registered in onCreate, before any request can
 * go out, and unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.contact;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.EnhanceInviteSignUpHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity runs both pages, the entry page and the success page, and swaps between them by
 * toggling the visibility of the two top-level layouts.
 */
public class EnhanceInviteToSignUp extends BaseActivity {
	
    /**
     * Prefix for this activity's log lines; the broadcast receiver declares its own TAG, which
     * hides this one inside it.
     */
    String                                   TAG                  = EnhanceInviteToSignUp.class.getCanonicalName();
    /**
     * Every entered address in entry order, valid or not. The chip grid, the duplicate check and
     * the 50-address limit all read this list.
     */
    private ArrayList<String> emailArrayList = new ArrayList<String>();
    /**
     * The addresses from emailArrayList that passed APPMediator.validateEmailAddress. Only these
     * go into the request's email_list.
     */
    private ArrayList<String> validEmailList = new ArrayList<String>();
    /**
     * Replaced by a new instance on every change rather than updated in place; it stays null until
     * the first address is added.
     */
    private OtherHeadsAdapter participantHeadsAdapter = null;
    /**
     * Filled in by onCreateOptionsMenu. visibleView hides it on the entry page and
     * showSuccessPageVisible shows it on the success page.
     */
    private MenuItem          doneItem                = null;
	/**
	 * The send_invite button uses this value, and sendApiRequest puts it into the request as the
	 * string "1".
	 */
	public static final int WS_ADD_IN_OTHER_CONTACTS_REQUEST = 1;
	/**
	 * Compared with the EVENT_TYPE extra to pick team-members mode, and used by
	 * create_newuser_invite as the invite type "2".
	 */
	public static final int WS_ADD_TEAM_MEMBERS_REQUEST = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {	
        	// Runs before super.onCreate and setContentView, so whatever theme it applies is
        	// already active when the layout is inflated.
        	ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.enhanced_invite_sign_up);
            Toolbar inviteToolBAR = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(inviteToolBAR);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(getSupportActionBar() != null)
            	getSupportActionBar().setTitle(R.string.enhanced_invite_title);
            // A missing EVENT_TYPE reads as 0 and leaves the layout's default visibility
            // untouched; any other value goes through visibleView.
            if(getIntent().getIntExtra("EVENT_TYPE", 0) != 0) {
            	visibleView(getIntent().getIntExtra("EVENT_TYPE", 0));
            }
            // Registration comes before the buttons are wired, so a response can never arrive
            // before its receiver exists.
            registerNotifications();
            registerClickListener();
            doClickOperation();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
        }
    }
    
    /**
     * Sets up three buttons. Two of them send with different invite types, and the third returns
     * from the success page to an empty entry page.
     */
    private void registerClickListener() {
    	try {
    		((TextView) findViewById(R.id.send_invite)).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				sendInvite(WS_ADD_IN_OTHER_CONTACTS_REQUEST);                 		
    			}
    		});
    		 ((TextView) findViewById(R.id.create_newuser_invite)).setOnClickListener(new View.OnClickListener() {
                 
                 @Override
                 public void onClick(View v) {
                     sendInvite(WS_ADD_TEAM_MEMBERS_REQUEST);                       
                 }
             });
    		 
    		 ((TextView) findViewById(R.id.invite_more_people)).setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					// Failures while resetting are swallowed, so a partial reset can leave some
 					// views in their old state.
 					try {
	 					// The reset only runs when an EVENT_TYPE was supplied; without one, this
	 					// button does nothing.
	 					if(getIntent().getIntExtra("EVENT_TYPE", 0) != 0) {
	 						// New list objects replace the old ones. The adapter keeps its own
	 						// copy in alist_Heads, which is why that copy is cleared separately
	 						// below.
	 						emailArrayList = new ArrayList<String>();
	 						validEmailList = new ArrayList<String>();
	 						if(participantHeadsAdapter != null)
	 							participantHeadsAdapter.alist_Heads.clear();
	 						((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.GONE);
	 						((RelativeLayout) findViewById(R.id.emails_list_layout)).setVisibility(View.GONE);
	 						((CustomSwitch) findViewById(R.id.add_torecipants_switch)).setChecked(true);
                            ((CustomSwitch) findViewById(R.id.notify_me_switch)).setChecked(true);
                            ((CustomSwitch) findViewById(R.id.continue_send_switch)).setChecked(true);
	 						// Shows the entry page again, hides the done item and reinstalls the
	 						// switch listener for the same mode.
	 						visibleView(getIntent().getIntExtra("EVENT_TYPE", 0));
	 					}
 					} catch(Exception e) {
 						
 					}
 				}
 			});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in registerClickListener : " + e);
		}
    }
    
    /**
     * Prepares the entry page for a mode. Team mode (2) hides the create-user option, the
     * notify-me row and the automatic row; every other value shows them. It then attaches a
     * listener that keeps the notify-me row in step with the add-to-recipients switch.
     */
    private void visibleView(final int iEventType) {
    	try {
    		if(getSupportActionBar() != null)
            	getSupportActionBar().setTitle(R.string.enhanced_invite_title);
    		// When this runs from onCreate the options menu may not exist yet, so doneItem can
    		// still be null at that point.
    		if(doneItem != null)
    			doneItem.setVisible(false);
    		((LinearLayout) findViewById(R.id.invite_sign_up_page)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.invite_sign_up_success_page)).setVisibility(View.GONE);
            if(iEventType == WS_ADD_TEAM_MEMBERS_REQUEST) {
            	((TextView) findViewById(R.id.create_user_text)).setVisibility(View.GONE);
            	((TextView) findViewById(R.id.create_newuser_invite)).setVisibility(View.GONE);
            	((LinearLayout) findViewById(R.id.notify_me_layout)).setVisibility(View.GONE);
            	((RelativeLayout) findViewById(R.id.automactically_layout)).setVisibility(View.GONE);
            } else {
            	((TextView) findViewById(R.id.create_user_text)).setVisibility(View.VISIBLE);
            	((TextView) findViewById(R.id.create_newuser_invite)).setVisibility(View.VISIBLE);
            	((LinearLayout) findViewById(R.id.notify_me_layout)).setVisibility(View.VISIBLE);
            	((RelativeLayout) findViewById(R.id.automactically_layout)).setVisibility(View.VISIBLE);
            }
            ((CustomSwitch) findViewById(R.id.add_torecipants_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The notify-me row is visible only while add-to-recipients is on and the mode
					// is not team. In team mode, switching it on still leaves the row GONE.
					if(isChecked) {
						if(iEventType == WS_ADD_TEAM_MEMBERS_REQUEST) {
			            	((LinearLayout) findViewById(R.id.notify_me_layout)).setVisibility(View.GONE);
			            } else {
			            	((LinearLayout) findViewById(R.id.notify_me_layout)).setVisibility(View.VISIBLE);
			            }
					} else {
						((LinearLayout) findViewById(R.id.notify_me_layout)).setVisibility(View.GONE);
					}
				}
			});
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "[visibleView] Exception : " + e);
    	}
    }
    
    @Override
	protected void onDestroy() {
		// The receiver is removed so no broadcast reaches processResponse, which touches views and
		// the loader, after the activity is gone.
		super.onDestroy();
		APPMediator.getInstance().hideKeyBoard(this);
		unRegisterNotifications();
	}
    
    //===================================================================================================//
    //																									 //
    //												Broadcast Receiver( registering/ Processing)		 //
    //																									 //
    //===================================================================================================//
    /**
     * Register activity broadcaster receiver 
     */
    private void registerNotifications() {
        try {
        	// Both actions feed the same receiver. It picks the branch from the "METHOD" extra,
        	// not from the action it was registered for.
        	WSNotification.getInstance().registerNotification(enhanceinviteBroadcastReceiver, "ws_enhance_invite_to_sign_up_success");
        	WSNotification.getInstance().registerNotification(enhanceinviteBroadcastReceiver, "ws_enhance_invite_to_sign_up_failed");
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }
    
    /**
     * Receives the invite results and hands each intent to the UI thread.
     */
    private BroadcastReceiver enhanceinviteBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "EnhanceInviteToSignUp.enhanceinviteBroadcastReceiver";
        
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Every branch of processResponse hides the loader, shows a toast or changes
                // views, so the work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
        
        // Reads METHOD to pick the outcome, and MESSAGE, which on success carries the per-address
        // result array as a JSON string.
        private void processResponse(Intent intent) {
            try {
                String methodName = intent.getStringExtra("METHOD");
                final String smsLogChat = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + methodName + ", userList " + smsLogChat);
                }
                WSLog.writeInfoLog(TAG, "processResponse Method " + methodName + ", userList " + smsLogChat);
                
                // If METHOD is missing, switching on a null String throws; the outer catch logs it
                // and nothing else happens. Any other METHOD value matches no case and is ignored.
                switch (methodName) {
	                case "ws_enhance_invite_to_sign_up_success" :
	                    try {
	                        // The progress overlay shown in sendApiRequest is closed here, before
	                        // the result page is built.
	                        LoadingIndicator.getLoader().hideProgress();
	                        showSuccessPage(smsLogChat);
	                    } catch (Exception e) {
	                    }
	                    break;
	                case "ws_enhance_invite_to_sign_up_failed" :
	                    try {
	                        // On failure the entry page and both lists are left as they were, so
	                        // the user can press send again with the same chips.
	                        LoadingIndicator.getLoader().hideProgress();
	                        Toast.makeText(EnhanceInviteToSignUp.this, "Sorry!!! Unable to invite to Sign-up. Please try again.", Toast.LENGTH_LONG).show();
	                    } catch (Exception e) {
	                    }
	                    break;
                }
               
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }
    };
    
    /**
     * Unregister activity broadcaster receiver 
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(enhanceinviteBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }
    
    /**
     * Sorts each result entry into one of ten groups and then renders them. An empty message only
     * switches to the success page, so cards from an earlier result keep their visibility. A null
     * message throws inside the try, which logs it, and the page stays on the entry view.
     */
    private void showSuccessPage(final String smsLogChat) {
    	try {
    		JSONArray dataArray = new JSONArray();
    		if(smsLogChat.isEmpty()) {
    			showSuccessPageVisible();
    			return;
    		} else {
    			// A message that is not a JSON array throws here, and none of the success page is
    			// shown.
    			dataArray  = new JSONArray(smsLogChat);
    		}
    		
    		// The six lists hold bare addresses. The four maps below map each address to its
    		// associate_email_id and are used only for stream users that carry one.
    		ArrayList<String> newFreeUsers = new ArrayList<String>();
    		ArrayList<String> streamUsers = new ArrayList<String>();
    		ArrayList<String> addedTeamContactsList = new ArrayList<String>();
    		ArrayList<String> otherStreamContacts = new ArrayList<String>();
    		ArrayList<String> newOtherStreamContacts = new ArrayList<String>();
    		ArrayList<String> pendingWebStoreUserList = new ArrayList<String>();
    		HashMap<String, String> associatedWithAlreadyinTeamList = new HashMap<String, String>();
    		HashMap<String, String> associatedWithOtherAccoutList = new HashMap<String, String>();
    		HashMap<String, String> associatedWithSameAccoutList = new HashMap<String, String>();
    		HashMap<String, String> associatedWithNewOtherAccountList = new HashMap<String, String>();
    		
    		// Each element is re-parsed from its string form. An element that is not an object
    		// throws and stops the whole loop, so no groups are shown.
    		for (int i = 0; i < dataArray.length(); i++) {
    			JSONObject data = new JSONObject(dataArray.get(i).toString());
    			// Flags are tested in a fixed priority order and the first true one wins. For
    			// example, {"email_id":"a@x","is_new_free_stream_user":true,"is_stream_user":true}
    			// lands only in newFreeUsers. A flag that is absent counts as false.
    			if (data.has("is_new_free_stream_user")
    					&& data.getBoolean("is_new_free_stream_user")) {
    				newFreeUsers.add(data.getString("email_id"));
    			} else if(data.has("is_pending_webstore")
    					&& data.getBoolean("is_pending_webstore")) {
    				pendingWebStoreUserList.add(data.getString("email_id"));
    			} else if (data.has("is_stream_user")
    					&& data.getBoolean("is_stream_user")) {
    				// A stream user that has a usable associate address goes into a map; otherwise
    				// it goes into the matching list. Both branches use the same order: team
    				// contact (team mode only), then same account, then other stream contact, then
    				// the new-other fallback.
    				if(isProperJson(data, "associate_email_id")) {
    					// The team flag is read only in team mode. Outside it, a team contact
    					// falls through to the checks that follow.
    					if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST && data.has("is_team_stream_contact") && data.getBoolean("is_team_stream_contact")) {
    						associatedWithAlreadyinTeamList.put(data.getString("email_id"), data.getString("associate_email_id"));
    					} else if(data.has("is_same_account_user") && data.getBoolean("is_same_account_user")) {
    						associatedWithSameAccoutList.put(data.getString("email_id"), data.getString("associate_email_id"));
	                    } else if(data.has("is_other_stream_contact") && data.getBoolean("is_other_stream_contact")) {
	                        associatedWithOtherAccoutList.put(data.getString("email_id"), data.getString("associate_email_id"));
	                    } else {
	                        associatedWithNewOtherAccountList.put(data.getString("email_id"), data.getString("associate_email_id"));
	                    }
    				} else {
    					if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST && data.has("is_team_stream_contact") && data.getBoolean("is_team_stream_contact")) {
    						addedTeamContactsList.add(data.getString("email_id"));
    					} else if(data.has("is_same_account_user") && data.getBoolean("is_same_account_user")) {
    						streamUsers.add(data.getString("email_id"));
	                    } else if(data.has("is_other_stream_contact") && data.getBoolean("is_other_stream_contact")) {
	                        otherStreamContacts.add(data.getString("email_id"));
	                    } else {
	                        newOtherStreamContacts.add(data.getString("email_id"));
	                    }
    				}
    				
                } else {
                	// Entries that are neither new, pending nor stream users can still be sorted
                	// as other or new-other contacts by their own flag.
                	if(data.has("is_other_stream_contact") && data.getBoolean("is_other_stream_contact")) {
                		otherStreamContacts.add(data.getString("email_id"));
                    } else {
                    	newOtherStreamContacts.add(data.getString("email_id"));
                    }
                }
    		}
    		
    		// Every group is passed along, empty ones included; the UI method hides the card for
    		// each empty group.
    		showEnhanceIviteSuccessPageUI(newFreeUsers, streamUsers, associatedWithAlreadyinTeamList, associatedWithSameAccoutList, associatedWithOtherAccoutList, associatedWithNewOtherAccountList, newOtherStreamContacts, otherStreamContacts, addedTeamContactsList, pendingWebStoreUserList);
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "Exception in showSuccessPage :: " + e);
    	}
    }
    
    /**
     * Swaps to the success page and its title and shows the done item. If the menu does not exist
     * yet, doneItem is null, the call throws after the pages have already swapped, and the catch
     * logs it.
     */
    private void showSuccessPageVisible() {
    	try {
    		if(getSupportActionBar() != null)
            	getSupportActionBar().setTitle(R.string.enhanced_invite_success);
    		((LinearLayout) findViewById(R.id.invite_sign_up_page)).setVisibility(View.GONE);
    		((LinearLayout) findViewById(R.id.invite_sign_up_success_page)).setVisibility(View.VISIBLE);
    		doneItem.setVisible(true);
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "Exception in showSuccessPageVisible :: " + e);
    	}
    }
    
    /**
     * Returns true only when the key exists and its string value is non-empty and is not the text
     * "null" in any letter case. A JSON null value reads back as the string "null", so
     * {"associate_email_id":null} gives false.
     */
    private boolean isProperJson(final JSONObject data, final String name) {
    	try {
    		if(data.has(name) && data.getString(name) != null &&
    				!data.getString(name).equalsIgnoreCase("null") &&
    				!data.getString(name).isEmpty() ) {
    			return true;
    		}
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "Exception in showSuccessPageVisible :: " + e);
    	}
    	return false;
    }
    
    /**
     * Fills one card per group. A card is shown when its group is non-empty and hidden otherwise,
     * and its text changes with the mode.
     */
    private void showEnhanceIviteSuccessPageUI(final ArrayList<String> newFreeUsers,
    		final ArrayList<String> streamUsers,
    		final HashMap<String, String> associatedWithAlreadyinTeamList,
    		final HashMap<String, String> associatedWithSameAccoutList,
    		final HashMap<String, String> associatedWithOtherAccoutList,
    		final HashMap<String, String> associatedWithNewOtherAccountList,
    		final ArrayList<String> newOtherStreamContacts,
    		final ArrayList<String> otherStreamContacts,
    		final ArrayList<String> addedTeamContactsList,
    		final ArrayList<String> pendingWebStoreUserList) {
    	try {
    		WSLog.writeInfoLog(TAG, "[showEnhanceIviteSuccessPageUI] newUsers : " + newFreeUsers + " streamUsers : " + streamUsers + " associatedWithAlreadyinTeamList : " + associatedWithAlreadyinTeamList + " associatedWithOtherAccoutList : " + associatedWithOtherAccoutList + " associatedWithNewOtherAccountList : " + associatedWithNewOtherAccountList + " associatedWithSameAccoutList : " + associatedWithSameAccoutList + " newOtherStreamContacts : " + newOtherStreamContacts + " otherStreamContacts : " + otherStreamContacts + " addedTeamContactsList : " + addedTeamContactsList + " pendingWebStoreUserList : " + pendingWebStoreUserList);
    		// The page is made visible before scrolling, so the scroll view is laid out on screen
    		// when it is moved back to the top.
    		showSuccessPageVisible();
    		try {
    			((ScrollView) findViewById(R.id.bodyscrollview)).pageScroll(View.FOCUS_UP);
    			((ScrollView) findViewById(R.id.bodyscrollview)).smoothScrollTo(0, 0);
    		} catch (Exception e) {
    		}
    		// The list is joined by stripping the brackets from toString, so ["a@x", "b@y"]
    		// displays as "a@x, b@y" and the count reads [2].
    		if(newFreeUsers.size() > 0) {
    			((CardView) findViewById(R.id.newuser_layout)).setVisibility(View.VISIBLE);
    			((TextView) findViewById(R.id.new_user_emails)).setText(newFreeUsers.toString().replace("[", "").replace("]", ""));
    			((TextView) findViewById(R.id.free_sign_up_text)).setText("Email Invite(s) have been sent to the following [" +newFreeUsers.size()+ "] email addresses to Sign-Up for a free "+ WorldsmartConstants.PRODUCT_NAME+" account.");
    		} else {
    			((CardView) findViewById(R.id.newuser_layout)).setVisibility(View.GONE);
    		}
    		
    		if(otherStreamContacts.size() > 0) {
    			((CardView) findViewById(R.id.oldother_streamcontacts)).setVisibility(View.VISIBLE);
    			((TextView) findViewById(R.id.oldother_streamcontacts_user_emails)).setText(otherStreamContacts.toString().replace("[", "").replace("]", ""));
    			// The mode is read again from the intent, so the wording matches the mode the
    			// screen was opened in.
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.oldother_streamcontacts_email_text)).setText("The following [" +otherStreamContacts.size()+ "] email addresses will be added to the Team.");
    			} else {
    				((TextView) findViewById(R.id.oldother_streamcontacts_email_text)).setText("The following  [" +otherStreamContacts.size()+ "] email addresses are "+ WorldsmartConstants.PRODUCT_NAME+" users and are already present in your 'Other "+ WorldsmartConstants.PRODUCT_NAME+" Contacts'.");
    			}
    		} else {
    			((CardView) findViewById(R.id.oldother_streamcontacts)).setVisibility(View.GONE);
    		}
    		
    		if(newOtherStreamContacts.size() > 0) {
    			((CardView) findViewById(R.id.newother_streamcontacts)).setVisibility(View.VISIBLE);
    			((TextView) findViewById(R.id.newother_streamcontacts_user_emails)).setText(newOtherStreamContacts.toString().replace("[", "").replace("]", ""));
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.newother_streamcontacts_email_text)).setText("The following [" +newOtherStreamContacts.size()+ "] email addresses will be added to the Team.");
    			} else {
    				((TextView) findViewById(R.id.newother_streamcontacts_email_text)).setText("The following ["+ newOtherStreamContacts.size()+"] email addresses will be added to your 'Other "+ WorldsmartConstants.PRODUCT_NAME+" Contacts' since they are already "+WorldsmartConstants.PRODUCT_NAME+" users.");
    			}
    		} else {
    			((CardView) findViewById(R.id.newother_streamcontacts)).setVisibility(View.GONE);
    		}
    		
    		if(streamUsers.size() > 0) {
    			((CardView) findViewById(R.id.streamuser_layout)).setVisibility(View.VISIBLE);
    			((TextView) findViewById(R.id.stream_user_emails)).setText(streamUsers.toString().replace("[", "").replace("]", ""));
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.stream_email_text)).setText("The following [" +streamUsers.size()+ "] email addresses are in your Company Contacts and will be added to the team.");
    			} else {
    				((TextView) findViewById(R.id.stream_email_text)).setText("The following [" +streamUsers.size()+ "] email addresses are user(s) belonging to the same account and can be accessed from Company Contacts section in Contacts tab.");
    			}
    		} else {
    			((CardView) findViewById(R.id.streamuser_layout)).setVisibility(View.GONE);
    		}
    		// In other modes this card's visibility is never set. Its map is always empty there
    		// anyway, because entries reach it only in team mode.
    		if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
	    		if(associatedWithAlreadyinTeamList.size() > 0) {
	    			((CardView) findViewById(R.id.associated_already_present_layout)).setVisibility(View.VISIBLE);
	    			// Each line reads "address with primary Email id : associate" and ends with a
	    			// newline. HashMap order is not entry order, so the lines may come out in any
	    			// order.
	    			Iterator<String> iterator = associatedWithAlreadyinTeamList.keySet().iterator(); 
	    	        String alreadyInList = "";  
	    	        while (iterator.hasNext()) {  
	    	            String key = iterator.next();
	    	            alreadyInList  = alreadyInList + key + " with primary Email id : " + associatedWithAlreadyinTeamList.get(key) + "\n";
	    	        }
	    	        ((TextView) findViewById(R.id.associated_already_present_emails)).setText(alreadyInList);
	    			((TextView) findViewById(R.id.associated_already_present_text)).setText("The following ["+ associatedWithAlreadyinTeamList.size()+"] email addresses are associated with the primary email address and are already members of the team.");
	    		} else {
	    			((CardView) findViewById(R.id.associated_already_present_layout)).setVisibility(View.GONE);
	    		}
    		}
    		
    		if(associatedWithSameAccoutList.size() > 0) {
    			((CardView) findViewById(R.id.associated_same_account_layout)).setVisibility(View.VISIBLE);
    			// Builds the text in the same way as the team card. The wording depends only on
    			// the mode; the line layout does not change.
    			Iterator<String> iterator = associatedWithSameAccoutList.keySet().iterator(); 
    	        String alreadyInList = "";  
    	        while (iterator.hasNext()) {  
    	            String key = iterator.next();
    	            alreadyInList  = alreadyInList + key + " with primary Email id : " + associatedWithSameAccoutList.get(key) + "\n";
    	        }
    			((TextView) findViewById(R.id.associated_same_account_emails)).setText(alreadyInList);
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.associated_same_account_text)).setText("The following ["+ associatedWithSameAccoutList.size()+"] email addresses are associated with the primary email address of your account and will be added to the team.");
    			} else {
    				((TextView) findViewById(R.id.associated_same_account_text)).setText("The following ["+ associatedWithSameAccoutList.size()+"] email addresses are associated with the primary email address of your account. ");
    			}
    		} else {
    			((CardView) findViewById(R.id.associated_same_account_layout)).setVisibility(View.GONE);
    		}
    		
    	    if(associatedWithOtherAccoutList.size() > 0) {
    			((CardView) findViewById(R.id.associated_otherold_account_layout)).setVisibility(View.VISIBLE);
    			// Other-account entries whose associate address is already among the user's
    			// contacts. The text is built the same way as the cards above.
    			Iterator<String> iterator = associatedWithOtherAccoutList.keySet().iterator(); 
    	        String alreadyInList = "";  
    	        while (iterator.hasNext()) {  
    	            String key = iterator.next();
    	            alreadyInList  = alreadyInList + key + " with primary Email id : " + associatedWithOtherAccoutList.get(key) + "\n";
    	        }
    			((TextView) findViewById(R.id.associated_otherold_account_emails)).setText(alreadyInList);
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.associated_otherold_account_text)).setText("The following ["+ associatedWithOtherAccoutList.size()+"] email addresses are already associated with the primary email address and will be added to the team ");
    			} else {
    				((TextView) findViewById(R.id.associated_otherold_account_text)).setText("The following ["+ associatedWithOtherAccoutList.size()+"] email addresses are associated with the primary email address and are already present in your 'Other "+ WorldsmartConstants.PRODUCT_NAME+" Contacts'. ");
    			}
    		} else {
    			((CardView) findViewById(R.id.associated_otherold_account_layout)).setVisibility(View.GONE);
    		}
    		
    		if(associatedWithNewOtherAccountList.size() > 0) {
    			((CardView) findViewById(R.id.associated_othernew_account_layout)).setVisibility(View.VISIBLE);
    			// The fallback map for stream users with an associate address that matched no
    			// earlier flag.
    			Iterator<String> iterator = associatedWithNewOtherAccountList.keySet().iterator(); 
    	        String alreadyInList = "";  
    	        while (iterator.hasNext()) {  
    	            String key = iterator.next();
    	            alreadyInList  = alreadyInList + key + " with primary Email id : " + associatedWithNewOtherAccountList.get(key) + "\n";
    	        }
    			((TextView) findViewById(R.id.associated_othernew_account_emails)).setText(alreadyInList);
    			if(getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_TEAM_MEMBERS_REQUEST) {
    				((TextView) findViewById(R.id.associated_othernew_account_text)).setText("The following ["+ associatedWithNewOtherAccountList.size()+"] email addresses are already associated with the primary email address and will be added to the team ");
    			} else {
    				((TextView) findViewById(R.id.associated_othernew_account_text)).setText("The following  ["+ associatedWithNewOtherAccountList.size()+"] email addresses are associated with the primary email address and will be added to your 'Other "+ WorldsmartConstants.PRODUCT_NAME+" Contacts'.\n(Here the user is inviting using the associated email address of the contact whose primary email id has a "+ WorldsmartConstants.PRODUCT_NAME+" account).");
    			}
    		} else {
    			((CardView) findViewById(R.id.associated_othernew_account_layout)).setVisibility(View.GONE);
    		}
    		
    		// Pending-verification entries have no mode-specific wording; they take priority over
    		// the stream-user flags during sorting.
    		if(pendingWebStoreUserList.size() > 0) {
    			((CardView) findViewById(R.id.pending_webstore_layout)).setVisibility(View.VISIBLE);
    			((TextView) findViewById(R.id.pending_webstore_user_emails)).setText(pendingWebStoreUserList.toString().replace("[", "").replace("]", ""));
    			((TextView) findViewById(R.id.pending_webstore_email_text)).setText("The following ["+ pendingWebStoreUserList.size()+"] email addresses are already WebStore users but pending verification.");
    		} else {
    			((CardView) findViewById(R.id.pending_webstore_layout)).setVisibility(View.GONE);
    		}
    		
    		
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "Exception in showEnhanceIviteSuccessPageUI :: " + e);
    	}
    }
	//===================================================================================================//
    //																									 //
    //												Menu Options										 //
    //																									 //
    //===================================================================================================//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cab, menu);
        // Saved so the pages can show or hide the done action later; nothing here changes its
        // visibility.
        doneItem = menu.findItem(R.id.menu_done);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle presses on the action bar menu items
		super.onOptionsItemSelected(item);
		// Home acts as back and returns true. Done finishes the activity, then falls through to
		// the log line and returns false, as do unknown items.
		switch (item.getItemId()) {
		
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.menu_done:
				finish();
				break;

			default:
				break;
		}
        WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
		return false;
	}
    
	@Override
	public void onBackPressed() {
		// The keyboard is hidden after the default back handling has run.
		super.onBackPressed();
		APPMediator.getInstance().hideKeyBoard(this);
	}
	
	//===================================================================================================//
	//																									 //
	//												Validation Module									 //
	//																									 //
	//===================================================================================================//
	/**
	 * Returns the entered emails that are already part of the team given by the "sid" extra
	 * @param inviteType only type 1 is checked
	 */
	private ArrayList<String> validationForAddTeamMembers(final int inviteType) {
		ArrayList<String> invalidList = new ArrayList<String>();
		try {
			if(inviteType == 1 && getIntent().hasExtra("sid")) {
				// Every entered address is checked, invalid ones too, against the team given by
				// "sid". The result is an empty list, never null, when nothing matches or a lookup
				// throws.
				for (String email : emailArrayList) {
					if (ContactsHandler.getInstance().isAlreadyPartOfTeam(email, getIntent().getStringExtra("sid").toString())) {
						invalidList.add(email);
					}
				}
			}
			return invalidList;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in validationForAddTeamMembers : " + e);
		}
		return invalidList;
	}
	
    /**
     * Commits any text still in the field as a chip, checks the lists, warns about addresses
     * already in the team, and then sends.
     */
    private void sendInvite(final int inviteType) {
        try {
        	// Pending text passes the same duplicate and limit check as the keyboard's Done key.
        	// If that check shows an alert, it has already cleared the field and the send stops
        	// here.
        	if (!((EditText) findViewById(R.id.cm_email_address)).getText().toString().isEmpty()) {
    			boolean poup = showPopUp(((EditText) findViewById(R.id.cm_email_address)).getText().toString().trim());
    			WSLog.writeInfoLog(TAG, "sendInvite : "+poup);
    			if(poup) return;
    			getEmailAddressFrame(((EditText) findViewById(R.id.cm_email_address)).getText().toString().trim());
    		}
    		((EditText) findViewById(R.id.cm_email_address)).setText("");
    		// Different sizes mean at least one invalid chip. For example, 3 entered with 2 valid
    		// shows the invalid-address alert and nothing is sent.
    		if(emailArrayList.size() != validEmailList.size()) {
    			new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_INVALID_EMAIL_ID).setPositiveButton("Ok", null).show();
            	return;
    		}
    		WSLog.writeInfoLog(TAG, " [sendInvite] emailArrayList : "+ emailArrayList.size()+ " emailArrayList : " + emailArrayList);
            // Reached only when the sizes match, so this catches the case where both lists are
            // empty.
            if (emailArrayList.size() == 0) {
            	new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_EMPTY_EMAIL).setPositiveButton("Ok", null).show();
            	return;
            }
            
            if(validEmailList.size() == 0) {
            	new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_INVALID_EMAIL_ID).setPositiveButton("Ok", null).show();
            	return;
            }
            
            // Addresses already in the team produce a confirmation dialog; with none, the request
            // goes straight out.
            final ArrayList<String> alreadyTeamUsers = validationForAddTeamMembers(inviteType);
            if(alreadyTeamUsers != null && alreadyTeamUsers.size() != 0) {
            	String message = WorldSmartAlerts.ALERTDIALOG_TITLE_ALREADY_EXIST_MESSAGE;
            	androidx.appcompat.app.AlertDialog.Builder builder	= new androidx.appcompat.app.AlertDialog.Builder(EnhanceInviteToSignUp.this);					
    			builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_ALREADY_EXIST);
    			
    			// When only some addresses are already members, the message names them and offers
    			// Cancel. When all of them are, the dialog has only OK and the default message.
    			if(alreadyTeamUsers.size() != emailArrayList.size()) {
    				message = alreadyTeamUsers.toString() + " "+ WorldSmartAlerts.ALERTDIALOG_TITLE_ALREADY_EXIST_WITH_OTHER_MESSAGE;
    				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            	}
            	builder.setMessage(message);
    			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// OK always calls sendApiRequest, which decides whether the list is still
    					// worth sending.
    					sendApiRequest(inviteType,alreadyTeamUsers);
    				}
    			});
    			builder.create().show();
            } else {
            	sendApiRequest(inviteType,alreadyTeamUsers);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendInvite : " + e);
        }
    }
    
    /**
     * Sends nothing when the type is 1, a "sid" is present and every entered address is already a
     * member; for example, 2 entered and both in the team returns quietly with no progress shown.
     * Otherwise it builds the request and hands it to the helper.
     */
    private void sendApiRequest(final int inviteType, final ArrayList<String> alreadyTeamUsers) {
    	try {
    		if(inviteType == WS_ADD_IN_OTHER_CONTACTS_REQUEST && getIntent().hasExtra("sid") 
    				&& (alreadyTeamUsers != null && alreadyTeamUsers.size() == emailArrayList.size())) {
    			WSLog.writeInfoLog(TAG, " [sendApiRequest] Returning..");
    			return;
    		}
            JSONArray emails_list = new JSONArray();
            // Only valid addresses are sent. The size check in sendInvite means this equals
            // emailArrayList at that point.
            for (String email : validEmailList) {
                emails_list.put(email);
            }
            // Shown before sending; the receiver hides it when either the success or the failure
            // broadcast arrives.
            LoadingIndicator.getLoader().showProgressOnLogin(EnhanceInviteToSignUp.this,"Invite to Sign-Up...", TAG);
            JSONObject object = new JSONObject();
            // Each key is new on this fresh object, so accumulate stores a single value, just as
            // put would.
            object.accumulate("opcode", 457);
            object.accumulate("email_list", emails_list);
            object.accumulate("continue_retries", ((CustomSwitch) findViewById(R.id.continue_send_switch)).isChecked());
            // The type goes out as a string, "1" or "2".
            object.accumulate("invite_type", ""+inviteType);
            // With a "sid", automatic recipient and notify are forced to true and invitation_type
            // is "2". Without one, they come from the switches and invitation_type is "1".
            if (getIntent().hasExtra("sid")) {
                object.accumulate("add_recipient_automatic", true);
                object.accumulate("notifyme_on_signup", true);
                object.accumulate("sid", (getIntent().getStringExtra("sid").toString()));
                object.accumulate("invitation_type", "2");
            } else {
            	object.accumulate("add_recipient_automatic", ((CustomSwitch) findViewById(R.id.add_torecipants_switch)).isChecked());
            	// Notify is sent as true only when both add-to-recipients and notify-me are on; if
            	// add-to-recipients is off, it is false whatever notify-me says.
            	object.accumulate("notifyme_on_signup", ((CustomSwitch) findViewById(R.id.add_torecipants_switch)).isChecked() ? ((CustomSwitch) findViewById(R.id.notify_me_switch)).isChecked() : false);
            	object.accumulate("invitation_type", "1");
            }
            
            EnhanceInviteSignUpHelper.getInstance().sendNotificationSettingsToAPI(object.toString(), "457");
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "Exception in sendApiRequest : " + e);
		}
    }
    
    /**
     * Splits pasted or typed text into addresses and adds each one as a chip, collecting
     * duplicates to report together at the end.
     */
    private void handleCopyEmailEvents(final String copiedJunkString){
    	
		try{
			WSLog.writeInfoLog(TAG, "handleCopyEmailEvents : "+copiedJunkString);
			if (copiedJunkString.isEmpty())
				return;

			// Whitespace and commas in any mix separate tokens, so "a@x, b@y  c@z" gives 3. A
			// leading comma yields an empty first token, which the loop skips.
			String[] strArray = copiedJunkString.trim().split("[\\s,]+");
			ArrayList<String> existList = new ArrayList<String>();
			// This limit counts only the tokens in this text. For example, 51 tokens are rejected
			// and none is added, while the combined total is enforced per address by showPopUp.
			if (strArray.length > 50) {
				new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(""+WorldSmartAlerts.ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_EXCESS_LIMIT)
						.setPositiveButton("Ok", null).setCancelable(false).show();
				return;
			}
			for (String address : strArray) {
				if (!address.isEmpty()){
					// A repeat inside the same paste is caught here as well, because the first
					// copy has already been added by the time the second is seen.
					if(emailExist(address)){
						existList.add(address);
					} else {
						boolean poup = showPopUp(address);
						WSLog.writeInfoLog(TAG, "handleCopyEmailEvents : "+poup);
						// When an alert appears (the 50-address limit), the loop stops. Addresses
						// added before it stay, later ones are dropped, and the collected
						// duplicates are not reported.
						if(poup) return;
						getEmailAddressFrame(address);
					}
				}
			}
			if (existList.size() > 0) {
				new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(existList.toString() + " "+WorldSmartAlerts.ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_PRESENT)
						.setPositiveButton("Ok", null).setCancelable(false).show();
			}
		}catch (Exception e) {
			 WSLog.writeErrLog(TAG, "Exception in handleCopyEmailEvents : " + e);
		}
	}
    
    /**
     * Sets up the email field so that a comma, a space or the Done key turns the typed text into
     * chips.
     */
    private void doClickOperation() {
    	try {
    		((EditText) findViewById(R.id.cm_email_address)).setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((EditText) findViewById(R.id.cm_email_address)).setRawInputType(InputType.TYPE_CLASS_TEXT);
            ((EditText) findViewById(R.id.cm_email_address)).addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    				try {
	    				// A comma or space makes the whole content count as a list of addresses.
	    				// The field is cleared first; that nested text change sees empty text, so
	    				// the handler does not run again.
	    				if(s.toString().contains(",") || s.toString().contains(" ")) {
	    					((EditText) findViewById(R.id.cm_email_address)).setText("");
	    					handleCopyEmailEvents(s.toString());
	    				}
    				} catch (Exception e) {
    					WSLog.writeErrLog(TAG, "[doClickOperation] onTextChanged Exception : " + e);
    				}
    			}
    		});
            
            ((EditText) findViewById(R.id.cm_email_address)).setOnEditorActionListener((v, actionId, event) -> {
                // IME_ACTION_DONE is tested first, so a Done action does not read the key event.
                // Otherwise only an Enter key-down counts.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    String email = v.getText().toString().trim();
                    // An empty field still consumes the action, so nothing else handles it.
                    if (email.isEmpty()) {
                        return true;
                    }
                    ((EditText) findViewById(R.id.cm_email_address)).setText("");
                    boolean popup = showPopUp(email);
        			WSLog.writeInfoLog(TAG, "doClickOperation : "+popup);
        			if(popup) {
        				return true;
        			}
                    getEmailAddressFrame(email);
                    return true;
                }
                return false;
            });
    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "[doClickOperation] Exception : " + e);
		}
    }
    
	
	/**
	 * Exact, case-sensitive match against the entered list. An empty list answers false without
	 * searching.
	 */
	private boolean emailExist(final String newe_mail) {
		try {
		if (emailArrayList != null && emailArrayList.size() != 0)
			try {
				if (emailArrayList.contains(newe_mail)) {
					return true;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in [emailExist] : " + e);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[emailExist] Exception : " + e);
		}
		return false;
	}
	
	/**
	 * Returns true and shows an alert when the address is already entered or the list already
	 * holds 50. For example, with 50 entered, 50+1 > 50 gives true. An empty list returns false at
	 * once. Callers stop adding whenever this returns true.
	 */
	private boolean showPopUp(final String newe_mail) {
		try {
			WSLog.writeInfoLog(TAG, "showPopUp : "+newe_mail);
			if (emailArrayList == null || emailArrayList.size() == 0) return false;
			try {
				if (emailArrayList.contains(newe_mail)) {
					((EditText) findViewById(R.id.cm_email_address)).setText("");
					new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage("["+newe_mail + "] "+WorldSmartAlerts.ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_PRESENT)
							.setPositiveButton("Ok", null).setCancelable(false).show();
					return true;
				}
				// The duplicate check runs first, so a repeated address reports as present even
				// when the list is full.
				if(emailArrayList.size() + 1 > 50) {
					((EditText) findViewById(R.id.cm_email_address)).setText("");
					new AlertDialog.Builder(EnhanceInviteToSignUp.this).setMessage(""+WorldSmartAlerts.ALERTDIALOG_MESSAGE_EMAIL_ADDRESS_EXCESS_LIMIT)
							.setPositiveButton("Ok", null).setCancelable(false).show();
					return true;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in [showPopUp] : " + e);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showPopUp] Exception : " + e);
		}
		return false;
	}
	
	/**
	 * Adds one address as a chip. It goes into emailArrayList always and into validEmailList only
	 * if it validates, so invalid addresses stay visible but block sending. It does not check for
	 * duplicates; callers do that through showPopUp first.
	 */
	private void getEmailAddressFrame(final String newe_mail) {
		try {
			// An empty address only hides the chip area and adds nothing.
			if (newe_mail.length() == 0) {
				((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.emails_list_layout)).setVisibility(View.GONE);
				return;
			}
			((RelativeLayout) findViewById(R.id.emails_list_layout)).setVisibility(View.VISIBLE);
			((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.VISIBLE);
			((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setExpanded(true);

			if (APPMediator.getInstance().validateEmailAddress(newe_mail)) {
				validEmailList.add(newe_mail);
			}
			emailArrayList.add(newe_mail);
			// A new adapter with a fresh copy of the list, so the grid redraws every chip and all
			// positions match the list again.
			participantHeadsAdapter = null;
			participantHeadsAdapter = new OtherHeadsAdapter(this);
			participantHeadsAdapter.updateAdapter(emailArrayList);
			((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setAdapter(participantHeadsAdapter);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getEmailAddressFrame] Exception : " + e);
		}
	}
	
	/**
	 * Redraws the chips after a removal and hides the chip area once the list is empty.
	 */
	private void showEmailSelectedBuddy() {
		try {
			if (emailArrayList != null && emailArrayList.size() == 0) {
				((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.emails_list_layout)).setVisibility(View.GONE);
			} else {
				((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.emails_list_layout)).setVisibility(View.VISIBLE);
			}
			participantHeadsAdapter = null;
			participantHeadsAdapter = new OtherHeadsAdapter(this);
			participantHeadsAdapter.updateAdapter(emailArrayList);
			((ExpandableHeightGridView) findViewById(R.id.gridview_participants_heads)).setAdapter(participantHeadsAdapter);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showEmailSelectedBuddy] Exception : " + e);
		}
	}

	/**
	 * Draws each entered address as a chip. Its click handlers change the activity's lists
	 * directly and then rebuild the grid through showEmailSelectedBuddy.
	 */
	public class OtherHeadsAdapter extends BaseAdapter {
        public ImageLoader        imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
        /**
         * A copy of emailArrayList taken at bind time. Changes to the activity's lists appear only
         * after a new adapter is set.
         */
        private ArrayList<String> alist_Heads = new ArrayList<String>();
        
        public OtherHeadsAdapter(Context context) {
            WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
        }
        
        public void updateAdapter(ArrayList<String> headsList) {
            alist_Heads.clear();
            alist_Heads.addAll(headsList);
            WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
        }
        
        @Override
        public int getCount() {
            // The grid asks only for the count and the views; items and ids are never looked up by
            // position here.
            return alist_Heads.size();
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
            	// Reused views are rebound below, including fresh listeners and the valid or
            	// invalid styling.
            	if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm_participants_head, parent, false);
                }
                // Both remove icons get the same handler; the validity check below shows only one
                // of them.
                setOnClickRemove(convertView.findViewById(R.id.remove_mail_valid), alist_Heads.get(position));
                setOnClickRemove(convertView.findViewById(R.id.remove_mail_invalid), alist_Heads.get(position));
                TextView textView = (TextView) convertView.findViewById(R.id.tv_participant_name);
                String name = alist_Heads.get(position);
                textView.setText(name);
                setOnItemClickListener(convertView, position);

                // Uses the same validator that fills validEmailList, so red chips are exactly the
                // addresses missing from that list.
                if(APPMediator.getInstance().validateEmailAddress(name)) {
                	convertView.setBackground(getResources().getDrawable(R.drawable.add_participant_bg));
                	convertView.findViewById(R.id.remove_mail_valid).setVisibility(View.VISIBLE);
                	convertView.findViewById(R.id.remove_mail_invalid).setVisibility(View.GONE);
                } else {
                	convertView.setBackground(getResources().getDrawable(R.drawable.add_participant_red));
                	convertView.findViewById(R.id.remove_mail_valid).setVisibility(View.GONE);
                	convertView.findViewById(R.id.remove_mail_invalid).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[OtherHeadsAdapter] Exception : " + e);
            }
            return convertView;
        }
        
        /**
         * The remove icon deletes the address by value from both activity lists and redraws.
         * List.remove(Object) drops only the first match.
         */
        private void setOnClickRemove(View removeView, final String emailId) {
            try {
            	((ImageView) removeView).setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// An empty list leaves the click with nothing to do.
    					if (emailArrayList.size() > 0) {
    						emailArrayList.remove(emailId);
    						// keep the valid list in step so sendInvite's size check still matches
    						validEmailList.remove(emailId);
    						showEmailSelectedBuddy();
    					}
    				}
    			});
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setOnClickRemove] Exception : " + e);
            }
        }
        /**
         * Tapping a chip moves its address back into the field for editing. Any text already in
         * the field is committed as a chip first; if that is refused with an alert, the tapped
         * chip stays where it is.
         */
        private void setOnItemClickListener(View contactView, final int position) {
            try {
            	contactView.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// The position was captured when the view was bound. Every change rebuilds
    					// the adapter, so it still points at this chip.
    					final String address = alist_Heads.get(position);
						if (address == null) return;
						if (!((EditText) findViewById(R.id.cm_email_address)).getText().toString().trim().isEmpty()) {
							final String typedAddress = ((EditText) findViewById(R.id.cm_email_address)).getText().toString().trim();
							if (typedAddress.isEmpty()) return;
							// If the typed text is a duplicate or hits the limit, the tapped chip
							// is not moved.
							if (showPopUp(typedAddress)){
								return;
							}
							getEmailAddressFrame(typedAddress);
						}
						((EditText) findViewById(R.id.cm_email_address)).setText(address);
						((EditText) findViewById(R.id.cm_email_address)).setSelection(((EditText) findViewById(R.id.cm_email_address)).getText().length());
						// The tapped address is removed from the adapter copy and the activity
						// lists, then the grid is rebuilt from emailArrayList.
						alist_Heads.remove(address);
						if (emailArrayList != null && emailArrayList.size() != 0) {
							emailArrayList.remove(address);
							if (validEmailList != null && validEmailList.size() != 0) {
								if(validEmailList.contains(address)) {
									validEmailList.remove(address);
								}
							}
						}
						// Rebuilding hides the chip area when the moved address was the last one.
						showEmailSelectedBuddy();
    				}
    			});	
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setOnItemClickListener] Exception : " + e);
            }
        }
    }
}
