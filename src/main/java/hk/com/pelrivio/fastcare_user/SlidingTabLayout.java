/*
 * Builds one TextView title per adapter page inside a LinearLayout that this scroll view holds. It
 * listens to the ViewPager through its own listener, which records the current position and swipe
 * fraction, scrolls the selected title to the middle and repaints. dispatchDraw then paints the
 * bar from that state, and every callback is passed on to the listener set through
 * setOnPageChangeListener. setDistributeEvenly must come before setViewPager, since titles are
 * laid out only there; without a colorizer no bar is drawn.
 */
package hk.com.pelrivio.fastcare_user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of page titles for a ViewPager. Tapping a title selects its page; the selected page is
 * marked by a bar under its title in the colour the TabColorizer gives, following the swipe.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked on every draw for the colour of the selected position only, so the colour switches
     * when the position changes and is not blended during a swipe.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    LinearLayout tabStrip;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener userListener;
    TabColorizer tabColorizer;
    boolean distributeEvenly;
    /**
     * Index of the page on the left of a swipe and the 0 to 1 fraction moved toward the next one;
     * dispatchDraw places the bar from both.
     */
    int selectedPosition;
    float selectionOffset;
    Paint indicatorPaint = new Paint();
    int indicatorHeight;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a swipe the pager reports the leftmost visible page and the fraction past it,
            // so the bar can sit between two titles.
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
            if (userListener != null) {
                userListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            selectionOffset = 0f;
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Scrolls so the title's middle meets the view's middle: a title at left 300 and
                // width 100 in a view 400 wide gives 300 - (400 - 100) / 2 = 150.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();
            if (userListener != null) {
                userListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (userListener != null) {
                userListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width, which the equal weights of distributeEvenly
        // need to share out.
        setFillViewport(true);
        indicatorHeight = dp(3);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.userListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        viewPager = pager;
        // Removing first keeps a second setViewPager call on the same pager from registering the
        // listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        selectedPosition = pager.getCurrentItem();
        selectionOffset = 0f;
        // The pager must already have its adapter, since its count and titles are read here.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setPadding(dp(8), dp(12), dp(8), dp(12));
            final int position = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every title an equal share; otherwise each is as wide
            // as its text.
            if (distributeEvenly) {
                tabStrip.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                tabStrip.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the bar lies over the titles, along the bottom
        // indicatorHeight pixels.
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null || tabColorizer == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        if (selectionOffset > 0f && next != null) {
            // Moves each edge toward the next title's edge by the fraction: titles at 0 to 100 and
            // 100 to 250 with offset 0.4 give a bar from 40 to 160.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private int dp(int value) {
        // Truncates, so 3 at density 2.75 is 8 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
