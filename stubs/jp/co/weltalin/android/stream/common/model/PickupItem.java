package jp.co.weltalin.android.stream.common.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Stand-in for the stream library's pickup item (the maker's separate library, not in the tree and
 * not served): a recommended app or service, its title and page (JSON {@code title}, {@code url}).
 */
public class PickupItem implements Serializable {

    public final String title;
    public final String url;

    public PickupItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    static PickupItem parse(JSONObject json) {
        return new PickupItem(json.optString("title"), json.optString("url"));
    }
}
