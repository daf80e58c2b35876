/*
 * Runs the support-ticket screens against a fresh server: setUp logs in through NewsTest.main,
 * opens the ticket list from the drawer, taps add and names the new ticket. Tests type into the
 * message field with send and wait on adapter counts with until. tickets reads the server's record
 * of the user's tickets through ServiceHelper, using the user id saved at log-in. Two tests hold
 * the server object's monitor in synchronized blocks while they act on the screen, and push, from
 * AlarmTest, delivers a notification payload to the app.
 */
package com.project.gtctracker;

import static com.project.gtctracker.AlarmTest.push;
import static com.project.gtctracker.Flow.until;
import static com.project.gtctracker.NewsTest.drawer;
import static com.project.gtctracker.NewsTest.list;
import static com.project.gtctracker.NewsTest.main;
import static com.project.gtctracker.NewsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.project.gtctracker.fragment.ListOfTicket;
import com.project.gtctracker.guide.GuideView;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.TicketListModel;
import com.project.gtctracker.webservice.ServiceHelper;

import java.util.List;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: from the drawer's support item a ticket is opened, listed, answered by the user and by
 * support.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    private int userId;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        main = main(server, context);
        // Read after log-in so tickets can query this user's list.
        userId = PreferenceHandler.getUserId(context);
        drawer(main, R.string.support);
        ((View) list(main, ListOfTicket.class).getParent()).findViewById(R.id.add).performClick();
        // The new-ticket form counts as shown once its subject field exists.
        until(() -> main.findViewById(R.id.name) != null);
        ((EditText) main.findViewById(R.id.name)).setText("No position");
    }

    @After
    public void tearDown() {
        Flow.stop(server);
    }

    @Test
    public void aNewTicketIsListedRepliedToAndReadsTheSupportReply() throws Exception {
        ((Spinner) main.findViewById(R.id.spinnerType)).setSelection(1);
        // Spinner position 1 is stored as priority 2, checked below; the first message creates the
        // ticket and opens its thread with one entry.
        send("The car shows no position since noon.");
        RecyclerView thread = main.findViewById(R.id.list);
        until(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
        send("It is parked outside.");
        // A second message is appended to the same thread.
        until(() -> thread.getAdapter().getItemCount() == 2);
        TicketList ticket = tickets().get(0);
        assertEquals(2, (int) ticket.getPriority());
        // Added on the server only; the thread shows it after the list is reopened.
        server.supportReply(ticket.getPkId(), "Please restart the device.");

        main.onBackPressed();
        RecyclerView tickets = list(main, ListOfTicket.class);
        until(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 1);
        assertEquals("No position", text(row(tickets, 0), R.id.ticket_subject));
        row(tickets, 0).performClick();
        until(() -> main.findViewById(R.id.list) != null);
        RecyclerView reopened = main.findViewById(R.id.list);
        // Reopened, the thread holds the two user messages and then the support reply, last at
        // position 2.
        until(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 3);
        assertEquals("Please restart the device.", text(row(reopened, 2), R.id.ticket_message));

        // a push for the next support reply appends it to the open thread
        server.supportReply(ticket.getPkId(), "Is it back?");
        push("ticket", String.valueOf(ticket.getPkId()), "No position", "Is it back?");
        // The push appends the reply to the open thread without reopening it, so the count grows
        // from 3 to 4.
        until(() -> reopened.getAdapter().getItemCount() == 4);
        assertEquals("Is it back?", text(row(reopened, 3), R.id.ticket_message));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        // An empty message is stopped before any request: a toast, no loading fragment and no
        // ticket on the server.
        send("");
        until(() -> main.getString(R.string.enter_message_text).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals(0, tickets().size());
    }

    @Test
    public void aReplyToATicketWhoseThreadDidNotLoadGoesToThatTicket() throws Exception {
        send("The car shows no position since noon.");
        RecyclerView thread = main.findViewById(R.id.list);
        until(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
        main.onBackPressed();
        RecyclerView tickets = list(main, ListOfTicket.class);
        until(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 1);
        // the server holds the thread's request until the app gives up on it
        synchronized (server) {
            // Opening the row starts the thread request; the loading fragment appears and then
            // goes away while the lock is still held.
            row(tickets, 0).performClick();
            until(() -> main.getSupportFragmentManager().findFragmentByTag("loading") != null);
            until(() -> main.getSupportFragmentManager().findFragmentByTag("loading") == null);
        }
        // Sent after the lock is released; the thread then shows only this message.
        send("It is parked outside.");
        RecyclerView reopened = main.findViewById(R.id.list);
        until(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 1);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loading"));
        // Only one top-level ticket, with no replyId, exists, so the message was filed under the
        // existing ticket rather than as a new one.
        assertEquals(1, tickets().stream().filter(t -> t.getReplyId() == null).count());
    }

    @Test
    public void aTicketOpenedFromItsNotificationKeepsItsThreadWhenRecreated() throws Exception {
        send("The car shows no position since noon.");
        RecyclerView thread = main.findViewById(R.id.list);
        until(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
        // A push for the new ticket, then a fresh MainActivity, which must show that ticket's
        // one-message thread.
        push("ticket", String.valueOf(tickets().get(0).getPkId()), "No position", "Please restart.");
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> shows(opened.get(), 1));
        // recreate rebuilds the activity, and the thread must be shown again with its message.
        opened.recreate();
        until(() -> shows(opened.get(), 1));
    }

    private static boolean shows(MainActivity screen, int messages) {
        RecyclerView thread = screen.findViewById(R.id.list);
        // Null-safe, since the thread list and its adapter may not exist yet after a recreation.
        return thread != null && thread.getAdapter() != null && thread.getAdapter().getItemCount() == messages;
    }

    @Test
    public void theListLeftBeforeItsTicketsArriveAndItsGuideShownOnceOnComingBack() throws Exception {
        main.onBackPressed();
        RecyclerView tickets = list(main, ListOfTicket.class);
        until(() -> tickets.getAdapter() != null);
        // Counted before the guide icon is tapped; the tap must add exactly one guide view.
        int guides = guides(main);
        Flow.tap(MainActivity.icon_guide);
        assertEquals(guides + 1, guides(main));

        synchronized (server) {
            ((View) tickets.getParent()).findViewById(R.id.add).performClick();
            // While the lock is held, add opens the form and two backs leave it and then the list,
            // each given a second of looper time.
            Flow.run(1000);
            main.onBackPressed();
            Flow.run(1000);
            main.onBackPressed();
            Flow.run(1000);
        }
        // After the lock is released, real time and then looper time let the held responses
        // arrive; the list must not come back.
        Thread.sleep(1000);
        Flow.run(1000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.list_of_ticket_fm)));
    }

    private static int guides(MainActivity main) {
        // Counts only direct children of the decor view.
        int n = 0;
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            n += decor.getChildAt(i) instanceof GuideView ? 1 : 0;
        }
        return n;
    }

    private void send(String message) {
        ((EditText) main.findViewById(R.id.text)).setText(message);
        // Nothing runs the looper here; callers wait for the outcome with until.
        main.findViewById(R.id.enter).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<TicketList> tickets() throws Exception {
        // A blocking call on the test thread; Gson maps the body onto TicketListModel.
        String body = ServiceHelper.getInstance().getTicketList(userId).execute().body();
        return new Gson().fromJson(body, TicketListModel.class).getTickets();
    }
}
