/*
 * Shows an incoming Connect invitation over the lock screen and turns a drag gesture into an
 * accept or reject call on ConnectMeHandler, reading the caller details from the launching
 * intent's extras. onCreate builds the layout first, then sets the window flags, registers a
 * receiver for the invitation-destroy notification and starts a one-minute timer. The receiver,
 * the timer task and onDestroy share incomingCallTimer. The receiver and the timer cancel it,
 * clear it and call finish(), and onDestroy cancels any timer still pending. Accepting or
 * rejecting closes the screen and hides the incoming options group.
 */
package com.veldarix.mobile.uiactivity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.MovableFloatingActionButton;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteConnectMeInvitationAlert extends BaseActivity implements Animation.AnimationListener {

	String TAG = RemoteConnectMeInvitationAlert.class.getCanonicalName();

	Animation animFadein;
	private RelativeLayout call_animation_layout;
	/**
	 * Holds the pending auto-close timer, or null when none is scheduled; callTimerStart only
	 * schedules one while this is null.
	 */
	private Timer incomingCallTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it is in place when the window and content
		// view are created.
		ThemeHelper.getInstance().setTheme(this);
		super.onCreate(savedInstanceState);
		// A failure at any step is only logged, and the later steps, such as registering the
		// receiver or starting the timer, are then skipped.
		try {
			initIncomingCallUI();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// These flags let the invitation appear over the keyguard, turn the screen on and keep
			// it on while the screen is showing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			registerNotifications();
			WSLog.writeInfoLog(TAG, " cmothersesionrunning : "+getIntent().getBooleanExtra("cmothersesionrunning", false)+" isdirectcall : "+getIntent().getBooleanExtra("isdirectcall", false) + " uid : "+getIntent().getStringExtra("uid")+" connectmeid : "+getIntent().getStringExtra("connectmeid"));
			callTimerStart();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : "+ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNotifications();
		// Reads the field once into a local, since the timer task also sets it to null from its
		// own thread.
		Timer pendingTimer = incomingCallTimer;
		if (pendingTimer != null) {
			pendingTimer.cancel();
			incomingCallTimer = null;
		}
	}

	private void registerNotifications() {
		try {
			// Unregisters first so any earlier registration of this receiver is cleared before the
			// new one is made.
			unRegisterNotifications();
			WSNotification.getInstance().registerNotification(cmModeratorAlertBroadcastReceiver, "ws_notification_connectmemodertaor_invite_destroy");
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : "+ex);
		}
	}

	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(cmModeratorAlertBroadcastReceiver);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : "+ex);
		}
	}

	private void showToast(final String strMsg) {
		try {
			// Posting to the UI thread lets this be called from any thread.
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try {
						Toast.makeText(RemoteConnectMeInvitationAlert.this, strMsg, Toast.LENGTH_LONG).show();
					} catch (Exception exp) {
						WSLog.writeErrLog(TAG, "[showToast] Exception 1 : "+exp);
					}
				}
			});
		} catch (Exception ex) {
			WSLog.writeInfoLog(TAG, "[showToast] Exception "+ex);
		}
	}

	private BroadcastReceiver cmModeratorAlertBroadcastReceiver = new BroadcastReceiver() {
		String TAG  = "RemoteConnectMeInvitationAlert.cmModeratorAlertBroadcastReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			String strMethod = "";
			String strMsg = "";
			try{
				// METHOD selects the action and MESSAGE carries the user id whose display name
				// goes into the toast; a null METHOD makes the switch throw, which the outer catch
				// logs.
				strMethod = intent.getStringExtra("METHOD");
				strMsg = intent.getStringExtra("MESSAGE");
				if(WSLog.DEBUG_LEVEL > 10) {
					WSLog.writeInfoLog(TAG, "[processResponse] Method "+strMethod+", strMsg "+strMsg);
				}

				WSLog.writeInfoLog(TAG, "[processResponse] Method "+strMethod+", strMsg "+strMsg);
				switch (strMethod) {
					case "ws_notification_connectmemodertaor_invite_destroy":
						try {
							// A blank message skips the toast, but the timer is still cancelled
							// and the screen still closes.
							if((strMsg.trim().equals("") == false)) {
								showToast(ContactsHandler.getInstance().getDisplayName(strMsg)+ " cancelled the Connect request");
							}
							incomingCallTimer.cancel();
							incomingCallTimer = null;
							finish();
						} catch (Exception ex) {
						}
						break;
					default:
						break;
				}
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : "+ex);
			}
		}
	};

	// Closes the invitation automatically if it is not answered within a minute
	private void callTimerStart()
	{
		try {
			// Does nothing if a timer is already pending, so a second call does not start another
			// countdown.
			if(incomingCallTimer == null) {
				int delay = 60000;

				final Timer timer = new Timer();

				TimerTask hourlyTask = new TimerTask () {
					@Override
					public void run () {
						// Runs on the Timer's own background thread; the one-shot timer cancels
						// itself and clears the field, so onDestroy finds nothing left to cancel.
						timer.cancel();
						incomingCallTimer = null;
						finish();
					}
				};
				timer.schedule (hourlyTask, delay);
				incomingCallTimer = timer;
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[callTimerStart] Exception : "+ex);
		}
	}

	private void animateTo(float xPosition, boolean animate)
	{
		// The slide takes 300 ms when animated, or 0 ms to jump straight to xPosition.
		int duration = 300;

		if(animate==false)
			duration = 0;

		getWindowManager().getDefaultDisplay();

		RelativeLayout done_button = (RelativeLayout)findViewById(R.id.fb_drag_button);
		// Moves the drag button horizontally to xPosition and resets its scale to 1 on both axes.
		ViewPropertyAnimator.animate(done_button).translationX(xPosition).scaleX(1).scaleY(1).setDuration(duration).start();

	}

	private void showButton(Boolean visibility)
	{
		// Both buttons are always shown or hidden together, and GONE also removes them from the
		// layout.
		FloatingActionButton decline = (FloatingActionButton)findViewById(R.id.fb_reject_button);
		FloatingActionButton accept = (FloatingActionButton)findViewById(R.id.fb_accept_button);

		if(visibility){
			decline.setVisibility(View.VISIBLE);
			accept.setVisibility(View.VISIBLE);
		}
		else{
			decline.setVisibility(View.GONE);
			accept.setVisibility(View.GONE);
		}
	}
	private void disableIncomingActions() {
		try {
			// Hides the whole incoming options group once the invitation has been accepted or
			// rejected.
			findViewById(R.id.inbound_call_options).setVisibility(View.GONE);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exceptioin in disableIncomingActions :: " + ex);
		}
	}
	private void initIncomingCallUI() {
		try {
			// The layout holds both an incoming and an outgoing option group; only the incoming
			// one is shown, and INVISIBLE keeps the outgoing group's space.
			setContentView(R.layout.connectme_ringing);
			View inbound_call_options = findViewById(R.id.inbound_call_options);
			View outbound_call_options = findViewById(R.id.outbound_call_options);
			inbound_call_options.setVisibility(View.VISIBLE);
			outbound_call_options.setVisibility(View.INVISIBLE);
			final MovableFloatingActionButton done_button = (MovableFloatingActionButton) findViewById(R.id.fb_drag_button);
			final RelativeLayout call_animation_layout  = (RelativeLayout) findViewById(R.id.call_animation_layout);


			// Starts the blink animation on the call layout, with this activity as its listener.
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_in);
			anim.setAnimationListener(this);
			call_animation_layout.startAnimation(anim);

			done_button.setButtonListener(new MovableFloatingActionButton.CustomFloatingButtonListener() {
				@Override
				public void draggedRight(View view) {
					showButton(false);
					acceptCall();
					disableIncomingActions();
				}

				@Override
				public void draggedLeft(View view) {
					// A left drag also hides the drag button and stops the blink before rejecting,
					// steps the accept path leaves out.
					showButton(false);
					done_button.setVisibility(View.GONE);
					call_animation_layout.clearAnimation();
					reject();
					disableIncomingActions();
				}

				@Override
				public void draggingStart() {
					// Starting a drag reveals the accept and reject buttons; they are hidden again
					// only when a drag ends to the left or right.
					showButton(true);
				}
			});
			TextView tv_buddyname = (TextView)findViewById(R.id.tv_buddyname);
			// The shown name comes from the msg extra, not from a contact lookup.
			tv_buddyname.setText(getIntent().getStringExtra("msg"));
			displayBackGroundImage();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in initIncomingCallUI :: " + ex);
		}
	}

	private void displayBackGroundImage() {
		try {
			Bitmap imageBitmap_scaled = null;
			ImageLoader imageLoader = new ImageLoader(this);
			ImageView background_user_image = (ImageView) findViewById(R.id.background_user_image);
			// Draws the picture at 80% opacity.
			background_user_image.setAlpha((float) 0.8);
			Bitmap imageBitmap = imageLoader.getImageBitmap_Square(getIntent().getStringExtra("fromuser"));
			// When no picture is found for fromuser, the default user image is scaled to 480 by
			// 480; a found picture is used at its own size.
			if (imageBitmap == null) {
				imageBitmap = imageLoader.defaultUserBitmapImage;
				imageBitmap_scaled = Bitmap.createScaledBitmap(imageBitmap, 480, 480, true);
			} else {
				imageBitmap_scaled = imageBitmap;
			}
			background_user_image.setImageBitmap(imageBitmap_scaled);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in initIncomingCallUI :: " + ex);
		}
	}

	private void reject() {
		try {
			// Direct calls are hung up by connectmeid; other invitations go through
			// cmActiondByModerator with the sid, fromuser, tname and mediatype extras (mediatype
			// defaults to 0) and the code 292.
			if (true == getIntent().getBooleanExtra("isdirectcall", false)) {
				ConnectMeHandler.getInstance().hangup(getIntent().getStringExtra("connectmeid"));
			} else {
				ConnectMeHandler.getInstance().cmActiondByModerator(getIntent().getStringExtra("sid"), getIntent().getStringExtra("fromuser"), getIntent().getStringExtra("tname"), getIntent().getIntExtra("mediatype", 0), Boolean.TRUE, "292");
			}
			// Only reached if the handler call did not throw; on an exception the screen stays
			// open.
			finish();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in reject :: " + ex);
		}
	}

	private void acceptCall() {
		try {
			// When another session is running, a connectme activity-finish notification is sent
			// for uid and that session is hung up before this one is accepted.
			if (getIntent().getBooleanExtra("cmothersesionrunning", false)) {
				WSNotification.getInstance().sendNotification("ws_notification_connectme_activity_finish", getIntent().getStringExtra("uid"));
				ConnectMeHandler.getInstance().hangup(getIntent().getStringExtra("uid"));
			}
			if (true == getIntent().getBooleanExtra("isdirectcall", false)) {
				Handler handler = new Handler();
				// The accept is posted to run 1000 ms later, while finish() below closes the
				// screen right away, so the accept runs after the activity has begun closing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ConnectMeHandler.getInstance().accept(getIntent().getStringExtra("connectmeid"), true);
					}

				}, 1000);
				finish();
			} else {
				// Same moderator action as reject, but with the code 291.
				ConnectMeHandler.getInstance().cmActiondByModerator(getIntent().getStringExtra("sid"), getIntent().getStringExtra("fromuser"), getIntent().getStringExtra("tname"), getIntent().getIntExtra("mediatype", 0), Boolean.TRUE, "291");
				finish();
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in acceptCall :: " + ex);
		}
	}

	/**
	 * The three callbacks do no work; they exist because the activity is registered as the blink
	 * animation's listener.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
