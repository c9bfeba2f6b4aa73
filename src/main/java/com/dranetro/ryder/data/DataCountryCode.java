package com.dranetro.ryder.data;

/**
 * A country and its dialling code, e.g. "India" and "+91".
 */
public class DataCountryCode {
    private final String name;
    private final String code;

    public DataCountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
