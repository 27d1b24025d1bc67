/*
 * Reads and writes calendar items in an Exchange mailbox over WebDAV, using commons-httpclient and
 * the Slide WebDAV library. getEvents sends a SQL SEARCH for event URLs in a date window, then
 * fetches each event's properties one request at a time and turns them into ExchangeEventDTO
 * objects through mapToEvent, extractUniqueId and isRecurrentEvent. searchEvents filters that list
 * in memory with regular expressions, and acceptMeeting uses it to find and rewrite the accepted
 * meeting through updateEvent. updateEvent writes properties with PROPPATCH, deleteEvent moves or
 * deletes one item, and getUserAvailabilityData parses a free/busy XML reply. Each call opens its
 * own WebdavResource from the connection fields, so setters such as setFormAuth or
 * setCalendarFolderName only affect calls made after them.
 */
package jec.exchange.calendar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import jec.EventSearchCriteria;
import jec.ExchangeGeneralException;
import jec.InvalidSearchCriteriaException;
import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventAttendeeDTO;
import jec.dto.ExchangeEventDTO;
import jec.dto.UserAvailabilityData;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.TextUtils;
import jec.framework.util.XmlUtils;
import jec.framework.exchange.methods.DeleteMethod;
import jec.framework.exchange.methods.MoveMethod;
import jec.framework.exchange.methods.PropPatchMethod;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import app.utils.AppLogger;
import app.utils.DateUtils;

import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.SearchMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * This object handles all the interaction with the Exchange Calendar<br>
 * Using WebDav, sending XML via http requests and receiving Multistatus responses<br>
 * The results are then marshalled to ExchangeEventDTO objects<br>
 */
public class CalendarHandler {
    /**
     * Start of every URL. Each URL is plain concatenation: baseUrl, then the prefix with a slash,
     * then mailbox, "/", folder. So baseUrl "B", prefix "ex", mailbox "bob" and folder "Calendar"
     * give "Bex/bob/Calendar", and baseUrl must end where the prefix begins.
     */
    private String baseUrl;
    private String prefix;
    /**
     * Besides building URLs, deleteEvent compares this with userName to choose between moving an
     * item and deleting it.
     */
    private String mailbox;
    /**
     * Also the split token in extractUniqueId, so it must appear in every event URL the server
     * returns for ids to be found.
     */
    private String calendarFolderName;
    private String inboxFolderName;
    private String deletedFolderName;
    private String userName;
    private String password;
    /**
     * Zone used to convert outgoing dates with DateUtils.convertToUtc and incoming ones with
     * DateUtils.addZoneOffset. When not null, updateEvent also copies it onto the DTO.
     */
    private String timezone;
    private boolean useSsl;

		/**
		 * Start of every ExchangeGeneralException message built here. The method name and the
		 * cause follow with no separator, e.g. "CalendarHandler.getEvents" followed directly by
		 * the IO message.
		 */
		private String handlerName = "CalendarHandler";
		/**
     * GMT shift string applied to events on update when set
     */
    private String allDayEventTimeShift = null;
    /**
     * flags passed to the move method when an event is moved to the deleted items folder
     */
    private int moveFlag = 2;
    /**
     * maximum items value passed to the move method
     */
    private int maxItems = 50;

    /**
     * Only the value 1 makes updateEvent write the to and cc headers. Any other value leaves the
     * recipients on the server untouched.
     */
    private int recipientMode;
    /**
     * When true, acceptMeeting also calls PublicContactsServlet.patchAcceptedMeeting after sending
     * the accept command.
     */
    private boolean patchEnabled = true;

    /**
     * Set from the argument of processEvent.
     */
    private String sessionKey = null;

    //for form based auth
    private String domain = null;
    /**
     * Default form-login path. Like domain and formAuth, it is read fresh on every
     * getWebdavResource call.
     */
    private String authPath = "/exchweb/bin/auth/owaauth.dll";
    /**
     * formAuth, authPath and domain are passed to every ExchangeUtil.getWebdavResource call.
     */
    private boolean formAuth = false;

    /**
     * Leaves every connection field null, so methods that build URLs or open connections need a
     * configured instance. addAttendees, as main calls it, touches none of these fields.
     */
    public CalendarHandler() {
        AppLogger.getLogger().warn("CalendarHandler empty constructor, use for testings only");
    }

	/**
	 * Main constructor with all the diffrent connection properties and more configurations.
	 * @param url - the url of exchange up to the prefix.
	 * @param prefix - the prefix to the mailbox name
	 * @param mailboxName - the name of the Calendar mailbox
	 * @param calendarFolder - the folder of the calendar
	 * @param inboxFolder - the inbox folder
	 * @param deletedFolder - the folder deleted events are moved to
	 * @param userName - username for exchange connection, all requests will take place using this user
	 * @param passWord - passWord for exchange connection
	 * @param timezone - the time zone for the calandar.
	 * @param useSSL - boolean flag
	 * @param recipiantMode - 1 writes the to and cc recipients on update
	 */
	public CalendarHandler(String url,String prefix,String mailboxName,String calendarFolder,String inboxFolder,String deletedFolder
                          ,String userName,String passWord,String timezone,boolean useSSL,int recipiantMode){
		// Only stores the settings; no connection is made until a public method runs.
		baseUrl = url;
		this.prefix = prefix;
		mailbox = mailboxName;
		calendarFolderName = calendarFolder;
        inboxFolderName = inboxFolder;
		deletedFolderName = deletedFolder;
		this.userName = userName;
		password = passWord;
		this.timezone = timezone;
		useSsl = useSSL;
        recipientMode = recipiantMode;

        //just log the parameters for debugging
        AppLogger.getLogger().debug("============== Connector information ======================");
        AppLogger.getLogger().debug("base URL: "+baseUrl);
        AppLogger.getLogger().debug("userName: "+userName);
        // A fixed mask is logged so the password never reaches the debug log.
        AppLogger.getLogger().debug("password: XXXXXXXX");
        AppLogger.getLogger().debug("prefix: "+prefix);
        AppLogger.getLogger().debug("mailbox: "+mailbox);
        AppLogger.getLogger().debug("calendarFolderName: "+calendarFolderName);
        AppLogger.getLogger().debug("inboxFolderName: "+inboxFolderName);
        AppLogger.getLogger().debug("deletedFolderName: "+deletedFolderName);
        AppLogger.getLogger().debug("timezone: "+timezone);
        AppLogger.getLogger().debug("useSSL: "+useSSL);
        AppLogger.getLogger().debug("===========================================================");
	}
	
