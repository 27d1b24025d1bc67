/*
 * Walks through a console setup that overrides default Exchange connection settings, creates a
 * meeting event with an attendee, and then scans an inbox for meeting requests and accepts them.
 * Settings live in static fields shared by every method: runInteractiveSetup writes them and
 * addMeetingEvent reads them, while acceptMeetingRequests and printCalendarEvents log in with
 * their own fixed account. Each method builds its own connector from ExchangeConnectorFactory,
 * sets folders and options, then makes one fetch or update call. printCalendarEvents is public but
 * is not called from main.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jec.ExchangeConnectorFactory;
import jec.ExchangeConnectorInterface;
import jec.ExchangeGeneralException;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;

/**
 * This class runs you through some examples to get you started using JEC.
 * 
 * 
 */
public class ExchangeConnectorDemo {

	/**
	 * Defaults for the connection. runInteractiveSetup can overwrite the host, user name, password
	 * and mailbox name; the SSL flag, mail address, server domain and domain name keep these
	 * values.
	 */
	static String exchangeHost = "203.0.113.19";
	static String exchangeUserName = "asmith";
	static String exchangePassword = "<exchange-password>";
	static String connectorType = "Exchange";
	static String mailboxName = "asmith";
	static boolean useSsl = false;
	/**
	 * addMeetingEvent uses this as the sender address of the meeting.
	 */
	static String mailAddress = "asmith@exchange.example";
	static String serverDomain = "exchange.example";
	static String domainName = "domain1";

	public static void main(String[] args) {
		runInteractiveSetup(args);
	}

