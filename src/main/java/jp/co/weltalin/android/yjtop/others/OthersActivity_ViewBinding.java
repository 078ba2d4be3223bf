/*
 * Looks up the toolbar, tab bar and character view in the source view and assigns them to an
 * OthersActivity's fields, failing at bind time if any is missing or of the wrong type. unbind
 * nulls the same three fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.others;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ViewFinder;

public class OthersActivity_ViewBinding implements Unbinder {
    private OthersActivity target;

    public OthersActivity_ViewBinding(OthersActivity target, View source) {
        this.target = target;

        target.mToolbar = ViewFinder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // Stored as a plain View, so no type check is made for the tab bar.
        target.mTabbar = ViewFinder.findRequiredView(source,
                R.id.girl_tabs, "field 'mTabbar'");
        target.mCharacterView = ViewFinder.findRequiredViewAsType(source, R.id.leading_character, "field 'mCharacterView'", FooterImageView.class);
    }

    @Override
    public void unbind() {
        OthersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTabbar = null;
        target.mCharacterView = null;
    }
}
