/*
 * Inflates a list screen into this FrameLayout and switches which of its parts is visible: a
 * recommendation list, a search-result list, a message view and an overlay. setup adds the
 * search-box header and the loading footers. It then forwards item clicks, scroll changes and
 * overlay taps to one ItemEventListener, with click positions shifted past header rows.
 * showRecommendList, showSearchResultList and showMessage each leave exactly one of the three
 * content views visible and hide the overlay. showOverlay and hideOverlay change only the overlay.
 */
package jp.co.weltalin.android.yjtop.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class SearchThemeListLayout extends FrameLayout {

    private ListView searchResultList;
    private TextView messageView;
    private FrameLayout overlayView;
    private ListView recommendList;
    /**
     * Search-box layout inflated without a parent so setup can add it as the recommendation list's
     * only header, which shifts that list's positions by one.
     */
    private View headerView;
    /**
     * These footer containers stay attached to their lists; the loading views are put into them
     * and taken out, so the footer row itself never has to be removed from the ListView.
     */
    private FrameLayout recommendFooter;
    private View recommendFooterView;
    private FrameLayout searchFooter;
    private View searchFooterView;

    public SearchThemeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        headerView = View.inflate(context, R.layout.home_searchbox, null);
        recommendFooter = new FrameLayout(context);
        searchFooter = new FrameLayout(context);
        searchFooterView = View.inflate(context, R.layout.fragment_stream_loading, null);
        searchFooterView.setVisibility(VISIBLE);
        recommendFooterView = View.inflate(context, R.layout.fragment_stream_loading, null);
        recommendFooterView.setVisibility(VISIBLE);


        // Inflating with this as root attaches the layout to this FrameLayout and returns it, so
        // the lookups below search the new children.
        View inflated = View.inflate(context, R.layout.fragment_follow_custom_list, this);
        searchResultList = inflated.findViewById(R.id.follow_edit_list);
        messageView = inflated.findViewById(R.id.follow_edit_message);
        overlayView = inflated.findViewById(R.id.follow_edit_overlay);
        recommendList = inflated.findViewById(R.id.follow_edit_recommend_list);
    }

    /**
     * Converts a ListView position, which counts header rows, into an adapter index before
     * notifying the listener. With the one header from setup, tapping the header gives 0 - 1 = -1
     * and is dropped, and the first data row at position 1 reaches the listener as 0.
     */
    private void handleRecommendItemClick(ItemEventListener listener, final AdapterView<?> parent, final View view, final int position, final long id) {
        int adjustPosition = position - recommendList.getHeaderViewsCount();
        if (adjustPosition >= 0) {
            listener.onRecommendItemClick(parent, view, adjustPosition, id);
        }
    }

    /**
     * Same header adjustment for search results; setup adds no header here, so the offset is
     * whatever getHeaderViewsCount reports, and negative results are dropped.
     */
    private void handleSearchItemClick(ItemEventListener listener, final AdapterView<?> parent, final View view, final int position, final long id) {
        int adjustPosition = position - searchResultList.getHeaderViewsCount();
        if (adjustPosition >= 0) {
            listener.onSearchItemClick(parent, view, adjustPosition, id);
        }
    }

    public void hideMessage() {
        messageView.setVisibility(GONE);
    }

    public void hideOverlay() {
        overlayView.setVisibility(GONE);
    }

    public void clearRecommendFooter() {
        recommendFooter.removeAllViews();
    }

    public void clearSearchFooter() {
        searchFooter.removeAllViews();
    }

    /**
     * Hides both lists and the overlay and shows only the message text; showRecommendList or
     * showSearchResultList must be called to bring a list back.
     */
    public void showMessage(String message) {
        searchResultList.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        recommendList.setVisibility(GONE);
        overlayView.setVisibility(GONE);

        messageView.setText(message);
    }

    public void showOverlay() {
        overlayView.setVisibility(VISIBLE);
    }

    public void showRecommendList() {
        searchResultList.setVisibility(GONE);
        messageView.setVisibility(GONE);
        recommendList.setVisibility(VISIBLE);
        overlayView.setVisibility(GONE);
    }

    /**
     * Unlike showRecommendList, this leaves the other views' visibility alone. The loading view
     * can have only one parent, so clearRecommendFooter must run before this is called again; the
     * same holds for the search variant and clearSearchFooter.
     */
    public void showRecommendWithFooter() {
        recommendList.setVisibility(VISIBLE);

        recommendFooter.addView(recommendFooterView);
    }

    public void showSearchResultWithFooter() {
        searchResultList.setVisibility(VISIBLE);

        searchFooter.addView(searchFooterView);
    }


    public void showSearchResultList() {
        searchResultList.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
        recommendList.setVisibility(GONE);
        overlayView.setVisibility(GONE);
    }

    public void setRecommendAdapter(ArrayAdapter adapter) {
        recommendList.setAdapter(adapter);
    }

    public void setSearchResultAdapter(ArrayAdapter adapter) {
        searchResultList.setAdapter(adapter);
    }

    /**
     * Wires both lists to the listener; the header and footer containers are added here, and the
     * divider lines around them are turned off.
     */
    public void setup(final ItemEventListener listener) {
        recommendList.addHeaderView(headerView);
        recommendList.addFooterView(recommendFooter);
        recommendList.setHeaderDividersEnabled(false);
        recommendList.setFooterDividersEnabled(false);
        recommendList.setOnItemClickListener(
                (parent, view, position, id) ->
                        handleRecommendItemClick(listener, parent, view, position, id)
        );
        // Reports a scroll only when the first visible row changes to a non-zero value: moving
        // from 0 to 1 reports 1, and further callbacks at 1 report nothing. Returning to 0 is
        // never reported, but it resets the tracker, so the next move to 1 reports again.
        recommendList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0 &&
                        firstVisibleItem != lastFirstVisibleItem) {
                    listener.onRecommendScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        searchResultList.addFooterView(searchFooter);
        searchResultList.setFooterDividersEnabled(false);
        searchResultList.setOnItemClickListener(
                (parent, view, position, id) ->
                        handleSearchItemClick(listener, parent, view, position, id)

        );
        // Same change-only rule as the recommendation list, reported through onSearchScroll.
        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0 &&
                        firstVisibleItem != lastFirstVisibleItem) {
                    listener.onSearchScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        // Detaching any empty view stops ListView from swapping visibility between the list and
        // that view when the adapter is empty, which leaves visibility to the show methods; the
        // detached view is made invisible so it does not stay on screen.
        View emptyView = searchResultList.getEmptyView();
        searchResultList.setEmptyView(null);
        if (emptyView != null) {
            emptyView.setVisibility(INVISIBLE);
        }

        overlayView.setOnClickListener(listener::onClickedOverlay);
    }

    /**
     * Callbacks installed by setup; click positions arrive already adjusted for header rows and
     * are never negative.
     */
    public interface ItemEventListener {

        void onRecommendItemClick(final AdapterView<?> parent, final View view, final int position, final long id);

        void onRecommendScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onSearchItemClick(final AdapterView<?> parent, final View view, final int position, final long id);

        void onSearchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onClickedOverlay(final View view);
    }
}
