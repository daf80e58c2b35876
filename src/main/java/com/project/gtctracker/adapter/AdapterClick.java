package com.project.gtctracker.adapter;

/**
 * Tells a list's host which row was tapped.
 *
 * @param <T> the type of the rows' items
 */
public interface AdapterClick<T> {

    /**
     * A row was tapped.
     *
     * @param object     the row's item
     * @param pos        the row's position
     * @param longCkeck  true for a long press
     */
    void onClick(T object, int pos, boolean longCkeck);
}
