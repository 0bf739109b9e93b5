/*
 * Lists the XML backup files in MainActivityLauncher.DIR that belong to one backup kind, and draws
 * one row per file with its name, entry count and date. reset scans the directory through
 * BackupFileNameFilter, sorts the files by the timestamp in their names and passes each one to
 * add, which keeps only files whose parser name id equals nameid. files and mCheckStates run in
 * parallel by position, and getView reads mCheckStates[position] to show the selection mark. The
 * hosting Context hears the file count after each directory scan.
 */
package com.application.filemanager.custom.systembackup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.filemanager.custom.appbackup.Utility;
import com.application.filemanager.custom.systembackup.parser.SimpleParser;
import com.rennelia.filemanager.MainActivityLauncher;
import com.rennelia.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AllBackupAdapter extends BaseAdapter {
    public boolean isSelectorEnabled = false;
    private Context context;
    /**
     * One flag per row, in files order; true shows the row_selector image. reset rebuilds it at
     * the file count, and add(file, true) grows it.
     */
    public boolean[] mCheckStates;
    /**
     * This is the Context cast in the constructor. It is called after every directory scan, but
     * never from add or remove.
     */
    private onCountComplete countComplete;
    /**
     * Each file's SimpleParser.getTranslatedParserName result is compared with this value to
     * decide whether the file belongs in this list.
     */
    private int nameid;
    public Vector<File> files;
    private AppPreference preferences;

    private String backup_name;
    private int backup_image;

    public interface onCountComplete {
        void onFilesCounterChange(int count);
    }

    public AllBackupAdapter(Context context, int nameid, int id) {
        this.nameid = nameid;
        // Throws ClassCastException unless the Context implements onCountComplete.
        this.countComplete = ((onCountComplete) context);
        this.context = context;
        backup_name = context.getResources().getString(
                Utility.getBackupName(id));
        preferences = AppPreference.getInstance(context);
        backup_image = Utility.getBackupImage(id);
        // Scans without calling notifyDataSetChanged; the count listener is still called.
        reset(false);
    }

    /**
     * Parses the text between the last '_' of the full path and the first ".xml". For example, a
     * path ending "calls_export_1234.xml" gives 1234. Any failure, such as a non-numeric part,
     * yields 0, so such files sort ahead of files with positive stamps.
     */
    private static long getFileDate(File file) {
        try {
            String fullname = file.toString();
            return Long.parseLong(fullname.substring(
                    fullname.lastIndexOf('_') + 1, fullname.indexOf(".xml")));
        } catch (Exception e) {
        }
        return 0;
    }

    public void reset() {
        reset(true);
    }

    /**
     * Sets every row to the same state and redraws; the array keeps its length.
     */
    public void fillCheckbox(boolean status) {
        Arrays.fill(mCheckStates, status);
        notifyDataSetChanged();
    }

    /**
     * Reuses the public files Vector when it exists, so the same object stays in place.
     * mCheckStates is replaced at the end, which drops all selections.
     */
    private void reset(boolean refresh) {

        if (files == null) {
            files = new Vector<File>();
        } else {
            files.clear();
        }
        // listFiles returns null when DIR is not a readable directory; that case is handled below
        // like an empty result.
        File[] listFiles = MainActivityLauncher.DIR
                .listFiles(new BackupFileNameFilter());
        if (listFiles != null && listFiles.length > 0) {
            // Sorts ascending by the file-name timestamp, so the oldest backup is row 0.
            Arrays.sort(listFiles, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return Long.compare(getFileDate(first), getFileDate(second));
                }
            });
            for (int i = 0, m = listFiles.length; i < m; i++) {
                add(listFiles[i], false);
            }
            countComplete.onFilesCounterChange(files.size());
        } else {
            countComplete.onFilesCounterChange(0);
        }
        if (refresh) {
            notifyDataSetChanged();
        }
        // Every row starts unchecked after a scan.
        mCheckStates = new boolean[files.size()];
    }

    /**
     * A file with another parser name is dropped without notice. With refresh set, the array is
     * still resized and the view is still notified.
     */
    public void add(File file, boolean refresh) {
        int translatedParserNameId = SimpleParser.getTranslatedParserName(file
                .toString());
        if (nameid == translatedParserNameId) {
            files.add(file);
        }
        if (refresh) {
            int n = Integer.parseInt(preferences.getCycleCount());
            // A new row starts unchecked.
            mCheckStates = Arrays.copyOf(mCheckStates, files.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AllBackupHolder holder;
        // Inflates and caches the child views once per new row; a recycled row reuses the holder
        // stored in its tag.
        if (rowView == null) {
            holder = new AllBackupHolder();
            LayoutInflater mInflater = LayoutInflater.from(context);
            rowView = mInflater.inflate(R.layout.appbackup_row, parent, false);
            holder.txt_total = (TextView) rowView.findViewById(R.id.txt_total);
            holder.txt_time = (TextView) rowView.findViewById(R.id.txt_time);
            holder.txt_path = (TextView) rowView.findViewById(R.id.txt_path);
            holder.row_selector = (ImageButton) rowView
                    .findViewById(R.id.selectionimage);
            holder.backup_image = (ImageView) rowView
                    .findViewById(R.id.backup_image);

            rowView.setTag(holder);
        } else {
            holder = (AllBackupHolder) rowView.getTag();
        }

        File file = getItem(position);
        // backup_count stays -1 and date stays the file's modification time unless the header
        // parsing below succeeds.
        long date = file.lastModified(), backup_count = -1;
        String fullname = file.toString();
        // A file whose header gives no count shows its path and the backup name alone.
        holder.txt_path.setText(fullname);
        holder.txt_total.setText(backup_name);
        try {
            InputStreamReader isr = new InputStreamReader(
                    new FileInputStream(file));
            // Only the first 100 characters are read, so the count and date attributes must fall
            // within them. A shorter read leaves the rest of the array as zero chars.
            char[] data = new char[100];
            isr.read(data);
            isr.close();
            String firstLine = new String(data);

            int indexOf = firstLine.indexOf("count=\"");
            // For example, in <calls count="42" ...> the text count=" starts at index 7, so the
            // digits start at index 14 and end at the next quote, giving 42. A match at index 0
            // fails the > 0 test and is ignored.
            if (indexOf > 0) {
                backup_count = Integer.parseInt(firstLine.substring(
                        indexOf + 7, firstLine.indexOf('"', indexOf + 8)));

                String totalHtml = backup_name + " (<font color='#0380D3'>"
                        + backup_count + "</font>) ";
                holder.txt_total.setText(Html.fromHtml(totalHtml),
                        TextView.BufferType.SPANNABLE);
            }
            // If the count parse throws, this step never runs and the row keeps the modification
            // time.
            indexOf = firstLine.indexOf("date=\"");
            if (indexOf > 0) {
                date = Long.parseLong(firstLine.substring(indexOf + 6,
                        firstLine.indexOf('"', indexOf + 7)));
            } else {
                // Without a date attribute, the stamp comes from the file name as in getFileDate,
                // but up to the last ".xml"; if that parse fails, the modification time stays.
                date = Long
                        .parseLong(fullname.substring(
                                fullname.lastIndexOf('_') + 1,
                                fullname.lastIndexOf(".xml")));
            }
        } catch (Exception e) {
            // ignore corrupted XML
        }
        // Narrowed to int; -1 marks a file whose count could not be read.
        holder.backup_count = (int) backup_count;
        holder.backup_image.setImageResource(backup_image);


        // mCheckStates must cover this position, or this throws ArrayIndexOutOfBoundsException.
        if (mCheckStates[position]) {
            holder.row_selector.setVisibility(View.VISIBLE);
        } else {
            holder.row_selector.setVisibility(View.GONE);
        }
        holder.txt_time.setText(Utility.getBackupDate(date));
        return rowView;
    }

    public void enableSelector(boolean status) {
        isSelectorEnabled = status;
    }

    public void remove(File file) {
        remove(file, true);
    }

    /**
     * Removes each file without a refresh, then notifies once for the whole batch.
     */
    public void remove(List<File> filesToRemove) {
        Iterator<File> iterator = filesToRemove.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            remove(file, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Vector.remove drops the first entry equal to file, and File equality compares paths. A null
     * file changes nothing, while a file that is not in the list only triggers the refresh.
     */
    public void remove(File file, boolean refresh) {
        if (file != null) {
            files.remove(file);
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public class AllBackupHolder {
        private TextView txt_path, txt_time, txt_total;
        public ImageButton row_selector;
        public int backup_count;
        private ImageView backup_image;
    }

    /**
     * Accepts names that end in ".xml" and contain "_export_" somewhere after the first character.
     */
    private static final class BackupFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".xml") && name.indexOf("_export_") > 0;
        }
    }
}
