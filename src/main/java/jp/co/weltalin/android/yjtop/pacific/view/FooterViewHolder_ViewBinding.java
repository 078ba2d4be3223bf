/*
 * Sets FooterViewHolder's mBorder to the feed_divider view when constructed and nulls it on
 * unbind. A second unbind throws IllegalStateException because target is already cleared.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class FooterViewHolder_ViewBinding implements Unbinder {
    private FooterViewHolder target;

    public FooterViewHolder_ViewBinding(FooterViewHolder target, View source) {
        this.target = target;

        // This throws if the layout has no feed_divider, and the message names the field.
        target.mBorder = Utils.findRequiredView(source, R.id.feed_divider, "field 'mBorder'");
    }

    @Override
    public void unbind() {
        FooterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBorder = null;
    }
}
