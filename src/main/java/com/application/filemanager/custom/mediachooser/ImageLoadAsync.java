/*
 * Loads a picture into an ImageView through Picasso as a square thumbnail. The background step
 * only passes the path through; all loading, resizing and caching happen in Picasso when
 * onPostExecute runs. A null path shows the placeholder drawable instead of a file.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageLoadAsync extends MediaAsync<String, String, String> {


    private ImageView mImageView;
    private int mWidth;
    private Context mContext;
    private int loadingdrawable;

    public ImageLoadAsync(Context context,
                          ImageView imageView,
                          int width,
                          int loadingDrawableId) {
        mImageView = imageView;
        mContext = context;
        loadingdrawable = loadingDrawableId;
        mWidth = width;
    }

    @Override
    protected String doInBackground(String... path) {

        String imagePath = null;
        if (path[0] != null) {
            imagePath = path[0].toString();
        }
        return imagePath;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            // The file is resized to mWidth by mWidth and center-cropped, so for example a 100
            // width gives a 100x100 thumbnail with the longer side trimmed.
            Picasso.with(mContext).load(new File(result)).resize(mWidth, mWidth).centerCrop()
                    .placeholder(loadingdrawable).into(mImageView);
        } else {
            Picasso.with(mContext).load(loadingdrawable).resize(mWidth, mWidth).centerCrop()
                    .placeholder(loadingdrawable).into(mImageView);

        }
    }

}
