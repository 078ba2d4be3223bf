/*
 * Banner card that loads one of two fixed remote images, depending on whether the caller reports
 * an app as installed. If loading fails, it shows a matching bundled drawable instead. The image
 * view is found after inflation, so loadBanner needs an inflated view.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoadListener;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.yjtop.R;

public class BuzzRealtimeView extends FrameLayout {

    private NetworkImageView bannerView;

    public BuzzRealtimeView(final Context context) {
        super(context);
    }

    public BuzzRealtimeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzRealtimeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerView = (NetworkImageView) findViewById(R.id.stream2_image);
    }

    /**
     * The hasApp flag picks both the image URL and the error drawable in one branch, so the two
     * always stay paired. The caller's listener is passed to the image view together with the URL.
     */
    public void loadBanner(final boolean hasApp, final ImageLoadListener listener) {
        final String imageUrl;
        int placeholderResId;
        if (hasApp) {
            imageUrl = "https://cdn.example/images/banner/1170_app.png";
            placeholderResId = R.drawable.stream2_img_banner_yj_installed;
        } else {
            imageUrl = "https://cdn.example/images/banner/1170_noapp.png";
            placeholderResId = R.drawable.stream2_img_banner_yj_uninstall;
        }
        bannerView.setDefaultImageResId(0);
        bannerView.setImageUrl(imageUrl, listener);
        bannerView.setErrorImageResId(placeholderResId);
    }
}
