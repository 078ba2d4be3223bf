/*
 * A WebView whose three constructors all share the same setup: long clicks are enabled and the
 * searchBoxJavaBridge_ interface is removed. When drawing, it skips any child view with the one
 * plugin surface class name tested in drawChild and draws every other child normally.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * スライドサーチに表示するWebView.
 *
 */
public class SlideSearchWebView extends WebView {
    public SlideSearchWebView(Context context) {
        super(context);
        init();
    }

    public SlideSearchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideSearchWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLongClickable(true);
        // Remove the registered Javascript JavaScriptInterface to prevent the prediction and search candidate display in search site.
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        String name = child.getClass().getName();
        // The class is matched by its name as a string, so it need not be on the classpath.
        // Returning false skips drawing this child and reports that no invalidate was issued.
        if (name.equals("com.adobe.flashplayer.FlashPaintSurface")) {
            // 描画しない
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }
}
