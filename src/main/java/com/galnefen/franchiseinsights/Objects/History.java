/*
 * Holds one history entry of a prospect's activity: message text, type, date, phone in raw and
 * formatted form, and the ids linking it to a prospect, site, fbo and conversation. Each field has
 * a plain getter and setter with no checks.
 */
package com.galnefen.franchiseinsights.Objects;

public class History {
    /**
     * All thirteen fields are strings and null until set; name and prospectName, and type and
     * history_type, are separate fields stored independently.
     */
    String historyID,message,prospectID,prospectPhone,formatted_phone,type,name,siteID,prospectName,history_type,history_date,fboID,conversationID;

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

    /**
     * The date is kept as text, so sorting by it compares strings rather than times.
     */
    public String getHistory_date() {
        return history_date;
    }

    public void setHistory_date(String history_date) {
        this.history_date = history_date;
    }

    /**
     * prospectPhone and formatted_phone are not derived from each other; setting one leaves the
     * other unchanged.
     */
    public String getProspectPhone() {
        return prospectPhone;
    }

    public void setProspectPhone(String prospectPhone) {
        this.prospectPhone = prospectPhone;
    }

    public String getFormatted_phone() {
        return formatted_phone;
    }

    public void setFormatted_phone(String formatted_phone) {
        this.formatted_phone = formatted_phone;
    }

    public String getProspectName() {
        return prospectName;
    }

    public void setProspectName(String prospectName) {
        this.prospectName = prospectName;
    }

    public String getProspectID() {
        return prospectID;
    }

    public void setProspectID(String prospectID) {
        this.prospectID = prospectID;
    }

    public String getHistory_type() {
        return history_type;
    }

    public void setHistory_type(String history_type) {
        this.history_type = history_type;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getHistoryID() {
        return historyID;
    }

    public void setHistoryID(String historyID) {
        this.historyID = historyID;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
