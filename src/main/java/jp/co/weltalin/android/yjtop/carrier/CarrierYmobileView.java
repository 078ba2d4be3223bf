/*
 * Header strip whose two child views forward clicks to a CarrierListener, while show and hide
 * toggle this view's own visibility.
 */
package jp.co.weltalin.android.yjtop.carrier;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.yjtop.R;

public class CarrierYmobileView extends FrameLayout implements View.OnClickListener {

    private CarrierListener listener;

    public CarrierYmobileView(Context context) {
        super(context);
    }

    public CarrierYmobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarrierYmobileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children route through this view's onClick, which tells them apart by id.
        findViewById(R.id.common_header_carrier).setOnClickListener(this);
        findViewById(R.id.common_header_option).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks before setOnItemClickListener, or after it is set to null, are dropped.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            // Tapping the carrier view calls the listener's show and tapping the option view calls
            // its hide; any other id is ignored.
            case R.id.common_header_carrier:
                listener.show();
                break;
            case R.id.common_header_option:
                listener.hide();
                break;
        }
    }

    public void setOnItemClickListener(CarrierListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the strip takes no space in the parent while hidden.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

}
