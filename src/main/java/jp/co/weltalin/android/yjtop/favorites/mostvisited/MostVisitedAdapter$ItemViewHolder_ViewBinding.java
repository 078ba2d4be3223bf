/*
 * Binds the title text view of a most-visited row holder from its item view, and sets it back to
 * null on unbind.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MostVisitedAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    private MostVisitedAdapter.ItemViewHolder target;

    @UiThread
    public MostVisitedAdapter$ItemViewHolder_ViewBinding(MostVisitedAdapter.ItemViewHolder target, View source) {
        this.target = target;

        // Throws when text_title is absent or not a TextView; the holder's bind method writes the
        // title through this field.
        target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextViewTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MostVisitedAdapter.ItemViewHolder target = this.target;
        // A second unbind throws, because target is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextViewTitle = null;
    }
}
