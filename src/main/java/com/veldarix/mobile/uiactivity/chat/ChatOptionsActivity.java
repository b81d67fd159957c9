/*
 * Extends BaseActivity and implements its window-related methods as logging stubs that return
 * fixed defaults. isDirect is the only one that returns without logging.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.ContentValues;
import android.view.View;

import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

/**
 * Extends BaseActivity and overrides its window methods with stubs
 * that are not expected to be called.
 */
public class ChatOptionsActivity extends BaseActivity {
    private static String TAG = "com.veldarix.mobile.uiactivity.chat.ChatOptionsActivity";

    @Override
    public int getWindowType() {
        WSLog.writeInfoLog(TAG, "[getWindowType] We shouldn't come to this function");
        // Logs the unexpected call, then returns 1 as the window type.
        return 1;
    }

    @Override
    public String getWindowId() {
        WSLog.writeInfoLog(TAG, "[getWindowId] We shouldn't come to this function");
        // Returns null for both the id here and the name below, so callers get no window identity
        // from this class.
        return null;
    }

    @Override
    public String getWindowName() {
        WSLog.writeInfoLog(TAG, "[getWindowName] We shouldn't come to this function");
        return null;
    }

    @Override
    public void startOrJoinToLiveStream(boolean isSessionCreateRequired) {
        WSLog.writeInfoLog(TAG, "[startOrJoinToLiveStream] We shouldn't come to this function");
    }

    @Override
    public View getBottomSheetView() {
        WSLog.writeInfoLog(TAG, "[getBottomSheetView] We shouldn't come to this function");
        return null;
    }

    @Override
    public void showPinnedItems() {
        WSLog.writeInfoLog(TAG, "[showPinnedItems] We shouldn't come to this function");
    }

    @Override
    public boolean isDirect() {
        // The only override that does not log. It always reports false.
        return false;
    }

    @Override
    public ArrayList<ContentValues> getArrayList() {
        WSLog.writeInfoLog(TAG, "[getArrayList] We shouldn't come to this function");
        // Returns a new, empty list rather than null, so callers can iterate it safely.
        return new ArrayList<>();
    }
}
