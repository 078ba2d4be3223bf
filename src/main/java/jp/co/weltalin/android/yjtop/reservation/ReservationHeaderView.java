/*
 * Action bar header with a back button, a title and a help button, looked up by id once inflation
 * finishes. Taps on back and help go to a single ReservationHeaderListener. Both buttons are shown
 * or hidden by switching between VISIBLE and GONE.
 */
package jp.co.weltalin.android.yjtop.reservation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class ReservationHeaderView extends LinearLayout implements View.OnClickListener {

    private View backButton;
    private View titleView;
    private View helpButton;
    private ReservationHeaderListener listener;

    public ReservationHeaderView(Context context) {
        super(context);
    }

    public ReservationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReservationHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child views exist only after inflation, so lookups and click wiring happen here; both
     * buttons are made visible as the starting state.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backButton = findViewById(R.id.action_bar_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.action_bar_title);

        helpButton = findViewById(R.id.action_bar_help);
        helpButton.setOnClickListener(this);

        showBack();
        showHelp();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null makes onClick
     * ignore taps.
     */
    public void setOnClickListener(ReservationHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the title's color list to the back button only when both are TextViews; otherwise
     * nothing changes.
     */
    public void syncTitleColor() {
        if (backButton instanceof TextView && titleView instanceof TextView) {
            ((TextView) backButton).setTextColor(((TextView) titleView).getTextColors());
        }
    }

    public void setHeaderTitleText(String text) {
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(text);
        }
    }

    public void showHelp() {
        helpButton.setVisibility(VISIBLE);
    }

    public void hideHelp() {
        helpButton.setVisibility(GONE);
    }

    public boolean isHelpVisible() {
        return helpButton.getVisibility() == VISIBLE;
    }

    public void showBack() {
        backButton.setVisibility(VISIBLE);
    }

    public void hideBack() {
        backButton.setVisibility(GONE);
    }

    public boolean isBackVisible() {
        return backButton.getVisibility() == VISIBLE;
    }

    /**
     * Dispatches by view id; taps are dropped while no listener is set, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.action_bar_back) {
            listener.onBackButtonClick();
        } else if (id == R.id.action_bar_help) {
            listener.onHelpButtonClick();
        }
    }
}
