/*
 * Names trip leg kinds by their text. getEnum matches BUS and SUBWAY ignoring case, so "subway"
 * gives SUBWAY; any other text gives WALK, and a null value throws.
 */
package com.dranetro.ryder.data;

/**
 * Type of a trip leg.
 */

public enum EnumLegType {

    WALK("WALK"), BUS("BUS"), SUBWAY("SUBWAY");

    private String val;

    EnumLegType(String value) {
        this.val = value;
    }

    public String getNumVal() {
        return val;
    }

    public static EnumLegType getEnum(String value) {
        EnumLegType elt = WALK; // WALK is the default.
        if (value.equalsIgnoreCase("BUS")) {
            elt = BUS;
        } else if (value.equalsIgnoreCase("SUBWAY")) {
            elt = SUBWAY;
        }
        return elt;
    }
}
