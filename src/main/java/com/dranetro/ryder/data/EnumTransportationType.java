/*
 * Numbers the five transport modes from 0 to 4, and getEnum maps a number back to its mode.
 */
package com.dranetro.ryder.data;

public enum EnumTransportationType {

	TAXI(0),
	SHARED_TAXI(1),
	BIKE(2),
	AUTO(3),
	PUBLIC_TRANSPORT(4);

	private int numVal;

	EnumTransportationType(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	public static EnumTransportationType getEnum(int numVal){
		switch (numVal) {
			case 0 : return TAXI;
			case 1 : return SHARED_TAXI;
			case 2 : return BIKE;
			case 3 : return AUTO;
			case 4 : return PUBLIC_TRANSPORT;
			// Unknown numbers, such as 5 or -1, are treated as TAXI.
			default: return TAXI;
		}
	}
}
