/*
 * Holds the row view, progress bar and percent label for one attachment row so other code can
 * reach these widgets later. The fields are volatile, so a widget set on one thread is seen when
 * read on another.
 */
package com.veldarix.mobile.helper;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AttachmentsInfo {
	private volatile View mView;
	private volatile ProgressBar mProgressBar;
	private volatile TextView tv_progress_percent;

	public View getRowView() {
		return mView;
	}

	public void setRowView(View mView) {
		this.mView = mView;

	}

	public ProgressBar getmProgressBar() {
		return mProgressBar;
	}

	public void setmProgressBar(ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
	}

	public TextView getTv_progress_percent() {
		return tv_progress_percent;
	}

	public void setTv_progress_percent(TextView tv_progress_percent) {
		this.tv_progress_percent = tv_progress_percent;
	}

}
