package com.zendeto.androidlelibrary.sqlite;

/**
 * One line of the QC overview: how many checks of a day ended with one error type (status; 0 is OK).
 */
public class FrigoQCOverviewChildModel {

	private final int count;
	private final int status;

	public FrigoQCOverviewChildModel(int count, int status) {
		this.count = count;
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public int getStatus() {
		return status;
	}
}
