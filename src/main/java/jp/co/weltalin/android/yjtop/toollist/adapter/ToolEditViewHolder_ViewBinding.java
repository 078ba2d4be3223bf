/*
 * Extends the base row binding with the mask and checkbox lookups; the super constructor binds the
 * icon and name first.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

public class ToolEditViewHolder_ViewBinding extends ToolListViewHolder_ViewBinding {
    private ToolEditViewHolder target;

    public ToolEditViewHolder_ViewBinding(ToolEditViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.mImageViewMask = Utils.findRequiredViewAsType(source, 2131297552, "field 'mImageViewMask'", FrameLayout.class);
        target.mCheckBox = Utils.findRequiredViewAsType(source, 2131297550, "field 'mCheckBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ToolEditViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageViewMask = null;
        target.mCheckBox = null;

        // Subclass fields are cleared before super.unbind clears the inherited icon and name. The
        // null check above makes a repeated call throw before it reaches super.
        super.unbind();
    }
}
