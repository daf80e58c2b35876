/*
 * Hosts the login and registration screens in a pager that cannot be swiped, so pages change only
 * through code. On creation it jumps to page 4 when PreferenceHandler reports a stored code. The
 * back key returns any other page to page 0 before it leaves the activity. The adapter's finish
 * callback closes this activity together with the activities below it that share its affinity.
 */
package com.project.gtctracker;

import android.os.Bundle;

import com.project.gtctracker.adapter.LoginRegisterPager;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.NotificationModel;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.widget.CustomViewPager;
import com.project.gtctracker.widget.SwipeDirection;

/**
 * Activity for user login events
 */
public class LoginActivity extends BaseActivity {
    LoginRegisterPager loginRegisterPager;
    public CustomViewPager pager;
    private boolean onBackPressed = false;
    private boolean select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginRegisterPager = new LoginRegisterPager(getSupportFragmentManager());
        loginRegisterPager.setLoginRegisterPagerListener(new LoginRegisterPager.LoginRegisterPagerListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onFinsh() {
                finishAffinity();

            }
        });

        pager = findViewById(R.id.pager);
        pager.setAllowedSwipeDirection(SwipeDirection.none);
        pager.setAdapter(loginRegisterPager);
        // Passing true for smooth scroll animates the move from page 0 to page 4 while the
        // activity is being created.
        if (PreferenceHandler.getIsHasCode(LoginActivity.this))
            pager.setCurrentItem(4, true);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 1) {
            loginRegisterPager.closeGuideView();
            // since user is in registerFrag - set true for "GuideRegisterPasswordText" flag when user closes registerFrag
            PreferenceHandler.setGuideRegisterPagePasswordText(LoginActivity.this, true);
        }
        // Any page other than 0 goes straight back to page 0 rather than to the previous page. For
        // example, one back press on page 4 lands on page 0, and only a press on page 0 reaches
        // the default handling.
        if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * متدی که وظیفه پاک کردن اطلاعات کاربر فعال را در گوشی بر عهده دارد
     */
    private void userLogOut() {
        UserInfoModel.clear(LoginActivity.this);
        PreferenceHandler.setSecure(LoginActivity.this, "");
        PreferenceHandler.setIsLogin(LoginActivity.this, false);
        DeviceInformation.clear(LoginActivity.this);
        Alarm.clear(LoginActivity.this);
        TicketList.clear(LoginActivity.this);
        NotificationModel.clear(LoginActivity.this);
        // A new adapter instance makes the pager drop its current pages and build them again from
        // a fresh LoginRegisterPager.
        pager.setAdapter(new LoginRegisterPager(getSupportFragmentManager()));
        PreferenceHandler.setLogOutState(LoginActivity.this, true);
    }


}
