/*
 * Plays a YouTube video full screen by loading, into a WebView, a small HTML page whose iframe
 * embeds the video. onCreate finds the WebView, gives it a chrome client and then loads the video.
 * Pausing and resuming the activity pauses and resumes the WebView, and going back blanks the page
 * before finishing.
 */
package com.evrorex.biblimags;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;

public class YouTubeVideoActivity extends AppCompatActivity {
    private WebView webView;

    private void loadVideo(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // The "url" extra holds the video id, which becomes the last path segment of the embed
        // address. Uri.encode escapes characters that would break that segment; a missing extra
        // stays null, which the concatenation turns into "null".
        String video_id = getIntent().getStringExtra("url");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        String url = "https://www.youtube.com/embed/" + Uri.encode(video_id) + "?version=3&f=videos";
        String data = "";
        data += "<html><body>";
        // The iframe takes the full width and 95% of the height, and allowfullscreen lets the
        // player switch to full screen.
        data += "<iframe width=\"100%\" height=\"95%\" src=\"" + url + "\"" +
                " frameborder=\"0\" allowfullscreen></iframe>";
        data += "</body></html>";

        webView.loadData(data, "text/html", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Loading a blank page after leaving stops any sound still playing in the WebView.
        webView.loadUrl("about:blank");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_you_tube_video);
        webView = (WebView) findViewById(R.id.web);
        webView.setWebChromeClient(new WebChromeClient());

        // Called last, because loadVideo dereferences webView, which must already be assigned.
        loadVideo();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pause the WebView (and its playback) through reflection
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause")
                    .invoke(webView);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resumes the WebView that onPause paused.
        webView.onResume();
    }
}
