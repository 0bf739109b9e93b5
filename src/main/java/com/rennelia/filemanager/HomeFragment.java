/*
 * Shows the nine file categories as a grid. A grid click, or a category key left in AppPreference,
 * becomes an index into PAGES, which openPage resolves. Media categories open at once. For the
 * rest, openPage runs FetchData with that index's request type; when the fetch reports, it stores
 * the results in the shared Data instance and starts the viewer screen. PAGES, MEDIA_TYPES,
 * FETCH_TYPES and the key array in onResume are all read by the same index, so their orders must
 * stay aligned.
 */
package com.rennelia.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import app.fcm.MapperUtils;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.MediaConstants;
import com.application.filemanager.custom.MediaData;
import com.application.filemanager.custom.systembackup.AppPreference;
import com.application.filemanager.folders.DataActivity;
import com.application.filemanager.folders.DocumentsActivity;
import com.application.filemanager.folders.FetchData;
import com.application.filemanager.folders.MediaActivity;

import java.util.List;

/**
 * The Home page: the file categories. The first three open MediaActivity with their "type"; the
 * others are fetched into Data first and then shown by DataActivity, or DocumentsActivity for
 * documents.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String[] PAGES = {MediaConstants.PAGE_IMAGES, MediaConstants.PAGE_WHATSAPP,
            MediaConstants.PAGE_VIDEOS, MediaConstants.PAGE_MUSIC, MediaConstants.PAGE_APPS,
            MediaConstants.PAGE_DOCUMENTS, MediaConstants.PAGE_DOWNLOADS, MediaConstants.PAGE_PDF,
            MediaConstants.PAGE_COMPRESSED};
    /**
     * Indices below this array's length (0 to 2) are media pages. Its length is also subtracted
     * from the index to read FETCH_TYPES.
     */
    private static final String[] MEDIA_TYPES = {"image", "whatsapp", "video"};
    /**
     * FetchData request types of the pages after the media ones, in the order of PAGES.
     */
    private static final int[] FETCH_TYPES = {2, 4, 6, 0, 8, 10};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        GridView grid = (GridView) v.findViewById(R.id.home_grid);
        // A cell's position is its PAGES index, which onItemClick passes straight to openPage.
        grid.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, PAGES));
        grid.setOnItemClickListener(this);
        return v;
    }

    /**
     * A category key stored by MapperActivity opens its page once: the key is cleared first.
     */
    @Override
    public void onResume() {
        super.onResume();
        String key = AppPreference.getMapperCall(getActivity());
        if (key.isEmpty()) {
            return;
        }
        AppPreference.setMapperCall("", getActivity());
        // Listed in PAGES order, so the index of the matching key is the page index.
        String[] keys = {MapperUtils.IMAGES, MapperUtils.WHATSAPP, MapperUtils.VIDEOS, MapperUtils.MUSICS,
                MapperUtils.APPS, MapperUtils.DOCUMENT, MapperUtils.DOWNLOAD, MapperUtils.PDF, MapperUtils.COMPRESS};
        for (int i = 0; i < keys.length; i++) {
            // Matching ignores case, and the loop does not stop at a match.
            if (keys[i].equalsIgnoreCase(key)) {
                openPage(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPage(position);
    }

    private void openPage(int index) {
        final Activity activity = getActivity();
        final String page = PAGES[index];
        if (index < MEDIA_TYPES.length) {
            startActivity(new Intent(activity, MediaActivity.class)
                    .putExtra(MediaConstants.PAGE_TYPE, page).putExtra("type", MEDIA_TYPES[index]));
            return;
        }
        // The request type is FETCH_TYPES[index - 3]: Documents at index 5 sends 6, and PDF at
        // index 7 sends 0. The callback starts the screen through the captured activity, because
        // the fragment's own startActivity throws once the fragment is no longer attached.
        new FetchData(activity, new FetchData.IProgressUpdate() {
            @Override
            public void onUpdate(int request, List<MediaData> list, String pageName, List<MediaData> doclist) {
                boolean documents = page.equals(MediaConstants.PAGE_DOCUMENTS);
                boolean nodata = list.isEmpty();
                Data.getInstance().setList(list);
                if (documents) {
                    Data.getInstance().setTextList(doclist);
                    // On the Documents page, no_data is true only when both lists are empty.
                    nodata = nodata && doclist.isEmpty();
                }
                activity.startActivity(new Intent(activity, documents ? DocumentsActivity.class : DataActivity.class)
                        .putExtra(MediaConstants.PAGE_TYPE, page).putExtra("no_data", nodata));
            }
        }).execute(FETCH_TYPES[index - MEDIA_TYPES.length]);
    }
}
