/*
 * Single callback delivering the number of seats the user picked.
 */
package com.dranetro.ryder.callbacks;

public interface NumberOfSeatsClickListener {

    abstract void onNumberOfSeats(int numberOfSeats);
}
