/*
 * Records agent queue log-in, log-off, wrap-up, recording-mode and ACD status changes by turning
 * call arguments into SQL from WorldsmartQueriesList templates and running them through
 * UCCDBOperations. Each public entry point checks for an all-queue request, either the queue name
 * "none" or a flag value of 2. It then works on one queue, or on every queue that getULMQueues
 * returns for a name. Each outcome is passed to StreamHandler.setDataBaseInsertStatus under the
 * caller's statusKey. Exceptions are logged through WSLog and never reach the caller.
 */
package com.veldarix.mobile.helper.ulm;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;

public class ULMDBHandler {
	/**
	 * Shared instance, created on the first getInstance call; destroy clears it so the next call
	 * builds a new one.
	 */
	static ULMDBHandler ulmDBHandlerObj = null;
	String TAG = ULMDBHandler.class.getCanonicalName();

	public static ULMDBHandler getInstance() {
		if (ulmDBHandlerObj == null) {
			ulmDBHandlerObj = new ULMDBHandler();
		}
		return ulmDBHandlerObj;
	}

	public static void destroy() {
		ulmDBHandlerObj = null;
	}

	/**
	 * A qname of "none", in any letter case, selects the all-queue path. Any other value, null
	 * included, is treated as a single queue name.
	 */
	public void addLogInAgent(String agentname, String qname, String aLoginType,
			String xtn, String deviceId, String ipaddr, String phno,
			String createdBy, String department, String branch,
			String modifiers, String statusKey) {
		try {
			if (qname != null && qname.equalsIgnoreCase("none")) {
				processAllQueueLogIn(agentname, qname, aLoginType, xtn,
						deviceId, ipaddr, phno, createdBy, department, branch,
						modifiers, statusKey);
			} else {
				processPerQueueLogIn(agentname, qname, aLoginType, xtn,
						deviceId, ipaddr, phno, createdBy, department, branch,
						modifiers, statusKey);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in addLogInAgent");
		}
	}

	private void processPerQueueLogIn(String agentname, String qname,
			String aLoginType, String xtn, String deviceId, String ipaddr,
			String phno, String createdBy, String department, String branch,
			String modifiers, String statusKey) {
		try {
			ArrayList<String> querylist = new ArrayList<String>();
			// The order of this array must match the placeholders in the insert template that
			// WSUtil.doFormat fills. aLoginType fills two slots, and the + "" turns a null into
			// the text "null".
			String[] values = { createdBy, phno, xtn, ipaddr, department,
					aLoginType + "", deviceId, branch, aLoginType + "", qname,
					agentname };
			String query = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_ALL_QUEUES_INSERT;
			query = WSUtil.doFormat(query, values);
			querylist.add(query);
			// The delete for the same agent and queue is added after the insert, so both run
			// together in one executeQueries call and report a single status.
			String[] deleteValues = { agentname, qname };
			query = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENT_PER_QUEUE_DELETE;
			query = WSUtil.doFormat(query, deleteValues);
			querylist.add(query);

			boolean status = UCCDBOperations.getInstance().executeQueries(
					querylist);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in processPerQueueLogIn");
		}
	}

	private void processAllQueueLogIn(String agentname, String qname,
			String aLoginType, String xtn, String deviceId, String ipaddr,
			String phno, String createdBy, String department, String branch,
			String modifiers, String statusKey) {
		try {
			ArrayList<String> querylist = new ArrayList<String>();
			// The queues come from rows matched on agentname through the "tname" lookup. If the
			// list is empty, no insert runs and only the delete below reports a status.
			ArrayList<String> qlist = UCCDBOperations
					.getInstance()
					.getULMQueues(
							WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_OF_AGENTS_ELECT,
							"tname", agentname);
			// Each queue's insert runs on its own, and its status is reported at once, so
			// statusKey can receive several updates. The last one it gets comes from the delete
			// batch.
			for (String q : qlist) {
				String[] insertValues = { createdBy, phno, xtn, ipaddr, department,
						aLoginType + "", deviceId, branch, aLoginType + "", q,
						agentname };
				String query = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_ALL_QUEUES_INSERT;
				query = WSUtil.doFormat(query, insertValues);
				boolean status = UCCDBOperations.getInstance().executeQuery(
						query, null);
				StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
						status);
			}
			// Here querylist holds only this one delete, which is keyed on agentname alone and so
			// covers every queue.
			String[] values = { agentname };
			String query = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENT_ALL_QUEUES_DELETE;
			query = WSUtil.doFormat(query, values);
			querylist.add(query);
			boolean status = UCCDBOperations.getInstance().executeQueries(
					querylist);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processAllQueueLogIn] Exception : " + e);
		}
	}

	/**
	 * The queue is chosen the same way as in addLogInAgent: "none" means all queues, anything else
	 * names one queue.
	 */
	public void addUlmLogOffAgents(String qname, String agentname,
			String statusKey) {
		try {
			if (qname != null && qname.equalsIgnoreCase("none")) {
				processAllQueueLogOut(qname, agentname, statusKey);
			} else {
				processPerQueueLogOut(qname, agentname, statusKey);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in addUlmLogOffAgents");
		}
	}

	private void processPerQueueLogOut(String qname, String agentname,
			String statusKey) {
		try {
			ArrayList<String> querylist = new ArrayList<String>();

			// The log-off row insert and the removal of the matching logged-in row run together in
			// one batch.
			String[] values = { agentname, qname };
			String query = WorldsmartQueriesList.QUERY_ULM_LOGOFFAGENTS_INSERT;
			query = WSUtil.doFormat(query, values);
			querylist.add(query);
			String[] deleteValues = { agentname, qname };
			query = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENT_DELETE_PER_QUEUE;
			query = WSUtil.doFormat(query, deleteValues);
			querylist.add(query);

			boolean status = UCCDBOperations.getInstance().executeQueries(
					querylist);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in addUlmLogOffAgents");
		}
	}

	private void processAllQueueLogOut(String qname, String agentname,
			String statusKey) {
		try {
			ArrayList<String> querylist = new ArrayList<String>();
			ArrayList<String> qlist = UCCDBOperations
					.getInstance()
					.getULMQueues(
							WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_OF_AGENTS_ELECT,
							"tname", agentname);
			// A log-off row is inserted for each queue found and its status is reported right
			// away. The delete after the loop then clears all logged-in rows for the agent.
			for (String q : qlist) {
				String[] insertValues = { agentname, q };
				String query = WorldsmartQueriesList.QUERY_ULM_LOGOFFAGENTS_INSERT;
				query = WSUtil.doFormat(query, insertValues);
				boolean status = UCCDBOperations.getInstance().executeQuery(
						query, null);
				StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
						status);
			}
			String[] values = { agentname };
			String query = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENT_DELETE;
			query = WSUtil.doFormat(query, values);
			querylist.add(query);
			boolean status = UCCDBOperations.getInstance().executeQueries(
					querylist);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in addUlmLogOffAgents");
		}
	}

	/**
	 * A wrapuptime of "0" stores 0. Any other value is taken as seconds from now: at a current
	 * epoch time of 1000 s, "30" gives 1030. A null or non-numeric wrapuptime throws before any
	 * query runs, and the exception is caught and logged, so statusKey gets no update.
	 */
	public void updateAgentWrapupTime(String agentname, String qname,
			String wrapuptime, String statusKey, int flag, String reason,
			long minidletime) {
		try {
			String query = null;
			long timeinticks = 0;
			if (wrapuptime.equalsIgnoreCase("0")) {
				timeinticks = 0;
			} else {
				long currTime = System.currentTimeMillis() / 1000;
				timeinticks = currTime + Long.parseLong(wrapuptime);
			}
			boolean status = false;
			// Flag 2 uses the all-queue templates, which are keyed by qname only. Every other flag
			// value uses the per-queue templates, which also take agentname. In both paths a
			// non-null reason wins over minidletime, and a minidletime of -1 means that no reset
			// of the minimum idle time is asked for.
			if (flag == 2) {
				if (reason != null) {
					String[] values = {
							timeinticks + "",
							reason.trim(),
							wrapuptime,
							qname
							};
					query = WorldsmartQueriesList.QUERY_ULM_UPDATE_ALL_QUEUE_WRAP_UP_AND_TIME;
					query = WSUtil.doFormat(query, values);
					status = UCCDBOperations.getInstance().executeQuery(query,
							null);
				} else if (minidletime != -1) {
					String[] values = {
							timeinticks+ "",
							minidletime+ "",
							qname
							};
					query = WorldsmartQueriesList.QUERY_ULM_UPDATE_ALL_QUEUE_RESET_MINIMUM_IDLE_TIME;
					query = WSUtil.doFormat(query, values);
					status = UCCDBOperations.getInstance().executeQuery(query,
							null);
				} else {
					// The queue lookup is called with qname as its match value. status keeps only
					// the last update's result, and it stays false when the list is empty.
					ArrayList<String> qlist = UCCDBOperations
							.getInstance()
							.getULMQueues(
									WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_OF_AGENTS_ELECT,
									"tname", qname);
					for (String q : qlist) {
						String[] values = { timeinticks + "", qname, q };
						query = WorldsmartQueriesList.QUERY_ULM_UPDATE_ONLY_WRAP_UP_TIME;
						query = WSUtil.doFormat(query, values);
						status = UCCDBOperations.getInstance().executeQuery(
								query, null);
					}
				}
				WSLog.writeInfoLog(TAG,
						"[updateAgentWrapupTime] AllQueue flag exists! WrapUp = ");
			} else {
				if (reason != null) {
					String[] values = { timeinticks + "", reason.trim(),
							wrapuptime, qname, agentname };
					query = WorldsmartQueriesList.QUERY_ULM_UPDATE_PER_QUEUE_WRAP_UP_AND_TIME;
					query = WSUtil.doFormat(query, values);
				} else if (minidletime != -1) {
					String[] values = { timeinticks + "", minidletime + "",
							qname, agentname };
					query = WorldsmartQueriesList.QUERY_ULM_UPDATE_PER_QUEUE_RESET_MINIMUM_IDLE_TIME;
					query = WSUtil.doFormat(query, values);
				} else {
					String[] values = { timeinticks + "", qname, agentname };
					query = WorldsmartQueriesList.QUERY_ULM_UPDATE_ONLY_WRAP_UP_TIME;
					query = WSUtil.doFormat(query, values);
				}
				// In the per-queue path exactly one of the three queries was built above, so one
				// executeQuery call is enough.
				status = UCCDBOperations.getInstance().executeQuery(query,
						null);
				WSLog.writeInfoLog(TAG,
						"[updateAgentWrapupTime] PerQueue flag exists! WrapUp = ");
			}
			// Exactly one status report is made per call, unlike the all-queue log-in and log-off
			// paths.
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateAgentWrapupTime] Exception :: " + e);
		}
	}

	public void updateRecordingMode(String agentname, String qname,
			String serverResponse, String statusKey) {
		try {
			// The template is not run through WSUtil.doFormat. The values array is passed to
			// executeQuery as its second argument instead.
			String query = WorldsmartQueriesList.QUERY_ULM_REC_MODE_UPDATE;
			String[] values = { serverResponse, agentname, qname };
			boolean status = UCCDBOperations.getInstance().executeQuery(query,
					values);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateAgentWrapupTime] Exception :: " + e);
		}
	}

	public void processACDAgentStatusPerQ(String agentname, String qname,
			String responsestatus, String responseReasonStatus, String statusKey) {
		try {
			// Status, reason, agent and queue must stay in this order to fill the template's
			// placeholders.
			String[] values = { responsestatus, responseReasonStatus, agentname,
					qname };
			String query = WorldsmartQueriesList.QUERY_ULM_ACD_AGENT_STATUS_UPDATE;
			query = WSUtil.doFormat(query, values);
			boolean status = UCCDBOperations.getInstance().executeQuery(query,
					null);
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
					status);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processACDAgentStatusPerQ] Exceptioin "
					+ e);
		}
	}

	public void processACDAgentStatusAllQ(String aname, String responsestatus,
			String responseReasonStatus, String statusKey) {
		try {
			ArrayList<String> qlist = UCCDBOperations
					.getInstance()
					.getULMQueues(
							WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_OF_AGENTS_ELECT,
							"tname", aname);
			// The same update is repeated for each queue of the agent, with a status report after
			// each one. An empty list means statusKey gets no report at all.
			for (String q : qlist) {
				String[] values = { responsestatus, responseReasonStatus,
						aname, q };
				String query = WorldsmartQueriesList.QUERY_ULM_ACD_AGENT_STATUS_UPDATE;
				query = WSUtil.doFormat(query, values);
				boolean status = UCCDBOperations.getInstance().executeQuery(
						query, null);
				StreamHandler.getInstance().setDataBaseInsertStatus(statusKey,
						status);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processACDAgentStatusAllQ] Exceptioin : "
					+ e);
		}
	}

}
