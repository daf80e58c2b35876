package com.project.gtctracker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.project.gtctracker.fragment.ForgotPasswordFragment;
import com.project.gtctracker.fragment.GetActiveCodeFragment;
import com.project.gtctracker.fragment.LoginFragment;
import com.project.gtctracker.fragment.RegisterFragment;
import com.project.gtctracker.fragment.SelectLanguageFragment;
import com.project.gtctracker.fragment.SplashFragment;

/**
 * Pages of LoginActivity's pager: 0 first page, 1 register, 2 login, 3 forgot password,
 * 4 activation code, 5 language.
 */
public class LoginRegisterPager extends FragmentPagerAdapter {

    private LoginRegisterPagerListener loginRegisterPagerListener;
    private RegisterFragment registerFragment;

    /**
     * Uses the one-argument constructor, so each page gets setUserVisibleHint when it shows.
     */
    public LoginRegisterPager(FragmentManager fm) {
        super(fm);
    }

    /**
     * Listener told when a page asks to go back or to finish.
     */
    public void setLoginRegisterPagerListener(LoginRegisterPagerListener loginRegisterPagerListener) {
        this.loginRegisterPagerListener = loginRegisterPagerListener;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                registerFragment = new RegisterFragment();
                registerFragment.setOnClickListener(() -> {
                    if (loginRegisterPagerListener != null)
                        loginRegisterPagerListener.onBack();
                });
                return registerFragment;
            case 2:
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setLoginFragmentListener(() -> {
                    if (loginRegisterPagerListener != null)
                        loginRegisterPagerListener.onFinsh();
                });
                return loginFragment;
            case 3:
                return new ForgotPasswordFragment();
            case 4:
                return new GetActiveCodeFragment();
            case 5:
                return new SelectLanguageFragment(true);
            default:
                return new SplashFragment();
        }
    }

    @Override
    public int getCount() {
        return 6;
    }

    /**
     * Closes the register page's password tour, if that page exists.
     */
    public void closeGuideView() {
        if (registerFragment != null)
            registerFragment.closeGiudeTour();
    }

    /**
     * Callbacks from the pages to the activity that hosts the pager.
     */
    public interface LoginRegisterPagerListener {
        void onBack();

        void onFinsh();
    }
}
