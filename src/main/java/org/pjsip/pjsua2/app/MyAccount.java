/*
 * Receives pjsua2 account callbacks for one SIP account and forwards them to the SoftPhoneHandler
 * singleton, which holds the registration and call state. onRegStarted and onRegState bracket each
 * registration attempt through the shared isSIPRegistrationSent flag, set when the request goes
 * out and cleared when any result arrives. The result code chooses the recovery: a settings reload
 * after unavailable or timeout, or an auth-key refresh after unauthorized or server error. A 200
 * answer to a sent instant message records its time through setLastSIPPingTime.
 */
package org.pjsip.pjsua2.app;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class MyAccount extends Account {

    /**
     * Kept so onRegState can change the registration settings and re-apply them with modify; when
     * it is null that step is skipped.
     */
    public AccountConfig cfg;
    String TAG = MyAccount.class.getCanonicalName();

    public MyAccount(AccountConfig config) {
        super();
        cfg = config;
    }
    @Override
    public void  onRegStarted(OnRegStartedParam prm){

        super.onRegStarted(prm);

        try{

            // The register request is now under way, so the acknowledgement timer is stopped
            // before the flag is set.
            SoftPhoneHandler.getInstance().stopTimerForSIPRegisterAck();

            WSLog.writeInfoLog(TAG,"[onRegStarted] ====================== Started  ====================== "+prm.getRenew());

            SoftPhoneHandler.getInstance().isSIPRegistrationSent = true;

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onRegStarted] Exception :  "+e);
        }
    }


    @Override
    public void onRegState(OnRegStateParam prm) {

        try {

            SoftPhoneHandler.getInstance().isSIPRegistrationSent = false;

            WSLog.writeInfoLog(TAG,"[onRegState] ====================== :: code "+prm.getCode() + " :: expiration :: "+prm.getExpiration());

            // Only 200 counts as success; every other code, listed or not, ends in onSipRegFailed
            // with that code.
            switch (prm.getCode()) {

                case pjsip_status_code.PJSIP_SC_OK:

                    SoftPhoneHandler.getInstance().onSipRegSuccess(prm.getReason(),prm.getExpiration());

                break;

                case pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE:
                case pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT:

                    WSLog.writeInfoLog(TAG,"[onRegState] ====================== :: Network ::  "+ APPMediator.getInstance().isNetworkAvailable()+", isAppInForeGround :: "+APPMediator.getInstance().isAppInForeGround());
                    SoftPhoneHandler.getInstance().onSipRegFailed(prm.getCode());

                    // After 503 or 408 the failure is reported first, and then the SIP settings
                    // are reloaded.
                    UCCHelper.getInstance().loadUpdatedSIPSettings();

                    break;

                case pjsip_status_code.PJSIP_SC_UNAUTHORIZED:
                case pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR:

                    // The config is changed only when the pjsip thread registration succeeds; the
                    // failure report and the key request below run either way.
                    if(SoftPhoneHandler.getInstance().registerPjSipThread()){

                        if(cfg!=null){

                            // A retry interval of 0 turns off pjsua's automatic registration retry
                            // for this account, and modify applies the changed config.
                            cfg.getRegConfig().setRetryIntervalSec(0);
                            modify(cfg);

                        }
                    }
                    SoftPhoneHandler.getInstance().onSipRegFailed(prm.getCode());

                    // For example, a 401 turns retry off, reports failure with code 401 and then
                    // asks the server for a new auth key.
                    UCCHelper.getInstance().getSoftpPhoneAuthkeyFromServer();

                break;

                default:

                    SoftPhoneHandler.getInstance().onSipRegFailed(prm.getCode());

                    break;}

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onRegState] Exception :  "+e);
        }

    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {

        try{

            WSLog.writeInfoLog(TAG,"[onIncomingCall] ====================== ===== Incoming call ======== ");

            SoftPhoneHandler.getInstance().onSipIncomingCall(prm, prm.getCallId(), 1);

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onIncomingCall] Exception :  "+e);
        }

    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {


        super.onInstantMessageStatus(prm);

        WSLog.writeInfoLog(TAG, "onInstantMessageStatus: "+"-----------------------------"+" "+prm.getMsgBody()+", reason :: "+prm.getReason()+", code :: "+prm.getCode());

        if(prm.getCode()==pjsip_status_code.PJSIP_SC_OK){

            // Stored in whole seconds by integer division, so for example 5,999 ms becomes 5.
            SoftPhoneHandler.getInstance().setLastSIPPingTime((System.currentTimeMillis()/1000));

        }

    }

}
