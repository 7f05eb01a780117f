package com.galnefen.franchiseinsights.Objects;

import org.json.JSONObject;

/**
 * One notification row. type is LEAD, TEXT or EMAIL; payload is the JSON object the row opens its
 * screen from (prospect_id, user_account_id, history_id, ...). date is the raw
 * "yyyy-MM-dd HH:mm:ss" text, or "" when there is none.
 */
public class Notification {
    String id,type,message,date;
    JSONObject payload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
