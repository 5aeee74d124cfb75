package com.obrelia.common.util.bean;

/**
 * One call log entry; the date is kept as the provider's millisecond string.
 */
public class CallLogBean {

	private String number;
	private String date;
	private String type;
	private String duration;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The call time in epoch milliseconds, or 0 when the date is missing or not a number.
	 */
	public long getDate() {
		try {
			return Long.parseLong(date);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
