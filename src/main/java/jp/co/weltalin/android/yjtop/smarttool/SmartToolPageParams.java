package jp.co.weltalin.android.yjtop.smarttool;

import java.util.HashMap;
import java.util.Map;

/** The page values every click beacon of the smart tool screen carries. */
public final class SmartToolPageParams {

    private SmartToolPageParams() {
    }

    public static Map<String, String> create() {
        Map<String, String> params = new HashMap<>();
        params.put("pagetype", "tool");
        params.put("conttype", "smarttool");
        return params;
    }
}
