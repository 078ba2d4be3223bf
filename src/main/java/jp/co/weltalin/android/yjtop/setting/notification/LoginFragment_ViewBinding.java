/*
 * Binds views from an inflated layout onto a LoginFragment's fields and routes the login button's
 * clicks to onClickLogin, then clears all of it in unbind. The constructor fills each field from
 * the source view by id, and unbind nulls them again; unbind can succeed only once per binding.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View loginButtonView;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    target.mIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIconView'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, jp.co.weltalin.android.yjtop.R.id.sub_title, "field 'mSubTitle'", TextView.class);
    View view;
    // One view backs both the field and the click handler, so it is looked up once here.
    view = Utils.a(source, jp.co.weltalin.android.yjtop.R.id.login_button, "field 'mLoginButton' and method 'onClickLogin'");
    target.mLoginButton = Utils.a(view, jp.co.weltalin.android.yjtop.R.id.login_button, "field 'mLoginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void a(View clickedView) {
        target.onClickLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconView = null;
    target.mTitle = null;
    target.mSubTitle = null;
    target.mLoginButton = null;

    // Removing the listener also removes the view's hold on the listener, which captures the
    // fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
