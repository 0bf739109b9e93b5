/*
 * Binds a list of MediaData to list rows showing an icon, title, upper-cased date and formatted
 * size, reusing rows through a ViewHolder tag. Only audio rows load an image in the background,
 * from the cover path through ImageLoadAsync on MediaAsync's pool. App rows take their icon from
 * PackageManager, and every other type takes a fixed resource from FileUtils.getFileImage.
 * updateList swaps the backing list and redraws.
 */
package com.application.filemanager.custom;

import android.content.Context;
import android.content.pm.PackageManager;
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
import com.rennelia.filemanager.R;

import java.util.List;
import java.util.Locale;

public class ListAdapter extends BaseAdapter {

    public List<MediaData> list;
    private Context mContext;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    public boolean viewCheckbox;

    public ListAdapter(Context c, List<MediaData> mediaList) {
        list = mediaList;
        mContext = c;
        inflater = LayoutInflater.from(c);
        packageManager = c.getPackageManager();
    }

    public void updateList(List<MediaData> newlist) {
        System.out.println("01010...1111" + newlist.size());
        // The reference is replaced, not filled, and notifyDataSetChanged makes every visible row
        // rebind against the new list.
        list = newlist;
        notifyDataSetChanged();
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.custom_media_listrow, viewGroup, false);
            holder.img_category = (ImageView) view.findViewById(R.id.img_category);
            holder.txt_category_name = (TextView) view.findViewById(R.id.txt_medianame);
            holder.txt_category_date = (TextView) view.findViewById(R.id.txt_mediapath);
            holder.txt_category_size = (TextView) view.findViewById(R.id.txt_mediasize);
            holder.imageSelection = (FrameLayout) view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Visibility is set both ways on each bind, so a recycled row drops an earlier item's
        // selection overlay.
        if (list.get(i).getStatus()) {
            holder.imageSelection.setVisibility(View.VISIBLE);
        } else {
            holder.imageSelection.setVisibility(View.GONE);
        }

        if (list.get(i).getMediaType() == MediaConstants.MEDIA_APK) {
            holder.img_category.setImageDrawable(packageManager
                    .getApplicationIcon(list.get(i).getApplicationInfo()));
        } else if (list.get(i).getMediaType() == MediaConstants.MEDIA_AUDIO) {
            // getDimension gives pixels as a float and the cast drops the fraction, so 48.75
            // becomes 48; that one value sizes both the view and the background load.
            int image_height = (int) mContext.getResources().getDimension(R.dimen.list_img_height);
            holder.img_category.getLayoutParams().height = image_height;
            holder.img_category.getLayoutParams().width = image_height;
            ImageLoadAsync task = new ImageLoadAsync(mContext, holder.img_category, image_height, FileUtils
                    .getFileImage(list.get(i).getMediaType()));
            task.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, list.get(i).getMediaCoverPath());
        } else {
            holder.img_category.setImageResource(FileUtils
                    .getFileImage(list.get(i).getMediaType()));
        }

        // Rows show getMediaTitle, whereas the grid shows the file name cut from the path.
        holder.txt_category_name.setText(list.get(i).getMediaTitle());
        // The date text is upper-cased using the device's default locale.
        holder.txt_category_date.setText(FileUtils.getDate(list.get(i).getDateAdded()).toUpperCase(Locale.getDefault()));
        holder.txt_category_size.setText(FileUtils.formatFileSize(list.get(i).getMediaSize()));
        return view;
    }

    class ViewHolder {
        private ImageView img_category;
        private TextView txt_category_name,txt_category_date,txt_category_size;
        FrameLayout imageSelection;
    }
}
