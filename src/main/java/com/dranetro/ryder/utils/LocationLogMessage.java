/*
 * Fixed English texts for log or user messages about location updates, Google Play services
 * availability, the location connection and address lookup failures.
 */
package com.dranetro.ryder.utils;

public class LocationLogMessage {

    /**
     * None of the texts holds a format placeholder, so each is used exactly as written.
     */
    public static final String start_updates = "Start Updates";
    public static final String stop_updates = "Stop Updates";
    public static final String play_services_available = "Google Play services is available";
    public static final String google_play_services_is_not_available_on_your_device_ = "Google Play services is not available on your device.";
    public static final String no_connection = "No connection: Cannot request location";
    public static final String location_requested = "Periodic updates requested";
    public static final String location_services_connected = "Location services connected";
    public static final String location_services_disconnected = "Location services disconnected";
    public static final String periodic_update_stop = "Stopping periodic updates";
    public static final String location_updates_stopped = "Periodic updates stopped";
    /**
     * The last three describe a failed address lookup: no geocoder, no location, or no address for
     * the location.
     */
    public static final String no_geocoder_available = "Cannot get address. No geocoder available.";
    public static final String no_location_available = "Location not available";
    public static final String no_address_found = "No address found for location";
}
