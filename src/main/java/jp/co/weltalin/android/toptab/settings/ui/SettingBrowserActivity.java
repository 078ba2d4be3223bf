/*
 * Settings screen with two rows: whether links open in a new window, saved through the shared
 * preferences helper, and the browser plugin state, saved through YCBSettings. Clicks on either
 * row's wrapper view go to dispatchEvent, which routes by view id. The new-window row passes its
 * toggled checkbox state. The plugin row opens a list dialog, and choosing any value other than
 * "OFF" must pass a confirmation dialog before it is saved. The plugin label is found by matching
 * the stored value against parallel resource arrays of values and display entries.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.common.browser.YCBSettings;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;

public class SettingBrowserActivity extends Activity implements View.OnClickListener {
    
    private static final String BROWSER_PLUGIN_VALUE_OFF = "OFF";
    private static final String EXTRA_FROM_HOME = "extra_from_home";
    
    /**
     * Helper singleton captured once when the class loads and shared by every instance of this
     * screen.
     */
    private static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper.getInstance();
    
    /**
     * Set in setupBrowserPluginViews and rewritten by changeBrowserPluginState, so that setup must
     * run before any plugin change.
     */
    private TextView   BrowserPluginValueView;
    private Resources  mRes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_browser);
        mRes = getResources();
        if( mRes == null ){
            finish();
        }
        // mRes must be assigned before setupBrowserPluginViews, because findBrowserPluginValue
        // reads its string arrays through it.
        setTitle(mRes.getText(R.string.set_browser_title));
        setupBrowserNewWindowViews();
        setupBrowserPluginViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The window is adjusted both on resume and after a configuration change, so its size
        // follows rotation without recreating the activity.
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }
    
    public static void startActivityFromSetting(Activity activity){
        startActivity(activity, false);
    }
    
    public static void startActivity(Activity activity, boolean isfromHome) {
        // The intent targets the application context, but it is started from the caller's
        // activity.
        Intent intent = new Intent(YJAApplication.getAppContext(), SettingBrowserActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, isfromHome);
        activity.startActivity(intent);
    }
    
    private void setupBrowserNewWindowViews(){
        RelativeLayout wrapView = (RelativeLayout)findViewById(R.id.newWindowWrap);
        final CheckBox checkBox  = (CheckBox)findViewById(R.id.newWindowCheckBox);
        // Initial state comes from the saved preference; after that the checkbox changes only
        // through the wrapper's click handler.
        checkBox.setChecked(sHelper.isBrowserOpenNewWindow());
        setupCheckBoxViews(wrapView, checkBox);
    }
    
    private void setupBrowserPluginViews(){
        RelativeLayout wrapView = (RelativeLayout)findViewById(R.id.browserPluginWrap);
        BrowserPluginValueView  = (TextView)findViewById(R.id.browserPluginValue);
        String value = findBrowserPluginValue(
                YCBSettings.getInstance().getPluginState(), mRes);
        BrowserPluginValueView.setText(value);
        // The activity itself is the listener here, so a tap reaches onClick and then
        // dispatchEvent with flag true; that flag is not used for this id.
        wrapView.setOnClickListener(this);
    }
    
    private void setupCheckBoxViews(RelativeLayout wrapView, final CheckBox checkBox) {
        // If the layout lacks either view, the row gets no click handler and its preference cannot
        // be changed.
        if (wrapView == null || checkBox == null) {
            return;
        }
        wrapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェックボックスの状態変更
                if (checkBox.isChecked()){
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                
                // The state is read after toggling, so the preference stores what the checkbox now
                // shows.
                dispatchEvent(v, checkBox.isChecked());
            }
        });
    }
    
    private String findBrowserPluginValue(String pluginState, Resources res){
        // A null or empty state is treated as "OFF" before the lookup.
        if (TextUtils.isEmpty(pluginState)) {
            pluginState = BROWSER_PLUGIN_VALUE_OFF;
        }
        final String[] values = res.getStringArray(R.array.browser_plugin_values);
        final String[] entries = res.getStringArray(R.array.browser_plugin_entries);
        // values and entries are parallel arrays: the index found in values selects the label from
        // entries.
        final int size = values.length;
        int i;
        for (i = 0; i < size; i++) {
            if (pluginState.equals(values[i])) {
                break;
            }
        }
        // 該当する値がない場合は先頭の項目
        if (i == size) {
            i = 0;
        }
        return entries[i];
    }
    
    final void changeBrowserPluginState(String value){
        // The value is saved first and the label is then refreshed with the same lookup used at
        // startup.
        YCBSettings.getInstance().setPluginState(value, getApplicationContext());
        String text = findBrowserPluginValue(value, mRes);
        BrowserPluginValueView.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        dispatchEvent(v, true);
    }
    
    final void dispatchEvent(View v, boolean flag){
        // The view id decides the action; ids other than the two wrappers are ignored.
        final int id = v.getId();
        
        // 新規Windowでリンク
        if (id == R.id.newWindowWrap) {
            // Preferenceに値を記憶
            sHelper.setBrowserOpenNewWindow(flag);
        
        // ブラウザプラグイン
        } else if (id == R.id.browserPluginWrap) {
            showBrowserPluginDialog();
        }
    }
    
    private void showBrowserPluginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The adapter reads the current plugin state once at construction, so its radio marks show
        // the state as it was when the dialog opened.
        final BrowserPluginAdapter adapter = new BrowserPluginAdapter(this);
        
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row index selects from the values array, which the adapter keeps
                // parallel to the entries it displays.
                final String value = adapter.getValue(which);
                
                // ブラウザプラグインを無効にする場合
                if (BROWSER_PLUGIN_VALUE_OFF.equals(value)) {
                    // Turning the plugin off is saved at once, with no confirmation.
                    changeBrowserPluginState(value);
                } else {
                // 有効にする場合は確認ダイアログを表示
                    showBrowserPluginActivationDialog(
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is saved only on the positive button; the negative
                            // listener is null, so cancelling leaves the state unchanged.
                            changeBrowserPluginState(value);
                        }
                    }, null);
                }
            }
        });
        // A close button with a null listener just dismisses the list.
        builder.setPositiveButton(R.string.settings_button_close, null);
        builder.setTitle(R.string.settings_item_browser_plugin_title);
        builder.show();
    }
    
    final void showBrowserPluginActivationDialog(DialogInterface.OnClickListener doPositive, 
            DialogInterface.OnClickListener doNegative) {
        
        final String title   = mRes.getString(R.string.settings_item_browser_plugin_title);
        final int    msgResID = R.string.plugin_alert_message;
        
        YJADialogUtils.showAlertComfirmDialog(
                this,
                title,
                msgResID,
                doPositive,
                doNegative);
    }
    
    /**
     * Lists the plugin entries as radio rows, marking the row whose value equals the state read at
     * construction.
     */
    public static class BrowserPluginAdapter extends BaseAdapter {
        
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final String mCurrentState;
        private final String[] mEntries;
        private final String[] mValues;
        
        public BrowserPluginAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mCurrentState = YCBSettings.getInstance().getPluginState();      
            Resources res = mContext.getResources();
            mEntries = res.getStringArray(R.array.browser_plugin_entries);
            mValues  = res.getStringArray(R.array.browser_plugin_values);
        }
        
        public String getValue(int position) {
            return mValues[position];
        }
        
        @Override
        public int getCount() {
            // The count comes from entries while getValue indexes values, so both arrays must have
            // the same length.
            return mEntries.length;
        }
        
        @Override
        public Object getItem(int position) {
            return mEntries[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_dialog_button, parent, false);
                holder = new ViewHolder();
                holder.txtTitle = (TextView)convertView.findViewById(R.id.title);
                holder.radioBtn = (RadioButton)convertView.findViewById(R.id.btnRadio);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.txtTitle.setText(mEntries[position]);
            // The check is cleared first because a recycled row may still be checked from an
            // earlier position.
            holder.radioBtn.setChecked(false);
            // equals is called on the array value, so a null current state matches no row and
            // leaves every radio unchecked.
            if (mValues[position].equals(mCurrentState)) {
                holder.radioBtn.setChecked(true);
            }
            return convertView;
        }
        
        static class ViewHolder{
            TextView txtTitle;
            RadioButton radioBtn;
        }
    }
    
}
