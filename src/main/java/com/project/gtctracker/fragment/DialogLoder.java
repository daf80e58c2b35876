package com.project.gtctracker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.project.gtctracker.R;

/**
 * A loader shown while a payment screen loads its lists. On failure it offers to try again or to
 * close; the choice goes to the listener.
 */
public class DialogLoder extends Dialog {

    private onLoderListener listener;
    private View progress;
    private TextView text;
    private View buttons;

    /**
     * The loader's callbacks.
     */
    public interface onLoderListener {
        /** The user asked to try again. */
        void tryAgain();

        /** The user closed the loader. */
        void close();

        /** The loader failed to show its state. */
        void error();
    }

    public DialogLoder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loder);
        setCancelable(false);
        progress = findViewById(R.id.loder_progress);
        text = findViewById(R.id.loder_text);
        buttons = findViewById(R.id.loder_buttons);
        findViewById(R.id.loder_try).setOnClickListener(v -> {
            if (listener != null) {
                listener.tryAgain();
            }
        });
        findViewById(R.id.loder_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.close();
            }
        });
    }

    /**
     * Sets who hears the loader's buttons.
     */
    public void setOnLoderListener(onLoderListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the failed state with its buttons.
     */
    public void setFaild() {
        progress.setVisibility(View.GONE);
        text.setText(R.string.failed_operation_please_try_again);
        buttons.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the loading state.
     */
    public void setTry() {
        progress.setVisibility(View.VISIBLE);
        text.setText(R.string.loading);
        buttons.setVisibility(View.GONE);
    }
}
