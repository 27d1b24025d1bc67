/*
 * Fronts one Exchange mailbox over WebDAV. The constructor fixes the host, credentials, OWA
 * prefix, mailbox and zone, and setters adjust folder names and options afterwards. Each public
 * call builds a fresh CalendarHandler, ExchangeContactsClient, ExchangeMailAccess, TaskConnector
 * or FolderConnector from the current field values and delegates to it, so a setter takes effect
 * on the next call and no handler outlives its call. Meeting requests are built here: a MIME
 * message with a text part and an iCalendar part is PUT into the drafts folder and then sent from
 * there through ExchangeMailAccess.
 */
package jec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import jec.connector.FolderConnector;
import jec.connector.task.TaskConnector;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.UserAvailabilityData;
import jec.exchange.calendar.CalendarHandler;
import jec.exchange.contacts.ExchangeContactsClient;
import jec.exchange.mail.ExchangeMailAccess;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.TextUtils;

import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.webdav.lib.WebdavResource;

/**
 * Keeps the settings of one mailbox and builds, for each call, the handler that does the work
 * from the current values.
 */
public class ExchangeConnector implements ExchangeConnectorInterface {

	/**
	 * Mailbox name handed to the contacts client for public folder calls in place of the user's
	 * own mailbox.
	 */
	private static final String PUBLIC_MAILBOX = "public";

	private String host;
	private String baseUrl;
	private String userName;
	private String password;
	private String prefix;
	private boolean useSsl;
	private String mailboxName;
	private String timezone;

	/**
	 * Defaults used until a setter replaces them; the deleted items name is stored with its space
	 * already written as "%20".
	 */
	private String calendarFolderName = "Calendar";
	private String contactsFolderName = "Contacts";
	private String emailFolderName = "Inbox";
	private String deletedFolderName = "Deleted%20Items";
	private String draftsFolderName = "Drafts";
	private String tasksFolderName = "Tasks";
	private String publicContactsFolderName = "Contacts";

	/**
	 * Options read again on every call. fullTimezonStr4MeetingReq is appended after the times in a
	 * meeting request's text part and is empty by default, so by default no label shows.
	 */
	private boolean sendMeetingReqs = false;
	private String fullTimezonStr4MeetingReq = "";
	private String allDayEventTimeShift = null;
	private boolean getFullEmailStr = false;
	private boolean useFba = false;
	private String domain = null;
	/**
	 * Form login path, passed along with useFba and domain to ExchangeUtil.getWebdavResource and
	 * to moveEmail.
	 */
	private String authPath = "/exchweb/bin/auth/owaauth.dll";

	public ExchangeConnector(String host, String userName, String password, String prefix, boolean useSsl,
			String mailboxName, String timezone) {
		this.host = host;
		this.baseUrl = (useSsl ? "https://" : "http://") + host + "/";
		this.userName = userName;
		this.password = password;
		this.prefix = prefix;
		this.useSsl = useSsl;
		this.mailboxName = mailboxName;
		this.timezone = timezone;
	}

