package com.project.gtctracker;

import static com.project.gtctracker.Flow.run;
import static com.project.gtctracker.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J21 renewal, J20 SIM recharge and J23 profile edit, each reached from the main screen the
 * launcher opens for a logged-in user with one device.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {

    /**
     * IMEI of the device added in setUp; the expiry tests change its date on the server.
     */
    private static final String IMEI = "359710040000009";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final GtcTracker tracker = new GtcTracker();
    private BackendServer server;
    /**
     * Kept so a test can recreate the activity; main is replaced with the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a user whose password has a digit, logged in before, with one device
        Flow.account(server, "09121234567", "secret1", true);
        // A token is needed to add the device, so setUp logs in once through the API directly.
        String token = JsonParser.parseString(Flow.post("api/login", "phone", tracker.encrypt("09121234567"),
                "password", tracker.encrypt("secret1"))).getAsJsonObject().get("token").getAsString();
        Flow.post("api/userAddDevice", "token", token, "deviceName", "Pride", "deviceImei", IMEI,
                "devicePhone", "09351234567");
        // The same encrypted values the app keeps, so the splash's silent log-in finds them.
        PreferenceHandler.setUser(app, tracker.encrypt("09121234567"));
        PreferenceHandler.setPassword(app, tracker.encrypt("secret1"));
        PreferenceHandler.setIsLogin(app, true);
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void aRenewalTheBankLeavesUnpaidShowsTheFailure() throws Exception {
        menu(MainActivity.TAG_BUY);
        ((Spinner) main.findViewById(R.id.spinnerDevice)).setSelection(1);
        // Half a second lets the selection's handler run before send is tapped.
        run(500);
        main.findViewById(R.id.send).performClick();
        String bank = browser();
        assertTrue(bank, bank.startsWith(server.baseUrl() + "bank/pay?authority="));

        // the browser shows the bank page, which sends the user back through the app's link
        HttpURLConnection page = (HttpURLConnection) new URL(bank).openConnection();
        // Redirects are not followed, so the Location header, which holds the app's return link,
        // can be read.
        page.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // The link must resolve to MainActivity through the manifest's intent filters.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, back.setClass(app, MainActivity.class)).setup();
        toast(R.string.payment_failed);

        // only here, in the test, is a payment made: the bank's paid answer for the recorded authority
        Uri paid = Uri.parse("gtctracker://payment?status=1000&authority=" + Uri.parse(bank).getQueryParameter("authority"));
        // Same authority with status 1000, delivered as a deep link to a new MainActivity.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, paid, app, MainActivity.class)).setup();
        toast(R.string.payments_successfully);
    }

    @Test
    public void anExpiredDeviceIsRenewedInAnEmergencyOnceAYear() throws Exception {
        server.setExpireDate(IMEI, LocalDate.now().minusDays(1));
        // a second device of the same name, not expired
        server.addDevice("09121234567", "Pride", "359710040000017");
        menu(MainActivity.TAG_BUY);
        ((Spinner) main.findViewById(R.id.spinnerDevice)).setSelection(1);
        run(500);
        View renew = main.findViewById(R.id.btn_renew);
        renew.performClick();
        toast(R.string.emergency_extension_was_successful);
        // extended now, so the server refuses a second one
        renew.performClick();
        toast(R.string.emergency_renewal_failed);
        // Expired again after a renewal this year, the server refuses with the once-a-year
        // message.
        server.setExpireDate(IMEI, LocalDate.now().minusDays(1));
        renew.performClick();
        toast(R.string.emergency_renewal_once_year);
    }

    @Test
    public void leavingWhileAnEmergencyRenewalFailsKeepsTheAppRunning() throws Exception {
        server.setExpireDate(IMEI, LocalDate.now().minusDays(1));
        menu(MainActivity.TAG_BUY);
        ((Spinner) main.findViewById(R.id.spinnerDevice)).setSelection(1);
        run(500);
        // Stopped before the tap, so the renewal request fails while the user leaves the screen.
        server.stop();
        main.findViewById(R.id.btn_renew).performClick();
        main.onBackPressed();
        // Runs the back stack pop now, so the fragment is gone before the failure arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        run(2000);
        // The renewal screen is gone and the app kept running through the failed answer.
        assertNull(main.findViewById(R.id.btn_renew));
    }

    @Test
    public void aRechargeChecksThePhoneThenOpensTheBank() throws Exception {
        menu(MainActivity.TAG_RECHARGE_SIM_CARD);
        // turning the phone makes the screen anew
        main = controller.recreate().get();
        EditText phone = main.findViewById(R.id.et_phoneNumber);
        // After recreation the phone field is filled again with the device's number from the
        // server.
        until(() -> phone.getText().toString().equals("09351234567"));
        // A seven-digit number gets one message, and an eleven-digit one not starting with 0
        // another.
        phone.setText("0935123");
        main.findViewById(R.id.btn_buy).performClick();
        toast(R.string.device_phone_number);
        phone.setText("19351234567");
        main.findViewById(R.id.btn_buy).performClick();
        toast(R.string.phone_number_not_valid);

        phone.setText("09351234567");
        main.findViewById(R.id.radio_hamrahaval).performClick();
        ((Spinner) main.findViewById(R.id.sp_price)).setSelection(4);
        ((Spinner) main.findViewById(R.id.sp_bank)).setSelection(1);
        // Half a second for the spinner selections to reach their handlers before buying.
        run(500);
        main.findViewById(R.id.btn_buy).performClick();
        assertTrue(browser().startsWith(server.baseUrl() + "bank/pay?authority="));
    }

    @Test
    public void aNewPhoneIsSavedWithItsCode() throws Exception {
        main();
        // a first edit closes the profile screen; the phone is changed on the second
        saveProfile(R.id.name, "Sara");
        toast(R.string.changes_successfully_recorded);
        // Waits for the profile screen to close before opening it again.
        until(() -> main.findViewById(R.id.submit) == null);
        saveProfile(R.id.phone, "09127654321");
        toast(R.string.re_active_txt);
        until(() -> main.getSupportFragmentManager().findFragmentByTag("activeCode") != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("activeCode").getView();
        // The code sent for the new phone; resend must replace it, and the newer one is typed.
        String first = server.lastSmsCode();
        dialog.findViewById(R.id.resend).performClick();
        until(() -> !server.lastSmsCode().equals(first));
        ((EditText) dialog.findViewById(R.id.code)).setText(server.lastSmsCode());
        dialog.findViewById(R.id.send).performClick();
        toast(R.string.changes_successfully_registered_login_again);

        // The stored user becomes the encrypted new phone, and the server accepts it for log-in.
        assertEquals(tracker.encrypt("09127654321"), PreferenceHandler.getUser(app));
        assertTrue(Flow.post("api/login", "phone", tracker.encrypt("09127654321"),
                "password", tracker.encrypt("secret1")).contains("token"));
    }

    @Test
    public void aNewPasswordAsksToLogInAgain() throws Exception {
        main();
        saveProfile(R.id.password, "changed2");
        toast(R.string.you_need_login_again_after_changing_your_password);
        // Changing the password sends the user back to the splash, and the new one logs in.
        assertEquals(SplashActivity.class.getName(), Flow.started());
        assertTrue(Flow.post("api/login", "phone", tracker.encrypt("09121234567"),
                "password", tracker.encrypt("changed2")).contains("token"));
        // The loader fragment must be gone once this flow ends.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void aLanguageTheServerDoesNotTakeClosesTheLoader() throws Exception {
        menu(MainActivity.TAG_LANGUAGE);
        // the session ended on the server, then the network is gone
        Flow.post("api/logout", "token", PreferenceHandler.getSecure(app));
        chooseEnglish();
        // With the server gone, the second choice must close the loader and show the connection
        // toast.
        server.stop();
        chooseEnglish();
        toast(R.string.connected_server);
    }

    /** Picks English on the language screen, confirms, and waits for the loader to close. */
    private void chooseEnglish() {
        Flow.tap(main.findViewById(R.id.rlative1));
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("popup");
        // The popup's left button confirms the language change.
        confirm.requireView().findViewById(R.id.popup_leftButton).performClick();
        run(500);
        until(() -> main.getSupportFragmentManager().findFragmentByTag("loading") == null);
    }

    /** The main screen, as the launcher opens it after the silent log-in. */
    private void main() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // With the stored login the splash must open MainActivity and not the login screen.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        main = controller.get();
    }

    /** Opens the profile from the drawer's header, types the value into that field and saves. */
    private void saveProfile(int field, String value) {
        main.findViewById(R.id.btnShowProfile).performClick();
        until(() -> main.findViewById(R.id.submit) != null);
        ((EditText) main.findViewById(field)).setText(value);
        main.findViewById(R.id.submit).performClick();
    }

    /** Taps the drawer item with that tag and waits while its screen loads its lists. */
    private void menu(String tag) {
        main();
        for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
            // Matches on the item's tag; every matching row is clicked.
            if (main.drawerAdapter.getItem(i).getTag().equals(tag)) {
                main.drawerAdapter.getView(i, null, main.drawerList).performClick();
            }
        }
        run(1000);
        // Waits for a view of one of the screens reached from the menu.
        until(() -> main.findViewById(R.id.send) != null || main.findViewById(R.id.btn_buy) != null
                || main.findViewById(R.id.rlative1) != null);
        // Then for any progress dialog to close, so the lists are loaded.
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The address the app handed to the browser. */
    private String browser() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without ACTION_VIEW
        // started earlier are dropped here.
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(next[0].getAction()));
        return next[0].getDataString();
    }

    /** Waits for the toast, in the app's language (fa). */
    private void toast(int text) {
        // showedToast looks at every toast shown so far, not only the latest, with the text taken
        // from main's resources.
        until(() -> ShadowToast.showedToast(main.getString(text)));
    }
}
