/*
 * Lays out a grid of media files. Each cell is a square sized from the screen width, its thumbnail
 * comes from a video or image loader on a thread pool, and its check mark follows the item's
 * status. Selection lives on the items, so selectAll and changes made elsewhere show at the next
 * redraw. updateList swaps the list that getCount, getItem and getView read.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.filemanager.FileManagerApplication;
import com.rennelia.filemanager.R;

import java.util.List;

/**
 * Grid cells show a square thumbnail and the file name, three to a row. Like ListViewAdapter, the
 * list is shared with the caller.
 */
public class GridViewAdapter extends ArrayAdapter<MediaModel> {

    public boolean viewCheckbox;
    /**
     * Passed to every video loader. The owner assigns it after construction.
     */
    public VideoFragment videoFragment;
    LayoutInflater viewInflater;
    private List<MediaModel> mGalleryModelList;
    private Context mContext;
    private boolean mIsFromVideo;
    /**
     * Placeholder image handed to the image loader. Image grids keep the generic one unless the
     * WhatsApp flag is set.
     */
    private int loading = R.drawable.ic_cat_image;
    /**
     * Cell side in pixels. For example, width 1080 with spacing 10 and padding 8 gives (1080 - 36)
     * / 3 = 348.
     */
    private int image_height;

    public GridViewAdapter(Context context, int textViewResourceId, List<MediaModel> galleryModelList, boolean isVideo, boolean isfromwhtsapp) {
        super(context, textViewResourceId, galleryModelList);
        this.mGalleryModelList = galleryModelList;
        mContext = context;
        mIsFromVideo = isVideo;
        viewInflater = LayoutInflater.from(mContext);

        // The video icon takes precedence over the WhatsApp icon.
        if (isVideo)
            loading = R.drawable.ic_cat_video;
        else if (isfromwhtsapp)
            loading = R.drawable.ic_cat_whatsapp;
        // Screen width minus two horizontal spacings and two paddings, divided by three columns.
        image_height = (FileManagerApplication.width - (context.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2
                + context.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2)) / 3;
    }

    /**
     * Replaces the list used by getCount, getItem and getView, then redraws.
     */
    public void updateList(List<MediaModel> galleryModelList) {
        // The base ArrayAdapter keeps the constructor's list, but getCount, getItem and getView
        // are overridden to read this field.
        this.mGalleryModelList = galleryModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    public void selectAll(boolean selectAll) {
        // Sets the status on every item of the current list, then redraws once.
        for (MediaModel model : mGalleryModelList) {
            model.status = selectAll;
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaModel getItem(int i) {
        return mGalleryModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once for each inflated cell and reused through the tag, so the
        // lookups and sizing run only for new cells.
        if (view == null) {
            holder = new ViewHolder();
            view = viewInflater.inflate(R.layout.custom_media_gridrow, parent, false);
            holder.imageView = view.findViewById(R.id.img_category);
            holder.txt_medianame = view.findViewById(R.id.txt_medianame);
            holder.imageSelection = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            // The image and the selection overlay get the same square size, so the overlay covers
            // the thumbnail.
            holder.imageView.getLayoutParams().height = image_height;
            holder.imageView.getLayoutParams().width = image_height;
            holder.imageSelection.getLayoutParams().height = image_height;
            holder.imageSelection.getLayoutParams().width = image_height;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MediaModel model = mGalleryModelList.get(position);
        // A new loader starts on every bind, recycled cells included, and the pool lets several
        // run at once.
        if (mIsFromVideo) {
            new VideoLoadAsync(videoFragment, holder.imageView, false, image_height)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.url);
        } else {
            new ImageLoadAsync(mContext, holder.imageView, image_height, loading)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, model.url);
        }

        // Set both ways, because a recycled cell keeps the previous item's check mark.
        if (model.status) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        // Shows the text after the last '/', so /sdcard/DCIM/a.jpg shows a.jpg. A url without '/'
        // shows in full, because lastIndexOf returns -1.
        holder.txt_medianame.setText(model.url.substring(model.url.lastIndexOf("/") + 1));
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        FrameLayout imageSelection;
        TextView txt_medianame;
    }
}
