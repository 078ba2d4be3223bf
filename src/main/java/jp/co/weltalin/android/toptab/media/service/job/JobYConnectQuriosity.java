/*
 * Fetches recommended articles through the YConnect job base and parses the downloaded JSON file
 * with QuriosityJsonParser. It reports the outcome to QuriosityProvider as status 0 after a change
 * and 1 after a failure. Passing ignoreCache as true makes every run skip the base cache check.
 */
package jp.co.weltalin.android.toptab.media.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.QuriosityJsonParser;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.service.job.YConnectApiJob;

public class JobYConnectQuriosity extends YConnectApiJob {

    // trueならキャッシュ時間の確認を行わない
    private boolean mIgnoreCache;

    public JobYConnectQuriosity(List<Integer> sectionIds,
            String filePath, boolean ignoreCache) {
        super(sectionIds, filePath);
        mIgnoreCache = ignoreCache;
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected boolean checkOverTime() {
        return (mIgnoreCache ? false : super.checkOverTime());
    }

    @Override
    protected String getUrl() {
        return "https://quriosity.yahooapis.jp/v1/auth/recommend/list?results=30&dedup=3&tal=3&imgx=200&imgy=200&score=on&prop=yjtabappand&cassette=stm_top";
    }

    @Override
    protected void parse() throws FileNotFoundException {
        // データファイルのオープン
        InputStream is = new FileInputStream(filePath);
        // The whole file is read as UTF-8 text first because the JSON parser takes a String, not a
        // stream.
        String text = YIoUtils.InputStreamToString(is, "UTF-8");
        QuriosityJsonParser.parse(text);
    }

    @Override
    protected void load() {
        QuriosityProvider.loadQuriosityArticles();
    }

    @Override
    protected void update() {
        QuriosityProvider.changeQuriosityArticles();
        // The status is reset to 0 after the change call, clearing the error state that failure()
        // sets.
        QuriosityProvider.setStatus(0);
    }

    @Override
    protected void failure() {
        // エラー状態を通知する
        QuriosityProvider.setStatus(1);
    }
}
