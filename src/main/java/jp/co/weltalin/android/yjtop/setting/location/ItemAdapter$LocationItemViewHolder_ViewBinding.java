/*
 * Assigns the location row's TextView and CheckBox to ItemAdapter.LocationItemViewHolder, which
 * needs both to show the place name and whether it is the selected one. unbind nulls both fields
 * and throws IllegalStateException on a second call.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemAdapter$LocationItemViewHolder_ViewBinding implements Unbinder {
    private ItemAdapter.LocationItemViewHolder target;

    public ItemAdapter$LocationItemViewHolder_ViewBinding(ItemAdapter.LocationItemViewHolder target,
                                                          View source) {
        this.target = target;

        target.mTextView = Utils.findRequiredViewAsType(source, 2131297309, "field 'mTextView'", TextView.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, 2131297304, "field 'mCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ItemAdapter.LocationItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;
        target.mCheckBox = null;
    }
}
