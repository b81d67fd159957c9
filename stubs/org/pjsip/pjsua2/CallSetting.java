/*
 * Stand-in for the pjsua2 SWIG binding (org.pjsip.pjsua2, not served on Maven Central).
 * Only the members the app calls are here; SIP signalling is handed to the served Java SIP
 * stack javax.sip:jain-sip-ri (see SipUserAgent), the sound device is a plain stand-in.
 */
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag = 0;
    private long audioCount = 1;
    private long videoCount = 0;

    public CallSetting() {
    }

    public CallSetting(boolean useDefaultValues) {
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(long audioCount) {
        this.audioCount = audioCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    CallSetting copy() {
        CallSetting c = new CallSetting();
        c.flag = flag;
        c.audioCount = audioCount;
        c.videoCount = videoCount;
        return c;
    }
}
