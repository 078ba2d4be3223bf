/*
 * Opt-in screen for disaster notifications whose checkbox starts checked. The summary shows the
 * address passed in the intent, or the saved disaster address when none was passed. Pressing
 * decide reports the choice, then either returns it as the result or, when weather confirmation
 * was requested, opens the weather screen and returns both choices after that screen finishes with
 * OK. An impression is reported on every resume.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

/**
 * 防災速報 オプトイン設定画面
 */
public class SettingDisasterNotificationActivity extends Activity {
    
    /** 気象速報設定画面を呼び出すときのリクエストコード */
    private static final int REQUEST_CODE_OPTIN_WEATHER = 201;
    
    /**
     * Package-private fields shared with the anonymous listeners and onActivityResult.
     */
    CheckBox mCheckBox;
    String mConfiguredAddress;
    boolean mWithWeatherNotification;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addset_dis_notification);
        setTitle(R.string.disaster_notification_title);
        
        // 引数を取得
        Intent intent = getIntent();
        mConfiguredAddress = intent.getStringExtra("extra_address_name");
        // Defaults to false, so without this extra the decide button finishes straight away.
        mWithWeatherNotification = intent.getBooleanExtra("extra_confirm_weather", false);
        
        String intro    = getResources().getString(R.string.disaster_notification_summary_format);
        // The format string takes the address as its argument; with no extra, the saved disaster
        // address is used.
        if( mConfiguredAddress == null ){//住所の指定がない場合は保存済みの防災地点を使う
            intro = String.format(intro, YJASharedPreferencesHelper.getInstance().getDisasterAddress());
        }else{
            intro = String.format(intro, mConfiguredAddress);
        }
        
        TextView introTextView = (TextView) this.findViewById(R.id.summary);
        introTextView.setText(intro);
        mCheckBox = (CheckBox)findViewById(R.id.checkbox);
        // Opt-in starts on, so the user has to uncheck to decline.
        mCheckBox.setChecked(true);
        
        View check = findViewById(R.id.checkbox_set_item);
        // Tapping anywhere on the row flips the checkbox.
        check.setOnClickListener(createOnItemClickListener());
        
        View directButton = findViewById(R.id.decide);
        directButton.setOnClickListener(createOnFinishButtonClickListener());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
        // Sent on every resume, including a return from the weather screen.
        YJASrdService.sendRdsigPushOptinAppealImpression("topline");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }
    
    private View.OnClickListener createOnItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = mCheckBox.isChecked();
                mCheckBox.setChecked(!checked);
            }
        };
    }
    
    private View.OnClickListener createOnFinishButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit is reported before branching, so it is sent on both paths, even if
                // the weather screen is later left without OK.
                YJASrdService.sendRdsigPushOptinAppealSubmit("topline", mCheckBox.isChecked());
                
                if( mWithWeatherNotification ){//気象速報も入れる
                    //次画面へ
                    Intent intent = new Intent(SettingDisasterNotificationActivity.this, SettingWeatherLocalNotificationActivity.class);
                    // The address is passed on unchanged, including when it is null.
                    intent.putExtra("extra_address_name", mConfiguredAddress);
                    startActivityForResult(intent, REQUEST_CODE_OPTIN_WEATHER);
                    
                }else{
                    Bundle bundle = new Bundle();
                    // Only the disaster choice is returned on this path; the weather keys are
                    // absent.
                    bundle.putBoolean("extra_disaster_optin", mCheckBox.isChecked());
                    
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case REQUEST_CODE_OPTIN_WEATHER:
            // Any result other than OK leaves this screen open with no result set, so the user can
            // press decide again.
            if(resultCode==Activity.RESULT_OK){
                // Defaults to false when the weather screen did not set the key.
                boolean weatherOptin = data.getBooleanExtra("extra_weather_optin", false);
                
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_weather_optin", weatherOptin);
                bundle.putBoolean("extra_disaster_optin", mCheckBox.isChecked());
                // This is true on this path, because the weather screen is started only when
                // mWithWeatherNotification is set.
                bundle.putBoolean("extra_confirm_weather", mWithWeatherNotification);
                
                final Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }
    
}
