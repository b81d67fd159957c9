/*
 * Appends text lines to a per-day log file under the app's external files folder, through one
 * lazily created shared instance. lock asks getBufFileStream for a fresh appending writer, which
 * calls createLogPath to pick the dated file; lock then writes one line and closes the writer, so
 * nothing stays open between calls. When createLogPath creates a new dated file, it queues
 * deleteLogFilesIfExceedsLimit on a single background thread to prune old files. Failures are
 * swallowed, so a line that cannot be written is dropped silently.
 */
package com.veldarix.mobile.util;

import android.content.Context;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteLogs {

	public WriteLogs()
	{

	}

	static WriteLogs writeLogs;

	/**
	 * One worker thread, so cleanup tasks run off the caller's thread, one at a time, in submit
	 * order.
	 */
	private static ExecutorService threadExecuter = Executors
			.newSingleThreadExecutor();

	private BufferedWriter logBuffer = null;

	private File loggerPath = null;

	private String strOlderDate = "";

	public static WriteLogs getInstance()
	{
		if (writeLogs == null) {
			writeLogs = new WriteLogs();
		}
		return writeLogs;
	}

	public void lock(String strLog)
	{
		try {
			// A writer is opened per line and closed right after, so each line reaches the file
			// before lock returns; if getBufFileStream yields null the append throws and the empty
			// catch drops the line.
			logBuffer = getBufFileStream();
			logBuffer.append(strLog);
			logBuffer.newLine();
			logBuffer.close();
		} catch (Exception e) {
		}
	}

	public BufferedWriter getBufFileStream() throws Exception
	{
		try {
			// Creating new file once in a day----------------------------
			if (loggerPath == null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date resultdate = new Date();
				strOlderDate = sdf.format(resultdate);
				createLogPath();
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date resultdate = new Date();
				String strNewDate = sdf.format(resultdate);
				if (strOlderDate != "" && strOlderDate != strNewDate) {
					strOlderDate = strNewDate;
					createLogPath();
				} else if (strOlderDate == "") {
					strOlderDate = strNewDate;
				}
			}
			// Append mode keeps earlier lines of the same day's file. If loggerPath is still null
			// because no context was found, this constructor throws, the catch swallows it, and
			// the previously stored writer is returned.
			logBuffer = new BufferedWriter(new FileWriter(loggerPath, true));
		} catch (Exception exp) {
		}
		return logBuffer;
	}

	public void createLogPath()
	{
		try {

			// The context only serves as a guard: the first non-null of the five mediator contexts
			// is taken, and when all are null no file path is set.
			Context context = APPMediator.getInstance()
					.getMainActivityContext() != null ? APPMediator
					.getInstance().getMainActivityContext()
					: APPMediator.getInstance().getApplicationContext() != null ? APPMediator
							.getInstance().getApplicationContext()
							: APPMediator.getInstance().getGcmContex() != null ? APPMediator
									.getInstance().getGcmContex()
									: APPMediator.getInstance()
											.getNonMainActivityContext() != null ? APPMediator
											.getInstance()
											.getNonMainActivityContext()
											: APPMediator
													.getInstance()
													.getHomeActivityContext() != null ? APPMediator
													.getInstance()
													.getHomeActivityContext()
													: null;
			if (context == null) {
				return;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date resultdate = new Date();
			String strNewDate = sdf.format(resultdate);

			/** Creating folder path */

			File parDir = new File(APPMediator.getInstance()
					.getAppSpecificExternalFilePath()
					+ "/"
					+ WebPageURLS.SB_UCC_FOLDER
					+ "/"
					+ WebPageURLS.LOGS_PATH);
			if (!parDir.exists()) {
				parDir.mkdirs();
			}
			/** End */

			/** Creating log file path */
			loggerPath = new File(parDir + "/" + strNewDate + ".txt");
			// Cleanup is queued only when the dated file did not exist yet, so pruning runs about
			// once per new daily file.
			if (!loggerPath.exists()) {
				try {
					loggerPath.createNewFile();

					/**
					 * Delete log files which are older than week days
					 */
					threadExecuter.submit(new Runnable() {
						@Override
						public void run()
						{
							deleteLogFilesIfExceedsLimit();
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/** End */

		} catch (Exception e) {
		}
	}

	// Delete log files which are older more than week days
	public void deleteLogFilesIfExceedsLimit()
	{

		try {

			// Formatting and re-parsing today's date drops the time of day, so comparisons below
			// work on whole days.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date currDate = dateFormat.parse(dateFormat
					.format(new java.util.Date()));
			/** Delete older files from Logs folder */
			File folder = new File(APPMediator.getInstance()
					.getAppSpecificExternalFilePath()
					+ "/"
					+ WebPageURLS.SB_UCC_FOLDER
					+ "/"
					+ WebPageURLS.LOGS_PATH);
			// listFiles gives null for a missing folder; the loop then throws and the outer catch
			// ends the run.
			File[] listOfFiles = folder.listFiles();

			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) {
					String logFileDate = listOfFiles[i].getName();
					if (logFileDate.endsWith(".txt")) {
						logFileDate = logFileDate.replace(".txt", "");
						// A .txt name that is not a yyyy-MM-dd date throws here, stopping the loop
						// and leaving later files unchecked.
						Date newDate = dateFormat.parse(logFileDate);
						String newlogFileDate = logFileDate;
						Calendar beforeTime = Calendar.getInstance();
						beforeTime.setTime(currDate);
						// Cutoff is six days before today: with today as day 10 the cutoff is day
						// 4, a file for day 3 is deleted, and days 4 through 10 (seven files) are
						// kept.
						beforeTime.add(Calendar.DATE, -6);
						Date cuDate = beforeTime.getTime();

						if (cuDate.compareTo(newDate) > 0) {
							File file = new File(folder, newlogFileDate + ".txt");
							if (!file.isDirectory())
								file.delete();
						}
					}
				}
			}

			/** End */
		} catch (Exception e) {
		}

	}
}
