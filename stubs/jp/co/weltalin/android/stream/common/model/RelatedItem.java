package jp.co.weltalin.android.stream.common.model;

import org.json.JSONObject;

/**
 * Stand-in for the stream library's related article (the maker's separate library, not in the
 * tree and not served): its title, page, time (epoch milliseconds), source and image (JSON
 * {@code title}, {@code url}, {@code date}, {@code brand}, {@code image}).
 */
public class RelatedItem {

    public String title;
    public String url;
    public long date;
    public String brand;
    public ImageInfo image;

    static RelatedItem parse(JSONObject json) {
        RelatedItem item = new RelatedItem();
        item.title = json.optString("title");
        item.url = json.optString("url");
        item.date = json.optLong("date");
        item.brand = json.optString("brand", null);
        item.image = ImageInfo.parse(json.optJSONObject("image"));
        return item;
    }
}
