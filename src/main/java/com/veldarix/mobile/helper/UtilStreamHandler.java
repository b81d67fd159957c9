/*
 * Gathers UI, settings, theming and small utility helpers for the app behind one lazily created
 * shared instance. Most methods receive the views or context they act on, read stored values
 * through WSSharePreferences, and catch their own exceptions so failures are logged through WSLog
 * rather than thrown. encryptPasswordAndSave and getDecryptedPassword form a pair around one
 * keystore AES key under the "WS_PASSWORD" preference. setCTCSettingPropertyToRadioButton turns a
 * stored phone type into a checked radio button, and getCTCPhoneType turns a button index back
 * into a type. initAndGetEmojiPopup builds the popup that setGlobalLayoutListenerForKeyPad
 * watches, and both restore the button image through setEmojiIcon.
 */
package com.veldarix.mobile.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.textfield.TextInputLayout;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.customwidgets.CustomEditText;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.listeners.NetworkIPCallBack;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.welcome.WelcomeStreamsActivity;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds no per-screen state beyond the cached ImageLoader, so one instance serves every caller
 * that goes through getInstance.
 */
public class UtilStreamHandler {

    /**
     * Tag passed to every WSLog call in this class; each message also carries its method name in
     * brackets.
     */
    private static String TAG = UtilStreamHandler.class.getName();

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static UtilStreamHandler instance;
    /**
     * Built lazily by setDisplayName from the application context and then kept, so later rows
     * reuse one loader instead of creating one per call.
     */
    private ImageLoader imageLoader = null;

    /**
     * Returns the shared instance, creating it the first time it is asked for.
     */
    public static UtilStreamHandler getInstance() {
        if (instance == null)
            instance = new UtilStreamHandler();
        return instance;
    }


