/*
 * Collects free-text feedback with a live count of the characters left out of 1024, and sends it
 * with app, device and account details as a background web request. The draft outlives the screen:
 * onDestroy saves the field into APPMediator and onCreate restores it, while sending or cancelling
 * clears the saved copy. onCreate also registers the activity with APPMediator, and
 * resetFeedbackArea empties the field and hides the loader shown while sending.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackUIActivity extends BaseActivity   {
	String	TAG				= FeedbackUIActivity.class.getCanonicalName();
	EditText	feedbackEditText	= null;
	TextView	charCount			= null;
	/**
	 * Holds the characters still allowed, recomputed on each text change as 1024 minus the text
	 * length. Example: 1000 typed characters show "Left : 24".
	 */
	int			totalAllowCharacters	= 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.feedback);

			APPMediator.getInstance().setFeedBackUIActivityContext(FeedbackUIActivity.this);


			Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_id);
			setSupportActionBar(toolBar);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);

			feedbackEditText = (EditText) findViewById(R.id.feedbacktypearea);
			feedbackEditText.requestFocus();
			charCount = (TextView) findViewById(R.id.charcount);

			TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					totalAllowCharacters = 1024 - s.length();
					charCount.setText("Left : " + totalAllowCharacters);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};

			// The watcher is attached before the draft is restored, so this setText also
			// updates the counter for the restored text.
			feedbackEditText.addTextChangedListener(fieldValidatorTextWatcher);
			feedbackEditText.setText(APPMediator.getInstance().getFeedbackText());
			// Puts the cursor after the restored draft so typing continues at its end.
			feedbackEditText.setSelection(feedbackEditText.getText().toString().length());

			// Hides the soft keyboard on a long press, and returns false so the long click is not
			// consumed and the field's own long-press handling still runs.
			feedbackEditText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(
							feedbackEditText.getWindowToken(), 0);
					return false;
				}
			});

			// Returns false for every touch, so the field keeps its normal touch handling.
			feedbackEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.feedbacktypearea) {
						event.getAction();
					}

					return false;
				}
			});

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, " Exception in inside onCreate --------" + e);
		}

	}

	/**
	 * Only an empty field is refused, with an alert. Any other text shows the loader, starts the
	 * send and clears the saved draft at once, without waiting for the result.
	 */
	private void prepareToSendFeedBack() {

		try {
			String message = feedbackEditText.getText().toString();

			if (message == null || (message != null && message.equals(""))) {

				AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackUIActivity.this);

				alert.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_FEEDBACK);
				alert.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_FEEDBACK);

				alert.setPositiveButton("Ok", null);

				alert.show();
			} else {

				LoadingIndicator.getLoader().showProgress(FeedbackUIActivity.this, "Sending mail...", TAG);
				sendFeedbackEmail(message);
				APPMediator.getInstance().setFeedbackText("");
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, " Exception in inside onCreate --------" + e);
		}

	}

	/**
	 * Emptying the field runs the watcher, which sets totalAllowCharacters back to 1024 before it
	 * is shown below; the sending loader is then hidden.
	 */
	public void resetFeedbackArea() {
		try {
			if (feedbackEditText != null) {
				feedbackEditText.setText("");
				feedbackEditText.setHint("Please enter your Feedback.");
			}
			if (charCount != null)
				charCount.setText("Left : " + totalAllowCharacters);

			LoadingIndicator.getLoader().hideProgress();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in resetFeedbackArea- " + e);
		}
	}

	/**
	 * Saves whatever the field holds as the draft. If onCreate failed before the field was found,
	 * the null throws here and is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			APPMediator.getInstance().setFeedbackText(feedbackEditText.getText().toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onDestroy : " + e);
		}
	}

	/**
	 * Shows the cancel and send items from the general menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_general, menu);
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_send).setVisible(true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + e);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home :
				onBackPressed();
				return true;
			// The field is emptied before finish so that onDestroy saves an empty draft, and the
			// stored draft is also cleared directly.
			case R.id.menu_cancel :
				feedbackEditText.setText("");
				finish();
				APPMediator.getInstance().setFeedbackText("");
				break;
			case R.id.menu_send :
				prepareToSendFeedBack();
				break;
		}
		return false;
	}

	/**
	 * Builds header pairs from the ucc_version extra, the device info, the stored user name,
	 * company and e-mail, and the formatted app name. It then runs WebServerInteraction on the
	 * shared thread pool with the two fixed request parameters. A missing ucc_version extra, or
	 * device info with fewer than eight parts, throws before the request starts and is only
	 * logged.
	 */
	public void sendFeedbackEmail(String message) {

		try {

			// Device info is normalised by turning "{}" into "##" and splitting on "##"; elements
			// 3 and 7 feed deviceos and devicename.
			String[] Device = APPMediator.getInstance().readDeviceInfo().replace("{}", "##").split("##");

			List<NameValuePair> nvpList_userInfo = new ArrayList<NameValuePair>();
			nvpList_userInfo.add(new BasicNameValuePair("uccversion", getIntent().getStringExtra("ucc_version").toString()));
			nvpList_userInfo.add(new BasicNameValuePair("deviceos", "Android " + Device[3]));
			nvpList_userInfo.add(new BasicNameValuePair("devicename", Device[7]));
			nvpList_userInfo.add(new BasicNameValuePair("message", message));

			Resources resources = getResources();
			String appName = resources.getString(R.string.app_name);
			String username = WSSharePreferences.getInstance().getParam("WS_USER_NAME");
			String strCompanyName = WSSharePreferences.getInstance().getParam("company_name");
			String strEmailId = WSSharePreferences.getInstance().getParam("emailid");

			nvpList_userInfo.add(new BasicNameValuePair("emailid", strEmailId));
			nvpList_userInfo.add(new BasicNameValuePair("company_name", strCompanyName));
			nvpList_userInfo.add(new BasicNameValuePair("agent", username));
			nvpList_userInfo.add(new BasicNameValuePair("product", WSUtil.getFormattedProductName(appName)));
			String[] requestParams = new String[]{ "14", "mobile_feedback" };

			WebServerInteraction httpMethodHandler = new WebServerInteraction();
			httpMethodHandler.headerNameValuePairs = nvpList_userInfo;
			httpMethodHandler.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), requestParams);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in sendFeedbackEmail------------" + e);
		}
	}

}
