package com.dranetro.ryder.data;

/**
 * Public transport options.
 * <p>
 * Integer values are powers of two. Can be used for Bit-wise operations
 */

public enum EnumHexValuePublicTrans {

    /**
     * Options combine with bitwise OR. For example, train plus AC service is 2 | 4 = 6.
     */
    BUS(1), TRAIN(2), AC_SERVICE(4), NO_TRANSFERS(8);

    private int numVal;

    EnumHexValuePublicTrans(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Takes one flag, not a mask. A combined value such as 6 falls through to BUS.
     */
    public static EnumHexValuePublicTrans getEnum(int numVal) {
        EnumHexValuePublicTrans evt = BUS; // BUS is the default.
        switch (numVal) {
            case 2:
                evt = TRAIN;
                break;
            case 4:
                evt = AC_SERVICE;
                break;
            case 8:
                evt = NO_TRANSFERS;
                break;
        }
        return evt;
    }
}
