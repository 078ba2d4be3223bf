package jp.co.weltalin.android.yjtop.cache;

import android.view.View;

/**
 * Told the taps on the buttons of {@link CacheHeaderView}: up, the voice search (edit) and the
 * browser.
 */
public interface HeaderClickListener {

    void onUpClick(View v);

    void onEditClick(View v);

    void onBrowserClick(View v);
}
