package jp.co.weltalin.android.yjtop.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tabbed pager: a title and a factory each; a page's fragment is made when the pager
 * first asks for it.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public interface PageFactory {
        Fragment createFragment();
    }

    private final List<String> titles = new ArrayList<>();
    private final List<PageFactory> factories = new ArrayList<>();
    private final List<String> pageClassNames = new ArrayList<>();

    private final FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
    }

    public void addPage(String title, PageFactory factory) {
        titles.add(title);
        factories.add(factory);
        notifyDataSetChanged();
    }

    /** Adds a page whose fragment is of the class named pageClassName (see getPageClassName). */
    public void addPage(String title, PageFactory factory, String pageClassName) {
        pageClassNames.add(pageClassName);
        addPage(title, factory);
    }

    /** The fragment class name given with the page at position by addPage. */
    public String getPageClassName(int position) {
        return pageClassNames.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return factories.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return factories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The fragment the pager shows at position, or null while it has none (under the pager's tag).
     */
    public Fragment getFragment(ViewPager viewPager, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(position));
    }
}
