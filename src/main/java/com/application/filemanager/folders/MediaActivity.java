/*
 * Hosts a media browser that shows one of four things, chosen from the launching intent: a list of
 * image folders, a list of video folders, the images of one fixed WhatsApp folder, or an
 * empty-state message. Fragments report a tapped folder through the bucket callbacks, which swap
 * in an image or video fragment for that folder. Fragments also report selection counts, and those
 * counts decide what a back press does. The field currentfrag is set only in replaceFragment, and
 * every menu, selection, rename, delete and move callback is forwarded to it according to its
 * type. A banner ad is attached at creation, and a full-screen ad is tried whenever the view mode
 * is toggled.
 */
package com.application.filemanager.folders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.adshandler.AHandler;

import com.application.filemanager.custom.mediachooser.BucketEntry;
import com.application.filemanager.custom.mediachooser.BucketImageFragment;
import com.application.filemanager.custom.mediachooser.BucketVideoFragment;
import com.application.filemanager.custom.mediachooser.ImageFragment;
import com.application.filemanager.custom.mediachooser.MediaChooserConstants;
import com.application.filemanager.custom.mediachooser.MediaModel;
import com.application.filemanager.custom.mediachooser.VideoFragment;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaActivity extends AppActionBar
        implements BucketImageFragment.onClickImageBucket,
        BucketVideoFragment.onClickVideoBucket, ImageFragment.OnImageSelectedListener, VideoFragment.OnVideoSelectedListener, View.OnClickListener {
    /**
     * currentfrag is the fragment last placed in ll_media; bucketfrag holds the top-level fragment
     * built in onCreate or rebuilt on back navigation.
     */
    private android.support.v4.app.Fragment currentfrag, bucketfrag;
    private String page_title;
    private LinearLayout ll_media;
    private TextView nodatatextview;
    /**
     * Last count reported by any fragment's selection callback; while it is nonzero, a back press
     * only resets it instead of navigating.
     */
    private int selectedcount;
    /**
     * isWhatsApp is set when the intent type is "whatsapp"; back then leaves the activity, because
     * no folder list was ever shown.
     */
    private boolean nodata, isWhatsApp;
    private static final String WHATAPP_BUCKET = "WhatsApp Images";
    public ImageButton btn_switchview;
    private LinearLayout adslayout1;
    private AHandler aHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("<<<checking -- MediaActivity.onActivityResult() " + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaactivity);
        // The "page_type" extra serves as the action bar title and the file type, and it is
        // restored as the title when returning from a folder to the list.
        page_title = getIntent().getStringExtra("page_type");
        setAppActionBar(page_title);
        setFileType(page_title);
        nodata = getIntent().getBooleanExtra("no_data", false);
        ll_media = (LinearLayout) findViewById(R.id.ll_media);
        nodatatextview = (TextView) findViewById(R.id.nodatatextview);
        // When "no_data" is true, the media container is hidden, the empty-state text stays
        // visible, and no fragment is created.
        if (!nodata) {
            nodatatextview.setVisibility(View.GONE);
            btn_switchview = (ImageButton) findViewById(R.id.btn_switchview);
            btn_switchview.setOnClickListener(this);
            if (getIntent() != null) {
                // The "type" extra is compared case-insensitively: "image" and "video" open folder
                // lists, while "whatsapp" opens the fixed WhatsApp bucket's images directly.
                if (getIntent().getStringExtra("type").equalsIgnoreCase("image")) {
                    bucketfrag = new BucketImageFragment();
                } else if (getIntent().getStringExtra("type").equalsIgnoreCase("video")) {
                    bucketfrag = new BucketVideoFragment();
                } else if (getIntent().getStringExtra("type").equalsIgnoreCase("whatsapp")) {
                    isWhatsApp = true;
                    bucketfrag = new ImageFragment(WHATAPP_BUCKET, true);
                }
            }
            replaceFragment(bucketfrag);
        } else {
            ll_media.setVisibility(View.GONE);
        }
        // Ads are set up in both branches, so the banner appears even on the empty-state screen.
        doEngineWork();
    }

    public void startSelection(MediaModel mediaModel) {
        setFileSelected(new File(mediaModel.url), mediaModel.status);
    }

    /**
     * bucketUrl names a file inside the folder, so its parent directory is what gets marked; for
     * example, "/sdcard/DCIM/Camera/a.jpg" marks "/sdcard/DCIM/Camera".
     */
    public void startSelection(BucketEntry bucketEntry) {
        setFileSelected(new File(bucketEntry.bucketUrl).getParentFile(), bucketEntry.status);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.newmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs on each menu preparation; the change-view item gets this alternate icon only while
        // FileUtils.isGridView is false.
        if (!FileUtils.isGridView) {
            menu.findItem(R.id.menu_changeView).setIcon(R.drawable.asus_ic_grid_view_click);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_changeView:
                // A full-screen ad is attempted before the toggle; showFullAd does nothing when
                // offline.
                showFullAd();
                // The menu item itself is handed to whichever of the four fragment types is
                // current; any other fragment type ignores the toggle.
                if (currentfrag instanceof ImageFragment) {
                    ((ImageFragment) currentfrag).changeView(item);
                } else if (currentfrag instanceof VideoFragment) {
                    ((VideoFragment) currentfrag).changeView(item);
                } else if (currentfrag instanceof BucketImageFragment) {
                    ((BucketImageFragment) currentfrag).changeView(item);
                } else if (currentfrag instanceof BucketVideoFragment) {
                    ((BucketVideoFragment) currentfrag).changeView(item);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back press order: a pending selection only clears the count; inside a folder, a fresh
        // folder list is built and the page title restored; at the folder list, in WhatsApp mode
        // or with no data, the activity is left. For example, after opening the folder "Camera"
        // with nothing selected, currentfrag is an ImageFragment, so a new BucketImageFragment
        // replaces it.
        if (!nodata) {
            if (selectedcount == 0) {
                if (!isWhatsApp) {
                    if (currentfrag instanceof ImageFragment) {
                        bucketfrag = new BucketImageFragment();
                        replaceFragment(bucketfrag);
                        setTitle(page_title);
                    } else if (currentfrag instanceof VideoFragment) {
                        bucketfrag = new BucketVideoFragment();
                        replaceFragment(bucketfrag);
                        setTitle(page_title);
                    } else if (currentfrag instanceof BucketImageFragment || currentfrag instanceof BucketVideoFragment) {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                // Only the counter is reset here; the current fragment is not told to drop its
                // selection.
                selectedcount = 0;
            }
        } else
            super.onBackPressed();
    }

    /**
     * replace() discards whatever ll_media held and adds no back stack entry, so back navigation
     * is handled entirely by onBackPressed above; currentfrag is updated first so later callbacks
     * reach the new fragment.
     */
    private void replaceFragment(android.support.v4.app.Fragment fragment) {
        currentfrag = fragment;
        getSupportFragmentManager().beginTransaction().replace(ll_media.getId(),
                fragment).commit();
    }

    @Override
    public void onImageBucket(String bucketname) {
        setTitle(bucketname);
        replaceFragment(new ImageFragment(bucketname, false));
    }

    @Override
    public void onVideoBucket(String bucketname) {
        setTitle(bucketname);
        replaceFragment(new VideoFragment(bucketname));
    }

    @Override
    public void onVideoSelected(int count) {
        selectedcount = count;
        System.out.println("<<<checking MediaActivity.onVideoSelected() " + count);
    }

    @Override
    public void onImageSelected(int count) {
        selectedcount = count;
        System.out.println("<<<checking MediaActivity.onImageSelected() " + count);

    }

    @Override
    public void onVideoBucketSelect(int count) {
        selectedcount = count;
        System.out.println("<<<checking MediaActivity.onVideoBucketSelect() " + count);

    }

    @Override
    public void onImageBucketSelect(int count) {
        selectedcount = count;
        System.out.println("<<<checking MediaActivity.onImageBucketSelect() " + count);

    }

    @Override
    public void onClick(View v) {
        if (v == btn_switchview) {
            btn_switchview.setSelected(FileUtils.changeView((ViewSwitcher) findViewById(R.id.viewSwitcher)));
        }
    }

    @Override
    public void onDestroyActionMode() {
        clearSelection();
    }

    /**
     * Calls the current fragment's own onBackPressed, then zeroes both the local count and the
     * shared static MediaChooserConstants.SELECTED_MEDIA_COUNT, and shows the switch-view button
     * again.
     */
    private void clearSelection() {
        if (currentfrag instanceof ImageFragment) {
            ((ImageFragment) currentfrag).onBackPressed();
        } else if (currentfrag instanceof VideoFragment) {
            ((VideoFragment) currentfrag).onBackPressed();
        } else if (currentfrag instanceof BucketImageFragment) {
            ((BucketImageFragment) currentfrag).onBackPressed();
        } else if (currentfrag instanceof BucketVideoFragment) {
            ((BucketVideoFragment) currentfrag).onBackPressed();
        }
        selectedcount = 0;
        MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
        btn_switchview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectUnselect(boolean isSelect) {
        if (currentfrag instanceof ImageFragment) {
            ((ImageFragment) currentfrag).refreshAdapter(isSelect);
        } else if (currentfrag instanceof VideoFragment) {
            ((VideoFragment) currentfrag).refreshAdapter(isSelect);
        } else if (currentfrag instanceof BucketImageFragment) {
            ((BucketImageFragment) currentfrag).refreshAdapter(isSelect);
        } else if (currentfrag instanceof BucketVideoFragment) {
            ((BucketVideoFragment) currentfrag).refreshAdapter(isSelect);
        }
    }

    @Override
    public void onFileRename(int index, String updatedName) {
        System.out.println("<<<checking MediaActivity.onFileRename() " + index + " " + updatedName);
        clearSelection();
        if (currentfrag instanceof ImageFragment) {
            ((ImageFragment) currentfrag).updateFileName(index,updatedName);
        } else if (currentfrag instanceof VideoFragment) {
            ((VideoFragment) currentfrag).updateFileName(index,updatedName);
        } else if (currentfrag instanceof BucketImageFragment) {
            ((BucketImageFragment) currentfrag).updateFileName(index,updatedName);
        } else if (currentfrag instanceof BucketVideoFragment) {
            ((BucketVideoFragment) currentfrag).updateFileName(index,updatedName);
        }

    }

    @Override
    public void onFileExtract(File extractedfile) {

    }

    @Override
    public void onFileDelete(HashSet<File> selectedFiles) {
        System.out.println("<<<checking MediaActivity.onFileDelete() ");
        clearSelection();
        if (currentfrag instanceof ImageFragment) {
            ((ImageFragment) currentfrag).deleteView(selectedFiles);
        } else if (currentfrag instanceof VideoFragment) {
            ((VideoFragment) currentfrag).deleteView(selectedFiles);
        } else if (currentfrag instanceof BucketImageFragment) {
            ((BucketImageFragment) currentfrag).deleteView(selectedFiles);
        } else if (currentfrag instanceof BucketVideoFragment) {
            ((BucketVideoFragment) currentfrag).deleteView(selectedFiles);
        }
    }

    @Override
    public void onFileMoved(Set<File> selectedFiles) {
        System.out.println("<<<checking MediaActivity.onFileMoved() ");
        clearSelection();
        if (currentfrag instanceof ImageFragment) {
            ((ImageFragment) currentfrag).fileMoved(selectedFiles);
        } else if (currentfrag instanceof VideoFragment) {
            ((VideoFragment) currentfrag).fileMoved(selectedFiles);
        } else if (currentfrag instanceof BucketImageFragment) {
            ((BucketImageFragment) currentfrag).fileMoved(selectedFiles);
        } else if (currentfrag instanceof BucketVideoFragment) {
            ((BucketVideoFragment) currentfrag).fileMoved(selectedFiles);
        }
    }

    @Override
    public void onFileCopied(Set<File> selectedFiles) {

    }

    /**
     * Creates the ad handler every time, but adds the header banner to the "adsbanner" layout only
     * when FileUtils reports a network connection; otherwise that layout keeps its inflated
     * visibility.
     */
    private void doEngineWork() {
        aHandler = new AHandler();
        adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        if(FileUtils.isNetworkConnected(this)) {
            adslayout1.setVisibility(View.VISIBLE);
            adslayout1.addView(aHandler.getBannerHeader(this));
        }
    }

    private void showFullAd() {
        // Both a connection and an existing handler are needed before the full-screen ad is
        // requested.
        if(FileUtils.isNetworkConnected(this) && aHandler!=null) {
            aHandler.showFullAds(this, false);
        }
    }
}
