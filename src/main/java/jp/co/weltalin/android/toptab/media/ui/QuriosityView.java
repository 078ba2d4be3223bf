/*
 * Shows a home-screen module that lists articles from QuriosityProvider, with a loading state, a
 * message state for unavailable or failed data, and a login appeal header and footer. A
 * DataStoreReceiver listener drives it: the store's update start calls update(true), which shows
 * loading. A later change or failure calls update(false), which reads the provider and either
 * shows a message or renders rows. If the module is not yet scrolled into view, blank rows are
 * added and filling them is deferred to an impression callback. Row clicks map each row's tag
 * index back into the provider's current list.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.OnImpressionListener;
import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ArrayListWithStatus;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle;
import jp.co.weltalin.android.yjtop2.provider.QuriosityProvider;
import jp.co.weltalin.android.yjtop2.utils.QuriosityUtil;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class QuriosityView extends LinearLayout implements ToptabModule {

    /**
     * A list with fewer entries than this is shown as not available, e.g. 2 articles show the
     * message instead of rows.
     */
    private static final int MIN_ARTICLES = 3;

    /**
     * Passed with every view and click log this module sends.
     */
    static final int SPACE_ID = Integer.parseInt("2080283055");

    /**
     * Holds the next time the login appeal header may appear, shared by updateLoginAppeal and the
     * close button.
     */
    static YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener;

    private View.OnClickListener mOnClickListener;

    private OnImpressionListener mOnImpressionListener;

    private TextView mTitle;

    private ViewGroup mList;

    private View mLoading;

    private TextView mMessage;

    private View mAppealFooter;

    View mAppealHeader;

    /**
     * The list last rendered or waiting for an impression; update compares it by reference, so
     * null forces the next list to render.
     */
    ArrayListWithStatus mArticles;

    /**
     * Fixed once at construction, so later isEnable calls only re-read the provider's enable flag.
     */
    private boolean mIsCompatDevice;

    public QuriosityView(Context context) {
        super(context);
        initialize();
    }

    public QuriosityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public QuriosityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs from every constructor; listeners are created once here so the same instances can later
     * be passed to the matching remove calls.
     */
    private void initialize() {
        inflate(getContext(), R.layout.tt_quriosity_view, this);
        setOrientation(VERTICAL);
        mTitle = (TextView) findViewById(R.id.tt_quriosity_title);
        mList = (ViewGroup) findViewById(R.id.tt_quriosty_list_layout);
        mLoading = findViewById(R.id.tt_quriosity_loading);
        mMessage = (TextView) findViewById(R.id.tt_quriosity_message);

        mAppealHeader = findViewById(R.id.tt_quriosity_appeal_header);
        mAppealFooter = findViewById(R.id.tt_quriosity_appeal_footer);
        // The hide button and the footer both start login; the flag passed on to the signal is
        // true for the button and false for the footer.
        findViewById(R.id.tt_quriosity_hide_btn).setOnClickListener(createOnLoginClickListener(true));
        findViewById(R.id.tt_quriosity_close_btn).setOnClickListener(createOnCloseClickListener());
        findViewById(R.id.tt_quriosity_appeal_footer).setOnClickListener(createOnLoginClickListener(false));

        mStoreChangeListener = createStoreChangeListener();
        mOnClickListener = createOnClickListener();
        mOnImpressionListener = createOnImpressionListener();
        mIsCompatDevice = !QuriosityProvider.isNoQuriosityDevice();

        // A module disabled at construction shows the not-available message at once, before any
        // store event.
        if (!isEnable()) {
            setNotAvailable();
        }
    }

    private boolean isEnable() {
        return mIsCompatDevice && QuriosityProvider.isQuriosityEnable();
    }

    final void update(boolean isStartUpdate) {
        ToptabHomeActivity activity = (ToptabHomeActivity) getContext();
        // Dropping the pending impression listener and mArticles keeps a deferred render from
        // firing while disabled and makes the next enabled update render afresh.
        if (!isEnable()) {
            activity.removeOnImpressionListener(mOnImpressionListener);
            mArticles = null;
            setNotAvailable();
            return;
        }

        // Runs on every enabled update, including the loading case, so the appeal follows login
        // state changes.
        updateLoginAppeal();

        // Clearing mArticles here guarantees the reference check below passes for the list that
        // arrives after this store update.
        if (isStartUpdate) {
            activity.removeOnImpressionListener(mOnImpressionListener);
            mArticles = null;
            setLoading();
            return;
        }

        ArrayListWithStatus articles = QuriosityProvider.getQuriosityArticles();
        // A null list is shown as a load failure, not as unavailable.
        if (articles == null) {
            setFailed();
            return;
        }

        if (articles.size() < MIN_ARTICLES) {
            // The not-available signal is sent only when the short list has status 0; any other
            // status just shows the message.
            if (articles.getStatus() == 0) {
                YJASrdService.sendRdsigQuriosityNotAvailable();
            }
            setNotAvailable();
            return;
        }

        if (articles != mArticles) {
            mArticles = articles;
            // Visible now: log the view and fill the rows immediately.
            if (activity.isScrolledIntoView(this)) {
                QuriosityUtil.sendViewLog(SPACE_ID, articles);
                setArticles(articles);
            } else {
                // 表示されるまで記事の設定を遅らせる
                activity.addOnImpressionListener(mOnImpressionListener);
                // Placeholder rows keep the module's height right until onImpression fills them
                // with mArticles.
                setBlankArticles(articles.size());
            }
        }
    }

    /**
     * Only appends rows, never removes or hides existing ones; e.g. 3 children and 5 articles
     * inflate rows tagged 3 and 4. Each tag equals the row's position, which the click listener
     * uses as an index.
     */
    private void setBlankArticles(int nArticles) {
        mList.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);

        int nChildren = mList.getChildCount();

        if (nChildren < nArticles) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            for (int i = nChildren; i < nArticles; ++i) {
                QuriosityArticleView item = (QuriosityArticleView) inflater.inflate(
                        R.layout.tt_quriosity_article_blank, mList, false);

                item.setOnClickListener(mOnClickListener);
                item.setTag(i);
                mList.addView(item);
            }
        }
    }

    /**
     * Reuses existing rows in order, hides surplus rows and inflates missing ones. With 5 children
     * and 3 articles rows 0 to 2 are filled and 3 to 4 hidden; with 3 children and 5 articles rows
     * 3 and 4 are added.
     */
    final void setArticles(List articles) {
        mList.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);

        // Read once so every row is given the same reference time.
        long currentTime = System.currentTimeMillis();
        int nChildren = mList.getChildCount();
        int nArticles = articles.size();

        int i = 0;

        final int minSize = Math.min(nChildren, nArticles);
        for (; i < minSize; ++i) {
            QuriosityArticleView view = (QuriosityArticleView) mList.getChildAt(i);
            view.setArticle((QuriosityArticle) articles.get(i), currentTime);
            view.setVisibility(View.VISIBLE);
        }

        if (nChildren >= nArticles) {
            for (; i < nChildren; ++i) {
                mList.getChildAt(i).setVisibility(View.GONE);
            }
            return;
        }

        for (; i < nArticles; ++i) {
            QuriosityArticleView item = (QuriosityArticleView) inflate(
                    getContext(), R.layout.tt_quriosity_article_blank, null);

            item.setArticle((QuriosityArticle) articles.get(i), currentTime);

            item.setOnClickListener(mOnClickListener);
            item.setTag(i);
            mList.addView(item);
        }
    }

    private void setLoading() {
        mList.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
    }

    /**
     * Unlike setFailed, this also hides both appeal views.
     */
    private void setNotAvailable() {
        mList.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);

        mAppealHeader.setVisibility(View.GONE);
        mAppealFooter.setVisibility(View.GONE);
        mMessage.setText(R.string.tt_quriosity_not_available);
    }

    private void setFailed() {
        mList.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(R.string.tt_quriosity_not_loaded);
    }

    private void updateLoginAppeal() {
        boolean login = YJAYConnect.isLogin();
        long nextTime = sPref.getNextQuriosityLoginAppealTime();

        // Long.MAX_VALUE is the close button's marker; resetting it to 0 on login means the header
        // shows again after a later logout.
        if (login) {
            if (nextTime == Long.MAX_VALUE) {
                // 閉じるボタンで非表示にした状態を解除する
                sPref.setNextQuriosityLoginAppealTime(0);
            }
            mAppealHeader.setVisibility(View.GONE);
            mAppealFooter.setVisibility(View.GONE);
        } else {
            // Logged out, the header shows only once the stored time has passed, so Long.MAX_VALUE
            // keeps it hidden; the footer always shows.
            if (nextTime < System.currentTimeMillis()) {
                mAppealHeader.setVisibility(View.VISIBLE);
            } else {
                mAppealHeader.setVisibility(View.GONE);
            }
            mAppealFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(boolean hasLoggedInOrOut) {
        // Otherwise store events drive refreshes; a resume refreshes only when disabled or when
        // login state changed.
        if (!isEnable() || hasLoggedInOrOut) update(false);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void bindStoreChange() {
        // The listener is registered only while the module is enabled.
        if (isEnable()) {
            DataStoreReceiver.addListener(-805,
                    mStoreChangeListener);
        }
    }

    @Override
    public void unbindStoreChange() {
        if (isEnable()) {
            DataStoreReceiver.removeListener(-805,
                    mStoreChangeListener);
        }
    }

    @Override
    public void onWindowWidthChanged(int newWidth) {
        // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it unscaled after the
        // width change.
        float size = getResources().getDimension(R.dimen.tt_quriosity_title_text_size);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        int nChildren = mList.getChildCount();
        for (int i = 0; i < nChildren; ++i) {
            QuriosityArticleView itemView = (QuriosityArticleView) mList.getChildAt(i);
            itemView.updateDimensions();
        }
    }

    /**
     * Start of a store update shows loading; change and failure both re-read the provider, where a
     * null list shows the failure message.
     */
    private DataStoreReceiver.ForegroundStoreChangeListener createStoreChangeListener() {
        return new DataStoreReceiver.ForegroundStoreChangeListener((Activity) getContext()) {
            @Override
            protected void handleStoreStartUpdate(int storeId) {
                QuriosityView.this.update(true);
            }

            @Override
            protected void handleStoreChange(int storeId) {
                QuriosityView.this.update(false);
            }

            @Override
            protected void handleStoreFailed(int storeId, ErrorModel errorModel) {
                QuriosityView.this.update(false);
            }
        };
    }

    private View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set to the row's index when the row was created.
                int position = (Integer) v.getTag();
                List articles = QuriosityProvider.getQuriosityArticles();

                // Guards against the provider's list being null or shorter than when the rows were
                // built.
                if (articles == null || articles.size() <= position) return;

                ((QuriosityArticleView) v).setVisited(true);

                QuriosityArticle article = (QuriosityArticle) articles.get(position);

                QuriosityUtil.sendClickLog(SPACE_ID, position);
                // The link is marked read before the browser activity starts.
                QuriosityProvider.setAlreadyRead(article.link);
                YJATabBrowserActivity2.start((Activity) getContext(), article.link);
            }
        };
    }

    private OnImpressionListener createOnImpressionListener() {
        return new OnImpressionListener() {
            @Override
            public void onImpression() {
                ToptabHomeActivity activity = (ToptabHomeActivity) getContext();
                // Removing itself first makes the deferred render run once per registration.
                activity.removeOnImpressionListener(this);
                QuriosityUtil.sendViewLog(SPACE_ID, mArticles);
                setArticles(mArticles);
            }

            @Override
            public int getTop() {
                // Exposes this module's top position through the listener interface.
                return QuriosityView.this.getTop();
            }
        };
    }

    private View.OnClickListener createOnLoginClickListener(final boolean isFixed) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is true for login taps; the close button sends false.
                YJASrdService.sendRdsigQuriosityLogin(isFixed, true);
                ((ToptabHomeActivity) getContext()).login();
            }
        };
    }

    private View.OnClickListener createOnCloseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Long.MAX_VALUE keeps the header hidden while logged out until a login resets it.
                sPref.setNextQuriosityLoginAppealTime(Long.MAX_VALUE);
                mAppealHeader.setVisibility(View.GONE);
                YJASrdService.sendRdsigQuriosityLogin(true, false);
            }
        };
    }
}
