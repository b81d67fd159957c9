/*
 * Brings a local SQLite database up to the current schema, and runs the follow-up steps after a
 * database file has been downloaded. onSQLDownLoadSuccess first calls isSQLiteLoadedProper, which
 * opens the database through SQLiteDBManager, looks for three key tables and closes it again. If
 * the check passes, it sets preference flags, runs executeVersionUpdateQueries on a newly opened
 * database, and starts a chain of other handlers and server requests; otherwise it logs the
 * failure and sends a sign-in error notification. Each schema statement runs in its own try block,
 * so one statement that fails does not stop the others.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class DBUpdateHandler {
	
	private static DBUpdateHandler instance;
	private static String TAG = DBUpdateHandler.class.getName();
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DBUpdateHandler getInstance() {
		if (instance == null) {
			instance = new DBUpdateHandler();
		}
		
		return instance;
	}
	
	/**
	 * Method used to execute all the Update queries
	 * DB ALTERS or Other queries should be run
	 * here if we need it
	 * @param aSQLiteDatabase
	 */
	public void executeVersionUpdateQueries(SQLiteDatabase aSQLiteDatabase) {
		// If the database is closed, the method returns before building or running any statement.
		try {
			if (!aSQLiteDatabase.isOpen()) {
				return;
			}
			
			//######################## Need to add here new Table Columns if needed ########################
			String alterColumnRecentChatUserType = "ALTER TABLE WS_UCC_RECENTCHATS ADD COLUMN user_type TINYINT(4) DEFAULT 0";
			
			// The statements are only built here; they run further down in the order they are
			// listed.
			String alterColumnRecentChatMobileNumber = "ALTER TABLE WS_UCC_RECENTCHATS ADD COLUMN phnumber VARCHAR(32) DEFAULT ''";

			String alterColumnStreamChatUserType = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN user_type tinyint(4) DEFAULT 1";

			String alterColumnStreamChatMobileNumber = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN phnumber VARCHAR(256) DEFAULT ''";

			String alterColumnStreamChatReason = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN reason VARCHAR(256) DEFAULT ''";
			
			String alterColumnStreamChatSMSStatus = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN sms_status INTEGER(11) DEFAULT 0";
		
			String alterColumnStreamChatSMSErrCode = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN sms_err_code tinyint(4) DEFAULT 0";
			
			String alterColumnStreamChatSTeamMemberPrivilege = "ALTER TABLE "+ ContactsQuery.TABLE_STREAM_TEAM_MEMBERS + " ADD COLUMN privilege INTEGER(11) DEFAULT 0";
			
			// None of the CREATE TABLE statements use IF NOT EXISTS, so on a database that already
			// has the table they throw, and the empty catch below skips them.
			String CreateAcdLookUpTable = "CREATE TABLE STREAMS_ACD_HUNT_GROUPS (title text NOT NULL PRIMARY KEY,extension text NOT NULL,grouptype text NOT NULL,did text NOT NULL)";
			
			//ULM Filter Table creation
			String queryCreateULMFilterTable = "CREATE TABLE ULMVIEWFILTERS(ulmfilter INT NOT NULL DEFAULT 0, name VARCHAR(64) NOT NULL DEFAULT '', "
			+ "isactive TINYINT NOT NULL DEFAULT 1, PRIMARY KEY(ulmfilter))";
			
			String queryCreateULMQueues = "CREATE TABLE ULMQUEUES (tname varchar(64) NOT NULL, "
		     + "groupid int(11) NOT NULL DEFAULT 0, isactive TINYINT NOT NULL DEFAULT 0, "
		     + "PRIMARY KEY(tname))";
			
			//All ULM Filters inserting as default values
			String queryInsertULMFilters = "INSERT INTO ULMVIEWFILTERS ('ulmfilter', 'name', 'isactive') VALUES ";
			
			String alterColumnLoggedInAgentsLaguage = "ALTER TABLE ULMLOGGEDINAGENTS ADD COLUMN isactive INTEGER(11) DEFAULT 0";
			
			String alterColumnLoggedOffAgentsLanguage = "ALTER TABLE ULMLOGOFFAGENTS ADD COLUMN isactive INTEGER(11) DEFAULT 0";
			
			String alterColumnLoggedInAgentsStatusType = "ALTER TABLE ULMLOGGEDINAGENTS ADD COLUMN status_type INTEGER(11) DEFAULT 1";
			
			String queryAlterTeamsforIsSupportingTeam = "ALTER TABLE " + ContactsQuery.TABLE_STREAM_TEAMS + " ADD COLUMN issupportteam INTEGER(11) DEFAULT 0";
			
			String alterColumnRecentChatEdit = "ALTER TABLE WS_UCC_RECENTCHATS ADD COLUMN is_edited INTEGER(11) DEFAULT 0";
			
			String alterColumnStreamChatEdit = "ALTER TABLE WS_UCC_STREAMCHAT_MESSAGES ADD COLUMN is_edited INTEGER(11) DEFAULT 0";
			
			String alterColumnRecentCID  = "ALTER TABLE WS_UCC_RECENTCHATS ADD COLUMN cid VARCHAR(128) DEFAULT '' ";
			
			String alterColumnisTeamArchived ="ALTER TABLE " + ContactsQuery.TABLE_STREAM_TEAMS + " ADD COLUMN is_archived INTEGER(11) DEFAULT 0";
			
			// SQLite rejects ALTER TABLE ADD COLUMN when the column already exists. Because each
			// statement has its own empty catch, running this method again on an updated database
			// throws on every ALTER, ignores each error and leaves the schema as it was.
			try{ aSQLiteDatabase.execSQL(alterColumnRecentChatUserType); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnRecentChatMobileNumber); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatUserType); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatMobileNumber); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatReason); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatSMSStatus); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatSMSErrCode); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatSTeamMemberPrivilege); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(CreateAcdLookUpTable); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(queryCreateULMFilterTable); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(queryCreateULMQueues); }catch (Exception ex) {}

			// All six inserts share one try block, and ulmfilter is the primary key. On a second
			// run the insert of row '1' fails as a duplicate, so rows 2 to 6 are skipped with it
			// and the log line is not written. The log line runs only when all six rows are
			// inserted.
			try {

				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('1', 'Logged-in Agents', '1')");
				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('2', 'Calls in Queue', '1')");
				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('3', 'Active Calls', '1')");
				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('4', 'SLA/KPI Live Monitor', '1')");
				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('5', 'Logged-out Agents', '1')");
				aSQLiteDatabase.execSQL(queryInsertULMFilters + "('6', 'Missed Calls', '1')");

				WSLog.writeInfoLog(TAG, "executeVersionUpdateQueries :: INSERT ULMVIEWFILTERS");
			} catch (Exception e) {}
			
			// These columns on the ULM agent tables and the teams table follow the same
			// one-statement-per-try pattern as above.
			try{ aSQLiteDatabase.execSQL(alterColumnLoggedInAgentsLaguage); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnLoggedOffAgentsLanguage); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnLoggedInAgentsStatusType); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(queryAlterTeamsforIsSupportingTeam); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnRecentChatEdit); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnStreamChatEdit); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnRecentCID); }catch (Exception ex) {}
			
			try{ aSQLiteDatabase.execSQL(alterColumnisTeamArchived); }catch (Exception ex) {}

		} catch (Exception e) {
			// This catch only sees errors outside the per-statement blocks. For example, a null
			// database argument fails at isOpen and is logged here.
			WSLog.writeErrLog(TAG, "[executeVersionUpdateQueries] Exception "+ e);
		}
	}
	
	/**
	 * Method that need to call some specific methods, which is needed to call after download SQLITE file from server
	 */
	public void onSQLDownLoadSuccess() {
		try {
			
			// isSQLiteLoadedProper closes the database in its finally block before it returns. The
			// later call to executeVersionUpdateQueries therefore opens it again through
			// SQLiteDBManager.
			boolean sqliteLoadedProper = isSQLiteLoadedProper();
			WSLog.writeInfoLog(TAG, "Executing the Update Here even though we freshly downloaded the app : "+ sqliteLoadedProper);
	
			if (sqliteLoadedProper) {
				// Both preference flags are written before any other follow-up step, so they stay
				// set even if a later step throws into the catch below.
				WSSharePreferences.getInstance().setBoolParam("got_sqlite", true);
		
				WSSharePreferences.getInstance().setBoolParam("reload_sqlite", false);
		
				ContactsHandler.getInstance().alterFavouriteColumnInContactsTable();
		
				UserImageHandler.getInstance().getPendingUserImagesFromServer();
		
				SBHandler.getInstance().loadSmartBox();
		
				// Run the version update queries on the downloaded database
				executeVersionUpdateQueries(SQLiteDBManager.getInstance().openDatabase());
		
				//need to create sms group table if drop sqlite from server, so table need to create
				SMSGroupHandler.getInstance().createSMSGroupTable();
		
				// The home screen is shown only after the schema updates and the SMS group table
				// creation have run.
				APPMediator.getInstance().getMainActivityContext().showHomeScreen();
		
				UCCHelper.getInstance().sendTurnServerDetailsReq();
		
				CommunicationsHandler.getInstance().sendServerReqForLegacyVoicemailsList();
		
				DynamicTeamUpdateHandler.getInstance().downloadImportedContactsFromServer();
		
				// SQLite download finished, so the socket no longer waits for it
				WSWebSocket.getInstance().setSqliteLoadingStatus(false);
		
				//set this IMConnector sql lite status to 2 as SQLITE is installed properly.
				IMConnector.getInstance().setSQLiteLoadingStatus(2);
		
				UCCDBHandler.getInstance().checkFaxProfile();
		
				//Get the CMSession Id for tiny url request
				CMNewSessionHelper.getInstance().getTinyUrlSessionIdFromServer();
		
				StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(4, null);
		
				UCCHelper.getInstance().checkForDefaultEnablesToManageMedia();
			
			} else {
				// On failure the preference flags are not changed and none of the follow-up steps
				// run; the only effects are this log line and the error notification.
				WSLog.writeErrLog(TAG," ==================== SQLITE COULD NOT LOADED PROPERLY =======================");
				
				WSNotification.getInstance().sendNotification("notification_signin_error", "");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onSQLDownLoadSuccess] Exception "+ e);
		} finally {
			// This close runs on every path, including the success path, where
			// executeVersionUpdateQueries was given a database opened by openDatabase.
			SQLiteDBManager.getInstance().closeDatabase();
		}
	}
	
	/**
	 * Method used to check whether the downloaded sqlite from server is an
	 * actual file or empty file/invalid file
	 * @return true, if it is proper
	 */
	public boolean isSQLiteLoadedProper() {
		// Checks the downloaded database by querying sqlite_master for three table names. It
		// returns true when at least one of them is found, and false on any exception.
		try {
			// Open database
			final SQLiteDatabase database = SQLiteDBManager.getInstance().openDatabase();
			if (!database.isOpen()) {
				return false;
			}

			// Check that the expected tables exist
			Cursor cursor = database.rawQuery(
					"SELECT DISTINCT tbl_name FROM sqlite_master WHERE "
							+ "tbl_name = 'WS_UCC_RECENTCHATS' OR tbl_name = 'STREAM_CONTACTS' OR tbl_name = 'WS_UCC_STREAMCHAT_MESSAGES'", null);
			// A null cursor is logged and counted as a failed load.
			if (cursor == null) {
				WSLog.writeInfoLog(TAG, "isSQLiteLoadedProper cursor is null : ");
				return false;
			}
			WSLog.writeInfoLog(TAG, "isSQLiteLoadedProper cursor count: "
					+ cursor.getCount());
			// The query joins the names with OR, so finding any one table is enough. For example,
			// a file that only has STREAM_CONTACTS gives a count of 1 and returns true.
			if (cursor.getCount() > 0) {
				// MoveToFirst itself returns a boolean indicating whether there
				// is any data.
				cursor.moveToFirst();
				// Each matching row is copied into ContentValues just so it can be logged. The
				// loop stops when moveToNext finds no more rows.
				do {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, values);
					WSLog.writeInfoLog(TAG, "isSQLiteLoadedProper : " + values);
				} while (cursor.moveToNext());
				cursor.close();
				return true;
			}
			// A count of zero means none of the three tables exist; the cursor is closed and the
			// method falls through to return false.
			cursor.close();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isSQLiteLoadedProper] Exception "	+ e);
		} finally {
			// This close runs on every return, including the early returns for a closed database
			// or a null cursor.
			SQLiteDBManager.getInstance().closeDatabase();
		}
		return false;
	}

}
