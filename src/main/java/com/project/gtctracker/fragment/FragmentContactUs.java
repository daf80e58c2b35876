/*
 * Shows the service's contact details and turns a tap on the phone or e-mail view into a dial or
 * mail intent built from string resources. While its view exists, this fragment is recorded as the
 * active one; when the view is destroyed the record is set back to "first", and on detach the
 * host's direct button is shown again.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;

/**
 * Contact details of the service: a tap on the phone number opens the dialler with it, a tap on
 * the e-mail address opens a mail app addressed to it.
 */
public class FragmentContactUs extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // Records this fragment's class name as the active fragment through PreferenceHandler;
        // onDestroyView resets the record.
        PreferenceHandler.setActiveFragmentNow(getActivity(), FragmentContactUs.class.getName());
        TextView phone = v.findViewById(R.id.contact_phone);
        TextView email = v.findViewById(R.id.contact_email);
        // ACTION_DIAL only fills in the dialler with the number, so no call permission is needed.
        phone.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + getString(R.string.contact_phone)))));
        email.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.contact_email)))));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Runs before super so the active-fragment record is reset while the activity is still
        // reachable.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The cast throws if the host is not a MainActivity or is already gone; the exception is
        // printed and detach goes on.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
}
