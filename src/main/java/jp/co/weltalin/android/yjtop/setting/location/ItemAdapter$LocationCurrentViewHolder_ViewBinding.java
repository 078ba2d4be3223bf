/*
 * Assigns the current-location row's title TextView to
 * ItemAdapter.LocationCurrentViewHolder.mTitle during ButterKnife.bind. unbind nulls it, and a
 * repeated unbind throws IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemAdapter$LocationCurrentViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.LocationCurrentViewHolder target;

    public ItemAdapter$LocationCurrentViewHolder_ViewBinding(ItemAdapter.LocationCurrentViewHolder target,
                                                             View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, 2131297306, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemAdapter.LocationCurrentViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitle = null;
    }
}
