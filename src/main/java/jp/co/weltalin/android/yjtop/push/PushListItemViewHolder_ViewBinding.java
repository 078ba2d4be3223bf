/*
 * Binding that fills the item holder's seven public fields from the row view and nulls them on
 * unbind. The icon and the three text fields are checked against their types. The border and the
 * two spacers are bound as plain views, so any view type is accepted there.
 */
package jp.co.weltalin.android.yjtop.push;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import common.BindingUtils;
import common.IconImageView;

public class PushListItemViewHolder_ViewBinding<T extends PushListItemViewHolder> implements Unbinder {

    protected T target;

    public PushListItemViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        // Each required lookup fails binding when the row layout lacks the id. Adding a field
        // means adding both its assignment here and its clearing in unbind.
        target.iconImage = BindingUtils.findRequiredViewAsType(view, R.id.push_list_item_icon, "field 'iconImage'", IconImageView.class);
        target.titleText = BindingUtils.findRequiredViewAsType(view, R.id.push_list_item_title, "field 'titleText'", TextView.class);
        target.subTitleText = BindingUtils.findRequiredViewAsType(view, R.id.push_list_item_subtitle, "field 'subTitleText'", TextView.class);
        target.timeText = BindingUtils.findRequiredViewAsType(view, R.id.push_list_item_time, "field 'timeText'", TextView.class);
        target.border = BindingUtils.findRequiredView(view, R.id.push_list_item_border, "field 'border'");
        target.upperSpace = BindingUtils.findRequiredView(view, R.id.push_list_item_space_upper, "field 'upperSpace'");
        target.lowerSpace = BindingUtils.findRequiredView(view, R.id.push_list_item_space_lower, "field 'lowerSpace'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is already null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.iconImage = null;
        target.titleText = null;
        target.subTitleText = null;
        target.timeText = null;
        target.border = null;
        target.upperSpace = null;
        target.lowerSpace = null;

        this.target = null;
    }
}
