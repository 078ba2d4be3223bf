package jp.co.weltalin.android.stream.common.model;

import org.json.JSONObject;

/**
 * Stand-in for the stream library's related link (the maker's separate library, not in the tree
 * and not served): a title, its page and the date and time it was written as the server words them
 * (JSON {@code title}, {@code url}, {@code date}, {@code time}).
 */
public class RelatedLink {

    public String title;
    public String url;
    public String date;
    public String time;

    static RelatedLink parse(JSONObject json) {
        RelatedLink link = new RelatedLink();
        link.title = json.optString("title");
        link.url = json.optString("url");
        link.date = json.optString("date", null);
        link.time = json.optString("time", null);
        return link;
    }
}
