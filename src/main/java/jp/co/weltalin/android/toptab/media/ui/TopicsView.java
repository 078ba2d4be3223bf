/*
 * Shows one swipeable page per news section, with a tab strip above a page flipper; each page is
 * drawn from the SectionData at the same index in mSectionDataList. Store listeners added by
 * bindStoreChange push loading and loaded states into that list through update, updatePhoto and
 * updateFinance, and each of these then asks the flipper to redraw. Horizontal drags past a
 * threshold, and tab checks, move the flipper, and the tab selection and saved preference follow
 * it. initialize must create the listeners before initializeViews wires them. onWindowWidthChanged
 * rebuilds the views but keeps the section data.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.annotation.TargetApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.media.model.PhotoNewsArticle;
import jp.co.weltalin.android.toptab.media.provider.FinanceProvider;
import jp.co.weltalin.android.toptab.media.provider.PhotoNewsProvider;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public class TopicsView extends LinearLayout implements ToptabModule {

    /**
     * Minimum horizontal distance in event pixels before a drag counts as a flip: a drag starting
     * at x 100 flips at x 111 (distance 11), but not at x 110 (distance 10).
     */
    private static final int DRAG_THRESHOLD = 10;

    /**
     * Holds one SectionData per entry in TopicsUtil.SECTIONS, in tab and flipper position order.
     * It is filled only in initialize and is not rebuilt on a width change, so loaded data
     * survives view rebuilds.
     */
    ArrayList mSectionDataList = new ArrayList();
    /**
     * Stored in fields so that unbindStoreChange removes the same listener instances that
     * bindStoreChange added.
     */
    private ForegroundStoreChangeListener mStoreChangeListener;
    private ForegroundStoreChangeListener mPhotoStoreChangeListener;
    private ForegroundStoreChangeListener mFinanceStoreChangeListener;
    private View.OnClickListener mTabsClickListener;
    private OnCheckedChangeListener mTabsChangeListener;
    private TopicsTabsView mTabs;
    TopicsFlipper mFlipper;
    /**
     * Cleared by the flipper's FlipListener while a flip runs, which turns off this view's own
     * drag handling until the flip ends.
     */
    boolean mGestureEnabled = true;
    /**
     * True from a down event until an up or cancel, a mostly vertical move, or a flip. Only while
     * it is true can a move flip the page.
     */
    private boolean mInGesture = false;
    private int mGestureStartX;
    private int mGestureStartY;

    public TopicsView(Context context) {
        super(context);
        initialize(context);
    }

    public TopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TopicsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Runs from initialize and again after removeAllViews on a width change, so it rebuilds the
     * children and re-wires all of their listeners each time.
     */
    private void initializeViews(Context context) {
        inflate(context, R.layout.toptab_media_topics_view, this);
        mTabs = (TopicsTabsView) findViewById(R.id.toptab_media_topics_tabs);
        mFlipper = (TopicsFlipper) findViewById(R.id.toptab_media_topics_flipper);
        mTabs.setOnButtonClickListener(mTabsClickListener);
        mTabs.setOnCheckedChangeListener(mTabsChangeListener);
        // Every page the adapter creates routes its button clicks to the id switch in
        // createPageOnClickListener.
        mFlipper.setAdapter(createAdapter(createPageOnClickListener()));
        mFlipper.setFlipListener(new TopicsFlipper.FlipListener() {
            @Override
            public void onFlipStart() {
                // While a flip runs, the parent is asked not to intercept touches, so it cannot
                // take over the drag. onFlipEnd lifts that request again.
                mGestureEnabled = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onFlipEnd() {
                mGestureEnabled = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        });
        // The tab is checked right away, but the flipper is moved to that page only after the
        // first layout pass below.
        final int selectedIndex = loadTabPosition();
        mTabs.silentCheckByPosition(selectedIndex);
        // The listener removes itself on its first call, so show runs only once for each call of
        // initializeViews. The removal method was renamed at JELLY_BEAN, which is why there are
        // two branches.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing a listener from an observer that is no longer alive throws, so removal
                // is skipped in that case. The page is still shown.
                if (getViewTreeObserver().isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
                mFlipper.show(selectedIndex);
            }
        });
    }

    /**
     * The order matters: initializeViews reads mTabsClickListener and mTabsChangeListener, so
     * creating them afterwards would wire the tabs with null listeners.
     */
    private void initialize(Context context) {
        for (int index = 0; index < TopicsUtil.SECTIONS.length; index++) {
            mSectionDataList.add(new SectionData());
        }
        mStoreChangeListener = createStoreChangeListener();
        mPhotoStoreChangeListener = createPhotoStoreChangeListener();
        mFinanceStoreChangeListener = createFinanceStoreChangeListener();
        mTabsClickListener = createTabOnClickListener();
        mTabsChangeListener = createRadioOnCheckedChangeListener();
        initializeViews(context);
    }

    /**
     * Reads the section's articles from the store on every call, but keeps them only when
     * isLoading is false. While loading, articles is set to null, so the click handlers find
     * nothing to open. Only the page at index is redrawn.
     */
    final void update(boolean isLoading, int index) {
        SectionData data = (SectionData) mSectionDataList.get(index);
        List articles = YJADataArticleStore.getMediafeedArticles(
                TopicsUtil.getSectionId(index), false);
        if (isLoading) {
            data.isLoading = true;
            data.articles = null;
        }
        else {
            data.isLoading = false;
            data.articles = articles;
        }
        mFlipper.notifyDataSetChanged(index);
    }

    /**
     * The photo loading flag is shared by all sections. Once loading finishes, each photo article
     * goes to the section whose index matches its sectionId. Sections with no photo article keep
     * their previous one, and the whole flipper is redrawn.
     */
    final void updatePhoto(boolean isPhotoLoading) {
        Iterator iterator = mSectionDataList.iterator();
        while (iterator.hasNext()) {
            ((SectionData) iterator.next()).isPhotoLoading = isPhotoLoading;
        }
        if (isPhotoLoading) {
            mFlipper.notifyDataSetChanged();
        }
        else {
            for (PhotoNewsArticle article : (List<PhotoNewsArticle>) PhotoNewsProvider.getPhotoNewsArticles()) {
                SectionData data = (SectionData) mSectionDataList.get(
                        TopicsUtil.getIndex(article.sectionId));
                data.photoArticle = article;
            }
            mFlipper.notifyDataSetChanged();
        }
    }

    final void updateFinance(boolean isFinanceLoading) {
        // The finance quotes live only in the section whose id is 5. This is the same index the
        // adapter uses to build a TopicsFinanceView there.
        int position = TopicsUtil.getIndex(5);
        SectionData data = (SectionData) mSectionDataList.get(position);
        data.isFinanceLoading = isFinanceLoading;
        if (!isFinanceLoading) {
            data.financeQuotes = FinanceProvider.getFinanceQuotes();
        }
        mFlipper.notifyDataSetChanged(position);
    }

    // ================== ToptabModule override ==================

    public void onResume(boolean isSameWindowWidth) {
        // When the width has changed, nothing is refreshed here. Otherwise every section is
        // reloaded from the store in the non-loading state, followed by the photos and the finance
        // data.
        if (isSameWindowWidth) {
            for (int index = 0; index < TopicsUtil.SECTIONS.length; index++) {
                update(false, index);
            }
            updatePhoto(false);
            updateFinance(false);
        }
    }

    public void onPause() {
    }

    public void bindStoreChange() {
        // The same article listener is registered for every section id, while the photo and
        // finance listeners use their own store ids. unbindStoreChange must remove them with the
        // same ids.
        for (TopicsUtil.Section section : TopicsUtil.SECTIONS) {
            DataStoreReceiver.addListener(section.id, mStoreChangeListener);
        }
        DataStoreReceiver.addListener(-10009, mPhotoStoreChangeListener);
        DataStoreReceiver.addListener(-10001, mFinanceStoreChangeListener);
    }

    public void unbindStoreChange() {
        for (TopicsUtil.Section section : TopicsUtil.SECTIONS) {
            DataStoreReceiver.removeListener(section.id, mStoreChangeListener);
        }
        DataStoreReceiver.removeListener(-10009, mPhotoStoreChangeListener);
        DataStoreReceiver.removeListener(-10001, mFinanceStoreChangeListener);
    }

    /**
     * newWidth is not used. The views are rebuilt and the saved tab is reloaded, while
     * mSectionDataList keeps its contents.
     */
    public void onWindowWidthChanged(int newWidth) {
        removeAllViews();
        initializeViews(getContext());
    }

    // ================== Listener ==================

    private ForegroundStoreChangeListener createStoreChangeListener() {
        // getContext is cast to Activity, so this view must be built with an Activity context or
        // construction fails. A start puts the section into loading; both failure and success end
        // loading and show whatever the store now holds.
        return new ForegroundStoreChangeListener((Activity) getContext()) {
            @Override
            protected void handleStoreStartUpdate(int sectionId) {
                update(true, TopicsUtil.getIndex(sectionId));
            }
            @Override
            protected void handleStoreFailed(int sectionId, ErrorModel error) {
                update(false, TopicsUtil.getIndex(sectionId));
            }
            @Override
            protected void handleStoreChange(int sectionId) {
                update(false, TopicsUtil.getIndex(sectionId));
            }
        };
    }

    private ForegroundStoreChangeListener createPhotoStoreChangeListener() {
        // The id passed in is ignored, because photo state is updated across all sections at once.
        return new ForegroundStoreChangeListener((Activity) getContext()) {
            @Override
            protected void handleStoreStartUpdate(int sectorId) {
                updatePhoto(true);
            }

            @Override
            protected void handleStoreFailed(int sectorId, ErrorModel error) {
                updatePhoto(false);
            }

            @Override
            protected void handleStoreChange(int sectorId) {
                updatePhoto(false);
            }
        };
    }

    private ForegroundStoreChangeListener createFinanceStoreChangeListener() {
        // The finance handlers likewise ignore the id and always update the single finance
        // section.
        return new ForegroundStoreChangeListener((Activity) getContext()) {
            @Override
            protected void handleStoreStartUpdate(int sectorId) {
                updateFinance(true);
            }

            @Override
            protected void handleStoreFailed(int sectorId, ErrorModel error) {
                updateFinance(false);
            }

            @Override
            protected void handleStoreChange(int sectorId) {
                updateFinance(false);
            }
        };
    }

    /**
     * Opens the current page's section at its first article. It does nothing while the articles
     * are null (loading) or empty.
     */
    private View.OnClickListener createTabOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mFlipper.getPosition();
                SectionData data = (SectionData) mSectionDataList.get(position);
                List articles = data.articles;
                if (articles != null && articles.size() > 0) {
                    TopicsActivity.start((Activity) getContext(),
                            (YJAModArticle) articles.get(0),
                            0);
                }
            }
        };
    }

    private OnCheckedChangeListener createRadioOnCheckedChangeListener() {
        return new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag holds its page position as an Integer. For example,
                // checking the button tagged 2 shows page 2 and saves the section id for index 2.
                View v = group.findViewById(checkedId);
                int position = (Integer) v.getTag();
                mFlipper.show(position);
                saveTabPosition(position);
            }
        };
    }

    /**
     * Actions always refer to the flipper's current page, whatever page the clicked view belongs
     * to.
     */
    private OnClickListener createPageOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int position = mFlipper.getPosition();
                SectionData data = (SectionData) mSectionDataList.get(position);
                switch (id) {
                    case R.id.toptab_media_topics_item_image1:
                    case R.id.toptab_media_topics_item_image2:
                    case R.id.toptab_media_topics_item_image3:
                    case R.id.toptab_media_topics_item_image4:
                    case R.id.toptab_media_topics_item_image5:
                    case R.id.toptab_media_topics_item_image6:
                    case R.id.toptab_media_topics_item_image7:
                    case R.id.toptab_media_topics_item_image8:
                    case R.id.tt_topics_title_0:
                    case R.id.tt_topics_title_1:
                    case R.id.tt_topics_title_2:
                    case R.id.tt_topics_title_3:
                    case R.id.tt_topics_title_4:
                    case R.id.tt_topics_title_5:
                    case R.id.tt_topics_title_6:
                    case R.id.tt_topics_title_7: {
                        List articles = data.articles;
                        // The tag holds the article index as a String. Tag "3" opens the fourth
                        // article, but only if the list has at least four entries; with three, the
                        // click does nothing.
                        int articleIdx = Integer.parseInt((String) v.getTag());
                        if (articles != null && articles.size() > articleIdx) {
                            YJASrdService.sendRdsigHomeTopicsLink(
                                    ((YJAModArticle) articles.get(articleIdx)).sectionId,
                                    YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_LIST);
                            TopicsActivity.start((Activity) getContext(),
                                    (YJAModArticle) articles.get(articleIdx),
                                    articleIdx);
                        }
                        break;
                    }
                    // Both "all" views open the section's first article with link type ALL, and do
                    // nothing when no articles are loaded.
                    case R.id.toptab_media_topics_all:
                    case R.id.tt_topics_show_more: {
                        List articles = data.articles;
                        if (articles != null && articles.size() > 0) {
                            YJASrdService.sendRdsigHomeTopicsLink(
                                    ((YJAModArticle) articles.get(0)).sectionId,
                                    YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_ALL);
                            TopicsActivity.start((Activity) getContext(),
                                    (YJAModArticle) articles.get(0),
                                    0);
                        }
                        break;
                    }
                    case R.id.toptab_media_topics_weekly_photo_title:
                    case R.id.topics_page_image_wrapper: {
                        // The photo link is marked as read before the browser opens it, and
                        // nothing happens while there is no photo article yet.
                        PhotoNewsArticle article = data.photoArticle;
                        if (article != null) {
                            YJASrdService.sendRdsigHomeTopicsLink(article.sectionId,
                                    YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_PICTURE);
                            PhotoNewsProvider.setAlreadyRead(article.link);
                            YJATabBrowserActivity2.start((Activity) getContext(), article.link);
                        }
                        break;
                    }
                    // The finance links are fixed addresses rather than loaded data, and each is
                    // reported with section id 5.
                    case R.id.toptab_media_topics_finance_chart0:
                    case R.id.topics_finance_image:
                        YJASrdService.sendRdsigHomeTopicsLink(5,
                                YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_CHART);
                        YJATabBrowserActivity2.start((Activity) getContext(),
                                "http://stocks.finance.weltalin.co.jp/stocks/chart/?code=998407.O&ct=b");
                        break;

                    case R.id.toptab_media_topics_finance_text0:
                    case R.id.topics_finance_nikkei:
                        YJASrdService.sendRdsigHomeTopicsLink(5,
                                YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_NIKKEI);
                        YJATabBrowserActivity2.start((Activity) getContext(),
                                "http://stocks.finance.weltalin.co.jp/stocks/chart/?code=998407.O&ct=b");
                        break;

                    case R.id.toptab_media_topics_finance_text1:
                    case R.id.topics_finance_dow:
                        YJASrdService.sendRdsigHomeTopicsLink(5,
                                YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_DOW);
                        YJATabBrowserActivity2.start((Activity) getContext(),
                                "http://stocks.finance.weltalin.co.jp/stocks/detail/?code=^DJI");
                        break;

                    case R.id.toptab_media_topics_finance_text3:
                    case R.id.topics_finance_usdjpy:
                        YJASrdService.sendRdsigHomeTopicsLink(5,
                                YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_USD);
                        YJATabBrowserActivity2.start((Activity) getContext(),
                                "http://stocks.finance.weltalin.co.jp/stocks/detail/?code=USDJPY=X");
                        break;

                    case R.id.toptab_media_topics_finance_text4:
                    case R.id.topics_finance_eurjpy:
                        YJASrdService.sendRdsigHomeTopicsLink(5,
                                YJASrdService.TOPTAB_HOME_TOPICS_LINK_TYPE_STOCKS_EUR);
                        YJATabBrowserActivity2.start((Activity) getContext(),
                                "http://stocks.finance.weltalin.co.jp/stocks/detail/?code=EURJPY=X");
                        break;
                }
            }
        };
    }

    // ================== View Adapter ==================

    private TopicsFlipper.Adapter createAdapter(final View.OnClickListener onClickListener) {
        // The view type splits pages into the one finance page and all the others, which are photo
        // pages.
        return new TopicsFlipper.Adapter() {
            private final int mFinancePosition = TopicsUtil.getIndex(5);

            private static final int TYPE_PHOTO = 0;
            private static final int TYPE_FINANCE = 1;

            @Override
            public int getItemViewType(int position) {
                return position == mFinancePosition ? TYPE_FINANCE : TYPE_PHOTO;
            }

            @Override
            public View getView(int position, View convertView) {
                SectionData data = (SectionData) mSectionDataList.get(position);
                TopicsAbstractPageView view;
                // The click listener is attached only when a page is newly created. A convertView
                // passed back in is reused as it is and simply re-laid out with the current data.
                if (convertView == null) {
                    if (getItemViewType(position) == TYPE_FINANCE) {
                        view = new TopicsFinanceView(getContext());
                    }
                    else {
                        view = new TopicsPageView(getContext());
                    }
                    view.setOnButtonClickListener(onClickListener);
                }
                else {
                    view = (TopicsAbstractPageView) convertView;
                }
                view.layout(data);
                return view;
            }

            @Override
            public int getCount() {
                // The page count always equals the number of sections, so adapter positions line
                // up with mSectionDataList indices.
                return mSectionDataList.size();
            }
        };
    }

    // ================== View Flipper ==================

    private boolean handleTouchEvent(MotionEvent ev) {
        // Returns true only on the move that flips a page. Through onInterceptTouchEvent, this
        // takes the rest of the gesture away from the child views.
        boolean flip = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setIsHandlingTouch(true);
                mGestureStartX = (int) ev.getX();
                mGestureStartY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setIsHandlingTouch(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // Starting at (100,50), a move to (120,55) gives x 20 > y 5 and 20 > 10. deltaX is
                // positive, so the previous page is shown. A move to (95,80) gives y 30 > x 5, so
                // tracking stops and the vertical scroll goes on. Equal distances count as
                // horizontal.
                if (mInGesture) {
                    int deltaX = (int) ev.getX() - mGestureStartX;
                    int xDistance = Math.abs(deltaX);
                    int yDistance = (int) Math.abs(ev.getY() - mGestureStartY);
                    if (yDistance > xDistance) {
                        // vertical scroll
                        setIsHandlingTouch(false);
                        break;
                    }
                    if (xDistance > DRAG_THRESHOLD) {
                        // Tracking stops right after a flip, so a single drag flips at most one
                        // page.
                        setIsHandlingTouch(false); // can't moving any more
                        if (deltaX > 0) {
                            flipPrevious();
                        } else {
                            flipNext();
                        }
                        YJASrdService.sendRdsigHomeTopicsTabChange(
                                YJASrdService.TOPTAB_HOME_TOPICS_TABCHANGE_TYPE_FLICK);
                        flip = true;
                    }
                }
                break;
            default:
                break;
        }
        return flip;
    }

    private void flipPrevious() {
        // The flipper moves first, and its resulting position is read back so the tab and the
        // saved preference match where it actually landed.
        mFlipper.showPrevious();
        int position = mFlipper.getPosition();
        mTabs.silentCheckByPosition(position);
        saveTabPosition(position);
    }

    private void flipNext() {
        mFlipper.showNext();
        int position = mFlipper.getPosition();
        mTabs.silentCheckByPosition(position);
        saveTabPosition(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When this returns true, Android sends the child views a cancel event and routes the rest
        // of the gesture to onTouchEvent.
        return mGestureEnabled ? handleTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true so this view keeps receiving the rest of a gesture after its down
        // event, even while gestures are disabled.
        if (mGestureEnabled) {
            handleTouchEvent(ev);
        }
        return true;
    }

    /**
     * Keeps the parent's disallow-intercept request and mInGesture in step, so the parent is
     * released whenever tracking stops.
     */
    private void setIsHandlingTouch(boolean isHandlingTouch) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isHandlingTouch);
        }
        mInGesture = isHandlingTouch;
    }

    // ================== save selected tab position ==================

    private static int loadTabPosition() {
        // The preference stores a section id rather than a position, so a saved choice is mapped
        // back through TopicsUtil to the section's index.
        int sectionId = YJASharedPreferencesHelper.getInstance().
                getTopicsTabSelectedSectionId();
        return TopicsUtil.getIndex(sectionId);
    }

    /**
     * Package-visible and static, so code outside this view can save a tab choice in the same
     * section-id form.
     */
    static void saveTabPosition(int position) {
        int sectionId = TopicsUtil.getSectionId(position);
        YJASharedPreferencesHelper.getInstance().
                setTopicsTabSelectedSectionId(sectionId);
    }

    // ================== place holder class ==================

    static class SectionData {
        /**
         * All loading flags start true, so every page shows as loading until its first update
         * arrives. Null lists or a null photo mean no data yet.
         */
        boolean isLoading = true;
        boolean isPhotoLoading = true;
        boolean isFinanceLoading = true;
        List articles = null;
        PhotoNewsArticle photoArticle = null;
        List financeQuotes = null;
    }
}
