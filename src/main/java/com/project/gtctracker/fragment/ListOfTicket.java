/*
 * Shows the current user's support tickets and opens AddTicketFragment, either empty from the add
 * button or with an existing ticket from a SendTicketEvent. Each view creation fetches the ticket
 * list for the user id held by MainActivity, keeps only entries without a reply id, and binds them
 * to a TicketAdapter. When no tickets come back, the add-ticket guide is shown until dismissed,
 * and an RxJava subject can replay it on demand. The greenrobot EventBus registration made in
 * onCreateView is removed, and the pending list request cancelled, in onDetach.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.gtctracker.GuidePage;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.TicketAdapter;
import com.project.gtctracker.event.SendGuideIcon;
import com.project.gtctracker.event.SendTicketEvent;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.TicketListModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.FloatingActionButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOfTicket extends Fragment {
    private LinearLayoutManager layoutManager;
    RecyclerView list;
    FloatingActionButton add;
    /**
     * Kept by the fragment instance across view recreation, which is why onCreateView clears it
     * before loading again.
     */
    private TicketAdapter adapter;
    private DialogFragment loadingDialog;
    private DeviceInformation information;
    private Call<String> callGet;
    private Disposable guideAgain;
    /**
     * Filled in getTicketList and handed to the adapter as its data.
     */
    private List<TicketList> listOfTickets = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfTicket.class.getName());
        add = view.findViewById(R.id.add);
        list = view.findViewById(R.id.recyclerview);
        // Checked first so that a recreated view of the same instance does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        add.setVisibility(View.VISIBLE);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        // Empties rows left from a previous view before the new request fills the list.
        if (adapter != null)
            adapter.clear();
        getTicketList();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a SendGuideIcon event on the EventBus before the add screen is added.
                EventBus.getDefault().post(new SendGuideIcon());
                ((MainActivity) getActivity()).addFragment(false, new AddTicketFragment(), null, true, 1, getString(R.string.add_ticket_fm));

            }
        });

        // Each emission on this subject replays the add-ticket guide, delivered on the main
        // thread.
        com.project.gtctracker.event.EventBus.getInstance().getShowGuideAgainTicketSubject().observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
                guideAgain = d;
            }

            @Override
            public void onNext(Integer integer) {
                try {
                    // Clearing the seen flag first makes the check below pass, so the guide always
                    // shows when requested.
                    PreferenceHandler.setGuideSupportPageAdd(getActivity(), false);
                    if (!PreferenceHandler.getGuideSupportPageAdd(getActivity())) {
                        GuidePage.show(getActivity(), add,
                                getString(R.string.guide_add_ticket_title),
                                getString(R.string.guide_add_ticket_description),
                                new GuidePage.onGuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        // Only a dismissal through the guide listener stores the
                                        // guide as seen; the button listener does nothing.
                                        PreferenceHandler.setGuideSupportPageAdd(getActivity(), true);
                                    }
                                }, new GuidePage.onBtnListener() {
                                    @Override
                                    public void onDismiss(View view) {

                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {

            }

        });
        return view;
    }

    @Subscribe
    public void getEvent(SendTicketEvent event) {
        Bundle bundle = new Bundle();
        // The tapped ticket is passed as "item", so AddTicketFragment gets an existing ticket
        // rather than the null bundle the add button sends.
        bundle.putSerializable("item", event.ticket);
        EventBus.getDefault().post(new SendGuideIcon());
        ((MainActivity) getActivity()).addFragment(false, new AddTicketFragment(), bundle, true, 1, getString(R.string.add_ticket_fm));

    }

    @Override
    public void onDetach() {
        // Pairs with the register in onCreateView; events posted after this no longer reach the
        // fragment.
        EventBus.getDefault().unregister(this);
        // A list request still under way would answer a detached fragment.
        if (callGet != null)
            callGet.cancel();
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        // Ends the subscription made in onCreateView; the next view makes its own.
        guideAgain.dispose();
        super.onDestroyView();

    }

    private void getTicketList() {
        // The dialog opened here is dismissed at the end of onResponse and in onFailure.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        // The user id is read from MainActivity, so this cast needs the fragment to be hosted
        // there.
        callGet = ServiceHelper.getInstance().getTicketList(((MainActivity) getActivity()).user.getPkId());
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    TicketListModel ticketListModel = new Gson().fromJson(response.body(), TicketListModel.class);
                    // An empty list only triggers the guide; the loop and adapter below still run
                    // and bind an empty adapter.
                    if (ticketListModel.getTickets().size() <= 0) {
                        if (!PreferenceHandler.getGuideSupportPageAdd(getActivity())) {
                            GuidePage.show(getActivity(), add,
                                    getString(R.string.guide_add_ticket_title),
                                    getString(R.string.guide_add_ticket_description),
                                    new GuidePage.onGuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            PreferenceHandler.setGuideSupportPageAdd(getActivity(), true);
                                        }
                                    }, new GuidePage.onBtnListener() {
                                        @Override
                                        public void onDismiss(View view) {

                                        }
                                    });
                        }
                    }
                    // replies are left out, only the opening tickets are listed
                    for (TicketList ticket : ticketListModel.getTickets()) {
                        if (ticket.getReplyId() == null) {
                            listOfTickets.add(ticket);

                        }
                    }
                    // The adapter is rebuilt on each load over the same field list.
                    adapter = new TicketAdapter(listOfTickets, getActivity());
                    list.setAdapter(adapter);

                } else if (response.code() != 204) {
                    // Only a 400 shows the server's error text; other codes besides 200 and 204
                    // close the dialog with no message.
                    if (response.code() == 400) {
                        try {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // A failed request shows a generic server message; the catch covers a fragment
                    // that is no longer attached when it arrives.
                    Toaster.toast(getActivity(), getString(R.string.Server_problem));
                    loadingDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

        });
    }
}
