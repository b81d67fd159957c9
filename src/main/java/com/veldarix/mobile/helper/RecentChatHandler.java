package com.veldarix.mobile.helper;

import android.content.ContentValues;

import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSLog;

import java.util.LinkedHashMap;

/**
 * Holds the recents list shown on the Recents tab. UCCDBHandler fills recentChats_linkMap (keyed
 * by chat id, in list order) and unReadCount when it loads the recents from the database; the
 * adapters read copies of the map.
 */
public class RecentChatHandler
{
	private static final String TAG = RecentChatHandler.class.getCanonicalName();

	/** recent_type of the footer row that shows the "load more" progress. */
	private static final int RECENT_TYPE_LOAD_MORE = 1000;

	private static RecentChatHandler recentChatHandler;

	public LinkedHashMap<String, ContentValues> recentChats_linkMap = new LinkedHashMap<String, ContentValues>();
	/** Rows to load (page size 40); 0 means the first page. */
	public int iLoadedCount = 0;
	/** Sum of the unread counts of the recent chats, or -1 when not known. */
	public int unReadCount = -1;

	private ContentValues loadMoreRecentsObj;

	private RecentChatHandler() {
	}

	public static synchronized RecentChatHandler getInstance() {
		if (recentChatHandler == null) {
			recentChatHandler = new RecentChatHandler();
		}
		return recentChatHandler;
	}

	public static synchronized void destroy() {
		recentChatHandler = null;
	}

	/**
	 * Reloads the recents from the database with the current filter and page size, then tells the
	 * screens to redraw them.
	 */
	public void loadRecents() {
		try {
			UCCDBHandler.getInstance().loadRecentNotifications();
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadRecents] Exception : " + e);
		}
	}

	/**
	 * Loads the faxes of one fax group into CommunicationsHandler and tells the fax screen they
	 * are ready.
	 */
	public void loadFaxList(String strGroupCode) {
		try {
			UCCDBHandler.getInstance().loadFaxList(strGroupCode);
			WSNotification.getInstance().sendNotification("notification_update_faxlist_reload_completed", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadFaxList] Exception : " + e);
		}
	}

	/**
	 * Unread messages over all recent chats, for the Recents tab badge.
	 */
	public int getBadgeCount() {
		try {
			if (unReadCount >= 0) {
				return unReadCount;
			}
			int iCount = 0;
			LinkedHashMap<String, ContentValues> map = new LinkedHashMap<String, ContentValues>(recentChats_linkMap);
			for (ContentValues cVal : map.values()) {
				iCount += getUnreadCount(cVal);
			}
			return iCount;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getBadgeCount] Exception : " + e);
		}
		return 0;
	}

	/**
	 * Unread messages of one chat, found by its chat id or stream id; 0 when it is not in the
	 * recents.
	 */
	public int getUnReadMessagesCount(String strId) {
		try {
			if (strId == null) {
				return 0;
			}
			LinkedHashMap<String, ContentValues> map = new LinkedHashMap<String, ContentValues>(recentChats_linkMap);
			ContentValues cVal = map.get(strId);
			if (cVal != null) {
				return getUnreadCount(cVal);
			}
			for (ContentValues value : map.values()) {
				if (value != null && strId.equalsIgnoreCase(value.getAsString("sid"))) {
					return getUnreadCount(value);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getUnReadMessagesCount] Exception : " + e);
		}
		return 0;
	}

	/**
	 * The footer row shown while more recents are loaded.
	 */
	public ContentValues getLoadMoreRecentsObj() {
		if (loadMoreRecentsObj == null) {
			setLoadMoreRecentsObj();
		}
		return loadMoreRecentsObj;
	}

	public void setLoadMoreRecentsObj() {
		ContentValues cVal = new ContentValues();
		cVal.put("recent_type", RECENT_TYPE_LOAD_MORE);
		loadMoreRecentsObj = cVal;
	}

	private int getUnreadCount(ContentValues cVal) {
		try {
			if (cVal == null || !cVal.containsKey("unreadcount")) {
				return 0;
			}
			String strCount = cVal.getAsString("unreadcount");
			if (strCount == null || strCount.trim().isEmpty()) {
				return 0;
			}
			return Integer.parseInt(strCount.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
