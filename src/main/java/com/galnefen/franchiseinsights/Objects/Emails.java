/*
 * Describes one email entry for a prospect: name, subject, body, conversation and status values,
 * creation date and a type, plus a flag marking the first entry. Values are kept exactly as given,
 * with no parsing or validation.
 */
package com.galnefen.franchiseinsights.Objects;

public class Emails {
    /**
     * The creation date and both ids are stored as strings, so any ordering or date math needs
     * parsing by the caller.
     */
    String prospectName,message,subject,conversation_id,email_history_status,create_date,prospectID;
    /**
     * Exposed as getFirst and setFirst; null until set, like every field here.
     */
    Boolean isFirst;

    public String getProspectID() {
        return prospectID;
    }

    public void setProspectID(String prospectID) {
        this.prospectID = prospectID;
    }

    public Boolean getFirst() {
        return isFirst;
    }

    public void setFirst(Boolean first) {
        isFirst = first;
    }

    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProspectName() {
        return prospectName;
    }

    public void setProspectName(String prospectName) {
        this.prospectName = prospectName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getEmail_history_status() {
        return email_history_status;
    }

    public void setEmail_history_status(String email_history_status) {
        this.email_history_status = email_history_status;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
}
