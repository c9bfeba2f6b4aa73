/*
 * Callback that receives a looked-up address, its city name, or an error message.
 */
package com.dranetro.ryder.utils;

public interface AddressListener {
    void getAddress(String address);
    void getCityName(String cityName);
    void errorMessage(String message);
}
