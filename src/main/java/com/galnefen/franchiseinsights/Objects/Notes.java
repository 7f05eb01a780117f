package com.galnefen.franchiseinsights.Objects;

/**
 * One row of the profile's notes tab. date is the raw "yyyy-MM-dd HH:mm:ss" text, or "No Notes"
 * on the placeholder row, which has no historyID.
 */
public class Notes {
    String type,date,name,historyID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHistoryID() {
        return historyID;
    }

    public void setHistoryID(String historyID) {
        this.historyID = historyID;
    }
}
