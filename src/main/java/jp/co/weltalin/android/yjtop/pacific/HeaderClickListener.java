package jp.co.weltalin.android.yjtop.pacific;

/**
 * The taps of the older article header {@link HeaderView}: share and search with the header's
 * keyword and search address, and the browser button.
 */
public interface HeaderClickListener {

    void onShareClick(String keyword, String searchUrl);

    void onSearchClick(String keyword, String searchUrl);

    void onBrowserClick();
}
