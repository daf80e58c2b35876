/*
 * Single-method callback taking an Integer position, a title and a location string.
 */
package com.project.gtctracker.widget.dialog;

public interface SafeZoneClick {
    public void OnClickListiner(Integer position, String title, String showLocation);
}
