/*
 * Shows bookmarks in the popup menu as at most 10 rows, followed by one see-all row. getCount caps
 * and extends the base count, and getItemViewType marks the last row as see-all. getView fills a
 * reused row through ViewHolder with a bookmark, folder or see-all layout.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Data;

/**
 * ブックマークを記事として表示するAdapter
 */
public class BookmarkAdapter extends ArticleAdapter {

    private static final String TAG = BookmarkAdapter.class.getSimpleName();

    private static final int MAX_ARTICLE_COUNT = 10;

    public BookmarkAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (count < MAX_ARTICLE_COUNT) {
            count++; // プラス1は「すべて見る」項目
        } else {
            count = MAX_ARTICLE_COUNT + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is always the see-all type, even when a bookmark sits at that position.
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
        // Rows of both view types come from the same layout, so a recycled view of either type can
        // be refilled. Each layout method sets the icon, title and accessory, so no state from an
        // earlier row carries over.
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
        final YJABookmark3Data data = (YJABookmark3Data) getItem(position);
        final int viewType = getItemViewType(position);
        if (data == null || viewType == ITEM_VIEW_TYPE_SEE_ALL) {
            layoutSeeAllItem(holder);
        } else if (data.isFolder) {
            layoutFolderItem(holder, data.title);
        } else {
            layoutBookmarkItem(holder, data.title);
        }
        return view;
    }

    private void layoutBookmarkItem(ViewHolder holder, String title) {
        holder.iconImageView.setVisibility(View.VISIBLE);
        holder.iconImageView.setImageResource(2130837755);
        holder.titleTextView.setText(title);
        holder.accessoryImageView.setVisibility(View.GONE);
    }

    private void layoutFolderItem(ViewHolder holder, String title) {
        holder.iconImageView.setVisibility(View.VISIBLE);
        holder.iconImageView.setImageResource(2130837756);
        holder.titleTextView.setText(title);
        holder.accessoryImageView.setVisibility(View.GONE);
    }

    private void layoutSeeAllItem(ViewHolder holder) {
        // INVISIBLE keeps the icon's space, unlike GONE, so the see-all title lines up with
        // bookmark rows.
        holder.iconImageView.setVisibility(View.INVISIBLE);
        holder.iconImageView.setImageResource(2130837755);
        holder.titleTextView.setText(2131231000);
        holder.accessoryImageView.setVisibility(View.VISIBLE);
    }
}
