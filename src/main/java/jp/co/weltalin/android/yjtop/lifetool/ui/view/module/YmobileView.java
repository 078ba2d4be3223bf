/*
 * Module holding a single network image whose URL the caller supplies through loadImage, after
 * inflation has cached the view.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;

public class YmobileView extends BaseView {
    private NetworkImageView image;

    public YmobileView(Context context) {
        super(context);
    }

    public YmobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YmobileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (NetworkImageView) findViewById(R.id.lifetool_ymobile_image);
    }

    public void loadImage(String url, ImageLoader imageLoader) {
        // The URL is passed through unchecked, so each call replaces the requested image and the
        // given loader performs the fetch.
        image.setImageUrl(url, imageLoader);
    }
}
