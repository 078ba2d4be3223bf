/*
 * Screen header with a back control and a title. The back click is forwarded to an
 * OnBackClickListener set by the owner, and the title text can be replaced after inflation.
 */
package jp.co.weltalin.android.yjtop.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;

    private OnBackClickListener backListener;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.common_header_back).setOnClickListener(this);
        // Assigned here, so setHeaderTitle must not be called before inflation finishes.
        titleView = findViewById(R.id.common_header_title);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public void setHeaderTitle(String title) {
        // A null or empty title leaves the current text in place rather than clearing it.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener the back click does nothing. Only the back view is registered, but
        // the id check also keeps the listener from firing for anything else routed here.
        if (backListener == null) {
            return;
        }
        if (view.getId() == R.id.common_header_back) {
            backListener.onBackClick();
        }
    }

    /** Told when the header's back button is clicked. */
    public interface OnBackClickListener {
        void onBackClick();
    }

}
