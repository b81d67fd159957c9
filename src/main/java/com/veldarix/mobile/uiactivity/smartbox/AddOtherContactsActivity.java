/*
 * Collects e-mail addresses typed by hand as removable chips and hands them to the shared
 * SBHandler singleton before opening SBSharedContactsActivity. Text typed into et_addOtherContact
 * is checked by isEmailValid and, when accepted, becomes a TextView chip in add_contact_ll, after
 * which the field is reset to a single placeholder space. A space, Enter or Done commits the typed
 * text, and backspacing past the placeholder removes the last chip. The done action rebuilds
 * SBHandler.strAddOtherContactsEmailIds and the selected-buddy collections from the chips, and
 * onCreate reads that same string back, so a later visit shows the earlier selection again.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AddOtherContactsActivity
 * Activity is used to capture non-UCC contacts
 */
@SuppressWarnings("unused")
public class AddOtherContactsActivity extends BaseActivity {

	String TAG = AddOtherContactsActivity.class.getCanonicalName();
	/**
	 * The EditTExt variables
	 */
	EditText et_addOtherContact;

	/**
	 * Holds the chips; addOtherContactsDoneListener casts every child to TextView and reads its
	 * text as one address, so only TextViews should be added here.
	 */
	LinearLayout add_contact_ll;

	/**
	 * Set by a chip click so that the next onTextChanged, caused by putting the chip text back
	 * into the field, returns early and does not remove another chip.
	 */
	boolean isTextViewOnclickcalled = false;
	/**
	 * Addresses isEmailValid rejects even when well formed; while it is null, no address is
	 * excluded.
	 */
	public String strVerifiedEmailIds = null;
	boolean isCancelBtnClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			//Set the theme
			ThemeHelper.getInstance().setTheme(this);

			super.onCreate(savedInstanceState);

			WSLog.writeInfoLog(TAG, "In [AddOtherContactsActivity] :: [onCreate] :: ");
			setContentView(R.layout.activity_add_other_contacts);
			setToolBarActions();

			et_addOtherContact = findViewById(R.id.edittext_add_other_contact);
			add_contact_ll = findViewById(R.id.add_contact_ll);

			/*
			 * to monitor onTextChanged event
			 */

			editTextChangeListener();

			/*
			 * to monitor when last character deleted from edit text
			 */

			editTextOnKeyListener();

			/*
			 * to monitor clicking on "done" key of keyboard & validate & add data
			 */
			editTextOnKeyDoneListener();

			if (!SBHandler.getInstance().strAddOtherContactsEmailIds.equalsIgnoreCase(""))
			{
				String strSavedEmailIds = SBHandler.getInstance().strAddOtherContactsEmailIds;
				char lastChar = strSavedEmailIds.charAt(strSavedEmailIds.length() -1 );
				String finalstrEmailIds = null;
				if (lastChar == ',')
					finalstrEmailIds = strSavedEmailIds.substring(0, strSavedEmailIds.length() - 1);
				else
					finalstrEmailIds = strSavedEmailIds;

				String[] arrayData = finalstrEmailIds.split(",");
				for(String str : arrayData)
				{
					validateEmailAddrAndCreateBitmapImg(str.trim());
				}
				// The placeholder space means a backspace empties the field, which onTextChanged
				// treats as a request to delete the last chip.
				et_addOtherContact.setText(" ");
				et_addOtherContact.setSelection(et_addOtherContact.length());
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onCreate] :: " + e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_share, menu);

			/*
			 * Toolbar item to show/hide
			 */
			MenuItem shareItem = menu.findItem(R.id.action_cancel);
			shareItem.setVisible(true);

