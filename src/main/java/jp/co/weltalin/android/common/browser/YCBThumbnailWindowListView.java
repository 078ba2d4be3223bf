/*
 * Shows the browser's windows as a two-column grid of cells, each with a title, a thumbnail, a
 * close button and an optional bookmark button. TabsListAdapter reads the window count and each
 * window from the base class and caches one scaled thumbnail per position, sized from the grid's
 * parent. Tapping a cell switches to that window, closing a cell shifts the cached thumbnails down
 * to follow the remaining windows, and a configuration change empties the cache and posts a
 * refresh. Bookmark actions are handed to the activity.
 */
package jp.co.weltalin.android.common.browser;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.common.YBitmapFactory;

/**
 * サムネイルをグリッド表示するウィンドウリスト画面。
 */
public class YCBThumbnailWindowListView extends YCBWindowListView {

    private static final String TAG = YCBThumbnailWindowListView.class.getSimpleName();

    private static final int MSG_NOTIFY_DATA_SET_CHANGED = 0;

    protected final LayoutInflater mFactory;

    protected final YCBFakeGridView mGridView;

    protected final TabsListAdapter mAdapter;

    /**
     * Fraction of the grid parent's height given to one cell; getView also uses it to size
     * thumbnails.
     */
    protected float mCellHeightWeight = 0.48f;

    protected final Drawable mBackground;

    protected final int mItemLayoutRes;

    /**
     * Bound to the looper of the thread that builds the view, through the no-argument Handler
     * constructor.
     */
    private final Handler mHandler = new RefreshHandler(this);

    public YCBThumbnailWindowListView(YCBBrowserActivity activity) {
        this(activity, null, 0);
    }

    public YCBThumbnailWindowListView(YCBBrowserActivity activity, Drawable bg, int layoutRes) {
        super(activity);

        mFactory = LayoutInflater.from(activity);

        // A null background or a layout id of 0 selects the built-in defaults.
        if (bg == null) {
            mBackground = getResources().getDrawable(R.drawable.ycb_window_bg);
        } else {
            mBackground = bg;
        }

        if (layoutRes == 0) {
            mItemLayoutRes = R.layout.ycb_thumbnail_window_list_item;
        } else {
            mItemLayoutRes = layoutRes;
        }
        // Inflated with this view as root and attached, so the grid can be found among this view's
        // children right after.
        mFactory.inflate(R.layout.ycb_thumbnail_window_list, this);

        mGridView = (YCBFakeGridView) findViewById(R.id.grid);
        mGridView.setNumColumns(2);

        mAdapter = new TabsListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new GridItemClickListener(this));

