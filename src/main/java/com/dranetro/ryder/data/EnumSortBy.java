/*
 * Numbers the four result sort orders from 0 to 3, and getEnum turns such a number back into its
 * constant.
 */
package com.dranetro.ryder.data;

public enum EnumSortBy {
	SORT_BY_COST(0),
	SORT_BY_ETA(1),
	SORT_BY_RIDE_TIME(2),
	SORT_BY_RATING(3);

	private int numVal;

	EnumSortBy(int numVal) {
		this.numVal = numVal;
	}

	public int getNumVal() {
		return numVal;
	}

	public static EnumSortBy getEnum(int numVal){
		switch (numVal) {
			case 0 : return SORT_BY_COST;
			case 1 : return SORT_BY_ETA;
			case 2 : return SORT_BY_RIDE_TIME;
			case 3 : return SORT_BY_RATING;
			// Any other value, such as -1 or 4, falls back to cost ordering.
			default: return SORT_BY_COST;
		}
	}
}
