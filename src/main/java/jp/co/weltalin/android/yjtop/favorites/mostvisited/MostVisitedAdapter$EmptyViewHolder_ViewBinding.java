/*
 * Binds the text view of the placeholder row holder from its item view, and sets it back to null
 * on unbind.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MostVisitedAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
    private MostVisitedAdapter.EmptyViewHolder target;

    @UiThread
    public MostVisitedAdapter$EmptyViewHolder_ViewBinding(MostVisitedAdapter.EmptyViewHolder target, View source) {
        this.target = target;

        // Throws if the layout has no text_empty TextView, so the holder's setText in its
        // constructor never gets a null field.
        target.mTextEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'mTextEmpty'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MostVisitedAdapter.EmptyViewHolder target = this.target;
        // Calling unbind twice throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextEmpty = null;
    }
}
