/*
 * Widget configuration screen for module type 2, which the base class reports with measurement
 * segment B.
 */
package jp.co.weltalin.android.yjtop.widget;

/**
 * ウィジットの設定画面を出す Activityクラス
 */
public class YJAWgtLongModuleSelectActivity extends YJAWgtBaseModuleSelectActivity {

    public YJAWgtLongModuleSelectActivity() {
        super(2);
    }
}
