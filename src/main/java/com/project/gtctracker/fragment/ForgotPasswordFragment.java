/*
 * Lets a user ask for a new password by mobile number. The submit handler shows a loading dialog
 * and calls getNewPassword, whose asynchronous callback closes that dialog. On status 200 it then
 * moves the host LoginActivity's pager to index 2, and on 404 it shows a toast. The loader is
 * shared field state that is set before each request and read by both callbacks.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {
    public ForgotPasswordFragment() {
    }

    Button submit;
    EditText mobile;
    /**
     * Assigned on each submit before the request starts, so whichever callback runs later can
     * dismiss the dialog for that request.
     */
    private DialogFragment loaderDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        submit = (Button) view.findViewById(R.id.submit);

        mobile = (EditText) view.findViewById(R.id.mobile);
         submit.setOnClickListener(view1 -> {
           // Blank input does nothing: no dialog, no request and no message.
           if (!TextUtils.isEmpty(mobile.getText().toString())) {
                loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                getNewPassword(mobile.getText().toString());
            }
        });

        return view;
    }

    private void getNewPassword(String username) {
        // Retrofit calls onResponse for any HTTP status and onFailure only when no response
        // arrived, so both paths must close the loader.
        ServiceHelper.getInstance().newPassword(username).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Log.e("onResponse", "getNewPassword: " + response.message());
                    loaderDialog.dismiss();
                    // Statuses other than 200 and 404 just close the loader with no message shown.
                    if (response.code() == 200) {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(2);
                    } else if (response.code() == 404) {
                        Toaster.toast(getActivity(), getString(R.string.phone_number_not_available));
                    }
                } catch (Exception e) {
                    // Errors here are logged and ignored, for example getString or the
                    // LoginActivity cast failing once the fragment is detached.
                    Log.e("onResponse", "Exception: " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Log.e("onFailure", "Exception: " + t.getMessage());
                    // A transport failure closes the loader and tells the user.
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), getString(R.string.error_failur_retrofit));

                } catch (Exception e) {
                    Log.e("onFailure", "Exception: " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
