/*
 * Lists the faxes of one fax group and opens the chosen fax. updateAdapterData swaps in the rows,
 * and onBindViewHolder draws each ContentValues row into sb_fax_listitem by its status, direction
 * and group. A tap on a row goes through DataObjectHolder.onClick to showFaxPreview. That method
 * looks for the local copy and asks CommunicationsHandler for a download when the copy is missing.
 * It then starts SBPreviewActivity with the paths and the download flag. The download button of
 * each row goes to CommunicationsHandler's option popup with TYPE_FAX.
 */
package com.veldarix.mobile.adapters.fax;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of RecentGroupFaxDetailsActivity: the faxes of one fax group (rows of the FAXES table).
 * Each row is drawn like a fax in the Communications fax list; a tap opens the fax in
 * SBPreviewActivity, downloading it first when it is not on the device yet, and the download
 * button offers the same options as there.
 */
public class GroupFaxItemsAdapter extends RecyclerView.Adapter<GroupFaxItemsAdapter.DataObjectHolder> {
    String TAG = GroupFaxItemsAdapter.class.getCanonicalName();
    /**
     * Owned by this adapter and read by position both when binding and on a tap. Only
     * updateAdapterData changes it.
     */
    private ArrayList<ContentValues> mDataset = new ArrayList<>();
    /**
     * The context passed in is the one used to build and start the preview Intent in
     * showFaxPreview.
     */
    private Context context = null;
    public ImageLoader imageLoader;

    /** Option type of faxes in CommunicationsHandler.showPopupToSelectOption. */
    private static final int TYPE_FAX = 25;

    public GroupFaxItemsAdapter(Context context) {
        this.context = context;
        // The image loader is built on the application context, not on the context passed in.
        imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    }

