/*
 * Callbacks to book or track a pickup cab for an operator at a list position.
 */
package com.dranetro.ryder.callbacks;

import com.dranetro.ryder.data.DataOperator;

public interface CallbackBookPickupCap {
    void bookPickUpCab(DataOperator dataOperator, int position);
    void trackPickUpCab(DataOperator dataOperator,int position);
}