	/**
	 * Checks access by opening a WebDAV resource on the mailbox root (empty folder name) and
	 * closing it again; nothing from the connection is kept.
	 */
	public void authenticate() throws ExchangeGeneralException {
		WebdavResource wr = ExchangeUtil.getWebdavResource(baseUrl, prefix, mailboxName, "", userName, password,
				useSsl, useFba, authPath, domain);
		try {
			wr.close();
		} catch (IOException e) {
			throw new ExchangeGeneralException("ExchangeConnector.authenticate" + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- events

	private CalendarHandler calendarHandler() {
		// Built anew for each call, so folder names, the zone and the auth options set since the
		// last call all apply.
		CalendarHandler handler = new CalendarHandler(baseUrl, prefix, mailboxName, calendarFolderName,
				emailFolderName, deletedFolderName, userName, password, timezone, useSsl, 1);
		handler.setFormAuth(useFba);
		handler.setDomain(domain);
		handler.setAllDayEventTimeShift(allDayEventTimeShift);
		return handler;
	}

	public ArrayList getEvents(Date startDate, Date endDate, int numOfEventsWanted) throws ExchangeGeneralException {
		return calendarHandler().getEvents(startDate, endDate, numOfEventsWanted);
	}

	public ArrayList getEvents(Date startDate, Date endDate, EventSearchCriteria criteria) throws ExchangeGeneralException {
		return calendarHandler().searchEvents(startDate, endDate, criteria);
	}

	public ExchangeEventDTO getEventById(String eventUniqueIdForUrl) throws ExchangeGeneralException {
		return calendarHandler().getEventById(eventUniqueIdForUrl);
	}

	/**
	 * A PROPPATCH creates the event; an event without a URL id gets a new one first.
	 */
	public void addEvent(ExchangeEventDTO event) throws ExchangeGeneralException {
		// An event without an id gets one from ExchangeUtil.randomHexString(32), written back into
		// the event so the caller can later update or delete it by that id.
		if (event.getUniqueIdForUrl() == null) {
			event.setUniqueIdForUrl(ExchangeUtil.randomHexString(32));
		}
		// Storing goes through updateEvent, so addEvent differs from updateEvent only in filling
		// the id and optionally mailing a request.
		updateEvent(event);
		// The request is mailed only after the event is stored, so a failed store throws before
		// anything is sent.
		if (sendMeetingReqs) {
			sendMeetingRequest(event);
		}
	}

	public void updateEvent(ExchangeEventDTO event) throws ExchangeGeneralException {
		calendarHandler().updateEvent(event);
	}

	public void deleteEvent(String eventUniqueIdForUrl) throws ExchangeGeneralException {
		calendarHandler().deleteEvent(eventUniqueIdForUrl);
	}

	public void accept(ExchangeEmailDTO meetingRequestEmail) throws ExchangeGeneralException {
		calendarHandler().acceptMeeting(meetingRequestEmail, null);
	}

	public UserAvailabilityData getUserAvailabilityData(Date startDate, Date endDate, int interval,
			ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException {
		return calendarHandler().getUserAvailabilityData(startDate, endDate, interval, attendee);
	}

	/**
	 * Mails the event's attendees an iCalendar request from the event's sender: the message is
	 * written into the drafts folder and submitted from there.
	 */
	public void sendMeetingRequest(ExchangeEventDTO event) throws ExchangeGeneralException {
		// The one random id names both the .EML item PUT into drafts and the item sendEmail sends,
		// so the same value must reach the URL and that call.
		String methodName = "sendMeetingRequest";
		String uniqueId = ExchangeUtil.randomHexString(32);
		try {
			String message = buildMeetingRequest(event);
			WebdavResource wr = ExchangeUtil.getWebdavResource(baseUrl, prefix, mailboxName, draftsFolderName,
					userName, password, useSsl, useFba, authPath, domain);
			StringBuffer itemUrl = new StringBuffer().append(baseUrl);
			if (prefix != null && prefix.length() > 0) {
				itemUrl.append(prefix).append("/");
			}
			itemUrl.append(mailboxName).append("/").append(draftsFolderName).append("/").append(uniqueId).append(".EML");
			// Whitespace anywhere in the URL, such as a space in a folder name, is written as
			// "%20" before the PUT.
			PutMethod put = new PutMethod(itemUrl.toString().replaceAll("\\s", "%20"));
			put.setRequestHeader("Content-Type", "message/rfc822");
			put.setRequestBody(message);
			// The PUT runs on the HTTP session of the resource opened on the drafts folder, so it
			// uses that login.
			wr.retrieveSessionInstance().executeMethod(put);
			// The status is checked before the connection is released and the resource closed.
			ExchangeUtil.checkStatusCode(put.getStatusCode(), null);
			put.releaseConnection();
			wr.close();
		} catch (MessagingException e) {
			throw new ExchangeGeneralException("ExchangeConnector." + methodName + e.getMessage());
		} catch (IOException e) {
			throw new ExchangeGeneralException("ExchangeConnector." + methodName + e.getMessage());
		}
		// Runs after the try, so a failed build or PUT throws before the send step is reached.
		mailAccess(draftsFolderName).sendEmail(uniqueId);
	}

	private String buildMeetingRequest(ExchangeEventDTO event) throws MessagingException, IOException {
		// DTSTART and DTEND are written in UTC with a Z suffix; e.g. 14:00 in a JVM zone of UTC+2
		// becomes "T120000Z".
		SimpleDateFormat icalFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		icalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The text part formats times in the JVM's default zone; the configured zone string is
		// only appended as a label.
		SimpleDateFormat whenFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
		// The event must carry a sender: its address becomes both the MIME From and the ORGANIZER
		// line.
		String from = event.getFrom().getEmailAddr();
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom(new InternetAddress(from));
		StringBuffer vevent = new StringBuffer()
				.append("BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\n")
				.append("DTSTART:").append(icalFormat.format(event.getStartDate())).append("\r\n")
				.append("DTEND:").append(icalFormat.format(event.getEndDate())).append("\r\n")
				.append("SUMMARY:").append(TextUtils.nullToEmpty(event.getSubject())).append("\r\n")
				.append("LOCATION:").append(TextUtils.nullToEmpty(event.getLocation())).append("\r\n")
				.append("DESCRIPTION:").append(TextUtils.nullToEmpty(event.getDescription())).append("\r\n")
				.append("ORGANIZER:MAILTO:").append(from).append("\r\n");
		// Each attendee becomes a To recipient and an ATTENDEE line asking for a reply; type 3 is
		// written as optional and every other type as required.
		for (int i = 0; i < event.getTo().size(); i++) {
			ExchangeEventAttendeeDTO attendee = (ExchangeEventAttendeeDTO) event.getTo().get(i);
			message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(attendee.getEmailAddr()));
			vevent.append("ATTENDEE;ROLE=").append(attendee.getType() == 3 ? "OPT-PARTICIPANT" : "REQ-PARTICIPANT")
					.append(";RSVP=TRUE:MAILTO:").append(attendee.getEmailAddr()).append("\r\n");
		}
		vevent.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
		message.setSubject(TextUtils.nullToEmpty(event.getSubject()));

		// The text part prefers the dates without zone shift when they are set, so the times shown
		// there can differ from the UTC times in the calendar part.
		Date shownStart = event.getStartDateNoTzShift() != null ? event.getStartDateNoTzShift() : event.getStartDate();
		Date shownEnd = event.getEndDateNoTzShift() != null ? event.getEndDateNoTzShift() : event.getEndDate();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(new StringBuffer().append("When: ").append(whenFormat.format(shownStart)).append(" - ")
				.append(whenFormat.format(shownEnd)).append(" ").append(fullTimezonStr4MeetingReq).append("\r\n")
				.append("Where: ").append(TextUtils.nullToEmpty(event.getLocation())).append("\r\n\r\n")
				.append(TextUtils.nullToEmpty(event.getDescription())).toString(), "UTF-8");
		MimeBodyPart calendar = new MimeBodyPart();
		calendar.setDataHandler(new DataHandler(new ByteArrayDataSource(vevent.toString(),
				"text/calendar; method=REQUEST; charset=UTF-8")));
		// multipart/alternative lets a mail client show either part; the calendar part is added
		// last.
		MimeMultipart body = new MimeMultipart("alternative");
		body.addBodyPart(text);
		body.addBodyPart(calendar);
		message.setContent(body);
		// saveChanges fills the derived headers before writeTo serialises the whole message into
		// the UTF-8 string that is PUT.
		message.saveChanges();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return out.toString("UTF-8");
	}

	// ---------------------------------------------------------------- contacts

	private ExchangeContactsClient contactsClient(String folderName) {
		// One builder serves both the user's contacts folder and the public one; only the folder
		// name passed in differs.
		ExchangeContactsClient client = new ExchangeContactsClient(baseUrl, prefix, mailboxName, folderName,
				deletedFolderName, userName, password, useSsl);
		client.setFormAuth(useFba);
		client.setDomain(domain);
		return client;
	}

	public ArrayList getContacts() throws ExchangeGeneralException {
		return contactsClient(contactsFolderName).getContacts();
	}

	public void addContact(ExchangeContactDTO contact) throws ExchangeGeneralException {
		updateContact(contact);
	}

	public void updateContact(ExchangeContactDTO contact) throws ExchangeGeneralException {
		// false with two nulls targets the user's own mailbox; updatePublicContact passes true
		// with the public mailbox and folder instead.
		contactsClient(contactsFolderName).updateContact(contact, false, null, null);
	}

	public void deleteContact(String contactUniqueIdForUrl) throws ExchangeGeneralException {
		contactsClient(contactsFolderName).deleteContact(contactUniqueIdForUrl);
	}

	public ArrayList getPublicContacts() throws ExchangeGeneralException {
		// The public folder name is both the client's folder and an explicit argument, passed
		// alongside the "public" mailbox.
		return contactsClient(publicContactsFolderName).getPublicContacts(PUBLIC_MAILBOX, publicContactsFolderName);
	}

	public void addPublicContact(ExchangeContactDTO contact) throws ExchangeGeneralException {
		updatePublicContact(contact);
	}

	public void updatePublicContact(ExchangeContactDTO contact) throws ExchangeGeneralException {
		contactsClient(publicContactsFolderName).updateContact(contact, true, PUBLIC_MAILBOX, publicContactsFolderName);
	}

	// ---------------------------------------------------------------- emails

	private ExchangeMailAccess mailAccess(String folderName) {
		// setFetchFullEmail passes the getFullEmailStr option on to every mail call.
		ExchangeMailAccess mail = new ExchangeMailAccess(baseUrl, prefix, mailboxName, folderName, userName, password,
				useSsl);
		mail.setFormAuth(useFba);
		mail.setDomain(domain);
		mail.setFetchFullEmail(getFullEmailStr);
		return mail;
	}

	public ArrayList getEmails(Date receivedAfter, HashSet allowedSenders, HashSet allowedRecipients, int maxMessages)
			throws ExchangeGeneralException {
		return mailAccess(emailFolderName).fetchEmails(receivedAfter, allowedSenders, allowedRecipients, maxMessages);
	}

	public void createOrUpdateEmail(ExchangeEmailDTO email) throws ExchangeGeneralException {
		mailAccess(emailFolderName).saveEmail(email);
	}

	/**
	 * Saves the email in the drafts folder and sends it from there.
	 */
	public void sendEmail(ExchangeEmailDTO email) throws ExchangeGeneralException {
		// Uses the drafts folder, whereas createOrUpdateEmail saves into the email folder and
		// sends nothing.
		mailAccess(draftsFolderName).saveAndSendEmail(email);
	}

	/**
	 * Sends an email already saved in the email folder.
	 */
	public void sentEmail(String emailUniqueIdForUrl) throws ExchangeGeneralException {
		mailAccess(emailFolderName).sendEmail(emailUniqueIdForUrl);
	}

	/**
	 * Moves the email from the email folder to the deleted items folder.
	 */
	public void deleteEmail(String emailUniqueIdForUrl) throws ExchangeGeneralException {
		// Moves rather than deletes: the item goes to deletedFolderName, and the host, domain and
		// authPath are passed for the move.
		mailAccess(emailFolderName).moveEmail(emailUniqueIdForUrl, host, domain, authPath, deletedFolderName, false);
	}

	// ---------------------------------------------------------------- tasks

	private TaskConnector taskConnector() {
		TaskConnector tasks = new TaskConnector(baseUrl, prefix, mailboxName, tasksFolderName, deletedFolderName,
				userName, password, timezone, useSsl);
		tasks.setFormAuth(useFba);
		tasks.setDomain(domain);
		return tasks;
	}

	public ArrayList getTasks() throws ExchangeGeneralException {
		return taskConnector().getTasks();
	}

	/**
	 * A task without a URL id gets a new one, which the caller reads back from the task.
	 */
	public void addTask(ExchangeTaskDTO task) throws ExchangeGeneralException {
		// Same id rule as addEvent: a task without an id gets a random hex one written back into
		// it.
		if (task.getUniqueIdForUrl() == null) {
			task.setUniqueIdForUrl(ExchangeUtil.randomHexString(32));
		}
		updateTask(task);
	}

	public void updateTask(ExchangeTaskDTO task) throws ExchangeGeneralException {
		taskConnector().updateTask(task);
	}

	public void deleteTask(String taskUniqueIdForUrl) throws ExchangeGeneralException {
		// Deleting a task calls moveTask; the connector was built with the deleted folder name.
		taskConnector().moveTask(taskUniqueIdForUrl);
	}

	// ---------------------------------------------------------------- folders

	private FolderConnector folderConnector() {
		// Built with no folder name, so getFolders starts from the mailbox itself and fetchFolders
		// from the URL it is given.
		FolderConnector folders = new FolderConnector(baseUrl, prefix, mailboxName, userName, password, useSsl);
		folders.setFormAuth(useFba);
		folders.setDomain(domain);
		return folders;
	}

	public ArrayList getRootFolders() throws ExchangeGeneralException {
		return folderConnector().getFolders();
	}

	public ArrayList getFolders(String folderUrl) throws ExchangeGeneralException {
		return folderConnector().fetchFolders(folderUrl);
	}

	// ---------------------------------------------------------------- settings

	public void setCalendarFolderName(String calendarFolderName) {
		this.calendarFolderName = calendarFolderName;
	}

	public void setContactsFolderName(String contactsFolderName) {
		this.contactsFolderName = contactsFolderName;
	}

	public void setEmailFolderName(String emailFolderName) {
		this.emailFolderName = emailFolderName;
	}

	public String getEmailFolderName() {
		return emailFolderName;
	}

	public void setDeletedFolderName(String deletedFolderName) {
		this.deletedFolderName = deletedFolderName;
	}

	public void setDraftsFolderName(String draftsFolderName) {
		this.draftsFolderName = draftsFolderName;
	}

	public void setSendMeetingReqs(boolean sendMeetingReqs) {
		this.sendMeetingReqs = sendMeetingReqs;
	}

	public void setFullTimezonStr4MeetingReq(String fullTimezoneStr) {
		this.fullTimezonStr4MeetingReq = fullTimezoneStr;
	}

	/**
	 * Differently named from its field; the value reaches CalendarHandler.setAllDayEventTimeShift
	 * on each calendar call and stays null unless set.
	 */
	public void setAllDayEventTimeShifter(String timeZone) {
		this.allDayEventTimeShift = timeZone;
	}

	public void setGetFullEmailStr(boolean getFullEmailStr) {
		this.getFullEmailStr = getFullEmailStr;
	}

	/**
	 * Form-based login flag, applied along with domain to every handler built afterwards.
	 */
	public void setUseFba(boolean useFba) {
		this.useFba = useFba;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
