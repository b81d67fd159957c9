/*
 * Shows queues or views as checkboxes in a RecyclerView, in one of two modes set by
 * updateArrayList. In mode 1 the label is tname followed by grptype; in any other mode it is name.
 * queuesList holds the full set and finalQueuesList holds the rows on screen, which
 * getFinalQueuesList returns. Toggling a box writes isactive as 1 or 0 into that row's
 * ContentValues, and the filter copies references, so the choice also shows in queuesList and
 * survives filtering. In mode 1 each toggle also calls ULMFilterActivity.setSelectAllState, and
 * getFilter narrows the shown rows by a case-insensitive substring of tname.
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMFilterActivity;
import com.veldarix.mobile.util.WSLog;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ULMQueueFilterAdapter extends RecyclerView.Adapter<ULMQueueFilterAdapter.FilterViewHolder> implements Filterable {
    private final static String TAG = ULMQueueFilterAdapter.class.getCanonicalName();
    private Context mContext = null;
    public ArrayList<ContentValues> queuesList = new ArrayList<>();
    public ArrayList<ContentValues> getFinalQueuesList() {
        return finalQueuesList; }
    public ArrayList<ContentValues> finalQueuesList = new ArrayList<>();
    private final QueueFilter queueFilter = new QueueFilter();

    private int FILTER_TYPE = 0; //0 for view 1 for queue filter

    /**
     * Resets both lists to the same contents without notifying the RecyclerView. In mode 1,
     * mContext must be a ULMFilterActivity because onClickAction casts it.
     */
    public void updateArrayList(ArrayList<ContentValues> queuesList, int FILTER_TYPE, Context mContext) { //For QueueFilter[FILTER_TYPE] = 1
        this.queuesList.clear();
        this.finalQueuesList.clear();
        this.queuesList.addAll(queuesList);
        this.finalQueuesList.addAll(this.queuesList);

        this.FILTER_TYPE = FILTER_TYPE;
        this.mContext = mContext;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.ulm_filter_view, parent, false);
        return new FilterViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        if(FILTER_TYPE == 1){
            bindQueueFilter(holder, position);
        }else{
            bindViewFilter(holder, position);
        }
    }

    private void bindViewFilter(FilterViewHolder holder, int position) {
        try {
            ContentValues cValues = finalQueuesList.get(position);
            final String name = cValues.getAsString("name");

            holder.cb_queue.setText(name);
            // The box is checked only when isactive is present and equals 1; a missing key leaves
            // it unchecked.
            holder.cb_queue.setChecked(cValues.containsKey("isactive") && cValues.getAsInteger("isactive") == 1);
            // getLayoutPosition is read at toggle time, so the write goes to the row this holder
            // shows now, not to the position it was bound at.
            holder.cb_queue.setOnCheckedChangeListener((buttonView, isChecked) -> onClickAction(isChecked, holder.getLayoutPosition()));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[bindViewFilter] Exception : " + e);
        }
    }

    private void bindQueueFilter(FilterViewHolder holder, int position) {
        try {
            ContentValues cValues  = finalQueuesList.get(position);
            // The two values are joined with no separator: tname "Sales" and grptype "Q" show as
            // "SalesQ", and a null value appears as the text "null".
            holder.cb_queue.setText(MessageFormat.format("{0}{1}", cValues.getAsString("tname"), cValues.getAsString("grptype")));
            holder.cb_queue.setChecked(cValues.containsKey("isactive") && cValues.getAsInteger("isactive") == 1);
            holder.cb_queue.setOnCheckedChangeListener((buttonView, isChecked) -> onClickAction(isChecked, holder.getLayoutPosition()));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[bindQueueFilter] Exception : " + e);
        }
    }

    private void onClickAction(boolean isChecked, int position) {
        try {
            // Writes into the ContentValues held by finalQueuesList, which is the same object
            // queuesList holds.
            finalQueuesList.get(position).put("isactive", isChecked?1:0);
            if (FILTER_TYPE == 1) {
                ((ULMFilterActivity) mContext).setSelectAllState();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickAction] Exceptiin : " + e);
        }
    }

    @Override
    public int getItemCount() {
        return finalQueuesList.size();
    }

    @Override
    public Filter getFilter() {
        return queueFilter;
    }

    protected static class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_main_view;
        CheckBox cb_queue;

        public FilterViewHolder(View itemView) {
            super(itemView);
            rl_main_view = itemView.findViewById(R.id.rl_main_view);
            cb_queue = itemView.findViewById(R.id.cb_queue);
        }
    }

    private class QueueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<ContentValues> filtered = new ArrayList<>();
            // Filtering runs on a worker thread, so it reads a shallow copy: a new list holding
            // the same ContentValues objects.
            ArrayList<ContentValues> list = (ArrayList<ContentValues>) queuesList.clone();
            FilterResults filterResults=new FilterResults();

            // An empty constraint brings back every queue.
            if (constraint.length() == 0) {
                filtered.addAll(list);
            } else {
                final String filterPattern = constraint.toString();
                // Iterate in the list to check for the items with similar string.
                for (ContentValues item : list) {
                    String columnName = item.getAsString("tname");

                    // The match ignores case and uses the trimmed pattern. For example, "sales"
                    // matches "sales", "SALES" and "Sales". A null tname throws.
                    if (columnName.toLowerCase().contains(filterPattern.toLowerCase().trim())) {
                        filtered.add(item);
                    }
                }
            }

            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            finalQueuesList.clear();
            // Runs on the UI thread. The shown rows become the filter result and the whole list is
            // redrawn.
            finalQueuesList.addAll((ArrayList<ContentValues>) results.values);
            notifyDataSetChanged();
        }
    }
}
