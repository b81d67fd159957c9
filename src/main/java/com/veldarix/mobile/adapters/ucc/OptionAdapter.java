/*
 * Shows a list of action labels and reports the tapped one. The list given to the constructor is
 * used directly, so its contents and size define the rows. A tap is mapped back to its label
 * through the adapter position and passed to ItemListener.onItemClick. A missing list falls back
 * to an empty one, and a missing listener ignores taps.
 */
package com.veldarix.mobile.adapters.ucc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

/**
 * Rows of the message options bottom sheet. Each row is one action label, and a tap hands that
 * label to the listener, which dispatches on the text.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    String TAG = OptionAdapter.class.getCanonicalName();
    /**
     * Starts empty, so a null list in the constructor gives zero rows.
     */
    private ArrayList<String> optionList = new ArrayList<String>();
    private ItemListener itemListener = null;

    /**
     * Receives the label of the tapped row.
     */
    public interface ItemListener {
        void onItemClick(String item);
    }

    public OptionAdapter(ArrayList<String> optionList, ItemListener itemListener) {
        // Keeps the caller's list itself, not a copy.
        if (optionList != null)
            this.optionList = optionList;
        this.itemListener = itemListener;
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_option = null;

        public OptionViewHolder(View v) {
            super(v);
            try {
                tv_option = (TextView) v.findViewById(R.id.tv_option);
                v.setOnClickListener(this);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in OptionViewHolder() : " + e);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // NO_POSITION, for example during a removal animation, and a null listener both
                // make the tap do nothing.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || itemListener == null)
                    return;
                itemListener.onItemClick(optionList.get(position));
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in [onClick] : " + e);
            }
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // If inflation throws, this returns null after logging.
        OptionViewHolder viewHolder = null;
        try {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sheet_option_item, viewGroup, false);
            viewHolder = new OptionViewHolder(rowView);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder :: " + e);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        try {
            // The row text is exactly the string the listener will receive.
            holder.tv_option.setText(optionList.get(position));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so the caller must notify after changing
        // it.
        return optionList.size();
    }
}
