package jp.co.weltalin.android.yjtop.guide;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity;

/**
 * The guide's location page once the location opt-in is made: its button opens the location
 * settings (the registered locations) and moves the guide on.
 */
public class LocationSetGuideFragment extends GuidePageFragment {

    @Override
    int getMessage() {
        return R.string.guide_location_set_message;
    }

    @Override
    int getButtonLabel() {
        return R.string.guide_location_set_button;
    }

    @Override
    void onButtonClick() {
        startActivity(LocationRegisteredActivity.createIntent(requireContext(), "setting"));
        getNavigator().goToNextPage();
    }
}
