package com.project.gtctracker.widget.dialog;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.project.gtctracker.R;

/**
 * Opens the app's dialogs. Titles, texts and button labels given as Object may be a String or a
 * string resource id.
 */
public class DialogHelper {

    /**
     * The loading popup opened last by showLoadingDialog; null before the first.
     */
    public static PopupMessageDialogFragment popupMessageDialogFragment;

    /**
     * Shows a new loading popup (spinner and text) and returns it; the caller dismisses it.
     */
    public static DialogFragment showLoadingDialog(FragmentManager fragmentManager, int textRes) {
        PopupMessageDialogFragment dialog = new PopupMessageDialogFragment();
        dialog.init(null, null, textRes, null, null, false, true, null);
        dialog.show(fragmentManager, "loading");
        popupMessageDialogFragment = dialog;
        return dialog;
    }

    /**
     * Shows a popup with a title, a text and up to two buttons (a null label hides one); the first
     * button is the main action.
     */
    public static void showDialog(FragmentManager fragmentManager, Object title, Object description,
                                  Object firstButtonText, Object secondButtonText,
                                  boolean showCloseButton, boolean showLoadingProgress,
                                  DialogButtonsClickListener listener) {
        showDialog(fragmentManager, title, description, null, firstButtonText, secondButtonText,
                showCloseButton, showLoadingProgress, listener);
    }

    /**
     * As the other showDialog, with the popup's icon given as icon-font text.
     */
    public static void showDialog(FragmentManager fragmentManager, Object title, Object description,
                                  String iconText, Object firstButtonText, Object secondButtonText,
                                  boolean showCloseButton, boolean showLoadingProgress,
                                  DialogButtonsClickListener listener) {
        PopupMessageDialogFragment dialog = new PopupMessageDialogFragment();
        dialog.init(null, title, description, firstButtonText, secondButtonText,
                showCloseButton, showLoadingProgress, listener);
        dialog.setPopupIcon(iconText);
        dialog.show(fragmentManager, "popup");
    }

    /**
     * Offers the new version with its release notes. Update calls setOnSendText; cancel calls
     * onClose. A forced update offers no cancel and cannot be dismissed otherwise.
     */
    public static void updateDialog(FragmentManager fragmentManager, final String whatsNew,
                                    final DialogOneButton listener, boolean force) {
        PopupMessageDialogFragment dialog = new PopupMessageDialogFragment();
        dialog.init(null, R.string.new_version_available, whatsNew, R.string.update,
                force ? null : R.string.cancel, false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {
                        listener.setOnSendText(whatsNew);
                    }

                    @Override
                    public void onSecondButtonClick() {
                        listener.onClose();
                    }

                    @Override
                    public void onThreeButtonClick() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
        dialog.setCancelable(!force);
        dialog.show(fragmentManager, "update");
    }

    /**
     * Shows the map choice (Google or Neshan), which saves itself.
     */
    public static void showMapDialog(FragmentManager fragmentManager, Context context) {
        DialogMap dialog = new DialogMap();
        dialog.init(context);
        dialog.show(fragmentManager, "map");
    }

    /**
     * Shows the safe zone settings prefilled with the given values (null for a new zone); the
     * listener gets the alarm type, mode and name chosen.
     */
    public static void showSafeZoneDialog(FragmentManager fragmentManager, SafeZoneClick listener,
                                          Integer alarmType, String mode, String zoneName) {
        SafeZoneDialog dialog = new SafeZoneDialog();
        dialog.init(listener, alarmType, mode, zoneName);
        dialog.show(fragmentManager, "safeZone");
    }

    /**
     * Asks for the code sent to newPhone after the profile's phone number changed from oldPhone.
     */
    public static void ActiveCodeEditProfile(FragmentManager fragmentManager, FragmentActivity activity,
                                             String oldPhone, String newPhone) {
        ActiveCodeDialog dialog = new ActiveCodeDialog();
        dialog.init(activity, oldPhone, newPhone);
        dialog.show(fragmentManager, "activeCode");
    }
}
