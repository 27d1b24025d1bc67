/*
 * Declares what a caller can do with one Exchange mailbox: read and write events, contacts, emails
 * and tasks, list folders, and set options. ExchangeConnector applies those options to the calls
 * made after them. Every operation except the setters and getEmailFolderName declares
 * ExchangeGeneralException. Items are addressed by their URL id string, and lists come back as raw
 * ArrayLists.
 */
package jec;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.UserAvailabilityData;

/**
 * One mailbox of an Exchange server: its events, contacts, emails, tasks and folders, and the
 * public contacts.
 */
public interface ExchangeConnectorInterface {

	void authenticate() throws ExchangeGeneralException;

	/**
	 * Two overloads: one takes a count of events, the other filters by EventSearchCriteria or its
	 * OR subclass.
	 */
	ArrayList getEvents(Date startDate, Date endDate, int numOfEventsWanted) throws ExchangeGeneralException;

	ArrayList getEvents(Date startDate, Date endDate, EventSearchCriteria criteria) throws ExchangeGeneralException;

	ExchangeEventDTO getEventById(String eventUniqueIdForUrl) throws ExchangeGeneralException;

	void addEvent(ExchangeEventDTO event) throws ExchangeGeneralException;

	void updateEvent(ExchangeEventDTO event) throws ExchangeGeneralException;

	void deleteEvent(String eventUniqueIdForUrl) throws ExchangeGeneralException;

	void sendMeetingRequest(ExchangeEventDTO event) throws ExchangeGeneralException;

	void accept(ExchangeEmailDTO meetingRequestEmail) throws ExchangeGeneralException;

	UserAvailabilityData getUserAvailabilityData(Date startDate, Date endDate, int interval,
			ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException;

	ArrayList getContacts() throws ExchangeGeneralException;

	/**
	 * In ExchangeConnector, add and update share the update path; for public contacts only get,
	 * add and update are declared, with no delete.
	 */
	void addContact(ExchangeContactDTO contact) throws ExchangeGeneralException;

	void updateContact(ExchangeContactDTO contact) throws ExchangeGeneralException;

	void deleteContact(String contactUniqueIdForUrl) throws ExchangeGeneralException;

	ArrayList getPublicContacts() throws ExchangeGeneralException;

	void addPublicContact(ExchangeContactDTO contact) throws ExchangeGeneralException;

	void updatePublicContact(ExchangeContactDTO contact) throws ExchangeGeneralException;

	/**
	 * The sender and recipient sets are untyped; ExchangeConnector passes them unchanged to the
	 * mail handler with the other arguments.
	 */
	ArrayList getEmails(Date receivedAfter, HashSet allowedSenders, HashSet allowedRecipients, int maxMessages)
			throws ExchangeGeneralException;

	void createOrUpdateEmail(ExchangeEmailDTO email) throws ExchangeGeneralException;

	void sendEmail(ExchangeEmailDTO email) throws ExchangeGeneralException;

	/**
	 * Sends an email already stored under that id, unlike sendEmail, which takes the DTO and saves
	 * it first.
	 */
	void sentEmail(String emailUniqueIdForUrl) throws ExchangeGeneralException;

	void deleteEmail(String emailUniqueIdForUrl) throws ExchangeGeneralException;

	ArrayList getTasks() throws ExchangeGeneralException;

	void addTask(ExchangeTaskDTO task) throws ExchangeGeneralException;

	void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException;

	/**
	 * In ExchangeConnector this moves the task to the deleted folder.
	 */
	void deleteTask(String taskUniqueIdForUrl) throws ExchangeGeneralException;

	ArrayList getRootFolders() throws ExchangeGeneralException;

	ArrayList getFolders(String folderUrl) throws ExchangeGeneralException;

	/**
	 * The setters affect only calls made after them, because ExchangeConnector builds its handlers
	 * on each call.
	 */
	void setCalendarFolderName(String calendarFolderName);

	void setContactsFolderName(String contactsFolderName);

	void setEmailFolderName(String emailFolderName);

	String getEmailFolderName();

	void setDeletedFolderName(String deletedFolderName);

	void setDraftsFolderName(String draftsFolderName);

	void setSendMeetingReqs(boolean sendMeetingReqs);

	void setFullTimezonStr4MeetingReq(String fullTimezoneStr);

	void setAllDayEventTimeShifter(String timeZone);

	void setGetFullEmailStr(boolean getFullEmailStr);

	void setUseFba(boolean useFba);

	void setDomain(String domain);
}
