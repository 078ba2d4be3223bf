/*
 * Transit module card: bind shows a tool's title and network image, and setBadgeVisible toggles a
 * badge icon separately from binding. All three views are looked up after inflation.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.LifeTool;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;

public class TransitView extends BaseView {
    private NetworkImageView image;
    private TextView title;
    private ImageView badge;

    public TransitView(Context context) {
        super(context);
    }

    public TransitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = (NetworkImageView) findViewById(R.id.lifetool_transit_image);
        title = (TextView) findViewById(R.id.lifetool_transit_text);
        badge = (ImageView) findViewById(R.id.lifetool_transit_badge);
    }

    public void bind(LifeTool tool, ImageLoader imageLoader) {
        // A missing URL clears the image, so a reused view shows no earlier picture.
        if (TextUtils.isEmpty(tool.imageUrl)) {
            image.setImageBitmap(null);
        } else {
            image.setImageUrl(tool.imageUrl, imageLoader);
        }
        // The title comes from the same tool object, and bind leaves the badge as it was.
        title.setText(tool.title);
    }

    public void setBadgeVisible(boolean visible) {
        // Layouts without the badge id leave it null, so the call does nothing.
        if (badge != null) {
            badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
