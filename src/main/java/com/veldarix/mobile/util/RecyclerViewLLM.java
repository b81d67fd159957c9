package com.veldarix.mobile.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for lists whose data is replaced from other threads: a layout pass that
 * finds the adapter changed under it (IndexOutOfBoundsException) is logged instead of crashing,
 * and predictive item animations are off.
 */
public class RecyclerViewLLM extends LinearLayoutManager
{
	private static final String TAG = RecyclerViewLLM.class.getCanonicalName();

	public RecyclerViewLLM(Context context) {
		super(context);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			WSLog.writeErrLog(TAG, "[onLayoutChildren] IndexOutOfBoundsException : " + e);
		}
	}
}
