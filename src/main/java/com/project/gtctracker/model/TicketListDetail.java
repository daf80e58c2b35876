package com.project.gtctracker.model;

/**
 * One message of a ticket's conversation.
 */
public class TicketListDetail {

    private Integer id;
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
     * Builds a message row from the values of a received message.
     */
    public TicketListDetail(Integer id, Integer ticketId, Integer replyId, Integer sender, Integer receipt,
                            Integer isSupport, Integer statusId, String subject, String message,
                            Integer priority, Integer replyFromAdmin, Integer isDelete, Integer isEdit,
                            Integer isRead, String created_at, String updated_at) {
        this.id = id;
        this.ticketId = ticketId;
        this.replyId = replyId;
        this.sender = sender;
        this.receipt = receipt;
        this.isSupport = isSupport;
        this.statusId = statusId;
        this.subject = subject;
        this.message = message;
        this.priority = priority;
        this.replyFromAdmin = replyFromAdmin;
        this.isDelete = isDelete;
        this.isEdit = isEdit;
        this.isRead = isRead;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * The message id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The ticket number.
     */
    public Integer getTicketId() {
        return ticketId;
    }

    /**
     * The id of the message this one answers, or null.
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
}
