/*
 * Runnable built by performSectionIds that handles a list of ids in one pass. For each id it
 * records whether the id is in the mediafeed array, then runs the same module switch as
 * DataUpdaterService$2, enqueuing module jobs as the ids come up. Mediafeed ids are not enqueued
 * one by one. They are gathered and sent after the loop in a single startMediafeedForArray call,
 * which drops ids below 1, removes duplicates and splits out 27. Module jobs follow list order,
 * and the batched mediafeed job comes last.
 */
package jp.co.weltalin.android.yjtop2.service;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.YJAConstants;

final class DataUpdaterService$4 implements Runnable {
    /**
     * This is the caller's list itself, not a copy. Its elements must be Integer or the cast in
     * run throws ClassCastException, and a null element throws NullPointerException on unboxing.
     */
    final List sectionIds;

    DataUpdaterService$4(List list) {
        this.sectionIds = list;
    }

    public void run() {
        // Holds only ids found in the mediafeed array; duplicates stay here and
        // startMediafeedForArray removes them. An empty input list still leads to one call with an
        // empty list.
        final List<Integer> mediafeedIds = new ArrayList<Integer>();
        for(Integer id : (List<Integer>) sectionIds) {
            // 主要メディアの対象になるかどうか.
            for (int target : YJAConstants.GROUP_SECTION_ARRAY_MEDIAFEED_ALL) {
                // The break adds one entry per input occurrence, even if the array itself repeats
                // a value.
                if (target == id.intValue()) {
                    mediafeedIds.add(id);
                    break;
                }
            }

            // continue moves on to the next id, and ids without a case are skipped.
            switch (id) {
                // Feed
                case -102:
                    // UPS
                    DataUpdaterService.startUpsMail();
                    continue;
                case -903:
                    // Newsecho あなたへのお知らせ
                    DataUpdaterService.startTopappNotice();
                    continue;
                case -902:
                    // My Flick で選択されたコンテンツ単体
                    DataUpdaterService.startTopappServiceContent();
                    continue;
                case -406:
                    // LOOK HARD AT
                    DataUpdaterService.startLookHardAt();
                    continue;

                // For YOU
                case -301:
                    // Readitlater
                    DataUpdaterService.startReadItLater();
                    continue;
                case -302:
                    // ブックマーク
                    DataUpdaterService.startBookmark();
                    continue;
                // Like the -805 case in DataUpdaterService$2, this may enqueue nothing when
                // Quriosity is disabled or the device is excluded.
                case -805:
                    // キュリオシティ (対象外の場合、処理が行われない)
                    DataUpdaterService.startQuriosity(false);
                    continue;

                // Others
                case -901:
                    // このサービスはいかがですか？『歯車』
                    DataUpdaterService.startTopappCloseup();
                    continue;
                case -904:
                    // このサービスはいかがですか？
                    DataUpdaterService.startTopappPicup();
                    continue;
                case -103:
                    // 今日の運勢
                    DataUpdaterService.startFortune();
                    continue;
                case -101:
                    // 天気
                    DataUpdaterService.startWeather();
                    continue;

                // Apps Modules
                case -10008:
                    // TOPLINK
                    DataUpdaterService.startTopLink();
                    continue;
                case -10006:
                    // ポンタ
                    DataUpdaterService.startPoint();
                    continue;
                case -10005:
                    // ピックアップランキング
                    DataUpdaterService.startPickUpRanking();
                    continue;
                case -10003:
                    // Shopping
                    DataUpdaterService.startShopping();
                    continue;
                case -10004:
                    // Auctions
                    DataUpdaterService.startAuction();
                    continue;
                case -10002:
                    // Video topics
                    DataUpdaterService.startVideoTopics();
                    continue;
                case -10001:
                    // Finance
                    DataUpdaterService.startFinance();
                    continue;
                case -10009:
                    // Photo news
                    DataUpdaterService.startPhotoNews();
                    continue;
                // Both NPB team cases go to startNPBTeam; the flag picks the central or pacific
                // file and id.
                case -10010:
                    // NPB Team
                    DataUpdaterService.startNPBTeam(true);
                    continue;
                case -10011:
                    // NPB Team
                    DataUpdaterService.startNPBTeam(false);
                    continue;
                case -10012:
                    // NPB GAME
                    DataUpdaterService.startNPBGame();
                    continue;
                // Unknown ids land here and count only through the mediafeed check above. The
                // module cases have no duplicate check, so [-101, -101] enqueues the weather job
                // twice.
                default:
                    continue;
            }
        }
        // 主要メディアののファイル取得要求を送る.
        DataUpdaterService.startMediafeedForArray(mediafeedIds);
    }
}