			shareItem = menu.findItem(R.id.action_done);
			shareItem.setVisible(true);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] :: " + e);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case android.R.id.home:
					onBackPressed();
					break;

				case R.id.action_cancel:
					/*
					 * cancel share clicked
					 */
					cancelButtonListener();
					break;

				case R.id.action_done:
					/*
					 * done share clicked
					 */

					addOtherContactsDoneListener();
					displayAddContactsBuddysIntent();

					break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onOptionsItemSelected] :: " + e);
		}

		// Reached for every item, including the ones handled above, so the base class also sees
		// each selection.
		return super.onOptionsItemSelected(item);
	}

	/*** Set tool bar actions
	 */
	private void setToolBarActions()
	{
		try
		{
			/** toolbar */
			Toolbar toolbar = findViewById(R.id.toolbar_id);
			setSupportActionBar(toolbar);

			/** Enabling home button */
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + e);
		}
	}

	/*** Monitors edit change event
	 */
	void editTextChangeListener()
	{
		try
		{
			et_addOtherContact.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Consumes the flag after one skipped change, so later edits are handled
					// normally again.
					if (isTextViewOnclickcalled)
					{
						isTextViewOnclickcalled = false;
						return;
					}
					// An empty field means the placeholder space was deleted. Setting " " here
					// re-enters this watcher with a count of 1, so the nested call removes
					// nothing.
					if (count == 0 && s.toString().equals(""))
					{
						if (add_contact_ll.getChildCount() > 0)
						{
							View view = add_contact_ll.getChildAt(add_contact_ll.getChildCount() - 1);
							TextView tv = (TextView) view;
							et_addOtherContact.setText(" ");
							et_addOtherContact.setSelection(et_addOtherContact.length());
						}

						/* Remove Child */
						add_contact_ll.removeView(add_contact_ll.getChildAt(add_contact_ll.getChildCount() - 1));
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// A trailing space commits the typed text. When the text is only the
					// placeholder, trimming leaves "", which the pattern rejects, so no chip is
					// added.
					if (s.length() > 0 && (s.subSequence(s.length() - 1, s.length()).toString().equalsIgnoreCase(" ")))
					{
						/* On Single Space add One TextView
						 */
						validateEmailAddrAndCreateBitmapImg(et_addOtherContact.getText().toString().trim());
					}

				}
			});
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside editTextChangeListener -- " + e);
		}
	}

	void validateEmailAddrAndCreateBitmapImg(String emailid)
	{
		try
		{
			// A rejected address adds no chip and leaves the field as typed.
			if (!isEmailValid(emailid.trim(), strVerifiedEmailIds))
			{
				return;
			}

			final TextView tv_emailid = new TextView(this);
			tv_emailid.setBackgroundResource(R.drawable.email_bgcolor);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 3, 3, 0); // Left Top Right Bottom
			tv_emailid.setLayoutParams(layoutParams);
			tv_emailid.setText(emailid);
			// Clicking a chip removes it and puts its address back into the field for editing.
			tv_emailid.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					/* to avoid call this function onTextChanged event
					 */
					isTextViewOnclickcalled = true;
					String textviewString = tv_emailid.getText().toString();
					add_contact_ll.removeView(tv_emailid);
					et_addOtherContact.setText("" + textviewString);
					et_addOtherContact.setSelection(et_addOtherContact.getText().length());
				}
			});
			add_contact_ll.addView(tv_emailid);

			// Resetting the field to the placeholder fires afterTextChanged again; the text it
			// trims is empty, fails validation, and ends the chain.
			et_addOtherContact.setText(" ");
			et_addOtherContact.setSelection(et_addOtherContact.length());
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside validateEmailAddrAndCreateBitmapImg -- " + e);
		}
	}

	public boolean isEmailValid(String email, String verifiedIDS)
	{
		boolean isValid = false;
		try
		{
			List<String> idsList = null;
			if (verifiedIDS != null)
			{
				String strVerifiedIDS = verifiedIDS.replaceAll(" ", "");
				idsList = Arrays.asList(strVerifiedIDS.split(","));

			}

			String expression = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
			CharSequence inputStr = email;
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches())
			{
				isValid = true;
				// A well-formed address that appears in the exclusion list is turned back to
				// invalid.
				if (idsList != null && !idsList.isEmpty())
				{
					if (idsList.contains(email.trim()))
						isValid = false;
				}

			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in isValidEmailId ----- " + e);
		}

		return isValid;
	}

	/*** Monitors onKey event
	 */
	void editTextOnKeyListener()
	{
		try
		{
			et_addOtherContact.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						switch(keyCode)
						{
							case KeyEvent.KEYCODE_DEL:
								// Handles hardware backspace on an already empty field; returning
								// false lets the key event continue to normal processing.
								if (et_addOtherContact.isFocused() && et_addOtherContact.getEditableText().length() == 0)
								{
									add_contact_ll.removeView(add_contact_ll.getChildAt(add_contact_ll.getChildCount() - 1));

								}
								break;
							default:
								break;
						}
					}
					return false;
				}
			});
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside editTextOnKeyListener -- " + e);
		}
	}

	/*** Monitors editor event
	 */
	void editTextOnKeyDoneListener()
	{
		try
		{
			et_addOtherContact.setOnEditorActionListener(((v, actionId, event) ->
			{
				// Enter from a key event or the Done action commits the typed text.
				if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)))
				{
					if (!et_addOtherContact.getEditableText().isEmpty())
					{
						validateEmailAddrAndCreateBitmapImg(et_addOtherContact.getText().toString().trim());
					}
				}
				// Returns true for every action, so the framework's default editor-action handling
				// is skipped.
				return true;
			}));
		}catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside editTextOnKeyDoneListener -- " + e);
		}
	}

	/*** Cancel button listener
	 */
	public void cancelButtonListener()
	{
		try
		{
			isCancelBtnClicked = true;
			// Clearing the saved string means the next visit opens with no chips.
			SBHandler.getInstance().strAddOtherContactsEmailIds = "";

			this.finish();
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside cancelButtonListener -- " + e);
		}
	}

	/*** Contacts done listener
	 */
	public void addOtherContactsDoneListener()
	{
		try
		{
			// Rebuilt from scratch from the current chips.
			SBHandler.getInstance().strAddOtherContactsEmailIds = "";

			// Commits any address still in the field, so it is included without pressing space
			// first.
			validateEmailAddrAndCreateBitmapImg(et_addOtherContact.getText().toString().trim());

			int cnt_ll = add_contact_ll.getChildCount();
			if (cnt_ll > 0)
			{
				// A single chip is stored without a separator, while several chips are each stored
				// followed by a comma.
				if (cnt_ll == 1)
				{
					SBHandler.getInstance().strAddOtherContactsEmailIds = ((TextView) add_contact_ll.getChildAt(0)).getText().toString().trim();

					// The buddy map gets "1" only for addresses not already in it, so existing
					// entries keep their value.
					if (SBHandler.getInstance().selectedBuddiessMap.get(SBHandler.getInstance().strAddOtherContactsEmailIds.trim()) == null)
					{
						SBHandler.getInstance().selectedBuddiessMap.put(SBHandler.getInstance().strAddOtherContactsEmailIds.trim(), "1");
					}
					SBHandler.getInstance().selectedAddOtherContactsDataSet.add(SBHandler.getInstance().strAddOtherContactsEmailIds.trim());

					ContentValues selectedContentValue = new ContentValues();
					// The "key" value is taken from the chip text.
					selectedContentValue.put("key", SBHandler.getInstance().strAddOtherContactsEmailIds.trim());
					SBHandler.getInstance().selectedShareAddOtherContactsList.add(selectedContentValue);
				}
				else
				{
					for (int i=0; i<cnt_ll; i++)
					{
						ContentValues selectedContentValue = new ContentValues();
						String strName = ((TextView) add_contact_ll.getChildAt(i)).getText().toString();

						if (SBHandler.getInstance().selectedBuddiessMap.get(strName.trim()) == null)
						{
							SBHandler.getInstance().selectedBuddiessMap.put(strName.trim(), "1");
						}

						SBHandler.getInstance().strAddOtherContactsEmailIds = SBHandler.getInstance().strAddOtherContactsEmailIds + ((TextView) add_contact_ll.getChildAt(i)).getText().toString().trim() + ",";

						SBHandler.getInstance().selectedAddOtherContactsDataSet.add(strName.trim());

						selectedContentValue.put("key", strName.trim());
						SBHandler.getInstance().selectedShareAddOtherContactsList.add(selectedContentValue);
					}
				}
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception  inside addOtherContactsDoneListener -- " + e);
		}
	}

	/**
	 * Method is used to show Addother contacts screen
	 */
	public void displayAddContactsBuddysIntent()
	{
		try
		{
			Intent intent = new Intent(AddOtherContactsActivity.this, SBSharedContactsActivity.class);
			// Tells SBSharedContactsActivity that the request came from this screen rather than
			// the contact picker.
			intent.putExtra("addUccOrOtherContact", "ADDOTHERCONTACTS");
			startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in displayAddContactsBuddysIntent :: "+e);
		}
	}

	/*
	 * Kill activity after done/cancel clicked
	 */
	@Override
	public void startActivityForResult(Intent intent, int request, Bundle options)
	{
		// After the next screen is started, this screen finishes, so it is not left on the back
		// stack.
		super.startActivityForResult(intent, request, options);
		try
		{
			finish();
		}
		catch(Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [startActivityForResult] :: "+e);
		}
	}
}
