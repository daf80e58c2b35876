package com.project.gtctracker.model;

/**
 * The update check's reply.
 */
public class UpdateModel {

    private String status;
    private String whatsNew;
    private boolean force;
    private String url;

    /**
     * "100" when a newer version is offered.
     */
    public String getStatus() {
        return status;
    }

    /**
     * What the new version brings.
     */
    public String getWhatsNew() {
        return whatsNew;
    }

    /**
     * Whether the update must be installed.
     */
    public boolean getForce() {
        return force;
    }

    /**
     * Where the new version is downloaded from.
     */
    public String getUrl() {
        return url;
    }
}
