/*
 * Shows one contact's details from the starting intent's string extras. A contact type of "ucc"
 * (any case) fills the two shared phone rows with extension and DID and loads a profile picture
 * from the app's external files folder; any other type, or none, fills them with home and office
 * phone and a bundled drawable. Empty values become "--" with the field's background removed and
 * its text greyed. The whole setup sits in one try block, so the first exception stops it and only
 * logs.
 */
package com.veldarix.mobile.uiactivity.others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.io.File;

public class BuddyDetailsUIActivity extends BaseActivity {

    /**
     * Log tag for every info and error line this activity writes.
     */
    String TAG = BuddyDetailsUIActivity.class.getCanonicalName();

    /**
     * Reads each extra with the same three-way test, then writes only to views that exist in the
     * layout, so a layout missing an optional field just skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so the layout is inflated
            // with it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.buddydetailsview);
            // Name fields stay "" when missing, while email and phone fields are switched to "--"
            // further down so the user sees a placeholder.
            String strContactName = "";
            String strExtension = "";
            String strDid = "";
            String strEmailId = "";
            String strCellPhone = "";
            String strFirstName = "";
            String strLastName = "";
            String strHomePhone = "";
            String strOfficePhone = "";

            String strContactType = getIntent().getStringExtra("contacttype");
            String strIconType = getIntent().getStringExtra("icontype");
            WSLog.writeInfoLog(TAG, "in onCreate of ContactDetailsUIActivity ------------------contactType :: " + strContactType + " :: strIconType :: " + strIconType);

            // Counts as missing when the extra is null, empty, or the literal text "null" in any
            // case, e.g. "NULL"; the extra is fetched again for each test.
            if (getIntent().getStringExtra("contactname") != null && !getIntent().getStringExtra("contactname").equals("") && !getIntent().getStringExtra("contactname").equalsIgnoreCase("null"))
                strContactName = getIntent().getStringExtra("contactname");

            if (getIntent().getStringExtra("emailid") != null && !getIntent().getStringExtra("emailid").equals("") && !getIntent().getStringExtra("emailid").equalsIgnoreCase("null"))
                strEmailId = getIntent().getStringExtra("emailid");
            else
                strEmailId = "--";

            if (getIntent().getStringExtra("cellphone") != null && !getIntent().getStringExtra("cellphone").equals("") && !getIntent().getStringExtra("cellphone").equalsIgnoreCase("null"))
                strCellPhone = getIntent().getStringExtra("cellphone");
            else
                strCellPhone = "--";

            if (getIntent().getStringExtra("firstname") != null && !getIntent().getStringExtra("firstname").equals("") && !getIntent().getStringExtra("firstname").equalsIgnoreCase("null"))
                strFirstName = getIntent().getStringExtra("firstname");

            if (getIntent().getStringExtra("lastname") != null && !getIntent().getStringExtra("lastname").equals("") && !getIntent().getStringExtra("lastname").equalsIgnoreCase("null"))
                strLastName = getIntent().getStringExtra("lastname");

            // The greying test looks for "--" anywhere in the value, so a real value such as
            // "12--34" is also styled as a placeholder.
            if (findViewById(R.id.emailid_value) != null) {
                if (strEmailId.indexOf("--") != -1) {
                    ((TextView) findViewById(R.id.emailid_value)).setBackgroundDrawable(null);
                    ((TextView) findViewById(R.id.emailid_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                }
                ((TextView) findViewById(R.id.emailid_value)).setText(strEmailId);
            }
            if (findViewById(R.id.cellphone_value) != null) {
                if (strCellPhone.indexOf("--") != -1) {
                    ((TextView) findViewById(R.id.cellphone_value)).setBackgroundDrawable(null);
                    ((TextView) findViewById(R.id.cellphone_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                }
                ((TextView) findViewById(R.id.cellphone_value)).setText(strCellPhone);
            }

            // A null type fails here and takes the home/office branch, as does any value other
            // than "ucc".
            if (strContactType != null && strContactType.equalsIgnoreCase("ucc")) {

                if (getIntent().getStringExtra("extension") != null && !getIntent().getStringExtra("extension").equals("") && !getIntent().getStringExtra("extension").equalsIgnoreCase("null"))
                    strExtension = getIntent().getStringExtra("extension");
                else
                    strExtension = "--";

                if (getIntent().getStringExtra("did") != null && !getIntent().getStringExtra("did").equals("") && !getIntent().getStringExtra("did").equalsIgnoreCase("null"))
                    strDid = getIntent().getStringExtra("did");
                else
                    strDid = "--";

                // The picture file is chosen by the contact name, so an empty name always gives
                // the bundled image (see getUCCBuddyImage).
                Bitmap bitmap = getUCCBuddyImage(strContactName);
                ((ImageView) findViewById(R.id.buddyimage)).setImageBitmap(APPMediator.getInstance().drwaCircleImage(bitmap));
                // The label views are shared by both branches; this branch relabels them as
                // extension and DID.
                if (findViewById(R.id.extension_or_homephone) != null) {
                    ((TextView) findViewById(R.id.extension_or_homephone)).setText(R.string.exten);
                }
                if (findViewById(R.id.did_or_officephone) != null) {
                    ((TextView) findViewById(R.id.did_or_officephone)).setText(R.string.did);
                }

                if (findViewById(R.id.extension_or_homephone_value) != null) {
                    if (strExtension.indexOf("--") != -1) {
                        ((TextView) findViewById(R.id.extension_or_homephone_value)).setBackgroundDrawable(null);
                        ((TextView) findViewById(R.id.extension_or_homephone_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                    }
                    ((TextView) findViewById(R.id.extension_or_homephone_value)).setText(strExtension);
                }
                if (findViewById(R.id.did_or_officephone_value) != null) {
                    if (strDid.indexOf("--") != -1) {
                        ((TextView) findViewById(R.id.did_or_officephone_value)).setBackgroundDrawable(null);
                        ((TextView) findViewById(R.id.did_or_officephone_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                    }
                    ((TextView) findViewById(R.id.did_or_officephone_value)).setText(strDid);
                }

                // Only this branch sets the display name; with both names missing it shows a
                // single space.
                if (findViewById(R.id.buddyname) != null) {
                    ((TextView) findViewById(R.id.buddyname)).setText(strFirstName + " " + strLastName);
                }
                // In both branches the user id row shows the raw contact name, which may be "".
                if (findViewById(R.id.userid_value) != null) {
                    ((TextView) findViewById(R.id.userid_value)).setText(strContactName);
                }

            } else {

                // Home and office phone are read only for types other than "ucc", so they never
                // show for "ucc" contacts.
                if (getIntent().getStringExtra("homephone") != null && !getIntent().getStringExtra("homephone").equals("") && !getIntent().getStringExtra("homephone").equalsIgnoreCase("null"))
                    strHomePhone = getIntent().getStringExtra("homephone");
                else
                    strHomePhone = "--";

                if (getIntent().getStringExtra("officephone") != null && !getIntent().getStringExtra("officephone").equals("") && !getIntent().getStringExtra("officephone").equalsIgnoreCase("null"))
                    strOfficePhone = getIntent().getStringExtra("officephone");
                else
                    strOfficePhone = "--";

                if (findViewById(R.id.extension_or_homephone) != null) {
                    ((TextView) findViewById(R.id.extension_or_homephone)).setText(R.string.homephone);
                }
                if (findViewById(R.id.did_or_officephone) != null) {
                    ((TextView) findViewById(R.id.did_or_officephone)).setText(R.string.officehone);
                }

                if (findViewById(R.id.extension_or_homephone_value) != null) {
                    if (strHomePhone.indexOf("--") != -1) {
                        ((TextView) findViewById(R.id.extension_or_homephone_value)).setBackgroundDrawable(null);
                        ((TextView) findViewById(R.id.extension_or_homephone_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                    }
                    ((TextView) findViewById(R.id.extension_or_homephone_value)).setText(strHomePhone);
                }
                if (findViewById(R.id.did_or_officephone_value) != null) {
                    if (strOfficePhone.indexOf("--") != -1) {
                        ((TextView) findViewById(R.id.did_or_officephone_value)).setBackgroundDrawable(null);
                        ((TextView) findViewById(R.id.did_or_officephone_value)).setTextColor(getResources().getColor(R.color.lightGray_222));
                    }
                    ((TextView) findViewById(R.id.did_or_officephone_value)).setText(strOfficePhone);
                }

                // No file lookup here: non-"ucc" contacts always get the bundled profile drawable.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_background_profile_call);
                ((ImageView) findViewById(R.id.buddyimage)).setImageBitmap(APPMediator.getInstance().drwaCircleImage(bitmap));
                if (findViewById(R.id.userid_value) != null) {
                    ((TextView) findViewById(R.id.userid_value)).setText(strContactName);
                }

                //No extension and did
            }
        } catch (Exception e) {
            // The buddyimage view is used without a null check, so a layout without it throws
            // here; views already filled keep their text.
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    /**
     * Returns the stored profile picture for a contact, the bundled drawable when the file is
     * absent or empty, or null after any exception.
     */
    public Bitmap getUCCBuddyImage(String strContactName) {
        Bitmap bitmap = null;
        try {
            // Path is the app external files path + the folder constant + "Profile Pictures/" +
            // the derived name; an empty name points at the folder itself, so isFile() is false.
            File f = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/" + getUserImageName(strContactName));
            if (f.isFile()) {
                // A zero-length file is treated like a missing one rather than passed to
                // decodeFile.
                if (f.length() != 0) {
                    // decodeFile returns null for bytes it cannot decode, so a present but
                    // unreadable file gives null, not the default image.
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_background_profile_call);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_background_profile_call);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUCCBuddyImage :: " + e);
            bitmap = null;
        }
        return bitmap;
    }

    public String getUserImageName(String strUserName) {
        try {
            if (strUserName == null || strUserName.equals("") || strUserName.equalsIgnoreCase("null")) {
                strUserName = "";
            } else {
                strUserName = strUserName.replace("@", "_");
                strUserName = strUserName.replace(".", "_");
                strUserName = strUserName + ".png";
            }
        } catch (Exception ex) {
            strUserName = "";
        }
        return strUserName;
    }
}
