/*
 * Shows one of two shared Data lists as a list and a grid inside a ViewSwitcher hosted by
 * DocumentsActivity: documents from getList, or text files from getTextList, chosen by the "isDoc"
 * argument. A tap opens the file through this app's FileProvider. A long press asks the host to
 * activate selection and toggles the item; after activateSelectListener, taps toggle items instead
 * of opening them. Selection lives on each MediaData's status, is reported to the host through
 * setFileSelected, and is undone on the visible view by onBackPress. The host drives view changes
 * and refreshes through changeView and refreshList.
 */
package com.application.filemanager.folders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.adshandler.AHandler;

import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.GridAdapter;
import com.application.filemanager.custom.ListAdapter;
import com.application.filemanager.custom.MediaData;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocTextFragment extends Fragment{
    private ListAdapter adapter;
    private ListView list;
    private GridAdapter gridAdapter;
    private GridView grid;

    private ViewSwitcher viewswitcher;
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private AHandler aHandler;

    /**
     * Set from the arguments in onAttach. True selects Data's getList and false selects
     * getTextList, for the adapters, item lookups and renames alike.
     */
    private boolean isDOC = false;

    public DocTextFragment() {
    }

    public DocTextFragment(boolean isDoc) {
        // Kept in the arguments, which a fragment the system restores gets back
        Bundle arguments = new Bundle();
        arguments.putBoolean("isDoc", isDoc);
        setArguments(arguments);
    }

    /**
     * Builds both adapters over the chosen list when the fragment attaches, so they exist before
     * onCreateView sets them on the views. It reads the "isDoc" argument, so the fragment must
     * carry arguments set by the isDoc constructor.
     */
    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isDOC = getArguments().getBoolean("isDoc");
        if (isDOC){
            adapter = new ListAdapter(activity, Data.getInstance().getList());
            gridAdapter = new GridAdapter(activity, Data.getInstance().getList());
        }else {
            adapter = new ListAdapter(activity, Data.getInstance().getTextList());
            gridAdapter = new GridAdapter(activity, Data.getInstance().getTextList());
        }

    }


    /**
     * Replaces the entry of the list this fragment shows with the renamed file's (path, name,
     * type), then hands that list to the visible adapter. pos counts the documents first, then the
     * text files (setAllDOCTEXTFiles).
     */
    public void updateFileName(int pos, String newfilename) {

        List<MediaData> mediaList = shownList();
        // Text positions are shifted down by the document count; for example, with 3 documents,
        // pos 5 names text entry 2. Document positions pass through unchanged.
        pos -= isDOC ? 0 : Data.getInstance().getList().size();
        MediaData mediaData = mediaList.get(pos);
        // The renamed file keeps the old file's parent directory and takes newfilename as its last
        // part.
        File renamed = new File(new File(mediaData.getMediaPath()).getParentFile(), newfilename);
        mediaList.set(pos, FetchData.toMediaData(getActivity(), renamed));
        if (FileUtils.isGridView) {
            gridAdapter.updateList(mediaList);
        } else {
            adapter.updateList(mediaList);
        }
    }

    /**
     * Moves the switcher forward when FileUtils.isGridView is set and back otherwise. It depends
     * on the flag already holding the wanted mode.
     */
    protected void changeView() {
        if (FileUtils.isGridView) {
            viewswitcher.showNext();
        } else {
            viewswitcher.showPrevious();
        }
    }

    /**
     * Hands the list chosen by isDOC to the visible view's adapter only; the other adapter keeps
     * what it had.
     */
    protected void refreshList() {
        System.out.println("01010..." + FileUtils.isGridView);
        if (FileUtils.isGridView) {
            gridAdapter.updateList(shownList());
        } else {
            adapter.updateList(shownList());
        }
    }

    private List<MediaData> shownList() {
        return isDOC ? Data.getInstance().getList() : Data.getInstance().getTextList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctextlayout, null);
        list = view.findViewById(R.id.list);
        // Right after lookup, the switcher is synced to the stored view mode, and the host's
        // switch button selected state is set to match. The host activity must be a
        // DocumentsActivity.
        viewswitcher = view.findViewById(R.id.viewswitcher);
        ((DocumentsActivity) getActivity()).btn_switchview.setSelected(FileUtils.selectView(viewswitcher));

        grid = view.findViewById(R.id.gridview);
        list.setOnItemClickListener(itemClickListener);
        grid.setOnItemClickListener(itemClickListener);
        list.setOnItemLongClickListener(itemLongClickListener);
        grid.setOnItemLongClickListener(itemLongClickListener);
        list.setAdapter(adapter);
        grid.setAdapter(gridAdapter);
        // Only creates the handler that showFullAd checks.
        doEngineWork();
        return view;
    }

    /**
     * Looks the item up by position in the list isDOC picks, so the adapters must show that list
     * in the same order. It then opens the file.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            showFullAd();

            MediaData mediaData;
            if (isDOC){
                mediaData = Data.getInstance().getList().get(position);
            }else{
                 mediaData = Data.getInstance().getTextList().get(position);
            }

            {
                openFile(mediaData.getMediaPath(), mediaData.getMediaMimeType());
            }
        }
    };

    /**
     * Asks the host to activate selection before toggling the pressed item. Returning true
     * consumes the press, so no ordinary click follows it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            MediaData mediaData;
            if (isDOC){
                mediaData = Data.getInstance().getList().get(position);
            }else{
                mediaData = Data.getInstance().getTextList().get(position);
            }
            ((DocumentsActivity) getActivity()).activateSelection();
            selectFile(mediaData);
            return true;
        }
    };

    /**
     * Reroutes taps on the visible view only, to toggling. onBackPress restores itemClickListener
     * there.
     */
    public void activateSelectListener() {
        if (FileUtils.isGridView) {
            grid.setOnItemClickListener(itemselectListener);
        } else {
            list.setOnItemClickListener(itemselectListener);
        }
    }

    private AdapterView.OnItemClickListener itemselectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            MediaData mediaData;
            if (isDOC){
                mediaData = Data.getInstance().getList().get(position);
            }else{
                mediaData = Data.getInstance().getTextList().get(position);
            }
            selectFile(mediaData);
        }
    };

    /**
     * Flips the item's status and redraws the visible view, then records or drops the path in
     * mSelectedItems by the new status. Last, it reports the file and status to the host
     * DocumentsActivity; a second call on the same item undoes the first.
     */
    private void selectFile(MediaData mediaData) {

        mediaData.setStatus(!mediaData.getStatus());

        if (FileUtils.isGridView) {
            gridAdapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mediaData.getStatus()) {
            mSelectedItems.add(mediaData.getMediaPath().toString());
        } else {
                mSelectedItems.remove(mediaData.getMediaPath().toString().trim());
        }

        ((DocumentsActivity) getActivity()).setFileSelected(new File(mediaData.getMediaPath()), mediaData.getStatus());

    }

    /**
     * Ends selection on the visible view. Checkboxes go off, taps return to itemClickListener, and
     * each item the adapter holds is reset to unselected through getItem.
     */
    public void onBackPress() {
        if (FileUtils.isGridView) {
            gridAdapter.viewCheckbox = false;
            gridAdapter.notifyDataSetChanged();
            grid.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < gridAdapter.getCount(); i++) {
                MediaData mediaData = gridAdapter.getItem(i);
                mediaData.setStatus(false);
            }
        } else {
            adapter.viewCheckbox = false;
            adapter.notifyDataSetChanged();
            list.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < adapter.getCount(); i++) {
                MediaData mediaData = adapter.getItem(i);
                mediaData.setStatus(false);
            }
        }
    }

    /**
     * Sets no status itself; it only redraws the visible view with whatever statuses the items
     * already hold.
     */
    public void onSelectAll() {
        if (FileUtils.isGridView) {
            gridAdapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Always shares the file as a content Uri from this app's FileProvider authority (package name
     * + ".provider") with read permission granted. If no app handles it, a toast is shown instead.
     */
    private void openFile(String filePath, String mimetype) {
        try {

            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Oops! No Applications found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    private void doEngineWork() {
        aHandler = new AHandler();
    }


    /**
     * Does nothing without a network connection, or before doEngineWork has created aHandler.
     */
    private void showFullAd() {
        if (FileUtils.isNetworkConnected(getActivity()))
            if (aHandler != null) {
                aHandler.showFullAds(getActivity(), false);
            }

    }

    public void delete() {
    }

    private void clearSelection() {
        if (FileUtils.isGridView) {
            gridAdapter.viewCheckbox = false;
            gridAdapter.notifyDataSetChanged();
            grid.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < gridAdapter.getCount(); i++) {
                MediaData mediaData = gridAdapter.getItem(i);
                mediaData.setStatus(false);
            }
        } else {
            adapter.viewCheckbox = false;
            adapter.notifyDataSetChanged();
            list.setOnItemClickListener(itemClickListener);
            for (int i = 0; i < adapter.getCount(); i++) {
                MediaData mediaData = adapter.getItem(i);
                mediaData.setStatus(false);
            }
        }
    }


    private void removeView() {
        System.out.println("DocTextFragment.removeView...11" + FileUtils.isGridView + "  " + (gridAdapter.list.size()));
        if (FileUtils.isGridView) {
            for (int i = 0; i < gridAdapter.list.size(); i++) {
                {

                    MediaData mediaData = gridAdapter.list.get(i);
                    System.out.println("DocTextFragment.removeView000.." + mediaData.getStatus());

                    if (mediaData.getStatus()) {
                        mediaData = gridAdapter.list.remove(i);
                    }
                }
            }
        } else {
            for (int i = 0; i < adapter.list.size(); i++) {
                {
                    MediaData mediaData = adapter.list.get(i);

                    if (mediaData.getStatus()) {
                        mediaData = adapter.list.remove(i);
                    }
                }
            }
        }

        if (FileUtils.isGridView) {
            gridAdapter.updateList(gridAdapter.list);
        } else {

            adapter.updateList(adapter.list);
        }


    }
}
