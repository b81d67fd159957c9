/*
 * Backs the favourites list of SBFavouritesActivity: each row is a ContentValues record whose keys
 * (name, hash, content_type, share flags and others) drive the text, icons and overlays set in
 * onBindViewHolder. A plain row tap opens a preview or a folder, or shows an alert when the item
 * is marked unavailable. While wsCab reports selection mode, taps, long presses and checkbox
 * clicks all go through onItemSelectionChange or processData, which update wsCab's selected items
 * and its option set. WSCabListener is how wsCab calls back into the adapter and the activity.
 * updateAdapterData replaces the rows without notifying, so a refresh must come from the caller or
 * from notifyAdapter.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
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
import com.veldarix.mobile.uiactivity.smartbox.SBFavouritesActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemDetailsActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemsListActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.DataObjectHolder> {

    private static String TAG = "com.veldarix.mobile.adapters.smartbox.FavouritesAdapter";

    /**
     * Rows in display order; RecyclerView positions index straight into this list, so any change
     * to it must be followed by a notify call before positions are trusted again.
     */
    private ArrayList<ContentValues> mDataset = new ArrayList<ContentValues>();
    private SBFavouritesActivity activity = null;
    /**
     * Starting option set for wsCab, applied in the constructor; processData replaces it with
     * favourite/rename sets on the first selection change.
     */
    private int []iOptionsArray = { R.id.delete };

    /**
     * Built once in the constructor and shared by row taps, checkbox listeners and the
     * unavailable-item dialog, so all of them see one selection set.
     */
    private WSCab wsCab = null;
    private WSCabListener wsCabListener = new WSCabListener();

    public WSCab getWSCab() {
        return wsCab;
    }

    /**
     * Receives wsCab events; only notifyAdapter, doUnFavourite and rename do work here, and every
     * other callback is an empty body.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {
        @Override
        public void tempTeam() {
            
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
        public void notifyAdapter() {
            // Rebinding every row makes processCheckboxState re-read wsCab, so checkbox visibility
            // and checked state follow the current selection mode.
            notifyDataSetChanged();
        }

        @Override
        public void doFavourite() {
        }

        @Override
        public void doUnFavourite() {
            // Passes true, unlike the unavailable-item dialog, which passes false after putting
            // that single row into wsCab itself.
            activity.doUnFavourite(true);
        }

        @Override
        public void doSelectAll() {
            
        }

        @Override
        public void doDeselectAll() {
            
        }

        @Override
        public void clearCab() {
            
        }

        @Override
        public void delete() {
            
        }

        @Override
        public void permanentDelete() {

        }

        @Override
        public void doRestore() {
            
        }

        @Override
        public void rename() {
            activity.doRename();
        }

        @Override
        public void forward() {
            
        }

        @Override
        public void export() {
            
        }

        @Override
        public void add() {
            
        }

        @Override
        public void extraData(ContentValues eventsContentValues) {
            
        }

        @Override
        public void reShare() {
            
        }

        @Override
        public void addReadOnlyParticipants() {
            
        }
    }

    /**
     * Order matters: wsCab must exist before options and the listener are set on it. No rows are
     * loaded here; updateAdapterData has to be called before anything shows.
     */
    public FavouritesAdapter(SBFavouritesActivity activity) {
        this.activity = activity;
        wsCab = new WSCab(activity);
        wsCab.setOptions(iOptionsArray);
        wsCab.setWSCabEventsListener(wsCabListener);
    }

    /**
     * Clears first, then copies, so old rows never mix with new ones; a null list makes addAll
     * throw after the clear, leaving the adapter empty with the error logged. The raw list is
     * expected to hold ContentValues only.
     */
    public void updateAdapterData(ArrayList arraylist) {
        try{
            mDataset.clear();
            mDataset.addAll(arraylist);
        }catch(Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: "+ex);
        }
    }

    @Override
    public FavouritesAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        FavouritesAdapter.DataObjectHolder dataObjectHolder = null;
        try {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sb_listitem, parent, false);
            dataObjectHolder = new FavouritesAdapter.DataObjectHolder(view);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder -->" + ex);
        }
        return dataObjectHolder;
    }

    /**
     * Reads the row at position and fills the recycled holder; because holders are reused, each
     * branch sets visibility explicitly rather than relying on earlier state.
     */
    @Override
    public void onBindViewHolder(final FavouritesAdapter.DataObjectHolder holder, int position) {
        try {
            final ContentValues cvObj = mDataset.get(position);
            String fileName = cvObj.getAsString("name");
            holder.filename_tv.setText(fileName);
            holder.tvFileSize.setText(SBHelper.getInstance().getFileSize(cvObj.getAsString("bytes")));
            holder.itemdetails_iv.setVisibility(View.GONE);

            holder.tvItemDateModified.setVisibility(View.VISIBLE);
            // Shows the row's hash as a path, e.g. hash "Docs/plan.pdf" gives "Path :
            // HOME/Docs/plan.pdf", cut with an ellipsis at the end when too long.
            holder.tvItemDateModified.setText("Path : HOME/"+cvObj.getAsString("hash"));
            holder.tvItemDateModified.setEllipsize(TextUtils.TruncateAt.END);

            // content_type is compared ignoring case; a missing content_type throws here and the
            // catch leaves the rest of the row unbound.
            if (cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.GONE);

                int resId = SBHelper.getInstance().getGeneratedResourceId(cvObj.getAsString("content_type"));
                holder.imgItem.setBackgroundResource(resId);
            } else {
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.VISIBLE);
                holder.tvFileSize.setText(SBHelper.getInstance().getFileSize(cvObj.getAsString("bytes")));

                // Extension is the text after the last dot: "report.final.pdf" gives "pdf"; with
                // no dot lastIndexOf returns -1, so the whole name is passed on.
                String fileExt = (cvObj.getAsString("name")).substring((cvObj.getAsString("name")).lastIndexOf(".") + 1);

                int resId = SBHelper.getInstance().getGeneratedResourceId(fileExt);
                holder.imgItem.setBackgroundResource(resId);

                holder.tvItemDateModified.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.text_view_width));
            }

            displayOverlayIcons(holder, cvObj);

            // The listener captures this row's ContentValues, so it stays tied to the bound item
            // even after the holder is reused for another row.
            holder.itemdetails_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ContentValues> arraylist = new ArrayList<>();
                    // Copies the row so the intent carries its own ContentValues rather than the
                    // adapter's instance.
                    arraylist.add(new ContentValues(cvObj));

                    String level = cvObj.getAsString("hash");
                    String name = cvObj.getAsString("name");
                    Intent itemDetails = new Intent(activity, SBItemDetailsActivity.class);
                    itemDetails.putParcelableArrayListExtra("itemslist", arraylist);
                    // For a nested item the level is the hash's parent: "Docs/Sub/a.pdf" gives
                    // "Docs/Sub"; when hash equals name the item is at the top, so the activity's
                    // current level is used.
                    if(!level.equalsIgnoreCase(name)) {
                        itemDetails.putExtra("currentlevel", level.substring(0, level.lastIndexOf(File.separator)));
                    }else{
                        itemDetails.putExtra("currentlevel", activity.getCurrentLevel());
                    }
                    activity.startActivity(itemDetails);
                }
            });
            // Runs last, so in selection mode it can hide itemdetails_iv and set the checkbox
            // after the rest of the row is drawn.
            processCheckboxState(holder, position, cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.size() : 0;
    }

    /**
     * Caches the row's child views once per inflated view and registers itself for both tap and
     * long press on the whole row.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CheckBox chkBox;
        ImageView imgItem, imgShareOut, imgShareIn, itemdetails_iv, imgShareInShareOut,imgLock,imgSync;
        TextView filename_tv;
        ImageView imgFavourite;
        TextView tvItemDateModified, tvFileSize;
        ProgressBar uploadProgressbar;
        View view;
        LinearLayout  itemdetails_ll;

        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
                view = itemView;
                chkBox = (CheckBox) view.findViewById(R.id.chkBox);
                imgItem = (ImageView) view.findViewById(R.id.img_item);
                imgShareOut = (ImageView) view.findViewById(R.id.img_shareout);
                imgShareIn = (ImageView) view.findViewById(R.id.img_sharein);
                itemdetails_iv = view.findViewById(R.id.img_itemdetails);
                imgShareInShareOut = view.findViewById(R.id.img_sharein_and_shareout);
                imgLock = view.findViewById(R.id.img_lock);
                imgSync = view.findViewById(R.id.img_sync);
                filename_tv = (TextView) view.findViewById(R.id.tv_item);
                imgFavourite = (ImageView) view.findViewById(R.id.img_favourite);
                tvItemDateModified = view.findViewById(R.id.tv_datemodified);
                tvFileSize = view.findViewById(R.id.tv_filesize);
                uploadProgressbar = view.findViewById(R.id.uplaod_progressbar);
                itemdetails_ll = view.findViewById(R.id.itemdetails_ll);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG , "Exception in DataObjectHolder -->" + ex);
            }
        }

        /**
         * The position is read at tap time from getAdapterPosition, so it matches the current list
         * after inserts or removals.
         */
        @Override
        public void onClick(View v) {
            try {
                WSLog.writeInfoLog(TAG, "[onClick] :0: pos :: " + getAdapterPosition());
                ContentValues cvSelected = mDataset.get(getAdapterPosition());
                cvSelected.getAsString("owner");
                cvSelected.getAsString("name");
                // In selection mode a tap only toggles selection and never opens anything.
                if (wsCab.isCabEnabled()) {
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                    // Passes the checkbox's current state; onItemSelectionChange inverts it, so an
                    // unchecked row becomes selected.
                    onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                }else{
                    // A fav_file_Status of "0" opens the item; any other value leads to the
                    // not-available alert instead.
                    if(cvSelected.getAsString("fav_file_Status").equalsIgnoreCase("0")) {
                        if (!cvSelected.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                            showFavouritesFilesPreview(cvSelected);
                        } else {
                            OpenSmartBoxFolder(cvSelected);
                        }
                    }else{
                        ShowFileNotAvailableAlert(cvSelected);
                    }
                }
            }catch (Exception ex){
                WSLog.writeErrLog(TAG , "Exception in onClick -->" + ex);
            }
        }

        /**
         * Toggles the row the same way a selection-mode tap does. Returning true consumes the long
         * press so no tap follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            try {
                WSLog.writeInfoLog(TAG, "onLongClick ::::::::::: ");
                CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onLongClick -->" + e);
            }
            return true;
        }
    }

    /**
     * Share overlay is picked by the numeric "share" field, defaulting to 1 when missing or empty:
     * 1 shows none, 2 share-out, 3 share-in, 4 one combined icon. A non-numeric value throws and
     * skips the lock and sync icons.
     */
    public void displayOverlayIcons(FavouritesAdapter.DataObjectHolder holder, ContentValues cvSmartBox) {
        try {
            int iShareType = 1;
            String strshare = cvSmartBox.getAsString("share");
            if (strshare != null && !strshare.equals("")) {
                iShareType = Integer.parseInt(strshare);
            }
            String sharebyMe = cvSmartBox.getAsString("sharebyme");
            String sharetoMe = cvSmartBox.getAsString("sharetome");

            // Hiding all three first matters for recycled holders and also leaves every share icon
            // hidden for any value outside 1 to 4.
            holder.imgShareInShareOut.setVisibility(View.GONE);
            holder.imgShareOut.setVisibility(View.GONE);
            holder.imgShareIn.setVisibility(View.GONE);
            switch (iShareType) {
                case 1:
                    holder.imgShareInShareOut.setVisibility(View.GONE);
                    holder.imgShareOut.setVisibility(View.GONE);
                    holder.imgShareIn.setVisibility(View.GONE);
                    break;

                case 2:
                    // sharebyme "1" picks the shareout drawable, anything else the implicit
                    // variant; a null sharebyme throws into the catch.
                    holder.imgShareOut.setBackgroundResource(sharebyMe.equals("1") ? R.drawable.shareout : R.drawable.implicit_shareout);
                    holder.imgShareOut.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    holder.imgShareIn.setBackgroundResource(sharetoMe.equals("1") ? R.drawable.sharein : R.drawable.implicit_sharein);
                    holder.imgShareIn.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    // shared to and by both.
                    if (sharebyMe.equals("1")) {
                        // Four combinations, e.g. sharebyme "1" with sharetome "0" gives
                        // implicit_sharein_exp_shareout.
                        holder.imgShareInShareOut.setBackgroundResource(sharetoMe.equals("1") ? R.drawable.exp_sharein_exp_shareout : R.drawable.implicit_sharein_exp_shareout);
                    } else {
                        holder.imgShareInShareOut.setBackgroundResource(sharetoMe.equals("1") ? R.drawable.exp_sharein_implicit_shareout : R.drawable.implicit_sharein_implicit_shareout);
                    }
                    holder.imgShareInShareOut.setVisibility(View.VISIBLE);

                    break;
            }

            //lock
            holder.imgLock.setVisibility(cvSmartBox.getAsString("sblock").equals("1") ? View.VISIBLE : View.GONE);

            //sync
            holder.imgSync.setVisibility(cvSmartBox.getAsString("sync").equals("1") ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception displayOverlayIcons ------>" + e);
        }
    }

    /**
     * Sets the checkbox for the row: visible and checked exactly when wsCab already holds this row
     * in selection mode, otherwise unchecked and hidden so a reused holder never shows a stale
     * tick.
     */
    private void processCheckboxState(FavouritesAdapter.DataObjectHolder holder, final int iPosition, ContentValues cvSBItems) {
        try {
            View view = holder.view;
            final CheckBox chkBox = holder.chkBox;
            ImageView favIconId = holder.itemdetails_iv;
            if (wsCab.isCabEnabled()) {
                chkBox.setVisibility(View.VISIBLE);
                favIconId.setVisibility(View.GONE);
                view.setEnabled(true);
                // A CheckBox toggles itself before its click listener runs, so processData reads
                // the new state directly without inverting it.
                chkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, which stays correct only until
                        // the list changes and rows are rebound.
                        processData(chkBox, iPosition);
                    }
                });
                if (wsCab.isExist(cvSBItems)) {
                    chkBox.setChecked(true);
                } else {
                    chkBox.setChecked(false);
                }
            } else {
                chkBox.setChecked(false);
                chkBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder -->" + e);
        }
    }

    /**
     * Adds the row to wsCab when checked, removes it when not, then recomputes options from the
     * new count: two or more selected gives favourite only, zero or one gives favourite and
     * rename. Selecting a second row drops rename.
     */
    private void processData(CheckBox chkBox, int iSelectedPosition) {
        try {
            ContentValues cvItemContent = mDataset.get(iSelectedPosition);
            if (chkBox.isChecked()) {
                wsCab.setItem(cvItemContent);
            } else {
                wsCab.removeItem(cvItemContent);
            }
            int iSelectedItemsTotalCount = wsCab.getItems().size();
            if (iSelectedItemsTotalCount > 1) {
                iOptionsArray = new int[]{R.id.favourite};
            } else {
                iOptionsArray = new int[]{R.id.favourite, R.id.rename};
            }
            wsCab.setOptions(iOptionsArray);
            // Called on every change, including when the last item is removed, so the bar always
            // reflects the new count and options.
            wsCab.showCAB();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onItemSelectionChange -->" + ex);
        }
    }

    /**
     * Used for row taps and long presses, where the checkbox was not clicked itself: it flips the
     * box by hand, then lets processData read the flipped state.
     */
    private void onItemSelectionChange(CheckBox chkBox, int iPosition, boolean isChecked) {
        try {
            WSLog.writeInfoLog(TAG, "[onItemSelectionChange] : " + chkBox + " :: " + chkBox.isChecked() + " :: iPosition : " + iPosition);
            if (isChecked) {
                // setChecked does not fire the click listener set in processCheckboxState, so
                // processData runs only once per tap.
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
     * Downloads the favourite again and opens the preview screen at once, telling it through
     * ISDOWNLOAD_REQ_SENT that a request was sent.
     */
    private void showFavouritesFilesPreview(ContentValues cvSelected){
        try {
            String fileName;
            boolean isRequestGenerated = false;
            String hash = cvSelected.getAsString("hash");
            // fileName is the last path segment of hash, e.g. "Docs/plan.pdf" gives "plan.pdf"; a
            // hash without a separator is used whole.
            if (hash.contains(File.separator)) {
                fileName = hash.substring(hash.lastIndexOf(File.separator) + 1, hash.length());
            } else {
                fileName = hash;
            }

            //Local file name will be filename+fileid.extension
            String localFileName = APPMediator.getInstance().getFileNameWithoutExt(fileName)+
                    cvSelected.getAsString("customerfileid")+"."+
                    cvSelected.getAsString("hash").substring(cvSelected.getAsString("hash").lastIndexOf(".")+1);

            String owner = cvSelected.getAsString("owner");
            String lastModified = cvSelected.getAsString("last_modified");
            // Local copies live under the app-specific external path plus SB_UCC_FOLDER and
            // "Smartbox/Files/"; the same string builds both filePath and fileRealPath.
            String downloadFolderPath = APPMediator.getInstance().getAppSpecificExternalFilePath() +WebPageURLS.SB_UCC_FOLDER +"Smartbox/Files/";

            String filePath = downloadFolderPath + localFileName;
            File file = new File(filePath);
            // Deleting any existing copy first means the branch below normally runs, so each tap
            // sends a fresh download request.
            if(file.exists()){
                file.delete();
            }
            if (!file.exists()) {
                activity.getCurrentLevel();
                String strcurLevelDetail = "";
                // The download's level is the parent part of hash, or empty for an item at the
                // top.
                if(hash.contains(File.separator)){
                    strcurLevelDetail = hash.substring(0, hash.lastIndexOf(File.separator));
                }
                SBDto levelDetails = new SBDto();
                levelDetails.setCurrentLevel(strcurLevelDetail);
                levelDetails.setOwnerId(owner);
                levelDetails.setHash(cvSelected.getAsString("hash"));

                SBHandler.getInstance().sendDownloadRequest(cvSelected.getAsString("customerfileid"), levelDetails, fileName, lastModified, false, false, cvSelected);
                isRequestGenerated = true;

            }

            String fileRealPath = downloadFolderPath + localFileName;

            // Unlike showPreview, this preview is started with bIsStreams false.
            Intent filePreviewIntent = new Intent(activity, SBPreviewActivity.class);
            filePreviewIntent.putExtra("FILENAME", cvSelected.getAsString("name"));
            filePreviewIntent.putExtra("REFERENCE_FILENAME", localFileName);
            filePreviewIntent.putExtra("ISDOWNLOAD_REQ_SENT", isRequestGenerated);
            filePreviewIntent.putExtra("NOTIFYID", cvSelected.getAsString("last_modified"));
            filePreviewIntent.putExtra("FILE_REAL_PATH", fileRealPath);
            filePreviewIntent.putExtra("bIsStreams", false);
            activity.startActivity(filePreviewIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showFavouritesFilesPreview] Exception :: " + e);
        }
    }

    /**
     * Returns false both when the lookup throws and when there is no active network, so a failure
     * reads as offline.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = null;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }catch(Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in isNetworkAvailable :: "+ex);
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The path is plain concatenation, so strPath must already end with a separator; this preview
     * is started with bIsStreams true.
     */
    private void showPreview(String strPath, String strFileName, ContentValues cvSelected, boolean isRequestGenerated) {
        String strRealFilePath = new StringBuilder().append(strPath).append(strFileName).toString();
        String strActualName = cvSelected.getAsString("name");
        try {
            Intent filePreviewIntent = new Intent(activity, SBPreviewActivity.class);
            filePreviewIntent.putExtra("FILENAME", strActualName);
            filePreviewIntent.putExtra("REFERENCE_FILENAME", strFileName);
            filePreviewIntent.putExtra("ISDOWNLOAD_REQ_SENT", isRequestGenerated);
            filePreviewIntent.putExtra("NOTIFYID", cvSelected.getAsString("last_modified"));
            filePreviewIntent.putExtra("FILE_REAL_PATH", strRealFilePath);
            filePreviewIntent.putExtra("bIsStreams", true);
            activity.startActivity(filePreviewIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPreview] Exception :: " + e);
        }
    }

    /**
     * The remove button puts the row into wsCab's items before calling doUnFavourite(false);
     * cancel only closes the dialog and leaves the favourite in place.
     */
    private void ShowFileNotAvailableAlert(final ContentValues contentValues) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Alert")
                    .setMessage("" + "You no longer have access to the selected item." + "\n" + "it is either Moved/Unshared/Deleted")
                    .setPositiveButton(("" + "REMOVE FROM FAVORITES"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getWSCab().setItem(contentValues);
                            activity.doUnFavourite(false);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(("" + "CANCEL"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showFavouriteEditView :: " + ex);
        }
    }

    /**
     * Opens the folder in SBItemsListActivity marked as a favourite level and finishes this
     * activity, so it is removed from the back stack.
     */
    private void OpenSmartBoxFolder(ContentValues cvLevelInfo) {
        try {
            //Read only folder or Folders has Shared by me , Use hash for navigation
            boolean isReadOnly = cvLevelInfo.getAsString("sharetome").equals("1") ? true : false;
            Intent intent = new Intent(activity, SBItemsListActivity.class);
            intent.putExtra("isSmartBoxContent", false);
            intent.putExtra("isSearchReq", false);
            intent.putExtra("owner", cvLevelInfo.getAsString("owner"));
            // A folder shared to the user ("sharetome" equal to "1") navigates by name; any other
            // folder navigates by hash, which holds its full path.
            intent.putExtra("navigation_level", !isReadOnly ? cvLevelInfo.getAsString("hash") : cvLevelInfo.getAsString("name"));
            intent.putExtra("hash", cvLevelInfo.getAsString("hash"));
            intent.putExtra("level_info", cvLevelInfo);
            intent.putExtra("fileid",cvLevelInfo.getAsString("customerfileid"));
            intent.putExtra("isFavouriteLevel", true);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, " [showBroadCastImage] Exception in : " + ex);
        }
    }
}
