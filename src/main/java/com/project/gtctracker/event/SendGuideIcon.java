package com.project.gtctracker.event;

/**
 * Hides the tour icon of the main page.
 */
public class SendGuideIcon {

    /**
     * Shows the tour icon of the main page again. Not a SendGuideIcon, so a subscriber to one does
     * not receive the other.
     */
    public static class SendGuideIconVisibility {
    }
}
