package com.veldarix.mobile.uiactivity.smartbox;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.customwidgets.CustomButton;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

/**
 * Turns password protection of a SmartBox share link on or off. Opened from CreateShareLinkActivity
 * with the same "selected_item" list; the link state is read from and written to
 * SBHandler.shareInfoMap, which CreateShareLinkActivity reads again in onResume. The password goes
 * to the server as SHARELINKPWD through SBHandler.sendServerReqForPasswordProtection; an empty one
 * turns the protection off.
 */
public class SBPasswordProtectActivity extends BaseActivity {

    String TAG = SBPasswordProtectActivity.class.getCanonicalName();

    /** The item whose link is protected. It is also the request body, so it gets "sharelinkid" and "password". */
    private ContentValues contentValues = null;
    private CustomSwitch switchPasswordProtect = null;
    private EditText etPassword = null;
    private EditText etConfirmPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sb_password_protect);
            // Only the first "selected_item" is used, as in CreateShareLinkActivity.
            contentValues = (ContentValues) getIntent().getParcelableArrayListExtra("selected_item").get(0);
            setToolBarActions();

            switchPasswordProtect = findViewById(R.id.pwd_protect_switch);
            etPassword = findViewById(R.id.edittext_password);
            etConfirmPassword = findViewById(R.id.edittext_confirm_password);
            CustomButton btnSave = findViewById(R.id.btn_save_password);

            boolean isProtected = "true".equalsIgnoreCase(SBHandler.getInstance().shareInfoMap.get("sharelink.passwordprotection.status"));
            switchPasswordProtect.setChecked(isProtected);
            showPasswordFields(isProtected);
            // The listener is attached after setChecked, so the stored state does not count as a change.
            switchPasswordProtect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showPasswordFields(isChecked);
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSavePassword();
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + ex);
        }
    }

    private void setToolBarActions() {
        try {
            Toolbar tbActivity = findViewById(R.id.toolbar_id);
            setSupportActionBar(tbActivity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.sb_password_protection);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + ex);
        }
    }

    private void showPasswordFields(boolean bShow) {
        try {
            findViewById(R.id.ll_password_fields).setVisibility(bShow ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showPasswordFields] : " + ex);
        }
    }

    /**
     * With the switch on, both fields must hold the same non-empty password. With it off, an
     * empty password is sent, but only when the link was protected before.
     */
    private void onSavePassword() {
        try {
            boolean wasProtected = "true".equalsIgnoreCase(SBHandler.getInstance().shareInfoMap.get("sharelink.passwordprotection.status"));
            String strPassword = "";
            if (switchPasswordProtect.isChecked()) {
                strPassword = etPassword.getText().toString();
                String strConfirm = etConfirmPassword.getText().toString();
                if (strPassword.trim().isEmpty()) {
                    Toast.makeText(this, "Please enter a password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!strPassword.equals(strConfirm)) {
                    Toast.makeText(this, "Passwords do not match.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (!wasProtected) {
                finish();
                return;
            }
            contentValues.put("sharelinkid", SBHandler.getInstance().shareInfoMap.get("sharelink.sharelinkid"));
            contentValues.put("password", strPassword);
            // Stored before the request, so CreateShareLinkActivity shows the new state on return.
            SBHandler.getInstance().shareInfoMap.put("sharelink.passwordprotection.status", strPassword.isEmpty() ? "false" : "true");
            SBHandler.getInstance().sendServerReqForPasswordProtection(contentValues);
            finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onSavePassword] : " + ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
