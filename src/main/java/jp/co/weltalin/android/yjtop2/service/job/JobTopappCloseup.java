/*
 * Fetches close-up articles as JSON into filePath and parses them into CloseupProvider. update
 * applies them and sets status 0, and failure sets status 1. An access failure falls back to
 * loading the provider's cached articles without touching the status.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.TopappCloseupJsonParser;
import jp.co.weltalin.android.yjtop2.provider.CloseupProvider;

public class JobTopappCloseup extends TaskApiJob {
    private static final String TAG = JobTopappCloseup.class.getSimpleName();

    public JobTopappCloseup(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        // Delegates to the inherited getResponseToFile and returns its boolean unchanged.
        return getResponseToFile();
    }

    @Override
    protected void parse() throws FileNotFoundException {
        FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        TopappCloseupJsonParser.parse(jsonRaw);
    }

    @Override
    protected void load() {
        CloseupProvider.loadCloseupArticles();
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected void update() {
        CloseupProvider.changeCloseupArticles();
        CloseupProvider.setStatus(0);
    }

    @Override
    protected void failure() {
        CloseupProvider.setStatus(1);
    }

    @Override
    protected String getUrl() {
        StringBuffer buf = new StringBuffer();
        // The request asks for JSON output with os_t=1; the parameters are joined in a fixed
        // order, with "?" before the first and "&" before the rest.
        buf.append("http://yjapp.yahooapis.jp/TopApp/v1" + "/closeup");
        buf.append("?os_t=1");
        buf.append("&output=json");
        buf.append("&appid=" + "YOUR_APP_ID");

        return buf.toString();
    }
}
