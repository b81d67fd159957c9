/*
 * Binds SmartBox file and folder rows to a RecyclerView for either a browsing fragment or the
 * trash bin activity, and drives multi-select through a WSCab contextual action bar. Rows are
 * ContentValues in mDataset, and onBindViewHolder picks a binding path by trash mode and the row's
 * upload flag. processCheckboxState then sets the selection visuals from what WSCab holds. Taps
 * open folders, the Communications or Trash Bin entries, previews or item details, while long
 * presses and checkbox taps add or remove items in WSCab, after which iOptionsArray is rebuilt and
 * pushed back to it. A shared java.util.Timer polls upload percentages for visible uploading rows
 * each second and cancels itself once a tick finds none.
 */
package com.veldarix.mobile.adapters.smartbox;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.CommunicationsActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemDetailsActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemsListActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBPreviewActivity;
import com.veldarix.mobile.uiactivity.smartbox.TrashBinActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Only one of context and trashContext is set, by whichever constructor ran. isTrash is assigned
 * from outside and decides which of the two the selection and binding code reads.
 */
public class SBAdapter extends RecyclerView.Adapter<SBAdapter.DataObjectHolder> {

    private static String TAG = SBAdapter.class.getName();
    /**
     * Public and mutated in place: updateAdapterData swaps its contents, and onBindViewHolder may
     * write upload=0 into an entry during search, so anyone else holding these ContentValues sees
     * that change.
     */
    public ArrayList<ContentValues> mDataset = new ArrayList<>();
    /**
     * Set only by the fragment constructor, so it is null when the adapter serves the trash bin.
     */
    private SBFragment context;
    /**
     * Set only by the trash constructor. It is read by enableCheckBox, doSelectAllProcess and the
     * restore, permanent delete and select callbacks when isTrash is true.
     */
    public TrashBinActivity trashContext;
    private WSCab wsCab = null;
    private WSCabListener wsCabListener = new WSCabListener();
    /**
     * Current CAB option ids. The show* helpers, processData and processDataOnSelectAll replace
     * this array and pass it to wsCab.setOptions, so after the first selection change it no longer
     * holds the initial delete and rename pair.
     */
    private int[] iOptionsArray = new int[]{R.id.delete, R.id.rename};

    /**
     * Single polling timer. A non-null value means one is scheduled, and
     * startTimerForAttachmentProgress uses that to avoid starting a second.
     */
    private Timer progressTimer = null;
    /**
     * Neither constructor sets this. The trash host must set it before binding so that rows go to
     * showTrashServerFiles and the selection logic uses trashContext.
     */
    public boolean isTrash = false;

    HashMap<String, ContentValues> hashMapLevelInfo = new HashMap<String, ContentValues>();

    /**
     * Fragment-hosted adapter: builds the WSCab on the fragment's activity with the default delete
     * and rename options. Any exception is only logged, which can leave wsCab null.
     */
    public SBAdapter(SBFragment context) {
        try {
            this.context = context;
            wsCab = new WSCab(context.getActivity());
            wsCab.setOptions(iOptionsArray);
            wsCab.setWSCabEventsListener(wsCabListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in SBAdapter -->" + e);
        }
    }

    /**
     * Trash-hosted variant of the constructor above; context stays null here.
     */
    public SBAdapter(TrashBinActivity context) {
        try {
            this.trashContext = context;
            wsCab = new WSCab(context);
            wsCab.setOptions(iOptionsArray);
            wsCab.setWSCabEventsListener(wsCabListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in SBAdapter -->" + e);
        }
    }

    public WSCab getWSCab() {
        return wsCab;
    }


    /**
     * Copies the given rows into the existing list, so the adapter keeps one list object. It does
     * not notify the RecyclerView, so the caller must trigger a refresh for the change to show.
     */
    public void updateAdapterData(ArrayList mDataset) {
        try {
            this.mDataset.clear();
            this.mDataset.addAll(mDataset);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in updateAdapterData :: " + e);
        }
    }

    /**
     * Inflates one sb_listitem row without attaching it, because RecyclerView attaches it itself.
     * On an exception, null is returned to the RecyclerView.
     */
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataObjectHolder dataObjectHolder = null;
        try {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sb_listitem, parent, false);

            // create ViewHolder
            dataObjectHolder = new DataObjectHolder(itemLayoutView);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder -->" + e);
        }
        return dataObjectHolder;
    }

