/*
 * Shows one row per key of the rec details held by ULMHandler, laid out as either a "Random" or a
 * "Static" row depending on the type passed to updateList. updateList must run before binding: it
 * rebuilds the key list from the handler's live object, then parses a separate copy into
 * jsonRecDetails, and that copy backs every row. Tapping a field stores the row's JSONObject as
 * the edit object and posts a notification that asks for a popup or date picker. Tapping a switch
 * goes through processToEnableCheckBox, which flips "checked" on the row and on any editList entry
 * for that group, then posts a validation notification.
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ULMRecAdapter extends RecyclerView.Adapter<ULMRecAdapter.DataViewHolder> {
	
	String TAG = ULMRecAdapter.class.getCanonicalName();
	
	private Context context;
	/**
	 * Copy of the rec details, keyed by queue name; its key count is what getItemCount reports.
	 */
	private JSONObject jsonRecDetails = new JSONObject();
	/**
	 * Keys in the iteration order of the handler's rec details; an adapter position is an index
	 * into this list.
	 */
	private ArrayList<String> queueList = new ArrayList<>();
	/**
	 * Compared case-insensitively against "Random" and "Static"; any other value leaves both row
	 * sections hidden.
	 */
	private String strRecType = "";
	/**
	 * Row last touched by a field or switch click; getEditObj returns this same reference, so
	 * changes made through it land in the row inside jsonRecDetails.
	 */
	private JSONObject jsonEdit = new JSONObject();
	/**
	 * Edits keyed by group name; processToEnableCheckBox looks entries up by the row's GroupName,
	 * and a put on an existing key replaces the earlier entry.
	 */
	private HashMap<String, JSONObject> editList = new HashMap<>();
	
	public ULMRecAdapter(Context context) {
		try{
			this.context = context;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ULMRecAdapter :: " + e);
		}
	}
	
	public void setEditObj(JSONObject jsonObj) {
		try{
			this.jsonEdit = jsonObj;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[setEditObj] Exception :: " + e);
		}
	}
	
	public JSONObject getEditObj() {
		return this.jsonEdit;
	}
	
	public void setEditList(String strQueueName, JSONObject jsonObj) {
		try{
			this.editList.put(strQueueName, jsonObj);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[setEditList] Exception :: " + e);
		}
	}
	
	public HashMap<String, JSONObject> getEditList() {
		return this.editList;
	}
	
	/**
	 * The type is set first, then the keys are rebuilt, then the copy is taken; no notify call is
	 * made here, so the caller has to refresh the view.
	 */
	public void updateList(String strRecType) {
		try{
			this.strRecType = strRecType;
			getQueueNames();
			// Round-tripping through toString yields a new object, so the "recordingstatus" and
			// "checked" writes made while binding do not reach the handler's object.
			jsonRecDetails = new JSONObject(ULMHandler.getInstance().getRecDetails().toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
		}
	}
	
	private void getQueueNames() {
		try{
			// Clearing first keeps repeated updateList calls from appending duplicate keys.
			queueList.clear();
			JSONObject recDetails = ULMHandler.getInstance().getRecDetails();
			Iterator<String> keys = recDetails.keys();
			while (keys.hasNext())
				queueList.add(keys.next());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getQueueNames] Exception :: " + e);
		}
	}
	
	/**
	 * Each holder carries both the static and random layouts; binding hides both and then shows
	 * only the one for strRecType.
	 */
	public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		LinearLayout ll_static_rec;
		TextView tv_groupname_static;
		EditText tv_start_time, tv_end_time;
		CustomSwitch switch_static_enable_disable;
		
		LinearLayout ll_random_rec;
		RelativeLayout rl_record, rl_out_of_calls;
		TextView tv_groupname_random, tv_record, tv_out_of_calls;
		CustomSwitch switch_random_enable_disable;
		
		public DataViewHolder(View convertView) {
			super(convertView);
			try{
				/* static rec */
				ll_static_rec = convertView.findViewById(R.id.ll_static_rec);
				tv_groupname_static = convertView.findViewById(R.id.tv_groupname_static);
				tv_start_time = convertView.findViewById(R.id.tv_start_time);
				tv_end_time = convertView.findViewById(R.id.tv_end_time);
				switch_static_enable_disable = convertView.findViewById(R.id.switch_static_enable_disable);
				
				/* random rec */
				ll_random_rec = convertView.findViewById(R.id.ll_random_rec);
				rl_record = convertView.findViewById(R.id.rl_record);
				rl_out_of_calls = convertView.findViewById(R.id.rl_out_of_calls);
				tv_groupname_random = convertView.findViewById(R.id.tv_groupname_random);
				tv_record = convertView.findViewById(R.id.tv_record);
				tv_out_of_calls = convertView.findViewById(R.id.tv_out_of_calls);
				switch_random_enable_disable = convertView.findViewById(R.id.switch_random_enable_disable);
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in DataViewHolder : " + e);
			}
		}
		
		@Override
		public void onClick(View v) {
		
		}
	}
	
	@Override
	public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null if inflation throws, and null is what gets returned.
		DataViewHolder dataHolder = null;
		
		try{
			View convertView = LayoutInflater.from(context).inflate(R.layout.rec_opt_view, parent, false);
			dataHolder = new DataViewHolder(convertView);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
		}
		
		return dataHolder;
	}
	
	@Override
	public void onBindViewHolder(DataViewHolder holder, final int position) {
		try{
			// If the key is missing from the copy, getJSONObject throws; the exception is logged
			// and the row keeps whatever it showed before.
			final String strQueueName = queueList.get(position);
			final JSONObject jsonObject = jsonRecDetails.getJSONObject(strQueueName);
			WSLog.writeInfoLog(TAG, "jsonObject ::: " + jsonObject + " : " + strRecType);
			
			// Holders are recycled, so both sections are hidden before one is shown again.
			holder.ll_random_rec.setVisibility(View.GONE);
			holder.ll_static_rec.setVisibility(View.GONE);
			
			if (strRecType.equalsIgnoreCase("Random"))
				bindRandomRec(holder, jsonObject);
			
			if (strRecType.equalsIgnoreCase("Static"))
				bindStaticRec(holder, jsonObject);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
		}
	}
	
	private void bindRandomRec(DataViewHolder holder, final JSONObject jsonObject) {
		try{
			final String strGroupName = jsonObject.getString("GroupName");
			holder.ll_random_rec.setVisibility(View.VISIBLE);
			holder.tv_groupname_random.setText("GroupName : " + strGroupName);
			holder.tv_record.setText(jsonObject.getString("recCalls"));
			holder.tv_out_of_calls.setText(jsonObject.getString("outofCalls"));
			holder.switch_random_enable_disable.setChecked(false);
			// getBoolean throws if "checked" is absent, which aborts the rest of this method: the
			// switch stays off and no listeners are attached.
			holder.switch_random_enable_disable.setChecked(jsonObject.getBoolean("checked"));
			
			holder.rl_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditObj(jsonObject);
					// The first element is "<label>@<JSON key>", pairing the display label with
					// the field being edited ("recCalls" here, "outofCalls" below), followed by
					// the group name.
					WSNotification.getInstance().sendNotification("notification_ulm_rec_popup", "", new String[]{context.getString(R.string.ulm_rec) + "@recCalls", strGroupName});
				}
			});
			
			holder.rl_out_of_calls.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditObj(jsonObject);
					WSNotification.getInstance().sendNotification("notification_ulm_rec_popup", "", new String[]{context.getString(R.string.ulm_call_out) + "@outofCalls", strGroupName});
				}
			});
			
			// The switch's drawn state is not read on click; processToEnableCheckBox flips the
			// stored "checked" value instead.
			holder.switch_random_enable_disable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						processToEnableCheckBox(strGroupName, jsonObject);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[bindRandomRec] Exception111 : " + e);
					}
				}
			});
			
			// A missing "alert" counts as no alert; a true alert forces the switch off whatever
			// "checked" says.
			if (jsonObject.has("alert") && jsonObject.getBoolean("alert")) {
				holder.rl_record.setBackground(context.getResources().getDrawable(R.drawable.red_border));
				holder.rl_out_of_calls.setBackground(context.getResources().getDrawable(R.drawable.red_border));
				holder.tv_record.setTextColor(context.getResources().getColor(R.color.red));
				holder.tv_out_of_calls.setTextColor(context.getResources().getColor(R.color.red));
				holder.switch_random_enable_disable.setChecked(false);
			} else {
				holder.rl_record.setBackground(context.getResources().getDrawable(R.drawable.gray_border));
				holder.rl_out_of_calls.setBackground(context.getResources().getDrawable(R.drawable.gray_border));
				holder.tv_record.setTextColor(context.getResources().getColor(R.color.color_default_text));
				holder.tv_out_of_calls.setTextColor(context.getResources().getColor(R.color.color_default_text));
			}
			
			// Reflects the switch after the alert override: for example, checked=true with
			// alert=true leaves the switch off and writes "0" into the row copy.
			jsonObject.put("recordingstatus", ((holder.switch_random_enable_disable.isChecked()) ? "1" : "0"));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[bindRandomRec] Exception : " + e);
		}
	}
	
	private void bindStaticRec(DataViewHolder holder, final JSONObject jsonObject) {
		try{
			final String strGroupName = jsonObject.getString("GroupName");
			holder.ll_static_rec.setVisibility(View.VISIBLE);
			holder.tv_groupname_static.setText("GroupName : " + strGroupName);
			// The stored start and end strings are reformatted by DateUtils for display only; the
			// JSON keeps the original values.
			holder.tv_start_time.setText(DateUtils.getInstance().getMonth_Year_Date_TimeFormat(jsonObject.getString("starttime")));
			holder.tv_end_time.setText(DateUtils.getInstance().getMonth_Year_Date_TimeFormat(jsonObject.getString("endtime")));
			holder.switch_static_enable_disable.setChecked(false);
			holder.switch_static_enable_disable.setChecked(jsonObject.getBoolean("checked"));
			
			holder.tv_start_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditObj(jsonObject);
					// The payload names the JSON key to edit ("starttime" or "endtime") together
					// with the group name.
					WSNotification.getInstance().sendNotification("notification_ulm_rec_date_picker", "", new String[]{"starttime", strGroupName});
				}
			});
			
			holder.tv_end_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditObj(jsonObject);
					WSNotification.getInstance().sendNotification("notification_ulm_rec_date_picker", "", new String[]{"endtime", strGroupName});
				}
			});
			
			holder.switch_static_enable_disable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						processToEnableCheckBox(strGroupName, jsonObject);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[bindRandomRec] Exception111 : " + e);
					}
				}
			});
			
			// As in the random row, an alert forces the switch off and colours both times red.
			if (jsonObject.has("alert") && jsonObject.getBoolean("alert")) {
				holder.tv_start_time.setTextColor(context.getResources().getColor(R.color.red));
				holder.tv_end_time.setTextColor(context.getResources().getColor(R.color.red));
				holder.switch_static_enable_disable.setChecked(false);
			} else {
				holder.tv_start_time.setTextColor(context.getResources().getColor(R.color.color_default_text));
				holder.tv_end_time.setTextColor(context.getResources().getColor(R.color.color_default_text));
			}
			
			// Written after the alert override, so an alerted row always gets "0".
			jsonObject.put("recordingstatus", ((holder.switch_static_enable_disable.isChecked()) ? "1" : "0"));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[staticRandomRec] Exception : " + e);
		}
	}
	
	/**
	 * Both new values come from the row's "checked" before it is flipped. For example,
	 * checked=true sets the edit entry to checked=false with recordingstatus "0", and then sets
	 * the row to checked=false. With no entry for the group, null is put under that key. The
	 * switch's look and the row's recordingstatus change only on the next bind.
	 */
	private void processToEnableCheckBox(String strGroupName, JSONObject jsonObject) {
		try{
			JSONObject jsonEdits = getEditList().get(strGroupName);
			if (jsonEdits != null){
				// These reads must come before the row is flipped below, or the edit entry would
				// get the old value.
				jsonEdits.put("checked", !jsonObject.getBoolean("checked"));
				jsonEdits.put("recordingstatus", ((!jsonObject.getBoolean("checked")) ? "1" : "0"));
			}
			jsonObject.put("checked", !jsonObject.getBoolean("checked"));
			setEditList(strGroupName, jsonEdits);
			setEditObj(jsonObject);
			
			// The validation notification carries no payload; receivers only learn the new state
			// through getEditObj or getEditList.
			WSNotification.getInstance().sendNotification("notification_ulm_rec_opt_validate", "");
		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[processToEnableCheckBox] Exception : " + e);
		}
	}
	
	@Override
	public int getItemCount() {
		// Counts keys in the copy, while onBindViewHolder indexes queueList by position.
		return jsonRecDetails.length();
	}
}
