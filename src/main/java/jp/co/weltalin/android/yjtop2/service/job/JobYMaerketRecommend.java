/*
 * Recommendation job that downloads a JSON list through TaskApiJob's shared flow and hands the
 * whole file text to YMarketRecommendJsonParser. load, update and accessFailure all make the same
 * provider reload, so the article is refreshed after a parse, a 304, a cancel, or an offline or
 * fresh-cache run. Freshness uses the base ten-minute rule.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.YMarketRecommendJsonParser;
import jp.co.weltalin.android.yjtop2.provider.YMarketRecommendProvider;

import org.apache.http.HttpException;
import org.json.JSONException;

public class JobYMaerketRecommend extends TaskApiJob {

    public JobYMaerketRecommend(List sectionIds, String fileName) {
        super(sectionIds, fileName);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws FileNotFoundException, JSONException {
        FileInputStream is = new FileInputStream(this.filePath);
        // The whole file is read into memory as one UTF-8 string before parsing.
        YMarketRecommendJsonParser.parse(YIoUtils.InputStreamToString(is, "UTF-8"));
    }

    @Override
    protected void load() {
        YMarketRecommendProvider.loadYMarketRecommendArticle();
    }

    @Override
    protected void update() {
        YMarketRecommendProvider.loadYMarketRecommendArticle();
    }

    @Override
    protected String getUrl() {
        final String format = "http://ext.market.yahooapis.jp/v1/ytopReco/android?output=json&.src=ytopapp&imagetype=2&appid=%s";
        return String.format(format, "YOUR_APP_ID");
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
