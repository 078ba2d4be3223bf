/*
 * Lists the fortune choices from the fortune_names array, each with its icon, and checks the row
 * whose index equals the stored fortune ac. Tapping a row stores that index, resets the stored
 * point total, URL and section -103 cache time, and finishes. While finishing, onPause requests an
 * update of section -103 if the stored value is above 0. A smart sensor session runs from onStart
 * to onStop.
 */
package jp.co.weltalin.android.yjtop2.settings.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class SettingFortuneActivity extends ListActivity {

    private static final String EXTRA_FROM_HOME = "extra_from_home";

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    private SmartSensorManager mSmartSensorManager;

    private FortuneAdapter mAdapter;
    private ListView mListView;

    /**
     * Indexed by row position, so it needs at least as many entries as fortune_names, or onCreate
     * throws ArrayIndexOutOfBoundsException. Entry 0 is -1, which the adapter shows as no icon.
     */
    private static final int[] IMAGES = { -1, R.drawable.fortune_icon,
            R.drawable.nikkei_icon, R.drawable.osteo_icon,
            R.drawable.meshi_icon, R.drawable.cook_icon,
            R.drawable.workout_icon, R.drawable.sign_icon,
            R.drawable.sleep_icon, R.drawable.skincare_icon,
            R.drawable.move_icon, R.drawable.drink_icon,
            R.drawable.health_icon };

    private boolean mFromHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // smartsensor init
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab",
                AdSdkHelper.getBCookie(getApplicationContext()),
                CookieUtil.getYahooCookieRemoveBCookie());

        mFromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);

        setTitle(R.string.setting_fortune_title);

        mAdapter = new FortuneAdapter(getApplicationContext());

        Resources res = getResources();
        String[] names = res.getStringArray(R.array.fortune_names);

        // The stored ac is matched against row indexes. For example, a stored 3 checks the fourth
        // row, and a value outside 0 to len-1 leaves every row unchecked.
        int viewedId = sPref.getFortuneAc();
        int len = names.length;
        for (int i = 0; i < len; i++) {
            FortuneModel model = new FortuneModel();
            model.ac = i;
            model.imageResId = IMAGES[i];
            model.name = names[i];
            if (i == viewedId) {
                model.checked = true;
            } else {
                model.checked = false;
            }
            mAdapter.add(model);
        }
        setListAdapter(mAdapter);
        mListView = getListView();
        mListView.setSelector(R.drawable.bg_list_selector);
        mListView.setFadingEdgeLength(0);

    }

    @Override
    protected void onStart() {
        super.onStart();

        mSmartSensorManager.startSession("setting_fortune");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The window is adjusted on each resume and again after a configuration change, so its
        // size follows the current resources.
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FortuneModel model = mAdapter.getItem(position);
        // The new choice invalidates the previous fortune's total, URL and cache time, so these
        // are reset before the screen closes.
        sPref.setFortuneAc(model.ac);
        sPref.setFortuneTotalPoint(0);
        sPref.setFortuneUrl(null);
        sPref.setDataCacheTime(-103, 0L);
        // The check keeps finish from being called a second time if the activity is already
        // finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs only when the activity is finishing, not on an ordinary pause. Choosing row 0
        // stores 0, so no update is requested.
        if (isFinishing()) {
            if (sPref.getFortuneAc() > 0) {
                DataUpdaterService.performSectionId(-103);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
    }

    /**
     * If the default back handling throws, the error is printed and the activity is closed anyway.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public static void startActivityFromHome(Activity act) {
        startActivity(act, true);
    }

    public static void startActivityFromSetting(Activity act) {
        startActivity(act, false);
    }

    /**
     * The intent is built on the application context, carries whether the caller is home, and is
     * started from act.
     */
    public static void startActivity(Activity act, boolean fromHome) {
        Intent intent = new Intent(YJAApplication.getAppContext(),
        		SettingFortuneActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        act.startActivity(intent);
    }

}
