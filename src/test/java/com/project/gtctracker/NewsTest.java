package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static com.project.gtctracker.Flow.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.project.gtctracker.fragment.ListNewsFragment;
import com.project.gtctracker.fragment.NotificationFragment;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ServiceHelper;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J18: news the operator adds on the backend stand-in is listed under the drawer's messages, stored
 * and opened; the detail fetches the item itself when a notification gives only its id.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        logIn(server, context);
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void operatorNewsIsListedAndOpens() throws Exception {
        // addNews returns the id the server gave the item, used for the stored-id check and the
        // id-only intent.
        int id = server.addNews("Service window", "No positions tonight from 1 to 2.");
        MainActivity main = main(server, context);
        drawer(main, R.string.notif);
        RecyclerView list = list(main, ListNewsFragment.class);
        // Waits for the adapter to be set and to hold the one item.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Listing the news stores the newest id as the last one seen.
        assertEquals(id, PreferenceHandler.getLastNewsId(context));

        row(list, 0).performClick();
        // The row's click starts the detail screen with the item in its intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        FragmentDetailNotification detail = Robolectric.buildActivity(FragmentDetailNotification.class, opened).setup().get();
        assertEquals("Service window", text(detail, R.id.subject));
        assertEquals("No positions tonight from 1 to 2.", text(detail, R.id.text));

        // the notification below API 26 sends only "id"
        FragmentDetailNotification byId = Robolectric.buildActivity(FragmentDetailNotification.class,
                new Intent(context, FragmentDetailNotification.class).putExtra("isFromNotification", true)
                        .putExtra("id", id)).setup().get();
        // Given only the id, the detail screen fetches the item, so the subject appears only after
        // the answer.
        until(() -> text(byId, R.id.subject).equals("Service window"));
        assertEquals("No positions tonight from 1 to 2.", text(byId, R.id.text));
    }

    @Test
    public void aRefusedCountryLookupStillShowsTheNewsTab() throws Exception {
        // The first server is stopped before a second starts with the country option.
        Flow.stop(server);
        server = Flow.server("country=");
        MainActivity main = main(server, context);
        // The toolbar's left icon puts NotificationFragment into content_frame.
        main.findViewById(R.id.toolbar_main_left_icon).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationFragment);
        ViewPager tabs = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.pager);
        // Two pages are expected even when the country lookup fails.
        until(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 2);
    }

    /**
     * Logs in, stores the user as the login page does and starts MainActivity, which loads the
     * devices. The server comes from Flow.server, which also readies the host.
     */
    static MainActivity main(BackendServer server, Context context) throws Exception {
        int userId = logIn(server, context);
        // Stored locally under the id the server returned.
        UserInfoModel.insert(context, new UserInfoModel(userId, "Sara", "Ahmadi", "", "09121234567"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Flow.run(1000);
        return main;
    }

    /** Taps the drawer row with this title and lets its delayed action run. */
    static void drawer(MainActivity main, int title) {
        // Matches on the title resource; every matching row is clicked.
        for (int i = 0; i < main.drawerAdapter.getCount(); i++) {
            if (main.drawerAdapter.getItem(i).getTitleRes() == title) {
                main.drawerAdapter.getView(i, null, main.drawerList).performClick();
            }
        }
        Flow.run(1000);
    }

    /** The list of the first fragment of this class, searched in the activity and its fragments' children. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        // One-element array, since the lambda can only write through an effectively final holder.
        Fragment[] found = new Fragment[1];
        // Waits until such a fragment exists and has its view.
        until(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null && found[0].getView() != null);
        return found[0].getView().findViewById(R.id.recyclerview);
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            // Depth-first through each fragment's child manager; the first match in manager order
            // wins.
            Fragment inner = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The list's row at this position, once laid out. */
    static View row(RecyclerView list, int position) {
        // A layout at 480 by 2000 creates the rows; getChildAt counts laid-out children, which
        // equals the adapter position only while the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    /** Registers, activates and logs in a user through the app's web-service helper; returns its id. */
    static int logIn(BackendServer server, Context context) throws Exception {
        GtcTracker tracker = new GtcTracker();
        String phone = tracker.encrypt("09121234567");
        String password = tracker.encrypt("secret");
        ServiceHelper helper = ServiceHelper.getInstance();
        helper.register(phone, password, "", "Sara", "", "Ahmadi", "android", "en").execute();
        helper.activeUser(server.lastSmsCode()).execute();
        String body = helper.login(phone, password, "push").execute().body();
        // The token from the login JSON is stored for later requests.
        PreferenceHandler.setSecure(context, JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
        PreferenceHandler.setIsLogin(context, true);
        // The user id is read from userInfo.pkId in the same answer.
        int userId = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("userInfo").get("pkId").getAsInt();
        PreferenceHandler.setUserId(context, userId);
        return userId;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
