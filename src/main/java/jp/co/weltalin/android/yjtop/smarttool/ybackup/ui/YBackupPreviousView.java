/*
 * Shows the last-backup status inside a FrameLayout. Each constructor inflates the layout and
 * keeps references to its loading, success, empty and error children and an icon. The state
 * methods toggle which children are visible, showPeriod also fills in the elapsed-days and date
 * text, and setIconActive swaps the icon.
 */
package jp.co.weltalin.android.yjtop.smarttool.ybackup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class YBackupPreviousView extends FrameLayout {
    private View loadingView;
    private TextView periodTitleView;
    private TextView periodDetailView;
    private TextView successView;
    private View emptyView;
    private TextView errorView;
    private ImageView iconView;

    public YBackupPreviousView(Context context) {
        super(context);
        initViews();
    }

    public YBackupPreviousView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YBackupPreviousView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the children here. The casts require these ids
        // to be TextViews or an ImageView in the layout.
        inflate(this.getContext(), R.layout.view_ybackup_previous, this);
        loadingView = findViewById(R.id.ybackup_previous_loading);
        periodTitleView = (TextView) findViewById(R.id.ybackup_previous_period_title);
        periodDetailView = (TextView) findViewById(R.id.ybackup_previous_period_detail);
        successView = (TextView) findViewById(R.id.ybackup_previous_success);
        emptyView = findViewById(R.id.ybackup_previous_empty);
        errorView = (TextView) findViewById(R.id.ybackup_previous_error);
        iconView = (ImageView) findViewById(R.id.ybackup_previous_icon);
    }

    /**
     * Like showSuccessState, this changes only the loading, success and error children; emptyView
     * keeps whatever visibility an earlier call gave it.
     */
    public void showErrorState() {
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showSuccessState() {
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * days fills the title's format argument, and year, month and dayOfMonth fill the detail's.
     * Month is expected 1-based, as the fragment passes it. The loading child is made visible and
     * the other three are hidden.
     */
    public void showPeriod(long days, int year, int month, int dayOfMonth) {
        periodTitleView.setText(getContext().getString(R.string.view_ybackup_previous_period_title, days));
        periodDetailView.setText(getContext().getString(R.string.view_ybackup_previous_period_detail, year, month, dayOfMonth));
        loadingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sets all four children, so it fully replaces any earlier state.
     */
    public void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * true selects the in_ok icon and false the out icon. The fragment passes its login state
     * here.
     */
    public void setIconActive(boolean active) {
        if (active) {
            iconView.setImageResource(R.drawable.icn_smarttool_ybackup_in_ok);
        } else {
            iconView.setImageResource(R.drawable.icn_smarttool_ybackup_out);
        }
    }
}
