/*
 * Opens the app's SQLite database under a fixed name and schema version through SQLiteOpenHelper.
 * Creating a fresh database only writes a log entry. Raising the version makes the framework call
 * onUpgrade, which hands the open database to DBUpdateHandler to run its version update queries.
 * The public constants hold the table names that queries against this database use, and a private
 * helper reads the app's own version name from the installed package list.
 */
package com.veldarix.mobile.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldarix.mobile.util.WSLog;

import java.util.List;

public class UCCSQLiteDB extends SQLiteOpenHelper {

    private SQLiteDatabase sdb;
    /**
     * Kept from the constructor only so getSBUCCAppVersion can reach the package manager.
     */
    private Context context;
    public static final String TABLE_UCC_CALLS = "WS_UCC_CALLS";
    public static final String TABLE_UCC_RECENTS = "WS_UCC_RECENTCHATS";
    public static final String TABLE_UCC_CUSTOMMESSAGES = "WS_UCC_CUSTOMMESSAGES";
    public static final String TABLE_UCC_CONTACTS = "STREAM_CONTACTS";
    public static final String TABLE_STREAM_CHAT_HISTORY = "WS_UCC_STREAMCHAT_MESSAGES";
    public static final String TABLE_USER_CHAT_HISTORY = "WS_UCC_USER_CHAT_HISTORY";
    public static final String CHAT_COLUMN_CLIENT_ID = "cid";
    public static final String CHAT_COLUMN_SMSG_ID = "smsgid";
    public static final String TABLE_IMPORTED_CONTACTS = "WS_UCC_OUTLOOKCONTACTS";
    public static final String TABLE_STATUSMESSAGES = "WS_UCC_STATUSMESSAGES";
    public static final String TABLE_SOCIAL_CONTACTS = "SOCIALCONTACTS";
    private static String TAG = UCCSQLiteDB.class.getName();
    public static final String TABLE_CHAT_IM_STATUSMESSAGES = "CHAT_IM_STATUS_MESSAGES";
    public static final String TABLE_CUSTOM_RINGTONE = "CUSTOM_RINGTONE";
        public static String DATABASE_NAME = "MOBUCC";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; raising it
     * makes the next open call onUpgrade with the stored value as oldVersion.
     */
    private static final int DATABASE_VERSION = 38;
    public static final String TABLE_FAVOURITES = "FAVOURITES";
    public static final String TABLE_VOICEMAILS = "VOICEMAILS";
    public static final String TABLE_FAXES_INFO = "FAXES";
    public static final String TABLE_SB_FAXES_INFO = "SB_FAXES";
    public static final String TABLE_SMS_GROUP_NUMBERS = "SMS_GROUP_NUMBERS";
    public static final String TABLE_SMS_GROUP_MEMBERS = "SMS_GROUP_MEMBERS";
    public static final String TABLE_CONNECTEME_RECORDINGS = "CONNECTME_RECORDINGS_INFO";
    public static final String TABLE_CALLRECORDINGS_INFO = "CALLRECORDINGS_INFO";

    public static final String SB_FILES_INFO = "SMARTBOX_FILES_INFO";
    public static final String SB_SEARCH_FILES_INFO = "SMARTBOX_SEARCH_FILES_INFO";
    public static final String SB_TRASH_INFO = "SMARTBOX_TRASH_INFO";
  public static final String CM_VIDEOCONFERENCE ="CM_VIDEOCONFERENCE";
    public static final String CM_TIMEZONENAMES ="CM_TIMEZONENAMES";

    //----ULM related tables ----------
    public static final String ULM_SLAKPI = "ULMSLAKPIINFO";  //SLA KPIs information
    public static final String ULM_ACD_SUP_PRIVIS = "ULMACDSUPPRIVINFO";  //ACD Super visor information
    public static final String ULM_NONACD_SUP_PRIVIS = "ULMNONACDSUPPRIVINFO";  //NON-ACD Super visor information
    public static final String ULM_CALL_PULLOUT_PRIVIS = "ULMCALLPULLOUTPRIVINFO";  //Call Pull out information
    public static final String ULM_LOGOFF_PRIVIS = "ULMLOGOFFPRIVISINFO";  //Logoff privilages
    public static final String ULM_LOGGEDINAGENTS = "ULMLOGGEDINAGENTS";  //Agent information
    public static final String ULM_LOGOFFAGENTS = "ULMLOGOFFAGENTS";  //Agent information
    public static final String ULM_MISSEDCALLS = "ULMMISSEDCALLS";  //missedcalls information
    public static final String ULM_AGENT_QUEUE_DETAILS = "ULMAGENTQUEUEDETAILS";  //agent queue details

    /**
     * Nothing is opened here; the file is created or upgraded lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public UCCSQLiteDB(Context context) {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
        this.context = context;
    }
    /**
     * On a brand-new file the framework calls this instead of onUpgrade, so DBUpdateHandler is not
     * run from here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            WSLog.writeInfoLog(TAG, "onCreate --------");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in creat table : " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            WSLog.writeInfoLog(TAG, "onUpgrade --------newVersion : oldVersion = "+newVersion+" : "+oldVersion);

              // Downgrades go to onDowngrade, so this holds whenever SQLiteOpenHelper calls the
              // method; the queries run on db inside the helper's upgrade transaction.
              if(newVersion > oldVersion)
                DBUpdateHandler.getInstance().executeVersionUpdateQueries(db);
        } catch (Exception e) {
            // The exception is logged and swallowed, so onUpgrade returns normally and the helper
            // still commits and records newVersion even if some update queries failed.
            WSLog.writeErrLog(TAG, "Exception in creat table : " + e);
        }
    }

    /**
     * Scans every installed package, logging each, and takes the versionName of the entry whose
     * name matches this app's package name case-insensitively; if none matches or the lookup
     * throws, the hard-coded default is returned.
     */
    private String getSBUCCAppVersion() {
        String version = "4.0.194";  //Default when this package is not found
        try {
            List<PackageInfo> listData = context.getPackageManager().getInstalledPackages(0);
            for(int i=0;i<listData.size();i++){
                PackageInfo info = listData.get(i);
                WSLog.writeInfoLog(TAG, "Package name ------"+info.packageName+":: Version code ::"+info.versionCode+":: versin Name::"+info.versionName);
                if(info.packageName.equalsIgnoreCase(context.getPackageName())){
                    version = info.versionName;
                }

            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getSBUCCAppVersion --------"+e);
        }
        return version;
    }
}
