/*
 * Fetches buzzword ranking JSON. getUrl asks for 20 results sorted by rank, httpAccess writes the
 * response to filePath, parse streams that file through BuzzWordJsonParser.parseBuzz, and load
 * reads the articles back through BuzzWordProvider. A failed download falls back to load, and
 * update does nothing.
 */
package jp.co.weltalin.android.yjtop2.service.job;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.yjtop2.parser.BuzzWordJsonParser;
import jp.co.weltalin.android.yjtop2.provider.BuzzWordProvider;

public class JobBuzzword extends TaskApiJob{

    public JobBuzzword(List<Integer> sectionIds, String filePath) {
        super(sectionIds, filePath);
    }

    @Override
    protected boolean httpAccess() throws Exception {
        return getResponseToFile();
    }

    @Override
    protected void parse() throws Exception {
        FileInputStream is = new FileInputStream(filePath);
        try {
            BuzzWordJsonParser.parseBuzz(is);
        } finally {
            // Closing in finally releases the download file even when parseBuzz throws.
            is.close();
        }
    }

    @Override
    protected void load() {
        BuzzWordProvider.loadBuzzwordArticles();
    }

    @Override
    protected String getUrl() {
        return  "http://realtime.search.yahooapis.jp/v1/buzz?results=20&mode=nopost&buzz_sort=rank&" +
                "appid=YOUR_APP_ID";
    }

    @Override
    protected void update() {
        return;
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
