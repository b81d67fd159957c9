/*
 * Binds a list of voicemail, fax or call-recording rows to a RecyclerView. The kind of row is
 * fixed at construction by iType (12, 25 or 27), which picks the row layout, the views the holder
 * looks up and the bind method. Rows are ContentValues copied in by updateAdapterData. A WSCab
 * object holds the multi-select state: once it is enabled, clicks and long presses toggle a row's
 * checkbox and add or remove its ContentValues from the bar, and the bar's delete action is routed
 * back to the owning VoicemailsActivity, FaxFragment or CallRecordingFragment. Outside selection
 * mode a click plays the voicemail or recording, or opens a fax preview.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.fragment.smartbox.CallRecordingFragment;
import com.veldarix.mobile.fragment.smartbox.FaxFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.uiactivity.smartbox.VoicemailsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

public class CommunicationsAdapter extends RecyclerView.Adapter<CommunicationsAdapter.DataObjectHolder> {
    String TAG = CommunicationsAdapter.class.getCanonicalName();
    private ArrayList<ContentValues> mDataset = new ArrayList<>();
    private Fragment fragment = null;
    private Activity activity = null;
    /**
     * Option ids handed to the contextual bar; the single entry is delete.
     */
    private int[] iOptionsArray = {R.id.delete};
    /**
     * Row kind: 12 voicemails, 25 faxes, 27 call recordings. Any other value inflates the non-fax
     * layout, and onBindViewHolder then binds nothing.
     */
    private int iType = 0;
    private WSCab wsCab = null;
    private WSCabListener wsCabListener = new WSCabListener();
    /**
     * Read once, when the adapter is built; this class never reads it again.
     */
    private boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
    public ImageLoader imageLoader;

    /**
     * activity is needed by WSCab and by voicemail handling. fragment is needed by fax and
     * recording handling and by the fax preview, which starts from fragment.getActivity().
     */
    public CommunicationsAdapter(Fragment mFragment, int iItype, Activity activity) {
        imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
        fragment = mFragment;
        this.activity = activity;
        iType = iItype;
        wsCab = new WSCab(activity);
        wsCab.setOptions(iOptionsArray);
        wsCab.setWSCabEventsListener(wsCabListener);
    }

    /**
     * Copies the row references into the adapter's own list, so later changes to the caller's list
     * do not show until the next call. It then rebinds every row.
     */
    public void updateAdapterData(ArrayList<ContentValues> mDataset) {
        try {
            this.mDataset.clear();
            this.mDataset.addAll(mDataset);
            notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in updateAdapterData :: " + e);
        }
    }

    public WSCab getWSCab() {
        return wsCab;
    }

    public class WSCabListener implements WSCab.WSCabEventsListener {

        @Override
        public void notifyAdapter() {
            // Rebinding all rows lets processCheckboxState show or hide every checkbox and restore
            // selections when the bar opens or closes.
            notifyDataSetChanged();
        }

        @Override
        public void clearCab() {

        }

        @Override
        public void add() {

        }

        @Override
        public void forward() {

        }

        @Override
        public void export() {

        }

        @Override
        public void tempTeam() {

        }

        @Override
        public void teamHide() {

        }

        @Override
        public void teamArchive() {

        }

        @Override
        public void teamDelete() {

        }

        @Override
        public void rename() {

        }

        @Override
        public void doFavourite() {

        }

        @Override
        public void doUnFavourite() {

        }

        @Override
        public void doSelectAll() {

        }

        @Override
        public void doDeselectAll() {

        }

        @Override
        public void doRestore() {

        }

        @Override
        public void addReadOnlyParticipants() {

        }

        @Override
        public void delete() {
            // The owner of the list does the deletion. Voicemails go through the activity and
            // faxes and recordings through the fragment, each cast to its concrete class. Any
            // other iType does nothing.
            switch (iType) {
                case 12:// voicemails
                    if (activity != null)
                        ((VoicemailsActivity) activity).deleteVoiceMails();
                    break;
                case 25:// faxes
                    if (fragment != null)
                        ((FaxFragment) fragment).deleteFaxs();
                    break;
                case 27:// callrecordings
                    if (fragment != null)
                        ((CallRecordingFragment) fragment).deleteCallRecordings();
                    break;
            }
        }

        @Override
        public void reShare() {

        }

        @Override
        public void permanentDelete() {

        }

        @Override
        public void extraData(ContentValues cvData) {

        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View view;
        TextView tv_groupname, tv_sent_recieve, tv_pages, tv_time, tv_doc_name, tv_doc_size, tv_to_number, tv_from_user, tv_failed_cancelled, fromname_tv, date_tv, size_tv, duration_tv;
        ImageView iv_buddyimage, iv_voicemail, iv_sent, iv_received, imageView_iv;
        CheckBox chkBox;
        ImageButton ibDownloadFile;
        ImageView ivVMStatus;

        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
                view = itemView;

                // The fax holder binds a different set of views.
                // Fields from the other branch, such as ivVMStatus, stay null for faxes.
                if (iType == 25) {// faxes
                    tv_groupname = itemView.findViewById(R.id.tv_groupname);
                    iv_buddyimage = itemView.findViewById(R.id.iv_buddyimage);
                    tv_sent_recieve = itemView.findViewById(R.id.tv_sent_recieve);
                    tv_pages = itemView.findViewById(R.id.tv_pages);
                    tv_time = itemView.findViewById(R.id.tv_time);
                    tv_doc_name = itemView.findViewById(R.id.tv_doc_name);
                    tv_doc_size = itemView.findViewById(R.id.tv_doc_size);
                    tv_to_number = itemView.findViewById(R.id.tv_to_number);
                    tv_from_user = itemView.findViewById(R.id.tv_from_user);
                    tv_failed_cancelled = itemView.findViewById(R.id.tv_failed_cancelled);
                    iv_sent = itemView.findViewById(R.id.iv_sent);
                    iv_received = itemView.findViewById(R.id.iv_received);
                    chkBox = itemView.findViewById(R.id.chkBox);
                    ibDownloadFile = itemView.findViewById(R.id.downloadFile);
                    itemView.setOnClickListener(this);
                    itemView.setOnLongClickListener(this);
                } else {
                    imageView_iv = itemView.findViewById(R.id.iv_file);
                    fromname_tv = itemView.findViewById(R.id.tv_filename);
                    date_tv = itemView.findViewById(R.id.tv_datemodified);
                    size_tv = itemView.findViewById(R.id.tv_filesize);
                    duration_tv = itemView.findViewById(R.id.tv_duration);
                    chkBox = itemView.findViewById(R.id.chkBox);
                    iv_voicemail = itemView.findViewById(R.id.iv_voicemail);
                    // view is replaced by the inner layout, so processCheckboxState enables that
                    // layout rather than the whole row. For faxes, view stays the row itself.
                    view = itemView.findViewById(R.id.rel_layout);
                    ibDownloadFile = itemView.findViewById(R.id.downloadFile);
                    ivVMStatus = itemView.findViewById(R.id.ivVMStatus);
                    // Stays hidden until showVoicemails shows it for a status 1 voicemail of an
                    // open SIP user.
                    ivVMStatus.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    itemView.setOnLongClickListener(this);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in DataObjectHolder -->" + e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition is read at click time, so the row's current index is used
                // even after earlier rows have moved. If the holder is no longer bound it returns
                // -1, get throws, and the catch logs it.
                ContentValues cvData = mDataset.get(getAdapterPosition());
                if (wsCab.isCabEnabled()) {
                    // v is the row itself, so its own checkbox is found inside it.
                    // onItemSelectionChange flips the checkbox and updates the bar: for example,
                    // an unchecked row becomes checked and its ContentValues is added.
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                    onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                } else {
                    switch (iType) {
                        case 12:// voicemails
                            ContentValues voicemail = mDataset.get(getAdapterPosition());
                            ((VoicemailsActivity) activity).playVoiceMail(voicemail);
                            break;
                        case 25:// faxes
                            showFaxPreview(cvData);
                            break;
                        case 27:// callrecordings
                            ((CallRecordingFragment) fragment).playCallRecording(getAdapterPosition(), cvData);
                            break;
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick -->" + e);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                // For voicemails and faxes, a long press selects the row and, through processData,
                // shows the bar even when selection mode was off.
                if (iType != 27) {// enable long click for other than call recordings
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                    onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                    return true; // handled: the finger's lift clicks no more (a click would undo the selection)
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onLongClick -->" + e);
            }
            // A call recording's long press is not handled: its lift clicks the row.
            return false;
        }
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        DataObjectHolder dataObjectHolder = null;
        try {
            // The layout is chosen by iType alone and viewType is ignored, because every row in
            // one adapter is the same kind.
            if (iType == 25) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sb_fax_listitem, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_communications, parent, false);
            }
            dataObjectHolder = new DataObjectHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder -->" + e);
        }
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        try {
            // Each bind method reads its own keys from the row's ContentValues and fills the
            // holder fields looked up for that kind.
            switch (iType) {
                case 12:// voicemails
                    showVoicemails(holder, position);
                    break;
                case 25:// faxes
                    showFaxes(holder, position);
                    break;
                case 27:// callrecordings
                    showCallRecordings(holder, position);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception :: " + e);
        }
    }

    private void showVoicemails(final DataObjectHolder holder, final int position) {
        try {
            // final so the download button's lambda below can capture this row's data.
            final ContentValues cvData = mDataset.get(position);

            holder.iv_voicemail.setImageResource(R.drawable.filter_voicemail_active);
            String datetime = DateUtils.getInstance().getFmtDateTimeForVoicemails(cvData.getAsString("datetime"));
            String size = cvData.getAsString("size") + " KB";
            String fileduration = UCCHelper.getInstance().getFileDuration(cvData.getAsString("duration"));
            // getAsInteger returns null for a missing key and the unboxing throws. The catch logs
            // it and the row stays partly bound.
            int status = cvData.getAsInteger("status");

            String fromaddress = cvData.getAsString("fromaddress");
            String fromname = ContactsHandler.getInstance().getAgentFromSIPUserName(fromaddress);
            fromname = ContactsHandler.getInstance().getDisplayName(fromname);

            if (isOpenSipUser) {
                if (((VoicemailsActivity) activity).strTitle != null && ((VoicemailsActivity) activity).strTitle.equals("Voicemails")) {
                    String vmCode = cvData.getAsString("vm_code");
                    // A non-numeric vm_code makes parseInt throw, and the rest of the bind is
                    // abandoned through the catch.
                    if (vmCode != null && !vmCode.isBlank() && Integer.parseInt(vmCode) > 0) {
                        if (cvData.containsKey("vm_title")) {
                            String vmTitle = cvData.getAsString("vm_title");
                            if (!vmTitle.isEmpty()) {
                                // For example, a display name Front Desk with vm_title Sales is
                                // shown as Front Desk [Sales].
                                fromname = fromname + " " + "[" + vmTitle + "]";
                            }
                        }
                    }
                }
                // For open SIP users the size text is hidden and a status icon shows for status 1.
                // The same status 1 also bolds the name below.
                holder.ivVMStatus.setVisibility((status == 1) ? View.VISIBLE : View.GONE);
                holder.size_tv.setVisibility(View.GONE);
            } else {
                holder.size_tv.setVisibility(View.VISIBLE);
                // With size 120 this reads Size: 120 KB , and the trailing comma separates it from
                // the duration text. When the open SIP branch hides the size, the duration
                // therefore stands alone with no stray comma.
                holder.size_tv.setText(MessageFormat.format("Size: {0} ,", size));
            }

            holder.fromname_tv.setText(fromname);
            holder.fromname_tv.setTypeface(null, status == 1 ? Typeface.BOLD : Typeface.NORMAL);
            holder.date_tv.setText(datetime);

            holder.duration_tv.setText(MessageFormat.format("Duration: {0}", fileduration));

            // The raw fromaddress, not the resolved display name, is the key for the image.
            imageLoader.displayBuddyImage(cvData.getAsString("fromaddress"), holder.imageView_iv);

            // Decides whether the row shows the checkbox or the download button, and restores the
            // check state.
            processCheckboxState(holder, position, cvData);
            // The listener is reset on every bind so that a recycled button acts on this row's
            // data.
            holder.ibDownloadFile.setOnClickListener(v -> {
                CommunicationsHandler.getInstance().showPopupToSelectOption(holder.ibDownloadFile.getContext(), cvData, holder.ibDownloadFile, 12);
            });
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[showVoicemails] Exception :: " + exception);
        }
    }

    private void showFaxes(final DataObjectHolder holder, final int position) {

        try {
            ContentValues cvData = mDataset.get(position);

            // Status code 3 means failed and 4 means cancelled; the label text for both is set
            // further down.
            int status = cvData.getAsInteger("status_code");
            String from_user = "";
            String to_number = "";
            String size_kb_mb_gb = cvData.getAsString("size");
            UCCHelper uccHelper = UCCHelper.getInstance();
            // Turns the raw size string into a KB, MB or GB text for display.
            size_kb_mb_gb = uccHelper.convertFileSizeTo_KB_MB_GB(size_kb_mb_gb);


            // group_code 0 shows the user's personal fax details instead of a group name.
            if (cvData.getAsInteger("group_code") == 0) {
                holder.tv_groupname.setText(uccHelper.getMyPersonalFaxDetails());
            } else
                holder.tv_groupname.setText(cvData.getAsString("groupname"));

            imageLoader.displayBuddyImage(cvData.getAsString("tname"), holder.iv_buddyimage);

            // A failed or cancelled fax replaces the Sent/Received label with the failure label.
            if (status == 3 || status == 4) {
                holder.tv_sent_recieve.setVisibility(View.GONE);
                holder.tv_failed_cancelled.setVisibility(View.VISIBLE);
            } else {
                holder.tv_sent_recieve.setVisibility(View.VISIBLE);
                holder.tv_failed_cancelled.setVisibility(View.GONE);
            }

            // Only type 1 counts as received; any other value is treated as sent.
            if (cvData.getAsInteger("type") == 1) {// received
                holder.tv_sent_recieve.setText("Received");
                holder.iv_received.setVisibility(View.VISIBLE);
                holder.iv_sent.setVisibility(View.GONE);

                // For a received fax, fromDID is shown as the sender and the To line is hidden.
                from_user = cvData.getAsString("fromDID");

                holder.tv_to_number.setVisibility(View.GONE);
            } else {// sent
                holder.tv_sent_recieve.setText("Sent");
                holder.iv_received.setVisibility(View.GONE);
                holder.iv_sent.setVisibility(View.VISIBLE);

                // A case-insensitive match with the logged-in user shows You; otherwise the
                // username is resolved to a display name. A null username throws and the catch
                // logs it.
                if (cvData.getAsString("username").equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))
                    from_user = "You";
                else
                    from_user = ContactsHandler.getInstance().getDisplayName(cvData.getAsString("username"));


                // For a sent fax, fromDID fills the To line (for example To: 5551234), while the
                // sender comes from username.
                to_number = cvData.getAsString("fromDID");

                holder.tv_to_number.setVisibility(View.VISIBLE);
            }

            if (status == 3) {
                holder.tv_failed_cancelled.setText("Failed");
            } else if (status == 4) {
                holder.tv_failed_cancelled.setText("Cancelled");
            }

            holder.tv_pages.setText("Pages: " + cvData.getAsString("pages"));
            holder.tv_time.setText(DateUtils.getInstance().getFmtDateTimeForVoicemails(cvData.getAsString("faxdate")));
            holder.tv_doc_name.setText(cvData.getAsString("faxfile"));
            holder.tv_doc_size.setText(size_kb_mb_gb);
            // Set for both directions. For a received fax the view is hidden and holds To: with an
            // empty number.
            holder.tv_to_number.setText("To: " + to_number);
            holder.tv_from_user.setText("From User: " + from_user);

            processCheckboxState(holder, position, cvData);
            holder.ibDownloadFile.setOnClickListener(v -> {
                CommunicationsHandler.getInstance().showPopupToSelectOption(holder.ibDownloadFile.getContext(), cvData, holder.ibDownloadFile, 25);
            });
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[showFaxes] Exception :: " + exception);
        }
    }

    private void showCallRecordings(final DataObjectHolder holder, final int position) {

        try {
            final ContentValues cvData = mDataset.get(position);

            // The voicemail icon is hidden in recording rows; the file image is set below instead.
            holder.iv_voicemail.setVisibility(View.GONE);

            String displayFileName = cvData.getAsString("displayfilename");
            // An empty displayfilename falls back to fromname. A null one throws from isEmpty,
            // which the catch logs.
            holder.fromname_tv.setText(displayFileName.isEmpty() ? cvData.getAsString("fromname") : displayFileName);

            String datetime = DateUtils.getInstance().getFmtDateTimeForVoicemails(cvData.getAsString("datetime"));
            holder.date_tv.setText(datetime);

            String size = cvData.getAsString("size") + " KB";
            String fileduration = UCCHelper.getInstance().getFileDuration(cvData.getAsString("duration"));

            // Size and duration are two separate texts, for example Size: 120 KB and , Duration:
            // …, with the comma carried by the duration here rather than by the size as for
            // voicemails.
            holder.size_tv.setText("Size: " + size);
            holder.duration_tv.setText(", Duration: " + fileduration);

            // A missing rec_format defaults to 1 before the image is chosen from crtype.
            int recFormat = cvData.containsKey("rec_format") ? cvData.getAsInteger("rec_format") : 1;
            CommunicationsHandler.getInstance().setCallRecordingImageView(cvData.getAsString("crtype"), holder.imageView_iv, recFormat);

            processCheckboxState(holder, position, cvData);
            // Hiding the button after processCheckboxState overrides the VISIBLE that method sets
            // outside selection mode, so recording rows never show it.
            holder.ibDownloadFile.setVisibility(View.GONE);
            holder.ibDownloadFile.setOnClickListener(v -> {
                CommunicationsHandler.getInstance().showPopupToSelectOption(holder.ibDownloadFile.getContext(), cvData, holder.ibDownloadFile, 27);
            });
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[showCallRecordings] Exception :: " + exception);
        }
    }

    private void processCheckboxState(final DataObjectHolder holder, final int position, ContentValues cvData) {
        try {
            CheckBox chkBox = holder.chkBox;
            // In selection mode each bind restores the check state from WSCab membership, because
            // a recycled view may still hold another row's check.
            if (wsCab.isCabEnabled()) {
                chkBox.setVisibility(View.VISIBLE);
                holder.ibDownloadFile.setVisibility(View.GONE);
                holder.view.setEnabled(true);
                // The CheckBox toggles itself before this listener runs, so processData reads the
                // new state. position is the index captured at bind time.
                chkBox.setOnClickListener(v -> processData(chkBox, position));

                if (wsCab.isExist(cvData)) {
                    chkBox.setChecked(true);
                } else {
                    chkBox.setChecked(false);
                }
            } else {
                // Outside selection mode the check is cleared so that a recycled view shows no
                // leftover selection.
                chkBox.setChecked(false);
                chkBox.setVisibility(View.GONE);
                holder.ibDownloadFile.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder -->" + e);
        }
    }

    /**
     * A checked box adds the row's ContentValues to the bar and an unchecked one removes it. The
     * bar is then shown with the current selection.
     */
    private void processData(CheckBox chkBox, int position) {
        try {
            final ContentValues cvData = mDataset.get(position);
            if (chkBox.isChecked()) {
                wsCab.setItem(cvData);
            } else {
                wsCab.removeItem(cvData);
            }
            // Voicemails and faxes reapply the option set on every selection change, as closing
            // the bar clears it. The set holds only delete.
            if (iType == 12 || iType == 25)// if voicemails or faxes
                wsCab.setOptions(iOptionsArray);

            wsCab.showCAB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + e);
        }
    }

    /**
     * Flips the checkbox in code, which does not fire its OnClickListener, so processData runs
     * only once per click or long press.
     */
    private void onItemSelectionChange(CheckBox chkBox, int iPosition, boolean isChecked) {
        try {
            if (chkBox.isChecked()) {
                chkBox.setChecked(false);
            } else {
                chkBox.setChecked(true);
            }
            processData(chkBox, iPosition);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + e);
        }
    }

    /**
     * Builds the local reference name from the fax file name, the faxid and the extension. For
     * example, with faxfile report.pdf and faxid 77, and if getFileNameWithoutExt returns report,
     * the name is report77.pdf.
     */
    private void showFaxPreview(ContentValues cvData) {
        try {
            String faxfile = cvData.getAsString("faxfile");
            String faxFileWithoutExt = APPMediator.getInstance().getFileNameWithoutExt(cvData.getAsString("faxfile"));

            String faxid = cvData.getAsString("faxid");

            // With no dot, lastIndexOf gives -1 and substring(0) takes the whole name as the
            // extension.
            int iIndex = faxfile.lastIndexOf(".");
            String extension = faxfile.substring(iIndex + 1);

            String fileNameForReference = faxFileWithoutExt + faxid + "." + extension;

            String folderpath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            String refFilePath = folderpath + fileNameForReference;
            // A fresh id for each preview ties a download request to the preview activity that
            // waits for it.
            String notifyid = WSUtil.getUniqueid();

            boolean isDownloadReqSent = true;
            File refFile = new File(refFilePath);
            // If the local copy exists, no request is sent and the preview is told so through
            // ISDOWNLOAD_REQ_SENT false. Otherwise a download tagged with notifyid is requested,
            // and the preview also receives that id.
            if (!refFile.exists()) {
                CommunicationsHandler.getInstance().sendWebReqForFaxDownload(cvData, notifyid);
            } else {
                isDownloadReqSent = false;
            }

            // The same path as refFilePath; the preview gets it as the real file location.
            String filepath = folderpath + fileNameForReference;

            // The preview starts from the fragment's activity, so it needs the fax fragment. A
            // null fragment throws and the catch logs it.
            Intent previewintent = new Intent(fragment.getActivity(), SBPreviewActivity.class);
            previewintent.putExtra("FILENAME", faxfile);
            previewintent.putExtra("ISDOWNLOAD_REQ_SENT", isDownloadReqSent);
            previewintent.putExtra("NOTIFYID", notifyid);
            previewintent.putExtra("FILE_REAL_PATH", filepath);
            previewintent.putExtra("REFERENCE_FILENAME", fileNameForReference);
            previewintent.putExtra("bIsStreams", false);
            // start intent
            fragment.getActivity().startActivity(previewintent);
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[showFaxPreview] Exception :: " + exception);
        }
    }
}
