/*
 * Answers supervisor menu checks from privilege rows that ULMHandler provides: whether call push,
 * call pull and recording are enabled, and which supervisor mode strings apply. Each check catches
 * and logs its own exceptions and returns a fallback of false, "0:0:0:0" or null. The single
 * shared instance is built on the first getInstance call.
 */
package com.veldarix.mobile.helper.ulm;

import android.content.ContentValues;

import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ULMMenuHelper {
	/**
	 * Static instance shared by all callers. The destroy instance method sets it back to null.
	 */
	static ULMMenuHelper ulmMenuHelper = null;
	String TAG = ULMMenuHelper.class.getCanonicalName();

	public static ULMMenuHelper getInstance() {
		try {
			if (ulmMenuHelper == null) {
				ulmMenuHelper = new ULMMenuHelper();
			}
		} catch (Exception e) {
			WSLog.writeErrLog("ULMMenuHelper", "Exception in getInstance :: "
					+ e);
		}
		return ulmMenuHelper;
	}

	public void destroy() {
		ulmMenuHelper = null;
	}

	/**
	 * The value is read only when the callpush entry is present. Any nonzero integer counts as
	 * granted. A missing row, a missing value or an exception leaves callpush at 0, so the result
	 * is false.
	 */
	public boolean isCallPushPrivExist(String agentNameForURIComposing) {
		boolean ret = false;
		int callpush = 0;
		try {
			ContentValues privileges = ULMHandler.getInstance()
					.getACDSupervisorPrivilegeValues(agentNameForURIComposing);
			if (privileges != null
					&& privileges.getAsString("callpush") != null) {
				callpush = privileges
						.getAsInteger("callpush");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isCallPushPrivExist] Exception :: " + e);
		}
		if (callpush != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Works like isCallPushPrivExist, but reads the "status" value returned by getCallPullPrivs.
	 */
	public boolean isCallPullPrivExist(String agentNameForURIComposing) {
		int status = 0;
		boolean ret = false;
		try {
			ContentValues privileges = ULMHandler.getInstance()
					.getCallPullPrivs(agentNameForURIComposing);
			if (privileges != null
					&& privileges
							.getAsString("status") != null) {
				status = privileges
						.getAsInteger("status");

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isCallPullPrivExist] Exception :: " + e);
		}
		if (status != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * The fourth colon-separated field of supervisormodes decides the result: "1:0:0:1" gives true
	 * and "1:1:1:0" gives false. A string with fewer than four fields throws, and the exception is
	 * caught, so the result is false.
	 */
	public boolean isRecordingAddonExist(String agentNameForURIComposing) {
		boolean ret = false;
		try {
			ContentValues privileges = ULMHandler.getInstance()
					.getACDSupervisorPrivilegeValues(agentNameForURIComposing);
			String[] Modes = null;
			if (privileges != null
					&& privileges
							.getAsString("supervisormodes") != null) {
				Modes = privileges.getAsString(
						"supervisormodes").split(":");
			}
			if (Modes != null) {
				if (Integer.parseInt(Modes[3]) == 1) {
					ret = true;
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isRecordingAddonExist] Exception :: " + e);

		}
		return ret;
	}

	/**
	 * A null or empty acdname falls back to tname. Any exception stops the loop and returns the
	 * sum built so far.
	 */
	public String getNonACDSupervisorModes(String acdname, String tname) {
		String res = "0:0:0:0";
		try {
			if (acdname == null || acdname.isEmpty()) {
				acdname = tname;
			}

			/*
			 * Modes are four colon-separated counters; the fourth one is the
			 * recording mode. Matching rows are summed field by field.
			 */
			ArrayList<ContentValues> values = ULMHandler.getInstance()
					.getNonACDSupervisorPrivilege();
			for (ContentValues val : values) {
				String dbacdname = val
						.getAsString("acdname");
				String dbnonacdname = val
						.getAsString("nonacdname");
				String dbacdtname = val
						.getAsString("acdtname");
				String dbnonacdtname = val
						.getAsString("nonacdtname");
				boolean isACDT = false;
				boolean isACD = false;
				boolean isNonACDT = false;
				boolean isNonACD = false;
				// A row matches if any of its four name columns equals acdname, ignoring letter
				// case.
				if (dbacdtname != null && !dbacdtname.isEmpty()
						&& dbacdtname.equalsIgnoreCase(acdname)) {
					isACDT = true;
				}
				if (dbacdname != null && !dbacdname.isEmpty()
						&& dbacdname.equalsIgnoreCase(acdname)) {
					isACD = true;
				}
				if (dbnonacdtname != null && !dbnonacdtname.isEmpty()
						&& dbnonacdtname.equalsIgnoreCase(acdname)) {
					isNonACDT = true;
				}
				if (dbnonacdname != null && !dbnonacdname.isEmpty()
						&& dbnonacdname.equalsIgnoreCase(acdname)) {
					isNonACD = true;
				}
				// When a row matches on an ACD column, only acdmodes are added and that row's
				// nonacdmodes are ignored. Mode strings without a colon skip the row.
				if (isACDT || isACD) {
					String acdModes = val
							.getAsString("acdmodes");
					String[] ModeSplit = null;
					if (acdModes != null && acdModes.contains(":")) {
						ModeSplit = acdModes.split(":");
					} else {
						continue;
					}
					String[] resSplit = res.split(":");
					if (ModeSplit != null) {
						int a = Integer.parseInt(ModeSplit[0])
								+ Integer.parseInt(resSplit[0]);
						int i = Integer.parseInt(ModeSplit[1])
								+ Integer.parseInt(resSplit[1]);
						int c = Integer.parseInt(ModeSplit[2])
								+ Integer.parseInt(resSplit[2]);
						int r = Integer.parseInt(ModeSplit[3])
								+ Integer.parseInt(resSplit[3]);
						// For example, matching rows "1:0:1:0" and "0:1:1:1" give "1:1:2:1".
						res = a + ":" + i + ":" + c + ":" + r;
					}
				} else {
					if (isNonACDT || isNonACD) {
						String nonAcdModes = val
								.getAsString("nonacdmodes");
						String[] ModeSplit = null;
						if (nonAcdModes != null && nonAcdModes.contains(":")) {
							ModeSplit = nonAcdModes.split(":");
						} else {
							continue;
						}
						String[] resSplit = res.split(":");
						if (ModeSplit != null) {
							int a = Integer.parseInt(ModeSplit[0])
									+ Integer.parseInt(resSplit[0]);
							int i = Integer.parseInt(ModeSplit[1])
									+ Integer.parseInt(resSplit[1]);
							int c = Integer.parseInt(ModeSplit[2])
									+ Integer.parseInt(resSplit[2]);
							int r = Integer.parseInt(ModeSplit[3])
									+ Integer.parseInt(resSplit[3]);
							res = a + ":" + i + ":" + c + ":" + r;
						}
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,
					"[getNonACDSupervisorModes] Exception :: " + e);
		}
		return res;
	}

	/**
	 * A null or empty name falls back to the logged-in user. The first row whose group name or
	 * agentname matches, ignoring letter case, supplies supervisormodes. If no row matches, null
	 * is returned.
	 */
	public String getACDSupervisorModes(String agentNameForURIComposing,
			String tname) {
		String acdMode = null;
		try {
			if (agentNameForURIComposing == null
					|| agentNameForURIComposing.isEmpty()) {
				agentNameForURIComposing = ContactsHandler.getInstance()
						.getLoggedInUser();
			}
			ContentValues val = null;
			ArrayList<ContentValues> values = ULMHandler.getInstance()
					.getAcdSupervisorPrivilege();
			Iterator<ContentValues> itr = values.iterator();
			while (itr.hasNext()) {
				val = itr.next();
				String dbteamname = val
						.getAsString(ULMConstants.WS_ULM_GROUPNAME_KEY);
				String dbagentname = val
						.getAsString("agentname");

				// The group name must be non-empty to match, but the agentname only needs to be
				// non-null.
				if ((dbteamname != null && !dbteamname.isEmpty() && dbteamname
						.equalsIgnoreCase(agentNameForURIComposing))
						|| (dbagentname != null && dbagentname
								.equalsIgnoreCase(agentNameForURIComposing))) {
					acdMode = val
							.getAsString("supervisormodes");
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getACDSupervisorModes] Exception :: " + e);
		}
		return acdMode;
	}

}
