/*
 * Holds one activity-feed entry as plain strings. Other code fills it through its setters and
 * reads it through its getters, and it does no parsing or checking of its own.
 */
package com.galnefen.franchiseinsights.Objects;

/**
 * One row of the activity feed. history_type is EMAIL, PHONE, LEAD or MESSAGE and type the
 * direction (CUSTOMER_REPLY or CLIENT_REPLY). historyDate is the raw "yyyy-MM-dd HH:mm:ss" text.
 */
public class Activity {
    /**
     * Every field is a package-private String, ids included, so ids compare as text. None has a
     * default value, so a field that was never set is null.
     */
    String historyID,message,prospectID,type,name,history_type,historyDate,fboID,conversationID;

    public String getHistoryID() {
        return historyID;
    }

    public void setHistoryID(String historyID) {
        this.historyID = historyID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProspectID() {
        return prospectID;
    }

    public void setProspectID(String prospectID) {
        this.prospectID = prospectID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHistory_type() {
        return history_type;
    }

    public void setHistory_type(String history_type) {
        this.history_type = history_type;
    }

    public String getHistoryDate() {
        return historyDate;
    }

    /**
     * The date is stored exactly as given. Nothing here parses it, so a badly formed value is only
     * noticed by the code that later parses it.
     */
    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getFboID() {
        return fboID;
    }

    public void setFboID(String fboID) {
        this.fboID = fboID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }
}
