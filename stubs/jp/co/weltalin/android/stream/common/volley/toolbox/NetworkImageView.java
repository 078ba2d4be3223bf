package jp.co.weltalin.android.stream.common.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the stream library's network image view (the maker's separate library on Volley,
 * not in the tree and not served): shows the image of the address last given, loaded by an
 * {@link ImageLoader}; an image of an address given before is dropped.
 */
public class NetworkImageView extends ImageView {

    private String url;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        setImageDrawable(null);
        if (!TextUtils.isEmpty(url) && imageLoader != null) {
            imageLoader.load(url, this);
        }
    }

    void onLoaded(String url, Bitmap bitmap) {
        if (TextUtils.equals(this.url, url)) {
            setImageBitmap(bitmap);
        }
    }
}
