/*
 * Maps each operator to an int code and back, where getEnum turns a stored or received code into
 * its constant; the codes from 1 up to 128 each set a single bit.
 */
package com.dranetro.ryder.data;

public enum EnumOperatorsHexVal {

	UBER(1),
	OLA(2),
	MERU(4),
	TAXI_FOR_SURE(8),
	JUGNOO(16),
	RAPIDO(32),
	RYDER(64),
	HEY_BOB(128),
	MEGHA_CABS(256),
	FASTTRACK(257),
	EASY_CABS(258),
	VALUE_OPERATOR_GARDEN_CITY_CABS(259);

	private int numVal;

	EnumOperatorsHexVal(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	public static EnumOperatorsHexVal getEnum(int numVal){
		switch (numVal) {
			case 1 : return UBER;
			case 2 : return OLA;
			case 4 : return MERU;
			case 8 : return TAXI_FOR_SURE;
			case 16 : return JUGNOO;
			case 32 : return RAPIDO;
			case 64 : return RYDER;
			case 128 : return HEY_BOB;
			case 256 : return MEGHA_CABS;
			case 257 : return FASTTRACK;
			case 258 : return EASY_CABS;
			case 259 : return VALUE_OPERATOR_GARDEN_CITY_CABS;
			// Any code not listed, such as 0 or 3, falls back to UBER rather than failing, so an
			// unknown code reads the same as 1.
			default: return UBER;
		}
	}
}
