package jp.co.weltalin.android.stream.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stream library's saved article (the maker's separate library, not in the tree
 * and not served), read from its JSON: the title link ({@code title}: {@code text}, {@code url}),
 * the time ({@code date}, epoch milliseconds), the text ({@code description}), the action button's
 * link ({@code action}), the image ({@code image}), the groups of related links ({@code links}),
 * the articles read before ({@code histories}) and the related articles ({@code related}).
 */
public class CacheItem {

    public LinkInfo title;
    public long date;
    public String description;
    public LinkInfo action;
    public ImageInfo image;
    public List<RelatedLinks> links = new ArrayList<>();
    public List<RelatedItem> histories = new ArrayList<>();
    public List<RelatedItem> relatedItems = new ArrayList<>();

    public static CacheItem parse(JSONObject json) {
        CacheItem item = new CacheItem();
        item.title = LinkInfo.parse(json.optJSONObject("title"));
        item.date = json.optLong("date");
        item.description = json.optString("description", null);
        item.action = LinkInfo.parse(json.optJSONObject("action"));
        item.image = ImageInfo.parse(json.optJSONObject("image"));
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            item.links.add(RelatedLinks.parse(links.optJSONObject(i)));
        }
        JSONArray histories = json.optJSONArray("histories");
        for (int i = 0; histories != null && i < histories.length(); i++) {
            item.histories.add(RelatedItem.parse(histories.optJSONObject(i)));
        }
        JSONArray related = json.optJSONArray("related");
        for (int i = 0; related != null && i < related.length(); i++) {
            item.relatedItems.add(RelatedItem.parse(related.optJSONObject(i)));
        }
        return item;
    }
}
