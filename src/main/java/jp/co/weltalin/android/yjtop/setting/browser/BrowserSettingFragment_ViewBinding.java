/*
 * Wires the browser settings screen to its fragment. The constructor looks up each required view
 * in the given root and stores it in the matching fragment field. Six rows also get a debouncing
 * click listener that calls the fragment's handler, and those six views are kept in this binder's
 * own fields so unbind can detach them later. unbind nulls the fragment's fields and removes the
 * six listeners. It works once after construction and throws on a second call.
 */
package jp.co.weltalin.android.yjtop.setting.browser;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class BrowserSettingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind clears it; the null check in unbind uses this to detect a second call.
   */
  private BrowserSettingFragment target;

  private View newWindowView;

  private View deleteCookieView;

  private View deleteCacheView;

  private View deleteHistoryView;

  private View saveFormView;

  private View deleteFormView;

  public BrowserSettingFragment_ViewBinding(final BrowserSettingFragment target, View source) {
    this.target = target;

    // Reused for each clickable row, so one found instance is cast into the fragment field, saved
    // for unbind and given a listener.
    View view;
    // The description names both the field and the handler, so a missing id fails with an error
    // that points at both.
    view = Utils.findRequiredView(source,
        R.id.ptk_open_new_window_layout, "field 'mNewWindowLayout' and method 'onClickNewWindow'");
    // castView throws if the found view is not a RelativeLayout, so changing this row's type in
    // the layout breaks binding here.
    target.mNewWindowLayout = Utils.castView(view, R.id.ptk_open_new_window_layout, "field 'mNewWindowLayout'", RelativeLayout.class);
    newWindowView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap does not run
    // onClickNewWindow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNewWindow();
      }
    });
    // The checkbox itself gets no listener; taps reach the fragment only through the row's click
    // handler above.
    target.mNewWindowCheckBox = Utils.findRequiredViewAsType(source, R.id.ptk_open_new_window_checkbox, "field 'mNewWindowCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source,
        R.id.ptk_browser_delete_cookie_button, "field 'mDeleteCookieLayout' and method 'onClickDeleteCookie'");
    target.mDeleteCookieLayout = Utils.castView(view, R.id.ptk_browser_delete_cookie_button, "field 'mDeleteCookieLayout'", LinearLayout.class);
    deleteCookieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteCookie();
      }
    });
    view = Utils.findRequiredView(source,
        R.id.ptk_browser_delete_cache_button, "field 'mDeleteCacheLayout' and method 'onClickDeleteCache'");
    target.mDeleteCacheLayout = Utils.castView(view, R.id.ptk_browser_delete_cache_button, "field 'mDeleteCacheLayout'", TextView.class);
    deleteCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteCache();
      }
    });
    view = Utils.findRequiredView(source,
        R.id.ptk_browser_delete_history_button, "field 'mDeleteHistoryLayout' and method 'onClickDeleteHistory'");
    target.mDeleteHistoryLayout = Utils.castView(view, R.id.ptk_browser_delete_history_button, "field 'mDeleteHistoryLayout'", TextView.class);
    deleteHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteHistory();
      }
    });
    view = Utils.findRequiredView(source,
        R.id.ptk_browser_save_form_checkbox_layout, "field 'mSaveFormLayout' and method 'onClickFormCheckBox'");
    // Same pattern as the new-window row: a RelativeLayout row whose checkbox is bound separately
    // just below.
    target.mSaveFormLayout = Utils.castView(view, R.id.ptk_browser_save_form_checkbox_layout, "field 'mSaveFormLayout'", RelativeLayout.class);
    saveFormView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFormCheckBox();
      }
    });
    target.mSaveFormCheckBox = Utils.findRequiredViewAsType(source, R.id.ptk_browser_save_form_checkbox, "field 'mSaveFormCheckBox'", CheckBox.class);
    // Bound as a plain View with no cast, so any view type in the layout is accepted for the
    // divider.
    target.mSaveDivider = Utils.findRequiredView(source, R.id.ptk_browser_form_divider, "field 'mSaveDivider'");
    view = Utils.findRequiredView(source,
        R.id.ptk_browser_delete_form_button, "field 'mDeleteFormLayout' and method 'onClickDeleteForm'");
    target.mDeleteFormLayout = Utils.castView(view, R.id.ptk_browser_delete_form_button, "field 'mDeleteFormLayout'", TextView.class);
    deleteFormView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDeleteForm();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is nulled, so the fragment's fields can still be
    // cleared below.
    BrowserSettingFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this, fragment code that touches these views gets null rather than a stale view.
    target.mNewWindowLayout = null;
    target.mNewWindowCheckBox = null;
    target.mDeleteCookieLayout = null;
    target.mDeleteCacheLayout = null;
    target.mDeleteHistoryLayout = null;
    target.mSaveFormLayout = null;
    target.mSaveFormCheckBox = null;
    target.mSaveDivider = null;
    target.mDeleteFormLayout = null;

    // Each listener is removed before its view reference is dropped, so a detached view can no
    // longer call back into the fragment.
    newWindowView.setOnClickListener(null);
    newWindowView = null;
    deleteCookieView.setOnClickListener(null);
    deleteCookieView = null;
    deleteCacheView.setOnClickListener(null);
    deleteCacheView = null;
    deleteHistoryView.setOnClickListener(null);
    deleteHistoryView = null;
    saveFormView.setOnClickListener(null);
    saveFormView = null;
    deleteFormView.setOnClickListener(null);
    deleteFormView = null;
  }
}
