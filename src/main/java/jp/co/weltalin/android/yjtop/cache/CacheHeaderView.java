/*
 * Header bar view that routes clicks on its up, browser and edit buttons to a HeaderClickListener.
 * It also recolours the browser button's icon to reflect a toggle state set by its host.
 */
package jp.co.weltalin.android.yjtop.cache;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.TextViewHelper;

public class CacheHeaderView extends RelativeLayout implements View.OnClickListener {
    private HeaderClickListener listener;

    public CacheHeaderView(Context context) {
        super(context);
    }

    public CacheHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration waits for onFinishInflate because the child buttons exist only once
        // inflation is done.
        findViewById(R.id.uptoBtn).setOnClickListener(this);
        findViewById(R.id.browserBtn).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored. Any id other than up or edit, which here means
        // the browser button, goes to onBrowserClick.
        if (this.listener != null) {
            int id = v.getId();
            if (id == R.id.uptoBtn) {
                this.listener.onUpClick(v);
            } else if (id == R.id.btnEdit) {
                this.listener.onEditClick(v);
            } else {
                this.listener.onBrowserClick(v);
            }
        }
    }

    public void setToggleState(boolean isTop) {
        int color;
        // true selects DyIcon1 and false selects DyIcon0 as the browser button's icon colour.
        if (isTop) {
            color = R.color.DyIcon1;
        } else {
            color = R.color.DyIcon0;
        }
        TextViewHelper.setIconResource((TextView) findViewById(R.id.browserBtn), color);
    }

    /**
     * Overloads View.setOnClickListener by parameter type. It only stores the header listener and
     * leaves this layout's own View click handling untouched.
     */
    public void setOnClickListener(HeaderClickListener listener) {
        this.listener = listener;
    }
}
