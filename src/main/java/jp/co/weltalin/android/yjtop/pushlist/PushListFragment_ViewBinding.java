/*
 * Binds a PushListFragment's list, loading, empty and error views, its RecyclerView and its
 * SwipeRefreshLayout from a source view, then releases them all in unbind.
 */
package jp.co.weltalin.android.yjtop.pushlist;

import binding.ViewBindings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.common.ui.ErrorView;
import jp.co.weltalin.android.yjtop.common.ui.SwipeRefreshLayout;

public final class PushListFragment_ViewBinding implements Unbinder {
  private PushListFragment target;

  public PushListFragment_ViewBinding(PushListFragment target, View source) {
    this.target = target;

    // listView, loadingView and emptyView are looked up without a class argument. The three fields
    // below name the type each view is expected to have: ErrorView, RecyclerView and
    // SwipeRefreshLayout.
    target.listView = ViewBindings.findRequiredView(source, 2131297535, "field 'listView'");
    target.loadingView = ViewBindings.findRequiredView(source, 2131297536, "field 'loadingView'");
    target.emptyView = ViewBindings.findRequiredView(source, 2131297515, "field 'emptyView'");
    target.errorView = ViewBindings.findRequiredViewAsType(source, 2131297516, "field 'errorView'", ErrorView.class);
    target.recyclerView = ViewBindings.findRequiredViewAsType(source, 2131297546, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = ViewBindings.findRequiredViewAsType(source, 2131297547, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PushListFragment target = this.target;
    // A second unbind finds target already null and throws here. Otherwise all six fragment fields
    // are reset to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.loadingView = null;
    target.emptyView = null;
    target.errorView = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
