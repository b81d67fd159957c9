/*
 * Feeds the picker's RecyclerView in one of two modes fixed at construction. Album mode takes a
 * map from folder name to media list and shows one cell per folder. The cell shows the folder
 * name, item count and the first item's thumbnail, and a tap passes the folder to the handler's
 * listener. Item mode takes a single folder's media list and shows thumbnails with a play icon for
 * videos. Tapping an item toggles its path in PhotoPickerHandler's selection, within the photo
 * limit, and then asks the listener to refresh the count. Selection lives only in the handler, so
 * every bind reads it back.
 */
package com.veldarix.mobile.photopicker;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Adapter for the RecyclerView
public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.ViewHolder> {
    private static final String TAG = PhotoPickerAdapter.class.getName();
    private Map<String, List<PhotoPickerHandler.Media>> albumList = new HashMap<String, List<PhotoPickerHandler.Media>>();
    private List<PhotoPickerHandler.Media> albumItemList = new ArrayList<>();
    private boolean isAlbumView;

    /**
     * mediaList must be the folder map when isAlbumView is true and a media list otherwise; the
     * field for the other mode keeps its empty default.
     */
    public PhotoPickerAdapter(Object mediaList, boolean isAlbumView) {
        this.isAlbumView = isAlbumView;
        if (isAlbumView) {
            albumList = (Map<String, List<PhotoPickerHandler.Media>>) mediaList;
        } else {
            albumItemList = (List<PhotoPickerHandler.Media>) mediaList;
        }
    }

    @Override
    public PhotoPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout choice and the ViewHolder's view lookups both follow the same flag, so the
        // holder's fields match the inflated layout.
        View view = LayoutInflater.from(parent.getContext()).inflate((isAlbumView ? R.layout.albums_view : R.layout.albumitems_view), parent, false);
        return new ViewHolder(view, isAlbumView);
    }

    @Override
    public void onBindViewHolder(PhotoPickerAdapter.ViewHolder holder, int position) {
        if (isAlbumView) {
            showAlbumView(holder, position);
        } else {
            showAlbumsItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return (isAlbumView ? albumList.size() : albumItemList.size());
    }

    private void showAlbumView(ViewHolder holder, int position) {
        try {
            // A position maps to a folder through the map's iteration order, copied into a list on
            // each bind.
            String folder = new ArrayList<String>(albumList.keySet()).get(position);
            List<PhotoPickerHandler.Media> albumImages = albumList.get(folder);
            holder.name.setTextColor(Color.parseColor("#fcffff"));
            holder.name.setText(folder);
            holder.count.setText("" + albumImages.size());
            holder.count.setTextColor(Color.parseColor("#a7a7a7"));
            holder.detailsLayout.setBackgroundColor(Color.parseColor("#BF000000"));
            // The thumbnail is the list's first item; an empty list throws here, which is caught
            // and logged, leaving the cell partly bound.
            PhotoPickerHandler.Media latestMedia = albumImages.get(0);
            Glide.with(holder.itemView.getContext()).asBitmap().load(latestMedia.path()).centerCrop().into(holder.imageView);
            holder.itemView.setOnClickListener(view -> {
                if (PhotoPickerHandler.getInstance().photoPickerListener != null) {
                    PhotoPickerHandler.getInstance().photoPickerListener.onItemClick(folder);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAlbumView] Exception : " + e);
        }

    }

    private void showAlbumsItem(ViewHolder holder, int position) {
        try {
            PhotoPickerHandler.Media media = albumItemList.get(position);
            Glide.with(holder.itemView.getContext()).asBitmap().load(media.path()).centerCrop().into(holder.imageView);
            // MIME types such as "video/mp4" show the play overlay; all others hide it.
            if (media.mimeType().startsWith("video")) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            // Both branches set visibility, because recycled holders may still carry the tick and
            // border from another item.
            if (PhotoPickerHandler.getInstance().getSelectedImages().contains(media.path())) {
                holder.tickMarkView.setVisibility(View.VISIBLE);
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.tickMarkView.setVisibility(View.GONE);
                holder.borderView.setVisibility(View.GONE);
            }
            holder.imageView.setOnClickListener(view -> {
                if (PhotoPickerHandler.getInstance().getSelectedImages().contains(media.path())) {
                    PhotoPickerHandler.getInstance().removeImageFromList(media.path());
                    holder.tickMarkView.setVisibility(View.GONE);
                    holder.borderView.setVisibility(View.GONE);

                } else {
                    // The limit check uses equality; for example, with a limit of 5 and 5
                    // selected, the tap only shows a toast and returns before the count callback.
                    if (PhotoPickerHandler.getInstance().getSelectedImages().size() == PhotoPickerHandler.getInstance().getPhotoLimit()) {
                        DialogUtils.getDialogInstance().showToast(null, "can't select more than " + PhotoPickerHandler.getInstance().getPhotoLimit() + " media items");
                        return;
                    }
                    // Adds this item's path through the handler's single-path setSelectedImages
                    // overload.
                    PhotoPickerHandler.getInstance().setSelectedImages(media.path());
                    holder.tickMarkView.setVisibility(View.VISIBLE);
                    holder.borderView.setVisibility(View.VISIBLE);
                }
                // Lets the activity update the "n/limit" text and the DONE menu item after each
                // toggle.
                if (PhotoPickerHandler.getInstance().photoPickerListener != null) {
                    PhotoPickerHandler.getInstance().photoPickerListener.onUpdateCountOfSelectedItem();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAlbumsItem] Exception : " + e);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout detailsLayout;
        ImageView imageView;
        TextView count;
        TextView name;
        ImageView tickMarkView, playIcon;
        View borderView;

        /**
         * Only the views for the given mode are looked up; the other mode's fields stay null.
         */
        public ViewHolder(View itemView, boolean isAlbumView) {
            super(itemView);
            if (isAlbumView) {
                this.imageView = itemView.findViewById(R.id.album_thumbnail);
                this.count = itemView.findViewById(R.id.album_count);
                this.name = itemView.findViewById(R.id.album_name);
                detailsLayout = (RelativeLayout) itemView.findViewById(R.id.album_detail_layout);
            } else {
                this.imageView = (ImageView) itemView.findViewById(R.id.image_view);
                this.tickMarkView = (ImageView) itemView.findViewById(R.id.tick_mark);
                this.borderView = itemView.findViewById(R.id.border_view);
                this.playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            }
        }
    }
}
