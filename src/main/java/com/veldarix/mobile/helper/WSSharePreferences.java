/*
 * Wraps the application's session SharedPreferences, fetched from
 * StreamsApplication.getSessionData() on every call, with typed getters and setters. Each getter
 * returns a fixed default when the key is missing or the read throws, and it logs the exception
 * instead of passing it on. Setters write through an editor with apply(), which updates the
 * in-memory values at once and saves them to disk in the background. Maps are stored as JSON text
 * and read back as string-to-string maps.
 */
package com.veldarix.mobile.helper;

import android.content.SharedPreferences;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class WSSharePreferences {

    String TAG = WSSharePreferences.class.getCanonicalName();

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static WSSharePreferences sharePreferences = null;

    public static WSSharePreferences getInstance() {
        if (sharePreferences == null) {
            sharePreferences = new WSSharePreferences();
        }
        return sharePreferences;
    }

    public String getParam(String strKey) {
        String strValue = "";
        try {
            strValue = StreamsApplication.getSessionData().getString(strKey, "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getParam :: "
                    + e + " :: Key :: " + strKey);
        }
        return strValue;
    }

    /**
     * A missing key or a failed read yields false.
     */
    public Boolean getBoolParam(String strKey) {
        boolean boolValue = false;
        try {
            boolValue = StreamsApplication.getSessionData().getBoolean(strKey, false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getBoolParam :: "
                    + e + " :: Key :: " + strKey);
        }
        return boolValue;
    }

    /**
     * Same read as getBoolParam, but a missing key or a failure yields true.
     */
    public Boolean getBoolean(String strKey) {
        boolean boolValue = true;
        try {
            boolValue = StreamsApplication.getSessionData().getBoolean(strKey, true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getBoolParam :: "
                    + e + " :: Key :: " + strKey);
        }
        return boolValue;
    }

    public int getIntParam(String strKey) {
        int iValue = 0;
        try {
            iValue = StreamsApplication.getSessionData().getInt(strKey, 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getIntParam :: "
                    + e + " :: key :: " + strKey);
        }
        return iValue;
    }

    /**
     * Returns 1 when the key has never been stored, otherwise the stored int; for example, an
     * absent key gives 1 while a stored 0 gives 0.
     */
    public int getIntParamSBEnable(String strKey) {
        int iValue = 0;
        try {
            SharedPreferences preferences = StreamsApplication.getSessionData();
            iValue = !preferences.contains(strKey) ? 1 : preferences.getInt(strKey, 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getIntParam :: "
                    + e + " :: key :: " + strKey);
        }
        return iValue;
    }

    public void setStringParam(String strKey, String strValue) {
        try {
            SharedPreferences.Editor loControlPref = StreamsApplication.getSessionData().edit();
            loControlPref.putString(strKey, strValue);
            loControlPref.apply();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setStringParam :: " + e);
        }
    }

    public void setIntParam(String strKey, int iValue) {
        try {
            SharedPreferences.Editor loControlPref = StreamsApplication.getSessionData().edit();
            loControlPref.putInt(strKey, iValue);
            loControlPref.apply();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setIntParam :: " + e);
        }
    }

    public void setBoolParam(String strKey, boolean boolValue) {
        try {
            SharedPreferences.Editor loControlPref = StreamsApplication.getSessionData().edit();
            loControlPref.putBoolean(strKey, boolValue);
            loControlPref.apply();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBoolParam :: " + e);
        }
    }

    /**
     * Stored as the JSON text of the map; getMapParam parses it back.
     */
    public void setMapParam(String strKey, HashMap objMap) {
        try {
            SharedPreferences.Editor loControlPref = StreamsApplication.getSessionData().edit();
            loControlPref.putString(strKey, new JSONObject(objMap).toString());
            loControlPref.apply();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setListParam :: " + e);
        }
    }

    public HashMap getMapParam(String strKey) {
        HashMap objMap = new HashMap();
        try {
            // A missing key defaults to "{}", which yields an empty map.
            String strJson = StreamsApplication.getSessionData().getString(strKey, new JSONObject().toString());
            if (strJson != null) {
                JSONObject jsonObject = new JSONObject(strJson);

                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // Each value is cast to String. A non-string value throws, the catch logs it,
                    // and the map is returned with only the entries read before it.
                    String value = (String) jsonObject.get(key);
                    objMap.put(key, value);
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getMapParam :: "
                    + e + " :: Key :: " + strKey);
        }
        return objMap;
    }

    /**
     * Deletes the key so the typed getters fall back to their defaults; getIntParamSBEnable then
     * returns 1.
     */
    public void removeParam(String strKey) {
        try {
            SharedPreferences.Editor loRecord = StreamsApplication.getSessionData().edit();
            loRecord.remove(strKey);
            loRecord.apply();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBoolParam :: " + e);
        }
    }

    /**
     * Returns false both when the key is absent and when the lookup fails.
     */
    public boolean isSPrefParamExist(String strKey) {
        boolean isFound = false;
        try {
            isFound = StreamsApplication.getSessionData().contains(strKey);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isSPrefParamExist :: "
                    + e + " :: Key :: " + strKey);
        }
        return isFound;
    }

}
