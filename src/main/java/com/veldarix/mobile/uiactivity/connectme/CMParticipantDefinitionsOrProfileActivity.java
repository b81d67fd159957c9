/*
 * Shows one of two settings screens in a single layout, chosen by the "type" extra: per-role
 * capability checkboxes for speaker, audience and custom, or a single default participant profile.
 * On open, the incoming extras are decoded into checkbox states. Listeners keep audio and video
 * exclusive within each role and keep the three profile boxes exclusive. onBackPressed encodes the
 * checkboxes back into result extras with RESULT_OK. Capabilities travel as int bitmasks built
 * from the flag constants, and the profile travels as 1, 2 or 3, or as 0 when no box is checked.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.Objects;

public class CMParticipantDefinitionsOrProfileActivity extends BaseActivity{

    private static final String TAG = CMParticipantDefinitionsOrProfileActivity.class.getCanonicalName();

    // Capability bit flags
    private static final int AUDIO_CALL = 2;
    /**
     * Each flag is a distinct bit, so a mask combines them with OR. For example, AUDIO_CALL |
     * IN_MIC_CHAT is 2 + 16 = 18, which restores as audio and chat checked. The value 1 is not
     * mapped to any checkbox.
     */
    private static final int VIDEO_CALL = 4;
    private static final int SCREEN_SHARE = 8;
    private static final int IN_MIC_CHAT = 0x10;

    // Default participant profile values
    private static final int PROFILE_SPEAKER = 1;
    /**
     * These are the values of the "defaultprofile" extra in both directions; onBackPressed sends 0
     * instead when none of the three boxes is checked.
     */
    private static final int PROFILE_AUDIENCE = 2;
    private static final int PROFILE_CUSTOM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmparticipant_definitions_profile);

        // requireNonNull turns a missing "type" extra into a NullPointerException outside any try,
        // so the activity fails to open. Every value other than ParticipantsDefinitions, compared
        // ignoring case, opens the profile view.
        String activity = Objects.requireNonNull(getIntent().getStringExtra("type"));
        if (activity.equalsIgnoreCase("ParticipantsDefinitions")) {
            processParticipantsDefinitions();
        }else {
            processParticipantsProfile();
        }
    }


    /****************************************************
     * Participants Definitions View
     *******************************************************/

    private void processParticipantsDefinitions(){
        try{
            // Both panels share one layout, so the profile panel is hidden and the definitions
            // panel shown before the toolbar and checkboxes are set up.
            findViewById(R.id.ll_participantsProfile).setVisibility(View.GONE);
            findViewById(R.id.sv_participantsDefinitionView).setVisibility(View.VISIBLE);
            showToolBar(getResources().getString(R.string.cm_participnt_capabilities_definitions));
            // Listeners are attached before the stored masks are applied, so restoring fires them.
            // With a mask of 6 (audio 2 plus video 4), the audio box is checked first, then
            // checking video unchecks audio, and only video ends up checked.
            participantsDefinitionsCheckListeners();
            updateExistingParticipantsDefinitions();
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[processParticipantsDefinitions] Exception : " + e);
        }
    }

    private void processParticipantsProfile(){
        try{
            findViewById(R.id.sv_participantsDefinitionView).setVisibility(View.GONE);
            findViewById(R.id.ll_participantsProfile).setVisibility(View.VISIBLE);
            showToolBar(getResources().getString(R.string.cm_default_participnt_profile));
            // Here the stored profile is applied before the listeners exist, so restoring it does
            // not trigger the mutual unchecking.
            updateExistingParticipantsProfile();
            participantsProfileCheckListeners();
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[processParticipantsProfile] Exception : " + e);
        }
    }

    private void participantsDefinitionsCheckListeners(){
        try{
           // One listener serves all six audio and video boxes and acts only when a box becomes
           // checked. It then unchecks the other call type of the same role, so a role can have
           // audio, video or neither, but not both. Unchecking the partner fires this listener
           // again with isChecked false, which returns at once and ends the chain.
           CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                if (!isChecked) return;
                switch (buttonView.getId()) {
                    case R.id.cm_speaker_audio: case R.id.cm_speaker_video:
                        if(buttonView.getId() == R.id.cm_speaker_video) ((CheckBox)findViewById(R.id.cm_speaker_audio)).setChecked(false);
                        else ((CheckBox)findViewById(R.id.cm_speaker_video)).setChecked(false);
                        break;
                    case R.id.cm_audience_audio: case R.id.cm_audience_video:
                        if(buttonView.getId() == R.id.cm_audience_video) ((CheckBox)findViewById(R.id.cm_audience_audio)).setChecked(false);
                        else ((CheckBox)findViewById(R.id.cm_audience_video)).setChecked(false);
                        break;
                    case R.id.cm_custom_video: case R.id.cm_custom_audio:
                        if(buttonView.getId() == R.id.cm_custom_video) ((CheckBox)findViewById(R.id.cm_custom_audio)).setChecked(false);
                        else ((CheckBox)findViewById(R.id.cm_custom_video)).setChecked(false);
                        break;
                    default: break;
                }
            };

            ((CheckBox)findViewById(R.id.cm_speaker_audio)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cm_speaker_video)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cm_audience_audio)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cm_audience_video)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cm_custom_video)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cm_custom_audio)).setOnCheckedChangeListener(listener);
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[participantsDefinitionsCheckListeners] Exception : " + e);
        }
    }

    private void participantsProfileCheckListeners(){
        try{

            // Behaves like a radio group across the three profile boxes, except that the checked
            // box can itself be unchecked, leaving none checked; onBackPressed then returns 0.
            CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
                switch (buttonView.getId()) {
                    case R.id.cb_speaker:
                        if (isChecked) {
                            ((CheckBox) findViewById(R.id.cb_custom)).setChecked(false);
                            ((CheckBox) findViewById(R.id.cb_audience)).setChecked(false);
                        }
                        break;
                    case R.id.cb_custom:
                        if (isChecked) {
                            ((CheckBox) findViewById(R.id.cb_speaker)).setChecked(false);
                            ((CheckBox) findViewById(R.id.cb_audience)).setChecked(false);
                        }
                        break;
                    case R.id.cb_audience:
                        if (isChecked) {
                            ((CheckBox) findViewById(R.id.cb_speaker)).setChecked(false);
                            ((CheckBox) findViewById(R.id.cb_custom)).setChecked(false);
                        }
                       break;
                }
            };
            ((CheckBox)findViewById(R.id.cb_speaker)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cb_audience)).setOnCheckedChangeListener(listener);
            ((CheckBox)findViewById(R.id.cb_custom)).setOnCheckedChangeListener(listener);
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[participantsProfileCheckListeners] Exception : " + e);
        }
    }

    private void updateExistingParticipantsDefinitions(){
        try{
            // Each role defaults to 0 when its extra is absent.
            int speakerRights=0,audienceRights=0,customRights=0;
            if(getIntent().hasExtra("speakercapabilities")){speakerRights = getIntent().getIntExtra("speakercapabilities",0);}
            if(getIntent().hasExtra("audiencecapabilities")){audienceRights = getIntent().getIntExtra("audiencecapabilities",0);}
            if(getIntent().hasExtra("customcapabilities")){customRights = getIntent().getIntExtra("customcapabilities",0);}
            // A mask of 0 skips the role entirely, so its boxes keep whatever the layout declares.
            // Any non-zero mask first clears all four boxes and then checks those whose bits are
            // set. A mask with only unmapped bits, such as 1, therefore leaves all four unchecked.
            if(speakerRights != 0){
                boolean videoCallRights =  (speakerRights & VIDEO_CALL) != 0;
                boolean screenShareRights = (speakerRights & SCREEN_SHARE)!= 0;
                boolean microPhoneChatRights = (speakerRights & IN_MIC_CHAT)!= 0;
                boolean audioCallRights = (speakerRights & AUDIO_CALL) != 0;
                ((CheckBox)findViewById(R.id.cm_speaker_audio)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_speaker_video)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_speaker_chat)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_speaker_screenshare)).setChecked(false);
                if(audioCallRights){((CheckBox)findViewById(R.id.cm_speaker_audio)).setChecked(true);}
                if(videoCallRights){((CheckBox)findViewById(R.id.cm_speaker_video)).setChecked(true);}
                if(microPhoneChatRights){((CheckBox)findViewById(R.id.cm_speaker_chat)).setChecked(true);}
                if(screenShareRights){((CheckBox)findViewById(R.id.cm_speaker_screenshare)).setChecked(true);}
            }
            if(audienceRights != 0){
                boolean videoCallRights =  (audienceRights & VIDEO_CALL) != 0;
                boolean screenShareRights = (audienceRights & SCREEN_SHARE)!= 0;
                boolean microPhoneChatRights = (audienceRights & IN_MIC_CHAT)!= 0;
                boolean audioCallRights = (audienceRights & AUDIO_CALL) != 0;
                ((CheckBox)findViewById(R.id.cm_audience_audio)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_audience_video)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_audience_chat)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_audience_screenshare)).setChecked(false);
                if(audioCallRights){((CheckBox)findViewById(R.id.cm_audience_audio)).setChecked(true);}
                if(videoCallRights){((CheckBox)findViewById(R.id.cm_audience_video)).setChecked(true);}
                if(microPhoneChatRights){((CheckBox)findViewById(R.id.cm_audience_chat)).setChecked(true);}
                if(screenShareRights){((CheckBox)findViewById(R.id.cm_audience_screenshare)).setChecked(true);}
            }
            // Same decoding for the custom role: for a mask of 0x18 (8 plus 16), only screen share
            // and chat end up checked.
            if(customRights != 0){
                boolean videoCallRights =  (customRights & VIDEO_CALL) != 0;
                boolean screenShareRights = (customRights & SCREEN_SHARE)!= 0;
                boolean microPhoneChatRights = (customRights & IN_MIC_CHAT)!= 0;
                boolean audioCallRights = (customRights & AUDIO_CALL) != 0;
                ((CheckBox)findViewById(R.id.cm_custom_audio)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_custom_video)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_custom_chat)).setChecked(false);
                ((CheckBox)findViewById(R.id.cm_custom_screenshare)).setChecked(false);
                if(audioCallRights){((CheckBox)findViewById(R.id.cm_custom_audio)).setChecked(true);}
                if(videoCallRights){((CheckBox)findViewById(R.id.cm_custom_video)).setChecked(true);}
                if(microPhoneChatRights){((CheckBox)findViewById(R.id.cm_custom_chat)).setChecked(true);}
                if(screenShareRights){((CheckBox)findViewById(R.id.cm_custom_screenshare)).setChecked(true);}
            }
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[updateExistingParticipantsDefinitions] Exception : " + e);
        }
    }
    private void updateExistingParticipantsProfile(){
        try{
            // Without the extra, the speaker box is checked. An unrecognized value such as 0 or 5
            // matches no case and checks nothing, leaving the layout's initial states.
            int defaultProfile = PROFILE_SPEAKER;
            if(getIntent().hasExtra("defaultprofile")){
                defaultProfile = getIntent().getIntExtra("defaultprofile", PROFILE_SPEAKER);
            }
            switch (defaultProfile){
                case PROFILE_SPEAKER:
                    ((CheckBox)findViewById(R.id.cb_speaker)).setChecked(true);
                    break;
                case PROFILE_AUDIENCE:
                    ((CheckBox)findViewById(R.id.cb_audience)).setChecked(true);
                    break;
                case PROFILE_CUSTOM:
                    ((CheckBox)findViewById(R.id.cb_custom)).setChecked(true);
                    break;
                default:break;
            }
        }
        catch(Exception e){
            WSLog.writeErrLog(TAG,"[updateExistingParticipantsProfile] Exception : " + e);
        }
    }
    /****************************************************
     * ToolBar
     *******************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       try{
           // Only the toolbar's up button is handled, and it runs the same onBackPressed path so
           // the result extras are still set.
           if(item != null && item.getItemId() == android.R.id.home) {
               onBackPressed();
           }
       }
       catch(Exception e) {
           WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: "+e);
       }
        // False is returned even after handling home, so the event is reported as not consumed.
        return false;
    }

    private void showToolBar(String title) {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            // requireNonNull throws if no action bar was installed; the catch logs it, and the up
            // arrow is then not shown.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[showToolBar] Exception : " + e);
        }
    }

    @Override
    public void onBackPressed() {
          Intent intent = new Intent();
          int defaultProfile =0;
          // The view type is read again from the intent rather than stored; onCreate has already
          // required it to be non-null.
          boolean isParticipantsDefinitions = Objects.requireNonNull(getIntent().getStringExtra("type")).equalsIgnoreCase("ParticipantsDefinitions");
          if(isParticipantsDefinitions){
              int speakerRights=0,audienceRights=0,cusomRights=0;
              // Masks are rebuilt from scratch from the current boxes; for example, speaker video
              // and chat checked gives 4 | 16 = 20. All three extras are always sent, with 0 for a
              // role that has nothing checked.
              if(((CheckBox)findViewById(R.id.cm_speaker_video)).isChecked()){speakerRights |= VIDEO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_speaker_audio)).isChecked()){speakerRights |= AUDIO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_speaker_chat)).isChecked()){speakerRights |= IN_MIC_CHAT;}
              if(((CheckBox)findViewById(R.id.cm_speaker_screenshare)).isChecked()){speakerRights |= SCREEN_SHARE;}

              if(((CheckBox)findViewById(R.id.cm_audience_video)).isChecked()){audienceRights |= VIDEO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_audience_audio)).isChecked()){audienceRights |= AUDIO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_audience_chat)).isChecked()){audienceRights |= IN_MIC_CHAT;}
              if(((CheckBox)findViewById(R.id.cm_audience_screenshare)).isChecked()){audienceRights |= SCREEN_SHARE;}

              if(((CheckBox)findViewById(R.id.cm_custom_video)).isChecked()){cusomRights |= VIDEO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_custom_audio)).isChecked()){cusomRights |= AUDIO_CALL;}
              if(((CheckBox)findViewById(R.id.cm_custom_chat)).isChecked()){cusomRights |= IN_MIC_CHAT;}
              if(((CheckBox)findViewById(R.id.cm_custom_screenshare)).isChecked()){cusomRights |= SCREEN_SHARE;}

              intent.putExtra("speakercapabilities", speakerRights);
              intent.putExtra("audiencecapabilities", audienceRights);
              intent.putExtra("customcapabilities", cusomRights);
          }
          else{
              // Boxes are tested in the order speaker, audience, custom, and the first checked one
              // wins; the listeners normally leave at most one checked.
              if(((CheckBox)findViewById(R.id.cb_speaker)).isChecked()){
                  defaultProfile = PROFILE_SPEAKER;
              }
              else if (((CheckBox)findViewById(R.id.cb_audience)).isChecked()){
                  defaultProfile = PROFILE_AUDIENCE;
              }
              else if (((CheckBox)findViewById(R.id.cb_custom)).isChecked()){
                  defaultProfile = PROFILE_CUSTOM;
              }
              intent.putExtra("defaultprofile", defaultProfile);
          }

          // The result has to be set before super.onBackPressed finishes the activity. It is
          // always RESULT_OK, so the caller receives the edited values whether the user pressed
          // back or the up arrow.
          setResult(Activity.RESULT_OK, intent);
          super.onBackPressed();
    }
}
