/*
 * Runs a console walkthrough of a mail, calendar, contact, task and folder connector. main asks
 * for host, account, password and mailbox, keeps the built-in defaults on empty input, and then
 * calls a fixed sequence of example methods. Each example gets its own connector from a new
 * factory using the shared static connection settings, may set folder names or a time zone on it,
 * and then performs one operation and prints what comes back. Ids created by the add and create
 * examples are kept in static fields and read by the later update and delete examples, so each of
 * those must run after its matching add. An ExchangeGeneralException that escapes any example ends
 * the rest of the sequence in main.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jec.EventSearchCriteria;
import jec.ExchangeConnectorFactory;
import jec.ExchangeConnectorInterface;
import jec.ExchangeGeneralException;
import jec.InvalidSearchCriteriaException;
import jec.OREventSearchCriteria;
import jec.ExchangeConnector;
import jec.dto.ExchangeContactDTO;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.ExchangeTaskDTO;
import jec.dto.FolderDTO;
import jec.dto.UserAvailabilityData;
import app.utils.AppLogger;

/**
 * This class contains a few code examples connecting 
 * to an Exchange Server and performing different 
 * calendar operations such as GetEvents, AddEvents,
 * DeleteEvents and UpdateEvents.
 * 
 */
public class ExchangeConnectorExamples
{
    //The host of the Exchange Server
    static String _exchangeHost = "192.168.0.102";
    //The Exchange user account name you would like to connect to.
    static String _applicationUserAccountName = "test1";
    //The exchange user password.
    static String _applicationUserPassword = "YOUR_PASSWORD";
    //The prefix to the outlook web access see examples below:
    //http(s)://<Exchange Hostname>/<Prefix>/<Mailbox Name>/<Personal Folders>/<Sub Folder Name>
    //http(s)://<Exchange Hostname>/<Prefix>/<Public Folders>/<Sub Folder Name>
    static String _prefix = "Exchange";
    //The Name of the mailbox into which you would like to connect
    static String _mailboxName = "test1";
    //you can choose using http or https when connecting to the exchange.
    static boolean _useSSL = true;

    static String _email = "test1@domain1.com";

        //use these parmeters in all tests
    static String _contactUniqueIdForURL = null;
    /**
     * The contact id above and these three ids stay null until an add or create example stores
     * one, and the update and delete examples read them. The event id is overwritten by
     * addEventExample, addEventTimezoneExample and addEventAllDayExample. The contact id is
     * overwritten by addContactExample, addPublicContactExample and addContactSubFolderExample.
     * addEventWithAttendeesExample leaves the event id unchanged.
     */
    static String _eventUniqueIdForURL = null;
    /**
     * Set only by addTaskExample, which reads it back from the task after adding.
     * updateTaskExample and deleteTaskExample read it.
     */
    static String _taskUniqueIdForURL = null;
    /**
     * Set only by createEmailInDraftsFolderExample and read by deleteEmailFromDraftsFolderExample,
     * which is why main calls them in that order.
     */
    static String _emailUniqueIdForUrl = null;

