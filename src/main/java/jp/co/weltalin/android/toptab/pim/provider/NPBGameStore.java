/*
 * Persists one NPBGame as a single preference string. setGame flattens twelve fields in a fixed
 * order joined by DELIM, and getGame splits the stored string and rebuilds the game. The field
 * order in serialize and the index order in unserialize must match, and unserialize accepts
 * exactly twelve parts, so adding a field means changing both methods and the count together.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import android.text.TextUtils;

import java.util.Date;

import jp.co.weltalin.android.toptab.pim.model.NPBGame;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

public class NPBGameStore {

    private static final String DELIM = "\u00a5t";
    private static final String TAG = NPBGameStore.class.getSimpleName();
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    public static NPBGame getGame() {
        String string = sPref.getNPBGame();
        return unserialize(string);
    }

    public static void setGame(NPBGame game) {
        String string = serialize(game);
        sPref.setNPBGame(string);
    }

    private static String serialize(NPBGame game) {
        String string = "";
        // A null game, or one without a start date, is written as an empty string, which
        // unserialize turns back into a default NPBGame; JobNPBGame relies on this when it finds
        // no game.
        if (game != null && game.startDate != null) {
            // The start date is kept as epoch milliseconds so it round-trips exactly through
            // Long.parseLong.
            long startDate = game.startDate.getTime();
            String[] strings = new String[] {
                    game.id,
                    String.valueOf(startDate),
                    String.valueOf(game.statusId),
                    game.statusName,
                    String.valueOf(game.inning),
                    String.valueOf(game.topBottom),
                    game.top.nameShort,
                    game.top.nameOne,
                    String.valueOf(game.top.score),
                    game.bottom.nameShort,
                    game.bottom.nameOne,
                    String.valueOf(game.bottom.score),
            };
            string = TextUtils.join(DELIM, strings);
        }
        return string;
    }

    private static NPBGame unserialize(final String string) {
        final String[] strings = TextUtils.split(string, DELIM);
        NPBGame game = new NPBGame();
        // Any other part count, including the empty-string case, leaves every field at the NPBGame
        // defaults instead of failing; a numeric part that does not parse still throws
        // NumberFormatException.
        if (strings.length == 12) {
            game.id = strings[0];
            game.startDate = new Date(Long.parseLong(strings[1]));
            game.statusId = Integer.parseInt(strings[2]);
            game.statusName = strings[3];
            game.inning = Integer.parseInt(strings[4]);
            game.topBottom = Integer.parseInt(strings[5]);
            game.top.nameShort = strings[6];
            game.top.nameOne = strings[7];
            game.top.score = Integer.parseInt(strings[8]);
            game.bottom.nameShort = strings[9];
            game.bottom.nameOne = strings[10];
            game.bottom.score = Integer.parseInt(strings[11]);
        }
        return game;
    }
}
