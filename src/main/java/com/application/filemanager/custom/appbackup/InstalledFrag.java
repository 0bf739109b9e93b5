/*
 * Shows installed apps in a checkable list and copies the apk of each checked, user-installed app
 * into a backup folder on a background task. getList records both the checked entries and their
 * positions. Gen copies the entries and collects the positions it could not copy, and
 * onPostExecute drops those from selected_postns so updateSelectedStatus marks only the copied
 * rows as archived. The select-all state lives in the selected flag of btn_selectall, while row
 * flags and the count live in the adapter. The attached activity must implement BackupComplete and
 * ReloadInterface.
 */
package com.application.filemanager.custom.appbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import app.adshandler.AHandler;

import com.rennelia.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class InstalledFrag extends Fragment implements View.OnClickListener{
	public InstalledAdapter apkAdapter;
	private Button btn_backup;
	public ImageButton btn_selectall;
	private ImageButton btn_reload;
	private ListView installed_list;
	private ReloadInterface reloadInterface;
	private List<AppInfo> packageList ;
	private List<AppInfo> selected;
	/**
	 * Positions of the rows picked for the current backup, in ascending order and parallel to the
	 * list getList returns.
	 */
	private List<Integer> selected_postns = new ArrayList<>();
	private BackupComplete backupComplete;

	public InstalledFrag() {
		this(new ArrayList<AppInfo>());
	}

	public InstalledFrag(List<AppInfo> packageList) {
		this.packageList = packageList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appbackup_installedfrag, container, false);
		initViews(view);
		return view;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Built here, before onCreateView runs, so initViews can hand it to the list; the activity
		// must also implement the adapter's check listener.
		apkAdapter = new InstalledAdapter(getActivity(), packageList);
		backupComplete = (BackupComplete) activity;
		reloadInterface = (ReloadInterface) activity;

	}

	private void initViews(View view) {
		btn_backup = (Button) view.findViewById(R.id.btn_backup);
		btn_selectall = (ImageButton) view.findViewById(R.id.btn_selectall);
		btn_reload = (ImageButton) view.findViewById(R.id.btn_reload);
		btn_backup.setOnClickListener(this);
		btn_selectall.setOnClickListener(this);
		btn_reload.setOnClickListener(this);

		installed_list = (ListView) view.findViewById(R.id.installed_list);
		installed_list.setAdapter(apkAdapter);
		
		installed_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Tapping anywhere on the row toggles its flag, keeps the visible checkbox in step
				// and moves the count by one, just as a tap on the checkbox itself does.
				InstalledAdapter.InstallHolder holder = (InstalledAdapter.InstallHolder) view.getTag();
				boolean isChecked = !apkAdapter.isChecked(position);
				apkAdapter.setChecked(position, isChecked);

				holder.app_select.setChecked(apkAdapter.isChecked(position));
				
				if(isChecked)
					apkAdapter.selected_counter++;
				else
					apkAdapter.selected_counter--;
				apkAdapter.checkChange();
			}
		});
	}

	public void clearSelection()
	{
		apkAdapter.fillCheckbox(false);
	}
	public void onClick(View v) {
		
		if (v == btn_selectall) {
			selectAll();
		} else if (v == btn_reload) {
			reloadInterface.reloadFrag(0);
		} else if (v == btn_backup) {
			// Collects the checked apps and starts the copy; with none checked it only shows a
			// message.
			extractList();
			new AHandler().showFullAds(getActivity(), false);
		}
	}

	public boolean selectAll()
	{
		// The button's selected flag is the select-all state: when it is off, every row is
		// checked, the flag turns on and true is returned; pressed again, every row is cleared and
		// false is returned.
		updateAllCheckbox(!btn_selectall.isSelected());
		btn_selectall.setSelected(!btn_selectall.isSelected());
		return  btn_selectall.isSelected();
	}

	public void updateSelection(boolean status)
	{
		btn_selectall.setSelected(status);
	}

	public boolean isSelected()
	{
		return  btn_selectall.isSelected();
	}

	public void reloadFrag(List<AppInfo> appInfos) {
		packageList = appInfos;
		// The adapter starts the new list with every row unchecked and a count of 0.
		apkAdapter.setList(appInfos);
	}

	public interface BackupComplete
	{
		void onBackupComplete();
	}

	private void extractList() {
		selected = getList();
		if (selected.size() > 0)
		{
			new Gen().execute(selected);
		}
		else
			Utility.displayMessage(getActivity(), getString(app.pnd.adshandler.R.string.pls_select));
	}

	public void share()
	{

	}

	private void updateAllCheckbox(boolean isChecked) {
		apkAdapter.fillCheckbox(isChecked);
		
	}

	private void updateSelectedStatus()
	{
		// Runs after a backup, when selected_postns holds only the copied rows; each visible one
		// is rebound, labelled archived and marked archived in its entry.
		for (int i = 0; i < selected_postns.size(); i++)
		{
			int position = selected_postns.get(i);
			// Child views exist only for visible rows, so position 12 with the first visible row
			// at 10 is child 2; an off-screen row gives null and asks the host to reload instead.
			View view = installed_list.getChildAt(position - installed_list.getFirstVisiblePosition());
			if (view != null)
			{
				apkAdapter.getView(position, view, installed_list);

				InstalledAdapter.InstallHolder holder = (InstalledAdapter.InstallHolder) view.getTag();
				holder.app_status.setText(getString(app.pnd.adshandler.R.string.archived));
				apkAdapter.setAppArchived(selected_postns.get(i));
			}
			else
				reloadInterface.reloadFrag(0);
		}
	}

	public class Gen extends AsyncTask<List, String, String> {
		private ProgressDialog dialog;
		// Positions of the chosen apps whose apk was not copied
		private List<Integer> failed = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(getString(app.pnd.adshandler.R.string.gen_apk));
			dialog.setMessage(getString(app.pnd.adshandler.R.string.apks));
			dialog.setCancelable(false);
			dialog.show();

		}

		@SuppressWarnings("rawtypes")
		@Override
		protected String doInBackground(List... lists) {
			List packagelist = lists[0];
			String folder = null;
			// Each app advances the bar by one, so three apps fill it as 1, 2 and 3 of 3.
			dialog.setMax(packagelist.size());
			for (Object app: packagelist) {
				publishProgress("1", ((AppInfo) app).getAppName());
				PackageInfo packageInfo = null;
				try {
					// An app that is no longer installed leaves packageInfo null and falls through
					// to the failed list.
					packageInfo = getActivity().getPackageManager()
							.getPackageInfo(((AppInfo) app).getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Only user-installed apps are copied
				if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
				{
					File sourceFile = new File(
							packageInfo.applicationInfo.publicSourceDir);
					try {

						String filename = ((AppInfo) app).getAppName();
						String extStorageState = Environment.getExternalStorageState();											
						File backupDir;
						// Copies go to AppBackupActivity.PATH when external storage is mounted,
						// and to the app's own cache directory otherwise.
						if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
							backupDir = new File(AppBackupActivity.PATH);
						} else {
							backupDir = getActivity().getCacheDir();  
						}

						if( !backupDir.exists() )
							backupDir.mkdirs();
						File backupFile = new File(backupDir.getPath() + "/"
								+ filename + ".apk");
						backupFile.createNewFile();
						try (InputStream in = new FileInputStream(sourceFile);
								OutputStream out = new FileOutputStream(backupFile)) {
							// Copies in 1024-byte chunks until read reports the end; both streams
							// close when the block is left.
							byte[] buffer = new byte[1024];
							int len;
							while ((len = in.read(buffer)) > 0) {
								out.write(buffer, 0, len);
							}
						} catch (IOException e) {
							// A copy that stopped part way is no backup
							backupFile.delete();
							throw e;
						}
						// The reported folder is that of the last successful copy; it stays null
						// if none succeeded.
						folder = backupDir.getPath();
						// Skips the failed entry below, so only skipped apps and caught exceptions
						// reach it.
						continue;
					} catch (FileNotFoundException ex) {
						System.out
								.println(new StringBuilder()
										.append("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() ")
										.append(ex).toString());
					} catch (IOException e) {
						System.out
								.println(new StringBuilder()
										.append("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() ")
										.append(e).toString());
					}
				}
				// Uninstalled, a system app or not copied: neither reported nor marked as backed up
				failed.add(selected_postns.get(packagelist.indexOf(app)));
			}
			return folder;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Each update passes "1" as the step and the app's name as the message.
			dialog.incrementProgressBy(Integer.parseInt(progress[0]));
			dialog.setMessage(progress[1]);

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			backupComplete.onBackupComplete();
			// With positions [2, 5, 7] and 5 failed, [2, 7] remain, and only those rows are marked
			// archived.
			selected_postns.removeAll(failed);
			// The success text is formatted with the backup folder; any failure shows the failure
			// text instead.
			Utility.displayMessage(
					getActivity(),
					failed.isEmpty() ? String.format(
							getResources().getString(
									app.pnd.adshandler.R.string.backup_all),
							result) : getString(app.pnd.adshandler.R.string.backup_failed));
			
			// Clears every checkbox and resets the count before the archived labels are applied.
			apkAdapter.fillCheckbox(false);

			updateSelectedStatus();
		}
	}

	/**
	 * Rebuilds selected_postns on every call, so it reflects only the latest selection.
	 */
	public List<AppInfo> getList() {
		selected_postns.clear();
		List<AppInfo> checkedApps = new ArrayList<>();
		for (int i = 0; i < packageList.size(); i++) {
			if (apkAdapter.isChecked(i)) {
				checkedApps.add(packageList.get(i));
				selected_postns.add(i);
			}
		}
		return checkedApps;
	}

}
