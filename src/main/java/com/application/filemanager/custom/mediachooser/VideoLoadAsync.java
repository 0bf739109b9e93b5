package com.application.filemanager.custom.mediachooser;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.rennelia.filemanager.R;

/**
 * Puts a square thumbnail of mWidth by mWidth pixels, taken from the video at the given path,
 * into the ImageView. The video placeholder is shown when no frame can be read, while the list
 * is scrolling, or once the fragment has left its activity.
 */
public class VideoLoadAsync extends MediaAsync<String, String, Bitmap> {

    private Fragment mFragment;
    private ImageView mImageView;
    private boolean mIsScrolling;
    private int mWidth;

    public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean isScrolling, int width) {
        mFragment = fragment;
        mImageView = imageView;
        mIsScrolling = isScrolling;
        mWidth = width;
    }

    @Override
    protected void onPreExecute() {
        mImageView.setImageResource(R.drawable.ic_cat_video);
    }

    @Override
    protected Bitmap doInBackground(String... path) {
        if (mIsScrolling || path[0] == null) {
            return null;
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path[0], MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, mWidth, mWidth);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mFragment == null || !mFragment.isAdded()) {
            return;
        }
        if (result != null) {
            mImageView.setImageBitmap(result);
        } else {
            mImageView.setImageResource(R.drawable.ic_cat_video);
        }
    }
}
