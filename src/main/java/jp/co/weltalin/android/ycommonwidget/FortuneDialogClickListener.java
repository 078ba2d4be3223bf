/*
 * Handles a choice in the fortune dialog by saving the chosen index under fortune_setting and
 * showing that constellation's name before closing the dialog.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

/**
 * Dialogで選択があった時に呼ばれる
 */
final class FortuneDialogClickListener implements DialogInterface.OnClickListener {
	final YCommonWidgetSettingsActivity activity;
	
	FortuneDialogClickListener(YCommonWidgetSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int item) {
        // The index is stored as text, so item 3 is saved as "3".
        activity.preferences.putString("fortune_setting", String.valueOf(item));
        activity.constellationsText.setText(((Constellation) activity.constellations.get(item)).getName());
        dialog.dismiss();
    }
}
