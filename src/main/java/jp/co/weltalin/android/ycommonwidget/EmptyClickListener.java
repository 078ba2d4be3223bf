/*
 * Click listener that holds the base activity it was created with and does nothing when its view
 * is clicked.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    final YCommonWidgetBaseActivity activity;

    EmptyClickListener(final YCommonWidgetBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    }
}
