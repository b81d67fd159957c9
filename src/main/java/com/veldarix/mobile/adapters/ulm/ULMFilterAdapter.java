/*
 * Declares a RecyclerView adapter whose item count is always zero. Its holder only wraps a view
 * and does nothing on click.
 */
package com.veldarix.mobile.adapters.ulm;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ULMFilterAdapter extends RecyclerView.Adapter<ULMFilterAdapter.DataViewHolder> {

    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DataViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of zero, RecyclerView never calls onCreateViewHolder or onBindViewHolder.
        return 0;
    }

}
