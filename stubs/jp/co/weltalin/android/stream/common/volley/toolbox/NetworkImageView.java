package jp.co.weltalin.android.stream.common.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the stream library's network image view (the maker's separate library on Volley,
 * not in the tree and not served): shows the image of the address last given, loaded by an
 * {@link ImageLoader}; an image of an address given before is dropped.
 */
public class NetworkImageView extends ImageView {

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
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            Picasso.get().cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        // Picasso drops the view's earlier request itself.
        imageLoader.load(url, this);
    }
}
