/*
 * Handles the app widget configuration step. If the widget provider component is disabled, it
 * shows a dialog that finishes the activity when closed or cancelled. Otherwise it immediately
 * returns RESULT_OK with the widget id and finishes.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class YCommonWidgetConfigerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(getApplicationContext(), YCommonWidgetProvider.class);
        // Only the explicit DISABLED state shows the dialog. The default state, which follows the
        // manifest, goes to the OK branch.
        if (pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ycommonwidget_widget_name);
            builder.setMessage(R.string.ycommonwidget_widget_disabled);
            builder.setPositiveButton(R.string.ycommonwidget_button_close,
                    new ActivityFinishClickListener(this));
            builder.setOnCancelListener(new ActivityFinishCancelListener(this));
            builder.create();
            builder.show();
        } else {
            intent = new Intent();
            // The widget id from the launching intent is echoed back; INVALID_APPWIDGET_ID is
            // passed through if that intent had none.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
