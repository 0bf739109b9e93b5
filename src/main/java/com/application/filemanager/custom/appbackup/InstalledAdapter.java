/*
 * Backs a list of app entries with one checkbox flag per row, counts how many rows are checked,
 * and reports that count to the hosting activity after every change. The host context also serves
 * as the check listener and must be an Activity, because bulk changes are posted to its UI thread.
 * mCheckStates is indexed by list position and is rebuilt whenever the list is replaced, so flags
 * never carry over to a new list. getView binds the name, the size and install date, the icon, an
 * archived label and a permission count, and wires up the row checkbox and a permissions dialog.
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
import java.util.Arrays;
import java.util.List;

public class InstalledAdapter extends BaseAdapter{

	private Context context;
	private List<AppInfo> packageList;
	/**
	 * One flag per row of packageList, indexed by position; its length matches the list it was
	 * built for.
	 */
	public boolean[] mCheckStates;
	/**
	 * Running count of checked rows; row clicks move it by one, while fillCheckbox and setList set
	 * it outright.
	 */
	public int selected_counter;
	private onCheckChange checkChange;


	public InstalledAdapter(Context context,
							List<AppInfo> appInfos)
	{
		this.context = context;
		// The cast fails with ClassCastException here if the context does not implement
		// onCheckChange.
		checkChange = (onCheckChange) context;
		this.packageList = appInfos;
		mCheckStates = new boolean[packageList.size()];
	}
	
	/**
	 * Sets every flag at once on the UI thread; with five apps, true gives a count of 5 and false
	 * gives 0, then the host is told and the rows redraw.
	 */
	public void fillCheckbox(final boolean status) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Arrays.fill(mCheckStates, status);
				if (status) {
					selected_counter = packageList.size();
				} else {
					selected_counter = 0;
				}
				checkChange();
				notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Replacing the list also replaces the flag array, so every row of the new list starts
	 * unchecked and the host is told the count is 0.
	 */
	public void setList(final List<AppInfo> appInfos)
	{
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				packageList = appInfos;
				mCheckStates = new boolean[packageList.size()];
				selected_counter = 0;
				checkChange();
				notifyDataSetChanged();
			}
		});

	}

	@Override
	public int getCount() {
		return packageList.size();
	}

	@Override
	public Object getItem(int position) {
		return packageList.get(position);
	}

	/**
	 * Marks the entry as archived in the model only, and the row label is left unchanged; position
	 * must lie within the list, and the size check only skips an empty one.
	 */
	protected void setAppArchived(int position)
	{
		if (packageList.size() > 0)
			packageList.get(position).setAppArchived(true);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		InstallHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appbackup_req_item, parent,
					false);
			holder = new InstallHolder();
			holder.app_icon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			holder.apkname = (TextView) convertView
					.findViewById(R.id.app_name);
			holder.app_status = (TextView) convertView
					.findViewById(R.id.txt_archived);
			holder.app_per_count = (TextView) convertView
					.findViewById(R.id.app_per_count);
			holder.txt_size_date = (TextView) convertView
					.findViewById(R.id.txt_size_date);
			holder.app_select = (CheckBox) convertView
					.findViewById(R.id.app_select);
			// The count view also carries the holder, so its click handler can find the
			// permissions of whichever row it is bound to at that moment.
			holder.app_per_count.setTag(holder);
			convertView.setTag(holder);

		}else {
			holder = (InstallHolder) convertView.getTag();
		}

		// Any exception while binding is swallowed, and the view is returned with whatever was set
		// before it.
		try {
			final AppInfo appInfo = packageList.get(position);
			if (appInfo != null)
			{
				if(appInfo.getPermissions() != null)
				{
					// Permissions arrive as one string joined by '#', so "A#B#C" gives three
					// entries and a count of 3; a null string gives an empty array and a blank
					// count.
					holder.permissions = appInfo.getPermissions().split("#");
					holder.app_per_count.setText(Utility.drawUnderLine(String.format(context.getResources().getString(app.pnd.adshandler.R.string.no_of_perm), String.valueOf(holder.permissions.length))));
					holder.app_per_count.setTextColor(Utility.getColor(holder.permissions.length, context));
				} else {
					holder.permissions = new String[0];
					holder.app_per_count.setText("");
				}

				holder.txt_size_date.setText(Utility.formatSize(new File(appInfo.getPath()).length())+" | "+Utility.getDate(appInfo.getAppInstalledDate()));

				Bitmap bitmap = appInfo.getAppIconBitmap();
				if(bitmap != null)
					holder.app_icon.setImageBitmap(bitmap);
				else
				{
					try
					{
						// Load the icon from the stored apk path
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.getPackageName(), PackageManager.GET_PERMISSIONS);
						// Pointing both source paths at the stored apk path makes the icon load
						// from that file; any failure, such as the package no longer being
						// installed, leaves the icon empty.
						packageInfo.applicationInfo.sourceDir = appInfo.getPath();
						packageInfo.applicationInfo.publicSourceDir = appInfo.getPath();
						holder.app_icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo));
					}catch (Exception e)
					{
						holder.app_icon.setImageBitmap(null);
					}
				}

				if(appInfo.isAppArchived())
					holder.app_status.setText(context.getResources().getString(app.pnd.adshandler.R.string.archived));
				else
					holder.app_status.setText("");
					
				holder.apkname.setText(appInfo.getAppName());
				
				// The position goes in the tag rather than being captured, because recycled rows
				// are rebound to other positions and the listener must update the flag of the
				// current one.
				holder.app_select.setTag(position);
				holder.app_select.setChecked(mCheckStates[position]);
				holder.app_select.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						CheckBox buttonView = (CheckBox) view;
						// The checkbox has already toggled when the click arrives, so isChecked is
						// the new state.
						boolean isChecked = buttonView.isChecked();

						if (isChecked) {
							selected_counter++;
						} else {
							selected_counter--;
						}
						mCheckStates[(Integer) buttonView.getTag()] = isChecked;
						checkChange();
					}
				});
				
				holder.app_per_count.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						InstallHolder holder = (InstallHolder) v.getTag();
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
						dialogBuilder.setTitle("Permissions");
						dialogBuilder.setMessage(Utility.getPermissions(holder.permissions));
						dialogBuilder.show();
					}
				});
			}
		} catch (Exception e) {

		}
		return convertView;
	}

	protected class InstallHolder {
		protected CheckBox app_select;
		private TextView apkname;
		protected TextView app_status;
		private ImageView app_icon;
		private String[] permissions;
		private TextView app_per_count,txt_size_date;
	}

	public boolean isChecked (int position)
    {
		return mCheckStates[position];
	}

	/**
	 * Changes only the flag; callers must adjust selected_counter themselves, as the fragment's
	 * item click does.
	 */
	public void setChecked(int position, boolean isChecked)
    {
		mCheckStates[position] = isChecked;
	}

	/**
	 * Reports the current count to the host, always with 0 as the first argument.
	 */
	protected void checkChange(){
		checkChange.oncheckchange(0, selected_counter);
	}
}
