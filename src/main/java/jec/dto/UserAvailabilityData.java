package jec.dto;

import java.util.Date;

/**
 * Free/busy data of one attendee for a period, read by CalendarHandler.getUserAvailabilityData.
 */
public class UserAvailabilityData {
	private Date startDate;
	private Date endDate;
	/** length of one slot of the scheduling data, in minutes */
	private int intervalMins;
	/** the fbdata string, one digit per slot; null when the server returned none for the attendee */
	private String schedulingDataStr;

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setIntervalMins(int intervalMins) {
		this.intervalMins = intervalMins;
	}

	public String getSchedulingDataStr() {
		return schedulingDataStr;
	}

	public void setSchedulingDataStr(String schedulingDataStr) {
		this.schedulingDataStr = schedulingDataStr;
	}
}
