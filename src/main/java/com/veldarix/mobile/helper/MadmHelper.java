/*
 * Turns a parsed MADM response into a list of device sessions. processMADMDevicesList checks
 * authentication, calling isValidUser when no authentication entries are counted, then rebuilds
 * madmDevicesList from the session entries and posts "notification_madm_list_update".
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;

import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

public class MadmHelper {
    /**
     * Created lazily by getInstance, which is not synchronized.
     */
    static MadmHelper madmHelper = null;
    String TAG = MadmHelper.class.getCanonicalName();
    /**
     * getMadmDevicesList hands out this same object, so holders see it cleared and refilled on
     * each processing call.
     */
    ArrayList<ContentValues> madmDevicesList = new ArrayList<ContentValues>();
    public static MadmHelper getInstance() {

        if (madmHelper == null)
            madmHelper = new MadmHelper();

        return madmHelper;
    }

    public ArrayList<ContentValues> getMadmDevicesList(){
        return madmDevicesList;
    }

    public void processMADMDevicesList(XMLParser mXMLParser) {

        try {

            // Only a non-null parser with an empty map returns here. A null parser passes, fails
            // on the next call, and the catch logs it.
            if(mXMLParser != null && mXMLParser.xmlDataMap != null && mXMLParser.xmlDataMap.isEmpty()) {
                return;
            }

            int ilistCount_auth = mXMLParser.getListCount("madm.madmstatus.authentication","listcount");

            WSLog.writeInfoLog(TAG,"ilistCount_auth : "+ilistCount_auth+" :: xmlDataMap : "+mXMLParser.xmlDataMap);

            // isValidUser runs only when the authentication count is zero or less, and it posts
            // the failure notification itself.
            if (ilistCount_auth <= 0 && !isValidUser(mXMLParser)) {
                return;
            }

            int ilistCount = mXMLParser.getListCount("madm.madmdevices.session","listcount");

            WSLog.writeInfoLog(TAG,"ilistCount : "+ilistCount+" :: xmlDataMap : "+mXMLParser.xmlDataMap);

            if(ilistCount<0) {
                return;
            }

            madmDevicesList.clear();
            ContentValues cvObj = null;

            // The bound is inclusive, so a count of 0 gives one row and a count of 2 gives three
            // rows, indices 0 to 2.
            for (int i=0;i<=ilistCount;i++){

                cvObj = new ContentValues();

                String qry = "madm.madmdevices.session";
                String key = "ipaddress";
                cvObj = mXMLParser.getData(i,qry,"logintime",cvObj);
                cvObj = mXMLParser.getData(i,qry,key,cvObj);
                cvObj = mXMLParser.getData(i,qry,"devicetype",cvObj);
                cvObj = mXMLParser.getData(i,qry,"deviceos",cvObj);
                cvObj = mXMLParser.getData(i,qry,"uuid",cvObj);

                WSLog.writeInfoLog(TAG,"processMADMDevicesList cvObj : "+cvObj);

                madmDevicesList.add(cvObj);

            }

            WSNotification.getInstance().sendNotification("notification_madm_list_update", "Authentication Success");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processMADMDevicesList : " + e);
        }
    }

    /**
     * Reads madmstatus from entry 0 and returns false only when it contains "Authentication
     * Failed"; a missing value or an exception counts as valid.
     */
    public boolean isValidUser(XMLParser mXMLParser) {
        try{
            ContentValues cvObj = new ContentValues();
            cvObj = mXMLParser.getData(0,"madm.madmstatus.authentication","madmstatus",cvObj);

            WSLog.writeInfoLog(TAG,"isValidUser cvObj : "+cvObj);

            if (cvObj.containsKey("madmstatus") && cvObj.getAsString("madmstatus").contains("Authentication Failed")){
                WSNotification.getInstance().sendNotification("notification_madm_authentication_failed", "Authentication Failed");
                return false;
            }
            return true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processMADMDevicesList : " + e);
        }
        return true;
    }

}