        this.setBackgroundDrawable(mBackground);
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Cached thumbnails were sized for the old configuration, so all are dropped; the refresh
        // is posted so it runs on a later looper turn.
        mAdapter.clearAllCache();
        mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_SET_CHANGED);
    }

    /**
     * ブックマークに追加（実装はActivityに委譲）
     */
    protected void onAddBookmark(int position, String title, String url, Bitmap icon) {
        // Only the title, URL and icon reach the activity; the position is not used here.
        mActivity.onAddBookmark(title, url, icon);
    }

    /**
     * ブックマークに追加済みかどうかの判定（実装はActivityに委譲）
     */
    protected boolean hasBookmark(String url) {
        return mActivity.hasBookmark(url);
    }

    private static class GridItemClickListener implements YCBFakeGridView.OnItemClickListener {

        final YCBThumbnailWindowListView listView;

        GridItemClickListener(YCBThumbnailWindowListView view) {
            this.listView = view;
        }

        @Override
        public void onItemClick(YCBFakeGridView parent, View view,
                int position, long id) {
            // The grid position is the window index.
            listView.switchToWindow(position);
        }
    }

    private static class RefreshHandler extends Handler {
        final YCBThumbnailWindowListView listView;

        RefreshHandler(YCBThumbnailWindowListView view) {
            super();
            listView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NOTIFY_DATA_SET_CHANGED:
                listView.mAdapter.notifyDataSetChanged();
                break;
            default:
                // ignore
                break;
            }
        }
    }

    static final class OnCloseClickListener implements View.OnClickListener {

        final YCBThumbnailWindowListView listView;
        /**
         * Set again by getView each time the cell is bound, so a recycled cell closes the window
         * it now shows.
         */
        int position;

        OnCloseClickListener(YCBThumbnailWindowListView listView) {
            this.listView = listView;
        }

        @Override
        public void onClick(View v) {
            // After closing, an empty list gets a fresh window; otherwise the grid is told to
            // rebind.
            listView.closeWindow(position);

            // 最後のタブを閉じた場合は新しいタブが開かれるのでwindowListViewの更新が不要な場合がある
            if (listView.mAdapter.getCount() == 0) {
                listView.createNewWindow();
            } else {
                listView.mAdapter.notifyDataSetChanged();
            }
            // Shifts cached thumbnails so each stays with its window; see clearCashe.
            listView.mAdapter.clearCashe(position);
        }
    }

    private static class BookmarkClickListener implements View.OnClickListener {

        final TabsListAdapter adapter;
        final int position;
        final YCBWindowListView.YCBWindow window;

        BookmarkClickListener(
                TabsListAdapter adapter, int position, YCBWindowListView.YCBWindow window) {
            this.adapter = adapter;
            this.position = position;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            adapter.listView.onAddBookmark(position, window.getTitle(), window.getUrl(), window.getFavicon());
        }
    }

    static final class TabsListAdapter extends BaseAdapter {

        /**
         * Scale applied on top of mCellHeightWeight when sizing thumbnails.
         */
        private static final float RATIO = 0.68f;

        final YCBThumbnailWindowListView listView;

        private final SparseArray mCache = new SparseArray();

        TabsListAdapter(YCBThumbnailWindowListView listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return listView.getWindowCount();
        }

        @Override
        public Object getItem(int pos) {
            // No item objects are exposed; getView reads windows directly by position, and the
            // item id is the position.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public void clearCashe(int position) {
            // Called after a close, so max is the new count: closing position 1 of 4 gives max 3,
            // entries 2 and 3 move to 1 and 2, and entry 3 is cleared.
            int max = getCount();
            for (int i = position; i < max ; i++) {
                Bitmap bmp = (Bitmap) mCache.get(i + 1);
                mCache.put(i, bmp);
            }
            mCache.put(max, null);
        }
        public void clearAllCache() {
            mCache.clear();
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            if (view == null) {
                // A new cell gets a ViewHolder with one close listener, which is reused whenever
                // the cell is recycled.
                view = listView.mFactory.inflate(listView.mItemLayoutRes, null, false);

                ViewHolder vh = new ViewHolder();
                vh.onCloseClickListener = new OnCloseClickListener(listView);
                view.findViewById(R.id.close).setOnClickListener(vh.onCloseClickListener);

                view.setTag(vh);
            }

            final ViewHolder vh = (ViewHolder) view.getTag();
            final TextView title = (TextView) view.findViewById(R.id.txt_title);
            final ImageView thumb = (ImageView) view.findViewById(R.id.img_thumbnail);
            final ImageView bookmark = (ImageView) view.findViewById(R.id.img_bookmark);
            final YCBWindowListView.YCBWindow w = listView.getWindow(pos);

            // Cell and thumbnail sizes come from the grid's parent, not the grid.
            final View parentView = (View) parent.getParent();

            // A cached bitmap is reused; otherwise one is built at the size worked out below.
            Bitmap bm = (Bitmap) mCache.get(pos);
            if (bm == null) {
                float ratio = 1.0f;
                switch (listView.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    ratio = 0.8f;
                    break;

                default:
                    break;
                }

                // Example: a parent 1000 high and 600 wide in portrait gives 1000 x 0.48 x 0.68 =
                // 326 and 600 x 0.48 x 0.68 = 195 pixels; landscape scales both by 0.8, giving 261
                // and 156.
                final int height = (int) (parentView.getHeight() * listView.mCellHeightWeight * RATIO * ratio);

                // A height of 0, as before the parent is laid out, leaves bm null and caches
                // nothing, so a later bind tries again.
                if (height != 0) {
                    final int width = (int) (parentView.getWidth() * listView.mCellHeightWeight * RATIO * ratio);
                    bm = w.getThumbnail(width, height);
                    // A window without a thumbnail gets a white bitmap of the same size, which is
                    // cached like a real one.
                    if (bm == null) {
                        bm = YBitmapFactory.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bm.eraseColor(Color.WHITE);
                    }

                    mCache.put(pos, bm);
                }
            }

            ViewGroup.LayoutParams param = view.getLayoutParams();

            // The cell height is set only when the view has no positive height yet, e.g. 1000 x
            // 0.48 = 480; a recycled view keeps its earlier height.
            if (param == null || param.height <= 0) {
                param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        (int) (parentView.getHeight() * listView.mCellHeightWeight));
                view.setLayoutParams(param);
            }

            title.setText(w.getTitle());
            thumb.setImageBitmap(bm);

            vh.onCloseClickListener.position = pos;

            if (bookmark != null) {
                // The bookmark button is optional in the item layout; it is re-wired on each bind
                // and disabled when the window's URL is already bookmarked.
                bookmark.setOnClickListener(new BookmarkClickListener(this, pos, w));
                bookmark.setEnabled(!listView.hasBookmark(w.getUrl()));
            }

            return view;
        }
    }

    /**
     * Holds the per-cell close listener so getView can update its position without creating a new
     * one.
     */
    static final class ViewHolder {
        OnCloseClickListener onCloseClickListener;
    }
}
