/*
 * Lists the media-store columns for image and video queries. The order of each array sets the
 * order of the columns in the cursor it projects.
 */
package com.application.filemanager.custom;

import android.provider.MediaStore;

/**
 * Media-store columns the image and video fragments read from their cursors.
 */
public class DataManager {

    /**
     * Five columns: file path, size in bytes, date added, bucket id and bucket name. The bucket
     * pair groups images by folder.
     */
    public static final String[] projectionImage = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Same columns as projectionImage, with DURATION after the date, so both bucket columns sit
     * one place later here.
     */
    public static final String[] projectionVideo = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
}
