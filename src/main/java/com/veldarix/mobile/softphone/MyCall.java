/*
 * Wraps one pjsua2 call and relays its state, media, transfer and replace events to the
 * SoftPhoneHandler singleton. The state, media and transfer callbacks first require
 * registerPjSipThread() to return true, and they catch and log their own exceptions. onCallState
 * ties this object to its SoftPhone entry by reference and stores the pjsua2 call-id string on it.
 * onCallMediaState later finds the entry by that string to report hold and resume and to wire the
 * microphone and speaker to the call's audio. A transfer request sets a flag that makes the next
 * state-1 event be announced as a new incoming call.
 */
package com.veldarix.mobile.softphone;

import android.util.Log;

import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallRedirectedParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class MyCall extends Call {

    /**
     * Holds the last audio stream found by onCallMediaState; it is overwritten for each audio
     * media entry and exposed through getAudioMedia() and setAudioMedia().
     */
    private AudioMedia audioMedia;
    /** Set by onCallTransferRequest: the call the transfer creates reports its states to this object. */
    private boolean transferRequested;

    String TAG = MyCall.class.getCanonicalName();
    public MyCall(MyAccount acc, int call_id)
    {
        super(acc, call_id);
    }

    public AudioMedia getAudioMedia() {
        return audioMedia;
    }

    public void setAudioMedia(AudioMedia audioMedia) {
        this.audioMedia = audioMedia;
    }

    @Override
    public void onStreamCreated(OnStreamCreatedParam prm) {
        try
        {
            Log.i(TAG, "onStreamCreated: " + this.getInfo().getCallIdString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[onStreamCreated] Exception  " + e);
        }
    }

    @Override
    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
        try {
        Log.i(TAG, "onStreamDestroyed: " + this.getInfo().getCallIdString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[onStreamDestroyed] Exception  " + e);
        }
    }

    @Override
    public void onCallState(OnCallStateParam prm)
    {
      try {
          // Without a registered pjsua2 thread, the method returns at once and no state reaches
          // SoftPhoneHandler.
          if(!SoftPhoneHandler.getInstance().registerPjSipThread()) {
              WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");
              return;
          }

        CallInfo info = getInfo();

          WSLog.writeInfoLog(TAG,"[onCallState] ====================== CALL STATE================  "+ info.getState()+" :: Call Id :" + info.getCallIdString() +", flag = "+info.getSetting().getFlag());

          // a call created through a transfer request
          if(info.getState() == 1 &&  transferRequested )
          {
              // A call that reaches state 1 after onCallTransferRequest on this object is
              // handed over as a new incoming call (origin 2). It is not matched against the
              // active calls.
              SoftPhoneHandler.getInstance().onSipIncomingCall( null,info.getId(),2);
              return;
          }
          // Matches by reference (==), so only the SoftPhone whose getMyCall() is this exact
          // object gets the state; if no entry matches, nothing further happens.
          HashMap<String, SoftPhone> activeCallsList= SoftPhoneHandler.getInstance().getActiveCallsList();
          for (String strUid : activeCallsList.keySet()) {

              SoftPhone softPhone = activeCallsList.get(strUid);
              if(softPhone != null && softPhone.getMyCall() == this)
              {
                  // Stores the call-id string that onCallMediaState later uses to find this
                  // SoftPhone.
                  softPhone.setCallid(info.getCallIdString());
                  WSLog.writeInfoLog(TAG,"[onCallState] ====================== CALL STATE================  "+ info.getState()+" :: strUid :" + strUid);
                  SoftPhoneHandler.getInstance().onSipCallStatus(strUid,info.getState());
                  // Stops at the first match, so a second entry holding the same MyCall would not
                  // be updated.
                  break;
              }
          }
      }
      catch(Exception e)
      {
          WSLog.writeErrLog(TAG,"[onCallState] Exception  "+ e);
      }

    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {

        try {
            // The whole media update, including the audio links, is skipped when the thread is not
            // registered.
            if (!SoftPhoneHandler.getInstance().registerPjSipThread()) {
                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");
                return;
            }

            CallInfo ci = null;

            ci = getInfo();


            WSLog.writeInfoLog(TAG, "[onCallMediaState] =================== Call Id :" + ci.getCallIdString());
            CallMediaInfoVector cmiv = ci.getMedia();
            // Found by the call-id string that onCallState sets; if no matching state event has
            // stored it yet, the entry is missing and the method returns.
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(ci.getCallIdString());
            if (softPhone == null) {
                WSLog.writeErrLog(TAG, "[onCallMediaState] Softphone Object is not found in the list =================== Call Id :" + ci.getCallIdString());
                return;
            }
            String uid = softPhone.getUid();

            // Capture and playback ports from the endpoint's audio device manager; each status
            // below starts or stops links between these ports and the call's audio.
            AudioMedia micMedia = SipSoftPhoneHandler.mEndpoint.audDevManager().getCaptureDevMedia();
            AudioMedia speakerMedia = SipSoftPhoneHandler.mEndpoint.audDevManager().getPlaybackDevMedia();

            // Each audio stream goes through the switch in turn, so audioMedia ends up as the last
            // audio entry that returned non-null.
            for (int i = 0; i < cmiv.size(); ++i) {
                CallMediaInfo cmi = cmiv.get(i);
                // media type 1: audio
                if (cmi.getType() == 1) {

                    // getAudioMedia(i) is the inherited pjsua2 lookup by media index, not the
                    // no-argument getter above; its result replaces the field.
                    audioMedia = getAudioMedia(i);
                    if (audioMedia == null) {
                        WSLog.writeErrLog(TAG, "[onCallMediaState] audioMedia is NULL for index: " + i);
                        continue;
                    }
                    switch (cmi.getStatus()) {
                        case 2: // local hold
                            WSLog.writeInfoLog(TAG, "[onCallMediaState] LOCAL HOLD");
                            SoftPhoneHandler.getInstance().onHoldSuccess(uid);
                            // Each link is changed in its own try, so a failed stop in one
                            // direction still lets the other run; local hold cuts both mic-to-call
                            // and call-to-speaker.
                            try {
                                micMedia.stopTransmit(audioMedia);
                            } catch (Exception e) {
                                // ignored
                            }
                            try {
                                audioMedia.stopTransmit(speakerMedia);
                            } catch (Exception e) {
                                // ignored
                            }

                            break;
                        case 3: // remote hold
                            WSLog.writeInfoLog(TAG, "[onCallMediaState] REMOTE HOLD");
                            // Remote hold stops sending the microphone but keeps playing the
                            // call's audio to the speaker.
                            try {
                                micMedia.stopTransmit(audioMedia);
                            } catch (Exception e) {
                                // ignored
                            }
                            try {
                                audioMedia.startTransmit(speakerMedia);
                            } catch (Exception e) {
                                // ignored
                            }

                            break;
                        case 1: // active
                            // Reports resume, then reconnects both directions; only local hold
                            // reports onHoldSuccess, and remote hold reports nothing to the
                            // handler.
                            SoftPhoneHandler.getInstance().onResumeSuccess(uid);
                            try {
                                micMedia.startTransmit(audioMedia);
                            } catch (Exception e) {
                                // ignored
                            }
                            try {
                                audioMedia.startTransmit(speakerMedia);
                            } catch (Exception e) {
                                // ignored
                            }

                            break;
                        default:
                            break;

                    }

                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCallMediaState] Exception :  " + e);
        }
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        super.onCallTransferStatus(prm);
        try
        {

            if(!SoftPhoneHandler.getInstance().registerPjSipThread()) {
                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");
                return;
            }


            CallInfo ci = getInfo();
            WSLog.writeInfoLog(TAG,"[onCallTransferStatus] =================== Call Id :" + ci.getCallIdString() +"  :: Status Code :: " + prm.getStatusCode() +" :: FinalNotify :: "+prm.getFinalNotify());

            // Only a 200 OK transfer status ends this call, using DECLINE as the hangup status
            // code; other status codes are only logged.
            if(prm.getStatusCode() == pjsip_status_code.PJSIP_SC_OK )
            {
                WSLog.writeInfoLog(TAG,"onCallTransferStatus: CallId :: "+ ci.getCallIdString());
                CallOpParam callOpParam = new CallOpParam();
                callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                this.hangup(callOpParam);
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[onCallTransferStatus] Exception :  " + e);
        }
    }

    @Override
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
        super.onCallTransferRequest(prm);
        try
        {
            // Read and logged before the thread check, but not otherwise used here.
            boolean isUserOpenSip = SoftPhoneHandler.getInstance().isOpenSipUser();
            WSLog.writeErrLog(TAG,"[onCallTransferRequest] callID: " + getInfo().getCallIdString() +", isOpenSipUser: "+isUserOpenSip);

              if(!SoftPhoneHandler.getInstance().registerPjSipThread()) {
                WSLog.writeErrLog(TAG,"[onCallTransferRequest] ===================== THREAD IS NOT REGISTERED ================= ");
                return;
            }


            // The call the transfer creates reports to this object, so onCallState detects it by
            // this mark; its options stay as pjsua2 gave them.
            transferRequested = true;
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"[onCallTransferRequest] Exception :  " + e);
        }
    }

    @Override
    public void onCallReplaced(OnCallReplacedParam prm) {
        super.onCallReplaced(prm);
        WSLog.writeInfoLog(TAG,"onCallReplaced: -------------------------    ");

        // Only open-SIP users get the replacing call, and the null check on prm must come before
        // getNewCallId().
        if (!SoftPhoneHandler.getInstance().isOpenSipUser() || prm == null){
            return;
        }

        // Handed over with the new pjsua2 call id and 3 as the third argument, beside 1 for
        // incoming calls and 2 for transfer-created ones.
        SoftPhoneHandler.getInstance().onSipIncomingCall( null,prm.getNewCallId(),3);
    }

    @Override
    public int onCallRedirected(OnCallRedirectedParam prm)
    {
        // Returns the constant 2 for every redirect, whatever target prm carries.
        return 2;
    }

}
