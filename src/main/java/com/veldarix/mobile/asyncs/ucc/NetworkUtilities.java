/*
 * Sends account login, device verification-code and forgot-password requests to the account server
 * over HttpURLConnection, then routes each reply to the main activity's screens.
 * UserLoginAsync.doInBackground picks the request from the tag in strings[0], and each request
 * method adds the shared headers through prepareCommonHeaders. processAuthServerResponse turns a
 * login or verification reply into a String[] whose first element is a result tag, and
 * onPostExecute acts on that tag on the UI thread. The single instance keeps state between calls:
 * a login reply with protocol "403" stores the authkey and the verification URL that the later
 * verification request uses, so that login must come first.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Xml;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class NetworkUtilities {

    /**
     * Null until a reply with protocoltype "403" carries an "authkey" header; it is then sent as a
     * header on each later verification request.
     */
    private String authkey = null;
    /**
     * Set by login and by forgot-password, so it holds the user name from the most recent of those
     * two requests.
     */
    private String strUserName = "";
    /**
     * Set only by login, and read in doInBackground when a reply reports success, which can be a
     * later verification run on the same instance.
     */
    private String strPassword = "";


    /**
     * Created on the first getInstance call and returned to every later caller, so the fields
     * above persist across requests.
     */
    static NetworkUtilities networkUtilitiesObj;
    static String TAG = NetworkUtilities.class.getName();

    private NetworkUtilities() {}

    public static NetworkUtilities getInstance() {

        if (networkUtilitiesObj == null) {

            networkUtilitiesObj = new NetworkUtilities();
        }
        return networkUtilitiesObj;
    }

    /**
     * Expects strings[0] to be the request tag ("authreq", "deviceverificationcode" or
     * "forgotpasswordreq"), followed by that request's values; if scheduling on the shared
     * executor throws, the error is only logged and no result reaches the UI.
     */
    public void runThreadOnNetwork(String[] strings){

        try {

            UserLoginAsync userLoginAsyncObj = new UserLoginAsync();
            userLoginAsyncObj.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strings);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in runThreadOnNetwork :: "+e);
        }
    }

    /**
     * Expects strings[1] as the registration type and strings[2] as the code the user entered;
     * returns the mapped reply, or null if anything throws before the reply is mapped.
     */
    public String[] validateUserWithVerificationCode (String[] strings) {

        String[] strReply = null;
        HttpURLConnection httpURLCon = null;

        try {

            URL url;
            // The path is read at call time, so if a preceding "403" reply supplied a "processurl"
            // header, that value is used here.
            url = new URL(WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_ACC_CODEVERIFICATION_URL);
            httpURLCon = (HttpURLConnection)url.openConnection();
            prepareCommonHeaders(httpURLCon);
            httpURLCon.setRequestProperty("username", ContactsHandler.getInstance().getLoggedInUser());
            // Sends whatever authkey the last "403" login reply left, or null if there was none.
            httpURLCon.setRequestProperty("authkey", authkey);
            httpURLCon.setRequestProperty("regtype",strings[1] );
            httpURLCon.setRequestProperty("verificationcode", strings[2]);
            httpURLCon.setRequestProperty("dashboardid", "158603524");
            httpURLCon.setRequestProperty("userinfo", APPMediator.getInstance().readDeviceInfo());
            // only header names are logged, the values carry the auth key and verification code
            WSLog.writeInfoLog(TAG,"validateUserWithVerificationCode :: Request header Fields ---->"+httpURLCon.getRequestProperties().keySet());
            httpURLCon.connect();

            // Reading the response code inside processAuthServerResponse happens before finally
            // disconnects, so the returned array no longer depends on the connection.
            strReply = processAuthServerResponse(httpURLCon,strings[0]);


        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception when validateUserWithVerificationCode - " + e);
        } finally {
            if (httpURLCon != null) {
                httpURLCon.disconnect();
            }
        }

        return strReply;

    }
    /**
     * Expects strData[0] to be the tag, strData[1] the user name and strData[2] the password;
     * returns null after showing the connection alert if any step throws.
     */
    public String[] authenticateUserLogin_Accounts(String[] strData) {
        HttpURLConnection httpURLCon = null;
        try {

            WSLog.writeInfoLog(TAG, "AUTH Login URL ---->" + (WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_ACC_LOGIN_URL));
            // Both values are stored before connecting, so the password is still available to
            // doInBackground when a success reply arrives.
            strUserName = strData[1];
            strPassword = strData[2];
            URL  url = new URL(WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_ACC_LOGIN_URL);
            httpURLCon = (HttpURLConnection)url.openConnection();
            WSLog.writeErrLog(TAG,"[authenticateUserLogin_Accounts] httpURLCon "+httpURLCon);
            prepareCommonHeaders(httpURLCon);
            httpURLCon.setDoOutput(true);
            httpURLCon.setRequestProperty("username", strData[1]);
            httpURLCon.setRequestProperty("password", strData[2]);
            httpURLCon.setRequestProperty("dashboardid", "158603524");
            httpURLCon.setRequestProperty("userinfo", APPMediator.getInstance().readDeviceInfo());
            // Limits only how long connecting may take (20000 ms); no read timeout is set here.
            httpURLCon.setConnectTimeout( 20000 );
            // only header names are logged, the values carry the password
            WSLog.writeInfoLog(TAG,"authenticateUserLogin_Accounts :: Connection header Fields ---->"+httpURLCon.getRequestProperties().keySet());
            httpURLCon.connect();
            WSLog.writeInfoLog(TAG,"[authenticateUserLogin_Accounts] After Connect");

            // The finally block still disconnects after this return, and the reply has already
            // been copied into the array.
            return processAuthServerResponse(httpURLCon, strData[0]);

        } catch (ConnectException e) {
            WSLog.writeErrLog(TAG, "Exception while connecting to AUTH Server :: " + e);
            showAlert();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in authenticateUserLogin_Accounts :: " + e);
            showAlert();

        } finally {
            if (httpURLCon != null) {
                httpURLCon.disconnect();
            }
        }

        // Reached only after one of the catch blocks has run.
        return null;
    }

    /**
     * Always returns a three-element array of [tag from strData[0], HTTP status as text, null],
     * for example ["forgotpasswordreq", "200", null]; strReply[0] is set first so the tag survives
     * a later failure.
     */
    public String[] forgotPasswordRequest(String[] strData) {

        String postData = null;
        HttpURLConnection connection = null;
        String[] strReply = new String[3];

        try {

            WSLog.writeInfoLog(TAG, "[forgotPasswordRequest] URL: " + WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_FORGOT_PASSWORD_URL);

            strUserName = strData[1];
            strReply[0] = strData[0];

            URL url = new URL(WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_FORGOT_PASSWORD_URL);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);

            prepareCommonHeaders(connection);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form-encodes the name, so for example "a b@x" becomes "a+b%40x".
            postData = "userName=" + URLEncoder.encode(strData[1], "UTF-8");

            // try-with-resources closes the stream even if write fails; writer.close also closes
            // it on the normal path.
            try (OutputStream os = connection.getOutputStream()) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,StandardCharsets.UTF_8));
                writer.write(postData);
                writer.flush();
                writer.close();
            }
            // Sends the request and reads only the status line; the response body is not read.
            int responseCode = connection.getResponseCode();
            strReply[1] = "" + responseCode;
            WSLog.writeInfoLog(TAG, "[forgotPasswordRequest] responseCode: " + responseCode);

        } catch (ConnectException e) {
            WSLog.writeErrLog(TAG, "[forgotPasswordRequest] ConnectException :: " + e);
            // Failures are reported as the text "503", so the caller gets a status code in every
            // case and never a null array.
            strReply[1] = "503";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[forgotPasswordRequest] Exception :: " + e);
            strReply[1] = "503";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return strReply;
    }

    /**
     * Called from the background thread, so the dialog is built inside a Runnable passed to
     * runOnUiThread; the Thread object is only used as that Runnable and is never started.
     */
    private void showAlert() {

        try {

            Thread thread = new Thread(() -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(APPMediator.getInstance().getMainActivityContext());
                builder.setTitle(WorldsmartConstants.PRODUCT_NAME);
                builder.setMessage("Unable to Connect to Server. Please try after some time.");
                builder.setPositiveButton("OK", null);
                builder.create().show();
                // The loader is hidden here because the login method then returns null, and
                // onPostExecute hides it again, which is harmless.
                LoadingIndicator.getLoader().hideProgress();
            });

            APPMediator.getInstance().getMainActivityContext().runOnUiThread(thread);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in showAlert :: " + e);
        }
    }

    /**
     * Maps the HTTP status: 200 and 403 both read the reply headers, 401 reads the "responsemsg"
     * header, and 400 gives the one-element ["Invalid User Code"]. Any other code gives
     * ["ERROR_MESSAGE", "Couldn't connect to server", null], and an exception gives null, which
     * onPostExecute shows as "Unable to authenticate".
     */
    public  String[] processAuthServerResponse(HttpURLConnection httpURLCon, String login_verification) {

        String[] strReply = null;

        try {

            // This first array is replaced in every branch of the switch.
            strReply = new String[3];
            WSLog.writeInfoLog(TAG, "Auth Server Response Code ---------------->" + httpURLCon.getResponseCode() + ":: Auth Response msg ::" + httpURLCon.getResponseMessage());
            int responseCode = httpURLCon.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    strReply = process_200_or_403_ResponseMessage(httpURLCon);// read the response
                    break;
                case 403:
                    strReply = process_200_or_403_ResponseMessage(httpURLCon);
                    break;
                case 401:
                    strReply = process_401_ErrorMessage(httpURLCon);//get the message from header response msg
                    break;
                case 400:
                    strReply = new String[1];
                    strReply[0] = "Invalid User Code";
                    break;
                default:
                    strReply = new String[3];
                    strReply[0] = "ERROR_MESSAGE";
                    strReply[1] = "Couldn't connect to server";
                    break;
            }
        } catch (Exception e) {
            strReply = null;
            WSLog.writeErrLog(TAG, "Exception in processAuthServerResponse :: " + e);
        }

        return strReply;
    }


    /**
     * Returns ["device is blocked", null] when "responsemsg" contains that phrase, otherwise
     * ["ERROR_MESSAGE", header text]. If the header is missing, contains throws, the error is
     * logged, and [null, null] comes back, which onPostExecute shows as "Unable to authenticate".
     */
    public String[] process_401_ErrorMessage(HttpURLConnection httpURLCon) {


        String[] strReply = new String[2];
        try {
            if (httpURLCon.getHeaderField("responsemsg").contains("device is blocked")) {
                strReply[0] = "device is blocked";
            } else {
                strReply[0] = "ERROR_MESSAGE";
                strReply[1] = httpURLCon.getHeaderField("responsemsg");
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in process_401_ErrorMessage :: " + e);
        }

        return strReply;
    }

    /**
     * Branches on the "protocoltype" header rather than the HTTP code. "403" means a second step
     * is needed: authkey and verification URL are captured, the headers are saved, and an EUSA or
     * verification tag is returned. "200" saves the headers and returns "authentication success",
     * and any other or missing value returns [null, null, null].
     */
    public String[] process_200_or_403_ResponseMessage(HttpURLConnection httpURLCon) {

        String[] strReply = new String[3];

        try {

            WSLog.writeInfoLog(TAG, "Response Header fields ---->" + httpURLCon.getHeaderFields().keySet());

            if ((httpURLCon.getHeaderField("protocoltype") != null) && (httpURLCon.getHeaderField("protocoltype").equalsIgnoreCase("403"))) {

                // Only replaces authkey when the header is present, so a reply without it keeps
                // the previous key.
                if(httpURLCon.getHeaderField("authkey") != null){
                    authkey = httpURLCon.getHeaderField("authkey");
                }
                if (httpURLCon.getHeaderField("processurl") != null) {
                    // Overwrites a static field, so the new path applies to every later
                    // verification request in the process, not only this instance.
                    WebPageURLS.WS_ACC_CODEVERIFICATION_URL = httpURLCon.getHeaderField("processurl");
                }

                APPMediator.getInstance().saveAccountsDetails_In_SharedPreferences(httpURLCon.getHeaderFields(), APPMediator.getInstance().getMainActivityContext());
                // Returns early with the EUSA result; strReply from above is not used on this
                // path.
                return processToShowEUSA(getEUSAFromConfiguration());

            } else if ((httpURLCon.getHeaderField("protocoltype") != null) && (httpURLCon.getHeaderField("protocoltype").equalsIgnoreCase("200"))) {

                APPMediator.getInstance().saveAccountsDetails_In_SharedPreferences(httpURLCon.getHeaderFields(), APPMediator.getInstance().getMainActivityContext());
                strReply[0] = "authentication success";
            }

            return strReply;

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in process_201_or_403_ResponseMessage :: " + e);
        }
        return strReply;
    }

    /**
     * With EUSA_ACCEPTED_STATUS false or absent, returns ["showeusa", input[0], input[1]]; once
     * accepted, returns ["deviceverificationcode", input[1], null], so input[1] must be the
     * verification text in both cases.
     */
    private  String[] processToShowEUSA(String[] strEUSAFromServerORConf) {

        String[] strReply = new String[3];
        try {

            // Reads preferences from the application object rather than an activity, so the flag
            // is the same one whichever screen is showing.
            SharedPreferences pref = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            boolean eusaAccepted = pref.getBoolean("EUSA_ACCEPTED_STATUS", false);

            if (!eusaAccepted) {

                WSLog.writeInfoLog(TAG, "Response Header fields 7777 ");
                strReply[0] = "showeusa";
                strReply[1] = strEUSAFromServerORConf[0];
                strReply[2] = strEUSAFromServerORConf[1];
                WSLog.writeInfoLog(TAG, "Response Header fields 8888 ");

            } else {

                strReply[0] = "deviceverificationcode";
                strReply[1] = strEUSAFromServerORConf[1];
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processToShowEUSA] Exception :: " + e);
        }
        return strReply;
    }

    /**
     * Returns [EUSA text, two-phase text] from the static alert strings, in the order
     * processToShowEUSA expects.
     */
    private String[] getEUSAFromConfiguration() {

        String[] strEUSA = new String[2];
        try {

            strEUSA[0] = WorldSmartAlerts.EUSA;
            strEUSA[1] = WorldSmartAlerts.TWO_PHASE_ATUH_TEXT;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getEUSAFromConfiguration] Exception :: " + e);
        }
        return strEUSA;
    }

    /**
     * The root element must be "validation" (depth 1); only its direct children "eusa" and
     * "devicevalidation" (depth 2) are read. For example,
     * <validation><eusa>T</eusa><devicevalidation>C</devicevalidation></validation> gives ["T",
     * "C"]. An empty element, a missing element or a parse error leaves that slot null, and the
     * stream is closed in every case.
     */
    public String[] parse_EUSA_DeviceVerification_Received_FromServer(InputStream in) throws IOException {

        String[] strEUSA_AND_DeviceValidationMsg = new String[2];
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "validation");

            while (parser.next() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if ((parser.getDepth() == 2) && (parser.getName().equals("eusa"))) {

                    // Text is taken only when the event right after the start tag is TEXT, so an
                    // element that starts with a child tag leaves the slot null.
                    if (parser.next() == XmlPullParser.TEXT) {

                        strEUSA_AND_DeviceValidationMsg[0] = parser.getText();
                    }

                } else if ((parser.getDepth() == 2) && (parser.getName().equals("devicevalidation"))) {

                    if (parser.next() == XmlPullParser.TEXT) {

                        strEUSA_AND_DeviceValidationMsg[1] = parser.getText();
                    }
                }

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "errror in parse_EUSA_DeviceVerification_Received_FromServer :: " + e);
        } finally {
            // Closing here is outside the try, so an IOException from close propagates to the
            // caller.
            in.close();
        }

        return strEUSA_AND_DeviceValidationMsg;
    }



    /**
     * An inner class, not static, so each task works on the enclosing instance's authkey and
     * credential fields.
     */
    public class UserLoginAsync extends AsyncTask<String,Void,String[]> {

        @Override
        protected String[] doInBackground(String... strings) {

            String[] strData = null;

            try {

                // An unknown or null tag leaves strData null, which onPostExecute shows as "Unable
                // to authenticate".
                if (strings[0] != null && (strings[0]).equalsIgnoreCase("authreq")) {


                    strData = authenticateUserLogin_Accounts(strings);

                } else if (strings[0] != null && (strings[0]).equalsIgnoreCase("deviceverificationcode")) {

                    strData = validateUserWithVerificationCode(strings);

                } else if (strings[0] != null && (strings[0]).equalsIgnoreCase("forgotpasswordreq")) {

                    strData = forgotPasswordRequest(strings);
                }

                // Saving happens only on a success reply, of the login or of the device
                // verification after it; the password saved is the one the login sent.
                if(strData != null && strData[0].equalsIgnoreCase("authentication success")){
                    UtilStreamHandler.getInstance().encryptPasswordAndSave(strPassword);
                }

            } catch (Exception e) {

                // If strData[0] is null, the success check throws and lands here, and strData is
                // still returned unchanged.
                WSLog.writeErrLog(TAG, "Exception in UserLoginAsync doInBackground : " + e);
            }

            return strData;
        }

        /**
         * Runs on the UI thread, so the progress indicator is hidden before any screen is chosen
         * from the tag in strings[0].
         */
        @Override
        protected void onPostExecute(String[] strings) {

            super.onPostExecute(strings);

            try {

                WSLog.writeErrLog(TAG, "[onPostExecute] result : "+strings);

                LoadingIndicator.getLoader().hideProgress();
                if(strings != null) {

                    if(strings[0] != null) {

                        if (strings[0].equalsIgnoreCase("authentication success")) {

                            // Startup operations run only when no home activity context is
                            // registered, so they are not repeated while the home screen exists.
                            if(APPMediator.getInstance().getHomeActivityContext() == null) {

                                APPMediator.getInstance().getMainActivityContext().checkUserTypeAndPerformStartUpOperations();
                            }

                        } else if (strings[0].equalsIgnoreCase("ERROR_MESSAGE")) {

                            APPMediator.getInstance().getMainActivityContext().display_ErrorMsgAlert_For_401(strings[1]);

                        } else if (strings[0].equalsIgnoreCase("showeusa")) {

                            APPMediator.getInstance().getMainActivityContext().showEUSA(strings[1], strings[2]);

                        } else if (strings[0].equalsIgnoreCase("deviceverificationcode")) {

                            APPMediator.getInstance().getMainActivityContext().showDeviceVerificationScreen(strings[1]);

                        } else if (strings[0].equalsIgnoreCase("device is blocked")) {

                            APPMediator.getInstance().getMainActivityContext().showUserBlockedScreen();

                        }else if (strings[0].equalsIgnoreCase("Invalid User Code")) {

                            APPMediator.getInstance().getMainActivityContext().highlight_VerificationCodeEditText_For_WrongAttempt();

                        }else if(strings[0].equalsIgnoreCase("forgotpasswordreq")){

                            // The whole reply is sent as text, for example "[forgotpasswordreq,
                            // 200, null]".
                            WSNotification.getInstance().sendNotification("ws_notification_forgot_password", Arrays.toString(strings));
                        }
                    } else {

                        // A null tag and a null array, below, both end in the same generic
                        // message.
                        APPMediator.getInstance().getMainActivityContext().display_ErrorMsgAlert_For_401("Unable to authenticate");
                    }
                } else {

                    APPMediator.getInstance().getMainActivityContext().display_ErrorMsgAlert_For_401("Unable to authenticate");
                }

            } catch (Exception e) {

                WSLog.writeErrLog(TAG, "Exception in UserLoginAsync onPostExecute : " + e);
            }
        }
    }


    /**
     * Adds four headers: the app version, a fixed client type, the device id and the device model.
     * If one lookup throws, the headers already set stay on the connection and the error is only
     * logged.
     */
    public void prepareCommonHeaders(HttpURLConnection httpURLCon){

        try{
            WSLog.writeInfoLog(TAG, "inside "+" prepareCommonHeaders --------------");
            httpURLCon.setRequestProperty("VERSION",getAndroidVersion(APPMediator.getInstance().getMainActivityContext()));
            httpURLCon.setRequestProperty("CLIENTTYPE", "ANDROID");
            httpURLCon.setRequestProperty("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId());
            httpURLCon.setRequestProperty("WS_DEVICE_NAME", Build.MODEL);

        } catch (Exception e){

            WSLog.writeErrLog(TAG, "Exception in prepareCommonHeaders : "+e);
        }
    }

    /**
     * Despite the name, this returns the versionName of the app's own package, and a fixed
     * fallback string if the package manager lookup throws.
     */
    public  String getAndroidVersion(Context context) {

        String version = "";

        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (Exception e) {

            version = "4.0.194";
            WSLog.writeErrLog(TAG, "Exception raised while getting the android version name using packagemanager ::: " + e);
        }

        return version;
    }
}
