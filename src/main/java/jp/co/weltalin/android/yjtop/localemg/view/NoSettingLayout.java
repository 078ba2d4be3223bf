/*
 * Shows the area name and alert labels from a LocalEmg's no-setting section, and forwards taps on
 * the header and the location-adjustment item to an optional NoSettingListener. Content given
 * before inflation is kept and bound in onFinishInflate; content given afterwards is bound at
 * once.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.weltalin.android.stream.common.model.localemg.Lemg2;
import jp.co.weltalin.android.stream.common.model.localemg.LocalEmg;
import jp.co.weltalin.android.yjtop.R;

public class NoSettingLayout extends LinearLayout {
    private LocalEmg emg;
    private CommaWrapTextView areaNameView;
    private FoldingLabelLayout labelLayout;
    NoSettingListener listener;

    public NoSettingLayout(Context context) {
        this(context, null);
    }

    public NoSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        areaNameView = ((CommaWrapTextView) findViewById(R.id.area_name_view));
        labelLayout = ((FoldingLabelLayout)findViewById(R.id.labels_layout));
        // Binds content stored by an earlier setContent call, now that the child views have been
        // found.
        if (emg != null) {
            bindContent();
        }

        findViewById(R.id.no_setting_header)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so setListener may be called before or
                        // after inflation, and with no listener the taps do nothing.
                        if (listener != null) {
                            listener.onHeaderClick();
                        }
                    }
                });
        findViewById(R.id.alert_location_adjustment)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLocationAdjustmentClick();
                        }
                    }
                });
    }

    public void setContent(final LocalEmg emg) {
        this.emg = emg;
        // Before inflation the child view fields are null, so only the field is set.
        if (getChildCount() != 0) {
            bindContent();
        }
    }

    public void setListener(NoSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Requires emg, its noSetting section and that section's lemg2 to be non-null. This Lemg2 is
     * the stream model type, not the domain type used by Lemg2Layout.
     */
    private void bindContent() {

        Lemg2 lemg2 = emg.noSetting.lemg2;

        areaNameView.setText(lemg2.areaName);
        labelLayout.setAlerts(lemg2.alerts);

    }

}
