package com.galnefen.franchiseinsights.Objects;

/**
 * One state of the prospect filter. state_code is the value sent as the state filter.
 */
public class State {
    String state_code,state_id,state_name;

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }
}
