package jp.co.weltalin.android.yjtop.setting.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import util.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.setting.TitleHost;

public class LicenseFragment extends Fragment {
    /**
     * Null when the host does not implement TitleHost; onCreateView then skips the title update.
     */
    private TitleHost callback;

    /**
     * WebView
     */
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TitleHost) {
            callback = (TitleHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (callback != null) {
            callback.updateTitle(getResources().getString(R.string.ptk_setting_license));
        }

        View view = inflater.inflate(R.layout.fragment_setting_info_license, container, false);
        webView = (WebView) view.findViewById(R.id.web_view_license);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating, so the license page stays on
                // screen while the link opens through BrowserIntents.
                startActivity(BrowserIntents.createIntent(requireActivity().getApplicationContext(), url));
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);

        // HTMLファイルのテキストを取得
        InputStream inputStream = null;
        try {
            // If opening or reading fails, the WebView stays empty because the catch below ignores
            // the error.
            inputStream = getResources().getAssets().open("Copyright.html");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "utf-8"));
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so each one is appended again to keep
            // "foo" and "bar" on two lines apart.
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line).append('\n');
            }

            // HTMLテキストのセット
            String data = builder.toString();
            // The asset-folder base URL lets relative links and resources in the HTML resolve
            // against other assets.
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
        } catch (IOException e) {
            /**
             * 読み込みできない場合は何もしない
             */
        } finally {
            // Runs on success and failure alike; if open threw, inputStream is still null here.
            StreamUtils.closeQuietly(inputStream);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Teardown stops loading, detaches the view from its parent, swaps in a default client
            // and then destroys it. The swap keeps the link handler, which calls startActivity,
            // from firing once the view is gone.
            webView.stopLoading();
            unregisterForContextMenu(webView);
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if(parent != null){
                parent.removeView(webView);
            }
            webView.setWebViewClient(new WebViewClient());
            webView.destroy();
            // Nulled so the null checks in onPause, onResume and a later onDestroyView skip a
            // destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the host after detach.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
