/*
 * Hosts a WebView that loads the login form with a return-target parameter and shows a progress
 * ring until a page finishes. Its two client classes watch navigation and close the screen once
 * the flow leaves the login domain or reaches the return target. onResume records the current
 * signed-in ID so that the page-finish callback can detect a changed login. The static starters
 * pass a from-home flag, which onPause uses to pick the closing animation. A register button
 * replaces this screen with the registration page.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import jp.co.weltalin.android.common.YDialogUtils;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.uicommon.YJAProgressRingDialog;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * Shows the login page in a WebView. The screen closes itself once navigation leaves hosts
 * containing "weltalin.co.jp" or reaches the .done page.
 */
public class YJALoginBrowserActivity extends YJAAdSdkActivity {
    private static final String TAG = YJALoginBrowserActivity.class.getSimpleName();

    /**
     * Shared preferences helper: read here for the form-save setting, and written by the WebView
     * client when the login changes.
     */
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    private static final String DOMAIN_YAHOO = "weltalin.co.jp";
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    private static final int MAX_RESUMETIMERS_COUNT = 5;

    private WebView mWebView;
    ProgressBar mProgressBar;
    String mYid;

    private String mFinishUrl;
    private boolean mFromHome = false;

    private static final int MSG_SHOW_NETERROR = 0;
    /**
     * Shows the no-network dialog on the main thread; the isFinishing check keeps the dialog off
     * an activity that is already closing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_NETERROR:
                if (!isFinishing()) {
                    YDialogUtils.buildMessageDialog(YJALoginBrowserActivity.this, R.string.dialog_msg_no_network, null).show();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);

        setTitle(R.string.my_yahoo_web);
        setContentView(R.layout.yjapp_login_browser_layout);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mWebView = (WebView) findViewById(R.id.main_webview);
        YJABrowserUtils.initWebView(mWebView);
        mWebView.getSettings().setSaveFormData(sPref.getBrowserFormSaveData());
        // Both clients receive this activity and use its progress bar, so the bar lookup above
        // must come first.
        mWebView.setWebViewClient(new YJALoginBrowserActivity$LoginWebViewClient(this));
        mWebView.setWebChromeClient(new YJALoginBrowserActivity$LoginWebChromeClient(this));

        String loginUrl = "https://login.weltalin.co.jp/config/login";
        Uri.Builder builder = Uri.parse(loginUrl).buildUpon();
        builder.appendQueryParameter(".src", "spnolink");
        // This return target is the prefix that onPageStarted treats as the end of the login flow.
        builder.appendQueryParameter(".done", "http://www.weltalin.co.jp");

        final String url = builder.build().toString();
        if (!YHttpClient.isNetworkAvailable(this)) {
            // Without a network nothing is loaded and the error dialog appears after 300 ms; the
            // progress ring is not shown in this branch.
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NETERROR, 300);
        } else {
            mWebView.loadUrl(url);
            // The ring stays up until onPageFinished or onPause hides it.
            YJAProgressRingDialog.showDlg(this, true);
        }

        View registerButton = findViewById(R.id.start_button);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing before starting the registration page removes this screen, so going
                // back from registration does not return here.
                finish();
                startActivity(BrowserIntents.createIntent(YJALoginBrowserActivity.this, "https://account.edit.weltalin.co.jp/registration"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            YJABrowserUtils.onResume(mWebView);

            for (int i=0; i < MAX_RESUMETIMERS_COUNT; i++) {
                mWebView.resumeTimers();
            }
        }

        // Read on every resume, so a login made elsewhere while paused is not reported as a change
        // by the next page finish.
        mYid = YJAYConnect.getYid();

    }

    @Override
    protected void onPause() {
        super.onPause();

        YJAProgressRingDialog.hideDlg();

        if (mWebView != null) {
            YJABrowserUtils.onPause(mWebView);
            // pauseTimers affects timers for all WebViews in the process, which is why onResume
            // restarts them.
            mWebView.pauseTimers();
        }
        // Runs only while closing: the exit animation depends on how the screen was started, with
        // no enter animation in the from-home case.
        if(isFinishing()) {
            if (mFromHome) {
                overridePendingTransition(0, R.anim.open_finish);
            } else {
                overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	// Teardown order: stop and clear the WebView, detach it from its parent, then destroy it
    	// and drop the reference so later callbacks see null.
    	if (mWebView != null) {
    		mWebView.stopLoading();
    		mWebView.clearHistory();
    		mWebView.clearView();
    		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    		unregisterForContextMenu(mWebView);

    		try {
	    		ViewGroup webViewParent = (ViewGroup) mWebView.getParent();
	    		if (webViewParent != null) {
	    			webViewParent.removeView(mWebView);
	    		}
    		} catch (Exception e) {
    		}

    		mWebView.destroy();
    		mWebView = null;
    	}

        // Removing a pending no-network message keeps the handler from showing the dialog after
        // destruction.
        mHandler.removeMessages(MSG_SHOW_NETERROR);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// If the platform's back handling throws, the activity is still closed.
    	try {
    		super.onBackPressed();
    	} catch (Exception e) {
    		e.printStackTrace();
    		finish();
    	}
    }

    public static void startActivityFromHome(Activity activity) {
        startActivity(activity, true);
        activity.overridePendingTransition(R.anim.om_in_up, 0);
    }

    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
        activity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
    }

    public static void startActivity(Activity activity, boolean fromHome) {
        Intent intent = new Intent(YJAApplication.getAppContext(), YJALoginBrowserActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    /**
     * Always sets the from-home flag, so closing uses the from-home exit animation.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(YJAApplication.getAppContext(), YJALoginBrowserActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
