/*
 * Settings screen that shows used and free space on internal storage and, when one exists, a
 * secondary removable volume. It also lets the user choose which of the two holds the downloaded
 * magazines folder, whose path is kept in the "user_storage" preference. onCreate must run first
 * because it loads the preferences that onCreateView and every later step read. onCreateView binds
 * the views, casts the host activity to StorageMoveListener and draws the figures through
 * updateStorageInfo, which refresh repeats on demand. The move button leads through confirmMove
 * and a dialog to the host's moveFiles, while the delete icon starts MoveStorageTask to erase the
 * current folder off the main thread.
 */
package com.evrorex.biblimags.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;
import com.evrorex.biblimags.utils.BaseAsyncTask;
import com.evrorex.biblimags.utils.PreferenceHelper;
import com.evrorex.biblimags.views.CircleCheckBox;
import com.evrorex.biblimags.views.TransparentProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StorageFragment extends Fragment implements View.OnClickListener {
    private LinearLayout internalLayout, externalLayout, internalCheckboxLayout, externalCheckboxLayout, changeStorageLayout;
    private ProgressBar internalSeekbar, externalSeekbar;
    private CircleCheckBox internalCheckBox, externalCheckBox;
    private AppCompatTextView internalFreeText, usageText, externalFreeText;
    private AppCompatButton storageMoveButton;
    /**
     * Source of the "user_storage" path, the one value that decides the current location, the move
     * direction, and the folder that is measured or deleted.
     */
    private PreferenceHelper preferences;
    /**
     * Shared with MoveStorageTask, which shows it before deleting and hides it afterwards; a new
     * one is created each time onCreateView runs.
     */
    private TransparentProgressDialog loadingDialog;
    private ImageView deleteImage;
    private StorageMoveListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_storage, container, false);
        // A host activity that does not implement StorageMoveListener fails here with
        // ClassCastException.
        listener = (StorageMoveListener) getActivity();
        loadingDialog = new TransparentProgressDialog(getContext());
        internalLayout = (LinearLayout) rootView.findViewById(R.id.storage_layout_internal);
        externalLayout = (LinearLayout) rootView.findViewById(R.id.storage_layout_external);
        internalCheckboxLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkbox_internal);
        externalCheckboxLayout = (LinearLayout) rootView.findViewById(R.id.layout_checkbox_external);
        changeStorageLayout = (LinearLayout) rootView.findViewById(R.id.change_storage_layout);
        externalSeekbar = (ProgressBar) rootView.findViewById(R.id.external_seekbar);
        internalSeekbar = (ProgressBar) rootView.findViewById(R.id.internal_seekbar);
        internalCheckBox = (CircleCheckBox) rootView.findViewById(R.id.checkbox_internal);
        externalCheckBox = (CircleCheckBox) rootView.findViewById(R.id.checkbox_external);
        internalFreeText = (AppCompatTextView) rootView.findViewById(R.id.internal_free_text);
        externalFreeText = (AppCompatTextView) rootView.findViewById(R.id.external_free_text);
        storageMoveButton = (AppCompatButton) rootView.findViewById(R.id.storage_move_file_button);
        usageText = (AppCompatTextView) rootView.findViewById(R.id.evrorex_usage);
        deleteImage = (ImageView) rootView.findViewById(R.id.deletemagzter);
        // The checkboxes and rows get this listener too, but onClick has no branch for their ids,
        // so tapping them does nothing here.
        internalCheckBox.setOnClickListener(this);
        externalCheckBox.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        externalLayout.setOnClickListener(this);
        storageMoveButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        updateStorageInfo();
        // The usage line is computed only here; updateStorageInfo and refresh never recompute it,
        // and only MoveStorageTask changes it afterwards.
        String usage = formatSize(getEvrorexFolderSize());
        if (usage != null && !usage.isEmpty()) {
            usageText.setText("Memory used by PageNest : " + usage);
        }
        return rootView;
    }

    /**
     * Divides by 1024 up to three times, stopping at the first unit under 1024, then truncates to
     * two decimals. For 5,000,000 bytes: 4882.81 KB, then 4.7683 MB, giving "4.76 MB". The result
     * is a number, one space and a unit, the form getUsedPercent splits apart.
     */
    private String formatSize(long size) {
        String suffix = null;

        double sizeFormatted = size;
        if (size >= 1024) {
            suffix = " KB";
            sizeFormatted = (double) size / 1024f;
            if (sizeFormatted >= 1024) {
                suffix = " MB";
                sizeFormatted = sizeFormatted / 1024;
                if (sizeFormatted >= 1024) {
                    suffix = " GB";
                    sizeFormatted = sizeFormatted / 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder();

        // Multiplying by 100 and casting to int drops everything past the second decimal rather
        // than rounding, so 1.999 becomes 1.99.
        double value = ((int) (sizeFormatted * 100)) / (double) 100;

        if (suffix != null) {
            resultBuffer.append(value).append(suffix);
        } else {
            resultBuffer.append(value).append(" GB");
        }
        return resultBuffer.toString();
    }

    private String getFreeExternalSpace() {
        // An empty string means no secondary volume was found; updateStorageInfo checks for it
        // before using the result.
        if (!getExternalStoragePath().isEmpty()) {
            File externalfreespace = new File(getExternalStoragePath());

            StatFs stat = new StatFs(externalfreespace.getPath());
            // Both factors are widened to long before multiplying, so the product of block size
            // and block count does not overflow int on volumes over 2 GB.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            String formattedAvailableSize = formatSize(bytesAvailable);
            return formattedAvailableSize;
        }
        return "";
    }

    private String getFreeInternalSpace() {
        // The internal data partition needs no presence check, unlike the external variant.
        File internalfreespace = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalfreespace.getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        String formattedAvailableSize = formatSize(bytesAvailable);
        return formattedAvailableSize;
    }

    private String getExternalStoragePath() {
        String sdCardDirectory = "";
        // Returns empty when detached because getActivity is needed below; every caller treats
        // empty as no card.
        if (!isAdded() || getActivity() == null)
            return sdCardDirectory;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Index 0 of getExternalFilesDirs is primary shared storage; index 1, when present and
            // not null (an unmounted volume gives null), is the app's own folder on the first
            // secondary volume. The card path used everywhere is therefore that app folder, not
            // the card root.
            File[] externalFilesDirs = getActivity().getExternalFilesDirs(null);
            if (externalFilesDirs != null && externalFilesDirs.length > 1 && externalFilesDirs[1] != null) {
                sdCardDirectory = externalFilesDirs[1].getAbsolutePath();
            }
        } else {
            String sEM;
            File f_ex;
            try {
                // Before KitKat the card location comes from the SECONDARY_STORAGE variable and is
                // used only if writable; when it is unset, new File(null) throws
                // NullPointerException, which the catch absorbs, leaving the result empty.
                sEM = System.getenv("SECONDARY_STORAGE");
                f_ex = new File(sEM);
                if (f_ex != null && f_ex.canWrite()) {
                    sdCardDirectory = f_ex.getAbsolutePath();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return sdCardDirectory;
    }

    // Brings the free size into the total's unit before computing the used percentage
    private int getUsedPercent(String totalSize, String freeSize) {
        // Both strings must be formatSize output; index 1 is the unit, and a string without
        // whitespace would throw ArrayIndexOutOfBoundsException.
        String total[] = totalSize.split("\\s");
        String free[] = freeSize.split("\\s");
        if (total[1].equalsIgnoreCase(free[1]))
            return percentUsed(Double.valueOf(total[0]), Double.valueOf(free[0]));
        else if (total[1].equalsIgnoreCase("GB")) {
            if (free[1].equalsIgnoreCase("MB")) {
                double freeVal = Double.parseDouble(free[0]);
                freeVal = freeVal / 1024;
                return percentUsed(Double.valueOf(total[0]), freeVal);
            } else {
                double freeVal = Double.parseDouble(free[0]);
                freeVal = freeVal / 1024;
                freeVal = freeVal / 1024;
                return percentUsed(Double.valueOf(total[0]), freeVal);
            }
        } else if (total[1].equalsIgnoreCase("MB")) {
            double freeVal = Double.parseDouble(free[0]);
            freeVal = freeVal / 1024;
            return percentUsed(Double.valueOf(total[0]), freeVal);
        }

        // Reached when the units differ and total is in neither GB nor MB; the numbers are then
        // compared without conversion.
        return percentUsed(Double.valueOf(total[0]), Double.valueOf(free[0]));
    }

    private int percentUsed(double total, double free) {
        // The int cast truncates toward zero, so 99.9 percent shows as 99.
        return (int) ((((total - free) * 100) / total));
    }

    private String getExternalTotalSpace() {
        if (!getExternalStoragePath().isEmpty()) {
            File externalfreespace = new File(getExternalStoragePath());

            StatFs stat = new StatFs(externalfreespace.getPath());
            // getBlockCount counts every block on the volume, where the free variants count only
            // getAvailableBlocks.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
            String formattedAvailableSize = formatSize(bytesAvailable);
            return formattedAvailableSize;
        }
        return "";
    }

    private String getInternalTotalSpace() {
        File internalfreespace = Environment.getDataDirectory();
        StatFs stat = new StatFs(internalfreespace.getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        String formattedAvailableSize = formatSize(bytesAvailable);
        return formattedAvailableSize;
    }

    private long getEvrorexFolderSize() {
        // When no path is stored, it defaults to "/.Evrorex" under primary shared storage, the
        // same default MoveStorageTask deletes.
        String filePath = preferences.getString("user_storage",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex");
        File dir = new File(filePath);
        long size = 0;
        if (dir != null && dir.exists()) {
            // A plain file at the path counts as its own length; a missing path leaves the size at
            // 0.
            if (!dir.isDirectory())
                return dir.length();

            // Breadth-first walk: each directory taken from the front of the queue adds the length
            // of every entry and queues its subdirectories, so deep nesting needs no recursion.
            List<File> q = new LinkedList<File>();
            q.add(dir);
            while (!q.isEmpty()) {
                File directory = q.remove(0);
                if (!directory.exists())
                    continue;
                File[] files = directory.listFiles();
                // listFiles gives null for an unreadable directory; such a directory and an empty
                // one add nothing.
                if (files == null || files.length == 0) {
                } else {
                    for (File f : files) {
                        // Directories add their own length() here as well as being queued.
                        size += f.length();
                        if (f.isDirectory())
                            q.add(f);
                    }
                }
            }
        }
        return size;
    }

    private void updateStorageInfo() {
        String internalTotalspace = getInternalTotalSpace();
        String internalFreespace = getFreeInternalSpace();
        internalFreeText.setText(internalFreespace + " free of " + internalTotalspace);
        internalSeekbar.setProgress(getUsedPercent(internalTotalspace, internalFreespace));
        // The external row and change-storage controls are only ever made visible here; nothing in
        // this class hides them again.
        if (!getExternalStoragePath().isEmpty()) {
            externalLayout.setVisibility(View.VISIBLE);
            changeStorageLayout.setVisibility(View.VISIBLE);
            String externalTotalspace = getExternalTotalSpace();
            String externalFreespace = getFreeExternalSpace();
            // If the card disappears between calls, the helpers return empty strings and the
            // previous external text and bar stay unchanged.
            if (!externalTotalspace.isEmpty() && !externalFreespace.isEmpty()) {
                externalFreeText.setText(externalFreespace + " free of " + externalTotalspace);
                externalSeekbar.setProgress(getUsedPercent(externalTotalspace, externalFreespace));
            }
        }
        // The selection matches external only when the stored path equals the card path plus
        // "/.Evrorex", compared ignoring case. Any other stored value, including the internal
        // default, is treated as internal.
        if (!getExternalStoragePath().isEmpty()) {
            String currentseletion = preferences.getString("user_storage");
            if (currentseletion.equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex")) {
                externalCheckboxLayout.setVisibility(View.VISIBLE);
                internalCheckboxLayout.setVisibility(View.INVISIBLE);
                storageMoveButton.setText("Move to Internal Storage");
            } else {
                internalCheckboxLayout.setVisibility(View.VISIBLE);
                externalCheckboxLayout.setVisibility(View.INVISIBLE);
                storageMoveButton.setText("Move to External Storage");
            }
        } else {
            internalCheckboxLayout.setVisibility(View.VISIBLE);
            externalCheckboxLayout.setVisibility(View.INVISIBLE);
        }
        // Both boxes are ticked after one second on the calling thread's looper; which one the
        // user sees ticked depends only on the checkbox-layout visibility set above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                externalCheckBox.setChecked(true);
                internalCheckBox.setChecked(true);
            }
        }, 1000);
    }

    /**
     * Lets other code redraw the storage figures; skipped when the fragment is not attached, since
     * the views and helpers need an activity.
     */
    public void refresh() {
        if (isAdded())
            updateStorageInfo();
    }

    @Override
    public void onClick(View view) {
        // The direction comes from the label updateStorageInfo wrote; any label other than the
        // internal one asks for a move to external.
        if (view.getId() == R.id.storage_move_file_button) {
                if (storageMoveButton.getText().equals("Move to Internal Storage")) {
                    confirmMove(false);
                } else {
                    confirmMove(true);
                }
        } else if (view.getId() == R.id.deletemagzter) {
                // An analytics event is logged through AppUtils.trackAppClick before the delete
                // starts.
                HashMap<String, Object> params = new HashMap<>();
                params.put("OS",
                        "Android");
                params.put("Type",
                        "Memory Page");
                params.put("Action",
                        "SP - Memory - Delete");
                params.put("Page",
                        "Settings Page");
                AppUtils.trackAppClick(getActivity(), params);
                // Runs on the shared BaseAsyncTask.executor and deletes the current folder without
                // any confirmation dialog.
                new MoveStorageTask().executeOnExecutor(BaseAsyncTask.executor);
        
        }
    }

    private void confirmMove(boolean external) {
        // If the stored path already equals the destination folder, compared ignoring case, the
        // method returns with no dialog or message.
        String preferencestorage = preferences.getString("user_storage");
        String message = "";
        if (external) {
            if (preferencestorage.equalsIgnoreCase(getExternalStoragePath() + "/.Evrorex")) {
                return;
            } else {
                message = "You are about to move all the downloaded magazines from Internal Storage to External SD Card. Do you want to proceed?";
            }
        } else {
            // Internal means primary shared storage plus "/.Evrorex", the same path used as the
            // default in the size calculation and the delete task.
            if (preferencestorage.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex")) {
                return;
            } else {
                message = "You are about to move all the downloaded magazines from External SD Card to Internal Storage. Do you want to proceed?";
            }
        }
        final boolean toExternal = external;
        showMoveDialog(message, toExternal);
    }

    private void showMoveDialog(String message, final boolean toExternal) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The source is whatever folder is currently stored. The destination is
                        // the target volume root plus "/.Evrorex", the same form that
                        // updateStorageInfo and confirmMove compare against. The actual copy is
                        // done by the host activity.
                        String sourcePath = preferences.getString("user_storage");
                        if (toExternal) {
                            String destpath = getExternalStoragePath() + "/.Evrorex";
                            listener.moveFiles(sourcePath, destpath);
                        } else {
                            String destpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
                            listener.moveFiles(sourcePath, destpath);
                        }
                    }
                });

        // Skip only closes the dialog; nothing is stored or moved.
        alertDialogBuilder.setNegativeButton("Skip",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Deletes the stored folder on a background thread while the loading dialog blocks input.
     */
    public class MoveStorageTask extends BaseAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made non-cancelable so neither back nor an outside touch dismisses it before
            // onPostExecute.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Uses the same default as getEvrorexFolderSize, so the folder deleted is the one
                // that was measured.
                String filePath = preferences.getString("user_storage",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex");
                File dir = new File(filePath);
                deleteRecursively(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The usage line is set to a fixed zero string rather than remeasured, and only when
            // the dialog is still showing.
            if (loadingDialog.isShowing()) {
                usageText.setText("Memory used by PageNest : 0.0 KB");
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory;
     * the boolean results of delete are ignored, so entries that cannot be removed stay without
     * notice.
     */
    private void deleteRecursively(File file) throws IOException {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);
        file.delete();
    }

    /**
     * Implemented by the host activity, which copies from the stored folder to the destination
     * built in showMoveDialog.
     */
    public interface StorageMoveListener {
        void moveFiles(String sourcefolder, String destinationFolder);
    }
}
