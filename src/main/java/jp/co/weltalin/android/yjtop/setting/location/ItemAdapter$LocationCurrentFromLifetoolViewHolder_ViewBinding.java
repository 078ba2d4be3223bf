/*
 * Looks up two TextViews, the title and the weather notice title, in the row view. It assigns them
 * to ItemAdapter.LocationCurrentFromLifetoolViewHolder, so that holder's bind(String) can set the
 * title and switch the notice's visibility. unbind nulls both fields and throws
 * IllegalStateException if called after the bindings were already cleared.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemAdapter$LocationCurrentFromLifetoolViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.LocationCurrentFromLifetoolViewHolder target;

    public ItemAdapter$LocationCurrentFromLifetoolViewHolder_ViewBinding(ItemAdapter.LocationCurrentFromLifetoolViewHolder target,
                                                                         View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, 2131297310, "field 'mTitle'", TextView.class);
        target.mWeatherNoticeTitle = Utils.findRequiredViewAsType(source, 2131297311, "field 'mWeatherNoticeTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemAdapter.LocationCurrentFromLifetoolViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitle = null;
        target.mWeatherNoticeTitle = null;
    }
}
