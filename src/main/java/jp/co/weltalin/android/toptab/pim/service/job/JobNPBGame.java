/*
 * Fetches the day's game summary for the chosen team, picks one game, saves it through
 * NPBGameStore and reloads NPBGameProvider from the store. The store is the hand-off point: parse
 * writes it, while load, update and accessFailure all refresh the provider from whatever was last
 * saved. getUrl and checkOverTime share calcCurrentDate, so both use the same shifted day
 * boundary.
 */
package jp.co.weltalin.android.toptab.pim.service.job;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.toptab.pim.model.NPBGame;
import jp.co.weltalin.android.toptab.pim.parser.NPBGameParser;
import jp.co.weltalin.android.toptab.pim.provider.NPBGameProvider;
import jp.co.weltalin.android.toptab.pim.provider.NPBGameStore;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob;

public class JobNPBGame extends TaskApiJob {

    private static final String TAG = JobNPBGame.class.getSimpleName();

    public JobNPBGame(List ids, String path) {
        super(ids, path);
    }

    protected String getUrl() {
        String baseUrl = "https://sports.yahooapis.jp/Npb/V2/Schedule/GameSummary";
        String appidPart = "appid=YOUR_APP_ID";

        baseUrl += "?" + appidPart;

        // The date sent is the shifted game day from calcCurrentDate, not the plain calendar date.
        baseUrl += "&date=" + calcCurrentDate(System.currentTimeMillis());

        // Team 1 is used when no team has been saved in preferences.
        baseUrl += "&team=" + getTeamId(1);

        return baseUrl;
    }

    protected void parse() throws Exception {

        List list = null;
        InputStream in = null;
        in = new FileInputStream(filePath);
        try {
            in = new BufferedInputStream(in);
            list = NPBGameParser.parse((BufferedInputStream) in);
        } finally {
            in.close();
        }
        // chooseGame may return null, which NPBGameStore saves as an empty string and later reads
        // back as an empty NPBGame.
        NPBGame game = chooseGame(list);
        NPBGameStore.setGame(game);
    }

    protected void load() {
        NPBGameProvider.loadGame();
    }

    protected void update() {
        NPBGameProvider.loadGame();
    }
    
    /**
     * One game is returned as is; with more, only the first two count, and a null game or missing
     * start date yields null. The earlier game becomes the candidate and the other stays in
     * nextGame; if the candidate's statusId is outside 0 to 3, the later game is taken. Example:
     * an earlier game with status 4 and a later one gives the later one. With equal start times,
     * list[1] counts as earlier.
     */
    private static NPBGame chooseGame(List list) {
        NPBGame game = null;
        if (list != null && list.size() != 0) {
            if (list.size() == 1) {
                game = (NPBGame)list.get(0);
            } else {
                NPBGame prevGame = (NPBGame) list.get(0);
                NPBGame nextGame = (NPBGame) list.get(1);
                if (prevGame == null || nextGame == null
                        || prevGame.startDate == null || nextGame.startDate == null) {
                    game = null;
                } else {
                    if (prevGame.startDate.before(nextGame.startDate)) {
                        game = prevGame;
                    } else {
                        game = nextGame;
                        nextGame = prevGame;
                    }
                    if (game.statusId != 0
                            && game.statusId != 1
                            && game.statusId != 2
                            && game.statusId != 3) {
                        // The order of first 2 games is {prev, next}
                        game = nextGame;
                    }
                }
            }
        }
        return game;
    }

    /**
     * True only when every section's cache time is at most 60 seconds old and not in the future
     * and, if a stored game has a start date, that game falls on the same shifted day as now.
     * Example: cached 30 s ago with today's game gives true; cached 90 s ago gives false without
     * looking at the game.
     */
    protected boolean checkOverTime() {

        boolean isBgTask = true;

        long now = System.currentTimeMillis();
        long cacheOutTime = 60 * 1000;

        Iterator iterator = sectionIds.iterator();
        while (iterator.hasNext()) { // MEMO: 取得情報の配列
            int id = (Integer) iterator.next();
            long cTime = sPref.getDataCacheTime(id);
            long deltaTime = now - cTime;
            if (deltaTime > cacheOutTime || deltaTime < 0) {
                isBgTask = false;
                break;
            }
        }

        if (!isBgTask) {
            return isBgTask;
        }

        NPBGame game = NPBGameStore.getGame();
        // A stored empty game has no start date, so the cache-time result stands.
        if (game != null && game.startDate != null) {
            String gameDate = calcCurrentDate(game.startDate.getTime());
            String currentDate = calcCurrentDate(System.currentTimeMillis());
            boolean isCurrentDate = gameDate.equals(currentDate);
            isBgTask = isCurrentDate;
        }

        return isBgTask;
    }

    protected void accessFailure() {
        // Provider更新
        load();
    }

    private String calcCurrentDate(long time) {
        String res = "";
        // -5 h + 1 s is -17999 seconds, so the day changes at 04:59:59 instead of midnight:
        // 04:59:58 on the 2nd formats as the 1st, 04:59:59 as the 2nd.
        int diff = -5 * 60 * 60 + 1; // - 4:59:59

        // The formatter uses the device's default time zone; diff * 1000 is -17999000, well inside
        // int range.
        res = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time + (diff * 1000)));

        return res;
    }

    private int getTeamId(int defaultId) {
        int id = YJASharedPreferencesHelper.getInstance().getNPBTeamId();
        // A value of -1 from preferences means no team was saved.
        if (id != -1) {
            defaultId = id;
        }
        return defaultId;
    }

}
