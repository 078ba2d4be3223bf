package jp.co.weltalin.android.yjtop.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.weltalin.android.yjtop.YJAApplication;

/** The older generation's web view set-up, its pause and resume, and pictures of its page. */
public final class YJABrowserUtils {

    private YJABrowserUtils() {
    }

    /** Scripts and the page's storage on, the page fitted to the screen. */
    public static void initWebView(WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    /** Takes away the page's search box bridge, which older web views offered to every page. */
    public static void removeSearchBoxJavaBridge(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    public static void onResume(WebView webView) {
        webView.onResume();
    }

    public static void onPause(WebView webView) {
        webView.onPause();
    }

    /** The page as shown (its visible part); null while the view has no size. */
    public static Bitmap createScreenshot(WebView webView) {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        return bitmap;
    }

    /** Writes a page's picture as PNG under the app's files (one file per URL); its path, null when it cannot be written. */
    public static String saveScreenshot(String url, Bitmap bitmap) {
        File dir = new File(YJAApplication.getAppContext().getFilesDir(), "screenshot");
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
