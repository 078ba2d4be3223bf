/*
 * Search activity with no screen of its own. It takes the query from the launching or new intent
 * and builds a results URL carrying the first-run tag and the UTF-8 encoded query. It then starts
 * the results activity through SearchIntentBuilder, records a daily count, and finishes itself. An
 * empty or missing query skips the search but still finishes.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.weltalin.android.ycommonwidget.fr.FirstRunTagHelper;
import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;
import jp.co.weltalin.android.ycommonwidget.search.SearchIntentBuilder;

/**
 * 検索バー用の通信画面を生成しないActivity
 *
 */
public class YCommonWidgetSearchInvisibleActivity extends SearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        performSearch2(getIntent()
                .getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        performSearch2(intent.getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY"));
    }

    private void performSearch2(String query) {
        // A null or empty query skips the search. A query of only spaces passes this check and
        // searches with an empty term after trimming.
        if (!TextUtils.isEmpty(query)) {
            // 前後の空白を取り去る
            query = query.trim();
            // 検索結果画面に遷移
            String url = "";
            try {
                // Example: "a b" encodes to "a+b". UTF-8 is always available in Java, so the catch
                // is not reached in practice.
                url = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // 利用できないエンコーディングへのエンコードは利用しない
            }
            url = "http://search.weltalin.co.jp/search?fr=" + FirstRunTagHelper.getTag(this)
                    + "&ei=UTF-8&p=" + url;

            if (!TextUtils.isEmpty("")) {
                url += "&";
            }
            SearchIntentBuilder intentBuilder = new SearchIntentBuilder(this, url);
            // Reads the app id from getIntent, which is still the original intent even when this
            // runs from onNewIntent.
            String appId = getIntent().getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID");
            if (appId != null) {
                intentBuilder.setAppId(appId);
            }
            startActivity(intentBuilder.build());

            // serviceHelper is inherited from SearchActivity and receives the trimmed query.
            serviceHelper.buildDailyCountUrl(query);
        }
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout request is replaced by the invisible search layout, so the given id is
        // ignored.
        super.setContentView(R.layout.ycommonwidget_search_invisible);
    }
}
