package com.dranetro.ryder.data;

/**
 * Kind of a user's saved location: home, work or other.
 */

public enum EnumLocationType {
    HOME("home"),
    WORK("work"),
    OTHER("other");
    private String locationType;
    EnumLocationType(String locationType) {
        this.locationType = locationType;
    }
    public String getLocationType() {
        return locationType;
    }
    /**
     * Enum constants are shared, so this changes the value for every user of that constant.
     */
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
