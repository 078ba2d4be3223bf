/*
 * Assigns the header TextView to ItemAdapter.HistoryHeaderViewHolder.mTextView when the holder
 * calls ButterKnife.bind. unbind nulls that field. A second unbind throws IllegalStateException,
 * because the first call clears the target.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemAdapter$HistoryHeaderViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.HistoryHeaderViewHolder target;

    public ItemAdapter$HistoryHeaderViewHolder_ViewBinding(ItemAdapter.HistoryHeaderViewHolder target,
                                                           View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, 2131297307, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemAdapter.HistoryHeaderViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;
    }
}
