package jp.co.weltalin.android.yjtop.servicelogger;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;

/** The log of a content shown in a list: its type and id, the list's area and the link it was shown as. */
public final class ItemLogBuilder {

    private final Map<String, String> params = new HashMap<>();

    public ItemLogBuilder(ShannonContentType contentType) {
        params.put("type", String.valueOf(contentType));
    }

    public ItemLogBuilder contentId(String contentId) {
        params.put("cid", contentId);
        return this;
    }

    public ItemLogBuilder area(String area) {
        params.put("area", area);
        return this;
    }

    public ItemLogBuilder link(String screen, String sec, String slk, String pos) {
        params.put("screen", screen);
        params.put("sec", sec);
        params.put("slk", slk);
        params.put("pos", pos);
        return this;
    }

    public CustomEvent build() {
        return CustomEvent.create("item_view", params);
    }
}
