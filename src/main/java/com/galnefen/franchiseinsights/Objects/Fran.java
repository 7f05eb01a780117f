/*
 * Holds one franchise record as strings (name, fbo id, texting number and site id) together with
 * an int list position. Accessors store and return values unchanged.
 */
package com.galnefen.franchiseinsights.Objects;

public class Fran {
    /**
     * Defaults to 0 when never set, unlike the string fields, which default to null.
     */
    int oldPosition;

    public int getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(int oldPosition) {
        this.oldPosition = oldPosition;
    }

    String fbo_name,fbo_id,twilio_phone_number,site_id;

    public String getFbo_name() {
        return fbo_name;
    }

    public void setFbo_name(String fbo_name) {
        this.fbo_name = fbo_name;
    }

    public String getFbo_id() {
        return fbo_id;
    }

    public void setFbo_id(String fbo_id) {
        this.fbo_id = fbo_id;
    }

    public String getTwilio_phone_number() {
        return twilio_phone_number;
    }

    public void setTwilio_phone_number(String twilio_phone_number) {
        this.twilio_phone_number = twilio_phone_number;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }
}
