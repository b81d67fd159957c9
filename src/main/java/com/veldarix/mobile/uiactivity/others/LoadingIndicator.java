/*
 * Shows and dismisses modal progress dialogs through one shared instance that getLoader creates on
 * first use. The instance keeps three dialog slots: mProgressDialog for the general show variants,
 * mProgressDialogOnSignOut for sign-out, and initialDialog, a custom layout whose title,
 * percentage text and two progress bars are public fields for callers to update. Each show call
 * stores its dialog in its slot, and the matching hide call dismisses it and clears the slot, so a
 * repeated hide does nothing. The two-argument hideProgress also shows a success toast chosen by
 * the request type.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

public class LoadingIndicator extends AppCompatActivity {
	String TAG = LoadingIndicator.class.getCanonicalName();
	/**
	 * Shared by every showProgress variant except sign-out and initializing; isShowing and both
	 * hideProgress overloads read it, and null means no dialog is tracked.
	 */
	public ProgressDialog mProgressDialog = null;
	public ProgressDialog mProgressDialogOnSignOut = null;
	public Dialog initialDialog = null;
	/**
	 * These four views are set only by showProgressOnInitializing, and hideProgress clears all of
	 * them except tv_title, so callers must check them for null.
	 */
	public TextView tv_Percentage = null;
	public ProgressBar pb_Progress = null;
	public ProgressBar pb_Progress_Linear = null;
	public TextView tv_title = null;
	public static LoadingIndicator loader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, so anything built during the parent's
		// onCreate comes after it.
		ThemeHelper.getInstance().setTheme(this);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Each call after the first returns the same object, so a dialog shown through one caller can
	 * be hidden by another.
	 */
	public static LoadingIndicator getLoader(){
		if(loader == null){
			loader = new LoadingIndicator();
		}
		return loader;
	}


	/***************************************************************************
	 * Show Progress indicator
	 */


	public void showProgress(Context context, String message, String requestType) {


		// Any visible dialog is dismissed first, so the new one replaces it rather than stacking
		// on top.
		hideProgressIfShowing();


		mProgressDialog = ProgressDialog.show(context, null, message, true);
		// The user can cancel this dialog. mProgressDialog still references it afterwards, so
		// isShowing then returns false.
		mProgressDialog.setCancelable(true);

	}

	public void showProgressSticky(Context context, String message, String requestType) {

		hideProgressIfShowing();


		mProgressDialog = ProgressDialog.show(context, null, message, true);
		mProgressDialog.setCancelable(true);

	}


	/***************************************************************************
	 * Show non-cancelable Progress indicator
	 */


	public void showStickyProgress(Context context, String message, String requestType) {


		mProgressDialog = ProgressDialog.show(context, null, message, true);
		// This dialog cannot be cancelled by the user and stays up until a hideProgress call.
		mProgressDialog.setCancelable(false);

	}

	/***************************************************************************
	 * Show Progress indicator on login
	 */


	public void showProgressOnLogin(Context context, String message, String requestType) {

		hideProgressIfShowing();

		mProgressDialog = ProgressDialog.show(context, null, message, true);
		mProgressDialog.setCancelable(false);

	}


	/***************************************************************************
	 * Show Progress indicator on sign out
	 */


	public void showProgressOnSignout(Context context, String message) {

		// Kept in its own field, so hideProgress and hideProgressIfShowing never dismiss the
		// sign-out dialog; only hideSignOutProgress does.
		mProgressDialogOnSignOut = ProgressDialog.show(context, null, message, true);
		mProgressDialogOnSignOut.setCancelable(false);

	}

	/***************************************************************************
	 * Show initializing progress dialog
	 */


	public void showProgressOnInitializing(Context context, String message, String tag) {
		// A failure in inflating or showing is logged under the caller's tag and not rethrown,
		// which can leave only some of the view fields set.
		try{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v  = inflater.inflate(R.layout.initial_progress, null);
			initialDialog = new Dialog(context);
			initialDialog.setCancelable(false);
			// Android requires window features to be requested before content is set, so this call
			// must stay ahead of setContentView.
			initialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			initialDialog.setContentView(v);
			initialDialog.show();

			UtilStreamHandler.getInstance().setWindowInserts(getWindow());

			// The views are looked up in the inflated layout v, not in this activity's own
			// content.
			tv_title = (TextView) v.findViewById(R.id.title_tv);
			tv_Percentage = (TextView) v.findViewById(R.id.tv_percentage);
			pb_Progress = (ProgressBar) v.findViewById(R.id.pb_progress);
			pb_Progress_Linear = (ProgressBar) v.findViewById(R.id.pb_progress_linear);
		} catch (Exception e) {
			WSLog.writeErrLog(tag, "Exception showProgressOnInitializing : " + e);
		}
	}

	/***************************************************************************
	 * Hide Progress indicator
	 */


	public void hideProgressIfShowing() {

		if (mProgressDialog == null) {
			return;
		}

		// Only a visible dialog is dismissed and cleared. One the user already cancelled stays
		// referenced, and a later call just finds it not showing.
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}


	}

	/***************************************************************************
	 * Hide Progress indicator
	 */


	public void hideProgress() {


		if(mProgressDialog != null){

			// Unlike hideProgressIfShowing, this dismisses without checking isShowing, so a
			// cancelled dialog is also released.
			mProgressDialog.dismiss();
			mProgressDialog = null;

		}
		if(initialDialog != null){
			initialDialog.dismiss();
			initialDialog = null;
			tv_Percentage = null;
			pb_Progress = null;
			pb_Progress_Linear = null;
		}

	}

	public void hideSignOutProgress() {

		if(mProgressDialogOnSignOut != null){

			mProgressDialogOnSignOut.dismiss();
			mProgressDialogOnSignOut = null;

		}

	}


	public void hideProgress(String requestType,Context context) {

		// A null request type returns before any dismissal, so every dialog stays on screen.
		if(requestType == null){
			return;
		}


		if(mProgressDialog != null){

			mProgressDialog.dismiss();
			mProgressDialog = null;

		}
		if(initialDialog != null){
			initialDialog.dismiss();
			initialDialog = null;
			tv_Percentage = null;
			pb_Progress = null;
			pb_Progress_Linear = null;
		}
    
	  // String cases match by equals and are case-sensitive. A type outside these four, such as
	  // "upload", still dismisses the dialogs but shows no toast.
	  switch (requestType){

		  case "Upload":
			  WSLog.writeInfoLog(TAG, " This is upload Req::  : ");
			  Toast.makeText(context, "Uploaded successfully", Toast.LENGTH_SHORT).show();
			  break;

		  case "Delete":
			  WSLog.writeInfoLog(TAG, " This is Delete Req::  : ");
			  Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT).show();
			  break;

		  case "CreateFolderDone":
			  WSLog.writeInfoLog(TAG, " This is isCreateFolderDone Req::  : ");
			  Toast.makeText(context, "Folder created successfully", Toast.LENGTH_SHORT).show();
			  break;

		  case "Rename":
			  WSLog.writeInfoLog(TAG, " This is Rename Req::  : ");
			  Toast.makeText(context, "Renamed successfully ", Toast.LENGTH_SHORT).show();
			  break;
	  }


	}

	/***************************************************************************
	 * Show the Progress indicator status
	 */


	public boolean isShowing() {
		// With no tracked dialog this reports false rather than throwing.
		if (mProgressDialog == null) {
			return false;
		}

		return mProgressDialog.isShowing(); 
	}

}
