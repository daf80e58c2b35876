package com.project.gtctracker.model;

import android.content.Context;

import java.io.Serializable;

/**
 * A support ticket message as the ticket list and the new/reply answers give it. A message with a
 * replyId answers another; one without opens a ticket.
 */
public class TicketList implements Serializable {

    private Integer pkId;
    private Integer ticketId;
    private Integer replyId;
    private Integer sender;
    private Integer receipt;
    private Integer isSupport;
    private Integer statusId;
    private String subject;
    private String message;
    private Integer priority;
    private Integer replyFromAdmin;
    private Integer isDelete;
    private Integer isEdit;
    private Integer isRead;
    private String created_at;
    private String updated_at;

    /**
     * The message id.
     */
    public Integer getPkId() {
        return pkId;
    }

    /**
     * The ticket number.
     */
    public Integer getTicketId() {
        return ticketId;
    }

    /**
     * The id of the message this one answers, or null for an opening message.
     */
    public Integer getReplyId() {
        return replyId;
    }

    /**
     * The sender's user id.
     */
    public Integer getSender() {
        return sender;
    }

    /**
     * The receiver's user id.
     */
    public Integer getReceipt() {
        return receipt;
    }

    /**
     * 1 when support wrote the message.
     */
    public Integer getIsSupport() {
        return isSupport;
    }

    /**
     * The ticket's status.
     */
    public Integer getStatusId() {
        return statusId;
    }

    /**
     * The subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * The message text.
     */
    public String getMessage() {
        return message;
    }

    /**
     * 1 emergency, 2 important, 3 normal.
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * 1 when the message answers from support.
     */
    public Integer getReplyFromAdmin() {
        return replyFromAdmin;
    }

    /**
     * 1 when deleted.
     */
    public Integer getIsDelete() {
        return isDelete;
    }

    /**
     * 1 when edited.
     */
    public Integer getIsEdit() {
        return isEdit;
    }

    /**
     * 1 when read.
     */
    public Integer getIsRead() {
        return isRead;
    }

    /**
     * When the message was written.
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     * When the message was last changed.
     */
    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Deletes every stored ticket.
     */
    public static void clear(Context context) {
        DatabaseHelper.clear(context, DatabaseHelper.TABLE_TICKET);
    }

    @Override
    public String toString() {
        return "TicketList{pkId=" + pkId + ", ticketId=" + ticketId + ", replyId=" + replyId
                + ", subject=" + subject + "}";
    }
}
