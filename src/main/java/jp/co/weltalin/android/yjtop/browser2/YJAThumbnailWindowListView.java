/*
 * Shows the browser's open windows as a two-column grid of thumbnail cells inside a fake grid view
 * inflated into this view, with an extra last cell for opening a new window while the window count
 * differs from the activity's maximum. TabsListAdapter builds each cell from the parent's window
 * list and caches scaled thumbnails by position in a SparseArray. The close and select listeners
 * kept in each cell's ViewHolder carry the cell's current position and call back into the parent
 * to close, switch to or create windows. The shared mClickable flag stops taps while a close
 * fade-out runs, and a configuration change drops every cached thumbnail and posts a data-set
 * refresh through a Handler.
 */
package jp.co.weltalin.android.yjtop.browser2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.browser.YCBBrowserActivity;
import jp.co.weltalin.android.common.browser.YCBFakeGridView;
import jp.co.weltalin.android.common.browser.YCBWindowListView;
import jp.co.weltalin.android.common.browser.YCBWindowListView.YCBWindow;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

public class YJAThumbnailWindowListView extends YCBWindowListView {
    private static final int FADEOUT_DURATION = 100;
    private static final int MSG_NOTIFY_DATA_SET_CHANGED = 0;
    private static final String TAG = YJAThumbnailWindowListView.class.getSimpleName();

    /**
     * Share of the grid view's height given to one cell; it also scales thumbnail size together
     * with RATIO and the orientation factor.
     */
    protected float mCellHeightWeight = 0.48f;

    protected final TabsListAdapter mAdapter;

    protected final LayoutInflater mFactory;

    protected final YCBFakeGridView mGridView;

    /**
     * Cleared when a close animation starts and set again when it ends, so close and select taps
     * are ignored during the fade.
     */
    boolean mClickable = true;

    /**
     * The refresh is sent as a message, so notifyDataSetChanged runs on this handler's looper
     * after onConfigurationChanged has returned.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_DATA_SET_CHANGED:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public YJAThumbnailWindowListView(YCBBrowserActivity activity) {
        super(activity);

        mFactory = LayoutInflater.from(activity);
        // Inflates into this view itself, so the grid found next is a child of this layout.
        mFactory.inflate(R.layout.ycbv_grid_fakelistview, this);

        mGridView = (YCBFakeGridView) findViewById(R.id.ycbv_gridview);
        mGridView.setNumColumns(2);
        mAdapter = new TabsListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setSelector(0);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //アダプタのキャッシュをクリア
        mAdapter.clearAllCache();

        //アダプタの変更通知
        mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_SET_CHANGED);
    }

    /**
     * Positions 0 to windowCount-1 map to windows; when needAddButton is true, position
     * windowCount is the new-window cell.
     */
    final class TabsListAdapter extends BaseAdapter {
        final YJAThumbnailWindowListView listView;
        /**
         * Keyed by adapter position, so entries must be moved down when an earlier window closes
         * (see clearCashe).
         */
        private final SparseArray<Bitmap> mCache = new SparseArray<Bitmap>();
        /**
         * Thumbnail edge as a share of the cell; e.g. a 1000 px tall grid in portrait gives 1000 ×
         * 0.48 × 0.7 = 336 px.
         */
        private final static float RATIO = 0.7f;

        TabsListAdapter(YJAThumbnailWindowListView listView) {
            this.listView = listView;
        }

        /**
         * E.g. 3 windows below the maximum give 4 cells; at the maximum the count equals the
         * window count.
         */
        public int getCount() {
            int count = listView.getWindowCount();
            boolean needAddButton = needAddButton();
            if (needAddButton)
                count++;
            return count;
        }

        private boolean needAddButton() {
            int count = listView.getWindowCount();
            // ウィンドウ数が上限(8)のときは新しいウィンドウボタンを出さない
            return count != YJATabBrowserActivity2.MAX_WINDOW_SIZE;
        }

        /**
         * Cells look windows up through the parent's getWindow, so no item object is returned.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Runs after a window closes: each slot from start on takes the next slot's bitmap, then
         * slot count is emptied. E.g. cache {0:A,1:B,2:C}, close at 1 leaving 2 windows (count 3)
         * gives {0:A,1:C,2:null,3:null}.
         */
        public void clearCashe(final int start) {
            final int count = getCount();
            for (int i = start; i < count; i++) {
                final Bitmap bitmap = mCache.get(i + 1);
                mCache.put(i, bitmap);
            }
            mCache.put(count, null);
        }

        public void clearAllCache() {
            mCache.clear();
        }

