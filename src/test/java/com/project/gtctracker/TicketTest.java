package com.project.gtctracker;

import static com.project.gtctracker.NewsTest.logIn;
import static com.project.gtctracker.NewsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.project.gtctracker.fragment.AddTicketFragment;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.TicketListModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ServiceHelper;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: a support ticket is opened, listed, answered by the user and by support.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private BackendServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(8765);
        userId = logIn(server, context);
        UserInfoModel.insert(context, new UserInfoModel(userId, "Sara", "Ahmadi", "", "09121234567"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewTicketIsListedRepliedToAndReadsTheSupportReply() throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        open(host, null);
        ((EditText) host.findViewById(R.id.name)).setText("No position");
        ((Spinner) host.findViewById(R.id.spinnerType)).setSelection(1);
        send(host, "The car shows no position since noon.");
        RecyclerView thread = host.findViewById(R.id.list);
        until(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
        send(host, "It is parked outside.");
        until(() -> thread.getAdapter().getItemCount() == 2);

        TicketList ticket = tickets().get(0);
        assertEquals("No position", ticket.getSubject());
        assertEquals(2, (int) ticket.getPriority());
        server.supportReply(ticket.getPkId(), "Please restart the device.");

        AppCompatActivity again = Robolectric.setupActivity(AppCompatActivity.class);
        open(again, ticket);
        RecyclerView reopened = again.findViewById(R.id.list);
        until(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 3);
        reopened.measure(0, 0);
        reopened.layout(0, 0, 480, 2000);
        assertEquals("Please restart the device.",
                ((TextView) reopened.getChildAt(2).findViewById(R.id.ticket_message)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        open(host, null);
        ((EditText) host.findViewById(R.id.name)).setText("No position");
        send(host, "");
        until(() -> context.getString(R.string.enter_message_text).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals(0, tickets().size());
    }

    private static void open(AppCompatActivity host, TicketList ticket) {
        AddTicketFragment fragment = new AddTicketFragment();
        if (ticket != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", ticket);
            fragment.setArguments(bundle);
        }
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static void send(AppCompatActivity host, String message) {
        ((EditText) host.findViewById(R.id.text)).setText(message);
        host.findViewById(R.id.enter).performClick();
    }

    private java.util.List<TicketList> tickets() throws Exception {
        String body = ServiceHelper.getInstance().getTicketList(userId).execute().body();
        return new Gson().fromJson(body, TicketListModel.class).getTickets();
    }
}
