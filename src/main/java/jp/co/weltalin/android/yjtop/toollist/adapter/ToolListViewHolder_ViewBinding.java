/*
 * Fills the holder's icon ImageView and name TextView from the row view and clears them on unbind;
 * ToolEditViewHolder_ViewBinding extends this class.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ToolListViewHolder_ViewBinding implements Unbinder {

    private ToolListViewHolder target;

    public ToolListViewHolder_ViewBinding(ToolListViewHolder target, View source) {
        this.target = target;

        target.mIconView = Utils.findRequiredViewAsType(source, 2131297551, "field 'mIconView'", ImageView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, 2131297553, "field 'mNameView'", TextView.class);
    }

    @Override
    public void unbind() {
        ToolListViewHolder target = this.target;
        // Throws on a second call, since target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIconView = null;
        target.mNameView = null;
    }
}
