/*
 * Shows one player page full screen in a WebView with a black background. start puts the page
 * address into the launching intent, and onCreate reads it back under the same extra key and loads
 * it.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The video topics' embedded player (a YouTube embed address) over a dark screen; back closes it.
 */
public class VideoLightboxActivity extends Activity {

    /**
     * The extra key shared by start, which writes the address, and onCreate, which reads it.
     */
    static final String EXTRA_PLAYER_URL = "player_url";

    private WebView mWebView;

    public static void start(Activity activity, String playerUrl) {
        Intent intent = new Intent(activity, VideoLightboxActivity.class);
        intent.putExtra(EXTRA_PLAYER_URL, playerUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.BLACK);
        mWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_PLAYER_URL));
    }

    @Override
    protected void onDestroy() {
        // The WebView made in onCreate is destroyed here to release its page and resources before
        // the activity finishes tearing down.
        mWebView.destroy();
        super.onDestroy();
    }
}
