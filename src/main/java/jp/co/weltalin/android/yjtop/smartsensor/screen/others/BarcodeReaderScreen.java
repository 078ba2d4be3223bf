/*
 * Defines a recordable barcode reader screen with no page parameters. It also has static builders
 * for the custom events it emits: opening the reader, copying a result, and opening a scanned URL
 * or a search in the browser. Every builder returns one fixed key and value in a new map.
 */
package jp.co.weltalin.android.yjtop.smartsensor.screen.others;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;

import jp.co.weltalin.android.yjtop.servicelogger.screen.Screen;

public class BarcodeReaderScreen extends Screen {

    public static class EventLogs {

        public static CustomEvent barcodeReaderLog() {
            return CustomEvent.create("brcd_rdr", new HashMap<String, String>() {{
                put("type", "other");
            }});
        }

        public static CustomEvent copyBarcodeLog() {
            return CustomEvent.create("copy", new HashMap<String, String>(){{
                put("src", "brcd");
            }});
        }

        /**
         * The two browser events share a name and differ only in the "fr" value, "brcd_url" or
         * "brcd_srch".
         */
        public static CustomEvent barcodeUrlLog() {
            return CustomEvent.create("browser", new HashMap<String, String>(){{
                put("fr", "brcd_url");
            }});
        }

        public static CustomEvent barcodeSearchLog() {
            return CustomEvent.create("browser", new HashMap<String, String>(){{
                put("fr", "brcd_srch");
            }});
        }
    }

    @Override
    public Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    @Override
    public boolean isRecordable() {
        return true;
    }

    @Override
    public boolean isOneShot() {
        return false;
    }

    @Override
    public String getPageId() {
        return "2080371681";
    }

    /**
     * Returns the same value as getPageId.
     */
    @Override
    public String getSpaceId() {
        return "2080371681";
    }
}
