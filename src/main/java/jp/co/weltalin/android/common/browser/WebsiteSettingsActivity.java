/*
 * Creates a throwaway WebView only to clear the WebView cache, including its disk files, then
 * releases it and closes the activity before any list is shown.
 */
package jp.co.weltalin.android.common.browser;

import android.app.ListActivity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * ウェブサイト設定のactivity。
 * ダミーのwebviewでキャッシュを削除して終了する。
 */
public class WebsiteSettingsActivity extends ListActivity {
    private String LOGTAG = "WebsiteSettingsActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wv = new WebView(this);
        wv.clearCache( true );
        wv.freeMemory();
        wv.destroy();
        finish();
    }
}