    /**
     * Routes a row to one of three binders. Every binder reads the row again from mDataset by
     * position.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int iPosition) {
        try {
            final ContentValues cvObj = mDataset.get(iPosition);
            // In search mode every bound row is forced to upload=0, so search results take the
            // server-file path. The write goes into the shared ContentValues.
            if(context!=null && context.sbDtoObj.isSearchReq()){
                cvObj.put("upload",0);
            }
            // Trash rows skip the upload check entirely.
            if (isTrash){
                showTrashServerFiles(holder,iPosition);
            } else {
                String strUpload = cvObj.getAsString("upload");
                // Rows without an upload key are left unbound, so a recycled holder keeps whatever
                // the previous row showed.
                if (strUpload == null) {
                    return;
                }
                // Only 0 (server item) and 1 (in-progress upload) are handled; any other value
                // also leaves the holder as it was.
                switch (cvObj.getAsInteger("upload")) {
                    case 0:
                        showServerFiles(holder, iPosition);
                        break;
                    case 1:
                        showUploadingFiles(holder, iPosition);
                        break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder -->" + e);
        }
    }


    /**
     * Binds a trash row. Share, favourite, details and progress views are hidden, the icon comes
     * from the content type for folders or the name's extension for files, and
     * processCheckboxState finishes the selection state.
     */
    private void showTrashServerFiles(DataObjectHolder holder, int iPosition) {
        try{
            ContentValues cvObj = mDataset.get(iPosition);
            holder.uploadProgressbar.setVisibility(View.GONE);
            holder.imgShareInShareOut.setVisibility(View.GONE);
            holder.imgShareOut.setVisibility(View.GONE);
            holder.imgShareIn.setVisibility(View.GONE);
            holder.itemdetails_iv.setVisibility(View.GONE);
            holder.imgFavourite.setVisibility(View.GONE);
            String cvContentType = null;
            int iImageResourceId = 0;

            String strItemName = cvObj.getAsString("name");
            holder.filename_tv.setText(strItemName);
            // content_type must be present. A missing value throws, and the catch leaves the row
            // partly bound.
            if (cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tv_createfolder.setVisibility(View.GONE);
                holder.tvFileSize.setVisibility(View.GONE);

                cvContentType = cvObj.getAsString("content_type");
                iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(cvContentType);
                holder.imgItem.setBackgroundResource(iImageResourceId);
            }else{
                holder.itemdetails_ll.setVisibility(View.VISIBLE);
                holder.tvFileSize.setVisibility(View.VISIBLE);
                String strItemSize = cvObj.getAsString("bytes");

                holder.tvFileSize.setText(SBHelper.getInstance().getFileSize(strItemSize));

                // The extension is the text after the last dot. For a name with no dot,
                // lastIndexOf gives -1, so the whole name is used; for example "README" is looked
                // up as "README".
                String strItemExtension = strItemName.substring(strItemName.lastIndexOf(".") + 1);
                iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(strItemExtension);
                holder.imgItem.setBackgroundResource(iImageResourceId);
            }


            holder.tvItemDateModified.setVisibility(View.VISIBLE);
            String strModifiedTime = DateUtils.getInstance().getSBFormattedDateTime(cvObj.getAsString("last_modified"));
            holder.tvItemDateModified.setText(strModifiedTime);

            processCheckboxState(holder, iPosition, cvObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [showTrashServerFiles] :: "+e);
        }
    }

    /**
     * Binds a normal browsing row. At the root level the first and last rows are fixed entries
     * drawn only with a name-based icon. Other rows show size or folder details, modified time,
     * share and favourite overlays, and an item-details button.
     */
    private void showServerFiles(DataObjectHolder holder, int iPosition) {
        try {
            final ContentValues cvObj = mDataset.get(iPosition);
            holder.uploadProgressbar.setVisibility(View.GONE);
            holder.imgShareInShareOut.setVisibility(View.GONE);
            holder.imgShareOut.setVisibility(View.GONE);
            holder.imgShareIn.setVisibility(View.GONE);
            String cvContentType = null;
            int iImageResourceId = 0;
            String strItemName = cvObj.getAsString("name");
            holder.filename_tv.setText(strItemName);
            // Root is the empty level string. With six rows at the root, positions 0 and 5 take
            // this branch, which hides the details, favourite and sync views.
            if(context.getCurrentLevel().equalsIgnoreCase("") && (iPosition ==0 || iPosition == mDataset.size()-1)){
                holder.itemdetails_iv.setVisibility(View.GONE);
                holder.itemdetails_ll.setVisibility(View.GONE);
                holder.tv_createfolder.setVisibility(View.GONE);
                holder.imgFavourite.setVisibility(View.GONE);
                holder.imgSync.setVisibility(View.GONE);
                // A fixed entry's icon is looked up by its display name rather than by content
                // type.
                iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(cvObj.getAsString("name"));
                holder.imgItem.setBackgroundResource(iImageResourceId);
            }else{
                if (cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                    if(!context.sbDtoObj.isSearchReq()) {
                        // Outside search, folders need a createfolder key. getAsInteger returns
                        // null when it is absent, and unboxing that null throws, ending the bind
                        // in the catch.
                        if (cvObj.getAsInteger("createfolder") == 1 && !context.sbDtoObj.isSearchReq()) {
                            holder.itemdetails_ll.setVisibility(View.GONE);
                            holder.tv_createfolder.setVisibility(View.VISIBLE);
                        } else {
                            holder.itemdetails_ll.setVisibility(View.VISIBLE);
                            holder.tv_createfolder.setVisibility(View.GONE);
                        }
                    }else{
                        holder.itemdetails_ll.setVisibility(View.VISIBLE);
                        holder.tv_createfolder.setVisibility(View.GONE);
                    }
                    // Folders never show a size, even when a bytes value is present.
                    holder.tvFileSize.setVisibility(View.GONE);
                    if(cvObj.getAsString("sync")=="1"){
                        holder.imgSync.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.itemdetails_ll.setVisibility(View.VISIBLE);
                    holder.tvFileSize.setVisibility(View.VISIBLE);
                    String strItemSize = cvObj.getAsString("bytes");
                    // bytes is passed as a string and formatted by SBHelper.getFileSize.
                    holder.tvFileSize.setText(SBHelper.getInstance().getFileSize(strItemSize));
                    if(cvObj.getAsString("sync")=="1"){
                        holder.imgSync.setVisibility(View.VISIBLE);
                    }
                }
                holder.tvItemDateModified.setVisibility(View.VISIBLE);
                String strModifiedTime = DateUtils.getInstance().getSBFormattedDateTime(cvObj.getAsString("last_modified"));
                holder.tvItemDateModified.setText(strModifiedTime);
                // In search mode, files get their icon from the extension after the last dot in
                // the name. Outside search, every row, folders included, gets its icon from
                // content_type.
                if(context.sbDtoObj.isSearchReq()){
                    if(cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")){
                        cvContentType = cvObj.getAsString("content_type");
                        iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(cvContentType);
                    }else{
                        String strItemExtension = cvObj.getAsString("name").substring(cvObj.getAsString("name").lastIndexOf(".") + 1);
                        iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(strItemExtension);
                    }
                }else{
                    cvContentType = cvObj.getAsString("content_type");
                    iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(cvContentType);
                }
                holder.imgItem.setBackgroundResource(iImageResourceId);
                //show overlay icons over shared items
                if (cvObj.getAsInteger("favourite") == 1){
                    holder.imgFavourite.setVisibility(View.VISIBLE);
                    holder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                else {
                    holder.imgFavourite.setVisibility(View.GONE);
                }
                // displayOverlayIcons sets the lock and sync icons from the string values, so its
                // result decides the final sync visibility for these rows.
                displayOverlayIcons(holder, cvObj);
                // Opens SBItemDetailsActivity with a one-item copy of this row and the level the
                // item lives in.
                holder.itemdetails_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ContentValues> arrayList = new ArrayList<>();
                        arrayList.add(new ContentValues(cvObj));
                        String itemHash = cvObj.getAsString("hash");
                        String itemName = cvObj.getAsString("name");
                        Intent itemDetailsIntent = new Intent(context.getActivity(), SBItemDetailsActivity.class);
                        itemDetailsIntent.putParcelableArrayListExtra("itemslist", arrayList);
                        // When the hash differs from the name, it is treated as a path and its
                        // parent becomes the level; for example, hash "Docs/Work/a.txt" gives
                        // "Docs/Work". A hash equal to the name means the item sits at the current
                        // level.
                        if(!itemHash.equalsIgnoreCase(itemName)) {
                            String strlevel = itemHash.substring(0, itemHash.lastIndexOf(File.separator));
                            itemDetailsIntent.putExtra("currentlevel", strlevel);
                        }
                        else{
                            itemDetailsIntent.putExtra("currentlevel",context.getCurrentLevel());
                        }
                        context.getActivity().startActivity(itemDetailsIntent);
                    }
                });
            }
            // Runs for every non-trash row, fixed root entries included, so it also decides
            // whether those rows get a checkbox.
            processCheckboxState(holder, iPosition, cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showServerFiles :: " + e);
        }
    }

    /**
     * Binds a row that is uploading or has just finished. The progress bar is shown, the checkbox
     * and details views are hidden, and the row's msg JSON decides whether to start the polling
     * timer and seed the bar with the current percentage.
     */
    private void showUploadingFiles(DataObjectHolder holder, int iPosition){
        try{
            ContentValues cvObj = mDataset.get(iPosition);

            String strItemName = cvObj.getAsString("name");
            holder.filename_tv.setText(strItemName);

            int iImageResourceId = SBHelper.getInstance().getGeneratedResourceId(cvObj.getAsString("content_type"));
            holder.imgItem.setBackgroundResource(iImageResourceId);

            //show upload_progressbar
            holder.uploadProgressbar.setVisibility(View.VISIBLE);

            //Hide Checkbox & other icon on selection
            holder.chkBox.setVisibility(View.GONE);
            holder.itemdetails_iv.setVisibility(View.GONE);
            holder.itemdetails_ll.setVisibility(View.GONE);
            holder.tv_createfolder.setVisibility(View.GONE);

            String strMsg = cvObj.getAsString("msg");
            // msg must be valid JSON with an smsgid string. Otherwise JSONObject or getString
            // throws, and the row keeps only its name, icon and progress bar.
            JSONObject msgObj = new JSONObject(strMsg);
            boolean bIsCompletedCPType = msgObj.has("completed") ? msgObj.getBoolean("completed") : false;

            boolean bIsUpload = msgObj.has("upload") ? msgObj.getBoolean("upload") : false;
            boolean isExpCancelUpload = msgObj.has("error") ? msgObj.getBoolean("error") : false;

            //if true it is server file
            String strMsgId = msgObj.getString("smsgid");
            // A non-empty smsgid marks a row the server already knows, so it is treated as not
            // uploading even when upload is true.
            if (bIsUpload && !strMsgId.isEmpty()) {
                bIsUpload = false;
            }

            // The timer starts for any row that is neither completed nor in error, even when
            // bIsUpload is false. onProgressTimerCallBack then cancels it if no visible row is
            // actually uploading.
            if (!bIsCompletedCPType && !isExpCancelUpload) {
                startTimerForAttachmentProgress();
                /*
                 * Process attachment progress
                 * Get cid
                 * If this is still in progress then
                 * use cid to retrieve upload percentage
                 * and update progress percent to the progressbar
                 * */
                if (bIsUpload) {
                    String strClientId = msgObj.getString("cid");
                    // Only client ids that MediaUploadHandler still tracks get a percentage.
                    // Otherwise a recycled bar keeps its previous progress value.
                    if (!strClientId.isEmpty() && MediaUploadHandler.getInstance().isExist(strClientId)) {
                        int iUploadPercentage = MediaUploadHandler.getInstance().getUploadPercentage(strClientId);
                        holder.uploadProgressbar.setVisibility(View.VISIBLE);
                        holder.uploadProgressbar.setProgress(iUploadPercentage);
                    }
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showUploadingFiles :: "+e);
        }
    }

    @Override
    public int getItemCount() {
        // mDataset is initialized when the adapter is created, so the null branch only matters if
        // the public field is reassigned.
        return (mDataset != null) ? mDataset.size() : 0;
    }

    /**
     * Sets checkbox visibility, listener and checked state for a bound row. In selection mode the
     * checkbox replaces the details button; outside it, the trash hides both and browsing shows
     * the details button.
     */
    private void processCheckboxState(DataObjectHolder holder, final int iPosition, ContentValues cvObj) {
        try {
            final CheckBox chkBox = holder.chkBox;
            ImageView itemdetails_iv = holder.itemdetails_iv;
            // Communications and Trash Bin entries on the root level cannot be selected
            if (!isTrash && context.sbDtoObj.getCurrentLevel().equalsIgnoreCase("")
                    && (cvObj.getAsString("name").equalsIgnoreCase("Communications")
                    || cvObj.getAsString("name").equalsIgnoreCase("Trash Bin") && iPosition == mDataset.size() - 1)) {
                // Reached for a root Communications row at any position, or a Trash Bin row only
                // at the last position, because && binds tighter than || in the test above.
                chkBox.setVisibility(View.GONE);
                itemdetails_iv.setVisibility(View.GONE);
                return;
            }
            if (wsCab.isCabEnabled()) {
                chkBox.setVisibility(View.VISIBLE);
                itemdetails_iv.setVisibility(View.GONE);
                if (!isTrash) {
                    chkBox.setEnabled(true);
                    holder.view.setEnabled(true);

                    // A fresh listener is set on every bind, so the captured iPosition matches the
                    // row now in this holder.
                    chkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processData(chkBox, iPosition);
                        }
                    });

                    // doSelectAllProcess fills WSCab with every row and clears the select-all
                    // flag, so this runs once, on the first row bound after select-all.
                    if(context.sbDtoObj.isSelectAll()) {
                        doSelectAllProcess(chkBox,iPosition);
                    }
                    if(context.sbDtoObj.isDeselectAll())
                    {
                        chkBox.setChecked(false);
                    }
                    // The WSCab membership test runs last and overrides the select-all and
                    // deselect-all settings above, so the checkbox ends up matching whether WSCab
                    // holds this row.
                    if (wsCab.isExist(cvObj)) {
                        chkBox.setChecked(true);
                    } else {
                        chkBox.setChecked(false);
                    }
                } else {
                    // Trash rows go through enableCheckBox, which reads its flags from
                    // trashContext instead of context.
                    enableCheckBox(holder, iPosition, cvObj);
                }
            } else if (isTrash) {
                chkBox.setChecked(false);
                chkBox.setVisibility(View.GONE);
                itemdetails_iv.setVisibility(View.GONE);
            } else {
                chkBox.setChecked(false);
                chkBox.setVisibility(View.GONE);
                itemdetails_iv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processCheckboxState -->" + e);
        }
    }


    //********** Inner View Holder Class *********
    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
            , View.OnLongClickListener {

        /**
         * Root view of the row. It is enabled alongside the checkbox in selection mode and
         * receives the row's tap and long press.
         */
        View view;
        CheckBox chkBox;
        ImageView imgItem;
        ImageView imgShareOut;
        ImageView imgShareIn;
        ImageView itemdetails_iv;
        ImageView imgShareInShareOut;
        ImageView imgLock;
        ImageView imgSync;
        TextView filename_tv;
        ImageView imgFavourite;
        TextView tvItemDateModified, tvFileSize;
        ProgressBar uploadProgressbar;
        LinearLayout itemdetails_ll;
        TextView tv_createfolder;

        /**
         * Looks up each child view once and registers the holder itself as the row's click and
         * long-click listener, so both handlers use getAdapterPosition() for the row currently
         * shown.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            try {
                this.view = itemView;
                chkBox = (CheckBox) itemView.findViewById(R.id.chkBox);
                imgItem = (ImageView) itemView.findViewById(R.id.img_item);
                imgShareOut = (ImageView) itemView.findViewById(R.id.img_shareout);
                imgShareIn = (ImageView) itemView.findViewById(R.id.img_sharein);
                itemdetails_iv = (ImageView) itemView.findViewById(R.id.img_itemdetails);
                imgShareInShareOut = (ImageView) itemView.findViewById(R.id.img_sharein_and_shareout);
                imgLock = (ImageView) itemView.findViewById(R.id.img_lock);
                imgSync = (ImageView) itemView.findViewById(R.id.img_sync);
                filename_tv = (TextView) itemView.findViewById(R.id.tv_item);
                imgFavourite = (ImageView) itemView.findViewById(R.id.img_favourite);
                tvItemDateModified = (TextView) itemView.findViewById(R.id.tv_datemodified);
                tvFileSize = (TextView) itemView.findViewById(R.id.tv_filesize);
                uploadProgressbar = (ProgressBar) itemView.findViewById(R.id.uplaod_progressbar);
                itemdetails_ll = (LinearLayout) itemView.findViewById(R.id.itemdetails_ll);
                tv_createfolder = (TextView) itemView.findViewById(R.id.tv_createfolder);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in DataObjectHolder -->" + e);
            }
        }

        /**
         * Handles a tap on a row. Uploading rows ignore taps, and in selection mode the tap
         * toggles the row. Otherwise the tap opens Communications, the Trash Bin, a folder or a
         * file preview.
         */
        @Override
        public void onClick(View v) {
            try {
                WSLog.writeInfoLog(TAG, "[onClick] :0: pos :: " + getAdapterPosition() + " :: currLevel :: " + context.getCurrentLevel());

                if (context == null) {
                    return;
                }

                ContentValues cvLevelObj = mDataset.get(getAdapterPosition());
                String strownerid = cvLevelObj.getAsString("owner");
                String strItemName = cvLevelObj.getAsString("name");

                // upload must be present: getAsInteger returns null otherwise, unboxing throws,
                // and the catch drops the tap.
                if (cvLevelObj.getAsInteger("upload") == 1) {
                    return;
                }

                // The checkbox is found inside the tapped row and flipped relative to its current
                // state, so a row tap selects or deselects the same way a checkbox tap does.
                if (wsCab.isCabEnabled()) {
                    CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);
                    onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                }
                else{
                    WSLog.writeInfoLog(TAG, "onClick :::::::::: "+context.sbDtoObj.isSBContentReq());
                    // Fixed entries are recognized by both name and position: Communications must
                    // be row 0 and Trash Bin the last row. A folder with one of these names
                    // anywhere else opens normally.
                    if (strItemName.equalsIgnoreCase("Communications") && getAdapterPosition()==0) {
                        Intent commActivityIntent = new Intent(context.getActivity(), CommunicationsActivity.class);
                        context.getActivity().startActivity(commActivityIntent);
                    } else if(strItemName.equalsIgnoreCase("Trash Bin") && getAdapterPosition()==mDataset.size()-1){
                        Intent commActivityIntent = new Intent(context.getActivity(), TrashBinActivity.class);
                        // The hosting activity receives the trash bin's result in onActivityResult
                        // under request code 116.
                        context.getActivity().startActivityForResult(commActivityIntent,116);
                    }else {

                        if (cvLevelObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {

                            // The favourites view, and rows without parentpath, skip the sublevel
                            // notification and fall through to in-place navigation below.
                            if(context.sbDtoObj.isFavContentReq() || (cvLevelObj.getAsString("parentpath")==null)){

                            }else {
                                // A first parentpath segment of "Search Result" marks a row that
                                // came from search even when the DTO's search flag is off.
                                String[] strnavigations = cvLevelObj.getAsString("parentpath").split("/");
                                boolean bIsSearchReq = context.sbDtoObj.isSearchReq() || strnavigations[0].equalsIgnoreCase("Search Result");
                                // The test reduces to one of two cases: the host activity is
                                // SBItemsListActivity, or the DTO asks for SB content.
                                if (bIsSearchReq && context.getActivity() instanceof SBItemsListActivity
                                        || context.sbDtoObj.isSBContentReq()
                                        || context.getActivity() instanceof SBItemsListActivity) {

                                    // The sublevel path is built by plain concatenation: level
                                    // "Docs" and name "Work" give "Docs/Work", and an empty level
                                    // gives "/Work".
                                    String strSublevel = context.getCurrentLevel() + "/" + cvLevelObj.getAsString("name");
                                    ArrayList<HashMap<String, Object>> alParam = new ArrayList<HashMap<String, Object>>();
                                    HashMap<String, Object> htParam = new HashMap<String, Object>();
                                    htParam.put("navigation_level", strSublevel);
                                    htParam.put("hash", cvLevelObj.getAsString("hash"));
                                    htParam.put("owner", strownerid);
                                    htParam.put("level_info", cvLevelObj);
                                    alParam.add(htParam);

                                    // Navigation is handed to whatever listens for
                                    // notification_sb_sublevel_update, and the return skips the
                                    // local navigation below.
                                    WSNotification.getInstance().sendNotification("notification_sb_sublevel_update", "Browsing the SubLevel.", alParam);
                                    return;
                                }
                            }

                            // Outside the root, the new level joins the current one with "/". At
                            // the root no slash is added, so "" and "Docs" give "Docs", while
                            // "Docs" and "Work" give "Docs/Work".
                            String strLevel;
                            if (context.getCurrentLevel().equalsIgnoreCase("")) {
                                strLevel = cvLevelObj.getAsString("name");
                            } else {
                                strLevel = context.getCurrentLevel() + "/" + cvLevelObj.getAsString("name");
                            }

                            String strItemHash = cvLevelObj.getAsString("hash");
                            // accesstype is parsed from a string. A missing or non-numeric value
                            // throws, and the catch drops the tap before any navigation state
                            // changes.
                            int iAccessType = Integer.parseInt(cvLevelObj.getAsString("accesstype"));
                            // Rows without a share key default to SmartBoxConstants.SHARE_NONE.
                            int iShareType = cvLevelObj.containsKey("share")?cvLevelObj.getAsInteger("share"):SmartBoxConstants.SHARE_NONE;
                            // Leaving the root adds "Home" to navigationItemList before
                            // updateNavigationBar is called with the folder name.
                            if (context.getCurrentLevel().equalsIgnoreCase("")) {
                                context.navigationItemList.add("Home");
                            }
                            // The level and DTO are updated before the navigation bar, the status
                            // notification and updateSublevelData, so each of those runs with the
                            // new level already set.
                            context.setCurrentLevelDetails(strLevel, cvLevelObj);
                            context.setDtoDetails(strLevel, strItemHash, strownerid, cvLevelObj,iShareType,true,iAccessType);
                            WSLog.writeInfoLog(TAG, "update navigation bar :::::: "+strItemName);
                            context.updateNavigationBar(strItemName);
                            WSLog.writeErrLog(TAG, "In [OnClick] :: after updateNavigationBar Before sending status notification:: ");
                            // The status notification carries "false" when the host is
                            // SBItemsListActivity and "true" otherwise.
                            if(context != null  && context.getActivity() != null && context.getActivity() instanceof SBItemsListActivity){
                                WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                            }else {
                                WSNotification.getInstance().sendNotification("notification_sb_status_update", "true");
                            }
                            context.updateSublevelData();
                        } else {
                            // Any non-folder row opens a preview, which also requests a fresh
                            // download.
                            showPreview(cvLevelObj);
                        }
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick -->" + e);
            }
        }

        /**
         * Starts or extends a selection. Outside the trash, the fixed root rows and uploading rows
         * return false, so the press is reported as unhandled; in the trash, every row can be
         * selected.
         */
        @Override
        public boolean onLongClick(View v) {
            try {
                /**
                 * cab code
                 */
                if(!isTrash) {
                    WSLog.writeInfoLog(TAG, "onLongClick ::::::::::: currentLevel :: " + context.getCurrentLevel());

                    if (context.getCurrentLevel().equalsIgnoreCase("") && (getAdapterPosition() == 0 || getAdapterPosition() == mDataset.size() - 1)) {
                        return false;
                    } else {
                        // WSCab is given the level the selection belongs to before the item is
                        // added.
                        wsCab.setCurrentLevel(context.getCurrentLevel());
                    }

                    ContentValues cvObj = mDataset.get(getAdapterPosition());
                    if (cvObj.getAsInteger("upload") == 1) {
                        return false;
                    }
                }else{
                    WSLog.writeInfoLog(TAG, " isTrash True :: ");
                }
                // The checkbox is looked up in the pressed row and toggled through
                // onItemSelectionChange, the same path a row tap takes in selection mode.
                CheckBox chkBox = (CheckBox) v.findViewById(R.id.chkBox);

                onItemSelectionChange(chkBox, getAdapterPosition(), chkBox.isChecked());
                return true; // handled: the finger's lift clicks no more (a click would undo the selection)
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onLongClick -->" + e);
            }
            return false;
        }
    }

    /**
     * Trash-mode counterpart of the selection branch in processCheckboxState. It uses the same
     * listener and order of checks, but reads the select-all and deselect-all flags from
     * trashContext, and the final checked state again follows WSCab membership.
     */
    public void enableCheckBox(DataObjectHolder holder, int iPosition,ContentValues cvObj){
        try{
            final CheckBox chkBox = holder.chkBox;
            chkBox.setEnabled(true);
            holder.view.setEnabled(true);

            chkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processData(chkBox, iPosition);
                }
            });

            if(trashContext.sbDtoObj.isSelectAll()) {
                doSelectAllProcess(chkBox,iPosition);
            }
            if(trashContext.sbDtoObj.isDeselectAll())
            {
                chkBox.setChecked(false);
            }
            if (wsCab.isExist(cvObj)) {
                chkBox.setChecked(true);
            } else {
                chkBox.setChecked(false);
            }
            }catch (Exception e){
            WSLog.writeInfoLog(TAG,"Exception in [enableCheckBox] :: "+e);
        }
    }
    /**
     * Replaces the WSCab selection with all rows, refreshes the CAB for the new count, and clears
     * the host's select-all flag so later binds do not repeat the work. At the browsing root, rows
     * without a hash key are left out.
     */
    public void doSelectAllProcess(CheckBox chkBox,int iPosition){
        try{
            WSLog.writeInfoLog(TAG, "In [doSelectAllProcess] :: ");
            // Clearing first makes the selection exactly the rows added below.
            wsCab.getItems().clear();
            // Because the box is checked just above, the isChecked tests below always pass.
            chkBox.setChecked(true);
            if (!isTrash)
            {
                if(context.sbDtoObj.getCurrentLevel().equalsIgnoreCase("")) {
                    if (chkBox.isChecked()) {
                        for (ContentValues cvObj : mDataset) {
                            // At the root, only rows that carry a hash are added to the selection.
                            if (!cvObj.containsKey("hash")) {
                                continue;
                            }
                            wsCab.setItem(cvObj);
                        }
                        processDataOnSelectAll(chkBox, iPosition);
                        context.sbDtoObj.setSelectAll(false);

                    }
                }else {
                    if (chkBox.isChecked()) {
                            for (ContentValues cvObj : mDataset) {
                                wsCab.setItem(cvObj);
                            }
                            processDataOnSelectAll(chkBox, iPosition);
                            context.sbDtoObj.setSelectAll(false);
                    }
                }
            }else{
                if (chkBox.isChecked()) {
                    for (ContentValues cvObj : mDataset) {
                        wsCab.setItem(cvObj);
                    }
                    processDataOnSelectAll(chkBox, iPosition);
                    trashContext.sbDtoObj.setSelectAll(false);
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"EXception in [doSelectAllProcess] :: "+e);
        }
    }
    /**
     * Flips the checkbox to the opposite of bIsChecked, then lets processData add or remove the
     * row by the new state. For example, a row passed false becomes checked and is added to WSCab.
     */
    private void onItemSelectionChange(CheckBox chkBox, int iPosition, boolean bIsChecked) {
        try {
            WSLog.writeInfoLog(TAG, "[onItemSelectionChange] : chkBox.isChecked() : " + chkBox.isChecked() + " :: iPosition : " + iPosition);
            if (bIsChecked) {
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
     * Rebuilds the options for the whole selection and shows the CAB with a count. At the browsing
     * root the count is size minus 2, leaving out the first and last rows, so 8 rows give 6. The
     * trash uses a fixed option set and the full size.
     */
    private void processDataOnSelectAll(CheckBox chkBox, int iPosition){
        try{
            ContentValues cvObj = mDataset.get(iPosition);
            if(!isTrash) {
                showOptionsForMultiSelect();
                wsCab.setOptions(iOptionsArray);
                if(context.getCurrentLevel().equalsIgnoreCase("")){
                    wsCab.showCABSelectAll(mDataset.size()-2);
                }else{
                    wsCab.showCABSelectAll(mDataset.size());
                }
            }else{
                iOptionsArray = new int[]{R.id.permanent_delete,R.id.restore,R.id.select_all,R.id.deselect_all};
                wsCab.setOptions(iOptionsArray);
                wsCab.showCABSelectAll(mDataset.size());
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [processDataSelectAll] :: "+e);
        }
    }
    /**
     * Derives options for a multi-item selection. Delete is offered only when no selected item is
     * shared to the user or owned by someone else with accesstype "1", and favourite appears when
     * any item has favourite == 1. Select all and deselect all are in every resulting set.
     */
    private void showOptionsForMultiSelect(){
        try{
            ArrayList<ContentValues> currentWSCabItems = wsCab.getItems();

            boolean isServerFile = true;
            boolean isFavourite = false;

            for (ContentValues cvObj : currentWSCabItems) {
                // Each item needs sharetome, accesstype and favourite. A missing value throws
                // before the assignment below, which leaves iOptionsArray as it was before the
                // call.
                if(cvObj.getAsString("sharetome").equalsIgnoreCase("1")
                        || (!isOwner(cvObj.getAsString("ownerWSName"))
                        && cvObj.getAsString("accesstype").equalsIgnoreCase("1"))){
                    isServerFile = false;
                }
                if(cvObj.getAsInteger("favourite") == 1)
                    isFavourite = true;
            }

            if (isServerFile) {
                if(isFavourite){
                    iOptionsArray = new int[]{R.id.delete,R.id.favourite,R.id.select_all,R.id.deselect_all};
                }else{
                    iOptionsArray = new int[]{R.id.delete,R.id.select_all,R.id.deselect_all};
                }
            }
            else {
                if(isFavourite){
                    iOptionsArray = new int[]{R.id.favourite,R.id.select_all,R.id.deselect_all};
                }else{
                    iOptionsArray = new int[]{R.id.select_all,R.id.deselect_all};
                }
            }
        }catch (Exception e){
            WSLog.writeInfoLog(TAG,"Exception in [showOptionsForMultiSelect] :: "+e);
        }
    }
    /**
     * Builds the options for one selected item, in display order. Delete and rename are left out
     * only for items shared to the user or owned by someone else with accesstype "1". Then come a
     * favourite toggle, export for non-folders, select all and deselect all. An own, unfavourited
     * file gets six ids.
     */
    private void showOptionsForSingleSelect(ContentValues cvObj){
        try{
            ArrayList<Integer> optionsList = new ArrayList<Integer>();
            if (cvObj.getAsString("sharetome").equalsIgnoreCase("1")
                    || (!isOwner(cvObj.getAsString("ownerWSName"))
                    && cvObj.getAsString("accesstype").equalsIgnoreCase("1"))
                    || (!isOwner(cvObj.getAsString("ownerWSName"))
                    && cvObj.getAsString("accesstype").equalsIgnoreCase("1"))
            ) {

            }else {
                optionsList.add(R.id.delete);
                optionsList.add(R.id.rename);
            }
            // favourite == 0 picks favourite_un_fav, and any other value picks favourite; the ids
            // go to WSCab as they stand.
            if(cvObj.getAsInteger("favourite") == 0) {
                optionsList.add(R.id.favourite_un_fav);
            }else{
                optionsList.add(R.id.favourite);
            }
            if(!isFolder(cvObj)){
                optionsList.add(R.id.export);
            }

            optionsList.add(R.id.select_all);
            optionsList.add(R.id.deselect_all);

            // Copies the boxed list into the int array that WSCab.setOptions takes.
            iOptionsArray = new int[optionsList.size()];
            for (int i = 0; i < optionsList.size(); i++) {
                iOptionsArray[i] = optionsList.get(i);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG,"Exception in [showOptionsForSingleSelect] :: "+e);
        }
    }
    /**
     * Central selection update. It adds or removes the row by the checkbox's current state,
     * recomputes the options from how many items WSCab holds, and redraws the CAB. The trash
     * always gets its fixed four options.
     */
    private void processData(CheckBox chkBox, int iPosition) {
        try {
            ContentValues cvObj = mDataset.get(iPosition);
            String strOwnerId = cvObj.getAsString("ownerWSName");

            if (chkBox.isChecked()) {
                wsCab.setItem(cvObj);
            } else {
                wsCab.removeItem(cvObj);
            }
            if (!isTrash) {
                // With no items left, neither branch runs and the previous iOptionsArray is
                // reused.
                if (wsCab.getItems().size() > 1) {
                    showOptionsForMultiSelect();

                } else if (!wsCab.getItems().isEmpty()) {
                    ArrayList<ContentValues> currentWSCabItems = wsCab.getItems();
                    // With one item, the options come from the item left in WSCab, not necessarily
                    // the row just tapped. Unchecking one of two rows leaves the other row to
                    // decide.
                    cvObj = currentWSCabItems.get(0);
                    showOptionsForSingleSelect(cvObj);

                }
            }else{
                iOptionsArray = new int[]{R.id.restore,R.id.permanent_delete,R.id.select_all,R.id.deselect_all};
            }
            wsCab.setOptions(iOptionsArray);
            wsCab.showCAB();
            // Pull-to-refresh is disabled while the CAB is enabled and re-enabled once it closes.
            if (!isTrash) {
                context.enableDisableSwipeRefresh(!wsCab.isCabEnabled());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processData -->" + e);
        }

    }

    private boolean isFolderSelected(){
        boolean isSelected = false;
        try {
            ArrayList<ContentValues> currentWSCabItems = wsCab.getItems();
            for(ContentValues cvObj : currentWSCabItems){
                if(cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                    isSelected = true;
                    return isSelected;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[isFolderSelected] Exception :: "+e);
        }
        return isSelected;
    }
    /**
     * Forwards CAB actions to the host. Select all and deselect all choose the host by isTrash;
     * the other forwarding methods call context or trashContext directly, so they reach only the
     * host the adapter was built with.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {

        @Override
        public void doFavourite() {
            context.doFavourite();
        }

        @Override
        public void doUnFavourite() {
            context.doUnFavourite();
        }
        @Override
        public void doRestore() {
            trashContext.doRestore();
        }

        @Override
        public void permanentDelete() {
            trashContext.permanentDelete();
        }

        @Override
        public void notifyAdapter() {
            // Rebinds every row, which re-runs processCheckboxState so the checkboxes follow the
            // WSCab selection.
            notifyDataSetChanged();
        }

        @Override
        public void clearCab() {

        }

        @Override
        public void delete() {
            context.deleteFiles();
        }

        @Override
        public void reShare() {

        }

        @Override
        public void extraData(ContentValues cv) {

        }

        @Override
        public void forward() {

        }

        @Override
        public void rename() {
            context.loadAlertView(true);
        }

        @Override
        public void export() {
            context.export();
        }

        @Override
        public void addReadOnlyParticipants() {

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
        public void add() {

        }

        @Override
        public void tempTeam() {

        }

        @Override
        public void doSelectAll() {
            if(!isTrash)
                context.doSelectAll();
            else
                trashContext.doSelectAll();
        }

        @Override
        public void doDeselectAll() {
            if(!isTrash)
                context.doDeselectAll();
            else
                trashContext.doDeselectAll();

        }
    }

    /**
     * Sets the share overlay from the share code, and the lock and sync icons from sblock and
     * sync. A missing or empty share counts as 1 and hides all three share icons. A code of 2
     * shows share-out, 3 shows share-in, and 4 shows the combined icon; any other code leaves the
     * share icons unchanged.
     */
    public void displayOverlayIcons(DataObjectHolder holder, ContentValues cvObj) {
        try {
            int iShare = 1;
            String strShare = cvObj.getAsString("share");
            if (strShare == null || strShare.equals("")) {
                iShare = 1;
            } else {
                // A non-numeric share throws, and the catch skips everything after it, including
                // the lock and sync icons.
                iShare = Integer.parseInt(strShare);
            }
            String strshareByMe = cvObj.getAsString("sharebyme");
            String strshareToMe = cvObj.getAsString("sharetome");

            switch (iShare) {

                case 1:
                    holder.imgShareInShareOut.setVisibility(View.GONE);
                    holder.imgShareOut.setVisibility(View.GONE);
                    holder.imgShareIn.setVisibility(View.GONE);
                    break;

                case 2:
                    // A sharebyme value of "1" picks the explicit share-out drawable, and anything
                    // else picks the implicit one. A missing sharebyme throws here.
                    holder.imgShareOut.setBackgroundResource(strshareByMe.equals("1") ? R.drawable.shareout : R.drawable.implicit_shareout);
                    holder.imgShareOut.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    holder.imgShareIn.setBackgroundResource(strshareToMe.equals("1") ? R.drawable.sharein : R.drawable.implicit_sharein);
                    holder.imgShareIn.setVisibility(View.VISIBLE);

                    break;

                case 4:
                    //Sharein Explicitly or Shareout Explicitly
                    if (strshareByMe.equals("1")) {
                        // Both flags "1" give exp_sharein_exp_shareout, and only sharebyme "1"
                        // gives implicit_sharein_exp_shareout. Only sharetome "1" gives
                        // exp_sharein_implicit_shareout, and neither flag gives
                        // implicit_sharein_implicit_shareout.
                        holder.imgShareInShareOut.setBackgroundResource(strshareToMe.equals("1") ? R.drawable.exp_sharein_exp_shareout
                                : R.drawable.implicit_sharein_exp_shareout);
                    } else {
                        holder.imgShareInShareOut.setBackgroundResource(strshareToMe.equals("1") ? R.drawable.exp_sharein_implicit_shareout
                                : R.drawable.implicit_sharein_implicit_shareout);
                    }
                    holder.imgShareInShareOut.setVisibility(View.VISIBLE);
                    break;
            }

            // The comparison is made on the stored string, so a missing sblock throws and the sync
            // icon below is not updated.
            String strLock = cvObj.getAsString("sblock");
            holder.imgLock.setVisibility(strLock.equals("1") ? View.VISIBLE : View.GONE);

            String strSync = cvObj.getAsString("sync");
            holder.imgSync.setVisibility(strSync.equals("1") ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception displayOverlayIcons ------>" + e);
        }
    }

    /**
     * Removes any cached copy of the file and asks SBHandler to download it again. It then opens
     * SBPreviewActivity with the file name, the local path the download targets, and whether a
     * request was sent.
     */
    private void showPreview(ContentValues cvObj) {
        try {
            boolean bIsDownloadReqSent = false;
            String strFileNameWithoutExt = APPMediator.getInstance().getFileNameWithoutExt(cvObj.getAsString("name"));
            // The local name inserts customerfileid before the extension. With a base name of
            // "report", id 42 and name "report.pdf", this gives "report42.pdf".
            String strReferenceFileName = strFileNameWithoutExt + cvObj.getAsString("customerfileid") + "." + cvObj.getAsString("name").substring(cvObj.getAsString("name").lastIndexOf(".") + 1);

            String mOwnerId = cvObj.getAsString("owner");

            String strFileName = cvObj.getAsString("name");
            String strLastModified = cvObj.getAsString("last_modified");


            // Files are stored under the app-specific external files path, followed by
            // SB_UCC_FOLDER and "Smartbox/Files/".
            String strFilePath = APPMediator.getInstance().getAppSpecificExternalFilePath()+
                    WebPageURLS.SB_UCC_FOLDER+"Smartbox/Files/";
            String strFileSavePath = strFilePath + strReferenceFileName;
            File f = new File(strFileSavePath);
            // Deleting the cached copy first means the check below normally passes, so a download
            // is requested on each preview. If the delete fails, no request is sent and the flag
            // stays false.
            if(f.exists()){
                f.delete();
            }
            if (!f.exists()) {

                String strItemHash = cvObj.getAsString("hash");
                String strFileNameSaved = cvObj.getAsString("name");
                String strLevel = context.getCurrentLevel();
                // The download level is the hash's parent folder when the hash is a path or a
                // search is active. In a search whose current level is "Search Result", a hash
                // with no separator gives the root "". A hash equal to the name outside search
                // keeps the current level.
                if (!strItemHash.equalsIgnoreCase(strFileNameSaved) || context.sbDtoObj.isSearchReq()) {
                    if(context.sbDtoObj.isSearchReq() && strLevel.equalsIgnoreCase("Search Result")){
                        if(strItemHash.contains(File.separator)) {
                            strLevel = strItemHash.substring(0, strItemHash.lastIndexOf(File.separator));
                        }else{
                            strLevel = "";
                        }
                    }else {
                        strLevel = strItemHash.substring(0, strItemHash.lastIndexOf(File.separator));
                    }
                }

                SBDto sbDtoObj = new SBDto();
                sbDtoObj.setCurrentLevel(strLevel);
                sbDtoObj.setOwnerId(mOwnerId);
                sbDtoObj.setHash(cvObj.getAsString("hash"));

                // The row's customerfileid, the DTO, name, last_modified, two false flags and the
                // whole row go to SBHandler as they are.
                SBHandler.getInstance().sendDownloadRequest(cvObj.getAsString("customerfileid"),
                        sbDtoObj,
                        strFileName,
                        strLastModified,
                        false,
                        false,
                        cvObj);

                bIsDownloadReqSent = true;

            }
            // This is the same path the download request targets, built from the folder and the
            // reference file name.
            String strFileSB_RealPath =  strFilePath + strReferenceFileName;

            Intent previewOrMediaFileIntent = new Intent(context.getActivity(), SBPreviewActivity.class);
            previewOrMediaFileIntent.putExtra("FILENAME", strFileName);
            previewOrMediaFileIntent.putExtra("REFERENCE_FILENAME", strReferenceFileName);
            previewOrMediaFileIntent.putExtra("ISDOWNLOAD_REQ_SENT", bIsDownloadReqSent);
            // NOTIFYID carries the row's last_modified value.
            previewOrMediaFileIntent.putExtra("NOTIFYID", cvObj.getAsString("last_modified"));
            previewOrMediaFileIntent.putExtra("FILE_REAL_PATH",strFileSB_RealPath);
            previewOrMediaFileIntent.putExtra("bIsStreams", false);
            context.getActivity().startActivity(previewOrMediaFileIntent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showPreview] Exception :: "+e);
        }
    }

    /*** start progress timer for attachment uploading*/
    private void startTimerForAttachmentProgress() {
        // An existing progressTimer means polling is already running, so repeated binds of
        // uploading rows share one timer.
        try {
            if (progressTimer != null) {
                return;
            }

            final Timer timer = new Timer();
            progressTimer = timer;
            // Ticks start after 1 s and repeat every 1 s on the Timer's background thread. Each
            // tick posts onProgressTimerCallBack to the UI thread, because it reads the layout
            // manager and the row views.
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        context.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onProgressTimerCallBack();
                            }
                        });
                    } catch (Exception e) {
                        // An exception in a tick, such as getActivity() returning null, cancels
                        // this timer.
                        timer.cancel();
                        WSLog.writeErrLog(TAG, "Exception in progress timer tick :: " + e);
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForAttachmentProgress :: " + e);
        }
    }

    /**
     * Scans only the rows on screen for uploads that MediaUploadHandler still tracks, and updates
     * their progress bars. If the scan finds none, or fails first, the finally block cancels and
     * clears the timer so the next uploading bind can start a new one.
     */
    private void onProgressTimerCallBack() {
        boolean bIsUploadProgress = false;
        try {
            LinearLayoutManager layoutManager = context.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // count is the visible span minus one, so the loop covers first through last
            // inclusive: first 3 and last 7 give count 4, positions 3 to 7 and child indices 0 to
            // 4. With nothing visible, both positions are -1 and get(-1) throws.
            int count = layoutManager.findLastVisibleItemPosition() - firstPosition;
            for (int i = 0; i <= count; i++, firstPosition++) {
                final ContentValues cvObj = mDataset.get(firstPosition);
                if(cvObj == null){
                    continue;
                }
                String strMsg = cvObj.getAsString("msg");
                if(strMsg == null || strMsg.isEmpty()){
                    continue;
                }
                JSONObject msgObj = new JSONObject(strMsg);
                // getBoolean throws when upload is absent, which ends the whole scan. Unless an
                // earlier row was found uploading, the timer then stops.
                boolean isUploading = msgObj.getBoolean("upload");
                if(!isUploading){
                    continue;
                }

                // Child index i is paired with adapter position firstPosition, which relies on the
                // layout manager's children being in adapter order starting at the first visible
                // row.
                final View attachmentRowView = layoutManager.getChildAt(i);
                if (attachmentRowView == null) {
                    continue;
                }

                boolean bIsCompletedCPType = msgObj.has("completed") ? msgObj.getBoolean("completed") : false;
                boolean bIsUpload = msgObj.has("upload") ? msgObj.getBoolean("upload") : false;
                boolean isExpCancelUpload = msgObj.has("error") ? msgObj.getBoolean("error") : false;
                // The result is not used; the call only requires smsgid to exist, and a missing
                // key throws and ends the scan.
                msgObj.getString("smsgid");

                if (!bIsCompletedCPType && !isExpCancelUpload) {
                    if (bIsUpload) {
                        final String strClientId = msgObj.getString("cid");
                        if (MediaUploadHandler.getInstance().isExist(strClientId)) {
                            // The timer posts this callback to the UI thread, and the progress bar
                            // is touched inside runOnUiThread. The percentage is read when the
                            // UI runnable runs, not when the tick fires.
                            context.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int iUploadPercentage = MediaUploadHandler.getInstance().getUploadPercentage(strClientId);
                                    ProgressBar progressBar = (ProgressBar) attachmentRowView.findViewById(R.id.uplaod_progressbar);
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(iUploadPercentage);
                                }
                            });

                            // A single tracked upload is enough to keep the timer alive for
                            // another tick.
                            bIsUploadProgress = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack :: " + e);
        } finally {
            // stop the timer once no visible row is uploading
            if (!bIsUploadProgress && progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
    }


    /**
     * Compares the owner name, ignoring case, with the logged-in user from ContactsHandler. Any
     * exception, including a null owner, counts as owned, so an item without ownerWSName is
     * treated as the user's own in the option checks.
     */
    public boolean isOwner(String strOwner){
        boolean isOwner = false;
        try{
            if(strOwner.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
                isOwner = true;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in isOwner :: "+e);
            isOwner = true;
        }
        return isOwner;
    }

    /**
     * Case-insensitive test of content_type against "folder". A missing content_type makes it
     * return false, so such a row is offered export.
     */
    public boolean isFolder(ContentValues cvObj){
        boolean isFolder = false;
        try{
            if(cvObj.getAsString("content_type").equalsIgnoreCase("folder")){
                isFolder = true;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in isFolder :: "+e);
        }
        return isFolder;
    }
}
