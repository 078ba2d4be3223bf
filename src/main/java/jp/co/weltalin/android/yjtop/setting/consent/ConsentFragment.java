package jp.co.weltalin.android.yjtop.setting.consent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The consent page in a web view: loads the host's address with the current state, hands what the
 * page's script asks ({@code YJT_LocationConsent.action(name, param)}, {@code goHome()}) to the host,
 * and gives the page the state again as JSON ({@code receiveConsentStatus(json)}).
 */
public class ConsentFragment extends Fragment {

    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsObj(), "YJT_LocationConsent");
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConsentActionListener host = host();
        if (host != null) {
            webView.loadUrl(host.getUrlWithParams());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void sendConsentJson(String json) {
        if (webView != null) {
            webView.evaluateJavascript("receiveConsentStatus(" + json + ")", null);
        }
    }

    private ConsentActionListener host() {
        return (getActivity() instanceof ConsentActionListener) ? (ConsentActionListener) getActivity() : null;
    }

    /** The page's bridge; its calls come on the web view's thread and are handled on the main thread. */
    public class JsObj {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void action(final String name, final String param) {
            handler.post(() -> {
                ConsentActionListener host = host();
                for (ConsentAction action : ConsentAction.values()) {
                    if (host != null && action.name().equals(name)) {
                        host.handleAction(action, param);
                    }
                }
            });
        }

        @JavascriptInterface
        public void goHome() {
            handler.post(() -> {
                ConsentActionListener host = host();
                if (host != null) {
                    host.goHome();
                }
            });
        }
    }
}
