package com.project.gtctracker.model;

import java.util.List;

/**
 * The getTicketList reply: the user's ticket messages, replies included.
 */
public class TicketListModel {

    private List<TicketList> tickets;

    /**
     * The messages; replies carry a replyId.
     */
    public List<TicketList> getTickets() {
        return tickets;
    }
}
