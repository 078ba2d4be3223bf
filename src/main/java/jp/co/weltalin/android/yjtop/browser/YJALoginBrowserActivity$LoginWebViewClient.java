/*
 * Drives the login screen's page lifecycle. Each page start shows the progress bar and may close
 * the activity when navigation leaves the login domain. Each page finish syncs cookies and
 * compares the signed-in ID with the one the activity recorded on resume. On a change it clears
 * cached mail, auction and point data and queues section refreshes, then hides the progress UI.
 * State is shared through the activity's mProgressBar, mYid and sPref fields.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.toptab.home.provider.AuctionsProvider;
import jp.co.weltalin.android.toptab.home.provider.AuctionsStore;
import jp.co.weltalin.android.toptab.pim.provider.PointProvider;
import jp.co.weltalin.android.toptab.pim.provider.PointStore;
import jp.co.weltalin.android.yjtop.uicommon.YJAProgressRingDialog;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * ログインページ用の WebViewClient。<br>
 *
 */
final class YJALoginBrowserActivity$LoginWebViewClient extends WebViewClient {
    final YJALoginBrowserActivity activity;

    /**
     * Constructor.<br>
     *
     * @param activity activity
     */
    YJALoginBrowserActivity$LoginWebViewClient(YJALoginBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every link itself, so redirects stay in this view
        // and reach onPageStarted for the domain check.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.mProgressBar.setVisibility(View.VISIBLE);

        // A host outside the "weltalin.co.jp" domain, or a URL starting with the .done page, ends the login
        // screen. A URL with no host makes getHost() null; the resulting exception is caught and
        // also finishes.
        try {
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            // Subdomains pass only through the leading-dot suffix test, so a host that ends with
            // the domain text but lacks that dot separator counts as outside and finishes.
            if(!host.equals("weltalin.co.jp") && !host.endsWith(".weltalin.co.jp")) {
                activity.finish();
            }else if(url.startsWith("http://www.weltalin.co.jp")) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Cookie同期
        CookieSyncManager.createInstance(activity.getApplicationContext()).sync();

        String yid = YJAYConnect.getYid();
        // TextUtils.equals treats two nulls as equal, so staying signed out clears nothing, while
        // a change from null to an ID (a fresh login) does.
        if (!TextUtils.equals(yid,activity.mYid)) {
            // ログインユーザーが変わったのでキャッシュをクリアする
            UpsMailProvider.setUpsMailArticle(0);
            activity.sPref.setDataCacheTime(-10004, 0);
            AuctionsStore.clear();
            AuctionsProvider.clear();

            //ポイント情報
            activity.sPref.setDataCacheTime(-10006, 0);
            PointStore.clear();
            PointProvider.loadPointBalance();

            // Recording the new ID makes later page finishes skip this block until the ID changes
            // again.
            activity.mYid = yid;

            //itemごと更新
            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
            DataUpdaterService.performSectionId(-10004);
        }

        YJAProgressRingDialog.hideDlg();
        activity.mProgressBar.setVisibility(View.INVISIBLE);

    }

}
