package jp.co.weltalin.android.yjtop.guide;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.common.TabPagerAdapter;

/** The guide's pager page of {@link LocationGuideFragment}. */
public class LocationGuidePage implements TabPagerAdapter.PageFactory {

    @Override
    public Fragment createFragment() {
        return new LocationGuideFragment();
    }
}
