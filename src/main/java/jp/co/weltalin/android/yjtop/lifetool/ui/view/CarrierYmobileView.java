/*
 * A FrameLayout holding a buy button and a close button. After inflation it listens to both and
 * forwards each click to the OnCarrierClickListener given through setOnItemClickListener.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.yjtop.R;

public class CarrierYmobileView extends FrameLayout implements View.OnClickListener {

    private OnCarrierClickListener listener;

    public CarrierYmobileView(Context context) {
        super(context);
    }

    public CarrierYmobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarrierYmobileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped rather than queued; passing null to
        // setOnItemClickListener turns forwarding off.
        if (listener == null) {
            return;
        }
        // Any other id falls through without action.
        switch (v.getId()) {
            case R.id.Carrier_Ymobile_BuyButton:
                listener.onOpenClick();
                break;
            case R.id.Carrier_Ymobile_CloseButton:
                listener.onCloseClick();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout, since the results of findViewById are used
        // without a null check.
        findViewById(R.id.Carrier_Ymobile_BuyButton).setOnClickListener(this);
        findViewById(R.id.Carrier_Ymobile_CloseButton).setOnClickListener(this);
    }

    public void setOnItemClickListener(OnCarrierClickListener listener) {
        this.listener = listener;
    }

    public interface OnCarrierClickListener {
        void onOpenClick();

        void onCloseClick();
    }

}
