/*
 * Assigns four views of a UserModuleViewHolder row from the source view, a profile ImageView and
 * the main, sub and premium TextViews, and clears them on unbind.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserModuleViewHolder_ViewBinding implements Unbinder {

    private UserModuleViewHolder target;


    public UserModuleViewHolder_ViewBinding(UserModuleViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or holds another view type, so the layout must
        // contain all four views.
        target.mProfileImageView = Utils.findRequiredViewAsType(source, 2131297558, "field 'mProfileImageView'", ImageView.class);
        target.mMainTextView = Utils.findRequiredViewAsType(source, 2131297556, "field 'mMainTextView'", TextView.class);
        target.mSubTextView = Utils.findRequiredViewAsType(source, 2131297559, "field 'mSubTextView'", TextView.class);
        target.mPremiumView = Utils.findRequiredViewAsType(source, 2131297557, "field 'mPremiumView'", TextView.class);
    }

    @Override
    public void unbind() {
        UserModuleViewHolder target = this.target;
        // A second unbind throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProfileImageView = null;
        target.mMainTextView = null;
        target.mSubTextView = null;
        target.mPremiumView = null;
    }

}
