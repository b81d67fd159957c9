/*
 * Chooses brand-specific values and the visual theme for the app, and writes most results into
 * static fields of WorldsmartConstants, WorldsmartProperties and WebPageURLS for the rest of the
 * app to read. setTheme is the entry point. It calls setAppDomains to pick server URLs by
 * STREAMS_APP_TYPE, then setProductName, which fills product names and paths and in turn runs
 * setCompanyName and setCopyRights. Finally it applies the theme id found by getTheme. Brand
 * choice compares the app_name string with each brand name, ignoring case, while the color,
 * selector and product-name lookups match on the resource entry name of the current theme. Each
 * method with a body catches its exceptions, logs them through WSLog and returns a fallback such
 * as a default resource id, null or an empty string.
 */
package com.veldarix.mobile.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.Calendar;

/**
 * Holds no instance fields, and all output goes to static fields, so every instance behaves the
 * same.
 */
public class ThemeHelper {

    /**
     * Created lazily by getInstance; the public constructor still lets callers build other
     * instances.
     */
    private static ThemeHelper instance = null;
    /**
     * Full class name, used as the tag in every WSLog call here.
     */
    private static String TAG = ThemeHelper.class.getName();

    public ThemeHelper() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static ThemeHelper getInstance() {
        try {
            if (instance == null) {
                instance = new ThemeHelper();
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [getInstance] :: " + e);
        }
        return instance;
    }


    /**
     * Chooses the company name, privacy policy URL, web server URL and phone numbers by comparing
     * app_name with each brand name, ignoring case. A null or unknown name falls back to the
     * Veldarix/Streams values. Because WEBSERVERURL is copied from the per-brand fields,
     * setAppDomains has to run first.
     */
    public void setCompanyName(Context context) {
        try {
            // Tested against each brand name in turn, and the first case-insensitive match wins:
            // if app_name equals the app_name_inpacket string apart from case, the Inpacket branch
            // sets all five fields.
            String appName = context.getResources().getString(R.string.app_name);
            if (appName == null) {
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_VELDARIX;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_STREAMS;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_STREAMS;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_VELDARIX;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_VELDARIX;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_streams))) {
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_VELDARIX;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_STREAMS;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_STREAMS;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_VELDARIX;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_VELDARIX;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_inpacket))) {
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_INPACKET;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_INPACKET;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_INPACKET;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_INPACKET;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_INPACKET;
            }else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_konnect))) {
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_KONNECT;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_KONNECT;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_KONNECT;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_KONNECT;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_KONNECT;
            }else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_quorum))) {
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_QUORUM;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_QUORUM;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_QUORUM;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_QUORUM;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_QUORUM;
            }else{
                WorldsmartConstants.COMPANY_NAME = WorldsmartConstants.COMPANY_NAME_VELDARIX;
                WorldsmartConstants.PRIVACY_POLICY_URL = WorldsmartConstants.PRIVACY_POLICY_STREAMS;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_STREAMS;
                WorldsmartConstants.COMPANY_PHONE_NUMBER1 = WorldsmartConstants.COMPANY_PHONE_NUMBER1_VELDARIX;
                WorldsmartConstants.COMPANY_PHONE_NUMBER2 = WorldsmartConstants.COMPANY_PHONE_NUMBER2_VELDARIX;
            }
        } catch (Exception e) {
            // A throwing resource lookup happens before the chosen branch assigns anything, so the
            // method logs and leaves the previous brand values in place.
            WSLog.writeErrLog(TAG, "[setCompanyName] Exception : " + e);
        }
    }

    /**
     * Uses the numeric STREAMS_APP_TYPE. Types 1 and 2 set the account URL, the shared web server
     * URL, every per-brand web server URL, the IM address and the SIP proxy. Type 3 sets only the
     * account and web server URLs from the local values. Any other number sets those two from
     * production and leaves everything else as it was.
     */
    public void setAppDomains() {
        try {
            if (WorldsmartProperties.STREAMS_APP_TYPE == 1) {
                WorldsmartProperties.WS_ACCOUNT_URL = WorldsmartProperties.WS_ACCOUNT_URL_PRODUCTION;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_PRODUCTION;
                // These per-brand URLs are what setCompanyName later copies into WEBSERVERURL,
                // replacing the value assigned just above.
                WorldsmartProperties.WEBSERVERURL_STREAMS = WorldsmartProperties.WEBSERVERURL_STREAMS_PRODUCTION;
                WorldsmartProperties.WEBSERVERURL_INPACKET = WorldsmartProperties.WEBSERVERURL_INPACKET_PRODUCTION;
                WorldsmartProperties.WEBSERVERURL_KONNECT = WorldsmartProperties.WEBSERVERURL_KONNECT_PRODUCTION;
                WorldsmartProperties.WEBSERVERURL_QUORUM = WorldsmartProperties.WEBSERVERURL_QUORUM_PRODUCTION;
                WorldsmartProperties.DEFAULT_IM_IP = WorldsmartProperties.DEFAULT_IM_IP;
                WorldsmartConstants.SIP_PROXY = "sip-proxy.example";
            } else if (WorldsmartProperties.STREAMS_APP_TYPE == 2) {
                WorldsmartProperties.WS_ACCOUNT_URL = WorldsmartProperties.WS_ACCOUNT_URL_BETA;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_BETA;
                WorldsmartProperties.WEBSERVERURL_STREAMS = WorldsmartProperties.WEBSERVERURL_STREAMS_BETA;
                WorldsmartProperties.WEBSERVERURL_INPACKET = WorldsmartProperties.WEBSERVERURL_INPACKET_BETA;
                WorldsmartProperties.WEBSERVERURL_KONNECT = WorldsmartProperties.WEBSERVERURL_KONNECT_BETA;
                WorldsmartProperties.WEBSERVERURL_QUORUM = WorldsmartProperties.WEBSERVERURL_QUORUM_BETA;
                WorldsmartProperties.DEFAULT_IM_IP = WorldsmartProperties.DEFAULT_IM_BETA_IP;
                WorldsmartConstants.SIP_PROXY = "sip-proxy-beta.example";
            } else if (WorldsmartProperties.STREAMS_APP_TYPE == 3) {
                // Type 3 leaves the per-brand URLs, DEFAULT_IM_IP and SIP_PROXY untouched, so a
                // later setCompanyName still puts whatever per-brand value they already hold into
                // WEBSERVERURL.
                WorldsmartProperties.WS_ACCOUNT_URL = WorldsmartProperties.WS_ACCOUNT_URL_LOCAL;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_LOCAL;
            } else {
                WorldsmartProperties.WS_ACCOUNT_URL = WorldsmartProperties.WS_ACCOUNT_URL_PRODUCTION;
                WorldsmartProperties.WEBSERVERURL = WorldsmartProperties.WEBSERVERURL_PRODUCTION;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setAppType] Exception : " + e);
        }
    }


    public void setCopyRights(Context context) {
        try {
            String appName = context.getResources().getString(R.string.app_name);
            Calendar cal = Calendar.getInstance();
            // Read from the device clock in the default time zone at each call, so the stored text
            // changes only when this method runs again.
            int currentYear = cal.get(Calendar.YEAR);
            if (appName == null) {
                // The year is passed as a String, so the format's placeholder receives text rather
                // than an int.
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.sb_copyright_dynamic, "" + currentYear);
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_streams))) {
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.sb_copyright_dynamic, "" + currentYear);
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_inpacket))) {
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.copyright_inpacket_dynamic, "" + currentYear);
            }else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_konnect))) {
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.copyright_konnect_dynamic, "" + currentYear);
            }else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_quorum))) {
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.copyright_quorum_dynamic, "" + currentYear);
            } else {
                WorldsmartConstants.SB_COPYRIGHT = context.getString(R.string.sb_copyright_dynamic, "" + currentYear);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setCompanyName] Exception : " + e);
        }
    }

    public int getNotificationIcon(Context context) {
        // Starts at the default, so any failure below still returns a usable drawable id.
        int icon = R.drawable.ic_status_notify;
        try {
            String appName = context.getResources().getString(R.string.app_name);
            // Only Inpacket and Konnect get their own small icon; Quorum and unknown names keep
            // ic_status_notify. There is no null test here, so a null app_name goes to the catch,
            // which returns the default.
            if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_inpacket))) {
                icon = R.drawable.ic_status_notify_inpacket;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_konnect))) {
                icon = R.drawable.ic_status_notify_konnect;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getNotificationIcon] Exception : " + e);
        }
        return icon;
    }

    /**
     * Only Inpacket and Konnect have their own large icon. Quorum and unknown names keep the
     * Veldarix launcher icon.
     */
    public int getNotificationIconBig(Context context) {
        // Set before the try, so a throwing lookup still yields the Veldarix launcher drawable.
        int icon = R.drawable.product_launcher_veldarix;
        try {
            String appName = context.getResources().getString(R.string.app_name);
            if (appName == null) {
                icon = R.drawable.product_launcher_veldarix;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_streams))) {
                icon = R.drawable.product_launcher_veldarix;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_inpacket))) {
                icon = R.drawable.product_launcher_inpacket;
            } else if (appName.equalsIgnoreCase(context.getResources().getString(R.string.app_name_konnect))) {
                icon = R.drawable.product_launcher_konnect;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getNotificationIconBig] Exception : " + e);
        }
        return icon;
    }

    public void setProductName(Context context) {
        try {
            String productName = context.getResources().getString(R.string.app_name);
            WorldsmartConstants.PRODUCT_NAME = productName;
            // Upper-cased with the device's default locale.
            WorldsmartConstants.PRODUCT_NAME_UPPER = productName.toUpperCase();
            WorldsmartConstants.PRODUCT_NAME_SB = context.getResources().getString(R.string.app_name_sb);
            WebPageURLS.SB_UCC_FOLDER = "/" + productName + "/";
            WebPageURLS.LOGS_PATH = productName + "Logs/";
            // All steps share one try block, so if anything earlier throws, neither setCompanyName
            // nor setCopyRights runs.
            setCompanyName(context);
            setCopyRights(context);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setProductName] Exception : " + e);
        }
    }


    /**
     * Runs the domain and brand setup before any theme lookup, so the static fields are filled
     * even when no theme id is found. setAppDomains has to come before setProductName because
     * setProductName reaches setCompanyName.
     */
    public void setTheme(final Context context) {
        try {
            setAppDomains();
            setProductName(context);
            int theme = getTheme(context);
            getThemeColor(context);
            // An id of 0 means getTheme found nothing or failed, and the context keeps its current
            // theme.
            if (theme != 0) {
                context.setTheme(theme);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setTheme] Exception : " + e);
        }
    }

    /**
     * Looks for a theme resource id in three places, in order: the stream_theme int in
     * WSSharePreferences, the same key in the application's APP_GENERAL_SHARE_PREF preferences,
     * then the theme declared for the application in its manifest. A stored 0 counts as unset and
     * moves on to the next source.
     */
    public int getTheme(Context context) {
        int theme = 0;
        try {
            if (WSSharePreferences.getInstance().getIntParam("stream_theme") != 0) {
                return WSSharePreferences.getInstance().getIntParam("stream_theme");
            }
            if (context != null) {
                // Reads through StreamsApplication rather than the passed context, so the file is
                // the application's own; mode 0 is private mode.
                SharedPreferences preferences = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", 0);
                theme = preferences.getInt("stream_theme", 0);
                if (theme != 0) {
                    return theme;
                }
            }
            // Also reached when context is null, in which case this call throws and the catch
            // returns 0.
            theme = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.theme;
            return theme;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getTheme] Exception : " + e);
        }
        return 0;
    }

    /**
     * Turns the id from getTheme into its resource entry name, which the color, selector and
     * product-name lookups compare with the THEME_ constants. When getTheme returns 0,
     * getResourceEntryName throws and this returns null.
     */
    public String getThemeName(Context context) {
        try {
            int theme = getTheme(context);
            return context.getResources().getResourceEntryName(theme);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getThemeName] Exception : " + e);
        }
        return null;
    }

    /**
     * Maps the current theme's entry name to a dark primary color resource id. A null name, an
     * unmatched name or an error all give colorPrimaryDark. THEME_INPACKET gives the same color as
     * THEME_RED, and THEME_KONNECT and THEME_QUORUM give the same color as THEME_GREEN.
     */
    public int getThemeColor(Context context) {
        try {

            // A null context is replaced by the home activity's context from APPMediator. If that
            // is also null, the name lookup yields null and the default color is returned.
            if (context == null) {
                context = APPMediator.getInstance().getHomeActivityContext();
            }
            String themeName = getThemeName(context);
            if (themeName == null) {
                return R.color.colorPrimaryDark;
            }
            if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                return R.color.colorPrimaryDark;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                return R.color.colorPrimaryDark_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                return R.color.colorPrimaryDark_Blue;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                return R.color.colorPrimaryDark_Gray;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                return R.color.colorPrimaryDark_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                return R.color.colorPrimaryDark;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_QUORUM)) {
                return R.color.colorPrimaryDark;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getThemeColor] Exception : " + e);
        }
        return R.color.colorPrimaryDark;
    }

    /**
     * Same name grouping as getThemeColor, but maps to the regular primary colors. It does not
     * substitute a null context. A null name gives colorPrimary, while an unmatched name or an
     * error reaches the last return, which gives colorPrimaryDark.
     */
    public int getThemePrimaryColor(Context context) {
        try {
            String themeName = getThemeName(context);
            if (themeName == null) {
                return R.color.colorPrimary;
            }
            if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                return R.color.colorPrimary;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                return R.color.colorPrimary_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                return R.color.colorPrimary_Blue;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                return R.color.colorPrimary_Gray;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                return R.color.colorPrimary_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                return R.color.colorPrimary;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_QUORUM)) {
                return R.color.colorPrimary;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getThemeColor] Exception : " + e);
        }
        return R.color.colorPrimaryDark;
    }

    /**
     * Light variant of the same mapping. A null name gives colorPrimaryLight, and an unmatched
     * name or an error reaches the last return, which gives colorPrimaryDark.
     */
    public int getThemePrimaryLightColor(Context context) {
        try {
            String themeName = getThemeName(context);
            if (themeName == null) {
                return R.color.colorPrimaryLight;
            }
            if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                return R.color.colorPrimaryLight;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                return R.color.colorPrimaryLight_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                return R.color.colorPrimaryLight_Blue;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                return R.color.colorPrimaryLight_Gray;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                return R.color.colorPrimaryLight_Red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                return R.color.colorPrimaryLight;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_QUORUM)) {
                return R.color.colorPrimaryLight;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getThemeColor] Exception : " + e);
        }
        return R.color.colorPrimaryDark;
    }

    /**
     * Wraps getThemeColor's id in a ColorStateList. It prefers the home activity's context and
     * falls back to the application context held by APPMediator, and returns null if anything
     * throws.
     */
    public ColorStateList getThemeColorStateList() {
        try {
            Context context;
            if(APPMediator.getInstance().getHomeActivityContext()!= null){
                context = APPMediator.getInstance().getHomeActivityContext();
            }else {
                context = APPMediator.getInstance().getApplicationContext();
            }
            int colorId = getThemeColor(context);
            return context.getResources().getColorStateList(colorId);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[ColorStateList] Exception : " + e);
            return null;
        }
    }

    /**
     * Looks up one attribute in the R.style.AppTheme style, not in whichever theme setTheme
     * applied, and returns the resource id it points to. The result is 0 when AppTheme does not
     * set the attribute to a resource, and -1 when the lookup throws.
     */
    public int getThemeDrawable(Context context, int attribute) {
        try {
            Context wrapper = context;
            Resources.Theme theme = wrapper.getTheme();
            int typedArrayResourceId;
            typedArrayResourceId = R.style.AppTheme;

            TypedArray typedArray = theme.obtainStyledAttributes(typedArrayResourceId, new int[]{attribute});
            int backgroundResId = typedArray.getResourceId(0, 0);
            // A TypedArray must be recycled after use; the id is copied out first so it stays
            // valid.
            typedArray.recycle();
            return backgroundResId;
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getThemeDrawable] Exception : " + e);
            return -1;
        }
    }


    /**
     * Picks the checkbox selector drawable with the same grouping as the color lookups. THEME_RED
     * and THEME_INPACKET share the red selector, blue and gray have their own, and every other
     * case, including null, gets checkbox_selector.
     */
    public int getThemeSelector(Context context) {
        try {
            String themeName = getThemeName(context);
            if (themeName == null) {
                return R.drawable.checkbox_selector;
            }
            if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                return R.drawable.checkbox_selector;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                return R.drawable.checkbox_selector_red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                return R.drawable.checkbox_selector_blue;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                return R.drawable.checkbox_selector_gray;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                return R.drawable.checkbox_selector_red;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                return R.drawable.checkbox_selector;
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_QUORUM)) {
                return R.drawable.checkbox_selector;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getThemeSelector] Exception : " + e);
        }
        return R.drawable.checkbox_selector;
    }

    /**
     * format is a string resource id whose text has one placeholder, which getProductName fills.
     * Under the Konnect theme, a resource reading "Welcome to %s" becomes "Welcome to " followed
     * by the app_name_konnect string. Any failure returns the empty string.
     */
    public String getBrandingString(Context context, int format) {
        String str = "";
        try {
            str = String.format(context.getResources().getString(format), getProductName(context));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getBrandingString] Exception : " + e);
        }
        return str;
    }

    /**
     * Takes the product name from the theme's entry name rather than from app_name, so it can
     * differ from PRODUCT_NAME set by setProductName. THEME_RED maps to Inpacket, THEME_BLUE to
     * Konnect, and green, gray, null and unmatched names give the app_name_streams string.
     */
    public String getProductName(Context context) {
        // This literal is returned only if reading app_name_streams throws, as it does with a null
        // context.
        String productName = "Streams";
        try {
            String themeName = getThemeName(context);
            productName = context.getResources().getString(R.string.app_name_streams);
            if (themeName == null) {
                return productName;
            }
            if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GREEN)) {
                return context.getResources().getString(R.string.app_name_streams);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_RED)) {
                return context.getResources().getString(R.string.app_name_inpacket);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_BLUE)) {
                return context.getResources().getString(R.string.app_name_konnect);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_GRAY)) {
                return context.getResources().getString(R.string.app_name_streams);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_INPACKET)) {
                return context.getResources().getString(R.string.app_name_inpacket);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_KONNECT)) {
                return context.getResources().getString(R.string.app_name_konnect);
            } else if (themeName.equalsIgnoreCase(WorldsmartConstants.THEME_QUORUM)) {
                return context.getResources().getString(R.string.app_name_quorum);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getProductName] Exception : " + e);
        }
        return productName;
    }
}
