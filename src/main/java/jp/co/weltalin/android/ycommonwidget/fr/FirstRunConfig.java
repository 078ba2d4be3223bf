package jp.co.weltalin.android.ycommonwidget.fr;

/**
 * How this build of the widget was distributed: its first-run (fr) tag and the source of that tag
 * ("PREIN" preinstalled, "DISTRI" distributed, "BUNDLE" bundled in an app), and the key and
 * secret of the search service.
 */
public abstract class FirstRunConfig {

    public abstract String getWidgetId();

    public abstract String getSource();

    public abstract String getKey();

    public abstract String getSecret();
}
