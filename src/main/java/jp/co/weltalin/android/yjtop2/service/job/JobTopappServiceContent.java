/*
 * Fetches service content boxes as JSON into filePath, parses them into ServiceContentProvider and
 * applies them on update. An access failure loads the cached content. It sets no status value, and
 * its cache check keeps data for 24 hours per section.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop2.parser.TopappServiceContentJsonParser;
import jp.co.weltalin.android.yjtop2.provider.ServiceContentProvider;

public class JobTopappServiceContent extends TaskApiJob {

    public JobTopappServiceContent(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void load() {
        ServiceContentProvider.loadServiceContents();
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected void update() {
        ServiceContentProvider.changeServiceContents();
    }

    @Override
    protected String getUrl() {
        return "http://yjapp.yahooapis.jp/TopApp/v1" + "/contentbox?width=80&output=json&appid=" + "YOUR_APP_ID_2";
    }

    @Override
    protected void parse() throws FileNotFoundException {
        FileInputStream is = new FileInputStream(filePath);
        try {
            // The parser reads straight from the stream rather than from a string, and the finally
            // block closes the stream even when parsing throws.
            TopappServiceContentJsonParser.parseServiceContent(is);
        } finally {
            YIoUtils.close(is);
        }
    }

    @Override
    protected boolean checkOverTime() {
        for (Integer sectionId : (List<Integer>) sectionIds) {
            long time = sPref.getDataCacheTime(sectionId);
            long now = System.currentTimeMillis();
            // 24時間
            long span = 24 * 60 * 60 * 1000;

            // Returns false once any section is more than 86,400,000 ms old, for example one saved
            // 25 hours ago; an empty sectionIds list returns true.
            if (now - time > span) {
                return false;
            }
        }

        return true;
    }

}
