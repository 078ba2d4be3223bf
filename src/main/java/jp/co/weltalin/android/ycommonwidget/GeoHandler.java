/*
 * Handler that holds the geo settings activity and adds no message handling of its own.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.os.Handler;

final class GeoHandler extends Handler {
	final YCommonWidgetSettingsGeoActivity activity;
	
	GeoHandler(YCommonWidgetSettingsGeoActivity activity) {
		this.activity = activity;
	}
}
