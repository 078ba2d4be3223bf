/*
 * Describes a recordable, one-shot search results screen whose parameters come from a single
 * static map shared by all instances.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.search;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

public class SearchScreen extends Screen {

    private final static Map<String, String> defaultParams = new HashMap<String, String>() {
        {
            put("pagetype", "search");
            put("acttype", "search");
        }
    };

    /**
     * Returns the shared map itself, so a jis value set through setJisCode on any instance shows
     * up here for every instance until it is set again.
     */
    @Override
    public Map<String, String> getParams() {
        return defaultParams;
    }

    // Stored in the shared parameter map; "noset" when no code is given.
    public void setJisCode(String jisCode) {
        defaultParams.put("jis", jisCode != null ? jisCode : "noset");
    }

    @Override
    public boolean isRecordable() {
        return true;
    }

    @Override
    public boolean isOneShot() {
        return true;
    }

    @Override
    public String getPageId() {
        return "2080371682";
    }

    @Override
    public String getSpaceId() {
        return "2080511209";
    }
}
