/*
 * Returns true only when the string under a fixed JSON key reads "true" in any letter case; a
 * missing key throws JSONException.
 */
package jp.co.weltalin.android.toptab.pim.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class YMobileSubscriberParser {
    public static boolean parseString(String apiResult) throws JSONException {
        JSONObject jsonObject = new JSONObject(apiResult);
        String isYMobileCustomer = jsonObject.getString("urn:yahoo:jp:userinfo:status:ymobile");

        return Boolean.parseBoolean(isYMobileCustomer);
    }
}
