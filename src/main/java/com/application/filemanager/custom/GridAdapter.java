/*
 * Binds a list of MediaData to square grid cells sized so three fit across the screen width.
 * getView reuses cells through a ViewHolder tag, resizes each cell by media type, and shows or
 * hides the selection overlay from getStatus. It then fills the thumbnail: app icons come straight
 * from PackageManager, while audio, images and every other type start an ImageLoadAsync on
 * MediaAsync's pool, with a type-based fallback resource from FileUtils.getFileImage. updateList
 * swaps the backing list and asks the grid to redraw.
 */
package com.application.filemanager.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.filemanager.custom.mediachooser.ImageLoadAsync;
import com.application.filemanager.custom.mediachooser.MediaAsync;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.FileManagerApplication;
import com.rennelia.filemanager.R;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    public List<MediaData> list;
    private Context mContext;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    public boolean viewCheckbox;
    /**
     * image_height is the side of a square cell in pixels; APK_DIFFERENCE is taken off it for app
     * icon cells.
     */
    private int image_height, APK_DIFFERENCE = 60;

    public GridAdapter(Context c, List<MediaData> mediaList) {
        list = mediaList;
        mContext = c;
        inflater = LayoutInflater.from(c);
        packageManager = c.getPackageManager();

        // Three cells share the width left after two spacings and two paddings; with width 1080,
        // spacing 6 and padding 6 this is (1080 - 24) / 3 = 352, and integer division drops any
        // remainder.
        image_height = (FileManagerApplication.width
                - (mContext.getResources().getDimensionPixelSize(R.dimen.grid_horizontalspace) * 2
                + mContext.getResources().getDimensionPixelSize(R.dimen.grid_padding) * 2)) / 3;
    }

    /**
     * Replaces the list reference rather than copying items, so the caller's list is the one shown
     * from then on.
     */
    public void updateList(List<MediaData> newlist) {
        System.out.println("01010...2222" + newlist.size());
        list = newlist;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when type is MEDIA_APK. Otherwise it scales dp by xdpi / 160, so dp 10 at xdpi 480 gives
     * 30. Every caller here passes dp 0, so the result is always 0.
     */
    public int dpToPx(int dp, int type) {
        int px = 0;
        if (type != MediaConstants.MEDIA_APK) {
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return px;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MediaData getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled cell is available, so one is inflated and its child views
        // cached in the tag; later binds read the holder back instead of searching the layout
        // again.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.custom_media_gridrow, viewGroup, false);
            holder.img_category = (ImageView) view.findViewById(R.id.img_category);
            holder.txt_category_name = (TextView) view.findViewById(R.id.txt_medianame);
            holder.imageSelection = (FrameLayout) view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Cell sizes are set on every bind, as a recycled view may come from another type; APK
        // cells are 60 px smaller.
        if (list.get(i).getMediaType() == MediaConstants.MEDIA_APK) {
            holder.img_category.getLayoutParams().height = image_height - APK_DIFFERENCE;
            holder.img_category.getLayoutParams().width = image_height - APK_DIFFERENCE;

            holder.imageSelection.getLayoutParams().height = image_height - APK_DIFFERENCE - dpToPx(0, list.get(i).getMediaType());
            holder.imageSelection.getLayoutParams().width = image_height - APK_DIFFERENCE - dpToPx(0, list.get(i).getMediaType());

        } else {
            holder.img_category.getLayoutParams().height = image_height;
            holder.img_category.getLayoutParams().width = image_height;

            holder.imageSelection.getLayoutParams().height = image_height - dpToPx(0, list.get(i).getMediaType());
            holder.imageSelection.getLayoutParams().width = image_height - dpToPx(0, list.get(i).getMediaType());
        }

        // The overlay is set to VISIBLE or GONE on every bind, so a recycled cell never keeps an
        // earlier item's selection mark.
        if (list.get(i).getStatus()) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }

        // App cells are smaller than their frame and so are centered in it; without an
        // ApplicationInfo a transparent image replaces whatever the recycled cell showed before.
        if (list.get(i).getMediaType() == MediaConstants.MEDIA_APK) {
            ((FrameLayout.LayoutParams) holder.img_category.getLayoutParams()).gravity = Gravity.CENTER;
            if (list.get(i).getApplicationInfo() != null) {
                holder.img_category.setImageDrawable(packageManager
                        .getApplicationIcon(list.get(i).getApplicationInfo()));
            } else
                holder.img_category.setImageResource(R.drawable.transparent);
        } else if (list.get(i).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // Audio thumbnails load from the cover path rather than from the media file.
            ImageLoadAsync task = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils
                    .getFileImage(list.get(i).getMediaType()));
            task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(i).getMediaCoverPath());
        } else if (list.get(i).getMediaType() == MediaConstants.MEDIA_IMAGE) {

            ImageLoadAsync task = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils
                    .getFileImage(list.get(i).getMediaType()));
            // Image thumbnails load from the media file path itself.
            task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(i).getMediaPath());
        } else {
            ImageLoadAsync task = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils
                    .getFileImage(list.get(i).getMediaType()));
            // Other types give the task a null path, leaving it only the fallback resource chosen
            // by getFileImage for that type.
            task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, (String) null);
        }

        // The label is the text after the last slash, so "/sdcard/DCIM/a.jpg" shows "a.jpg"; a
        // path with no slash gives lastIndexOf -1, so the whole path is shown.
        holder.txt_category_name.setText(list.get(i).getMediaPath().substring(list.get(i).getMediaPath().lastIndexOf("/") + 1));
        return view;
    }

    /**
     * Caches the child views of one inflated cell so rebinding skips findViewById.
     */
    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name;
        FrameLayout imageSelection, image_frame;
    }
}
