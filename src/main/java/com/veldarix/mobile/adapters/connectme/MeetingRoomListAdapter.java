/*
 * Feeds a spinner from a list of strings and shows, for each entry, the display name
 * ContactsHandler returns for it. Both the closed spinner and its dropdown rows go through
 * initView, so they look the same.
 */
package com.veldarix.mobile.adapters.connectme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldarix.mobile.helper.ContactsHandler;

import java.util.ArrayList;

public class MeetingRoomListAdapter extends ArrayAdapter<String> {

    public MeetingRoomListAdapter(Context context, ArrayList<String> moderatorList) {
        // Resource 0 is passed because initView inflates its own layout.
        super(context, 0, moderatorList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @NonNull
    private View initView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The dropdown item layout is used for the closed view as well.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        // Show the display name of the contact held in the list
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(ContactsHandler.getInstance().getDisplayName(getItem(position)));

        return convertView;
    }
}