	/**
	 * gets all the events between the specified startdate and endate that match the specified search criteria
	 * in the subject, location and description fields and the all day / recurrent flags.
	 *
	 * @param startDate (for full scanning , pass null value here)
	 * @param endDate (for full scanning , pass null value here)
	 * @param criteria the search criteria and its operator
	 * @return ArrayList of ExchangeEventDTO
	 */
	public ArrayList searchEvents(Date startDate,Date endDate,EventSearchCriteria criteria) throws ExchangeGeneralException {
		// The limit 999999 becomes the header "rows=0-999998" in getEvents. All filtering happens
		// here on the client, after every event in the window has been fetched and mapped.
		ArrayList eventsArray = getEvents(startDate , endDate,999999);
		ArrayList filteredEventsArray = new ArrayList();
		for (int i = 0; i < eventsArray.size(); i++) {
			ExchangeEventDTO eventDTO = (ExchangeEventDTO) eventsArray.get(i);
			// Compared exactly with "AND". Any other value, including "and", takes the OR branch.
			if (criteria.getOperator().equals("AND")) {
                    // In AND mode a null subject, location or description counts as a match.
                    // String.matches must match the whole field, so the pattern "Lunch" fails on
                    // "Team Lunch" unless written ".*Lunch.*". A flag of -1 ignores that flag; 0
                    // asks for false and any other value asks for true.
                    if (
                    ((eventDTO.getSubject() == null) || (eventDTO.getSubject() != null && eventDTO.getSubject().matches(criteria.getSubjectSearchStr())))
                        && ( eventDTO.getLocation() == null || (eventDTO.getLocation() != null && eventDTO.getLocation().matches(criteria.getLocationSearchStr())))
                        && ( eventDTO.getDescription() == null || (eventDTO.getDescription() != null && eventDTO.getDescription().matches(criteria.getDescriptionSearchStr())))
                        && ( criteria.getIsAllDayEventSearch() == -1 || eventDTO.getIsAllDayEvent() == intToBoolean(criteria.getIsAllDayEventSearch()) )
                            && ( criteria.getIsRecurrentSearch() == -1 || eventDTO.getIsRecurrent() == intToBoolean(criteria.getIsRecurrentSearch()) ) ) {
                        filteredEventsArray.add(eventDTO);
                    }
			} else {
                    // In OR mode a null field never matches, and a flag of -1 adds nothing. If all
                    // three patterns miss and both flags are -1, the event is left out.
                    if ( (eventDTO.getSubject() != null && eventDTO.getSubject().matches(criteria.getSubjectSearchStr() ))
                            || (eventDTO.getLocation() != null && eventDTO.getLocation().matches(criteria.getLocationSearchStr() )  )
                            || (eventDTO.getDescription() != null && eventDTO.getDescription().matches(criteria.getDescriptionSearchStr()))
                            || ( criteria.getIsAllDayEventSearch() != -1 && eventDTO.getIsAllDayEvent()==intToBoolean(criteria.getIsAllDayEventSearch() ))
                            || ( criteria.getIsRecurrentSearch() != -1 && eventDTO.getIsRecurrent()==intToBoolean(criteria.getIsRecurrentSearch() )) ) {
                        filteredEventsArray.add(eventDTO);
                    }
			}
		}
		
		return filteredEventsArray;
	}
		
	/**
	 * Accepts a meeting request.
	 * send accept to master.
	 * then patch the calendar events matching the meeting summary.
	 * @param meetingReqEmailDTO
	 * @param sessionKey
   * @throws jec.ExchangeGeneralException
   */
	public void acceptMeeting(ExchangeEmailDTO meetingReqEmailDTO,String sessionKey) throws ExchangeGeneralException {
		String methodName = "accept";
		try {
			// Opened on the inbox folder, because the accept command is sent to the meeting
			// request mail and not to the calendar item.
			WebdavResource wr = ExchangeUtil.getWebdavResource(
                    baseUrl,prefix,mailbox,inboxFolderName, userName,password,useSsl,this.formAuth, this.authPath,this.domain);
			HttpClient client = wr.retrieveSessionInstance();
			
			String sFolderUrl = new StringBuffer().append(baseUrl).append(ExchangeUtil.prefixPath(prefix)).append(this.mailbox)
					.append("/").append(this.inboxFolderName).toString();
			
			GetMethod acceptGetMethod = new GetMethod();
			// The path is the inbox URL, "/", the mail id and ".EML?Cmd=accept". Whitespace in any
			// part is replaced with %20.
			acceptGetMethod.setPath(new StringBuffer(sFolderUrl).append("/")
					.append(meetingReqEmailDTO.getUniqueIdForUrl()).append(".EML?Cmd=accept").toString()
					.replaceAll("\\s", "%20"));
			
			int iStatus = client.executeMethod(acceptGetMethod);
			// Only a 302 reply is logged as success. Any other status is only logged as an error,
			// and the method still goes on to patch events.
			if (iStatus != 302) {
				AppLogger.getLogger().error(
						new StringBuffer().append("failed to accept meeting status: ").append(iStatus).toString());
			}else{
                AppLogger.getLogger().info("accept meeting done.");
            }
			if(patchEnabled){
                // Runs whether or not the accept returned 302, and before the connection below is
                // released.
                PublicContactsServlet.patchAcceptedMeeting(meetingReqEmailDTO,sessionKey,this.userName);
            }
			
			// Released before the search, because searchEvents and updateEvent each open their own
			// WebdavResource.
			acceptGetMethod.releaseConnection();
			wr.close();
			
		
			AppLogger.getLogger().info("statring event patching");
		
			// Parses the compact start format with no separators, in the JVM default zone, since
			// no zone is set on the formatter.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
			Date eventDate = null;
			Date startDate = null;
            Date endDate = null;
            String dtsStartStr = meetingReqEmailDTO.getDtstart();
            AppLogger.getLogger().info(new StringBuffer().append("accept event patch: ").append("dtsStart:").append(dtsStartStr).toString());
            try {
                // With no start, the window is 30 days either side of now (2592000000 ms = 30 ×
                // 86400000). The ParseException is thrown on purpose so that the catch below logs
                // the case and the parse is skipped.
                if (dtsStartStr == null) {
                    AppLogger.getLogger().warn("dtsStart is null");
                    long patchInterval =  2592000000L;
                    // no start date given, so search around today
                    eventDate = new Date();
                    startDate = new Date(eventDate.getTime() - patchInterval);
                    endDate  = new Date(eventDate.getTime() + patchInterval);
                    throw new ParseException("dtsStart is null", 1);
                }
				// A parsed start gives a window of one day (86400000 ms) on each side. If parsing
				// a non-null string fails, both dates stay null, and getEvents then sends no WHERE
				// clause, so the whole calendar is scanned.
				eventDate = sdf.parse(meetingReqEmailDTO.getDtstart());
                startDate = new Date(eventDate.getTime() - 86400000L);
                endDate  = new Date(eventDate.getTime() + 86400000L);
			}catch(ParseException e){
				AppLogger.getLogger().warn(new StringBuffer().append("failed to parse ").append("dtsStart:").append(dtsStartStr).append(" using today date and trying to find events to patch").toString(),e);
			}

            AppLogger.getLogger().info(new StringBuffer().append("getting events for patch from startDate: ").append(startDate).append(" to endDate: ").append(endDate).toString());
            EventSearchCriteria criteria= null;
            try{
                // The meeting summary, quoted, becomes the subject pattern for String.matches, so it
                // must equal the whole subject. Location and description accept anything, and -1
                // ignores the all-day and recurrence flags. A null summary gives no criteria.
                criteria = new EventSearchCriteria(meetingReqEmailDTO.getMeetingReqSummary() == null ? null
                        : Pattern.quote(meetingReqEmailDTO.getMeetingReqSummary()),".*", ".*" , -1, -1);
            }catch(InvalidSearchCriteriaException ise){
                AppLogger.getLogger().error(ise);
            }

            ArrayList meetingItemsToPatch = null;
            // False when no criteria could be built. Then no search runs and the final log reports
            // that patching failed.
            boolean queryOk = criteria != null;
            try{
                if (queryOk) meetingItemsToPatch = searchEvents(startDate, endDate,criteria);

            }catch(ExchangeGeneralException e){
                AppLogger.getLogger().warn("failed to get events to patch");
                queryOk = false;
            }

            // Each matched event is written back through updateEvent with its location set again
            // to the same text. updateEvent converts the DTO's dates to UTC in place before
            // writing.
            if( meetingItemsToPatch != null){
                for (int i = 0; i < meetingItemsToPatch.size(); i++) {
                    ExchangeEventDTO eventToPatch = (ExchangeEventDTO) meetingItemsToPatch.get(i);
                    AppLogger.getLogger().info(new StringBuffer().append("patching event: ").append(eventToPatch.getUniqueIdForUrl()).toString());
                    eventToPatch.setLocation(new StringBuffer().append(eventToPatch.getLocation()).append("").toString());
                    updateEvent(eventToPatch);
                }
            }

			if (queryOk) {
                AppLogger.getLogger().info("event patching ended successfully.");
			}else{
                AppLogger.getLogger().warn("event patching failed.");
            }

		} catch (URIException e) {
			// A URIException is passed to ExchangeUtil.getRedirectUrl instead of being wrapped in
			// ExchangeGeneralException here.
			ExchangeUtil.getRedirectUrl(e,null);
		} catch (IOException e1) {
			throw new ExchangeGeneralException(new StringBuffer()
					.append(this.handlerName).append(".").append(methodName).append(
							e1.getMessage()).toString());
		}
	}
	
