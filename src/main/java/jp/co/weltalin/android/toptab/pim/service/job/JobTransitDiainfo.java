/*
 * Downloads line status for the prefecture saved in preferences, replaces the TRANSIT_DIAINFO
 * table with it, and fills the provider from the table. load fills the provider only when it is
 * empty, update always reloads it, and accessFailure uses load, so a failure keeps whatever is
 * already cached.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.parser.TransitDiainfoParser;
import jp.co.weltalin.android.toptab.pim.provider.TransitDiainfoProvider;
import jp.co.weltalin.android.toptab.pim.provider.TransitDiainfoStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public class JobTransitDiainfo extends TaskApiJob {

    public JobTransitDiainfo(List ids, String path) {
        super(ids, path);
    }

    protected void parse() throws Exception {

        List list = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            in = new BufferedInputStream(in);
            list = TransitDiainfoParser.parse((BufferedInputStream) in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        // A null parse result leaves the stored rows untouched; an empty list still clears the
        // table.
        if (list != null) {
            TransitDiainfoStore.setDiainfo(list);
        }
    }

    protected void load() {
        TransitDiainfoProvider.loadDiainfo();
    }

    protected void update() {
        TransitDiainfoProvider.changeDiainfo();
    }

    protected String getUrl() {
        StringBuilder url = new StringBuilder("https://navi.olp.yahooapis.jp/v2/diainfo").append("?type=1").append("&output=json").append("&detail=detail").append("&diainfo=true");
        url.append("&appid=");
        // The jis value is the prefecture code from preferences, appended as stored.
        url.append("&jis=").append(sPref.getTransitDiainfoPrefecture());
        return url.toString();
    }

    protected void accessFailure() {
        // Provider更新
        load();
    }
}
