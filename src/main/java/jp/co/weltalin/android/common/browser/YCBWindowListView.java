package jp.co.weltalin.android.common.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The list of a browser's windows (tabs), shown over the page by
 * {@link YCBBrowserActivity#showWindowList()}: picks, closes and opens windows through the
 * activity.
 */
public class YCBWindowListView extends FrameLayout {

    protected final YCBBrowserActivity mActivity;

    public YCBWindowListView(YCBBrowserActivity activity) {
        super(activity);
        mActivity = activity;
    }

    public int getWindowCount() {
        return mActivity.getWindowCount();
    }

    public YCBWindow getWindow(int position) {
        YCBTab tab = mActivity.getTabControl().getTab(position);
        return tab == null ? null : new YCBWindow(tab);
    }

    /** Shows the window at position and closes the list. */
    public void switchToWindow(int position) {
        mActivity.switchToWindow(position);
        mActivity.removeWindowListView(true);
    }

    public void closeWindow(int position) {
        YCBTab tab = mActivity.getTabControl().getTab(position);
        if (tab != null) {
            mActivity.closeWindow(position);
        }
    }

    /** Opens the home page in a new window and shows it. */
    public void createNewWindow() {
        mActivity.openWindowToHomePage();
        mActivity.removeWindowListView(true);
    }

    /**
     * One window of the list: its page's title, address, icon and a picture of it.
     */
    public static class YCBWindow {
        private final YCBTab mTab;

        YCBWindow(YCBTab tab) {
            mTab = tab;
        }

        public String getTitle() {
            return mTab.getWebView().getTitle();
        }

        public String getUrl() {
            return mTab.getWebView().getUrl();
        }

        public String getOriginalUrl() {
            return mTab.getWebView().getOriginalUrl();
        }

        public Bitmap getFavicon() {
            return mTab.getWebView().getFavicon();
        }

        /**
         * @return the page drawn at its top, scaled to width x height; null when it has no size
         */
        public Bitmap getThumbnail(int width, int height) {
            WebView view = mTab.getWebView();
            if (width <= 0 || height <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            float scale = (float) width / view.getWidth();
            canvas.scale(scale, scale);
            canvas.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(canvas);
            return bitmap;
        }
    }
}
