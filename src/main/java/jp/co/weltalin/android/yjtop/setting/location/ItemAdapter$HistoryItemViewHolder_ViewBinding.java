/*
 * Assigns the history row's TextView to ItemAdapter.HistoryItemViewHolder.mTextView during
 * ButterKnife.bind in the holder's constructor. unbind nulls that field, and calling unbind twice
 * throws IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemAdapter$HistoryItemViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.HistoryItemViewHolder target;

    public ItemAdapter$HistoryItemViewHolder_ViewBinding(ItemAdapter.HistoryItemViewHolder target,
                                                         View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, 2131297309, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ItemAdapter.HistoryItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;
    }
}
