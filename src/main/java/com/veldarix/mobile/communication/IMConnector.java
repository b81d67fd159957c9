/*
 * Builds the XML messages this client sends to the messaging server over the shared WSWebSocket,
 * and routes each incoming message, by its numeric id, to the handler for that feature. A login
 * goes out first, from userAuthentication or nonWSUserAuthentication, and it sets the socket's
 * first-message flag that sendGCMConnectRequest waits for. Outgoing messages are either filled
 * into string templates or collected in xmlProtocolToIMMap and serialized by
 * prepareAndProvideProtocol, which then empties the map. Some sent messages are also kept in
 * pendingMessagesList until a server acknowledgement removes them, and onStreamEventEnd sends
 * every kept one again once loading completes. After routing, processReceivedData answers most
 * incoming messages with an acknowledgement built from their smsgid.
 */
package com.veldarix.mobile.communication;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.dynamicupdates.DynamicTeamUpdateHandler;
import com.veldarix.mobile.dynamicupdates.DynamicUpdateHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.RecentCallHandler;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UserImageHandler;
import com.veldarix.mobile.helper.UserTyping;
import com.veldarix.mobile.helper.VoiceMailFaxHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All state lives in the one object returned by getInstance: the attribute map used by
 * prepareAndProvideProtocol, the pending list, the non-WS flag and the SQLite loading status.
 */
public class IMConnector {

    String TAG = IMConnector.class.getCanonicalName();
    /**
     * Holds the id, name and msg values for the next map-built message. Callers put entries and
     * then call prepareAndProvideProtocol, which writes them out and clears the map. Because the
     * map is shared, entries left behind when that call is skipped or fails before clearing would
     * end up in the next message built, so the puts and the serializing call belong together.
     */
    public HashMap<String, String> xmlProtocolToIMMap = new HashMap<String, String>();
    /**
     * Set lazily by getInstance and reset to null by destroy.
     */
    private static IMConnector instance = null;
    /**
     * Outgoing messages kept for sending again, as JSON objects with a cid key and a msg key that
     * holds the full XML string; for chat types 21 and 22 there is also a commentvia key. The send
     * methods add entries, and server acknowledgements remove one entry per matching cid.
     * sendUnreadPendingMessages sends every remaining entry again without removing it.
     */
    private ArrayList<JSONObject> pendingMessagesList = new ArrayList<>();
    /**
     * Becomes true once nonWSUserAuthentication has sent its login, and stays true for this
     * object. While it is true, sendGroupChatMessage and sendSMSMessage also store each message
     * they send in the pending list.
     */
    private boolean isNonWSUser = false;

    public int getSQLiteLoadingStatus() {
        return iSQLiteLoadingStatus;
    }

    public void setSQLiteLoadingStatus(int iSQLiteLoadingStatus) {
        this.iSQLiteLoadingStatus = iSQLiteLoadingStatus;
    }

    /**
     * Loading state read by userAuthentication. With the default 3, a saved all-users-status key
     * is enough to request a status fetch at login.
     */
    private int iSQLiteLoadingStatus= 3;


    /**
     * Creates the object on first use and returns the same object afterwards, so every caller
     * shares one map, one pending list and one set of flags.
     */
    public static IMConnector getInstance() {
        if (instance == null) {
            instance = new IMConnector();
        }
        return instance;
    }

    /**
     * Only drops the static reference. The next getInstance builds a new object with an empty map
     * and pending list, isNonWSUser false and loading status 3. Code that still holds the old
     * object keeps using it.
     */
    public void destroy(){
        instance=null;
    }

