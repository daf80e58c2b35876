/*
 * Single-method callback taking a sort string, a title and an Integer position.
 */
package com.project.gtctracker.widget.dialog;

public interface FilterListener {
    void onFilterListenerSelected(String sortOf, String title, Integer position);
}
