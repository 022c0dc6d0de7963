/*
 * Plays a YouTube video in a title-less, full-screen window through a WebView that loads the embed
 * page for the id given in the "video" extra. The WebView is paused, resumed and destroyed along
 * with the activity.
 */
package br.com.ixnorio.primespotcity.Activities.YouTube;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import br.com.ixnorio.primespotcity.R;

/**
 * Plays the YouTube video whose id comes in the "video" extra, full screen, in YouTube's embedded
 * web player.
 */
public class YouTubeFullScreenActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube_fullscreen);

        String video = getIntent().getStringExtra("video");
        // With no id the activity closes before webView is assigned, so the lifecycle methods
        // below check for null.
        if (video == null) {
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.webView);
        // The embedded player needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the video start without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + video);
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause so playback stops as the screen leaves the foreground.
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the sound: a WebView left alive keeps playing after the screen is closed.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
