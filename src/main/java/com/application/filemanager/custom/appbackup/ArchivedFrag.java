/*
 * Fragment that lists archived APKs with restore, select-all and reload buttons, wired to an
 * ArchivedAdapter built in onAttach, which runs before onCreateView sets it on the ListView.
 * Restoring collects the checked entries, starts an install for each, clears the checks and
 * relabels the affected rows. Reloads are requested from the host activity, which must implement
 * ReloadInterface. deleteItemsList removes the checked entries' files from AppBackupActivity.PATH
 * and drops them from the list.
 */
package com.application.filemanager.custom.appbackup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchivedFrag extends Fragment implements View.OnClickListener {

    private Button btn_restore;
    private ImageButton btn_selectall;
    private ListView archived_list;
    private List<Boolean> selection;
    private ImageButton btn_reload;
    private TextView txt_no_backup;
    private ReloadInterface reloadInterface;
    public ArchivedAdapter archivedAdapter;
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    /**
     * Positions found by the latest getList call, read by updateSelectedStatus.
     */
    private List<Integer> selected_postns = new ArrayList<Integer>();
    /**
     * Static, so it is shared by all instances and holds the batch of the latest restore.
     */
    protected static List<AppInfo> selected = new ArrayList<AppInfo>();

    public ArchivedFrag() {
    }

    public ArchivedFrag(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * Needs onCreateView to have run, since it touches txt_no_backup; the adapter applies the new
     * list later on the UI thread.
     */
    public void reloadFrag(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
        if (appInfos.size() > 0)
            txt_no_backup.setVisibility(View.GONE);
        archivedAdapter.setList(appInfos);
    }

    /**
     * Toggles from the button's current state; if it is not selected, every row is checked, the
     * button becomes selected and true is returned.
     */
    public boolean selectAll() {
        updateAllCheckbox(!btn_selectall.isSelected());
        btn_selectall.setSelected(!btn_selectall.isSelected());
        return btn_selectall.isSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selection = new ArrayList<Boolean>();
        View view = inflater.inflate(R.layout.appbackup_archivedfrag, container, false);
        initView(view);
        if (appInfos.size() > 0)
            txt_no_backup.setVisibility(View.GONE);
        return view;
    }

    private void initView(View view) {
        btn_restore = (Button) view.findViewById(R.id.btn_restore);
        btn_selectall = (ImageButton) view.findViewById(R.id.btn_selectall);
        btn_reload = (ImageButton) view.findViewById(R.id.btn_reload);
        archived_list = (ListView) view.findViewById(R.id.archived_list);
        txt_no_backup = (TextView) view.findViewById(R.id.txt_no_backup);

        btn_restore.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_reload.setOnClickListener(this);

        // The adapter already exists here because onAttach runs before onCreateView.
        archived_list.setAdapter(archivedAdapter);
        archived_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeats the checkbox click by hand: flips the flag, syncs the checkbox, adjusts
                // the counter and reports to the host.
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                boolean isChecked = !archivedAdapter.isChecked(position);
                archivedAdapter.setChecked(position, isChecked);
                holder.app_select.setChecked(archivedAdapter.isChecked(position));
                if (isChecked)
                    archivedAdapter.selected_counter++;
                else
                    archivedAdapter.selected_counter--;

                archivedAdapter.checkChange();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getActivity() must implement onCheckChange; the adapter gets this fragment's appInfos
        // list.
        archivedAdapter = new ArchivedAdapter(getActivity(), appInfos, selection);
        reloadInterface = (ReloadInterface) activity;
    }

    public void clearSelection() {
        archivedAdapter.fillCheckbox(false);
    }

    @Override
    public void onClick(View clickView) {
        if (clickView == btn_restore) {
            extractList();
            new AHandler().showFullAds(getActivity(), false);
        } else if (clickView == btn_reload) {
            reloadInterface.reloadFrag(1);
        } else if (clickView == btn_selectall) {
            selectAll();
        }
    }

    /**
     * getList must run before the flags are cleared, since it reads them and records
     * selected_postns for updateSelectedStatus.
     */
    private void extractList() {
        selected = getList();
        if (selected.size() > 0) {
            archivedAdapter.fillCheckbox(false);
            for (AppInfo appInfo : selected) {
                Utility.installApk(getActivity(), appInfo.getPath());
            }
            updateSelectedStatus();
            btn_selectall.setSelected(false);
            getActivity().invalidateOptionsMenu();
        } else {
            Utility.displayMessage(getActivity(), getString(app.pnd.adshandler.R.string.pls_select));
        }
    }

    private void updateSelectedStatus() {
        View view = null;
        for (int i = 0; i < selected_postns.size(); i++) {
            int position = selected_postns.get(i);
            // Child views are indexed from the first visible row, so position 7 with row 5 first
            // visible is child 2; a row off screen gives null and a host reload is requested
            // instead.
            view = archived_list.getChildAt(position - archived_list.getFirstVisiblePosition());
            if (view != null) {
                // The row is rebound first, then its status text is replaced and the entry is
                // marked installed so later bindings show the installed label.
                archivedAdapter.getView(position, view, archived_list);
                ArchivedAdapter.ArchivedViewHolder holder = (ArchivedAdapter.ArchivedViewHolder) view.getTag();
                holder.app_status.setText(getString(app.pnd.adshandler.R.string.archived));
                archivedAdapter.setAppInstalled(selected_postns.get(i));
            } else {
                reloadInterface.reloadFrag(1);
            }
        }
    }

    public boolean isSelected() {
        return btn_selectall.isSelected();
    }

    private void updateAllCheckbox(final boolean isChecked) {
        archivedAdapter.fillCheckbox(isChecked);
    }

    /**
     * Walks appInfos by index against the adapter flags, so both must hold the same list.
     */
    public List<AppInfo> getList() {
        selected_postns.clear();
        List<AppInfo> checkedApps = new ArrayList<AppInfo>();

        for (int i = 0; i < appInfos.size(); i++) {
            if (archivedAdapter.isChecked(i)) {
                checkedApps.add(appInfos.get(i));
                selected_postns.add(i);
            }
        }
        return checkedApps;
    }

    /**
     * Loops backward so remove(i) never shifts an index not yet visited; with rows 1 and 3
     * checked, row 3 is removed before row 1, and the flags, still in the old order, stay valid
     * for lower indexes.
     */
    public void deleteItemsList() {
        selected_postns.clear();
        File file = new File(AppBackupActivity.PATH);
        File[] list = file.listFiles();
        for (int i = appInfos.size() - 1; i >= 0; i--) {
            System.out.println("ArchivedFrag.deleteItemsList..." + archivedAdapter.isChecked(i));
            if (archivedAdapter.isChecked(i)) {
                AppInfo appInfo = appInfos.get(i);
                for (int j = 0; j < list.length; j++) {
                    // Only files in the backup folder whose path matches the entry exactly are
                    // deleted.
                    if (list[j].getPath().equals(appInfo.getPath()))
                        list[j].delete();
                }
                appInfos.remove(i);
            }
        }
        for (int i = 0; i < appInfos.size(); i++)
            appInfos.get(i).setSelected(false);
        // setList swaps in a fresh flag array, so all checks and the count reset after deletion.
        archivedAdapter.setList(appInfos);

        reloadInterface.reloadFrag(1);
        Toast.makeText(getActivity(), "Deletion Successfully", Toast.LENGTH_LONG).show();
    }

}
