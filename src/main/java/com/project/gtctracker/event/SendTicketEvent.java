package com.project.gtctracker.event;

import com.project.gtctracker.model.TicketList;

/**
 * A ticket picked in the ticket list.
 */
public class SendTicketEvent {

    public TicketList ticket;

    public SendTicketEvent(TicketList ticket) {
        this.ticket = ticket;
    }
}
