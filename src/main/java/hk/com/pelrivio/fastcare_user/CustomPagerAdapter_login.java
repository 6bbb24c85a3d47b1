/*
 * ViewPager adapter that shows one page for each layout resource ID in a list. Each page is
 * inflated when it is needed and removed when it is destroyed. The page view itself is the key
 * object the pager tracks.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomPagerAdapter_login extends PagerAdapter {

    private Context mContext;
    private ArrayList<Integer> mResource;
    /**
     * The raw list must hold Integer layout IDs; the reference is kept as passed, so later changes
     * to the list change the pages.
     */
    public CustomPagerAdapter_login(Context context, ArrayList resource){
        mContext = context;
        mResource = resource;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int resId = mResource.get(position);
        // Inflating with attachToRoot false and then calling addView adds the page exactly once.
        ViewGroup layout = (ViewGroup) inflater.inflate(resId, collection, false);
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mResource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match them.
        return view == object;
    }

}
