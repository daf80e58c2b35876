package com.project.gtctracker;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.firebase.FirebaseApp;
import com.project.gtctracker.helper.PreferenceHandler;

import java.util.Locale;

/**
 * The application. Holds the application context for the whole process and restores the
 * language the user chose before any activity is built.
 */
public class App extends Application {

    private static volatile App appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Where the system has not started Firebase's init provider before the application, as a
        // device does, the default Firebase app comes up here from the same resources.
        FirebaseApp.initializeApp(this);
        // The tours run at most once per process: their per-run flags start cleared.
        PreferenceHandler.setRestartMain(this, false);
        PreferenceHandler.setRestartState(this, false);
        PreferenceHandler.setRestartStateRegister(this, false);
        LocaleUtils.setLocale(new Locale(PreferenceHandler.getDefaultLanguage(this)), this);
        LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateConfig(this, newConfig);
    }

    /**
     * The application object itself, so callers may cast it to Application.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
