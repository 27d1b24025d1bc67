/*
 * Holds one task's fields between reads and writes, with a getter and setter per field except uid,
 * which only has a setter. Each setter stores its value as given, so nothing keeps isCompleted,
 * status and percentComplete in agreement, nor checks that dueDate falls after startDate.
 */
package jec.dto;

import java.util.Date;

/**
 * A task of the tasks folder, as TaskConnector reads and writes it.
 */
public class ExchangeTaskDTO {
	/** the item id in the tasks folder URL, without ".EML" */
	private String uniqueIdForUrl;
	/** the encoded path of the item */
	private String uid;
	private String from;
	private String subject;
	private String textDescription;
	/**
	 * The four Date fields keep the reference passed to their setter, so changing that Date object
	 * later also changes what the getter returns.
	 */
	private Date creationDate;
	private Date lastModifiedDate;
	private String status;
	private boolean isCompleted;
	/**
	 * Percent and priority are kept as strings, with no range or format check, so a value goes
	 * back out exactly as it was set.
	 */
	private String percentComplete;
	private Date startDate;
	private Date dueDate;
	private String priority;

	public String getUniqueIdForUrl() {
		return uniqueIdForUrl;
	}

	public void setUniqueIdForUrl(String uniqueIdForUrl) {
		this.uniqueIdForUrl = uniqueIdForUrl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTextDescription() {
		return textDescription;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(String percentComplete) {
		this.percentComplete = percentComplete;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