	/**
	 * Four prompts are read in a fixed order (host, user name, password, mailbox name), one line
	 * each. An ExchangeGeneralException from either demo step ends the method with a stack trace,
	 * so acceptMeetingRequests is skipped when addMeetingEvent fails.
	 */
	public static void runInteractiveSetup(String[] args) {
		try {
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(System.in));
			// strRead is reused for every prompt, so if a readLine throws, the check that follows
			// sees the previous answer instead of null.
			String strRead = null;

			System.out.println("Welcome to JEC example!");
			System.out.println("To use the main default values just press <Enter>");
			System.out.println("");

			System.out.println("Please insert Exchange IP or host name: ");
			try {
				strRead = bufferReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null (end of input) or an empty line keeps the default, so pressing Enter accepts
			// it; input made only of whitespace is taken as the new value.
			if (strRead != null && !strRead.equals("")) {
				exchangeHost = strRead;
			}
			System.out.println("Exchange Host:" + exchangeHost);

			System.out.println("");
			System.out.println("Please insert Exchange user name: ");
			try {
				strRead = bufferReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (strRead != null && !strRead.equals("")) {
				exchangeUserName = strRead;
			}
			System.out.println("");
			System.out.println("Application User Account Name:" + exchangeUserName);

			System.out.print("Please insert Exchange password: ");
			try {
				strRead = bufferReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (strRead != null && !strRead.equals("")) {
				exchangePassword = strRead;
			}
			System.out.println("");
			// the password itself is not echoed
			System.out.println("Application User Password:" + "********");

			System.out
				.print("Please insert mailbox name (in most cases its the same as the user name): ");
			try {
				strRead = bufferReader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (strRead != null && !strRead.equals("")) {
				mailboxName = strRead;
			}
			System.out.println("");
			System.out.println("Mailbox Name:" + mailboxName);

			// The meeting is created before the inbox scan runs. A one-second pause separates the
			// steps, and an interrupt only cuts the pause short.
			addMeetingEvent();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
			acceptMeetingRequests();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}

		} catch (ExchangeGeneralException e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * Logs in as a fixed account using the seven-argument factory call, which also takes a GMT
	 * offset string. Reads the events in a window within one day from the named calendar folder,
	 * then prints each event's fields and attendees.
	 */
	public static void printCalendarEvents() throws ExchangeGeneralException {

		ExchangeConnectorFactory exchangeConnectorFactory = new ExchangeConnectorFactory();
		ExchangeConnectorInterface exchangeConnector = null;

		exchangeConnector = exchangeConnectorFactory.createExchangeConnector(
				exchangeHost, "bjones", "<exchange-password>", 
				connectorType, useSsl, "bjones", "GMT+00:00");
		exchangeConnector.setCalendarFolderName("Calendario");

       SimpleDateFormat simpleDateFormat;
       ArrayList eventsArrayList = null;
       Date startDate = null;
       Date endDate = null;
       // Any parse failure is caught here and leaves the dates null; they are then passed to
       // getEvents unchanged.
       try {
           simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

           startDate = simpleDateFormat.parse("2007-12-12 6:00:00");
           endDate = simpleDateFormat.parse("2007-12-12 19:00:00");

       } catch (Exception e) {
           e.printStackTrace();
       }
       System.out.println("getting events from startDate: " + startDate
               + " to endDate: " + endDate);
       eventsArrayList = exchangeConnector.getEvents(startDate, endDate, 100);

       for (int eventCounter = 0; eventCounter < eventsArrayList.size(); eventCounter++) {
           ExchangeEventDTO eventDTO = (ExchangeEventDTO) eventsArrayList
                   .get(eventCounter);
           System.out.println("event " + eventCounter + " getUniqueIdForUrl: "
                   + eventDTO.getUniqueIdForUrl());
           System.out.println("event " + eventCounter + " subject: "
                   + eventDTO.getSubject());
           System.out.println("event " + eventCounter + " location: "
                   + eventDTO.getLocation());
           System.out.println("event " + eventCounter + " busy status: "
                   + eventDTO.getBusyStatus());
           System.out.println("event " + eventCounter + " all day event: "
                   + eventDTO.getIsAllDayEvent());
           System.out.println("event " + eventCounter + " StartDate: "
                   + eventDTO.getStartDate());
           System.out.println("event " + eventCounter + " EndDate: "
                   + eventDTO.getEndDate());
           System.out.println("event " + eventCounter + " Is Recurrent event: "
                   + eventDTO.getIsRecurrent());
           System.out.println("event " + eventCounter + " description: "
                   + eventDTO.getDescription());
           System.out.println("event " + eventCounter + " organizer: "
                   + eventDTO.getOrganizer());


           // getTo may return null; in that case the attendee block is skipped rather than
           // throwing.
           if (eventDTO.getTo() != null) {
               System.out.println("event " + eventCounter
                       + " number of attendees: " + eventDTO.getTo().size());

               // Each attendee is printed three ways: name and address, its numeric type, and the
               // combined display string.
               for (int j = 0; j < eventDTO.getTo().size(); j++) {
                   System.out.println("attendee " + j + ":"
                           + ((ExchangeEventAttendeeDTO) eventDTO
                           .getTo().get(j)).getDisplayName() + " "
                           + ((ExchangeEventAttendeeDTO) eventDTO
                           .getTo().get(j)).getEmailAddr());
                   System.out
                           .println("attendee "
                                   + j
                                   + " type (ATTENDEE_TYPE_REQUIRED=1, ATTENDEE_TYPE_=3)"
                                   + j
                                   + ":"
                                   + ((ExchangeEventAttendeeDTO) eventDTO
                                   .getTo().get(j)).getType());
                   System.out
                           .println("attendee "
                                   + j
                                   + ":"
                                   + ((ExchangeEventAttendeeDTO) eventDTO
                                   .getTo().get(j))
                                   .getDisplayNameAndEmailStr());
               }
           }
           System.out.println("");
       }

   }



	/**
	 * Uses the fields set by runInteractiveSetup plus a GMT offset string. Meeting-request sending
	 * and the request time zone string are set on the connector before addEvent, so they apply to
	 * this event.
	 */
	public static void addMeetingEvent() throws ExchangeGeneralException {

		System.out.println("============= addEventWithMeetingReqsExample start. ==========");
		ExchangeConnectorFactory exchangeConnectorFactory = new ExchangeConnectorFactory();
		ExchangeConnectorInterface exchangeConnector = null;

		exchangeConnector = exchangeConnectorFactory.createExchangeConnector(
				exchangeHost, exchangeUserName, exchangePassword, connectorType, useSsl, mailboxName,"GMT+01:00");
		exchangeConnector.setSendMeetingReqs(true);
		exchangeConnector.setFullTimezonStr4MeetingReq("(GMT+02.00) Israel/Jerusalem Standard Time");
		exchangeConnector.setCalendarFolderName("Calendario");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = null;
		Date endDate = null;
		// On a parse failure the dates stay null, and the event is still built and sent with them.
		try {
			startDate = simpleDateFormat.parse("2007-12-12 18:00:00");
			endDate = simpleDateFormat.parse("2007-12-12 19:00:00");

		} catch (ParseException e) {
			e.printStackTrace();
		}

		ExchangeEventDTO exchangeEventDTO = new ExchangeEventDTO();

		ExchangeEventAttendeeDTO exchangeEventAttendeeDTO = new ExchangeEventAttendeeDTO();
		exchangeEventAttendeeDTO.setEmailAddr(mailAddress);

		// The sender is the mailAddress field, not the entered user name, so changing the user at
		// the prompt leaves the sender unchanged.
		exchangeEventDTO.setFrom(exchangeEventAttendeeDTO);
		ExchangeEventAttendeeDTO toDTO = new ExchangeEventAttendeeDTO();
		// Type 1 is the value that the attendee label in printCalendarEvents calls
		// ATTENDEE_TYPE_REQUIRED.
		toDTO.setType(1);
		toDTO.setEmailAddr("bjones@exchange.example");
		exchangeEventDTO.addTo(toDTO);

		// Appending the current time in milliseconds makes the subjects from separate runs differ.
		exchangeEventDTO.setSubject("sam test event " + System.currentTimeMillis());
		exchangeEventDTO.setLocation("test location");
		exchangeEventDTO.setDescription("my test event");
		exchangeEventDTO.setStartDate(startDate);
		exchangeEventDTO.setEndDate(endDate);
		exchangeEventDTO.setImportance(2);
		exchangeEventDTO.setBusyStatus("Busy");

		// Only NoClassDefFoundError is caught here, with a message saying an optional package is
		// absent. An ExchangeGeneralException from addEvent still propagates to the caller.
		try {
			exchangeConnector.addEvent(exchangeEventDTO);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			System.out.println("you probelby missing the optional package,");
			System.out.println("download from: http://downloads.example/optional1.0.zip");
		}
		System.out.println("look at: " + startDate + " events to see that the event was added.");
	}


	/**
	 * Logs in as a fixed account rather than the entered one, using the six-argument factory call
	 * with no time zone string. It then reads emails from the named inbox folder and accepts every
	 * one flagged as a meeting request.
	 */
	public static void acceptMeetingRequests() throws ExchangeGeneralException {

		//acceptMeetingExample
       System.out.println("============== acceptMeetingExample() start ===========");
       ExchangeConnectorFactory exchangeConnectorFactory = new ExchangeConnectorFactory();
       ExchangeConnectorInterface exchangeConnector = null;
       exchangeConnector = exchangeConnectorFactory.createExchangeConnector(
               exchangeHost, "bjones", "<exchange-password>", connectorType, useSsl, "bjones");
       exchangeConnector.setCalendarFolderName("Calendario");
       // The folder name is given with its spaces percent-encoded as %20.
       exchangeConnector.setEmailFolderName("Bandeja%20de%20entrada");

       SimpleDateFormat simpleDateFormat = null;
       Date date1 = null;


       try {
           simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           date1 = simpleDateFormat.parse("2007-10-25 06:00:00");
       } catch (ParseException e) {
           e.printStackTrace();
       }


       int numOfEmails = 100;

       exchangeConnector.setGetFullEmailStr(true);

       // The arguments are the parsed date, two nulls and numOfEmails, in that order; if the date
       // failed to parse, null is passed in the first position too.
       ArrayList emailsArrayList = exchangeConnector.getEmails(date1, null, null, numOfEmails);
       System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
       for (int emailCounter = 0; emailCounter < emailsArrayList.size(); emailCounter++) {
           ExchangeEmailDTO emailDTO = (ExchangeEmailDTO) emailsArrayList.get(emailCounter);
           System.out.println("subject: " + emailDTO.getSubject());

           // Only emails flagged as meeting requests are accepted; the others just have their
           // subject printed. accept is called inside the loop, so an exception from it ends the
           // scan and leaves the method.
           if (emailDTO.isMeetingRequest()) {
               System.out.println("found meeting request email accepting ...");
               System.out.println("getMeetingStartTimeStr: " + emailDTO.getMeetingStartTimeStr());
               System.out.println("getMeetingOwner: " + emailDTO.getMeetingOwner());
               System.out.println("getMeetingDescription: " + emailDTO.getMeetingDescription());
               System.out.println("getMeetingReqLocation: " + emailDTO.getMeetingReqLocation());
               exchangeConnector.accept(emailDTO);
           }
       }

	}

}
