/*
 * Lets the user choose one of four tablet screen orientations with radio buttons, stores the
 * choice, logs it and shows an OK-only dialog. onAttach keeps the hosting activity when it
 * implements ActionBarHost, and onCreateView uses it for the title, wires each button to a handler
 * and checks the button for the stored value. All four handlers end in saveOrientation, which
 * picks the orientation from the clicked button's id. onDetach drops the host reference again.
 */
package jp.co.weltalin.android.yjtop.setting.tablet;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

public class TabletOrientationSettingFragment extends Fragment {

    /**
     * Set only when the host activity implements ActionBarHost, and null again after onDetach, so
     * every use must check for null.
     */
    private ActionBarHost listener;

    /**
     * Each of the four click handlers ignores the clicked view and passes in its own button, since
     * saveOrientation picks the orientation from that button's id.
     */
    private void onLandscapeClicked(RadioButton settingButton_Landscape, View v) {
        saveOrientation(settingButton_Landscape);
    }

    private void onLandscapeReverseClicked(RadioButton settingButton_Landscape_inverse, View v) {
        saveOrientation(settingButton_Landscape_inverse);
    }

    private void onPortraitClicked(RadioButton settingButton_Portrait, View v) {
        saveOrientation(settingButton_Portrait);
    }

    private void onPortraitReverseClicked(RadioButton settingButton_Portrait_inverse, View v) {
        saveOrientation(settingButton_Portrait_inverse);
    }

    /**
     * Maps the button id to an orientation and a log label; any id outside the three named cases,
     * the plain portrait button included, falls to PORTRAIT with "portrait1".
     */
    private void saveOrientation(RadioButton view) {
        TabletOrientation tabletOrientation;
        String str;
        switch (view.getId()) {
            case R.id.setting_tablet_orientation_landscape:
                tabletOrientation = TabletOrientation.LANDSCAPE;
                str = "landscape1";
                break;
            case R.id.setting_tablet_orientation_landscape_inverse:
                tabletOrientation = TabletOrientation.LANDSCAPE_REVERSE;
                str = "landscape2";
                break;
            case R.id.setting_tablet_orientation_portrait_inverse:
                tabletOrientation = TabletOrientation.PORTRAIT_REVERSE;
                str = "portrait2";
                break;
            default:
                tabletOrientation = TabletOrientation.PORTRAIT;
                str = "portrait1";
                break;
        }
        // Store first, then log, then show the dialog; this runs on every click, even when the
        // stored value is picked again.
        DomainRegistry.getInstance().getPreferenceRepositories().setting().setTabletOrientation(tabletOrientation);
        ServiceLogger2.send(SettingLogEvents.ClickLog.tabletOrientation(str));
        new AlertDialogBuilder(this).title(R.string.setting_tablet_orientation_list_title).message(R.string.tablet_orientation_setting_dialog_message).positiveButton(R.string.ok).show(NoCallbackAlertDialogFragment.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ActionBarHost leaves the field null, and the screen title
        // is then not set.
        if (context instanceof ActionBarHost) {
            this.listener = (ActionBarHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_setting_tablet_orientation, container, false);
        // The layout must contain all four ids, or the setOnClickListener calls below fail on a
        // null button.
        RadioButton portraitButton = (RadioButton) view.findViewById(R.id.setting_tablet_orientation_portrait);
        RadioButton portraitReverseButton = (RadioButton) view.findViewById(R.id.setting_tablet_orientation_portrait_inverse);
        RadioButton landscapeButton = (RadioButton) view.findViewById(R.id.setting_tablet_orientation_landscape);
        RadioButton landscapeReverseButton = (RadioButton) view.findViewById(R.id.setting_tablet_orientation_landscape_inverse);
        // Each lambda captures its own button, so a handler always saves the value for the button
        // it was attached to.
        portraitButton.setOnClickListener(v -> onPortraitClicked(portraitButton, v));
        portraitReverseButton.setOnClickListener(v -> onPortraitReverseClicked(portraitReverseButton, v));
        landscapeButton.setOnClickListener(v -> onLandscapeClicked(landscapeButton, v));
        landscapeReverseButton.setOnClickListener(v -> onLandscapeReverseClicked(landscapeReverseButton, v));
        ActionBarHost actionBarHost = this.listener;
        if (actionBarHost != null) {
            actionBarHost.setTitle(getString(R.string.setting_tablet_orientation_list_title));
        }
        // Portrait is also checked for any value not listed here
        switch (DomainRegistry.getInstance().getPreferenceRepositories().setting().getTabletOrientation()) {
            case LANDSCAPE:
                landscapeButton.setChecked(true);
                break;
            case LANDSCAPE_REVERSE:
                landscapeReverseButton.setChecked(true);
                break;
            case PORTRAIT_REVERSE:
                portraitReverseButton.setChecked(true);
                break;
            default:
                portraitButton.setChecked(true);
                break;
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to an activity it is no longer attached to.
        this.listener = null;
        super.onDetach();
    }
}
