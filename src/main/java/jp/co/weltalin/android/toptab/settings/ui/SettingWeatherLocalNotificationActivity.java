/*
 * Opt-in dialog for weather notifications for one area. It shows the area name in an explanatory
 * text, with a checkbox that starts checked. The finish button either returns the weather choice
 * to the caller at once, or, when the caller also asked to confirm disaster notifications, first
 * opens SettingDisasterNotificationActivity and, on its OK result, returns both choices together.
 * Impression and submit events are sent through YJASrdService.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.provider.WeatherProvider;

public class SettingWeatherLocalNotificationActivity extends Activity {

    // リクエストコード
    private static final int REQUEST_CODE_OPTIN_DISASTER = 202;

    /**
     * Area name from the caller's intent; null when the extra is absent.
     */
    String mConfiguredAddress;
    /**
     * True when the caller wants the disaster step after this one; defaults to false.
     */
    boolean mWithDisasterNotification;

    /**
     * Read when building either result, so the returned weather choice is the box's state at that
     * moment.
     */
    CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトの設定
        setContentView(R.layout.toptab_layout_setting_optin_dialog_weather);

        setTitle(R.string.toptab_settings_weather_notification_dialog_title);

        // Intent同梱情報の取得
        Intent intent = getIntent();
        mConfiguredAddress = intent
                .getStringExtra("extra_address_name");
        mWithDisasterNotification = intent.getBooleanExtra(
                "extra_confirm_disaster", false);

        // ダイアログ説明文
        Resources res = getResources();
        String protocolText = res.getString(R.string.toptab_settings_weather_notification_dialog_protocol_area);
        String address;
        // With no address extra, the text falls back to the address in WeatherProvider's current
        // weather setting.
        if (mConfiguredAddress == null) {
            address = String.format(protocolText, WeatherProvider.getWeatherSetting().address);
        } else {
            address = String.format(protocolText, mConfiguredAddress);
        }
        ((TextView) findViewById(R.id.weather_optin_dialog_protocol_text)).setText(address);

        // チェックボックス
        mCheckBox = ((CheckBox) (findViewById(R.id.weather_optin_dialog_check_box)));
        // Opt-in is pre-selected; the user must untick the box to decline.
        mCheckBox.setChecked(true);

        // チェックボックスがある領域のタップに対応
        findViewById(R.id.weather_optin_dialog_check_box_layout).setOnClickListener(
                createOnItemClickListener());

        // 完了ボタンのListener
        findViewById(R.id.weather_optin_dialog_finish_button)
                .setOnClickListener(createOnFinishButtonClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
        // Sent on every resume, so coming back from the disaster step reports another impression.
        YJASrdService.sendRdsigPushOptinAppealImpression("weather");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindowFillHeight(getWindow(), getResources());
    }

    // [start] private utils methods ////////////////////////////////////////////////
    /**
     * OnClickListenerつくる
     */
    private View.OnClickListener createOnItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // チェック状態を取得し反転
                boolean myCheck = mCheckBox.isChecked();
                // Taps on the surrounding row invert the box.
                mCheckBox.setChecked(!myCheck);
            }
        };
    }

    /**
     * OnClickListenerつくる
     */
    private View.OnClickListener createOnFinishButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit event carries the checkbox state before either path is taken.
                YJASrdService.sendRdsigPushOptinAppealSubmit("weather",
                        mCheckBox.isChecked());
                // 台風・注意報の通知をONにする場合は台風・注意報補足ページに遷移
                if (mWithDisasterNotification) {
                    Intent intent = new Intent(SettingWeatherLocalNotificationActivity.this,
                            SettingDisasterNotificationActivity.class);
                    intent.putExtra("extra_address_name",
                            mConfiguredAddress);
                    // The address is passed on so the next screen shows the same area. Its answer
                    // comes back in onActivityResult under this request code.
                    startActivityForResult(intent, REQUEST_CODE_OPTIN_DISASTER);
                } else { // 無い場合は天気情報の結果を返す
                    // 天気設定を行う
                    Bundle extras = new Bundle();
                    extras.putBoolean("extra_weather_optin",
                            mCheckBox.isChecked());

                    // Activityの呼び出し元に返す
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(extras);
                    // Only the weather choice is returned on this path; extra_disaster_optin and
                    // extra_confirm_disaster are absent.
                    setResult(RESULT_OK, resultIntent);

                    // このActivityを終了する。
                    finish();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CODE_OPTIN_DISASTER:
            // 台風・注意報ダイアログからの応答の場合
            if (resultCode == RESULT_OK) {
                // Defaults to false if the disaster screen omitted the extra.
                boolean disasterCheckState = data.getBooleanExtra(
                        "extra_disaster_optin", false);
                // 天気設定を行う
                Bundle extras = new Bundle();
                extras.putBoolean("extra_weather_optin",
                        mCheckBox.isChecked());
                extras.putBoolean("extra_disaster_optin",
                        disasterCheckState);
                // Example: weather box checked, disaster answer false and confirm flag true give a
                // result of weather true, disaster false, confirm true.
                extras.putBoolean(
                        "extra_confirm_disaster",
                        mWithDisasterNotification);

                // 呼び出し元に返す
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);

                // このActivityを終了する。
                finish();
            }
            // For any other result code nothing is set and this screen stays open, so the finish
            // button can be pressed again.
            break;
        }
    }
    // [end] private utils methods ////////////////////////////////////////////////////////
}
