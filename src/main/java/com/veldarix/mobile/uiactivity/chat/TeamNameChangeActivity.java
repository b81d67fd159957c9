package com.veldarix.mobile.uiactivity.chat;

import android.app.Activity;
import android.os.Bundle;

/*
    Class to change the team name.
 */

public class TeamNameChangeActivity extends Activity {

    /**
     * No content view is set, so the activity opens with an empty window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
