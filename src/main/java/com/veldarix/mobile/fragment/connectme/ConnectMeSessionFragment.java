/*
 * Drives one tab of the ConnectMe session form. Position 0 edits an ad hoc session with
 * meeting-room options and a Start button; any other position edits a scheduled session with
 * dates, times, reminder, time zone and recurrence. onCreateView inflates the form and installs
 * listeners, then either fills it from the host activity's editdetails extra or applies defaults
 * and waits for a tiny URL notification. Other input arrives through WSNotification broadcasts
 * registered in onCreate and dropped in onDestroy. A save request is validated, turned into an
 * opcode 50001 JSON request by cmAdhocDetailsToSaveSession or cmScheduledDetailsToSaveSession, and
 * handed to CMManageExistingSessionHelper. The widgets are the shared store, since the builders
 * read switches, checkboxes and result labels directly, while tinyUrl, sessionId, reccurenceObj
 * and isAnnouncement carry values between notifications, the audio bridge screen and the request.
 */
package com.veldarix.mobile.fragment.connectme;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.adapters.connectme.MeetingRoomListAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.CMMultiLayoutActivity;
import com.veldarix.mobile.uiactivity.connectme.CMNewSessionActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both tabs use the same layout. fragmentPos decides which sections show and which session kind
 * this instance handles when the save notification arrives.
 */
