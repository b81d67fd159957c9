/*
 * Receives pjsua2 callbacks for one SIP call and reports them to SoftPhoneHandler, where each call
 * is kept as a SoftPhone entry keyed by a UID. onCallState finds its entry by object identity in
 * the active-calls map and writes the call-id string into it. onCallMediaState later finds the
 * entry by that string, so media handling depends on a state callback having run first. Active
 * audio is wired between the call and the sound devices, and hold or resume is reported per UID. A
 * transfer request marks this object, which changes how its calling state is reported, and a
 * successful final transfer notify hangs the call up.
 */
package org.pjsip.pjsua2.app;

import android.util.Log;

import com.veldarix.mobile.softphone.SipSoftPhoneHandler;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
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
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class MyCall extends Call {

    /**
     * Last active audio stream seen in onCallMediaState; the no-argument getter returns this
     * cached value, unlike the inherited getAudioMedia(int), which looks a stream up by media
     * index.
     */
    private AudioMedia audioMedia;
    /** Set by onCallTransferRequest: the call the transfer creates reports its states to this object. */
    private boolean transferRequested;
    String TAG = MyCall.class.getCanonicalName();

    public MyCall(MyAccount acc, int call_id) {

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

        try{
            // getInfo is a native call that can throw, so even this log line sits inside the try.
            Log.i(TAG, "onStreamCreated: "+getInfo().getCallIdString());
        }catch (Exception e){

            WSLog.writeErrLog(TAG, "[onStreamCreated] Exception  "+e);
        }
    }
    @Override
    public void onStreamDestroyed(OnStreamDestroyedParam prm) {

        try{
            Log.i(TAG, "onStreamDestroyed: "+getInfo().getCallIdString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onStreamDestroyed] Exception  "+e);
        }

    }

    @Override
    public void onCallState(OnCallStateParam prm) {

        try{

            // Each handler that touches pjsua objects first has SoftPhoneHandler register the
            // current thread with the library, and it only logs and returns if that fails.
            if(!SoftPhoneHandler.getInstance().registerPjSipThread()){

                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");

                return;
            }

            CallInfo info = getInfo();
            WSLog.writeInfoLog(TAG, "[onCallState] ====================== CALL STATE================  " + info.getState() + " :: Call Id :"+info.getCallIdString()+", flag = "+info.getSetting().getFlag());

            // Outgoing call started from a transfer request flagged in onCallTransferRequest
            if(info.getState()==pjsip_inv_state.PJSIP_INV_STATE_CALLING && transferRequested){

                // Such a call is only reported as initiated and is not matched against the active
                // calls list.
                SoftPhoneHandler.getInstance().onWebCTCCallInitiated(info.getId());

                // Once transferRequested is set, each later CALLING state on this object takes
                // this return, so this path never writes a call-id into a SoftPhone entry.
                return;
            }

            // Entries are matched by reference (call == this) rather than by call-id, since the
            // call-id string is what this loop writes into the matching entry.
            HashMap<String,SoftPhone> listSoftPhoneObject = SoftPhoneHandler.getInstance().getActiveCallsList();

            for(Object key : listSoftPhoneObject.keySet()){

                String strUid = key.toString();

                SoftPhone softPhoneObj = listSoftPhoneObject.get(strUid);

                if(softPhoneObj==null){

                    // Null values are skipped; if no entry holds this call, the state is logged
                    // above but reported nowhere.
                    continue;
                }

                Call call = softPhoneObj.getMyCall();

                if(call==this){

                    /*
                     * Now set call id with respective UID.
                     * */

                    softPhoneObj.setCallid(info.getCallIdString());

                    WSLog.writeInfoLog(TAG, "[onCallState] ====================== CALL STATE================  " + info.getState() + " :: strUid :"+strUid);


                    SoftPhoneHandler.getInstance().onSipCallStatus(strUid, info.getState());

                    // The first match ends the search, so a state is reported under at most one
                    // UID.
                    break;
                }

            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onCallState] Exception  "+e);
        }

    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {

        try {

            if(!SoftPhoneHandler.getInstance().registerPjSipThread()){

                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");

                return;
            }

            CallInfo info = getInfo();

            WSLog.writeInfoLog(TAG, "[onCallMediaState] =================== Call Id :"+info.getCallIdString());

            CallMediaInfoVector cmiv = info.getMedia();

            // The lookup relies on the call-id string written in onCallState; with no match the
            // media update is dropped after logging.
            SoftPhone softPhoneObj = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(info.getCallIdString());

            if(softPhoneObj==null){

                WSLog.writeErrLog(TAG, "[onCallMediaState] Softphone Object is not found in the list"+" =================== Call Id :"+info.getCallIdString());

                return;
            }

                String strUid = softPhoneObj.getUid();

                    /* Connect every active audio media to the sound device */
                    for(int i = 0; i < cmiv.size(); i++){

                        CallMediaInfo cmi = cmiv.get(i);

                        // Only audio entries are handled; other media types are passed over, and
                        // statuses other than active and local hold, such as none or remote hold,
                        // cause no report.
                        if(cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO){

                            switch (cmi.getStatus()) {

                                case pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE:

                                    // Active media is reported as a resume success for the UID
                                    // every time this status arrives, including the first time
                                    // media comes up.
                                    SoftPhoneHandler.getInstance().onResumeSuccess(strUid);

                                    AudioMedia audioMeida = getAudioMedia(i);

                                    // With several active audio entries the field ends up holding
                                    // the one with the highest index, since each pass overwrites
                                    // it.
                                    audioMedia = audioMeida;
                                    // Two transmissions make the audio two-way: microphone capture
                                    // into the call, and call audio out to the speaker. Both go
                                    // through the static endpoint, which must already be set up.
                                    SipSoftPhoneHandler.mEndpoint.audDevManager().getCaptureDevMedia().startTransmit(audioMeida);
                                    audioMeida.startTransmit(SipSoftPhoneHandler.mEndpoint.audDevManager().getPlaybackDevMedia());

                                    break;

                                case pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD:


                                    SoftPhoneHandler.getInstance().onHoldSuccess(strUid);

                                    break;

                            }

                        }

                    }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onCallMediaState] Exception :  "+e);
        }

    }

    @Override
    public int onCallRedirected(OnCallRedirectedParam prm) {

        // Every redirect receives the same fixed answer, whatever prm contains.
        return 2;
    }


    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        super.onCallTransferStatus(prm);

        try {

            if(!SoftPhoneHandler.getInstance().registerPjSipThread()){

                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");

                return;
            }

            CallInfo info = getInfo();

            WSLog.writeInfoLog(TAG, "[onCallTransferStatus] =================== Call Id :"+info.getCallIdString() + "  :: Status Code :: " + prm.getStatusCode()+" :: FinalNotify :: "+prm.getFinalNotify());

            // The call is ended only on the final notify carrying 200, meaning the transfer
            // succeeded; provisional notifies and failure codes leave the call up.
            if(info!=null && prm!=null && prm.getStatusCode()==pjsip_status_code.PJSIP_SC_OK && prm.getFinalNotify()){

                WSLog.writeInfoLog(TAG, "onCallTransferStatus: "+"CallId :: "+info.getCallIdString());

                CallOpParam callOpParam = new CallOpParam();
                // The hangup carries 603 Decline as its status code, ending this leg once the call
                // has been handed on.
                callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                hangup(callOpParam);
            }

        }catch (Exception e){

            WSLog.writeErrLog(TAG, "[onCallTransferStatus] Exception :  "+e);
        }

    }

    @Override
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
        super.onCallTransferRequest(prm);

        try{

            if(!SoftPhoneHandler.getInstance().registerPjSipThread()){

                WSLog.writeErrLog(TAG, "[onCallTransferStatus] ===================== THREAD IS NOT REGISTERED ================= ");
                return;
            }

            // Mark the call created by this transfer so onCallState can recognise it
            transferRequested = true;

        }catch(Exception e){

            WSLog.writeErrLog(TAG, "[onCallTransferStatus] Exception :  "+e);

        }

    }

    /**
     * Splits the raw INVITE text on CRLF and returns true as soon as any header line contains the
     * Referred-By name; no match, or a failure such as null input, yields false.
     */
    private boolean isWebCTCCall(String strSipCallInvite) {

        try{

            String[] strAllSIPHeaders = strSipCallInvite.split("\\r\\n");

            for (String strHeader: strAllSIPHeaders) {

                if(strHeader.contains("Referred-By:")){

                    return true;
                }

            }

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[isWebCTCCall] Exception :  "+e);

        }

        return false;

    }

    /**
     * Unlike SoftPhoneHandler's version used by the handlers above, this returns false when the
     * static endpoint is null or when registering the current thread under its name throws; an
     * already registered thread returns true without a new registration.
     */
    private boolean registerPjSipThread() {

        try{

            if(SipSoftPhoneHandler.mEndpoint==null){

                WSLog.writeErrLog(TAG, "registerPjSipThread: "+"=========== END POINT IS NULL ===============");

                return false;
            }

            WSLog.writeErrLog(TAG, "registerPjSipThread: "+" "+" mEndpoint :: "+SipSoftPhoneHandler.mEndpoint+", isThreadRegistered :: "+SipSoftPhoneHandler.mEndpoint.libIsThreadRegistered());

            if(!SipSoftPhoneHandler.mEndpoint.libIsThreadRegistered()){

                try{

                    SipSoftPhoneHandler.mEndpoint.libRegisterThread(Thread.currentThread().getName());

                }catch (Exception e){

                    WSLog.writeErrLog(TAG, "[registerPjSipThread] Thread Failed :: "+e.getMessage());
                    return false;
                }
            }

            return true;

        } catch (Exception e){

            WSLog.writeErrLog(TAG, "Exception in registerPjSipThread :: "+e);
        }

        return false;

    }

}
