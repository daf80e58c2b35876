package com.project.gtctracker.model;

/**
 * The newTicket and replyTicket reply: the message just stored.
 */
public class TicketResponseModel {

    private TicketList ticket;

    /**
     * The stored message.
     */
    public TicketList getTicket() {
        return ticket;
    }
}
