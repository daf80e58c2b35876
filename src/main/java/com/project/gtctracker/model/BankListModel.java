package com.project.gtctracker.model;

/**
 * A bank gateway the user may pay through.
 */
public class BankListModel {

    private Integer id;
    private String name;

    /**
     * The bank's id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The bank's name.
     */
    public String getName() {
        return name;
    }
}
