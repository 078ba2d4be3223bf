/*
 * Builds a serializable bundle of tracking parameters and link groups from library UltParameter
 * values. create copies the given map and adds two fixed entries, then turns each parameter with a
 * non-empty sec into a Link. Each slk/pos pair becomes one Element in order. Getters return
 * copies, so callers cannot change the stored map or lists.
 */
package jp.co.weltalin.android.yjtop.domain.auth;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.ult.UltItem;
import jp.co.weltalin.yconnect.core.ult.UltParameter;

public class LoginUlt implements Serializable {

    private static final long serialVersionUID = -7085992275069070404L;

    private final Map<String, String> mParams;
    private final List<Link> mLinks;

    private LoginUlt(Map<String, String> params, List<Link> links) {
        mParams = params;
        mLinks = links;
    }

    /**
     * Returns null for an empty or null sec so create can skip that parameter. A null slk/pos list
     * still gives a Link, with no elements.
     */
    private static Link createLink(UltParameter ultParameter) {
        if (TextUtils.isEmpty(ultParameter.getSec())) {
            return null;
        }

        Link link = new Link(ultParameter.getSec());
        if (ultParameter.getSlkPosList() != null) {
            for (UltItem ultItem : ultParameter.getSlkPosList()) {
                link.put(ultItem.getSlk(), ultItem.getPos());
            }
        }

        return link;
    }

    public static LoginUlt create(Map<String, String> params, List<UltParameter> ultParameters) {
        Map<String, String> newParams = new HashMap<>();
        // The fixed src and opttype entries are added only when params is non-null, and they
        // overwrite any caller values for those keys. With null params the map stays empty.
        if (params != null) {
            newParams.putAll(params);
            newParams.put("src", "toppage");
            newParams.put("opttype", "smartphone");
        }

        List<Link> links = new ArrayList<>();
        if (ultParameters != null) {
            for (UltParameter ultParameter : ultParameters) {
                Link link = createLink(ultParameter);
                if (link != null) {
                    links.add(link);
                }
            }
        }

        return new LoginUlt(newParams, links);
    }

    /**
     * Returns a fresh HashMap each call, so edits by the caller do not reach mParams.
     */
    public HashMap<String, String> getParams() {
        return new HashMap<>(mParams);
    }

    public List<Link> getLinks() {
        return new ArrayList<>(mLinks);
    }

    public static class Link implements Serializable {

        private static final long serialVersionUID = 5152759856737619381L;

        public final String sec;
        private final List<Element> mElements = new ArrayList<>();

        Link(String sec) {
            this.sec = sec;
        }

        /**
         * Package-private and appending, so a repeated key is stored twice rather than replaced.
         */
        void put(String key, String value) {
            mElements.add(new Element(key, value));
        }

        public List<Element> getElements() {
            return new ArrayList<>(mElements);
        }

        public static class Element implements Serializable {

            public final String key;
            public final String value;

            Element(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }
    }
}
