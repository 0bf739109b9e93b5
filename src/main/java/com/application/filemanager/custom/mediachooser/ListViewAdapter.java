/*
 * Adapts a list of MediaModel objects to list rows that show a thumbnail, the file name, a date
 * and either the size or the video duration. It keeps its own reference to the model list, and
 * getCount and getItem read that reference instead of the ArrayAdapter's internal copy, so
 * updateList can swap the list and redraw. Each time a row is bound, one asynchronous thumbnail
 * load is started: a VideoLoadAsync for video lists, which uses the videoFragment field, and an
 * ImageLoadAsync otherwise. Pick state is shown by reading each model's status flag, so selectAll
 * or any outside change to the flags appears after a redraw.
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

import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends ArrayAdapter<MediaModel> {

    public boolean viewCheckbox;
    LayoutInflater viewInflater;
    private List<MediaModel> mGalleryModelList;
    private int mWidth = 100;
    private Context mContext;
    private boolean mIsFromVideo;
    /**
     * Placeholder shown while a thumbnail loads; the video icon takes precedence, then the
     * WhatsApp icon, then this default.
     */
    private int loading = R.drawable.ic_cat_image;

    public VideoFragment videoFragment;


    public ListViewAdapter(Context context, int textViewResourceId, List<MediaModel> galleryModelList, boolean isVideo,boolean isfromwhtsapp) {
        super(context, textViewResourceId, galleryModelList);
        this.mGalleryModelList = galleryModelList;
        mContext = context;
        mIsFromVideo = isVideo;
        viewInflater = LayoutInflater.from(mContext);

        if(isVideo)
            loading = R.drawable.ic_cat_video;
        else if(isfromwhtsapp)
            loading = R.drawable.ic_cat_whatsapp;
    }

    /**
     * Replaces the list the rows read from and redraws at once; the ArrayAdapter's own copy is not
     * touched.
     */
    public void updateList(List<MediaModel> galleryModelList) {

        this.mGalleryModelList = galleryModelList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mGalleryModelList.size();
    }

    /**
     * Writes the flag straight into the models, so any other adapter sharing these models sees the
     * same selection.
     */
    public void selectAll(boolean selectAll) {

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
        // The item id is just the position, so ids change when items are removed.
        return i;
    }

    @Override
    public View getView(final int position, View view,
                        ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled: new rows are inflated once and their child views cached in a
        // ViewHolder tag, and recycled rows reuse the holder.
        if (view == null) {

            holder = new ViewHolder();
            view = viewInflater.inflate(R.layout.custom_media_listrow, parent, false);
            holder.imageView =  view.findViewById(R.id.img_category);
            holder.txt_medianame =  view.findViewById(R.id.txt_medianame);
            holder.txt_category_date =  view.findViewById(R.id.txt_mediapath);
            holder.txt_mediadata =  view.findViewById(R.id.txt_mediasize);
            holder.imageSelection =  view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A load is started on every bind, including for recycled rows, running on the shared
        // THREAD_POOL_EXECUTOR so loads can run in parallel.
        if (mIsFromVideo) {
            new VideoLoadAsync(videoFragment,
                    holder.imageView, false, mWidth)
                    .executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, mGalleryModelList.get(position).url.toString());
        } else {

            ImageLoadAsync imageLoadAsync = new ImageLoadAsync(mContext, holder.imageView, mWidth, loading);
            imageLoadAsync
                    .executeOnExecutor(
                            MediaAsync.THREAD_POOL_EXECUTOR,
                            mGalleryModelList.get(position).url);
        }

        // The selection overlay is shown or hidden on every bind, because a recycled row may still
        // show the previous item's state.
        if (mGalleryModelList.get(position).status) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }
        if (mIsFromVideo) {
            holder.txt_mediadata.setText( mGalleryModelList.get(position).videoduration);
        } else {

            holder.txt_mediadata.setText( FileUtils.formatFileSize(mGalleryModelList.get(position).size));

        }

        // The name is the text after the last "/", for example "/sdcard/DCIM/a.jpg" gives "a.jpg";
        // a path with no slash is shown whole.
        holder.txt_medianame.setText(mGalleryModelList.get(position).url.substring(mGalleryModelList.get(position).url.lastIndexOf("/") + 1));
        // The date is formatted from date_added in milliseconds and upper-cased using the device's
        // default locale.
        holder.txt_category_date.setText( FileUtils.getDate(mGalleryModelList.get(position).date_added).toUpperCase(Locale.getDefault()));

        return view;
    }

    /**
     * Caches the row's child views so they are looked up once per inflated row, not on every bind.
     */
    class ViewHolder {
        ImageView imageView;
        FrameLayout imageSelection;
        TextView txt_medianame, txt_category_date, txt_mediadata;


    }
}
