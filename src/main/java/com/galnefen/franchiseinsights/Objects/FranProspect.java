/*
 * Pairs a business name and site id with cap and count values. All four are strings, so a caller
 * must parse cap and count before comparing them.
 */
package com.galnefen.franchiseinsights.Objects;

public class FranProspect {
    String cap,count,site_id,business;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }
}
