package com.veldarix.mobile.uiactivity.contact;

import android.os.Bundle;

import com.veldarix.mobile.uiactivity.chat.AddBuddiesActivity;

/**
 * @Desc This activity handles Add a contact to a team
 *
 *
 * */

public class AddContactsToTeamActivity extends AddBuddiesActivity {

    /**
     * All behaviour comes from AddBuddiesActivity; this override only calls the superclass setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
