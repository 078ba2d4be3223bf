/*
 * Lets the user set video autoplay to on, Wi-Fi only or off through three radio buttons, writing
 * the choice to the stream preference repository and logging it. The repository is fetched once
 * when the fragment is built and shared by saving and by the initial check in onCreateView. Any
 * clicked button goes through saveAutoPlayMode, which maps its id to a mode. When the host
 * activity implements ActionBarHost it also supplies the screen title, held only between attach
 * and detach.
 */
package jp.co.weltalin.android.yjtop.setting.video;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository;

public class VideoAutoPlaySettingFragment extends Fragment {

    /**
     * Host activity for the title, kept only while attached and only if it implements
     * ActionBarHost.
     */
    private ActionBarHost listener;
    /**
     * Resolved in a field initializer, so DomainRegistry must be ready whenever the fragment is
     * constructed, including when the system recreates it.
     */
    private final StreamPreferenceRepository settings = DomainRegistry.getInstance().getPreferenceRepositories().stream();

    /**
     * The handlers ignore the clicked view and pass their own button, whose id decides the mode.
     */
    private void onAutoPlayOffClicked(RadioButton settingButton_Off, View v) {
        saveAutoPlayMode(settingButton_Off);
    }

    private void onAutoPlayOnClicked(RadioButton settingButton_On, View v) {
        saveAutoPlayMode(settingButton_On);
    }

    private void onAutoPlayWifiClicked(RadioButton settingButton_Wifi, View v) {
        saveAutoPlayMode(settingButton_Wifi);
    }

    /**
     * Tested by id: the isplay button gives ON, the wifi button gives WIFI, and any other id, the
     * notplay button included, gives OFF. Example: a tap on the wifi button fails the first test,
     * passes the second, and stores WIFI.
     */
    private void saveAutoPlayMode(RadioButton view) {
        VideoAutoPlayMode videoAutoPlayMode;
        int id = view.getId();
        if (id != R.id.setting_videoplay_isplay) {
            if (id != R.id.setting_videoplay_wifi) {
                videoAutoPlayMode = VideoAutoPlayMode.OFF;
            } else {
                videoAutoPlayMode = VideoAutoPlayMode.WIFI;
            }
        } else {
            videoAutoPlayMode = VideoAutoPlayMode.ON;
        }
        this.settings.setVideoAutoPlayMode(videoAutoPlayMode);
        // The log carries the mode's own value field, so the log label follows the enum rather
        // than the button.
        ServiceLogger2.send(SettingLogEvents.ClickLog.videoAutoPlay(videoAutoPlayMode.value));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionBarHost) {
            this.listener = (ActionBarHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ActionBarHost actionBarHost = this.listener;
        // With no ActionBarHost host, the title is simply left unchanged.
        if (actionBarHost != null) {
            actionBarHost.setTitle(getString(R.string.setting_videoplay));
        }
        View view = inflater.inflate(R.layout.fragment_setting_videoplay, container, false);
        RadioButton onButton = (RadioButton) view.findViewById(R.id.setting_videoplay_isplay);
        RadioButton wifiButton = (RadioButton) view.findViewById(R.id.setting_videoplay_wifi);
        RadioButton offButton = (RadioButton) view.findViewById(R.id.setting_videoplay_notplay);
        onButton.setOnClickListener(v -> onAutoPlayOnClicked(onButton, v));
        wifiButton.setOnClickListener(v -> onAutoPlayWifiClicked(wifiButton, v));
        offButton.setOnClickListener(v -> onAutoPlayOffClicked(offButton, v));
        VideoAutoPlayMode mode = this.settings.getVideoAutoPlayMode();
        // If the stored mode is none of these three, no button starts checked.
        switch (mode) {
            case ON:
                onButton.setChecked(true);
                break;
            case WIFI:
                wifiButton.setChecked(true);
                break;
            case OFF:
                offButton.setChecked(true);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }
}
