/*
 * Holds one state code with three Boolean flags for availability, newness and selection, each read
 * and written through a getter and setter pair.
 */
package com.galnefen.franchiseinsights.Objects;

public class Avaliable {
    /**
     * Every field is null until its setter runs, so unboxing an unset flag throws
     * NullPointerException.
     */
    Boolean isSelected;

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    Boolean newAvaliable;

    public Boolean getNewAvaliable() {
        return newAvaliable;
    }

    public void setNewAvaliable(Boolean newAvaliable) {
        this.newAvaliable = newAvaliable;
    }

    String StateCode;

    public String getStateCode() {
        return StateCode;
    }

    public void setStateCode(String stateCode) {
        StateCode = stateCode;
    }

    Boolean Avaliable;

    public Boolean getAvaliable() {
        return Avaliable;
    }

    public void setAvaliable(Boolean avaliable) {
        Avaliable = avaliable;
    }
}
