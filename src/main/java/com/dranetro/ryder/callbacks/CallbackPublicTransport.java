/*
 * Position-based callbacks for check-in, stops, last-item details and navigation taps.
 */
package com.dranetro.ryder.callbacks;

public interface CallbackPublicTransport {
    void checkIn(int position);
    void showStopsClick(int position);
    void lastItemDetailsClick(int position);
    void navigationClick(int position);
}
