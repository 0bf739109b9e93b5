package com.application.filemanager.custom.mediachooser;

import java.io.File;

/**
 * Selection limits shared by the media fragments.
 */
public class MediaChooserConstants {

    /**
     * Name of the bucket that addLatestEntry points at the newest file.
     */
    public static String folderName = "Camera";

    public static int MAX_MEDIA_LIMIT = 100;
    /**
     * Items selected so far. The fragments add one per selection and remove one per deselection.
     */
    public static int SELECTED_MEDIA_COUNT = 0;
    public static int SELECTED_IMAGE_SIZE_IN_MB = 20;
    public static int SELECTED_VIDEO_SIZE_IN_MB = 1024;

    /**
     * Returns 0 when the file is within the video limit (isVideo) or the image limit. Otherwise it
     * returns that limit in MB, so 20 for a 25 MB image.
     */
    public static long ChekcMediaFileSize(File file, boolean isVideo) {
        long limit = isVideo ? SELECTED_VIDEO_SIZE_IN_MB : SELECTED_IMAGE_SIZE_IN_MB;
        if (file.length() > limit * 1024 * 1024) {
            return limit;
        }
        return 0;
    }
}
