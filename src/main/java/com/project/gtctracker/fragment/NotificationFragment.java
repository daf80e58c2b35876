/*
 * Shows the notifications screen as tabs whose set depends on the country reported by the
 * geolocation service. onCreateView records this fragment as active in preferences, registers for
 * EventBus events, shows the badge from a stored flag and requests the location; the callback sets
 * countryCode and calls setTabStripStyle, which builds the pager. ListTypedAdapter turns tab
 * positions into message or news lists. onDestroyView undoes the preference value and the EventBus
 * registration made in onCreateView.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.project.gtctracker.GeoLocation.ServicesManager;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.widget.Toaster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {

    SmartTabLayout tabIndicator;
    ViewPager pager;
    TextView tv_bage;
    String countryCode;
    String dataSimInfo  ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        PreferenceHandler.setActiveFragmentNow(getActivity(), NotificationFragment.class.getName());

        // The check keeps a recreated view from registering the same object a second time, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tabIndicator = view.findViewById(R.id.tabIndicator);
        pager = view.findViewById(R.id.pager);
        tv_bage = view.findViewById(R.id.tv_bage);

        // The badge visibility comes from a stored flag and is set once per view creation.
        if (PreferenceHandler.getBageNotification(getActivity())) {
            tv_bage.setVisibility(View.VISIBLE);
        } else
            tv_bage.setVisibility(View.GONE);

        // The tabs are built only from this reply; on a failure or any status other than 200 and
        // 403 the pager stays empty.
        ServicesManager.getInstance().geoLocationModelCall().enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen was left before the reply: there are no tabs to build.
                if (getView() == null)
                    return;
                // A 403 has no body, only an error body.
                if (response.body() != null || response.code() == 403) {
                    // A 200 reply is read as JSON; a missing "countryCode" key throws
                    // JSONException before setTabStripStyle, so no tabs are built.
                    if (response.code() == 200) {
                        String geoLocation = null;
                        try {
                            geoLocation = response.body().string();
                            JSONObject jsonObject = new JSONObject(geoLocation);
                            countryCode = jsonObject.getString("countryCode");
                            setTabStripStyle();

                            Log.e("countryCode", countryCode);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("GeoLocation", String.valueOf(geoLocation));
                    } else if (response.code() == 403) {
                        // A 403 reply is treated as the country "IR", giving both tabs.
                        countryCode = "IR";
                        setTabStripStyle();
                    }
                    Log.e("GeoLocation", response.code() + " ");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Shows the MainActivity button again when leaving; any exception, such as a different
        // host activity, is caught and logged.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void setTabStripStyle() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.msg));
        // Messages always form the first tab; news is added only for "IR". Example: "IR" gives two
        // titles, anything else one.
        if (countryCode.equals("IR")) {
            titles.add(getString(R.string.news));
        }

        pager.setAdapter(new ListTypedAdapter(getChildFragmentManager(), titles));
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.global_padding);
        pager.setPageMargin(pageMargin);
        pager.setOffscreenPageLimit(1);

        tabIndicator.setViewPager(pager);
        // With two titles this selects page 0; with one it is -1, which ViewPager clamps to the
        // first page.
        pager.setCurrentItem(titles.size() - 2);

    }


    private class ListTypedAdapter extends FragmentPagerAdapter {
        private List<String> titles;

        public ListTypedAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (GeneralHelper.isOnline(getContext()))
                        return new ListMessageFragment();
                    else {
                        Toaster.toast(getActivity(), getString(R.string.check_internet));
                        return new ListNewsFragment();
                    }

                case 1:
                case 2:
                default:
                    return new ListNewsFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

    }

    @Override
    public void onDestroyView() {
        // Resets the active fragment name to "first" and unregisters, matching what onCreateView
        // set up.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * Receives String events posted on EventBus while this fragment's view exists.
     */
    @Subscribe
    public void getEventTitle(String titlePassedFromListMessageFragment) {
        if (titlePassedFromListMessageFragment.equals("support")) {
        }

        if (titlePassedFromListMessageFragment.equals("simcard")) {
        }


    }

}
