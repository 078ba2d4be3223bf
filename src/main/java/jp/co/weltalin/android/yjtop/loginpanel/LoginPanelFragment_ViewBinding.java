package jp.co.weltalin.android.yjtop.loginpanel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.c.b;
import butterknife.c.d;

import jp.co.weltalin.android.yjtop.R;

/**
 * Wires only the two click handlers; no fields on the target are assigned.
 */
public class LoginPanelFragment_ViewBinding implements Unbinder {
  private LoginPanelFragment target;

  private View loginView;

  private View accountRegisterView;

  public LoginPanelFragment_ViewBinding(final LoginPanelFragment target, View source) {
    this.target = target;

    View view;
    view = d.a(source, R.id.LoginPanelFragment_LoginButton, "method 'onLoginClick'");
    // Kept so a() can detach the listener later.
    loginView = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View clicked) {
        target.onLoginClick();
      }
    });
    view = d.a(source, R.id.LoginPanelFragment_AccountRegisterButton, "method 'onAccountRegisterClick'");
    accountRegisterView = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View clicked) {
        target.onAccountRegisterClick();
      }
    });
  }

  @Override
  public void a() {
    LoginPanelFragment target = this.target;
    // Clearing twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both anonymous listeners capture target; detaching them drops that reference.
    loginView.setOnClickListener(null);
    loginView = null;
    accountRegisterView.setOnClickListener(null);
    accountRegisterView = null;
  }
}
