package jp.co.weltalin.android.yjtop.guide;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.tutorial.location.TutorialLocationRequestActivity;

/** The guide's location page: its button opens the location request and moves the guide on. */
public class LocationGuideFragment extends GuidePageFragment {

    @Override
    int getMessage() {
        return R.string.guide_location_message;
    }

    @Override
    int getButtonLabel() {
        return R.string.guide_location_button;
    }

    @Override
    void onButtonClick() {
        startActivity(TutorialLocationRequestActivity.createIntent(requireContext()));
        getNavigator().goToNextPage();
    }
}
