/*
 * A header bar that turns taps on its share, search and browser buttons into calls on a
 * HeaderClickListener. The owner sets the current keyword and search URL. The share and search
 * callbacks pass those values on, while the browser callback gets neither.
 */
package jp.co.weltalin.android.yjtop.pacific;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.R;

public class HeaderView extends LinearLayout implements View.OnClickListener {

    private String keyword;
    private String searchUrl;

    private HeaderClickListener listener;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child buttons exist only after inflation, so they are wired here. The inflated
        // layout must contain all three ids.
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_browser).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before a listener is set are dropped without any callback.
        if (listener != null) {
            final int id = v.getId();
            if (id == R.id.btn_share) {
                listener.onShareClick(keyword, searchUrl);
            } else if (id == R.id.btn_search) {
                listener.onSearchClick(keyword, searchUrl);
            } else if (id == R.id.btn_browser) {
                listener.onBrowserClick();
            }
        }
    }

    /**
     * Stores the target that onClick uses for the three header buttons.
     */
    public void setOnClickListener(HeaderClickListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Clearing sets an empty string rather than null. Callbacks then receive "" instead of the
     * null the field holds before any set call.
     */
    public void clearKeyword() {
        this.keyword = "";
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void clearSearchUrl() {
        this.searchUrl = "";
    }
}
