package com.dranetro.ryder.data;

/**
 * Result codes returned from activities about the state of the user's profile.
 */

public enum EnumActivityResult {
    RESULT_NO_ACTION(0),
    // User has been signed out
    RESULT_PROFILE_SIGNED_OUT (1),
    // User has been deleted
    RESULT_PROFILE_DELETED(2);

    private int numVal;

    EnumActivityResult(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Any unknown code, like 0, yields RESULT_NO_ACTION.
     */
    public static EnumActivityResult getEnum(int numVal) {
        EnumActivityResult evt = RESULT_NO_ACTION;
        switch (numVal){
            case 1:
                evt = RESULT_PROFILE_SIGNED_OUT ;
                break;
            case 2:
                evt = RESULT_PROFILE_DELETED;
                break;
        }
        return evt;
    }
}
