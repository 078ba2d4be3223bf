/*
 * Weather module with a placeholder panel and a result panel: showEmpty and showResult switch
 * between them, and bind fills the title, a network icon and a description. The icon uses an
 * unknown-weather drawable as both its default and its error image.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;

public class WeatherView extends BaseView {
    private View emptyView;
    private View resultView;
    private TextView title;
    private NetworkImageView image;
    private TextView description;

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emptyView = findViewById(R.id.lifetool_weather_placeholder);
        resultView = findViewById(R.id.lifetool_weather_result);
        title = (TextView) findViewById(R.id.lifetool_weather_title);
        // The icon and description are looked up inside the result panel only.
        image = (NetworkImageView) resultView.findViewById(R.id.lifetool_weather_icon);
        // The same drawable serves as the default and the error image, so a pending load and a
        // failed load look alike.
        image.setDefaultImageResId(R.drawable.icn_weather_unknown);
        image.setErrorImageResId(R.drawable.icn_weather_unknown);
        description = (TextView) resultView.findViewById(R.id.lifetool_weather_description);
    }

    public void showResult() {
        emptyView.setVisibility(GONE);
        resultView.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        emptyView.setVisibility(VISIBLE);
        resultView.setVisibility(GONE);
        // Only the empty state resets the title to a placeholder; showResult keeps whatever title
        // the last bind set.
        title.setText(R.string.lifetool_weather_dummy_title);
    }

    public void bind(CharSequence titleCharSequence, String iconUrl, CharSequence target, ImageLoader imageLoader) {
        title.setText(titleCharSequence);
        image.setImageUrl(iconUrl, imageLoader);
        description.setText(target);
    }
}
