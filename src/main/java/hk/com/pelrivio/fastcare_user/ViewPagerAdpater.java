package hk.com.pelrivio.fastcare_user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of the orders tab: 0 matching (FragTabRec1_live), 1 confirmed (FragTabRec2_live),
 * 2 completed/cancelled (FragTabRec3_FastCompleted). Every page gets bundle b as its arguments.
 * A state adapter, so a new adapter on the same pager builds new pages with the new bundle.
 */
public class ViewPagerAdpater extends FragmentStatePagerAdapter {

    CharSequence Titles[];
    int NumbOfTabs;
    Bundle b;

    public ViewPagerAdpater(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
        this(fm, mTitles, mNumbOfTabsumb, new Bundle());
    }

    public ViewPagerAdpater(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb, Bundle b) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        this.b = b;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new FragTabRec1_live();
                break;
            case 1:
                fragment = new FragTabRec2_live();
                break;
            default:
                fragment = new FragTabRec3_FastCompleted();
                break;
        }
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
