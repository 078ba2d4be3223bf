/*
 * Holds a list of articles for a ListView and gives the count, item lookup and row inflation that
 * subclasses build their rows on. Callers replace the whole list with update or empty it with
 * clear. Each of these changes the list while holding a lock on it, then calls
 * notifyDataSetChanged so the attached list redraws.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 記事を表示するAdapter
 */
public abstract class ArticleAdapter extends BaseAdapter {

    private static final String TAG = ArticleAdapter.class.getSimpleName();

    // Note: Sync ITEM_VIEW_TYPE_COUNT if adding any new view type.
    protected static final int ITEM_VIEW_TYPE_ARTICLE = 0;
    protected static final int ITEM_VIEW_TYPE_SEE_ALL = 1;
    protected static final int ITEM_VIEW_TYPE_COUNT = 2;

    private static final int ITEM_RESOURCE_ID = 2130903102;

    private LayoutInflater mInflater;

    private final List mArticles = new ArrayList();

    public ArticleAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end of the list give null rather than throwing, and subclasses rely
        // on this for their extra see-all row: with 3 articles, getItem(3) is null.
        return position >= mArticles.size() ? null : mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void update(List articles) {
        // A null list is treated as an empty one, so clear does both the emptying and the
        // notification.
        if (articles == null) {
            clear();
        } else {
            synchronized (mArticles) {
                mArticles.clear();
                mArticles.addAll(articles);
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        synchronized (mArticles) {
            mArticles.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 記事1件ぶんのViewをinflateするためのメソッド。
     */
    protected View inflateItem() {
        return mInflater.inflate(ITEM_RESOURCE_ID, null);
    }
}
