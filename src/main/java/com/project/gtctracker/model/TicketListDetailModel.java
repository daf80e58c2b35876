package com.project.gtctracker.model;

import java.util.List;

/**
 * The getTicketDetail reply: a ticket's messages, newest last.
 */
public class TicketListDetailModel {

    private List<TicketListDetail> tickets;

    /**
     * The messages, newest last.
     */
    public List<TicketListDetail> getTickets() {
        return tickets;
    }
}
