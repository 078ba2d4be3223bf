/*
 * Shows a checklist of TV regional stations built from two parallel resource arrays, with a check
 * on the entry whose value equals the stored selected location id. Tapping a row saves that
 * entry's name and value to the shared preferences and closes the screen. Callers open it through
 * startActivityFromHome or startActivityFromSetting, which pass a boolean extra; onPause reads
 * that flag back to pick the exit animation that matches the entry animation. A sensor session is
 * opened in onStart and closed in onStop.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

/**
 * TV 地方局選択設定画面 Activity
 */
public class SettingTvLineupActivity extends ListActivity {

    /**
     * Created in onCreate and then used by onStart and onStop, so those two rely on onCreate
     * having run first.
     */
    private SmartSensorManager mSmartSensorManager;

    private ListView     mListView;
    private ArrayAdapter mAdapter;

    private Resources mRes;
    private String[]  mNames;
    private int[]     mValues;

    /**
     * Key of the boolean extra written by startActivity and read in onCreate; both sides must use
     * this same constant.
     */
    private static final String EXTRA_FROM_HOME = "extra_from_home";
    private static final YJASharedPreferencesHelper sPref =
                                        YJASharedPreferencesHelper.getInstance();

    /** TOP画面からの遷移判定 Flag */
    private boolean mFromHome = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Constructed before the early return on null resources, so onStart and onStop have a
        // manager even when the list is never built.
        mSmartSensorManager = new SmartSensorManager(this,
                                                "yjapp_tab",
                                                AdSdkHelper.getBCookie(getApplicationContext()),
                                                CookieUtil.getYahooCookieRemoveBCookie());

        // 引数取得
        mFromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);

        setTitle( R.string.title_activity_setting_tv_lineup );

        mRes = getResources();
        // When resources are unavailable the screen keeps its title but gets no adapter, so it has
        // no rows to tap.
        if ( mRes == null ) {
            return;
        }

        mAdapter = new LineupAdapter( getApplicationContext(),
                                      R.layout.setting_tv_lineup_list_item,
                                      R.id.text1 );

        // 各局・地方局の名前と値の配列を取得
        mNames = mRes.getStringArray( R.array.setting_tv_lineup_name_array );
        // The arrays are parallel: names[i] pairs with values[i]. The loop runs over the length of
        // names, so the value array must be at least as long.
        mValues = mRes.getIntArray( R.array.setting_tv_lineup_val_array );

        // 地方局選択状態取得
        int selected = sPref.getTvLineupSelectedLocationId();

        int size = mNames.length;
        // Example: with values {1, 3, 5} and a stored selection of 3, only the second model is
        // checked. If nothing matches, no row is checked.
        for ( int i = 0; i < size; i++ ) {
            LineupModel model = new LineupModel();
            model.name = mNames[i];
            model.value = mValues[i];

            // 選択中の地方局だったらチェックを入れる
            if ( model.value == selected ) {
                model.checked = true;
            }

            mAdapter.add( model );
        }

        setListAdapter( mAdapter );
        mListView = getListView();
        mListView.setSelector( R.drawable.setting_btn_action_list_item );
        mListView.setFadingEdgeLength ( 0 );
    }

    @Override
    protected void onStart() {
            super.onStart();
        mSmartSensorManager.startSession("setting_tv");
    }

    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
        super.onListItemClick( l, v, position, id );

        // 選択したアイテムの情報を取得
        LineupModel model = (LineupModel) mAdapter.getItem( position );

        // 地方局の選択状態を設定
        sPref.setTvLineupSelectedLocation( model.name, model.value );

        // The guard stops a second tap during closing from calling finish again.
        if ( !isFinishing() ) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the stack trace is printed and finish still closes
        // the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Transitions are overridden only when the activity is actually finishing, not when
        // another screen merely covers it. Example: mFromHome true gives a slide out to the right,
        // and false gives a fade.
        if ( isFinishing() ) {
            // 終了アニメーション
            // TOP画面からの遷移ならスライドアウトして終了
            if (mFromHome) {
                overridePendingTransition( 0, R.anim.menu_slide_out_right );

            // タブの「設定」からの遷移ならフェードで終了
            } else {
                overridePendingTransition( R.anim.f2, R.anim.f2_out_short );
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
     }

    // ---------- public methods ----------

    /**
     * TOP画面から遷移時に呼び出され、遷移アニメーションの設定をして遷移する
     * @param activity 遷移元Activity
     */
    public static void startActivityFromHome( Activity activity ) {
        // The pending transition has to be set right after startActivity so that it applies to
        // this launch.
        startActivity( activity, true );

        // スライドインして遷移
        activity.overridePendingTransition( R.anim.menu_slide_in_right , 0 );
    }

    /**
     * タブの「設定」画面から遷移時に呼び出され、遷移アニメーションの設定をして遷移する
     * @param activity 遷移元Activity
     */
    public static void startActivityFromSetting( Activity activity ) {
        startActivity( activity, false );

        // フェードして遷移
        activity.overridePendingTransition( R.anim.f1, R.anim.f1_out );
    }

    /**
     * 遷移先Activityへの遷移
     * @param activity 遷移元Activity
     * @param bool     遷移元が判定Flag
     */
    private static void startActivity( Activity activity, boolean bool ) {

        Intent i = new Intent( activity.getApplicationContext(),
                               SettingTvLineupActivity.class );

        // True on the home path and false on the settings path.
        i.putExtra(EXTRA_FROM_HOME, bool);
        activity.startActivity( i );
    }

    // ---------- adapter class ----------

    static class LineupAdapter extends ArrayAdapter {

        private LayoutInflater mInflater;

        public LineupAdapter( Context context, int layout, int textviewid ) {
            super( context, layout, textviewid );
            mInflater = LayoutInflater.from( context );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            View view = null;
            ViewHolder holder = null;

            // A new row is inflated once and its child views are cached in a ViewHolder tag.
            // Recycled rows read the holder back instead of searching for the views again.
            if ( convertView == null ) {
                view = mInflater.inflate( R.layout.setting_tv_lineup_list_item, null );

                TextView textView = (TextView) view.findViewById( R.id.text1 );
                CheckBox checkBox = (CheckBox) view.findViewById( R.id.checkbox1 );

                holder = new ViewHolder();
                holder.textView = textView;
                holder.checkBox = checkBox;

                view.setTag( holder );
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            LineupModel model = (LineupModel) getItem( position );

            holder.textView.setText( model.name );
            // Each bind sets the checkbox from the model, so a recycled row never keeps the
            // previous row's check state.
            holder.checkBox.setChecked( model.checked );

            return view;
        }

    }

    static class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }

    /**
     * Holds one row's data: name is the displayed label, value is compared with the stored
     * selection, and checked is set once in onCreate.
     */
    static class LineupModel {
        public String  name;
        public int     value;
        public boolean checked;
    }

}
