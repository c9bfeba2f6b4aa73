/*
 * Callbacks reporting, by list position, a delete tap or an alert tap.
 */
package com.dranetro.ryder.callbacks;

public interface CallbackAlertClick {
    void deleteClick(int position);
    void alertClick(int position);
}
