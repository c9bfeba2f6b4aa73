/*
 * Single callback reporting which transportation type the user selected.
 */
package com.dranetro.ryder.callbacks;

import com.dranetro.ryder.data.EnumTransportationType;

public interface CallbackTransportationType {
    void onTransportationTypeClick(EnumTransportationType transportationType);
}
