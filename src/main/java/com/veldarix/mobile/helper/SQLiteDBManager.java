package com.veldarix.mobile.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldarix.mobile.util.WSLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shares one writable connection to the app database among all threads. Each openDatabase is
 * paired with a closeDatabase; the connection is opened by the first open and closed again only
 * when the last user closes it, so a file replaced while nothing has it open (the SQLite file
 * downloaded at sign-in) is read afresh on the next open.
 */
public class SQLiteDBManager
{
	private static final String TAG = SQLiteDBManager.class.getCanonicalName();

	private static SQLiteDBManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;

	private final AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;

	/**
	 * Sets the open helper once; later calls keep the first helper until uninitializeInstance.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new SQLiteDBManager();
			mDatabaseHelper = helper;
		}
	}

	/**
	 * Closes the connection whatever its count and forgets the helper, so the next sign-in starts
	 * with a new one.
	 */
	public static synchronized void uninitializeInstance() {
		try {
			if (instance != null) {
				instance.closeAll();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[uninitializeInstance] Exception : " + e);
		}
		instance = null;
		mDatabaseHelper = null;
	}

	/**
	 * @throws IllegalStateException when initializeInstance was not called first
	 */
	public static synchronized SQLiteDBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(SQLiteDBManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		int iCount = mOpenCounter.decrementAndGet();
		if (iCount <= 0) {
			mOpenCounter.set(0);
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
		}
	}

	private synchronized void closeAll() {
		mOpenCounter.set(0);
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
	}
}
