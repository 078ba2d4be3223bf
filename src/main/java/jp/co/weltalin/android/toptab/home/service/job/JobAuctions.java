/*
 * Moves the auction target list for the logged-in user from the downloaded file into
 * AuctionsStore, then into the AuctionsProvider cache. parse reads the file at filePath and
 * rewrites the table, and update refreshes the cache from the table. load and accessFailure fill
 * the cache only if it is empty, leaving prior data in place.
 */
package jp.co.weltalin.android.toptab.home.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import jp.co.weltalin.android.toptab.home.parser.AuctionsXmlParser;
import jp.co.weltalin.android.toptab.home.provider.AuctionsProvider;
import jp.co.weltalin.android.toptab.home.provider.AuctionsStore;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob.NoLoginException;
import jp.co.weltalin.android.yjtop2.service.job.YConnectApiJob;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import lombok.SneakyThrows;

public class JobAuctions extends YConnectApiJob {

    public JobAuctions(List buffers, String filePath) {
        super(buffers, filePath);
    }

    @Override
    @SneakyThrows
    protected void parse() {
        BufferedInputStream bis = null;
        List targets;
        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            targets = AuctionsXmlParser.parse(bis);
        } catch (FileNotFoundException e) {
            // ファイルが無い場合は失敗として呼び出し元へ投げる
            throw new Exception();
        } finally {
            if (bis != null)
                bis.close();
        }
        // Reached only after parsing succeeded and the stream closed, so a failed parse leaves the
        // table as it was.
        AuctionsStore.setTargets(targets);
    }

    @Override
    protected void load() {
        AuctionsProvider.loadAuctionTargets();
    }

    @Override
    protected void update() {
        AuctionsProvider.changeAuctionTargets();
    }

    @Override
    protected String getUrl() throws NoLoginException {
        // Without a login no URL is produced, and the NoLoginException goes to the caller.
        if (!YJAYConnect.isLogin()) {
            throw new NoLoginException("No Login");
        }
        return "https://external.notice.yahooapis.jp/Ynotice/V2/getTargetList?.src=auc";
    }

    @Override
    protected void accessFailure() {
        load();
    }
}
