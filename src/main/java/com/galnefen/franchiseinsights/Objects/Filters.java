package com.galnefen.franchiseinsights.Objects;

/**
 * The filters part of a prospect list request. active and archive are "1" or "0", timeframe is a
 * Time var, state_code a State code, site_ids a comma-separated list of site ids, page starts at 1.
 */
public class Filters {
    String active,archive,timeframe,state_code,site_ids;
    int page;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(String timeframe) {
        this.timeframe = timeframe;
    }

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public String getSite_ids() {
        return site_ids;
    }

    public void setSite_ids(String site_ids) {
        this.site_ids = site_ids;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
