/*
 * Shows a home panel with two article lists, a service list and a look-hard-at list, chosen by
 * radio tabs, plus progress, error and notice states. Each update call posts a delayed fetch to a
 * background looper. The fetch reads the selected section's articles from its provider and
 * compares them with the last fetched list. Back on the UI thread it rebuilds that list's views
 * when they differ and recomputes visibility through changeStatus. The selected section id is
 * shared between the UI thread and the fetch runnables and is saved to preferences on each tab
 * click; store-change callbacks registered in bindStoreChange only act on events for the selected
 * tab.
 */
package jp.co.weltalin.android.toptab.content.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.common.util.ToptabDistributionUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.ServiceArticle;
import jp.co.weltalin.android.yjtop2.provider.LookHardAtProvider;
import jp.co.weltalin.android.yjtop2.provider.ServiceContentProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;

public class ContentView extends RelativeLayout implements ToptabModule {
    static final String TAG = ContentView.class.getSimpleName();
    /**
     * Built once when the class loads and opened by the top button; createForwardUrl receives the
     * mode string "webmode" with the base page.
     */
    static final String HOME_PAGE_URL = ToptabDistributionUtil.createForwardUrl(
            new YJADistribusionUtils(),
            "webmode",
            "http://www.weltalin.co.jp/");

    /** サービスタブのセクションID */
    private static final int SECTION_ID_SERVICE = -401;
    /** 気になる記事タブのセクションID */
    private static final int SECTION_ID_LOOKHARDAT = -406;
    /** サービスタブのデータ更新通知のセクションID */
    private static final int SECTION_ID_SERVICE_STORE = -902;

    /**
     * Runs the article fetch runnables on the shared background looper, so provider reads happen
     * off the UI thread.
     */
    private Handler mBackgroundHandler;
    YJASharedPreferencesHelper mPreferenceHelper;
    private ForegroundStoreChangeListener mStoreChangeListener;
    /**
     * Last list fetched for the service section, null until the first fetch; the next fetch is
     * compared with it to decide whether the views must be rebuilt.
     */
    List mCurrentContentArticles = null;
    List mCurrentLookHardAtArticles = null;
    private View mProgressBar;
    private TextView mErrorView;
    private ViewGroup mServiceLayout;
    private ViewGroup mServiceListLayout;
    private ViewGroup mLookHardAtLayout;
    private ViewGroup mLookHardAtListLayout;
    private TextView mLookHardAtNoticeView;
    private TextView mLookHardAtSettingButton;
    /**
     * Volatile because tab clicks write it on the UI thread while fetch runnables read it on the
     * background looper and compare it again on the UI thread.
     */
    volatile int mSelectedSectionId;
    /**
     * Built once in initializeContentItemWindow and reused for every long click in the
     * look-hard-at tab.
     */
    PopupWindow mItemWindow;
    /**
     * Starts as NONE, and mScaledDensity starts at 0, so the first updateWidth call always differs
     * and runs resizeWidth.
     */
    private WidthType mWidthType = WidthType.NONE;
    private float mScaledDensity;

    /**
     * SUCCESS and NODATA both show the content layout; they differ only in the look-hard-at tab,
     * where NODATA shows the notice instead of the list and makes the button disable the feature
     * without a dialog.
     */
    enum LoadStatus {
        LOADING, SUCCESS, FAILURE, NODATA
    }

    /**
     * Stored as the tag of each inflated item so resizeWidth can reach every title view again
     * without searching.
     */
    static class ViewHolder {
        TextView titleView;
        ImageView imageView;
    }

