/*
 * Receives pjsua2 account callbacks and forwards registration, incoming-call and message-status
 * events to the SoftPhoneHandler singleton, logging each one. onRegStarted raises the handler's
 * isSIPRegistrationSent flag, and onRegState clears it and stops the register-ack timer before
 * branching on the SIP status code, so the two bracket each registration attempt. The
 * AccountConfig given at construction is kept so that onRegState can change it and reapply it
 * through modify().
 */
package com.veldarix.mobile.softphone;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UCCHelper;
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
     * Held so that onRegState can edit the registration retry interval and pass the same object
     * back to modify(); the branch that uses it checks for null.
     */
    public AccountConfig cfg;

    String TAG = MyAccount.class.getCanonicalName();

    public MyAccount(AccountConfig config) {
        cfg = config;
    }

   @Override
   public void onRegStarted(OnRegStartedParam prm) {
        super.onRegStarted(prm);
        try {
            WSLog.writeInfoLog(TAG,"[onRegStarted] ====================== Started  ====================== " + prm.getRenew());
            // Paired with the reset at the start of onRegState.
            SoftPhoneHandler.getInstance().isSIPRegistrationSent = true;
        }
        catch(Exception  e)
        {
            WSLog.writeErrLog(TAG,"[onRegStarted] Exception :  " + e);
        }
    }

    @Override
    public void onRegState(OnRegStateParam prm)
    {
        try
        {
            // The flag is cleared and the ack timer stopped for every status code before the
            // switch, so failure branches also end the pending wait.
            SoftPhoneHandler.getInstance().isSIPRegistrationSent = false;
            SoftPhoneHandler.getInstance().stopTimerForSIPRegisterAck();

            WSLog.writeInfoLog(TAG,"[onRegState] ====================== :: code " + prm.getCode() + " :: expiration :: " + prm.getExpiration());
            switch (prm.getCode())
            {
                case pjsip_status_code.PJSIP_SC_OK:
                    SoftPhoneHandler.getInstance().onSipRegSuccess(prm.getReason(),prm.getExpiration());
                    break;
                case pjsip_status_code.PJSIP_SC_SERVICE_UNAVAILABLE:
                case pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT:
                    WSLog.writeInfoLog(TAG,"[onRegState] ====================== :: Network ::  " + APPMediator.getInstance().isNetworkAvailable() +", isAppInForeGround :: " + APPMediator.getInstance().isAppInForeGround());
                    SoftPhoneHandler.getInstance().onSipRegFailed( prm.getCode());
                    break;
                case pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR:
                case pjsip_status_code.PJSIP_SC_UNAUTHORIZED:
                    // For 401 and 500, the retry interval is zeroed and reapplied only when
                    // registerPjSipThread() returns true and cfg exists; the failure report and
                    // auth-key request below run in every case.
                    if(SoftPhoneHandler.getInstance().registerPjSipThread() && cfg != null)
                    {
                        cfg.getRegConfig().setRetryIntervalSec(0);
                        this.modify(cfg);
                    }
                   SoftPhoneHandler.getInstance().onSipRegFailed( prm.getCode());
                   UCCHelper.getInstance().getSoftpPhoneAuthkeyFromServer();
                    break;
                // Any other code reaches the handler as a plain failure, with no config change.
                default:
                    SoftPhoneHandler.getInstance().onSipRegFailed( prm.getCode());
                    break;
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[onRegState] Exception :  " + e);
        }

    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        try
        {
            WSLog.writeInfoLog(TAG,"[onIncomingCall] ====================== ===== Incoming call ======== ");
            // The third argument is 1 on this path; MyCall passes 2 for transfer-created calls and
            // 3 for replacements.
            SoftPhoneHandler.getInstance().onSipIncomingCall( prm,prm.getCallId(),1);
        }
        catch(Exception  e)
        {
            WSLog.writeErrLog(TAG,"[onIncomingCall] Exception :  " + e);
        }
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        super.onInstantMessageStatus(prm);
        WSLog.writeInfoLog(TAG,"onInstantMessageStatus: ------- " + prm.getMsgBody() +", reason :: " +prm.getReason() +", code :: " +prm.getCode());
    }
}
