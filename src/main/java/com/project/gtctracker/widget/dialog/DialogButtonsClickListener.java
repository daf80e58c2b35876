package com.project.gtctracker.widget.dialog;

/**
 * Callbacks of a PopupMessageDialogFragment.
 */
public interface DialogButtonsClickListener {

    /**
     * The first (left) button, the main action, was tapped.
     */
    void onFirstButtonClick();

    /**
     * The second (right) button was tapped.
     */
    void onSecondButtonClick();

    /**
     * The close icon was tapped.
     */
    void onThreeButtonClick();

    /**
     * The popup was dismissed, whichever way.
     */
    void onDismissed();
}
