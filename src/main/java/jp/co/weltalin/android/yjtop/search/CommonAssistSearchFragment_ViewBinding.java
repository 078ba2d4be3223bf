/*
 * Sets the toolbar, header, edit text, mic button and WebView fields of CommonAssistSearchFragment
 * from its root view, and nulls all five on unbind. Unbind works once, and a second call throws
 * IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.search;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class CommonAssistSearchFragment_ViewBinding implements Unbinder {
  private CommonAssistSearchFragment target;

  public CommonAssistSearchFragment_ViewBinding(CommonAssistSearchFragment target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.search_header_edit, "field 'mHeaderView'", HeaderView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    // This uses the untyped lookup, so any View with id mic is accepted, but it still throws if
    // the id is absent.
    target.mMicButton = Utils.findRequiredView(source, R.id.mic, "field 'mMicButton'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.view, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    CommonAssistSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this the binding holds no reference to the fragment, and the fragment's five view
    // fields are cleared next.
    this.target = null;

    target.mToolbar = null;
    target.mHeaderView = null;
    target.mEditText = null;
    target.mMicButton = null;
    target.mWebView = null;
  }
}
