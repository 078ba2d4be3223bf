/*
 * Recycler view holder for a date row in the push list; its date and today text views are bound
 * from the row view on construction.
 */
package jp.co.weltalin.android.yjtop.push;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PushListDateViewHolder extends RecyclerView.ViewHolder {

    @BindView public TextView dateText;
    @BindView public TextView todayText;

    public PushListDateViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }
}
