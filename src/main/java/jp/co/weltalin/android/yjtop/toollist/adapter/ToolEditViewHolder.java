/*
 * Edit-mode row for a tool that reuses the icon and name binding of ToolListViewHolder. It adds a
 * checkbox and an image mask, whose checked and enabled states come from the tool's select type
 * and the login state.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool;
import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList;

public class ToolEditViewHolder extends ToolListViewHolder {

    @BindView(R.id.toollist_edit_mask)
    FrameLayout mImageViewMask;

    @BindView(R.id.toollist_edit_check)
    CheckBox mCheckBox;

    private ToolEditViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ToolList capability, boolean isLoggedIn) {
        super.bind(capability);
        // Both SELECTED and UNTOUCHABLE show as checked; any other select type leaves the box
        // unchecked.
        boolean isSelected = capability.getSelected() == BasicTool.SelectType.SELECTED || capability.getSelected() == BasicTool.SelectType.UNTOUCHABLE;
        mCheckBox.setChecked(isSelected);

        // All four views follow isLoggedIn, so when logged out the row, mask, name and checkbox
        // all render disabled together.
        itemView.setEnabled(isLoggedIn);
        mImageViewMask.setEnabled(isLoggedIn);
        mNameView.setEnabled(isLoggedIn);
        mCheckBox.setEnabled(isLoggedIn);
    }

    public static ToolEditViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(2131493272, parent, false);
        return new ToolEditViewHolder(itemView);
    }
}
