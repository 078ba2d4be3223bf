/*
 * Downloads an RSS feed of app entries and parses it into RssAppliProvider; update then applies
 * the parsed content. On an access failure it loads the provider's cached content instead. Its
 * cache check keeps data for 24 hours per section.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import java.io.IOException;
import java.util.List;

import jp.co.weltalin.android.yjtop2.parser.RssAppliXmlParser;
import jp.co.weltalin.android.yjtop2.provider.RssAppliProvider;

import org.xmlpull.v1.XmlPullParserException;

public class JobRssAppliXml extends TaskApiJob {

    public JobRssAppliXml(List jobMessages, String filePath) {
        super(jobMessages, filePath);
    }

    @Override
    protected void load() {
        RssAppliProvider.loadAppliContents();
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected void update() {
        RssAppliProvider.changeAppliContents();
    }

    @Override
    protected String getUrl() {
        return "http://m.weltalin.co.jp/rss/app_a.rss";
    }

    @Override
    protected void parse() throws IOException, XmlPullParserException {
        // The parser gets the file path itself and reads the file, unlike the JSON jobs, which
        // read a string first.
        RssAppliXmlParser.parse(filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected boolean checkOverTime() {

        for (Integer sectionId : (List<Integer>) sectionIds) {
            long time = sPref.getDataCacheTime(sectionId);
            long now = System.currentTimeMillis();
            // 24時間
            long span = 24 * 60 * 60 * 1000;

            // Returns false as soon as any section is older than 86,400,000 ms or has a cache time
            // later than now; for example, a section saved 25 hours ago fails. An empty sectionIds
            // list returns true.
            if (now - time > span || now - time < 0) {
                return false;
            }
        }

        return true;
    }
}
