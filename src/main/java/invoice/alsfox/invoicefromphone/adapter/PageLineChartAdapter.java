package invoice.alsfox.invoicefromphone.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 报表折线图ViewPager的适配器
 * The reports screens build new chart fragments and a new adapter on the same child
 * FragmentManager each time the year or client changes. A state adapter removes the old pages
 * instead of detaching them, so the new fragments are the ones shown.
 */
public class PageLineChartAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public PageLineChartAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * No page is kept on a data change: every page is rebuilt from the current list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