        public View getView(int position, View convert, ViewGroup parent) {
            // A new cell gets its listeners once and keeps them in the ViewHolder; recycled cells
            // only receive new positions below.
            if (convert == null) {
                convert = listView.mFactory.inflate(R.layout.ycbv_list_item_thumbnail, null, false);
                ViewHolder holder = new ViewHolder();
                holder.onCloseClickListener = new OnCloseClickListener(listView);
                convert.findViewById(R.id.ycbv_btn_close).setOnClickListener(holder.onCloseClickListener);
                holder.onSelectClickListener = new OnSelectClickListener(listView);
                convert.findViewById(R.id.ycbv_list_item_thumbnail_body).setOnClickListener(holder.onSelectClickListener);
                convert.setTag(holder);
            } else {
                // 閉じるアニメの後始末
                convert.setAlpha(1.0f);
            }
            ViewHolder holder = (ViewHolder) convert.getTag();
            holder.onCloseClickListener.position = position;
            holder.onSelectClickListener.position = position;

            TextView text = (TextView) convert.findViewById(R.id.ycbv_list_item_thumbnail_text);
            ImageView image = (ImageView) convert.findViewById(R.id.ycbv_list_item_thumbnail_image);
            // The parent's parent serves as the size reference for both cell height and thumbnail
            // size.
            final View gridView = (View) parent.getParent();


            int orientation = listView.getResources().getConfiguration().orientation;
            float magnification = 1.0f;
            // Landscape shrinks thumbnails to 80%; any other value keeps 1.0.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    magnification = 1.0f;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    magnification = 0.8f;
                    break;
            }
            // The last position is the new-window cell only while the add button is shown; at the
            // maximum, the last position is an ordinary window.
            if (needAddButton() && position == getCount() - 1) {
                // 新しいウィンドウボタン
                convert.findViewById(R.id.ycbv_btn_close).setVisibility(View.GONE);

                // Same size formula as window thumbnails, but recomputed on each bind and not
                // cached.
                int height = (int) (gridView.getHeight() * listView.mCellHeightWeight * RATIO * magnification);
                int width = (int) (gridView.getWidth() * listView.mCellHeightWeight * RATIO * magnification);
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                imageParams.width = width;
                imageParams.height = height;
                image.setLayoutParams(imageParams);
                image.setBackgroundResource(R.drawable.bg_list_item_no_valid);
                image.setImageResource(R.drawable.ycb_plus_btn);
                text.setText("\u65b0\u3057\u3044\u30a6\u30a3\u30f3\u30c9\u30a6");
            } else {
                // ウィンドウ一覧ボタン
                convert.findViewById(R.id.ycbv_btn_close).setVisibility(View.VISIBLE);

                YCBWindow w = listView.getWindow(position);
                Bitmap bitmap = mCache.get(position);
                // Thumbnails are built only on a cache miss; while the grid still has zero height
                // nothing is built or cached, so the image stays empty until a later bind.
                if (bitmap == null) {
                    int height = (int) (gridView.getHeight() * listView.mCellHeightWeight * RATIO * magnification);
                    if (height != 0) {
                        int width = (int) (gridView.getWidth() * listView.mCellHeightWeight * RATIO * magnification);
                        bitmap = w.getThumbnail(width, height);
                        // When the window gives no thumbnail, a white bitmap of the same size
                        // takes its place and is cached like a real one.
                        if (bitmap == null) {
                            bitmap = YBitmapFactory.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                        }
                        mCache.put(position, bitmap);
                    }
                }

                ViewGroup.LayoutParams param = convert.getLayoutParams();
                // Cell height is set to the cell share of the grid height only when the view has
                // no positive height yet; recycled cells keep theirs.
                if (param == null || (param.height <= 0)) {
                    param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (gridView.getHeight() * listView.mCellHeightWeight));
                    convert.setLayoutParams(param);
                }

                // Falls back from title to URL to original URL, and stays empty when all three are
                // empty.
                String title = "";
                if (!TextUtils.isEmpty(w.getTitle())) {
                    title = w.getTitle();
                } else if (!TextUtils.isEmpty(w.getUrl())) {
                    title = w.getUrl();
                } else if (!TextUtils.isEmpty(w.getOriginalUrl())) {
                    title = w.getOriginalUrl();
                }

                text.setText(title);
                // Resets the size and background that the new-window cell may have left on a
                // recycled view.
                ViewGroup.LayoutParams imageParams = image.getLayoutParams();
                imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                image.setLayoutParams(imageParams);
                image.setBackgroundResource(0);
                image.setImageBitmap(bitmap);
            }

            return convert;
        }
    }

    /**
     * position is rewritten on every getView, so it names the cell the view shows now.
     */
    final class OnCloseClickListener implements OnClickListener {
        final YJAThumbnailWindowListView listView;
        int position;

        OnCloseClickListener(YJAThumbnailWindowListView listView) {
            this.listView = listView;
        }

        @Override
        public void onClick(View v) {
            // Only one close runs at a time; the flag is restored in onAnimationEnd after the
            // window is closed.
            if (listView.mClickable) {
                listView.mClickable = false;
                // フェードアウトしてから閉じる
                final View list = (View) v.getParent();

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(list, View.ALPHA, 1.0f, 0.0f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(FADEOUT_DURATION);
                animatorSet.play(objectAnimator);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        performCloseWindow();
                        listView.mClickable = true;
                    }
                });
                animatorSet.start();
            }
        }

        final void performCloseWindow() {
            listView.closeWindow(position);
            // With the new-window cell shown, a count of 1 means no windows remain, so one is
            // created instead of just redrawing.
            if (listView.mAdapter.getCount() == 1) {
                YJASrdService.sendRdsigBrowserWindowListNewWindow();
                listView.createNewWindow();
            } else {
                listView.mAdapter.notifyDataSetChanged();
            }
            // Runs after closeWindow so getCount inside clearCashe reflects the reduced window
            // count.
            listView.mAdapter.clearCashe(position);
        }
    }

    final class OnSelectClickListener implements OnClickListener {
        final YJAThumbnailWindowListView listView;
        int position;

        OnSelectClickListener(YJAThumbnailWindowListView listView) {
            this.listView = listView;
        }

        @Override
        public void onClick(View v) {
            if (listView.mClickable) {
                // A position equal to the window count is the new-window cell; any lower one is an
                // existing window.
                if (listView.getWindowCount() == position) {
                    // 新しいウィンドウボタン対応
                    YJASrdService.sendRdsigBrowserWindowListNewWindow();
                    listView.createNewWindow();
                } else {
                    listView.switchToWindow(position);
                }
            }
        }
    }

    /**
     * Stored as the cell's tag so recycled cells reuse their listeners.
     */
    static final class ViewHolder {
        OnCloseClickListener onCloseClickListener;
        OnSelectClickListener onSelectClickListener;
    }
}