    /**
     * @param args String[]
     */
    public static void main(String[] args) {
        // Only ExchangeGeneralException is caught here, so the first example that lets one escape
        // ends the whole run. Runtime exceptions, such as a failed cast on a returned list
        // element, leave main uncaught.
        try {
            // One reader over standard input serves all four prompts, so answers are consumed
            // strictly in order: host, user name, password, mailbox.
            BufferedReader stdin =
                new BufferedReader(new InputStreamReader(System.in));
            // sname is reused for every prompt. readLine returns null once input is closed, and
            // the null check below then keeps the default.
            String sname = null;
            System.out.println("Welcome to JEC example!");
            System.out.println("To use the main default values just press <Enter>");
            System.out.println("");
            System.out.println("Please insert Exchange IP or host name: ");
            // A read failure is only printed, and the prompts carry on to the next question.
            try {
                sname = stdin.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both null and an empty line keep the static default, which is how pressing Enter
            // selects it. A line holding only spaces is not empty, so it replaces the host with
            // those spaces.
            if (sname != null && !sname.equals("")) {
                _exchangeHost = sname;
            }
            System.out.println("Exchange Host:" + _exchangeHost);
            System.out.println("");
            System.out.println("Please insert Exchange user name: ");
            try {
                sname = stdin.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same rule as for the host: only a non-empty line replaces the account name that
            // every connector below is built with.
            if (sname != null && !sname.equals("")) {
                _applicationUserAccountName = sname;
            }
            System.out.println("");
            System.out.println("Application User Account Name:" +
                               _applicationUserAccountName);
            System.out.print("Please insert Exchange password: ");
            try {
                sname = stdin.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The password follows the same rule. The value lands in the static field passed to
            // every createExchangeConnector call in this class.
            if (sname != null && !sname.equals("")) {
                _applicationUserPassword = sname;
            }
            System.out.println("");
            //the password itself is not echoed
            System.out.println("Application User Password:" +
                               "********");
            System.out.print("Please insert mailbox name (in most cases its the same as the user name): ");
            try {
                sname = stdin.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The mailbox chosen here goes into every connector created below, except for the
            // examples that pass their own local mailbox name.
            if (sname != null && !sname.equals("")) {
                _mailboxName = sname;
            }
            System.out.println("");
            System.out.println("Mailbox Name:" + _mailboxName);

            //contacts operations examples
            getContactsExample();
            // The contact steps run in this order because deleteContactExample removes the id
            // stored by addContactExample. updateContactExample does not use that id and instead
            // changes every contact whose email matches the one added.
            addContactExample();
            updateContactExample();
            deleteContactExample();

            //public folders examples
           getPublicContactsExample();

            //Events operations examples
            addEventExample();
            // addEventWithAttendeesExample does not touch the shared event id, so
            // updateEventExample and deleteEventExample below still act on the event created by
            // addEventExample.
            addEventWithAttendeesExample();
            authenticateExample();
            updateEventExample();
            getEventsExample();
            // deleteEventExample catches its own ExchangeGeneralException, so a failed delete does
            // not stop the filtered listing and the examples after it.
            deleteEventExample();
            getEventsFilteredExample();
            getUserAvalabilityExample();
            getEmailsExample();
            getEmailsSentItemsExample();
            // The draft must be created before it is deleted, because
            // deleteEmailFromDraftsFolderExample reads the id that
            // createEmailInDraftsFolderExample stores.
            createEmailInDraftsFolderExample();
            deleteEmailFromDraftsFolderExample();
            sendEmailExample();
            getTasksExample();
            // addTaskExample must precede update and delete, which both use the task id it reads
            // back after adding.
            addTaskExample();
            updateTaskExample();
            deleteTaskExample();

            // Folder listing runs last. deleteTaskExample swallows its own failure, so this step
            // is still reached when the task delete fails.
            getFoldersExample();
        } catch (ExchangeGeneralException e) {
            // The stack trace is the only report of the failure. main then returns normally, so
            // nothing after this point signals the error to whoever started the program.
            e.printStackTrace();
        }
    }

    public static void addContactExample() throws ExchangeGeneralException {
        // A fresh factory and connector are built on each call from the static settings, so values
        // typed at the prompts in main take effect here. The same pattern is repeated in every
        // example below.
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // The contact gets first name, last name and email. updateContactExample later finds it by
        // exact match on that email.
        ExchangeContactDTO contact = new ExchangeContactDTO();
        contact.setFirstName("alex3");
        contact.setLastName("morgan3");
        contact.setEmail("alex@contacts.example");
        //calculate a Unique id based on the time
        _contactUniqueIdForURL = "" + System.currentTimeMillis();
        contact.setUniqueIdForUrl(_contactUniqueIdForURL);
        System.out.println("Adding contact: " + _contactUniqueIdForURL);
        //create the contact !!
        eci.addContact(contact);
        System.out.println("look at the contact list to see that the contact is added.");
    }

    public static void updateContactExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        // All contacts are fetched and filtered on the client side by exact email comparison. Each
        // match is updated separately, so contacts with that email left over from earlier runs are
        // changed as well.
        ArrayList contacts = eci.getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            ExchangeContactDTO contact = (ExchangeContactDTO)contacts.get(i);
            //look only at the contact that you would like to update
            if (contact.getEmail().equals("alex@contacts.example")) {
                //this app is making sure it will modify only its own contacts.
                //in real life the caller will have to modify only its contacts.
                contact.setFirstName(contact.getFirstName() + " *changed*");
                // The fetched DTO is sent back with only its first name altered. Each run appends
                // the marker again, so a name "A" becomes "A *changed*" after one run and "A
                // *changed* *changed*" after two.
                eci.updateContact(contact);
            }
        }
        System.out.println("look at the contact list to see that the contact was updated.");

    }

    public static void deleteContactExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // Any ExchangeGeneralException from the delete is printed and swallowed, so main's
        // sequence continues past a failed delete.
        try {
            System.out.println("Deleting Contact: " + _contactUniqueIdForURL);
            //this app is making sure it will modify only its own contacts.
            eci.deleteContact(_contactUniqueIdForURL);
        } catch (ExchangeGeneralException ex) {
            ex.printStackTrace();
        }
    }

    public static void getContactsExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // Five fields are printed per contact, then a blank line. An empty list prints nothing,
        // not even a header.
        ArrayList contacts = eci.getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            ExchangeContactDTO contact = (ExchangeContactDTO)contacts.get(i);
            System.out.println("contact.getUniqueIdForUrl(): " + contact.getUniqueIdForUrl());
            System.out.println("contact.getExchangeId(): " + contact.getExchangeId());
            System.out.println("contact.getFirstName(): " + contact.getFirstName());
            System.out.println("contact.getLastName(): " + contact.getLastName());
            System.out.println("contact.getMiddleName(): " + contact.getMiddleName());
            System.out.println("");
        }
    }

    public static void addEventExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // HH is a 24-hour clock, so 11:00 and 12:00 give a one-hour event. Parsing uses the JVM's
        // default time zone; the time zone some connectors are given plays no part in this
        // conversion.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        // If parsing fails, the trace is printed, the dates stay null, and the event is still sent
        // with those null dates.
        try {
            startDate = formatter.parse("2007-10-25 11:00:00");
            endDate = formatter.parse("2007-10-25 12:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }


        ExchangeEventDTO event = new ExchangeEventDTO();
        // The clock-based id is stored in the shared field before addEvent, so updateEventExample
        // and deleteEventExample can address the same event later.
        _eventUniqueIdForURL = "" + System.currentTimeMillis();
        event.setUniqueIdForUrl(_eventUniqueIdForURL);
        event.setSubject("<sam test event");
        event.setDescription("my test event");
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        // Importance 2 is the value that getEventsExample2 labels high in its output, where 0 is
        // low and 1 is normal.
        event.setImportance(2);
        event.setLocation("<test> location");
        eci.addEvent(event);
        // The printed date comes from Date.toString, which renders it in the JVM default time
        // zone.
        System.out.println("look at: " + startDate + " events to see that the event was added.");
    }

    public static void addEventTimezoneExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+03:00");

        // Start and end are both taken from the clock on consecutive lines, so the event has zero
        // or near-zero length at the current moment. The seventh argument to
        // createExchangeConnector above is the only place this example supplies a time zone.
        Date startDate = new Date();
        Date endDate = new Date();

        ExchangeEventDTO event = new ExchangeEventDTO();
        _eventUniqueIdForURL = "" + System.currentTimeMillis();
        event.setUniqueIdForUrl(_eventUniqueIdForURL);
        event.setSubject("sam test event");
        event.setDescription("my test event");
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        // The event's id and its URL id are set to the same clock-based string, which also
        // replaces the shared event id used by the update and delete examples.
        event.setId(_eventUniqueIdForURL);
        eci.addEvent(event);
        System.out.println("look at the todays events to see that the event was added.");

    }

    public static void addEventAllDayExample() throws ExchangeGeneralException {
        System.out.println("============ addEventAllDayExample start =============");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        //to create allDayEvent you have to specify the timezone of the client which was used to creat the event
        eci.setAllDayEventTimeShifter("GMT+02:00");

        // Both dates are the current moment, taken a few instants apart, so start and end share a
        // day. setAllDayEventTimeShifter was called on this connector above, before addEvent, so
        // it is already in effect when the event is added.
        Date startDate = new Date();
        Date endDate = new Date();
        //set the startDate and endDate on the same day.

        ExchangeEventDTO event = new ExchangeEventDTO();
        _eventUniqueIdForURL = "" + System.currentTimeMillis();
        event.setUniqueIdForUrl(_eventUniqueIdForURL);
        event.setSubject("test all day event");
        event.setDescription("my allday test event");
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        // The all-day flag is set explicitly on the DTO. getEventsExample and the folder listing
        // examples print it back through getIsAllDayEvent.
        event.setIsAllDayEvent(true);
        event.setId(_eventUniqueIdForURL);
        eci.addEvent(event);
        System.out.println("look at the todays events to see that the event was added.");
        System.out.println("============ addEventAllDayExample end =============");

    }


    public static void updateEventExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // A new DTO carrying only the URL id, description and subject is sent. No dates, location
        // or importance are set on it, so the update depends entirely on the id stored by an
        // earlier add example.
        ExchangeEventDTO event = new ExchangeEventDTO();
        event.setUniqueIdForUrl(_eventUniqueIdForURL);
        event.setDescription("my event2");
        event.setSubject("sam test2 updated");
        System.out.println("updating event: " + event);
        eci.updateEvent(event);

    }

    public static void deleteEventExample() throws ExchangeGeneralException {
        System.out.println("============= delete event example start. =========================");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        try {
            // Deletes by the shared event id, which is null unless an add example ran earlier in
            // this process.
            eci.deleteEvent(_eventUniqueIdForURL);
            // Reached only when deleteEvent returned without throwing.
            System.out.println("event (eventUniqueId): " + _eventUniqueIdForURL + " deleted.");
        } catch (ExchangeGeneralException ex) {
            ex.printStackTrace();
        }
        System.out.println("============= delete event example end. =========================");

    }

    public static void deleteEventExample2() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);


        // The same date pattern as the other examples. An unparsable string leaves the matching
        // date null without stopping the method.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2006-12-5 21:00:00");
            endDate = formatter.parse("2006-12-7 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        // Every returned event is printed, but only the one at index 0 is deleted. It is deleted
        // by the URL id read from this listing, not by the shared field.
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 5);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            System.out.println("event " + i + " subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
            System.out.println("event " + i + " location: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
            // The location is also written to the application logger at debug level, in addition
            // to standard output.
            AppLogger.getLogger().debug("event " + i + " location: " +
                                        (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
            // The try sits inside the loop, so a failed delete of event 0 is printed and the
            // remaining events are still listed.
            try {
                if (i == 0) {
                    System.out.println("trying to delete event: " +
                                       ((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl());
                    eci.deleteEvent(((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl());
                }
            } catch (ExchangeGeneralException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void getEventsFilteredExample() throws ExchangeGeneralException {
        System.out.println("====== getEventsFilteredExample start ==========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2006-11-24 08:00:00");
            endDate = formatter.parse("2006-11-29 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        try {
            // Read as a regular expression, the first pattern matches any text containing t, h, e
            // in sequence with each letter in either case, such as "Meet the team" or "THE PLAN".
            // The ".*" patterns match any text, including empty text, so they filter nothing out.
            ArrayList eventsArrayList =
                eci.getEvents(startDate, endDate,
                              new EventSearchCriteria(".*[tT][Hh][Ee].*",
                    ".*", ".*", -1, -1));
            // Six fields are printed for each event that passed the criteria.
            for (int i = 0; i < eventsArrayList.size(); i++) {
                System.out.println("event " + i + " subject: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
                System.out.println("event " + i + " location: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
                System.out.println("event " + i + " StartDate: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getStartDate()));
                System.out.println("event " + i + " EndDate: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getEndDate()));
                System.out.println("event " + i + " exchange id: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl()));
                System.out.println("event " + i + " description: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getDescription()));
            }
            // The closing banner is inside the try, so it does not appear when the criteria are
            // rejected.
            System.out.println("====== getEventsFilteredExample end ==========");
        } catch (InvalidSearchCriteriaException ex2) {
            // Only InvalidSearchCriteriaException is handled here. An ExchangeGeneralException
            // from getEvents still propagates to main.
            ex2.printStackTrace();
        }

    }


    public static void getEventsExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");


        Date startDate = null;
        Date endDate = null;
        try {
            // The window is today from 06:00 to 22:00 in the JVM default time zone. Only hour and
            // minute are set, so seconds and milliseconds keep the current values: at 14:37:12.345
            // the range is 06:00:12.345 to 22:00:12.345.
            Date d = new Date();
            Calendar startC = Calendar.getInstance();
            Calendar endC = Calendar.getInstance();
            startC.setTime(d);
            startC.set(Calendar.HOUR_OF_DAY, 6);
            startC.set(Calendar.MINUTE, 0);

            endC.setTime(d);
            endC.set(Calendar.HOUR_OF_DAY, 22);
            endC.set(Calendar.MINUTE, 0);
            startDate = startC.getTime();
            endDate = endC.getTime();
        } catch (Exception ex1) {
            // Nothing in the try throws a checked exception, so this catch only sees runtime
            // failures. Either date may then still be null.
            ex1.printStackTrace();
        }

        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        // The third argument is 100 here, against 5 in several other listing examples.
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 100);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            System.out.println("event " + i + " getUniqueIdForUrl: " +
                    (((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl()));
            System.out.println("event " + i + " subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
            System.out.println("event " + i + " location: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
            System.out.println("event " + i + " busy status: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getBusyStatus()));
            System.out.println("event " + i + " all day event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsAllDayEvent()));

            System.out.println("event " + i + " StartDate: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getStartDate()));
            System.out.println("event " + i + " EndDate: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getEndDate()));

            System.out.println("event " + i + " Is Recurrent event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsRecurrent()));
            
            // Attendees are printed only when getTo returns a non-null list. Each element is cast
            // to ExchangeEventAttendeeDTO, so the list must hold only that type.
            if(((ExchangeEventDTO)eventsArrayList.get(i)).getTo() != null)
            {
                System.out.println("event " + i + " number of attendees: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getTo().size()));
                // getTo is called again for each iteration and each element access. Every attendee
                // prints three lines: display name with address, the numeric type, and the
                // combined name-and-address string.
                for(int j=0;j<((ExchangeEventDTO)eventsArrayList.get(i)).getTo().size();j++)
                {
                	   System.out.println("attendee " + j + ":" +
                                   ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)eventsArrayList.get(i)).getTo().get(j)).getDisplayName()
                                    + " " + ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)eventsArrayList.get(i)).getTo().get(j)).getEmailAddr());
                	   System.out.println("attendee " + j + " type (ATTENDEE_TYPE_REQUIRED=1, ATTENDEE_TYPE_=3)" + j + ":" +
                                   ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)eventsArrayList.get(i)).getTo().get(j)).getType());
                	   System.out.println("attendee " + j + ":" +
                                   ((ExchangeEventAttendeeDTO)((ExchangeEventDTO)eventsArrayList.get(i)).getTo().get(j)).getDisplayNameAndEmailStr());
                }
            }
            System.out.println("");
        }
    }

    public static void getEventsExample2() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+00:00");


        // The range is parsed in the JVM default zone while the connector is given GMT+00:00.
        // Printed Date values below are shown in the JVM default zone by toString, whichever zone
        // the connector uses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-09-06 06:00:00");
            endDate = formatter.parse("2007-09-06 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 5);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            System.out.println("event " + i + " subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
            System.out.println("event " + i + " location: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));

            System.out.println("event " + i + " StartDate: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getStartDate()));
            System.out.println("event " + i + " EndDate: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getEndDate()));

            System.out.println("event " + i + " isAllDay: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsAllDayEvent()));
            System.out.println("event " + i + " priority: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getPriority()));
            System.out.println("event " + i + " getUniqueIdForUrl: " +
                    (((ExchangeEventDTO)eventsArrayList.get(i)).getUniqueIdForUrl()));
            // Importance is printed as the number the DTO holds, with the label giving the 0, 1, 2
            // scale used when addEventExample sets 2.
            System.out.println("event " + i + " importance (0-> low, 1-> normal, 2->high): " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getImportance()));
        }

    }

    public static void authenticateExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci = factory.createExchangeConnector(_exchangeHost,
                                              _applicationUserAccountName,
                                              _applicationUserPassword, _prefix,
                                              _useSSL, _mailboxName);
        // Only this example and deleteFirstEventExample call authenticate explicitly. The others
        // go straight to data calls on their fresh connector.
        eci.authenticate();
        // Reached only when authenticate returns; a failure surfaces as ExchangeGeneralException
        // in main.
        System.out.println("authenticated.");
    }

    public static void getEmailsExample() throws ExchangeGeneralException {
        System.out.println("============== getEmailsExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // Only a start date is parsed. The next two getEmails arguments are passed as null, and
        // the last one is 10.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = formatter.parse("2007-10-03 17:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        //get the emials
        ArrayList emailsArrayList = eci.getEmails(startDate, null, null, 10);
        // The size is printed first, so an empty result still shows as 0 before the loop prints
        // nothing.
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        for (int i = 0; i < emailsArrayList.size(); i++) {
            ExchangeEmailDTO email1 =
                (ExchangeEmailDTO)emailsArrayList.get(i);
            System.out.println("email1.getUniqueIdForUrl(): " +
                               email1.getUniqueIdForUrl());
            System.out.println("email1.getSubject(): " +
                               email1.getSubject());
            System.out.println("email1.getDateReceived(): " +
                               email1.getDateReceived());
            System.out.println("email1.getTo(): " +
                               email1.getTo());
            System.out.println("email1.getFrom(): " +
                               email1.getFrom());
            System.out.println("email1.isRead: " +
                               email1.isRead());
            System.out.println("email1.getCc: " +
                               email1.getCc());
            System.out.println("email1.getBcc: " +
                               email1.getBcc());
            System.out.println("");
        }
        System.out.println("============== getEmailsExample() end ============");
    }

    public static void getEmailsSentItemsExample() throws ExchangeGeneralException {
        System.out.println("============= getEmailsSentItemsExample start ================");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //set the folder name to the Sent Items one in order to get sent items emails.
        eci.setEmailFolderName("Sent%20Items");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = formatter.parse("2007-01-25 06:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        //get the emials
        ArrayList emailsArrayList = eci.getEmails(startDate, null, null, 10);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

        // The closing banner sits inside this size check, so with no emails the output shows only
        // the opening banner and the size 0.
        if (emailsArrayList.size() > 0) {
            for (int i = 0; i < emailsArrayList.size(); i++) {
                ExchangeEmailDTO email1 =
                    (ExchangeEmailDTO)emailsArrayList.get(i);
                System.out.println("email1 email1.getSubject(): " +
                                   email1.getSubject());

                System.out.println("email1.getDateReceived(): " +
                                   email1.getDateReceived());
                System.out.println("email1.getTo(): " +
                                   email1.getTo());
                System.out.println("email1.getFrom(): " +
                                   email1.getFrom());
                System.out.println("email1.isRead: " +
                                   email1.isRead());
                System.out.println("email1.getCc: " +
                                   email1.getCc());
                System.out.println("email1.getBcc: " +
                                   email1.getBcc());
                System.out.println("");
            }
            System.out.println("============= getEmailsSentItemsExample end ================");
        }
    }

    public static void getTasksExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");
        // This connector is given GMT+02:00. The dates printed below are Date values rendered by
        // toString in the JVM default zone.
        ArrayList tasks = eci.getTasks();


        if (tasks.size() > 0) {
            //print at most the first 10 tasks
            int numberOfTask = tasks.size() < 10 ? tasks.size() : 10;
            // numberOfTask is the smaller of the list size and 10: 25 tasks print indexes 0 to 9,
            // and 4 tasks print 0 to 3. An empty list takes the else branch instead.
            for (int j = 0; j < numberOfTask; j++) {
                ExchangeTaskDTO task = (ExchangeTaskDTO)tasks.get(j);
                System.out.println("============ task " + j + " start =============================");
                System.out.println("task.subject(): " + task.getSubject());
                System.out.println("task.isComplete(): " + task.isCompleted());
                System.out.println("task.getDueDate(): " + task.getDueDate());
                System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
                System.out.println("task.getPriority(): " + task.getPriority());
                System.out.println("task.getFrom(): " + task.getFrom());
                System.out.println("task.getCreationDate(): " + task.getCreationDate());
                System.out.println("task.getLastModifiedDate(): " + task.getLastModifiedDate());
                System.out.println("task.getStatus(): " + task.getStatus());
                System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());
                System.out.println("============ task " + j + " end =============================");
            }
        } else {
            System.out.println("you dont have tasks.");
        }
    }

    public static void addTaskExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");

        ExchangeTaskDTO task = new ExchangeTaskDTO();
        task.setSubject("test task2");
        task.setTextDescription("test desc2");
        // Priority, percent complete and status are passed as strings, not numbers. The task
        // examples use "0" and "2" for priority and status, and "0" or "1" for percent complete.
        task.setPriority("0");
        task.setIsCompleted(true);
        task.setPercentComplete("0");
        task.setStatus("0");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dueDate = null;
        try {
            dueDate = formatter.parse("2007-03-23 18:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        // A failed parse leaves dueDate null, and the task is still sent with that value.
        task.setDueDate(dueDate);
        Date startDate = null;
        try {
            startDate = formatter.parse("2007-03-22 13:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }

        task.setStartDate(startDate);
        eci.addTask(task);
        // The id is read back from the DTO after addTask, because this method never sets one
        // itself. updateTaskExample and deleteTaskExample use whatever value is there, including
        // null.
        _taskUniqueIdForURL = task.getUniqueIdForUrl();

        System.out.println("task: " + _taskUniqueIdForURL + " created.");

    }

    public static void updateTaskFullExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");
        ArrayList tasks = eci.getTasks();
        // Only the first task returned is changed. With an empty list nothing is sent and a
        // message is printed instead.
        if (tasks.size() > 0) {
            ExchangeTaskDTO task = (ExchangeTaskDTO)tasks.get(0);
            System.out.println("task.subject(): " + task.getSubject());
            System.out.println("task.isComplete(): " + task.isCompleted());
            System.out.println("task.getDueDate(): " + task.getDueDate());
            System.out.println("task.getStartDate(): " + task.getStartDate());
            System.out.println("task.getPercentComplete(): " + task.getPercentComplete());
            System.out.println("task.getPriority(): " + task.getPriority());
            System.out.println("task.getStatus(): " + task.getStatus());
            System.out.println("task.getUniqueIdForUrl(): " + task.getUniqueIdForUrl());

            // " u" is appended on every run, so a subject "Report" becomes "Report u", then
            // "Report u u".
            task.setSubject(task.getSubject() + " u");
            task.setTextDescription("bla bla");
            task.setPriority("2");
            task.setIsCompleted(true);
            task.setPercentComplete("1");
            task.setStatus("2");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dueDate = null;
            try {
                dueDate = formatter.parse("2007-01-16 18:00:00");
            } catch (ParseException ex1) {
                ex1.printStackTrace();
            }
            task.setDueDate(dueDate);
            Date startDate = null;
            try {
                startDate = formatter.parse("2007-01-13 13:00:00");
            } catch (ParseException ex1) {
                ex1.printStackTrace();
            }
            task.setStartDate(startDate);
            // The whole fetched DTO is sent back, carrying its own URL id together with every
            // field changed above.
            eci.updateTask(task);

            System.out.println("task: " + task.getUniqueIdForUrl() + " updated.");
        } else {
            System.out.println("you dont have tasks.");
        }
    }

    public static void updateTaskExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //task uniqueId for url must be set.
        ExchangeTaskDTO task = new ExchangeTaskDTO();
        // Only the URL id, subject and status are filled on a new DTO, so the connector receives
        // no dates, priority or description from this call. The id is the one addTaskExample
        // stored.
        task.setUniqueIdForUrl(_taskUniqueIdForURL);
        task.setSubject("subject updated");
        task.setStatus("2");


        eci.updateTask(task);

        System.out.println("task: " + task.getUniqueIdForUrl() + " updated.");
    }


    public static void getPublicContactsExample() throws ExchangeGeneralException {
        System.out.println("========================= getPublicContactsExample ===================");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // Public contacts come from their own call on a connector built with the same mailbox
        // settings as the private contact examples. Each one is printed after an empty line.
        ArrayList publicContactsArrayList = eci.getPublicContacts();
        for (int i = 0; i < publicContactsArrayList.size(); i++) {
            ExchangeContactDTO contact = (ExchangeContactDTO)publicContactsArrayList.get(i);
            System.out.println();
            System.out.println("contact.getUniqueIdForUrl(): " +
                               contact.getUniqueIdForUrl());

            System.out.println("contact.getFirstName(): " +
                               contact.getFirstName());
            System.out.println("contact.getFirstName(): " +
                               contact.getLastName());
            System.out.println("contact.getEmail() " + contact.getEmail());
        }
    }


    public static void addPublicContactExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // Mirrors addContactExample but calls addPublicContact. It also overwrites the shared
        // contact id, so a later deleteContactExample would pass this id to deleteContact.
        ExchangeContactDTO contact = new ExchangeContactDTO();
        contact.setFirstName("alex1");
        contact.setLastName("morgan1");
        contact.setEmail("alex@contacts.example");
        //calculate a Unique id based on the time
        _contactUniqueIdForURL = "" + System.currentTimeMillis();
        contact.setUniqueIdForUrl(_contactUniqueIdForURL);
        System.out.println("Adding contact: " + _contactUniqueIdForURL);
        //create the contact !!
        eci.addPublicContact(contact);
        System.out.println("look at the contact list to see that the contact is added.");
    }


    public static void updatePublicContactExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        // All public contacts are fetched, and each one whose email exactly equals the searched
        // value is updated separately, with the same marker appended to the first name on every
        // run.
        ArrayList contacts = eci.getPublicContacts();
        for (int i = 0; i < contacts.size(); i++) {
            ExchangeContactDTO contact = (ExchangeContactDTO)contacts.get(i);
            //look only at the contact that you would like to update
            if (contact.getEmail().equals("samtest2@contacts.example")) {
                //this app is making sure it will modify only its own contacts.
                //in real life the caller will have to modify only its contacts.
                contact.setFirstName(contact.getFirstName() + " *changed*");
                eci.updatePublicContact(contact);
            }
        }
        System.out.println("look at the contact list to see that the contact was updated.");
    }

    public static void getEventsORFilteredExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+2:00");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-02-01 08:00:00");
            endDate = formatter.parse("2007-02-01 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        try {
            // All three patterns are ".*test.*". Read as a regular expression, that matches any
            // text containing lowercase "test" anywhere; "Test" does not match, unlike the
            // case-insensitive letters in getEventsFilteredExample.
            ArrayList eventsArrayList =
                eci.getEvents(startDate, endDate,
                              new OREventSearchCriteria(".*test.*", ".*test.*",
                    ".*test.*", -1,
                    -1));
            for (int i = 0; i < eventsArrayList.size(); i++) {
                System.out.println("event " + i + " subject: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
                System.out.println("event " + i + " location: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
                System.out.println("event " + i + " description: " +
                                   (((ExchangeEventDTO)eventsArrayList.get(i)).getDescription()));
            }

        } catch (InvalidSearchCriteriaException ex2) {
            ex2.printStackTrace();
        }
    }

    public static void deleteFirstEventExample() throws ExchangeGeneralException {
        System.out.println("deleting the first event");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // authenticate runs before any data call in this example.
        eci.authenticate();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-01-24 21:00:00");
            endDate = formatter.parse("2007-02-14 21:00:00");

        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        //get the events
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 100);
        // With an empty result nothing is deleted. Otherwise the event at index 0 is removed
        // whatever its subject, and unlike deleteEventExample a failure here propagates to the
        // caller.
        if (eventsArrayList.size() > 0) {
            System.out.println("Trying to Delete the first eventevent 0 subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(0)).getSubject()) +
                               "event 0 subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(0)).getUniqueIdForUrl()));

            eci.deleteEvent(((ExchangeEventDTO)eventsArrayList.get(0)).getUniqueIdForUrl());
        }


    }

    public static void getEventsFromI18NEventFolderExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        // mailboxName and prefix replace the static mailbox and prefix for this connector only.
        // The SSL flag passed below is still the static field.
        String mailboxName = "public";
        boolean useSSL = false;
        String prefix = "";
        // The folder name is given already percent-encoded, the same way spaces appear as %20 in
        // other folder names here. It is set on the connector before getEvents so the listing
        // reads that folder.
        String calendarFolderName = "%D7%A4%D7%92%D7%99%D7%A9%D7%95%D7%AA";
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, prefix,
                                        _useSSL, mailboxName);

        eci.setCalendarFolderName(calendarFolderName);


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-06-07 06:00:00");
            endDate = formatter.parse("2007-06-07 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        // Four fields per event are printed: subject, location, the all-day flag and the
        // recurrence flag.
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 100);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            System.out.println("event " + i + " subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
            System.out.println("event " + i + " location: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
            System.out.println("event " + i + " all day event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsAllDayEvent()));

            System.out.println("event " + i + " Is Recurrent event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsRecurrent()));
        }


    }


    public static void getEventsFromNestedEventFolderExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        String mailboxName = "public";
        boolean useSSL = false;
        String prefix = "";
        // A slash separates the outer folder from the inner one and each space is written as %20,
        // so this path names a folder inside another folder.
        String calendarFolderName = "public%20events/nested%20events";
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, prefix,
                                        _useSSL, mailboxName);

        // Set before getEvents, as in the previous example, so the range query runs against the
        // nested folder.
        eci.setCalendarFolderName(calendarFolderName);


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-06-07 06:00:00");
            endDate = formatter.parse("2007-06-07 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 100);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            System.out.println("event " + i + " subject: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getSubject()));
            System.out.println("event " + i + " location: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getLocation()));
            System.out.println("event " + i + " all day event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsAllDayEvent()));

            System.out.println("event " + i + " Is Recurrent event: " +
                               (((ExchangeEventDTO)eventsArrayList.get(i)).getIsRecurrent()));
        }


    }

    public static void getEventByIDExample() throws ExchangeGeneralException {
        System.out.println("=========== getEventByIDExample start ===================");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        // The id is hard-coded in braced form. The fields printed below are read from whatever
        // getEventById returns for it.
        String globalId =
            "{217522FE-9CF1-4C4F-91AB-62E69A86BF61}";
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        System.out.println("getting event by id: " + globalId);
        ExchangeEventDTO event = eci.getEventById(globalId);
        System.out.println("event subject: " + event.getSubject());
        System.out.println("event Organizer: " + event.getOrganizer());
        System.out.println("event location: " + event.getLocation());
        System.out.println("event all day event: " + event.getIsAllDayEvent());
        System.out.println("event Is Recurrent event: " + event.getIsRecurrent());
        System.out.println("=========== getEventByIDExample end ====================");

    }


    public static void getEventAndUpdateIt() throws ExchangeGeneralException {
        System.out.println("======================= getEventAndUpdateIt start =================");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        String subject = "test event sam 2";
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+00:00");


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-06-06 06:00:00");
            endDate = formatter.parse("2007-06-06 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        System.out.println("getting events from startDate: " + startDate + " to endDate: " +
                           endDate);
        // Events in the range are fetched with 5 as the third argument, then matched by subject on
        // the client side.
        ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 5);
        for (int i = 0; i < eventsArrayList.size(); i++) {
            ExchangeEventDTO event =
                (ExchangeEventDTO)eventsArrayList.get(i);
            // Subjects are compared exactly and case-sensitively, and every matching event in the
            // fetched range is updated, not only the first.
            if (event.getSubject().equals(subject)) {
                // newDescription is used only for printing. setDescription below rebuilds the same
                // string, so a change to the suffix must be made in both places. A null
                // description becomes the text "null updated" through string concatenation.
                String newDescription =
                    event.getDescription() + " updated";
                System.out.println("event id: " + event.getUniqueIdForUrl() +
                                   " subject: " + event.getSubject() +
                                   " found, updeting desctiption: " +
                                   event.getDescription() +
                                   " to new description: " + newDescription);
                event.setDescription(event.getDescription() + " updated");
                eci.updateEvent(event);
            }

        }
        System.out.println("======================= getEventAndUpdateIt end =================");
    }

    public static void getEmailsWithFBAExample() throws ExchangeGeneralException {
        System.out.println("============== getEmailsWithFBAExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        // This example uses its own SSL flag and a domain instead of the static SSL setting.
        // setDomain and setUseFba are applied before getEmails so the fetch runs with them.
        boolean useSSL = true;
        String domain = "domain1.com";


        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        useSSL, _mailboxName);

        eci.setDomain(domain);
        eci.setUseFba(true);
        // Unlike the other email examples, no start date is given: the first three arguments are
        // all null.
        ArrayList emailsArrayList = eci.getEmails(null, null, null, 10);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        if (emailsArrayList.size() > 0) {
            // i <= size - 1 visits the same indexes as i < size.
            for (int i = 0; i <= emailsArrayList.size() - 1; i++) {
                System.out.println("email " + i + " information: ");
                ExchangeEmailDTO email = (ExchangeEmailDTO)emailsArrayList.get(i);
                System.out.println("email.getUniqueIdForUrl(): " +
                                   email.getUniqueIdForUrl());
                System.out.println("email.getDateReceived(): " +
                                   email.getDateReceived());
                System.out.println("email.getSubject(): " +
                                   email.getSubject());
                System.out.println("email.getFromEmailName(): " +
                                   email.getFromEmailName());
                if (email.getToEmailAddresses() != null &&
                    email.getToEmailAddresses().length > 0) {
                    System.out.println("email.getToEmailNames()[0]: " +
                                       email.getToEmailNames()[0]);

                }
                //try to get the body of the email
                if (i == 1) { //for the second email print the text body
                    // This branch is taken only for index 1, whatever type that email is. Every
                    // other email only reports which getter holds its body, checking the HTML body
                    // first. With three emails, emails 0 and 2 get the report and email 1 has its
                    // body printed; with one email no body is printed.
                    System.out.println("======================================================");
                    System.out.println("email.getBody(): " + email.getBody());
                    System.out.println("======================================================");
                } else if (email.getHtmlBody() != null) { //use getHtmlBody
                    System.out.println("----------the email is mimeOLE, use getHtmlBody() to get the body (as html)");
                } else if (email.getBody() != null) { // try to get the text body
                    System.out.println("----------Text Body, use email.getBody() to get the body");
                }
            }
        }
        System.out.println("============== getEmailsWithFBAExample() end ============");
    }

    public static void deleteEmailUsingIdExample() throws ExchangeGeneralException {
        System.out.println("============== deleteEmailExample() start ===========");
        System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //setup the folder
        String deletedFolderName = "Deleted%20Items";
        // The deleted-items folder is set before deleteEmail so the delete runs with it
        // configured.
        eci.setDeletedFolderName(deletedFolderName);
        String subjectToFound = "jectest";
        ArrayList mails = null;
        mails = eci.getEmails(null, null, null, 10);
        //find the email
        ExchangeEmailDTO theMail = null;
        // Scans the fetched emails for an exact subject match. break stops at the first one, so at
        // most one email is deleted even if several share the subject.
        for (int i = 0; i < mails.size(); i++) {
            ExchangeEmailDTO mail =
                (ExchangeEmailDTO)mails.get(i);
            if (mail.getSubject().equals(subjectToFound)) {
                theMail = mail;
                break;
            }
        }
        // Nothing is deleted when no fetched email matches; the method just prints its closing
        // banner.
        if (theMail != null) {
            if (theMail.getUniqueIdForUrl().indexOf(subjectToFound) <= 0) {
                System.out.println("didnt find email with subject " +
                                   subjectToFound);
            }
            //delete it !!
            eci.deleteEmail(theMail.getUniqueIdForUrl());
        }
        System.out.println("============== deleteEmailExample() end ============");
    }

    public static void searchAndDeleteEmailExample() throws ExchangeGeneralException {
        System.out.println("============== deleteEmailExample() start ===========");
        System.out.println("Going to delete an email with subject jectest make sure you have one in your inbox");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //setup the folder
        String deletedFolderName = "Deleted%20Items";
        eci.setDeletedFolderName(deletedFolderName);
        String subjectToFound = "jectest";
        ArrayList mails = null;
        mails = eci.getEmails(null, null, null, 10);
        //find the email
        ExchangeEmailDTO theMail = null;
        // Same search as deleteEmailUsingIdExample: only the first exact subject match is kept.
        for (int i = 0; i < mails.size(); i++) {
            ExchangeEmailDTO mail =
                (ExchangeEmailDTO)mails.get(i);
            if (mail.getSubject().equals(subjectToFound)) {
                theMail = mail;
                break;
            }
        }
        if (theMail != null) {
            if (theMail.getSubject().indexOf(subjectToFound) < 0) {
                System.out.println("didnt find email with subject " +
                                   subjectToFound);
            }
            //delete it !!
            eci.deleteEmail(theMail.getUniqueIdForUrl());
        }
        System.out.println("============== deleteEmailExample() end ============");
    }

    public static void deleteEmailFromDraftsFolderExample() throws ExchangeGeneralException {
        System.out.println("============== deleteEmailExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //setup the drafts folder
        String draftsFolder = "drafts";
        // Both the email folder and the deleted-items folder are configured before deleteEmail, so
        // the delete runs with drafts as the email folder.
        eci.setEmailFolderName(draftsFolder);
        //setup the email deleted items folder.
        String deletedItemsFolder = "Deleted%20Items";
        eci.setDeletedFolderName(deletedItemsFolder);

        // Uses the id stored by createEmailInDraftsFolderExample, which is null if that example
        // has not run in this process.
        eci.deleteEmail(_emailUniqueIdForUrl);

        System.out.println("============== deleteEmailExample() end ============");
    }

    public static void getUserAvalabilityExample() throws ExchangeGeneralException {
        System.out.println("======================= getUserAvalabilityExample start =================");
        String emailAddr = "attendee@contacts.example";
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+00:00");
        System.out.println("");
        System.out.println("Email Address:" + emailAddr);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-07-22 00:00:00");
            endDate = formatter.parse("2007-07-22 21:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }

        System.out.println("getting user availability from startDate: " + startDate +
                           " to endDate: " + endDate);
        // Only the email address is set on the attendee DTO. It names whose availability is
        // requested.
        ExchangeEventAttendeeDTO at = new ExchangeEventAttendeeDTO();
        at.setEmailAddr(emailAddr);
        //get the user availability in 30 minute slots
        UserAvailabilityData availData =
            eci.getUserAvailabilityData(startDate, endDate, 30, at);
        // With 30-minute slots, the 00:00 to 21:00 window spans 21 × 60 / 30 = 42 slots.
        // getSchedulingDataStr returns the result as one string, which is printed as is.
        System.out.println("userAvailabilityData.getSchedulingDataStr(): " + availData.getSchedulingDataStr());
        System.out.println("======================= getUserAvalabilityExample end =================");
    }


    public static void sendMeetingRequestExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        String fromAddress = "test2@domain1.com";
        String toAddress = "test1@domain1.com";
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");


        ExchangeEventDTO eventDTO = new ExchangeEventDTO();
        // Start and end are both the current moment, so the request describes a meeting of
        // near-zero length.
        eventDTO.setStartDate(new Date());
        eventDTO.setLocation("location 21");
        eventDTO.setEndDate(new Date());
        eventDTO.setSubject("Meet Me");
        eventDTO.setDescription("This is a test meeting");
        ExchangeEventAttendeeDTO from = new ExchangeEventAttendeeDTO();
        from.setEmailAddr(fromAddress);
        eventDTO.setFrom(from);
        // The first recipient has no type set, while the second uses type 3, the value
        // addEventWithAttendeesExample marks as optional.
        ExchangeEventAttendeeDTO to = new ExchangeEventAttendeeDTO();
        to.setEmailAddr(toAddress);
        eventDTO.addTo(to);
        ExchangeEventAttendeeDTO to2 = new ExchangeEventAttendeeDTO();
        to2.setEmailAddr("test3@domain1.com");
        to2.setType(3);
        eventDTO.addTo(to2);

        // The request is sent with sendMeetingRequest; this method never calls addEvent.
        eci.sendMeetingRequest(eventDTO);
        System.out.println("check out your inbox you should have received an invitation for a meeting");
    }


    /**
     * Creates a connector using an explicit license file location.
     * @throws ExchangeGeneralException
     */
    public static void createConnectorWithExplicitLicenseFileLocationExample() throws
        ExchangeGeneralException {
        System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample start =================");

        // The factory is given a directory path instead of using the no-argument constructor. The
        // returned connector is held as the concrete ExchangeConnector type rather than the
        // interface.
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory("C:/projects/JEC/jec/lib");
        ExchangeConnector eciImpl = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eciImpl =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+00:00");

        // Only the connector's string form is printed; no data operation is called in this
        // example.
        System.out.println("connector: " + eciImpl +
                           " created using explicit license file location.");
        System.out.println("========== createConnectorWithExplicitLicenseFileLocationExample end =================");
    }

    public static void addContactSubFolderExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);


        // The contacts folder is set before addContact so the contact is written to the nested
        // folder. getContactsSubFloderExample sets the same path to read it back.
        eci.setContactsFolderName("Contacts/private%20contacts");

        ExchangeContactDTO contact = new ExchangeContactDTO();
        contact.setFirstName("alex1");
        contact.setLastName("morgan1");
        // The middle name is set only here among the add examples, and getContactsSubFloderExample
        // prints it.
        contact.setMiddleName("lee");
        contact.setEmail("alex@contacts.example");
        //calculate a Unique id based on the time
        _contactUniqueIdForURL = "" + System.currentTimeMillis();
        contact.setUniqueIdForUrl(_contactUniqueIdForURL);
        System.out.println("Adding contact: " + _contactUniqueIdForURL);
        //create the contact !!
        eci.addContact(contact);
        System.out.println("look at the contact list to see that the contact is added.");
    }


    public static void getContactsSubFloderExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        eci.setContactsFolderName("Contacts/private%20contacts");

        // Four fields are printed per contact from the nested folder, then a blank line.
        ArrayList contacts = eci.getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            ExchangeContactDTO contact = (ExchangeContactDTO)contacts.get(i);
            System.out.println("contact.getUniqueIdForUrl: " +
                               contact.getUniqueIdForUrl());
            System.out.println("contact.getFirstName(): " +
                               contact.getFirstName());
            System.out.println("contact.getMiddleName(): " +
                               contact.getMiddleName());
            System.out.println("contact.getLastName(): " +
                               contact.getLastName());
            System.out.println("");
        }
    }

    public static void createEmailInDraftsFolderExample() throws ExchangeGeneralException {
        System.out.println("============== createEmailInFolderExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        //setup the draft folder
        String draftFolder = "drafts";
        // The email folder is set to drafts before createOrUpdateEmail, so the email is stored
        // there.
        eci.setEmailFolderName(draftFolder);
        ExchangeEmailDTO email = new ExchangeEmailDTO();
        // The clock-based id is stored in the shared field before createOrUpdateEmail, so
        // deleteEmailFromDraftsFolderExample can remove the same draft. A second call in the same
        // millisecond would reuse the id.
        _emailUniqueIdForUrl = "" + System.currentTimeMillis();
        email.setUniqueIdForUrl(_emailUniqueIdForUrl);
        email.setSubject("test email for drafts");
        email.setBody("test body");
        email.setFrom("test2@domain1.com");
        // To holds two recipients in one comma-separated string, with a leading space before the
        // first.
        email.setTo(" user1@domain.com, user1@domain.com");
        email.setCc("test1@domain1.com");
        email.setBcc("bcc@contacts.example");
        eci.createOrUpdateEmail(email);
        // The folder shown is read back from the connector through getEmailFolderName after the
        // create.
        System.out.println("email: " + email.getUniqueIdForUrl() + " create or updated, check the folder: " + eci.getEmailFolderName());
        System.out.println("============== createEmailInFolderExample() end ============");
    }

    public static void sendEmailThatExistsInExchangeExample() throws ExchangeGeneralException {
        System.out.println("============== sendEmailThatExistsInExchangeExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        //setup the draft folder
        String draftFolder = "drafts";
        // The email folder is set to drafts before the send call, so the email with the given id
        // is looked for with that folder configured.
        eci.setEmailFolderName(draftFolder);
        //send the email with the given uniqueId
        eci.sentEmail("1187875469932");

        System.out.println("============== sendEmailThatExistsInExchangeExample() end ===========");
    }


    public static void sendEmailExample() throws ExchangeGeneralException {
        System.out.println("============== sendEmailExample() start ===========");
        String fromEmailAddr = "test1@domain1.com";

        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        //setup the 'drafts' folder name used when sending the email
        eci.setDraftsFolderName("drafts");
        //send email example
        ExchangeEmailDTO email = new ExchangeEmailDTO();
        // This id is not stored anywhere, so no later example refers to the sent email.
        email.setUniqueIdForUrl("" + System.currentTimeMillis());
        email.setSubject("test email for send");
        email.setBody("test body for send");
        email.setFrom(fromEmailAddr);
        email.setTo("test2@domain1.com");
        email.setCc("test3@domain1.com");
        //send the emial
        eci.sendEmail(email);
        System.out.println("============== sendEmailExample() end ============");
    }

    public static void deleteTaskExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        // A failed delete is printed and swallowed, so main still reaches getFoldersExample
        // afterwards.
        try {
            System.out.println("Deleting task: " + _taskUniqueIdForURL);
            eci.deleteTask(_taskUniqueIdForURL);
        } catch (ExchangeGeneralException ex) {
            ex.printStackTrace();
        }

    }


    public static void addEventWithAttendeesExample() throws ExchangeGeneralException {
        System.out.println("============= addEventWithMeetingReqsExample start. ==========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName, "GMT+02:00");


        String fromAddress = "test2@domain1.com";
        String toAddress = "test1@domain1.com";
        String to2Address = "test3@domain1.com";
        boolean sendEmailReqs = true; //send the meeting requests

        // Meeting requests are switched on and the time zone text is set on the connector, so both
        // settings are in place when addEvent runs below.
        eci.setSendMeetingReqs(sendEmailReqs);
        // set the time zone string used in the meeting requests.
        eci.setFullTimezonStr4MeetingReq("(GMT+02.00) Israel/Jerusalem Standard Time");


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = formatter.parse("2007-10-09 18:00:00");
            endDate = formatter.parse("2007-10-09 19:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }


        // No URL id is set on this event, and the shared event id is left unchanged.
        ExchangeEventDTO event = new ExchangeEventDTO();
        
        ////setup the from of the meeting request
        ExchangeEventAttendeeDTO from = new ExchangeEventAttendeeDTO();
        from.setEmailAddr(fromAddress);
        event.setFrom(from);
        //seutp the to (required) of the meeting request
        ExchangeEventAttendeeDTO to = new ExchangeEventAttendeeDTO();
        // Type 1 goes on the first attendee and type 3 on the second. getEventsExample prints this
        // number for each attendee it lists.
        to.setType(1);
        to.setEmailAddr(toAddress);
        event.addTo(to);
        // setup a second to which is defined as optional
        ExchangeEventAttendeeDTO to2 = new ExchangeEventAttendeeDTO();
        to2.setType(3);
	    to2.setEmailAddr(to2Address);
	    //add to the event list
	    event.addTo(to2);

        event.setSubject("sam test event1");
        event.setLocation("test location");
        event.setDescription("my test event");
        event.setStartDate(startDate);
        event.setEndDate(endDate);
        event.setImportance(2);
        // The busy status is passed as a string; getEventsExample prints it back through
        // getBusyStatus.
        event.setBusyStatus("Busy");

        // Only NoClassDefFoundError is caught. It is an Error, not an exception, raised when a
        // class needed at run time cannot be loaded. After it the method still prints its closing
        // line and returns normally, so main carries on.
        try {
        	eci.addEvent(event);
        } catch (NoClassDefFoundError err) {
            err.printStackTrace();
            System.out.println("you probelby missing the optional package,");
            System.out.println("download from the JEC User group, files, optional.zip");
        }
        System.out.println("look at: " + startDate + " events to see that the event was added.");


    }
    
    public static void acceptMeetingExample() throws ExchangeGeneralException {
        System.out.println("============== acceptMeetingExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        //create the Exchange connector with the user account name that you would like to connect to
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = formatter.parse("2007-01-25 06:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        // limit goes in the fourth getEmails argument, the position where the other email examples
        // pass 10.
        int limit = 100;
        //get the full email string
        eci.setGetFullEmailStr(true);
        //get the emials
        ArrayList emailsArrayList = eci.getEmails(startDate, null, null, limit);
        // setGetFullEmailStr(true) was called before this fetch, so the setting is in place for
        // the emails returned here.
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());

                for (int i = 0; i < emailsArrayList.size(); i++) {
                    ExchangeEmailDTO email1 =
                            (ExchangeEmailDTO) emailsArrayList.get(i);
                    System.out.println("subject: " + email1.getSubject());
                    
                    // Only emails flagged as meeting requests are accepted. Each one has its full
                    // string and meeting fields printed first, and then gets its own accept call.
                    if (email1.isMeetingRequest())
                    {
                    	  System.out.println("found meeting request email accepting ...");
                          System.out.println(email1.getEmailStr());

                          System.out.println("getMeetingStartTimeStr: " +
                                              email1.getMeetingStartTimeStr());
                          System.out.println("getMeetingDescription: " +
                                             email1.getMeetingDescription());
                          System.out.println("getMeetingReqLocation: " +
                                             email1.getMeetingReqLocation());
                          
                          //accept the event
                          eci.accept(email1);
                    }
               
            
        }        
    }   

    
    

    public static void getEmailsFromPublicFolderExample() throws ExchangeGeneralException {
        System.out.println("============== getEmailsExample() start ===========");
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        // Mailbox "public" and an empty prefix replace the static values for this connector only.
        // The email folder name set below then picks a folder under that mailbox.
        String mailboxName = "public";

        String prefix = "";

        //create a regular connector.
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, prefix,
                                        _useSSL, mailboxName);
        eci.setEmailFolderName("public%20email");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = formatter.parse("2007-10-03 17:00:00");
        } catch (ParseException ex1) {
            ex1.printStackTrace();
        }
        //get the emials
        ArrayList emailsArrayList = eci.getEmails(startDate, null, null, 10);
        System.out.println("emailsArrayList.size() : " + emailsArrayList.size());
        for (int i = 0; i < emailsArrayList.size(); i++) {
            ExchangeEmailDTO email1 =
                (ExchangeEmailDTO)emailsArrayList.get(i);
            System.out.println("email1.getUniqueIdForUrl(): " +
                               email1.getUniqueIdForUrl());
            System.out.println("email1.getSubject(): " +
                               email1.getSubject());
            System.out.println("email1.getDateReceived(): " +
                               email1.getDateReceived());
            System.out.println("email1.getTo(): " +
                               email1.getTo());
            System.out.println("email1.getFrom(): " +
                               email1.getFrom());
            System.out.println("email1.isRead: " +
                               email1.isRead());
            System.out.println("email1.getCc: " +
                               email1.getCc());
            System.out.println("email1.getBcc: " +
                               email1.getBcc());
            System.out.println("");
        }
        System.out.println("============== getEmailsExample() end ============");
    }


    public static void getFoldersExample() throws ExchangeGeneralException {
        ExchangeConnectorFactory factory = new ExchangeConnectorFactory();
        ExchangeConnectorInterface eci = null;
        eci =
        factory.createExchangeConnector(_exchangeHost, _applicationUserAccountName,
                                        _applicationUserPassword, _prefix,
                                        _useSSL, _mailboxName);
        // Root folders are listed first, and each FolderDTO supplies a URL and a name.
        ArrayList foldersList = eci.getRootFolders();
        //print the folder info
        String folderName = null;
        String folderUrl = null;
        String catUrl = null;
        String catName = null;
        for (int i = 0; i < foldersList.size(); i++) {
            folderUrl = ((FolderDTO)foldersList.get(i)).getUrl();
            folderName = ((FolderDTO)foldersList.get(i)).getName();
            System.out.println("folder Url: " + folderUrl);
            System.out.println("folder name: " + folderName);
            // The subfolder variables are reset for each root folder, so a value from the previous
            // folder is never printed again.
            catUrl = null;
            catName = null;
            //sub folders
            if (folderName.equals("emails_test")) {
                // Subfolders are fetched only for the root folder with exactly that name, by
                // passing its URL to getFolders. Other root folders are listed without their
                // children.
                ArrayList subFoldersList = eci.getFolders(folderUrl);
                for (int j = 0; j < subFoldersList.size(); j++) {
                    catUrl = ((FolderDTO)subFoldersList.get(j)).getUrl();
                    System.out.println("subfolder Url: " + catUrl);
                }
            }
        }
    }
}
