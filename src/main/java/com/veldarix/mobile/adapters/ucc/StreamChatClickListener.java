/*
 * Holds one stream row's views and data as final fields. On each click it passes all of them, plus
 * the clicked view, to the static StreamChat.handleStreamItemClick.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

// Click listener that forwards the captured row state to StreamChat.
public final class StreamChatClickListener implements View.OnClickListener {

    public final StreamChat chat;
    public final LinearLayout layout;
    public final ImageView imageView;
    public final String label;
    public final ContentValues values;
    public final JSONObject object;
    public final String key;
    public final String value;
    public final boolean flag;

    public final boolean enabled;
    public final boolean visible;
    public final TextView textView;
    public final ImageView statusIcon;
    public final ProgressBar progressBar;
    public final TextView countView;

    /**
     * Every argument is stored as given and fixed from then on, so a row rebound with new data
     * needs a new listener.
     */
    public StreamChatClickListener(StreamChat chat, LinearLayout layout, ImageView imageView, String label, ContentValues values,
                            JSONObject object, String key, String value, boolean flag,
                            boolean enabled, boolean visible, TextView textView, ImageView statusIcon, ProgressBar progressBar,TextView countView) {
        this.chat = chat;
        this.layout = layout;
        this.imageView = imageView;
        this.label = label;
        this.values = values;
        this.object = object;
        this.key = key;
        this.value = value;
        this.flag = flag;
        this.enabled = enabled;
        this.visible = visible;
        this.textView = textView;
        this.statusIcon = statusIcon;
        this.progressBar = progressBar;
        this.countView = countView;
    }

    @Override public final void onClick(View v) {
        // The argument order must match handleStreamItemClick exactly. Several parameters share a
        // type (two ImageViews, three Strings, three booleans, two TextViews), so a swap would
        // still compile.
        StreamChat.handleStreamItemClick(chat, layout, imageView, label, values, object, key,value,flag,enabled,visible,textView,statusIcon,progressBar,countView, v);
    }
}
