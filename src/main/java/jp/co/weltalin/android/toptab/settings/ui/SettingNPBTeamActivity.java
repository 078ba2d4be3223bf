/*
 * Shows the baseball teams as a list with an "all" row, one header per league and one row per
 * team, with the team stored in preferences checked. updateData takes both league lists from
 * NPBTeamFactory and refills the adapter. The adapter maps fixed positions to header views and
 * colors each team row by its id. Tapping a row stores that team, clears cached game data,
 * requests an update for the game section and closes the screen.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.toptab.pim.model.NPBTeam;
import jp.co.weltalin.android.toptab.pim.provider.NPBGameProvider;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * NPB球団選択画面
 */
public class SettingNPBTeamActivity extends ListActivity {
    private static final String TAG = SettingNPBTeamActivity.class.getSimpleName();

    private static final String EXTRA_FROM_HOME = "extra_from_home";

    /** 設定共有プリファレンス操作クラス. */
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /** 更新受取用listener */
    private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.settingNPBTeamTitle);

        // Its store-change callback reruns updateData, refilling the list when data changes.
        mStoreChangeListener = createForegroundStoreChangeListner(this);

        // The adapter must be set before updateData runs, because updateData casts
        // getListAdapter() to NPBItemListAdapter.
        setListAdapter(new NPBItemListAdapter(getApplicationContext()));

        // Leaves the list empty if either league list is not available yet.
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Header rows are disabled through isEnabled, so only the "all" row and team rows arrive
        // here.
        final NPBItem item = (NPBItem) getListAdapter().getItem(position);

        sPref.setNPBTeamId(item.id);
        sPref.setNPBTeamName(item.name);
        sPref.setNPBGame(null); // clear
        sPref.setNPBLastReadGame(""); // clear

        // The cache time for section -10012 is set to zero and the game provider is cleared before
        // that section's update is requested. This drops data kept for the previously chosen team.
        sPref.setDataCacheTime(-10012, 0L);
        NPBGameProvider.clear();
        DataUpdaterService.performSectionId(-10012);

        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * アクティビティ起動
     * @param activity 呼び出し元のActivity
     */
    public static void startActivityFromHome(Activity activity) {
        startActivity(activity, true);
        // The slide-in animation is applied only for the launch from home.
        activity.overridePendingTransition(R.anim.toptab_slide_in_right, 0);
    }

    /**
     * アクティビティ起動
     * @param activity 呼び出し元のActivity
     */
    public static void startActivityFromSetting(Activity activity) {
        startActivity(activity, false);
    }

    /**
     * アクティビティ起動
     * @param activity 呼び出し元のActivity
     * @param fromHome ホーム画面からの起動の場合はtrue
     */
    public static void startActivity(Activity activity, boolean fromHome) {
        final Intent intent = new Intent(YJAApplication.getAppContext(), SettingNPBTeamActivity.class);
        intent.putExtra(SettingNPBTeamActivity.EXTRA_FROM_HOME, fromHome);

        activity.startActivity(intent);
    }

    // @formatter:off
    private static class NPBItem {
        /**
         * Copied from NPBTeam. color comes from the adapter's id map, and checked marks the stored
         * team.
         */
        public int      id;
        public int      color;
        public String   name;
        public boolean  checked;
    }
    // @formatter:on

    private static class NPBItemListAdapter extends ArrayAdapter<NPBItem> {

        private LayoutInflater  mInflater;

        /**
         * Display color per team id. Ids without an entry get 0 from SparseIntArray.get.
         */
        private SparseIntArray  mColorMap;
        /**
         * Stored team id, read once in the constructor and compared against every added item.
         */
        private int             mTeamId;

        public NPBItemListAdapter(Context context) {
            super(context, 0);

            mInflater = LayoutInflater.from(context);

            // 球団IDごとの表示色
            final Resources res = context.getResources();
            mColorMap = new SparseIntArray();
            mColorMap.append(0      , res.getColor(2131558618));
            mColorMap.append(1      , res.getColor(2131558598));
            mColorMap.append(2      , res.getColor(2131558601));
            mColorMap.append(3      , res.getColor(2131558602));
            mColorMap.append(4      , res.getColor(2131558604));
            mColorMap.append(5      , res.getColor(2131558605));
            mColorMap.append(6      , res.getColor(2131558606));
            mColorMap.append(7      , res.getColor(2131558607));
            mColorMap.append(8      , res.getColor(2131558608));
            mColorMap.append(9      , res.getColor(2131558609));
            mColorMap.append(11     , res.getColor(2131558599));
            mColorMap.append(12     , res.getColor(2131558600));
            mColorMap.append(376    , res.getColor(2131558603));

            mTeamId = sPref.getNPBTeamId();
        }

        public void addItem(NPBTeam team) {
            final NPBItem item = new NPBItem();
            item.id = team.id;
            item.name = team.name;
            // Example: adding the team whose id equals mTeamId gives checked = true, so its row
            // renders with a ticked box.
            item.color = mColorMap.get(team.id);
            item.checked = (team.id == mTeamId);

            add(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NPBItem item = getItem(position);

            View v = null;
            // The view type comes from the position, not from the item, so the headers must sit at
            // positions 1 and 8.
            switch (getItemViewType(position)) {
            case 0:
                v = convertView;
                if (v == null) {
                    v = mInflater.inflate(R.layout.setting_npb_header_item, null);
                }
                TextView headerTx = (TextView) v;
                headerTx.setText(item.name);
                break;

            case 1:
                v = convertView;
                if (v == null) {
                    v = mInflater.inflate(R.layout.setting_npb_list_item, null);
                }

                final ViewGroup layout = (ViewGroup) v;
                // The list item layout is read by child order: the color view, then the name text,
                // then the checkbox.
                final View  colorTx = layout.getChildAt(0);
                final TextView nameTx = (TextView) layout.getChildAt(1);
                final CheckBox  checkBox = (CheckBox) layout.getChildAt(2);

                colorTx.setBackgroundColor(item.color);
                nameTx.setText(item.name);
                checkBox.setChecked(item.checked);
                break;

            default:
                v = convertView;
                break;
            }

            return v;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 1 and 8 are the league headers. updateData puts "all" at 0 and the central
            // header at 1, so position 8 is the pacific header when the central list holds six
            // teams.
            return position == 1 || position == 8 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked. Because areAllItemsEnabled returns false, ListView
            // checks this for each row.
            return position == 1 || position == 8 ? false : true;
        }

    }

    private DataStoreReceiver.ForegroundStoreChangeListener createForegroundStoreChangeListner(Context con) {
        // Only handleStoreChange acts; the start and failure callbacks do nothing, so a failed
        // load leaves the current list in place.
        return new DataStoreReceiver.ForegroundStoreChangeListener((Activity) con) {

            @Override
            protected void handleStoreStartUpdate(int id) {
            }

            @Override
            protected void handleStoreFailed(int id, ErrorModel error) {
            }

            @Override
            protected void handleStoreChange(int id) {
                updateData();
            }
        };
    }

    final void updateData() {
        final List<NPBTeam> central = NPBTeamFactory.getCentral();
        final List<NPBTeam> pacific = NPBTeamFactory.getPacific();

        // Both leagues are required. If either list is null or empty, the current list is left
        // untouched.
        if (central == null || pacific == null || central.size() == 0 || pacific.size() == 0) {
            return;
        }

        final Resources r = getResources();
        final NPBTeam all = new NPBTeam();
        all.name = r.getString(R.string.settingNPBTeamAll);
        final NPBTeam centralTitle = new NPBTeam();
        centralTitle.name = r.getString(R.string.settingNPBTeamCentral);
        final NPBTeam pacificTitle = new NPBTeam();
        pacificTitle.name = r.getString(R.string.settingNPBTeamPacific);

        final NPBItemListAdapter adapter = (NPBItemListAdapter) getListAdapter();

        // Clearing first makes a repeated call rebuild the list instead of appending to it. The
        // add order fixes the positions that getItemViewType relies on.
        adapter.clear();
        adapter.addItem(all);

        adapter.addItem(centralTitle);
        for (final NPBTeam team : central) {
            adapter.addItem(team);
        }

        adapter.addItem(pacificTitle);
        for (final NPBTeam team : pacific) {
            adapter.addItem(team);
        }
    }

}
