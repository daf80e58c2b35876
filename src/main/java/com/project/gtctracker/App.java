package com.project.gtctracker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;

import com.google.firebase.FirebaseApp;
import com.project.gtctracker.helper.PreferenceHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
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
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reportCrash(error));
    }

    /**
     * Sends the stack trace to the crash logger and opens the error screen in a new task. The
     * crashed process ends a moment later, once the report has had time to leave.
     */
    private void reportCrash(Throwable error) {
        StringWriter stackTrace = new StringWriter();
        error.printStackTrace(new PrintWriter(stackTrace));
        new SendErrException(this, stackTrace.toString()).send();
        startActivity(new Intent(this, ExceptionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        new Thread(() -> {
            SystemClock.sleep(2000);
            Process.killProcess(Process.myPid());
        }).start();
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
