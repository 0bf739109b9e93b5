/*
 * Shows archived APK files as checkable list rows, each with an icon, name, file size and date, a
 * permission count that opens a dialog when tapped, and an installed label. Check state is kept in
 * a boolean array indexed by list position, next to a running count of checked rows. Every change
 * to that count is reported to the host, which must be an Activity implementing onCheckChange.
 * fillCheckbox and setList post their work to the UI thread, update flags and count, report to the
 * host and then redraw the list.
 */
package com.application.filemanager.custom.appbackup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchivedAdapter extends BaseAdapter  {
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private Context context;
    /**
     * The host context itself, cast in the constructor, so building the adapter with a context
     * that does not implement onCheckChange throws ClassCastException.
     */
    private onCheckChange checkChange;
    protected List<Boolean> checked;
    /**
     * One flag per position of appInfos, sized at construction and again in setList, so it must be
     * replaced whenever the list is.
     */
    private boolean mCheckStates[];
    /**
     * Kept up to date step by step by the checkbox click here and the row click in the fragment,
     * and set outright by fillCheckbox and setList.
     */
    public int selected_counter;

    public ArchivedAdapter(Context context, List<AppInfo> appInfos, List<Boolean> selection) {
        this.context = context;
        this.checkChange = (onCheckChange) context;
        this.appInfos = appInfos;
        mCheckStates = new boolean[appInfos.size()];
    }

    /**
     * Checks or clears every row at once; with 5 apps and status true the count becomes 5, with
     * false it becomes 0, before the host is told and the rows are redrawn.
     */
    public void fillCheckbox(final boolean status) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Arrays.fill(mCheckStates, status);
                if (status)
                    selected_counter = appInfos.size();
                else
                    selected_counter = 0;
                checkChange();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Swapping the list discards all check flags, so every row starts unchecked and the host is
     * told the count is 0.
     */
    public void setList(final List<AppInfo> list) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appInfos = list;
                mCheckStates = new boolean[appInfos.size()];
                selected_counter = 0;
                checkChange();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only an empty list is guarded, so position must still be within the list.
     */
    protected void setAppInstalled(int position) {
        if (appInfos.size() > 0) {
            appInfos.get(position).setApkInstalled(true);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ArchivedViewHolder holder;
        // Reused rows keep their holder in the view tag, so the child views are looked up only
        // when a row is first inflated.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.appbackup_req_item, parent, false);
            holder = new ArchivedViewHolder();
            holder.app_icon = (ImageView) rowView.findViewById(R.id.app_icon);
            holder.apkname = (TextView) rowView.findViewById(R.id.app_name);
            holder.app_status = (TextView) rowView.findViewById(R.id.txt_archived);
            holder.app_per_count = (TextView) rowView.findViewById(R.id.app_per_count);
            holder.txt_size_date = (TextView) rowView.findViewById(R.id.txt_size_date);
            holder.app_select = (CheckBox) rowView.findViewById(R.id.app_select);
            // The holder is also tagged on the permission count view so its click handler can read
            // the permissions of whatever row it shows now.
            holder.app_per_count.setTag(holder);
            rowView.setTag(holder);
        } else {
            holder = (ArchivedViewHolder) rowView.getTag();
        }
        // Any exception while binding is swallowed, leaving the row with what it showed before.
        try {
            AppInfo appInfo = appInfos.get(position);
            if (appInfo != null) {
                if(appInfo.getPermissions() != null) {
                    // permissions are stored as a single '#'-separated string
                    holder.permissions = appInfo.getPermissions().split("#");
                    // The segment count becomes the shown number and picks its color; for example
                    // "a#b#c" gives 3.
                    holder.app_per_count.setText(Utility.drawUnderLine(String.format(context.getResources().getString(app.pnd.adshandler.R.string.no_of_perm),
                            String.valueOf(holder.permissions.length))));
                    holder.app_per_count.setTextColor(Utility.getColor(holder.permissions.length, context));
                } else {
                    holder.permissions = new String[0];
                    holder.app_per_count.setText("");
                }

                // The size is read from the APK file on disk at the entry's path.
                holder.txt_size_date.setText(Utility.formatSize((new File(appInfo.getPath())).length()) + " | " +
                        Utility.getDate(appInfo.getAppInstalledDate()));

                Bitmap bitmap = appInfo.getAppIconBitmap();
                if (bitmap != null) {
                    holder.app_icon.setImageBitmap(bitmap);
                } else {
                    // With no stored bitmap, the installed package's info is fetched and its
                    // source dirs are pointed at the archived APK, so the icon is loaded from that
                    // file; if the package is not installed the lookup throws and the icon is
                    // cleared.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
                        packageInfo.applicationInfo.sourceDir = appInfo.getPath();
                        packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
                        holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
                    } catch (Exception e) {
                        holder.app_icon.setImageBitmap(null);
                    }
                }

                if (appInfo.isApkInstalled())
                    holder.app_status.setText(context.getResources().getString(app.pnd.adshandler.R.string.installed));
                else
                    holder.app_status.setText("");

                holder.apkname.setText(appInfo.getAppName());
                // The position is stored on the checkbox because reused rows change position, and
                // the click handler reads it back.
                holder.app_select.setTag(position);
                holder.app_select.setChecked(mCheckStates[position]);

                holder.app_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox buttonView = ((CheckBox) v);
                        // The checkbox has already toggled itself when onClick runs, so this is
                        // the new state.
                        boolean isChecked = buttonView.isChecked();
                        if (isChecked)
                            selected_counter++;
                        else
                            selected_counter--;

                        mCheckStates[(Integer) buttonView.getTag()] = isChecked;
                        checkChange();
                    }
                });

                holder.app_per_count.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This is the holder tagged when the row was inflated, so it carries the
                        // permissions of the latest binding.
                        ArchivedViewHolder holder = (ArchivedViewHolder) v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getResources().getString(app.pnd.adshandler.R.string.perms));
                        builder.setMessage(Utility.getPermissions(holder.permissions));
                        builder.show();
                    }
                });

            }
        } catch (Exception e) {
        }

        return rowView;
    }

    public boolean isChecked(int position) {
        return mCheckStates[position];
    }

    /**
     * Neither the counter nor the host is updated here, so callers must adjust selected_counter
     * and call checkChange themselves, as the fragment's row click does.
     */
    public void setChecked(int position, boolean isChecked) {
        mCheckStates[position] = isChecked;
    }

    protected void checkChange() {
        // Passes the current checked count to the host, with 1 as the first argument.
        checkChange.oncheckchange(1, selected_counter);

    }

    protected class ArchivedViewHolder {

        private ImageView app_icon;
        private TextView apkname;
        protected TextView app_status;
        private TextView txt_size_date, app_per_count;
        private String[] permissions;
        protected CheckBox app_select;

    }

}
