/*
 * Gives each public-transport sort order an int code from 1 to 5, and getEnum maps a code back to
 * its constant.
 */
package com.dranetro.ryder.data;

public enum EnumPublicTransSort {

	FEW_TRANSFER(1),
	LESS_WALK(2),
	ARRIVAL_TIME(3),
	DEPARTURE_TIME(4),
	TRAVEL_TIME(5);

	private int numVal;

	EnumPublicTransSort(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	public static EnumPublicTransSort getEnum(int numVal){
		switch (numVal) {
			case 1 : return FEW_TRANSFER;
			case 2 : return LESS_WALK;
			case 3 : return ARRIVAL_TIME;
			case 4 : return DEPARTURE_TIME;
			case 5 : return TRAVEL_TIME;
			// Codes outside 1–5, such as 0 or 6, fall back to FEW_TRANSFER instead of throwing.
			default: return FEW_TRANSFER;
		}
	}
}
