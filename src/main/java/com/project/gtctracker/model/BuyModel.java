package com.project.gtctracker.model;

/**
 * The reply of a payment request: the gateway page to open.
 */
public class BuyModel {

    private String url;

    /**
     * The address of the payment page.
     */
    public String getUrl() {
        return url;
    }
}
