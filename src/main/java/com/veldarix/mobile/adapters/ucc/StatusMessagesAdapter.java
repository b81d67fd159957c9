/*
 * Lists the user's status messages, each with an icon, marks the one now in use and lets the user
 * choose or long-press a message. Rows are copied from BuddyStatusHandler's statusMessagesList.
 * The highlight text starts as the logged-in user's status from ContactsHandler and is replaced by
 * onItemClick. A click on a row goes through StatusViewHolder to onItemClick, which broadcasts the
 * choice through WSNotification and redraws the list. A long click goes to onItemLongClick, which
 * asks the owning StatusMessagesActivity for its options menu from index 7 on.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.StatusMessagesActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class StatusMessagesAdapter extends RecyclerView.Adapter<StatusMessagesAdapter.StatusViewHolder> {
	
	private String TAG = StatusMessagesAdapter.class.getCanonicalName();
	private StatusMessagesActivity context = null;
	private ArrayList<ContentValues> statusMsgs_aList = new ArrayList<>();

	/**
	 * Text compared with each row's "msg" to choose the highlighted row.
	 */
	private String strCurrentStatus_Highlight = "";
	
	public StatusMessagesAdapter(Context context) {
		try {
			this.strCurrentStatus_Highlight = ContactsHandler.getInstance().getLoggedInUserStatus();
			// Any context that is not a StatusMessagesActivity throws ClassCastException here. The
			// exception is logged and context stays null, which onItemLongClick checks for.
			this.context = (StatusMessagesActivity)context;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in StatusMessagesAdapter : " + e);
		}
	}

	//TODO update status Messages List
	public void updateStatusMessagesList() {
		try {
			// Copies the shared list instead of keeping a reference to it, so later changes there
			// show only after the next call; nothing is notified here.
			statusMsgs_aList.clear();
			statusMsgs_aList.addAll(BuddyStatusHandler.getInstance().statusMessagesList);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in StatusMessagesAdapter : " + e);
		}
	}

	@Override
	public StatusMessagesAdapter.StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		StatusViewHolder statusViewHolder = null;
		try {
			View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statusmessageview, parent, false);
			statusViewHolder = new StatusViewHolder(rowView);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder ::  " + e);
		}
		return statusViewHolder;
	}

	@Override
	public void onBindViewHolder(final StatusViewHolder holder, int position) {
		try {
			ContentValues contentValues = statusMsgs_aList.get(position);

			holder.tv_StatusMsg_Cache.setText(contentValues.getAsString("msg"));

			this.setStatusIconToStatusMsg(holder.iv_StatusIcon_Cache, contentValues);

			// True only at position 7, the eighth row, so positions 6 and 8 hide the separator.
			// Index 7 is also where onItemLongClick starts offering options. The else branch
			// resets recycled holders.
			if(position > 6 && position <= 7) {
				holder.rl_CustomStatusSeparator_Cache.setVisibility(View.VISIBLE);
				holder.rl_CustomStatusSeparator_Cache.cancelLongPress();
				holder.rl_CustomStatusSeparator_Cache.setEnabled(false);
			}
			else {
				holder.rl_CustomStatusSeparator_Cache.setVisibility(View.GONE);
			}

			// After the first cut the text holds no "#", so this runs once. A value ending in "#"
			// gives an empty element 1.
			if(strCurrentStatus_Highlight.indexOf("#") != -1) {
				strCurrentStatus_Highlight = strCurrentStatus_Highlight.split("#", -1)[1];
				strCurrentStatus_Highlight = strCurrentStatus_Highlight.replace("+", " ");
			}
			// The match ignores case: a stored "A#Out+To+Lunch" is cut to "Out To Lunch" and
			// highlights a row whose msg is "out to lunch". The else branch clears the selection
			// and colour that a recycled holder may still carry.
			if(strCurrentStatus_Highlight.equalsIgnoreCase(contentValues.getAsString("msg"))) {
				holder.rl_StatusMsgView_Cache.setSelected(true);
				holder.rl_StatusMsgView_Cache.setBackgroundColor(this.context.getColor(R.color.color_highlight));
			}
			else {
				holder.rl_StatusMsgView_Cache.setSelected(false);
				holder.rl_StatusMsgView_Cache.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onBindViewHolder ::  " + e);
		}
	}

	class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		TextView tv_StatusMsg_Cache;
		ImageView iv_StatusIcon_Cache;
		ImageView iv_Status_Delete_Cache;
		RelativeLayout rl_CustomStatusSeparator_Cache;
		LinearLayout rl_StatusMsgView_Cache;

		public StatusViewHolder(View itemView) {
			super(itemView);
			try {
				tv_StatusMsg_Cache = itemView.findViewById(R.id.statusmsgid);
				iv_StatusIcon_Cache = itemView.findViewById(R.id.statusIcon);
				iv_Status_Delete_Cache = itemView.findViewById(R.id.iv_status_delete);
				rl_CustomStatusSeparator_Cache = itemView.findViewById(R.id.customstatusseparator);
				rl_StatusMsgView_Cache = itemView.findViewById(R.id.statusmsgview);

				// Clicks register only on the statusmsgview layout, not on the whole itemView.
				rl_StatusMsgView_Cache.setOnClickListener(this);
				rl_StatusMsgView_Cache.setOnLongClickListener(this);
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[StatusViewHolder] Exception : " + e);
			}
		}

		@Override
		public void onClick(View view) {
			try {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the list is
				// changing; the list lookup in onItemClick then throws, and that exception is
				// logged there.
				int position = getAdapterPosition();
				onItemClick(position);
			}catch (Exception e){
				WSLog.writeErrLog(TAG, "[onClick] Exception : " + e);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			try {
				int position = getAdapterPosition();
				onItemLongClick(position);
				return true; // handled: the finger's lift clicks no more (a click would set the status)
			}catch (Exception e){
				WSLog.writeErrLog(TAG, "[onLongClick] Exception : " + e);
			}
			return false;
		}
	}

	/**
	 * Fixed message names take priority over the type, so a type-1 message named "Busy" gets
	 * busy_ab. Otherwise "type" decides: a missing type counts as 0 and gets available_ab, 1 gets
	 * busy_ab, and any other number sets nothing, so the icon keeps its earlier background. A
	 * non-numeric type or a null msg throws, and the exception is logged with no icon set.
	 */
	public void setStatusIconToStatusMsg(ImageView statusIcon_Cache, ContentValues contentValues) {
		try {
			int iStatusType = 0;

			if(contentValues.getAsString("type") != null) {
				iStatusType = Integer.parseInt(contentValues.getAsString("type"));
			}

			String strStatusMsg = contentValues.getAsString("msg");

			if (strStatusMsg.equalsIgnoreCase("On Mobile")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.available_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Appear Offline")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.offline_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Offline")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.offline_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Busy")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Be Right Back")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Not At My Desk")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Out To Lunch")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			} else if (strStatusMsg.equalsIgnoreCase("Stepped Out")) {
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			} else if (iStatusType == 0) {//default statuses
				statusIcon_Cache.setBackgroundResource(R.drawable.available_ab);
			} else if (iStatusType == 1) {//custom statuses
				statusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setStatusIconToStatusMsg ::  " + e);
		}
	}

	/**
	 * Sends the chosen row in a one-item list as "notification_set_status_message", then makes its
	 * msg the highlight. notifyDataSetChanged rebinds every row, so the old highlight clears and
	 * the new one is drawn.
	 */
	public void onItemClick(int position) {
		try {
			ContentValues contentValues = statusMsgs_aList.get(position);

			ArrayList<ContentValues> statusdata = new ArrayList<>();
			statusdata.add(contentValues);
			WSNotification.getInstance().sendNotification("notification_set_status_message", "Selected Status Message", statusdata);

			strCurrentStatus_Highlight = contentValues.getAsString("msg");

			this.notifyDataSetChanged();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onItemClick ::  " + e);
		}
	}

	/**
	 * Positions 0 to 6 never open the menu; from 7 on, showOptionsMenu receives the adapter
	 * position.
	 */
	public void onItemLongClick(int position) {
		try {
			if (position > 6) {
				if (this.context != null) {
					context.showOptionsMenu(position);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onItemLongClick ::  " + e);
		}
	}

	@Override
	public int getItemCount() {
		return statusMsgs_aList.size();
	}
}
