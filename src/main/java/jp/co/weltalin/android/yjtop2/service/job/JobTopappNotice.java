/*
 * Fetches notices as JSON, parses them into NoticeProvider and applies them on update, setting no
 * status value on success or failure. An access failure loads the cached notices. Its cache check
 * allows only one minute per section, much shorter than the 24-hour jobs.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.TopappNoticeJsonParser;
import jp.co.weltalin.android.yjtop2.provider.NoticeProvider;

public class JobTopappNotice extends TaskApiJob {
    private static final String TAG = JobTopappNotice.class.getSimpleName();

    public JobTopappNotice(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected boolean checkOverTime() {

        // now is read once before the loop, so every section is compared against the same instant.
        long now = System.currentTimeMillis();

        for (Integer sectionId : (List<Integer>) sectionIds) {
            long time = sPref.getDataCacheTime(sectionId);
            // 1分
            long span = 60 * 1000;

            // A section fails when it is older than 60,000 ms or dated in the future. A section
            // saved 30 s ago gives 30,000 and passes, while one saved 90 s ago gives 90,000 and
            // returns false. With no section ids the method returns true.
            if (now - time > span || now - time < 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws FileNotFoundException {
        FileInputStream is = new FileInputStream(filePath);
        String jsonRaw = YIoUtils.InputStreamToString(is, "UTF-8");
        TopappNoticeJsonParser.parse(jsonRaw);
    }

    @Override
    protected void load() {
        NoticeProvider.loadNoticeArticles();
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected void update() {
        NoticeProvider.changeNoticeArticles();
    }

    @Override
    protected String getUrl() {
        StringBuffer buf = new StringBuffer();
        buf.append("http://yjapp.yahooapis.jp/TopApp/v2" + "/notice");
        buf.append("?os_t=3");
        buf.append("&output=json");
        buf.append("&appid=" + "YOUR_APP_ID_2");

        return buf.toString();
    }
}
