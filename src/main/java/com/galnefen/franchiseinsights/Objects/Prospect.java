/*
 * Holds one prospect's profile: name, email, phone in raw and formatted form, dates, site and
 * prospect ids, a message, and a history message and date. It also holds Boolean flags for status
 * and checks, plus JSON arrays of history entries and lead sources. Getters and setters pass
 * values through unchanged, so nothing here is derived or validated. Getters for fields named with
 * an is prefix drop it, as in getNew and getArchived.
 */
package com.galnefen.franchiseinsights.Objects;

import org.json.JSONArray;

public class Prospect {
    /**
     * Dates such as create_date, last_update and historyDate are kept as strings; phone and
     * formatted_phone are set separately and are not kept in step here.
     */
    String firstName,lastName,email,phone,create_date,last_update,siteID,prospectID,message,formatted_phone,historyMessage,historyDate;
    /**
     * Read through getNew and written through setNew; null until set.
     */
    Boolean isNew;

    public Boolean getDnc_red() {
        return dnc_red;
    }

    public void setDnc_red(Boolean dnc_red) {
        this.dnc_red = dnc_red;
    }

    /**
     * Boxed like every flag here, so an unset value is null rather than false and must be checked
     * before it is unboxed in a condition.
     */
    Boolean dnc_red;
    public Boolean getNew() {
        return isNew;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    public Boolean getHasHistory() {
        return hasHistory;
    }

    public void setHasHistory(Boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    /**
     * Set on its own and not computed from the history array, so the two can differ if a caller
     * sets only one.
     */
    Boolean hasHistory;

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getHistoryMessage() {
        return historyMessage;
    }

    public void setHistoryMessage(String historyMessage) {
        this.historyMessage = historyMessage;
    }

    public String getFormatted_phone() {
        return formatted_phone;
    }

    public void setFormatted_phone(String formatted_phone) {
        this.formatted_phone = formatted_phone;
    }

    /**
     * Eleven check and status flags, each with its own getter and setter; notes is a Boolean flag
     * here, not note text.
     */
    Boolean isArchived,profileViewed,geoCheck,investmentCheck,phoneValid,emailValid,phoneCert,emailCert,webVisit,videoViewed,notes;

    public Boolean getArchived() {
        return isArchived;
    }

    public void setArchived(Boolean archived) {
        isArchived = archived;
    }

    /**
     * The same JSONArray instance is stored and returned, so edits made through the getter change
     * what this prospect holds.
     */
    JSONArray history;

    public JSONArray getHistory() {
        return history;
    }

    public void setHistory(JSONArray history) {
        this.history = history;
    }

    /**
     * Kept by reference like history; the setter stores the caller's array itself.
     */
    JSONArray leadSources;

    public JSONArray getLeadSources() {
        return leadSources;
    }

    public void setLeadSources(JSONArray leadSources) {
        this.leadSources = leadSources;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getProspectID() {
        return prospectID;
    }

    public void setProspectID(String prospectID) {
        this.prospectID = prospectID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getProfileViewed() {
        return profileViewed;
    }

    public void setProfileViewed(Boolean profileViewed) {
        this.profileViewed = profileViewed;
    }

    public Boolean getGeoCheck() {
        return geoCheck;
    }

    public void setGeoCheck(Boolean geoCheck) {
        this.geoCheck = geoCheck;
    }

    public Boolean getInvestmentCheck() {
        return investmentCheck;
    }

    public void setInvestmentCheck(Boolean investmentCheck) {
        this.investmentCheck = investmentCheck;
    }

    public Boolean getPhoneValid() {
        return phoneValid;
    }

    public void setPhoneValid(Boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public Boolean getEmailValid() {
        return emailValid;
    }

    public void setEmailValid(Boolean emailValid) {
        this.emailValid = emailValid;
    }

    public Boolean getPhoneCert() {
        return phoneCert;
    }

    public void setPhoneCert(Boolean phoneCert) {
        this.phoneCert = phoneCert;
    }

    public Boolean getEmailCert() {
        return emailCert;
    }

    public void setEmailCert(Boolean emailCert) {
        this.emailCert = emailCert;
    }

    public Boolean getWebVisit() {
        return webVisit;
    }

    public void setWebVisit(Boolean webVisit) {
        this.webVisit = webVisit;
    }

    public Boolean getVideoViewed() {
        return videoViewed;
    }

    public void setVideoViewed(Boolean videoViewed) {
        this.videoViewed = videoViewed;
    }

    /**
     * Returns the notes flag, which is null until setNotes is called.
     */
    public Boolean getNotes() {
        return notes;
    }

    public void setNotes(Boolean notes) {
        this.notes = notes;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }
}
