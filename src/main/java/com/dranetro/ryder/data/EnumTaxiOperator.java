/*
 * Pairs each taxi operator constant with a name string, with several constants covering spelling
 * variants of one operator, such as TAXI_FOR_SURE ("taxi for sure") and TAXIFORSURE
 * ("taxiforsure").
 */
package com.dranetro.ryder.data;

public enum EnumTaxiOperator {

    UBER("uber"),
    OLA("ola"),
    TAXI_FOR_SURE("taxi for sure"),
    MERU("meru"),
    TAXIFORSURE("taxiforsure"),
    GARDEN_CITY_CABS("Garden-City-Cabs"),
    MEGA("mega"),
    MEGACABES("megacabs"),
    MEGA_CABS("mega cabs"),
    EASY_CABS("easy cabs"),
    EASYCABS("easycabs"),
    FAST_TRACK("fast track"),
    FASTTRACK("fasttrack");

    private String operator;
    EnumTaxiOperator(String operator) {
        setOperator(operator);
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Each enum constant is a single shared instance, so changing its string here changes it for
     * every user of that constant.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
}
