/*
 * Screen container that switches between a list of items and an empty-state message, and relays
 * taps on a history link to an external listener. The child views are looked up in
 * onFinishInflate, so setAdapter, showMessage and showItems rely on inflation having finished;
 * before that, the fields are still null. The history button's click is resolved through
 * historyClickListener at tap time, so the listener can be set or replaced after inflation.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.R;

/**
 * よく行くスクリーンで使用する画面構造
 *
 */
public class MostVisitedLayout extends RelativeLayout {
    private ItemListView itemList;
    private TextView emptyMessage;
    OnHistoryClickListener historyClickListener;

    public MostVisitedLayout(Context context) {
        super(context);
    }

    public MostVisitedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MostVisitedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain all three ids with these view types; a different type
        // fails the cast here.
        itemList = (ItemListView) findViewById(R.id.frequently_visited_list);
        emptyMessage = (TextView) findViewById(R.id.frequently_visited_message);
        View historyButton = findViewById(R.id.frequently_visited_to_history);
        historyButton.setOnClickListener(createHistoryClickListener());
    }

    /**
     * 項目が並ぶリストにアダプタを設定する
     * @param adapter 設定するアダプタ
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        itemList.setAdapter(adapter);
    }

    /**
     * メッセージを表示する
     */
    public void showMessage(boolean sync) {
        // sync picks the text: true shows the plain empty message, false the variant for the
        // no-sync case.
        int msg = sync ? R.string.frequently_visited_empty : R.string.frequently_visited_empty_no_sync;
        itemList.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessage.setText(msg);
    }

    /**
     * 項目を表示する
     */
    public void showItems() {
        itemList.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
    }

    /**
     * ユーザの操作履歴を表示するスクリーンへのリンクに対するクリックのリスナを設定する
     * @param listener 設定するクリックのリスナ
     */
    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        historyClickListener = listener;
    }

    /**
     * The listener reads the field on each click rather than capturing it, so a listener set later
     * still receives taps, and a null field makes the tap do nothing.
     */
    private View.OnClickListener createHistoryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MostVisitedLayout.this.historyClickListener != null) {
                    MostVisitedLayout.this.historyClickListener.onHistoryClick();
                }
            }
        };
    }
}
