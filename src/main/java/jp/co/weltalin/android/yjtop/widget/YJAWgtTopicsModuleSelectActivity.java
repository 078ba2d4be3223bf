/*
 * Module selection screen for topics widgets; passes 16 to the shared base activity.
 */
package jp.co.weltalin.android.yjtop.widget;

public class YJAWgtTopicsModuleSelectActivity extends YJAWgtBaseModuleSelectActivity {
    public YJAWgtTopicsModuleSelectActivity() {
        super(16);
    }
}
