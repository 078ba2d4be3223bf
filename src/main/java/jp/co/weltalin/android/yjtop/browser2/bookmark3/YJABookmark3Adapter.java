/*
 * Binds rows for a sortable bookmark list on top of the row ArrayAdapter inflates. Each row's
 * visible parts, checkbox, favicon size and background depend on the item (folder, bookmark or
 * blank drop pad) and on two adapter states: the choice mode from setChoiceMode and the drop
 * positions from setDropTargetFoloderPosition, both of which redraw the list. Multiple-choice mode
 * shows checkboxes from the list's checked positions, disables folder rows and blocks drag start.
 * Favicons are loaded lazily from the singleton manager and kept on the data item.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListView;

public class YJABookmark3Adapter extends ArrayAdapter<YJABookmark3Data> {

    /**
     * Switched by setChoiceMode; multiple choice is the edit mode in which rows are checked
     * instead of dragged.
     */
    int mChoiceMode = ListView.CHOICE_MODE_NONE;

    // drop position color
    private int mDropTargetFolder = -1;
    /**
     * -1 means no drag is under way; otherwise blank pads use the dragging background.
     */
    private int mDropTargetFrom = -1;

    /**
     * Sizes and margins in dp, turned into pixels by multiplying with mDensity and truncating;
     * e.g. 21.33 × 1.5 gives 31 px.
     */
    private static float FAVICON_WEB_SIZE_DP = 21.33f;
    private static float FAVICON_WEB_MARGINE_DP = 10.67f;
    private static float FAVICON_FOLDER_SIZE_DP = 26.67f;
    private static float FAVICON_FOLDER_MARGINE_DP = 8.0f;

    private float mDensity;

    private YJABookmark3Manager mManager;

    public YJABookmark3Adapter(Context context, int resource, int textViewResourceId, List<YJABookmark3Data> objects, float density) {
        super(context, resource, textViewResourceId, objects);
        mManager = YJABookmark3Manager.getInstance();
        mDensity = density;
    }

    public View getView(final int position, View convertView, final ViewGroup group) {
        final YJABookmark3Data data = getItem(position);

        // super.getView inflates or reuses the row from the constructor's resource IDs and fills
        // its text view; every child is then set again below.
        final View itemView = super.getView(position, convertView, group);

        TextView titleView = (TextView) itemView.findViewById(R.id.listitem_title);
        TextView urlView = (TextView) itemView.findViewById(R.id.listitem_url);
        View dragHandleView = itemView.findViewById(R.id.listitem_draghandle);
        View folderArrowView = itemView.findViewById(R.id.listitem_folderarrow);
        CheckBox checkView = (CheckBox) itemView.findViewById(R.id.listitem_check);
        ImageView faviconView = (ImageView) itemView.findViewById(R.id.listitem_favicon);
        View parentView = itemView.findViewById(R.id.listitem_parent);

        if (!data.isBlank) {
            // 通常の項目の場合
            dragHandleView.setVisibility(View.VISIBLE);
            folderArrowView.setVisibility(View.VISIBLE);
            faviconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            urlView.setVisibility(View.VISIBLE);

            // 編集モードではドラッグしない
            dragHandleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mChoiceMode != ListView.CHOICE_MODE_MULTIPLE && event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((YSortableListView) group).setSortEnabled(true);
                        itemView.setBackgroundResource(R.drawable.ycb_list_dragselect);
                        return false;
                    } else {
                        return true;
                    }
                }
            });

            // ブックマークタイトル設定
            titleView.setText(data.title);
            if (data.isFolder) {
                urlView.setText("");
                urlView.setVisibility(View.GONE);
            } else {
                urlView.setText(data.url);
                urlView.setVisibility(View.VISIBLE);
            }

            // 編集モードではチェックボックス表示
            if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                if (data.isFolder) {
                    // フォルダはチェックボックスを表示しない
                    checkView.setVisibility(View.INVISIBLE);
                } else {
                    // The parent must be a ListView here; positions not in the checked array read
                    // as unchecked.
                    SparseBooleanArray checks = ((ListView) group).getCheckedItemPositions();
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setChecked(checks.get(position, false));
                }
            } else {
                checkView.setVisibility(View.GONE);
            }

            // The parent marker shows only for items inside a folder, that is with a non-zero
            // folderId.
            if (data.folderId != 0) {
                parentView.setVisibility(View.VISIBLE);
            } else {
                parentView.setVisibility(View.GONE);
            }

            if (data.isFolder) {
                folderArrowView.setVisibility(View.VISIBLE);
            } else {
                folderArrowView.setVisibility(View.GONE);
            }

            // New layout params are built on each bind because a recycled row may hold the other
            // kind; both kinds sit right of the checkbox, centered vertically.
            if (data.isFolder) {
                // フォルダのレイアウトパラメータ
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) (FAVICON_FOLDER_SIZE_DP * mDensity),
                        (int) (FAVICON_FOLDER_SIZE_DP * mDensity));
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.listitem_check);
                lp.leftMargin = lp.rightMargin =
                        (int) (FAVICON_FOLDER_MARGINE_DP * mDensity);
                faviconView.setLayoutParams(lp);
                faviconView.setImageResource(R.drawable.ic_folder_close);
            } else {
                // ブックマークのレイアウトパラメータ
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) (FAVICON_WEB_SIZE_DP * mDensity),
                        (int) (FAVICON_WEB_SIZE_DP * mDensity));
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.listitem_check);
                lp.leftMargin = lp.rightMargin =
                        (int) (FAVICON_WEB_MARGINE_DP * mDensity);
                faviconView.setLayoutParams(lp);

                if (data.hasFavicon) {
                    // Fetched once from the manager and stored on the item, so later binds reuse
                    // the same bitmap.
                    if (data.favicon == null) {
                        data.favicon = mManager.getFavicon(data.id);
                    }
                    faviconView.setImageBitmap(data.favicon);
                } else {
                    faviconView.setImageResource(R.drawable.ic_launcher);
                }
            }

            // Only the row at the drop-target position is highlighted; others get the draggable
            // background, which also replaces the drag-select background set on touch.
            if (position == mDropTargetFolder) {
                itemView.setBackgroundResource(R.drawable.ycb_list_folderattract);
            } else {
                itemView.setBackgroundResource(R.drawable.ycb_list_draggable);
            }
        } else {
            // ドロップ先のPadの場合
            dragHandleView.setVisibility(View.INVISIBLE);
            folderArrowView.setVisibility(View.INVISIBLE);
            faviconView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            urlView.setVisibility(View.INVISIBLE);
            checkView.setVisibility(View.INVISIBLE);
            parentView.setVisibility(View.INVISIBLE);

            // ドラッグ開始のPadの場合とドラッグ中の場合
            if (mDropTargetFrom != -1) {
                itemView.setBackgroundResource(R.drawable.yjab_dndpad_dragging);
            } else {
                itemView.setBackgroundResource(R.drawable.yjab_dndpad_normal);
            }
        }

        return itemView;
    }


    @Override
    public boolean isEnabled(int position) {
        // In multiple choice, folder rows are disabled so they cannot be checked; null items and
        // other modes stay enabled.
        if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
            YJABookmark3Data data = getItem(position);
            if (data != null && data.isFolder) {
                return false;
            }
        }
        return true;
    }

    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        // 表示を更新
        notifyDataSetChanged();
    }

    // ドロップしたときの移動元ポジション（ドラッグを判断するためいる）、処理後の候補ポジションを設定
    public void setDropTargetFoloderPosition(int fromPosition, int toPosition) {
        // Both values hold until the next call; passing -1 for both clears the highlight and the
        // dragging pad state.
        mDropTargetFolder = toPosition;
        mDropTargetFrom = fromPosition;
        notifyDataSetChanged();
    }

    // dropViewのpositionを算出
    public int getDropTargetPosition(int position) {
        return position;
    }
}
