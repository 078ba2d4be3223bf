/*
 * Module selection screen for the short widget, which configures the base activity with 4.
 */
package jp.co.weltalin.android.yjtop.widget;

public class YJAWgtShortModuleSelectActivity extends YJAWgtBaseModuleSelectActivity {

    public YJAWgtShortModuleSelectActivity() {
        super(4);
    }

}