    public ContentView(Context context) {
        super(context);
        // All three constructors end in initialize, so the views, listeners and popup exist
        // whichever one the inflater uses.
        initialize(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void bindStoreChange() {
        // The service store id and the look-hard-at id both lead to the same listener;
        // isSelectedSectionId maps each event back to a tab.
        DataStoreReceiver.addListener(SECTION_ID_SERVICE_STORE, mStoreChangeListener);
        DataStoreReceiver.addListener(SECTION_ID_LOOKHARDAT, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(SECTION_ID_SERVICE_STORE, mStoreChangeListener);
        DataStoreReceiver.removeListener(SECTION_ID_LOOKHARDAT, mStoreChangeListener);
    }

    @Override
    public void onResume(boolean fillCache) {
        // Resuming runs the full fetch and status cycle again.
        update(fillCache);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowWidthChanged(int width) {
        // The value is classified by the same thresholds as the dip width in calcWidthType(int),
        // without conversion.
        updateWidth(calcWidthType(width));
    }

    private void initialize(Context context) {
        DataUpdaterService.performSectionId(SECTION_ID_LOOKHARDAT);

        mPreferenceHelper = YJASharedPreferencesHelper.getInstance();
        // The handler is bound to the background looper, so posted runnables run there and must
        // return to the UI thread to touch views.
        mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());

        // Because this view is passed as the root, the layout is attached to it and the returned
        // root is this view itself.
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_content_view, this);
        mProgressBar = mainLayout.findViewById(R.id.content_progress);
        mServiceLayout = (ViewGroup) mainLayout.findViewById(R.id.content_service);
        mServiceListLayout = (ViewGroup) mainLayout.findViewById(R.id.content_service_list);
        mLookHardAtLayout = (ViewGroup) mainLayout.findViewById(R.id.content_lookhardat);
        mLookHardAtListLayout = (ViewGroup) mainLayout
                .findViewById(R.id.content_lookhardat_list);
        mLookHardAtNoticeView = (TextView) mainLayout.findViewById(R.id.content_lookhardat_notice);
        mLookHardAtSettingButton = (TextView) mainLayout
                .findViewById(R.id.content_lookhardat_button);
        mErrorView = (TextView) mainLayout.findViewById(R.id.content_error);

        // The last selected tab is restored from preferences; initializeTabButton replaces any
        // value that is not one of the two tab ids.
        mSelectedSectionId = mPreferenceHelper.getContentTabSelectedSectionId();

        initializeTabButton(mainLayout);

        // サービス一覧ボタンクリック
        mainLayout.findViewById(R.id.home_yservice).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        YJASrdService.sendRdsigHomeContentServiceAll();
                        // The cast requires the view's context to be an Activity.
                        YJALauncherHelper.launch((Activity) getContext(),
                                "http://services.weltalin.co.jp/");
                    }
                });
        // Y!トップボタンクリック
        mainLayout.findViewById(R.id.home_ytop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YJASrdService.sendRdsigHomeContentYTopButton();
                YJALauncherHelper.launch((Activity) getContext(), HOME_PAGE_URL);
            }
        });

        // The listener is only created here; it gets registered in bindStoreChange.
        initializeStoreChangeListener(context);
        initializeContentItemWindow();
        // Must come last: changeStatus reads the views, the preference helper and
        // mSelectedSectionId, which are all set above.
        changeStatus(LoadStatus.LOADING);
    }

    /** タブボタン初期化 */
    private void initializeTabButton(View mainLayout) {
        final int[] radios = {
                R.id.content_tab_service, R.id.content_tab_lookhardat,
        };
        int checkedId = radios[0];
        switch (mSelectedSectionId) {
            case SECTION_ID_SERVICE:
                checkedId = radios[0];
                break;
            case SECTION_ID_LOOKHARDAT:
                checkedId = radios[1];
                break;
            // Any stored id other than the two tab ids falls back to the service tab and is
            // written back, so later reads get a valid id.
            default:
                checkedId = radios[0];
                mSelectedSectionId = SECTION_ID_SERVICE;
                mPreferenceHelper.setContentTabSelectedSectionId(mSelectedSectionId);
                break;
        }
        for (int id : radios) {
            RadioButton button = (RadioButton) mainLayout.findViewById(id);
            if (id == checkedId) {
                button.setChecked(true);
            }
            // Each button gets its own listener, but the listener picks the section from the
            // clicked view's id.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tabName;
                    if (view.getId() == R.id.content_tab_lookhardat) {
                        mSelectedSectionId = SECTION_ID_LOOKHARDAT;
                        tabName = YJASrdService.TOPTAB_HOME_CONTENT_TAB_LOOKHARDAT;
                    } else {
                        mSelectedSectionId = SECTION_ID_SERVICE;
                        tabName = YJASrdService.TOPTAB_HOME_CONTENT_TAB_SERVICE;
                    }
                    YJASrdService.sendRdsigHomeContentTab(tabName);
                    mPreferenceHelper.setContentTabSelectedSectionId(mSelectedSectionId);
                    // The fetch for the new tab is queued behind any fetch still pending for the
                    // old tab, whose status step then stops at the section check.
                    update(false);
                }

            });
        }
    }

    /** ストア変更リスナー初期化 */
    private void initializeStoreChangeListener(Context context) {
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(final int sectionId) {
                // Only the spinner is shown; the list contents stay until the next update.
                if (isSelectedSectionId(sectionId)) {
                    changeStatus(LoadStatus.LOADING);
                }
            }

            @Override
            protected void handleStoreFailed(final int sectionId, ErrorModel err) {
                if (isSelectedSectionId(sectionId)) {
                    // A failure also refetches, so the status comes from what the provider now
                    // returns; for example, a null list gives FAILURE.
                    update(false);
                }
            }

            @Override
            protected void handleStoreChange(final int sectionId) {
                if (isSelectedSectionId(sectionId)) {
                    update(false);
                }
            }
        };
    }

    /** コンテンツポップアップウィンドウ初期化 */
    private void initializeContentItemWindow() {
        // Inflated with no parent, because the PopupWindow takes this view as its content.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.toptab_content_item_pop, null);
        mItemWindow = new PopupWindow(contentView);
        mItemWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mItemWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the popup close it.
        mItemWindow.setFocusable(true);
        mItemWindow.setOutsideTouchable(true);
        mItemWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Yahooコンテンツデータ比較 */
    final boolean isSameArticles(List articles1, List articles2) {

        boolean result = false;

        // Two null lists count as equal, and exactly one null as different.
        if (articles1 == null && articles2 == null) {
            result = true;
        } else if (articles1 == null || articles2 == null) {
            result = false;
        } else if (articles1.size() != articles2.size()) {
            result = false;
        } else {
            int size = articles1.size();
            for (int i = 0; i < size; i++) {
                ServiceArticle article1 = (ServiceArticle) articles1.get(i);
                ServiceArticle article2 = (ServiceArticle) articles2.get(i);
                // Each of title, url, iconUrl and favicon is compared with !=, which compares
                // references, and the first field that differs returns false.
                if (article1.title != article2.title) {
                    return result;
                }
                if (article1.url != article2.url) {
                    return result;
                }
                if (article1.iconUrl != article2.iconUrl) {
                    return result;
                }
                if (article1.favicon != article2.favicon) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /** コンテンツ状態更新 */
    final void update(boolean fillCache) {
        // The width check runs on the calling thread before the fetch is queued.
        updateWidth(calcWidthType());

        // コンテンツ状態更新
        Runnable fetchArticles = new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                final List articles;
                // The id is read once so the whole runnable works on one section, even if the user
                // switches tabs while it runs.
                final int sectionId = mSelectedSectionId;
                switch (sectionId) {
                    case SECTION_ID_LOOKHARDAT:
                        articles = LookHardAtProvider.getLookHardAtArticles();
                        // On the first fetch the stored list is null, so any non-null result
                        // counts as changed.
                        updated = !isSameArticles(mCurrentLookHardAtArticles, articles);
                        mCurrentLookHardAtArticles = articles;
                        break;
                    default:
                        articles = ServiceContentProvider.getServiceContents();
                        updated = !isSameArticles(mCurrentContentArticles, articles);
                        mCurrentContentArticles = articles;
                        break;
                }

                final boolean articlesChanged = updated;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list views are rebuilt only when the data changed. The status below
                        // is recomputed on every call for the tab still selected, so visibility and
                        // the look-hard-at button still follow preference changes.
                        if (articlesChanged) {
                            // Rebuilds the list of the section that was fetched, even if another
                            // tab is selected by now, so the hidden list stays in line with its
                            // stored copy.
                            updateArticle(articles, sectionId == SECTION_ID_LOOKHARDAT
                                    ? mLookHardAtListLayout : mServiceListLayout);
                        }
                        // If the tab changed during the fetch, the status is left to the fetch
                        // queued for the new tab.
                        if (sectionId != mSelectedSectionId) {
                            return;
                        }
                        // A null list always means FAILURE; an empty list means NODATA in the
                        // look-hard-at tab and FAILURE in the service tab.
                        if (articles == null) {
                            Log.d(TAG, "updateContent: 共通: nodata");
                            changeStatus(LoadStatus.FAILURE);
                        } else if (articles.size() > 0) {
                            // 表示するデータがある場合
                            changeStatus(LoadStatus.SUCCESS);
                        } else if (mSelectedSectionId == SECTION_ID_LOOKHARDAT) {
                            // 気になる記事関連
                            changeStatus(LoadStatus.NODATA);
                        } else {
                            // サービスコンテンツ関連
                            changeStatus(LoadStatus.FAILURE);
                        }
                    }
                });
            }
        };
        // Each call posts its own runnable after 50 ms, and none of the earlier ones is removed.
        mBackgroundHandler.postDelayed(fetchArticles, 50);
    }

    /** viewの状態変更 */
    final void changeStatus(final LoadStatus status) {
        // All three parts start hidden, and the switch makes exactly one of them visible.
        int errorVisit = View.GONE;
        int progressVisit = View.GONE;
        int contentVisit = View.GONE;

        switch (status) {
            case LOADING:
                progressVisit = View.VISIBLE;
                break;
            case SUCCESS:
            case NODATA:
                contentVisit = View.VISIBLE;
                break;
            default:
                errorVisit = View.VISIBLE;
                break;
        }
        mProgressBar.setVisibility(progressVisit);
        // Both section layouts are hidden first, and the switch below shows at most the selected
        // one.
        mServiceLayout.setVisibility(View.GONE);
        mLookHardAtLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(errorVisit);

        switch (mSelectedSectionId) {
            case SECTION_ID_LOOKHARDAT:
                boolean enable = mPreferenceHelper.getLookHardAtEnable();
                // The list is shown only when the feature is enabled and the status is not NODATA;
                // enabled with NODATA shows the notice with the short settings text.
                if (!(enable && status != LoadStatus.NODATA)) {
                    mLookHardAtListLayout.setVisibility(View.GONE);
                    mLookHardAtNoticeView.setVisibility(View.VISIBLE);
                } else {
                    mLookHardAtListLayout.setVisibility(View.VISIBLE);
                    mLookHardAtNoticeView.setVisibility(View.GONE);
                }
                // The button listener is replaced on each call, so it holds the status of the
                // latest changeStatus call.
                if (enable) {
                    mLookHardAtNoticeView
                            .setText(R.string.toptab_cautious_article_notice_settings_short);
                    mLookHardAtSettingButton
                            .setText(R.string.toptab_cautious_article_button_text_stop);
                    mLookHardAtSettingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YJASrdService.sendRdsigHomeContentLookHardAtButton(false);
                            // With articles present the user must confirm in a dialog; with none,
                            // the feature is switched off at once.
                            if (status != LoadStatus.NODATA) {
                                showDialogLookHardAtInit();
                            } else {
                                disableLookHardAt();
                            }
                        }
                    });
                } else {
                    mLookHardAtNoticeView.setText(R.string.toptab_cautious_article_enable_title);
                    mLookHardAtSettingButton
                            .setText(R.string.toptab_cautious_article_button_text_start);
                    mLookHardAtSettingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YJASrdService.sendRdsigHomeContentLookHardAtButton(true);
                            enableLookHardAt();
                        }
                    });
                }
                // In LOADING or FAILURE the whole layout is hidden, whatever the notice and list
                // choice above decided.
                mLookHardAtLayout.setVisibility(contentVisit);
                break;
            default:
                mServiceLayout.setVisibility(contentVisit);
                break;
        }
    }

    // ------------------------------레이아웃 조정 처리
    private static enum WidthType {
        /**
         * Any width below 800 dip falls into TINY_600.
         */
        NONE, TINY_600, THIN_800, THICK_1280,
    }

    /** 레이아웃 구조 판정 */
    private WidthType calcWidthType() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dip; for example, 1600 px at density 2.0 gives 800, which
        // is THIN_800.
        return calcWidthType((int) (metrics.widthPixels / metrics.density));
    }

    /** 레이아웃 구조 판정(역치를 기반으로) */
    private WidthType calcWidthType(int dip) {
        // 1280 and above is THICK_1280, 800 to 1279 is THIN_800, and anything lower is TINY_600.
        return dip >= 1280 ? WidthType.THICK_1280 : (dip >= 800) ? WidthType.THIN_800
                : WidthType.TINY_600;
    }

    /** 레이아웃 변경 */
    private void updateWidth(WidthType target) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also tracks the user's font scale, so a change in font scale resizes the
        // panel even when the width class stays the same.
        if (mWidthType != target || mScaledDensity != scaledDensity) {
            mWidthType = target;
            mScaledDensity = scaledDensity;
            resizeWidth();
        }
    }

    private int getPixelSize(int res) {
        return getResources().getDimensionPixelSize(res);
    }

    // resource ID값에 해당한 픽셀 수를 취득합니다(float형식)
    private float getTextSize(int res) {
        return getResources().getDimension(res);
    }

    /** 레이아웃 사이즈 변경 */
    private void resizeWidth() {

        // All sizes are read from dimension resources; the width class only decides whether this
        // method runs.
        int width = getPixelSize(R.dimen.home_top_pad_width);
        int itemPadWidth = getPixelSize(R.dimen.home_body_pad_width);
        int itemPadLeft = getPixelSize(R.dimen.home_body_pad_left);
        float fontSize = getTextSize(R.dimen.home_txt_size_content);
        float buttonFontSize = getTextSize(R.dimen.home_txt_size_footer);
        float tabFontSize = getTextSize(R.dimen.home_txt_size_tab);

        // home view의 폭 변경
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = width;
        setLayoutParams(params);

        // tab title 변경
        RadioButton serviceTabButton = (RadioButton) findViewById(R.id.content_tab_service);
        serviceTabButton.setText(R.string.toptab_content_tab_service_title);

        // body-footer font size 변경
        TextView[] listButtons = {
                (TextView) findViewById(R.id.home_yservice),
                mLookHardAtSettingButton,
        };
        for (TextView listButton : listButtons) {
            listButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        }
        // Y!공통 버튼의 text size만 변경
        TextView yButton = (TextView) findViewById(R.id.home_ytop);
        yButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // body font size 변경
        TextView[] contentTitles = {
                mErrorView,
                mLookHardAtNoticeView,
        };
        for (TextView contentTitle : contentTitles) {
            contentTitle.setPadding(itemPadWidth, contentTitle.getPaddingTop(),
                    itemPadWidth, contentTitle.getPaddingBottom());
            contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        // body list 변경
        ViewGroup[] listLayouts = {
                mServiceListLayout,
                mLookHardAtListLayout,
        };
        for (ViewGroup listLayout : listLayouts) {
            // Stays 0, so every item's top and bottom padding is cleared.
            int heightMargin = 0;
            // content list 변경
            int contentCount = listLayout.getChildCount();
            for (int i = 0; i < contentCount; i++) {
                View contentLayout = listLayout.getChildAt(i);
                contentLayout.setPadding(itemPadWidth, heightMargin, itemPadWidth, heightMargin);
                // Every child added by updateArticle has a ViewHolder tag, because null articles
                // are skipped before their view is added.
                ViewHolder viewHolder = (ViewHolder) contentLayout.getTag();
                viewHolder.titleView.setPadding(itemPadLeft, 0, 0, 0);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        }
        // tab font size 변경
        int[] tabs = new int[] {
                R.id.content_tab_service, R.id.content_tab_lookhardat
        };
        for (int i : tabs) {
            TextView tabButton = (TextView) findViewById(i);
            tabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabFontSize);
        }
    }

    /** アーティクル更新 */
    final void updateArticle(List articles) {
        // Targets the list of the tab selected right now.
        updateArticle(articles, getCurrentList());
    }

    private void updateArticle(List articles, ViewGroup listLayout) {
        // Starts at -1 and is incremented before the null check, so it keeps the article's
        // position in the list; in [a, null, b], b gets index 2.
        int index = -1;
        // Old items are removed first, so a null list leaves the list empty.
        listLayout.removeAllViews();
        if (articles == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        float fontSize = getTextSize(R.dimen.home_txt_size_content);
        for (Object obj : articles) {
            ServiceArticle article = (ServiceArticle) obj;
            index++;
            // attachToRoot is false so the parent's layout params are used; the view is added at
            // the end, and only when the article is not null.
            View contentLayout = inflater.inflate(
                    R.layout.toptab_content_item, listLayout, false);
            if (article == null)
                continue;

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) contentLayout.findViewById(R.id.title);
            viewHolder.imageView = (ImageView) contentLayout.findViewById(R.id.icon);
            contentLayout.setTag(viewHolder);
            updateTitleView(viewHolder, article);
            updateImageView(viewHolder, article);

            // item padding 변경
            int itemPadWidth = getPixelSize(R.dimen.home_body_pad_width);
            int itemPadLeft = getPixelSize(R.dimen.home_body_pad_left);
            contentLayout.setPadding(itemPadWidth, 0, itemPadWidth, 0);
            viewHolder.titleView.setPadding(itemPadLeft, 0, 0, 0);
            // item의 title font size 변경
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            contentLayout.setOnClickListener(createArticleClickListener(article, index));
            contentLayout.setOnLongClickListener(createArticleLongClickListener(article, index));
            listLayout.addView(contentLayout);
        }
    }

    private void updateTitleView(ViewHolder viewHolder, ServiceArticle article) {
        String title = article.title;
        String url = article.url;
        Resources res = YJAApplication.getAppResources();

        // type 1 はアイコンなしの項目
        if (article.type == 1) {
            // Type 1 items are centered on both axes and get their own text color; other types are
            // only centered vertically.
            viewHolder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            viewHolder.titleView.setTextColor(res.getColor(R.color.title_text_with_no_icon));
        } else {
            viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        }

        // An empty or null title falls back to showing the url.
        if (TextUtils.isEmpty(title)) {
            viewHolder.titleView.setText(url);
        } else {
            viewHolder.titleView.setText(title);
        }
    }

    private void updateImageView(ViewHolder viewHolder, ServiceArticle article) {
        byte[] favicon = article.favicon;
        String iconUrl = article.iconUrl;
        if (article.type == 1) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            // contentType 1 prefers the icon url, then the favicon bytes, then the no-image
            // drawable; 0 and 2 use the cache first and otherwise download with the other-icon
            // drawable; any other value leaves the view as inflated.
            switch (article.contentType) {
                case 1:
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // The image is loaded into the view asynchronously, with the no-image
                        // drawable as fallback.
                        ImageTaskThread.enque(iconUrl, viewHolder.imageView,
                                25, 25,
                                R.drawable.toptab_ic_noimage);
                    } else {
                        if (favicon == null) {
                            viewHolder.imageView.setImageResource(R.drawable.toptab_ic_noimage);
                        } else {
                            // Favicon bytes are scaled to fit the view instead of being centered
                            // at their own size.
                            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ImageTaskThread.enque(favicon, viewHolder.imageView,
                                    R.drawable.toptab_ic_noimage);
                        }
                    }
                    break;
                case 0:
                case 2: {
                    // The cache is keyed by the icon url; a hit is shown at once, with no queued
                    // load.
                    Bitmap cache = ImageCache.getCache(iconUrl);
                    if (cache == null) {
                        ImageTaskThread.enque(iconUrl, viewHolder.imageView,
                                25, 25,
                                R.drawable.toptab_ic_other);
                    } else {
                        viewHolder.imageView.setImageBitmap(cache);
                    }
                }
                    break;
            }
        }
    }

    // 보기 클릭 이벤트 만들기
    private OnClickListener createArticleClickListener(final ServiceArticle article,
            final int index) {

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                // viewItem 클릭시 pkgname 체크
                String url = article.url;
                String pkgname = article.packageName;
                // A non-empty package name launches by package and sends no link signal.
                if (!TextUtils.isEmpty(pkgname)) {
                    YJALauncherHelper.launch((Activity) getContext(), pkgname);
                } else {
                    // The service tab reports a 1-based position, so index 2 is sent as 3.
                    switch (mSelectedSectionId) {
                        case SECTION_ID_LOOKHARDAT:
                            YJASrdService.sendRdsigHomeContentLookHardAtLink();
                            break;
                        case SECTION_ID_SERVICE:
                            YJASrdService.sendRdsigHomeContentServceLink(index + 1);
                            break;
                    }
                    YJALauncherHelper.launch((Activity) getContext(), url);
                }
            }
        };
        return listener;
    }

    // 보기 롱클릭 이벤트 만들기(팝업 메뉴를 보여줄지 말지 판단한다)
    private OnLongClickListener createArticleLongClickListener(final ServiceArticle article,
            final int index) {
        OnLongClickListener listener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false outside the look-hard-at tab leaves the long click unhandled.
                if (mSelectedSectionId != SECTION_ID_LOOKHARDAT ||
                        article == null) {
                    return false;
                }
                // Unlike disableLookHardAt, this branch only writes the preference flag.
                if (article.type == 1) {
                    mPreferenceHelper.setLookHardAtEnable(false);
                } else {
                    showContentItemWindow(view, article.url);
                }
                // Returning true marks the long click as handled.
                return true;
            }
        };
        return listener;
    }

    // 팝업 윈도우 보여주기
    final void showContentItemWindow(final View anchorView, final String url) {
        // 팝업메뉴 클릭시 이벤트를 만든다
        View contentView = mItemWindow.getContentView();
        // The click listener is replaced on each show so it removes the url of the item that was
        // long-pressed, then refetches and closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LookHardAtProvider.remove(url);
                update(false);
                mItemWindow.dismiss();
            }
        });
        // 뷰의 위치를 구한다(screen내 절대치로)
        Rect anchorRect = new Rect();
        // The global visible rect gives the anchor's position in window coordinates, the frame
        // showAtLocation uses.
        anchorView.getGlobalVisibleRect(anchorRect);
        // 팝업메뉴의 폭을 측정한다
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 팝업메뉴의 위치를 조정한다(메뉴가 중앙에 오도록 조정한다)
        int x = anchorRect.left + (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
        // Places the popup's bottom edge on the anchor's top edge.
        int y = anchorRect.top - contentView.getMeasuredHeight();
        // 팝업메뉴를 보여준다
        mItemWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    // 팝업다이얼로그 보여주기
    final void showDialogLookHardAtInit() {
        // Only the positive button of this dialog acts, through
        // createLookHardAtDialogClickListener.
        YJADialogUtils.showAlertComfirmDialog(getContext(),
                getResources().getString(R.string.toptab_cautious_article_error_stop), 
                R.string.toptab_cautious_confirm_button,
                createLookHardAtDialogClickListener(), null);
    }

    // 대화 상자만들기
    private DialogInterface.OnClickListener createLookHardAtDialogClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // 気になる기사 기능 해제
                        disableLookHardAt();
                        break;
                }
            }
        };
    }

    // 気になる기사기능사용가능
    final void enableLookHardAt() {
        // Only the flag changes; the refetch then lets changeStatus show the list or the notice.
        mPreferenceHelper.setLookHardAtEnable(true);
        update(false);
    }

    // 気になる기사기능사용불가능
    final void disableLookHardAt() {
        mPreferenceHelper.setLookHardAtEnable(false);
        // Stored articles are deleted before the refetch, so the tab ends up with an empty list.
        LookHardAtProvider.deleteAllData();
        update(false);
    }

    /** sectionId확인 */
    final boolean isSelectedSectionId(int sectionId) {
        // The service store id matches the service tab and the look-hard-at id matches its own
        // tab; every other id, including the service section id, gives false.
        boolean result = true;
        if (sectionId == SECTION_ID_SERVICE_STORE) {
            if (mSelectedSectionId != SECTION_ID_SERVICE) {
                result = false;
            }
        } else if (sectionId == SECTION_ID_LOOKHARDAT) {
            if (mSelectedSectionId != SECTION_ID_LOOKHARDAT) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /** 現在의 viewItem layout내용취득 */
    private ViewGroup getCurrentList() {
        // Any id other than the look-hard-at one maps to the service list.
        return (mSelectedSectionId == SECTION_ID_LOOKHARDAT) ? mLookHardAtListLayout
                : mServiceListLayout;
    }
}
