/*
 * Shows the area name used for disaster notifications, with an edit button that asks the
 * SettingHost to open the location setting screen. onAttach requires a SettingHost, throws
 * otherwise, and creates the LocationService. showLocation runs in onActivityCreated, after
 * onCreateView has bound locationText. It sets the host title and fills the text only when a
 * non-empty area name is stored, leaving the layout's text as it is otherwise.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.location.LocationService;
import jp.co.weltalin.android.yjtop.setting.SettingHost;

public class DisasterLocationFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach, so the click and title code relies on running
     * while attached.
     */
    protected SettingHost host;

    TextView locationText;

    private LocationService locationStore;

    void onLocationClicked(View v) {
        openLocationSetting();
    }

    private void openLocationSetting() {
        host.showFragment(0);
    }

    /**
     * An empty or missing area name leaves the text view unchanged.
     */
    private void showLocation() {
        host.setTitle(getString(R.string.setting_manage_disaster));

        String name = locationStore.getAreaName();
        if (!TextUtils.isEmpty(name)) {
            locationText.setText(name);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLocation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingHost) {
            host = (SettingHost) context;
            locationStore = new LocationService(DomainRegistry.getInstance());
        } else {
            throw new IllegalArgumentException("activity must implements SettingHost");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_setting_disaster_location, container, false);

        locationText = (TextView) view.findViewById(R.id.disaster_location_text);
        view.findViewById(R.id.disaster_location_edit_button)
                .setOnClickListener(this::onLocationClicked);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        // Both references are dropped on detach; showLocation or a click after this point would
        // hit null.
        host = null;
        locationStore = null;
        super.onDetach();
    }
}
