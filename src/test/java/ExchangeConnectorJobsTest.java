/*
 * Drives the jobs of ExchangeConnectorInterface against the local Exchange server that
 * StandIns.exchange starts before the class: contacts, public contacts, events, meeting requests,
 * emails, drafts, tasks and folders. Connectors come from StandIns.connector or straight from
 * ExchangeConnectorFactory, one per mailbox user. Each test makes its subjects, addresses or ids
 * unique with System.nanoTime, so items left on the shared server by earlier runs do not match.
 * The lookup helpers scan the returned ArrayLists by subject, address or id and return null when
 * nothing matches, which is how deletions are proved.
 */
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jec.EventSearchCriteria;
import jec.ExchangeConnectorFactory;
import jec.ExchangeGeneralException;
import jec.ExchangeConnectorInterface;
import jec.OREventSearchCriteria;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.FolderDTO;
import jec.dto.UserAvailabilityData;
import jec.exchange.contacts.ExchangeContactsClient;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.exception.AuthenticationException;
import jec.framework.exchange.exception.ConnectException;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the connector, through the factory, against the Exchange stand-in.
 */
public class ExchangeConnectorJobsTest {

	/**
	 * Starting the server here makes it available before any test builds a connector;
	 * StandIns.exchange hands back the running server on later calls, so other test classes share
	 * it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		StandIns.exchange();
	}

	/**
	 * Parses yyyy-MM-dd HH:mm text as UTC regardless of the JVM default zone, so expected dates
	 * are the same on every machine; for example 2007-10-25 11:00 is read as 11:00 UTC.
	 */
	private static Date utc(String text) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(text);
	}

	/**
	 * Appends the current System.nanoTime, giving for example test task 123456789, so repeated
	 * runs against the same server create distinct subjects.
	 */
	private static String unique(String text) {
		return text + " " + System.nanoTime();
	}

	/**
	 * Returns the one contact with the given address, or null; the assertNull inside fails the
	 * test if a second contact has the same address, which checks that add and update do not
	 * duplicate items.
	 */
	private static ExchangeContactDTO contactByEmail(ArrayList contacts, String email) {
		ExchangeContactDTO found = null;
		for (int i = 0; i < contacts.size(); i++) {
			ExchangeContactDTO c = (ExchangeContactDTO) contacts.get(i);
			if (email.equals(c.getEmail())) {
				assertNull("one contact per address", found);
				found = c;
			}
		}
		return found;
	}

	/**
	 * Returns the first event whose subject equals the given one exactly, or null; equals is
	 * called on the argument, so events without a subject simply do not match.
	 */
	private static ExchangeEventDTO eventBySubject(ArrayList events, String subject) {
		for (int i = 0; i < events.size(); i++) {
			if (subject.equals(((ExchangeEventDTO) events.get(i)).getSubject())) {
				return (ExchangeEventDTO) events.get(i);
			}
		}
		return null;
	}

	private static ExchangeEmailDTO emailBySubject(ArrayList emails, String subject) {
		for (int i = 0; i < emails.size(); i++) {
			if (subject.equals(((ExchangeEmailDTO) emails.get(i)).getSubject())) {
				return (ExchangeEmailDTO) emails.get(i);
			}
		}
		return null;
	}

	@Test
	public void contactsAreAddedListedUpdatedAndDeleted() throws Exception {
		// The unique address is how the test picks its own contact out of everything in the test2
		// Contacts folder.
		ExchangeConnectorInterface eci = StandIns.connector("test2");
		String email = System.nanoTime() + "@contacts.example";
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setFirstName("alex");
		contact.setLastName("morgan");
		contact.setEmail(email);
		// The id set before addContact becomes the item name, as the property read below of
		// /exchange/test2/Contacts/<id>.EML shows.
		contact.setUniqueIdForUrl("" + System.nanoTime());
		eci.addContact(contact);

		ExchangeContactDTO listed = contactByEmail(eci.getContacts(), email);
		assertEquals("morgan", listed.getLastName());
		// urn:schemas:contacts:fileas is read directly over WebDAV and must be the first and last
		// name joined by a space.
		assertEquals("alex morgan", property("test2", "/exchange/test2/Contacts/" + contact.getUniqueIdForUrl() + ".EML",
				"urn:schemas:contacts:fileas"));
		// The listed copy is the one that gets updated, and it must carry an Exchange id.
		assertNotNull(listed.getExchangeId());
		listed.setFirstName("alex *changed*");
		eci.updateContact(listed);
		assertEquals("alex *changed*", contactByEmail(eci.getContacts(), email).getFirstName());

		// Deletion is keyed by the URL id, after which contactByEmail must find nothing.
		eci.deleteContact(listed.getUniqueIdForUrl());
		assertNull(contactByEmail(eci.getContacts(), email));
	}

	@Test
	public void publicContactsAreAddedListedAndUpdated() throws Exception {
		// The public contact is written as test1 and read back later as test3, which shows it sits
		// in a shared folder rather than in one mailbox.
		ExchangeConnectorInterface eci = StandIns.connector("test1");
		String email = System.nanoTime() + "@public.example";
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setFirstName("pat");
		contact.setEmail(email);
		contact.setUniqueIdForUrl("" + System.nanoTime());
		eci.addPublicContact(contact);

		ExchangeContactDTO listed = contactByEmail(eci.getPublicContacts(), email);
		assertEquals("pat", listed.getFirstName());
		listed.setFirstName("pat *changed*");
		eci.updatePublicContact(listed);
		assertEquals("pat *changed*", contactByEmail(StandIns.connector("test3").getPublicContacts(), email).getFirstName());
		// ExchangeContactsClient is built without the factory and lists public/Contacts; the
		// contact it returns must have the URL id the contact was created with.
		ExchangeContactsClient other = new ExchangeContactsClient("http://localhost/", "Exchange", "test1", "Tasks",
				"Deleted Items", "test1", "PASSWORD", false);
		assertEquals(contact.getUniqueIdForUrl(), contactByEmail(other.getPublicContacts("public", "Contacts"), email).getUniqueIdForUrl());
	}

	/**
	 * Reads one WebDAV property of an item path as the given user, with the password from
	 * StandIns.password; for example test2 logs in with PASSWORD.
	 */
	private static String property(String user, String path, String name) throws Exception {
		HttpURL url = new HttpURL("http://localhost" + path);
		url.setUserinfo(user, StandIns.password(user));
		return ExchangeUtil.getPropertyValue(new WebdavResource(url), name);
	}

	@Test
	public void eventsAreAddedListedFoundUpdatedAndDeleted() throws Exception {
		// The subject begins with < and the location holds <test>, and the location must come back
		// unchanged, so markup characters survive the round trip.
		ExchangeConnectorInterface eci = StandIns.connector("test2");
		String subject = unique("<sam test event");
		ExchangeEventDTO event = new ExchangeEventDTO();
		event.setSubject(subject);
		event.setLocation("<test> location");
		event.setDescription("my test event");
		event.setStartDate(utc("2007-10-25 11:00"));
		event.setEndDate(utc("2007-10-25 12:00"));
		event.setImportance(2);
		eci.addEvent(event);
		// addEvent fills in the URL id on the passed object, and the later get, update and delete
		// calls all use that id.
		String id = event.getUniqueIdForUrl();
		assertNotNull(id);

		ExchangeEventDTO listed = eventBySubject(eci.getEvents(utc("2007-10-25 00:00"), utc("2007-10-26 00:00"), 100), subject);
		assertEquals(utc("2007-10-25 11:00"), listed.getStartDate());
		assertEquals("<test> location", listed.getLocation());
		assertEquals(2, listed.getImportance());
		// The following day's window must not return the event, so getEvents only lists events
		// inside the requested range.
		assertNull(eventBySubject(eci.getEvents(utc("2007-10-26 00:00"), utc("2007-10-27 00:00"), 100), subject));

		// The update sets only the id, subject and description, yet the start date read back is
		// still the original one, so fields left unset keep their stored values.
		ExchangeEventDTO update = new ExchangeEventDTO();
		update.setUniqueIdForUrl(id);
		update.setSubject(subject + " updated");
		update.setDescription("my event2");
		eci.updateEvent(update);
		ExchangeEventDTO byId = eci.getEventById(id);
		assertEquals(subject + " updated", byId.getSubject());
		assertEquals(utc("2007-10-25 11:00"), byId.getStartDate());

		// After the delete, lookup by id returns null rather than throwing, and the updated
		// subject is gone from the day's list.
		eci.deleteEvent(id);
		assertNull(eci.getEventById(id));
		assertNull(eventBySubject(eci.getEvents(utc("2007-10-25 00:00"), utc("2007-10-26 00:00"), 100), subject + " updated"));
	}

	@Test
	public void eventsAreFilteredByAndOrCriteria() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test3");
		String subject = unique("the filter event");
		ExchangeEventDTO event = new ExchangeEventDTO();
		event.setSubject(subject);
		event.setLocation("room 1");
		event.setDescription("planning");
		event.setStartDate(utc("2006-11-25 09:00"));
		event.setEndDate(utc("2006-11-25 10:00"));
		eci.addEvent(event);
		Date from = utc("2006-11-24 08:00");
		Date to = utc("2006-11-29 21:00");

		// Under AND criteria all patterns must match, and the character-class pattern matches the
		// unique subject that begins with the filter event; -1 is passed for both int arguments.
		assertNotNull(eventBySubject(eci.getEvents(from, to, new EventSearchCriteria(".*[tT][Hh][Ee].*", ".*", ".*", -1, -1)), subject));
		// A location pattern of nowhere fails against room 1, so the whole AND criterion fails.
		assertNull(eventBySubject(eci.getEvents(from, to, new EventSearchCriteria(".*the.*", "nowhere", ".*", -1, -1)), subject));
		// With the fourth argument at 1 instead of -1 the event no longer matches, even though
		// every pattern is .*.
		assertNull(eventBySubject(eci.getEvents(from, to, new EventSearchCriteria(".*", ".*", ".*", 1, -1)), subject));
		// OREventSearchCriteria matches when any one pattern does: here only the location room 1
		// matches, and with all three set to x nothing matches.
		assertNotNull(eventBySubject(eci.getEvents(from, to, new OREventSearchCriteria("x", "room 1", "x", -1, -1)), subject));
		assertNull(eventBySubject(eci.getEvents(from, to, new OREventSearchCriteria("x", "x", "x", -1, -1)), subject));
	}

	@Test
	public void allDayEventsCoverTheDayInTheShiftZone() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test1");
		// All-day dates for this connector are taken in GMT+02:00.
		eci.setAllDayEventTimeShifter("GMT+02:00");
		String subject = unique("test all day event");
		ExchangeEventDTO event = new ExchangeEventDTO();
		event.setSubject(subject);
		event.setStartDate(utc("2007-06-07 12:00"));
		event.setEndDate(utc("2007-06-07 12:00"));
		event.setIsAllDayEvent(true);
		eci.addEvent(event);

		ExchangeEventDTO listed = eventBySubject(eci.getEvents(utc("2007-06-07 00:00"), utc("2007-06-08 00:00"), 100), subject);
		assertTrue(listed.getIsAllDayEvent());
		// The stored event covers the 2007-06-07 calendar day in GMT+02:00, so its start is
		// 2007-06-06 22:00 UTC and its end 2007-06-07 22:00 UTC, whatever the 12:00 times that
		// were given.
		assertEquals(utc("2007-06-06 22:00"), listed.getStartDate());
		assertEquals(utc("2007-06-07 22:00"), listed.getEndDate());
	}

	@Test
	public void meetingRequestIsSentAcceptedAndMakesTheAttendeeBusy() throws Exception {
		ExchangeConnectorInterface organizer = StandIns.connector("test2");
		// setSendMeetingReqs makes addEvent send a request, which test1 later finds in its mail;
		// the timezone text goes along with the request.
		organizer.setSendMeetingReqs(true);
		organizer.setFullTimezonStr4MeetingReq("(GMT+02.00) Jerusalem");
		// The subject mixes parentheses and an unclosed bracket, and the request must still be
		// found by its exact text after passing through mail.
		String subject = unique("sam meeting (review) [draft");
		ExchangeEventDTO event = new ExchangeEventDTO();
		ExchangeEventAttendeeDTO from = new ExchangeEventAttendeeDTO();
		from.setEmailAddr("test2@domain1.com");
		event.setFrom(from);
		ExchangeEventAttendeeDTO to = new ExchangeEventAttendeeDTO();
		// Type 1 puts the attendee in the To line; DtoTest shows that type 3 goes to Cc.
		to.setType(1);
		to.setEmailAddr("test1@domain1.com");
		event.addTo(to);
		event.setSubject(subject);
		event.setLocation("test location");
		event.setStartDate(utc("2007-07-22 18:00"));
		event.setEndDate(utc("2007-07-22 19:00"));
		event.setBusyStatus("Busy");
		organizer.addEvent(event);
		ExchangeEventDTO own = eventBySubject(organizer.getEvents(utc("2007-07-22 00:00"), utc("2007-07-23 00:00"), 100), subject);
		assertEquals("test1@domain1.com", ((ExchangeEventAttendeeDTO) own.getTo().get(0)).getEmailAddr());

		ExchangeConnectorInterface attendee = StandIns.connector("test1");
		// setGetFullEmailStr is set before listing so that getEmailStr returns the message text
		// checked below for When:.
		attendee.setGetFullEmailStr(true);
		ExchangeEmailDTO request = emailBySubject(attendee.getEmails(utc("2007-01-25 06:00"), null, null, 100), subject);
		assertTrue(request.isMeetingRequest());
		assertEquals("test location", request.getMeetingReqLocation());
		assertTrue(request.getEmailStr().indexOf("When:") > 0);
		// Accepting the request puts the meeting in the test1 calendar at the organizer's start
		// time.
		attendee.accept(request);
		ExchangeEventDTO accepted = eventBySubject(attendee.getEvents(utc("2007-07-22 00:00"), utc("2007-07-23 00:00"), 100), subject);
		assertEquals(utc("2007-07-22 18:00"), accepted.getStartDate());

		ExchangeEventAttendeeDTO whom = new ExchangeEventAttendeeDTO();
		whom.setEmailAddr("test1@domain1.com");
		// Asking for test1 from 17:00 to 20:00 in 60-minute slots gives one digit per slot: 0 for
		// 17:00, 2 for the 18:00 to 19:00 meeting marked Busy, and 0 for 19:00.
		UserAvailabilityData data = organizer.getUserAvailabilityData(utc("2007-07-22 17:00"), utc("2007-07-22 20:00"), 60, whom);
		assertEquals("020", data.getSchedulingDataStr());
	}

	@Test
	public void authenticateRefusesAWrongPassword() throws Exception {
		// A correct login must pass first, so the failures below come from the password alone.
		StandIns.connector("test1").authenticate();
		ExchangeConnectorInterface wrong = new ExchangeConnectorFactory().createExchangeConnector("localhost", "test1",
				"wrong", "Exchange", false, "test1");
		// Each of the five calls, authenticate and four deletes, must throw
		// AuthenticationException; a different exception ends the test as an error, and a call
		// that succeeds fails it with its step number.
		for (int i = 0; i < 5; i++) {
			try {
				switch (i) {
				case 0: wrong.authenticate(); break;
				case 1: wrong.deleteEvent("x"); break;
				case 2: wrong.deleteContact("x"); break;
				case 3: wrong.deleteEmail("x"); break;
				default: wrong.deleteTask("x");
				}
				fail("a wrong password was accepted, step " + i);
			} catch (AuthenticationException expected) {
			}
		}
	}

	/**
	 * Builds an email with a fresh URL id, subject and To line; a null To suits drafts that are
	 * never sent.
	 */
	private static ExchangeEmailDTO email(String subject, String to) {
		ExchangeEmailDTO email = new ExchangeEmailDTO();
		email.setUniqueIdForUrl("" + System.nanoTime());
		email.setSubject(subject);
		email.setTo(to);
		return email;
	}

	@Test
	public void emailsAreSentDeliveredAndFiled() throws Exception {
		ExchangeConnectorInterface sender = StandIns.connector("test1");
		// sendEmail is given the drafts folder name; the message then reaches test2 in To and
		// test3 in Cc, and a copy is found in the test1 Sent%20Items folder.
		sender.setDraftsFolderName("drafts");
		String subject = unique("test email for send");
		ExchangeEmailDTO email = email(subject, "\"Test Two\" <test2@domain1.com>");
		email.setBody("test body for send");
		email.setFrom("test1@domain1.com");
		email.setCc("test3@domain1.com");
		sender.sendEmail(email);

		ExchangeEmailDTO received = emailBySubject(StandIns.connector("test2").getEmails(null, null, null, 0), subject);
		assertEquals("test body for send", received.getBody());
		// A newly delivered mail must be unread.
		assertFalse(received.isRead());
		assertNotNull(emailBySubject(StandIns.connector("test3").getEmails(null, null, null, 0), subject));
		// Folder names are given URL-encoded, with %20 for the space.
		sender.setEmailFolderName("Sent%20Items");
		assertNotNull(emailBySubject(sender.getEmails(null, null, null, 0), subject));
	}

	@Test
	public void draftsAreCreatedSentAndDeleted() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test3");
		// Saving and listing for test3 now both use its drafts folder.
		eci.setEmailFolderName("drafts");
		String sent = unique("saved then sent");
		ExchangeEmailDTO draft = email(sent, "test1@domain1.com");
		eci.createOrUpdateEmail(draft);
		assertNotNull(emailBySubject(eci.getEmails(null, null, null, 0), sent));
		// sentEmail sends an already saved draft by its URL id, and test1 then receives it.
		eci.sentEmail(draft.getUniqueIdForUrl());
		assertNotNull(emailBySubject(StandIns.connector("test1").getEmails(null, null, null, 0), sent));

		String deleted = unique("test email for drafts");
		ExchangeEmailDTO other = email(deleted, null);
		eci.createOrUpdateEmail(other);
		// A deleted draft leaves the drafts folder and shows up under Deleted%20Items.
		eci.deleteEmail(other.getUniqueIdForUrl());
		assertNull(emailBySubject(eci.getEmails(null, null, null, 0), deleted));
		eci.setEmailFolderName("Deleted%20Items");
		assertNotNull(emailBySubject(eci.getEmails(null, null, null, 0), deleted));

		// The same folder written with a raw space must fail with ExchangeGeneralException, so
		// callers have to encode folder names.
		eci.setEmailFolderName("Deleted Items");
		try {
			eci.createOrUpdateEmail(email(deleted, null));
			fail("a folder name with a space was opened");
		} catch (ExchangeGeneralException expected) {
		}
	}

	@Test
	public void emailsAreListedAfterFormBasedLogin() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test2");
		eci.setDraftsFolderName("drafts");
		String subject = unique("fba mail");
		// test2 first sends test1 a mail, so the form-based login below has a known message to
		// find.
		eci.sendEmail(email(subject, "test1@domain1.com"));

		ExchangeConnectorInterface fba = new ExchangeConnectorFactory().createExchangeConnector("localhost", "test1",
				"PASSWORD", "Exchange", true, "test1");
		fba.setDomain("domain1.com");
		// setUseFba and the domain domain1.com switch this connector to form-based login before
		// the first listing.
		fba.setUseFba(true);
		assertNotNull(emailBySubject(fba.getEmails(null, null, null, 0), subject));

		// The same setup with a wrong password must be refused on the first listing.
		fba = new ExchangeConnectorFactory().createExchangeConnector("localhost", "test1", "wrong", "Exchange", true, "test1");
		fba.setDomain("domain1.com");
		fba.setUseFba(true);
		try {
			fba.getEmails(null, null, null, 0);
			fail("a wrong password was accepted");
		} catch (AuthenticationException expected) {
		}
	}

	@Test
	public void tasksAreAddedListedUpdatedAndDeleted() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test2");
		ExchangeTaskDTO task = new ExchangeTaskDTO();
		String subject = unique("test task");
		task.setSubject(subject);
		task.setPriority("0");
		task.setStatus("0");
		task.setDueDate(utc("2007-03-23 18:00"));
		task.setUniqueIdForUrl("Tasks-" + System.nanoTime());
		eci.addTask(task);
		// The id is lowercased, and the update, the listing and the delete all still reach the
		// task that was created with Tasks- in its id.
		String id = task.getUniqueIdForUrl().toLowerCase();

		// The update sets neither subject nor due date, and both keep their values in the listing
		// below.
		ExchangeTaskDTO update = new ExchangeTaskDTO();
		update.setUniqueIdForUrl(id);
		update.setStatus("2");
		update.setIsCompleted(true);
		eci.updateTask(update);
		ExchangeTaskDTO listed = task(eci.getTasks(), id);
		assertEquals(subject, listed.getSubject());
		assertEquals("2", listed.getStatus());
		assertTrue(listed.isCompleted());
		assertEquals(utc("2007-03-23 18:00"), listed.getDueDate());

		eci.deleteTask(id);
		assertNull(task(eci.getTasks(), id));
	}

	@Test
	public void itemsAreDeletedInTheConfiguredMailboxAndWithAnEmptyPrefix() throws Exception {
		ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
		// The first connector logs in as test1 but passes test2 as its last argument, and the
		// second passes an empty string where the others pass Exchange; each must add and delete a
		// task, contact, event and draft.
		ExchangeConnectorInterface[] connectors = {
				factory.createExchangeConnector("localhost", "test1", "PASSWORD", "Exchange", false, "test2"),
				factory.createExchangeConnector("localhost", "test3", "PASSWORD", "", false, "test3") };
		for (int i = 0; i < connectors.length; i++) {
			ExchangeConnectorInterface eci = connectors[i];
			ExchangeTaskDTO task = new ExchangeTaskDTO();
			task.setSubject(unique("task to delete"));
			// The task gets no URL id before addTask, and the id that addTask sets is used for the
			// delete and the lookup.
			eci.addTask(task);
			eci.deleteTask(task.getUniqueIdForUrl());
			assertNull(task(eci.getTasks(), task.getUniqueIdForUrl()));

			String email = System.nanoTime() + "@delete.example";
			ExchangeContactDTO contact = new ExchangeContactDTO();
			contact.setEmail(email);
			contact.setUniqueIdForUrl("" + System.nanoTime());
			eci.addContact(contact);
			eci.deleteContact(contact.getUniqueIdForUrl());
			assertNull(contactByEmail(eci.getContacts(), email));

			ExchangeEventDTO event = new ExchangeEventDTO();
			event.setSubject(unique("event to delete"));
			event.setStartDate(utc("2008-01-10 10:00"));
			event.setEndDate(utc("2008-01-10 11:00"));
			eci.addEvent(event);
			eci.deleteEvent(event.getUniqueIdForUrl());
			assertNull(eci.getEventById(event.getUniqueIdForUrl()));

			ExchangeEmailDTO draft = email(unique("email to delete"), null);
			eci.createOrUpdateEmail(draft);
			eci.deleteEmail(draft.getUniqueIdForUrl());
			assertNull(emailBySubject(eci.getEmails(null, null, null, 0), draft.getSubject()));
		}
	}

	/**
	 * Finds a task by exact URL id, returning null when it is absent, which proves the deletion.
	 */
	private static ExchangeTaskDTO task(ArrayList tasks, String id) {
		for (int i = 0; i < tasks.size(); i++) {
			if (id.equals(((ExchangeTaskDTO) tasks.get(i)).getUniqueIdForUrl())) {
				return (ExchangeTaskDTO) tasks.get(i);
			}
		}
		return null;
	}

	@Test
	public void rootFoldersAndSubFoldersAreListed() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test1");
		// The contact is added under Contacts/private%20contacts, and the root Contacts folder
		// must then list exactly that one subfolder, with its name still encoded.
		eci.setContactsFolderName("Contacts/private%20contacts");
		ExchangeContactDTO contact = new ExchangeContactDTO();
		contact.setEmail("sub@contacts.example");
		contact.setUniqueIdForUrl("" + System.nanoTime());
		eci.addContact(contact);

		// If no root folder is named Contacts, contactsUrl stays null and getFolders receives
		// null.
		String contactsUrl = null;
		ArrayList roots = eci.getRootFolders();
		for (int i = 0; i < roots.size(); i++) {
			if ("Contacts".equals(((FolderDTO) roots.get(i)).getName())) {
				contactsUrl = ((FolderDTO) roots.get(i)).getUrl();
			}
		}
		ArrayList subs = eci.getFolders(contactsUrl);
		assertEquals(1, subs.size());
		assertEquals("private%20contacts", ((FolderDTO) subs.get(0)).getName());
	}

	@Test
	public void aMissingFolderOrItemIsReportedAsNotFound() throws Exception {
		ExchangeConnectorInterface eci = StandIns.connector("test1");
		// An unknown event id gives null, while an unknown calendar folder raises
		// ConnectException.
		assertNull(eci.getEventById("no-such-event"));
		eci.setCalendarFolderName("NoSuchFolder");
		try {
			eci.getEvents(null, null, 10);
			fail("a missing folder was read");
		} catch (ConnectException expected) {
		}
	}
}
