/*
 * Supplies fixed first-run values: a widget ID, the source "BUNDLE", and the same literal as both
 * key and secret.
 */
package jp.co.weltalin.android.ycommonwidget.fr;

public class BundleFirstRunConfig extends FirstRunConfig {
	@Override
	public final String getWidgetId() {
		return "wgt_ays_c1";
	}

	@Override
	public final String getSource() {
		return "BUNDLE";
	}

	@Override
	public final String getKey() {
		return "YOUR_APP_ID";
	}

	@Override
	public final String getSecret() {
		return "YOUR_APP_ID";
	}
}
