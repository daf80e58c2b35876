package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.webservice.ServiceHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J21 renewal, J20 SIM recharge and J23 profile edit, each reached from the main screen the
 * launcher opens for a logged-in user with one device.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {

    private static final String IMEI = "359710040000009";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final GtcTracker tracker = new GtcTracker();
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.project.gtctracker.firebaseinitprovider");
        server = BackendServer.start(8765);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a user whose password has a digit, as the register page sends it, logged in with one device
        String phone = tracker.encrypt("09121234567");
        String password = tracker.encrypt("secret1");
        ServiceHelper helper = ServiceHelper.getInstance();
        helper.register(phone, password, "", "Sara", "", "Ahmadi", "android", "fa").execute();
        helper.activeUser(server.lastSmsCode()).execute();
        JsonObject login = JsonParser.parseString(helper.login(phone, password, "").execute().body()).getAsJsonObject();
        PreferenceHandler.setSecure(app, login.get("token").getAsString());
        helper.addDevice(login.getAsJsonObject("userInfo").get("pkId").getAsInt(), "Pride", "car", IMEI,
                "09351234567", "ff0000", "", "", "", "").execute();
        PreferenceHandler.setUser(app, phone);
        PreferenceHandler.setPassword(app, password);
        PreferenceHandler.setIsLogin(app, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRenewalTheBankLeavesUnpaidShowsTheFailure() throws Exception {
        menu(MainActivity.TAG_BUY);
        ((Spinner) main.findViewById(R.id.spinnerDevice)).setSelection(1);
        run(500);
        main.findViewById(R.id.send).performClick();
        String bank = browser();
        assertTrue(bank, bank.startsWith(server.baseUrl() + "bank/pay?authority="));

        // the browser shows the bank page, which sends the user back through the app's link
        HttpURLConnection page = (HttpURLConnection) new URL(bank).openConnection();
        page.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, back.setClass(app, MainActivity.class)).setup();
        toast(R.string.payment_failed);

        // only here, in the test, is a payment made: the bank's paid answer for the recorded authority
        Uri paid = Uri.parse("gtctracker://payment?status=1000&authority=" + Uri.parse(bank).getQueryParameter("authority"));
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, paid, app, MainActivity.class)).setup();
        toast(R.string.payments_successfully);
    }

    @Test
    public void anExpiredDeviceIsRenewedInAnEmergencyOnceAYear() throws Exception {
        server.setExpireDate(IMEI, LocalDate.now().minusDays(1));
        menu(MainActivity.TAG_BUY);
        ((Spinner) main.findViewById(R.id.spinnerDevice)).setSelection(1);
        run(500);
        main.findViewById(R.id.btn_renew).performClick();
        toast(R.string.emergency_extension_was_successful);
        // extended now, so the server refuses a second one
        main.findViewById(R.id.btn_renew).performClick();
        toast(R.string.emergency_renewal_failed);
        server.setExpireDate(IMEI, LocalDate.now().minusDays(1));
        main.findViewById(R.id.btn_renew).performClick();
        toast(R.string.emergency_renewal_once_year);
    }

    @Test
    public void aRechargeChecksThePhoneThenOpensTheBank() throws Exception {
        menu(MainActivity.TAG_RECHARGE_SIM_CARD);
        EditText phone = main.findViewById(R.id.et_phoneNumber);
        until(() -> phone.getText().toString().equals("09351234567"));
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
        run(500);
        main.findViewById(R.id.btn_buy).performClick();
        assertTrue(browser().startsWith(server.baseUrl() + "bank/pay?authority="));
    }

    @Test
    public void aNewPhoneIsSavedWithItsCode() throws Exception {
        main();
        main.findViewById(R.id.btnShowProfile).performClick();
        until(() -> main.findViewById(R.id.submit) != null);
        ((EditText) main.findViewById(R.id.phone)).setText("09127654321");
        main.findViewById(R.id.submit).performClick();
        toast(R.string.re_active_txt);
        until(() -> main.getSupportFragmentManager().findFragmentByTag("activeCode") != null);
        android.view.View dialog = main.getSupportFragmentManager().findFragmentByTag("activeCode").getView();
        ((EditText) dialog.findViewById(R.id.code)).setText(server.lastSmsCode());
        dialog.findViewById(R.id.send).performClick();
        toast(R.string.changes_successfully_registered_login_again);

        assertEquals(tracker.encrypt("09127654321"), PreferenceHandler.getUser(app));
        assertEquals(200, ServiceHelper.getInstance().login(tracker.encrypt("09127654321"), tracker.encrypt("secret1"),
                "push").execute().code());
    }

    /** The main screen, as the launcher opens it after the silent log-in. */
    private void main() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Taps the drawer item with that tag and waits while its screen loads its lists. */
    private void menu(String tag) {
        main();
        for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
            if (main.drawerAdapter.getItem(i).getTag().equals(tag)) {
                main.drawerAdapter.getView(i, null, main.drawerList).performClick();
            }
        }
        run(1000);
        until(() -> main.findViewById(R.id.send) != null || main.findViewById(R.id.btn_buy) != null);
        until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The address the app handed to the browser. */
    private String browser() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(next[0].getAction()));
        return next[0].getDataString();
    }

    private void toast(int text) {
        // in the app's language (fa)
        until(() -> ShadowToast.showedToast(main.getString(text)));
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("the app did not get there in time", System.currentTimeMillis() < end);
            run(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
