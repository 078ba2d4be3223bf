/*
 * Frames an expandable panel: a toggle header with an arrow shows or hides a content container
 * that callers fill with addContentView and empty with removeContents. onFinishInflate must run
 * before the other methods, since it finds the child views and wires the toggle. Each tap flips
 * the container's visibility, swaps the header background and arrow, tells an optional
 * ContentsStateListener, and sends an event beacon with the new state. Calling expand or collapse
 * directly notifies the listener but sends no beacon.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.weltalin.android.stream.common.model.localemg.LocalEmg;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yssens.YSSensBeaconer;

public class LocalEmgLayout extends LinearLayout {

    private RelativeLayout toggleView;
    private ImageView arrowIcon;
    private ContentsStateListener contentsStateListener;

    public LocalEmgLayout(Context context) {
        this(context, null);
    }

    public LocalEmgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalEmgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Package-private, so other classes in this package can reach the container directly.
     */
    LinearLayout contentLayout;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (LinearLayout) findViewById(R.id.localemg_content);
        toggleView = (RelativeLayout) findViewById(R.id.localemg_toggle);
        arrowIcon = (ImageView) findViewById(R.id.localemg_arrow);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than VISIBLE counts as closed, so a tap in that state opens
                // the panel.
                if (contentLayout.getVisibility() == View.VISIBLE) {
                    collapse();
                    sendToggleBeacon("close");
                } else {
                    expand();
                    sendToggleBeacon("open");
                }
            }
        });
    }

    public void setContentsStateListener(ContentsStateListener contentsStateListener) {
        this.contentsStateListener = contentsStateListener;
    }

    public void setUpdateTime(final LocalEmg localEmg) {
        TextView updateTimeView = (TextView) findViewById(R.id.updated_time);
        // The update time is multiplied by 1000 because DateFormat.format takes milliseconds; the
        // long literal keeps the product in long arithmetic.
        CharSequence timeStr = DateFormat.format("M/d(E) k:mm", localEmg.getUpdateTime() * 1000L);
        updateTimeView.setText(timeStr);
    }

    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    public void removeContents() {
        contentLayout.removeAllViews();
    }

    /**
     * Changes padding only when it is not already in the wanted state, so repeat calls do nothing:
     * for weather, a zero bottom padding becomes the footer padding; otherwise a positive bottom
     * padding is cleared to zero.
     */
    public void updateBottomPadding(boolean isWeather) {
        int currentPadding = getPaddingBottom();
        if (isWeather && currentPadding == 0) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.localemg_footer_weather_padding);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
        } else if (!isWeather && currentPadding > 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
    }

    public void expand() {
        toggleView.setBackgroundResource(R.drawable.localemg_bg_tab_2line);
        // Setting a background can apply the drawable's own padding to the view, so the header
        // padding is put back to zero after each swap.
        toggleView.setPadding(0, 0, 0, 0);
        arrowIcon.setImageResource(R.drawable.localemg_icon_arrow_open);
        contentLayout.setVisibility(View.VISIBLE);
        if (contentsStateListener != null) {
            contentsStateListener.onExpanded();
        }
    }

    public void collapse() {
        toggleView.setBackgroundResource(R.drawable.localemg_bg_tab_1line);
        toggleView.setPadding(0, 0, 0, 0);
        arrowIcon.setImageResource(R.drawable.localemg_icon_arrow_close);
        contentLayout.setVisibility(View.GONE);
        if (contentsStateListener != null) {
            contentsStateListener.onCollapsed();
        }
    }


    /**
     * A new beaconer is built on every call; the event name is fixed and only the state parameter,
     * "open" or "close", changes.
     */
    private void sendToggleBeacon(final String state) {
        YSSensBeaconer beaconer = new YSSensBeaconer(getContext(), "", "YOUR_SPACE_ID");
        HashMap<String, String> params = new HashMap<>();
        params.put("state", state);
        beaconer.doEventBeacon("lemg_toggle", params);
    }

}
