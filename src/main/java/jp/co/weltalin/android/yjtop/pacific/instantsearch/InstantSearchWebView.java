/*
 * Adds to WebView a check of whether its content can still scroll in the direction a drag moves,
 * which the floating browser uses to choose between scrolling the page and dragging the panel.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class InstantSearchWebView extends WebView {
    public InstantSearchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 移動量の符号が示す方向にWebViewがスクロールできれば真 */
    boolean canScrollInDirection(float dir) {
        int scrollOffset = computeVerticalScrollOffset();
        // A positive delta (finger moving down) needs content above, meaning an offset above zero.
        // Zero or a negative delta needs content below: for example, range 3000, extent 1000 and
        // offset 1500 give 2000 > 1500, so true.
        if (dir > 0) {
            return scrollOffset > 0;
        } else {
            return computeVerticalScrollRange() - computeVerticalScrollExtent() > scrollOffset;
        }
    }
}
