/*
 * Module card showing a tool's network image and title. Its views are found after inflation, so
 * bind can only be called once onFinishInflate has run.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.model.LifeTool;
import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;
import jp.co.weltalin.android.stream.common.volley.toolbox.ImageLoader;
import jp.co.weltalin.android.yjtop.R;

public class DefaultView extends BaseView {
    private NetworkImageView image;
    private TextView title;

    public DefaultView(Context context) {
        super(context);
    }

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Calling super first lets BaseView hide its icon before the subclass views are cached.
        super.onFinishInflate();
        image = (NetworkImageView) findViewById(R.id.lifetool_default_image);
        title = (TextView) findViewById(R.id.lifetool_default_title);
    }

    public void bind(LifeTool tool, ImageLoader imageLoader) {
        // A null or empty URL clears the bitmap instead of loading one, so a reused view does not
        // keep an earlier tool's image.
        if (TextUtils.isEmpty(tool.imageUrl)) {
            image.setImageBitmap(null);
        } else {
            image.setImageUrl(tool.imageUrl, imageLoader);
        }
        title.setText(tool.title);
    }
}
