package com.project.gtctracker.model;

/**
 * A renewal plan with its length and price.
 */
public class RenewPrice {

    private Integer id;
    private String name;
    private String time;
    private Integer price;

    /**
     * The plan's id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The plan's name.
     */
    public String getName() {
        return name;
    }

    /**
     * The length of the plan as text.
     */
    public String getTime() {
        return time;
    }

    /**
     * The price.
     */
    public Integer getPrice() {
        return price;
    }
}
