/*
 * Shows one settings row that turns vibration for push notifications on or off. onCreateView
 * inflates the layout and setupView configures the row, seeding its checkbox from the stored
 * PushPreference. Each tap then toggles the row, writes the new checked state back to the
 * preference and sends a logging event carrying the same state.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class VibrationFragment extends Fragment {

    // 通知オプション画面のバイブレーション詳細
    PushItemView pushItemView;

    /**
     * Read from DomainRegistry when the fragment is constructed, before any lifecycle callback
     * runs.
     */
    private final PushPreference vibrationSetting = DomainRegistry.getInstance().getPreferenceRepositories().getPushPreference();

    public VibrationFragment() {
        // Keeps this instance across configuration changes instead of constructing a new one.
        setRetainInstance(true);
    }

    /**
     * Toggling comes first, so the saved value and the logged value are both the state after the
     * tap: an unchecked row becomes checked, and true is saved and logged.
     */
    private void onItemClicked(PushItemView pushItemView) {
        this.pushItemView.toggle();
        vibrationSetting.setVibrationEnabled(this.pushItemView.isChecked());
        ServiceLogger2.send(SettingLogEvents.SettingLogEvent.vibration(this.pushItemView.isChecked()));
    }

    private void setupView(View root) {
        pushItemView = root.findViewById(R.id.push_item_view);

        pushItemView.showIcon();
        pushItemView.setIcon(R.drawable.yjt_detail_setting_btn_size_vibration_on);
        pushItemView.setTitle(R.string.settings_va_title_vibration);
        pushItemView.showCheckBox();

        // Shows the stored value, so the row matches the preference each time the view is created.
        pushItemView.setChecked(vibrationSetting.isVibrationEnabled());
        pushItemView.setOnItemClickListener(v -> onItemClicked(v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_vibration, container, false);
        setupView(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
