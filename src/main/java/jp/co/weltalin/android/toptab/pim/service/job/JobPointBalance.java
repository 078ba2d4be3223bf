/*
 * Fetches the logged-in user's attribute data, takes both the point balance and the subscriber
 * flag from the same response, and saves them through PointStore and the preferences helper. load,
 * update and accessFailure all refresh PointProvider from what was stored, and checkOverTime
 * always returns false.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.model.PointBalance;
import jp.co.weltalin.android.toptab.pim.parser.PointBalanceParser;
import jp.co.weltalin.android.toptab.pim.parser.YMobileSubscriberParser;
import jp.co.weltalin.android.toptab.pim.provider.PointProvider;
import jp.co.weltalin.android.toptab.pim.provider.PointStore;
import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob.NoLoginException;
import jp.co.weltalin.android.yjtop2.service.job.YConnectApiJob;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

import org.json.JSONException;

public class JobPointBalance extends YConnectApiJob {

    public JobPointBalance(List ids, String path) {
        super(ids, path);
    }

    protected String getUrl() throws NoLoginException {

        // Without a login no URL is built, and NoLoginException goes to the caller.
        if (!YJAYConnect.isLogin()) {
            throw new NoLoginException("No Login");
        }

        return "https://userinfo.yahooapis.jp/yconnect/v1/attribute?schema=openid";
    }

    protected void parse() throws FileNotFoundException, JSONException {
        // The whole file is read once as UTF-8, and both parsers get the same string.
        String str = YIoUtils.InputStreamToString(new FileInputStream(filePath), "UTF-8");
        PointBalance pb = PointBalanceParser.parseString(str);
        boolean sub = YMobileSubscriberParser.parseString(str);
        // Both parsers run before anything is stored, so a parse exception above leaves the saved
        // balance and flag as they were.
        PointStore.setPointBalance(pb);
        YJASharedPreferencesHelper.getInstance().setYmobileSubscriber(sub);
    }

    protected void load() {
        PointProvider.loadPointBalance();
    }

    protected void update() {
        PointProvider.loadPointBalance();
    }

    protected boolean checkOverTime() {
        return false;
    }

    protected void accessFailure() {
        // Provider更新
        load();
    }
}
