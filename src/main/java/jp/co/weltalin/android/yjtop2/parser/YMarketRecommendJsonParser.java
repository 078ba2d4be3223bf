/*
 * Parses a JSON string with an entry object and saves its title, link href, notes and image URL as
 * one tab-separated preference string. Any missing key throws JSONException before anything is
 * stored.
 */
package jp.co.weltalin.android.yjtop2.parser;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class YMarketRecommendJsonParser {
    public static final void parse(final String data) throws JSONException {
        JSONObject jObj = new JSONObject(data);
        JSONObject jEntry = jObj.getJSONObject("entry");
        String title = jEntry.getString("title");
        JSONObject jLink = jEntry.getJSONObject("link");
        String url = jLink.getString("@href");
        String notes = jEntry.getString("market:notes");
        String imgUrl = jEntry.getString("market:imageUrl");

        StringBuilder sb = new StringBuilder();
        // The field order is title, url, notes, imgUrl. For example, "A", "u", "n", "i" becomes
        // "A\tu\tn\ti".
        sb.append(title).append("\t").append(url);
        sb.append("\t").append(notes).append("\t").append(imgUrl);

        YJASharedPreferencesHelper.getInstance().setYmarketRecomenndData(sb.toString());
    }
}
