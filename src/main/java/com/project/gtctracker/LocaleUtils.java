/*
 * Keeps the app's chosen language in a static Locale and applies it to activities and resources.
 * setLocale records the choice in default shared preferences and in PreferenceHandler, and also
 * sets the JVM default locale. The two updateConfig overloads push that locale into a
 * configuration, each for its own API range. The static field is set only in setLocale, so in a
 * new process it stays null until setLocale runs again. The restart helpers relaunch either the
 * current activity's intent or, through RestartApp, the app's task.
 */
package com.project.gtctracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.project.gtctracker.helper.PreferenceHandler;

import java.util.Locale;

public class LocaleUtils {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static Locale sLocale;

    public static void setLocale(
            Locale locale,
            Context context) {

        persist(
                context,
                locale.getLanguage()
        );
        sLocale = locale;

        if (locale != null) {

            // Setting the JVM default makes code that relies on Locale.getDefault follow the
            // chosen language, not only resource lookup.
            Locale.setDefault(sLocale);
            PreferenceHandler.setDefaultLanguage(
                    context,
                    sLocale.getLanguage()
            );

        }
    }

    /**
     * @param context  context
     * @param language language
     */
    private static void persist(Context context /* can be application*/, String language) {
        // The value is written under a fixed key. apply saves asynchronously, so the value is
        // visible in memory at once but may reach disk later.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    public static void updateConfig(ContextThemeWrapper wrapper) {

        // This runs only from API 17 up, where an override configuration holding just the locale
        // can be applied to a ContextThemeWrapper. Older devices go through the Application
        // overload instead.
        if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.
                    applyOverrideConfiguration(
                            configuration
                    );

            Log.e("Display Name", sLocale.getDisplayName());
            Log.e("Language", sLocale.getLanguage());
            Log.e("Default()", Locale.getDefault().toString());
        }
    }

    /**
     * to update android versions below API 17
     * @param application
     */
    public static void updateConfig(Application application , Configuration configuration) {
        if (sLocale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The given configuration is copied so all its other fields are kept and only the
            // locale changes.
            Configuration config = new Configuration(configuration);
            // Configuration.setLocale is only available from API 17, so the deprecated field is used
            config.locale = sLocale;
            Resources res = application.getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Updating the application's base-context resources makes later string lookups through
            // that context use the chosen locale.
            res.updateConfiguration(config, dm);

            Log.e("Display Name", sLocale.getDisplayName());
            Log.e("Language", sLocale.getLanguage());
            Log.e("Default()", Locale.getDefault().toString());

        }
    }

    public static void restartActivityFirst(Activity activity) {
        // The intent that started this activity is reused, so the relaunched activity gets the
        // same action and extras.
        final Intent intent = activity.getIntent();
        //Deleting anything that’s on the stack and adding this intent
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity in
        // the task before the relaunch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Override transition from the older activity (prevents it from animating backwards)
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.startActivity(intent);

    }

    public static void restartActivity(Activity activity) {
        RestartApp.restartThroughIntentCompatMakeRestartActivityTask( activity, activity );
    }
}
