/*
 * Shows two information pages, a detail page then a guide page, in a swipeable pager and marks the
 * current page with two dot views. onCreate builds the adapter, fills it through addFragment,
 * attaches it to the pager, then registers a page listener that swaps the dots' backgrounds. The
 * inner adapter reads and writes the activity's mFragmentList, so the order pages are added is the
 * order they appear.
 */
package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.fragment.DetailFragment;
import com.bramerel.vault.video.hidden.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends AppCompatActivity {

    /**
     * Backing list shared with the inner adapter, where index 0 is the first page. It is filled in
     * onCreate before setAdapter, so getCount sees both pages from the start.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        activity = this;
        final ViewPager viewpager = findViewById(R.id.viewPager);
        final RelativeLayout dot1 = findViewById(R.id.dot1);
        final RelativeLayout dot2 = findViewById(R.id.dot2);
        InfoViewPager infoViewPager = new InfoViewPager(getSupportFragmentManager());
        infoViewPager.addFragment(new DetailFragment(activity));
        infoViewPager.addFragment(new GuideFragment(activity));
        viewpager.setAdapter(infoViewPager);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages are added, so any position other than 0 is the guide page and
                // lights the second dot; swiping to position 1 makes dot1 transparent and dot2
                // white.
                if (position == 0) {
                    dot1.setBackground(getResources().getDrawable(R.drawable.circle_white));
                    dot2.setBackground(getResources().getDrawable(R.drawable.circle_trans));
                } else {
                    dot1.setBackground(getResources().getDrawable(R.drawable.circle_trans));
                    dot2.setBackground(getResources().getDrawable(R.drawable.circle_white));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Non-static inner class, so it works on the enclosing activity's mFragmentList instead of
     * keeping its own list.
     */
    private class InfoViewPager extends FragmentStatePagerAdapter {
        InfoViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to the shared list. Nothing here tells the pager that the count changed, so
         * pages are added before the adapter is set.
         */
        void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }
}