public class ConnectMeSessionFragment extends Fragment
{
	/**
	 * Log tag for the fragment's methods; the receiver declares its own TAG, which hides this one
	 * inside onReceive.
	 */
	private static String TAG = "com.veldarix.mobile.fragment.connectme.ConnectMeSessionFragment";
	private View view = null;
	/**
	 * tinyUrl is the session key, set by fillAdhocSession, fillSchduledSession or the tiny URL
	 * notification. cmUrl is the link derived from it by getConnectMeShortUrl and shown in
	 * cm_sharelink. sessionId goes into every save request and email invite. All stay empty until
	 * one of those sources sets them.
	 */
	public String tinyUrl = "", cmUrl = "", sessionId = "";
	/**
	 * 0 selects the ad hoc layout and handling, any other value the scheduled one. The save
	 * handler compares it with exactly 0 and 1, and the tabposition argument read in onCreateView
	 * overrides whatever setFragmentPosition stored.
	 */
	private int fragmentPos = 0;
	/**
	 * Recurrence settings as a JSON string, where empty means off. The recurrence notification
	 * sets it, the save notification's argument replaces it just before validation, and
	 * cmScheduledDetailsToSaveSession reads it.
	 */
	private String reccurenceObj = "";
	/**
	 * Sent as announcement "1" or "0". It starts true, takes chimestatus when an existing session
	 * is loaded, goes to the audio bridge screen, and is updated from that screen's result in
	 * onActivityResult.
	 */
	private boolean isAnnouncement = true;
	/**
	 * Mirrors setMenuVisibility so that only the tab shown to the user raises the save toast,
	 * since each registered instance receives the same save-success broadcast.
	 */
	private boolean isVisibleToUser = false;
	/**
	 * Meeting-room controls are looked up once in onCreateView because listeners, the fill and the
	 * save checks all use them directly. They sit in the ad hoc block, which is hidden at
	 * positions other than 0.
	 */
	private CustomSwitch swMeetingRoomSessionPin=null, swMeetingRoomSession=null;
	private EditText etMeetingRoomSessionPin=null;
	private Spinner spMeetingRoomsList=null;
	private LinearLayout llMeetingRoomSessionPin=null;
	/**
	 * Mirrors switchSessionNoModerator. It is read once after the listeners are installed and then
	 * kept current by that switch's listener.
	 */
	boolean isNoModeratorSession = false;
	/**
	 * Stores the tab index. onCreateView replaces it whenever arguments exist, even when the
	 * bundle lacks tabposition, because getInt then returns 0.
	 */
	public void setFragmentPosition(int position)
	{
		fragmentPos = position;
	}
	public int getFragmentPos()
	{
		return this.fragmentPos;
	}
	/**
	 * Notifications are registered before the view exists. Every receiver case writes into view,
	 * so a broadcast arriving before onCreateView fails inside the receiver's try and is only
	 * logged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerNotifications();
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// All later lookups go through this field, so it must be set before cmClickEventOpration
		// and the fill methods run.
		view = inflater.inflate(R.layout.connectme_fragment, container, false);
		swMeetingRoomSessionPin = view.findViewById(R.id.swMeetingRoomSessionPin);
		etMeetingRoomSessionPin = view.findViewById(R.id.etMeetingRoomSessionPin);
		swMeetingRoomSession = view.findViewById(R.id.swMeetingRoomSession);
		spMeetingRoomsList = view.findViewById(R.id.spMeetingRoomsList);
		llMeetingRoomSessionPin = view.findViewById(R.id.llMeetingRoomSessionPin);

		// Arguments win over setFragmentPosition; a bundle without tabposition gives 0, the ad hoc
		// tab.
		if(getArguments() != null)
			fragmentPos = getArguments().getInt("tabposition");
		
		// Position 0 shows the meeting-room block, the top view and Start, and hides the scheduled
		// block and Save and Invite. Other positions invert each of these.
		if (fragmentPos == 0) 
		{
			view.findViewById(R.id.llMeetingRoomSessionMain).setVisibility(View.VISIBLE);
			((LinearLayout) view.findViewById(R.id.scheduled_session_view)).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.cm_save_invite)).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.cm_start)).setVisibility(View.VISIBLE);
			view.findViewById(R.id.topView).setVisibility(View.VISIBLE);
		} else 
		{
			view.findViewById(R.id.llMeetingRoomSessionMain).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.scheduled_session_view)).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.cm_save_invite)).setVisibility(View.VISIBLE);
			((Button) view.findViewById(R.id.cm_start)).setVisibility(View.GONE);
			view.findViewById(R.id.topView).setVisibility(View.GONE);
		}

		((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).setChecked(false);

		// The description resource holds a ??? placeholder that is swapped for the app name before
		// Html.fromHtml renders its markup.
		String mfaDes1 = getString(R.string.mfa_description_1);
		mfaDes1 = mfaDes1.replace("???", getString(R.string.app_name));

		((TextView) view.findViewById(R.id.tvMFADescription1)).setText(Html.fromHtml(mfaDes1));
		((TextView) view.findViewById(R.id.tvMFADescription2)).setText(Html.fromHtml(getString(R.string.mfa_description_2)));

		// Listeners are installed before any fill, so the setChecked calls in fillAdhocSession
		// fire them and dependent views update as if tapped. The spinner adapter is built next so
		// that fillAdhocSession has items to select.
		cmClickEventOpration();
		prepareSpinnerAdapter();
		try 
		{

			
			// Any extras bundle on the host activity takes the edit path, even one without
			// editdetails. In that case the list is null, fillAdhocSession logs the failure, and
			// the form keeps its layout state.
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) 
			{
				try 
				{

					ArrayList<ContentValues> cmeditdetailsarray = getActivity().getIntent().getExtras().getParcelableArrayList("editdetails");

					// The scheduled tab also runs fillAdhocSession because the name, PIN, media,
					// MFA, waiting-room and moderator controls are shared. fillSchduledSession
					// then adds dates, times and labels, and rewrites tinyUrl and sessionId from
					// the same rows.
					if (fragmentPos == 0) 
					{
						fillAdhocSession(cmeditdetailsarray);
					} else {
						fillAdhocSession(cmeditdetailsarray);
						fillSchduledSession(cmeditdetailsarray);
					}
					

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "Exception in oncreateview of ADHOC Fragmnet.." + e);
				}

			} else // default details
			{
				((CheckBox) view.findViewById(R.id.cm_video_call)).setChecked(true);

				// A new session starts and ends today in yyyy-MM-dd, the format the date picker
				// writes and cmScheduleFormValidation parses.
				String dateNowStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

				((TextView) view.findViewById(R.id.start_date_result)).setText(dateNowStr);
				((TextView) view.findViewById(R.id.end_date_result)).setText(dateNowStr);

				try 
				{
					// isAdhoc false asks the helper for the scheduled-style label. If the helper
					// throws, the raw default display name is shown instead.
					boolean isAdhoc = false;
					String timezone = TimeZone.getDefault().getDisplayName();

					String timeZoneName = CMNewSessionHelper.getInstance().getTimeZoneReultName(timezone, isAdhoc);

					((TextView) view.findViewById(R.id.cm_time_zone_result)).setText(timeZoneName);

				} catch (Exception e)
				{
					((TextView) view.findViewById(R.id.cm_time_zone_result)).setText(TimeZone.getDefault().getDisplayName());
					WSLog.writeErrLog(TAG, "Exception in .... setting timezone name..." + e);
				}

				// With no link yet, the form is hidden behind the progress bar. The tiny URL
				// notification reveals it once a link arrives.
				if (((TextView) view.findViewById(R.id.cm_sharelink)).getText().equals("")) 
				{
					((LinearLayout) view.findViewById(R.id.cmfragmentlayout)).setVisibility(View.GONE);
					((RelativeLayout) view.findViewById(R.id.cmsession_progressbar)).setVisibility(View.VISIBLE);
				}

			}
			
			((CustomSwitch) view.findViewById(R.id.cm_switch_multiFactorAuth)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{

				// Turning MFA on shows both descriptions and hides the email invite link.
				// fillAdhocSession applies the same three visibility rules when it restores the
				// flag, so the two places must change together.
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
				{

					if (isChecked) 
					{
						((TextView) view.findViewById(R.id.tvMFADescription1)).setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.tvMFADescription2)).setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.cm_email_invite)).setVisibility(View.GONE);

					} else {
						((TextView) view.findViewById(R.id.tvMFADescription1)).setVisibility(View.GONE);
						((TextView) view.findViewById(R.id.tvMFADescription2)).setVisibility(View.GONE);
						((TextView) view.findViewById(R.id.cm_email_invite)).setVisibility(View.VISIBLE);

					}

				}
			});
			// spannableNote bolds the first five characters, so both note strings need at least
			// five characters.
			spannableNote(view.findViewById(R.id.tvCalendarNote), getString(R.string.txt_calendar_not));
			spannableNote(view.findViewById(R.id.tvSelectedMediaNote), getString(R.string.selected_media_note));

		}
		catch (Exception ex)
		{
			// Any failure is logged, and the partly prepared view is still returned.
			WSLog.writeErrLog(TAG, "Exception in [onCreateView] : " + ex);
		}
		return view;
	}
	
	/**
	 * Copies saved session rows into the shared controls. Each row overwrites the locals, so with
	 * several rows the last one wins. Optional keys that are absent or null keep the defaults
	 * below, and one exception anywhere abandons the rest of the fill through the final catch.
	 */
	public void fillAdhocSession(ArrayList<ContentValues> cmeditdetailsarray)
	{
		try
		{
			String sessionmode = "";
			String meetingName = "";
			String pinnumber = "";
			// Flags arrive as strings and only "1" turns a feature on; these defaults mean off
			// when a row lacks the key.
			String mfaStatus = "0";
			String waitingRoomEnableDisable = "0";
			String nomoderator = "0";
			String jwmEmailEnableDisable = "0";
			int audiencecapabilities = 0;
			boolean isPersonalMeetingRoom=false;
			String personalMeetingRoomModerator="";
			String personalMeetingRoomSessionPin="";

			for (ContentValues editdetails : cmeditdetailsarray)
			{
				sessionmode = editdetails.getAsString("sessionmode");
				meetingName = editdetails.getAsString("displayname");
				tinyUrl = editdetails.getAsString("tinyurl");
				pinnumber = editdetails.getAsString("pinnumber");
				if(editdetails.containsKey("mfastatus") && editdetails.getAsString("mfastatus") != null)
				{
					mfaStatus = editdetails.getAsString("mfastatus");
				}
				if(editdetails.containsKey("waitingRoomEnableDisable") && editdetails.getAsString("waitingRoomEnableDisable") != null)
				{
					waitingRoomEnableDisable = editdetails.getAsString("waitingRoomEnableDisable");
				}
				if(editdetails.containsKey("nomoderator") && editdetails.getAsString("nomoderator") != null)
				{
					nomoderator = editdetails.getAsString("nomoderator");
				}
				if(editdetails.containsKey("jwm_email_enable_disable") && editdetails.getAsString("jwm_email_enable_disable") != null)
				{
					jwmEmailEnableDisable = editdetails.getAsString("jwm_email_enable_disable");
				}
				// chimestatus "1" sets isAnnouncement. Any other value, null or a missing key
				// clears it, so loading a session never keeps the initial true.
				if(editdetails.containsKey("chimestatus") && editdetails.getAsString("chimestatus") != null && editdetails.getAsString("chimestatus").equalsIgnoreCase("1"))
				{
					isAnnouncement = true;
				}
				else 
				{
					isAnnouncement = false;
				}
				if(editdetails.containsKey("participantcap") && editdetails.getAsString("participantcap")!= null)
				{
					// participantcap must be a decimal integer; a non-numeric value throws, and
					// the remaining controls stay as they were.
					audiencecapabilities = Integer.parseInt(editdetails.getAsString("participantcap"));
				}

				sessionId = editdetails.getAsString("sessionid");
				editdetails.getAsString("adhocscheduled_flag");
				if(editdetails.containsKey("is_it_meetingroom") && editdetails.getAsString("is_it_meetingroom")!= null && editdetails.getAsString("is_it_meetingroom").equalsIgnoreCase("1"))
				{
					isPersonalMeetingRoom = true;
				}
				else
				{
					isPersonalMeetingRoom = false;
				}
				// The key may be present with a null value; the spinner and PIN switch logic below
				// accept null as well as empty.
				if(editdetails.containsKey("meeting_room_moderator"))
				{
					personalMeetingRoomModerator = editdetails.getAsString("meeting_room_moderator");
				}
				else
				{
					personalMeetingRoomModerator = "";
				}
				if(editdetails.containsKey("meeting_session_pin"))
				{
					personalMeetingRoomSessionPin = editdetails.getAsString("meeting_session_pin");
				}
				else
				{
					personalMeetingRoomSessionPin = "";
				}
			}
			// Setting this switch runs its listener, which also hides Start and add-contacts and
			// shows the calendar note when true. The following lines set the spinner, PIN row and
			// PIN box visibility directly from the same state.
			swMeetingRoomSession.setChecked(isPersonalMeetingRoom);
			view.findViewById(R.id.cl_spinnerLayout).setVisibility(swMeetingRoomSession.isChecked()? View.VISIBLE : View.GONE);
			llMeetingRoomSessionPin.setVisibility(swMeetingRoomSession.isChecked()? View.VISIBLE : View.GONE);
			// The room PIN switch is on only for a non-empty saved PIN. The PIN box follows the
			// meeting-room switch for visibility but the PIN switch for editing.
			swMeetingRoomSessionPin.setChecked(personalMeetingRoomSessionPin != null && !personalMeetingRoomSessionPin.isEmpty());
			etMeetingRoomSessionPin.setVisibility(swMeetingRoomSession.isChecked() ? View.VISIBLE : View.GONE);
			etMeetingRoomSessionPin.setEnabled(swMeetingRoomSessionPin.isChecked());
			etMeetingRoomSessionPin.setText(personalMeetingRoomSessionPin);
			// The saved moderator is selected by its index in the list from getMeetingRoomsList,
			// the same source prepareSpinnerAdapter gives the adapter. With no saved moderator,
			// entry 0 is selected, which the save check treats as no choice.
			ArrayList<String> meetingRoomsList=CMNewSessionHelper.getInstance().getMeetingRoomsList();
			spMeetingRoomsList.setSelection(personalMeetingRoomModerator != null && !personalMeetingRoomModerator.isEmpty() ? meetingRoomsList.indexOf(personalMeetingRoomModerator) : 0);
			// The share link is derived from the tinyUrl of the last row.
			cmUrl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(tinyUrl);
			((TextView) view.findViewById(R.id.cm_sharelink)).setText(cmUrl);
			((EditText) view.findViewById(R.id.session_name)).setText(meetingName);
			// A PIN of "" or "0" means none, so the session PIN switch goes off and the box is
			// disabled. Any other value, for example "482913", turns the switch on and fills the
			// box.
			if (!pinnumber.equals("") && !pinnumber.equals("0")) 
			{
				((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).setChecked(true);
				((EditText) view.findViewById(R.id.pin_number)).setEnabled(true);
				((EditText) view.findViewById(R.id.pin_number)).setText(pinnumber);
			} else
			{
				((EditText) view.findViewById(R.id.pin_number)).setEnabled(false);
				((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).setChecked(false);
			}
			
			// Only "1", in any case, enables MFA; any other value restores the off layout with the
			// email invite link.
			if (mfaStatus.equalsIgnoreCase("1")) 
			{
				((CustomSwitch) view.findViewById(R.id.cm_switch_multiFactorAuth)).setChecked(true);

				((TextView) view.findViewById(R.id.tvMFADescription1)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tvMFADescription2)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.cm_email_invite)).setVisibility(View.GONE);

			} else {
				((CustomSwitch) view.findViewById(R.id.cm_switch_multiFactorAuth)).setChecked(false);
				((TextView) view.findViewById(R.id.tvMFADescription1)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tvMFADescription2)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.cm_email_invite)).setVisibility(View.VISIBLE);
			}
			// The waiting room follows the saved flag here, but the no-moderator branch just below
			// can still force it off.
			if(waitingRoomEnableDisable.equalsIgnoreCase("1"))
			{
				((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).setChecked(true);
			}else {
				((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).setChecked(false);
			}

			// No moderator "1" forces the waiting room and the meeting-room switch off and locked,
			// as the no-moderator listener does. The radio pair then shows
			// jwm_email_enable_disable, with "2" meaning first participant and anything else all
			// participants. Checking the switch also fires its listener, which clears all six
			// participant checkboxes.
			if(nomoderator.equalsIgnoreCase("1")) {
				((CustomSwitch) view.findViewById(R.id.switchSessionNoModerator)).setChecked(true);
				((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).setChecked(false);
				((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).setEnabled(false);
				((CustomSwitch) view.findViewById(R.id.swMeetingRoomSession)).setEnabled(false);
				((CustomSwitch) view.findViewById(R.id.swMeetingRoomSession)).setChecked(false);
				RadioButton rbFirstParticipant = view.findViewById(R.id.rbFirstParticipant);
				RadioButton rbAllParticipant = view.findViewById(R.id.rbAllParticipant);

				if (jwmEmailEnableDisable.equals("2"))
				{
					rbFirstParticipant.setChecked(true);
					rbAllParticipant.setChecked(false);
				}
				else
				{
					rbFirstParticipant.setChecked(false);
					rbAllParticipant.setChecked(true);
				}
			}
			else {
				((CustomSwitch) view.findViewById(R.id.switchSessionNoModerator)).setChecked(false);
				((CustomSwitch) view.findViewById(R.id.swMeetingRoomSession)).setEnabled(true);
			}
			// Must run after the no-moderator switch is set, because that switch's listener
			// unchecks the six participant checkboxes and this call re-checks them from the saved
			// bit mask.
			updateMediaOptions(audiencecapabilities);
			// The helper turns sessionmode into comma-separated names, and each trimmed name ticks
			// its box. For example, "Audio, Screenshare" ticks audio and desk share. Unknown names
			// are ignored and no box is cleared, and each tick resyncs select all through the box
			// listeners.
			String[] media = CMManageExistingSessionHelper.getInstance().getSessionMediaInfo(sessionmode).split(",");
			for(String mediaName : media)
			{
				if(!mediaName.equals(""))
				switch (mediaName.trim())
				{
					case "Audio":
						((CheckBox) view.findViewById(R.id.cm_audio_call)).setChecked(true);
						break;
					case "Video":
						((CheckBox) view.findViewById(R.id.cm_video_call)).setChecked(true);
						break;
					case "Screenshare":
						((CheckBox) view.findViewById(R.id.cm_deskshare)).setChecked(true);
						break;
				}
			}
		} 
		catch (Exception ex) 
		{
			WSLog.writeErrLog(TAG, "Exception in [fillAdhocSession] : " + ex);
		}
	}
	
	/**
	 * Fills the scheduled-only labels; as in fillAdhocSession, the last row wins. A missing
	 * enddate, starttime, endtime, adhocscheduled_flag, reminder, timezonedetails or cm_recurrence
	 * yields null, throws at the first string call on it, and stops the fill there.
	 */
	public void fillSchduledSession(ArrayList<ContentValues> cmeditdetailsarray) 
	{
		try 
		{
			for (ContentValues editdetails : cmeditdetailsarray) 
			{
				tinyUrl = editdetails.getAsString("tinyurl");
				sessionId = editdetails.getAsString("sessionid");

				((TextView) view.findViewById(R.id.start_date_result)).setText(editdetails.getAsString("startdate"));

				// Two sentinel end dates are recognised. The first shows the start date instead,
				// the second shows today, and any other value is shown as stored.
				if (editdetails.getAsString("enddate").equals("9999-12-31")) 
				{
					((TextView) view.findViewById(R.id.end_date_result)).setText(editdetails.getAsString("startdate"));
				} else if (editdetails.getAsString("enddate").equals("0000-00-00")) 
				{
					String dateNowStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					((TextView) view.findViewById(R.id.end_date_result)).setText(dateNowStr);

				} else 
				{
					((TextView) view.findViewById(R.id.end_date_result)).setText(editdetails.getAsString("enddate"));
				}
				// Stored times are HH:mm:ss and are shown as HH:mm, so "14:30:00" becomes "14:30".
				// A value that fails to parse leaves stime empty, and the raw stored string is
				// shown instead.
				SimpleDateFormat sdf_start_time = new SimpleDateFormat("HH:mm:ss");
				Date date_start_time;
				String stime = "";
				try
				{
					date_start_time = sdf_start_time.parse(editdetails.getAsString("starttime"));
					stime = new SimpleDateFormat("HH:mm").format(date_start_time);
				
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				
				((TextView) view.findViewById(R.id.start_time_result)).setText(stime.trim().isEmpty() ? editdetails.getAsString("starttime") : stime);
				
				// Same conversion and fallback as the start time, applied to endtime.
				SimpleDateFormat sdf_end_time = new SimpleDateFormat("HH:mm:ss");
				Date date_end_time;
				String etime = "";
				try {
					date_end_time = sdf_end_time.parse(editdetails.getAsString("endtime"));
					etime = new SimpleDateFormat("HH:mm").format(date_end_time);
					
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}

				((TextView) view.findViewById(R.id.end_time_result)).setText(etime.trim().isEmpty() ? editdetails.getAsString("endtime") : etime);

				// Flags "2" and "3" choose the two session type labels, and other flags leave the
				// label untouched. cmScheduledDetailsToSaveSession compares the label with the
				// "1:1 (Remote User Initiated)" text, so both literals must stay identical.
				if (editdetails.getAsString("adhocscheduled_flag").equals("2")) 
				{
					((TextView) view.findViewById(R.id.cm_session_type_res)).setText("1:1 (Remote User Initiated)");
				} else if (editdetails.getAsString("adhocscheduled_flag").equals("3")) 
				{
					((TextView) view.findViewById(R.id.cm_session_type_res)).setText("Conference/1:1(Moderator Initiated)");
				}
				// Reminder "0" shows None, and any other value gets a " Minutes" suffix, so "15"
				// becomes "15 Minutes". The save path strips that suffix back to "15".
				if (editdetails.getAsString("reminder").equals("0")) 
				{
					((TextView) view.findViewById(R.id.cm_reminder_result)).setText("None");
				} else 
				{
					((TextView) view.findViewById(R.id.cm_reminder_result)).setText(editdetails.getAsString("reminder") + " Minutes");
				}

				// timezonedetails is JSON. The label becomes timezonestate + " GMT" + tdiff, the
				// shape cmScheduleFormValidation splits on " GMT" and
				// cmScheduledDetailsToSaveSession passes to getTimeZoneId.
				if (!editdetails.getAsString("timezonedetails").equals("")) 
				{
					try 
					{
						JSONObject jobj = new JSONObject(editdetails.getAsString("timezonedetails"));

						((TextView) view.findViewById(R.id.cm_time_zone_result)).setText(jobj.getString("timezonestate")+" GMT" + jobj.getString("tdiff"));

					} catch (Exception e) 
					{
						WSLog.writeErrLog(TAG, "Exception in [fillSchduledSession] : " + e);
					}

				}

				// recurrence initialization

				if (!editdetails.getAsString("cm_recurrence").trim().equals(""))
				{
					((TextView) view.findViewById(R.id.cm_recurrence_result)).setText("On");

				} else {
					((TextView) view.findViewById(R.id.cm_recurrence_result)).setText("Off");
				}

			}
		} 
		catch (Exception ex)
		{
			WSLog.writeErrLog(TAG, "Exception in [fillSchduledSession] : " + ex);
		}
	}

	/**
	 * Wires every control listener once per view. onCreateView calls it before any fill so that
	 * restoring values triggers the same dependent updates a tap would.
	 */
	public void cmClickEventOpration() 
	{
		try 
		{
			// The audio bridge row is hidden when the stored dial-in list is an empty string or
			// the invite_to_signup feature is off.
			SharedPreferences didPref = StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", 0);
			String cmDIDNosList = didPref.getString("CONNECTME_DIDNUMBERS", null);

			WSLog.writeInfoLog(TAG, "cmDIDNosList : " +cmDIDNosList);
			// A missing preference makes getString return null. In that case the audio bridge link
			// stays visible unless the feature is disabled.
			if("".equals(cmDIDNosList) || !UCCHelper.getInstance().isFeatureEnabled("invite_to_signup"))
			{
				view.findViewById(R.id.cm_audio_bridge).setVisibility(View.GONE);
			}
			
		}
		catch (Exception ex)
		{
			//showing audio bridge link by default hence no need to write anything in catch
		}

		// The session PIN box is editable exactly while cm_switch_dnd is on. The email invite and
		// both builders read the PIN only while that switch is on.
		try 
		{

			((CustomSwitch) view.findViewById(R.id.cm_switch_dnd))
			.setOnCheckedChangeListener(
					(buttonView, isChecked) -> ((EditText) view.findViewById(R.id.pin_number)).setEnabled(isChecked));

			((TextView) view.findViewById(R.id.cm_copy_url)).setOnClickListener(v -> 
			{
				// Copies whatever cm_sharelink currently shows, which is cmUrl once a tiny URL is
				// known.
				try {
					CMManageExistingSessionHelper.getInstance().copyCMUrltoClipBoard(getContext(),
							(String) ((TextView) view.findViewById(R.id.cm_sharelink)).getText());

				} catch (Exception e) 
				{
					WSLog.writeErrLog(TAG, "Exception in Copy URL -->" + e);
				}
			});

			((TextView) view.findViewById(R.id.cm_email_invite)).setOnClickListener(v -> 
			{
				try 
				{

					// The invite re-reads editdetails from the activity extras at click time, so a
					// new session passes null.
					ArrayList<ContentValues> cmeditdetailsarray = null;

					if (getActivity().getIntent().getExtras() != null) {
						try {
							cmeditdetailsarray = getActivity().getIntent().getExtras().getParcelableArrayList("editdetails");

						} catch (Exception e) {
							cmeditdetailsarray = null;
						}
					}
					// The PIN is included only while the session PIN switch is on, and "" is sent
					// otherwise.
					String pinNumber = ((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).isChecked() ? ((EditText) view.findViewById(R.id.pin_number)).getText().toString() : "";
					CMNewSessionHelper.getInstance().cmEmailInviteOption((String) ((TextView) view.findViewById(R.id.cm_sharelink)).getText(), cmeditdetailsarray,
							pinNumber, sessionId);

				} catch (Exception e) 
				{
					WSLog.writeErrLog(TAG, "Exception in Email Invite -->" + e);
				}
				
			});

			((CheckBox) view.findViewById(R.id.cm_select_all)).setOnCheckedChangeListener((buttonView, isChecked) -> 
			{
				// Checking select all ticks the three media boxes. Unchecking clears them only
				// when all three are still ticked, which tells a tap on select all apart from
				// getCMSessionChannel unchecking it after one box was cleared. For example, with
				// everything ticked, clearing video unchecks select all, and this branch sees
				// video off and leaves audio and share alone.
				if (((CheckBox) view.findViewById(R.id.cm_select_all)).isChecked()) 
				{
					((CheckBox) view.findViewById(R.id.cm_audio_call)).setChecked(true);
					((CheckBox) view.findViewById(R.id.cm_video_call)).setChecked(true);
					((CheckBox) view.findViewById(R.id.cm_deskshare)).setChecked(true);
					
				} 
				else 
				{
					if(((CheckBox) view.findViewById(R.id.cm_audio_call)).isChecked() 
							&& 	((CheckBox) view.findViewById(R.id.cm_video_call)).isChecked() 
							&&  ((CheckBox) view.findViewById(R.id.cm_deskshare)).isChecked())
					{
						((CheckBox) view.findViewById(R.id.cm_audio_call)).setChecked(false);
						((CheckBox) view.findViewById(R.id.cm_video_call)).setChecked(false);
						((CheckBox) view.findViewById(R.id.cm_deskshare)).setChecked(false);
					}
					
				}
				// setChecked notifies only when the state actually changes, so the exchange
				// between this listener and getCMSessionChannel settles after one round.
				getCMSessionChannel();
				
				
			});

			((CheckBox) view.findViewById(R.id.cm_audio_call)).setOnCheckedChangeListener((buttonView, isChecked) -> 
			{
				getCMSessionChannel();
			});

			((CheckBox) view.findViewById(R.id.cm_video_call)).setOnCheckedChangeListener((buttonView, isChecked) -> 
			{
				getCMSessionChannel();
			});

			((CheckBox) view.findViewById(R.id.cm_deskshare)).setOnCheckedChangeListener((buttonView, isChecked) -> 
			{
				getCMSessionChannel();
			});

			((LinearLayout) view.findViewById(R.id.cm_audio_bridge)).setOnClickListener(v -> 
			{
				// The bridge screen's result comes back to onActivityResult under request code 6.
				showCMAudioBridgeDetailspage(sessionId);
			});

			((LinearLayout) view.findViewById(R.id.container_startdate)).setOnClickListener(v -> 
			{
				// Date and time pickers write straight into the tapped row's result label, which
				// the scheduled builder and validation read later.
				showDatePickerPage((TextView) view.findViewById(R.id.start_date_result));
			});

			((LinearLayout) view.findViewById(R.id.container_enddate)).setOnClickListener(v -> 
			{
				showDatePickerPage((TextView) view.findViewById(R.id.end_date_result));
			});

			((LinearLayout) view.findViewById(R.id.container_starttime)).setOnClickListener(v -> 
			{
				showTimePickerPage((TextView) view.findViewById(R.id.start_time_result));
			});

			((LinearLayout) view.findViewById(R.id.container_endtime)).setOnClickListener(v -> 
			{
				showTimePickerPage((TextView) view.findViewById(R.id.end_time_result));
			});

			// The meeting-room PIN box is editable only while its switch is on; the save check
			// demands a PIN of length four or more in that state.
			swMeetingRoomSessionPin.setOnCheckedChangeListener((buttonView, isChecked) -> etMeetingRoomSessionPin.setEnabled(isChecked));

			// Turning the meeting-room switch on shows the room spinner and PIN row, hides Start
			// and add-contacts, shows the calendar note, and turns no moderator off and locks it.
			// Unchecking no moderator runs that switch's listener, so the two options are never on
			// together.
			swMeetingRoomSession.setOnCheckedChangeListener((buttonView, isChecked) -> {
				view.findViewById(R.id.cl_spinnerLayout).setVisibility(isChecked? View.VISIBLE : View.GONE);
				llMeetingRoomSessionPin.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				etMeetingRoomSessionPin.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				etMeetingRoomSessionPin.setEnabled(swMeetingRoomSessionPin.isChecked());
				view.findViewById(R.id.cm_start).setVisibility(isChecked ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.cm_layout_addcontacts).setVisibility(isChecked ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.tvCalendarNote).setVisibility(isChecked ? View.VISIBLE : View.GONE);

				CustomSwitch noModeratorSwitch = view.findViewById(R.id.switchSessionNoModerator);
				if(isChecked)
				{
					noModeratorSwitch.setChecked(false);
					noModeratorSwitch.setEnabled(false);
				}
				else
				{
					noModeratorSwitch.setEnabled(true);
				}
			});
			// The field starts from the switch's layout state before any fill has run.
			CustomSwitch swSessionNoModerator=view.findViewById(R.id.switchSessionNoModerator);
			isNoModeratorSession =swSessionNoModerator.isChecked();

			LinearLayout llEmailNotification = view.findViewById(R.id.llEmailNotification);
			// Any toggle, on or off, unchecks the waiting room, which is enabled only while no
			// moderator is off.
			swSessionNoModerator.setOnCheckedChangeListener((buttonView, isCheckedForSessionNoModerator) -> {
				isNoModeratorSession = isCheckedForSessionNoModerator;
				if(((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).isChecked()){
					((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).setChecked(false);
				}
				view.findViewById(R.id.cm_switch_waiting_room).setEnabled(!isCheckedForSessionNoModerator);

				if(getActivity() != null && getActivity() instanceof CMNewSessionActivity)
				{
					// When the host is CMNewSessionActivity, the four capability entries in its
					// map get fixed values while no moderator is on, and are restored from
					// CMNewSessionHelper.actualCapabilitiesMap when it is turned off.
					HashMap hashMapCapTypes = ((CMNewSessionActivity) getActivity()).hashMap;
					HashMap actualCapabilitiesMap = CMNewSessionHelper.getInstance().actualCapabilitiesMap;
					hashMapCapTypes.put("speakercapabilities", isCheckedForSessionNoModerator ? Integer.valueOf(28) : actualCapabilitiesMap.get("speakercapabilities"));
					hashMapCapTypes.put("audiencecapabilities", isCheckedForSessionNoModerator ? Integer.valueOf(26) : actualCapabilitiesMap.get("audiencecapabilities"));
					hashMapCapTypes.put("customcapabilities", isCheckedForSessionNoModerator ? Integer.valueOf(24) : actualCapabilitiesMap.get("customcapabilities"));
					hashMapCapTypes.put("defaultprofile", isCheckedForSessionNoModerator ? Integer.valueOf(1) : actualCapabilitiesMap.get("defaultprofile"));
				}
				//disable media slider options on enabling no moderator switch
				AppCompatCheckBox cbMuteAllAudio=(AppCompatCheckBox)view.findViewById(R.id.cbMuteAudio);
				AppCompatCheckBox cbMuteAllVideo=(AppCompatCheckBox)view.findViewById(R.id.cbRemoveVideo);
				AppCompatCheckBox cbDisableAllScreenShare=(AppCompatCheckBox)view.findViewById(R.id.cbDisableScreenShare);
				AppCompatCheckBox cbMuteVideo =(AppCompatCheckBox)view.findViewById(R.id.cbMuteVideo);
				AppCompatCheckBox cbDisableChat=(AppCompatCheckBox)view.findViewById(R.id.cbDisableChat);
				AppCompatCheckBox cbAllowRecording=(AppCompatCheckBox)view.findViewById(R.id.cbDisableRecording);
				// Each toggle unchecks all six participant checkboxes, and they are enabled only
				// while no moderator is off. This is why fillAdhocSession restores the checkboxes
				// only after setting this switch.
				cbMuteAllAudio.setEnabled(!isCheckedForSessionNoModerator);
				cbMuteAllAudio.setChecked(false);
				cbMuteAllVideo.setEnabled(!isCheckedForSessionNoModerator);
				cbMuteAllVideo.setChecked(false);
				cbDisableAllScreenShare.setEnabled(!isCheckedForSessionNoModerator);
				cbDisableAllScreenShare.setChecked(false);
				cbMuteVideo.setEnabled(!isCheckedForSessionNoModerator);
				cbMuteVideo.setChecked(false);
				cbDisableChat.setEnabled(!isCheckedForSessionNoModerator);
				cbDisableChat.setChecked(false);
				cbAllowRecording.setEnabled(!isCheckedForSessionNoModerator);
				cbAllowRecording.setChecked(false);

				// No moderator forces the meeting-room switch off and locked and shows the email
				// notification choice. Turning it off unlocks the meeting-room switch but leaves
				// it off.
				if(isCheckedForSessionNoModerator) {
					swMeetingRoomSession.setEnabled(false);
					swMeetingRoomSession.setChecked(false);
					llEmailNotification.setVisibility(View.VISIBLE);
				}
				else
				{
					swMeetingRoomSession.setEnabled(true);
					llEmailNotification.setVisibility(View.GONE);
				}

				// The helper receives every change so its own no-moderator state follows the
				// switch.
				CMNewSessionHelper.getInstance().setNoModeratorSession(isCheckedForSessionNoModerator);
			});

		} 
		catch (Exception ex)
		{
			WSLog.writeErrLog(TAG, "[cmClickEventOpration] Exception : " + ex);
		}
	}

	

	/**
	 * Starts CMMultiLayoutActivity with layoutflag "6", tinyUrl under the sessionid extra, no
	 * active call and the current chime setting. Request code 6 is what onActivityResult checks to
	 * read chimestatus back.
	 */
	public void showCMAudioBridgeDetailspage(String sessionId)
	{
		try
		{
			Intent i = new Intent(getActivity(), CMMultiLayoutActivity.class);

			i.putExtra("sessionid", tinyUrl);
			i.putExtra("layoutflag", "6");
			i.putExtra("IS_ACTIVE_CALL", false);
			i.putExtra("chimestatus", isAnnouncement);
			startActivityForResult(i, 6);

		} 
		catch (Exception ee) 
		{
			WSLog.writeErrLog(TAG, "[showCMAudioBridgeDetailspage] Exception : " + ee);
		}
	}
	
	/**
	 * Keeps select all equal to the AND of the three media boxes. Its setChecked fires the
	 * select-all listener only when the value changes.
	 */
	public void getCMSessionChannel()
	{
		try 
		{
				if ( ((CheckBox) view.findViewById(R.id.cm_audio_call)).isChecked() 
						&&  ((CheckBox) view.findViewById(R.id.cm_video_call)).isChecked()
						&&  ((CheckBox) view.findViewById(R.id.cm_deskshare)).isChecked())
				{
					((CheckBox) view.findViewById(R.id.cm_select_all)).setChecked(Boolean.TRUE);
				}
				else
				{
					((CheckBox) view.findViewById(R.id.cm_select_all)).setChecked(Boolean.FALSE);

				}
		
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[getCMSessionChannel] Exception : " + e);
		}
	}
	
	/**
	 * Registers one receiver for four notification names, and unRegisterNotifications removes it
	 * with a single call. The receiver field is initialised at construction, so it already exists
	 * when onCreate runs.
	 */
	private void registerNotifications()
	{
		try 
		{
			WSNotification.getInstance().registerNotification(cmFragmentNotificationReceiver,"notification_connecetme_session_info_save");
			WSNotification.getInstance().registerNotification(cmFragmentNotificationReceiver,"notification_connecetme_tinyurl_info");
			WSNotification.getInstance().registerNotification(cmFragmentNotificationReceiver,"notification_connecetme_save_success");
			WSNotification.getInstance().registerNotification(cmFragmentNotificationReceiver,"ws_notification_connecetme_scheduled_info_fill");
		} 
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
		}
	}
	private void unRegisterNotifications()
	{
		try 
		{
			WSNotification.getInstance().unRegisterNotification(cmFragmentNotificationReceiver);
		} catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
		}
	}
	
	
	/**
	 * Records the visibility given to the fragment; the save-success case shows its toast only
	 * while this is true.
	 */
	@Override
	public void setMenuVisibility(boolean visible) 
	{
		super.setMenuVisibility(visible);
		this.isVisibleToUser = visible;
	}

	/**
	 * Dispatches on the METHOD extra and reads values from ARGUMENTS. A null METHOD makes the
	 * string switch throw, and that failure, like any other inside a case, is logged by the outer
	 * catch.
	 */
	private BroadcastReceiver cmFragmentNotificationReceiver = new BroadcastReceiver()
	{
		String TAG = "ConnectMeSessionFragment.cmFragmentNotificationReceiver";
		public void onReceive(Context context, Intent intent)
		{
			try 
			{
				String Method = intent.getStringExtra("METHOD");
				String messageInfo = intent.getStringExtra("MESSAGE");
				WSLog.writeInfoLog(TAG, "Method " + Method + " messageInfo " + messageInfo);
				switch (Method) {
				// ARGUMENTS carries tinyUrl then sessionId. The spinner adapter is rebuilt first
				// from the helper's current meeting-room list. A non-empty tinyUrl replaces the
				// progress bar with the form and shows the derived link. An empty one brings up a
				// non-cancelable failure alert whose OK asks for the session screen to be shown
				// again.
				case "notification_connecetme_tinyurl_info":
				{
					prepareSpinnerAdapter();
					String[] messageArray = intent.getStringArrayExtra("ARGUMENTS");
					tinyUrl = messageArray[0];
					sessionId = messageArray[1];
					WSLog.writeInfoLog(TAG, "tinyUrl : "+tinyUrl+" : sessionId : "+sessionId);
					if(!tinyUrl.equals(""))
					{
						cmUrl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(tinyUrl);
						
						((RelativeLayout) view.findViewById(R.id.cmsession_progressbar)).setVisibility(View.GONE);
						((LinearLayout) view.findViewById(R.id.cmfragmentlayout)).setVisibility(View.VISIBLE);
						((TextView) view.findViewById(R.id.cm_sharelink)).setText(cmUrl);
					}
					else 
					{
						 
						try
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(ConnectMeSessionFragment.this.getContext());
							builder.setTitle(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CREATE_FAILED_TITLE);
							builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CREATE_FAILED_MSG);
							builder.setCancelable(false);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									try
									{
										WSNotification.getInstance().sendNotification("ws_notification_show_connecetme_session", "showcmnewsession", new String[0]);
									} catch (Exception e) {
										WSLog.writeErrLog(TAG, "[cmFragmentNotificationReceiver] Exception : " + e);
									}
								}
							});
							AlertDialog alert = builder.create(); 
							alert.show();
						}
						catch(Exception e)
						{
							WSLog.writeErrLog(TAG, "Exception in showing alert as tinyurl is not proper"+e);
						}
						
					}
					
					break;
				}
				// ARGUMENTS[0] is "key:value". The first key the text contains wins, and its
				// prefix is removed to get the value, so "reminder:15 Minutes" sets the reminder
				// label to "15 Minutes". Time zone values have newlines replaced by spaces.
				case "ws_notification_connecetme_scheduled_info_fill":
				{
					String[] messageArray = intent.getStringArrayExtra("ARGUMENTS");
					if(messageArray[0].contains("reminder"))
					{
						((TextView)view.findViewById(R.id.cm_reminder_result)).setText(messageArray[0].replace("reminder:", ""));
					}
					else if(messageArray[0].contains("sessiontype"))
					{
						((TextView)view.findViewById(R.id.cm_session_type_res)).setText(messageArray[0].replace("sessiontype:", ""));
					}
					else if(messageArray[0].contains("timezone"))
					{
						String timeZone = messageArray[0].replace("timezone:", "");
						((TextView)view.findViewById(R.id.cm_time_zone_result)).setText(timeZone.replace("\n", " "));
					}
					else if(messageArray[0].contains("recurrence"))
					{
						// The recurrence JSON is kept in reccurenceObj. When it is not empty, its
						// start date goes to the start label, and for end type "3" its end date
						// goes to the end label. A JSON error is logged after the label already
						// reads On.
						reccurenceObj = messageArray[0].replace("recurrence:", "").trim();
						if(reccurenceObj.equals(""))
						{
							((TextView)view.findViewById(R.id.cm_recurrence_result)).setText("Off");
						}
						else 
						{
							((TextView)view.findViewById(R.id.cm_recurrence_result)).setText("On");
							
							JSONObject jobj = new JSONObject();
							try
							{
								jobj = new JSONObject(reccurenceObj);
								String enddatetype = jobj.getString("cmreccurenddatetype");
								if(enddatetype.equals("3"))
								{
									((TextView)view.findViewById(R.id.end_date_result)).setText(jobj.getString("cmreccurenddateresult"));
								}
								((TextView)view.findViewById(R.id.start_date_result)).setText(jobj.getString("cmreccurstartdateresult"));
								
							}
							catch(Exception ex)
							{
								WSLog.writeErrLog(TAG, "[showFilledRecurrencePage] Exception in getting json object details of recurrenceValue..."+ex);
							}
							
						}
					}
					break;
				}
				// ARGUMENTS holds email, name, number, start flag and initiator; indexes 5 to 8
				// are read only when starting. Start flag "0" is a plain save, so the visible tab
				// toasts a message chosen by position. Flag "2" on the ad hoc tab forwards email,
				// name, number, session id, initiator and indexes 6 to 8 as a start-success
				// notification.
				case "notification_connecetme_save_success":
				{
					// Hides the loader that saveCMSessionOperation showed before sending.
					LoadingIndicator.getLoader().hideProgress();
					String[] messageArray = intent.getStringArrayExtra("ARGUMENTS");
					String remotemail = messageArray[0], remotename = messageArray[1], remotnum = messageArray[2], startFlag = messageArray[3], CMIntiator = messageArray[4];
					WSLog.writeInfoLog(TAG, "[WS_NOTIFICATION_CONNECETME_SAVE_SUCCESS] tName "+remotename+ " , startFlag " + startFlag +", pos : "+getFragmentPos());
					if(startFlag.trim().equals("0") && isVisibleToUser)
					{
						String message = getFragmentPos() == 1 ? WorldSmartAlerts.TOASTMESSAGE_ONSAVE_CONNECTME_SCHEDULED : WorldSmartAlerts.TOASTMESSAGE_ONSAVE_CONNECTME_ADHOC;
						Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
						
					}
					
					// Every save result, start or not, asks for the session screen to be shown
					// again.
					try
					{
						WSNotification.getInstance().sendNotification("ws_notification_show_connecetme_session", "showcmnewsession", new String[0]);
						
					} 
					catch (Exception e)
					{
						WSLog.writeErrLog(TAG, "[cmFragmentNotificationReceiver] Exception : " + e);
					}
					
					// The session list is refreshed after a plain save or when the initiator is
					// "1".
					if(startFlag.trim().equals("0") || CMIntiator.equals("1"))
					{
						CMManageExistingSessionHelper.getInstance().updateCMList();
					}
					
					if(startFlag.trim().equals("2") && fragmentPos == 0)
					{
						String sessionid = messageArray[5];
						WSLog.writeInfoLog(TAG, "[WS_NOTIFICATION_CONNECETME_SAVE_SUCCESS] tName "+remotename+ " , startFlag " + startFlag +" , url "+sessionid);
						 WSNotification.getInstance().sendNotification("ws_notification_connecetme_adhoc_start_success", "startcmnewsession", new String[]{remotemail, remotename, remotnum, sessionid, CMIntiator, messageArray[6],messageArray[7], messageArray[8]});
					}
					break;
				}
				// ARGUMENTS holds one HashMap read back by casting the first list element.
				// session, persomalmsg, isedited, isinviteflag, recurrence and timezone are
				// required, and a missing one throws on toString and is logged. Only the matching
				// tab acts, ADHOC at 0 and SCHEDULED at 1, so both tabs can listen to the same
				// broadcast.
				case "notification_connecetme_session_info_save":
				{
					HashMap<String, Object> map = (HashMap<String, Object>) ((ArrayList) intent.getStringArrayListExtra("ARGUMENTS")).get(0);
					HashMap<String, ArrayList<String>> contacts = (HashMap<String, ArrayList<String>>)map.get("totalcontacts");
					HashMap<String, Integer> hashMapCapType=new HashMap<>();
					if(map.containsKey("invitedlist") && map.get("invitedlist") != null)
					{
						hashMapCapType =(HashMap<String, Integer>)map.get("invitedlist");
					}
					String session = map.get("session").toString();
					String personalMessage = map.get("persomalmsg").toString();
					String isEditedFlag = map.get("isedited").toString();
					String operationFlag = map.get("isinviteflag").toString();
					String recurrence = map.get("recurrence").toString();
					String timeZone = map.get("timezone").toString();
					// The four capability values are parsed from their string form, so both
					// Integer and String values work, and a missing or null value becomes 0.
					int speakerCapabilities = 0;
					if(map.containsKey("speakercapabilities") && map.get("speakercapabilities") != null) {
						speakerCapabilities = Integer.parseInt(Objects.requireNonNull(map.get("speakercapabilities")).toString());
					}
					int audienceCapabilities = 0;
					if(map.containsKey("audiencecapabilities") && map.get("audiencecapabilities") != null) {
						audienceCapabilities = Integer.parseInt( Objects.requireNonNull(map.get("audiencecapabilities")).toString());
					}
					int customCapabilities = 0;
					if(map.containsKey("customcapabilities") && map.get("customcapabilities") != null) {
						customCapabilities = Integer.parseInt(Objects.requireNonNull(map.get("customcapabilities")).toString());
					}
					int defaultProfile = 0;
					if(map.containsKey("defaultprofile") && map.get("defaultprofile") != null) {
						defaultProfile = Integer.parseInt(Objects.requireNonNull(map.get("defaultprofile")).toString());
					}
					WSLog.writeInfoLog(TAG, "sessionType :: "+session+ " fragmentPos : "+fragmentPos);
					if((session.equals("ADHOC") && fragmentPos == 0) || (session.equals("SCHEDULED") && fragmentPos == 1))
					{
						saveCMSessionOperation(session, contacts, personalMessage, isEditedFlag, operationFlag,recurrence, timeZone,speakerCapabilities,audienceCapabilities,customCapabilities,defaultProfile,hashMapCapType);
					}
					break;
				}
					
				}
			}
			catch (Exception e)
			{
				WSLog.writeErrLog(TAG, "[cmFragmentNotificationReceiver] Exception : " + e);
			}
		}
	};
	
	
	/**
	 * Validates, builds and sends one save or start. Every early return happens before the loader
	 * is shown, so no spinner is left behind. An empty request, from a missing time zone id or a
	 * builder exception, is logged and not sent.
	 */
	public void saveCMSessionOperation(String session, HashMap<String, ArrayList<String>> contacts, String messageString,String isEditedFlag,String isInviteFlag,String recurrence,String timeZone,int speakerCapabilities,int audienceCapabilities,int customCapabilities,int defaultProfile, HashMap<String, Integer> hashMapCapType)
	{
		try 
		{
			if(!(connectMeFormValidation()))
			{
				return;
			}
			String conferenceDetails = "";
			if(session.equals("ADHOC") && fragmentPos == 0)
			{
				// Spinner position 0 means no room chosen and gives an empty moderator, which
				// blocks a meeting-room session.
				String moderator =spMeetingRoomsList.getSelectedItemPosition() != 0 ? spMeetingRoomsList.getSelectedItem().toString() : "";
				if(swMeetingRoomSession.isChecked() && moderator.isEmpty())
				{
					DialogUtils.getDialogInstance().createAlertDialog(getActivity(),"Alert",getResources().getString(R.string.txt_meeting_room_user_selection_alt),"Ok",null,R.layout.dialog_custom);
					return;
				}
				String pin = etMeetingRoomSessionPin.getText().toString();
				if(swMeetingRoomSession.isChecked() && swMeetingRoomSessionPin.isChecked()) // when session is for meeting room and want pin on session
				{
					// With a room PIN requested, an empty PIN and one shorter than four characters
					// get different messages. For example, "123" fails and "1234" passes, and no
					// digit check is made here.
					String errorMessage = "";
					if(pin.isEmpty())
					{
						errorMessage = getResources().getString(R.string.txt_meeting_room__pin_alt);
					}
					else if(pin.length() < 4)
					{
						errorMessage = "Please enter 4 digit Meeting Room session PIN";
					}

					if(!errorMessage.isEmpty())
					{
						DialogUtils.getDialogInstance().createAlertDialog(getActivity(),"Alert",errorMessage,"Ok",null,R.layout.dialog_custom);
						return;
					}
				}
				conferenceDetails = cmAdhocDetailsToSaveSession(contacts,timeZone,isEditedFlag,isInviteFlag,messageString,speakerCapabilities,audienceCapabilities,customCapabilities,defaultProfile,hashMapCapType);
			} 
			else if(session.equals("SCHEDULED") && fragmentPos == 1)
			{
				
				// The notification's recurrence replaces any kept value before both validation and
				// the builder read it.
				reccurenceObj = recurrence;
				if(!(cmScheduleFormValidation(recurrence)))
				{
					return;
				}
				conferenceDetails = cmScheduledDetailsToSaveSession(contacts,timeZone,isEditedFlag,isInviteFlag,messageString,speakerCapabilities,audienceCapabilities,customCapabilities,defaultProfile,hashMapCapType);
			}
			if (conferenceDetails.trim().equals("")) 
			{
				WSLog.writeErrLog(TAG, "How it is possible cmdetails is empty some TimeZone might be issue....");
				return;
			}
			String msg = "Saving please wait...";
			// Invite flag "2" means start, which only changes the loader text here; the builders
			// map the same flag to the request's operation.
			if(isInviteFlag.trim().equals("2")) 
			{
				msg = "Starting please wait...";
			}
			LoadingIndicator.getLoader().showProgressOnLogin(getContext(), msg, TAG);
			String operationFlag = "";
				// isedited "1" is an edit and "0" a create; any other value passes an empty
				// operation flag to the helper.
				if (isEditedFlag.trim().equals("1")) 
				{
					operationFlag = "edit";
				}
				else if (isEditedFlag.trim().equals("0")) 
				{
					operationFlag = "create";
				}
			CMManageExistingSessionHelper.getInstance().sendAPIReqOfCMSesstionEvents(conferenceDetails.toString(),"50001", operationFlag, isInviteFlag);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[saveCMSessionOperation] Exception : " + e);
		}
	}
	
	/**
	 * Builds the ad hoc request JSON from the form, using getConferenceTitle("1") when the name is
	 * blank. It returns "" when no time zone id is found or anything throws, which
	 * saveCMSessionOperation treats as do not send.
	 */
	public String cmAdhocDetailsToSaveSession(HashMap<String, ArrayList<String>> contacts, String timeZone, String isEditedFlag, String isInviteFlag, String messageString,int speakerCapabilities,int audienceCapabilities,int customCapabilities,int defaultProfile,HashMap<String, Integer> hashMapCapType)
	{
		try
		{
			
			String session_name = ((EditText) view.findViewById(R.id.session_name)).getText().toString().trim().length() == 0 ? CMNewSessionHelper.getInstance().getConferenceTitle("1") : ((EditText) view.findViewById(R.id.session_name)).getText().toString().trim();
			String pinnumber = "";
			if (((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).isChecked()) 
			{					
				pinnumber	= ((EditText) view.findViewById(R.id.pin_number)).getText().toString();
			}
			String waiting = ((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).isChecked() ? "1" : "0";

			String nomoderator = "0", jwmEmailEnableDisable = "0";
			if(((CustomSwitch) view.findViewById(R.id.switchSessionNoModerator)).isChecked()) {
				nomoderator = "1";
				jwmEmailEnableDisable = ((RadioButton) view.findViewById(R.id.rbFirstParticipant)).isChecked() ? "2" : "1";
			}
			// A time zone name from the notification goes through getTimeZoneId. Without one, the
			// device default goes through getTimeZoneReultName with isAdhoc true. Exceptions are
			// swallowed and leave the id empty.
			String timezoneid = "";
			try
			{
				WSLog.writeInfoLog(TAG, "timeZoneName : " +timeZone);
				if(!timeZone.trim().equals(""))
				{
					timezoneid = CMNewSessionHelper.getInstance().getTimeZoneId(timeZone.trim());
				}
				else 
				{
					WSLog.writeInfoLog(TAG, "TimeZone.getDefault().getDisplayName() :::::::: "+TimeZone.getDefault().getDisplayName());
					timezoneid = CMNewSessionHelper.getInstance().getTimeZoneReultName(TimeZone.getDefault().getDisplayName().trim(), true);
				}
				WSLog.writeInfoLog(TAG, "timeZoneId :::::: "+timezoneid);
			} catch(Exception ex) {}
			
			if(timezoneid.trim().equals(""))
			{
				return "";
			}
			// Each key is added once to a fresh object. A second accumulate on the same key would
			// turn its value into a JSONArray.
			JSONObject reqobj = new JSONObject();
			
			reqobj.accumulate("opcode", 50001);
			reqobj.accumulate("adhocscheduledflag", "1");
			if (isEditedFlag.trim().equals("1")) 
			{
				reqobj.accumulate("event", 2);

			} else if (isEditedFlag.trim().equals("0"))
			{
				reqobj.accumulate("event", 1);
			}
			
			reqobj.accumulate("waitingRoomEnableDisable", waiting);
			reqobj.accumulate("nomoderator", nomoderator);
			reqobj.accumulate("jwm_email_enable_disable", jwmEmailEnableDisable);
			reqobj.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
			reqobj.accumulate("conftitle", session_name);
			reqobj.accumulate("speakercapabilities", speakerCapabilities);
			reqobj.accumulate("audiencecapabilities", audienceCapabilities);
			reqobj.accumulate("customcapabilities", customCapabilities);
			reqobj.accumulate("defaultprofile", defaultProfile);
			// The moderator is sent only for a meeting-room session with a real spinner choice.
			// The room PIN is sent whenever its own switch is on, independent of the meeting-room
			// switch.
			reqobj.accumulate("meeting_room_moderator", swMeetingRoomSession.isChecked() ? spMeetingRoomsList.getSelectedItemPosition() != 0 ? spMeetingRoomsList.getSelectedItem().toString() : "" : "");
			reqobj.accumulate("meeting_room_session_pin", swMeetingRoomSessionPin.isChecked() ? etMeetingRoomSessionPin.getText().toString() : "");
			reqobj.accumulate("is_it_meetingroom", swMeetingRoomSession.isChecked() ? 1 : 0);
			reqobj.accumulate("created_by", ContactsHandler.getInstance().getLoggedInUser());

			JSONObject mediaobj = new JSONObject();
			mediaobj.accumulate("audio", ((CheckBox) view.findViewById(R.id.cm_audio_call)).isChecked() ? 1 : 0);
			mediaobj.accumulate("video", ((CheckBox) view.findViewById(R.id.cm_video_call)).isChecked() ? 1 : 0);
			mediaobj.accumulate("sshare", ((CheckBox) view.findViewById(R.id.cm_deskshare)).isChecked() ? 1 : 0);

			reqobj.accumulate("modes", mediaobj);
			reqobj.accumulate("tinyurl", tinyUrl);
			reqobj.accumulate("sessionid", sessionId);

			
			// The session PIN key is left out entirely when there is no PIN, rather than sent
			// empty.
			if (!pinnumber.trim().isEmpty()) 
			{				
				reqobj.accumulate("pin", pinnumber);			
			}
			
			reqobj.accumulate("mfaEnableDisable", ((CustomSwitch) view.findViewById(R.id.cm_switch_multiFactorAuth)).isChecked() ? 1 : 0);
			
			reqobj.accumulate("announcement", isAnnouncement ?"1" :"0");
			// Participant restrictions go as the decimal string of getParticipantCapabilities;
			// mute audio plus disable chat gives "18".
			reqobj.accumulate("participantcapbtype", "" + getParticipantCapabilities());
			
			// Invite flag "2" becomes operation 1, "1" becomes 2 and "0" stays 0. Any other value
			// adds no operation key.
			if (isInviteFlag.trim().equals("2"))
			{
				reqobj.accumulate("operation", 1);
			}
			else if(isInviteFlag.trim().equals("1")) 
			{
				reqobj.accumulate("operation", 2);
			}
			else if(isInviteFlag.trim().equals("0")) 
			{
				reqobj.accumulate("operation", 0);
			}
			
			reqobj.accumulate("timezoneid", timezoneid);
			reqobj.accumulate("invitedlist", getInvitedConatcts(contacts,hashMapCapType));
			reqobj.accumulate("personalmsg", messageString);

			if (reqobj.has("starttime"))
				reqobj.remove("starttime");

			// Ad hoc requests carry only a start date, which is today when the label is blank.
			if (((TextView) view.findViewById(R.id.start_date_result)).getText().toString().trim().equals("")) 
			{
				String dateNowStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

				reqobj.accumulate("startdate", dateNowStr);
			} else 
			{
				reqobj.accumulate("startdate", ((TextView) view.findViewById(R.id.start_date_result)).getText().toString());
			}

			reqobj.accumulate("reqorg", 2);

			return reqobj.toString();

		} 
		catch (Exception ex)
		{
			WSLog.writeErrLog(TAG, "[cmAdhocDetailsToSaveSession] Exception : " + ex);
		}
		return "";
	}
	
	/**
	 * Builds the scheduled request JSON. Compared with the ad hoc one, it adds a computed session
	 * type, dates, times, reminder and the recurrence objects. It returns "" when no time zone id
	 * is found or anything throws.
	 */
	public String cmScheduledDetailsToSaveSession(HashMap<String, ArrayList<String>> contacts, String timeZone, String isEditedFlag, String isInviteFlag, String messgeString,int speakerCapabilities,int audienceCapabilities,int customCapabilities,int defaultProfile,HashMap<String, Integer> hashMapCapType) 
	{
		try
		{
			// Invitees are counted only to pick the session type, with group members counted
			// through the helper. A null list throws, the catch ignores it, and the count keeps
			// what was summed so far.
			ArrayList<String> uccContacts = contacts.get("ucccontacts");
			ArrayList<String> otherContacts = contacts.get("othercontacts");
			ArrayList<String> uccAddGroups = contacts.get("uccGroups");

			System.out.println("uccContacts :  " + uccContacts + "   otherContacts :  " + otherContacts+" uccAddGroups : "+uccAddGroups);
			
			int contactsCount = 0;
			try
			{
				if(!uccContacts.isEmpty())
				{
					contactsCount = uccContacts.size();
				}
				if(!otherContacts.isEmpty())
				{
					contactsCount+=otherContacts.size();
				}
				if(!uccAddGroups.isEmpty())
				{	
					for(String gname : uccAddGroups)
					{
						if(!gname.equals(""))
						{
							contactsCount+=CMNewSessionHelper.getInstance().countGroupMembers(gname);
						}
						
					}
				}
			}
			catch(Exception ex) {}
			WSLog.writeInfoLog(TAG, "Contacts count : "+contactsCount);
			
			String sessionType = "3";
			// Type "2" is kept only when the label reads remote-user initiated and at most one
			// invitee is counted; otherwise it is "3". For example, that label with two contacts
			// gives "3".
			if(((TextView)view.findViewById(R.id.cm_session_type_res)).getText().equals("1:1 (Remote User Initiated)") && contactsCount<=1)
			{
				sessionType = "2";
			}
			
			// A blank name becomes getConferenceTitle of the chosen session type.
			String session_name = ((EditText) view.findViewById(R.id.session_name)).getText().toString().trim().length() == 0 ? CMNewSessionHelper.getInstance().getConferenceTitle(sessionType) : ((EditText) view.findViewById(R.id.session_name)).getText().toString().trim();
			String timezoneid = "";
			// The time zone label, from saved details or a notification, is tried first. The
			// notification's name and then the device default are the fallbacks.
			if(!((TextView)view.findViewById(R.id.cm_time_zone_result)).getText().equals(""))
			{ 
				timezoneid = CMNewSessionHelper.getInstance().getTimeZoneId(((TextView)view.findViewById(R.id.cm_time_zone_result)).getText().toString());
			}
			WSLog.writeInfoLog(TAG, "[cmScheduledDetailsToSaveSession]  timezoneID:: "+timezoneid+" timezoneName : "+timeZone);
			try
			{
				if(timezoneid.trim().equals(""))
				{
					if(!timeZone.trim().equals(""))
					{
						timezoneid = CMNewSessionHelper.getInstance().getTimeZoneId(timeZone.trim());
					}else
					{
						timezoneid = CMNewSessionHelper.getInstance().getTimeZoneReultName(TimeZone.getDefault().getDisplayName().trim(), true);
					}
				}
				WSLog.writeInfoLog(TAG, "[cmScheduledDetailsToSaveSession]timeZoneId :::::: "+timezoneid);
				
			} catch (Exception excp) {}
			
			if(timezoneid.trim().equals(""))
			{
				return "";
			}
			
			String pinnumber = "";
			String waiting = "0";
			if (((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).isChecked()) {					
				pinnumber	= ((EditText) view.findViewById(R.id.pin_number)).getText().toString();
			}
			
			if (((CustomSwitch) view.findViewById(R.id.cm_switch_waiting_room)).isChecked()) 
			{					
				waiting = "1";
			}
			String jwmEmailEnableDisable = "0", nomoderator = "0";
			if(((CustomSwitch) view.findViewById(R.id.switchSessionNoModerator)).isChecked()) {
				jwmEmailEnableDisable = ((RadioButton) view.findViewById(R.id.rbFirstParticipant)).isChecked() ? "2" : "1";
				nomoderator = "1";
			}
			
			JSONObject reqobj = new JSONObject();
			reqobj.accumulate("opcode", 50001);
			reqobj.accumulate("adhocscheduledflag", sessionType);
			if (isEditedFlag.trim().equals("1")) 
			{
				reqobj.accumulate("event", 2);

			} else if (isEditedFlag.trim().equals("0")) 
			{
				reqobj.accumulate("event", 1);
			}
			reqobj.accumulate("waitingRoomEnableDisable", waiting);
			reqobj.accumulate("nomoderator", nomoderator);
			reqobj.accumulate("jwm_email_enable_disable", jwmEmailEnableDisable);
			reqobj.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
			reqobj.accumulate("speakercapabilities", speakerCapabilities);
			reqobj.accumulate("audiencecapabilities", audienceCapabilities);
			reqobj.accumulate("customcapabilities", customCapabilities);
			reqobj.accumulate("defaultprofile", defaultProfile);

			reqobj.accumulate("conftitle", session_name);

			JSONObject mediaobj = new JSONObject();
			mediaobj.accumulate("audio", ((CheckBox) view.findViewById(R.id.cm_audio_call)).isChecked() ? 1 : 0);
			mediaobj.accumulate("video", ((CheckBox) view.findViewById(R.id.cm_video_call)).isChecked() ? 1 : 0);
			mediaobj.accumulate("sshare", ((CheckBox) view.findViewById(R.id.cm_deskshare)).isChecked() ? 1 : 0);

			reqobj.accumulate("modes", mediaobj);
			reqobj.accumulate("tinyurl", tinyUrl);
			reqobj.accumulate("sessionid", sessionId);

			
			if (!pinnumber.trim().isEmpty()) {				
				reqobj.accumulate("pin", pinnumber);			
			}
			
			// Here the MFA flag is sent as the string "1" or "0", while the ad hoc request sends
			// an integer.
			reqobj.accumulate("mfaEnableDisable", ((CustomSwitch) view.findViewById(R.id.cm_switch_multiFactorAuth)).isChecked() ? "1" : "0");

			reqobj.accumulate("announcement", isAnnouncement ?"1" :"0");
			reqobj.accumulate("participantcapbtype", "" + getParticipantCapabilities());
			
			if (isInviteFlag.trim().equals("2"))
			{
				reqobj.accumulate("operation", 1);
			}
			else if(isInviteFlag.trim().equals("1"))
			{
				reqobj.accumulate("operation", 2);
				
			}
			else if(isInviteFlag.trim().equals("0")) 
			{
				reqobj.accumulate("operation", 0);
			}
			
			reqobj.accumulate("timezoneid", timezoneid);
			reqobj.accumulate("invitedlist", getInvitedConatcts(contacts,hashMapCapType));
			reqobj.accumulate("personalmsg", messgeString);
			
			// startDate and endDate in camel case are separate keys from the lowercase startdate
			// and enddate added below, so the request carries both spellings.
			reqobj.accumulate("startDate", ((TextView)view.findViewById(R.id.start_date_result)).getText());
			reqobj.accumulate("endDate", ((TextView)view.findViewById(R.id.end_date_result)).getText());

			// These two keys are added now and replaced further down. Removing them there matters
			// because a second accumulate would turn each into an array.
			reqobj.accumulate("starttime", ((TextView)view.findViewById(R.id.start_time_result)).getText());
			reqobj.accumulate("endtime", ((TextView)view.findViewById(R.id.end_time_result)).getText());
			
			String reminder = "0";
			
			try
			{
				// The reminder label is sent as its number, so "15 Minutes" gives "15". None, or
				// any label without Minutes, gives "0".
				if(((TextView)view.findViewById(R.id.cm_reminder_result)).getText().toString().trim().contains("Minutes"))
				{
					reminder = ((TextView)view.findViewById(R.id.cm_reminder_result)).getText().toString().trim().replace("Minutes", "");
				}
			}
			catch(Exception e) {}
			
			reqobj.accumulate("reminder", reminder.trim());
			// recurrence is 1 whenever reccurenceObj is non-blank, even if its JSON then fails to
			// parse and no rec_ keys are added.
			reqobj.accumulate("recurrence", !(reccurenceObj.trim().equals("")) ? 1 : 0);

			try
			{
				WSLog.writeInfoLog(TAG, "reccurenceObj : " + reccurenceObj);
				if (!reccurenceObj.trim().equals("")) 
				{
					try {
						JSONObject recurobj = new JSONObject(reccurenceObj);
						String recurrencetype = recurobj.getString("cmrecurrencetype");
						String range = recurobj.getString("cmreccurenddatetype");
						
						// cmrecurrencetype picks one rec_ object per the case labels, and other
						// values add none. The sub-type chooses which fields are copied. A missing
						// field logs and drops that whole rec_ object, while rec_range is still
						// built.
						switch (recurrencetype) {
						case "1":// Daily
							try {
								JSONObject recurdaily = new JSONObject();
								recurdaily.accumulate("daily_type", recurobj.getString("cmsubrecurrencetype"));

								// Daily sub-type "1" also sends the repeat interval, and other
								// sub-types send only daily_type.
								if (recurobj.getString("cmsubrecurrencetype").trim().equals("1")) {
									recurdaily.accumulate("every", recurobj.getString("cmrepeatevery"));
								}

								reqobj.accumulate("rec_daily", recurdaily);
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception in case 1 " + ex);
							}
							break;
						case "2":// weekly
							try {
								JSONObject recurweek = new JSONObject();
								recurweek.accumulate("every", recurobj.getString("cmrepeatevery"));
								// Weekly days are copied as the JSON array stored under cmdayid.
								recurweek.accumulate("selectedays", recurobj.getJSONArray("cmdayid"));

								reqobj.accumulate("rec_week", recurweek);
							} catch (Exception ex)
							{
								WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception in case 2 " + ex);
							}

							break;
						case "3":// Monthly
							try {
								JSONObject recurmonth = new JSONObject();
								recurmonth.accumulate("monthly_type", recurobj.getString("cmsubrecurrencetype"));
								// Monthly sub-type "1" sends a day of month, and "2" sends a week
								// of month with a weekday. Both send the interval, and any other
								// sub-type sends only monthly_type.
								if (recurobj.getString("cmsubrecurrencetype").trim().equals("1")) {
									recurmonth.accumulate("day", recurobj.getString("cmdateid"));
									recurmonth.accumulate("every", recurobj.getString("cmrepeatevery"));
								} else if (recurobj.getString("cmsubrecurrencetype").trim().equals("2")) {
									recurmonth.accumulate("weekof", recurobj.getString("cmweekofmonth"));
									recurmonth.accumulate("dayid", recurobj.getString("cmdayid"));
									recurmonth.accumulate("every", recurobj.getString("cmrepeatevery"));
								}
								reqobj.accumulate("rec_month", recurmonth);

							} catch (Exception ex) 
							{
								WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception in case 3 ." + ex);
							}
							break;
						case "4":// Yearly
							try {
								JSONObject recuryear = new JSONObject();
								recuryear.accumulate("yearly_type", recurobj.getString("cmsubrecurrencetype"));
								recuryear.accumulate("every", recurobj.getString("cmrepeatevery"));
								// Yearly always sends the interval. Sub-type "1" adds day and
								// month, and "2" adds week of month, weekday and month.
								if (recurobj.getString("cmsubrecurrencetype").trim().equals("1")) {
									recuryear.accumulate("day", recurobj.getString("cmdateid"));
									recuryear.accumulate("month", recurobj.getString("cmmonthofyear"));
								} else if (recurobj.getString("cmsubrecurrencetype").trim().equals("2")) {
									recuryear.accumulate("weekofmonth", recurobj.getString("cmweekofmonth"));
									recuryear.accumulate("dayid", recurobj.getString("cmdayid"));
									recuryear.accumulate("month", recurobj.getString("cmmonthofyear"));
								}
								reqobj.accumulate("rec_year", recuryear);

							} catch (Exception ex) 
							{
								WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception in case 4" + ex);
							}
							break;
						}
						// rec_range always holds the recurrence start date and end type. Type "2"
						// adds the occurrence count and "3" the end date, each skipped quietly if
						// its key is missing. A missing start date is logged by the outer catch,
						// and then no rec_range is sent.
						JSONObject recurranage = new JSONObject();
						recurranage.accumulate("startdate", recurobj.getString("cmreccurstartdateresult"));
						recurranage.accumulate("end_type", range);
						if (range.trim().equals("2")) {
							try {
								recurranage.accumulate("occurrences", recurobj.getString("cmenddateoccurences"));
							} catch (Exception ex) {
							}
						} else if (range.trim().equals("3")) {
							try {
								recurranage.accumulate("enddate", recurobj.getString("cmreccurenddateresult"));
							} catch (Exception ex) {
							}
						}
						reqobj.accumulate("rec_range", recurranage);

					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception in getting json of reccurenceObj " + ex);
					}
				}

				// startdate and enddate are not present yet at this point, but starttime and
				// endtime were added above and must go before they are re-added.
				if (reqobj.has("starttime"))
					reqobj.remove("starttime");
				if (reqobj.has("endtime"))
					reqobj.remove("endtime");
				if (reqobj.has("startdate"))
					reqobj.remove("startdate");
				if (reqobj.has("enddate"))
					reqobj.remove("enddate");

				// Blank labels fall back to today for both dates, and to "00:00:00" and "23:59:59"
				// for the times, while picked times are HH:mm.
				String dateNowStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

				if (((TextView)view.findViewById(R.id.start_date_result)).getText().toString().trim().equals("")) 
				{
					reqobj.accumulate("startdate", dateNowStr);
				} else 
				{
					reqobj.accumulate("startdate", ((TextView) view.findViewById(R.id.start_date_result)).getText().toString());
				}
				
				if (((TextView)view.findViewById(R.id.end_date_result)).getText().toString().trim().equals("")) 
				{
					reqobj.accumulate("enddate", dateNowStr);
				} else 
				{
					reqobj.accumulate("enddate", ((TextView) view.findViewById(R.id.end_date_result)).getText().toString());
				}

				if (((TextView) view.findViewById(R.id.start_time_result)).getText().toString().trim().equals("")) 
				{
					reqobj.accumulate("starttime", "00:00:00");
				} else 
				{
					reqobj.accumulate("starttime", ((TextView) view.findViewById(R.id.start_time_result)).getText().toString());
				}

				if (((TextView)view.findViewById(R.id.end_time_result)).getText().toString().trim().equals("")) {
					reqobj.accumulate("endtime", "23:59:59");
				} else 
				{
					reqobj.accumulate("endtime", ((TextView) view.findViewById(R.id.end_time_result)).getText().toString());
				}
				
				reqobj.accumulate("reqorg", 2);
				return reqobj.toString();

			} 
			catch (Exception e)
			{
				WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception : " + e);
			}
			
			return "";
				
		} catch(Exception ex) {
			WSLog.writeErrLog(TAG, "[cmScheduledDetailsToSaveSession] Exception : " + ex);
		}
		return "";
	}
	
	/**
	 * Flattens the invitee lists into one array, with invitedusertype 1 for groups, 2 for ucc
	 * contacts and 3 for other contacts. A captype string is added when hashMapCapType has the
	 * entry's key, and that key is then removed from the caller's map. Each list has its own try,
	 * so a failure keeps entries already put and the other lists.
	 */
	private JSONArray getInvitedConatcts(HashMap<String, ArrayList<String>> contacts,HashMap<String, Integer> hashMapCapType) {
		JSONArray array = new JSONArray();
		try{
			ArrayList<String> uccGroups = new ArrayList<>();
			ArrayList<String> uccContacts = new ArrayList<>();
			if(contacts.containsKey("ucccontacts"))
				uccContacts = contacts.get("ucccontacts");
			ArrayList<String> otherContacts = new ArrayList<>();
	        if(contacts.containsKey("othercontacts"))
				otherContacts = contacts.get("othercontacts");
			if(contacts.containsKey("uccGroups"))
				uccGroups = contacts.get("uccGroups");
			ArrayList<String> uccGroupsSid = new ArrayList<>();
			if(contacts.containsKey("uccGroupsSid"))
				uccGroupsSid = contacts.get("uccGroupsSid");
			try{

				// Groups given by sid are looked up among the user's teams and then the other
				// teams. An unknown sid is still sent, with an empty groupid.
				for(String uccAddGroupSid: uccGroupsSid){
					ContentValues groupVal = ContactsHandler.getInstance().getTeam(uccAddGroupSid);
					if(groupVal == null){
						groupVal = ContactsHandler.getInstance().getOthersTeam(uccAddGroupSid);
					}
					JSONObject obj = new JSONObject();
					obj.accumulate("groupid", groupVal == null ? "" : groupVal.getAsString("groupid"));
					obj.accumulate("sid", uccAddGroupSid);
					obj.accumulate("invitedusertype", 1);
					if(hashMapCapType.containsKey(uccAddGroupSid))
					{
						obj.accumulate("captype", hashMapCapType.get(uccAddGroupSid)+"");
						hashMapCapType.remove(uccAddGroupSid);
					}
					array.put(obj);
				}
			}catch (Exception ex){
				WSLog.writeErrLog(TAG,"[getInvitedConatcts] Exception in uccAddGroupsSid : " + ex);
			}

			try{

				for(String uccContact: uccContacts){
					ContentValues cont = ContactsHandler.getInstance().contactsHashMap.get(uccContact);
					JSONObject obj = new JSONObject();
					// accountid and usertype come from contactsHashMap, and accountid is empty for
					// a contact not in it.
					obj.accumulate("accountid", cont == null ? "" : cont.getAsString("agent_id"));
					obj.accumulate("emailaddress", uccContact);
					obj.accumulate("invitedusertype", 2);
					// A ucc contact missing from contactsHashMap is sent with an empty user type.
					obj.accumulate("usertype", cont == null ? "" : cont.getAsString("usertype"));
					if(hashMapCapType.containsKey(uccContact))
					{
						obj.accumulate("captype", "" + String.valueOf(hashMapCapType.get(uccContact)));
						hashMapCapType.remove(uccContact);
					}
					array.put(obj);
				}

			}catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[getInvitedConatcts] Exception in uccContacts: " +ex);
			}


			try {

				for(String otherContact: otherContacts){
					// Other contacts look up accountid the same way but always send usertype 3.
					ContentValues cont = ContactsHandler.getInstance().contactsHashMap.get(otherContact);
					JSONObject obj = new JSONObject();
					obj.accumulate("accountid", cont == null ? "" : cont.getAsString("agent_id"));
					obj.accumulate("emailaddress", otherContact);
					obj.accumulate("invitedusertype", 3);
					obj.accumulate("usertype", 3);
					if(hashMapCapType.containsKey(otherContact))
					{
						obj.accumulate("captype", "" + String.valueOf(hashMapCapType.get(otherContact)));
						hashMapCapType.remove(otherContact);
					}
					array.put(obj);
				}

			}catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[getInvitedConatcts] Exception in otherContacts: " +ex);
			}

			// Groups given by id are used only when no group sids were supplied. Each needs a
			// non-empty sid from getTeamDetailsByGroupId or it is left out, and its captype is
			// looked up by that sid.
			if(uccGroupsSid != null && uccGroupsSid.size() <= 0){

				if(uccGroups != null && uccGroups.size() > 0){

					for(String uccAddGroup: uccGroups){

						JSONObject obj = new JSONObject();
						ContentValues groupVal = ContactsHandler.getInstance().getTeamDetailsByGroupId(uccAddGroup);
						String sid = null;
						if (groupVal.containsKey("sid"))
							sid = groupVal.getAsString("sid");
						if(sid != null && !sid.isEmpty()){
							obj.accumulate("groupid", uccAddGroup);
							obj.accumulate("sid", sid);
							obj.accumulate("invitedusertype", 1);
							if(hashMapCapType.containsKey(sid))
							{
								obj.accumulate("captype", "" + String.valueOf(hashMapCapType.get(sid)));
								hashMapCapType.remove(uccAddGroup);
							}
							array.put(obj);
						}
					}
				}
			}
		}catch (Exception ex){
			WSLog.writeErrLog(TAG, "[getInvitedConatcts] Exception : "+ ex);
		}
		return array;
	}
		
	
	/**
	 * Checks the shared fields before either builder runs. With the session PIN switch on, the PIN
	 * must be non-empty and at least six characters, so "4821" gets the digit message. At least
	 * one media box must be ticked. Each failure shows a dialog and returns false, and an
	 * unexpected exception is logged and the form passes.
	 */
	public Boolean connectMeFormValidation(){
		try
		{
			boolean isChecked = false;
			if(((CustomSwitch) view.findViewById(R.id.cm_switch_dnd)).isChecked())
			{
				if(((EditText) view.findViewById(R.id.pin_number)).getText().length()==0)
				{
					new android.app.AlertDialog.Builder(getActivity())
								   .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_PINNUMBER)
								   .setPositiveButton("Ok",null)
								   .show();
					return false;
				}
				else if(((EditText) view.findViewById(R.id.pin_number)).getText().length()<6)
				{
					new android.app.AlertDialog.Builder(getActivity())
								   .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_PINNUMBER_DIGIT)
								   .setPositiveButton("Ok",null)
								   .show();
					return false;
				}
			}
			try{
				if(((CheckBox) view.findViewById(R.id.cm_audio_call)).isChecked() || ((CheckBox) view.findViewById(R.id.cm_video_call)).isChecked() || ((CheckBox) view.findViewById(R.id.cm_deskshare)).isChecked())
				{
					isChecked = true;
				}
			}catch (Exception e){
				WSLog.writeErrLog(TAG, "[connectMeFormValidation] Exception : "+e);
			}
			if(!isChecked)
			{
				new android.app.AlertDialog.Builder(getActivity())
							   .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CM_MIDEA)
							   .setPositiveButton("Ok",null)
							   .show();
				return false;
			}
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[connectMeFormValidation] Exception : "+e);
		}
		return true;
	}
	
	/**
	 * Used only on the scheduled path. End types "1" and "2" return true at once, so neither the
	 * date order nor the end-time check runs for them. Otherwise a start date after the end date
	 * fails, and then validConnectMeSession rejects with "0" based on the GMT offset, end date and
	 * end time.
	 */
	public Boolean cmScheduleFormValidation(String recurrence)
	{
		try
		{
			
			try{
				if(!recurrence.trim().equals(""))
				{
					JSONObject jobj = new JSONObject();
					jobj = new JSONObject(recurrence);
					if((jobj.getString("cmreccurenddatetype").equals("1")) || jobj.getString("cmreccurenddatetype").equals("2"))
					{
						// if recurrence ends as on hits or after occurrence then there is no need to check start and end date
						return true;
					}
				}
			}
			catch(Exception ex)
			{
				WSLog.writeErrLog(TAG, "[cmScheduleFormValidation] Exception in enddatetype: "+ex);
			}
			
			// A label that fails to parse keeps the Date taken on this line.
			Date startDate = new Date(), endDate = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try
			{
				startDate = formatter.parse(((TextView)view.findViewById(R.id.start_date_result)).getText().toString());
				endDate = formatter.parse(((TextView)view.findViewById(R.id.end_date_result)).getText().toString());
			}
			catch(Exception ex) {}
			
			try
			{
				if(startDate.compareTo(endDate) > 0)
				{
					new android.app.AlertDialog.Builder(getActivity())
								   .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CM_VALIDATE_DATE)
								   .setPositiveButton("Ok",null)
								   .show();
					return false;
				}
			}
			catch(Exception ex) {}
			String timezonegmt = "";
			try
			{
				// The offset is the text after " GMT", so a label ending " GMT+05:30" gives
				// "+05:30". A label without " GMT" throws on index 1, the catch logs it and the
				// method returns true. An empty label sends an empty offset.
				if(!((TextView)view.findViewById(R.id.cm_time_zone_result)).getText().equals(""))
				{
					String timeZoneStr[] = ((TextView) view.findViewById(R.id.cm_time_zone_result)).getText().toString().split(" GMT");
					
					WSLog.writeInfoLog(TAG, "timeZonestr[0] : "+timeZoneStr[0]+" : "+timeZoneStr[1]);
					
					timezonegmt = timeZoneStr[1];
				}
				String validate = CMManageExistingSessionHelper.getInstance().validConnectMeSession(timezonegmt, ((TextView)view.findViewById(R.id.end_date_result)).getText().toString(),	((TextView)view.findViewById(R.id.end_time_result)).getText().toString());
				
				if(validate.equals("0"))
				{
					new android.app.AlertDialog.Builder(getActivity())
								   .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CM_VALIDATE_DATE_TIME)
								   .setPositiveButton("Ok",null)
								   .show();
					return false;
				}
			}
			catch (Exception e)
			{
				WSLog.writeErrLog(TAG, "[cmScheduleFormValidation] Exception : "+e);
			}
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[cmScheduleFormValidation] Exception : "+e);
		}
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Unregistering here pairs with registering in onCreate, so the receiver lives as long as
		// the fragment rather than its view.
		super.onDestroy();
		unRegisterNotifications();
	}

	/**
	 * The caller sets the picker's public result field before show, and the picker writes the
	 * chosen date into that label.
	 */
	public void showDatePickerPage(TextView result)
	{
		try 
		{
			DialogFragment newFragment = new DatePickerFragment();
			((DatePickerFragment) newFragment).result = result;
			newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[showDatePickerPage] Exception : " + e);
		}
	}

	/**
	 * Same pattern as the date picker, for the HH:mm time labels.
	 */
	public void showTimePickerPage(TextView result)
	{
		try 
		{
			DialogFragment newFragement = new TimePickerDialog();
			((TimePickerDialog)newFragement).result = result;
			newFragement.show(getActivity().getSupportFragmentManager(), "timePicker");
		} catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[showTimePickerPage] Exception : " + e);
		}
	}

	/**
	 * Unpacks the participant bit mask into six checkboxes, the inverse of
	 * getParticipantCapabilities. 2 is mute audio, 4 mute video, 8 remove video, 0x10 disable
	 * chat, 0x20 disable screen share and 0x40 disable recording. For example, 18 checks mute
	 * audio and disable chat and clears the rest. Bit 1 and bits above 0x40 are ignored.
	 */
	private void updateMediaOptions(int audiencecapabilities) {
		try {
			GridLayout glLimitParticipant = view.findViewById(R.id.glLimitParticipant);
			if (glLimitParticipant == null) {
				return;
			}
			if ((audiencecapabilities & 2) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbMuteAudio)).setChecked(true);
			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbMuteAudio)).setChecked(false);
			}
			if ((audiencecapabilities & 4) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbMuteVideo)).setChecked(true);
			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbMuteVideo)).setChecked(false);
			}

			if ((audiencecapabilities & 8) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbRemoveVideo)).setChecked(true);
			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbRemoveVideo)).setChecked(false);

			}

			if ((audiencecapabilities & 0x10) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableChat)).setChecked(true);

			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableChat)).setChecked(false);

			}

			if ((audiencecapabilities & 0x20) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableScreenShare)).setChecked(true);

			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableScreenShare)).setChecked(false);

			}

			if ((audiencecapabilities & 0x40) != 0) {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableRecording)).setChecked(true);

			} else {
				((CheckBox) glLimitParticipant.findViewById(R.id.cbDisableRecording)).setChecked(false);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isMediaTypeEnable] Exception : " + e);
		}
	}
	
	/**
	 * Builds the mask from the same six checkboxes with the same bits. It returns 0 when the grid
	 * is absent, and the bits gathered so far if an exception occurs.
	 */
	private int getParticipantCapabilities()
	{
		int flag = 0;
		try{
			GridLayout checkboxview = view.findViewById(R.id.glLimitParticipant);
			if (checkboxview == null)
				return 0;
			if (((CheckBox) checkboxview.findViewById(R.id.cbMuteAudio)).isChecked()) {
				flag |= 2;
			}
			if (((CheckBox) checkboxview.findViewById(R.id.cbMuteVideo)).isChecked()) {
				flag |= 4;
			}
			if (((CheckBox) checkboxview.findViewById(R.id.cbRemoveVideo)).isChecked()) {
				flag |= 8;
			}
			if (((CheckBox) checkboxview.findViewById(R.id.cbDisableChat)).isChecked()) {
				flag |= 0x10;
			}
			if (((CheckBox) checkboxview.findViewById(R.id.cbDisableScreenShare)).isChecked()) {
				flag |= 0x20;
			}
			if (((CheckBox) checkboxview.findViewById(R.id.cbDisableRecording)).isChecked()) {
				flag |= 0x40;
			}
		}catch (Exception ex){
			WSLog.writeErrLog(TAG, "[getParticipantCapabilities] Exception : "+ ex);
		}
		return flag;
	}
	/**
	 * Only request code 6 from showCMAudioBridgeDetailspage with RESULT_OK is used. A result
	 * without chimestatus turns announcements off, and a null Intent changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
				if(data == null){
					return;
				}
				isAnnouncement = data.getBooleanExtra("chimestatus", false);
				return;
			}
		}catch (Exception ex){
			WSLog.writeErrLog(TAG, "[onActivityResult] Exception : "+ ex);
		}
	}


	/**
	 * Does nothing while the helper has no list or the fragment has no activity; the tiny URL
	 * notification calls it again later.
	 */
	private void prepareSpinnerAdapter()
	{
		try 
		{
			ArrayList<String> meetingRooms = CMNewSessionHelper.getInstance().getMeetingRoomsList();
			if(meetingRooms == null || getActivity() == null)
			{
				return;
			}
			MeetingRoomListAdapter arrayAdapter = new MeetingRoomListAdapter(getActivity(), meetingRooms);
			spMeetingRoomsList.setAdapter(arrayAdapter);
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[prepareSpinnerAdapter] Exception : " + e);
		}
	}

	/**
	 * Bolds the first five characters and leaves the rest normal. Text shorter than five
	 * characters makes the second setSpan range invalid and it throws.
	 */
	private void spannableNote(TextView tv, String text){
		SpannableStringBuilder spn= new SpannableStringBuilder(text);
		StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
		StyleSpan normarSpan = new StyleSpan(android.graphics.Typeface.NORMAL);

		spn.setSpan(boldSpan, 0, 5, 0x12);
		spn.setSpan(normarSpan, 5, text.length(), 0x12);

		tv.setText(spn);
	}

	/**
	 * Opens on today's date and writes the chosen day to result as yyyy-MM-dd.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		public TextView result;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(), this, yy, mm, dd);
		}

		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// The picker's month is zero-based, hence the +1. The dd-MM-yyyy string is then parsed
			// and reformatted, so day 5 with month index 2 gives "05-03-" plus the year, then the
			// year followed by "-03-05".
			String date_selected = checkDigit(day) + "-" + checkDigit(month + 1) + "-" + year;
			SimpleDateFormat sdf_date = new SimpleDateFormat("dd-MM-yyyy");
			String ndate = "";
			try {
				Date date_date = sdf_date.parse(date_selected);
				ndate = new SimpleDateFormat("yyyy-MM-dd").format(date_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			result.setText(ndate);
		}

		/**
		 * Pads single digits to two, so 7 gives "07" and 12 stays "12".
		 */
		public String checkDigit(int number)
		{
			return (number <= 9) ? ("0" + number) : String.valueOf(number);
		}
	}
	
	/**
	 * Opens a 24-hour picker at the current time and writes the chosen time, snapped by
	 * getRoundedMinute, to result as HH:mm.
	 */
	public static class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener{

		/**
		 * Step in minutes that chosen times snap to.
		 */
		private static int TIME_PICKER_INTERVAL=30;
		public TextView result;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Calendar c = Calendar.getInstance();
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);
	        return new android.app.TimePickerDialog(getActivity(), this, hour, minute,Boolean.TRUE);
	    }

		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
		{
			int roundedMinute = getRoundedMinute(minute);
			// A minute that rounds up past the hour carries into the next hour.
			if (roundedMinute == 0 && minute > TIME_PICKER_INTERVAL)
			{
				hourOfDay = (hourOfDay + 1) % 24;
			}
			minute = roundedMinute;

			SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
			// The string is built unpadded, for example "9:0", and the HH:mm parse and format turn
			// it into "09:00". In that example 9:07 rounds to minute 0 with no hour carry, because
			// 7 is not above 30.
			String timing_selected = ""+hourOfDay+":"+minute;
			String time_time  = "";
			try 
			{
				Date date_time = sdf_time.parse(timing_selected);
				time_time = new SimpleDateFormat("HH:mm").format(date_time);
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			result.setText(time_time);
		}
		
		/**
		 * Minutes already on a multiple of 30 are returned unchanged, so only other values reach
		 * the rounding below.
		 */
		public static int getRoundedMinute(int minute){
			if(minute%TIME_PICKER_INTERVAL!=0){
				int minuteFloor=minute-(minute%TIME_PICKER_INTERVAL);
				// The minute is rounded down to the 30-minute step. The one exception is a minute
				// that sits exactly one past a step, which jumps to the next step. Examples: 15 ->
				// 0, 45 -> 30, 1 -> 30, 31 -> 60 -> 0. This method changes only the minute;
				// onTimeSet carries the wrap into the hour, so 14:31 becomes 15:00.
				minute=minuteFloor+(minute==minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
				if(minute==60){
					minute=0;
				}
		    }
			
			return minute;
		} 
	}

}
