/*
 * Drag-and-drop handler for one bookmark list, working on the activity's shared drag fields.
 * onStartDrag swaps the dragged item for the blank placeholder mBlankObj and records where the
 * folder title bar sits on screen. onDragged moves the placeholder after the finger, or marks a
 * folder row or the title bar as a drop target, using mPreTo and the enterFromTop/enterFromBottom
 * flags to know the direction of travel. onDropped chooses between a move to the root, a move into
 * a folder, a reorder or a restore, starts the database work on a new thread, then clears the
 * highlight, turns sorting off and unlocks the orientation.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.weltalin.android.yjtop.uicommon.YSortableListView;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListViewListener;

class YJABookmark3Activity$4 implements YSortableListViewListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Adapter adapter;
    final YSortableListView listView;

    YJABookmark3Activity$4(YJABookmark3Activity activity, YJABookmark3Adapter adapter, YSortableListView listView) {
        this.activity = activity;
        this.adapter = adapter;
        this.listView = listView;
    }

    /**
     * The current orientation is pinned first so the screen cannot rotate during the drag;
     * onDropped sets SCREEN_ORIENTATION_USER again.
     */
    public void onStartDrag(int position) {

        // 画面回転抑制
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // ドラッグするアイテムを保持、現位置に空白アイテムを挿入
        activity.mBlankObj.isBlank = true;
        // Inserting before removing keeps indexes right: dragging row 3 puts the blank at 3,
        // pushes the item to 4, and removing the item leaves the blank exactly at row 3.
        activity.mDragObj = adapter.getItem(position);
        adapter.insert(activity.mBlankObj, position);
        adapter.remove(activity.mDragObj);

        // mPreTo starts at the drag position so the first onDragged call can tell the direction of
        // movement.
        activity.mPreTo = position;
        // getGlobalVisibleRect supplies the size and offsetTo moves the rect to the
        // getLocationOnScreen origin, so it matches the raw screen coordinates that the touch
        // checks use.
        activity.mFolderTitleView.getGlobalVisibleRect(activity.mFolderTitleRect);
        int[] location = new int[2];
        activity.mFolderTitleView.getLocationOnScreen(location);
        activity.mFolderTitleRect.offsetTo(location[0], location[1]);

    }

    public void onDropped(int from, final int to, View v, MotionEvent event) {

        // A drop counts as a drop on the title bar only when three things hold: the bar is shown
        // (setFolderTitle shows it only inside a folder), the list reports no position, and the
        // raw touch point lies inside mFolderTitleRect.
        if (activity.mFolderTitleView.getVisibility() != View.GONE && to == AdapterView.INVALID_POSITION
            && activity.mFolderTitleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            // ルートにドロップした
            // 現位置の空白アイテムをかき消し、現位置へドラッグ対象アイテムを挿入
            new Thread(new YJABookmark3Activity$4$1(this)).start();
        } else if (to >= 0 && to <= adapter.getCount() - 1) {
            // ブックマークリストの内の[0,Count-1]の間にドロップされた
            final YJABookmark3Data dst = adapter.getItem(to);
            // The item moves into a folder only when it is dropped on a real folder row and is not
            // a folder itself; a folder dropped on a folder is handled as a reorder.
            if (!dst.equals(activity.mBlankObj) && dst.isFolder && !activity.mDragObj.isFolder) {
                // 空白アイテムでなく、フォルダにドロップされ、ドラッグ対象がフォルダでない場合
                new Thread(new YJABookmark3Activity$4$2(this, dst)).start();
            } else {
                // 空白アイテムだった場合、
                // 現位置の空白アイテムをかき消し、現位置へドラッグ対象アイテムを挿入
                if (from >= 0) {
                    // A reorder is applied only when the start position is known (from >= 0).
                    final YJABookmark3Data prevObj;
                    // prevObj is read before the blank is removed, so with to = 4 it is whatever
                    // is at index 3 at that moment, possibly the blank; to = 0 has no row above
                    // and passes the blank itself.
                    if (to == 0) {
                        prevObj = activity.mBlankObj;
                    } else {
                        prevObj = adapter.getItem(to - 1);
                    }
                    // The adapter changes at once on the UI thread, and the stored order is
                    // written later on a worker thread.
                    adapter.remove(activity.mBlankObj);
                    adapter.insert(activity.mDragObj, to);

                    new Thread(new YJABookmark3Activity$4$3(this, prevObj)).start();
                }
            }
        } else {
            // リストの外側にドロップされた場合、元にもどす
            adapter.remove(activity.mBlankObj);
            // Outside the list the item returns to its original index from once the blank has been
            // removed.
            adapter.insert(activity.mDragObj, from);
        }
        // These closing steps run for every kind of drop: clear the target highlight, turn sorting
        // off as createBookmarkListView first set it, unlock the orientation and release the title
        // bar's pressed look.
        adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);

        listView.setSortEnabled(false);

        // 画面回転抑制解除
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        activity.mFolderTitleView.setPressed(false);
    }

    public void onDragged(int from, int to, View v, MotionEvent event) {
        // Hovering over the visible title bar keeps it pressed as feedback and marks it as the
        // target; anywhere else it is released and the hovered position to is passed instead.
        if (activity.mFolderTitleView.getVisibility() != View.GONE
            && activity.mFolderTitleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            activity.mFolderTitleView.setPressed(true);
            adapter.setDropTargetFoloderPosition(from, -1);

        } else {
            activity.mFolderTitleView.setPressed(false);
            adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, to);

        }

        // While the list auto-scrolls the placeholder is left alone; YJABookmark3Activity$5
        // removes it when scrolling starts.
        if (listView.isAutoScrolling()) {
            // オートスクロールの場合は何もしない
        } else {
            // オートスクロールではないので、現在ドラッグ中のアイテムの位置を確認
            int blankObjPos = adapter.getPosition(activity.mBlankObj);
            // Direction comes from the last hovered row: going from row 2 to row 5 sets
            // enterFromTop, from 5 to 2 sets enterFromBottom, and an unchanged row keeps the old
            // flags.
            if (0 <= to && to <= adapter.getCount() - 1) {
                // [0, Count-1] の間

                // 下から入ったか上から入ったか計算
                if (activity.mPreTo < to) {
                    activity.enterFromTop = true;
                    activity.enterFromBottom = false;
                } else if (activity.mPreTo > to) {
                    activity.enterFromBottom = true;
                    activity.enterFromTop = false;
                }

                YJABookmark3Data toObj = adapter.getItem(to);
                // A hovered real folder can become a drop target only when the dragged item is not
                // a folder; any other row just moves the blank.
                if (toObj.isFolder && !toObj.equals(activity.mBlankObj) && !activity.mDragObj.isFolder) {

                    // フォルダ(ただし、ブランクでない)で、かつドラッグアイテムがフォルダでない
                    int y = (int) event.getY();
                    // Half the row height decides: coming from below with top = 200, height = 100
                    // and y = 240, y - top = 40 is under 50, so the finger is in the upper half
                    // and the blank takes the folder's slot instead of the folder being targeted.
                    int top = v.getTop();
                    int bottom = v.getBottom();
                    int height = v.getHeight();

                    if (activity.enterFromBottom) {
                        // 下から入った
                        if (y - top < height / 2) {
                            // フォルダの上のエッジ、つまり半分から上の部分にいる時
                            adapter.remove(activity.mBlankObj);
                            // From below the blank sits after the folder, so removing it leaves
                            // the folder at to, and inserting at to puts the blank just before the
                            // folder.
                            adapter.insert(activity.mBlankObj, to);
                            adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);
                        } else {
                            // blankObjPos is -1 after auto-scroll has removed the blank; in that
                            // case no folder gets highlighted when entering from below.
                            if (blankObjPos >= 0) {
                                // ドロップ対象のフォルダを設定
                                adapter.setDropTargetFoloderPosition(from, to);
                            }
                        }
                    } else if (activity.enterFromTop) {
                        // 上から入った
                        if (bottom - y < height / 2) {
                            // フォルダの下のエッジ、つまり半分から下の部分にいる時
                            adapter.remove(activity.mBlankObj);
                            // From above, removing the blank first shifts the folder up one index,
                            // so inserting at to puts the blank just after the folder.
                            adapter.insert(activity.mBlankObj, to);
                            adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);
                        } else {
                            adapter.setDropTargetFoloderPosition(from, to);
                        }
                    }

                } else if (toObj.equals(activity.mBlankObj)) {
                    // Hovering the blank itself clears any folder highlight.
                    adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);
                } else {

                    // Ordinary rows move the blank only when the hovered position has changed, so
                    // repeated events over one row do not reshuffle the adapter.
                    if (activity.mPreTo != to) {
                        adapter.remove(activity.mBlankObj);
                        adapter.insert(activity.mBlankObj, to);
                        adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);
                    }

                }
            } else {
                // Positions outside [0, count - 1] return early without updating mPreTo, so the
                // next in-range move is compared with the last valid row.
                return;
            }
        }
        activity.mPreTo = to;
    }
}
