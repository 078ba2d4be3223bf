/*
 * Base activity that wraps every subclass layout inside a shared frame and adds a soft-key keypad
 * bar. The bar is shown only on portrait devices with an exposed 12-key hardware keyboard, and
 * only while keypadEnabled is true. Soft-left and soft-right key presses are mirrored onto the
 * bar's buttons, and onSoftRightKeyUp runs when the right key is released. Subclasses must set
 * content before onResume or any key event, because both look up the keypad views that
 * setContentView installs.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.ycommonwidget.fr.FirstRunTagHelper;

public class YCommonWidgetBaseActivity extends Activity {

    /**
     * Taken from scaledDensity in onCreate, so it includes the user's font scale. It stays 1.0
     * until onCreate runs.
     */
    protected float density = 1.0f;
    protected String appId;
    protected String appPackage;
    /**
     * Subclasses can set this to false to hide the bar. The change takes effect at the next
     * updateKeypadVisibility call, on resume or on a configuration change.
     */
    protected boolean keypadEnabled = true;
    /**
     * Stays "common" unless the launching intent or a new intent carries a widget type extra.
     */
    protected String widgetType = "common";
    protected CountTracker storage = null;

    /**
     * Hook for subclasses, called when the soft-right key is released while the bar is visible and
     * the right button is enabled.
     */
    protected void onSoftRightKeyUp() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ycommonwidget_baseKeypadLayout);
        Button left = (Button) findViewById(R.id.ycommonwidget_baseSoftLeftButton);
        Button right = (Button) findViewById(R.id.ycommonwidget_baseSoftRightButton);

        // Only the pressed look of the buttons changes here. The event is always passed on to
        // super afterwards, so the key is never consumed.
        if (layout.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
                    if (left.isEnabled()) {
                        left.setPressed(true);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
                    if (right.isEnabled()) {
                        right.setPressed(true);
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT) {
                    if (left.isEnabled()) {
                        left.setPressed(false);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
                    // The hook runs on key up rather than key down, so one full press triggers it
                    // once.
                    if (right.isEnabled()) {
                        right.setPressed(false);
                        onSoftRightKeyUp();
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    protected final void updateKeypadVisibility(Configuration newConfig) {
        Button left = (Button) findViewById(R.id.ycommonwidget_baseSoftLeftButton);
        Button right = (Button) findViewById(R.id.ycommonwidget_baseSoftRightButton);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ycommonwidget_baseKeypadLayout);

        boolean hasKeypad = false;
        // A null newConfig leaves hasKeypad false. All three conditions must hold; for example,
        // the same device rotated to landscape hides the bar.
        if (newConfig != null) {
            hasKeypad = (newConfig != null) &&
                    (newConfig.keyboard == Configuration.KEYBOARD_12KEY) &&
                    (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) &&
                    (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        if ((newConfig != null) && keypadEnabled && hasKeypad) {
            layout.setVisibility(View.VISIBLE);
            // Listeners are attached only while the bar is visible and are cleared when it is
            // hidden.
            left.setOnClickListener(new EmptyClickListener(this));
            right.setOnClickListener(new BackClickListener(this));
        } else {
            layout.setVisibility(View.GONE);
            left.setOnClickListener(null);
            right.setOnClickListener(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateKeypadVisibility(newConfig);
    }

    /**
     * requestWindowFeature must be called before any content view exists, so subclasses have to
     * call super.onCreate before their own setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面サイズ情報を取得
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.scaledDensity;

        // タイトルバーを使う
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // アプリ情報をIntentから取得
        appId = getIntent().getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_APP_ID");
        // A missing app id extra falls back to the default first-run tag.
        if (appId == null) {
            appId = FirstRunTagHelper.getDefaultTag();
        }

        appPackage = "jp.co.weltalin.android.ycommonwidget";

        // ストレージ初期化
        storage = new CountTracker(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // findViewById returns null if no content view was ever set, hence the check.
        FrameLayout baseLayout = (FrameLayout) findViewById(R.id.ycommonwidget_baseLayout);
        if (baseLayout != null) {
            baseLayout.removeAllViews();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not change what getIntent returns, so the new intent's extra is read
        // here. A null extra keeps the previous value.
        String widgettype = intent.getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
        if (widgettype != null) {
            widgetType = widgettype;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the keypad against the current configuration each time the activity returns to
        // the foreground.
        updateKeypadVisibility(getResources().getConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        String widgettype = getIntent().getStringExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
        if (widgettype != null) {
            widgetType = widgettype;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload installs the base layout first and then puts the subclass content inside
        // its frame. A repeated call therefore replaces the whole base layout with a fresh one.
        super.setContentView(R.layout.ycommonwidget_base_activity);
        FrameLayout baseLayout = (FrameLayout) findViewById(R.id.ycommonwidget_baseLayout);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout attributes on the subclass layout's root are not
        // applied when it is added to the frame.
        View child = inflater.inflate(layoutResID, null);
        baseLayout.addView(child);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.ycommonwidget_base_activity);
        FrameLayout baseLayout = (FrameLayout) findViewById(R.id.ycommonwidget_baseLayout);
        baseLayout.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.ycommonwidget_base_activity);
        FrameLayout baseLayout = (FrameLayout) findViewById(R.id.ycommonwidget_baseLayout);
        baseLayout.addView(view, params);
    }

    protected final void showTitlebar(String title, int resId) {
        int layoutId = R.layout.ycommonwidget_normal_titlebar;

        // A resId of 0 selects the default title bar layout. The title text is set only if the
        // chosen layout contains the title TextView id.
        if (resId != 0) {
            layoutId = resId;
        }

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
        TextView titleText = (TextView) findViewById(R.id.ycommonwidget_TextViewTitlebar);
        if (titleText != null) {
            titleText.setText(title);
        }
    }
}
