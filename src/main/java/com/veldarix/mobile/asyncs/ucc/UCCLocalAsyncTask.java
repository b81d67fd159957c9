/*
 * Runs one of several UCC loading jobs in the background, chosen by the numeric code in params[0],
 * then updates the matching screen on the UI thread. doInBackground returns the code on success,
 * or null on an exception or an unmatched code. onPostExecute acts only on a non-null result and
 * parses params[0] again from the saved field.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

public class UCCLocalAsyncTask extends AsyncTask<String,Void,Integer> {

    static String TAG = UCCLocalAsyncTask.class.getName();
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order and
     * makes the background write visible on the UI thread.
     */
    String[] params;

    @Override
    protected Integer doInBackground(String... strs) {

        try {

            this.params = strs;
            // For example "208" becomes 208; a non-numeric or missing value throws, is logged, and
            // the task returns null.
            int nCode = Integer.parseInt(strs[0]);

            switch (nCode){

                case 202 :
                    MessengerHelper.getInstance().loadInitialData_doInBackground();
                    MessengerHelper.getInstance().updateChatTab_BadgeCount();
                    return 202;

                case 203:

                    // initSoftPhone is posted to the main looper, so 203 is returned before the
                    // soft phone has been initialised.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> SoftPhoneHandler.getInstance().initSoftPhone());
                    return 203;

                case 208://for buddy details

                    // strs[1] is passed on unchanged, so a 208 task needs a second parameter or it
                    // throws and returns null.
                    UCCHelper.getInstance().loadBuddyDetails(strs[1]);
                    return 208;
            }

        } catch (Exception e){

            WSLog.writeErrLog(TAG, "[doInBackground] Exception "+e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        try {

            WSLog.writeInfoLog(TAG, "inside onPostExecute Result ---"+result);

            if (result != null){

                switch (Integer.parseInt(params[0])) {

                    case 200:

                        if(APPMediator.getInstance().getStatusMessageActivityContext()!= null){
                            APPMediator.getInstance().getStatusMessageActivityContext().showStatusMessages();
                        }
                        break;

                    case 202:

                        MessengerHelper.getInstance().onInitialLoadingDone();
                        break;

                    case 203:

                        break;

                    case 208:
                        //buddy Details

                        if(APPMediator.getInstance().getUserProfileActivity() != null){

                            APPMediator.getInstance().getUserProfileActivity().setBuddyDetails();
                        }
                        break;

                }
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[onPostExecute] Exception "+e);
        }
    }

}
