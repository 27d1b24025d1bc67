package jec.dto;

import java.util.ArrayList;
import java.util.Date;

import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.TextUtils;

/**
 * A calendar event, as CalendarHandler reads and writes it.
 */
public class ExchangeEventDTO {
	private String id;
	/** the item id in the calendar folder URL, without ".EML" */
	private String uniqueIdForUrl;
	private String subject;
	private String location;
	private String description;
	private Date startDate;
	private Date endDate;
	/** the start date before CalendarHandler.updateEvent shifted it to UTC */
	private Date startDateNoTzShift;
	/** the end date before CalendarHandler.updateEvent shifted it to UTC */
	private Date endDateNoTzShift;
	private boolean isAllDayEvent;
	private boolean isRecurrent;
	/** 0 low, 1 normal, 2 high */
	private int importance = 1;
	private int priority;
	private String busyStatus;
	private String organizer;
	private String timezone;
	/**
	 * zone name (e.g. "GMT+02:00") in which the day of an all-day event begins and ends; null
	 * when the dates are written as they are
	 */
	private String allDayEventTimeShiftGMTString;
	/** the sender of a meeting request */
	private ExchangeEventAttendeeDTO from;
	/** ExchangeEventAttendeeDTO, type 1 (to) and type 3 (cc) alike */
	private ArrayList to = new ArrayList();

	public void setId(String id) {
		this.id = id;
	}

	public String getUniqueIdForUrl() {
		return uniqueIdForUrl;
	}

	public void setUniqueIdForUrl(String uniqueIdForUrl) {
		this.uniqueIdForUrl = uniqueIdForUrl;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDateNoTzShift() {
		return startDateNoTzShift;
	}

	public void setStartDateNoTzShift(Date startDateNoTzShift) {
		this.startDateNoTzShift = startDateNoTzShift;
	}

	public Date getEndDateNoTzShift() {
		return endDateNoTzShift;
	}

	public void setEndDateNoTzShift(Date endDateNoTzShift) {
		this.endDateNoTzShift = endDateNoTzShift;
	}

	public boolean getIsAllDayEvent() {
		return isAllDayEvent;
	}

	public void setIsAllDayEvent(boolean isAllDayEvent) {
		this.isAllDayEvent = isAllDayEvent;
	}

	public boolean getIsRecurrent() {
		return isRecurrent;
	}

	public void setIsRecurrent(boolean isRecurrent) {
		this.isRecurrent = isRecurrent;
	}

	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getBusyStatus() {
		return busyStatus;
	}

	public void setBusyStatus(String busyStatus) {
		this.busyStatus = busyStatus;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setAllDayEventTimeShiftGMTString(String allDayEventTimeShiftGMTString) {
		this.allDayEventTimeShiftGMTString = allDayEventTimeShiftGMTString;
	}

	public ExchangeEventAttendeeDTO getFrom() {
		return from;
	}

	public void setFrom(ExchangeEventAttendeeDTO from) {
		this.from = from;
	}

	/**
	 * @return the attendees added with addTo (ExchangeEventAttendeeDTO), never null
	 */
	public ArrayList getTo() {
		return to;
	}

	public void addTo(ExchangeEventAttendeeDTO attendee) {
		to.add(attendee);
	}

	/**
	 * The start date as written to the server: "" when there is none; for an all-day event with
	 * a time-shift zone, midnight of its day in that zone; else ExchangeUtil.formatDate.
	 */
	public String getFormattedStartDate() {
		if (startDate == null) {
			return "";
		}
		if (isAllDayEvent && allDayEventTimeShiftGMTString != null) {
			return ExchangeUtil.formatMidnightInZone(startDate, allDayEventTimeShiftGMTString);
		}
		return ExchangeUtil.formatDate(startDate);
	}

	/**
	 * The end date as written to the server: "" when there is none; for an all-day event with a
	 * time-shift zone, the end of its day in that zone; else ExchangeUtil.formatDate.
	 */
	public String getFormattedEndDate() {
		if (endDate == null) {
			return "";
		}
		if (isAllDayEvent && allDayEventTimeShiftGMTString != null) {
			return ExchangeUtil.formatEndOfDayInZone(endDate, allDayEventTimeShiftGMTString);
		}
		return ExchangeUtil.formatDate(endDate);
	}

	/**
	 * @return "1" for an all-day event, else "0"
	 */
	public String getFormattedAllDayEvent() {
		return TextUtils.boolToFlag(isAllDayEvent);
	}

	/**
	 * @return the required attendees (type 1) as `"Name" &lt;address&gt;, &lt;address&gt;, ...`,
	 * "" when there are none
	 */
	public String getToEmailAsStr() {
		return joinAttendees(1);
	}

	/**
	 * @return the optional attendees (type 3) as `"Name" &lt;address&gt;, &lt;address&gt;, ...`,
	 * "" when there are none
	 */
	public String getCcEmailAsStr() {
		return joinAttendees(3);
	}

	/**
	 * Joins the display-name-and-address strings of the attendees of the given type with ", ",
	 * the form CalendarHandler.addAttendees splits again.
	 */
	private String joinAttendees(int type) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < to.size(); i++) {
			ExchangeEventAttendeeDTO attendee = (ExchangeEventAttendeeDTO) to.get(i);
			if (attendee == null || attendee.getType() != type) {
				continue;
			}
			String str = attendee.getDisplayNameAndEmailStr();
			if (str == null || str.trim().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(str.trim());
		}
		return sb.toString();
	}
}
