package jp.co.weltalin.android.yjtop.guide;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;

/** The guide's pager page of {@link LoginGuideFragment}. */
public class LoginGuidePage implements TabPagerAdapter.PageFactory {

    @Override
    public Fragment createFragment() {
        return new LoginGuideFragment();
    }
}
