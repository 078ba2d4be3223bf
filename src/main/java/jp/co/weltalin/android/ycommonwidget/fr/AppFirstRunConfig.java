package jp.co.weltalin.android.ycommonwidget.fr;

/**
 * The first-run configuration of this app: the widget is bundled in it.
 */
public class AppFirstRunConfig extends BundleFirstRunConfig {
}
