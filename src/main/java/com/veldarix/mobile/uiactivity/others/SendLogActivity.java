/*
 * Lets the user send chosen log files with a message. onCreate fills logFiles through loadLogFiles
 * and shows their names in a multiple-choice list in the same order, so each list position is also
 * an index into logFiles. onClickSend maps the checked positions back to files, hands them and the
 * trimmed message to MediaUploadHandler and closes the screen.
 */
package com.veldarix.mobile.uiactivity.others;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Sends the app's log files to support: lists the daily log files (newest first, today's
 * ticked), takes a message, and hands the ticked files to MediaUploadHandler, which uploads them
 * in the background and keeps any that fail for a later try.
 */
public class SendLogActivity extends BaseActivity {
	private static final String TAG = SendLogActivity.class.getCanonicalName();

	/**
	 * Row i of the list shows logFiles[i]; onClickSend depends on this match.
	 */
	private final ArrayList<File> logFiles = new ArrayList<>();
	private ListView lvLogFiles = null;
	private EditText etMessage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_send_log);
			activityContext = this;
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setTitle(R.string.title_send_logs);
			}
			lvLogFiles = findViewById(R.id.lv_log_files);
			etMessage = findViewById(R.id.et_log_message);
			TextView tvNoLogs = findViewById(R.id.tv_no_logs);
			Button btnSend = findViewById(R.id.btn_send_logs);

			loadLogFiles();
			ArrayList<String> names = new ArrayList<>();
			for (File file : logFiles) {
				names.add(file.getName());
			}
			lvLogFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lvLogFiles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
			// Row 0 is the newest file, ticked by default.
			if (!logFiles.isEmpty()) {
				lvLogFiles.setItemChecked(0, true);
			}
			tvNoLogs.setVisibility(logFiles.isEmpty() ? View.VISIBLE : View.GONE);
			// With no files the send button stays disabled and the empty text shows.
			btnSend.setEnabled(!logFiles.isEmpty());
			btnSend.setOnClickListener(this::onClickSend);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The ".txt" files of the log folder, newest first (they are named by date). */
	private void loadLogFiles() {
		try {
			File folder = new File(APPMediator.getInstance().getAppSpecificExternalFilePath()
					+ "/" + WebPageURLS.SB_UCC_FOLDER + "/" + WebPageURLS.LOGS_PATH);
			// listFiles returns null when the folder is missing or unreadable; logFiles then stays
			// empty.
			File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
			logFiles.clear();
			if (files != null) {
				logFiles.addAll(Arrays.asList(files));
				// Descending name order: of "a_1.txt" and "a_2.txt", "a_2.txt" comes first.
				Collections.sort(logFiles, (a, b) -> b.getName().compareTo(a.getName()));
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadLogFiles] Exception : " + e);
		}
	}

	private void onClickSend(View view) {
		try {
			ArrayList<File> selected = new ArrayList<>();
			// Only positions that were ever toggled appear in the array; checked.get(i) is false
			// for the rest.
			SparseBooleanArray checked = lvLogFiles.getCheckedItemPositions();
			for (int i = 0; i < logFiles.size(); i++) {
				if (checked != null && checked.get(i)) {
					selected.add(logFiles.get(i));
				}
			}
			// Nothing ticked: a hint shows and the screen stays open.
			if (selected.isEmpty()) {
				Toast.makeText(this, R.string.msg_select_log_file, Toast.LENGTH_SHORT).show();
				return;
			}
			String strMessage = etMessage.getText() != null ? etMessage.getText().toString().trim() : "";
			MediaUploadHandler.getInstance().uploadLogfilesToServer(selected, strMessage);
			Toast.makeText(this, R.string.msg_logs_sending, Toast.LENGTH_SHORT).show();
			// Closes right after handing the files over; the upload does not wait for this screen.
			finish();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickSend] Exception : " + e);
		}
	}
}