    /**
     * Shows the sender's name and picture for a stream record, where a "type" of 0 marks the
     * logged-in user's own record and any other value takes the name from "fromuser". A missing
     * "type" makes getAsInteger return null, the unboxing throws, and the exception is only
     * logged, leaving the views unchanged.
     */
    public void setDisplayName(final String StreamID, ContentValues records, final TextView txtUserName,
                               final ImageView imgOtherUserStatus) {
        try {
            String username = "";
            if (records.getAsInteger("type") == 0) {
                username = ContactsHandler.getInstance().getLoggedInUser();
            } else {
                username = records.getAsString("fromuser");
            }

            // The stored username is turned into a display name by ContactsHandler before it is
            // shown, so both branches above feed the same lookup.
            txtUserName.setText(ContactsHandler.getInstance().getDisplayName(username));
            if (records.getAsInteger("type") == 0) {
                txtUserName.setTextColor(Color.BLACK);
            } else {
                // The color key joins stream id and username, e.g. "S1_u42", so one sender keeps
                // one color within a stream but may get another color in a different stream.
                txtUserName.setTextColor(
                        StreamHandler.getInstance().getRandomColor(StreamID + "_" + username));
            }


            // The loader uses the application context rather than the view's context, so keeping
            // it in the field does not hold on to any activity.
            if (imageLoader == null)
                imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
            imageLoader.displayBuddyImage(username, imgOtherUserStatus);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setDisplayName] Exception " + e);
        }
    }

    /**
     * Show a dialog asking the user to let the app run in the background
     */
    public void EnableAppRunInBackgroundDialog(final Context context) {
        // The HTML message embeds the product name several times so the bold tags and line breaks
        // render when the dialog shows it.
        try {
            Spanned span = Html.fromHtml("Push notifications may be blocked on your phone." +
                    " To receive " + WorldsmartConstants.PRODUCT_NAME +
                    " notifications, tap <b> ENABLE </b> and turn off battery optimization for <b>" + WorldsmartConstants.PRODUCT_NAME + "</b> app." +
                    " <br>Try one of the below procedures that appear based on your phone make," +
                    " <br><br><b>*</b> Select 'Don't optimize' option for <b> " + WorldsmartConstants.PRODUCT_NAME + "</b> app (OR)" +
                    "<br><b>*</b> Turn on toggle button for <b>" + WorldsmartConstants.PRODUCT_NAME + "</b> app (OR)" +
                    "<br><b>*</b> Ensure <b>" + WorldsmartConstants.PRODUCT_NAME + "</b> is not listed in Sleeping Apps.");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(span);
            builder.setTitle(context.getString(R.string.push_notification_title));

            // The flag is stored as soon as the dialog is built, before the user picks a button,
            // so it records that the prompt was shown whether the user taps ENABLE or CANCEL.
            WSSharePreferences.getInstance().setBoolParam("IS_APP_RUN_IN_BACKGROUND", true);

            builder.setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss());

            // ENABLE hands off to AutoStartPermissionHelper with the given context and closes the
            // dialog afterwards; CANCEL only closes it.
            builder.setPositiveButton("ENABLE", (dialog, which) -> {
                AutoStartPermissionHelper.Companion.getInstance().getAutoStartPermission(context, true, true);
                dialog.dismiss();
            });


            AlertDialog alert = builder.create();
            alert.show();


            if (alert.getWindow() != null) {
                alert.getWindow().getAttributes();
            }
            // The message view is looked up only after show() because the dialog's content views
            // are created when it is first shown.
            TextView txtMessage = alert.findViewById(android.R.id.message);
            if (txtMessage != null) {
                txtMessage.setTextSize(15.0f);
                // Ten ems gives the message a fixed width measured in characters, and left gravity
                // overrides the default layout for the multi-line instructions.
                txtMessage.setEms(10);
                txtMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clickOnPushNotification] Exception : " + e);
        }
    }

    /**
     * Get the first OEM autostart settings Intent that resolves on this device
     */
    public Intent showAlertForAppRunInBackground(final Context context) {
        // Looks for a device maker's autostart or background settings screen and returns the first
        // one that exists, or null when none does or the lookup fails.
        try {

            // Each entry names one exact activity by package and class, and the order matters
            // because the loop below returns the first entry that resolves.
            final Intent[] intents = {
                    new Intent().setComponent(new ComponentName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.letv.android.letvsafe",
                            "com.letv.android.letvsafe.AutobootManageActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.coloros.safecenter",
                            "com.coloros.safecenter.startupapp.StartupAppListActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.oppo.safe",
                            "com.oppo.safe.permission.startup.StartupAppListActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.iqoo.secure",
                            "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
                    new Intent().setComponent(new ComponentName(
                            "com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.samsung.android.lool",
                            "com.samsung.android.sm.ui.battery.BatteryActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.htc.pitroad",
                            "com.htc.pitroad.landingpage.activity.LandingPageActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.asus.mobilemanager",
                            "com.asus.mobilemanager.MainActivity")),
                    new Intent().setComponent(new ComponentName(
                            "com.oneplus.security",
                            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200civity"))
            };

            // resolveActivity with MATCH_DEFAULT_ONLY gives null when nothing installed matches
            // the explicit component, so on a device without any of these packages the loop ends
            // and null is returned.
            for (Intent intent : intents) {
                if (context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    return intent;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAlertForAppRunInBackground] Exception : " + e);
        }

        return null;
    }


    /**
     * Shows a dialog titled "Connect" with the given text; the Ok button cancels it and no result
     * reaches the caller.
     */
    public void showAlertDialogForUserWithOkButton(Context context, String strMessage) {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Connect");
            alertDialogBuilder.setMessage(strMessage).setPositiveButton("Ok",
                    (dialog, which) -> dialog.cancel());

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAlertDialogForUserWithOkButton] Exception : " + e);
        }
    }


    /**
     * Sizes the image to a 250 dp square, converted to pixels by WSUtil.getDPI, or to fill its
     * parent in full-screen mode. A view without layout params makes lp null and the exception is
     * only logged.
     */
    public void reSizeImageView(Context context, ImageView imgProfileImage, boolean isFullScreenImage) {
        try {
            ViewGroup.LayoutParams lp = imgProfileImage.getLayoutParams();
            if (!isFullScreenImage) {
                lp.height = WSUtil.getDPI(context, 250);
                lp.width = WSUtil.getDPI(context, 250);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            imgProfileImage.setLayoutParams(lp);
            // requestLayout makes the parent measure again so the changed size shows without
            // waiting for another layout pass.
            imgProfileImage.requestLayout();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reSizeImageViewAndSetProfile] Exception : " + e);
        }
    }

    /**
     * Maps the stored theme position to a night mode value and applies it through UiModeManager on
     * Android 12 and later, and through AppCompatDelegate before that.
     */
    public void setUpTheme() {
        try {
            int themeMode = WSSharePreferences.getInstance().getIntParam("theme_position");
            // Stored positions are shifted by one on these versions
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // With the shift, a stored 0 becomes 1 (light) and a stored 1 becomes 2 (dark) on
                // these versions, so the "system default" case is never reached there.
                themeMode++;
            }
            // A position of 0 on Android 12 and later, or any value other than 0 to 2, leaves mode
            // at 0; a 0 on Android 10 or 11 becomes MODE_NIGHT_FOLLOW_SYSTEM.
            int mode = 0;
            if (themeMode == 0) {
                //It will use system default
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            } else if (themeMode == 1) {
                // This is light mode
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (themeMode == 2) {
                //This is dark mode
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // The light and dark values from AppCompatDelegate are 1 and 2, the same numbers
            // UiModeManager uses for its no and yes night modes, so one variable serves both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager mUiModeManager = (UiModeManager) StreamsApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
                mUiModeManager.setApplicationNightMode(mode);
            } else {
                AppCompatDelegate.setDefaultNightMode(mode);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setUpTheme] Exception : " + e);
        }
    }

    /**
     * Tints the action bar overflow button white by finding it through its content description;
     * the button may not exist until the menu is laid out, so the search runs from a layout
     * listener.
     */
    public void setThreeDotMenuButtonColor(final Activity activity) {
        try {
            final String overflowDesc = activity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description);
            ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();

            final ViewGroup decorView = mDecorView;
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // The search repeats on every global layout until a match appears; only then
                    // is the listener removed, so it keeps running on a screen that never shows an
                    // overflow button.
                    final ArrayList<View> outViews = new ArrayList<View>();
                    // The description text comes from the appcompat string resource, so the match
                    // follows whatever language the device uses.
                    decorView.findViewsWithText(outViews, overflowDesc,
                            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    if (outViews.isEmpty()) {
                        return;
                    }

                    ((AppCompatImageView) outViews.get(0)).setColorFilter(Color.WHITE);
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setThreeDotMenuButtonColor] Exception : " + e);
        }
    }

    /**
     * Makes the WebView follow the app's current night mode; when neither darkening feature is
     * supported the WebView is left unchanged.
     */
    @SuppressLint("RequiresFeature")
    public void applyThemeModeToWebView(Context mContext, WebView webView) {
        try {
            // Masking uiMode keeps only the night bits, so the comparisons below ignore the other
            // configuration flags.
            int nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                // Algorithmic darkening support
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
            } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                // Force dark support
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    // In dark mode the WebView darkens the page itself, ignoring any dark theme
                    // the page offers; outside dark mode force-dark is switched off.
                    WebSettingsCompat.setForceDark(webView.getSettings(),
                            WebSettingsCompat.FORCE_DARK_ON);
                    WebSettingsCompat.setForceDarkStrategy(webView.getSettings(),
                            WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY);
                } else {
                    WebSettingsCompat.setForceDark(webView.getSettings(),
                            WebSettingsCompat.FORCE_DARK_OFF);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applyThemeModeToWebView] Exception : " + e);
        }
    }

    /**
     * Set menu item icon to transparent
     */
    public void setMenuItemIconTransparentColor(Context context, MenuItem item) {
        // A null item returns at once, and an item without an icon is left as it is.
        if (item == null) return;
        try {
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate gives this drawable its own state so the color filter does not spread to
                // other drawables loaded from the same resource.
                drawable.mutate();
                drawable.setColorFilter(context.getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMenuItemIconTransparentColor] Exception : " + e);
        }
    }

    /**
     * Set action menu item icon to transparent
     */
    public void setActionMenuItemIconColor(Context context, MenuItem item) {
        // Behaves the same as setMenuItemIconTransparentColor: the icon gets its own state and is
        // painted over with the transparent color.
        if (item == null) return;
        try {
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(context.getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setActionMenuItemIconColor] Exception : " + e);
        }
    }

    /**
     * True when "req_type" trimmed equals "apihandler_req_type" or "asyc_id" equals one of the
     * listed ids. Since && binds tighter than ||, each containsKey guards its own lookup; a
     * present "asyc_id" must convert to an integer, otherwise the null result cannot be unboxed
     * for the comparison.
     */
    public boolean isJSONResponse(ContentValues values) {
        return values.containsKey("req_type") && values.getAsString("req_type").trim().equals("apihandler_req_type")
                || values.containsKey("asyc_id") && values.getAsInteger("asyc_id")
                == 252020 || values.containsKey("asyc_id") && values.getAsInteger("asyc_id")
                == 101 || values.containsKey("asyc_id") && values.getAsInteger("asyc_id")
                == 252021 || values.containsKey("asyc_id") && values.getAsInteger("asyc_id")
                == 252023 || values.containsKey("asyc_id") && values.getAsInteger("asyc_id")
                == 22122023;
    }

    /**
     * Text that starts with a letter comes back unchanged; other text keeps only digits, plus *
     * and # when it starts with * or ends with #, plus commas when it has any. Examples: "+1 (555)
     * 010-2000" gives "15550102000", "*72#" stays "*72#", "(12) 3,4" gives "123,4". Empty or null
     * input throws inside the try and is returned as given.
     */
    public String removeSpecialChars(String data) {
        try {
            if (!Character.isLetter(data.charAt(0))) {
                if (data.startsWith("*") || data.endsWith("#")) {
                    return data.replaceAll(data.contains(",") ? "[^0-9*#,]" : "[^0-9*#]", "");
                }
                return data.replaceAll(data.contains(",") ? "[^0-9,]" : "[^0-9]", "");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeSpecialChars] Exception : " + e);
        }
        return data;
    }

    /**
     * Reads one line from a public IP echo service with a blocking call on the calling thread, so
     * it must run off the main thread. The callback always runs: with the line read, with null if
     * the response is empty, or with "" after any exception.
     */
    public void getCurrentIP(NetworkIPCallBack networkIPCallBack) {
        String ip = "";
        try {
            URL url = new URL("https://checkip.amazonaws.com");
            // try-with-resources closes the reader and the underlying stream even when readLine
            // throws.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                ip = in.readLine();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCurrentIP] Exception : " + e);
        }
        networkIPCallBack.callBackResult(ip);
    }

    /**
     * Empty or null input and input with any character outside digits, comma, #, *, colon, space
     * and hyphen set an error on the layout and return false. For example "555-0100" passes and
     * "+15550100" fails on the plus sign.
     */
    public boolean isPhoneNumberValid(Context context, String edPhoneNumberText, TextInputLayout tipPhoneNumberLayout) {
        if (edPhoneNumberText == null || edPhoneNumberText.isEmpty()) {
            tipPhoneNumberLayout.setError("Please Enter Phone Number");
            return false;
        } else if (!Pattern.compile("^[0-9,#*: -]*$", Pattern.UNICODE_CASE).matcher(edPhoneNumberText).matches()) {
            tipPhoneNumberLayout.setError(context.getString(R.string.txt_speed_phone_number_restrict_alert));
            return false;
        }
        return true;
    }

    /**
     * Reports whether the text has any of the nine characters / * \ ? | < > : and "; null or empty
     * text gives false.
     */
    public boolean isStringContainsSpecialChar(String message) {
        try {
            if (message != null && !message.isEmpty()) {
                return message.contains("/")
                        || message.contains("*")
                        || message.contains("\\")
                        || message.contains("?")
                        || message.contains("|")
                        || message.contains("<")
                        || message.contains(">")
                        || message.contains(":")
                        || message.contains("\"");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isStringContainsSpecialChar] Exception : " + e);
        }
        return false;
    }

    /**
     * Returns the stored ringtone name, or, when none is stored, the resource entry name of the
     * bundled default ringtone, so callers always get a name and never a resource id.
     */
    public String getRingtone(Context context) {
        String strRingtone = WSSharePreferences.getInstance().getParam("selected_ringtone_for_calls");
        if (strRingtone.isEmpty()) {
            strRingtone = context.getResources().getResourceEntryName(R.raw.default_ringtone);
        }
        return strRingtone;
    }

    /**
     * Turns underscores into spaces and capitalizes only the first character, e.g. "missed_call"
     * gives "Missed call". The input must have at least one character, since substring(0, 1)
     * throws on an empty string.
     */
    public String firstLetterUpperCase(String str) {
        str = str.replaceAll("_", " ");
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Builds the privacy link from the lowercased app name: "streams" gives "vendor.example", the
     * name matching app_name_quorum gives "partner.vendor.example", and any other name such as
     * "demo" gives "demo.vendor.example", each appended to WS_PRIVACY_POLICY_LINK.
     */
    public String getPrivacyDomain(Context context) {
        String appName = context.getString(R.string.app_name).toLowerCase();
        if (appName.equalsIgnoreCase("streams"))
            appName = "vendor.example";
        else
            appName = (appName.equalsIgnoreCase(context.getString(R.string.app_name_quorum))
                    ? "partner" : appName) + ".vendor.example";
        return WorldsmartProperties.WS_PRIVACY_POLICY_LINK + appName;
    }

    /**
     * The link is only clickable when the TextView has LinkMovementMethod set, as
     * setPrivacyPolicyView does.
     */
    public Spanned getHyperLinkForPrivacy(Context context) {
        String privacyLink = getPrivacyDomain(context);
        return Html.fromHtml(WorldsmartConstants.SB_COPYRIGHT + " " + "<a href=\"" + privacyLink + "\">Privacy policy</a>");
    }

    /**
     * True when the ringer is silent or vibrate or the notification stream volume is at or below
     * zero; any exception yields false, as if sound were on.
     */
    public boolean isNotificationSilenced(Context context) {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volume_notification = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
                    audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || volume_notification <= 0;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isNotificationSilenced] Exception : " + e);
        }
        return false;
    }

    /**
     * Get secret key from keystore
     */
    private SecretKey getKey() throws Exception {
        SecretKey secretKey;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                keyStore.getEntry("secret", null);
        if (secretKeyEntry != null) {
            secretKey = secretKeyEntry.getSecretKey();
        } else {
            secretKey = createKey();
        }
        return secretKey;
    }

    /**
     * Generate secret key value and store in keystore
     */
    private SecretKey createKey() throws Exception {
        // The alias must match the one getKey reads, otherwise every call would make a new key and
        // older ciphertext could not be decrypted. Randomized encryption stops callers from
        // choosing the IV when encrypting, so the keystore picks it, and no user authentication is
        // needed to use the key.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
        keyGenerator.init(new KeyGenParameterSpec.Builder("secret",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(false)
                .setRandomizedEncryptionRequired(true)
                .build());
        return keyGenerator.generateKey();
    }

    /**
     * Encrypt password using aes key and save in the preference
     *
     * @param toEncrypt password to encrypt
     */
    public void encryptPasswordAndSave(String toEncrypt) throws Exception {
        byte[] bytesToEncrypt = toEncrypt.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        // The IV is read back after init because the keystore chose it; decryption cannot work
        // without this exact IV, so it is stored with the ciphertext.
        byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
        byte[] encryptedBytes = cipher.doFinal(bytesToEncrypt);
        // Base64.DEFAULT wraps lines and ends with a newline, so the stored form is
        // "<ciphertext>\n]<iv>\n"; Base64.decode skips that whitespace when the parts are read
        // back.
        String strInitializationValue = Base64.encodeToString(iv, android.util.Base64.DEFAULT);
        // Stored as "<ciphertext>]<iv>"
        String encryptedString = Base64.encodeToString(encryptedBytes, android.util.Base64.DEFAULT)
                + "]" + strInitializationValue;
        WSSharePreferences.getInstance().setStringParam("WS_PASSWORD", encryptedString);
    }

    /**
     * Get encrypted password from  preference and decrypt
     */
    public String getDecryptedPassword() {
        String strPassword = "";
        try {
            strPassword = WSSharePreferences.getInstance().getParam("WS_PASSWORD");
            // A missing password or a failure to decrypt yields null, so callers see null or a
            // decrypted password.
            if (strPassword == null || strPassword.isEmpty()) {
                return null;
            }

            String appendedString = strPassword;
            // The stored value is split on "]", which never occurs in Base64 output, so part 0 is
            // always the ciphertext and part 1 the IV. A value with no "]" throws at part 1; the
            // exception is caught and null is returned.
            String tokenizedString[] = appendedString.split("]");
            String strEncryptedString = tokenizedString[0];
            String strInitializationValue = tokenizedString[1];

            // CBC decryption needs the same IV that encryption used, so the stored IV goes into
            // init instead of letting the cipher make a new one.
            byte[] decryptedInitializationValue = Base64.decode(strInitializationValue, android.util.Base64.DEFAULT);
            IvParameterSpec ivParameters = new IvParameterSpec(decryptedInitializationValue);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), ivParameters);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(strEncryptedString, android.util.Base64.DEFAULT));
            // The bytes are read as UTF-8, the same charset encryptPasswordAndSave used, so
            // non-ASCII passwords come back the same.
            strPassword = new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDecryptedPassword] Exception : " + e);
            return null;
        }
        return strPassword;
    }

    /**
     * Set value to radio button from the CTC
     */
    public void setCTCSettingPropertyToRadioButton(RadioGroup mRadioGroup, CustomEditText edPhoneNumber, boolean isEnableDisableCTCSetting) {
        try {
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            String strProductName = WSSharePreferences.getInstance().getParam("productname");
            String strDevicSoftPhoneProperty = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_softphone");
            // An option stays enabled only when its stored label is non-empty, so an empty label
            // leaves the default text showing on a disabled button.
            boolean isDevicSoftPhoneProperty = strDevicSoftPhoneProperty != null && !strDevicSoftPhoneProperty.isEmpty();
            String softPhone = "Soft Phone";
            if (!isDevicSoftPhoneProperty) {
                if (isOpenSipUser) {
                    strDevicSoftPhoneProperty = "Desktop Soft Phone";
                } else {
                    strDevicSoftPhoneProperty = softPhone;
                }
            }

            if (!isOpenSipUser) {
                // For users who are not OpenSip the product name is removed from the label, e.g.
                // "Demo Soft Phone" with product name "Demo" becomes "Soft Phone".
                strDevicSoftPhoneProperty = strDevicSoftPhoneProperty.replace(strProductName, "").trim();
            }

            String strDevicMobilePhoneProperty = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_mobile");
            boolean isDevicMobilePhoneProperty = strDevicMobilePhoneProperty != null && !strDevicMobilePhoneProperty.isEmpty();
            if (!isDevicMobilePhoneProperty) {
                strDevicMobilePhoneProperty = "Mobile Soft Phone";
            }
            if (!isOpenSipUser) {
                strDevicMobilePhoneProperty = strDevicMobilePhoneProperty.replace(strProductName, "").trim();
            }

            String strDevicPhone1Property = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip1");
            boolean isDevicPhone1Property = strDevicPhone1Property != null && !strDevicPhone1Property.isEmpty();
            if (!isDevicPhone1Property) {
                strDevicPhone1Property = "IP Phone1";
            }
            if (!isOpenSipUser) {
                strDevicPhone1Property = strDevicPhone1Property.replace(strProductName, "").trim();
            }
            String strDevicePhone2Property = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip2");
            boolean isDevicePhone2Property = strDevicePhone2Property != null && !strDevicePhone2Property.isEmpty();
            if (!isDevicePhone2Property) {
                strDevicePhone2Property = "IP Phone2";
            }
            if (!isOpenSipUser) {
                strDevicePhone2Property = strDevicePhone2Property.replace(strProductName, "").trim();
            }

            String strDevicePstnPhoneProperty = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_pstn");
            boolean isDevicPstnPhoneProperty = strDevicePstnPhoneProperty != null && !strDevicePstnPhoneProperty.isEmpty();

            // Without isEnableDisableCTCSetting every option with a stored label is enabled; with
            // it, the stored Params.IS_CTC_SETTING_ENABLE_DISABLE switch can disable them all.
            boolean isEnableDisableCTC = true;
            if (isEnableDisableCTCSetting) {
                isEnableDisableCTC = WSSharePreferences.getInstance().getBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE);
            }

            // Check if PSTN dialing is enabled
            boolean isPSTNEnabled = UCCHelper.getInstance().isFeatureEnabled("dialpad_pstn");
            mRadioGroup.getChildAt(0).setEnabled(isEnableDisableCTC && isDevicSoftPhoneProperty);
            ((RadioButton) mRadioGroup.getChildAt(0)).setText(strDevicSoftPhoneProperty);

            mRadioGroup.getChildAt(1).setEnabled(isEnableDisableCTC && isDevicMobilePhoneProperty);
            ((RadioButton) mRadioGroup.getChildAt(1)).setText(strDevicMobilePhoneProperty);
            // The mobile option is only shown to OpenSip users, which matches the default type of
            // 8 below that points at this button.
            mRadioGroup.getChildAt(1).setVisibility(isOpenSipUser ? View.VISIBLE : View.GONE);

            mRadioGroup.getChildAt(2).setEnabled(isEnableDisableCTC && isDevicPhone1Property);
            ((RadioButton) mRadioGroup.getChildAt(2)).setText(strDevicPhone1Property);

            mRadioGroup.getChildAt(3).setEnabled(isEnableDisableCTC && isDevicePhone2Property);
            ((RadioButton) mRadioGroup.getChildAt(3)).setText(strDevicePhone2Property);

            // The PSTN number is filled in before the type is known, so it shows even when PSTN is
            // not the selected type.
            edPhoneNumber.setText(strDevicePstnPhoneProperty);

            mRadioGroup.getChildAt(4).setEnabled(isEnableDisableCTC);
            ((RadioButton) mRadioGroup.getChildAt(4)).setText("PSTN Phone");
            // The PSTN button and its number field are hidden together when the "dialpad_pstn"
            // feature is off, although the stored type can still check that hidden button.
            mRadioGroup.getChildAt(4).setVisibility(isPSTNEnabled ? View.VISIBLE : View.GONE);
            edPhoneNumber.setVisibility(isPSTNEnabled ? View.VISIBLE : View.GONE);

            if (isEnableDisableCTCSetting) {
                mRadioGroup.getChildAt(6).setEnabled(isEnableDisableCTC);
            }

            String strPhoneType = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.phonetype");
            // With no stored type the default is 8 for OpenSip users and 1 for others. A
            // non-numeric stored value throws here and is only logged, leaving labels and enabled
            // states set but no button checked.
            int phoneType = strPhoneType != null && !strPhoneType.isEmpty() ? Integer.parseInt(strPhoneType) : isOpenSipUser ? 8 : 1;

            WSLog.writeInfoLog(TAG, "[setCTCSettingPropertyToRadioButton] strPhoneType : " + strPhoneType
                    + ", isEnabled: " + isEnableDisableCTC + ", phoneType: " + phoneType
                    + ", isPSTNEnabled: " + isPSTNEnabled);

            // Maps the stored type to a button index: 1 to 0, 2 to 2, 3 to 3, 5 to 4, 8 to 1, and
            // 6 to 6 or, without the CTC setting, to 1 or 0; getCTCPhoneType does the reverse.
            switch (phoneType) {
                case 1:
                    ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) mRadioGroup.getChildAt(2)).setChecked(true);
                    break;
                case 3:
                    ((RadioButton) mRadioGroup.getChildAt(3)).setChecked(true);
                    break;
                case 5:
                    // Only type 5 makes the number field editable, and only while the CTC options
                    // are enabled.
                    edPhoneNumber.setText(strDevicePstnPhoneProperty);
                    edPhoneNumber.setEnabled(isEnableDisableCTC);
                    ((RadioButton) mRadioGroup.getChildAt(4)).setChecked(true);
                    break;
                case 6:
                    // Child 6 is only checked when the caller asked for the setting; otherwise a
                    // type of 6 falls back to the same choice as a fresh default.
                    if (isEnableDisableCTCSetting) {
                        ((RadioButton) mRadioGroup.getChildAt(6)).setChecked(true);
                    } else {
                        ((RadioButton) mRadioGroup.getChildAt(isOpenSipUser ? 1 : 0)).setChecked(true);
                    }
                    break;
                case 8:
                    ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
                    break;
                default:
                    // Unknown types check soft phone, except for OpenSip users without the CTC
                    // setting, who get the mobile option.
                    if (isEnableDisableCTCSetting || !isOpenSipUser) {
                        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                    } else {
                        ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
                    }
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setCTCSettingPropertyToRadioButton] Exception : " + e);
        }
    }

    /**
     * Enable or disable the PSTN phone number field
     */
    public void enableDisablePSTN(boolean isEnableDisable, EditText edPSTNPhoneNumber) {
        try {
            if (isEnableDisable) {
                edPSTNPhoneNumber.setFocusableInTouchMode(true);
                edPSTNPhoneNumber.setFocusable(true);
                edPSTNPhoneNumber.setEnabled(true);
                edPSTNPhoneNumber.setSelection(edPSTNPhoneNumber.getText().length());
            } else {
                edPSTNPhoneNumber.setEnabled(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in enableDisablePSTN : " + e);
        }
    }

    /**
     * Map the selected radio button index to the CTC phone type
     */
    public int getCTCPhoneType(int phoneType) {
        boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
        int ctcPhoneType = isOpenSipUser ? 8 : 1;
        switch (phoneType) {
            case 0:
                ctcPhoneType = 1;
                break;
            case 2:
                ctcPhoneType = 2;
                break;
            case 3:
                ctcPhoneType = 3;
                break;
            case 4:
                ctcPhoneType = 5;
                break;
            case 6:
                ctcPhoneType = 6;
                break;
            case 1:
                ctcPhoneType = 8;
                break;
        }
        return ctcPhoneType;
    }


    /**
     * Set the application logo based on the theme
     */
    public void setApplicationLog(final Context context, ImageView imgLogo) {
        try {
            TypedValue logo = new TypedValue();
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            if (context.getTheme().resolveAttribute(isOpenSipUser ? R.attr.streamsai_logo : R.attr.loginlogo, logo, true)) {
                imgLogo.setImageResource(logo.resourceId);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setApplicationLog] Exception : " + e);
        }

    }

    /**
     * Pads the content view by the system bar and keyboard insets so nothing is drawn under them.
     * WelcomeStreamsActivity gets no top padding, so its content reaches the top edge.
     */
    public void setWindowInserts(final Window window) {
        if (window == null) return;
        try {
            // The activity is identified by the class of the window's context, so the top-padding
            // exception only applies when that context is the welcome activity itself.
            final String activityName = window.getContext().getClass().getName();
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView().findViewById(android.R.id.content),
                    (view, windowInsets) -> {
                        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
                        int topInset = 0;
                        if (!activityName.equalsIgnoreCase(WelcomeStreamsActivity.class.getName())) {
                            topInset = insets.top;
                        }
                        view.setPadding(insets.left, topInset, insets.right, insets.bottom);
                        // The insets are returned unconsumed, so child views still receive them
                        // after this padding is applied.
                        return windowInsets;
                    });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setWindowInserts] Exception : " + e);
        }
    }

    /**
     * Returns null, after logging, when any of the three views is null. The button toggles the
     * popup: opening it shows the keyboard icon and closing it restores the theme's emoji icon.
     */
    public EmojiPopup initAndGetEmojiPopup(final Context context, View rootEmojiKeyboard, final EmojiEditText edMessage, final ImageView imgEmojiButton) {
        try {
            if (rootEmojiKeyboard != null && edMessage != null && imgEmojiButton != null) {
                final EmojiPopup emojiPopup = new EmojiPopup(rootEmojiKeyboard, edMessage);
                emojiPopup.stop$emoji_release();
                imgEmojiButton.setOnClickListener(v -> {
                    if (!emojiPopup.isShowing()) {
                        emojiPopup.show();
                        imgEmojiButton.setImageResource(R.drawable.ic_action_keyboard);
                    } else {
                        emojiPopup.dismiss();
                        setEmojiIcon(context, imgEmojiButton);
                    }
                });
                return emojiPopup;
            } else {
                WSLog.writeErrLog(TAG, "[" + "initAndGetEmojiPopup" + "] -- RESPECTIVE FLAGS ARE NOT AVAILABLE -- ");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[initEmojiKeyboard] Exception : " + e);
        }
        return null;
    }

    /**
     * Treats the keyboard as hidden when the part of the screen it covers is at most 15% of the
     * root height, and then resets the emoji icon unless the popup is open. The context must be an
     * Activity, and the listener stays attached for the life of that view tree.
     */
    public void setGlobalLayoutListenerForKeyPad(final Context context, final EmojiPopup emojiPopup, final ImageView imgEmojiButton) {
        try {
            if (emojiPopup != null && imgEmojiButton != null) {
                // Set up the global layout listener, used to detect whether the keyboard is visible
                final View activityRootView = ((Activity) context).findViewById(android.R.id.content);
                activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    // Example: with a root height of 2000 px, a visible bottom of 1200 gives 800,
                    // above the 300 px limit, so the keyboard counts as open and the icon stays; a
                    // bottom of 1900 gives 100, and the icon is reset.
                    int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                    if (!(heightDiff > (activityRootView.getRootView().getHeight() * 0.15)) && !emojiPopup.isShowing()) {
                        setEmojiIcon(context, imgEmojiButton);
                    }
                });

            } else {
                WSLog.writeErrLog(TAG, "[setGlobalLayoutListenerForKeyPad] -- RESPECTIVE FLAGS ARE NOT AVAILABLE -- ");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setGlobalLayoutListenerForKeyPad] Exception : " + e);
        }
    }

    /**
     * Resolves the emoticon attribute from the current theme so the icon matches light or dark
     * styling; if the attribute is missing the image is left unchanged.
     */
    public void setEmojiIcon(Context context, ImageView imgEmojiButton) {
        try {
            TypedValue typedValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.emoticon, typedValue, true)) {
                imgEmojiButton.setImageResource(typedValue.resourceId);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setEmojiIcon] Exception : " + e);
        }
    }

    public void setPrivacyPolicyView(Context mContext, CustomTextView tvPrivacyPolicy) {
        try {
            tvPrivacyPolicy.setText(UtilStreamHandler.getInstance().getHyperLinkForPrivacy(mContext));
            tvPrivacyPolicy.setClickable(true);
            tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[setPrivacyPolicyView] Exception : " + e);
        }
    }

    /**
     * From Android 13 on, back gestures are sent to the activity's onBackPressed at default
     * priority; older versions register nothing. The context must be an Activity or the cast
     * throws and is logged.
     */
    public void registerBackInvokedDispatcher(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnBackInvokedDispatcher dispatcher = ((Activity) context).getOnBackInvokedDispatcher();
                dispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        () -> {
                            try {
                                ((Activity) context).onBackPressed();
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[onBackInvokedCallback] Exception: " + e);
                            }
                        });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerBackInvokedDispatcher] Exception: " + e);
        }
    }

    /**
     * Show a popup anchored to a view with message and auto-dismiss after 3 seconds
     *
     * @param anchorView The view to attach the popup to
     * @param message    The message to display in the popup
     */
    public void showInfoPopup(View anchorView, String message) {
        try {
            Context context = anchorView.getContext();

            // Check theme mode
            int nightModeFlags = context.getResources().getConfiguration().uiMode;

            // Define colors using resources
            int backgroundColor = context.getColor(R.color.color_popup);
            int textColor = context.getColor(R.color.color_default_text);

            // Create custom layout for the popup
            LinearLayout popupLayout = new LinearLayout(context);
            popupLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Padding values are raw pixels, so the space around the text changes with screen
            // density.
            popupLayout.setPadding(20, 15, 20, 15);

            // Set rounded corner background
            popupLayout.setBackground(createPopupBackground(backgroundColor));

            // TextView with message
            CustomTextView textView = new CustomTextView(context);
            textView.setText(message);
            textView.setTextSize(14);
            textView.setTextColor(textColor);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            popupLayout.addView(textView);

            // PopupWindow creation
            PopupWindow popupWindow = new PopupWindow(popupLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            // Transparent background
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);

            // Measure the layout
            popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Default: Show below the view
            int xOffset = 0;
            int yOffset = 10;

            // Show the popup
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);

            // Auto-dismiss after 3 seconds
            new Handler(Looper.getMainLooper()).postDelayed(popupWindow::dismiss, 3000);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerBackInvokedDispatcher] Exception: " + e);
        }
    }

    /**
     * Rounded corner background with a gray border for the info popup
     */
    private Drawable createPopupBackground(int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(16f);
        drawable.setStroke(1, 0xFF888888);
        return drawable;
    }

    /**
     * Method checks whether entered number is emergency call Number
     */
    public boolean isEmergencyCallNumber(String calleeNumber, String strDefaultAddressEmergencyCall) {

        if (calleeNumber != null && !calleeNumber.isBlank() && "911".equals(calleeNumber)) {
            Toast.makeText(StreamsApplication.getInstance(), strDefaultAddressEmergencyCall, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
