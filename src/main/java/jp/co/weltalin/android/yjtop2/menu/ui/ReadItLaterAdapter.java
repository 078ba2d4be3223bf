/*
 * Shows read-it-later articles in the popup menu, adding a see-all row after them only when there
 * is at least one article. Rows are filled through ViewHolder and have no icon.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle;

public class ReadItLaterAdapter extends ArticleAdapter {

    public ReadItLaterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (count != 0) {
            count++; // プラス1は「すべて見る」項目
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the see-all type; its getItem is null because its position equals the
        // article count.
        return position == getCount() - 1 ? ITEM_VIEW_TYPE_SEE_ALL : ITEM_VIEW_TYPE_ARTICLE;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Uses the same reuse scheme as BookmarkAdapter: one layout for both types, and both
        // layout methods reset the icon and accessory visibility.
        if (view == null) {
            view = inflateItem();
            holder = new ViewHolder();
            holder.iconImageView = (ImageView) view.findViewById(R.id.yjtop2_menu_article_icon);
            holder.titleTextView = (TextView) view.findViewById(R.id.yjtop2_menu_article_title);
            holder.accessoryImageView = (ImageView) view.findViewById(R.id.yjtop2_menu_article_accessory);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ReadItLaterArticle data = (ReadItLaterArticle) getItem(position);
        final int viewType = getItemViewType(position);
        if (data == null || viewType == ITEM_VIEW_TYPE_SEE_ALL) {
            layoutSeeAllItem(holder);
        } else {
            layoutArticleItem(holder, data.title);
        }
        return view;
    }

    private void layoutArticleItem(ViewHolder holder, String title) {
        // GONE rather than INVISIBLE, so article titles take the icon's space.
        holder.iconImageView.setVisibility(View.GONE);
        holder.titleTextView.setText(title);
        holder.accessoryImageView.setVisibility(View.GONE);
    }

    private void layoutSeeAllItem(ViewHolder holder) {
        holder.iconImageView.setVisibility(View.GONE);
        holder.titleTextView.setText(2131231000);
        holder.accessoryImageView.setVisibility(View.VISIBLE);
    }
}
