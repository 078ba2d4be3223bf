package jp.co.weltalin.android.yjtop.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.browser.YJABrowserUtils;

public class YJACopyrightActivity extends YJAAdSdkActivity {

    /**
     * Created with this activity during field initialisation, before onCreate runs, and attached
     * to the WebView there.
     */
    private WebViewClient mWebViewClient = new CopyrightWebViewClient(this);
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setWebViewClient(mWebViewClient);
        setContentView(mWebView);
        setTitle(2131231221);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If opening or reading the asset throws IOException, the empty catch does nothing and the
        // WebView stays blank.
        try {
            InputStream is = getResources().getAssets().open("copyrights/CopyrightNotices.html");
            String html = YIoUtils.InputStreamToString(is);
            YIoUtils.close(is);
            // The asset base URL lets relative links and images in the HTML resolve inside the
            // app's assets folder.
            mWebView.loadDataWithBaseURL("file:///android_asset/", html,
                    "text/html", "utf-8", null);
        } catch (IOException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            YJABrowserUtils.onPause(mWebView);
            // pauseTimers pauses JavaScript and layout timers for all WebViews in the process, so
            // the resumeTimers call in onResume is needed to restart them.
            mWebView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            YJABrowserUtils.onResume(mWebView);
            mWebView.resumeTimers();
        }
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            unregisterForContextMenu(mWebView);
            try {
                ViewGroup parent = (ViewGroup)mWebView.getParent();
                if(parent != null) {
                    parent.removeView( mWebView );
                }
            } catch (Exception e) {
                ;
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public static final void start(final Activity context) {
        Intent intent = new Intent(context.getApplicationContext(), YJACopyrightActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch(Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
