package com.project.gtctracker.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.gtctracker.App;

/**
 * The app's stored settings and state, one SharedPreferences key each. Every getter returns its
 * default until the matching setter has run; no String getter returns null.
 */
public class PreferenceHandler {

    private static final String PREFS_NAME = "gtctracker";

    /**
     * Callers pass getActivity(), which is null while a pager page is not yet attached or already
     * detached; the application's store is the same one.
     */
    private static SharedPreferences prefs(Context context) {
        return (context == null ? App.getAppContext() : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's language code: fa, en, ar or zh; fa until one is chosen.
     */
    public static String getDefaultLanguage(Context context) {
        return prefs(context).getString("DefaultLanguage", "fa");
    }

    /**
     * Stores the value getDefaultLanguage reads.
     */
    public static void setDefaultLanguage(Context context, String value) {
        prefs(context).edit().putString("DefaultLanguage", value).apply();
    }

    /**
     * The session token the server gave at login; empty when logged out.
     */
    public static String getSecure(Context context) {
        return prefs(context).getString("Secure", "");
    }

    /**
     * Stores the value getSecure reads.
     */
    public static void setSecure(Context context, String value) {
        prefs(context).edit().putString("Secure", value).apply();
    }

    /**
     * The user's phone number, as stored encrypted at login.
     */
    public static String getUser(Context context) {
        return prefs(context).getString("User", "");
    }

    /**
     * Stores the value getUser reads.
     */
    public static void setUser(Context context, String value) {
        prefs(context).edit().putString("User", value).apply();
    }

    /**
     * The user's password, as stored encrypted at login.
     */
    public static String getPassword(Context context) {
        return prefs(context).getString("Password", "");
    }

    /**
     * Stores the value getPassword reads.
     */
    public static void setPassword(Context context, String value) {
        prefs(context).edit().putString("Password", value).apply();
    }

    /**
     * The logged-in user's id.
     */
    public static int getUserId(Context context) {
        return prefs(context).getInt("UserId", 0);
    }

    /**
     * Stores the value getUserId reads.
     */
    public static void setUserId(Context context, int value) {
        prefs(context).edit().putInt("UserId", value).apply();
    }

    /**
     * The push token Firebase gave this install; empty until one arrives, never null.
     */
    public static String getFirebaseToken(Context context) {
        return prefs(context).getString("FirebaseToken", "");
    }

    /**
     * Stores the value getFirebaseToken reads.
     */
    public static void setFirebaseToken(Context context, String value) {
        prefs(context).edit().putString("FirebaseToken", value).apply();
    }

    /**
     * Whether a user is logged in.
     */
    public static boolean getIsLogin(Context context) {
        return prefs(context).getBoolean("IsLogin", false);
    }

    /**
     * Stores the value getIsLogin reads.
     */
    public static void setIsLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsLogin", value).apply();
    }

    /**
     * Whether a sign-up waits for its activation code.
     */
    public static boolean getIsHasCode(Context context) {
        return prefs(context).getBoolean("IsHasCode", false);
    }

    /**
     * Stores the value getIsHasCode reads.
     */
    public static void setIsHasCode(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsHasCode", value).apply();
    }

    /**
     * Whether the user has just signed up.
     */
    public static boolean getIsRegister(Context context) {
        return prefs(context).getBoolean("IsRegister", false);
    }

    /**
     * Stores the value getIsRegister reads.
     */
    public static void setIsRegister(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsRegister", value).apply();
    }

    /**
     * Whether the user has logged out.
     */
    public static boolean getLogOutState(Context context) {
        return prefs(context).getBoolean("LogOutState", false);
    }

    /**
     * Stores the value getLogOutState reads.
     */
    public static void setLogOutState(Context context, boolean value) {
        prefs(context).edit().putBoolean("LogOutState", value).apply();
    }

    /**
     * Which page opened the activation page: FirstPage or SignUp.
     */
    public static String getWhereComeFrome(Context context) {
        return prefs(context).getString("WhereComeFrome", "");
    }

    /**
     * Stores the value getWhereComeFrome reads.
     */
    public static void setWhereComeFrome(Context context, String value) {
        prefs(context).edit().putString("WhereComeFrome", value).apply();
    }

    /**
     * How many months back the route playback may reach.
     */
    public static int getMmonat(Context context) {
        return prefs(context).getInt("Monat", 0);
    }

    /**
     * Stores the value getMmonat reads.
     */
    public static void setMonat(Context context, int value) {
        prefs(context).edit().putInt("Monat", value).apply();
    }

    /**
     * How many days one route playback may span.
     */
    public static int getWeek(Context context) {
        return prefs(context).getInt("Week", 0);
    }

    /**
     * Stores the value getWeek reads.
     */
    public static void setWeek(Context context, int value) {
        prefs(context).edit().putInt("Week", value).apply();
    }

    /**
     * Whether the maps use their night style.
     */
    public static boolean getIsNight(Context context) {
        return prefs(context).getBoolean("IsNight", false);
    }

    /**
     * Stores the value getIsNight reads.
     */
    public static void setIdNight(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsNight", value).apply();
    }

    /**
     * The two-letter country code of the user's network, e.g. IR.
     */
    public static String getCountryCode(Context context) {
        return prefs(context).getString("CountryCode", "");
    }

    /**
     * Stores the value getCountryCode reads.
     */
    public static void setCountryCode(Context context, String value) {
        prefs(context).edit().putString("CountryCode", value).apply();
    }

    /**
     * Which map the app shows: true for Google, false for Neshan.
     */
    public static boolean getDefaultMap(Context context) {
        return prefs(context).getBoolean("DefaultMap", true);
    }

    /**
     * Stores the value getDefaultMap reads.
     */
    public static void setDefaultMap(Context context, boolean value) {
        prefs(context).edit().putBoolean("DefaultMap", value).apply();
    }

    /**
     * Whether the update dialog was already shown in this run.
     */
    public static boolean getShowUpdate(Context context) {
        return prefs(context).getBoolean("ShowUpdate", false);
    }

    /**
     * Stores the value getShowUpdate reads.
     */
    public static void setShowUpdate(Context context, boolean value) {
        prefs(context).edit().putBoolean("ShowUpdate", value).apply();
    }

    /**
     * The name of the page now shown in the main screen.
     */
    public static String getActiveFragmentNow(Context context) {
        return prefs(context).getString("ActiveFragmentNow", "");
    }

    /**
     * Stores the value getActiveFragmentNow reads.
     */
    public static void setActiveFragmentNow(Context context, String value) {
        prefs(context).edit().putString("ActiveFragmentNow", value).apply();
    }

    /**
     * Whether a new notification waits to be seen.
     */
    public static boolean getBageNotification(Context context) {
        return prefs(context).getBoolean("BageNotification", false);
    }

    /**
     * Stores the value getBageNotification reads.
     */
    public static void setBageNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("BageNotification", value).apply();
    }

