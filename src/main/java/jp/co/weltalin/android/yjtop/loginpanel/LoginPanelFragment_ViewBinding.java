/*
 * Wires the fragment's login and register buttons to onLoginClick and onRegisterClick through
 * DebouncingOnClickListener. It assigns no fragment fields, so unbind only detaches the two
 * listeners it stored; a second unbind throws.
 */
package jp.co.weltalin.android.yjtop.loginpanel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class LoginPanelFragment_ViewBinding implements Unbinder {
  private LoginPanelFragment target;

  private View loginView;

  private View accountRegisterView;

  public LoginPanelFragment_ViewBinding(final LoginPanelFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onLoginClick'");
    // Kept so unbind() can detach the listener later.
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through unchanged to the fragment.
        target.onLoginClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClick'");
    // Stored like loginView so that unbind can detach its listener.
    accountRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegisterClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginPanelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind fails the null check above.
    this.target = null;

    loginView.setOnClickListener(null);
    loginView = null;
    accountRegisterView.setOnClickListener(null);
    accountRegisterView = null;
  }
}
