/*
 * Shows up to three service notices (shopping, auction and an NPB game) or, failing that, a
 * loading or no-data placeholder. A store listener covers three section ids. Each store event sets
 * that section's Status and calls update. update builds the items, sets visibilities in layout,
 * and then reapplies the width-dependent max lines, gravity, background and placement. The three
 * notice containers are kept in a SparseArray keyed by layout id, so they can be moved between a
 * horizontal and a vertical list depending on the WidthType. The host context must be an Activity,
 * and store failures further cast it to ToptabHomeActivity.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.toptab.pim.model.NPBGame;
import jp.co.weltalin.android.toptab.pim.provider.NPBGameProvider;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil.WidthType;
import jp.co.weltalin.android.toptab.pim.util.ServiceNoticeUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;

public class ServiceNoticeView extends LinearLayout implements ToptabModule {

    /**
     * Per-section load state. update shows the loading placeholder only while some section is
     * LOADING and no section has data to show.
     */
    enum Status {
        LOADING,
        DONE
    }

    /**
     * Maps each container's layout id to the container view for resizeWidth and moveView. It holds
     * three entries: auction, shopping and NPB.
     */
    private SparseArray mNoticeViewMap;

    private ViewGroup mHorizontalList;
    private ViewGroup mVerticalList;
    private FrameLayout mShoppingView;
    private FrameLayout mAuctionView;
    private NPBGameView mNPBView;
    private TextView mNoDataView;
    private View mLoadingView;

    /**
     * One listener object is registered for all three section ids, so the same object must be
     * passed to every removeListener call in unbindStoreChange.
     */
    private ForegroundStoreChangeListener mStoreChangeListener;

    Status mShoppingStatus;
    Status mAuctionStatus;
    /**
     * initialize never sets this, so it starts null. It then counts as neither LOADING nor DONE
     * until a store event or a forced onResume sets it.
     */
    Status mNPBStatus;

    private static final String TAG = ServiceNoticeView.class.getSimpleName();

    public ServiceNoticeView(Context context) {
        super(context);
        initialize(context);
    }

    public ServiceNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ServiceNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * inflate with this as root attaches the layout to this view and returns it, so rootView is
     * this LinearLayout itself.
     */
    private void initialize(Context context) {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pim_service_notice_contanier_layout_no_ads, this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.TOP);

        mVerticalList = (ViewGroup) rootView.findViewById(R.id.servicenotice_vertical);
        mHorizontalList = (ViewGroup) rootView.findViewById(R.id.servicenotice_horizon);

        mShoppingView = (FrameLayout) rootView.findViewById(R.id.shopping_notice_container);
        mAuctionView = (FrameLayout) rootView.findViewById(R.id.auction_notice_container);
        mNPBView = (NPBGameView) rootView.findViewById(R.id.npb_container);

        mNoDataView = (TextView) rootView.findViewById(R.id.servicenotice_no_data_view);
        mLoadingView = rootView.findViewById(R.id.servicenotice_loading_layout);

        // Shopping and auction start as LOADING, so the first update shows the loading view until
        // their stores report or onResume forces a refresh.
        mShoppingStatus = Status.LOADING;
        mAuctionStatus = Status.LOADING;

        mNoticeViewMap = new SparseArray();
        mNoticeViewMap.put(R.id.auction_notice_container, mAuctionView);
        mNoticeViewMap.put(R.id.shopping_notice_container, mShoppingView);
        mNoticeViewMap.put(R.id.npb_container, mNPBView);

        // Runs while the view is being built, so the containers are already moved into the list
        // that matches the current width before any update.
        resizeWidth(PimViewUtil.calcWidthType(context));

        // The cast needs an Activity context; inflating this view with any other Context type
        // fails here with a ClassCastException.
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity)context) {
            @Override protected void handleStoreStartUpdate(int sectionId) {
                setStatusBySectionId(Status.LOADING, sectionId);
                update();
            }

            // A failure also counts as DONE, so that section stops holding the view in the loading
            // state. The error is then forwarded to the host, which must be a ToptabHomeActivity.
            @Override protected void handleStoreFailed(int sectionId, ErrorModel error) {
                setStatusBySectionId(Status.DONE, sectionId);
                update();
                ((ToptabHomeActivity)ServiceNoticeView.this.getContext()).notifyYConnectStoreFailed(error);
            }

            @Override protected void handleStoreChange(int sectionId) {
                setStatusBySectionId(Status.DONE, sectionId);
                update();
            }

            // Any id other than the three listed reaches default and changes no status.
            private void setStatusBySectionId(Status newStatus, int sectionId) {

                // section ids: -10004 auction, -10003 shopping, -10012 NPB
                switch (sectionId) {
                    case -10004:
                        mAuctionStatus = newStatus;
                        break;
                    case -10003:
                        mShoppingStatus = newStatus;
                        break;
                    case -10012:
                        mNPBStatus = newStatus;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Order matters. layout sets each container's visibility first, and updateMaxLines,
     * updateGravity, updateBackground and resizeWidth all read those visibilities. resizeWidth
     * runs last, so containers move with their new visibility. Data takes priority over loading:
     * if shopping is DONE with an item while auction is LOADING, shopping is shown alone rather
     * than the loading view.
     */
    final void update() {
        NoticeItem shoppingItem = createShoppingItemIfLoaded();
        NoticeItem auctionItem = createAuctionItemIfLoaded();
        NPBGame game = createNPBItemIfNeeded();
        boolean hasData = shoppingItem != null || auctionItem != null || game != null;
        // A null mNPBStatus is not LOADING, so NPB does not hold the loading view before its first
        // store event.
        boolean isLoading = mShoppingStatus == Status.LOADING || mAuctionStatus == Status.LOADING || mNPBStatus == Status.LOADING;
        if (hasData) {
            layout(shoppingItem, auctionItem, game);
            WidthType widthType = PimViewUtil.calcWidthType(getContext());
            updateMaxLines(widthType);
            updateGravity(widthType);
            updateBackground(widthType);
            resizeWidth(widthType);
        } else if (isLoading) {
            layoutLoading();
        } else {
            layoutNoData();
        }
    }

    /**
     * forceRefresh marks all three sections DONE, so update builds items from whatever is stored
     * now instead of waiting for store events. Without it, the current statuses are kept.
     */
    @Override public void onResume(boolean forceRefresh) {
        if (forceRefresh) {
            mShoppingStatus = Status.DONE;
            mAuctionStatus = Status.DONE;
            mNPBStatus = Status.DONE;
        }

        update();
    }

    @Override public void onPause() {

    }

    /**
     * Must be paired with unbindStoreChange on the same three ids. DataStoreReceiver then calls
     * mStoreChangeListener with the section id that changed.
     */
    @Override public void bindStoreChange() {
        DataStoreReceiver.addListener(-10004, mStoreChangeListener);
        DataStoreReceiver.addListener(-10003, mStoreChangeListener);
        DataStoreReceiver.addListener(-10012, mStoreChangeListener);
    }

    @Override public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-10004, mStoreChangeListener);
        DataStoreReceiver.removeListener(-10003, mStoreChangeListener);
        DataStoreReceiver.removeListener(-10012, mStoreChangeListener);
    }

    /**
     * layout is not rerun, so item content and visibility stay as they are. Only the
     * width-dependent styling and placement are recomputed from the new width.
     */
    @Override public void onWindowWidthChanged(int windowWidth) {
        WidthType widthType = PimViewUtil.calcWidthType(windowWidth);
        updateBackground(widthType); // replace background drawable
        updateMaxLines(widthType);
        updateGravity(widthType);
        resizeWidth(widthType);
    }

    /**
     * Sets horizontal padding on the title TextView (child 0) of the auction and shopping
     * containers, keeping its top and bottom padding. Then sets the fixed notice height on the
     * placeholders and both lists, lets the NPB view size itself, and moves the containers into
     * the list that fits the width type.
     */
    private void resizeWidth(WidthType widthType) {

        int horizontalPadding = PimViewUtil.getPaddingSize(getContext());
        int height = PimViewUtil.getNoticeContentHeight(getContext());

        // notice views (without npb view)
        for (int id : new int[] { R.id.auction_notice_container, R.id.shopping_notice_container }) {
            FrameLayout view = (FrameLayout) mNoticeViewMap.get(id);
            TextView title = (TextView) view.getChildAt(0);
            int paddingTop = title.getPaddingTop();
            int paddingBottom = title.getPaddingBottom();
            title.setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom);
        }
        // static views
        for (View view : new View[] { mNoDataView, mLoadingView, mVerticalList, mHorizontalList }) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
        // npb view
        mNPBView.resize(widthType);

        if (widthType.isHorizontal()) {
            layoutAsHorizontal();
        } else {
            layoutAsVertical();
        }
    }

    /**
     * The horizontal list is shown only if at least one container is visible, and the vertical
     * list is always hidden. Every entry in mNoticeViewMap is then moved into the horizontal list.
     */
    private void layoutAsHorizontal() {
        boolean showAny = false;
        showAny |= mShoppingView.getVisibility() == View.VISIBLE;
        showAny |= mAuctionView.getVisibility() == View.VISIBLE;
        showAny |= mNPBView.getVisibility() == View.VISIBLE;
        mHorizontalList.setVisibility(showAny ? View.VISIBLE : View.GONE);
        mVerticalList.setVisibility(View.GONE);
        for (int i = 0, len = mNoticeViewMap.size(); i < len; ++i) {
            final int resId = mNoticeViewMap.keyAt(i);
            moveView(resId, mHorizontalList);
        }
    }

    /**
     * Mirrors layoutAsHorizontal with the roles of the two lists swapped.
     */
    private void layoutAsVertical() {
        boolean showAny = false;
        showAny |= mShoppingView.getVisibility() == View.VISIBLE;
        showAny |= mAuctionView.getVisibility() == View.VISIBLE;
        showAny |= mNPBView.getVisibility() == View.VISIBLE;
        mVerticalList.setVisibility(showAny ? View.VISIBLE : View.GONE);
        mHorizontalList.setVisibility(View.GONE);
        for (int i = 0, len = mNoticeViewMap.size(); i < len; ++i) {
            final int resId = mNoticeViewMap.keyAt(i);
            moveView(resId, mVerticalList);
        }
    }


    /**
     * Horizontal width only: auction gets the separator drawable when shopping or NPB is also
     * visible, and shopping gets it when NPB is visible. Example: auction and shopping visible,
     * NPB hidden gives auction the separator and shopping the plain top drawable. Vertical width
     * always gives both the plain drawable.
     */
    private void updateBackground(WidthType widthType) {

        boolean hasAuction = mAuctionView.getVisibility() == View.VISIBLE;
        boolean hasShopping = mShoppingView.getVisibility() == View.VISIBLE;
        boolean hasNPB = mNPBView.getVisibility() == View.VISIBLE;

        int resId = (hasAuction && (hasShopping || hasNPB) && widthType.isHorizontal()) ? R.drawable.pim_rect_top_vertical_separate : R.drawable.pim_rect_top;
        mAuctionView.setBackgroundResource(resId);

        resId = (hasShopping && hasNPB && widthType.isHorizontal()) ? R.drawable.pim_rect_top_vertical_separate : R.drawable.pim_rect_top;
        mShoppingView.setBackgroundResource(resId);

    }

    /**
     * Only in vertical width does a lone visible notice get four title lines. Example: only
     * shopping visible gives shopping 4 and auction 2. Horizontal width, or more than one visible
     * notice, gives 2 each. The NPB view is not touched.
     */
    private void updateMaxLines(WidthType widthType) {

        boolean hasAuction = mAuctionView.getVisibility() == View.VISIBLE;
        boolean hasShopping = mShoppingView.getVisibility() == View.VISIBLE;
        boolean hasNPB = mNPBView.getVisibility() == View.VISIBLE;

        int auctionMax;
        int shoppingMax;

        if (widthType.isHorizontal()) {
            auctionMax = 2;
            shoppingMax = 2; // normal
        } else {
            if (hasAuction && !hasShopping && !hasNPB) {
                auctionMax = 4;
                shoppingMax = 2;
            } else if (hasShopping && !hasAuction && !hasNPB) {
                auctionMax = 2;
                shoppingMax = 4;
            } else {
                auctionMax = 2;
                shoppingMax = 2; // normal
            }
        }

        ((TextView)mAuctionView.getChildAt(0)).setMaxLines(auctionMax);
        ((TextView)mShoppingView.getChildAt(0)).setMaxLines(shoppingMax);
    }

    /**
     * Centres the titles in horizontal width and left-aligns them in vertical width.
     * setLayoutParams is called again so the changed gravity is applied at the next layout pass.
     * The cast requires child 0 to carry FrameLayout.LayoutParams.
     */
    private void updateGravity(WidthType widthType) {

        int gravity;

        if (widthType.isHorizontal()) {
            gravity = Gravity.CENTER;
        } else {
            gravity = Gravity.LEFT;
        }

        View auction = mAuctionView.getChildAt(0);
        ((FrameLayout.LayoutParams) auction.getLayoutParams()).gravity = gravity;
        auction.setLayoutParams(auction.getLayoutParams());

        View shopping = mShoppingView.getChildAt(0);
        ((FrameLayout.LayoutParams) shopping.getLayoutParams()).gravity = gravity;
        shopping.setLayoutParams(shopping.getLayoutParams());
    }


    /**
     * The target slot is whatever parent.findViewById returns for the container's id. The
     * container is detached from its current parent, added to that slot, and the slot copies its
     * visibility, so an empty slot stays hidden. A container with no parent is left where it is.
     */
    private void moveView(int noticeViewId, ViewGroup parent) {
        View view = (View) mNoticeViewMap.get(noticeViewId);
        ViewGroup prevParent = (ViewGroup) view.getParent();
        ViewGroup newParent = (ViewGroup) parent.findViewById(noticeViewId);
        if (prevParent != null) {
            prevParent.removeView(view);
            newParent.addView(view);
            newParent.setVisibility(view.getVisibility());
        }
    }

    /**
     * The current time is passed to the shopping item builder. While shopping is not DONE this
     * returns null, and a null result counts as no shopping data in update.
     */
    private NoticeItem createShoppingItemIfLoaded() {
        return (mShoppingStatus == Status.DONE) ? ServiceNoticeUtil.createShoppingNoticeItem(new Date()) : null;
    }

    private NoticeItem createAuctionItemIfLoaded() {
        return (mAuctionStatus == Status.DONE) ? ServiceNoticeUtil.createAuctionNoticeItem() : null;
    }

    /**
     * A game is returned only when all of these hold: the status is DONE, teamId is non-zero, the
     * provider has a game with a non-null id, and that id differs from the last-read id. A game
     * already read therefore stays hidden, while a null lastReadId never matches.
     */
    private NPBGame createNPBItemIfNeeded() {
        if (mNPBStatus == Status.DONE) {
            YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
            int teamId = helper.getNPBTeamId();
            String lastReadId = helper.getNPBLastReadGame();
            NPBGame npbGame = NPBGameProvider.getGame();
            if (teamId != 0 && npbGame != null && npbGame.id != null) {
                if (! npbGame.id.equals(lastReadId)) {
                    return npbGame;
                }
            }
        }
        return null;
    }

    /**
     * Each do/while(false) block uses break to skip its hide branch. Each container's parent slot
     * is shown or hidden along with it, and both placeholders are hidden because update calls this
     * only when there is data.
     */
    private void layout(NoticeItem shopping, NoticeItem auction, NPBGame npb) {

        // update shopping view
        do {
            if (shopping != null) {
                mShoppingView.setVisibility(View.VISIBLE);
                ((View)mShoppingView.getParent()).setVisibility(View.VISIBLE);
                layoutItem(mShoppingView, shopping);
                break;
            }
            mShoppingView.setVisibility(View.GONE);
            ((View)mShoppingView.getParent()).setVisibility(View.GONE);
        } while (false);

        // update auction view
        do {
            if (auction != null) {
                mAuctionView.setVisibility(View.VISIBLE);
                ((View)mAuctionView.getParent()).setVisibility(View.VISIBLE);
                layoutItem(mAuctionView, auction);
                break;
            }
            mAuctionView.setVisibility(View.GONE);
            ((View)mAuctionView.getParent()).setVisibility(View.GONE);
        } while (false);

        // update npb view
        do {
            if (npb != null) {
                mNPBView.setVisibility(View.VISIBLE);
                ((View)mNPBView.getParent()).setVisibility(View.VISIBLE);
                mNPBView.setNPBGame(npb);
                break;
            }
            mNPBView.setVisibility(View.GONE);
            ((View)mNPBView.getParent()).setVisibility(View.GONE);
        } while (false);

        mNoDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * The title text size is reset from a dimension resource on every layout. The click listener
     * captures this item's url and service and replaces any earlier listener on the container. A
     * click sends the service value to YJASrdService and opens the url in the tab browser.
     */
    private void layoutItem(FrameLayout container, NoticeItem item) {
        float size = getResources().getDimension(R.dimen.pim_notice_text_size_title);
        TextView title = (TextView) container.getChildAt(0);
        title.setText(item.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        final String url = item.url;
        final String service = item.service;
        container.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                YJASrdService.sendRdsigHomeSummary(service);
                YJATabBrowserActivity2.start((Activity)getContext(), url);
            }
        });
    }

    /**
     * Hides every container, each container's slot and both lists, leaving only the loading view
     * visible. It also resets the no-data view's text size.
     */
    private void layoutLoading() {
        float size = getResources().getDimension(R.dimen.pim_notice_text_size_no_data);
        mNoDataView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mShoppingView.setVisibility(View.GONE);
        mAuctionView.setVisibility(View.GONE);
        mNPBView.setVisibility(View.GONE);
        ((View)mShoppingView.getParent()).setVisibility(View.GONE);
        ((View)mAuctionView.getParent()).setVisibility(View.GONE);
        ((View)mNPBView.getParent()).setVisibility(View.GONE);
        mHorizontalList.setVisibility(View.GONE);
        mVerticalList.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same views as layoutLoading but shows the no-data view instead of the loading
     * view.
     */
    private void layoutNoData() {
        mShoppingView.setVisibility(View.GONE);
        mAuctionView.setVisibility(View.GONE);
        mNPBView.setVisibility(View.GONE);
        ((View)mShoppingView.getParent()).setVisibility(View.GONE);
        ((View)mAuctionView.getParent()).setVisibility(View.GONE);
        ((View)mNPBView.getParent()).setVisibility(View.GONE);
        mHorizontalList.setVisibility(View.GONE);
        mVerticalList.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Plain holder for one notice: title is shown as the container's text, url is opened on click,
     * and service is the value passed to YJASrdService.
     */
    public static class NoticeItem {

        public String title;

        public String url;

        public String service;
    }
}
