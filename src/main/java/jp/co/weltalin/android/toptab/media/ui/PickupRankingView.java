/*
 * Shows ranking keywords from PickupRankingProvider in a scrolling TwoWayGridView, switching among
 * a loading pane, the list and a no-data pane. A store listener registered under id -10005 by
 * bindStoreChange, and onResume, both funnel into update, which picks the pane and decides whether
 * the adapter must be rebuilt. Tapping a keyword records its rank and opens its search link in the
 * in-app browser; tapping the title opens one of two links chosen by PickupRankingRealTimeUtil.
 * The context must be an Activity, as several casts require.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAbsListView.OnScrollListener;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayAdapterView.OnItemClickListener;
import com.jess.ui.TwoWayGridView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.media.model.PickupRankingItem;
import jp.co.weltalin.android.toptab.media.provider.PickupRankingProvider;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public class PickupRankingView extends LinearLayout implements ToptabModule {

    private static final String TAG = PickupRankingView.class.getSimpleName();

    /**
     * LOADING shows the progress pane; DONE shows the list or the no-data pane, depending on what
     * the provider holds.
     */
    enum Status {
        LOADING,
        DONE,
    }

    /**
     * Kept so that onResume(false) can redraw the last state.
     */
    private Status mStatus;

    TwoWayGridView mWordListLayout;
    private View mProgressLayout;
    private View mErrorLayout;

    private ForegroundStoreChangeListener mStoreChangeListener;

    public PickupRankingView(Context context) {
        super(context);
        initialize(context);
    }

    public PickupRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PickupRankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view, so root is this
        // LinearLayout and the lookups below find its children.
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.module_pickup_ranking, this);

        mWordListLayout = (TwoWayGridView) root.findViewById(R.id.module_pickup_ranking_words);
        mProgressLayout = root.findViewById(R.id.ranking_loading);
        mErrorLayout = root.findViewById(R.id.ranking_nodata);

        // Starts in LOADING. The listener then maps a store start to LOADING and both a failure
        // and a change to DONE, so a failure still shows any items the provider keeps, or the
        // no-data pane if it has none.
        mStatus = Status.LOADING;
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(int id) {
                update(Status.LOADING, false);
            }

            @Override
            protected void handleStoreFailed(int id, ErrorModel error) {
                update(Status.DONE, false);
            }

            @Override
            protected void handleStoreChange(int id) {
                update(Status.DONE, false);
            }
        };
        mWordListLayout.setSmoothScrollbarEnabled(false);
        mWordListLayout.setOnItemClickListener(createOnItemClickListener());
        mWordListLayout.setOnScrollListener(createOnScrollListener());
    }

    /**
     * Re-reads the provider's list on every call rather than holding a copy here.
     */
    final void update(Status status, boolean pull) {

        mStatus = status;
        final List<PickupRankingItem> items = PickupRankingProvider.getPickupRankingItems();

        if (mStatus == Status.LOADING) {

            layoutLoading();

        } else {
            if (items == null || items.size() == 0) {
                layoutNoData();
            } else {
                ListAdapter la = mWordListLayout.getAdapter();
                // The current adapter is reused only when it is non-empty, has the same count and
                // every title matches in order. For example, [A,B] against [A,B] keeps it via
                // layout(null), while [A,C] stops at index 1 and rebuilds. Comparing counts first
                // keeps items.get(i) in range, because the loop ends as soon as equal is false.
                boolean equal = (la != null && la.getCount() != 0);
                if (equal) {
                    equal &= (la.getCount() == items.size());
                    for (int i = 0; i < la.getCount() && equal; i++) {
                        PickupRankingItem item1 = (PickupRankingItem) la.getItem(i);
                        PickupRankingItem item2 = items.get(i);
                        equal &= item1.title.equals(item2.title);
                    }
                }
                if (equal) {
                    layout(null);
                }
                else {
                    layout(items);
                }
            }
        }

        // Runs after every update, replacing the title's click listener each time.
        setClickTitle();
    }

    @Override
    public void onResume(boolean resumed) {
        // A real resume forces DONE, so the provider's data is shown even if the view was left in
        // LOADING.
        update(resumed ? Status.DONE : mStatus, resumed);
    }

    @Override
    public void onPause() {
        // nop
    }

    @Override
    public void bindStoreChange() {
        // Bind and unbind must pass the same id and listener object, or the listener stays
        // registered.
        DataStoreReceiver.addListener(-10005, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-10005, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int width) {

        // Needs layout params already assigned by the parent. A minimum-height dimension of zero
        // or less falls back to MATCH_PARENT.
        ViewGroup.LayoutParams lps = getLayoutParams();
        int minimumHeight = getResources().getDimensionPixelSize(R.dimen.toptab_media_pickup_ranking_min_height);
        if (minimumHeight > 0) {
            lps.height = minimumHeight;
        } else {
            lps.height = LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(lps);

        resizeFontSize();
    }

    /**
     * New sizes reach only the grid children that exist now; views created later get the same
     * dimension from the adapter's getView.
     */
    private void resizeFontSize() {

        Resources res = getResources();

        // ランキングタイトル
        float rankingTitleFontSize = res.getDimension(R.dimen.toptab_media_pickup_ranking_title_font_size);
        TextView rankingTitle = (TextView)findViewById(R.id.ranking_title);
        rankingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankingTitleFontSize);

        // ランキングテキスト
        float rankingTextFontSize = res.getDimension(R.dimen.toptab_media_pickup_ranking_text_font_size);
        int childCount = mWordListLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childAt = mWordListLayout.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView tv = (TextView)childAt;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankingTextFontSize);
            }
        }
    }

    /**
     * A null list changes only visibility and keeps the current adapter, which is what update
     * passes when the titles are unchanged.
     */
    private void layout(List<PickupRankingItem> items) {
        final int visibility = VISIBLE;
        mWordListLayout.setVisibility(visibility);
        mProgressLayout.setVisibility(GONE);
        mErrorLayout.setVisibility(GONE);

        if (items != null) {
            mWordListLayout.setAdapter(createAdapter(items));
        }
    }

    /**
     * Each of these layout methods leaves exactly one of the three panes visible.
     */
    private void layoutLoading() {
        mWordListLayout.setVisibility(GONE);
        mProgressLayout.setVisibility(VISIBLE);
        mErrorLayout.setVisibility(GONE);
    }

    private void layoutNoData() {
        mWordListLayout.setVisibility(GONE);
        mProgressLayout.setVisibility(GONE);
        mErrorLayout.setVisibility(VISIBLE);
    }

    private void setClickTitle() {
        TextView rankingTitle = (TextView)findViewById(R.id.ranking_title);
        rankingTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // タイトルタップ時の遷移先切り替え
                String targetUrl = null;
                // The time window is checked when the title is tapped, not when the listener is
                // set, so the link follows the current clock.
                if (PickupRankingRealTimeUtil.usePickupRankingRealTime()) {
                    targetUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/burst/new/RV=1/RU=aHR0cDovL3NlYXJjaHJhbmtpbmcueWFob28uY28uanAvcnRfYnVyc3RfcmFua2luZy8-";
                } else {
                    targetUrl = "http://rdsig.weltalin.co.jp/tablet/app/android/yjapp/top/burst/pickup/RV=1/RU=aHR0cDovL3NlYXJjaHJhbmtpbmcueWFob28uY28uanAvcnRfYnVyc3Qv";
                }

                YJATabBrowserActivity2.start((Activity)getContext(), targetUrl);

            }
        });
    }

    //
    // 気になるキーワード
    //
    private ArrayAdapter<PickupRankingItem> createAdapter(List<PickupRankingItem> items) {

        final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        // Resource id 0 is passed because getView inflates pickup_ranking_item itself. Recycled
        // convertViews are reused, and text and font size are set on every bind, so a reused view
        // never keeps an old title or size.
        return new ArrayAdapter<PickupRankingItem>(getContext(), 0, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view;

                // リソース読み込み
                Resources res = getResources();

                if (convertView == null) {
                    view = (TextView) inflater.inflate(R.layout.pickup_ranking_item,
                            parent, false);
                } else {
                    view = (TextView) convertView;
                }

                final PickupRankingItem item = getItem(position);
                view.setText(item.title);

                final float fontSizeInPixel = res.getDimension(R.dimen.toptab_media_pickup_ranking_text_font_size);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPixel);

                return view;
            }
        };
    }

    private OnScrollListener createOnScrollListener() {

        return new OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view,
                    int scrollState) {
                // The hint is hidden on the first touch-driven scroll and the listener then
                // removes itself. Since initialize is the only place it is set, this happens once
                // per view.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    PickupRankingView.this
                            .findViewById(R.id.ranking_scroll_hint).setVisibility(
                                    GONE);
                    mWordListLayout.setOnScrollListener(null);
                }
            }
            @Override
            public void onScroll(TwoWayAbsListView view,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        };
    }

    private OnItemClickListener createOnItemClickListener() {

        return new OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView parent, View view,
                    int position, long id) {
                // Positions are zero-based, so the first cell reports rank 1.
                final int RANK = position + 1;

                // 計測
                YJASrdService.sendRdsigHomeKrank(RANK);

                // URLを開く
                final Activity activity = (Activity) PickupRankingView.this.getContext();
                // The item comes from the grid's adapter, the same objects that setAdapter
                // received.
                final PickupRankingItem item = (PickupRankingItem) parent.getItemAtPosition(position);
                YJATabBrowserActivity2.start(activity, item.searchLinkUrl);
            }
        };
    }
}
