package com.galnefen.franchiseinsights.Objects;

/**
 * One entry of the lead-source popup: the history message as name, and its history id.
 */
public class HistoryPopup {
    String name,history_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHistory_id() {
        return history_id;
    }

    public void setHistory_id(String history_id) {
        this.history_id = history_id;
    }
}
