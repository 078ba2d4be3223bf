/*
 * Recycler view holder for one push list item row. It exposes the icon, title, subtitle and time
 * views plus the border and the upper and lower spacers, all bound from the row view when the
 * holder is built.
 */
package jp.co.weltalin.android.yjtop.push;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import common.IconImageView;

public class PushListItemViewHolder extends RecyclerView.ViewHolder {

    @BindView public IconImageView iconImage;
    @BindView public TextView titleText;
    @BindView public TextView subTitleText;
    @BindView public TextView timeText;
    @BindView public View border;
    @BindView public View upperSpace;
    @BindView public View lowerSpace;

    public PushListItemViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }
}
