/*
 * Numbers hourly packages 0 to 6, where 0 means none chosen. getEnum reverses getNumVal for 1 to
 * 6, and any other input, such as 7 or -1, returns the no-selection value, so a bad stored number
 * reads as no package rather than raising an error.
 */
package com.dranetro.ryder.data;

/**
 * Hourly package selection.
 */

public enum EnumHourlyPackage {

    PACKAGE_NOT_SELECTED(0), PACKAGE_ONE(1), PACKAGE_TWO(2), PACKAGE_THREE(3), PACKAGE_FOUR(4), PACKAGE_FIVE(5),
    PACKAGE_SIX(6);

    private int numVal;

    EnumHourlyPackage(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static EnumHourlyPackage getEnum(int numVal) {
        EnumHourlyPackage evt = PACKAGE_NOT_SELECTED; // PACKAGE_NOT_SELECTED is the default package selected.
        switch (numVal) {
            case 1:
                evt = PACKAGE_ONE;
                break;
            case 2:
                evt = PACKAGE_TWO;
                break;
            case 3:
                evt = PACKAGE_THREE;
                break;
            case 4:
                evt = PACKAGE_FOUR;
                break;
            case 5:
                evt = PACKAGE_FIVE;
                break;
            case 6:
                evt = PACKAGE_SIX;
                break;
        }
        return evt;
    }
}
