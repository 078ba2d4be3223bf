/*
 * Shows search results in a WebView inside its own dimmed, translucent window over an activity, as
 * a panel that slides up from the bottom and can be dragged or flung down to close. show sets up
 * the WebView, adds the root view to the WindowManager, animates from visibleHeight up to
 * minOffset and starts the load. dismiss acts at most once: it logs the cause, notifies the
 * listener, animates back down and removes the window when that animation ends or is cancelled.
 * currentOffset is the shared state that both touch handlers, the animator and setOffset read and
 * write, while minOffset, screenHeight and visibleHeight are recomputed on configuration changes.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import eventlog.EventLogger;
import eventlog.LogSender;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;

import logevents.LogEvents;

import mathutil.RangeUtils;

import screen.LinkTextHost;

class FloatingBrowser {
    public interface DismissListener {
        void onDismiss();
    }

    private final ErrorViewHolder errorViewHolder;
    private final Activity activity;
    private final DismissListener dismissListener;
    final View rootView;
    @BindView View mInnerFrame;
    @BindView InstantSearchWebView mWebView;
    @BindView View mSkeleton;
    @BindView ImageView mSearchIcon;
    @BindView TextView mTitle;
    private EventLogger<LogEvents> eventLogger;
    private final WindowManager windowManager;
    private final float density;
    /** スクロールとドラッグの判定に使う、ユーザがドラッグと認める最小の移動量. */
    private final int touchSlop;
    /** オフセットに応じてインナーフレームのアルファが変化する距離 [px] */
    private final float alphaFadeDistance;
    /** アルファ計算に使う画面下端からのオフセット [px] */
    private final float alphaFadeOffset;

    private String query = "";
    private String url = "";
    /**
     * LOADING when a page starts, SUCCESS when it finishes without error, FAIL after any load or
     * SSL error; FAIL survives onPageFinished, and the value is sent with the close log.
     */
    private LoadStatus loadStatus = LoadStatus.LOADING;
    // ページの読み込みが完了した時刻（ミリ秒）。読み込み中は0
    long pageLoadTime;
    /** ヘッダ部分のタッチを処理するクラス */
    private final HeaderTouchHandler headerTouchHandler = new HeaderTouchHandler();
    /** WebViewタッチを処理するクラス */
    private final WebViewTouchHandler webViewTouchHandler = new WebViewTouchHandler();
    /** 画面構成が変わったら表示領域を計算し直す */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in show and unregistered in dismiss; it recomputes bounds only and does
            // not move currentOffset, so the panel keeps its position until the next drag or
            // animation.
            updateLayoutMetrics();
        }
    };
    /**
     * Set once by dismiss and never reset; it makes dismiss run only once and makes the header
     * handler ignore later touches.
     */
    private boolean dismissed;
    /**
     * The latest offset animation; animateOffset cancels it if it is still running before starting
     * another.
     */
    private Animator animator;

    WebViewClient webViewClient;
    /** WebViewを表示する最小のオフセット (画面高さの1/4) */
    private int minOffset;
    /**
     * Display height in pixels from the system display metrics, used for the alpha fade and the
     * fling threshold.
     */
    private int screenHeight;
    /** ウィンドウの表示領域の高さ */
    private int visibleHeight;
    /** 画面上部からWebViewを表示するオフセット */
    private int currentOffset;

    /**
     * Creates a fresh EventLogger; the other constructor lets one be passed in.
     */
    FloatingBrowser(Activity activity, DismissListener dismissListener) {
        this(activity, dismissListener, new EventLogger<>(new LogEvents()));
    }

    FloatingBrowser(Activity activity, DismissListener dismissListener, EventLogger<LogEvents> eventLogger) {
        this.activity = activity;
        this.eventLogger = eventLogger;
        if (activity instanceof LinkTextHost) {
            eventLogger.setLinkText(((LinkTextHost) activity).getLinkText());
        }
        this.dismissListener = dismissListener;
        this.windowManager = activity.getWindowManager();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Inflated with the decor view as parent for layout parameters but not attached;
        // addToWindow adds it to the window separately.
        this.rootView = activity.getLayoutInflater()
                .inflate(2131493080, decorView, false);
        // Must come before the uses of mWebView and the other bound fields below.
        ButterKnife.bind(this, this.rootView);

        Resources res = activity.getResources();
        alphaFadeDistance = res.getDimension(2131165730);
        alphaFadeOffset = res.getDimension(2131165731);

        // webViewのキー押下監視設定
        mWebView.setOnKeyListener((view, code, event) -> handleKey(view, code, event));
        // Focus lets the key listener receive the back key.
        mWebView.requestFocus();

        // リトライボタン押下時のコードを設定
        errorViewHolder = new ErrorViewHolder(rootView.findViewById(R.id.instant_search_error), this::onRetryClick);

        density = res.getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        // Sets minOffset and both heights before show relies on them.
        updateLayoutMetrics();
    }

    /** ヘッダのタッチを処理し、タップで検索、ドラッグで移動を行うハンドラ. */
    private class HeaderTouchHandler {
        /** ドラッグ時の指高さを決めるのに使う. */
        private float lastY;
        /** タップとドラッグを判定するのに使う {@link #touchSlop}と比較で使う. */
        private float downY;
        /** ユーザがドラッグしていると判定する場合にtrue */
        private boolean dragging;
        /** ドラッグ時のVelocityTracker (フリック時のドラッグ量決定) */
        private VelocityTracker velocityTracker;

        /**
         * 指が上にあるとき、上に上げる。指が下にあるとき、その境界線を超えたら
         * クローズ。
         */
        private boolean handleTouch(MotionEvent event) {
            // Once dismissed, header touches are left unconsumed so the closing panel ignores
            // them.
            if (dismissed) {
                return false;
            }

            // Obtained lazily on the first event of a gesture and recycled on UP or CANCEL.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            // Offset is applied to the event to make the velocity tracker take into
            // account the overall offset
            float tracked = currentOffset;
            // The shift applies only while the tracker records the event and is undone right
            // after, so the event leaves this method with its original coordinates.
            event.offsetLocation(0, tracked);
            velocityTracker.addMovement(event);
            event.offsetLocation(0, -tracked);

            // Movement since this handler's previous event; it is stale on DOWN, but DOWN does not
            // use it.
            float deltaY = event.getRawY() - lastY;
            lastY = event.getRawY();

            switch (event.getAction()) {
                // A new gesture resets the drag state and shows the search icon as pressed.
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    dragging = false;
                    mSearchIcon.setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        dragBy(deltaY);
                    } else if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Velocity in pixels per 200 ms, which onFling adds directly to
                        // currentOffset as the projected position.
                        velocityTracker.computeCurrentVelocity(200);
                        onFling(velocityTracker.getYVelocity());
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Without a drag, only UP counts as a header tap.
                        logSearchTap();
                        launchActivity(query);
                        dismiss(EndCause.SEARCH);
                    }
                    // Recycled on both UP and CANCEL, so the next DOWN obtains a fresh tracker.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    mSearchIcon.setPressed(false);
                    break;
            }

            // Consumes every event until dismissal, so the header keeps receiving the rest of the
            // gesture.
            return true;
        }
    }

    /** WebViewの上でタッチ操作時、ドラッグでのクローズやスクロールを行うハンドラ. */
    private class WebViewTouchHandler {
        /** ドラッグ時の指高さを決めるのに使う. */
        private float lastY;
        /** タップとドラッグを判定するのに使う {@link #touchSlop}と比較で使う. */
        private float downY;
        /** ユーザがドラッグしていると判定する場合にtrue */
        private boolean dragging;
        /** ドラッグでWebViewを移動させた場合にtrue */
        private boolean moved;
        /** ドラッグ時のVelocityTracker (フリック時のドラッグ量決定) */
        private VelocityTracker velocityTracker;

        /**
         * WebViewのスクロールができなければ 指が上にあるとき、上に上げる。指が下にあるとき、その境界線を超えたら
         * クローズ。
         */
        private boolean handleTouch(MotionEvent event) {
            // Events arriving on any thread other than the main thread pass through untouched.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                return false;
            }

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            // Offset is applied to the event to make the velocity tracker take into
            // account the overall offset
            float tracked = currentOffset;
            event.offsetLocation(0, tracked);
            velocityTracker.addMovement(event);
            event.offsetLocation(0, -tracked);

            float deltaY = event.getRawY() - lastY;
            lastY = event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    dragging = false;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // The page scrolls itself when it can and either the finger moves down or
                        // the panel is already at its top; otherwise the panel moves first. For
                        // example, currentOffset 600, minOffset 480 and deltaY -10 drag the panel
                        // to 590.
                        if (mWebView.canScrollInDirection(deltaY)
                                && (deltaY >= 0 || currentOffset <= minOffset)) {
                            // WebView自身がスクロールできる場合はWebViewに任せる
                            return false;
                        }

                        // Returning true consumes the event so the WebView does not scroll it as
                        // well.
                        dragBy(deltaY);
                        moved = true;
                        return true;
                    } else if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A fling is applied only if the panel actually moved, not merely because the
                    // slop was crossed, so a plain page scroll ends without repositioning.
                    if (moved) {
                        velocityTracker.computeCurrentVelocity(200);
                        onFling(velocityTracker.getYVelocity());
                    }
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }

            // Left unconsumed otherwise, so taps and scrolls still reach the WebView.
            return false;
        }
    }

    private void logClose(EndCause cause) {
        LogSender.send(LogEvents.InstantSearch.closeEvent(
                eventLogger.getEvents().close(cause.getCloseType(),
                        loadStatus.getType(), pageLoadTime)));
    }

    private void logSearchTap() {
        // ヘッダのタップ
        eventLogger.sendClick(
                eventLogger.getEvents().searchTap().build());
    }

    private void logImpression() {
        // インスタント検索画面の表示
        eventLogger.sendView(
                eventLogger.getEvents().impression().build());
    }

    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            /**
             * 読み込みが60%を超えたら、スケルトン表示をアニメーションで消す
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The alpha check keeps later progress callbacks from restarting the fade once it
                // is under way.
                if (mSkeleton.getAlpha() == 1
                        && newProgress > 60) {
                    mSkeleton.animate()
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mSkeleton.setVisibility(View.GONE);
                                }
                            })
                            .start();
                }
            }
        };
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String candidateUrl) {
                // Every navigation from inside the panel opens in the app's browser activity and
                // closes the panel; returning true stops the WebView from loading the URL itself.
                launchActivity(candidateUrl);
                dismiss(EndCause.SEARCH);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoadTime = 0;
                loadStatus = LoadStatus.LOADING;
                mSkeleton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mSkeleton.setVisibility(View.GONE);
                // After an earlier error the status stays FAIL, so the error panel remains shown.
                if (loadStatus != LoadStatus.FAIL) {
                    errorViewHolder.hide();
                    loadStatus = LoadStatus.SUCCESS;
                }
                // Stamped on every finish, including failed loads.
                pageLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onLoadError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error is refused by cancelling, then handled like any other load error.
                handler.cancel();
                onLoadError();
            }

            /** ロード失敗した時の処理 */
            private void onLoadError() {
                loadStatus = LoadStatus.FAIL;
                // エラーレイアウトを表示、hide()は読み込み完了時
                errorViewHolder.showError();
                // スケルトン非表示
                mSkeleton.setVisibility(View.GONE);

                // 読み込みエラーログ
                LogSender.send(LogEvents.InstantSearch.loadError());
            }
        };
    }

    private static Intent createBrowserIntent(Context context, String url) {
        Intent intent = BrowserIntents.createIntent(context, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static LayoutParams createLayoutParams() {
        // A full-screen application window that dims what lies behind it by 30% and may extend
        // past the screen decorations; the translucent format lets the area above the panel show
        // through.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        lp.dimAmount = 0.3f;
        lp.gravity = Gravity.TOP | Gravity.START;
        return lp;
    }

    /** WebViewの中身を画面に表示する高さオフセットを更新 */
    private void setOffset(int offset) {
        // Clamped so the panel never rises above minOffset; the translation is measured from
        // minOffset because rootView's top padding already equals minOffset.
        currentOffset = Math.max(offset, minOffset);
        mInnerFrame.setTranslationY(currentOffset - minOffset);
        // 下に移動するほど透明にする
        float alpha = (screenHeight - offset - alphaFadeOffset) / alphaFadeDistance;
        mInnerFrame.setAlpha(RangeUtils.clamp(alpha, 0f, 1f));
    }

    private void dragBy(float deltaY) {
        // The cast to int drops any sub-pixel part of each step.
        setOffset((int) (currentOffset + deltaY));
    }

    /** フリック時に閉じるか元の位置に戻すかを決める */
    void onFling(float speed) {
        // Projects where the panel would land and closes it if that point is more than a third of
        // the way from minOffset to the bottom. For example, screenHeight 2000 and minOffset 500
        // give a threshold of 1000: currentOffset 800 with speed 300 gives 1100 and closes, while
        // speed 100 gives 900 and snaps back.
        int candidate = (int) (currentOffset + speed);
        if (candidate > minOffset + (screenHeight - minOffset) / 3) {
            dismiss(EndCause.FLICK);
        } else {
            settleAt(minOffset);
        }
    }

    private void settleAt(int offset) {
        animateOffset(offset, null);
    }

    private void animateOffset(int target, Animator.AnimatorListener listener) {
        // Cancelling first keeps a single animator writing currentOffset.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // For example, a 900 px move at density 3 is 300, sqrt(300) is about 17.3, and times 12
        // gives about 207 ms; anything above 625 hits the 300 ms cap.
        long duration = (long) (12 * Math.sqrt(
                // Divide by density to normalize across devices.
                Math.abs(currentOffset - target) / density));
        // 移動距離の平方根に比例し、最大300ミリ秒
        duration = Math.min(duration, 300);
        ValueAnimator animator = ValueAnimator.ofInt(currentOffset, target).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::onAnimationUpdate);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        // Stored after start so the next call can check whether it is still running.
        this.animator = animator;
    }

    private void onAnimationUpdate(ValueAnimator animator) {
        setOffset((int) animator.getAnimatedValue());
    }

    /** フローティングブラウザを表示して検索結果を読み込む */
    public void show(String title, String query) {
        mTitle.setText(activity.getString(2131821146, title));
        this.query = query;
        setupWebView();
        // Added to the window before the offset is set, so the slide-in starts with the panel
        // already placed.
        addToWindow();
        // Starting at visibleHeight puts the panel at the bottom of the window's visible area, and
        // settleAt slides it up to minOffset.
        setOffset(visibleHeight);
        settleAt(minOffset);
        logImpression();
        activity.registerReceiver(closeReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        // 通信エラーになった場合リトライするために用いる
        url = appendInstantParam(query);
        mWebView.loadUrl(url);
    }

    private void setupWebView() {
        WebViewInitializer.initialize(activity, mWebView);

        webViewClient = createWebViewClient();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(createChromeClient());
    }

    /** インスタント検索用のクエリパラメータを付与する */
    private String appendInstantParam(String url) {
        // For example, a URL ending ?p=abc becomes ?p=abc&insts=1, and a URL with no query gets
        // ?insts=1.
        return Uri.parse(url).buildUpon().appendQueryParameter("insts", "1").toString();
    }

    private void launchActivity(String url) {
        activity.startActivity(createBrowserIntent(activity, url));
    }

    private boolean handleKey(View view, int code, KeyEvent event) {
        // Back closes the panel on key release; every key is reported as handled, so none reach
        // the WebView's own key handling.
        if (code == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss(EndCause.OTHER);
        }
        return true;
    }

    private void dismiss(EndCause cause) {
        // Blocks a second close from overlapping sources, such as a header tap's SEARCH followed
        // by a root touch's TOUCH_OUTSIDE.
        if (dismissed) {
            return;
        }

        dismissed = true;

        logClose(cause);

        // The listener is told immediately, before the closing animation, while the window is
        // removed only when that animation ends or is cancelled.
        dismissListener.onDismiss();

        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            private void finish() {
                removeFromWindow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        };

        // Slides down to visibleHeight, the same position show starts from.
        animateOffset(visibleHeight, listener);
        // Paired with the registration in show; the dismissed guard means this runs only once.
        activity.unregisterReceiver(closeReceiver);
    }

    private void addToWindow() {
        windowManager.addView(rootView, createLayoutParams());
    }

    private void removeFromWindow() {
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            // WebViewを破棄してから親から外す
            mWebView.destroy();
            ((ViewGroup) parent).removeView(mWebView);
        }
        // Skips removal when the root view has no parent, so removeView is only called for a view
        // that is attached.
        if (rootView.getParent() == null) return;
        windowManager.removeView(rootView);
    }

    /**
     * 画面サイズから表示位置の境界を計算する。画面構成の変更時にも呼ばれる。
     */
    private void updateLayoutMetrics() {
        // The display height comes from the system resources, while visibleHeight comes from the
        // activity's window bounds, so the two values can differ.
        Resources res = Resources.getSystem();
        final androidx.window.layout.WindowMetrics windowMetrics =
                androidx.window.layout.WindowMetricsCalculator.getOrCreate().a(activity);
        DisplayMetrics metrics = res.getDisplayMetrics();

        // 画面高さの1/4を最小オフセットとする
        this.minOffset = metrics.heightPixels / 4;
        this.screenHeight = metrics.heightPixels;
        visibleHeight = windowMetrics.getBounds().height();
        // This top padding is the base that setOffset's translation is measured from.
        rootView.setPadding(0, minOffset, 0, 0);
    }

    @OnTouch
    boolean onTouchWebView(View v, MotionEvent event) {
        return webViewTouchHandler.handleTouch(event);
    }

    @OnClick
    void onClickClose() {
        dismiss(EndCause.BUTTON);
    }

    @OnTouch
    boolean onTouchRoot(View v, MotionEvent event) {
        // Any release on the touch wrapper closes the panel; returning false leaves the event
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss(EndCause.TOUCH_OUTSIDE);
        }
        return false;
    }

    @OnTouch
    boolean onTouchHeader(View v, MotionEvent event) {
        return headerTouchHandler.handleTouch(event);
    }

    void dismissOther() {
        // Lets callers outside the class close the panel with the OTHER cause.
        dismiss(EndCause.OTHER);
    }

    private void onRetryClick(View v) {
        LogSender.send(LogEvents.InstantSearch.retryTap());
        // Reloads the stored url; onPageStarted then resets the status to LOADING and shows the
        // skeleton.
        mWebView.loadUrl(url);
    }
}
