/*
 * Removes library downloads older than five days. For each stored download record past the limit,
 * it deletes the edition's folder under the app storage path, resets the record's download percent
 * to "0" and deletes the record. The DAO is supplied through setDbHelper and must be set before
 * the task runs.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.LibraryDownload;
import com.evrorex.biblimags.utils.EvrorexApp;

import java.io.File;
import java.util.ArrayList;

public class LibraryCleanupTask extends AsyncTask<Void, Void, Void> {

    private MagazineDao dbHelper;

    /**
     * Renames the target with the current milliseconds appended, then deletes the renamed tree. If
     * the rename fails, the suffixed path does not exist and the original stays in place.
     */
    private void renameAndDelete(File file) {
        File toDelete = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(toDelete);
        deleteRecursively(toDelete);
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. listFiles
     * returns null for a non-directory or on an I/O error, and in that case the method returns and
     * leaves current in place.
     */
    private void deleteRecursively(File current) {
        if (current.exists()) {
            File[] files = current.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        current.delete();
    }

    /**
     * dbHelper must already be set through setDbHelper, otherwise the first query throws
     * NullPointerException.
     */
    @Override
    protected Void doInBackground(Void... voids) {

        ArrayList<LibraryDownload> libraryDownloadsList = dbHelper.queryLibraryDownloads();

        if (libraryDownloadsList != null && libraryDownloadsList.size() > 0) {
            for (int i = 0; i < libraryDownloadsList.size(); i++) {

                // The stored time must be a numeric millisecond string; otherwise parseLong throws
                // and ends the task.
                long oldMillis = Long.parseLong(libraryDownloadsList.get(i).getCurrentMilliTime());
                long currenTime = System.currentTimeMillis();
                // 432000000 ms is 5 days. For example, a record stored at 1000000000 and checked
                // at 1432000001 differs by 432000001 and is removed.
                if (currenTime - oldMillis > 432000000) {
                    // Edition folder layout: storagePath/Library/magazineId/magazineId/editionId.
                    String path = EvrorexApp.storagePath + "/Library/" + libraryDownloadsList.get(i).getMagazineId() + "/" + libraryDownloadsList.get(i).getMagazineId() + "/" + libraryDownloadsList.get(i).getEditionId();
                    renameAndDelete(new File(path));
                    // The percent is reset before the record itself is deleted with type "1".
                    dbHelper.updateLibraryDownloadPercent(libraryDownloadsList.get(i).getMagazineId(), libraryDownloadsList.get(i).getEditionId(), String.valueOf("0"));
                    dbHelper.deleteLibraryDownload(libraryDownloadsList.get(i).getMagazineId(), libraryDownloadsList.get(i).getEditionId(), "1");
                }

            }

        }
        return null;
    }

    public void setDbHelper(MagazineDao dbHelper) {
        this.dbHelper = dbHelper;
    }
}
