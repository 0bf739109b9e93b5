/*
 * Shows the backup files of one backup category, chosen by the intent extras "id" and "nameid",
 * and lets the user take a new backup, restore one, or share and delete several. Tapping a row
 * starts an ImportTask on that file. A long press switches into selection mode, where taps toggle
 * rows instead. Checked state lives in adapter.mCheckStates, and selected_counter mirrors it for
 * the title. getList turns the checks into files for share and delete. ExportTask reports a
 * finished file through onBackupComplete, and onFilesCounterChange switches between the list
 * layout and the empty layout.
 */
package com.application.filemanager.custom.systembackup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.application.filemanager.custom.appbackup.Utility;
import com.application.filemanager.custom.systembackup.exporter.ExportTask;
import com.application.filemanager.custom.systembackup.parser.ImportTask;
import com.application.utils.FileUtils;
import com.rennelia.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The activity is both the adapter's count listener and the export task's completion listener, so
 * both are handed this instance.
 */
public class AllBackupActivity extends AppCompatActivity
		implements View.OnClickListener, AllBackupAdapter.onCountComplete, ExportTask.onBackupComplete {
	private ListView backup_list;
	private ImageButton btn_selectall, btn_share, btn_delete;
	private Button btn_backup;
	private Button btn_first_backup;
	private TextView txt_backupname;
	private TextView total_backups;
	private TextView no_backup_msg;
	private RelativeLayout backup_layout;
	private LinearLayout no_backup_layout;
	/**
	 * Backup category from the intent; it picks the label through Utility.getBackupName and is
	 * passed to the adapter and to every ExportTask.
	 */
	private int id;
	public AllBackupAdapter adapter;
	/**
	 * selected_counter feeds only the page title and is changed by selectRow, selectAll and
	 * disableSelection; nameid is only forwarded to the adapter.
	 */
	private int selected_counter, nameid;
	private ProgressDialog exportDialog;
	private AlertDialog deleteFileDialog, overridewarning, backupCompleteDialog;
	private ProgressDialog importDialog;
	/**
	 * Rebuilt by every getList call with the adapter positions of checked rows, in the same order
	 * as the returned files.
	 */
	private ArrayList<Integer> selected_pos = new ArrayList<>();
	/**
	 * Holds just the file from the latest export, so the share button in the completion dialog
	 * sends that single file.
	 */
	private List<File> backup_cmplte_file = new ArrayList<>();

	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static AllBackupActivity INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppActionBar(getIntent().getStringExtra("title"));
		INSTANCE = this;
		nameid = getIntent().getIntExtra("nameid", 0);
		id = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.allbackup);
		adsBackUp = (LinearLayout) findViewById(R.id.adsBackUp);
		total_backups = (TextView) findViewById(R.id.total_backups);
		no_backup_msg = (TextView) findViewById(R.id.no_backup_msg);
		no_backup_layout = (LinearLayout) findViewById(R.id.no_backup_layout);
		backup_layout = (RelativeLayout) findViewById(R.id.backup_layout);
		btn_share = (ImageButton) findViewById(R.id.btn_share);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		// The adapter must exist before initViews, which attaches it to the list and reads its
		// count to relabel the backup button.
		adapter = new AllBackupAdapter(this, nameid, id);
		initViews();
		
		setPageTitle(0);
		doEngineWork();
	}

	/**
	 * isSelectionActivated decides whether the options menu is inflated at all; isAllSelected
	 * picks the select-all icon and the direction of the next toggle.
	 */
	private boolean isSelectionActivated = false, isAllSelected = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {System.out.println("AllBackupActivity.onCreateOptionsMenu() ");
		// Outside selection mode the menu stays empty; each invalidateOptionsMenu after a flag
		// change rebuilds it.
		if (isSelectionActivated)
			getMenuInflater().inflate(R.menu.newbackupsmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {System.out.println("AllBackupActivity.onPrepareOptionsMenu() ");
		if (isSelectionActivated) {
			menu.findItem(R.id.backupmenu_delete).setVisible(true);
			if(isAllSelected){
				menu.findItem(R.id.backupmenu_selectall).setIcon(R.drawable.ic_menu_check_w);
			}else
				menu.findItem(R.id.backupmenu_selectall).setIcon(R.drawable.ic_menu_uncheck);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home unwinds in steps like back: first it leaves adapter selection mode, then it
				// clears the menu flag, and only then it closes the screen.
				if (adapter.isSelectorEnabled) {
					isAllSelected = isSelectionActivated = false;
					invalidateOptionsMenu();
					disableSelection();
				} else if(isSelectionActivated) {
					isSelectionActivated = false;
					invalidateOptionsMenu();
				}else{
					finish();
				}
				break;
			case R.id.backupmenu_delete:
				delete();
				break;
			case R.id.backupmenu_share:
				share();
				break;
			case R.id.backupmenu_selectall:
				// The negated flag is passed before it flips; for example, false selects every
				// row, then becomes true and the checked icon is shown.
				selectAll(!isAllSelected);
				isAllSelected = !isAllSelected;
				invalidateOptionsMenu();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setAppActionBar(String title) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(title);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
	}

	@SuppressLint("NewApi")
	private void MultiShare(List<File> filestoshare) {
		// Subject is "All" for one file and the category name for more, so three files give
		// "<category> Backup Files".
		String name = "All";
		if (filestoshare.size() > 1)
			name = getString(Utility.getBackupName(id));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application");
		intent.putExtra(Intent.EXTRA_SUBJECT, name + " " + "Backup Files");
		intent.setType("text/xml");
		ArrayList<Uri> files = new ArrayList<Uri>();
		Uri uri;
		for (File f : filestoshare) {
			// Each file is exposed through FileProvider with authority package name plus
			// ".provider", and the read-grant flag lets the receiving app open the content URIs.
			f.setReadable(true, true);
			uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", f);
			files.add(uri);
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(app.pnd.adshandler.R.string.share)));
	}

	private void initViews() {
		backup_list = (ListView) findViewById(R.id.backup_list);
		btn_selectall = (ImageButton) findViewById(R.id.btn_selectall);
		txt_backupname = (TextView) findViewById(R.id.txt_backupname);
		btn_backup = (Button) findViewById(R.id.btn_backup);
		btn_first_backup = (Button) findViewById(R.id.btn_first_backup);
		backup_list.setAdapter(adapter);
		btn_backup.setOnClickListener(this);
		// The button is relabelled only if the adapter already holds at least one backup when the
		// views are set up.
		if (adapter.getCount() >= 1) {
			btn_backup.setText("Take New Backup");
		}
		btn_selectall.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_first_backup.setOnClickListener(this);
		// Plain taps restore. The long-press handler enables selection, which swaps in
		// selectlistener, and toggles the pressed row.
		backup_list.setOnItemClickListener(importlistener);
		backup_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isSelectionActivated = true;
				invalidateOptionsMenu();
				enableSelection();
				selectRow(view, position);
				// Returning true consumes the long press, so no item click fires for the same
				// touch.
				return true;
			}
		});
	}

	private void selectRow(View view, int position) {System.out.println("<<<checking AllBackupActivity.selectRow()");
		// Current state is read from the row_selector visibility, not from mCheckStates: a visible
		// selector means checked, so this tap unchecks it.
		AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
		boolean ischecked = false;
		if (holder.row_selector.getVisibility() != View.VISIBLE)
			ischecked = true;
		adapter.mCheckStates[position] = ischecked;
		if (ischecked)
			holder.row_selector.setVisibility(View.VISIBLE);
		else
			holder.row_selector.setVisibility(View.GONE);
		// Counter moves by one per toggle; two checks and one uncheck leave 1, shown as
		// "<name>(1)".
		if (ischecked)
			selected_counter++;
		else
			selected_counter--;
		setPageTitle(selected_counter);
	}

	private AdapterView.OnItemClickListener importlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The restore uses the file at the tapped position and the count from the row holder;
			// one dialog is reused for every import and reset first.
			AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
			if (importDialog == null)
				importDialog = new ProgressDialog(AllBackupActivity.this);
			checkProgressDialog(importDialog);
			ImportTask importTask = new ImportTask(importDialog, adapter.files.get(position), holder.backup_count);
			importTask.execute();
		}
	};

	private AdapterView.OnItemClickListener selectlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectRow(view, position);
		}
	};

	private void takeBackup(int id) {
		// The export dialog is created once and reset before each run, like the import dialog.
		if (exportDialog == null)
			exportDialog = new ProgressDialog(this);
		checkProgressDialog(exportDialog);
		ExportTask exportTask = new ExportTask(adapter, exportDialog, this, id);
		checkExportTaskForIncompleteData(exportTask);
	}

	/**
	 * Resets a reused dialog to a horizontal bar at 0 of 100 with an empty message before a task
	 * drives it.
	 */
	private void checkProgressDialog(ProgressDialog dialog) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setMessage("");
	}

	private void checkExportTaskForIncompleteData(ExportTask exportTask) {
		exportTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Every button first tries a full-screen ad. When the override preference is set, the
		// backup only runs after the warning's Yes.
		if (v == btn_backup) {
			showFullAd();
			if (AppPreference.getInstance(this).getOverrideBackup())
				showOverrideWarning();
			else
				takeBackup(id);
		} else if (v == btn_share) {
			showFullAd();
			share();
		} else if (v == btn_selectall) {
			showFullAd();
			// The button's selected state is the toggle, and selectAll follows it.
			btn_selectall.setSelected(!btn_selectall.isSelected());
			selectAll(btn_selectall.isSelected());
		} else if (v == btn_delete) {
			showFullAd();
			delete();
		} else if (v == btn_first_backup) {
			showFullAd();
			takeBackup(id);
		}
	}

	private void delete() {
		// With nothing checked, a hint explaining how to delete is shown instead.
		List<File> selectedFiles = getList();
		if (selectedFiles.size() > 0) {
			deleteMultiple(selectedFiles);
		} else
			Utility.display(AllBackupActivity.this, getString(R.string.delete_steps));
	}

	private void share() {
		List<File> selectedFiles = getList();
		if (selectedFiles.size() > 0)
			MultiShare(getList());
		else
			Utility.display(AllBackupActivity.this, getString(R.string.share_steps));
	}

	private void selectAll(boolean enable) {
		// The counter jumps to the full count or to zero so that the title matches the bulk
		// change.
		adapter.fillCheckbox(enable);
		if (enable)
			selected_counter = adapter.getCount();
		else
			selected_counter = 0;
		setPageTitle(selected_counter);
	}

	@Override
	public void onFilesCounterChange(int count) {
		// A positive count shows the list, the share and delete buttons and the total; zero shows
		// the empty message naming the category and a large native ad.
		if (count > 0) {
			no_backup_layout.setVisibility(View.GONE);
			backup_layout.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			total_backups.setText(
					Html.fromHtml(String.format(getResources().getString(R.string.total_backups), String.valueOf(count))));
			adsBackUp.setVisibility(View.GONE);
		} else {
			no_backup_layout.setVisibility(View.VISIBLE);
			backup_layout.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			no_backup_msg.setText(Html.fromHtml(
					String.format(getResources().getString(R.string.no_backup_found), getString(Utility.getBackupName(id)))));
			adsBackUp.setVisibility(View.VISIBLE);
			adsBackUp.addView(new AHandler().showNativeLarge(this));
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter.isSelectorEnabled) {
			isAllSelected = isSelectionActivated = false;
			invalidateOptionsMenu();
			disableSelection();
		} else if (isSelectionActivated) {
			isSelectionActivated = false;
			invalidateOptionsMenu();
		} else
			super.onBackPressed();
	}

	/**
	 * Sets title for page
	 */
	private void setPageTitle(int selected) {
		// For example, zero gives "<name> <backup>", while three gives "<name>(3)".
		if (selected == 0) {
			txt_backupname.setText(
					getString(Utility.getBackupName(id)) + " " + getString(app.pnd.adshandler.R.string.backup));
		} else
			txt_backupname.setText(getString(Utility.getBackupName(id)) + "(" + selected + ")");
	}

	/**
	 * Multi Selects the items
	 */
	private void enableSelection() {
		adapter.enableSelector(true);
		btn_selectall.setVisibility(View.VISIBLE);
		btn_delete.setVisibility(View.VISIBLE);
		// With selectlistener installed, taps toggle rows instead of starting an import.
		backup_list.setOnItemClickListener(selectlistener);
	}

	private void disableSelection() {
		// Resets the counter, the select-all button, the adapter checks and the tap listener; it
		// runs both when leaving selection mode and after a delete.
		selected_counter = 0;
		btn_selectall.setSelected(false);
		btn_selectall.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
		adapter.enableSelector(false);
		adapter.fillCheckbox(false);
		backup_list.setOnItemClickListener(importlistener);
		setPageTitle(0);
	}

	/**
	 * Scans positions 0 to getCount()-1, so mCheckStates must have at least that many entries.
	 */
	public List<File> getList() {
		selected_pos.clear();
		List<File> selectedFiles = new ArrayList<File>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.mCheckStates[i]) {
				selectedFiles.add(adapter.files.get(i));
				selected_pos.add(i);
			}
		}
		return selectedFiles;
	}

	private void deleteMultiple(final List<File> filesToDelete) {
		// The dialog is built once and reused. Its real positive action is attached after show,
		// because AlertDialog buttons exist only then, and a View listener leaves closing to the
		// explicit dismiss.
		if (deleteFileDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_error);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.setMessage("");
			deleteFileDialog = builder.create();
		}
		deleteFileDialog.show();
		deleteFileDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Vector<File> files = new Vector<File>();
				// A file counts as removed if it was deleted or was already missing; a file whose
				// delete fails stays in the list.
				for (File f : filesToDelete) {
					if (f.exists()) {
						if (f.delete())
							files.add(f);
					} else
						files.add(f);
				}
				// After removal, selection and the menu are reset and the layout is refreshed from
				// the new count.
				adapter.remove(files);
				disableSelection();
				isAllSelected = false;
				invalidateOptionsMenu();
				onFilesCounterChange(adapter.getCount());
				deleteFileDialog.dismiss();
				Toast.makeText(AllBackupActivity.this, "Deleted Successfully!", Toast.LENGTH_LONG).show();
			}
		});
		deleteFileDialog.setMessage(getString(R.string.delete_alert));
	}

	private void showOverrideWarning() {
		// Same pattern as the delete dialog: Yes runs takeBackup and dismisses, and the neutral
		// button calls showSettingsPage and cancels.
		if (overridewarning == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.setNeutralButton(app.pnd.adshandler.R.string.action_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					showSettingsPage();
					dialog.cancel();
				}
			});
			builder.setMessage("");
			overridewarning = builder.create();
		}
		overridewarning.show();
		overridewarning.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takeBackup(id);
				overridewarning.dismiss();
			}
		});
		overridewarning.setMessage(getString(R.string.override_message));
	}

	private void showSettingsPage() {
	}

	/**
	 * Cleared in onDestroy so that an export finishing after the screen is gone shows no dialog.
	 */
	private boolean isActive = true;
	LinearLayout adsBackUp;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	private void showOnBackupComplete() {
		try {
			if (!isActive) {
				return;
			}
			// Built on the first completion only, which is also when the backup button is
			// relabelled.
			if (backupCompleteDialog == null) {
				btn_backup.setText("Take New Backup");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(app.pnd.adshandler.R.string.backup_complete);
				builder.setPositiveButton(R.string.share_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				builder.setMessage("");
				backupCompleteDialog = builder.create();
			}
			backupCompleteDialog.show();
			// Share sends the file kept by onBackupComplete; any exception while showing the
			// dialog is swallowed so the completion callback cannot crash.
			backupCompleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MultiShare(backup_cmplte_file);
					backupCompleteDialog.dismiss();
				}
			});
			backupCompleteDialog.setMessage(getString(R.string.backup_complete_dialog));
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackupComplete(File file) {
		// Clearing before adding keeps exactly the newest backup file in the list.
		backup_cmplte_file.clear();
		backup_cmplte_file.add(file);
		showOnBackupComplete();
	}

	private AHandler aHandler;
	LinearLayout adslayout1;

	private void doEngineWork() {
		// aHandler is created here, and showFullAd does nothing until it exists; the banner is
		// added only if the network is up when the screen is created.
		aHandler = new AHandler();
		adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
		if (FileUtils.isNetworkConnected(this)) {
			adslayout1.setVisibility(View.VISIBLE);
			adslayout1.addView(aHandler.getBannerHeader(this));
		}
	}

	public void showFullAd() {
		// Full-screen ads are skipped when offline or before doEngineWork has run.
		if (FileUtils.isNetworkConnected(this) && aHandler != null) {
			aHandler.showFullAds(this, false);
		}
	}
}
