/*
 * A RecyclerView footer row built from list_item_pacific_footer, whose divider can be shown or
 * removed and whose height switches between compact and default dimensions.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.feed_divider) View mBorder;

    private FooterViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches rows itself. The
     * parent is still passed so the view gets matching layout params.
     */
    public static FooterViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_pacific_footer, parent, false);
        return new FooterViewHolder(view);
    }

    public void setBorderVisible(boolean visible) {
        // GONE also removes the divider's space from layout, not only its drawing.
        mBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCompact(boolean compact) {
        Resources res = itemView.getResources();
        ViewGroup.LayoutParams params = itemView.getLayoutParams();

        if (compact) {
            params.height = res.getDimensionPixelSize(R.dimen.Pacific_HeaderHeight_Compact);
        } else {
            params.height = res.getDimensionPixelSize(R.dimen.Pacific_HeaderHeight_Default);
        }

        // Setting the params again is what requests a relayout. Changing the height field alone
        // does not resize the row.
        itemView.setLayoutParams(params);
    }
}
