/*
 * Fetches a list of recommended articles, parses the JSON into QuriosityProvider and reports the
 * outcome through a status value: update applies the parsed articles and sets 0, and failure sets
 * 1. load and accessFailure read the provider's cached articles. When the job is built with
 * ignoreCache true, checkOverTime always answers false instead of running the inherited cache
 * check.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.QuriosityJsonParser;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;

public class JobQuriosity extends TaskApiJob {
    private static final String TAG = JobQuriosity.class.getSimpleName();

    // キャッシュ無視をする
    private boolean mIgnoreCache;

    public JobQuriosity(List jobMessages, String filePath, boolean ignoreCache) {
        super(jobMessages, filePath);
        mIgnoreCache = ignoreCache; // キャッシュチェックも行わない
    }

    @Override
    protected String getUrl() {
        StringBuffer buf = new StringBuffer();
        // All query values are fixed; only the appid is appended after them.
        buf.append("http://quriosity.yahooapis.jp/v1/recommend/list?results=30&dedup=3&tal=3&imgx=200&imgy=200&score=on&prop=yjtabappand&cassette=stm_top");
        buf.append("&appid=" + "YOUR_APP_ID_2");

        return buf.toString();
    }

    @Override
    protected void parse() throws FileNotFoundException {
        final FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        QuriosityJsonParser.parse(jsonRaw);
    }

    @Override
    protected void load() {
        QuriosityProvider.loadQuriosityArticles();
    }

    @Override
    protected void update() {
        // Status 0 is set only after changeQuriosityArticles returns, while failure sets status 1.
        QuriosityProvider.changeQuriosityArticles();
        QuriosityProvider.setStatus(0);
    }

    // アクセスエラーの時はキャッシュを読み込み、コンテンツの状態はセットしない
    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected void failure() {
        QuriosityProvider.setStatus(1);
    }

    @Override
    protected boolean checkOverTime() {
        // With ignoreCache false, the result is whatever the inherited TaskApiJob check returns.
        if (mIgnoreCache) {
            return false;
        }
        return super.checkOverTime();
    }

}
