/*
 * Moves the shopping events in the downloaded file at filePath into ShoppingStore and then into
 * the ShoppingProvider cache. It follows the same parse, load and update split as JobAuctions, but
 * needs no login. load and accessFailure fill the cache only when it is empty.
 */
package jp.co.weltalin.android.toptab.home.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.toptab.home.parser.ShoppingXmlParser;
import jp.co.weltalin.android.toptab.home.provider.ShoppingProvider;
import jp.co.weltalin.android.toptab.home.provider.ShoppingStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;
import lombok.SneakyThrows;

public class JobShopping extends TaskApiJob {
    public JobShopping(List buffers, String filePath) {
        super(buffers, filePath);
    }

    @Override
    @SneakyThrows
    protected void parse() {
        BufferedInputStream bis = null;
        List events;
        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            events = ShoppingXmlParser.parse(bis);
        } catch (FileNotFoundException e) {
            // ファイルが無い場合は失敗として呼び出し元へ投げる
            throw new Exception();
        } finally {
            if (bis != null)
                bis.close();
        }
        ShoppingStore.setEvents(events);
    }

    @Override
    protected void load() {
        ShoppingProvider.loadShoppingEvents();
    }

    @Override
    protected void update() {
        ShoppingProvider.changeShoppingEvents();
    }

    @Override
    protected String getUrl() {
        return "https://shopping.yahooapis.jp/ShoppingWebService/V1/eventSearch?"
                + "appid=YOUR_APP_ID&"
                + "event_type=point&"
                + "sort=date&"
                + "hits=5";
    }

    @Override
    protected void accessFailure() {
        load();
    }

    @Override
    protected boolean checkOverTime() {
        return false;
    }
}
