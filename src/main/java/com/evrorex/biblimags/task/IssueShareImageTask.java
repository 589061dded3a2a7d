/*
 * Prepares a share payload for an issue and hands it to the context's ShareCallback on the main
 * thread. It downloads an image, trying Glide first and a plain URL stream second. It then writes
 * the image as a JPEG into a hidden folder on external storage. Finally it packs the file's
 * FileProvider Uri, the share text and a share-target number into an IssueSharingProperty.
 */
package com.evrorex.biblimags.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bumptech.glide.RequestBuilder;
import com.evrorex.biblimags.models.IssueSharingProperty;
import com.evrorex.biblimags.utils.BaseAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IssueShareImageTask extends BaseAsyncTask<String, Void , IssueSharingProperty>{

    private Context context;
    private ShareCallback callback;
    private com.bumptech.glide.RequestManager requestManager;

    /**
     * The context must implement ShareCallback, otherwise this cast throws ClassCastException.
     */
    public IssueShareImageTask(Context context) {
        this.callback = (ShareCallback) context;
        this.context = context;

            this.requestManager = com.bumptech.glide.Glide.with(context);

    }

    public interface ShareCallback {
        void onShareImageReady(IssueSharingProperty property);
    }

    @Override
    protected IssueSharingProperty doInBackground(String... strings) {
        // Callers must pass four strings. [0] is the image URL, [1] and [3] are joined with a
        // space into the share text, and [2] must parse as an integer share target.
        String url = strings[0];
        Bitmap image = null;

        try {
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(url);
            // submit().get() blocks until the bitmap is loaded, which is only allowed off the main
            // thread. Any failure leaves image null so the stream fallback runs.
            image = builder.submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(image==null) {
            InputStream in;
            try {
                in = (InputStream) new URL(url).getContent();
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File file;
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Readwell/.ReadwellShare";

        File folder = new File(dir);
        folder.mkdirs();
        File imageFile;
        // Naming the file by the current milliseconds gives each share its own file. A file
        // already at that name is deleted first.
        String fileName = String.valueOf(System.currentTimeMillis())+".jpg";
        imageFile = new File(folder, fileName);

        if(imageFile.exists()) {
            imageFile.delete();
        }

        FileOutputStream outputStream;
        try{
            outputStream = new FileOutputStream(imageFile);
            // Writes the bitmap as a JPEG at quality 80.
            image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        IssueSharingProperty property = new IssueSharingProperty();
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for a path that covers this folder, or getUriForFile throws
        // IllegalArgumentException.
        property.setScreenShotUri(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile));
        property.setShareUrl(strings[1] + " " + strings[3]);
        // A non-numeric third argument throws NumberFormatException here.
        property.setShareBy(Integer.parseInt(strings[2]));
        return property;
    }

    @Override
    protected void onPostExecute(IssueSharingProperty property) {
        super.onPostExecute(property);

        if (callback != null) {
            callback.onShareImageReady(property);
        }
    }
}
