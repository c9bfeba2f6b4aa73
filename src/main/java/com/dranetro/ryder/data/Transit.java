/*
 * Gson-mapped holder for a transit result, in which the "optimal" JSON field fills one Optimal
 * route and "others" fills a list of alternatives of the same type.
 */
package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Transit implements Serializable {

	@SerializedName("optimal")
	private Optimal optimal;

	/**
	 * Stays null, not empty, when the JSON has no "others" key, because Gson leaves missing fields
	 * unset.
	 */
	@SerializedName("others")
	private ArrayList<Optimal> others;

	public Optimal getOptimal() {
		return optimal;
	}

	public void setOptimal(Optimal optimal) {
		this.optimal = optimal;
	}

	public ArrayList<Optimal> getOthers() {
		return others;
	}

	public void setOthers(ArrayList<Optimal> others) {
		this.others = others;
	}
}
