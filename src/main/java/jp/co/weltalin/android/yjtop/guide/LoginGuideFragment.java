package jp.co.weltalin.android.yjtop.guide;

import android.os.Bundle;
import android.view.View;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.yconnect.YConnectLoginChecker;

/**
 * The guide's login page: its button opens the login, whose result comes back to the guide under
 * request code 1; the skip button moves the guide on without it.
 */
public class LoginGuideFragment extends GuidePageFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View skip = view.findViewById(R.id.guide_page_skip);
        skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(v -> getNavigator().goToNextPage());
    }

    @Override
    int getMessage() {
        return R.string.guide_login_message;
    }

    @Override
    int getButtonLabel() {
        return R.string.guide_login_button;
    }

    @Override
    void onButtonClick() {
        YConnectLoginChecker.startLogin(requireActivity(), 1);
    }
}
