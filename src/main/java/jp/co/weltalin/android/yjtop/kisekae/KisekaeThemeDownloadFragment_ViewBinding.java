/*
 * Binds a KisekaeThemeDownloadFragment's progress bar and its percent, title and message text
 * views from a source view, and clears them again in unbind.
 */
package jp.co.weltalin.android.yjtop.kisekae;

import binding.ViewBindings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

public class KisekaeThemeDownloadFragment_ViewBinding implements Unbinder {
  private KisekaeThemeDownloadFragment target;

  public KisekaeThemeDownloadFragment_ViewBinding(KisekaeThemeDownloadFragment target,
      View source) {
    this.target = target;

    target.mProgressBar = ViewBindings.findRequiredViewAsType(source, 2131298127, "field 'mProgressBar'", ProgressBar.class);
    target.mPercentView = ViewBindings.findRequiredViewAsType(source, 2131298126, "field 'mPercentView'", TextView.class);
    target.mTitleView = ViewBindings.findRequiredViewAsType(source, 2131298130, "field 'mTitleView'", TextView.class);
    target.mMessageView = ViewBindings.findRequiredViewAsType(source, 2131298129, "field 'mMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    KisekaeThemeDownloadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target first makes a repeated unbind fail the check above with
    // IllegalStateException. The fragment's four view fields are then set to null, so it no longer
    // references those views.
    this.target = null;

    target.mProgressBar = null;
    target.mPercentView = null;
    target.mTitleView = null;
    target.mMessageView = null;
  }
}
