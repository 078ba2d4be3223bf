/*
 * Assigns the holder's title TextView from the row view, failing if that view is absent or is not
 * a TextView, and nulls the field on unbind.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TitleViewHolder_ViewBinding implements Unbinder {

    private TitleViewHolder target;


    public TitleViewHolder_ViewBinding(TitleViewHolder target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, 2131297545, "field 'mTitleView'", TextView.class);
    }

    @Override
    public void unbind() {
        TitleViewHolder target = this.target;
        // Throws if unbind is called a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
    }
}
