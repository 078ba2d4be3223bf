/*
 * Base FrameLayout for the life tool modules: after inflation it looks up an optional icon and
 * hides it, and setIconVisible toggles it later.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop.R;

public class BaseView extends FrameLayout {
    private ImageView icon;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.lifetool_base_icon);
        // The icon starts hidden, and GONE also frees its layout space.
        setIconVisible(false);
    }

    public void setIconVisible(boolean visible) {
        // Layouts without the icon id leave it null, which makes this call a no-op.
        if (icon != null) {
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
