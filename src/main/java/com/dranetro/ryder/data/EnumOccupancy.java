/*
 * Codes occupancy as 1 for no data, then 2 for no space up to 5 for many seats. getEnum turns a
 * number back into a level, and 0, 6 or any other unknown value becomes NO_DATA.
 */
package com.dranetro.ryder.data;

/**
 * Occupancy levels.
 */

public enum EnumOccupancy {

    NO_DATA(1), NO_SPACE(2), STANDING_ONLY(3), FEW_SEATS(4), MANY_SEATS(5);


    private int numVal;

    EnumOccupancy(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static EnumOccupancy getEnum(int numVal) {
        EnumOccupancy evt = NO_DATA;
        switch (numVal){
            case 2:
                evt = NO_SPACE;
                break;
            case 3:
                evt = STANDING_ONLY;
                break;
            case 4:
                evt = FEW_SEATS;
                break;
            case 5:
                evt = MANY_SEATS;
                break;
        }
        return evt;
    }
}
