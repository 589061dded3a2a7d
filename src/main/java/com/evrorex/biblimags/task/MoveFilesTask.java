/*
 * Works in three passes over the tree: sizeOf totals the bytes, copy walks each top-level entry
 * into the target, and delete then removes the source. copiedBytes accumulates across the whole
 * run, so progress rises from 0 to 100 over all folders rather than restarting per folder. The
 * task starts in its constructor, so it must be created on the main thread and runs once.
 */
package com.evrorex.biblimags.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the app's storage folder (downloaded magazines) from source to target: copies every file,
 * reporting progress per top-level folder, then deletes the source. It starts from its
 * constructor. When the target volume lacks the space, or a copy fails, nothing is deleted and
 * onMoveFailed is called; on success onUserStorageUpdated gets the new root.
 */
public class MoveFilesTask extends AsyncTask<Void, Object, Boolean> {

    public interface MoveFilesListener {
        void onMoveProgress(String name, int progress);
        void onMoveFailed();
        void onUserStorageUpdated(String userRootPath);
    }

    private MoveFilesListener listener;
    private String source, target;
    /**
     * Both totals are written and read only on the worker thread; progress is their ratio.
     */
    private long totalBytes, copiedBytes;

    public MoveFilesTask(MoveFilesListener listener, String source, String target) {
        this.listener = listener;
        this.source = source;
        this.target = target;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File sourceDir = new File(source);
        File targetDir = new File(target);
        try {
            totalBytes = sizeOf(sourceDir);
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                return false;
            }
            // The whole source size must fit in the usable space of the target volume, and this
            // check runs before anything is copied.
            if (targetDir.getUsableSpace() < totalBytes) {
                return false;
            }
            File[] children = sourceDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(targetDir, child.getName()), child.getName());
                }
            }
            // Reached only if every copy finished without an IOException, so the source is never
            // removed after a failed copy.
            delete(sourceDir);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private long sizeOf(File file) {
        if (!file.isDirectory()) {
            // A missing file counts as zero bytes.
            return file.exists() ? file.length() : 0;
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private void copy(File from, File to, String name) throws IOException {
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                throw new IOException("Cannot create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Nested entries keep the top-level name, so every progress report names the
                    // folder or file directly under the source.
                    copy(child, new File(to, child.getName()), name);
                }
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copiedBytes += read;
            }
        } finally {
            in.close();
            out.close();
        }
        // One report per copied file: with totalBytes 1000 and 250 bytes copied so far, this
        // publishes 25. An empty source reports 100 instead of dividing by zero, and directories
        // alone publish nothing.
        publishProgress(name, totalBytes == 0 ? 100 : (int) (copiedBytes * 100 / totalBytes));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete removes a directory only when it is empty.
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // Values arrive as the name and then the boxed percentage, in the order
            // publishProgress sent them.
            listener.onMoveProgress((String) values[0], (Integer) values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean moved) {
        super.onPostExecute(moved);
        if (listener != null) {
            if (moved) {
                listener.onUserStorageUpdated(target);
            } else {
                listener.onMoveFailed();
            }
        }
    }
}
