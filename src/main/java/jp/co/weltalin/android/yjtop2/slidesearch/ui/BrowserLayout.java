/*
 * Hosts the slide-search browser panel: a SlideSearchWebView under a header of logo, query, share,
 * browser, reload and copy buttons, together with the handling of downloads, JavaScript dialogs,
 * full-screen video and geolocation prompts for that WebView. setupWebView binds the views and
 * installs a WebChromeClient, a SlideSearchWebViewClient and this layout as download listener. It
 * must run before setWebSettings, onClick or the pause and resume helpers touch mWebView or the
 * header views. WebView requests that wait for a user answer are kept in public fields. They are
 * set here or by SlideSearchWebViewClient, answered by other activities, and cancelled by
 * HomeButtonReceiver. Page state such as the current URL, title and search query is written by the
 * web client and read by the header button handlers.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.common.browser.YGeolocationPermissionsPrompt;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJTopActivity;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.browser2.download.YJADownloadManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.BrowserOpenActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.DownloadFileUtils;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.DownloadService;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.FileOpenActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.JsConfirmDialogActivity;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.SlideSearchWebView;

public class BrowserLayout extends RelativeLayout implements View.OnClickListener, DownloadListener {

    /**
     * Of these intent extra keys, only EXTRA_URL is read in this layout, by
     * startBrowserOpenActivity; the rest are public for other callers.
     */
    public static final String EXTRA_URL = "EXTRA_YBROWSER_URL";
    public static final String EXTRA_TITLE = "EXTRA_YBROWSER_TITLE";
    public static final String EXTRA_HTML = "EXTRA_YBROWSER_HTML";
    public static final String EXTRA_BASE_URL = "EXTRA_YBROWSER_BASE_URL";
    public static final String EXTRA_POSITION = "EXTRA_YBROWSER_POSITION";
    public static final String EXTRA_SPACEID = "EXTRA_YBROWSER_SPACEID";
    public static final String EXTRA_FLAGS = "EXTRA_YBROWSER_FLAGS";
    public static final String EXTRA_VIDEO_VIEW = "EXTRA_VIDEO_VIEW";
    public static final long FLAGS_SCROLL_WITH_TITLE = 0x01;
    static final String MARKET = "market";

    /**
     * Host and path pairs of app store detail pages. shouldOverrideUrlLoading rewrites an https
     * link that matches either pair and carries a non-empty id query parameter into MARKET_URL,
     * with {id} replaced by that id.
     */
    static final String GOOGLE_PLAY_HOST = "play.google.com";
    static final String GOOGLE_PLAY_PATH = "/store/apps/details";
    static final String MARKET_HOST = "market.android.com";
    static final String MARKET_PATH = "/details";
    static final String MARKET_URL = "market://details?id={id}";
    static final String QUERY_PARAM_ID = "id";
    static final String PROTOCOL_HTTP = "http";
    static final String PROTOCOL_HTTPS = "https";

    protected static final int THREAD_CB_REQUEST = 0;
    protected static final int SELECT_TAG_DISABLED_COUNT = 10;

    /**
     * Scheme that the injected select-tag script navigates to. SlideSearchWebViewClient intercepts
     * it and reopens the last finished page through startBrowserOpenActivity with open type 2.
     */
    static final String FIX_SCHEME = "yjand-selectfix";

    protected boolean mScrollWithTitle = false;
    protected SlideSearchWebView mWebView = null;
    private HomeButtonReceiver mReceiver;
    private SlideSearchLayout mSlideSearchLayout;

    /**
     * mCurrentUrl and mCurrentTitle are set when an http or https page finishes loading, and
     * mCurrentUrl also by startBrowserOpenActivity. mCurrentQuery holds the p parameter of the
     * last search page that started, and the query header button hands it back to the search
     * panel.
     */
    protected String mCurrentUrl = null;
    protected String mCurrentQuery = null;
    protected String mCurrentTitle = null;

    protected String mHtml = null;
    protected String mBaseUrl = null;
    protected String mImageUrl;

    /**
     * Set at each page start, with the title cleared, and set again at finish, so during a load
     * they describe the page being fetched; onReceivedSslError passes both to the SSL warning
     * screen.
     */
    protected String mNavigatingUrl = null;
    protected String mNavigatingTitle = null;
    public ValueCallback uploadMessage = null;
    /**
     * httpAuthHandler, sslErrorHandler and jsConfirmResult hold WebView requests that wait for an
     * answer from another activity. Each is cleared once answered, and HomeButtonReceiver cancels
     * and clears all three when system dialogs close. The null checks in SlideSearchWebViewClient
     * skip new auth and SSL requests while one is held.
     */
    public HttpAuthHandler httpAuthHandler = null;
    public SslErrorHandler sslErrorHandler = null;
    View mVideoProgressView;
    Bitmap mDefaultVideoPoster;
    public JsResult jsConfirmResult;
    /**
     * Non-null while WebView shows a custom full-screen view. hideCustomView answers it and clears
     * it, and onPauseWebView hides it before pausing.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    YGeolocationPermissionsPrompt mGeolocationPermissionsPrompt;
    /**
     * Keeps onPageStarted from starting the silent authorization twice. It is set to false when
     * the authorization URI is loaded, and set back to true at a page start where the app is
     * logged in or the cookie is not.
     */
    boolean mRequestLoginFlag = true;
    /**
     * Login cookie seen at the previous page start. If it changes while a yid is known,
     * onPageStarted authorizes again.
     */
    String mLastLcookie = "";
    /**
     * Page to load again after the yj-1xugh callback is handled in shouldOverrideUrlLoading. It is
     * set at a page start that triggers authorization, or from the .done parameter of a login page
     * link.
     */
    String mLoginDoneUrl;
    String mYid;

    protected HandlerThread mHandlerThread = null;
    protected Looper mThreadLooper = null;
    protected Handler mHandler = null;

    /**
     * onPageFinished and startDownload test URLs against these with startsWith, so only lower-case
     * prefixes match.
     */
    static final String ABOUT = "about";
    static final String HTTPS = "https://";
    static final String HTTP = "http://";

    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    Context mContext;


    private RelativeLayout mHeader;
    private RelativeLayout mHeaderYLogo;
    private RelativeLayout mHeaderSearchLayout;
    private RelativeLayout mBrowserButton;
    private RelativeLayout mReloadLayout;
    private RelativeLayout mShareButton;
    private RelativeLayout mCopyButton;
    static final String DOMAIN_YSEARCH = "search.weltalin.co.jp";
    static final String DOMAIN_YSEARCH_WRS = "wrs.search.weltalin.co.jp";
    ImageView mReloadImageView;
    ProgressBar mProgressBarOption;


    /**
     * Each constructor keeps the given context in mContext, which is used for inflating,
     * resources, toasts and starting activities and services.
     */
    public BrowserLayout(Context context) {
        super(context);
        mContext = context;
    }

    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BrowserLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Registers the close-system-dialogs receiver and fetches the shared SlideSearchLayout.
     * onClick uses that layout, so it relies on the view having been attached first.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mReceiver = new HomeButtonReceiver(this);
        mReceiver.registerReceiver(getContext());
        mSlideSearchLayout = SlideSearchLayout.getInstance(mContext);
    }

    /**
     * Unregisters with the same context used at registration; the null check covers a detach with
     * no attach before it.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiver != null) {
            mReceiver.unregisterReceiver(getContext());
        }
    }

    /**
     * セレクトタグを無効化し、選択時に yjand-selectfix スキームへ遷移させるJSをセットする
     * @param view 対象のWebView
     */
    final void setAddOnJavascript(WebView view) {
        // Builds a javascript: URL that runs in the current page. SlideSearchWebViewClient calls
        // this after each http or https page finishes.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function(){");
        // Touch-capable pages get a touchstart listener and others get mousedown, so a select is
        // caught on the first press; DOMNodeInserted also routes inserted nodes through the same
        // check.
        sb.append("if(document.body.hasOwnProperty('ontouchstart')){");
        sb.append(                                                  "document.body.addEventListener('touchstart', function (event) {");
        sb.append(                                                  "selectDisabled(event);");
        sb.append(                                                              "}, false);");
        sb.append(                                                  "} else {");
        sb.append(                                                  "document.body.addEventListener('mousedown', function (event) {");
        sb.append(                                                  "selectDisabled(event);");
        sb.append(                                                  "}, false);");
        sb.append(                                                  "}");
        sb.append(                                                  "document.body.addEventListener('DOMNodeInserted', function (event) {");
        sb.append(                                                  "selectDisabled(event);");
        sb.append(                                                    "}, false);");
        // selectDisabled ignores targets that are not select tags and selects that are already
        // disabled, so a disabled select does not trigger the redirect again. For any other select
        // it disables it and navigates to the FIX_SCHEME URL.
        sb.append(                                                  "function selectDisabled(event){");
        sb.append(                                                  "if (event.target.tagName.toLowerCase() !== 'select') return;");
        sb.append(                                                  "if (event.target.disabled === true) return;");
        sb.append(                                                  "event.target.disabled = true;");
        sb.append(                                                  "window.location='yjand-selectfix://slidesearch';");
        sb.append(                                                  "}");
        sb.append("})();");
        view.loadUrl(sb.toString());
    }

    /**
     * WebViewの初期化を行う
     */
    protected void setupWebView() {
        // Runs its body only while mWebView is null, so later calls do nothing and listeners and
        // clients are not installed twice.
        if(mWebView == null) {
            mWebView = (SlideSearchWebView) findViewById(R.id.url_webview);
            mHeader = (RelativeLayout) findViewById(R.id.header);
            mHeaderYLogo = (RelativeLayout) findViewById(R.id.slide_search_header_ylogo);
            mHeaderSearchLayout = (RelativeLayout) findViewById(R.id.slide_search_size_small);
            mShareButton = (RelativeLayout) findViewById(R.id.slide_search_share_layout);
            mBrowserButton = (RelativeLayout) findViewById(R.id.slide_search_browser_layout);
            mReloadLayout = (RelativeLayout) findViewById(R.id.slide_search_reload_layout);
            mReloadImageView = (ImageView) findViewById(R.id.reload_image_view);
            mCopyButton = (RelativeLayout) findViewById(R.id.slide_search_copy_layout);
            mProgressBarOption = (ProgressBar) findViewById(R.id.search_header_progress_bar);

            // The prompt is created lazily by getGeolocationPermissionsPrompt; if one already
            // exists it is hidden here.
            if (mGeolocationPermissionsPrompt != null) {
                mGeolocationPermissionsPrompt.hide();
            }

            mHeaderYLogo.setOnClickListener(this);
            mHeaderSearchLayout.setOnClickListener(this);
            mShareButton.setOnClickListener(this);
            mBrowserButton.setOnClickListener(this);
            mReloadLayout.setOnClickListener(this);
            mCopyButton.setOnClickListener(this);
            // The bar runs on a 0 to 1000 scale, ten times WebView's 0 to 100 progress. Its
            // starting value of 10 is 1%, so a sliver shows before the first callback.
            mProgressBarOption.setMax(100 * 10);
            mProgressBarOption.setProgress(1 * 10);

            // The content container is registered as a click target too, but onClick has no case
            // for its id, so clicks on it do nothing.
            LinearLayout contentView = (LinearLayout) findViewById(R.id.browser_content_view);
            contentView.setOnClickListener(this);

            mWebView.setWebChromeClient(new WebChromeClient() {
                // Example: a WebView progress of 45 becomes 450 out of 1000 on the bar.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    mProgressBarOption.setProgress(newProgress*10);
                }

                // Full-screen requests go to showCustomView, which may hand a video page to
                // BrowserOpenActivity.
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    showCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    hideCustomView();
                }

                @Override
                public View getVideoLoadingProgressView() {
                    // Inflated once and reused for every video load.
                    if (mVideoProgressView == null) {
                        mVideoProgressView = LayoutInflater.from(mContext).inflate(R.layout.video_view_progress, null);
                    }
                    return mVideoProgressView;
                }

                // The poster is decoded once. If decoding runs out of memory it stays null, null
                // is returned, and the next call tries again. On API 14 and later each call also
                // opens the current URL in BrowserOpenActivity with open type 1.
                @Override
                public Bitmap getDefaultVideoPoster() {
                    if (mDefaultVideoPoster == null) {
                        try {
                            mDefaultVideoPoster = YBitmapFactory.decodeResource(mContext.getResources(), R.drawable.global_ppc_blanc);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        startBrowserOpenActivity(mWebView.getUrl(), 1);
                    }
                    return mDefaultVideoPoster;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // The prompt view is inflated on the first request and reused afterwards.
                    getGeolocationPermissionsPrompt().show(origin, callback);
                }

                @Override
                public void onGeolocationPermissionsHidePrompt() {
                    if (mGeolocationPermissionsPrompt != null) {
                        mGeolocationPermissionsPrompt.hide();
                    }
                }

                // These have no @Override; WebView looks up these signatures on older platforms.
                // Uploads are refused by answering the callback with null at once, so WebView is
                // not left waiting for a file, and a toast tells the user.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    uploadMsg.onReceiveValue(null);
                    Toast.makeText(getContext(), R.string.not_available_file_upload, Toast.LENGTH_SHORT).show();
                }

                // The longer overloads ignore the accept type and capture hints and delegate.
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    openFileChooser(uploadMsg);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg);
                }

                @Override
                public void onReceivedTitle(WebView view, final String title) {
                    // An empty title falls back to the WebView's own title. URL, title and favicon
                    // are read on the UI thread, where WebView methods must be called, and only
                    // the captured values go to the background task that writes history and
                    // updates LookHardAtProvider.
                    if (view != null) {
                        final String url = view.getUrl();
                        final String pageTitle = !TextUtils.isEmpty(title) ? title : view.getTitle();
                        final Bitmap favicon = view.getFavicon();
                        YJABackgroundHandler.execute(new Runnable() {
                            @Override
                            public void run() {
                                YJADataWebHistoryStore.add(url, pageTitle, favicon);
                                LookHardAtProvider.updateTitle(url, pageTitle);
                            }
                        });
                    }
                }

                @Override
                public void onReceivedIcon(WebView view, final Bitmap icon) {
                    // Same pattern as onReceivedTitle: the history entry is written again with the
                    // new icon, and the provider's favicon for this URL is updated.
                    if (view != null) {
                        final String url = view.getUrl();
                        final String title = view.getTitle();
                        final Bitmap favicon = icon;
                        YJABackgroundHandler.execute(new Runnable() {
                            @Override
                            public void run() {
                                YJADataWebHistoryStore.add(url, title, favicon);
                                LookHardAtProvider.updateFavicon(url, favicon);
                            }
                        });
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Alerts become a long toast and are confirmed at once; returning true stops
                    // WebView from showing its own dialog.
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    // The result waits in jsConfirmResult until JsConfirmDialogActivity answers
                    // it. It is cancelled if that activity cannot start, or by HomeButtonReceiver
                    // when system dialogs close.
                    jsConfirmResult = result;
                    startJsConfirmDialogActivity(message);
                    return true;
                }
            });

            // The web client gets this layout so it can update page state and hold HTTP auth and
            // SSL handlers; downloads come back through onDownloadStart.
            mWebView.setWebViewClient(new SlideSearchWebViewClient(this));
            mWebView.setDownloadListener(this);
        }
    }

    final YGeolocationPermissionsPrompt getGeolocationPermissionsPrompt() {

        // The ViewStub leaves the hierarchy once inflated, so the cached field is what later calls
        // rely on instead of looking the stub up again.
        if (mGeolocationPermissionsPrompt == null) {
            mGeolocationPermissionsPrompt = (YGeolocationPermissionsPrompt) ((ViewStub) findViewById(R.id.webview_geolocation_permissions_prompt)).inflate();
            mGeolocationPermissionsPrompt.init();
        }
        return mGeolocationPermissionsPrompt;
    }

    final void startJsConfirmDialogActivity(String message) {

        try {
            Intent i = new Intent(getContext(), JsConfirmDialogActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            // The two flags are distinct bits, so adding them gives the same value as or-ing them.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_DIALOG_MESSAGE", message);
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), mContext.getString(R.string.intent_error_activity_notfound), Toast.LENGTH_LONG).show();
            // Without the dialog nothing would answer the pending confirm, so it is cancelled and
            // cleared here.
            if (jsConfirmResult != null) {
                jsConfirmResult.cancel();
                jsConfirmResult = null;
            }
        }
    }

    /**
     * Wraps the outgoing intent in EXTRA_INTENT and hands it, with a request type, to
     * FileOpenActivity; SlideSearchWebViewClient passes type 10 for market, tel and other external
     * schemes. A missing activity only shows a toast.
     */
    final void startFileOpenActivity(Intent intent, int requestType) {
        try {
            Intent i = new Intent(getContext(), FileOpenActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(Intent.EXTRA_INTENT, intent);
            i.putExtra("jp.co.weltalin.android.yjtop2.slidesearch.browser.EXTRA_REQUEST_TYPE", requestType);
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), mContext.getString(R.string.intent_error_activity_notfound), Toast.LENGTH_LONG).show();
        }
    }

    final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // A second request while a custom view is active hides the current one and does not keep
        // the new callback. Otherwise the callback is kept, and if the container's focused child
        // is a VideoView the page is handed to BrowserOpenActivity with open type 1.
        if (customViewCallback != null) {
            hideCustomView();
        } else {
            customViewCallback = callback;
            if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                startBrowserOpenActivity(mWebView.getUrl(), 1);
            }
        }
    }

    public void hideCustomView() {
        // Tells WebView the custom view is gone and clears the callback; it does nothing when none
        // is active.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * Share, logo and browser close the slide panel. Each action sends its own YJASrdService
     * signal, and the reload signal is sent only when a reload starts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.slide_search_size_small:

                // Query area: puts the query of the last search page back into the search panel,
                // switches to the contents view and reports a page view.
                mSlideSearchLayout.setSearchQuery(mCurrentQuery);
                mSlideSearchLayout.changeContentsView(true);
                mSlideSearchLayout.sendSearchContentsPv();
                break;
            case R.id.slide_search_share_layout:

                // Shares the last finished page URL and title as plain text through a chooser.
                // NEW_TASK lets it start from a context that may not be an activity.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mCurrentUrl);
                intent.putExtra(Intent.EXTRA_SUBJECT, mCurrentTitle);

                try {
                    Intent choser = Intent.createChooser(intent, mContext.getString(R.string.chooser_dialog_title_share));
                    choser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(choser);
                } catch (ActivityNotFoundException e) {
                    // do nothing
                }
                YJASrdService.sendRdsigSlideSerchShare();
                mSlideSearchLayout.startCloseAnimation(SlideSearchLayout.QUICK_ANIMATION_TIME, SlideSearchLayout.LINEAR_ANIMATION_TYPE);
                break;
            case R.id.slide_search_reload_layout:


                // Reload toggles by the icon on show. If the drawable's constant state matches the
                // cancel icon, a load is taken to be running, so it stops and shows refresh;
                // otherwise it reloads and shows cancel. onPageFinished restores refresh for http
                // and https pages.
                if (mReloadImageView.getDrawable() != null && mReloadImageView.getDrawable().getConstantState()
                        == mContext.getResources().getDrawable(R.drawable.guan_gnavi_cancelbtn).getConstantState()) {
                    mReloadImageView.setImageResource(R.drawable.slide_search_refresh);
                    mWebView.stopLoading();
                } else {
                    mReloadImageView.setImageResource(R.drawable.guan_gnavi_cancelbtn);
                    mWebView.reload();
                    YJASrdService.sendRdsigSlideSerchLoad();
                }

                break;
            case R.id.slide_search_header_ylogo:


                // Closes the panel first, then asks YJTopActivity for the slide home action; a
                // missing activity is ignored.
                mSlideSearchLayout.startCloseAnimation(SlideSearchLayout.QUICK_ANIMATION_TIME, SlideSearchLayout.LINEAR_ANIMATION_TYPE);
                try {
                    Intent homeIntent = new Intent();
                    homeIntent.setClass(mContext, YJTopActivity.class);
                    homeIntent.setAction("jp.co.weltalin.android.yjtop.ACTION_SLIDE_START_HOME");
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(homeIntent);
                } catch (ActivityNotFoundException e) {
                    // do nothing
                }
                YJASrdService.sendRdsigSlideSerchYahooLogo();
                break;
            case R.id.slide_search_copy_layout:


                // Copies the WebView's live URL, not mCurrentUrl. API 11 and later use ClipData
                // through setClipboardItem, and older versions use the text ClipboardManager. The
                // centred toast shows the message and then the copied URL after a blank line.
                String currentUrl = mWebView.getUrl();
                if (Build.VERSION.SDK_INT >= 11) {
                    setClipboardItem(currentUrl);
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(currentUrl);
                }
                String copyMsg = mContext.getString(R.string.slide_search_toast_url_copy) + "\n\n" + currentUrl;
                Toast toast = Toast.makeText(mContext, copyMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                YJASrdService.sendRdsigSlideSerchCopy();
                break;
            case R.id.slide_search_browser_layout:

                // The done toast is shown only when starting BrowserActivity did not throw; the
                // signal is sent either way.
                mSlideSearchLayout.startCloseAnimation(SlideSearchLayout.QUICK_ANIMATION_TIME, SlideSearchLayout.LINEAR_ANIMATION_TYPE);
                try {
                    Intent toptabIntent = new Intent();
                    toptabIntent.setClass(mContext, BrowserActivity.class);
                    toptabIntent.setAction(Intent.ACTION_VIEW);
                    toptabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Hands the last finished page URL to the browser screen as VIEW data.
                    toptabIntent.setData(Uri.parse(mCurrentUrl));
                    mContext.startActivity(toptabIntent);

                    Toast toastDone = Toast.makeText(mContext, mContext.getString(R.string.browser_open_done), Toast.LENGTH_SHORT);
                    toastDone.setGravity(Gravity.CENTER, 0, 0);
                    toastDone.show();
                } catch (ActivityNotFoundException e) {
                    // do nothing
                }
                YJASrdService.sendRdsigSlideSerchBrowser();
                break;
        }
    }

    /**
     * The parameter shadows the field, and this.mCurrentUrl is overwritten with it. That URL stays
     * in use for the share and browser buttons until the next http or https page finishes.
     * browserOpenKey is 1 on the video paths and 2 on the select-fix path.
     */
    public void startBrowserOpenActivity(String mCurrentUrl, int openType) {
        try {
            this.mCurrentUrl = mCurrentUrl;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(mContext, BrowserOpenActivity.class);
            i.putExtra(EXTRA_URL, mCurrentUrl);
            i.putExtra("browserOpenKey", openType);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "エラー", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("NewApi")
    private void setClipboardItem(String clipText) {
        // Puts the text on the primary clip under the label text_data with a plain-text MIME type.
        // It is called only on API 11 and later, where this ClipboardManager exists.
        android.content.ClipboardManager cb = (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(clipText);
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData cd = new ClipData(new ClipDescription("text_data", clipDescription), item);
        cb.setPrimaryClip(cd);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // User agent, content disposition and length are ignored; only the URL and reported MIME
        // type reach startDownload.
        startDownload(url, mimetype);
    }

    public void startDownload(String url, String mimeType) {

        // Stops when DownloadFileUtils reports no usable SD card, passing it the error text.
        if (!DownloadFileUtils.isSdCardAvailable(mContext, mContext.getString(R.string.sdcard_available_error))) {
            return;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(type)) {
            mimeType = type;
        }

        if (Build.VERSION.SDK_INT >= 9 && url.startsWith(HTTP)) {
            try {
                YJADownloadManager.download(getContext(), url, mimeType);
                return;
            } catch (Exception e) {
            }
        }

        // The service path needs its own file name; it is sent with isInternal false and the URL
        // and MIME type as extras.
        String fileName = getDownloadFileName(url, mimeType);

        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("isInternal", false);
        intent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_URL", url);
        intent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_FILE_NAME", fileName);
        intent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_DOWNLOAD_MIMETYPE", mimeType);
        mContext.startService(intent);

    }

    /**
     * Takes the name DownloadFileUtils reads from the URL, or file when there is none. A name
     * without a dot gets the MIME subtype as extension, so file with text/plain becomes file.plain
     * and report with application/pdf becomes report.pdf. The result is then passed through
     * getUniqNameByFile.
     */
    private String getDownloadFileName(String url, String mime) {
        DownloadFileUtils util = new DownloadFileUtils(mContext);
        String fileName = DownloadFileUtils.getFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "file";
        }
        if (!TextUtils.isEmpty(fileName) && fileName.indexOf(".") == -1) {
            if (!TextUtils.isEmpty(mime)) {
                String[] mime_array = mime.split("/");
                fileName += ".";
                fileName += mime_array[1];
            }
        }
        return util.getUniqNameByFile(fileName, false);
    }

    /**
     * WebViewの設定を行う
     */
    @SuppressLint("NewApi")
    public void setWebSettings() {
        WebSettings set = mWebView.getSettings();
        // スクロールバーの設定(スクロール中のみ表示する)
        mWebView.setScrollbarFadingEnabled(true);
        // スクロールバーをコンテンツの外側に重ねて表示する
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Trackball moves are not turned into arrow key presses.
        mWebView.setMapTrackballToArrowKeys(false);
        // ズームコントロールの管理設定
        set.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch zoom, and on API 11 and later only the on-screen
        // buttons are hidden. Older versions lack setDisplayZoomControls, so the private
        // mBuiltInZoomControls field is set to false by reflection; if that fails, built-in zoom
        // is switched off entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            set.setDisplayZoomControls(false);
        } else {
            try {
                Class<?> z = set.getClass();
                Field buildInZoomField = z.getDeclaredField("mBuiltInZoomControls");
                buildInZoomField.setAccessible(true);
                buildInZoomField.set(set, false);
            } catch (Exception e) {
                set.setBuiltInZoomControls(false);
            }
        }
        // YCBSettingsの設定を反映する
        YCBSettings settings = YCBSettings.getInstance();
        // Registers these WebSettings with YCBSettings and calls update at once, so the current
        // values apply without waiting for a change.
        settings.addObserver(set).update(settings, null);
        //パスワードは保存しない
        set.setSavePassword(false);
        //スクリプトが新しいウィンドウを自動で開くことを許可しない
        set.setJavaScriptCanOpenWindowsAutomatically(false);
        //複数ウィンドウの使用を許可しない
        set.setSupportMultipleWindows(false);
    }

    /**
     * WebViewをポーズする
     */
    public void onPauseWebView() {
        // Hides any full-screen view first, then pauses timers and the WebView through reflection.
        // A failure in the first call skips the second, and every reflection error is swallowed.
        // pauseTimers is process-wide, so JavaScript timers of all WebViews stop.
        if(mWebView != null) {
            try {
                if (customViewCallback != null) {
                    hideCustomView();
                }
                SlideSearchWebView.class.getMethod("pauseTimers").invoke(mWebView);
                SlideSearchWebView.class.getMethod("onPause").invoke(mWebView);
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (IllegalArgumentException e) {
                // ignore
            } catch (NoSuchMethodException e) {
                // ignore
            }
        }
    }

    /**
     * WebViewをレジューム
     */
    public void onResumeWebView() {
        // Reverse order of onPauseWebView: the WebView resumes before the shared timers do, with
        // the same silent handling of reflection errors.
        if(mWebView != null) {
            try {
                SlideSearchWebView.class.getMethod("onResume").invoke(mWebView);
                SlideSearchWebView.class.getMethod("resumeTimers").invoke(mWebView);
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (IllegalArgumentException e) {
                // ignore
            } catch (NoSuchMethodException e) {
                // ignore
            }
        }
    }
}
