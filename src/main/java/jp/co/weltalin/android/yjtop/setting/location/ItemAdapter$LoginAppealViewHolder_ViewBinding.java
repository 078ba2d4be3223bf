/*
 * Binds no fields. It finds the login button in the row and attaches a debounced click listener
 * that calls ItemAdapter.LoginAppealViewHolder.onClick, which in turn reaches the adapter's
 * onLoginClick. The button view is kept so unbind can remove the listener. A second unbind throws
 * IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ItemAdapter$LoginAppealViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.LoginAppealViewHolder target;

    private View loginButton;

    public ItemAdapter$LoginAppealViewHolder_ViewBinding(ItemAdapter.LoginAppealViewHolder target,
                                                         View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, 2131296946, "method 'onClick'");
        loginButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ItemAdapter.LoginAppealViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        loginButton.setOnClickListener(null);
        loginButton = null;
    }
}
