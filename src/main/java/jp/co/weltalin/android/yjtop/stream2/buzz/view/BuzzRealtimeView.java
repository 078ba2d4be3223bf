/*
 * A frame layout holding one banner image that is loaded through Picasso from one of two remote
 * addresses, chosen by a flag from the caller. Each address has a matching bundled drawable that
 * is shown if the download fails. The image view is looked up in onFinishInflate, so setData must
 * be called after inflation.
 */
package jp.co.weltalin.android.yjtop.stream2.buzz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.yjtop.R;

public class BuzzRealtimeView extends FrameLayout {

    private ImageView bannerView;

    public BuzzRealtimeView(@NonNull Context context) {
        super(context);
    }

    public BuzzRealtimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzRealtimeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerView = findViewById(R.id.yjtop_buzz_realtime_banner);
    }

    /**
     * true picks the app address with bg_buzz_banner_app as fallback, and false picks the other
     * address with bg_buzz_banner.
     */
    public void setData(boolean installed) {
        String url;
        int fallback;

        if (installed) {
            url = "https://s.yimg.jp/images/serp/ts/banner/ytop/yjapp/1170_app.png";
            fallback = R.drawable.bg_buzz_banner_app;
        } else {
            url = "https://s.yimg.jp/images/serp/ts/banner/ytop/yjapp/1170_noapp.png";
            fallback = R.drawable.bg_buzz_banner;
        }

        // The load runs asynchronously and sets the image when it finishes. If loading fails, the
        // fallback resource is shown instead.
        Picasso.get().load(url).error(fallback).into(bannerView);
    }
}
