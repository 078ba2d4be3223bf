package jp.co.weltalin.android.toptab.media.parser;

import android.text.Html;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.toptab.media.model.PickupRankingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランキング 急上昇(バースト) json パーサ
 * 
 *
 */
public class PickupRankingJsonParser {

    /**
     * 解析
     * @param jsonString JSON文字列
     * @return PickupRankingItemのリスト
     * @throws Exception
     */
    public static final List parse(String jsonString) throws Exception {
        List pickupRankingBursts = new ArrayList();
        Set titlesDuplicated = new HashSet();

        try {
            JSONObject topObj = new JSONObject(jsonString);
            // A missing PickUpBurstRanking or Result key throws JSONException, so the call fails
            // rather than returning an empty list.
            JSONArray resultArray = topObj.getJSONObject("PickUpBurstRanking").getJSONArray("Result");

            int size = resultArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject resultObj = resultArray.getJSONObject(i);
                PickupRankingItem pickupRankingBurst = new PickupRankingItem();
                //タイトル
                pickupRankingBurst.title = replaceCharactorReference(resultObj.getString("Title"));
                //検索リンクurl
                pickupRankingBurst.searchLinkUrl = resultObj.getJSONObject("SearchLinkUrl").getString("WebSearchLinkUrl") + "&fr=yjapp_tab_krank";


                //重複があれば除外
                if (!titlesDuplicated.contains(pickupRankingBurst.title)) {
                    pickupRankingBursts.add(pickupRankingBurst);
                    titlesDuplicated.add(pickupRankingBurst.title);
                }
            }

            return pickupRankingBursts;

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
        // The angle brackets are escaped first so fromHtml keeps them as text rather than tags,
        // while entities still decode. For example "a<b &amp; c" gives "a<b & c".
        return Html.fromHtml(title.replaceAll(">", "&gt;").replaceAll("<", "&lt;")).toString();
    }

}
