/*
 * Attached to each filled cell container of a grid. It shares that grid's mPrevSelectedCell and
 * mSelector fields, so the highlight moves from cell to cell across all containers of one grid.
 */
package jp.co.weltalin.android.common.browser;

import android.view.MotionEvent;
import android.view.View;

/**
 * グリッドの個々のセルに対するタッチリスナ。
 * 押下されたセルの背景にセレクタを設定し、前回選択されたセルの背景を外す。
 */
final class YCBFakeGridView$CellEventListener implements View.OnTouchListener {
    final YCBFakeGridView grid;

    YCBFakeGridView$CellEventListener(YCBFakeGridView grid) {
        this.grid = grid;
    }

    /**
     * Only ACTION_DOWN changes the highlight. Moves and releases leave the current selection as it
     * is.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (grid.mPrevSelectedCell != null) {
                    // 押下状態を解除
                    grid.mPrevSelectedCell.setPressed(false);
                    // BGドローアブルを外す
                    grid.mPrevSelectedCell.setBackgroundDrawable(null);
                }
                // 押下状態にする
                v.setPressed(true);

                // BGドローアブルにセレクタを設定
                v.setBackgroundDrawable(grid.mSelector);

                // 選択中のセルとして保持
                grid.mPrevSelectedCell = v;
        }
        // イベントを通常の処理にも渡す。
        return false;
    }
}
