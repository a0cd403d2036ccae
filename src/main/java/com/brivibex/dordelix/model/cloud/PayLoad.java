/*
 * Groups eight lists of PayLoadEntry records, one per reading category, such as shelf data,
 * temperature highs and lows, evap, door and motion counts, app temperature and matrix. Each list
 * is exposed and replaced through a plain getter and setter, with no copying or validation. Any
 * list never set stays null, so callers must check before iterating.
 */
package com.brivibex.dordelix.model.cloud;

import java.util.ArrayList;

public class PayLoad {
	/**
	 * Lists are stored and returned by reference, so changes made through a returned list show up
	 * in this payload.
	 */
	private ArrayList<PayLoadEntry> shelfData;
	private ArrayList<PayLoadEntry> htMaxTemp;
	private ArrayList<PayLoadEntry> htMinTemp;
	private ArrayList<PayLoadEntry> evap;
	private ArrayList<PayLoadEntry> doorCount;
	private ArrayList<PayLoadEntry> motionCount;
	private ArrayList<PayLoadEntry> appTemp;
	private ArrayList<PayLoadEntry> matrix;

	public ArrayList<PayLoadEntry> getAppTemp() {
		return appTemp;
	}

	public ArrayList<PayLoadEntry> getDoorCount() {
		return doorCount;
	}

	public ArrayList<PayLoadEntry> getEvap() {
		return evap;
	}

	public ArrayList<PayLoadEntry> getHTMaxTemp() {
		return htMaxTemp;
	}

	public ArrayList<PayLoadEntry> getHTMinTemp() {
		return htMinTemp;
	}

	public ArrayList<PayLoadEntry> getMatrix() {
		return matrix;
	}

	public ArrayList<PayLoadEntry> getMotionCount() {
		return motionCount;
	}

	public ArrayList<PayLoadEntry> getShelfData() {
		return shelfData;
	}

	public void setAppTemp(ArrayList<PayLoadEntry> appTemp) {
		this.appTemp = appTemp;
	}

	public void setDoorCount(ArrayList<PayLoadEntry> doorCount) {
		this.doorCount = doorCount;
	}

	public void setEvap(ArrayList<PayLoadEntry> evap) {
		this.evap = evap;
	}

	public void setHTMaxTemp(ArrayList<PayLoadEntry> htMaxTemp) {
		this.htMaxTemp = htMaxTemp;
	}

	public void setHTMinTemp(ArrayList<PayLoadEntry> htMinTemp) {
		this.htMinTemp = htMinTemp;
	}

	public void setMatrix(ArrayList<PayLoadEntry> matrix) {
		this.matrix = matrix;
	}

	public void setMotionCount(ArrayList<PayLoadEntry> motionCount) {
		this.motionCount = motionCount;
	}

	public void setShelfData(ArrayList<PayLoadEntry> shelfData) {
		this.shelfData = shelfData;
	}
}
