/*
 * Displays pending MMS attachments in a RecyclerView, one cell per JSON string in mmsList. File
 * entries show an icon chosen by their format or extension, and all other entries load their url
 * as a rounded bitmap. Each cell's close button plays a shrink animation. After 250 ms the adapter
 * calls the deleteMMS hook, removes that string, refreshes, and sends
 * ws_notification_on_cancel_mms once the list is empty.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.RoundedCornersBitMap;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONObject;

public class MMSPreviewAdapter extends RecyclerView.Adapter<MMSPreviewAdapter.DataViewHolder> {


    private String TAG = MMSPreviewAdapter.class.getCanonicalName();
    /**
     * Each entry is a JSON object serialized as a string. Removal matches entries by string value.
     */
    public ArrayList<String> mmsList = new ArrayList<>();
    public boolean isSending = false;
    private Context context = null;

    public MMSPreviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list contents but does not notify observers itself.
     */
    public void updateAdapter(ArrayList<String> mmsList) {
        try {
            this.mmsList.clear();
            this.mmsList.addAll(mmsList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAdapter] Exception : " + e);
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Returns null if inflation fails, after logging the error.
        DataViewHolder dataViewHolder = null;

        try {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mms_view, viewGroup, false);
            dataViewHolder = new DataViewHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        try {

            String dataString = mmsList.get(position);
            JSONObject jsonObject = new JSONObject(dataString);
            WSLog.writeInfoLog(TAG, "onBindViewHolder : " + jsonObject);

            // A mediatype of "file", in any case, shows a type icon. A missing or different
            // mediatype is treated as an image and needs a url key.
            if (jsonObject.has("mediatype") && jsonObject.getString("mediatype").equalsIgnoreCase("file")) {
                holder.iv_mms_file.setVisibility(View.VISIBLE);
                holder.iv_mms.setVisibility(View.GONE);

                // The format key takes precedence over extension when choosing the icon resource.
                if (jsonObject.has("format")) {
                    String fileformat = jsonObject.getString("format");
                    int identifier = SBHelper.getInstance().getGeneratedResourceId(fileformat);
                    holder.iv_mms_file.setBackgroundResource(identifier);
                } else {
                    int identifier = SBHelper.getInstance().getGeneratedResourceId(jsonObject.getString("extension"));
                    holder.iv_mms_file.setBackgroundResource(identifier);
                }
            } else {
                holder.iv_mms_file.setVisibility(View.GONE);
                holder.iv_mms.setVisibility(View.VISIBLE);
                // Loads as a bitmap so RoundedCornersBitMap can clip it with a corner radius of
                // 30.
                Glide
                        .with(context)
                        .asBitmap()
                        .load(jsonObject.getString("url"))
                        .centerCrop()
                        .into(RoundedCornersBitMap.getRoundedImageTarget(context, holder.iv_mms, 30));
            }

            onClickCancel(holder, position);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
        }


    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        View mms_main = null;
        ImageView iv_mms = null;
        ImageView iv_mms_file = null;
        ImageView iv_close = null;

        public DataViewHolder(View view) {
            super(view);
            mms_main = view.findViewById(R.id.mms_main);
            iv_mms = view.findViewById(R.id.iv_mms);
            iv_mms_file = view.findViewById(R.id.iv_mms_file);
            iv_close = view.findViewById(R.id.iv_close);
        }
    }

    @Override
    public int getItemCount() {
        return mmsList.size();
    }

    /**
     * Captures the position at bind time. Each removal calls notifyDataSetChanged, which rebinds
     * the cells and refreshes their captured positions.
     */
    private void onClickCancel(final DataViewHolder dataViewHolder, final int pos) {
        try {
            dataViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WSLog.writeInfoLog(TAG, "onClickCancel ::::: ");
                    applyAnimHide(context, dataViewHolder.mms_main, pos);

                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClick] Exception 1 : " + e);
        }
    }

    public void applyAnimHide(Context mContext, final View v, final int pos) {
        try {
            // Looks up the string before animating, so a position out of range is logged and
            // neither animates nor removes anything.
            String strPath = mmsList.get(pos);
            v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.simple_shrink));
            notifyWithDelay(strPath);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applyAnimHide] Exception :: " + e);
        }
    }

    private void notifyWithDelay(final String strPath) {
        try {

            // The 250 ms delay lets the shrink animation play before the row disappears. The
            // Handler posts to the looper of the thread that handled the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteMMS();
                    // remove(Object) drops only the first equal string, so two identical
                    // attachments are removed one per tap.
                    mmsList.remove(strPath);
                    WSLog.writeInfoLog(TAG, "notifyWithDelay mmsList : " + mmsList);
                    notifyDataSetChanged();
                    // After the last preview is removed, sends ws_notification_on_cancel_mms with
                    // an empty payload.
                    if (mmsList == null || mmsList.size() == 0) {
                        WSNotification.getInstance().sendNotification("ws_notification_on_cancel_mms", "");
                    }
                }
            }, 250);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[notifyWithDelay] Exception 1 : " + e);
        }
    }

    // No-op by default; called just before an item is removed from the list.
    public void deleteMMS() {
    }
}
