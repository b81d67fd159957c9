/*
 * Activity that reads the MIME type of its launching intent and logs whether it is an image type
 * or plain text, taking no other action.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.util.WSLog;

public class FileExportActivity extends AppCompatActivity {
    String TAG = FileExportActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // The theme is applied before super.onCreate so the views are created with it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();

            intent.getData();
            WSLog.writeInfoLog(TAG, "[onCreate] ------- :: intentType :: "+intent.getType());
            // Matches any type containing "image/", for example "image/png"; a null type throws
            // here and is logged by the catch below.
            if(intent.getType().indexOf("image/")!=-1){
                WSLog.writeInfoLog(TAG, "images -------");
            }else if(intent.getType().equals("text/plain")){
                WSLog.writeInfoLog(TAG, "text -------");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: "+e);
        }
    }
}
