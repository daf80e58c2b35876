package com.project.gtctracker.widget.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.project.gtctracker.R;

/**
 * Base of the app's dialogs: a title-less, full-screen window with a transparent background, so
 * each dialog's own layout (with its full-size parent view) is all that shows.
 */
public class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }
}
