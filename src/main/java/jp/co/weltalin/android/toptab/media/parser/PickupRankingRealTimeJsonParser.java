/*
 * Parses a realtime-ranking JSON string into at most nine PickupRankingItem objects, taken in
 * order from the start of RealtimeRanking.Result. Each title has its HTML character references
 * decoded, and each search URL gets a fixed fr parameter appended. Missing keys or malformed JSON
 * throw JSONException, which is rethrown as a plain Exception.
 */
package jp.co.weltalin.android.toptab.media.parser;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PickupRankingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランキング 急上昇(リアルタイム) json パーサ
 * 
 *
 */
public class PickupRankingRealTimeJsonParser {
    /**
     * 最大取得数
     */
    private final static int MAX_ITEM = 9;

    /**
     * 解析
     * @param jsonString JSON文字列
     * @return PickupRankingItemのリスト
     * @throws Exception
     */
    public static final List parse(String jsonString) throws Exception {
        List pickupRankingRealTimes = new ArrayList();

        try {
            JSONObject topObj = new JSONObject(jsonString);
            JSONArray resultArray = topObj.getJSONObject("RealtimeRanking").getJSONArray("Result");

            int size = resultArray.length();
            // This caps the loop count: 12 results give 9 items, 5 results give 5, and an empty
            // array gives an empty list. Duplicate titles are kept.
            if (size > MAX_ITEM) {
                size = MAX_ITEM;
            }
            for (int i = 0; i < size; i++) {
                JSONObject resultObj = resultArray.getJSONObject(i);
                PickupRankingItem pickupRankingRealTime = new PickupRankingItem();
                //タイトル
                pickupRankingRealTime.title = replaceCharactorReference(resultObj.getString("Title"));
                //検索リンクurl
                pickupRankingRealTime.searchLinkUrl = resultObj.getJSONObject("SearchLinkUrl").getString("WebSearchLinkUrl") + "&fr=" + "yjapp_tab_krank_rt";
                pickupRankingRealTimes.add(pickupRankingRealTime);
            }


            return pickupRankingRealTimes;

        } catch (JSONException e) {
            throw new Exception();
        }

    }

    /**
     * 文字参照置換
     * @param title タイトル
     * @return 置換後のタイトル
     */
    private static String replaceCharactorReference(String title) {
        // Turning the angle brackets into entities stops fromHtml from reading them as tags. For
        // example, x>y &quot;z&quot; comes back as x>y "z".
        return Html.fromHtml(title.replaceAll(">", "&gt;").replaceAll("<", "&lt;")).toString();
    }

}