    /**
     * Whether a device was just edited.
     */
    public static boolean getEditDevice(Context context) {
        return prefs(context).getBoolean("EditDevice", false);
    }

    /**
     * Stores the value getEditDevice reads.
     */
    public static void setEditDevice(Context context, boolean value) {
        prefs(context).edit().putBoolean("EditDevice", value).apply();
    }

    /**
     * Whether the device list is to be shown after an edit.
     */
    public static boolean getEditDeviceShowList(Context context) {
        return prefs(context).getBoolean("EditDeviceShowList", false);
    }

    /**
     * Stores the value getEditDeviceShowList reads.
     */
    public static void setEditDeviceShowList(Context context, boolean value) {
        prefs(context).edit().putBoolean("EditDeviceShowList", value).apply();
    }

    /**
     * Whether the map screen has loaded its devices.
     */
    public static boolean getIsLoad(Context context) {
        return prefs(context).getBoolean("IsLoad", false);
    }

    /**
     * Stores the value getIsLoad reads.
     */
    public static void setIsLoad(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsLoad", value).apply();
    }

    /**
     * Whether the map screen was opened from a notification.
     */
    public static boolean getIsFromNotification(Context context) {
        return prefs(context).getBoolean("IsFromNotification", false);
    }

    /**
     * Stores the value getIsFromNotification reads.
     */
    public static void setIsFromNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsFromNotification", value).apply();
    }

    /**
     * Whether an alarm notification is to be opened at start.
     */
    public static boolean getOpenNotification(Context context) {
        return prefs(context).getBoolean("OpenNotification", false);
    }

    /**
     * Stores the value getOpenNotification reads.
     */
    public static void setOpenNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("OpenNotification", value).apply();
    }

    /**
     * The id of the alarm to open; -1 when none.
     */
    public static int getIdAlarmNotification(Context context) {
        return prefs(context).getInt("IdAlarmNotification", -1);
    }

    /**
     * Stores the value getIdAlarmNotification reads.
     */
    public static void setIdAlarmNotification(Context context, int value) {
        prefs(context).edit().putInt("IdAlarmNotification", value).apply();
    }

    /**
     * Whether a news notification is to be opened at start.
     */
    public static boolean getOpenNewsNotification(Context context) {
        return prefs(context).getBoolean("OpenNewsNotification", false);
    }

    /**
     * Stores the value getOpenNewsNotification reads.
     */
    public static void setOpenNewsNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("OpenNewsNotification", value).apply();
    }

    /**
     * The id of the news item to open.
     */
    public static int getIdNewsNotification(Context context) {
        return prefs(context).getInt("IdNewsNotification", 0);
    }

    /**
     * Stores the value getIdNewsNotification reads.
     */
    public static void setIdNewsNotification(Context context, int value) {
        prefs(context).edit().putInt("IdNewsNotification", value).apply();
    }

    /**
     * Whether a ticket notification is to be opened at start.
     */
    public static boolean getOpenTicketNotification(Context context) {
        return prefs(context).getBoolean("OpenTicketNotification", false);
    }

    /**
     * Stores the value getOpenTicketNotification reads.
     */
    public static void setOpenTicketNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("OpenTicketNotification", value).apply();
    }

    /**
     * The id of the ticket to open; -1 when none.
     */
    public static int getIdTicketNotification(Context context) {
        return prefs(context).getInt("IdTicketNotification", -1);
    }

    /**
     * Stores the value getIdTicketNotification reads.
     */
    public static void setIdTicketNotification(Context context, int value) {
        prefs(context).edit().putInt("IdTicketNotification", value).apply();
    }

    /**
     * The subject of the ticket to open.
     */
    public static String getSubjectTicketNotification(Context context) {
        return prefs(context).getString("SubjectTicketNotification", "");
    }

    /**
     * Stores the value getSubjectTicketNotification reads.
     */
    public static void setSubjectTicketNotification(Context context, String value) {
        prefs(context).edit().putString("SubjectTicketNotification", value).apply();
    }

    /**
     * The id of the newest news item already saved.
     */
    public static int getLastNewsId(Context context) {
        return prefs(context).getInt("LastNewsId", 0);
    }

    /**
     * Stores the value getLastNewsId reads.
     */
    public static void setLastNewsId(Context context, int value) {
        prefs(context).edit().putInt("LastNewsId", value).apply();
    }

    /**
     * The language the server keeps for the user.
     */
    public static String getLangFromServer(Context context) {
        return prefs(context).getString("LangFromServer", "");
    }

    /**
     * Stores the value getLangFromServer reads.
     */
    public static void setLangFromServer(Context context, String value) {
        prefs(context).edit().putString("LangFromServer", value).apply();
    }

    /**
     * Whether a language was picked before login.
     */
    public static boolean getLoginLanguage(Context context) {
        return prefs(context).getBoolean("LoginLanguage", false);
    }

    /**
     * Stores the value getLoginLanguage reads.
     */
    public static void setLoginLanguage(Context context, boolean value) {
        prefs(context).edit().putBoolean("LoginLanguage", value).apply();
    }

    /**
     * Whether the main page tour was finished.
     */
    public static boolean getFirstLogin(Context context) {
        return prefs(context).getBoolean("FirstLogin", false);
    }

    /**
     * Stores the value getFirstLogin reads.
     */
    public static void setFirstLogin(Context context, boolean value) {
        prefs(context).edit().putBoolean("FirstLogin", value).apply();
    }

    /**
     * Whether the main page tour was started in this run.
     */
    public static boolean getRestartMain(Context context) {
        return prefs(context).getBoolean("RestartMain", false);
    }

    /**
     * Stores the value getRestartMain reads.
     */
    public static void setRestartMain(Context context, boolean value) {
        prefs(context).edit().putBoolean("RestartMain", value).apply();
    }

    /**
     * Whether the first page tour was started in this run.
     */
    public static boolean getRestartState(Context context) {
        return prefs(context).getBoolean("RestartState", false);
    }

    /**
     * Stores the value getRestartState reads.
     */
    public static void setRestartState(Context context, boolean value) {
        prefs(context).edit().putBoolean("RestartState", value).apply();
    }

    /**
     * Whether the sign-up tour was started in this run.
     */
    public static boolean getRestartStateRegister(Context context) {
        return prefs(context).getBoolean("RestartStateRegister", false);
    }

    /**
     * Stores the value getRestartStateRegister reads.
     */
    public static void setRestartStateRegister(Context context, boolean value) {
        prefs(context).edit().putBoolean("RestartStateRegister", value).apply();
    }

    /**
     * Whether the tour step FirstPageLoginButton was shown.
     */
    public static boolean getGuideFirstPageLoginButton(Context context) {
        return prefs(context).getBoolean("GuideFirstPageLoginButton", false);
    }

    /**
     * Stores the value getGuideFirstPageLoginButton reads.
     */
    public static void setGuideFirstPageLoginButton(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideFirstPageLoginButton", value).apply();
    }

    /**
     * Whether the tour step FirstPageSignButton was shown.
     */
    public static boolean getGuideFirstPageSignButton(Context context) {
        return prefs(context).getBoolean("GuideFirstPageSignButton", false);
    }

    /**
     * Stores the value getGuideFirstPageSignButton reads.
     */
    public static void setGuideFirstPageSignButton(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideFirstPageSignButton", value).apply();
    }

    /**
     * Whether the tour step FirstPageActivationButton was shown.
     */
    public static boolean getGuideFirstPageActivationButton(Context context) {
        return prefs(context).getBoolean("GuideFirstPageActivationButton", false);
    }

    /**
     * Stores the value getGuideFirstPageActivationButton reads.
     */
    public static void setGuideFirstPageActivationButton(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideFirstPageActivationButton", value).apply();
    }

    /**
     * Whether the tour step FirstPageLanguageButton was shown.
     */
    public static boolean getGuideFirstPageLanguageButton(Context context) {
        return prefs(context).getBoolean("GuideFirstPageLanguageButton", false);
    }

    /**
     * Stores the value getGuideFirstPageLanguageButton reads.
     */
    public static void setGuideFirstPageLanguageButton(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideFirstPageLanguageButton", value).apply();
    }

    /**
     * Whether the tour step MainPageAlertNotification was shown.
     */
    public static boolean getGuideMainPageAlertNotification(Context context) {
        return prefs(context).getBoolean("GuideMainPageAlertNotification", false);
    }

    /**
     * Stores the value getGuideMainPageAlertNotification reads.
     */
    public static void setGuideMainPageAlertNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageAlertNotification", value).apply();
    }

    /**
     * Whether the tour step MainPageMenuIcon was shown.
     */
    public static boolean getGuideMainPageMenuIcon(Context context) {
        return prefs(context).getBoolean("GuideMainPageMenuIcon", false);
    }

    /**
     * Stores the value getGuideMainPageMenuIcon reads.
     */
    public static void setGuideMainPageMenuIcon(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageMenuIcon", value).apply();
    }

    /**
     * Whether the tour step MainPageAddDevice was shown.
     */
    public static boolean getGuideMainPageAddDevice(Context context) {
        return prefs(context).getBoolean("GuideMainPageAddDevice", false);
    }

    /**
     * Stores the value getGuideMainPageAddDevice reads.
     */
    public static void setGuideMainPageAddDevice(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageAddDevice", value).apply();
    }

    /**
     * Whether the tour step MainPageDirectionButton was shown.
     */
    public static boolean getGuideMainPageDirectionButton(Context context) {
        return prefs(context).getBoolean("GuideMainPageDirectionButton", false);
    }

    /**
     * Stores the value getGuideMainPageDirectionButton reads.
     */
    public static void setGuideMainPageDirectionButton(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageDirectionButton", value).apply();
    }

    /**
     * Whether the tour step MainPageSelectDevice was shown.
     */
    public static boolean getGuideMainPageSelectDevice(Context context) {
        return prefs(context).getBoolean("GuideMainPageSelectDevice", false);
    }

    /**
     * Stores the value getGuideMainPageSelectDevice reads.
     */
    public static void setGuideMainPageSelectDevice(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageSelectDevice", value).apply();
    }

    /**
     * Whether the tour step MainPageDeviceMenu was shown.
     */
    public static boolean getGuideMainPageDeviceMenu(Context context) {
        return prefs(context).getBoolean("GuideMainPageDeviceMenu", false);
    }

    /**
     * Stores the value getGuideMainPageDeviceMenu reads.
     */
    public static void setGuideMainPageDeviceMenu(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideMainPageDeviceMenu", value).apply();
    }

    /**
     * Whether the tour step ProfileMenu was shown.
     */
    public static boolean getGuideProfileMenu(Context context) {
        return prefs(context).getBoolean("GuideProfileMenu", false);
    }

    /**
     * Stores the value getGuideProfileMenu reads.
     */
    public static void setGuideProfileMenu(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideProfileMenu", value).apply();
    }

    /**
     * Whether the tour step RegisterPagePasswordText was shown.
     */
    public static boolean getGuideRegisterPagePasswordText(Context context) {
        return prefs(context).getBoolean("GuideRegisterPagePasswordText", false);
    }

    /**
     * Stores the value getGuideRegisterPagePasswordText reads.
     */
    public static void setGuideRegisterPagePasswordText(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideRegisterPagePasswordText", value).apply();
    }

    /**
     * Whether the tour step SafeZoneEdit was shown.
     */
    public static boolean getGuideSafeZoneEdit(Context context) {
        return prefs(context).getBoolean("GuideSafeZoneEdit", false);
    }

    /**
     * Stores the value getGuideSafeZoneEdit reads.
     */
    public static void setGuideSafeZoneEdit(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideSafeZoneEdit", value).apply();
    }

    /**
     * Whether the tour step SafeZoneDisable was shown.
     */
    public static boolean getGuideSafeZoneDisable(Context context) {
        return prefs(context).getBoolean("GuideSafeZoneDisable", false);
    }

    /**
     * Stores the value getGuideSafeZoneDisable reads.
     */
    public static void setGuideSafeZoneDisable(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideSafeZoneDisable", value).apply();
    }

    /**
     * Whether the tour step SafeZonePageAdd was shown.
     */
    public static boolean getGuideSafeZonePageAdd(Context context) {
        return prefs(context).getBoolean("GuideSafeZonePageAdd", false);
    }

    /**
     * Stores the value getGuideSafeZonePageAdd reads.
     */
    public static void setGuideSafeZonePageAdd(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideSafeZonePageAdd", value).apply();
    }

    /**
     * Whether the tour step SupportPageAdd was shown.
     */
    public static boolean getGuideSupportPageAdd(Context context) {
        return prefs(context).getBoolean("GuideSupportPageAdd", false);
    }

    /**
     * Stores the value getGuideSupportPageAdd reads.
     */
    public static void setGuideSupportPageAdd(Context context, boolean value) {
        prefs(context).edit().putBoolean("GuideSupportPageAdd", value).apply();
    }
}
