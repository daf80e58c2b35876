/*
 * Shows the message history of one support ticket and lets the user open a new ticket or reply to
 * the current one. onCreateView works out which ticket to show, either from a "ticketId" argument
 * set by the notification constructor or from a serialized "item" argument, and passes its id to
 * getTicketListDetail. That call fills items and calls initList, which builds the
 * HistoryTicketAdapter over the same list. The send controls choose between newTicket and
 * replyTicket, and a created ticket's id carries over to later replies through ticketIdResponse
 * and the ticket flag. An EventBus subject pushes id and title pairs to getTicketNewListDetail,
 * which switches the screen to that ticket and appends its newest message.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.gtctracker.R;
import com.project.gtctracker.adapter.HistoryTicketAdapter;
import com.project.gtctracker.event.EventBus;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.TicketListDetail;
import com.project.gtctracker.model.TicketListDetailModel;
import com.project.gtctracker.model.TicketResponseModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTicketFragment extends Fragment {
    /**
     * Ticket read from the "item" argument. It stays null for a notification ticket or a new
     * ticket, and both initList and the parentEnter handler branch on that.
     */
    private TicketList item;
    private View v;
    private RecyclerView list;
    /**
     * Messages backing the adapter, which initList wraps without copying. In the enter handler its
     * size helps decide between creating a ticket and replying.
     */
    private List<TicketListDetail> items;
    private LinearLayoutManager layoutManager;
    private HistoryTicketAdapter adapter;
    private ImageView enter;
    private EditText text,name;
    /**
     * priority is the spinner position plus one, so 1 to 3. pkIdUser comes from the first stored
     * user. tId is the ticket that replies target. ticketId_notification is the id from a
     * notification or event. In each of the last three, -1 means none.
     */
    private Integer priority = 1,pkIdUser = -1,tId = -1,ticketId_notification = -1;
    private List<TicketResponseModel> itemsNewTicket = new ArrayList<>();
    private TicketResponseModel  itemNewTicket;
    private List<TicketListDetail> newTicketDetail =new ArrayList<>();
    private DialogFragment loadingDialog;
    private RelativeLayout header;
    /**
     * onDetach cancels callNewTicket and callReplya. callGet is reassigned by both detail loads.
     */
    private Call <String> callNewTicket, callGet, callReplya;
    private Spinner spinnerType;
    /**
     * Delays each send action by 150 ms and runs it on the main thread, which created this
     * handler.
     */
    private Handler handler = new Handler();
    private RelativeLayout parent,parentEnter;
    private String title,pm;
    private Boolean isFromNotification = false;
    /**
     * Top offset of the window's content view. The layout listener recomputes it on every pass and
     * compares it with the height difference.
     */
    private int contentViewTop = 0;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private boolean keyboardListenersAttached = false;
    /**
     * Set when the message field is touched and cleared by the layout listener after one scroll to
     * the newest message, so the scroll happens once per touch.
     */
    private Boolean UP_KEYBOARD = false;
    /**
     * Set true when newTicket starts. From then on replyTicket sends to ticketIdResponse, the
     * primary key returned for the created ticket, instead of tId.
     */
    boolean ticket = false;
    Integer ticketIdResponse;
    private Disposable newTicketEvents;
    /**
     * Passing ticketId through setArguments also sends any fragment built this way down the
     * notification path in onCreateView. ticketId must be non-null, because putInt unboxes it.
     */
    public AddTicketFragment(Boolean isFromNotification, String title, Integer ticketId) {
        this.isFromNotification = isFromNotification;
        this.ticketId_notification = ticketId;
        this.title = title;
        // The system recreates a fragment with the no-argument constructor and its arguments.
        Bundle arguments = new Bundle();
        arguments.putInt("ticketId", ticketId);
        setArguments(arguments);
    }
    /**
     * Used when the system recreates the fragment and by callers that supply the "item" argument
     * themselves.
     */
    public AddTicketFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_ticket, container, false);
        // Kept in the field so onPause and onDestroy can remove the layout listener from the same
        // view tree.
        this.v = v;
        items = new ArrayList<>();
        keyboardListenersAttached = true;
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus this fragment's height. For example, a root of 2000 px and a
                // fragment of 1200 px give 800, which exceeds a content top of 60 px and counts as
                // the keyboard being up.
                int heightDiff = v.getRootView().getHeight() - v.getHeight();
                contentViewTop = getActivity().getWindow().findViewById(android.R.id.content).getTop();
                Log.e("contentViewTop",contentViewTop+" ");;
                if (heightDiff > (contentViewTop)) {
                    if (UP_KEYBOARD){
                        UP_KEYBOARD = false;
                        try {
                            // If the adapter is still null before the first load, the exception is
                            // swallowed and no scroll happens.
                            list.scrollToPosition(adapter.getItemCount()-1);
                        }catch (Exception e){}
                    }
                    contentViewTop = contentViewTop;
                }
                else {
                    Log.e("viewTreeObserver","view    2222222222222222222222");

                }
            }
        };

        v.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // pkIdUser stays -1 when there is no stored user list. The user id is later sent with new
        // tickets and replies.
        if (UserInfoModel.getAll(getActivity()) != null){
            List<UserInfoModel> users = UserInfoModel.getAll(getActivity());
            pkIdUser = users.get(0).getPkId();
        }
        list = v.findViewById(R.id.list);
        enter = v.findViewById(R.id.enter);
        text = v.findViewById(R.id.text);
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the EditText still handles the touch and shows the keyboard.
                // Only the scroll request is recorded here.
                if (!UP_KEYBOARD){
                    UP_KEYBOARD = true;
                }
                Log.e("list","onTouch");
                return false;
            }
        });
        name = v.findViewById(R.id.name);
        header = v.findViewById(R.id.header);
        parent = v.findViewById(R.id.parent);
        parentEnter = v.findViewById(R.id.parentEnter);
        spinnerType = v.findViewById(R.id.spinnerType);
        // With neither a notification id nor an "item" argument, the else branch throws
        // NullPointerException on the arguments or the item. The catch swallows it, leaving an
        // empty form with tId at -1, which the send handlers treat as a new ticket.
        try {
            // A ticket id in the arguments means the screen was opened from a notification.
            if (getArguments() != null && getArguments().containsKey("ticketId")) {
                isFromNotification = true;
                ticketId_notification = getArguments().getInt("ticketId");
            }
            // The flag is reset and the stored preference cleared.
            if (isFromNotification){
                isFromNotification = false;
                PreferenceHandler.setOpenTicketNotification(getActivity(),false);
                tId = ticketId_notification;
                // The subject shown comes from the stored notification preference, not from the
                // title given to the constructor.
                title = PreferenceHandler.getSubjectTicketNotification(getActivity());
                name.setText(title);
                getTicketListDetail(ticketId_notification.toString());
            }else {
                item =  (TicketList) getArguments().getSerializable("item");
                tId = item.getPkId();
                title = item.getSubject();
                name.setText(title);
                getTicketListDetail(item.getPkId().toString());
            }

        }
        catch (NullPointerException e){

        }
        // Runs only when online. Each tap posts its own delayed send, so two quick taps send
        // twice.
        enter.setOnClickListener(view -> {
            handler.postDelayed(() -> {
                if (GeneralHelper.isOnline(getContext())){
                    if (TextUtils.isEmpty(text.getText().toString())) {
                        Toaster.toast(getActivity(), getString(R.string.enter_message_text));
                        return;
                    }
                    pm = text.getText().toString();
                    // With no messages loaded and no ticket id, this is a new ticket, and it needs a
                    // topic. In every other case the text is sent as a reply.
                    if (items.size() == 0){
                        if (tId == -1){
                            if (TextUtils.isEmpty(name.getText().toString())) {
                                Toaster.toast(getActivity(), getString(R.string.enter_support_topic));
                                return;
                            }
                            title = name.getText().toString();
                            newTicket();
                            Log.e("newTicket()","newTicket()");
                        }else {
                            replyTicket(pm);
                            Log.e("replyTicket()","replyTicket()");
                        }
                    }else {
                        replyTicket(pm);
                        Log.e("replyTicket()0000","replyTicket()");
                    }

                }else {
                    Toaster.toast(getContext(), R.string.error_failur_retrofit);

                }



            }, 150);
        });
        // Decides by item and ticketId_notification rather than by items. A screen opened with an
        // "item" argument always replies, even before its messages load.
        parentEnter.setOnClickListener(view -> {
            handler.postDelayed(() -> {
                if (!TextUtils.isEmpty(text.getText().toString())) {
                    pm = text.getText().toString();
                } else {
                    Toaster.toast(getActivity(), getString(R.string.enter_message_text));
                    return;
                }
                if (item == null && ticketId_notification == -1) { // add new
                    if (!TextUtils.isEmpty(name.getText().toString())) {
                        title = name.getText().toString();
                    } else if (ticketId_notification <= 0) {
                        Toaster.toast(getActivity(), getString(R.string.enter_support_topic));
                        return;
                    }
                    newTicket();
                }
                else { // reply
                    replyTicket(pm);
                }
            }, 150);
        });

        // The order fixes the priority values: emergency gives position 0 and priority 1,
        // important gives 2, and normal gives 3.
        final String[] types = {getString(R.string.emergency),getString(R.string.important),getString(R.string.normal)};
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, types) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The stored language is read on every bind. "fa" or "ar" turn on right-to-left
                // text, and any other value gives left-to-right.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(arrayAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // For example, choosing "normal" at position 2 sends priority 3 with the next
                    // new ticket.
                    priority = i+1;
                } catch (Exception e) { e.printStackTrace(); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // Each event is a list whose first entry is a ticket id in decimal text and whose second
        // entry is its title. Events are delivered on the main thread because the handler updates
        // views. onDestroyView disposes the subscription.
        EventBus.getInstance().getShowNewTicketSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        newTicketEvents = d;
                    }

                    @Override
                    public void onNext(List<String> list) {
                        getTicketNewListDetail(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            return v;



    }
    /**
     * Shows a loading dialog and fetches the ticket's messages. A 200 appends every returned
     * message to items and rebuilds the list through initList. A 204 changes nothing, and a 400
     * toasts the parsed error body. The dialog is dismissed after any response code, and a failure
     * toasts a server error and dismisses it.
     */
    public void getTicketListDetail(String ticket_id) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(),
                R.string.pls_wait);
        callGet = ServiceHelper.getInstance().getTicketDetail(ticket_id);
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    Gson gson = new Gson();
                    TicketListDetailModel model = gson.fromJson(response.body(), TicketListDetailModel.class);
                    int size = model.getTickets().size();
                    for (TicketListDetail ld : model.getTickets()){
                        items.add(ld);
                    }
                    initList();
                }else if (response.code() == 204) {

                }
                else if (response.code() == 400) {
                    try {
                        Toaster.toast(getActivity(),ErrorHandler.retrunEror(response.errorBody().string(),getActivity()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                loadingDialog.dismiss();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getString(R.string.Server_problem));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Switches the screen to the event's ticket by setting both tId and ticketId_notification, so
     * later replies go there. It fetches the whole detail but appends only the last message. Any
     * exception, including one from a null adapter, is swallowed and leaves the list unchanged.
     * This method shows no loading dialog of its own.
     */
    public void getTicketNewListDetail(List<String> listticket) {
        tId = ticketId_notification = Integer.valueOf(listticket.get(0));
        title = listticket.get(1);
        name.setText(title);
        callGet = ServiceHelper.getInstance().getTicketDetail(ticketId_notification.toString());
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    try {
                        Gson gson = new Gson();
                        TicketListDetailModel model = gson.fromJson(response.body(), TicketListDetailModel.class);
                        TicketListDetail ld = model.getTickets().get(model.getTickets().size() - 1);
                        // The message is copied field by field into a new TicketListDetail before
                        // the adapter receives it.
                        TicketListDetail item = new TicketListDetail(ld.getId(),
                                ld.getTicketId(),
                                ld.getReplyId(),
                                ld.getSender(),
                                ld.getReceipt(),
                                ld.getIsSupport(),
                                ld.getStatusId() ,
                                ld.getSubject(),
                                ld.getMessage(),
                                ld.getPriority(),
                                ld.getReplyFromAdmin(),
                                ld.getIsDelete(),
                                ld.getIsEdit(),
                                ld.getIsRead(),
                                ld.getCreated_at(),
                                ld.getUpdated_at());

                        adapter.addItem(item);
                        text.setText("");
                        list.scrollToPosition(adapter.getItemCount()-1);
                        // Marks the ticket read only after its newest message was appended.
                        ticketIsRead(ticketId_notification);
                    }
                    catch (Exception e){

                    }


                }else if (response.code() == 204) {

                }
                else if (response.code() == 400) {

                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getString(R.string.Server_problem));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sets up the RecyclerView, and only inside the condition attaches a new adapter over items.
     * Both groups hold when items is non-empty or ticketId_notification is positive. For example,
     * after newTicket adds its first message, items.size() is 1, so the header hides and the
     * adapter is created. Each call replaces any earlier adapter.
     */
    private void initList() {
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

    if ((getArguments() != null || ticketId_notification > 0 || items.size()>0 ) && (item != null || ticketId_notification > 0 || items.size()>0) ) {
        header.setVisibility(View.GONE);
        adapter = new HistoryTicketAdapter(getActivity(), items);
        list.setAdapter(adapter);
        // The read mark goes to the opened item's id, or otherwise to ticketId_notification.
        if (item != null){
            ticketIsRead(item.getPkId());
        }else
            {
                ticketIsRead(ticketId_notification);
            }
        list.scrollToPosition(items.size() - 1);
        }

    }
    /**
     * Sets ticket to true before sending, so later replies use the returned id. It sends pkIdUser,
     * title, pm and priority. A 200 stores the new primary key, adds the returned ticket as the
     * first message and clears the input. Any other code toasts the server's error. Exceptions are
     * logged.
     */
    private void newTicket() {

        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        Log.e("new Ticket","*************");
        this.ticket = true;
        callNewTicket = ServiceHelper.getInstance().newTicket(pkIdUser ,title ,pm,priority);
        callNewTicket.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("new Tic",response.code()+"");
                    if (response.code() == 200) {

                        Gson gson = new Gson();
                        TicketResponseModel model = gson.fromJson(response.body(), TicketResponseModel.class);
                        Log.e("newResponseModel", model.getTicket().toString());
                        ticketIdResponse = model.getTicket().getPkId();
                        TicketListDetail item = new TicketListDetail(model.getTicket().getPkId(),
                                model.getTicket().getTicketId(),
                                model.getTicket().getReplyId(),
                                model.getTicket().getSender(),
                                model.getTicket().getReceipt(),
                                model.getTicket().getIsSupport(),
                                model.getTicket().getStatusId() ,
                                model.getTicket().getSubject(),
                                model.getTicket().getMessage(),
                                model.getTicket().getPriority(),
                                model.getTicket().getReplyFromAdmin(),
                                model.getTicket().getIsDelete(),
                                model.getTicket().getIsEdit(),
                                model.getTicket().getIsRead(),
                                model.getTicket().getCreated_at(),
                                model.getTicket().getUpdated_at());
                        items.add(item);
                        initList();
                        // The input and pm are cleared only after success, so on error the typed
                        // text stays for another try.
                        text.setText("");
                        pm = "";
                        header.setVisibility(View.GONE);
                    }else{
                        Toaster.toast(getActivity(),ErrorHandler.retrunEror(response.errorBody().string(),getActivity()));
                    }
                    loadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("new Tic",e.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Sends msg for pkIdUser to tId, after swapping in ticketIdResponse when this fragment created
     * the ticket. On 200 the returned message is appended through adapter.addItem rather than by
     * refetching. Other codes toast the error body.
     */
    private void replyTicket(String msg) {

        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        if (ticket){
            tId = ticketIdResponse;
        }
        callReplya = ServiceHelper.getInstance().replyTicket( pkIdUser,msg,tId);
        callReplya.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {

                    if (response.code() == 200) {

                        Gson gson = new Gson();
                        TicketResponseModel model = gson.fromJson(response.body(), TicketResponseModel.class);
                        // No messages were loaded for the opened ticket, so there is no list yet.
                        if (adapter == null)
                            initList();
                        adapter.addItem(new TicketListDetail(model.getTicket().getPkId(),
                                model.getTicket().getTicketId(),
                                model.getTicket().getReplyId(),
                                model.getTicket().getSender(),
                                model.getTicket().getReceipt(),
                                model.getTicket().getIsSupport(),
                                model.getTicket().getStatusId() ,
                                model.getTicket().getSubject(),
                                model.getTicket().getMessage(),
                                model.getTicket().getPriority(),
                                model.getTicket().getReplyFromAdmin(),
                                model.getTicket().getIsDelete(),
                                model.getTicket().getIsEdit(),
                                model.getTicket().getIsRead(),
                                model.getTicket().getCreated_at(),
                                model.getTicket().getUpdated_at()));
                        text.setText("");
                        // Scrolls so the message just sent is visible.
                        list.scrollToPosition(adapter.getItemCount()-1);
                    }else{
                        Toaster.toast(getActivity(),ErrorHandler.retrunEror(response.errorBody().string(),getActivity()));
                    }
                    loadingDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Sends the read mark without waiting and ignores both the response and any failure.
     */
    private void ticketIsRead(int id){

        ServiceHelper.getInstance().ticketIsRead(id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    /**
     * Cancelling a Retrofit call routes its callback to onFailure, which only dismisses the dialog
     * inside a try.
     */
    @Override
    public void onDetach() {
        if (callNewTicket != null)
            callNewTicket.cancel();
        if (callReplya != null)
            callReplya.cancel();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * newTicketEvents is set in onSubscribe when onCreateView subscribes.
     */
    @Override
    public void onDestroyView() {
        // Ends the subscription made in onCreateView; the next view makes its own.
        newTicketEvents.dispose();
        super.onDestroyView();
    }


    /**
     * Clears ticket, so this instance stops redirecting replies to ticketIdResponse.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(keyboardListenersAttached) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        ticket = false;
    }

    /**
     * Removes the keyboard listener. It is added only in onCreateView, so it comes back only with
     * a newly created view.
     */
    @Override
    public void onPause() {

        if(keyboardListenersAttached) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        super.onPause();
    }
}
