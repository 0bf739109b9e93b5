/*
 * Abstract activity base that keeps a set of selected files and runs a support ActionMode over it.
 * Subclasses load the full list of shown files through the setAll methods, and select files
 * through toggleFileSelected, setFileSelected or selectFiles. The first selection starts the mode,
 * and emptying the selection ends it. Menu items act on the selection: share, cut, copy, delete,
 * rename, info, extract and home-screen shortcut. Results go back to subclasses through the
 * abstract callbacks. Cut and copy put files on the Clipboard and open FolderActivity for a
 * result, and onActivityResult then reports the clipboard files as moved or copied.
 */
package com.application.filemanager.folders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.application.filemanager.clipboard.Clipboard;
import com.application.filemanager.custom.Data;
import com.application.filemanager.custom.MediaData;
import com.application.filemanager.custom.mediachooser.BucketEntry;
import com.application.filemanager.custom.mediachooser.MediaModel;
import com.application.utils.AsyncResult;
import com.application.utils.FileUtils;
import com.application.utils.IntentUtils;
import com.application.utils.OnResultListener;
import com.rennelia.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AppActionBar extends AppCompatActivity implements
        ActionMode.Callback {

    /**
     * Used both as request codes for startActivityForResult and, in onActivityResult, to choose
     * between onFileMoved and onFileCopied.
     */
    public static final int ACTION_CUT = 1;
    public static final int ACTION_COPY = 2;
    /**
     * clear the selection on {@link ActionMode#finish()} (Called when user exits the action mode)
     */
    private boolean preserveSelection = false;
    /**
     * A set, so selecting the same file twice counts once. This same instance is handed to
     * Clipboard.addFiles, FileUtils.deleteFiles and onFileDelete.
     */
    private final HashSet<File> selectedFiles = new HashSet<File>();
    private ActionMode actionMode;
    private ShareActionProvider shareActionProvider;
    /**
     * Full list of files on screen, rebuilt by each setAll method. Select-all compares against it,
     * and it also gives the index reported by onFileRename.
     */
    private List<File> files = new ArrayList<>();
    private String fileType = "Objects";

    /**
     * Rebuilds the list from every media path in the Data singleton's main list.
     */
    public void setAllMediaFiles() {
        files.clear();
        for (MediaData mediaData : Data.getInstance().getList()
                ) {
            files.add(new File(mediaData.getMediaPath()));
        }
    }
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Media list entries come first, then text list entries; either list is skipped when it is
     * null.
     */
    public void setAllDOCTEXTFiles() {
        files.clear();
        if (Data.getInstance().getList() != null) {
            for (MediaData mediaData : Data.getInstance().getList()
                    ) {
                files.add(new File(mediaData.getMediaPath()));
            }
        }
        if (Data.getInstance().getTextList() != null) {
            for (MediaData mediaData : Data.getInstance().getTextList()
                    ) {
                files.add(new File(mediaData.getMediaPath()));
            }
        }
    }

    /**
     * Stores the parent directory of each bucket URL, so the list holds folders. Two buckets in
     * the same folder add two equal entries.
     */
    public void setAllFiles(List<BucketEntry> files) {
        this.files.clear();
        for (BucketEntry bucket : files
                ) {
            this.files.add(new File(bucket.bucketUrl).getParentFile());
        }
    }

    public void setAllMediaFiles(List<MediaModel> files) {
        this.files.clear();
        for (MediaModel mediaModel : files
                ) {
            this.files.add(new File(mediaModel.url));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("<<<checking AppActionBar.onActivityResult() " + requestCode);
        // The clipboard is reported and cleared only on RESULT_OK; a cancelled picker leaves it as
        // it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_CUT) {
                Clipboard clipboard = Clipboard.getInstance(this);
                onFileMoved(clipboard.getFiles());
            } else if (requestCode == ACTION_COPY) {
                Clipboard clipboard = Clipboard.getInstance(this);
                onFileCopied(clipboard.getFiles());

            }
            // Cleared after reporting so the next cut or copy starts from an empty clipboard; any
            // other request code with RESULT_OK also clears it here.
            Clipboard.getInstance(this).clear();
        }
    }

    public boolean isActionMode() {
        return actionMode != null;
    }

    /**
     * Flips membership: adds the file when absent, removes it when present, with the action-mode
     * side effects of setFileSelected.
     */
    public void toggleFileSelected(File file) {
        setFileSelected(file, !selectedFiles.contains(file));
    }

    public void setAppActionBar(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        setTitle(title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
    }

    /**
     * A null title is ignored, so the existing action bar title stays.
     */
    public void setTitle(String title) {
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

    }


    /**
     * modify the file selected model
     *
     * @param selected true to add to selection, false to remove from selection
     */
    public void setFileSelected(File file, boolean selected) {

        // The mode starts lazily on the first selection. startSupportActionMode calls
        // onCreateActionMode, which resets preserveSelection to false.
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        }
        if (selected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
        // The title is refreshed before the empty check, so it also updates when the last file is
        // removed.
        updateActionMode();

        // Removing the last file ends the mode without preserving, so onDestroyActionMode clears
        // the selection and calls the subclass hook.
        if (selectedFiles.isEmpty()) {
            finishActionMode(false);
        }
        System.out.println("AppActionBar.onActionItemClicked.is..."
                + files.size() + " " + selectedFiles.size() + "  " + selected);

    }

    /**
     * @param preserveSelection false to clear the selection
     */
    void finishActionMode(boolean preserveSelection) {
        // Stored before finish() because finishing triggers onDestroyActionMode, which reads this
        // flag to decide whether to clear the selection. With no active mode, the flag is only
        // stored.
        this.preserveSelection = preserveSelection;
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * when the selection changes update the {@link #actionMode} title and share intent
     */
    void updateActionMode() {

        if (actionMode != null) {
            // invalidate() makes the framework call onPrepareActionMode again, so menu visibility
            // follows the new selection.
            actionMode.invalidate();
            System.out.println("1100..." + selectedFiles.size());
            int selectedCount = selectedFiles.size();
            actionMode.setTitle(getString(R.string._d_objects, selectedCount));

            if (shareActionProvider != null) {
                Intent shareIntent;
                if (selectedFiles.isEmpty()) {
                    shareIntent = null;

                } else if (selectedFiles.size() == 1) {
                    File file = (File) selectedFiles.toArray()[0];

                    // single file
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(FileUtils.getFileMimeType(file));
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(file));

                } else {

                    // multiple fileUris
                    ArrayList<Uri> fileUris = new ArrayList<Uri>(
                            selectedFiles.size());

                    for (File file : selectedFiles) {
                        if (!file.isDirectory()) {
                            fileUris.add(Uri.fromFile(file));
                        }
                    }

                    shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            fileUris);
                    shareIntent
                            .setType(FileUtils.getCollectiveMimeType(selectedFiles));

                }
                shareActionProvider.setShareIntent(shareIntent);

            }
        }
    }

    /**
     * called to request a file name.
     *
     * @param enteredTextResult receives the entered text
     * @param hint             edittext hint
     * @param initialValue     initial value of the edittext
     */
    void showEditTextDialog(int title, int okButtonText,
                            final OnResultListener<CharSequence> enteredTextResult,
                            CharSequence hint, CharSequence initialValue) {

        // Inflated against the decor view with attachToRoot false, so layout params resolve
        // without the view being attached; the dialog attaches it.
        View view = getLayoutInflater().inflate(R.layout.dialog_edittext,
                (ViewGroup) getWindow().getDecorView(), false);

        final EditText editText = (EditText) view.findViewById(android.R.id.edit);
        editText.setHint(hint);

        editText.setText(initialValue);

        // select text before first '.' in the EditText
        if (!TextUtils.isEmpty(initialValue)) {
            // Preselects the base name: for "report.final.pdf" the first dot is at 6, so "report"
            // is selected. A leading dot (".nomedia", index 0) or no dot (-1) leaves the text
            // unselected.
            int selectionEnd = initialValue.toString().indexOf('.');
            if (selectionEnd > 0) {
                editText.setSelection(0, selectionEnd);
            }
        }

        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setView(view)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Passes the EditText content as it is at the moment of the click. Cancel
                        // has no listener, so enteredTextResult is never called then.
                        enteredTextResult.onResult(new AsyncResult<CharSequence>(
                                editText.getText()));

                    }
                }).setNegativeButton(android.R.string.cancel, null).create();

        dialog.show();
        // Set after show(), once the dialog has a window, so the keyboard opens with it.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * display information about file like size, extension ...
     */
    @SuppressWarnings("deprecation")
    void showFileInfo(Collection<File> filesToGetInfoAbout) {

        StringBuilder sb = new StringBuilder();

        CharSequence title;
        // A single file is titled by its name; several files by a count, e.g. 3 files give the
        // _d_objects string formatted with 3.
        if (filesToGetInfoAbout.size() == 1) {
            title = ((File) filesToGetInfoAbout.toArray()[0]).getName();
        } else {
            title = getString(R.string._d_objects, filesToGetInfoAbout.size());
        }

        // For several files the combined names lead the message, followed by a blank line.
        if (filesToGetInfoAbout.size() > 1) {
            sb.append(FileUtils.combineFileNames(filesToGetInfoAbout)).append(
                    "\n\n");
        }

        // The size string goes through Html.fromHtml, so markup in the size_s resource is rendered
        // rather than shown as text.
        sb.append(
                Html.fromHtml(getString(R.string.size_s, FileUtils
                        .formatFileSize(filesToGetInfoAbout)))).append("\n\n");

        // Path and date lines are added only for a single file, since there is one path to show.
        if (filesToGetInfoAbout.size() == 1) {
            sb.append(
                    getString(R.string.path_s,
                            ((File) filesToGetInfoAbout.toArray()[0])
                                    .getAbsolutePath())).append("\n\n");
            sb.append(getString(R.string.lastmodified_s,
                    FileUtils.getCreatedDate(((File) (filesToGetInfoAbout.toArray()[0])).getAbsolutePath()))).append("\n\n");
        }

        sb.append(getString(R.string.mime_type_s,
                FileUtils.getCollectiveMimeType(filesToGetInfoAbout)));


        new AlertDialog.Builder(this).setTitle(title).setMessage(sb)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public abstract void onFileMoved(Set<File> movedFiles);

    public abstract void onFileCopied(Set<File> copiedFiles);


    public abstract void onFileDelete(HashSet<File> selectedFiles);


    public abstract void onFileRename(int index, String newName);

    /**
     * called when destroying the {@link ActionMode}
     */
    public abstract void onDestroyActionMode();

    public abstract void onFileExtract(File destFile);

    public abstract void onSelectUnselect(boolean isSelectAll);

    /**
     * Empty by default; called after a delete finishes and after a successful rename so subclasses
     * can reload their listing.
     */
    protected void refreshFolder() {

    }

    /**
     * Compares only counts: with 4 entries in files and 4 selected files it returns true,
     * whichever files those are.
     */
    private boolean isEverythingSelected() {
        System.out.println("AppActionBar.onActionItemClicked.isEverythingSelected"
                + files.size() + " " + selectedFiles.size());
        return selectedFiles.size() == files.size();
    }

    /**
     * Returns true when the item was handled. Every branch sets actioned except the extract
     * branch, which returns false.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode,
                                       final MenuItem item) {
        boolean actioned = false;

        switch (item.getItemId()) {

            // Unlike updateActionMode, this builds content URIs through FileProvider with the
            // authority package name plus ".provider". Directories are skipped in the multi-file
            // case; onPrepareActionMode hides share when any selected file is a directory.
            case R.id.action_share: {
                System.out.println("010101.....");
                Intent shareIntent;
                if (selectedFiles.isEmpty()) {
                    shareIntent = null;

                } else if (selectedFiles.size() == 1) {
                    File file = (File) selectedFiles.toArray()[0];
                    if (FileUtils.getFileMimeType(file) == null) {

                    }
                    // single file
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(FileUtils.getFileMimeType(file));
                    // FileProvider.getUriForFile throws IllegalArgumentException for a file
                    // outside the provider's configured paths.
                    Uri fileUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getPackageName() + ".provider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                } else {
                    // multiple fileUris
                    ArrayList<Uri> fileUris = new ArrayList<Uri>(
                            selectedFiles.size());
                    for (File file : selectedFiles) {
                        if (!file.isDirectory()) {

                            Uri fileUri = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    getPackageName() + ".provider", file);

                            fileUris.add(fileUri);
                        }
                    }

                    shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            fileUris);
                    shareIntent
                            .setType(FileUtils.getCollectiveMimeType(selectedFiles));

                }
                startActivity(Intent.createChooser(shareIntent,
                        getString(app.pnd.adshandler.R.string.share)));

                actioned = true;
                break;
            }

            case R.id.action_cut: {
                // Files go to the clipboard before finishActionMode(false), because finishing
                // clears selectedFiles. FolderActivity opens at the external storage root, and the
                // move is reported later in onActivityResult.
                Clipboard clipboard = Clipboard.getInstance(this);
                clipboard.addFiles(selectedFiles, Clipboard.FileAction.Cut);
                Intent intent = new Intent(this, FolderActivity.class);
                intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
                startActivityForResult(intent, ACTION_CUT);
                Toast.makeText(this, R.string.objects_cut_to_clipboard, Toast.LENGTH_SHORT).show();
                finishActionMode(false);
                actioned = true;
                break;
            }

            case R.id.action_copy: {
                // addFiles runs before finishActionMode clears the selection; the copy is reported
                // in onActivityResult under ACTION_COPY.
                Clipboard.getInstance(this).addFiles(selectedFiles, Clipboard.FileAction.Copy);
                finishActionMode(false);
                Intent intent = new Intent(this, FolderActivity.class);
                intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());
                startActivityForResult(intent, ACTION_COPY);
                Toast.makeText(this, "Open MenuOptions and paste", Toast.LENGTH_SHORT).show();
                actioned = true;
                break;
            }

            case R.id.action_delete: {
                System.out.println("AppActionBar.onActionItemClicked() delete");
                // Nothing is deleted until the positive button is pressed. Deletion runs in
                // FileUtils.deleteFiles, and the rest of the flow happens in its onDone callback
                // with the number of files it deleted.
                new AlertDialog.Builder(this)
                        .setMessage(
                                getString(R.string.delete_d_items_,
                                        selectedFiles.size()))
                        .setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        FileUtils
                                                .deleteFiles(
                                                        AppActionBar.this,
                                                        selectedFiles,
                                                        new FileUtils.deleteCallback() {

                                                            @Override
                                                            public void onDone(
                                                                    int deletedCount) {
                                                                System.out
                                                                        .println("<<<checking AppActionBar.onActiononClick() "
                                                                                + selectedFiles
                                                                                .size());
                                                                // Receives the live selection set before
                                                                // finishActionMode(false) clears it, so a subclass
                                                                // must read its contents during this call.
                                                                onFileDelete(selectedFiles);
                                                                Toast.makeText(
                                                                        AppActionBar.this,
                                                                        AppActionBar.this
                                                                                .getString(
                                                                                        R.string._d_files_deleted,
                                                                                        deletedCount),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                                refreshFolder();
                                                                finishActionMode(false);
                                                            }
                                                        });
                                    }
                                }).setNegativeButton(android.R.string.cancel, null)
                        .show();
                actioned = true;
                break;
            }
            case R.id.action_selectAll: {
                // Toggles the item. When everything is selected, it clears the selection, ends the
                // mode and restores the "select all" title. Otherwise it adds the whole list and
                // switches the title to "unselect all".
                if (isEverythingSelected()) {
                    clearFileSelection();
                    finishActionMode(false);
                    item.setTitle(getString(R.string.select_all));
                } else {
                    System.out.println("AppActionBar.onActionItemClicked..."
                            + isEverythingSelected() + "   " + files.size()
                            + "  " + selectedFiles.size());
                    // Adds to the existing selection; the set ignores files already selected.
                    // onSelectUnselect is told only about the select case here.
                    selectFiles(files);
                    onSelectUnselect(true);
                    item.setTitle(getString(R.string.unselect_all));
                }
                actioned = true;
                break;
            }

            case R.id.action_info: {
                // With nothing selected, the tap is consumed without showing a dialog.
                if (selectedFiles.isEmpty()) {
                    actioned = true;
                    break;
                }
                showFileInfo(selectedFiles);
                actioned = true;
                break;
            }
            case R.id.action_rename: {
                // Takes the first element of the set. onPrepareActionMode shows rename only when
                // exactly one file is selected, so this is that file.
                final File fileToRename = (File) selectedFiles.toArray()[0];

                showEditTextDialog(
                        fileToRename.isDirectory() ? R.string.rename_folder
                                : R.string.rename_file,
                        R.string.rename,

                        new OnResultListener<CharSequence>() {

                            @Override
                            public void onResult(
                                    AsyncResult<CharSequence> asyncResult) {
                                try {
                                    String newFileName = asyncResult.getResult()
                                            .toString();
                                    // The new name is resolved in the same parent directory as the
                                    // old file.
                                    File newFilePath = new File(
                                            fileToRename.getParentFile(),
                                            newFileName);
                                    if (FileUtils.renameFile(AppActionBar.this, fileToRename,
                                            newFilePath)) {
                                        // After a successful rename, the mode ends, the folder
                                        // refreshes, and then the subclass gets the index of the
                                        // old File in files. That index is -1 when the file is not
                                        // in the list.
                                        finishActionMode(false);
                                        refreshFolder();
                                        Toast.makeText(AppActionBar.this,
                                                R.string.file_renamed,
                                                Toast.LENGTH_SHORT).show();
                                        onFileRename(files.indexOf(fileToRename),
                                                newFileName);

                                    } else {
                                        Toast.makeText(
                                                AppActionBar.this,
                                                getString(
                                                        R.string.file_could_not_be_renamed_to_s,
                                                        newFileName),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // Any exception in the rename, such as a null result or a
                                    // failing FileUtils.renameFile, is shown as a toast with its
                                    // message.
                                    e.printStackTrace();
                                    Toast.makeText(AppActionBar.this,
                                            e.getMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }, fileToRename.getName(), fileToRename.getName());

                actioned = true;
                break;
            }

            case R.id.menu_add_homescreen_icon: {
                // One shortcut is created per selected file; the toast uses a single string
                // whatever the count.
                for (File file : selectedFiles) {
                    IntentUtils.createShortcut(this, file);
                }
                Toast.makeText(this, R.string.shortcut_created,
                        Toast.LENGTH_SHORT).show();
                // Ends the mode directly rather than through finishActionMode, leaving
                // preserveSelection as it was.
                actionMode.finish();
                actioned = true;
                break;
            }

            case R.id.menu_extractzip: {
                try {
                    // Extract works on the single selected file. The destination folder sits
                    // beside it and is named without the last extension: "photos.backup.zip" gives
                    // "photos.backup". A name whose only dot is at the start keeps its full name.
                    File srcFile = (File) selectedFiles.toArray()[0];
                    System.out
                            .println("<<<checking FileUtils.unzip "
                                    + srcFile.getAbsolutePath());
                    String name = srcFile.getName();
                    int pos = name.lastIndexOf(".");
                    if (pos > 0) {
                        name = name.substring(0, pos);
                    }

                    File destFile = new File(srcFile.getParentFile(), name);
                    System.out
                            .println("<<<checking FileUtils.unzip "
                                    + destFile.getAbsolutePath());
                    // If unzip throws IOException, the catch below reports it, and neither
                    // onFileExtract nor finishActionMode runs.
                    FileUtils.unzip(AppActionBar.this, srcFile, destFile);
                    onFileExtract(destFile);
                    finishActionMode(false);
                } catch (IOException e) {
                    System.out
                            .println("<<<checking FileUtils.unzip AppActionBar.onActionItemClicked() "
                                    + e);
                    Toast.makeText(AppActionBar.this, "File open failed.",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            }
        }

        return actioned;
    }

    void clearFileSelection() {
        // Does not end the mode itself. With an active mode, the title shows 0; callers that want
        // the mode gone call finishActionMode afterwards.
        selectedFiles.clear();
        updateActionMode();
    }

    void selectFiles(Collection<File> filesToSelect) {
        // A null or empty collection returns before any action mode is started, so no mode opens
        // with nothing selected.
        if (filesToSelect == null || filesToSelect.isEmpty()) {
            return;
        }
        if (actionMode == null) {
            actionMode = startSupportActionMode(this);
        }
        System.out.println("1100check..." + selectedFiles.size() + "  "
                + filesToSelect.size());
        selectedFiles.addAll(filesToSelect);
        System.out.println("1100AppActionBar.onActionItemClicked.isAppActionBar.selectFiles..."
                + selectedFiles.size());
        updateActionMode();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        System.out.println("menu mode created action");
        // Both menu resources are inflated into the same menu. onPrepareActionMode then shows or
        // hides their items according to the selection.
        getMenuInflater().inflate(R.menu.action_file, menu);

        getMenuInflater().inflate(R.menu.action_file_single, menu);

        // Each new mode starts clearing the selection on exit unless finishActionMode(true) is
        // later used to end it.
        preserveSelection = false;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulled first, so isActionMode() turns false and updateActionMode, reached through
        // finishSelection, does nothing. The next selection then starts a fresh mode.
        actionMode = null;
        shareActionProvider = null;
        if (!preserveSelection) {
            finishSelection();
        }
        onDestroyActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        boolean shareVisible = false;

        // Recomputed on every invalidate, so items shown for one selection are reset for the next.
        int size = selectedFiles.size();

        if (size == 1) {

            // ------- for singleFIle
            File file = (File) selectedFiles.toArray()[0];

            // The extension is the text after the last dot in the absolute path: "/sdcard/a.zip"
            // gives "zip". With no dot, lastIndexOf gives -1 and the whole path is used. The match
            // below is case-sensitive, so "A.ZIP" does not show extract.
            String ext = file.getAbsolutePath().substring(
                    file.getAbsolutePath().lastIndexOf('.') + 1);

            if (ext != null) {
                // Shown for an archive only, as an earlier selection may have shown it.
                menu.findItem(R.id.menu_extractzip).setVisible(ext.equals("zip") || ext.equals("rar"));
            }

            // Rename is shown only for exactly one selected file; the else branch hides it
            // together with extract.
            menu.findItem(R.id.action_rename).setVisible(true);
            menu.findItem(R.id.menu_add_homescreen_icon).setTitle(
                    R.string.add_to_homescreen);

        } else {

            menu.findItem(R.id.menu_extractzip).setVisible(false);
            menu.findItem(R.id.action_rename).setVisible(false);
            menu.findItem(R.id.menu_add_homescreen_icon).setTitle(
                    R.string.add_to_homescreen_multiple);
        }

        // Share is shown only when at least one file is selected and, after the loop below, no
        // selected file is a directory.
        if (size > 0) {
            shareVisible = true;
        }

        // hide share when any selected item is a folder
        if (shareVisible) {
            for (File file : selectedFiles) {
                if (file.isDirectory()) {
                    shareVisible = false;
                    break;
                }
            }
        }
        menu.findItem(R.id.action_share).setVisible(shareVisible);
        return true;

    }

    /**
     * Runs from onDestroyActionMode when the selection is not preserved; it only empties the set.
     */
    void finishSelection() {
        clearFileSelection();
    }

}
