/*
 * Shows the new phone number and a field for its code. init must run before the view is created,
 * because onCreateView and both click listeners read the activity and the phones it stores. Send
 * trims the input and, if it is empty, shows a toast and stays open. Otherwise it closes the
 * dialog and broadcasts the code within the app. Resend enqueues a server call whose callback
 * shows either a success text or the server's error text.
 */
package com.project.gtctracker.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.project.gtctracker.R;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the code sent to the new phone number when the profile's number changes, and hands
 * it to the profile page as a local broadcast "ACTIVITY_CODE_EDIT_PROFILE" with the extra "code".
 * Its resend button asks the server for the code again (reSendActivationProfile).
 */
public class ActiveCodeDialog extends BaseDialog {

    /**
     * The action of the broadcast that carries the typed code.
     */
    public static final String ACTION_CODE = "ACTIVITY_CODE_EDIT_PROFILE";

    /**
     * These stay null, and the listeners fail, if init was skipped.
     */
    private Activity activity;
    private String oldPhone;
    private String newPhone;

    /**
     * Must be called before the dialog is shown.
     */
    public void init(Activity activity, String oldPhone, String newPhone) {
        this.activity = activity;
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_active_code, container, false);
        ((TextView) rootView.findViewById(R.id.phone)).setText(newPhone);
        // This is final so the send listener can read it.
        final EditText code = rootView.findViewById(R.id.code);
        Button send = rootView.findViewById(R.id.send);
        send.setOnClickListener(v -> {
            // Surrounding spaces are removed, so a code typed with spaces still matches.
            String typed = code.getText().toString().trim();
            if (TextUtils.isEmpty(typed)) {
                Toaster.toast(activity, R.string.please_enter_the_activation_code);
                return;
            }
            // The dialog closes before the broadcast. The activity context, not the dialog, is
            // used to send it.
            dismiss();
            // LocalBroadcastManager delivers only to receivers registered in this process for
            // ACTION_CODE.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_CODE).putExtra("code", typed));
        });
        // Each click starts a new request, and repeated clicks are not blocked.
        rootView.findViewById(R.id.resend).setOnClickListener(v -> ServiceHelper.getInstance()
                .reSendActivationprofile(oldPhone, newPhone).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // On a non-2xx response, the error body is read as text and turned
                            // into a message by ErrorHandler.
                            Toaster.toast(activity, response.isSuccessful() ? activity.getString(R.string.re_active_txt)
                                    : ErrorHandler.retrunEror(response.errorBody().string(), activity));
                        } catch (IOException e) {
                            // If the error body cannot be read, no toast appears.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network and conversion failures both show the same connection message.
                        Toaster.toast(activity, R.string.connected_server);
                    }
                }));
        return rootView;
    }
}
