package jp.co.weltalin.android.stream.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stream library's group of related links (the maker's separate library, not in
 * the tree and not served): a heading and its links (JSON {@code title}, {@code links}).
 */
public class RelatedLinks {

    public String title;
    public List<RelatedLink> links = new ArrayList<>();

    static RelatedLinks parse(JSONObject json) {
        RelatedLinks group = new RelatedLinks();
        group.title = json.optString("title");
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            group.links.add(RelatedLink.parse(links.optJSONObject(i)));
        }
        return group;
    }
}
