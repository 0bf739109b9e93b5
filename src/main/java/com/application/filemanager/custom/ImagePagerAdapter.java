/*
 * Shows zoomable full-screen pages for the MediaModel list held by the Data singleton, and offers
 * per-page actions on the file at that position's url: delete, view or edit in another app, set as
 * picture, share, and show details. Each page is a PhotoView built in instantiateItem, with a
 * bitmap decoded at half size and turned upright from its EXIF orientation. Files go to other apps
 * as FileProvider URIs under the authority of package name plus ".provider", with read grants, and
 * write grants for edit. removeImage and setImage cast the context to Activity, so the adapter
 * needs one.
 */
package com.application.filemanager.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.application.filemanager.custom.mediachooser.MediaModel;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {
    public List<MediaModel> mImages;
    private Context context;
    /**
     * Holds the last bitmap produced by picOrientation, which clears it at the start of each call.
     */
    Bitmap bitmap;

    public ImagePagerAdapter(Context c) {
        context = c;
        // Takes the very list stored in Data, so removals here also change what getMediaList
        // returns; if none was set, getCount throws on the null list.
        mImages = Data.getInstance().getMediaList();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    /**
     * The adapter is detached before the list shrinks and reattached after, so the pager rebuilds
     * its pages from the new count. setCurrentItem then shows the image that moved into this
     * position, or the new last one when the removed image was last.
     */
    public void removeImage(ViewPager viewPager, int position) {
        viewPager.setAdapter(null);
        FileUtils.deleteFileFromMediaStore(context.getContentResolver(), new File(mImages.get(position).url));

        destroyItem(viewPager, position, viewPager.getChildAt(position));
        mImages.remove(position);
        viewPager.setAdapter(this);
        viewPager.setCurrentItem(position);
        // With no images left there is nothing to page, so the hosting activity is closed.
        if (mImages.size() == 0)
            ((Activity) context).finish();
    }

    public void openwith(int position) {
        String filename = mImages.get(position).url;
        openFile(filename, "image/*");
    }

    public void edit(int position) {
        // The type is always "image/jpeg" whatever the file's extension, and both read and write
        // are granted so the editing app can write to the URI.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri outputFileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                new File(mImages.get(position).url));
        intent.setDataAndType(outputFileUri, "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Oops! No Applications found to open this file", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void openFile(String fileName, String mimetype) {

        File file = new File(fileName);
        String type = mimetype == null ? "*/*" : mimetype;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Oops! No Applications found to open this file", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void setImage(int position) {
        String absolutepath = mImages.get(position).url;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        //Getting mime type from file extension
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The extension is the text after the last dot, so "/x/pic.png" gives "png" and then
        // "image/png"; with no dot the whole path is looked up, and an unknown extension leaves
        // type null.
        String extension = absolutepath.substring(absolutepath.lastIndexOf('.') + 1);
        String type = map.getMimeTypeFromExtension(extension);

        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                new File(absolutepath));

        intent.setDataAndType(uri, type);
        // The type is also sent as a "mimeType" extra, beside the type set on the intent itself.
        intent.putExtra("mimeType", type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) context).startActivity(Intent.createChooser(intent, "Set Picture as"));
    }

    public void shareImage(int position) {
        List<String> paths = new ArrayList<String>();
        paths.add(mImages.get(position).url);
        // Shares through the multi-file helper with a one-item list; the third argument is passed
        // as null.
        FileUtils.MultiShare(context, paths, null);
    }

    public void imagedetails(int position) {
        File image = new File(mImages.get(position).url);

        StringBuilder info = new StringBuilder();
        // Builds name, formatted size and absolute path, each from its format string, separated by
        // blank lines.
        info.append(context.getString(R.string.name_s, image.getName())).append("\n\n")
                .append(context.getString(R.string.size_s, FileUtils.formatFileSize(image))).append("\n\n")
                .append(context.getString(R.string.path_s, image.getAbsolutePath()));

        new AlertDialog.Builder(context).setTitle("Image Description").setMessage(info)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // The bitmap is decoded synchronously while the page is built; a null result leaves the
        // page blank.
        Bitmap b = picOrientation(mImages.get(position).url);
        imageView.setImageBitmap(b);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // PhotoView extends ImageView, so the cast holds for every page this adapter creates.
        container.removeView((ImageView) object);
    }

    /**
     * Decodes at half size, so 4000x3000 becomes 2000x1500. It then rotates by EXIF orientation:
     * ROTATE_90 to 90, ROTATE_180 to 180, ROTATE_270 to 270, anything else 0. A failed decode
     * returns null, never another page's bitmap.
     */
    private Bitmap picOrientation(String fileUri) {

        int rotate = 0;
        this.bitmap = null;
        // For a plain path such as "/sdcard/a.jpg", Uri.parse followed by getPath returns the same
        // path.
        Uri picUri = Uri.parse(fileUri);
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 2;

        try {
            File imageFile = new File(picUri.getPath());

            ExifInterface exif = new ExifInterface(
                    imageFile.getPath());
            // Files with no orientation tag read as ORIENTATION_NORMAL and stay unrotated.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

            Matrix mat = new Matrix();
            mat.postRotate(rotate);

            // decodeFile returns null rather than throwing on unreadable data, and the check below
            // turns that into a null result.
            Bitmap bmp = BitmapFactory.decodeFile(picUri.getPath(), options);
            if (bmp != null)
                this.bitmap = Bitmap.createBitmap(
                        bmp,
                        0,
                        0,
                        bmp.getWidth(), bmp.getHeight(), mat, true);
        } catch (IOException e) {

            System.out
                    .println("AsyncTaskRunner.onPostExecute Error in setting image");
        } catch (OutOfMemoryError oom) {

            System.out
                    .println("AsyncTaskRunner.onPostExecute OOM Error in setting imag");
        }

        return this.bitmap;
    }

}
