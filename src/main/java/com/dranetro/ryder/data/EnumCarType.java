/*
 * Gives car categories single-bit codes 1, 2, 4, 8 and 16, so several types fit in one int mask.
 */
package com.dranetro.ryder.data;

/**
 * Car types.
 *
 * Integer values are powers of two. Can be used for Bit-wise operations
 */

public enum EnumCarType {
    CAR_HATCHBACK(1), CAR_SEDAN(2), CAR_SUV(4), CAR_LUXURY(8), CAR_AUTO(16);
    private int numVal;

    EnumCarType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static EnumCarType getEnum(int numVal) {
        // getEnum decodes one exact code only; a combined mask such as 6, or any unknown value,
        // gives CAR_HATCHBACK.
        EnumCarType evt = CAR_HATCHBACK;
        switch (numVal){
            case 2:
                evt = CAR_SEDAN;
                break;
            case 4:
                evt = CAR_SUV;
                break;
            case 8:
                evt = CAR_LUXURY;
                break;
            case 16:
                evt = CAR_AUTO;
                break;
        }
        return evt;
    }

}
