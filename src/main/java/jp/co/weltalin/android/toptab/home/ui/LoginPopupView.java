/*
 * A frame layout that, once inflated, routes taps on two child views to one callback: the view
 * with id login reports true and the view with id later reports false. Taps that arrive while no
 * listener is set are dropped.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class LoginPopupView extends FrameLayout {
    /**
     * Read at tap time rather than captured in the click handlers, so a listener set after
     * inflation, or a replacement set later, still receives taps.
     */
    OnSelectedListener mListener;

    public interface OnSelectedListener {
        void onSelected(boolean go);
    }

    public LoginPopupView(Context context) {
        super(context);
    }

    public LoginPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs after the inflated children are attached, so findViewById can find
        // login and later here; the layout must contain both ids.
        findViewById(R.id.login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(true);
                }
            }
        });

        findViewById(R.id.later).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(false);
                }
            }
        });

    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Takes a string resource id, not text, and requires the layout to contain a TextView with id
     * heading_text.
     */
    public void setHeadingText(int id) {
        ((TextView) findViewById(R.id.heading_text)).setText(id);
    }

}
