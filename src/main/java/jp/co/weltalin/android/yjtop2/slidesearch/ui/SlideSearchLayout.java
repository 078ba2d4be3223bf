/*
 * Runs a WindowManager overlay: a tab on one screen edge that expands into a full-screen panel
 * showing a search or browser view. onTouch turns a long press into a tab drag, and a drag past
 * the border line into a widened window whose contents follow the finger; release snaps open or
 * closed or animates per getSlideKind. onLayout shows the contents for a screen-wide window and
 * the tab when it is tab-wide. Closing removes the window with mIsRestart set, so
 * onDetachedFromWindow posts start() to re-add the tab and onAttachedToWindow skips initialize.
 * Two animation flags block touches until each transition ends.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.ads.AdViewForInstance;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

/**
 * スライドサーチのレイアウトとイベント処理を行う
 */
public class SlideSearchLayout extends RelativeLayout implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * Holds the values that outlive one overlay: saved tab x and y, the first-setup flag, whether
     * the tab was ever moved and whether the move guide was shown.
     */
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private static final String URL_YAHOO = "http://m.weltalin.co.jp/";
    /**
     * Layout types for setOpenLayout: the not-full type spans from the last touch x to the tab's
     * edge, while the full type covers the screen and also enlarges and focuses the window.
     */
    public static final int NOT_FULL_OPEN_LAYOUT = 1;
    public static final int FULL_OPEN_LAYOUT = 0;
    /**
     * Tab size in dp, turned into pixels by getPxFromDip; onLayout recognises the collapsed window
     * by its right edge matching the pixel width, and the width also sets the border line.
     */
    public static final int TAB_VIEW_HEIGHT = 65;
    public static final int TAB_VIEW_WIDTH = 17;
    /**
     * Delays in milliseconds: the tab slide-in time, the wait before keyboard and focus handling,
     * the wait before revealing the contents, and the wait before revealing the tab.
     */
    private static final int TAB_DISPLAY_TIME = 50;
    private static final int IME_HANDLING_TIME = 200;
    private static final int CONTENTS_LAYOUT_DELAY = 250;
    private static final int TAB_VIEW_DELAY = 400;
    /**
     * Saved-location marker meaning no tab position is stored yet; start replaces it with the
     * right edge and the vertical middle.
     */
    public static final int DEFAULT_TAB_LOCATION = -1;

    /**
     * Animation lengths in milliseconds chosen from the slide speed; the quick one is also used
     * when the back key closes the panel.
     */
    public static final int SLOW_ANIMATION_TIME = 250;
    public static final int MEDIUM_ANIMATION_TIME = 200;
    public static final int QUICK_ANIMATION_TIME = 150;
    /**
     * Pixel change between two move events: more than 20 in either direction counts as quick, more
     * than 10 as medium, anything else as slow.
     */
    private static final int QUICK_TOUCH_DIFF = 20 ;
    private static final int MEDIUM_TOUCH_DIFF = 10 ;

    /**
     * Tab side codes; they use different values from the LEFT and RIGHT codes below, so the two
     * sets are compared only within their own kind.
     */
    public static final int LEFT_POSITION = 1;
    public static final int RIGHT_POSITION = 0;

    /**
     * Slide speed codes set by setSlideSpeed and read by getSlideKind, getAnimationTime and
     * getAnimationType.
     */
    private static final int SLOW = 0;
    private static final int MEDIUM = 1;
    private static final int QUICK = 2;

    /**
     * Codes for slide direction and for which part of the screen a touch went down or up in.
     */
    private static final int LEFT = 2;
    private static final int RIGHT = 1;

    /**
     * Results of getSlideKind, telling startAnimationRunnable whether to run the open or the close
     * animation.
     */
    private static final int OPEN = 0;
    private static final int CLOSE = 1;

    /**
     * Middle third of the screen for the release point; only setActionUpPoint assigns it.
     */
    private static final int CENTER = 0;

    private static final int VIBRATED_TIME = 50;

    /**
     * Marker for a status bar height not yet measured; onLayout replaces it once.
     */
    private static final int DEFAULT_STATUS_BAR_HEIGHT = -1;

    public static final int ACCELERATE_ANIMATION_TYPE = 0;
    public static final int LINEAR_ANIMATION_TYPE = 1;

    /**
     * Frames of the coach animation, shown in order by setCoachImage; the list is played through
     * twice and then its window is removed.
     */
    private static final int COACH_IMAGES[] = {
        R.drawable.car00000,
        R.drawable.car00001,
        R.drawable.car00002,
        R.drawable.car00003,
        R.drawable.car00004,
        R.drawable.car00005,
        R.drawable.car00006,
        R.drawable.car00007,
        R.drawable.car00008,
        R.drawable.car00009,
        R.drawable.car00010,
        R.drawable.car00011,
        R.drawable.car00012,
        R.drawable.car00013,
        R.drawable.car00014,
        R.drawable.car00015,
        R.drawable.car00016,
        R.drawable.car00017,
        R.drawable.car00018,
        R.drawable.car00019,
        R.drawable.car00020,
        R.drawable.car00021,
        R.drawable.car00022,
        R.drawable.car00023
    };
    /**
     * Coach frame interval in milliseconds and the coach window size in dp.
     */
    private static final int COACH_SWITCH_TIME = 50;
    private static final int COACH_VIEW_WIDTH = 72;
    private static final int COACH_VIEW_HEIGHT = 73;
    /**
     * Exists only from the end of the first tab slide-in until the second pass through the coach
     * frames or stop; a touch going down hides it.
     */
    ImageView mCoachImageView = null;

    Context mContext;
    SearchLayout mSearchLayout;
    BrowserLayout mBrowserLayout;

    /**
     * Set while a close or open transition runs; isAnimating reads both, and onTouch swallows
     * every event while either is true.
     */
    boolean mIsDisplayCloseAnimation;
    boolean mIsDisplayOpenAnimation;
    private RelativeLayout mDisplayLayout;
    RelativeLayout mContentsLayout;
    ImageView mTabView;
    private ImageView mBorderImageView;

    private int mTabViewPxWidth, mTabViewPxHeight;
    /**
     * True when the search view is shown in the panel and false when the browser view is.
     */
    public boolean mIsShowSearchContents;
    /**
     * True from the first border crossing or open until a close starts or the tab is shown again.
     */
    boolean mIsShowContentsDisplay;

    int mScreenPxWidth;

    /**
     * Set just before the window is removed on close, so the detach re-adds the tab and the
     * following attach keeps the current views and state instead of initialising again.
     */
    boolean mIsRestart = false;

    private int mSlideDirection;
    private int mSlideSpeed;
    int mActionDownPoint;
    private int mActionUpPoint;
    /**
     * Only the second variable gets the initial value, so the first moveTabView always sees a side
     * change and reapplies the layout rules.
     */
    private int mTabDisplayPosition, mBeforeTabDisplayPosition = DEFAULT_TAB_LOCATION;
    /**
     * Raw x of the latest touch; setOpenLayout also uses it as the inner edge of the partly open
     * layout.
     */
    private int mTouchBeforeX;
    /**
     * Becomes true once a drag crosses the border line and stays true until the next touch down,
     * so later moves keep sliding the contents.
     */
    private boolean mIsBorderLineOver;
    private boolean mIsTabMoveMode;
    /**
     * Border line width in pixels, equal to the tab width; a drag must travel this far from the
     * tab's edge to start opening.
     */
    private int mBorderLinePxWidth;

    int mScreenPxHeight;

    /**
     * Single shared instance returned by getInstance; stop clears it so the next call inflates a
     * new one.
     */
    private static SlideSearchLayout sInstance = null;

    /**
     * Tab position in screen pixels; after a drag ends x is snapped to 0 or the screen width, and
     * getWindowLayoutParams converts both to centre offsets.
     */
    private int mTabX;
    int mTabY;
    private LinearLayout mBrowserFooterLayout;
    private RelativeLayout mBrowserHeaderLayout;
    /**
     * Created on first use by the window and size helpers and cleared by stop.
     */
    private WindowManager mWindowManager = null;
    private DisplayMetrics mDisplayMetrics = null;
    private Vibrator mVibrator;
    /**
     * ロングタッチ中かどうかのフラグ
     */
    private boolean mIsLongTouch;
    /**
     * チュートリアルの終了フラグ
     */
    private boolean mIsOptInFinished;

    /**
     * Index of the next coach frame and the number of full passes through the frames so far.
     */
    int mAnimationImageCount;
    int mAnimationRoopCount;
    /**
     * Created in initialize; every delayed step, including window removal and re-adding, is posted
     * on this handler.
     */
    Handler mHandlerView;
    int mStatusBarHeight;
    /**
     * Open layout type chosen by startSlideOpen or updateView and used when displayContentsLayout
     * runs.
     */
    private int mOpenLayoutType;
    /**
     * Tracks attachment so startSlideOpen does nothing while the window is removed.
     */
    private boolean mIsAttachedToWindow = false;

    /**
     * Adds the tab window again after a close has removed it.
     */
    private final Runnable tabViewRestartRunnable = new Runnable() {

        @Override
        public void run() {
            start();
        }
    };

    /**
     * Reveals the contents after the delay that displayContentsLayout waits, giving the layout
     * time to settle.
     */
    private final Runnable contentsLayoutVisibleRunnable = new Runnable() {

        @Override
        public void run() {
            mContentsLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Each constructor only keeps the context; child views are looked up in initialize once the
     * view is attached.
     */
    public SlideSearchLayout(Context context) {
        super(context);
        mContext = context;
    }

    public SlideSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SlideSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * SlideSearchLayoutのインスタンスを生成もしくは返却する
     * <p/>
     *
     * @param context
     * @return インスタンス
     */
    public static SlideSearchLayout getInstance(Context context) {
        // Inflates the layout without a parent and keeps the view found by id; the window calls
        // use getRootView(), so the whole inflated tree is what gets added to the window.
        if (sInstance == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.slide_search_layout, null);
            sInstance = (SlideSearchLayout) view.findViewById(R.id.slideSearch_layout);
        }
        return sInstance;
    }

    @Override
    protected void onAttachedToWindow() {
        // On a normal attach all views and flags are set up; after a close removed the window,
        // only the flag is reset so panel state survives. Listeners are set either way.
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
        if (mIsRestart) {
            mIsRestart = false;
        } else {
            initialize();
        }
        setEventListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On a close, the tab is re-added once this detach finishes; while the browser view is
        // shown its web view is also resized for the current screen.
        mIsAttachedToWindow = false;
        if (mIsRestart) {
            mHandlerView.post(tabViewRestartRunnable);
            if (!mIsShowSearchContents) {
                resizeWebView();
            }
        }
    }

    /**
     * Here r is the window's width, which tells the state: for example, on a 1080px screen at
     * density 3, a window 51px wide gives r 51, the tab width, so the tab is shown.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (r == mScreenPxWidth) {
            displayContentsLayout();
        } else if (r == mTabViewPxWidth) {
            displayTabView();

            // 初回のみタブの出現を動かす＆チュートリアル終了
            if (!sPref.isSlideSearchFirstSettingsFinished()) {
                // Sends the first-run action once, records it, and returns before the status bar
                // height is measured, so that measurement waits for a later layout pass.
                sendOptInFinishedBroadcast("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_FIRST_OPTIN_FINISHED");
                sPref.setSlideSearchFirstSettingsFinished(true);
                mHandlerView.post(startFirstSettingsAnimationRunnable);
                return;
            }
            // Sent on every other collapse to tab width, but sendOptInFinishedBroadcast delivers
            // only the first one after initialize.
            sendOptInFinishedBroadcast("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED");
        }

        // Measured once as screen height minus the visible frame height: a 1920px screen with a
        // frame from 75 to 1920 gives 1920 - 1845 = 75.
        if (mStatusBarHeight == DEFAULT_STATUS_BAR_HEIGHT) {
            Rect r2 = new Rect();
            getWindowVisibleDisplayFrame(r2);
            mStatusBarHeight = mScreenPxHeight - (r2.bottom - r2.top);
        }
    }

    /**
     * Must run before the window is added, since initialize reads mTabX when the attach happens. A
     * stored position is reused; otherwise the right edge and vertical middle are used and saved.
     */
    public void start() {

        mTabViewPxWidth = getPxFromDip(TAB_VIEW_WIDTH);
        mTabViewPxHeight = getPxFromDip(TAB_VIEW_HEIGHT);

        mScreenPxHeight = getDisplayPxHeight();
        mScreenPxWidth = getDisplayPxWidth();

        int tempX = sPref.getSlideSearchTabLocationX();

        if (tempX == DEFAULT_TAB_LOCATION) {
            mTabX = mScreenPxWidth;
            sPref.setSlideSearchTabLocationX(mTabX);
        } else {
            mTabX = tempX;
        }

        int tempY = sPref.getSlideSearchTabLocationY();

        if (tempY == DEFAULT_TAB_LOCATION) {
            mTabY = mScreenPxHeight / 2;
            sPref.setSlideSearchTabLocationY(mTabY);
        } else {
            mTabY = tempY;
        }

        WindowManager.LayoutParams layoutParams = getWindowLayoutParams(false,
                mTabViewPxWidth, mTabViewPxHeight, mTabX, mTabY);

        addWindow(getRootView(), layoutParams);
    }

    /**
     * Removes both the tab window and the coach window; removeWindow swallows any exception, so a
     * view that was never added causes no failure here.
     */
    public void stop() {
        removeWindow(getRootView());
        removeWindow(mCoachImageView);
        if (mCoachImageView != null) {
            mCoachImageView.setVisibility(GONE);
        }
        sInstance = null;
        mWindowManager = null;
        mDisplayMetrics = null;
    }

    /**
     * Re-reads the screen size, snaps the tab to the edge of its current side and saves it, then
     * sizes the window to the full screen minus the status bar when open, or to the tab otherwise.
     */
    public void updateView() {
        mScreenPxWidth = getDisplayPxWidth();
        mScreenPxHeight = getDisplayPxHeight();

        WindowManager.LayoutParams layoutParams;

        if (mTabDisplayPosition == RIGHT_POSITION) {
            mTabX = mScreenPxWidth;
        } else {
            mTabX = 0;
        }
        sPref.setSlideSearchTabLocationX(mTabX);

        if (mIsShowContentsDisplay) {
            mOpenLayoutType = FULL_OPEN_LAYOUT;
            layoutParams = getWindowLayoutParams(true, mScreenPxWidth,
                    mScreenPxHeight - mStatusBarHeight, 0, 0);
        } else {
            layoutParams = getWindowLayoutParams(false, mTabViewPxWidth,
                    mTabViewPxHeight, mTabX, mTabY);
        }
        resizeWebView();
        updateWindow(getRootView(), layoutParams);
    }

    /**
     * Unlike changeContentsView(true), this leaves mIsShowSearchContents and the search adapter
     * unchanged.
     */
    public void showSearchContents() {
        mSearchLayout.setVisibility(View.VISIBLE);
        mBrowserLayout.setVisibility(View.INVISIBLE);
        mSearchLayout.showSoftInput();
    }

    /**
     * The product is cut down to an int: 17dp at density 2.625 is 44.625, giving 44px.
     */
    final int getPxFromDip(float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Metrics are refreshed on every call, so the value follows display changes; the window
     * manager and metrics object are created on first use.
     */
    final int getDisplayPxWidth() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
        }
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    final int getDisplayPxHeight() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
        }
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.heightPixels;
    }

    public boolean isShowContentsDisplay() {
        return  mIsShowContentsDisplay;
    }

    /**
     * Counts a page view only when the panel is open and showing the search view.
     */
    public void sendSearchContentsPv() {
        if (mIsShowContentsDisplay && mIsShowSearchContents) {
            YJAAdSdkUtil.sendPvCount("2080285855");
        }
    }

    /**
     * WindowManageのLayoutParamsを取得する
     * <p/>
     *
     * @return LayoutParams
     */
    final WindowManager.LayoutParams getWindowLayoutParams(boolean isOpenLayout, int width, int height, int x, int y) {
        // TYPE_PHONE puts the view in an overlay window. Open layouts omit FLAG_NOT_FOCUSABLE so
        // the window can take keys and the keyboard; the tab layout stays unfocusable. x and y are
        // offsets from the screen centre: a tab at x 1080 on a 1080px screen gets param.x 540.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = width;
        param.height = height;
        param.type = WindowManager.LayoutParams.TYPE_PHONE;
        if (isOpenLayout) {
            param.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            param.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        param.format = PixelFormat.TRANSPARENT;
        param.x = x - (getDisplayPxWidth() / 2);
        param.y = y - (getDisplayPxHeight() / 2);

        return param;
    }

    /**
     * Reuses the window's current params with the same centre-offset conversion; unlike
     * updateWindow this call is not in a try block, so the view must be attached.
     */
    private void moveWindow(View view, int x, int y) {

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        WindowManager.LayoutParams param = (WindowManager.LayoutParams) view.getLayoutParams();
        param.x = x - (getDisplayPxWidth() / 2);
        param.y = y - (getDisplayPxHeight() / 2);

        mWindowManager.updateViewLayout(view, param);
    }

    /**
     * WindowManagerに対象Viewを追加する
     * <p/>
     *
     * @param view
     * @param param
     */
    final void addWindow(View view, WindowManager.LayoutParams param) {
        // Adding a view that is already attached throws from WindowManager; the close path avoids
        // this by removing the window before start runs.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        mWindowManager.addView(view, param);
    }

    /**
     * WindowManagerに対象Viewを更新する
     * <p/>
     *
     * @param view
     * @param param
     */
    final void updateWindow(View view, WindowManager.LayoutParams param) {
        // Any exception, such as for a view not currently in a window, is swallowed so callers
        // need no attachment check.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        try {
            mWindowManager.updateViewLayout(view, param);
        } catch (Exception e) {
        }
    }

    /**
     * WindowManagerのViewを削除する
     * <p/>
     *
     * @param view
     */
    final void removeWindow(View view) {
        // Any exception is swallowed, which lets stop and setCoachImage remove views whether or
        // not they are attached.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        try {
            mWindowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while the contents are hidden, so repeated layout passes at full width do not lay
     * out or post again.
     */
    private void displayContentsLayout() {
        if (mContentsLayout.getVisibility() != View.VISIBLE) {
            setOpenLayout(mOpenLayoutType);
            mHandlerView.postDelayed(contentsLayoutVisibleRunnable, CONTENTS_LAYOUT_DELAY);
        }
    }

    /**
     * Waits before showing the tab; tabViewVisibleRunnable then also clears the close flag.
     */
    private void displayTabView() {
        if (mTabView.getVisibility() != View.VISIBLE) {
            mHandlerView.postDelayed(tabViewVisibleRunnable, TAB_VIEW_DELAY);
        }
    }

    /**
     * Final step of a close: hides the contents, shows the tab and clears the open state and the
     * close animation flag, which lets touches through again.
     */
    private final Runnable tabViewVisibleRunnable = new Runnable() {

        @Override
        public void run() {
            mContentsLayout.setVisibility(View.INVISIBLE);
            mTabView.setVisibility(View.VISIBLE);
            mIsShowContentsDisplay = false;
            mIsDisplayCloseAnimation = false;
        }
    };

    /**
     * Sends only the first action after initialize, since the flag is reset only there.
     */
    private void sendOptInFinishedBroadcast(String action) {
        if (!mIsOptInFinished) {
            mContext.sendBroadcast(new Intent(action));
            mIsOptInFinished = true;
        }
    }

    private final Runnable startFirstSettingsAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            startFirstSettingsAnimation();
        }
    };

    /**
     * Slides the tab in from its own width to 0 over 50ms, then adds a coach window of 72 by 73 dp
     * and starts stepping frames. Its x of mScreenPxWidth - width / 2 is 540 on a 1080px screen,
     * putting it at the right edge, and y 0 is the vertical centre.
     */
    final void startFirstSettingsAnimation() {

        // タブの出現アニメーション
        final int imageWidth = mTabView.getWidth();
        // Both y values are 0, so the tab only moves horizontally.
        TranslateAnimation animation = new TranslateAnimation(imageWidth, 0, 0, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mTabView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTabView.setAnimation(null);
                int coachImageViewWidth = getPxFromDip(COACH_VIEW_WIDTH);
                int coachImageViewHeight = getPxFromDip(COACH_VIEW_HEIGHT);
                mCoachImageView = new ImageView(mContext);

                WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                param.width = coachImageViewWidth;
                param.height = coachImageViewHeight;
                param.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                param.format = PixelFormat.TRANSPARENT;
                int windowImageX = mScreenPxWidth - (getDisplayPxWidth() / 2);
                param.x = windowImageX;
                param.y = 0;
                addWindow(mCoachImageView, param);
                mAnimationImageCount = 0;
                mAnimationRoopCount = 0;
                mHandlerView.postDelayed(showCoachRunnable, COACH_SWITCH_TIME);
            }
        });
        animation.setDuration(TAB_DISPLAY_TIME);
        animation.setInterpolator(new LinearInterpolator());
        mTabView.startAnimation(animation);
    }

    final void setCoachImage() {
        //2回アニメーションを繰り返させる
        mHandlerView.removeCallbacks(showCoachRunnable);
        // Pending steps are removed first so only one chain runs. After the last of the 24 frames
        // the index wraps; on the second wrap the window goes and the chain stops, 48 frames at
        // 50ms each.
        mCoachImageView.setImageResource(SlideSearchLayout.COACH_IMAGES[mAnimationImageCount]);
        mAnimationImageCount++;
        if (mAnimationImageCount == SlideSearchLayout.COACH_IMAGES.length) {
            mAnimationImageCount = 0;
            mAnimationRoopCount++;
            if (mAnimationRoopCount == 2) {
                removeWindow(mCoachImageView);
                mCoachImageView = null;
                return;
            }
        }
        mHandlerView.postDelayed(showCoachRunnable, COACH_SWITCH_TIME);
    }

    final Runnable showCoachRunnable = new Runnable() {
        @Override
        public void run() {
            setCoachImage();
        }
    };

    /**
     * Reached on first attach after start() has set mTabX, which picks the tab side and layout
     * rules. Flags return to defaults, the status bar height is marked unmeasured, and the search
     * view is shown.
     */
    private void initialize() {
        mHandlerView = new Handler();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mScreenPxWidth = getDisplayPxWidth();
        mScreenPxHeight = getDisplayPxHeight();
        mTabViewPxWidth = getPxFromDip(TAB_VIEW_WIDTH);
        mTabViewPxHeight = getPxFromDip(TAB_VIEW_HEIGHT);
        mBorderLinePxWidth = getPxFromDip(TAB_VIEW_WIDTH);
        mTabView = (ImageView) findViewById(R.id.slideSearch_tab);
        mBorderImageView = (ImageView) findViewById(R.id.slideSearch_border);
        mContentsLayout = (RelativeLayout) findViewById(R.id.slideSearch_contentsLayout);
        mDisplayLayout = (RelativeLayout) findViewById(R.id.slideSearch_displayLayout);
        mSearchLayout = (SearchLayout) findViewById(R.id.slideSearch_searchLayout);
        mBrowserLayout = (BrowserLayout) findViewById(R.id.slideSearch_browserLayout);
        mBrowserHeaderLayout = (RelativeLayout) findViewById(R.id.browser_header_layout);
        mBrowserFooterLayout = (LinearLayout) findViewById(R.id.browser_footer_layout);
        mTabDisplayPosition = getTabDisplayPosition(mTabX);
        setSlideSearchLayoutParams(mTabX);
        mTouchBeforeX = 0;
        mIsBorderLineOver = false;
        mIsShowContentsDisplay = false;
        mIsDisplayOpenAnimation = false;
        mIsDisplayCloseAnimation = false;
        mIsShowSearchContents = true;
        mIsLongTouch = false;
        mIsOptInFinished = false;
        mStatusBarHeight = DEFAULT_STATUS_BAR_HEIGHT;
        mOpenLayoutType = FULL_OPEN_LAYOUT;
        changeContentsView(true);
    }

    /**
     * Both listeners are this object; the long click only sets a flag that onTouch reads on later
     * moves.
     */
    private void setEventListener() {
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Raw screen coordinates are used because the window itself moves and resizes during the
     * gesture. The result is true only when a release finishes an open or close.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;

        if (isAnimating()) {
            return true;
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Every gesture starts slow, rightward and with both zones on the right before the
                // real down zone is set; the coach overlay is hidden on any touch.
                mIsBorderLineOver = false;
                mIsTabMoveMode = false;
                mIsLongTouch = false;
                mSlideSpeed = SLOW;
                mSlideDirection = RIGHT;
                mActionDownPoint = RIGHT;
                mActionUpPoint = RIGHT;
                mTouchBeforeX = x;
                setActionDownPoint(x);
                if (mCoachImageView != null) {
                    mCoachImageView.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging the tab, moves only reposition the window and skip all slide
                // logic.
                if (mIsTabMoveMode) {
                    moveTabView(x, y);
                    break;
                }

                // Direction and speed come from the last move delta alone, so the final motion
                // before release decides them.
                setSlideDirection(x, mTouchBeforeX);
                setSlideSpeed(x, mTouchBeforeX);
                mTouchBeforeX = x;

                // Crossing example: right tab on a 1080px screen with a 44px border crosses at x
                // 1036 or less; a left tab crosses at 44 or more.
                if (mIsBorderLineOver
                  || (mTabDisplayPosition == RIGHT_POSITION && x <= (mScreenPxWidth - mBorderLinePxWidth))
                  || (mTabDisplayPosition == LEFT_POSITION && x >= mBorderLinePxWidth)) {

                    mIsBorderLineOver = true;

                    // startSlideOpen acts only on the first crossing; each move then repositions
                    // the contents under the finger.
                    startSlideOpen(false);
                    setSlideDisplayLayout(x);
                } else {
                    // Without a crossing, a long press turns the drag into moving the tab;
                    // recording the move also stops the guide from opening on close.
                    if (mIsLongTouch) {
                        //タブの移動を始める
                        sPref.setSlideSearchTabMoved(true);
                        mIsTabMoveMode = true;
                        moveTabView(x, y);

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTabMoveMode) {
                    //タブの移動終わり
                    moveTabView(
                            mTabDisplayPosition == RIGHT_POSITION ? mScreenPxWidth : 0,
                            y);
                    // The tab is snapped to the side chosen during the drag and the final position
                    // saved for later starts.
                    sPref.setSlideSearchTabLocationX(mTabX);
                    sPref.setSlideSearchTabLocationY(mTabY);
                    break;
                }

                // A release past either screen edge goes straight to the final open or closed
                // layout; any other release after a crossing runs an animation chosen from
                // direction, speed and zones.
                if (mIsBorderLineOver) {
                    if (x <= 0) {
                        overDisplayLeft();
                        result = true;
                    } else {
                        if ((x + mTabViewPxWidth) <= mScreenPxWidth) {
                            setActionUpPoint(x);
                            startAnimation();
                            result = true;
                        } else {
                            overDisplayRight();
                            result = true;
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Returning false leaves the event to onTouch. No buzz or scaling once the drag has crossed
     * the border; the scale pivots at the tab's right edge and vertical middle.
     */
    @Override
    public boolean onLongClick(View view) {

        mIsLongTouch = true;

        //ウィンドウの限界点まで来ていた場合は振動しないようにする
        if (!mIsBorderLineOver) {
            mVibrator.vibrate(VIBRATED_TIME);
            ScaleAnimation scale
                    = new ScaleAnimation(1.0f,1.1f,1.0f,1.1f,mTabView.getWidth(),mTabView.getHeight()/2);
            scale.setDuration(100);
            mTabView.startAnimation(scale);
        }

        return false;
    }

    /**
     * With the finger past the right edge, a right tab closes and a left tab fully opens; the page
     * view and report are sent only when the touch began in the left half.
     */
    private void overDisplayRight() {
        if (mTabDisplayPosition == RIGHT_POSITION) {
            setCloseLayout();
        } else {
            setOpenLayout(FULL_OPEN_LAYOUT);
            if (mActionDownPoint == LEFT) {
                sendSearchContentsPv();
                YJASrdService.sendRdsigSlideSerchSlideOpen ();
            }
        }
    }

    /**
     * Mirror of overDisplayRight: past the left edge a right tab fully opens and a left tab
     * closes.
     */
    private void overDisplayLeft() {
        if (mTabDisplayPosition == RIGHT_POSITION) {
            setOpenLayout(FULL_OPEN_LAYOUT);
            if (mActionDownPoint == RIGHT) {
                sendSearchContentsPv();
                YJASrdService.sendRdsigSlideSerchSlideOpen ();
            }
        } else {
            setCloseLayout();
        }
    }

    /**
     * The browser branch prepares the web view, hides the keyboard and moves focus into the page;
     * the search branch shows the keyboard and fills suggestions from the last query.
     */
    public void changeContentsView(boolean showSearchContents) {
        mIsShowSearchContents = showSearchContents;

        if (mIsShowSearchContents) {
            mSearchLayout.setVisibility(View.VISIBLE);
            mBrowserLayout.setVisibility(View.INVISIBLE);
            mSearchLayout.showSoftInput();
            mSearchLayout.setAdapterView(mBrowserLayout.mCurrentQuery);
        } else {
            //リスティング広告用のbcookieを同期する
            AdViewForInstance.startSyncBcookie(mContext);
            mSearchLayout.setVisibility(View.INVISIBLE);
            mBrowserLayout.setVisibility(View.VISIBLE);
            hideSoftInput();
            mBrowserLayout.setupWebView();
            mBrowserLayout.setWebSettings();
            mBrowserLayout.requestFocus();
            mBrowserLayout.mWebView.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down: with the search view shown it returns to a web view that has history,
        // else closes; in the browser it leaves a custom view, then goes back, then closes. The
        // event is always passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (mIsShowSearchContents) {
                        if (mBrowserLayout.mWebView != null && mBrowserLayout.mWebView.canGoBack()) {
                            changeContentsView(false);
                        } else {
                            startCloseAnimation(QUICK_ANIMATION_TIME, LINEAR_ANIMATION_TYPE);
                        }
                    } else {
                        if (mBrowserLayout.customViewCallback != null) {
                            mBrowserLayout.hideCustomView();
                        } else if (mBrowserLayout.mWebView.canGoBack()) {
                            mBrowserLayout.mWebView.goBack();
                        } else {
                            startCloseAnimation(QUICK_ANIMATION_TIME, LINEAR_ANIMATION_TYPE);
                        }
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    final void hideSoftInput() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mContentsLayout.getWindowToken(), 0);
    }

    /**
     * Keeps the contents one screen wide with its leading edge under the finger: a right tab at x
     * 600 on a 1080px screen lays out 600 to 1680, and a left tab at x 400 lays out -680 to 400.
     */
    private void setSlideDisplayLayout(int pointX) {
        int left;
        int right;

        if (mTabDisplayPosition == RIGHT_POSITION) {

            if (pointX < 0) {
                pointX = 0;
            }

            left = pointX;
            right = pointX + mScreenPxWidth;

        } else {

            if (pointX > mScreenPxWidth) {
                pointX = mScreenPxWidth;
            }

            left = pointX - mScreenPxWidth;
            right = pointX;
        }

        mContentsLayout.layout(left, 0, right, mScreenPxHeight);
    }

    /**
     * タブを移動する処理
     * - 現在のポジションを見て左か右か判断する。
     */
    private void moveTabView(int pointX, int pointY) {

        // Layout rules are reapplied only when the side changes. y is shifted up by half the
        // status bar height.
        mTabDisplayPosition = getTabDisplayPosition(pointX);
        if (mTabDisplayPosition != mBeforeTabDisplayPosition) {
            setSlideSearchLayoutParams(pointX);
        }

        mBeforeTabDisplayPosition = mTabDisplayPosition;
        // 座標更新
        mTabX = pointX;
        mTabY = pointY - mStatusBarHeight / 2;
        moveWindow(getRootView(), mTabX, mTabY);
    }

    /**
     * タブの位置にあわせてレイアウトの調整を行う
     *
     * @param pointX
     */
    private void setSlideSearchLayoutParams(int pointX) {
        // レイアウトデザイン変更
        int drawable;
        // Places the tab at the outer edge, the border image on the opposite side and the display
        // area beside the border, mirrored for each side, and swaps the tab image to match.
        RelativeLayout.LayoutParams tabLayout = (RelativeLayout.LayoutParams) mTabView.getLayoutParams();
        RelativeLayout.LayoutParams borderLayout = (RelativeLayout.LayoutParams) mBorderImageView.getLayoutParams();
        RelativeLayout.LayoutParams displayLayout = (RelativeLayout.LayoutParams) mDisplayLayout.getLayoutParams();

        if (mTabDisplayPosition == RIGHT_POSITION) {
            drawable = R.drawable.sld_tab_right_y;
            tabLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            tabLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            borderLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            borderLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            displayLayout.addRule(RelativeLayout.RIGHT_OF, R.id.slideSearch_border);
            displayLayout.addRule(RelativeLayout.LEFT_OF);
        } else {
            drawable = R.drawable.sld_tab_left_y;
            tabLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            tabLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            borderLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            borderLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            displayLayout.addRule(RelativeLayout.LEFT_OF, R.id.slideSearch_border);
            displayLayout.addRule(RelativeLayout.RIGHT_OF);
        }

        mTabView.setImageResource(drawable);
        mTabView.setLayoutParams(tabLayout);

        mBorderImageView.setLayoutParams(borderLayout);

        mDisplayLayout.setLayoutParams(displayLayout);

    }

    /**
     * Only a point beyond the middle counts as right: on a 1080px screen x 541 is right and x 540
     * is left.
     */
    public int getTabDisplayPosition(int pointX) {
        int position;

        if (pointX > (getDisplayPxWidth() / 2)) {
            position = RIGHT_POSITION;
        } else {
            position = LEFT_POSITION;
        }

        return position;
    }

    /**
     * Runs once per opening and only while attached. The tab is hidden, then the window grows to
     * full width and screen height minus the status bar while still unfocusable, so the sliding
     * contents can show during the drag.
     */
    public void startSlideOpen(boolean IsFullOpen) {
        if (!mIsShowContentsDisplay && mIsAttachedToWindow) {
            mIsShowContentsDisplay = true;
            if (IsFullOpen) {
                mOpenLayoutType = FULL_OPEN_LAYOUT;
            } else {
                mOpenLayoutType = NOT_FULL_OPEN_LAYOUT;
            }
            mTabView.setVisibility(View.INVISIBLE);
            mHandlerView.post(new Runnable() {

                @Override
                public void run() {
                    mScreenPxWidth = getDisplayPxWidth();
                    mScreenPxHeight = getDisplayPxHeight();
                    WindowManager.LayoutParams layoutParams = getWindowLayoutParams(false,
                            mScreenPxWidth, mScreenPxHeight - mStatusBarHeight,
                                    mScreenPxWidth, mTabY);
                    //ウィンドウのサイズを最初に一度広げておく
                    updateWindow(getRootView(), layoutParams);
                }
            });
        }
    }

    /**
     * The exact middle counts as the right half.
     */
    private void setActionDownPoint(int pointX) {
        if (pointX < mScreenPxWidth / 2) {
            mActionDownPoint = LEFT;
        } else {
            mActionDownPoint = RIGHT;
        }
    }

    /**
     * Splits the screen in thirds: on 1080px the base is 360, so below 360 is left, 360 to 720 is
     * centre and above 720 is right.
     */
    private void setActionUpPoint(int pointX) {
        int basePoint = mScreenPxWidth / 3;

        if (pointX < basePoint) {
            mActionUpPoint = LEFT;
        } else if (pointX <= (basePoint * 2)) {
            mActionUpPoint = CENTER;
        } else {
            mActionUpPoint = RIGHT;
        }
    }

    /**
     * スライドの方向を算出する
     * <p/>
     *
     * @param pointX
     * @param beforePointX
     */
    private void setSlideDirection(int pointX, int beforePointX) {
        // A move of zero pixels counts as leftward.
        int diffPix = pointX - beforePointX;

        if (diffPix > 0) {
            mSlideDirection = RIGHT;
        } else {
            mSlideDirection = LEFT;
        }
    }

    /**
     * スライドの速度を算出する
     * <p/>
     *
     * @param pointX
     * @param beforePointX
     */
    private void setSlideSpeed(int pointX, int beforePointX) {
        // Example: a 15px move is medium, 25px quick and 8px slow, in either direction.
        int diffPix = pointX - beforePointX;

        if (diffPix < -QUICK_TOUCH_DIFF || diffPix > QUICK_TOUCH_DIFF) {
            mSlideSpeed = QUICK;
        } else if (diffPix < -MEDIUM_TOUCH_DIFF || diffPix > MEDIUM_TOUCH_DIFF) {
            mSlideSpeed = MEDIUM;
        } else {
            mSlideSpeed = SLOW;
        }
    }

    /**
     * Deferred to the handler so startAnimationRunnable can wait for the contents to become
     * visible.
     */
    private void startAnimation() {
        mHandlerView.post(startAnimationRunnable);
    }

    /**
     * スライドパターンを返却する
     * <p/>
     *
     * @return スライドパターン
     */
    final int getSlideKind() {

        // Fast or medium slides follow the last direction: toward the tab's edge closes, away
        // opens. Slow ones compare zones: a right tab touched in the right half and released in
        // the centre third opens, released in the right third closes.
        int slideKind;

        if ((mSlideSpeed == QUICK) || (mSlideSpeed == MEDIUM)) {
            if (mSlideDirection == RIGHT) {
                if (mTabDisplayPosition == RIGHT_POSITION) {
                    slideKind = CLOSE;
                } else {
                    slideKind = OPEN;
                }
            } else {
                if (mTabDisplayPosition == RIGHT_POSITION) {
                    slideKind = OPEN;
                } else {
                    slideKind = CLOSE;
                }
            }
        } else {
            if (mActionDownPoint == RIGHT) {

                if (mActionUpPoint == RIGHT) {
                    if (mTabDisplayPosition == RIGHT_POSITION) {
                        slideKind = CLOSE;
                    } else {
                        slideKind = OPEN;
                    }
                } else {
                    if (mTabDisplayPosition == RIGHT_POSITION) {
                        slideKind = OPEN;
                    } else {
                        slideKind = CLOSE;
                    }
                }

            } else {

                if (mActionUpPoint == LEFT) {
                    if (mTabDisplayPosition == RIGHT_POSITION) {
                        slideKind = OPEN;
                    } else {
                        slideKind = CLOSE;
                    }
                } else {
                    if (mTabDisplayPosition == RIGHT_POSITION) {
                        slideKind = CLOSE;
                    } else {
                        slideKind = OPEN;
                    }
                }

            }
        }

        return slideKind;
    }

    /**
     * スライドの速度から、アニメーション時間を算出する
     * <p/>
     *
     * @return アニメーション時間
     */
    final int getAnimationTime() {
        // Faster slides get shorter animations: 150, 200 or 250 milliseconds.
        int animationTime;

        if (mSlideSpeed == QUICK) {
            animationTime = QUICK_ANIMATION_TIME;
        } else if (mSlideSpeed == MEDIUM) {
            animationTime = MEDIUM_ANIMATION_TIME;
        } else {
            animationTime = SLOW_ANIMATION_TIME;
        }

        return animationTime;
    }

    /**
     * アニメーションタイプ
     *
     * @return アニメーションタイプ
     */
    final int getAnimationType() {
        // Fast and medium slides keep a constant pace; slow slides accelerate toward the end.
        int animationType;

        if ((mSlideSpeed == QUICK) || (mSlideSpeed == MEDIUM)) {
            animationType = LINEAR_ANIMATION_TYPE;
        } else {
            animationType = ACCELERATE_ANIMATION_TYPE;
        }

        return animationType;
    }

    /**
     * SlideSearchLayoutのレイアウトを設定
     * <p/>
     */
    final void setOpenLayout(int layoutType) {

        // WebViewの一時停止を解除
        mBrowserLayout.onResumeWebView();

        // Resumes the web view first. The partial layout spans from the last touch x to the tab's
        // edge; the full layout fills the screen, makes the window focusable and sends the open
        // broadcast.
        if (layoutType == NOT_FULL_OPEN_LAYOUT) {
            if (mTabDisplayPosition == RIGHT_POSITION) {
                mContentsLayout.layout(mTouchBeforeX, 0, mScreenPxWidth, mScreenPxHeight);
            } else {
                mContentsLayout.layout(0, 0, mTouchBeforeX, mScreenPxHeight);
            }
        } else if (layoutType == FULL_OPEN_LAYOUT) {
            mContentsLayout.layout(0, 0, mScreenPxWidth, mScreenPxHeight);
            WindowManager.LayoutParams layoutParams = getWindowLayoutParams(true,
                    mScreenPxWidth, mScreenPxHeight - mStatusBarHeight,
                            mScreenPxWidth, mTabY);
            //ウィンドウのサイズを最大に変更
            updateWindow(getRootView(), layoutParams);
            // Focus is requested after the window becomes focusable, then the local broadcast
            // announces the open.
            requestFocus();
            sendSlideOpenBroadcast();

            //0.2秒後にソフトキーボードとフォーカスを処理する
            mHandlerView.postDelayed(new Runnable() {

                // Runs 200ms later; the open animation flag is cleared only here, so touches stay
                // blocked until keyboard and focus handling ends.
                @Override
                public void run() {
                    if (mIsShowSearchContents) {
                        mSearchLayout.showSoftInput();
                        mSearchLayout.setAdapterView("");
                    } else {
                        hideSoftInput();
                        mBrowserLayout.setWebSettings();
                        mBrowserLayout.requestFocus();
                        mBrowserLayout.mWebView.requestFocus(View.FOCUS_DOWN);
                    }
                    mIsDisplayOpenAnimation = false;
                }
            }, IME_HANDLING_TIME);
        }
    }

    /**
     * SlideSearchLayoutのレイアウトを閉じる
     * <p/>
     */
    final void setCloseLayout() {

        // The window removal is posted with mIsRestart set, so the detach re-adds the tab. The
        // first close with the tab never moved opens the move guide once.
        mContentsLayout.setVisibility(View.INVISIBLE);
        mHandlerView.post(new Runnable() {

            @Override
            public void run() {
                mIsRestart = true;
                removeWindow(getRootView());
            }
        });

        // WebViewの一時停止
        mBrowserLayout.onPauseWebView();

        if (!sPref.isSlideSearchTabMoved()
                && !sPref.isSlideSearchGuideMove()) {
            Intent intent = new Intent(getContext(), GuideTabMoveActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            sPref.setSlideSearchGuideMove(true);
        }
    }


    /**
     * 開くアニメーションを実行する
     * <p/>
     *
     * @param time         アニメーション時間
     * @param interpolator 移動パターン
     */
    final void startOpenAnimation(final int time, final int interpolator) {

        // Ignored while any transition runs. toX moves the contents to the screen edge: a right
        // tab with left 600 gets -600; if already at 0 the full width is used instead.
        if (isAnimating()) {
            return;
        }
        mIsDisplayOpenAnimation = true;
        int toX;

        if (mTabDisplayPosition == RIGHT_POSITION) {
            toX = 0 - mContentsLayout.getLeft();
            if (toX == 0) {
                toX = 0 - mScreenPxWidth;
            }
        } else {
            toX = mScreenPxWidth - mContentsLayout.getRight();
            if (toX == 0) {
                toX = mScreenPxWidth;
            }
        }

        TranslateAnimation animation = new TranslateAnimation(0, toX, 0, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setAnimationStartLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation before the full layout keeps the contents from jumping
                // back by the animated offset.
                mContentsLayout.setAnimation(null);
                setOpenLayout(FULL_OPEN_LAYOUT);
                if (mActionDownPoint == RIGHT) {
                    sendSearchContentsPv();
                    YJASrdService.sendRdsigSlideSerchSlideOpen ();
                }
            }
        });

        animation.setDuration(time);
        if (interpolator == ACCELERATE_ANIMATION_TYPE) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else {
            animation.setInterpolator(new LinearInterpolator());
        }

        mContentsLayout.startAnimation(animation);
    }

    /**
     * 閉じるアニメーションを実行する
     * <p/>
     *
     * @param time         アニメーション時間
     * @param interpolator 移動パターン
     */
    public void startCloseAnimation(final int time, int interpolator) {

        // Does nothing while animating or already closed. For a right tab the contents move off
        // the right side: full open with left 0 on 1080px gives toX 1080.
        if (isAnimating() || !mIsShowContentsDisplay) {
            return;
        }

        mIsDisplayCloseAnimation = true;
        mIsShowContentsDisplay = false;
        int toX;

        if (mTabDisplayPosition == RIGHT_POSITION) {
            toX = mScreenPxWidth - mContentsLayout.getLeft();
        } else {
            toX = 0 - mContentsLayout.getRight();
        }

        TranslateAnimation animation = new TranslateAnimation(0, toX, 0, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setAnimationStartLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContentsLayout.setAnimation(null);
                setCloseLayout();
                // A web custom view left open is hidden once the panel has closed.
                if (mBrowserLayout.customViewCallback != null) mBrowserLayout.hideCustomView();
            }
        });

        animation.setDuration(time);
        if (interpolator == ACCELERATE_ANIMATION_TYPE) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else {
            animation.setInterpolator(new LinearInterpolator());
        }

        mContentsLayout.startAnimation(animation);
    }

    /**
     * Restores a full screen-wide contents rectangle anchored at its current leading edge, since
     * the partial open layout may have narrowed it: a right tab with left 600 gets 600 to 1680.
     */
    final void setAnimationStartLayout() {
        int left,right;

        if (mTabDisplayPosition == RIGHT_POSITION) {
            left = mContentsLayout.getLeft();
            right = mContentsLayout.getLeft() + mScreenPxWidth;
        } else {
            left = mContentsLayout.getRight() - mScreenPxWidth;
            right = mContentsLayout.getRight();
        }
        mContentsLayout.layout(left, 0, right, mScreenPxHeight);
    }

    /**
     * True while either transition flag is set; touches and new animations are refused.
     */
    private boolean isAnimating() {
        return mIsDisplayOpenAnimation || mIsDisplayCloseAnimation;
    }

    /**
     * Fits the web view between header and footer below the status bar, and beside the border:
     * 1920 - 75 - 150 - 120 gives 1575px high.
     */
    private void resizeWebView() {
        if (mBrowserLayout != null && mBrowserLayout.mWebView != null) {
            ViewGroup.LayoutParams layoutParams = mBrowserLayout.mWebView.getLayoutParams();
            int headerHeight = mBrowserHeaderLayout.getHeight();
            int footerHeight = mBrowserFooterLayout.getHeight();
            layoutParams.height = mScreenPxHeight - mStatusBarHeight - headerHeight - footerHeight;
            layoutParams.width = mScreenPxWidth - mBorderImageView.getWidth();
            mBrowserLayout.mWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reloads the stored page URL, or the default page when none is stored.
     */
    public void toBrowse() {
        if (!TextUtils.isEmpty(mBrowserLayout.mCurrentUrl)) {
            mBrowserLayout.mWebView.loadUrl(mBrowserLayout.mCurrentUrl);
        } else {
            mBrowserLayout.mWebView.loadUrl(URL_YAHOO);
        }
    }

    /**
     * Switches to the browser view first; an empty URL loads a fallback page without changing the
     * stored URL or query, else both are stored for later reloads and suggestions.
     */
    public void toBrowse(String url, String query) {
        changeContentsView(false);
        if (TextUtils.isEmpty(url)) {
            mBrowserLayout.mWebView.loadUrl("http://www.weltalin.co.jp");
        } else {
            mBrowserLayout.mWebView.loadUrl(url);
            mBrowserLayout.mCurrentUrl = url;
            mBrowserLayout.mCurrentQuery = query;
        }
    }

    /**
     * The requestCode value is compared with Activity.RESULT_OK, so callers pass the result code
     * here. A null result is delivered on cancel, and the callback is cleared so it is answered
     * once.
     */
    public void onResultOpenFile(int requestCode, Intent intent) {
        if (mBrowserLayout.uploadMessage != null) {
            Uri result = null;
            if (intent != null && requestCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            mBrowserLayout.uploadMessage.onReceiveValue(result);
            mBrowserLayout.uploadMessage = null;
        }
    }

    /**
     * Proceeds only when both id and pass are present, otherwise cancels; the handler is cleared
     * afterwards so one request is answered once.
     */
    public void onResultHttpAuth(String id, String pass) {
        if (mBrowserLayout.httpAuthHandler != null) {
            if (id != null && pass != null) {
                mBrowserLayout.httpAuthHandler.proceed(id, pass);
            } else {
                mBrowserLayout.httpAuthHandler.cancel();
            }
            mBrowserLayout.httpAuthHandler = null;
        }
    }

    /**
     * Proceeds or cancels as the result says, then clears the handler.
     */
    public void onResultSslError(boolean result) {
        if (mBrowserLayout.sslErrorHandler != null) {
            if (result) {
                mBrowserLayout.sslErrorHandler.proceed();
            } else {
                mBrowserLayout.sslErrorHandler.cancel();
            }
            mBrowserLayout.sslErrorHandler = null;
        }
    }

    /**
     * Fills the search box only after the search layout has created it.
     */
    public void setSearchQuery(String query) {
        if (mSearchLayout.mEdtSearch != null) {
            mSearchLayout.mEdtSearch.setText(query);
        }
    }

    /**
     * Confirms or cancels the pending JavaScript dialog as the result says.
     */
    public void onJsConfirmResult(boolean result) {
        if (mBrowserLayout.jsConfirmResult != null) {
            if (result) {
                mBrowserLayout.jsConfirmResult.confirm();
            } else {
                mBrowserLayout.jsConfirmResult.cancel();
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it, unlike the
     * opt-in broadcasts.
     */
    private void sendSlideOpenBroadcast() {
        Intent intent = new Intent();
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_FLICK_OPEN_SLIDE_SEARCH");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reposts itself on each handler pass until the contents are visible, then picks time, curve
     * and whether to open or close from the gesture just finished.
     */
    Runnable startAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            if (mContentsLayout.getVisibility() != View.VISIBLE) {
                mHandlerView.post(startAnimationRunnable);
            } else {
                int aniTime, aniType;
                aniTime = getAnimationTime();
                aniType = getAnimationType();

                if (getSlideKind() == OPEN) {
                    startOpenAnimation(aniTime, aniType);
                } else {
                    startCloseAnimation(aniTime, aniType);
                }
            }
        }
    };

}
