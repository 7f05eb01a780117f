/*
 * Carries one account's settings as plain values: the franchise name, the site and fbo ids as
 * strings, and Boolean flags for showing business info and the header. Setters store values
 * without checks, and every field is null until set.
 */
package com.galnefen.franchiseinsights.Objects;

public class Account {
    public Boolean getShowBusinessInfo() {
        return showBusinessInfo;
    }

    public void setShowBusinessInfo(Boolean showBusinessInfo) {
        this.showBusinessInfo = showBusinessInfo;
    }

    Boolean showBusinessInfo;
    public String getFboID() {
        return fboID;
    }

    public void setFboID(String fboID) {
        this.fboID = fboID;
    }

    public Boolean getHeader() {
        return header;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }

    String fboID;
    Boolean header;
    String franName;
    String siteID;

    public String getFranName() {
        return franName;
    }

    public void setFranName(String franName) {
        this.franName = franName;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }
}
