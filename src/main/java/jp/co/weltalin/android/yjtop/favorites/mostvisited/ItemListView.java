/*
 * Configures a RecyclerView as a one-item-per-row list. Every constructor runs setUp right after
 * the super call, so a caller only needs to supply an adapter.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 項目の一覧を表示する RecyvlerView の拡張版
 *
 */
public class ItemListView extends RecyclerView {

    public ItemListView(Context context) {
        super(context);
        setUp(context);
    }

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public ItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * setUp marks the list as fixed-size and installs a vertical LinearLayoutManager. No
     * constructor leaves the list without a layout manager.
     */
    private void setUp(Context context) {
        // コンテントが変わってもビュー自体のサイズは変わらない
        setHasFixedSize(true);

        // 1 項目を 1 行で表示するので、LinearLayoutManager が適切
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
    }
}
