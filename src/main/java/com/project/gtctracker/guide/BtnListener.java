/*
 * Callback with one method, onDismiss, receiving the affected View.
 */
package com.project.gtctracker.guide;

import android.view.View;

public interface BtnListener {
    void onDismiss(View Button);
}
