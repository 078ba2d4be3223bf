package jp.co.weltalin.android.stream.common.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stand-in for the stream library's link (the maker's separate library, not in the tree and not
 * served): a text and the page it opens (JSON {@code text}, {@code url}); valid when it has both.
 */
public class LinkInfo {

    public String text;
    public String url;

    static LinkInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LinkInfo link = new LinkInfo();
        link.text = json.optString("text");
        link.url = json.optString("url");
        return link;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(url);
    }
}