    /**
     * The rows are copied into this adapter's own list, so later changes to the caller's list are
     * not shown until the next call.
     */
    public void updateAdapterData(ArrayList mDataset) {
        // No notify call is made here, so the caller must refresh the RecyclerView. A null
        // argument makes addAll throw after clear has already run, which leaves the list empty and
        // logs the error.
        try {
            this.mDataset.clear();
            this.mDataset.addAll(mDataset);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in updateAdapterData :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the views of one row. The row click is bound once here, and the row data is looked up
     * by position at click time.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_groupname, tv_sent_recieve, tv_pages, tv_time, tv_doc_name, tv_doc_size, tv_to_number, tv_from_user, tv_failed_cancelled;
        ImageView iv_buddyimage, iv_sent, iv_received;
        CheckBox chkBox;
        ImageButton ibDownloadFile;

        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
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
                // This list has no selection mode.
                chkBox.setVisibility(View.GONE);
                // A click anywhere on the row opens the preview. The download button gets its own
                // listener in onBindViewHolder.
                itemView.setOnClickListener(this);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in DataObjectHolder -->" + e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // If the item has been removed, getAdapterPosition returns NO_POSITION (-1), so
                // get throws; the exception is caught and logged and nothing opens.
                showFaxPreview(mDataset.get(getAdapterPosition()));
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick -->" + e);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sb_fax_listitem, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        try {
            final ContentValues cvData = mDataset.get(position);

            // status_code, group_code and type must be present: unboxing a null Integer throws,
            // the catch logs it, and the row stays partly bound.
            int status = cvData.getAsInteger("status_code");
            String from_user = "";
            String to_number = "";
            UCCHelper uccHelper = UCCHelper.getInstance();
            // The raw size value from the row is turned into a KB/MB/GB text by UCCHelper.
            String size_kb_mb_gb = uccHelper.convertFileSizeTo_KB_MB_GB(cvData.getAsString("size"));

            // Group code 0 is the user's own fax box.
            if (cvData.getAsInteger("group_code") == 0) {
                holder.tv_groupname.setText(uccHelper.getMyPersonalFaxDetails());
            } else {
                holder.tv_groupname.setText(cvData.getAsString("groupname"));
            }

            imageLoader.displayBuddyImage(cvData.getAsString("tname"), holder.iv_buddyimage);

            // Status codes 3 (failed) and 4 (cancelled) replace the sent/received label.
            if (status == 3 || status == 4) {
                holder.tv_sent_recieve.setVisibility(View.GONE);
                holder.tv_failed_cancelled.setVisibility(View.VISIBLE);
                holder.tv_failed_cancelled.setText(status == 3 ? "Failed" : "Cancelled");
            } else {
                holder.tv_sent_recieve.setVisibility(View.VISIBLE);
                holder.tv_failed_cancelled.setVisibility(View.GONE);
            }

            // Only type 1 counts as received; any other value is drawn as sent.
            if (cvData.getAsInteger("type") == 1) {// received
                holder.tv_sent_recieve.setText("Received");
                holder.iv_received.setVisibility(View.VISIBLE);
                holder.iv_sent.setVisibility(View.GONE);
                // For a received fax fromDID is shown as the sender. For a sent fax the same key
                // is shown as the "To" number.
                from_user = cvData.getAsString("fromDID");
                holder.tv_to_number.setVisibility(View.GONE);
            } else {// sent
                holder.tv_sent_recieve.setText("Sent");
                holder.iv_received.setVisibility(View.GONE);
                holder.iv_sent.setVisibility(View.VISIBLE);
                // The match against the logged-in user ignores case and shows "You". Otherwise the
                // contact's display name is shown. A null username throws and is caught by the
                // outer handler.
                if (cvData.getAsString("username").equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))
                    from_user = "You";
                else
                    from_user = ContactsHandler.getInstance().getDisplayName(cvData.getAsString("username"));
                to_number = cvData.getAsString("fromDID");
                holder.tv_to_number.setVisibility(View.VISIBLE);
            }

            // Every text is set on each bind, including tv_to_number while it is hidden, so a
            // recycled holder keeps nothing from its previous row.
            holder.tv_pages.setText("Pages: " + cvData.getAsString("pages"));
            holder.tv_time.setText(DateUtils.getInstance().getFmtDateTimeForVoicemails(cvData.getAsString("faxdate")));
            holder.tv_doc_name.setText(cvData.getAsString("faxfile"));
            holder.tv_doc_size.setText(size_kb_mb_gb);
            holder.tv_to_number.setText("To: " + to_number);
            holder.tv_from_user.setText("From User: " + from_user);

            holder.ibDownloadFile.setVisibility(View.VISIBLE);
            // The listener is set again on each bind and captures this row's cvData, so a recycled
            // holder acts on the row it now shows.
            holder.ibDownloadFile.setOnClickListener(v -> {
                CommunicationsHandler.getInstance().showPopupToSelectOption(holder.ibDownloadFile.getContext(), cvData, holder.ibDownloadFile, TYPE_FAX);
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception :: " + e);
        }
    }

    /**
     * The local copy is named base name + faxid + extension, e.g. "scan.pdf" with faxid "42"
     * gives "scan42.pdf", under the SmartBox files folder. It is requested only when missing.
     */
    private void showFaxPreview(ContentValues cvData) {
        try {
            String faxfile = cvData.getAsString("faxfile");
            String faxFileWithoutExt = APPMediator.getInstance().getFileNameWithoutExt(faxfile);
            String faxid = cvData.getAsString("faxid");
            // The extension is the text after the last dot. For a name with no dot, lastIndexOf
            // gives -1 and the whole name becomes the extension.
            String extension = faxfile.substring(faxfile.lastIndexOf(".") + 1);
            String fileNameForReference = faxFileWithoutExt + faxid + "." + extension;

            // The folder is the app-specific external files path, then SB_UCC_FOLDER, then
            // "Smartbox/Files/".
            String folderpath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            String filepath = folderpath + fileNameForReference;
            // A new id is made on each tap, and the same id goes to the download request and to
            // the preview activity.
            String notifyid = WSUtil.getUniqueid();

            // The flag is true only when the file is missing and a download request has just been
            // sent.
            boolean isDownloadReqSent = true;
            if (!new File(filepath).exists()) {
                // The preview starts right after this call; nothing here waits for the download to
                // finish.
                CommunicationsHandler.getInstance().sendWebReqForFaxDownload(cvData, notifyid);
            } else {
                isDownloadReqSent = false;
            }

            Intent previewintent = new Intent(context, SBPreviewActivity.class);
            // FILENAME carries the name from the row. FILE_REAL_PATH and REFERENCE_FILENAME carry
            // the faxid-suffixed local copy.
            previewintent.putExtra("FILENAME", faxfile);
            previewintent.putExtra("ISDOWNLOAD_REQ_SENT", isDownloadReqSent);
            previewintent.putExtra("NOTIFYID", notifyid);
            previewintent.putExtra("FILE_REAL_PATH", filepath);
            previewintent.putExtra("REFERENCE_FILENAME", fileNameForReference);
            previewintent.putExtra("bIsStreams", false);
            context.startActivity(previewintent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showFaxPreview] Exception :: " + e);
        }
    }
}
