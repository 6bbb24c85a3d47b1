package hk.com.pelrivio.fastcare_user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdpaterSkill extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

    ArrayList<Fragment> Tabs;

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdpaterSkill(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb, ArrayList<Fragment> mTabs) {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        // The list is pre-filled with six nulls so that set(i) below works; more than six
        // fragments in mTabs throws IndexOutOfBoundsException, and fewer leave the remaining slots
        // null.
        Tabs = new ArrayList<Fragment>() {{
            add (null);
            add (null);
            add (null);
            add (null);
            add (null);
            add (null);
        }};

        for (int i = 0; i < mTabs.size(); i++) {
            Tabs.set(i, mTabs.get(i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 to 5 are mapped and anything else returns null. The pager's page count
        // comes from NumbOfTabs, not from Tabs, so keep the two in step.
        switch (position) {
            case 0:
                fragment = Tabs.get(0);
                break;
            case 1:
                fragment = Tabs.get(1);
                break;
            case 2:
                fragment = Tabs.get(2);
                break;
            case 3:
                fragment = Tabs.get(3);
                break;
            case 4:
                fragment = Tabs.get(4);
                break;
            case 5:
                fragment = Tabs.get(5);
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must have at least NumbOfTabs entries, or this throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
