/*
 * Binding that fills the date holder's dateText and todayText from the row view, requiring each to
 * exist as a TextView. Both fields are cleared on unbind.
 */
package jp.co.weltalin.android.yjtop.push;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import common.BindingUtils;

public class PushListDateViewHolder_ViewBinding<T extends PushListDateViewHolder> implements Unbinder {

    protected T target;

    public PushListDateViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        target.dateText = BindingUtils.findRequiredViewAsType(view, R.id.push_list_date, "field 'dateText'", TextView.class);
        target.todayText = BindingUtils.findRequiredViewAsType(view, R.id.push_list_today, "field 'todayText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since target is nulled last.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.dateText = null;
        target.todayText = null;

        this.target = null;
    }
}
