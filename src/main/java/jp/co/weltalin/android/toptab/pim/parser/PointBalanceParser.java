/*
 * Reads the balance string stored under a fixed key in a JSON object and converts it to
 * PointBalance.point.
 */
package jp.co.weltalin.android.toptab.pim.parser;

import jp.co.weltalin.android.toptab.pim.model.PointBalance;

import org.json.JSONException;
import org.json.JSONObject;

public class PointBalanceParser {
    /**
     * A missing key throws JSONException, and non-integer text throws an unchecked
     * NumberFormatException from parseInt.
     */
    public static PointBalance parseString(String apiResult) throws JSONException {
        JSONObject jsonObject = new JSONObject(apiResult);
        String point = jsonObject.getString("urn:yahoo:jp:userinfo:loyaltypoint:balance");
        PointBalance pointBalance = new PointBalance();
        pointBalance.point = Integer.parseInt(point);

        return pointBalance;
    }
}
