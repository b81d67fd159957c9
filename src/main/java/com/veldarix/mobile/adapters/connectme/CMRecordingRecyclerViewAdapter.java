/*
 * Shows the users of a ConnectMe session as tiles with a name and picture, for choosing whose
 * video or screen share gets recorded. onCreateViewHolder reads ConnectMeHandler's shared
 * recording map to decide whether recording is already running. onBindViewHolder then draws each
 * tile either in start mode, where clicks toggle the selection and broadcast it through
 * WSNotification, or in stop mode, where the recorded user is highlighted and clicks only show a
 * toast. selectediItemPosition is the shared selection state, with -1 meaning none, and
 * getSelectedItem, IsCheckBoxUnSelected and userLeftConnectMe read or change it. user_names and
 * user_images are indexed together, so they must stay the same length.
 */
package com.veldarix.mobile.adapters.connectme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

public class CMRecordingRecyclerViewAdapter extends RecyclerView.Adapter<CMRecordingRecyclerViewAdapter.DataViewHolder> {

    private Context context;
    private String TAG = CMRecordingRecyclerViewAdapter.class.getCanonicalName();
    private ArrayList<String> user_names;
    private ArrayList<Bitmap> user_images;
    private boolean isScreenShare;
    /**
     * Index into user_names of the highlighted tile in start mode, or -1 for none; it starts at 0,
     * so the first user is preselected.
     */
    private int selectediItemPosition = 0;
    String selectedUser;

    /**
     * True while recording has not started, so tiles are drawn in start mode; onCreateViewHolder
     * sets it from the recording map.
     */
    boolean isStartRecording = true;
    /**
     * Set by IsCheckBoxUnSelected; while true, start-mode clicks show a hint instead of changing
     * the selection.
     */
    boolean isUnchecked = false;

    public CMRecordingRecyclerViewAdapter(Context context, ArrayList<String> user_names, ArrayList<Bitmap> user_images, boolean isScreenShare) {
        try{
            this.context = context;
            this.user_names = user_names;
            this.user_images = user_images;
            this.isScreenShare=isScreenShare;
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in CMCallOptionsAdapter :: " + e);
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder holder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm_record_recycleritem_view, parent, false);
            holder = new DataViewHolder(view);
            // The map is read only when a new holder is inflated, so a change in recording state
            // reaches the tiles only as new holders are created, not on a plain rebind.
            HashMap cmRecordingHashmap = ConnectMeHandler.getInstance().cmRecordingMap;
        /*
           recordingType = 0, then user has started recording, else stopped recording
            If Screen Share is false, get the previous Video mode user id.
            if Screen Share is true, get the previous Screen Share user id.
        */

         if (cmRecordingHashmap.containsKey("recordingType") && ((String) cmRecordingHashmap.get("recordingType")).equalsIgnoreCase("0")) {
                // A recordingType of "0" means recording is running, so stop mode is used and the
                // user recorded for this adapter's mode is remembered; a missing key or any other
                // value keeps start mode.
                isStartRecording = false;
                 if (isScreenShare)
                     selectedUser = cmRecordingHashmap.get("SceenShareUser").toString();
                 else
                     selectedUser = cmRecordingHashmap.get("VideoUser").toString();
             }
             else {
                isStartRecording = true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onCreateViewHolder : "+e);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        try {
            holder.tv_user.setText(user_names.get(position));
            // A null bitmap at this index shows the silhouette; otherwise the bitmap is stretched
            // to fill the view.
            if (user_images.get(position) == null)
                holder.iv_screenshot.setImageResource(R.drawable.silhouette);
            else {
                holder.iv_screenshot.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.iv_screenshot.setAdjustViewBounds(true);
                holder.iv_screenshot.setImageBitmap(user_images.get(position));
            }
            if (!isStartRecording)
                updateStopRecordingUi(holder, position);
            else
                updateStartRecordingUi(holder, position);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onBindViewHolder : "+e);
        }
    }

