/*
 * Single-method callback receiving one string value when something is clicked.
 */
package com.project.gtctracker.widget.dialog;

public interface MapChangeClick {
    public void OnClickListiner(String value);
}
