/*
 * Fetches the team list for one league, chosen from the section ids given to the constructor, and
 * stores it in NPBTeamProvider as Central or Pacific. Freshness depends only on whether that
 * league's list is already in memory, since saveCacheTime is overridden to do nothing. A failed
 * access throws instead of reloading.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.parser.NPBTeamParser;
import jp.co.weltalin.android.toptab.pim.provider.NPBTeamProvider;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public class JobNPBTeam extends TaskApiJob {

    private int mLeagueId = 0;

    private static final int LEAGUE_CENTRAL = 1;
    private static final int LEAGUE_PACIFIC = 2;

    public JobNPBTeam(List ids, String path) {
        super(ids, path);

        // セクションIDより、設定する取得path変化を変える
        int sectionId = 0;
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) { // 渡されてくるIDを見て、どのリーグを取得するか
            // Each matching id overwrites mLeagueId, so the last recognised id wins; with neither
            // id present it stays 0, the URL asks for league 0 and the result is stored as
            // Pacific.
            sectionId = ((Integer)iterator.next()).intValue();
            if (sectionId == -10010) {
                mLeagueId = LEAGUE_CENTRAL;
            } else if (sectionId == -10011) {
                mLeagueId = LEAGUE_PACIFIC;
            }
        }
    }

    protected String getUrl() {
        String baseUrl = "https://sports.yahooapis.jp/Npb/V2/Team/List";
        String appidPart = "appid=YOUR_APP_ID";

        baseUrl += "?" + appidPart;

        baseUrl += "&league=" + mLeagueId;
        return baseUrl;
    }

    protected void parse() throws Exception {

        List list = null;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            in = new BufferedInputStream(in);
            list = NPBTeamParser.parse((BufferedInputStream) in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        if (mLeagueId == LEAGUE_CENTRAL) {
            NPBTeamProvider.setCentral(list);
        } else {
            NPBTeamProvider.setPacific(list);
        }

    }

    // Provider情報の更新なし
    protected void load() {

    }

    protected void update() {

    }

    // セクションID分のリストが存在するかのみで判別
    protected boolean checkOverTime() {

        boolean isBgTask = true;

        List list;
        if (mLeagueId == LEAGUE_CENTRAL) {
            list = NPBTeamProvider.getCentral();
        } else {
            list = NPBTeamProvider.getPacific();
        }
        if (list == null || list.size() <= 0) {
            isBgTask = false;
        }

        return isBgTask;
    }

    // 保存動作を行わない
    protected void saveCacheTime() {

    }

    protected void accessFailure() {
        // Throws a checked Exception although accessFailure declares none; sneakyThrow never
        // returns, and the throw keyword only satisfies the compiler.
        throw JobNPBTeam.<RuntimeException>sneakyThrow(new Exception());
    }

    // 検査例外を宣言なしで投げる
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the cast is erased at run time, so the checked exception passes through unchanged.
        throw (T) thrown;
    }
}
