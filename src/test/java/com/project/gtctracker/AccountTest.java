/*
 * Drives LoginActivity under Robolectric through log-in, registration, activation and password
 * reset. Each test gets a server from Flow.server() before it runs, and Flow.stop(server) runs
 * after it. open and page build the activity and reach its pager pages by fragment class, and
 * logIn and register fill a form reached from the first page and submit it. Results are read from
 * the toast, the next started activity, stored preferences and models, the pager's current item
 * and the last SMS the server sent. The pager items asserted are 1 for register, 2 for log-in, 3
 * for forgot password and 4 for activation.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;
import com.project.gtctracker.fragment.ForgotPasswordFragment;
import com.project.gtctracker.fragment.GetActiveCodeFragment;
import com.project.gtctracker.fragment.LoginFragment;
import com.project.gtctracker.fragment.RegisterFragment;
import com.project.gtctracker.fragment.SplashFragment;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.UserInfoModel;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J2-J6 from LoginActivity's first page (where the launcher sends a new user), against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Written with a leading 0. aPhoneNotOfTheCountryIsRefusedWithAnExample types the same digits
     * without that 0 to be refused.
     */
    private static final String PHONE = "09121234567";
    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    /**
     * Set by open, or directly in theCodeFromTheSmsActivatesTheNewAccount. page and the assertions
     * read it, so one of these must run first.
     */
    private LoginActivity activity;

    @Before
    public void startServer() throws Exception {
        server = Flow.server();
    }

    @After
    public void stopServer() {
        Flow.stop(server);
    }

    /**
     * Builds a new LoginActivity, taps the given button on its first page and returns that page's
     * view. Every flow below starts here except theCodeFromTheSmsActivatesTheNewAccount, which
     * builds the activity itself.
     */
    private View open(int button) {
        // setup() takes the activity through create, start and resume, so the pager and its first
        // page exist before the tap.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View first = Flow.page(activity, SplashFragment.class).getView();
        Flow.tap(first.findViewById(button));
        return first;
    }

    /**
     * Returns the view of the pager page shown by the given fragment class in the current
     * activity, so activity must already be set.
     */
    private View page(Class<? extends androidx.fragment.app.Fragment> type) {
        return Flow.page(activity, type).getView();
    }

    /**
     * Submits the form with a plain performClick, so empty or malformed input reaches the app's
     * own checks unchanged.
     */
    private void logIn(String phone, String password) {
        open(R.id.login);
        View login = page(LoginFragment.class);
        Flow.type(login.findViewById(R.id.phone), phone);
        Flow.type(login.findViewById(R.id.password), password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void logInOpensTheMainScreen() throws Exception {
        // The final true makes the account already active, in contrast to the false in
        // anAccountIsActivatedFromTheFirstPage, so logging in goes straight through.
        Flow.account(server, PHONE, "sec.ret0", true);
        server.addDevice(PHONE, "Pride", "359710040000009");

        // typed with the Persian keyboard's zero
        logIn(PHONE, "sec.ret\u06f0");

        // The stored password ends in an ASCII 0, so reaching MainActivity shows that the typed
        // Persian zero was matched as the same digit.
        assertEquals(MainActivity.class.getName(), Flow.started());
        assertTrue(PreferenceHandler.getIsLogin(context));
        // a device that has not reported yet has no last location
        assertEquals(1, DeviceInformation.getAll(context).size());
    }

    @Test
    public void logInWithEmptyFieldsAsksForBoth() {
        // With both fields empty the app shows a single combined message, not one message per
        // field.
        logIn("", "");

        assertEquals(activity.getString(R.string.enter_number_password), Flow.toast());
    }

    @Test
    public void aPhoneNotOfTheCountryIsRefusedWithAnExample() {
        // Ten digits with no leading 0. The expected toast joins the request, a newline and a
        // space, the word for example and the sample number, in exactly that form.
        logIn("9121234567", "secret1");

        assertEquals(activity.getString(R.string.pls_write_mobile) + "\n " + activity.getString(R.string.example)
                + " 09121111111", Flow.toast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Flow.account(server, PHONE, "secret1", true);

        logIn(PHONE, "secret2");

        assertEquals(activity.getString(R.string.password_entered_incorrect), Flow.toast());
        // No activity was started after the refusal, so the user stays on the log-in page.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    /**
     * Fills the whole registration form with the same name and PHONE every time; only the password
     * varies, so each test below isolates one check.
     */
    private void register(String password) {
        open(R.id.register);
        View form = page(RegisterFragment.class);
        Flow.type(form.findViewById(R.id.name), "Sara");
        Flow.type(form.findViewById(R.id.family), "Ahmadi");
        Flow.type(form.findViewById(R.id.mobileNumber), PHONE);
        Flow.type(form.findViewById(R.id.password), password);
        form.findViewById(R.id.register).performClick();
    }

    @Test
    public void aPasswordShorterThanSixIsRefused() {
        // Five characters, one below the minimum of six. The pager staying at 1 shows that the
        // register form was not left.
        register("12345");

        assertEquals(activity.getString(R.string.password_must_least_characters_long), Flow.toast());
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() throws Exception {
        // An account already exists for PHONE, so registering the same number must fail on the
        // server side even though the password differs.
        Flow.account(server, PHONE, "secret1", true);

        register("secret2");

        assertEquals(activity.getString(R.string.duplicate_phone_number), Flow.toast());
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void registerOpensTheActivationPage() {
        register("secret1");

        // Page 4 is the activation page. The stored has-code flag and an SMS containing the
        // server's last code show that a code was issued for the new account.
        Flow.until(() -> activity.pager.getCurrentItem() == 4);
        assertTrue(PreferenceHandler.getIsHasCode(context));
        assertTrue(server.lastSms().contains(server.lastSmsCode()));
    }

    @Test
    public void theCodeFromTheSmsActivatesTheNewAccount() throws Exception {
        // registered on this phone, not yet activated: the app starts at the activation page
        Flow.post("api/register", "firstName", "Sara", "lastName", "Ahmadi", "email", "sara@example.com",
                "phone", new GtcTracker().encrypt(PHONE), "password", new GtcTracker().encrypt("secret1"));
        // Phone and password are stored encrypted with GtcTracker, in the same form in which they
        // were sent to api/register.
        PreferenceHandler.setUser(context, new GtcTracker().encrypt(PHONE));
        PreferenceHandler.setPassword(context, new GtcTracker().encrypt("secret1"));
        PreferenceHandler.setIsHasCode(context, true);
        PreferenceHandler.setWhereComeFrome(context, "SignUp");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View code = page(GetActiveCodeFragment.class);

        // A successful SmsRetriever broadcast carrying the server's last SMS. The page must
        // extract the code from that text into the cod field, which is checked next.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.lastSms());
        context.sendBroadcast(sms);
        Flow.run(100);
        assertEquals(server.lastSmsCode(), Flow.text(code.findViewById(R.id.cod)));
        code.findViewById(R.id.btn_sendNumber).performClick();

        assertEquals(MainActivity.class.getName(), Flow.started());
        // The e-mail given at registration is read back from the stored user info, so activation
        // also saved the account's profile.
        assertEquals("sara@example.com", UserInfoModel.getAll(context).get(0).getEmail());
    }

    @Test
    public void anAccountIsActivatedFromTheFirstPage() throws Exception {
        // false leaves the account inactive, so the first page's code button leads to a real
        // activation; the device added next is expected locally afterwards.
        Flow.account(server, PHONE, "secret1", false);
        server.addDevice(PHONE, "Pride", "359710040000009");
        PreferenceHandler.setUser(context, new GtcTracker().encrypt(PHONE));
        PreferenceHandler.setPassword(context, new GtcTracker().encrypt("secret1"));
        open(R.id.gotoCod);
        View code = page(GetActiveCodeFragment.class);
        Flow.type(code.findViewById(R.id.et_phone_number), PHONE);
        code.findViewById(R.id.submit).performClick();
        // The code field appears only after the phone has been submitted, so the test waits for it
        // before typing.
        Flow.until(() -> code.findViewById(R.id.cod).getVisibility() == View.VISIBLE);

        Flow.type(code.findViewById(R.id.cod), server.lastSmsCode());
        code.findViewById(R.id.btn_sendNumber).performClick();

        assertEquals(MainActivity.class.getName(), Flow.started());
        // The device added on the server was stored locally once activation logged the user in.
        assertEquals(1, DeviceInformation.getAll(context).size());
    }

    @Test
    public void anAccountAlreadyActiveIsSentToLogIn() throws Exception {
        // For an already active account, submitting the phone is refused with a toast and the
        // pager then moves to log-in, page 2.
        Flow.account(server, PHONE, "secret1", true);
        open(R.id.gotoCod);
        View code = page(GetActiveCodeFragment.class);
        Flow.type(code.findViewById(R.id.et_phone_number), PHONE);
        code.findViewById(R.id.submit).performClick();

        assertEquals(activity.getString(R.string.account_already_activated), Flow.toast());
        Flow.until(() -> activity.pager.getCurrentItem() == 2);
    }

    @Test
    public void anUnknownPhoneGetsNoNewPassword() {
        // No account was created, so the server does not know PHONE.
        open(R.id.login);
        Flow.tap(page(LoginFragment.class).findViewById(R.id.forgot));
        View forgot = page(ForgotPasswordFragment.class);
        Flow.type(forgot.findViewById(R.id.mobile), PHONE);
        forgot.findViewById(R.id.submit).performClick();

        assertEquals(activity.getString(R.string.phone_number_not_available), Flow.toast());
        // Page 3 is the forgot-password page. Staying there shows that the refusal kept the form
        // open.
        assertEquals(3, activity.pager.getCurrentItem());
    }

    @Test
    public void aNewPasswordIsSentAndTheLogInPageShows() throws Exception {
        Flow.account(server, PHONE, "secret1", true);
        open(R.id.login);
        Flow.tap(page(LoginFragment.class).findViewById(R.id.forgot));
        View forgot = page(ForgotPasswordFragment.class);
        Flow.type(forgot.findViewById(R.id.mobile), PHONE);
        forgot.findViewById(R.id.submit).performClick();

        // After a successful reset the pager returns to log-in, and the last SMS carries the
        // server's last code.
        Flow.until(() -> activity.pager.getCurrentItem() == 2);
        assertTrue(server.lastSms().contains(server.lastSmsCode()));
    }
}
