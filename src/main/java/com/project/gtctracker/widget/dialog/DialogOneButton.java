/*
 * Callback declaring a close event and a method receiving sent text.
 */
package com.project.gtctracker.widget.dialog;

public interface DialogOneButton {
    void onClose();

    void setOnSendText(String val);
}
