package com.project.gtctracker.event;

/**
 * The hardware back key was pressed.
 */
public class BackPressHardware {

    public boolean onBackPress;

    public BackPressHardware(boolean onBackPress) {
        this.onBackPress = onBackPress;
    }
}