    /**
     * Update the Start Recording UI.
     */
    private void updateStartRecordingUi(final DataViewHolder holder, final int position) {
        try {
            // Tag "1" marks the highlighted tile, and the click handler reads it back to decide
            // whether a click selects or deselects.
            if (position == selectediItemPosition) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.cm_recorde_select_image);
                holder.iv_screenshot.setBackground(drawable);
                holder.iv_screenshot.setTag("1");
            } else {
                holder.iv_screenshot.setBackgroundResource(0);
                holder.iv_screenshot.setTag("0");
            }
            holder.iv_screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isUnchecked){
                        String helpString = "";
                        if (isScreenShare)
                            helpString ="Please select the Screenshare mode checkbox.";
                        else
                            helpString ="Please select the Video mode checkbox.";
                        Toast.makeText(context,helpString,Toast.LENGTH_LONG).show();
                        return;
                    }
                    String item = "";
                    // The tag was set from the literal "1" above, and identical string literals
                    // share one interned object, so this reference comparison tells whether the
                    // clicked tile is the highlighted one.
                    if (view.getTag() != "1") {
                        // Clicking an unhighlighted tile selects it and broadcasts its name;
                        // clicking the highlighted one sets -1 and broadcasts an empty string.
                        // notifyDataSetChanged rebinds every tile so the old highlight is cleared.
                        selectediItemPosition = position;
                        item = user_names.get(position);
                        notifyDataSetChanged();
                    } else {
                        selectediItemPosition = -1;
                        notifyDataSetChanged();
                    }
                    WSNotification.getInstance().sendNotification("ws_notification_connectme_recording_item_selected", item, new String[]{(isScreenShare) ? "screenshare" : "video"});
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in updateStartRecordingUi : "+e);
        }
    }

    /**
     * Update StopRecording UI.
     */
    private void updateStopRecordingUi(DataViewHolder holder, int position) {
        try {
            // In stop mode the highlight comes from a case-insensitive name match against the user
            // from the recording map; selectediItemPosition is not consulted.
            if (user_names.get(position).toString().equalsIgnoreCase(selectedUser)) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.cm_recorde_select_image);
                holder.iv_screenshot.setBackground(drawable);
                holder.iv_screenshot.setTag("1");
            } else {
                holder.iv_screenshot.setBackgroundResource(0);
                holder.iv_screenshot.setTag("0");
            }
            holder.iv_screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every stop-mode click only shows this toast, so the selection cannot change
                    // while recording runs.
                    Toast.makeText(context,"You cannot modify anything as Recording is already started.",Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in updateStopRecordingUi : "+e);
        }
    }

    @Override
    public int getItemCount() {
        return user_names.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_screenshot;
        TextView tv_user;

        public DataViewHolder(View itemView) {
            super(itemView);
            iv_screenshot = (ImageView) itemView.findViewById(R.id.image_screenshot);
            tv_user = (TextView) itemView.findViewById(R.id.tv_name);
            tv_user.setSelected(true);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Gets the select RecycleView item.
     */
    public String getSelectedItem() {
        String item = "";
        try {
            // With no selection, the empty string is returned.
            if (selectediItemPosition != -1) {
                item = user_names.get(selectediItemPosition);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onBindViewHolder : "+e);
        }
        return item;
    }

    /**
     * Disables the selection of RecycleView item based on checkbox.
     */
    public void IsCheckBoxUnSelected(boolean isSelectedCheckBox) {
        // Passing true clears the selection and broadcasts an empty item; passing false reselects
        // index 0 and broadcasts that name. With an empty list, get(0) throws, so the exception is
        // logged and no notification is sent, but isUnchecked has already been set.
        try {
            isUnchecked = isSelectedCheckBox;
            String item = "";
            if (isSelectedCheckBox) {
                selectediItemPosition = -1;
            } else {
                selectediItemPosition = 0;
                item = user_names.get(selectediItemPosition);
            }
            WSNotification.getInstance().sendNotification("ws_notification_connectme_recording_item_selected", item, new String[]{(isScreenShare) ? "screenshare" : "video"});
            notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in IsCheckBoxUnSelected : "+e);
        }
    }

    /**
     * When user leaves the ConnectMe session, remove the user from the list.
     */
    public void userLeftConnectMe(String username) {
        try {
            for (int i = 0; i < user_names.size(); i++) {
                // The match is a substring test, so a username of "Ann" also removes "Anna". Both
                // lists drop the same index to stay aligned. Example: with the selection at 3,
                // removing index 1 moves it to 2, and removing index 3 sets it to -1.
                if (user_names.get(i).contains(username)) {
                    user_names.remove(i);
                    user_images.remove(i);
                    if (i < selectediItemPosition)
                        selectediItemPosition--;
                    else if (i == selectediItemPosition)
                        selectediItemPosition = -1;
                    // stay on this index, the next entry has shifted into it
                    i--;
                }
            }
            notifyDataSetChanged();
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in userLeftConnect : "+e);
        }
    }
}
