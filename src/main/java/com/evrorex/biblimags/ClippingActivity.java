/*
 * Shows one clip chosen from a list handed in by the caller, loads its image, and offers close and
 * delete. Its image path is built from the clip's mid, iid and cid. Delete sends a request off the
 * main thread. Only a "Success" status then removes the local row, sets result 104 and finishes;
 * any other outcome shows a toast and leaves the screen open.
 */
package com.evrorex.biblimags;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.biblimags.analytics.UserDataApi;
import com.evrorex.biblimags.api.ApiServiceFactory;
import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.models.Clippings;
import com.evrorex.biblimags.models.DeleteClippings;
import com.evrorex.biblimags.models.UserId;
import com.evrorex.biblimags.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Shows one of the user's clips (extras clipList and position) with its page and notes. Deleting
 * it removes it on the server and locally and answers 104, so the clip list reloads.
 */
public class ClippingActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and used again by deleteClip, both for the signed-in user's id and for
     * removing the local row.
     */
    private MagazineDao database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipping);
        database = new MagazineDao(this);
        // openDatabase returns a handle; only when that handle is not open is the writable
        // database opened instead.
        if (!database.openDatabase().isOpen()) {
            database.openWritableDatabase();
        }

        // The caller must pass clipList and a position inside it; the position defaults to 0, the
        // first clip.
        ArrayList<Clippings> clips = getIntent().getParcelableArrayListExtra("clipList");
        final Clippings clip = clips.get(getIntent().getIntExtra("position", 0));

        // The image address follows the pattern mid/iid/cid.jpg, so a clip with mid 5, iid 7 and
        // cid 9 loads 5/7/9.jpg.
        new ImageLoader(this).loadThumbnail(ApiServiceFactory.url("http://clips-bucket.example/app/clip/" + clip.getMid()
                + "/" + clip.getIid() + "/" + clip.getCid() + ".jpg"), (ImageView) findViewById(R.id.clipping_image));
        ((TextView) findViewById(R.id.clipping_page)).setText(getString(R.string.page) + " " + clip.getPage());
        ((TextView) findViewById(R.id.clipping_notes)).setText(clip.getNotes());

        findViewById(R.id.clipping_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.clipping_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClip(clip);
            }
        });
    }

    private void deleteClip(final Clippings clip) {
        // The request carries the user id, the clip id, the platform and the device's ANDROID_ID.
        final UserId deleteclip = new UserId();
        deleteclip.setUid(database.getUserDetails().getUuID());
        deleteclip.setCid(clip.getCid());
        deleteclip.setOs("android");
        deleteclip.setUdid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // The call runs on the shared thread pool so the network wait never blocks the UI thread,
        // and onPostExecute returns to the UI thread to touch the database and finish.
        new AsyncTask<Void, Void, DeleteClippings>() {
            @Override
            protected DeleteClippings doInBackground(Void... voids) {
                return new UserDataApi(ClippingActivity.this).deleteClippings(deleteclip);
            }

            @Override
            protected void onPostExecute(DeleteClippings result) {
                // A null result, such as a failed call, takes the same branch as a non-success
                // status, so the local row is kept and only the toast appears.
                if (result != null && "Success".equals(result.getStatus())) {
                    database.deleteClipping(clip.getCid());
                    setResult(104, new Intent());
                    finish();
                } else {
                    Toast.makeText(ClippingActivity.this, getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
