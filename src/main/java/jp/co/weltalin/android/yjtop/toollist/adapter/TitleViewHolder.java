/*
 * Row holder for a title entry in a RecyclerView: create inflates the row layout without attaching
 * it, the constructor binds the title TextView, and bind fills that view for each item.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.toollist.model.TitleItem;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.toollist_title)
    TextView mTitleView;


    private TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(TitleItem item) {
        // A null or empty title falls back to getFallbackTitle, so a title of "" shows the
        // fallback text instead of a blank row.
        if (!TextUtils.isEmpty(item.getTitle())) {
            mTitleView.setText(item.getTitle());
        } else {
            mTitleView.setText(item.getFallbackTitle());
        }
    }

    public static TitleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View view = inflater.inflate(2131493270, parent, false);
        return new TitleViewHolder(view);
    }

}
