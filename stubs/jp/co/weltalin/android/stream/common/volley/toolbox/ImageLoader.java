package jp.co.weltalin.android.stream.common.volley.toolbox;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the stream library's image loader (the maker's separate library on Volley, not in
 * the tree and not served): hands the image of an address to Picasso, which the app's other views
 * load through; an image that cannot be had leaves the view empty.
 */
public class ImageLoader {

    void load(String url, NetworkImageView view) {
        Picasso.get().load(url).into(view);
    }
}
