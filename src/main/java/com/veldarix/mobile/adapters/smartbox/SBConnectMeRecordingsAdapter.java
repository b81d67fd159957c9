/*
 * Adapter for a RecyclerView of recordings, where each row is a ContentValues entry that is either
 * a file or a folder and shows its name, date, icon and, for files, its size. Row state is bound
 * in showConnectMeRecordingFiles and processCheckboxState. A plain tap previews a file, opens a
 * folder, or toggles the row's selection while the contextual bar (WSCab) is active. Selection
 * lives in wsCab. Select-all and deselect-all flags live in the activity's sbDtoObj and only take
 * effect when rows are rebound. WSCabListener routes bar actions back to the activity, and
 * notifyAdapter triggers that rebind.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.ConnectMeRecrodingsItemDetailsActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBConnectMeRecordingsActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class SBConnectMeRecordingsAdapter extends RecyclerView.Adapter<SBConnectMeRecordingsAdapter.DataObjectHolder> {

    /**
     * Log tag passed to every WSLog call in this class.
     */
    private static String TAG = SBConnectMeRecordingsAdapter.class.getName();
    /**
     * Backing list read by position in binding and click handling. Each entry carries keys such as
     * filename, content_type, size, last_modified, filepath, customerfileid, owner and inprogress.
     */
    public ArrayList<ContentValues> mDataset = new ArrayList();
    private SBConnectMeRecordingsActivity context;
    private WSCab wsCab = null;
    /**
     * Created at field initialisation so it already exists when the constructor registers it with
     * wsCab.
     */
    private WSCabListener wsCabListener = new WSCabListener();
    /**
     * Options handed to wsCab. It starts with delete only, and showOptionsForMultiSelect replaces
     * it with delete, select all and deselect all once a selection exists.
     */
    private int[] iOptionsArray = {R.id.delete};
    private Timer progressTimer = null;

    /**
     * Builds the contextual bar against the owning activity, then gives it the initial options and
     * the event listener. Any exception is only logged.
     */
    public SBConnectMeRecordingsAdapter(SBConnectMeRecordingsActivity sbConnectMeRecordingsActivity) {
        try {
            this.context = sbConnectMeRecordingsActivity;
            this.wsCab = new WSCab(context);
            this.wsCab.setOptions(iOptionsArray);
            this.wsCab.setWSCabEventsListener(wsCabListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in SBAdapter -->" + e);
        }
    }


    /**
     * Refills the same list object rather than replacing it and does not notify the RecyclerView,
     * so the caller must trigger a refresh. The raw list must hold ContentValues, otherwise the
     * failure only shows up later when an element is read as ContentValues.
     */
    public void updateAdapterData(ArrayList items) {
        try {
            mDataset.clear();
            mDataset.addAll(items);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in updateAdapterData :: " + e);
        }
    }

    public WSCab getWSCab() {
        return wsCab;
    }

    /**
     * Returns null if inflating the row layout throws, because the exception is only logged.
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataObjectHolder dataObjectHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sb_connectme_recordings_listitem, parent, false);
            dataObjectHolder = new DataObjectHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder -->" + e);
        }
        return dataObjectHolder;

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        try {
            showConnectMeRecordingFiles(holder, position);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder -->" + e);
        }
    }

    /**
     * Resets every view a recycled holder may carry from an earlier row. A missing content_type
     * makes equalsIgnoreCase throw, which is logged and leaves the row partly bound.
     */
    private void showConnectMeRecordingFiles(DataObjectHolder holder, int iPos) {
        try {
            final ContentValues cvObj = mDataset.get(iPos);
            // The progress bar is hidden on every bind, so a recycled row never shows a stale bar.
            holder.uploadProgressbar.setVisibility(View.GONE);
            String strFileName = cvObj.getAsString("filename");
            holder.filename_tv.setText(strFileName);

            String strContentType = cvObj.getAsString("content_type");
            // Folders hide the size field; files format the raw size string through SBHelper.
            if (strContentType.equalsIgnoreCase("FOLDER")) {
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.GONE);
            } else {
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.VISIBLE);
                String fileSize = SBHelper.getInstance().getFileSize(cvObj.getAsString("size"));
                holder.tvFileSize.setText(fileSize);
            }

            holder.tvItemDateModified.setVisibility(View.VISIBLE);
            holder.tvItemDateModified.setText(DateUtils.getInstance().getSBFormattedDateTime(cvObj.getAsString("last_modified")));

            int iResId = SBHelper.getInstance().getGeneratedResourceId(strContentType);
            holder.imgItem.setBackgroundResource(iResId);

            // The details icon passes a one-item list holding a copy of the entry, plus the
            // activity's current level, to the details screen.
            holder.itemdetails_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ContentValues> childSelection = new ArrayList<>();
                    childSelection.add(new ContentValues(cvObj));
                    Intent intent = new Intent(context, ConnectMeRecrodingsItemDetailsActivity.class);
                    intent.putParcelableArrayListExtra("itemslist", childSelection);
                    intent.putExtra("currentlevel", context.sbDtoObj.getCurrentLevel());
                    context.startActivity(intent);
                }
            });


            // Runs last so the checkbox and details icon reflect the current selection mode after
            // the other fields are set.
            processCheckboxState(holder, iPos, cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showConnectMeRecordingFiles :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.size() : 0;
    }


    /**
     * Splits filepath at its last separator: "a/b/clip.mp4" gives file name "clip.mp4" and level
     * "a/b". A path with no separator is used whole as the name and leaves the level empty.
     */
    private void showPreview(ContentValues cvItem) {
        try {
            String strFileName = cvItem.getAsString("filename");
            String customFileId = cvItem.getAsString("customerfileid");
            String strOwner = cvItem.getAsString("owner");
            String strLastModified = cvItem.getAsString("last_modified");
            String strCurrLevel = "", fileName_extnsn = "", filePath = cvItem.getAsString("filepath");
            if (filePath.contains(File.separator)) {
                fileName_extnsn = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.length());
                strCurrLevel = filePath.substring(0, filePath.lastIndexOf(File.separator));
            } else
                fileName_extnsn = filePath;
            String sbFilePath = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            // Any existing local copy is deleted first. The following exists check therefore
            // requests a fresh download unless the delete failed.
            File file = new File(sbFilePath + fileName_extnsn);
            if (file.exists())
                file.delete();
            boolean bIsDownload = false;
            if (!file.exists()) {
                bIsDownload = true;
                SBDto sbDto = new SBDto();
                sbDto.setCurrentLevel(strCurrLevel);
                sbDto.setOwnerId(strOwner);
                sbDto.setHash(filePath);
                // The download request is keyed by customerfileid and carries the owner, the
                // folder level and the full path as hash.
                SBHandler.getInstance().sendDownloadRequest(cvItem.getAsString("customerfileid"), sbDto, fileName_extnsn, strLastModified, false, false, cvItem);
            } else {
                bIsDownload = false;
            }

            String strFileNameWOExt = APPMediator.getInstance().getFileNameWithoutExt(fileName_extnsn);
            // Takes the extension from the last dot. A name without a dot makes substring(-1)
            // throw, so the exception is logged and no preview opens.
            String extn = fileName_extnsn.substring(fileName_extnsn.lastIndexOf("."));
            // Joins the result of getFileNameWithoutExt, the customer file id and the extension:
            // "clip", "77" and ".mp4" give "clip77.mp4". The preview screen receives this name and
            // its full path under sbFilePath.
            String referenceFileName = strFileNameWOExt + customFileId + extn;
            Intent recIntent = new Intent(context, SBPreviewActivity.class);
            recIntent.putExtra("FILENAME", strFileName);
            recIntent.putExtra("REFERENCE_FILENAME", referenceFileName);
            recIntent.putExtra("ISDOWNLOAD_REQ_SENT", bIsDownload);
            recIntent.putExtra("NOTIFYID", cvItem.getAsString("last_modified"));
            recIntent.putExtra("FILE_REAL_PATH", sbFilePath + referenceFileName);
            recIntent.putExtra("bIsStreams", false);
            context.startActivity(recIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPreview] Exception :: " + e);
        }
    }

    /**
     * bIsCheckBoxChecked is the state before the tap; the box is set to the opposite. For example,
     * an unchecked row becomes checked, and processData then adds it to the selection.
     */
    private void onItemSelectionChange(CheckBox chkBox, int iPosition, boolean bIsCheckBoxChecked) {
        try {
            WSLog.writeInfoLog(TAG, "[onItemSelectionChange] : chkBox.isChecked() : " + chkBox.isChecked() + " :: iPosition : " + iPosition);
            if (bIsCheckBoxChecked)
                chkBox.setChecked(false);
            else
                chkBox.setChecked(true);
            processData(chkBox, iPosition);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + e);
        }
    }

    /**
     * Reads the checkbox's new state to add or remove the entry in wsCab. Options are widened as
     * soon as the selection is non-empty, and the bar is shown again even when the last item was
     * removed.
     */
    private void processData(CheckBox chkBox, int iPosition) {
        try {
            ContentValues cv = mDataset.get(iPosition);
            if (chkBox.isChecked()) {
                wsCab.setItem(cv);
            } else {
                wsCab.removeItem(cv);
            }
            if (wsCab.getItems().size() > 0) {
                showOptionsForMultiSelect();
            }
            wsCab.setOptions(iOptionsArray);
            wsCab.showCAB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processData -->" + e);
        }
    }

    /**
     * In selection mode the checkbox replaces the details icon. Outside it the box is cleared and
     * hidden.
     */
    private void processCheckboxState(DataObjectHolder dataObjectHolder, final int iPosition, ContentValues cv) {
        try {
            final CheckBox chkBox = dataObjectHolder.chkBox;
            ImageView itemdetails_iv = dataObjectHolder.itemdetails_iv;
            if (wsCab.isCabEnabled()) {
                chkBox.setVisibility(View.VISIBLE);
                itemdetails_iv.setVisibility(View.GONE);
                chkBox.setEnabled(true);
                dataObjectHolder.view.setEnabled(true);
                // A direct checkbox tap has already toggled the box itself, so it goes straight to
                // processData without the extra flip done in onItemSelectionChange.
                chkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processData(chkBox, iPosition);
                    }
                });
                if (context.sbDtoObj.isSelectAll()) { // select all was requested from the CAB
                    doSelectAllProcess(chkBox, iPosition);
                }
                if (context.sbDtoObj.isDeselectAll()) { // deselect all was requested from the CAB
                    chkBox.setChecked(false);
                }
                // Applied after the select-all and deselect-all handling, so the final checked
                // state always matches whether wsCab holds this entry.
                if (wsCab.isExist(cv)) {
                    chkBox.setChecked(true);
                } else {
                    chkBox.setChecked(false);
                }
            } else {
                chkBox.setChecked(false);
                chkBox.setVisibility(View.GONE);
                itemdetails_iv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processCheckboxState -->" + e);
        }
    }

    /**
     * Replaces the selection with every entry in mDataset and then clears the activity's
     * select-all flag. The first row bound after the request does all the work, and later rows
     * skip it.
     */
    public void doSelectAllProcess(CheckBox chkBox, int iPosition) {
        try {
            WSLog.writeInfoLog(TAG, "In [doSelectAllProcess] :: ");
            // replace the current selection with every item in the list
            wsCab.getItems().clear();
            chkBox.setChecked(true);
            if (chkBox.isChecked()) {
                for (ContentValues checkCV : mDataset) {
                     wsCab.setItem(checkCV);
                }
                processDataOnSelectAll(chkBox, iPosition);
                context.sbDtoObj.setSelectAll(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "EXception in [doSelectAllProcess] :: " + e);
        }
    }

    /**
     * Widens the options before passing them to wsCab, then shows the bar with the full item count
     * as the selection size.
     */
    private void processDataOnSelectAll(CheckBox chkBox, int iPosition) {
        try {
            showOptionsForMultiSelect();
            wsCab.setOptions(iOptionsArray);
            wsCab.showCABSelectAll(mDataset.size());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [processDataSelectAll] :: " + e);
        }
    }

    private void showOptionsForMultiSelect() {
        try {
            iOptionsArray = new int[]{R.id.delete, R.id.select_all, R.id.deselect_all};
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [showOptionsForMultiSelect] :: " + e);
        }
    }

    /**
     * Holds one row's views. The holder is both the click and the long-click listener for the
     * whole row.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        View view;
        CheckBox chkBox;
        ImageView imgItem;
        ImageView itemdetails_iv;
        TextView filename_tv, tvItemDateModified, tvFileSize;
        ProgressBar uploadProgressbar;
        LinearLayout itemdetails_ll;

        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
                view = itemView;
                chkBox = (CheckBox) itemView.findViewById(R.id.chkBox);
                imgItem = (ImageView) itemView.findViewById(R.id.img_item);
                itemdetails_iv = (ImageView) itemView.findViewById(R.id.img_itemdetails);
                filename_tv = (TextView) itemView.findViewById(R.id.tv_item);
                tvItemDateModified = (TextView) itemView.findViewById(R.id.tv_datemodified);
                tvFileSize = (TextView) itemView.findViewById(R.id.tv_filesize);
                uploadProgressbar = (ProgressBar) itemView.findViewById(R.id.uplaod_progressbar);
                itemdetails_ll = (LinearLayout) itemView.findViewById(R.id.itemdetails_ll);
                itemView.setOnClickListener(DataObjectHolder.this);
                itemView.setOnLongClickListener(DataObjectHolder.this);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in DataObjectHolder -->" + e);
            }
        }

        /**
         * In selection mode a tap toggles the row. Otherwise a file opens a preview and a folder
         * is entered, unless its inprogress value is 1. A missing inprogress value fails when
         * unboxed and is only logged.
         */
        @Override
        public void onClick(View v) {
            try {
                WSLog.writeInfoLog(TAG, "[onClick] :0: pos :: " + getAdapterPosition() + " :: currLevel :: " + context.sbDtoObj.getCurrentLevel());
                if (context == null) return;
                if (wsCab.isCabEnabled()) {
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                    onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                } else {
                    ContentValues cv = mDataset.get(getAdapterPosition());
                    String strContentType = cv.getAsString("content_type");
                    if (!strContentType.equalsIgnoreCase("FOLDER")) {
                        showPreview(cv);
                    } else {
                        int inprogress = cv.getAsInteger("inprogress");
                        if(inprogress == 1) {
                            showRecordingInProgressAlert();
                            return;
                        }
                        // Sets the new level, resets the server-request status and records the
                        // folder name before asking the activity to load that level, so the load
                        // reads the updated state.
                        context.sbDtoObj.setCurrentLevel(cv.getAsString("filepath"));
                        context.sbDtoObj.setServerReqStatus(false);
                        context.sbDtoObj.setFolderName(cv.getAsString("filename"));
                        context.LoadConnectMeRecordingsSublevelData();
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick -->" + e);
            }
        }

        /**
         * Shows a dialog whose only button, OK, just dismisses it.
         */
        private void showRecordingInProgressAlert(){
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Alert");
                dialog.setMessage(R.string.cm_recordings_inprogress);
                dialog.setNegativeButton("OK", null).show();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick -->" + e);
            }
        }

        /**
         * A long press on a file records the current level in wsCab and toggles that row's
         * selection. Folders return false, so they cannot be selected this way.
         */
        @Override
        public boolean onLongClick(View v) {
            try {
                WSLog.writeInfoLog(TAG, "onLongClick ::::::::::: currentLevel :: " + context.sbDtoObj.getCurrentLevel());
                ContentValues cv = mDataset.get(getAdapterPosition());
                String strContentType = cv.getAsString("content_type");
                if (strContentType.equalsIgnoreCase("FOLDER")) {
                    return false;
                }
                wsCab.setCurrentLevel(context.sbDtoObj.getCurrentLevel());
                CheckBox chkBox = (CheckBox) view.findViewById(R.id.chkBox);
                onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                return true;
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onLongClick -->" + e);
            }
            // Returns false when the long press was not handled, leaving it unconsumed.
            return false;
        }
    }

    /**
     * Forwards delete, select all and deselect all to the activity and turns notifyAdapter into a
     * full rebind. The remaining callbacks do nothing for this list.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {

        @Override
        public void delete() {
            context.deleteFiles();
        }

        @Override
        public void doDeselectAll() {
            context.doDeselectAll();
        }

        @Override
        public void doSelectAll() {
            context.doSelectAll();
        }

        @Override
        public void notifyAdapter() {
            // Rebinding every row is when processCheckboxState applies the select-all and
            // deselect-all flags and the wsCab membership to each checkbox.
            notifyDataSetChanged();
        }

        @Override
        public void tempTeam() {

        }

        @Override
        public void doFavourite() {

        }

        @Override
        public void doUnFavourite() {

        }

        @Override
        public void doRestore() {

        }

        @Override
        public void rename() {

        }

        @Override
        public void reShare() {

        }

        @Override
        public void clearCab() {

        }

        @Override
        public void permanentDelete() {

        }

        @Override
        public void export() {

        }

        @Override
        public void forward() {

        }

        @Override
        public void add() {

        }

        @Override
        public void teamArchive() {

        }

        @Override
        public void teamDelete() {

        }

        @Override
        public void teamHide() {

        }

        @Override
        public void addReadOnlyParticipants() {

        }

        @Override
        public void extraData(ContentValues options) {

        }
    }
}
