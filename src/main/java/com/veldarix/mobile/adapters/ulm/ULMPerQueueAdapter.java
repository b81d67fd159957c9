/*
 * Backs an ExpandableListView with one fixed header, "Individual Queues", whose children come from
 * the map given to updatePerQueueDetails. Group names come from headerList by position and are
 * looked up in the map, so the map's keys must match headerList for the header's children to show.
 * The collapsed state of each header is kept in WSSharePreferences under "WS_GROUP_" plus the
 * header name. Collapsing sets that flag and expanding removes it, and getGroupView reapplies it
 * each time the header is drawn. Each child shows one queue name; tapping the row opens
 * ULMPerQueueActivity and tapping the info icon opens ULMQueueInfoActivity.
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMPerQueueActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMQueueInfoActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ULMPerQueueAdapter extends BaseExpandableListAdapter {

	String 			TAG     	    = ULMPerQueueAdapter.class.getCanonicalName();

	/**
	 * Keeps insertion order. Keys are header names and values are the child rows.
	 */
	private final 	LinkedHashMap<String, ArrayList<ContentValues>> ulmDetailsMap = new LinkedHashMap<>();

    public Context       		 activity 			 = null;
	private LayoutInflater inflater 			 = null;

	public  ImageLoader    		imageLoader 		= null;
	private ExpandableListView	expandableListView	= null;
	private final ArrayList<ContentValues> pendingOperationsList = new ArrayList<>();

	/**
	 * The only header, at group index 0.
	 */
	private final String[] headerList 				= {"Individual Queues"};

	/** Constructor for ULM per queue adapter
	 * @param context
	 * @param fragment
	 * @param expListView
	 */

	public ULMPerQueueAdapter(Context context, Fragment fragment, ExpandableListView expListView)
    {
		// A null context leaves inflater and imageLoader null, so views cannot be inflated later.
		try {
			activity 		= context;
			expandableListView = expListView;

			if (activity != null) {
				inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				imageLoader = new ImageLoader(activity);
			}
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in ULMSLAKPIAdapter :: "+e);
		}
	}

	/**
	 * Replaces the whole map without notifying the list. A null argument makes putAll throw after
	 * clear, which leaves the map empty and logs the error.
	 */
	public void updatePerQueueDetails(LinkedHashMap<String, ArrayList<ContentValues>> summaryList) {
		try {
			ulmDetailsMap.clear();
			ulmDetailsMap.putAll(summaryList);

			pendingOperationsList.clear();
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in [updatePerQueueDetails] : "+e);
		}
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		try {
			String groupName = headerList[groupPosition];
			// True marks the header as collapsed, for example under the key "WS_GROUP_Individual
			// Queues".
			WSSharePreferences.getInstance().setBoolParam("WS_GROUP_"+groupName, true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onGroupCollapsed] Exception :: "+e);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);

		try {
			String groupName = headerList[groupPosition];
			WSSharePreferences.getInstance().removeParam("WS_GROUP_"+groupName);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onGroupExpanded] Exception :: "+e);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount =0;
		// Returns 0 when the header has no entry, rather than dereferencing a missing list.
		if(ulmDetailsMap.containsKey(headerList[groupPosition]))
		{
			childCount =  ulmDetailsMap.get(headerList[groupPosition]).size();
		}
		return childCount;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headerList[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return ulmDetailsMap.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are spaced 1000 apart, so group 0 gives 0 and group 1 gives 1000.
		return groupPosition * 1000L;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
    }

	//
	// Creates the header view of a group; the collapsed state is restored
	// from the saved preferences.
	//
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ulm_groupview, parent, false);
			}

			TextView       group_tv = convertView.findViewById(R.id.txt_group);
			TextView       txt_child_count = convertView.findViewById(R.id.txt_child_count);
			ImageView 	   groupExpCol_iv = convertView.findViewById(R.id.groupexpcol);

			String groupName = headerList[groupPosition];

			group_tv.setText(groupName);

			if (isExpanded) {
				groupExpCol_iv.setImageResource(R.drawable.collapse);
			} else {
				groupExpCol_iv.setImageResource(R.drawable.expand);
			}

			//Update Child List size
			int childSize = ulmDetailsMap.get(groupName).size();
			txt_child_count.setText("" + childSize);

			// Re-reads the stored flag on every header draw and forces the list to match it.
			boolean isCollapsed = WSSharePreferences.getInstance().getBoolParam("WS_GROUP_"+groupName);
			if (isCollapsed == true) {
				expandableListView.collapseGroup(groupPosition);
			} else {
				expandableListView.expandGroup(groupPosition);
			}

		}catch (Exception e) {
			Log.e(TAG,"Exception in newGroupView : "+e);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a new view on every call without reusing convertView. It returns null if the
		// header name matches no case or an exception occurs.
		View convertChild =null;
		try {
			String groupName 	  = headerList[groupPosition];
			ContentValues  values = ulmDetailsMap.get(groupName).get(childPosition);

			/**
			 * Populate child queue data
			 */
			switch (groupName) {
				case "Individual Queues" :
					convertChild = inflater.inflate(R.layout.ulm_summary_item, parent, false);
					showQueues(convertChild, values);
					break;
			}

		}catch (Exception e)
		{
			Log.e(TAG,"Exception in newChildView : "+e);
		}
		return convertChild;
	}
	//
	// A child view cannot be selected, return false.
	//
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private void showQueues(View convertView, ContentValues values)
	{
		try {
			// The queue's tname is shown as its label and passed as "origin" to the per-queue
			// screen and as "queue_name" to the info screen.
			final String groupName = values.getAsString("tname");

			((TextView) convertView.findViewById(R.id.tv_queue_or_group)).setText(groupName);
			ImageView iv_info = convertView.findViewById(R.id.iv_info);

			convertView.setOnClickListener(v ->
				{
					Intent intent = new Intent(activity, ULMPerQueueActivity.class);
					intent.putExtra("origin", groupName);
					activity.startActivity(intent);
				}
			);

			iv_info.setOnClickListener(v ->
				{
				Intent intent = new Intent(activity, ULMQueueInfoActivity.class);
				intent.putExtra("queue_name", groupName);
				activity.startActivity(intent);
			});
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"[showQueues] Exception  :: "+e);
		}
	}
}
