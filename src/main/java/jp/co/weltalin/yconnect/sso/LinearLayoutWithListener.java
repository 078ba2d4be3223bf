/*
 * Extends LinearLayout to pass configuration changes to one optional RotateListener, reporting
 * true for portrait and false for landscape. The caller sets and clears the listener; the layout
 * only keeps a reference to it.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 画面回転状態を通知する LinearLayout クラス
 */
public class LinearLayoutWithListener extends LinearLayout {
    public interface RotateListener {
        /**
         * 画面回転したとき呼ばれる
         * @param isPortrait 縦向きになったとき true
         */
        public void onRotate(boolean isPortrait);
    }

    /**
     * Holds at most one listener; setting a new one replaces the old.
     */
    private RotateListener rotateListener;

    /**
     * 回転時リスナークリア
     */
    public void clearRotateListener() {
            this.rotateListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The superclass is still told of the change first; without a listener nothing more
        // happens.
        if (null == rotateListener) {
            return;
        }
        // Any other orientation value, such as undefined, matches no case and notifies nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rotateListener.onRotate(true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rotateListener.onRotate(false);
                break;
        }
    }

    /**
     * 回転時リスナー追加
     * @param rotateListener 回転時リスナー
     */
    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public LinearLayoutWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithListener(Context context) {
        super(context);
    }

}
