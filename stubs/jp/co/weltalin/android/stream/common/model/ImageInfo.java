package jp.co.weltalin.android.stream.common.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Stand-in for the stream library's image (the maker's separate library, not in the tree and not
 * served): its address and size in pixels, the page a tap opens and its caption (JSON {@code url},
 * {@code width}, {@code height}, {@code link}, {@code caption}); valid with an address and a size.
 */
public class ImageInfo {

    public String url;
    public int width;
    public int height;
    public String linkUrl;
    public String caption;

    static ImageInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ImageInfo image = new ImageInfo();
        image.url = json.optString("url");
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        image.linkUrl = json.optString("link");
        image.caption = json.optString("caption");
        return image;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && width > 0 && height > 0;
    }
}
