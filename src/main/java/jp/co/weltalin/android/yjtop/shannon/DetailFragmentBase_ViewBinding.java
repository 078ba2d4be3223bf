/*
 * Binds a DetailFragmentBase to its layout. The constructor assigns the recycler view, the footer
 * buttons and containers, the scroll-to-top view and two search views to the fragment's fields. It
 * also wires click handlers for back, forward, share, bookmark, scroll-to-top and one footer
 * button that calls onHomeClick. Each view with a listener is also kept in a private field so that
 * unbind can detach it. unbind clears every field and may run only once.
 */
package jp.co.weltalin.android.yjtop.shannon;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.clipboard.ClipboardSearchView;
import jp.co.weltalin.android.yjtop.search.SelectAndSearchView;

public class DetailFragmentBase_ViewBinding implements Unbinder {
  private DetailFragmentBase target;

  private View footerBackView;

  private View footerForwardView;

  private View footerShareView;

  private View footerBookmarkView;

  private View footerYahooView;

  private View scrollToTopView;

  /**
   * Each required lookup fails at bind time if the layout lacks that id, and the quoted text names
   * the field or method in the error.
   */
  public DetailFragmentBase_ViewBinding(final DetailFragmentBase target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.article_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // A view that is both a field and a click target is found once as a plain View. It is then
    // cast to ImageButton for the field and kept untyped for the listener.
    view = Utils.findRequiredView(source, R.id.footer_back, "field 'mFooterBack' and method 'onBackClick'");
    target.mFooterBack = Utils.castView(view, R.id.footer_back, "field 'mFooterBack'", ImageButton.class);
    footerBackView = view;
    // Debouncing drops a click that comes right after a previous one, so a quick double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_forward, "field 'mFooterForward' and method 'onForwardClick'");
    target.mFooterForward = Utils.castView(view, R.id.footer_forward, "field 'mFooterForward'", ImageButton.class);
    footerForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForwardClick();
      }
    });
    // The window button is bound only as a field; no click handler is wired to it here.
    target.mFooterWindow = Utils.findRequiredViewAsType(source, R.id.footer_window, "field 'mFooterWindow'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.footer_share, "field 'mFooterShare' and method 'onShareClick'");
    target.mFooterShare = Utils.castView(view, R.id.footer_share, "field 'mFooterShare'", ImageButton.class);
    footerShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onShareClick is the only handler that receives the clicked view.
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_bookmark, "field 'mFooterBookmark' and method 'onFavoritesClick'");
    target.mFooterBookmark = Utils.castView(view, R.id.footer_bookmark, "field 'mFooterBookmark'", ImageButton.class);
    footerBookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavoritesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.footer_yahoo, "field 'mFooterYahoo' and method 'onHomeClick'");
    target.mFooterYahoo = Utils.castView(view, R.id.footer_yahoo, "field 'mFooterYahoo'", ImageButton.class);
    footerYahooView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClick();
      }
    });
    target.mFooter = Utils.findRequiredView(source, R.id.detail_footer, "field 'mFooter'");
    target.mFooterHolder = Utils.findRequiredView(source, R.id.detail_footer_holder, "field 'mFooterHolder'");
    view = Utils.findRequiredView(source, R.id.detail_scroll_to_top, "field 'mScrollToTop' and method 'onScrollTopClick'");
    // Scroll-to-top is cast to ImageView rather than ImageButton.
    target.mScrollToTop = Utils.castView(view, R.id.detail_scroll_to_top, "field 'mScrollToTop'", ImageView.class);
    scrollToTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScrollTopClick();
      }
    });
    target.mClipboardSearch = Utils.findRequiredViewAsType(source, R.id.clipboard_search, "field 'mClipboardSearch'", ClipboardSearchView.class);
    target.mSelectAndSearch = Utils.findRequiredViewAsType(source, R.id.select_and_search, "field 'mSelectAndSearch'", SelectAndSearchView.class);
  }

  @Override
  public void unbind() {
    DetailFragmentBase target = this.target;
    // Reading and then clearing target first makes a second unbind throw instead of clearing
    // fields of a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFooterBack = null;
    target.mFooterForward = null;
    target.mFooterWindow = null;
    target.mFooterShare = null;
    target.mFooterBookmark = null;
    target.mFooterYahoo = null;
    target.mFooter = null;
    target.mFooterHolder = null;
    target.mScrollToTop = null;
    target.mClipboardSearch = null;
    target.mSelectAndSearch = null;

    // Removing each listener drops the anonymous listener, and with it the captured fragment, from
    // the view.
    footerBackView.setOnClickListener(null);
    footerBackView = null;
    footerForwardView.setOnClickListener(null);
    footerForwardView = null;
    footerShareView.setOnClickListener(null);
    footerShareView = null;
    footerBookmarkView.setOnClickListener(null);
    footerBookmarkView = null;
    footerYahooView.setOnClickListener(null);
    footerYahooView = null;
    scrollToTopView.setOnClickListener(null);
    scrollToTopView = null;
  }
}
