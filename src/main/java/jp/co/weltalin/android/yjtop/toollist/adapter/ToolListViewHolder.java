/*
 * Row holder for a tool in the list. create inflates the row, the constructor binds its icon and
 * name views, and bind shows the tool's title and loads its image URL into the icon with Picasso.
 */
package jp.co.weltalin.android.yjtop.toollist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool;

public class ToolListViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.toollist_icon)
    ImageView mIconView;

    @BindView(R.id.toollist_name)
    TextView mNameView;

    /**
     * Package-private so ToolEditViewHolder can extend it while other callers go through create.
     */
    ToolListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(BasicTool tool) {
        mNameView.setText(tool.getTitle());

        RequestCreator request = Picasso.get()
                .load(tool.getImageUrl());
        // The placeholder stays in the icon until the image load completes, so a reused row does
        // not keep showing the previous tool's icon while loading.
        request.placeholder(2131230954);
        request.into(mIconView);
    }

    public static ToolListViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(2131493273, parent, false);
        return new ToolListViewHolder(view);
    }
}
