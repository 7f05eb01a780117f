package com.galnefen.franchiseinsights.Objects;

/**
 * One validation check of a prospect: type (GEO, INVESTMENT, VALID_PHONE, ...) picks the icon,
 * name is the text shown beside it.
 */
public class Checks {
    String name,type;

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
}
