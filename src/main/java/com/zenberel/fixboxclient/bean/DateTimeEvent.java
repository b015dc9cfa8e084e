/*
 * Serializable holder for a date-time string and an int schedule flag, with helpers that split the
 * string at spaces.
 */
package com.zenberel.fixboxclient.bean;

import java.io.Serializable;

public class DateTimeEvent implements Serializable {
	private String dateAndTime;
	private int isSchedule;

	public DateTimeEvent(String dateAndTime, int isSchedule) {
		super();
		this.dateAndTime = dateAndTime;
		this.isSchedule = isSchedule;
	}

	public int isSchedule() {
		return isSchedule;
	}

	public void setSchedule(int isSchedule) {
		this.isSchedule = isSchedule;
	}

	public String getDateAndTime() {
		return dateAndTime;
	}

	public void setDateAndTime(String dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	/**
	 * Returns the text before the first space; with no space it returns the whole string.
	 */
	public String toDateString() {
		return dateAndTime.split(" ")[0].toString();

	}

	/**
	 * Returns the text between the first and any second space; a string with no space throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String toTimeString() {
		return dateAndTime.split(" ")[1].toString();
	}

	@Override
	public String toString() {
		return dateAndTime;
	}
}
