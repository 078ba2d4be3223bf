/*
 * Lets the user pick which content module a widget shows. onCreate reads the widget id from the
 * launching intent and fills the list from YJAModuleDataHelper for the type fixed by the subclass
 * constructor; ModuleSelectAdapter draws category rows as disabled headers and module rows as
 * selectable entries. Tapping a module with a nonzero section id returns RESULT_OK with the widget
 * id, stores the section id, triggers the first article fetch and a widget refresh, sends a
 * measurement event and closes the screen. Leaving the screen, for example with home, also closes
 * it.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * ウィジットの設定画面を出す Activityクラス
 */
public abstract class YJAWgtBaseModuleSelectActivity extends ListActivity {
    private static final String TAG = YJAWgtBaseModuleSelectActivity.class.getSimpleName();
    /**
     * Widget id being configured; it keeps the int default when the launching intent has no
     * extras.
     */
    private int mAppId;
    /**
     * Module type fixed by the subclass; it selects the module list, the widgets updateWidget
     * refreshes and the measurement segment.
     */
    private final int mType;
    private ListView mListView;

    protected YJAWgtBaseModuleSelectActivity(int type) {
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID); //なければ、INVALID_APPWIDGET_ID(0)
        }

        // 選択画面を出す
        setTitle("コンテンツ選択");
        // Each item must be a ModuleItem whose modType the adapter recognizes; any other modType
        // makes the adapter throw IllegalStateException when the row is drawn or queried.
        List<? extends ModuleItem> listItems = YJAModuleDataHelper.getModulesData(mType);

        ListAdapter adapter =
                new ModuleSelectAdapter(getApplicationContext(), listItems);
        setListAdapter(adapter);
        mListView = getListView();
        // システムの色ではなくモジュール窓の押下時の色に変更
        mListView.setSelector(R.drawable.list_selector);
        // 上下のグラデーションの影を消す
        mListView.setFadingEdgeLength(0);
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is printed and the activity is finished
        // directly, so back still closes the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Closes the screen when the user leaves it, so a half-finished configuration does not
        // stay in the back stack; the isFinishing check avoids calling finish twice.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ListAdapter adapter = getListAdapter();
        ModuleItem item = (ModuleItem) adapter.getItem(position);
        // Rows with section id 0, drawn red by the adapter, do nothing: no result is set and the
        // screen stays open.
        if (item.sectionId == 0) {
            // セクションがないとき

        } else {
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppId);
            setResult(RESULT_OK, result);

            YJASharedPreferencesHelper prefHelper = YJASharedPreferencesHelper.getInstance();
            // A section id of -1 is not stored, yet it is still passed on to DataUpdaterService
            // and to the measurement call below.
            if (item.sectionId != -1) {
                // セクションIDを保存
                prefHelper.setWidgetSectionId(mAppId, item.sectionId);
            }
            // 最初の記事更新
            DataUpdaterService.performSectionId(item.sectionId);
            // ウィジェット更新
            new YJAWgtManager().updateWidget(mType);

            // Maps type to measurement segment: 2 gives B, 4 gives S, 16 gives T; any other type
            // sends an empty segment.
            String seg = "";
            switch (mType) {
                case 2: {
                    // 一気読み
                    seg = "B";
                    break;
                }
                case 4: {
                    // スポット
                    seg = "S";
                    break;
                }
                case 16: {
                    // トピックス
                    seg = "T";
                    break;
                }
            }
            // 計測
            YJASrdService.sendSrdWidgetSet(getApplicationContext(), item.sectionId, seg);

            finish();
        }

    }

    /**
     * Backs the list with two row kinds; getViewTypeCount and getItemViewType report them so the
     * ListView hands getView only a convertView inflated for the same kind.
     */
    static final class ModuleSelectAdapter extends BaseAdapter {
        private static final int TYPE_CATEGORY = 0;
        private static final int TYPE_MODULE = 1;

        private final List mItems;
        private final LayoutInflater mInflater;

        public ModuleSelectAdapter(Context context, List items) {
            mItems = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // Category rows act as headers and cannot be clicked, so onListItemClick only receives
            // module rows; an unknown modType throws.
            ModuleItem item = (ModuleItem) mItems.get(position);
            boolean enabled;
            switch (item.modType) {
                case CATEGORY:
                    enabled = false;
                    break;
                case MODULE:
                    enabled = true;
                    break;
                default: {
                    throw new IllegalStateException();
                }
            }
            return enabled;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the items carry no stable id of their own.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ModuleItem item = (ModuleItem) mItems.get(position);
            int type;
            switch (item.modType) {
                case CATEGORY:
                    type = TYPE_CATEGORY;
                    break;
                case MODULE:
                    type = TYPE_MODULE;
                    break;
                default: {
                    throw new IllegalStateException("type=" +
                            ((ModuleItem) mItems.get(position)).modType.toString());
                }
            }

            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ModuleItem item = (ModuleItem) mItems.get(position);

            View v;

            switch (item.modType) {
                case CATEGORY:
                    v = getViewCategory(position, convertView, parent, item);
                    break;
                case MODULE:
                    v = getViewModule(position, convertView, parent, item);
                    break;
                default: {
                    throw new IllegalStateException();
                }
            }

            return v;
        }

        private View getViewCategory(int position, View convertView, ViewGroup parent,
                                     ModuleItem item) {
            // convertView comes only from rows of the same view type, so its tag is already a
            // ViewHolder for this layout; a freshly inflated view gets its holder attached once.
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_appwidget_config_category, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.txtTitle = (TextView) v.findViewById(R.id.text);
                v.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) v.getTag();

            holder.txtTitle.setText(item.title);

            return v;
        }

        /**
         * Shared by both layouts, each of which exposes one TextView with id text.
         */
        static final class ViewHolder {
            TextView txtTitle;
        }

        private View getViewModule(int position, View convertView, ViewGroup parent,
                                   ModuleItem item) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.list_item_appwidget_config_module, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.txtTitle = (TextView) v.findViewById(R.id.text);
                v.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) v.getTag();

            TextView txtTitle = holder.txtTitle;
            // Example: title News with service Sports shows "News - Sports"; an empty or null
            // service shows the title alone.
            String title = TextUtils.isEmpty(item.service) ? item.title
                    : item.title + " - " + item.service;
            txtTitle.setText(title);
            // Section id 0 marks a module that cannot be chosen, matching the click that
            // onListItemClick ignores; black is set explicitly otherwise because a recycled view
            // keeps its previous color.
            if (item.sectionId == 0) {
                txtTitle.setTextColor(Color.RED);
            } else {
                txtTitle.setTextColor(Color.BLACK);
            }

            return v;
        }
    } // end of ModuleSelectAdapter
}
