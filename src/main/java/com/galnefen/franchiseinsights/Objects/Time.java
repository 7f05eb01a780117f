package com.galnefen.franchiseinsights.Objects;

/**
 * One timeframe option of the prospect filter. var is the value sent as the timeframe filter,
 * name is what the spinner shows.
 */
public class Time {
    String prospect_filter_id,name,type,var;

    public String getProspect_filter_id() {
        return prospect_filter_id;
    }

    public void setProspect_filter_id(String prospect_filter_id) {
        this.prospect_filter_id = prospect_filter_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }
}