  /** Connect to the exchange database, search the calendar folder,
     * get events, and marshall to event objects and return ArrayList
     *
     * @param startDateOrig
     * @param endDateOrig
     * @param numOfEventsWanted maximum number of rows requested
     * @return result
     */
	public ArrayList getEvents(Date startDateOrig, Date endDateOrig, int numOfEventsWanted) throws ExchangeGeneralException {
		String methodName = "getEvents";
		WebdavResource wr = null;
		HttpClient client = null;
		ArrayList result = new ArrayList();
		try {
			
			
			AppLogger.getLogger().info("======== get events info start =========");
            AppLogger.getLogger().info(new StringBuffer().append("_url: ").append(baseUrl).toString());
            AppLogger.getLogger().info(new StringBuffer().append("_prefix: ").append(prefix).toString());
            AppLogger.getLogger().info(new StringBuffer().append("_mailbox: ").append(mailbox).toString());
            AppLogger.getLogger().info(new StringBuffer().append("_calendarFolderName: ").append(calendarFolderName).toString());
            AppLogger.getLogger().info(new StringBuffer().append("_username: ").append(userName).toString());
            AppLogger.getLogger().info(new StringBuffer().append("_useSSL: ").append(useSsl).toString());
			AppLogger.getLogger().info("======== get events info end   =========");
			
			
			// Opened on the calendar folder. Its session client runs both the SEARCH and each
			// property fetch below.
			wr = ExchangeUtil.getWebdavResource(
                    baseUrl,prefix,mailbox,calendarFolderName, userName,password,useSsl,this.formAuth, this.authPath,this.domain);
			AppLogger.getLogger().info("got wrFolder");
			client = wr.retrieveSessionInstance();
			String sPrefix="";
			// A null or empty prefix adds no path segment, so the folder URL becomes baseUrl +
			// mailbox + "/" + folder.
			if ( prefix != null && prefix.length() > 0 ){
				sPrefix = new StringBuffer().append(prefix).append("/").toString();
			}
			// Whitespace in any part becomes %20, e.g. the folder "My Calendar" becomes
			// "My%20Calendar".
			String sFolderUrl = new StringBuffer().append(baseUrl).append(sPrefix).append(mailbox).append("/").append(calendarFolderName).toString().replaceAll("\\s", "%20");
			
			// Caller dates are read as local time in the configured zone and converted to UTC
			// before they are formatted into the query. The parameters are reassigned to the
			// converted values.
			if (startDateOrig != null) {
                startDateOrig = DateUtils.convertToUtc(startDateOrig, this.timezone);
			}
			if (endDateOrig != null) {
                endDateOrig = DateUtils.convertToUtc(endDateOrig, this.timezone);
			}
			//only uid property is selected
			String sQuery = new StringBuffer()
					.append("<?xml version=\"1.0\"?>")
					.append("<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">")
					.append("<D:sql>SELECT \"DAV:uid\" FROM \"")
					.append(sFolderUrl).append("\"").toString();
			
			// With both dates the filter is dtend >= start AND dtstart <= end, so events that only
			// overlap the window are included. The signs are escaped as &gt; and &lt; because the
			// SQL sits inside the XML body. With no dates there is no WHERE clause.
			if (startDateOrig != null || endDateOrig != null) {
				sQuery = new StringBuffer().append(sQuery).append(" WHERE").toString();
				if (startDateOrig != null) {
					sQuery = new StringBuffer().append(sQuery).append(" \"urn:schemas:calendar:dtend\"&gt;='")
							.append(ExchangeUtil.formatLocalDateTime(startDateOrig)).append("'").toString();
				}
				if (endDateOrig != null) {
					if (startDateOrig != null) {
						sQuery = new StringBuffer().append(sQuery).append(" AND").toString();
					}
					sQuery = new StringBuffer().append(sQuery).append(" \"urn:schemas:calendar:dtstart\"&lt;='")
							.append(ExchangeUtil.formatLocalDateTime(endDateOrig)).append("'").toString();
				}
			}
						
			// Closes the SQL and the XML body. This suffix is added whether or not a WHERE clause
			// was built.
			sQuery = new StringBuffer().append(sQuery).append("</D:sql></D:searchrequest>").toString();

			AppLogger.getLogger().debug(new StringBuffer().append("sQuery: ").append(sQuery).toString());
			AppLogger.getLogger().info(new StringBuffer().append("sFolderUrl: ").append(sFolderUrl).toString());
			SearchMethod searchMethod = new SearchMethod(sFolderUrl, sQuery);
            // Rows are counted from zero, so n = 10 gives "rows=0-9". With 0 the header reads
            // "rows=0--1".
            searchMethod.addRequestHeader("Range",new StringBuffer().append("rows=0-").append(numOfEventsWanted-1).toString());//index starts at zero
			// Status check on the SEARCH itself; the per-event property fetches below are checked
			// on their own.
			ExchangeUtil.checkStatusCode(client.executeMethod(searchMethod),null);
			
			// Each response URL is one event. Every event costs one more property request.
			Enumeration responseURLs = searchMethod.getAllResponseURLs();
			int count = 0;
			String sEventUrl="";
			while (responseURLs != null && responseURLs.hasMoreElements()) {
				sEventUrl = (String) responseURLs.nextElement();
				count++;
				
				// mapToEvent reads these properties back under prefixed keys such as "f:dtend" and
				// "d:subject". A property dropped from this list must also be dropped from
				// mapToEvent, which reads most keys without a null check.
				Vector vectPopsToGet = new Vector();
				// Message Props
				vectPopsToGet.add("urn:schemas:httpmail:subject");
				vectPopsToGet.add("urn:schemas:mailheader:to");
				vectPopsToGet.add("urn:schemas:mailheader:cc");
				vectPopsToGet.add("urn:schemas:mailheader:bcc");
				// Calendar Event Props
				vectPopsToGet.add("urn:schemas:calendar:location");
				vectPopsToGet.add("urn:schemas:calendar:alldayevent");
				vectPopsToGet.add("urn:schemas:calendar:dtstart");
				vectPopsToGet.add("urn:schemas:calendar:dtend");
				vectPopsToGet.add("urn:schemas:calendar:busystatus");
				vectPopsToGet.add("urn:schemas:calendar:organizer");
                vectPopsToGet.add("urn:schemas:httpmail:textdescription");
				
				// Appointment Only Props
				vectPopsToGet.add("urn:schemas:httpmail:importance");
				vectPopsToGet.add("urn:schemas:httpmail:priority");
                AppLogger.getLogger().debug(new StringBuffer().append("sEventUrl: ").append(sEventUrl).toString());
				HashMap responseProps = null;
				// A failure on one event is only logged. That event is skipped and the rest are
				// still returned.
				try {
					responseProps = ExchangeUtil.findProperties(client, ExchangeUtil.encodeBraces(sEventUrl), vectPopsToGet);
				} catch (HttpException e) {
					AppLogger.getLogger().warn(e.getMessage(), e);
				} catch (IOException e){
					AppLogger.getLogger().warn(e.getMessage(), e);
				} catch (ExchangeGeneralException e) {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                }
                if (responseProps != null) {
					ExchangeEventDTO exchangeEvent = mapToEvent(responseProps);
                    AppLogger.getLogger().debug(new StringBuffer().append("sEventUrl: ").append(sEventUrl).toString());
					// The id is cut from the response URL, and recurrence is then judged from that
					// id alone.
					exchangeEvent.setUniqueIdForUrl(extractUniqueId(sEventUrl));
					exchangeEvent.setIsRecurrent(isRecurrentEvent(exchangeEvent.getUniqueIdForUrl(),exchangeEvent.getSubject()));
					AppLogger.getLogger().debug("exchangeEvent.setIsRecurrent ok.");
					result.add(exchangeEvent);
				}
			}
            AppLogger.getLogger().debug(new StringBuffer().append("found ").append(count).append(" events ").toString());
			
			// Closed only when the loop finishes. On a URIException the method returns the events
			// gathered so far, or an empty list.
			wr.close();
		} catch (URIException e) {
			ExchangeUtil.getRedirectUrl(e,null);
		} catch (IOException e){
			throw new ExchangeGeneralException(new StringBuffer()
					.append(this.handlerName).append(".").append(methodName).append(
							e.getMessage()).toString());
		}
		return result;
	}
	
	/**
	 * Updates the event on the exchange server with the properties of the given DTO,
	 * shifting its dates into the configured timezone first.
	 */
	public void updateEvent(ExchangeEventDTO exchangeEvent) throws ExchangeGeneralException {
		String methodName = "updateEvent";
		// Changes the caller's DTO in place. The original start is kept in the NoTzShift field and
		// the start is replaced by its UTC conversion, so a second call on the same DTO converts
		// the converted date again.
		if (exchangeEvent.getStartDate() != null) {
			//keep the unshifted date
			exchangeEvent.setStartDateNoTzShift(new Date(exchangeEvent.getStartDate().getTime()));
            
            Date zonedDate = DateUtils.convertToUtc(exchangeEvent.getStartDate(), this.timezone);
			exchangeEvent.setStartDate(zonedDate);
		}
		if(exchangeEvent.getEndDate() != null){
			//keep the unshifted date
			exchangeEvent.setEndDateNoTzShift(new Date(exchangeEvent.getEndDate().getTime()));
            
            Date zonedDate = DateUtils.convertToUtc(exchangeEvent.getEndDate(), this.timezone);
            exchangeEvent.setEndDate(zonedDate);
		}
		// When set, the same shift string is copied onto every event this handler updates; null
		// leaves the DTO unchanged.
		if (allDayEventTimeShift != null) {
			exchangeEvent.setAllDayEventTimeShiftGMTString(allDayEventTimeShift);
		}
        HttpClient client = null;
        try {
            WebdavResource wr = ExchangeUtil
				.getWebdavResource(baseUrl, this.prefix, this.mailbox,this.calendarFolderName, this.userName,this.password,this.useSsl,this.formAuth, this.authPath,this.domain);
			client = wr.retrieveSessionInstance();
			String sPrefix="";
			if (this.prefix != null && this.prefix.length() > 0 ){
				sPrefix = new StringBuffer().append(this.prefix).append("/").toString();
			}
			String sFolderUrl = new StringBuffer().append(baseUrl).append(sPrefix).append(mailbox).append("/").append(calendarFolderName).toString().replaceAll("\\s", "%20");
			// The event URL is folder + "/" + id + ".EML", with braces encoded, so the id "{ab}"
			// becomes "%7Bab%7D.EML".
			String sEventUrl = new StringBuffer().append(sFolderUrl).append("/").append(exchangeEvent.getUniqueIdForUrl()).append(".EML").toString()
                    .replaceAll("\\Q{\\E","%7B").replaceAll("\\Q}\\E","%7D");
			AppLogger.getLogger().debug(new StringBuffer().append("eventUrl: ").append(sEventUrl).toString());
            PropPatchMethod proppatch = new PropPatchMethod(sEventUrl);
			//overwrite timezone only if not null
			if (timezone != null){
				exchangeEvent.setTimezone(timezone);
			}
			proppatch.addPropertyToSet("location", TextUtils.nullToEmpty(exchangeEvent.getLocation()), "c", "urn:schemas:calendar:");
			// dtstart and dtend go in as raw XML typed dateTime.tz, and only when their formatted
			// text is not empty. Otherwise the server keeps its current values.
			if (!exchangeEvent.getFormattedStartDate().equals("")) {
                proppatch.addRawProperty(new StringBuffer().append("<c:dtstart xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"dateTime.tz\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">")
						.append(exchangeEvent.getFormattedStartDate()).append("</c:dtstart>").toString());
			}
			if (!exchangeEvent.getFormattedEndDate().equals("")) {
                proppatch.addRawProperty(new StringBuffer().append("<c:dtend xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"dateTime.tz\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">")
						.append(exchangeEvent.getFormattedEndDate()).append("</c:dtend>").toString());
			}
            // Written on every update, unlike the two dates above.
            proppatch.addRawProperty(new StringBuffer().append("<c:alldayevent xmlns:c=\"urn:schemas:calendar:\" dt:dt=\"boolean\" xmlns:dt=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\">")
					.append(exchangeEvent.getFormattedAllDayEvent()).append("</c:alldayevent>").toString());
			// Null subject, location, description and busy status are sent as empty strings, which
			// clears them on the server.
			proppatch.addPropertyToSet("subject", TextUtils.nullToEmpty(exchangeEvent.getSubject()), "m", "urn:schemas:httpmail:");
			proppatch.addPropertyToSet("importance", Integer.toString(exchangeEvent.getImportance()),  "m", "urn:schemas:httpmail:");

	        // With recipientMode 1, empty or null recipient strings are still skipped, so they
	        // never clear the server's lists.
	        if (recipientMode == 1) {
	            String toStr = exchangeEvent.getToEmailAsStr();
	            String ccStr = exchangeEvent.getCcEmailAsStr();
				if (toStr != null && !toStr.equals("")) {
                    proppatch.addPropertyToSet("to", toStr, "e", "urn:schemas:mailheader:");
				}
				if (ccStr != null && !ccStr.equals("")) {
                    proppatch.addPropertyToSet("cc", ccStr, "e", "urn:schemas:mailheader:");
				}
			}

			proppatch.addPropertyToSet("textdescription", TextUtils.nullToEmpty(exchangeEvent.getDescription()), "m", "urn:schemas:httpmail:");
			proppatch.addPropertyToSet("busystatus", TextUtils.nullToEmpty(exchangeEvent.getBusyStatus()), "c", "urn:schemas:calendar:");
			// Every updated item gets the appointment message class.
			proppatch.addPropertyToSet("outlookmessageclass", "IPM.Appointment", "e", "http://schemas.microsoft.com/exchange/");
			// Status checked through ExchangeUtil.checkStatusCode; the resource is closed only if
			// the check passes.
			ExchangeUtil.checkStatusCode(client.executeMethod(proppatch),null);
			wr.close();
		} catch (URIException e) {
			ExchangeUtil.getRedirectUrl(e,null);
		} catch (IOException e){
			throw new ExchangeGeneralException(new StringBuffer()
					.append(this.handlerName).append(".").append(methodName).append(
							e.getMessage()).toString());
		}
	}
	
	/**
	 * extracting unique id from the output EXchange response
	 */
	private String extractUniqueId(String str) {
		// Splits the URL on the folder name with spaces as %20, used as a regex.
		// ".../Calendar/Meet-1.EML" gives "/Meet-1.EML", then "/meet-1.eml" after lowercasing,
		// then "/meet-1" after the split on ".eml", then "meet-1". The returned id is therefore
		// always lower case.
		String [] arr = str.split(calendarFolderName.replaceAll("\\s", "%20"));
		String eventUniqueID = null;
		// When the folder name is not in the URL, the split leaves one part and null is returned.
		if (arr.length > 1){
			arr[1] = arr[1].toLowerCase();//sometimes it is .eml and sometimes .EML
			String[] arr2 = arr[1].split(".eml");
			arr[1] = arr2[0];
			eventUniqueID = arr[1].substring(1);
			AppLogger.getLogger().debug(new StringBuffer().append("uniqueID: ").append(eventUniqueID).toString());
		}else{
			AppLogger.getLogger().error("eventUniqueID is null");
		}
		return eventUniqueID;
	}
	
	/**
	 * An event is treated as recurrent when the last dash-separated part of its id is a number.
	 */
	private boolean isRecurrentEvent(String uniqueId, String subject) {
		// "meet-12" ends in "12", so it is recurrent. "meet" has no dash and is not numeric, so it
		// is not. A last part beyond int range, such as "a-99999999999", fails parseInt and counts
		// as not recurrent.
		String[] arrUniqueId = uniqueId.split("-");
		boolean isRecurrent = false;
		if (arrUniqueId.length > 0) {
			String last = arrUniqueId[arrUniqueId.length - 1];
			if (last != null) {
				try {
					Integer.parseInt(last);
					isRecurrent = true;
				} catch (NumberFormatException nfe) {
					// not numeric, so not recurrent
				}
				
			}
		}
		
		AppLogger.getLogger().debug(
		        new StringBuffer().append("isRecurrentEvent: ").append(isRecurrent).append(" ok").toString());
		return isRecurrent;
	}
	
	/**
	 * 0 gives false and any other value gives true, e.g. both 1 and 2. searchEvents calls this
	 * only when the flag is not -1.
	 */
	private boolean intToBoolean(int num) {
		if (num == 0) {
			return false;
		} else if (num == 1) {
			return true;
		}
		return true;
	}

	/**
	 * Delete the item with the specified ID from the calendar.
	 * When username and mailbox name are equal the item is moved to the deleted items folder,
	 * otherwise it is deleted.
	 * @param eventUniqueIdForUrl
   * @throws jec.ExchangeGeneralException
   */
	public void deleteEvent(String eventUniqueIdForUrl) throws ExchangeGeneralException {
		String mailboxName = mailbox;
		WebdavResource wr = ExchangeUtil
				.getWebdavResource(baseUrl, prefix, mailboxName, calendarFolderName, this.userName,this.password, this.useSsl, this.formAuth, this.authPath, this.domain);
		// The folder and item URLs here use ExchangeUtil.prefixPath, while getEvents and
		// updateEvent build the prefix segment inline.
		String sPrefix = ExchangeUtil.prefixPath(prefix);
		String  itemURL = new StringBuffer().append(baseUrl).append(sPrefix)
        .append(mailboxName).append("/").append(calendarFolderName).append("/").append(eventUniqueIdForUrl).append(".EML")
        .toString();
      
      // Destination is the deleted-items folder with a trailing slash, on the same mailbox.
      String  itemDestinationURL = new StringBuffer().append(baseUrl).append(sPrefix)
          .append(mailboxName).append("/").append(deletedFolderName).append("/")
          .toString();
          
      
		// A server-relative path with a leading "/" and no baseUrl. MoveMethod takes it as its
		// base location.
		String sFolderUrl = new StringBuffer().append("/").append(sPrefix)
          .append(mailboxName).append("/").append(calendarFolderName).toString();
		try {
			int statusCode = -1;
            // The comparison is exact and case-sensitive. A user working in their own mailbox gets
            // a MOVE to deleted items; anyone else's item gets a DELETE.
            if (this.userName.equals(mailbox)) {   
    			AppLogger.getLogger().debug(new StringBuffer().append("baseLocation: ").append(sFolderUrl).toString());
                AppLogger.getLogger().debug(new StringBuffer().append("itemDestinationURL: ").append(itemDestinationURL).toString());
                AppLogger.getLogger().debug(new StringBuffer().append("itemLocationURL: ").append(itemURL).toString());    
                MoveMethod methodMove = new MoveMethod(sFolderUrl, itemURL,itemDestinationURL);
                // Both values come from the fields, 50 and 2 unless changed with setMaxItems and
                // setMoveFlag.
                methodMove.setMaxItems(maxItems);
                methodMove.setMoveFlag(moveFlag);
                AppLogger.getLogger().debug("BMoveMethod constructor finished");  	    
                HttpClient client = wr.retrieveSessionInstance();
                client.executeMethod(methodMove);
                AppLogger.getLogger().debug("BMoveMethod execute finished");
                statusCode = methodMove.getStatusCode();
			} else {
				AppLogger.getLogger().info("_username and MailboxName are diffrent, using delete method not moving to deleted items.");
				 HttpClient client = wr.retrieveSessionInstance();
				 DeleteMethod methodDel = new DeleteMethod(itemURL);
				 client.executeMethod(methodDel);
                statusCode = methodDel.getStatusCode();
			}
			AppLogger.getLogger().debug("getStatusCode finished");
          AppLogger.getLogger().debug(new StringBuffer().append("Delete Status code: ").append(statusCode).toString());
          // One status check covers both branches; the resource is closed only if it passes.
          ExchangeUtil.checkStatusCode(statusCode,null);
          wr.close();
		} catch (HttpRecoverableException e) {
            // A recoverable failure is only warned about; HTTP and IO failures below are thrown.
            AppLogger.getLogger().warn(e.getMessage());
        } catch (HttpException httpE) {
            // The HTTP failure is logged with its stack trace before being wrapped in
            // ExchangeGeneralException.
            AppLogger.getLogger().error(httpE.getMessage(), httpE);          
            throw new ExchangeGeneralException(new StringBuffer().append(this.handlerName).append(".deleteEvent").append(httpE.getMessage()).toString());
        } catch (IOException ioe) {
        	// A timeout reported with the message ParseResponseTimeOut is only warned about. Other
        	// IO errors are logged and thrown.
        	if("ParseResponseTimeOut".equals(ioe.getMessage())){
	        	AppLogger.getLogger().warn("No Exchange response for delete action.");

        	}else{
        		AppLogger.getLogger().error(ioe.getMessage(), ioe);
        		throw new ExchangeGeneralException(new StringBuffer().append(this.handlerName).append(".deleteEvent").append(ioe.getMessage()).toString());
        	}
        }
	}

	/**
	 * Used only by the move branch of deleteEvent.
	 */
	public void setMoveFlag(int moveFlag) {
		this.moveFlag = moveFlag;
	}

	/**
	 * Changes the folder used by later URLs and the split token in extractUniqueId.
	 */
	public void setCalendarFolderName(String calendarFolderName) {
		this.calendarFolderName = calendarFolderName;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	/**
	 * Null stops updateEvent from setting a shift on events.
	 */
	public void setAllDayEventTimeShift(String allDayEventTimeShift) {
		this.allDayEventTimeShift = allDayEventTimeShift;
	}
	
	/**
   * convert a property hashMap into ExchangeEventDTO.
   * @param responseProps
   * @return the event
   */
	ExchangeEventDTO mapToEvent(HashMap responseProps) {
		// dtend, subject, location, textdescription, alldayevent, importance, busystatus and
		// dtstart are read with toString and no null check, so each must be in the map. to, cc,
		// priority and organizer may be absent.
		ExchangeEventDTO exchangeEvent = new ExchangeEventDTO();
        Date endDate = ExchangeUtil.parseDate(responseProps.get("f:dtend").toString());
        
        // Server dates are shifted into the configured zone with addZoneOffset, while getEvents
        // and updateEvent use convertToUtc on the way out.
        Date fixedEndDate = DateUtils.addZoneOffset(endDate,this.timezone);
		exchangeEvent.setEndDate(fixedEndDate);
		AppLogger.getLogger().debug("exchangeEvent.setEndDate ok");
		exchangeEvent.setSubject(responseProps.get("d:subject").toString());
		AppLogger.getLogger().debug("exchangeEvent.setSubject ok");
		
		// make arr of ExchangeUsers objects
		Object toObject = responseProps.get("e:to");
        AppLogger.getLogger().debug(new StringBuffer().append("to list: ").append(toObject).toString());
		if (toObject != null) {
			String to = toObject.toString();
			if (!to.equals("")) {
				// To recipients get type 1 and cc recipients type 3; bcc is fetched but not
				// mapped.
				addAttendees(exchangeEvent, to, 1);
			}
		}

		Object ccObject = responseProps.get("e:cc");
		AppLogger.getLogger().debug(new StringBuffer().append("to list: ").append(ccObject).toString());
		if (ccObject != null) {
			String cc = ccObject.toString();
			if (!cc.equals("")) {
				addAttendees(exchangeEvent, cc, 3);
			}
		}

		exchangeEvent.setLocation(responseProps.get("f:location").toString());
		AppLogger.getLogger().debug("exchangeEvent.setLocation ok");
		exchangeEvent.setDescription(responseProps.get("d:textdescription").toString());
		AppLogger.getLogger().debug("exchangeEvent.setDescription ok");
		String allDayEvent = responseProps.get("f:alldayevent").toString();
		// Only the exact text "1" marks an all-day event; any other value leaves the DTO's
		// default.
		if (allDayEvent.equals("1")) {
			exchangeEvent.setIsAllDayEvent(true);
		}
		AppLogger.getLogger().debug("exchangeEvent.setIsAllDayEvent ok");
		// Text that is not a number gives importance 1. A missing key fails earlier, at toString.
		int importance = 1; //1 is normal
		try{
			importance = Integer.parseInt(responseProps.get("d:importance").toString());
		}catch(NumberFormatException nfe){
			AppLogger.getLogger().warn("cant parse importance integer setting to 1.");
		}
		exchangeEvent.setImportance(importance);
		// Priority stays 5 when the key is missing or its value is not a number.
		int priority = 5;
		try{
			if (responseProps.get("d:priority") != null) {
				priority = Integer.parseInt(responseProps.get("d:priority").toString());
			}
		}catch(NumberFormatException nfe){
			AppLogger.getLogger().warn("cant parse priority integer setting to 5.");
		}
		exchangeEvent.setPriority(priority);
		AppLogger.getLogger().debug("exchangeEvent.setPriority ok.");
        Date startDate = ExchangeUtil.parseDate(responseProps.get("f:dtstart").toString());
		AppLogger.getLogger().debug(new StringBuffer().append("busystatus:").append(responseProps.get("f:busystatus")).toString());
		exchangeEvent.setBusyStatus(responseProps.get("f:busystatus").toString());
		Object organizerObject = responseProps.get("f:organizer");
		if(organizerObject != null){
			AppLogger.getLogger().debug(new StringBuffer().append("organizer:").append(organizerObject).toString());
			exchangeEvent.setOrganizer(organizerObject.toString());
		}
		//set start date
        Date fixedStartDate = DateUtils.addZoneOffset(startDate,this.timezone);
		exchangeEvent.setStartDate(fixedStartDate);
		AppLogger.getLogger().debug("exchangeEvent.setStartDate ok.");
		return exchangeEvent;
	}

    /**
     * Reads the free/busy data of the attendee for the given period.
     * @param startDate
     * @param endDate
     * @param interval interval in minutes
     * @param attendee
     * @return the availability data
     * @throws jec.ExchangeGeneralException
     */
    public UserAvailabilityData getUserAvailabilityData(Date startDate, Date endDate, int interval, ExchangeEventAttendeeDTO attendee) throws ExchangeGeneralException {

        // Checked first, so no request is sent without an address.
        if (attendee == null || attendee.getEmailAddr() == null) {
            throw new ExchangeGeneralException("Attendee or attendee email address is null, please supply attendee with a valid email address for getUserAvailabilityData to work properly");
        }
        String responseString = "";
        String methodName = "getUserAvailabilityData";
		try {
			// The inbox resource is used only for its session client; the free/busy path is
			// absolute under /public.
			WebdavResource wrEvent = ExchangeUtil.getWebdavResource(baseUrl,prefix, this.mailbox,this.inboxFolderName,this.userName,this.password,this.useSsl,this.formAuth, this.authPath,this.domain);
			HttpClient client = wrEvent.retrieveSessionInstance();
            GetMethod getMethod = new GetMethod();
            String sStartDate = formatDate(startDate);
            String sEndDate = formatDate(endDate);
            // Start and end are sent as UTC times with no zone (see formatDate). interval is in
            // minutes, and the attendee is passed as an SMTP address.
            getMethod.setPath(new StringBuffer().append("/public/?Cmd=freebusy&start=")
            		.append(sStartDate).append("&end=").append(sEndDate).append("&interval=")
                    .append(interval).append("&u=SMTP:")
                    .append((attendee != null ? attendee.getEmailAddr() : "")).toString());
            getMethod.addRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
            // The status is not checked, so whatever body comes back is parsed below.
            client.executeMethod(getMethod);
			responseString = getMethod.getResponseBodyAsString();
			AppLogger.getLogger().debug(new StringBuffer().append("getUserAvailabilityData: getMethod: response: ").append(responseString).toString());
			getMethod.releaseConnection();
            
        } catch (URIException e1) {
            ExchangeUtil.getRedirectUrl(e1,null);
        } catch (IOException e1) {
            throw new ExchangeGeneralException(new StringBuffer().append(this.handlerName).append(".").append(methodName)
                    .append(e1.getMessage()).toString());
        }

        // Built from the arguments whatever the reply held. Only the scheduling string depends on
        // the server.
        UserAvailabilityData freeBusyData = new UserAvailabilityData();
        freeBusyData.setStartDate(startDate);
        freeBusyData.setEndDate(endDate);
        freeBusyData.setIntervalMins(interval);

		try {
			// The reply must have a root with a "recipients" child that holds "item" elements, all
			// in the root's namespace.
			Document doc = XmlUtils.toJdomDocument(XmlUtils.parseElement(responseString).getOwnerDocument());
			Namespace ns = doc.getRootElement().getNamespace();
			List itemList = doc.getRootElement().getChild("recipients", ns).getChildren("item", ns);
			for (Iterator iter = itemList.iterator(); iter.hasNext();) {
				Element item = (Element) iter.next();
				// The email text must equal the attendee address exactly, case included. If
				// several items match, the last one's fbdata wins; if none match, the scheduling
				// string stays unset.
				if (item.getChild("email", ns) != null && item.getChild("email", ns).getText().equals(attendee.getEmailAddr())) {
                    freeBusyData.setSchedulingDataStr(item.getChild("fbdata", ns).getText());
				}
			}
			return freeBusyData;
		} catch (JDOMException e1) {
			throw new ExchangeGeneralException("Problem while parsing result for get availability: " + e1.getMessage());
		} catch (IOException e) {
			throw new ExchangeGeneralException("Problem while parsing result for get availability: " + e.getMessage());
		}
	}
    
    public String formatDate(Date date){
        // Formats with the pattern yyyy-MM-dd'T'HH:mm:ss in UTC, with no offset in the text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    /**
     * get event by ID.
     *
     * @return the event or null incase not found
     * @exception ExchangeGeneralException -
     *                passed all exceptions encountered
     */
    public ExchangeEventDTO getEventById(String eventUniqueIdForUrl) throws ExchangeGeneralException {
        ExchangeEventDTO exchangeEventDTO = null;
        String methodName = "getEventById";
        HttpClient client = null;
        WebdavResource wrFolder = null;
        String eventUrl = null;

        try {
            wrFolder = ExchangeUtil.getWebdavResource(baseUrl,prefix,mailbox,calendarFolderName, userName,password,useSsl,this.formAuth, this.authPath,this.domain);
            client = wrFolder.retrieveSessionInstance();
            String sPrefix = "";
            if (prefix != null && prefix.length() > 0 ) {
                sPrefix = new StringBuffer().append(prefix).append("/").toString();
            }
            // Same folder URL as in getEvents. Braces are left as they are here and encoded later
            // by ExchangeUtil.encodeBraces.
            String sFolderUrl = new StringBuffer().append(baseUrl).append(sPrefix).append(mailbox).append("/").append(calendarFolderName).toString();
            eventUrl = new StringBuffer().append(sFolderUrl).append("/").append(eventUniqueIdForUrl).append(".EML")
                    .toString();
            eventUrl = eventUrl.replaceAll("\\s","%20");
        } catch (URIException ue) {
            ExchangeUtil.getRedirectUrl(ue,null);
        } catch (IOException e) {
            throw new ExchangeGeneralException(
                    new StringBuffer().append(this.handlerName).append(".").append(methodName).append(
                            e.getMessage()).toString());
        }
        HashMap responseProps = null;
        // try to take properties
        Vector vectPopsToGet = new Vector();
        // Message Props
        vectPopsToGet.add("urn:schemas:httpmail:subject");
        vectPopsToGet.add("urn:schemas:mailheader:to");
        vectPopsToGet.add("urn:schemas:mailheader:cc");
        vectPopsToGet.add("urn:schemas:mailheader:bcc");
        // Calendar Event Props
        vectPopsToGet.add("urn:schemas:calendar:location");
        vectPopsToGet.add("urn:schemas:calendar:alldayevent");
        vectPopsToGet.add("urn:schemas:calendar:dtstart");
        vectPopsToGet.add("urn:schemas:calendar:dtend");
        vectPopsToGet.add("urn:schemas:calendar:busystatus");
        vectPopsToGet.add("urn:schemas:calendar:organizer");
        vectPopsToGet.add("urn:schemas:httpmail:textdescription");
        // Appointment Only Props
        vectPopsToGet.add("urn:schemas:httpmail:importance");
        vectPopsToGet.add("urn:schemas:httpmail:priority");
        // Failures while reading properties are only logged, and the method then returns null.
        try {
            String encodedEventUrl = ExchangeUtil.encodeBraces(eventUrl);
            AppLogger.getLogger().debug(encodedEventUrl);
            responseProps = ExchangeUtil.findProperties(client,encodedEventUrl,vectPopsToGet);
            wrFolder.close();
        } catch (HttpException e) {
            AppLogger.getLogger().warn(e.getMessage(),e);
        } catch (IOException e) {
        AppLogger.getLogger().warn(e.getMessage(),e);
        } catch (ExchangeGeneralException e) {
            AppLogger.getLogger().warn(e.getMessage(),e);
        }
        // Null is returned when the properties could not be read, as well as when the item does
        // not exist.
        if (responseProps != null) {
            exchangeEventDTO = mapToEvent(responseProps);
            AppLogger.getLogger().debug(new StringBuffer().append("sEventUrl: ").append(eventUrl).toString());
            // The id is re-derived from the URL and lower-cased by extractUniqueId, so it can
            // differ in case from the argument.
            exchangeEventDTO.setUniqueIdForUrl(extractUniqueId(eventUrl));
            exchangeEventDTO.setIsRecurrent(isRecurrentEvent(exchangeEventDTO.getUniqueIdForUrl(), exchangeEventDTO.getSubject()));
            AppLogger.getLogger().debug("exchangeEvent.setIsRecurrent ok.");
        }
        return exchangeEventDTO;
    }

    public void processEvent(String methodKey, int status, String uniqueId, ExchangeEventDTO eventDTO,
          String eventBody, String sessionKey) throws ExchangeGeneralException {
        // Stores the key on this handler before handing all the work to the PublicContactsServlet
        // instance.
        this.sessionKey = sessionKey;
        PublicContactsServlet.getInstance().processEvent(methodKey,status,uniqueId ,eventDTO ,eventBody,sessionKey);
    }

    private void addAttendees(ExchangeEventDTO exchangeEvent, String to,int type) {
        String[] arrTo;
        // Splitting on ">," removes the closing bracket from every entry but the last. "A <a>,
        // <b>" gives "A <a" and " <b>". The first is trimmed and becomes "A <a>"; the second
        // already ends with ">" and keeps its leading space.
        arrTo = to.split(">,");
        // re-add >
        for (int i = 0; i < arrTo.length; i++) {
            if (!arrTo[i].endsWith(">")) {
                arrTo[i] = arrTo[i].trim().concat(">");
            }
        }

        // Each entry becomes one attendee of the given type, in header order; duplicates are not
        // removed.
        for (int i = 0; i < arrTo.length; i++) {
            ExchangeEventAttendeeDTO attendee = new ExchangeEventAttendeeDTO();
            attendee.setDisplayNameAndEmailStr(arrTo[i]);
            attendee.setType(type);
            exchangeEvent.addTo(attendee);
        }

    }

    /**
     * Runs addAttendees on a two-recipient header through the empty constructor; the result is not
     * printed.
     */
    public static void main(String args[]) {
        CalendarHandler c = new CalendarHandler();
        c.addAttendees(new ExchangeEventDTO(),"=?utf-8?B?Um9kcsOtZ3VleiBNb3Jlbm8sIERhdmlk?= <user1@mail.example>, <user2@mail.example >",1);


    }

    /**
     * Read by acceptMeeting on each call.
     */
    public void setPatchEnabled(boolean patchEnabled) {
        this.patchEnabled = patchEnabled;
    }

    /**
     * Passed to every later ExchangeUtil.getWebdavResource call, together with authPath and
     * formAuth.
     */
    public void setDomain(String domain){
		this.domain = domain;
	}

    public void setAuthPath(String authPath) {
        this.authPath = authPath;
    }

    /**
     * Takes effect from the next method call, since each call opens a new WebdavResource.
     */
    public void setFormAuth(boolean formAuth) {
        this.formAuth = formAuth;
    }
}
