/*
 * Runs the form for creating a team. The user enters a name and a description, can pick a team
 * picture, and can mark the team as temporary, then moves on to a follow-up screen that gets the
 * entered values as intent extras. A text watcher checks the name on every edit and shows or hides
 * the proceed button. A picture goes from the camera or gallery through the cropper into
 * bitmap_Local and the round image view. When the success broadcast arrives, onGroupCreated saves
 * the picture under the new sid, opens the team's stream screen and closes this activity; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.cropper.CropImage;
import com.veldarix.mobile.cropper.CropImageView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TeamCreateActivity extends BaseActivity {

    String TAG = TeamCreateActivity.class.getCanonicalName();

    private EditText et_teamname = null;
    private EditText et_description = null;
    private ImageView iv_groupimg = null;
    /**
     * GALLERY and CAMERA are the request codes for startActivityForResult, and onActivityResult
     * tells the two results apart by them. They are separate from the 8 and 9 option codes used by
     * the upload dialog.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * Holds the cropped team picture. Only a successful crop result sets it. When it is non-null,
     * saveImageInDevice runs on creation and the stream screen is told a picture was uploaded.
     */
    private Bitmap bitmap_Local = null;
    /**
     * Set by onGroupCreated before saveImageInDevice runs, because the saved file is named after
     * it.
     */
    private String strSid = "";
    private FloatingActionButton fb_ProceedToCreate;

    /**
     * Accepts one or more ASCII letters, digits, underscores or whitespace characters. For
     * example, "Team_1 A" matches, while "Team-1" fails because of the hyphen.
     */
    private final String CREATE_GROUP_VALIDATION = "[a-zA-Z0-9_\\s]+";
    private CheckBox cb_tem_team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
                // The theme is applied before super.onCreate and setContentView so that the
                // inflated views pick it up.
                ThemeHelper.getInstance().setTheme(this);

                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_create_imgroup);

                // Gives the shared mediator a reference to this activity, so other code can reach
                // this screen through it.
                APPMediator.getInstance().setTeamCreateActivity(this);

                // The receiver field is built when the object is constructed, so it already exists
                // when it is registered here. It is unregistered in onDestroy.
                registerNotifications();

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
                setSupportActionBar(toolbar);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                et_teamname = (EditText) findViewById(R.id.et_teamname);
                et_description = (EditText) findViewById(R.id.et_description);
                iv_groupimg = (ImageView) findViewById(R.id.iv_groupimg);

                et_teamname.requestFocus();

                fb_ProceedToCreate = (FloatingActionButton) findViewById(R.id.fb_proceed_create_team);

                cb_tem_team = (CheckBox) findViewById(R.id.cb_tem_team);

                // Attaches the watcher once, before any later setText call, so programmatic
                // changes such as the checkbox clearing the name are validated too.
                onValidatingGroupName();

                // The default group icon is loaded through the home activity's resources and cast
                // to BitmapDrawable. It is then passed through the mediator's circle drawing so it
                // matches how a picked picture is shown later.
                Drawable defaultDrawable = APPMediator.getInstance().getHomeActivityContext().getResources().getDrawable(R.drawable.groupchaticon);
                Bitmap defaultBitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
                Bitmap roundedBitmap = APPMediator.getInstance().drwaCircleImage(defaultBitmap);
                iv_groupimg.setImageBitmap(roundedBitmap);

			    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                cb_tem_team.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Clearing the text fires the watcher with an empty string, which
                            // hides the proceed button. showNextButton must therefore come after
                            // setText(""), or the button would stay hidden for a temporary team.
                            et_teamname.setEnabled(false);
                            et_teamname.setText("");
                            et_teamname.setHint(R.string.create_temp_group_hint);
                            showNextButton();


                        } else {
                            // Unchecking gives back an empty, editable field. Button visibility is
                            // left as it was until the user types again.
                            et_teamname.setEnabled(true);
                            et_teamname.setHint(R.string.create_team_name_hint);
                        }
                    }
                });

            }
         catch (Exception ex) {
            // Any exception ends setup at the step that threw; later views and listeners stay
            // unset.
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + ex);
        }
    }

    private void onValidatingGroupName() {
        try {
            et_teamname.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String strText = s.toString();
                    // Every edit runs through validateGroupName, whether the user typed it or code
                    // set it.
                    validateGroupName(strText);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onValidatingGroupName] Exception  : " + ex);
        }
    }

    private void validateGroupName(String strText) {
        try {
            if (strText == null) {
                return;
            }

            // A non-empty name that fails the pattern shows an error and hides the button. An
            // empty name clears the error and hides the button. Any other name clears the error
            // and goes on to the whitespace check below.
            if (!strText.isEmpty() && !strText.matches(CREATE_GROUP_VALIDATION)) {
                // If the text contains any special character other than underscore
                et_teamname.setError("Team Name must not contain any special character other than _");
                fb_ProceedToCreate.setVisibility(View.GONE);
                return;
            } else if (strText.isEmpty()) {
                et_teamname.setError(null);
                fb_ProceedToCreate.setVisibility(View.GONE);
                return;
            } else {
                et_teamname.setError(null);
            }

            // A name made only of spaces matches the pattern but trims to empty. It neither shows
            // nor hides the button, so the button keeps whatever state it had before.
            if (!strText.trim().isEmpty()) { // If the text is something other than space(s)
                showNextButton();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[validateGroupName] Exception  : " + ex);
        }
    }

    private void showNextButton() {
        try {
            if (fb_ProceedToCreate == null) {
                return;
            }

            // The button goes to the helper's animation only when it is not on screen, so typing
            // into an already valid name does not call the animation again.
            if (!fb_ProceedToCreate.isShown()) { // If the button is not currently displayed
                UCCHelper.getInstance().applyAnim_Fab_ZoomOut(TeamCreateActivity.this, fb_ProceedToCreate);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showNextButton] Exception  : " + ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, so no success broadcast reaches this destroyed
        // activity.
        APPMediator.getInstance().hideKeyBoard(this);
        unRegisterNotifications();

    }

    public void dismissLoadingIndiacator() {
        try {
            // Hides the shared loader without checking whether it is showing; errors are only
            // logged.
            LoadingIndicator.getLoader().hideProgress();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[dismissLoadingIndiacator] Exception : " + ex);
        }
    }

    private BroadcastReceiver createGroupBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "TeamCreateActivity.createGroupBroadcastReceiver";
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Processing is posted to the UI thread because it changes views, starts an
                // activity and finishes this one.
                TeamCreateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }

        private void processResponse(Intent intent) {
            try {
                String strMethodName = intent.getStringExtra("METHOD");
                // The MESSAGE extra carries the sid of the new team. This local variable shadows
                // the activity field of the same name.
                String strSid = intent.getStringExtra("MESSAGE");
                if(WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethodName + ", strSid " + strSid);
                }
                WSLog.writeInfoLog(TAG, "processResponse Method " + strMethodName + ", strSid " + strSid);
                // A missing METHOD extra makes the switch on a null string throw, and the catch
                // only logs it. Any method name other than the success one is ignored.
                switch (strMethodName) {
                    case "notification_create_group_success":
                        LoadingIndicator.getLoader().hideProgress();
                        // The first ARGUMENTS entry is taken as the team name. With no array or an
                        // empty one, the name stays "", and onGroupCreated then relies on the text
                        // field.
                        String[] strFileAckDetails = intent.getStringArrayExtra("ARGUMENTS");
                        String strTnm = "";
                        if (strFileAckDetails != null && strFileAckDetails.length > 0) {
                            strTnm = strFileAckDetails[0];
                        }

                        onGroupCreated(strSid, strTnm);
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + ex);
            }
        }
    };

    private void registerNotifications() {
        try {
            // The receiver only listens for the create-success notification, which matches the one
            // case handled in processResponse.
            WSNotification.getInstance()
                    .registerNotification(createGroupBroadcastReceiver, "notification_create_group_success");
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(createGroupBroadcastReceiver);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
        }
    }

    private void onGroupCreated(String strSid, String tname) {
        try {
            this.strSid = strSid;

            // The picture is saved before the stream screen opens, using the sid stored just above
            // as its file name.
            if (bitmap_Local != null) {
                saveImageInDevice();
            }

            String strTnm = et_teamname.getText().toString();
            // For a temporary team the name field was cleared by the checkbox, so the name sent
            // with the broadcast is used instead.
            if (strTnm == null || strTnm.isEmpty()) {
                strTnm = tname;
            }

            final String strTeamName = strTnm;

            // The Thread is only used as a Runnable. runOnUiThread calls its run method on the UI
            // thread, and no separate thread is started.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    openGroupChatWindowOnGroupCreated(strTeamName, strSid);
                }
            });
            runOnUiThread(thread);

            // Sent after the stream screen has been asked to open. It passes no payload.
            WSNotification.getInstance().sendNotification("notification_update_participants_destroy", null);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreated :: " + ex);
        }
    }

    private void onGroupCreationFail() {
        try {
            WSLog.writeInfoLog(TAG, "onGroupCreationFail --------------");

            String strTnm = et_teamname.getText().toString();

            Toast.makeText(TeamCreateActivity.this,
                    "Sorry!!! Unable to create the group " + strTnm + ". Please try again.",
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_group_chat, menu);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onCreateOptionsMenu : " + ex);
        }
        // Returns true even when inflation fails, so the menu is still treated as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. It only opens the choice dialog.
     */
    public void uploadProfilePic(View view) {
        try {
            WSLog.writeInfoLog(TAG, "in [uploadProfilePic]  ---- ");
            showUploadOptions();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in uploadProfilePic :: " + ex);
        }
    }


    private void showUploadOptions() {
        try {
            String[] uploadOptions = {"Take Photo", "Choose Photo"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(TeamCreateActivity.this, android.R.layout.simple_list_item_1, uploadOptions);

            AlertDialog.Builder builderSingle = new AlertDialog.Builder(TeamCreateActivity.this);
            builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // 8 = camera, 9 = gallery
                    switch (which) {
                        case 0:
                            onSelectUploadOption(8);
                            break;
                        case 1:
                            onSelectUploadOption(9);
                            break;
                    }


                }
            });

            builderSingle.show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showUploadOptions : " + ex);
        }

    }


    private void onSelectUploadOption(int uploadOption) {
        try {
            // Codes other than 8 and 9 are ignored.
            if (uploadOption == 8) {
                takePictureFromCamera();

            } else if (uploadOption == 9) {
                uploadPic_FromGallery();

            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onSelectUploadOption : " + ex);
        }
    }


    public void uploadPic_FromGallery() {
        try {
            WSLog.writeInfoLog(TAG, "in [uploadUserProfilePic]  ---- ");
            Intent intent = new Intent();
            intent.setType("image*//**//*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Only this ACTION_PICK intent is launched, on the external images collection; the
            // intent built above is not used.
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in uploadUserProfilePic :: " + ex);
        }
    }


    private void takePictureFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
            // The captured image comes back in onActivityResult under the CAMERA request code.
            startActivityForResult(intent, CAMERA);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in uploadUserProfilePic :: " + ex);
        }
    }

    public void openGroupChatWindowOnGroupCreated(String strTname, String strSid) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("tname", strTname);
            bundle.putString("sid", strSid);

            // Tells the stream screen whether a cropped picture was chosen, which is the case that
            // also triggered saveImageInDevice.
            boolean isPicUploaded = bitmap_Local != null;
            bundle.putBoolean("picture_upload", isPicUploaded);

            // Launched from the home activity's context rather than this one, so the new screen
            // does not depend on this activity, which finishes right after.
            Intent intent = new Intent(APPMediator.getInstance().getHomeActivityContext(), StreamsActivity.class);

            bundle.putBoolean("direct", false);
            intent.putExtras(bundle);

            APPMediator.getInstance().getHomeActivityContext().startActivity(intent);

            finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in openGroupChatWindowOnGroupCreated :: " + ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WSLog.writeInfoLog(TAG, "[onActivityResult] : requestCode :: " + requestCode + " :: resultCode :: " + resultCode);
        try {
            // Any result other than RESULT_CANCELED is accepted. The picked image URI is then sent
            // on to the cropper rather than shown directly.
            if (requestCode == GALLERY && resultCode != RESULT_CANCELED) {
                Uri mImageUri = data.getData();

                processCropping(mImageUri);
                WSLog.writeInfoLog(TAG, "[onActivityResult] : mImageUri :: " + mImageUri);
            } else if (requestCode == CAMERA && resultCode != RESULT_CANCELED) {
                Uri mImageUri = data.getData();
                // When the camera returns no URI, its bitmap is read from the "data" extra and
                // stored in MediaStore, so the cropper still gets a URI to work on.
                if (data.getData() == null) {
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    mImageUri = getImageUri(thumbnail);
                }

                processCropping(mImageUri);
                WSLog.writeInfoLog(TAG, "[onActivityResult] : mImageUri :: " + mImageUri);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) { // crop result
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                // The cropped image is loaded from its URI and shown in round form, the same way
                // as the default icon.
                bitmap_Local = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                iv_groupimg.setImageBitmap(APPMediator.getInstance().drwaCircleImage(bitmap_Local));
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onActivityResult :: " + ex);
        }
    }

    public Uri getImageUri(Bitmap inImage) {
        Uri imageUri = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // Inserts the bitmap into the device's image collection and turns the returned path
            // string into a Uri. If an exception occurs, the method returns null.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
            imageUri = Uri.parse(path);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in getImageUri :: " + ex);
        }

        return imageUri;
    }

    private void processCropping(Uri mImageUri) {
        try {
            // Opens the cropper with guidelines shown. Its result comes back in onActivityResult
            // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(mImageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [processCropping] :: " + ex);
        }
    }

    public void saveImageInDevice() {
        try {
            String root = APPMediator.getInstance().getAppSpecificExternalFilePath().toString();
            // The path is the app-specific external directory, then the app folder constant, then
            // "Profile Pictures/".
            String path = root + WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/";

            File fileParent = new File(path);

            if (!fileParent.exists()) {
                // mkdirs also creates any missing parent directories along the path.
                fileParent.mkdirs();
            }

            WSLog.writeInfoLog(TAG, "saveImageInDevice ::::::::::::: " + strSid + "_temp.png");
            // The file is named after the sid of the new team, which onGroupCreated stores before
            // calling this method.
            File file = new File(path, strSid + "_temp.png");
            OutputStream fOut;
            fOut = new FileOutputStream(file);

            bitmap_Local.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // Also copies the saved file into the shared image collection, titled with the file
            // name.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in saveImageInDevice :: " + ex);
        }
    }

    public void chooseStreamAttributePage(View view) {
        try {
            if (cb_tem_team != null) {
                // A temporary team skips the name and length checks entirely and goes to the
                // members screen.
                if (cb_tem_team.isChecked()) {
                    processToCreateTempTeam();
                    return;
                }
            }

            if (et_teamname != null) {
                // Checks run in order and the first failure shows a toast and stops: empty name,
                // then a name over 32 characters, then a description over 150 characters.
                if (et_teamname.getText().toString().trim().isEmpty()) {
                    Toast.makeText(TeamCreateActivity.this, "Please provide group subject", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (et_teamname != null) {
                // Lengths are measured after trimming, but the untrimmed text is what gets sent.
                // For example, "  abc  " passes as 3 characters, yet sname carries all 7.
                if (et_teamname.getText().toString().trim().length() > 32) {
                    Toast.makeText(TeamCreateActivity.this, "Team Name should not contain more than 32 characters.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (et_description != null) {
                if (et_description.getText().toString().trim().length() > 150) {
                    Toast.makeText(TeamCreateActivity.this, "Team Description should not contain more than 150 characters.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent intToAddBuddies = new Intent(this, CreateStreamTypeActivity.class);

            // A regular team passes empty strings for users, team stream type and accessibility,
            // and editflag false, to the stream type screen.
            intToAddBuddies.putExtra("opcode", "101");
            intToAddBuddies.putExtra("sname", et_teamname.getText().toString());
            intToAddBuddies.putExtra("users", "");
            intToAddBuddies.putExtra("description", et_description.getText().toString());
            intToAddBuddies.putExtra("teamstreamtype", "");
            intToAddBuddies.putExtra("accessibility", "");
            intToAddBuddies.putExtra("contributor", "0");
            intToAddBuddies.putExtra("hideteammembers", "0");
            intToAddBuddies.putExtra("editflag", false);

            startActivity(intToAddBuddies);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[chooseStreamAttributePage] Exception in : " + ex);
        }

    }

    private void processToCreateTempTeam() {
        try {
            Intent intent = new Intent(TeamCreateActivity.this, AddBuddiesActivity.class);

            // A temporary team goes straight to the members screen with istempteam set. It passes
            // fixed "5" and "2" for stream type and accessibility, and sname is empty because the
            // checkbox cleared the field.
            intent.putExtra("opcode", "101");
            intent.putExtra("sname", et_teamname.getText().toString());
            intent.putExtra("istempteam", true);
            intent.putExtra("description", et_description.getText().toString());
            intent.putExtra("teamstreamtype", "5");
            intent.putExtra("accessibility", "2");
            intent.putExtra("contributor", "0");
            intent.putExtra("hideteammembers", "0");

            startActivity(intent);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processToCreateTempTeam] Exception :: " + ex);
        }
    }
}