    /**
     * Sends the id 748 login for a regular user. When ConnectMe marks a non-WS user connection, it
     * sends the id 746 login instead, clears that flag afterwards and returns. If reading the flag
     * throws, the error is logged and the regular login is built. Nothing is sent, and the
     * first-message flag stays unset, when either the device details or the device id is null or
     * empty.
     */
    public void userAuthentication(){
        try {
            if(ConnectMeHandler.getInstance().getNonWsUserConnectingFlag()){
                nonWSUserAuthentication();
                ConnectMeHandler.getInstance().setNonWsUserConnectingFlag(false);

                return;
            }
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in " + TAG + ".userAuthentication :: " + e );
        }
        try {
            // onStreamEventEnd sets this to true after a completed load; when it is true the login
            // carries cflag 2 instead of 1.
            boolean isOldConnection = WSSharePreferences.getInstance().getBoolParam("is_old_connection");

            int ulmEnable = WSSharePreferences.getInstance().getIntParam("ulmenable");

            String strIPv4Address = WSSharePreferences.getInstance().getParam("moble_clientip");
            String strXAuthToken = WSSharePreferences.getInstance().getParam("xauthtoken");

            WSLog.writeInfoLog(TAG, "userAuthentication :: " + ContactsHandler.getInstance().getLoggedInUser());

            String xmlWSWebSocket =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n <Message id=\"748\">";
            xmlWSWebSocket += "<name>" + ContactsHandler.getInstance().getLoggedInUser() + "</name>";
            xmlWSWebSocket += "<key>" + strXAuthToken + "</key>";
            xmlWSWebSocket += "<user_type>" + APPMediator.getInstance().getUserType() + "</user_type>";
            xmlWSWebSocket += "<encoding>" + 0 + "</encoding>";
            xmlWSWebSocket += "<device_type>" + 1 + "</device_type>";
            if (isOldConnection) {
                xmlWSWebSocket += "<cflag>2</cflag>";
            } else {
                xmlWSWebSocket += "<cflag>1</cflag>";
            }
            // The two checks cannot both add fetch_status, because the first needs status 3 and
            // the second needs 2. With status 2 the second check adds it and resets the status to
            // 3. A later login with the saved key present then gets fetch_status through the first
            // check. Any other status adds no fetch_status.
            if (WSSharePreferences.getInstance().isSPrefParamExist("key_all_users_status") && getSQLiteLoadingStatus() == 3) {
                xmlWSWebSocket += "<fetch_status>1</fetch_status>";
            }
            if (getSQLiteLoadingStatus() == 2) {
                xmlWSWebSocket += "<fetch_status>1</fetch_status>";
                setSQLiteLoadingStatus(3);
            }
            String gcmKey = WSSharePreferences.getInstance().getParam("ws_gcm_key");
            // When the stored push key is missing or empty, an empty push_token element is still
            // written, so the element is present in both cases.
            if (gcmKey != null && !gcmKey.isEmpty()) {
                xmlWSWebSocket += "<push_token>" + gcmKey + "</push_token>";
            } else {
                xmlWSWebSocket += "<push_token></push_token>";
            }

            // The SIP user and auth user names are added only when SoftPhoneHandler reports an
            // OpenSIP user.
            if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                String sipUserName = WSSharePreferences.getInstance().getParam("open_sip_username");
                String sipAuthUserName = WSSharePreferences.getInstance().getParam("open_sip_auth_username");
                xmlWSWebSocket += "<sip_user>" + sipUserName + "</sip_user>";
                xmlWSWebSocket += "<sip_auth_user>" + sipAuthUserName + "</sip_auth_user>";
            }
            String company_name = WSSharePreferences.getInstance().getParam("company_name");
            // The company name is wrapped in CDATA, so characters such as & or < in it are carried
            // as text rather than read as markup.
            xmlWSWebSocket += "<cn><![CDATA[" + company_name + "]]></cn>";

            // Both preferences are written in their string form; an ace_status of 1, for example,
            // becomes <ace_status>1</ace_status>.
            Integer ace_status = WSSharePreferences.getInstance().getIntParam("ace_status");

            Integer dnd_status = WSSharePreferences.getInstance().getIntParam("softphone_dnd");

            // getDeviceDetails is called here and again when system_info is written. Each call
            // stores a new random UUID in APPMediator.loggedInUserUUID, so the UUID that is sent,
            // and that stays stored, comes from the second call.
            String strDevieDetails = getDeviceDetails();
            String strDeviceID = APPMediator.getInstance().getDeviceId();

            if(strDevieDetails != null && !(strDevieDetails.isEmpty()) && strDeviceID != null && !(strDeviceID.isEmpty())) {
                xmlWSWebSocket += "<macid>" + APPMediator.getInstance().getDeviceId() + "</macid>";
                xmlWSWebSocket += "<system_info>" + getDeviceDetails() + "</system_info>";
                xmlWSWebSocket += "<ace_status>" + ace_status + "</ace_status>";
                xmlWSWebSocket += "<ulm_connect_status>" + ulmEnable + "</ulm_connect_status>";
                xmlWSWebSocket += "<cache_capability>" + 1 + "</cache_capability>";
                xmlWSWebSocket += "<background_status>false</background_status>";
                xmlWSWebSocket += "<beta_flag>" + 0 + "</beta_flag>";
                xmlWSWebSocket += "<statustype>" + 1 + "</statustype>";
                xmlWSWebSocket += "<apptype>4</apptype>";
                xmlWSWebSocket += "<clientip>" + strIPv4Address + "</clientip>";
                xmlWSWebSocket += "<version>" + APPMediator.getInstance().getAndroidVersion() + "</version>";
                xmlWSWebSocket += "<bulkpstream>2</bulkpstream>";
                xmlWSWebSocket += "<ulm_updates>1</ulm_updates>";
                xmlWSWebSocket += "<dnd_status>" + dnd_status + "</dnd_status>";
                xmlWSWebSocket += "<grpsms>1</grpsms>";
                xmlWSWebSocket += "<read_notify>" + 1 + "</read_notify>";
                xmlWSWebSocket += "</Message>";

                // The first-message flag is set right after the login is handed to the socket, and
                // sendGCMConnectRequest sends nothing until it is set. ACEHandler's call records
                // are cleared after each login send.
                WSWebSocket.getInstance().send(xmlWSWebSocket);
                WSWebSocket.getInstance().setFirstMessageSendStatus(true);
                ACEHandler.getInstance().clearAllACECalls();
                // While SQLite is still loading, the socket is closed 500 ms after the login and
                // the loading flag is cleared first. A download that ended within those 500 ms
                // cleared the flag; the socket opened after it then stays open.
                if (WSWebSocket.getInstance().isSqliteLoading()) {
                    // Each login creates its own Timer. The task cancels that timer in finally, so
                    // the timer thread ends after the single run whether or not it closed the
                    // socket.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (!WSWebSocket.getInstance().isSqliteLoading()) {
                                    return;
                                }
                                WSWebSocket.getInstance().setSqliteLoadingStatus(false);
                                WSWebSocket.getInstance().close();
                            } catch(Exception e) {
                                WSLog.writeErrLog(TAG, "Exception in " + TAG + ".userAuthentication :: [ sqlite loading in progress] Closing WSWebSocket " + e );
                            } finally {
                                timer.cancel();
                            }
                        }
                    }, 500);
                }
            }else{
                WSLog.writeInfoLog(TAG, "[userAuthentication] =========== strDevieDetails and strDeviceID are not found ================ ");
            }
        } catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in " + TAG + ".userAuthentication :: " + e );
        }
    }
    /**
     * Builds a space-separated description: a new UUID, Android[release], the brand with spaces
     * turned into hyphens, the SDK level, Mobile or Tablet followed by [brand], the user agent and
     * the device id. For example, brand "Big Phone" on SDK 33 gives "... Big-Phone 33
     * Mobile[Big-Phone] ...". A phone type of PHONE_TYPE_NONE is reported as Tablet. Any
     * exception, such as a missing telephony service, returns null, and userAuthentication then
     * skips the login.
     */
    public String getDeviceDetails() {
        String strReturn = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) StreamsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            String strTypeOfDevice = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "Tablet" : "Mobile";
            // Each call replaces the stored loggedInUserUUID, so other code sees the UUID made by
            // the latest call.
            APPMediator.getInstance().loggedInUserUUID = UUID.randomUUID();
            String strOSRelease = "Android[" + Build.VERSION.RELEASE + "]";
            String strPhoneBrand = Build.BRAND;
            strPhoneBrand = strPhoneBrand.replace(" ", "-");
            String strSDKVersion = Build.VERSION.SDK_INT + "";
            String strDeviceID = APPMediator.getInstance().getDeviceId();

            strReturn = APPMediator.getInstance().loggedInUserUUID.toString() + " " + strOSRelease + " " + strPhoneBrand + " " + strSDKVersion + " " + strTypeOfDevice + "[" + strPhoneBrand + "] " + APPMediator.getInstance().getAndroidUserAgent() + " " + strDeviceID;
            WSLog.writeInfoLog(TAG, "[getDeviceDetails]  Device details BRAND :: " + Build.BRAND + ", Brand Name :: " + Build.MODEL);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in getDeviceDetails :: " + e );
        }
        return strReturn;
    }
    /**
     * Sends nothing unless the socket is connected and a login has already been sent. It then
     * sends two map-built messages in order: id 306 with msg 1, then id 305.
     * prepareAndProvideProtocol empties the map between them, so the second message carries only
     * its own entries.
     */
    public void sendGCMConnectRequest(String cid) {
        try {
            WSLog.writeInfoLog(TAG, "sendGCMConnectRequest ::: " + WSWebSocket.getInstance().isConnected() + " : " + WSWebSocket.getInstance().IsFirstMessageSend() + " : "+ cid + " ");

            if (!WSWebSocket.getInstance().isConnected()) {
                return;
            }
            if(WSWebSocket.getInstance().IsFirstMessageSend()){
                String chNumProtocol;
                xmlProtocolToIMMap.put("id", "306");
                xmlProtocolToIMMap.put("msg", "1");
                chNumProtocol = prepareAndProvideProtocol();
                WSWebSocket.getInstance().send(chNumProtocol);

                xmlProtocolToIMMap.put("id", "305");
                // For cid "c7" and device id "D1" the msg is "c7 D1 1", which becomes the CDATA
                // content of <name>.
                xmlProtocolToIMMap.put("msg", cid + " " + APPMediator.getInstance().getDeviceId() + " 1");
                chNumProtocol = prepareAndProvideProtocol();
                WSWebSocket.getInstance().send(chNumProtocol);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMultiLoginDetails madm :: " + e);
        }
    }
	/**
	 * With only the id put, the result is a Message element that has the 755 id attribute and no
	 * children.
	 */
	public void sendChatConnCloseProtocol(){
		String chNumProtocol;
        try {
            xmlProtocolToIMMap.put("id", "755");
            chNumProtocol = prepareAndProvideProtocol();

            WSLog.writeInfoLog(TAG, "sendChatConnCloseProtocol :: " + chNumProtocol);
            WSWebSocket.getInstance().send(chNumProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendChatConnCloseProtocol :: " + e);
        }
    }
    /**
     * msg and name are put together. The result has a name attribute holding the logged-in user
     * and a <name> child holding the status text in CDATA, because prepareAndProvideProtocol turns
     * msg into that child.
     */
    public void sendStatus(String strStatusTxt) {

        String chNumProtocol;
        try {
            xmlProtocolToIMMap.put("id", "753");
            xmlProtocolToIMMap.put("msg", strStatusTxt);
            xmlProtocolToIMMap.put("name", ContactsHandler.getInstance().getLoggedInUser());
            chNumProtocol = prepareAndProvideProtocol();

            WSLog.writeInfoLog(TAG, "sendStatus :: " + chNumProtocol);
            WSWebSocket.getInstance().send(chNumProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendStatus :: " + e);
        }
    }

    /**
     * Produces a Message with id 750 and the requested user as its name attribute. It has no child
     * element because no msg entry is put.
     */
    public void askOtherAccUserStatus(String strUserName) {

        String chNumProtocol;
        try {
            xmlProtocolToIMMap.put("id", "750");
            xmlProtocolToIMMap.put("name", strUserName);
            chNumProtocol = prepareAndProvideProtocol();

            WSLog.writeInfoLog(TAG, "sendOtherAccUserStatus :: " + chNumProtocol);
            WSWebSocket.getInstance().send(chNumProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendStatus :: " + e);
        }
    }

    /**
     * The msg is the four values joined by spaces, with a fixed 8 in third place. strAvailable
     * "1", call number 2 and status "Busy" give "1 2 8 Busy".
     */
    public void sendIMNotificationsForStatusChange(String strAvailable, String strStatus, int iCallNum) {
        String chNumProtocol;
        try {
            xmlProtocolToIMMap.put("id", "303");
            xmlProtocolToIMMap.put("msg", strAvailable + " " + iCallNum + " 8 " + strStatus);
            chNumProtocol = prepareAndProvideProtocol();
            WSLog.writeInfoLog(TAG, "sendIMNotificationsForStatusChange :: " + chNumProtocol);
            WSWebSocket.getInstance().send(chNumProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendIMNotificationsForStatusChange :: " + e);
        }
    }
    /**
     * Serializes the current map into one Message element and empties the map. Attribute order
     * follows HashMap iteration and is not fixed. If building the document throws, the error is
     * logged, the map is not cleared, and dom, which may still be null or only partly built, is
     * passed to XMLParser.converXMLToString.
     */
    public String prepareAndProvideProtocol() {
        Document dom = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            dom = documentBuilder.newDocument();

            // create the root element node
            Element element = dom.createElement("Message");
            // append the root element node
            dom.appendChild(element);

            // "msg" goes into a CDATA <name> child, every other entry becomes an attribute
            for (Map.Entry<String, String> id : xmlProtocolToIMMap.entrySet()) {
                // The key test ignores case, so "MSG" also becomes the child. For the map {id:
                // 753, name: user1, msg: Away} the output is <Message id="753"
                // name="user1"><name><![CDATA[Away]]></name></Message>, with the attribute order
                // possibly swapped.
                if (id.getKey() != null && id.getKey().toString().equalsIgnoreCase("msg")) {
                    Element nameElement = dom.createElement("name");
                    nameElement.appendChild(dom.createCDATASection(id.getValue().toString()));
                    element.appendChild(nameElement);
                } else {
                    Attr attr = dom.createAttribute(id.getKey().toString());
                    attr.setValue(id.getValue().toString());
                    element.setAttributeNode(attr);
                }
            }
            // The map is cleared only after every entry is written, which lets callers build one
            // message after another from the same map.
            xmlProtocolToIMMap.clear();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in prepareProtocol :: " + e);
        }
        return XMLParser.converXMLToString(dom);
    }
    /**
     * Builds id 756 with cid as an attribute. The name and message are joined by two spaces inside
     * CDATA, so "user1" and "hi" give "user1  hi", and iChatType goes into <type>. In the
     * WSUtil.doFormat calls in this class, the template's ? marks take the array values in order.
     */
    public void sendMessage(String strName, String strMessage, String strCID, int iChatType){
        try {
            String strProtocol = WSUtil.doFormat("<Message id=\"?\" cid=\"?\"><name><![CDATA[?]]></name><type>?</type></Message>", new String[]{"756", strCID, strName + "  " + strMessage, "" + iChatType});
            WSWebSocket.getInstance().send(strProtocol);

        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessage :: " + e);
        }
    }
    /**
     * id 602, with the name and both numbers joined by single spaces; "user1", 1, 0 give "user1 1
     * 0".
     */
    public void sendMessage(String strName, int iFirstValue, int iSecondValue){
        try {
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><name><![CDATA[?]]></name></Message>", new String[]{"602", strName + " " + iFirstValue + " " + iSecondValue});
            WSWebSocket.getInstance().send(strProtocol);
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessage :: " + e);
        }
    }
    /**
     * Skips sending while the socket is not loaded only when isWorldsSmartUser is true, so non-WS
     * users and users without full stored credentials can send before loading ends. A null strMsg
     * becomes an empty extramsg. jObj is read for private_id, and a non-empty value adds a
     * <private_id> element. A null jObj throws, and the error is only logged.
     */
    public void sendGroupChatMessage( String strMessage, String strSID,String strCID, int iChatType, String str_shareID, String strMsg, JSONObject jObj) {
        try {
            if (!WSWebSocket.getInstance().isLoaded() && isWorldsSmartUser()) {
                WSLog.writeErrLog(TAG, "[sendGroupChatMessage] Something wrong before Streams loaded we are trying to send chat message. ---- ");
                return;
            }

            if (strMsg == null) {
                strMsg = "";
            }

            String fromUser = ConnectMeHandler.getInstance().getFromUser(iChatType);
            String strProtocol = "";
            if(jObj.has("private_id") && !(jObj.getString("private_id").isEmpty())) {
                // The array fills the template in order, so strMessage goes into <sid> and strSID
                // into <msg>. <commentvia> is empty and str_shareID goes into <shareid>.
                strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid><private_id>?</private_id></Message>", new String[]{"504", "" + iChatType, fromUser, strCID, strMessage, strSID, "", strMsg, str_shareID, jObj.getString("private_id")});
            }else{
                strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid></Message>", new String[]{"504", "" + iChatType, fromUser, strCID, strMessage, strSID, "", strMsg, str_shareID});
            }
                WSWebSocket.getInstance().send(strProtocol);
            // For a non-WS user the full XML is kept under strCID. It is sent again after loading
            // and dropped when an acknowledgement with that cid arrives.
            if(isNonWSUser) {
                JSONObject object = new JSONObject();
                object.put("cid", strCID);
                object.put("msg", strProtocol);
                pendingMessagesList.add(object);
                WSLog.writeErrLog(TAG, "Its a Non WorldSmart User so storing in to Pending List");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendGroupChatMessage :: " + e);
        }
    }
    /**
     * Uses the same loading check and private_id choice as sendGroupChatMessage. Here the array
     * order puts strShareID into <commentvia> and strCommentVia into <extramsg>, and leaves
     * <shareid> empty.
     */
    public void sendGroupChatLikeCommentMessage( String strMessage, String strSID,String strCID, int iChatType, String strShareID, String strCommentVia, JSONObject jObj) {
        try {
            if (!WSWebSocket.getInstance().isLoaded() && isWorldsSmartUser()) {
                WSLog.writeErrLog(TAG, "[sendGroupChatLikeCommentMessage] Something wrong before Streams loaded we are trying to send chat message. ---- ");
                return;
            }

            String fromUser = ConnectMeHandler.getInstance().getFromUser(iChatType);
            String strProtocol = "";

            if( jObj.has("private_id") && !(jObj.getString("private_id").isEmpty())) {
                strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid><private_id>?</private_id></Message>", new String[]{"504", "" + iChatType, fromUser, strCID, strMessage, strSID, strShareID, strCommentVia, "", jObj.getString("private_id")});
            }else{
                strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid></Message>", new String[]{"504", "" + iChatType, fromUser, strCID, strMessage, strSID, strShareID, strCommentVia, ""});}
                WSWebSocket.getInstance().send(strProtocol);

            // For chat types 21 and 22 the sent XML is also kept, under a key made of the type and
            // share id joined as text; type 21 with share id "77" gives "2177". Each add first
            // removes one earlier entry with the same key, which keeps a single entry per key. The
            // loop stops right after removing, because continuing a for-each over a list changed
            // inside it would throw ConcurrentModificationException.
            if((iChatType == 21 || iChatType ==22)) {
                for (JSONObject obj : pendingMessagesList) {
                    if (obj.has("commentvia") && obj.getString("commentvia").equals(iChatType + strShareID)) {
                        pendingMessagesList.remove(obj);
                        WSLog.writeErrLog(TAG, "Oh What happened some thing Seriesly wrong");
                        break;
                    }
                }
                JSONObject object = new JSONObject();
                object.put("cid", strCID);
                object.put("commentvia", iChatType + strShareID);
                object.put("msg", strProtocol);
                pendingMessagesList.add(object);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendGroupChatLikeCommentMessage :: " + e);
        }
    }
    /**
     * No loading check here, and a null strMsg becomes an empty extramsg. The array order puts
     * strMessage into <sid>, strPN into <msg>, strMsg into <extramsg> and str_shareID into
     * <phnum>, with <commentvia> empty. Non-WS users also keep the message in the pending list
     * under strCID.
     */
    public void sendSMSMessage( String strMessage, String strPN,String strCID, int iChatType, String str_shareID, String strMsg) {
        try {
            if (strMsg == null) {
                strMsg = "";
            }

            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><phnum>?</phnum></Message>", new String[]{"504", "" + iChatType, strCID, strMessage, strPN, "", strMsg, str_shareID});
            WSWebSocket.getInstance().send(strProtocol);
            if(isNonWSUser) {
                JSONObject object = new JSONObject();
                object.put("cid", strCID);
                object.put("msg", strProtocol);
                pendingMessagesList.add(object);
                WSLog.writeErrLog(TAG, "Its a Non WorldSmart User so storing in to Pending List");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendGroupChatMessage :: " + e);
        }
    }
    /**
     * Expects four values, used in order as smsgid, id, pid and msgtype. sendACK passes the
     * server's smsgid, 4000, the received protocol id and its msgtype. For example,
     * {"s9","4000","504","3"} gives <Message smsgid="s9" id="4000" pid="504" msgtype="3"/>.
     */
    public void sendMessageRecvAck(String strMessage[]) {
        try {
            String strProtocol;
            strProtocol = WSUtil.doFormat("<Message smsgid=\"?\" id=\"?\" pid=\"?\" msgtype=\"?\"/>", strMessage);
            WSWebSocket.getInstance().send(strProtocol);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessageRecvAck :: " + e);
        }
    }
    /**
     * Sends id 401 with the stored softphone_dnd integer as the name attribute text, so 1 gives
     * name="1". No child element is written because no msg is put.
     */
    public void sendDNDStatus() {
        String chProtocol;
        try {
            xmlProtocolToIMMap.put("id", "401");
            xmlProtocolToIMMap.put("name", WSSharePreferences.getInstance().getIntParam("softphone_dnd")+"");
            chProtocol = prepareAndProvideProtocol();

            WSLog.writeInfoLog(TAG, "sendDNDStatus :: " + chProtocol);
            WSWebSocket.getInstance().send(chProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDNDStatus :: " + e);
        }
    }
    /**
     * The array supplies the id and then the CDATA name text, and the built string is logged
     * before sending.
     */
    public void sendMessage(String strdisconnectSIP[]) {
        try {
            String strProtocol;
            strProtocol = WSUtil.doFormat("<Message id=\"?\"><name><![CDATA[?]]></name></Message>", strdisconnectSIP);
            WSLog.writeErrLog(TAG, "strProtocol -----> "+strProtocol);
            WSWebSocket.getInstance().send(strProtocol);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessage :: " + e);
        }
    }
    /**
     * Sends the caller's string exactly as given, without any template, so the caller must supply
     * complete XML.
     */
    public void sendMessageWithSpecialChars(String strProtocol) {
        try {
            WSLog.writeInfoLog(TAG, "in sendMessageWithSpecialChars :: strProtocol :: "+strProtocol);
            WSWebSocket.getInstance().send(strProtocol);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessageWithSpecialChars :: " + e);
        }
    }
    /**
     * Sends id 509 with fixed values: an empty <msg>, 0 in both <commentvia> and <extramsg>, and
     * an empty <shareid>. The array order puts strCID into <fromuser> and strMessage into <cid>.
     * Nothing is kept in the pending list.
     */
    public void sendGroupExtraMessage( String strMessage, String strSID,String strCID, int iChatType) {
        try {
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid></Message>", new String[]{"509", "" + iChatType, strCID, strMessage, strSID, "", "0", "0", ""});
            WSWebSocket.getInstance().send(strProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessageWithSpecialChars :: " + e);
        }
    }

    /**
     * Sends id 4002 with strCID as the readsmsgid attribute and the sender in <user>. The message
     * is not stored for sending again.
     */
    public void sendChatMessageReadStatus(String strCID, String strFromUser) {
        try {
            String strProtocol = WSUtil.doFormat("<Message id=\"?\" readsmsgid =\"?\"><user>?</user></Message>", new String[]{"4002", strCID, strFromUser});
            WSWebSocket.getInstance().send(strProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendChatMessageReadStatus :: " + e);
        }
    }
    /**
     * Each call makes a new unique id, sends it as <cid> and uses it as the pending-list key. The
     * read status is therefore sent again after loading until an acknowledgement with that cid
     * removes it. This is the only send method here that stores its message for every user, not
     * just for non-WS users or chat types 21 and 22.
     */
    public void sendGroupChatMessageReadStatus(String strCID, String strSID, String group_details) {
        try {
            String strProtocol;
            String strPrivateID = WSUtil.getUniqueid();
            // For a streams conversation, strCID becomes readsmsgid, strSID is written as <sid>
            // and the new unique id as <cid>.
            if(StreamHandler.getInstance().isStreamsUser(strSID)){
                strProtocol = WSUtil.doFormat("<Message id=\"?\" readsmsgid =\"?\"><sid>?</sid><cid>?</cid></Message>", new String[]{"512", strCID, strSID,strPrivateID,""});
            }else{
                // Otherwise strSID is sent as <phnum>, <sid> stays empty, and group SMS details
                // can add a <msg> element. When group_details has is_groupsms true, a missing
                // group_code or phnumber becomes an empty string:
                // {"is_groupsms":true,"group_code":"G1"} yields grp_code "G1" and from_num "". A
                // null group_details or a false is_groupsms adds nothing. Text that is not valid
                // JSON throws, so nothing is sent.
                String strXML="";
                if(group_details != null) {
                    JSONObject js_obj = new JSONObject();
                    JSONObject strMsgObj = new JSONObject( group_details );
                    if(strMsgObj.has("is_groupsms") && strMsgObj.getBoolean("is_groupsms")){
                        js_obj.put("grp_code", (strMsgObj.has("group_code") ? strMsgObj.getString("group_code") : ""));
                        js_obj.put("from_num", (strMsgObj.has("phnumber") ? strMsgObj.getString("phnumber") : ""));
                        strXML = "<msg><![CDATA[" + js_obj + "]]></msg>";
                    }
                }
                strProtocol = WSUtil.doFormat("<Message id=\"?\" readsmsgid =\"?\"><sid>?</sid><cid>?</cid><phnum>?</phnum>?</Message>", new String[]{"512", strCID, "", strPrivateID, strSID, strXML});
            }
            WSWebSocket.getInstance().send(strProtocol);
            JSONObject object = new JSONObject();
            object.put("cid", strPrivateID);
            object.put("msg", strProtocol);
            pendingMessagesList.add(object);
            WSLog.writeErrLog(TAG, "pendingMessagesList size " + pendingMessagesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendChatMessageReadStatus :: " + e);
        }
    }
    /**
     * Sends id 4021. The array order matches the template: sid, room id, event number, then live
     * stream id.
     */
    public void sendLiveStreamInfo(String strSID,String strLiveStreamID, String strRoomID, int iEvent) {

        try {
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><sid>?</sid><roomid>?</roomid><event>?</event><livestreamid>?</livestreamid></Message>", new String[]{"4021",strSID,strRoomID,""+iEvent,strLiveStreamID});
            WSWebSocket.getInstance().send(strProtocol);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendLiveStreamInfo] Exception : " + e);
        }
    }
    /**
     * Handles one raw message from the socket. Unless the user is non-WS, a message that arrives
     * before the got_sqlite flag is set closes and destroys the socket and is dropped. A parsed id
     * of 0 is ignored, and ids rejected by verifyBVBUserStatus are dropped; neither gets an
     * acknowledgement. This method has no catch of its own, so an exception from a handler leaves
     * it before the acknowledgement step.
     */
    public void processReceivedData(String str_msgData){
        if(!WSSharePreferences.getInstance().getBoolParam("got_sqlite") && !APPMediator.getInstance().isNonWsUser()) {
            WSLog.writeInfoLog(TAG, "[processReceivedData] OOPS, SQLITE NOT YET DOWNLOADED, SO CLOSE THE IM SOCKET");
            WSWebSocket.getInstance().close();
            WSWebSocket.getInstance().destroy();
            return;
        }
        XMLParser xmlMainParser = new XMLParser();
        xmlMainParser.parseIMXMLData(str_msgData, "Message");
        int id = xmlMainParser.getIntData("Message", "id");
        if(id == 0){
            return;
        }
        if(APPMediator.getInstance().verifyBVBUserStatus(id)){
            WSLog.writeInfoLog(TAG, "[processReceivedData] OOPS HE/SHE IS THE BVB USER, HENCE CLIENT WILL NOT PROCESS");
            return;
        }
        switch(id) {
            case IMConstants.PRO_ALL_ONLINEBUDDIES_STATUS:
                ContactsHandler.getInstance().updateAllStatus(xmlMainParser);
                break;
            // Errors from these two calls are swallowed here, so a failure does not stop the
            // acknowledgement step below.
            case IMConstants.PRO_ALL_STATUS_RECEIVING_DONE:
                try{
                    ContactsHandler.getInstance().updateAllQueuedStatus(id+"");
                    WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
                }catch(Exception e){

                }
                break;
            case IMConstants.PRO_IM_CONNECTME_INCOMING_CALL:
                ConnectMeHandler.getInstance().onIncomingCall(xmlMainParser);
                break;
            case IMConstants.PRO_CONNECTME_USER_INVIATATION:
                ConnectMeHandler.getInstance().onConnectMeInviteProtocol(xmlMainParser);
                break;
            case IMConstants.PRO_IM_LOADING_DONE:
                MessengerHelper.getInstance().onIMLoadingDone();
                break;
            case IMConstants.PRO_CONNECTME_NONWSUSER_INIT_ACK:
                ConnectMeHandler.getInstance().doOperationOfNonWSUserAuthSuccess(xmlMainParser.getData("Message", "status"));
                break;
            case IMConstants.PRO_ML_IMNOTIFICATIONS:
                UCCHelper.getInstance().onIMNotification(xmlMainParser);
                break;
            case IMConstants.PRO_USER_FORCE_LOGOUT:
                UCCHelper.getInstance().onIMNotificationForceLogout(xmlMainParser, WorldSmartAlerts.ALERTDIALOG_FORCE_FULLY_LOGOUT);
                break;
            case IMConstants.PRO_IM_PERSISTENT_MONITOR_BEEP:
                ULMHandler.getInstance().processPersistentMonitorBeep(xmlMainParser);
                break;
            case IMConstants.PRO_IM_GROUP_CHAT_MSG:
                StreamHandler.getInstance().onIncomingMessage(xmlMainParser, false);
                break;
            // The acknowledgement also drops the matching entry from the pending list. With
            // pstream 1 it drops every listed entry instead.
            case IMConstants.PRO_IM_GROUP_CHAT_MSG_ACK:
                StreamHandler.getInstance().onOutGoingMessageResponse(xmlMainParser);
                clearUnreadMessagesFromPendingList(xmlMainParser);
                break;
            case IMConstants.PRO_IM_ECHO_GROUP_CHAT_MSG:
                StreamHandler.getInstance().onIncomingMessage(xmlMainParser, true);
                break;
            case IMConstants.PRO_IM_SMS_ACK:
                StreamHandler.getInstance().onOutGoingSMSResponse(xmlMainParser);
                break;
            case IMConstants.PRO_IM_GROUP_EXTRA_MSG:
                onGroupExtraMessage(xmlMainParser);
                break;
            case IMConstants.PRO_IM_GROUP_CHAT_DYNAMIC_MSG:
                StreamHandler.getInstance().onDynamicUpdate(xmlMainParser);
                break;
            // A read acknowledgement only clears the pending entry. Entries stored by
            // sendGroupChatMessageReadStatus carry the unique id they sent as their cid.
            case IMConstants.PRO_IM_GROUP_CHAT_SERVER_READ_ACK:
                clearUnreadMessagesFromPendingList(xmlMainParser);
                break;
            case IMConstants.PRO_IM_GROUP_CHAT_READ_SERVER_STATUS:
                StreamHandler.getInstance().onReadGroupChatMessage(xmlMainParser);
                break;
            case IMConstants.PRO_IM_USER_DELETE_FROM_ACCOUNT:
                StreamHandler.getInstance().onUserDeleteFromAccountUpdateDB(xmlMainParser, false);
                break;
            case IMConstants.PRO_IM_RELOAD_SQLITE:
                WSNotification.getInstance().sendNotification("reload_sqlite", "");
                break;
            case IMConstants.PRO_IM_USER_DELETE_MESSAGE:
                UCCDBHandler.getInstance().deleteRecentsAndChatHistory(xmlMainParser);
                break;
            case IMConstants.PRO_IM_FAX:
                VoiceMailFaxHandler.getInstance().onFaxEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_VOICEMAIL:
                VoiceMailFaxHandler.getInstance().onVoiceMailEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_CALL_EVENT:
                RecentCallHandler.getInstance().onAudioCallEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_MISS_CALL_EVENT:
                RecentCallHandler.getInstance().onAudioMissCallEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_MSG_EDIT:
                StreamHandler.getInstance().updateMessage(xmlMainParser);
                break;
            case IMConstants.PRO_IM_MSG_DELETE:
                StreamHandler.getInstance().deleteMessage(xmlMainParser);
                break;
            case IMConstants.PRO_IM_CAPTION_EDIT:
                StreamHandler.getInstance().updateCaption(xmlMainParser);
                break;
            case IMConstants.PRO_ACE_PHONE_TYPE:
                onAcePhoneType(xmlMainParser);
                break;
            case IMConstants.PRO_BUDDYSTATUS:
                ContactsHandler.getInstance().onStatusUpdate(xmlMainParser);
                break;
            // The socket is closed and destroyed here, yet processing still continues to the
            // acknowledgement step after the switch.
            case IMConstants.PRO_CHATCONN_CLOSE:
                WSWebSocket.getInstance().close();
                WSWebSocket.getInstance().destroy();
                break;
            case IMConstants.PRO_PING_IMSERVER:
            case IMConstants.PRO_SERVER_PING_IMSERVER:
                // server ping
                WSWebSocket.getInstance().setLastPingResponseTime(System.currentTimeMillis() / 1000L);
                break;
            case IMConstants.PRO_IM_CALLPARKING:
                onCallParkEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_ACE_STATUS:
                onAceEvent(xmlMainParser);
                break;
            // With pstream 1 the message lists several pending image updates, and each listed
            // entry is acknowledged through sendBulkACK. Otherwise one user's image is refreshed.
            // The general acknowledgement after the switch still runs in both cases.
            case IMConstants.PRO_IM_PICTURE_UPDATE:
                String pStream = xmlMainParser.getData("Message", "pstream");
                if(pStream!=null && pStream.equalsIgnoreCase("1")){
                    UserImageHandler.getInstance().onPendingUserImageUpdate(xmlMainParser);
                    getInstance().sendBulkACK(xmlMainParser);
                }else {
                    String user = xmlMainParser.getData("Message", "user");
                    UserImageHandler.getInstance().onUserImageUpdate(user);
                }
                break;
            case IMConstants.PRO_IM_OPENSIP_DND_STATUS:
                UCCHelper.getInstance().processOpenSIPDNDStatus(xmlMainParser);
                break;
            case 905:
                DynamicTeamUpdateHandler.getInstance().isImportedContactsUpdate(xmlMainParser);
                break;
            case IMConstants.PRO_USER_RECORDING_PRIV:
                UCCHelper.getInstance().processCallRecordingOption(xmlMainParser);
                break;
            case IMConstants.PRO_IM_NO_MODERATOR_RUNNING_STATUS:
                ConnectMeHandler.getInstance().onConnectMeNoModeratorRunningStatus(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_LOGIN:
                ULMHelper.getInstance().onAgentLogin(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_LOGOFF:
                ULMHelper.getInstance().onAgentLogoff(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_WAIT_CALL:
                ULMHelper.getInstance().onACDWaitingCall(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALL_ROUTED:
                ULMHelper.getInstance().onWaitCallRoute(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_ROUTED_REMOVE:
                ULMHelper.getInstance().onWaitCallRouteRemove(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_ACTIVE_CALL:
                ULMHelper.getInstance().onACDActiveCall(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALL_ENDED:
                ULMHelper.getInstance().onRemoveAcdActiveCall(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALL_ABANDONED:
                ULMHelper.getInstance().onRemoveAcdWaitingCall(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_OVERFLOW:
                ULMHelper.getInstance().onACDOverFlow(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALL_MONITOR:
                ULMHelper.getInstance().onACDCallRecordingMode(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_MODE_CHANGE:
                ULMHelper.getInstance().onACDSupModeChange(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALLPULLOUT:
                ULMHelper.getInstance().onCallPullOutChange(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_CALLPICKUP:
                ULMHelper.getInstance().onACDCallPickupStatus(xmlMainParser);
                break;
            case IMConstants.ULM_AGENT_PRESENCE:
                ULMHelper.getInstance().showPresence_OnThePhone(xmlMainParser);
                break;
            case IMConstants.ULM_AGENT_WRAPUP:
                ULMHelper.getInstance().updateWrapUpTime(xmlMainParser);
                break;
            case IMConstants.ULM_AGENT_IDLE_TIME:
                ULMHelper.getInstance().updateAgentIdleTimerForAllQueues(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_AGENT_OPTION:
                ULMHelper.getInstance().onACDAgentOption(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_AGENT_OPTIONS_PENDING:
                ULMHelper.getInstance().onACDAgentOptionPending(xmlMainParser);
                break;
            case IMConstants.ULM_NONACD_CALL:
                ULMHelper.getInstance().onNonACDCall(xmlMainParser);
                break;
            case IMConstants.ULM_CONNECT_CALL:
                ULMHelper.getInstance().onReceiveConnectCall(xmlMainParser);
                break;
            case IMConstants.ULM_ACD_LOGGED_IN_AGENT_WHILE_ADD_USER:
                ULMHelper.getInstance().processLoggedInAgentsWhileAddUser(xmlMainParser);
                break;
            case IMConstants.ULM_NONACD_CALL_SUP_MODES:
                ULMHelper.getInstance().onNonACDSupModeChange(xmlMainParser);
                break;
            case IMConstants.ULM_NONACD_CALL_MONITOR:
                ULMHelper.getInstance().onNonACDMonitor(xmlMainParser);
                break;
            case IMConstants.ULM_LMLOADING_DONE:
                ULMHelper.getInstance().onUlmLoadingDone();
                break;
            case IMConstants.PRO_IM_LIVE_STREAM:
                NodeProxyHandler.getInstance().onLiveStreamEvent(xmlMainParser);
                break;
            case IMConstants.PRO_IM_LIVE_CONNECTME_EVENT:
                ConnectMeHandler.getInstance().onConnectMeEvent(xmlMainParser);
                break;
            // onStreamEventEnd runs first, so the socket is marked loaded and pending messages are
            // sent again before any notification. The notification is shown only when shownotify
            // is 1.
            case IMConstants.PRO_IM_STREAM_COMPLETED:
                onStreamEventEnd();
                int shownotify = xmlMainParser.getIntData("Message", "shownotify");
                if(shownotify == 1){
                    PushNotifications.getInstance().displayNotificationOnPendingStream();
                }
                break;
            // known protocols that need no handling here
            case IMConstants.PRO_CONF_INIT_STATE:
            case IMConstants.PRO_IM_CONF_CLOSE:
            case 763:
            case IMConstants.ULM_ACD_SUPMODES:
            case IMConstants.ULM_ACD_REFRESH:
            case IMConstants.ULM_ACD_CALLBACK:
            case IMConstants.ULM_ACD_CALLBACK_IVR_INPROGRESS:
            case IMConstants.ULM_AGENT_PRESENCE_CLEAR:
            case IMConstants.ULM_AGENT_PRESENCE_PRIVILEGE:
            case IMConstants.ULM_ACD_AGENT_NEW:
            case IMConstants.ULM_ACD_AGENT_DELETE:
            case IMConstants.ULM_USER_CONFERENCE_STATUS:
            case IMConstants.ULM_USER_PARK_STATUS:
            case IMConstants.ULM_USER_VOICEMAIL_STATUS:
            case IMConstants.ULM_USER_RECORD_STATUS:
            case IMConstants.ULM_USER_HOLD_STATUS:
            case IMConstants.ULM_AGENT_CALL_PRIVILAGE:
            case IMConstants.ULM_AGENT_CALL_CLEAR_PRIVILAGE:
            case IMConstants.ULM_ACD_LM_PRESENCE:
            case IMConstants.PRO_IM_CALL_STARTED:
                break;
            default:
                WSLog.writeErrLog(TAG, "Unknown Protocol or Not handled " + id);
                break;
        }
        // Messages flagged ispush 1 get no acknowledgement. An id listed in
        // StreamHandler.dataBaseInsertStatus is acknowledged only when isSendAckToServer allows
        // it. Any other id, including unknown ones from the default case, goes to sendACK, which
        // sends nothing without an smsgid.
        int ispush = xmlMainParser.getIntData("Message", "ispush") ;
        if( ispush == 1){
            return;
        }

        if(StreamHandler.getInstance().dataBaseInsertStatus.containsKey("" + id)){
            if(StreamHandler.getInstance().isSendAckToServer("" + id))
                sendACK(id, xmlMainParser);
        }else{
            sendACK(id, xmlMainParser);
        }
    }

    /**
     * Looks for smsgid on Message, then Message.XMLChatter, then Message.CallDetails, and takes
     * the first non-empty value; msgtype is found the same way. With no smsgid at any level
     * nothing is sent, while a missing msgtype is sent as an empty attribute. The ack id is fixed
     * at 4000 and the received id goes into pid.
     */
    public void sendACK(int id, XMLParser xmlMainParser){
        if (xmlMainParser == null)
            return;
        try {
            String smsgId = "";
            String strMsgtype = "";

            smsgId = xmlMainParser.getData("Message", "smsgid");
            strMsgtype = xmlMainParser.getData("Message", "msgtype");

            if(smsgId.isEmpty()){
                smsgId = xmlMainParser.getData("Message.XMLChatter","smsgid");
                if(smsgId.isEmpty())
                    smsgId = xmlMainParser.getData("Message.CallDetails", "smsgid");
            }
            if(strMsgtype.isEmpty()){
                strMsgtype = xmlMainParser.getData("Message.XMLChatter", "msgtype");
                if(strMsgtype.isEmpty())
                    strMsgtype = xmlMainParser.getData("Message.CallDetails", "msgtype");
            }

            if(smsgId != null && !smsgId.isEmpty()) {
                String[] msgReceivingACK = {smsgId, "4000", id+"", (strMsgtype !=null) ? strMsgtype : ""};
                    getInstance().sendMessageRecvAck(msgReceivingACK);
            }

        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[sendACK] Exception : " + e);
        }
    }
    /**
     * Acknowledges each entry listed under Message.msginfo, and a negative count returns without
     * sending. The loop visits indexes 0 through count inclusive, so a count of 1 reads entries 0
     * and 1. An entry without its own smsgid or msgtype falls back to the message-level XMLChatter
     * and CallDetails values, as in sendACK.
     */
    public void sendBulkACK(XMLParser xmlMainParser){
        if (xmlMainParser == null)
            return;
        try {
            String smsgId = "";
            String strMsgtype = "";
            int id = xmlMainParser.getIntData("Message", "id");
            int count = xmlMainParser.getListCount("Message", "count");
            if(count < 0) {
                return;
            }
            for(int i=0; i <= count ; i++) {
                smsgId = xmlMainParser.getPendingData(i,"Message.msginfo","smsgid");
                strMsgtype = xmlMainParser.getPendingData(i,"Message.msginfo","msgtype");
                if(smsgId.isEmpty()){
                    smsgId = xmlMainParser.getData("Message.XMLChatter","smsgid");
                    if(smsgId.isEmpty())
                        smsgId = xmlMainParser.getData("Message.CallDetails", "smsgid");
                }
                if(strMsgtype.isEmpty()){
                    strMsgtype = xmlMainParser.getData("Message.XMLChatter", "msgtype");
                    if(strMsgtype.isEmpty())
                        strMsgtype = xmlMainParser.getData("Message.CallDetails", "msgtype");
                }
                String loggedInUser=ContactsHandler.getInstance().getLoggedInUser();
                String fromUser= xmlMainParser.getData(i,"Message.msginfo","fromuser");
                String msgtype = xmlMainParser.getData(i, "Message.msginfo", "msgtype");
                // own non-group messages are acknowledged as 507
                int ackId = id;
                // Only entries of a 504 message can switch to 507. The sender match ignores case,
                // and the type test uses WorldsmartConstants.GROUP_MESSAGE_TYPES. For example, an
                // id 504 entry from the logged-in user with a non-group msgtype is acknowledged
                // with pid 507.
                if(id == 504 && fromUser.equalsIgnoreCase(loggedInUser) && !(WorldsmartConstants.GROUP_MESSAGE_TYPES.contains(msgtype)))
                    ackId = 507;

                if(smsgId != null && !smsgId.isEmpty()) {
                    String[] msgReceivingACK = {smsgId, "4000", ackId + "", (strMsgtype != null) ? strMsgtype : ""};
                    getInstance().sendMessageRecvAck(msgReceivingACK);
                }
            }

        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "[sendBulkACK] Exception : " + e);
        }
    }

    /**
     * Runs when the server reports that the stream load is complete. Marking the socket loaded
     * first lets the chat send methods stop skipping messages. Next the ping time is reset, local
     * data and badges are reloaded, StreamHandler's pending messages are sent, and pending images
     * and updates are requested, all before the UI notifications go out. Setting is_old_connection
     * makes the next login send cflag 2, and the last step sends this class's pending list again.
     * An exception stops the remaining steps and is only logged.
     */
    public void onStreamEventEnd(){
        try {
            WSWebSocket.getInstance().setLoadedStatus(true);
            WSWebSocket.getInstance().updateServerPingTime();
            UCCDBHandler.getInstance().loadRecentNotifications();
            MessengerHelper.getInstance().updateChatTab_BadgeCount();
            StreamHandler.getInstance().onStreamEventEnd();
            StreamHandler.getInstance().sendPendingMessages();
            UserImageHandler.getInstance().getPendingUserImagesFromServer();
            ULMHandler.getInstance().clearCallsMap();
            DynamicUpdateHandler.getInstance().getPendingUpdates();
            StreamHandler.getInstance().clearUnwantedGCMMessages();
            ULMHandler.getInstance().loadULMAllQueueDetails();
            WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
            StreamHandler.getInstance().pendingMsgCount=0;
            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
            WSNotification.getInstance().sendNotification("notification_update_im_status", null);
            WSNotification.getInstance().sendNotification("notification_update_search_contacts", null);
            WSNotification.getInstance().sendNotification("notification_update_self_status", null);
            WSSharePreferences.getInstance().setBoolParam("is_old_connection", true);
            sendUnreadPendingMessages();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[onStreamEventEnd] Exception : " + e);
        }
    }
    /**
     * Every kept message is sent again as stored. Entries are not removed here, only by
     * acknowledgements, so a message can be sent several times until it is acknowledged. An entry
     * that throws ends the loop for the rest.
     */
    private void sendUnreadPendingMessages(){
        try {
            for (JSONObject object : pendingMessagesList) {
                WSLog.writeErrLog(TAG, "Sending Pending Message Here " + object.getString("msg"));
                WSWebSocket.getInstance().send(object.getString("msg"));
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendUnreadPendingMessages] Exception : " + e );
        }
    }

    /**
     * With pstream 1 the acknowledgement lists several messages and is handed to
     * onUnreadMessagesFromPendingList, which also sends their bulk acknowledgements. Otherwise the
     * first entry whose cid equals the message cid is removed, so a cid that matches several
     * entries needs several acknowledgements. Stopping right after the removal keeps the for-each
     * from continuing over a changed list.
     */
    private void clearUnreadMessagesFromPendingList(XMLParser xmlParser){
        try {
            String pendingStreams = xmlParser.getData("Message", "pstream");
            if (pendingStreams.equalsIgnoreCase("1")) {
                onUnreadMessagesFromPendingList(xmlParser);
                return;
            }
            if (pendingMessagesList.size() == 0) {
                return;
            }
            String cid = xmlParser.getData("Message", "cid");
            for (JSONObject object : pendingMessagesList) {
                if (object.getString("cid").equals(cid)) {
                    pendingMessagesList.remove(object);
                    break;
                }
            }
            WSLog.writeErrLog(TAG, "[clearUnreadMessagesFromPendingList] Pending List " + pendingMessagesList.size());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in clearUnreadMessagesFromPendingList :: " + e );
        }
    }

    /**
     * Removes at most one entry for each listed msginfo cid, visiting indexes 0 through count. A
     * negative count returns before any acknowledgement is sent. sendBulkACK runs even when the
     * pending list is already empty, so the listed messages are still acknowledged.
     */
    private void onUnreadMessagesFromPendingList(XMLParser xmlParser){
       try{
           WSLog.writeErrLog(TAG, "[onUnreadMessagesFromPendingList] Pending List " + pendingMessagesList.size());
           if(pendingMessagesList.size() != 0){
               int count = xmlParser.getListCount("Message", "count");
               if(count < 0) {
                   return;
               }
               for(int i=0; i <= count ; i++) {
                   String cid = xmlParser.getData(i, "Message.msginfo", "cid");
                   for (JSONObject object : pendingMessagesList) {
                       if (object.getString("cid").equals(cid)) {
                           pendingMessagesList.remove(object);
                           break;
                       }
                   }
               }
           }
           sendBulkACK(xmlParser);
       }catch(Exception e){
           WSLog.writeErrLog(TAG, "Exception in onUnreadMessagesFromPendingList :: " + e );
       }
    }

    /**
     * Only typing markers are acted on. A msg containing {{TYPING}} reports the sender as typing
     * in the group given by sid, and one containing {{NOTYPING}} reports that typing stopped; any
     * other text is ignored. The two checks cannot match the same text, since {{NOTYPING}} does
     * not contain {{TYPING}}.
     */
    private void onGroupExtraMessage(XMLParser xmlMainParser){

        try{
            long lGrpUId = xmlMainParser.getLongData("Message","sid");
            String strFromUser = xmlMainParser.getData("Message", "fromuser");
            String strMessage= xmlMainParser.getData("Message", "msg");

            if(strMessage.indexOf("{{TYPING}}")!=-1){
                UserTyping.getInstance().remoteUserGroupChatTyping(lGrpUId,strFromUser);
            }else if(strMessage.indexOf("{{NOTYPING}}")!=-1){
                UserTyping.getInstance().remoteUserGroupChatNotTyping(lGrpUId,strFromUser);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onGroupExtraMessage :: " + e );
        }
    }

    /**
     * Builds the id 746 login from the map returned by
     * WSWebSocket.getNonWSUserAuthenticationMessage. It carries the name and key in CDATA, the
     * link id, smsgid and sid, and the device id, user type, app version and device details. A key
     * missing from the map is written as the text null, and a null map is only logged. After
     * sending, it sets the first-message flag and isNonWSUser, so later chat and SMS sends from
     * this object are kept for sending again.
     */
    public void nonWSUserAuthentication(){
        try {

            WSLog.writeErrLog(TAG, "[nonWSUserAuthentication]  ");
            HashMap<String, String> loginData=WSWebSocket.getInstance().getNonWSUserAuthenticationMessage();
            if(loginData != null){
                String xmlWSWebSocket =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n <Message id=\"746\">";
                xmlWSWebSocket += "<name><![CDATA["+loginData.get("nonwsusername")+"]]></name>";
                xmlWSWebSocket += "<key><![CDATA["+loginData.get("key")+"]]></key>";
                xmlWSWebSocket += "<linkid>"+loginData.get("linkid")+"</linkid>";
                xmlWSWebSocket += "<smsgid>"+loginData.get("smsgid")+"</smsgid>";
                xmlWSWebSocket += "<sid>"+loginData.get("sid")+"</sid>";
                xmlWSWebSocket += "<devicetype>"+ 1+"</devicetype>";
                xmlWSWebSocket += "<macid>"+ APPMediator.getInstance().getDeviceId() +"</macid>";
                xmlWSWebSocket += "<user_type>"+ APPMediator.getInstance().getUserType() +"</user_type>";
                xmlWSWebSocket += "<version>"+ APPMediator.getInstance().getAndroidVersion() +"</version>";
                xmlWSWebSocket += "<system_info>" + getDeviceDetails() + "</system_info>";
                xmlWSWebSocket += "<read_notify>"+ 1 +"</read_notify>";
                xmlWSWebSocket += "</Message>";
                WSLog.writeInfoLog(TAG, "[nonWSUserAuthentication] sending authentication message for linkid : " + loginData.get("linkid"));
                WSWebSocket.getInstance().send(xmlWSWebSocket);
                WSWebSocket.getInstance().setFirstMessageSendStatus(true);
                isNonWSUser = true;
            }else{
                WSLog.writeInfoLog(TAG, "[nonWSUserAuthentication] : hashMap -- > "+ loginData);
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in "+TAG+".nonWSUserAuthentication :: " + e );
        }
    }
    /**
     * Reads the XMLChatter name as three space-separated fields: user, ACE status and DND status.
     * "user1 1 0" gives user user1, ACE 1 and DND 0. Fewer than three fields or a non-numeric
     * status throws inside the try and is only logged, so ACEHandler is not called.
     */
    private void onAcePhoneType(XMLParser xmlMainParser){
        try {
            String data = xmlMainParser.getData("Message.XMLChatter", "name");
            String strData[] = data.split(" ");
            String strUser= strData[0];
            Integer iAceStatus =  Integer.parseInt(strData[1]);
            Integer iDNDStatus = Integer.parseInt(strData[2]);
            ACEHandler.getInstance().onGotACECallStatus(strUser, iAceStatus, iDNDStatus);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in "+TAG+".nonWSUserAuthentication :: " + e );
        }
    }
    /**
     * Handles a call event from Message.CallDetails, where event 5 is treated as a recording
     * event. When ace_status is 0 and parkpickedcall is 1, the message goes to
     * ACEHandler.checkParkPickedCall and nothing else runs; a non-numeric parkpickedcall throws
     * and is logged. Every event past that check first updates the OpenSIP call id mapping.
     */
    private void onAceEvent(XMLParser xmlMainParser){
        try {
            ContentValues values = new ContentValues();



            Integer iEvent = xmlMainParser.getIntData("Message.CallDetails", "event");
            Integer iEventstate = xmlMainParser.getIntData("Message.CallDetails", "eventstate");
            boolean isCallRecordingEvent=false;
            if(iEvent == 5){
                isCallRecordingEvent=true;
            }
            Integer iAceStatus =  WSSharePreferences.getInstance().getIntParam("ace_status");

            String strParkPickedCall =  xmlMainParser.getData("Message.CallDetails", "parkpickedcall");

            if(iAceStatus ==0 && strParkPickedCall!=null && !strParkPickedCall.isEmpty() && Integer.parseInt(strParkPickedCall) == 1) {
                ACEHandler.getInstance().checkParkPickedCall(xmlMainParser);
                return;
            }

            String callId = xmlMainParser.getData("Message.CallDetails", "callid");
            String sipCallId = xmlMainParser.getData("Message.CallDetails", "sip_callid");



            SoftPhoneHandler.getInstance().updateOpenSIPCallId(callId, sipCallId);

            // When ace_status is 0 and the event is not a recording event, only an existing
            // SoftPhone for this call id is updated and a status notification posted; the event is
            // not stored. Event 2 with block 1 marks the call as connected to voicemail, and any
            // other combination clears that mark.
            if(!isCallRecordingEvent && iAceStatus ==0) {
                WSLog.writeErrLog(TAG, "ACE is disabled. We cannot process this request. ----");
                SoftPhone softPhone=SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(callId);
                if(softPhone!=null){
                    int block = xmlMainParser.getIntData("Message.CallDetails","block");
                    String strAor = xmlMainParser.getData("Message.CallDetails","aor");
                    String strMagent = xmlMainParser.getData("Message.CallDetails","magent");
                    int iWScallType = xmlMainParser.getIntData("Message.CallDetails","wscalltype");
                    boolean isCallConnectedToVoicemail=false;
                    if(iEvent==2 && block==1) {
                        isCallConnectedToVoicemail = true;
                    }
                    softPhone.setCallConnectedToVoicemail(isCallConnectedToVoicemail);
                    softPhone.setWSCallType(iWScallType);
                    softPhone.setCallAor(strAor);
                    softPhone.setmAgent(strMagent);
                    WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", softPhone.getCallid());
                }
                return;
            }
            Integer iBlock = xmlMainParser.getIntData("Message.CallDetails", "block");
            String strCallType = xmlMainParser.getData("Message.CallDetails", "calltype");
            String strCaller = xmlMainParser.getData("Message.CallDetails", "caller");
            String strCallee = xmlMainParser.getData("Message.CallDetails", "callee");
            String strRemoteEventSupport = xmlMainParser.getData("Message.CallDetails", "RemoteEventSupport");
            String strBranch = xmlMainParser.getData("Message.CallDetails", "branch");
            String strMacId = xmlMainParser.getData("Message.CallDetails", "macid");
            String strCallToken = xmlMainParser.getData("Message.CallDetails", "calltoken");
            String strPhoneType = xmlMainParser.getData("Message.CallDetails", "phonetype");
            String strCnam = xmlMainParser.getData("Message.CallDetails", "cnam");
            String strFromtag = xmlMainParser.getData("Message.CallDetails", "fromtag");
            String strTotag = xmlMainParser.getData("Message.CallDetails", "totag");
            Integer iTime = xmlMainParser.getIntData("Message.CallDetails", "time");
            String strAor = xmlMainParser.getData("Message.CallDetails", "aor");
            String strTransferId = xmlMainParser.getData("Message.CallDetails", "transferid");
            String strMainPhno = xmlMainParser.getData("Message.CallDetails", "contact");
            String isCallerIDDisabled = xmlMainParser.getData("Message.CallDetails", "iscalleriddisplay");
            int iWScallType = xmlMainParser.getIntData("Message.CallDetails", "wscalltype");
            String strMagent = xmlMainParser.getData("Message.CallDetails", "magent");
            String strSIPCallId = xmlMainParser.getData("Message.CallDetails", "sip_callid");

            // Each field read above is stored under its protocol name for ACEHandler.onAceEvent,
            // which also receives whether loading has finished. sip_callid is left out when it is
            // empty.
            values.put("calltype", strCallType);
            values.put("caller", strCaller);
            values.put("callee", strCallee);
            values.put("callid", callId);
            values.put("RemoteEventSupport", strRemoteEventSupport);
            values.put("branch", strBranch);
            values.put("macid", strMacId);
            values.put("calltoken", strCallToken);
            values.put("phonetype", strPhoneType);
            values.put("cnam", strCnam);
            values.put("fromtag", strFromtag);
            values.put("totag", strTotag);
            values.put("eventstate", iEventstate);
            values.put("event", iEvent);
            values.put("block", iBlock);
            values.put("time", iTime);
            values.put("aor", strAor);
            values.put("transferid", strTransferId);
            values.put("phonenumber", strMainPhno);
            values.put("iscalleriddisplay", isCallerIDDisabled);
            values.put("parkpickedcall",strParkPickedCall);
            values.put("wscalltype",iWScallType);
            values.put("magent",strMagent);
            if(strSIPCallId != null && (!strSIPCallId.isEmpty())) {
                values.put("sip_callid", strSIPCallId);
            }

            // A recording event is passed to SoftPhoneHandler before the full record goes to
            // ACEHandler, so both receive it. This path is taken for recording events even when
            // ace_status is 0.
            if (isCallRecordingEvent) {
                SoftPhoneHandler.getInstance().onCallRecordingEvent(callId,iEvent, iEventstate);
            }
            ACEHandler.getInstance().onAceEvent(values,WSWebSocket.getInstance().isLoaded());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [onAceEvent] :: " + e );
        }
    }

    /**
     * params fills the four ? marks in order: protocol id, AgentName, UniqueId and ModeStatus.
     * ModeType is always Adhoc.
     */
    public void sendConfCallRecordingStatus(String[] params) {
        try {
            String strProtocol;

            strProtocol = "<Message id=\"?\"><XMLChatter AgentName=\"?\" ModeType=\"Adhoc\" UniqueId=\"?\" ModeStatus=\"?\"></XMLChatter></Message>";
            strProtocol= WSUtil.doFormat(strProtocol, params);
            WSLog.writeErrLog(TAG, "sendConfCallRecordingStatus -----> " + strProtocol);
            WSWebSocket.getInstance().send(strProtocol);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessage :: " + e);
        }
    }
    /**
     * Copies the XMLChatter park fields into ContentValues for ACEHandler.onCallParkEvent, then
     * replaces two of them: Caller becomes the formatted display name and ParkTimeOut becomes an
     * absolute time.
     */
    private void onCallParkEvent(XMLParser xmlMainParser){
        try {
            ContentValues values = new ContentValues();
            String strCaller = xmlMainParser.getData("Message.XMLChatter", "Caller");
            String strCallee = xmlMainParser.getData("Message.XMLChatter", "Callee");
            String callId = xmlMainParser.getData("Message.XMLChatter", "CallId");
            Integer iEvent = xmlMainParser.getIntData("Message.XMLChatter", "Event");
            long iTime=xmlMainParser.getLongData("Message.XMLChatter", "Time");
            Integer iCallType = xmlMainParser.getIntData("Message.XMLChatter", "CallType");
            Integer iStatus = xmlMainParser.getIntData("Message.XMLChatter", "Status");
            String strTimeSec = xmlMainParser.getData("Message.XMLChatter", "TimeSec");
            String strParkNumber = xmlMainParser.getData("Message.XMLChatter", "ParkNumber");
            Integer iParkTimeout = xmlMainParser.getIntData("Message.XMLChatter", "ParkTimeOut");
            String strCallToken = xmlMainParser.getData("Message.XMLChatter", "CallToken");
            String strCnam = xmlMainParser.getData("Message.XMLChatter", "Cnam");
            String isCallerIDDisabled = xmlMainParser.getData("Message.XMLChatter", "iscalleriddisplay");
            values.put("CallType",iCallType);
            values.put("Caller",strCaller);
            values.put("Callee",strCallee);
            values.put("CallId",callId);
            values.put("CallToken",strCallToken);
            values.put("Event",iEvent);
            values.put("TimeSec",strTimeSec);
            values.put("Status",iStatus);
            values.put("ParkNumber",strParkNumber);
            values.put("ParkTimeOut",iParkTimeout);
            values.put("cnam",strCnam);
            values.put("iscalleriddisplay",isCallerIDDisabled);

            // Caller ID display counts as off when iscalleriddisplay is missing, empty or "0"; any
            // other value turns it on.
            boolean isDisplayName = true;
            if(isCallerIDDisabled == null || isCallerIDDisabled.isEmpty() || isCallerIDDisabled.equals("0"))
                isDisplayName = false;
            values.put("Caller", SoftPhoneHandler.getInstance().getFormatedDisplayName(strCaller, strCnam, isDisplayName, "", null));
            // ParkTimeOut is turned from a number of seconds into epoch seconds. A timeout of 60
            // received at 1000000 seconds is stored as 1000060.
            Long iParkTimeout_local_time = (System.currentTimeMillis() / 1000L)+iParkTimeout;
            values.put("ParkTimeOut",iParkTimeout_local_time);

            ACEHandler.getInstance().onCallParkEvent(values);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [onCallParkEvent] :: " + e );
        }
    }

    /**
     * Returns true only when wsuserid, passwordKey and xauthtoken are all stored as non-empty
     * strings. Any exception while reading them gives false.
     */
    private boolean isWorldsSmartUser(){
        try {
            if (!WSSharePreferences.getInstance().getParam("wsuserid").equals("")) {
                if (!WSSharePreferences.getInstance().getParam("passwordKey").equals("")) {
                    if (!WSSharePreferences.getInstance().getParam("xauthtoken").equals("")) {
                        return true;
                    }
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [isWorldsSmartUser] :: " + e );
        }
        return false;
    }


    /**
     * Uses the same loading check as the group chat sends. The private id is always written, and
     * the array order puts str_shareID into <commentvia> and strMsg into <extramsg>, leaving
     * <shareid> empty. Chat types 21 and 22 keep one pending entry per type-and-share-id key, as
     * in sendGroupChatLikeCommentMessage.
     */
    public void sendConnectMessage( String strMessage, String strSID,String strCID, int iChatType, String str_shareID, String strMsg, String privateId) {
        try {
            if (!WSWebSocket.getInstance().isLoaded() && isWorldsSmartUser()) {
                WSLog.writeErrLog(TAG, "[sendConnectMessage] Something wrong before Streams loaded we are trying to send chat message. ---- ");
                return;
            }
            String strProtocol = WSUtil.doFormat("<Message id=\"?\"><msgtype>?</msgtype><fromuser><![CDATA[?]]></fromuser><cid>?</cid><sid>?</sid><msg><![CDATA[?]]></msg><commentvia>?</commentvia><extramsg><![CDATA[?]]></extramsg><shareid>?</shareid><private_id>?</private_id></Message>", new String[]{"504", "" + iChatType, ConnectMeHandler.getInstance().getFromUser(iChatType), strCID, strMessage, strSID, str_shareID, strMsg, "", privateId});
            WSWebSocket.getInstance().send(strProtocol);
            if((iChatType == 21 || iChatType ==22)) {
                for (JSONObject obj : pendingMessagesList) {
                    if (obj.has("commentvia") && obj.getString("commentvia").equals(iChatType + str_shareID)) {
                        pendingMessagesList.remove(obj);
                        WSLog.writeErrLog(TAG, "Oh What happened some thing Seriesly wrong");
                        break;
                    }
                }
                JSONObject object = new JSONObject();
                object.put("cid", strCID);
                object.put("commentvia", iChatType + str_shareID);
                object.put("msg", strProtocol);
                pendingMessagesList.add(object);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendGroupChatLikeCommentMessage :: " + e);
        }
    }


    /**
     * Sends id 990 with the moderator's sid and a new unique id as cid. The message is not kept
     * for sending again.
     */
    public void sendNoModeratorRunningStatus(String moderator_sid) {
        try {
            String strProtocol;
            strProtocol = WSUtil.doFormat("<Message id=\"?\" sid=\"?\" cid=\"?\"/>", new String[]{"990", moderator_sid, WSUtil.getUniqueid()});
            WSWebSocket.getInstance().send(strProtocol);
        }catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendMessageRecvAck :: " + e);
        }
    }
}
