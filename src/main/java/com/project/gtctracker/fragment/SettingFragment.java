/*
 * Hosts a two-tab settings screen: a ViewPager whose pages are a device page (AddDeviceFragment)
 * and a notification page (SettingFragmentNotification). The tab titles come from string
 * resources, and the tabs are linked to the pager. The fragment's own arguments, which must hold a
 * value under "info", are handed to both pages. While its view exists, the fragment stores its
 * class name as the active fragment in preferences, and it sets that back to "first" when the view
 * is destroyed.
 */
package com.project.gtctracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;

public class SettingFragment extends Fragment {
    private View v;
    private Context context;
    TabLayout tabLayout;
    ViewPager viewPager;
    private ViewPagerSettingAdapter viewPagerSetting;
    private Bundle bundle;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frgment_settings, container, false);

        PreferenceHandler.setActiveFragmentNow(getActivity(), SettingFragment.class.getName());

        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.viewPager);

        // Both child pages get this same Bundle object; getArguments must not be null here,
        // because put is called on it at once.
        bundle = getArguments();

        bundle.putSerializable("info", getArguments().getSerializable("info"));

        setViewPager();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setViewPager() {
        ViewPagerSettingAdapter va = new ViewPagerSettingAdapter(getChildFragmentManager(), bundle);
        viewPager.setAdapter(va);
        // A limit of 1 keeps the one neighbouring page alive, so with two pages both stay created
        // once they have been shown.
        viewPager.setOffscreenPageLimit(1);


        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0, true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                va.getItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only while the first page scrolls, the offset is compared with the one from the
                // previous callback and the direction is logged.
                if (position == 0) {
                    if (tempPositionOffset < positionOffset)
                        Log.d("eric", "scrolling left ...");
                    else
                        Log.d("eric", "scrolling right ...");

                    tempPositionOffset = positionOffset;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    /**
     * Last positionOffset seen on page 0, kept between onPageScrolled calls.
     */
    float tempPositionOffset = 0;

    public class ViewPagerSettingAdapter extends FragmentPagerAdapter {

        private Bundle bundle;

        public ViewPagerSettingAdapter(FragmentManager fm, Bundle bundle) {
            super(fm);
            this.bundle = bundle;

        }

        /**
         * Position 0 gives the device page and 1 the notification page; any other position returns
         * null, and since getCount is 2 the pager never asks for one.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new AddDeviceFragment();
                fragment.setArguments(bundle);
            } else if (position == 1) {
                fragment = new SettingFragmentNotification();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            switch (position) {
                case 0:
                    title = getString(R.string.device);
                    break;
                case 1:
                    title = getString(R.string.noti);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    @Override
    public void onDestroyView() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
