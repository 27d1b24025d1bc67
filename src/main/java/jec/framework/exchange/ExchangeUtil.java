/*
 * Helpers for working with an Exchange server over WebDAV: date strings in the server's UTC form,
 * opening a WebdavResource on a mailbox folder, mapping HTTP status codes to exceptions, and small
 * string utilities. getWebdavResource calls openWebdavResource, which either puts the credentials
 * into an HttpURL (basic path) or logs in through a form with fbaAuthenticate and hands the
 * resulting cookie-holding HttpClient to the resource. A redirect is followed once: either through
 * a RedirectException or through a URIException whose reason code checkStatusCode resolves via
 * getRedirectUrl. In both cases the URL is rebuilt on the redirect host. The date methods share
 * two static SimpleDateFormat instances.
 */
package jec.framework.exchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.RedirectException;
import jec.framework.exchange.exception.AuthenticationException;
import jec.framework.exchange.exception.ConnectException;
import jec.framework.exchange.exception.ForbiddenException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.URIUtil;
import app.utils.AppLogger;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.ResponseEntity;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavState;
import org.apache.webdav.lib.methods.PropFindMethod;

public class ExchangeUtil {
	/**
	 * Namespace URI prefixes of the Exchange WebDAV property schemas, kept public for callers that
	 * build property names.
	 */
	public final static String contactsNamespace = "urn:schemas:contacts:";
	public final static String exchangeNamespace = "http://schemas.microsoft.com/exchange/"; 
	public final static String mapiNamespace = "http://schemas.microsoft.com/mapi/";
	public final static String httpMailNamespace = "urn:schemas:httpmail:";
	public final static String mailHeaderNamespace = "urn:schemas:mailheader:";
	public final static String calendarNamespace = "urn:schemas:calendar:";

	
	/**
	 * The 'Z' is a literal, and formatting uses UTC. A single 'S' prints
	 * milliseconds with no padding, e.g. 0 ms gives "10:30:00.0Z".
	 * Both formats are shared, so the methods that use them are synchronized.
	 */
	private static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'S'Z'"); 
	/**
	 * Same pattern as utcDateFormat plus a trailing zone name 'z'. It is only used for parsing,
	 * where the appended zone text decides the zone, so it needs no fixed time zone.
	 */
	private static SimpleDateFormat zonedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'S'Z'z"); 
	static {
		// Only the formatting pattern needs a fixed zone, because its 'Z' is a literal and not a
		// real offset.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Keeps the time of day. For example, an instant of 10:30:00.000 UTC gives "...T10:30:00.0Z".
	 */
	public static String formatDate (Date theDate)
	{
		return formatDateTruncated (theDate, false);
	}
	
	/**
	 * With removeTime, the fields are cleared in the JVM default zone, because
	 * Calendar.getInstance uses it. The result is therefore local midnight expressed in UTC: with
	 * a default zone of UTC+1, midnight becomes 23:00 of the previous day.
	 */
	public static synchronized String formatDateTruncated (Date theDate, boolean removeTime)
	{
		// A null date gives an empty string instead of an exception, so callers may pass an unset
		// date.
		if (theDate == null) {
			return ""; 
		}
		Calendar c = Calendar.getInstance(); 
		c.setTime(theDate); 

		if (removeTime) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0); 
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		
		return utcDateFormat.format(c.getTime()); 
	}
	
	/**
	 * Returns midnight of theDate's calendar day, as judged in the default zone, re-expressed for
	 * zone tz. A null timeZoneName falls back to the default zone. An unknown zone ID makes
	 * TimeZone.getTimeZone return GMT.
	 */
	public static synchronized String formatMidnightInZone (Date theDate, String timeZoneName)
	{
		if (theDate == null) {
			return ""; 
		}
		Calendar c = Calendar.getInstance(); 
		c.setTime(theDate); 

		// Trace with a default zone of UTC+1 and no daylight saving, and tz raw offset +2h: local
		// midnight is 23:00 UTC. Adding 1h gives 00:00 UTC, and subtracting 2h gives 22:00 UTC of
		// the previous day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0); 
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		TimeZone tz;
		if (timeZoneName == null){
			tz = TimeZone.getDefault();
		}
		else tz= TimeZone.getTimeZone(timeZoneName);
		
		// Local midnight is written as the UTC time of midnight in tz. Only tz's raw offset is
		// subtracted, so its daylight saving is ignored. With a raw offset of +2h, 00:00 becomes
		// 22:00 of the previous day.
		c.add(Calendar.MILLISECOND, c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET) - tz.getRawOffset());
		return utcDateFormat.format(c.getTime()); 
	}
	/**
	 * Same as formatMidnightInZone, but for the midnight that ends theDate's day. The result can
	 * serve as an exclusive upper bound of that day.
	 */
	public static synchronized String formatEndOfDayInZone (Date theDate, String timeZoneName)
	{
		if (theDate == null) {
			return ""; 
		}
		Calendar c = Calendar.getInstance(); 
		c.setTime(theDate); 

		// Hour 24 on the default lenient Calendar rolls over to 00:00 of the following day.
		c.set(Calendar.HOUR_OF_DAY, 24);
		c.set(Calendar.MINUTE, 0); 
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		TimeZone tz;
		if (timeZoneName == null){
			tz = TimeZone.getDefault();
		}
		else tz= TimeZone.getTimeZone(timeZoneName);
		
		// This applies the same shift as formatMidnightInZone: the default zone's zone and DST
		// offsets are added, and only tz's raw offset is subtracted.
		c.add(Calendar.MILLISECOND, c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET) - tz.getRawOffset());

		return utcDateFormat.format(c.getTime()); 
	}

	
	/**
	 * theMillis counts milliseconds since the epoch.
	 */
	public static String formatDateMillis (long theMillis)
	{
		return formatDate (new Date(theMillis));
	}

	// parses the given date string as a GMT time; returns null if it can't be parsed
	public static synchronized Date parseDate (String dateStr)
	{
		Date retVal = null; 
		
		try { 
			 // "GMT" is appended to match the trailing 'z', so the input must end with the literal
			 // ".<millis>Z", as in "...T10:30:00.000Z". A null input becomes "nullGMT", which
			 // fails to parse and so also yields null.
			 retVal = zonedDateFormat.parse(dateStr + "GMT"); 
		}
		catch (ParseException pe) {
			retVal = null; 
		}
		
		return retVal; 
	}
	
	/**
	 * Creates a new format on each call, so unlike the shared formats it needs no synchronization.
	 */
	public static String formatLocalDateTime (Date theDate)
	{
		SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// the server reads a date without a zone as UTC
		localFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return localFormat.format(theDate); 
	}
	
	/**
	 * Parses a sample string with a local copy of the zoned pattern. Date.toString prints the
	 * result in the JVM default zone.
	 */
	public static void main (String [] args) throws Exception 
	{
		String testString = "2006-12-09T10:30:00.000ZGMT"; 
		
		SimpleDateFormat zonedDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'S'Z'z"); 
		
		System.out.println(zonedDateFormat.parse(testString)); 
	}
	
	/**
	 * Opens the resource once. On a RedirectException it replaces exchangeURL with the configured
	 * scheme plus the redirect host and "/", which drops any path, and retries once. The retry is
	 * not wrapped, so whatever it throws reaches the caller.
	 */
	public static WebdavResource getWebdavResource(String exchangeURL, String owaWebDAVPrefix, String mailbox, String folder, String username, String password, boolean useSSL, boolean useFormBased, String formAuthLoginPath, String formAuthDomain) throws ExchangeGeneralException 
	{
		WebdavResource wdr = null; 
		try
		{
			wdr = openWebdavResource(exchangeURL, owaWebDAVPrefix, mailbox, folder, username, password, useSSL, useFormBased, formAuthLoginPath,formAuthDomain);
		}
		catch (RedirectException rde)
		{
			try
			{
				// move to the redirect host, keeping the configured scheme
				exchangeURL = (useSSL ? "https://" : "http://")+rde.getLocation().getHost()+"/";
			}
			catch(URIException urie)
			{
				throw new ExchangeGeneralException(urie.getMessage() + " prefix: " + owaWebDAVPrefix + " mailbox: " + mailbox);
			}
			wdr = openWebdavResource(exchangeURL, owaWebDAVPrefix, mailbox, folder, username, password, useSSL, useFormBased, formAuthLoginPath,formAuthDomain);
		}
		return wdr;
	}
	
	public static WebdavResource openWebdavResource(String exchangeURL, String owaWebDAVPrefix, String mailbox, String folder, String username, String password, boolean useSSL, boolean useFormBased, String formAuthLoginPath, String formAuthDomain) throws ExchangeGeneralException 
	{
		// The name used in exception messages differs from this method's name.
		String methodName = "getExchangeWebdavResource"; 
		HttpURL httpURL = null; 
		try {
			WebdavResource resource;
			// Basic path: credentials travel in the URL's userinfo. Form path: credentials are
			// posted once and later requests reuse the session cookie held by the client.
			if (!useFormBased)
			{
				httpURL = buildHttpUrl(exchangeURL, owaWebDAVPrefix, mailbox, folder, username, password, useSSL);
				resource = new WebdavResource(httpURL);
			}
			else
			{
				HttpClient client = buildFbaClient(exchangeURL, owaWebDAVPrefix, mailbox, folder, username, password, useSSL,formAuthLoginPath, formAuthDomain);
				// A null client means the login post did not return 302.
				if (client == null)
					throw new AuthenticationException("ExchangeUtil." + methodName + " form based authentication failed.");
				HostConfiguration hostConfiguration = new HostConfiguration();
				// Form-based requests go to the extracted host on port 443 over https whatever
				// useSSL says, matching the https login URL used by fbaAuthenticate.
				hostConfiguration.setHost(TextUtils.extractHost(exchangeURL), 443, "https");
				client.setHostConfiguration(hostConfiguration);
				// The empty anonymous subclass is built on the logged-in client, so its requests
				// carry that client's cookie state.
				resource = new WebdavResource(client) {};
				String httpUrlString;
				if (mailbox.equals("public"))
					httpUrlString = exchangeURL + mailbox + "/" + folder + "/";
				else
					httpUrlString = exchangeURL + owaWebDAVPrefix + "/"+mailbox+"/"+folder;
				
				try  {
					resource.setHttpURL(httpUrlString);
				}
				catch (HttpException ex)
				{
					throw new ExchangeGeneralException("ExchangeUtil." + methodName + ex.getMessage());
				}
				catch (IOException ex)
				{
					throw new ExchangeGeneralException("ExchangeUtil." + methodName + ex.getMessage());
				}
			}
		
			return resource;
		} 
		catch (URIException urie)
		{
			try
			{
				// httpURL is set only once the URL is built, so a URIException before that, such as a
				// folder name with a space, is logged and thrown.
				if( httpURL == null)
				{
					AppLogger.getLogger().error(urie.getMessage(),urie);
					throw new ExchangeGeneralException("ExchangeUtil." + methodName + urie.getMessage());
				}
				urie.printStackTrace();
				// The URIException reason code is treated as an HTTP status. getRedirectUrl
				// returns the target of a 302 and throws for every other code.
				HttpURL redirectURL = getRedirectUrl(urie, httpURL.getURI());
				String ipURL;
				if(useSSL)
					ipURL = "https://" + redirectURL.getHost() + "/"; 
			 	else
					ipURL = "http://" + redirectURL.getHost() + "/"; 
				// Only the host is taken from the redirect; prefix, mailbox and folder are rebuilt
				// on it.
				httpURL = buildHttpUrl(ipURL ,owaWebDAVPrefix, mailbox, folder, username, password, useSSL);
				WebdavResource wr = new WebdavResource(httpURL);
				return wr;
			}
			catch ( URIException urie2)
			{
				urie2.printStackTrace();
				throw new ExchangeGeneralException("ExchangeUtil." + methodName + urie2.getMessage());
			}
			catch ( IOException ioe)	
			{
				throw new ExchangeGeneralException("ExchangeUtil." + methodName + ioe.getMessage());
			}

		}
		catch ( IOException ioe)	
		{
			throw new ExchangeGeneralException("ExchangeUtil." + methodName + ioe.getMessage());
		}
		
	}
	private static HttpURL buildHttpUrl(String exchangeURL, String owaWebDAVPrefix, 
									String mailbox, String folder, String username, String password, boolean useSSL) throws IOException
	{
		HttpURL httpURL = null;
		if(!mailbox.equals("public") && owaWebDAVPrefix!=null &&owaWebDAVPrefix.length()>0)
			exchangeURL=exchangeURL + owaWebDAVPrefix + "/";
		if(mailbox!=null && mailbox.length()>0)
			exchangeURL=exchangeURL+mailbox+"/";
		if(folder!=null && folder.length()>0)
			exchangeURL=exchangeURL+folder+"/";
		AppLogger.getLogger().debug("creating HTTPURL: " + exchangeURL);
		if(!useSSL) 
		{
			AppLogger.getLogger().debug("not using SSL");				
			// The char[] constructors take the text as already escaped, so path segments must be
			// encoded beforehand, for example with encodePath.
			httpURL = new HttpURL(exchangeURL.toCharArray());
		}
		else {
			AppLogger.getLogger().debug("using SSL");				
			httpURL = new HttpsURL(exchangeURL.toCharArray());
		}
		
	
		AppLogger.getLogger().debug("URL getRawPath(): " + new String(httpURL.getRawPath()));
		
		AppLogger.getLogger().debug("setting User Info: " + username);
		httpURL.setUserinfo(username,password);
		AppLogger.getLogger().debug("User Info set successfuly.");
		return httpURL;
	}
		
	
	/**
	 * Assembles the same full folder URL as buildHttpUrl. Returns the logged-in client, or null
	 * when the login post did not answer 302.
	 */
	private static HttpClient buildFbaClient(String exchangeURL, String owaWebDAVPrefix, 
			String mailbox, String folder, String username, String password, boolean useSSL, String formAuthLoginPath, String formAuthDomain) throws IOException
	{
		if(!mailbox.equals("public") && owaWebDAVPrefix!=null &&owaWebDAVPrefix.length()>0)
			exchangeURL=exchangeURL + owaWebDAVPrefix + "/";
		if(mailbox!=null && mailbox.length()>0)
			exchangeURL=exchangeURL+mailbox+"/";
		if(folder!=null && folder.length()>0)
			exchangeURL=exchangeURL+folder+"/";
		// The full URL is used for the final GET, and only its host is used for the login post.
		return fbaAuthenticate(exchangeURL,owaWebDAVPrefix, mailbox, folder, 
					username, password, formAuthLoginPath, formAuthDomain);

	}

	
	/**
	 * The WebDAV prefix as the path segment before the mailbox: "prefix/", or "" for an empty
	 * prefix so that the URL gets no double slash.
	 */
	public static String prefixPath(String prefix)
	{
		// "exchange" gives "exchange/", and both null and "" give "".
		return prefix != null && prefix.length() > 0 ? prefix + "/" : "";
	}

	// returns the redirect target for a 302, throws for error codes and returns null otherwise
	public static HttpURL checkStatusCode (int statusCode,  String url) throws ExchangeGeneralException
	{
		switch(statusCode){
			case 302 : 
				// Without a URL there is nothing to re-request, so the redirect is reported as is.
				if (url == null)
					throw new RedirectException("status code: " + statusCode + " - redirect 302", "");
				// Re-requests url with a fresh HttpClient that has no credentials or cookies, only
				// to read its Location header. If there is no Location, the original url is
				// returned as the target.
				GetMethod missedMethod = new GetMethod(url);
				HttpClient getClient = new HttpClient();
				try
				{
					getClient.executeMethod(missedMethod);
					Header locationHeader = missedMethod.getResponseHeader("location");
					if (locationHeader != null){
						url = locationHeader.getValue();
					}
					missedMethod.releaseConnection();
					 return new HttpURL(url);
				}
				catch (HttpException e)
				{
					throw new RedirectException("status code: " +statusCode + " - redirect 302 " + e.getMessage(), " " + url);
				}
				catch (IOException e)
				{
					throw new RedirectException("status code: " +statusCode + " - redirect 302 "  + e.getMessage(), " " + url);
				}
			// Each error code maps to its own exception type, so callers can tell bad requests,
			// failed authentication, missing permission and missing pages apart.
			case 400 : 
				throw new ExchangeGeneralException("status code: " + statusCode + " - bad request."); 
			case 401 : // Authentication is needed
				throw new AuthenticationException("status code: " + statusCode + " not authorized to access page."); 
			case 403 : // Forbidden
				throw new ForbiddenException("status code: " + statusCode + " Operation forbidden for this user."); 
			case 404 :
				throw new ConnectException("status code: " + statusCode + " - page not found."); 
			case 409 : 
				throw new ExchangeGeneralException("status code: " + statusCode + " - destination folder not found.");
				default:
					// Only 200, 201 and 207 are logged as success. Any other code not listed
					// above, such as 500, is logged as a warning, and the method still returns
					// null.
					if (statusCode == 207 || statusCode == 201 || statusCode == 200 )
						AppLogger.getLogger().debug("status code is: "+statusCode + " operation succsesful.");
					else AppLogger.getLogger().warn("status code is: "+statusCode);
		}

		return null;
	}
	



   /**
    * Sends a depth-0 PROPFIND for the given names on exchangeURL, carrying the client's first
    * cookie as the session id. Returns a map from property name to string value, taken from the
    * first response only. The map is empty when there is no response.
    */
   public static HashMap findProperties(HttpClient client, String exchangeURL, Vector propertyNames) throws ExchangeGeneralException, HttpException, IOException {

	   HashMap propertyMap = new HashMap();
   		
       PropFindMethod method = new PropFindMethod(exchangeURL,PropFindMethod.DEPTH_0,propertyNames.elements());
       // The same first-cookie convention that fbaAuthenticate uses for its GET requests.
       String sessionId = client.getState().getCookies()[0].getValue();
       if (sessionId != null){
       		AppLogger.getLogger().debug("fbaSessionId: "+sessionId);
       		method.addRequestHeader("Cookie", "sessionid=" + sessionId);
       }

	   // execute the request and check its status code
	   int statusCode = client.executeMethod(method);

	   // Passing a null url makes a 302 throw a RedirectException here instead of being followed.
	   checkStatusCode(statusCode, null); 
		
		// only the properties of the first response are read
		Enumeration entities = method.getResponses();
		if (entities.hasMoreElements()){
		     ResponseEntity entity = (ResponseEntity) entities.nextElement();
		     Enumeration props = method.getResponseProperties(entity.getHref());
		     while (props.hasMoreElements()){
		             Property property = (Property) props.nextElement();
		             propertyMap.put(property.getName(), property.getPropertyAsString());
		     }
   		}     
   		return propertyMap;
   }
   
   /**
    * Any status that checkStatusCode neither throws for nor redirects on, such as 200, ends in an
    * ExchangeGeneralException that carries the code and reason.
    */
   public static HttpURL getRedirectUrl(URIException urie, String exchangeFolderURL) throws ExchangeGeneralException 
   {
	   HttpURL httpURL = checkStatusCode(urie.getReasonCode(), exchangeFolderURL);
	   if (httpURL != null) return httpURL;

	   throw new ExchangeGeneralException("ExchangeUtil - http error code is " + urie.getReasonCode() +
			   		" Reason: " + urie.getReason() + " message: " + urie.getMessage());
  }
  

	/**
	 * URIUtil.encodePath leaves '&' as is, since it is legal in a path. For example, "A & B"
	 * becomes "A%20%26%20B".
	 */
	public static String encodePath( String thePath) throws URIException
	{		
		// '&' is additionally replaced by %26
		return URIUtil.encodePath(thePath).replaceAll("&", "%26");
	}  
  
  public static String getMapValue(HashMap propertyMap, String key)
  {
  	// Returns null for an absent key. A non-String value would fail the cast, but findProperties
  	// only stores strings.
  	return (String) propertyMap.get(key);
  }

  /**
   * Collects the text between an opening <c:v xmlns:c="xml:"> tag and its closing </c:v> tag, at
   * most one value per line. For example, the line `<c:v xmlns:c="xml:">abc</c:v>` yields "abc".
   * Null or empty input returns null; otherwise the result is a vector that may be empty.
   */
  public static Vector parseResponseValues ( String responseString)
  {
	if ( responseString == null || responseString.length() == 0 ) return null;
	
	Vector values = null;
	String pattern =  "<c:v xmlns:c=\"xml:\">";
	String pattern2 = "</c:v>";
	String sLine;
	String linesArray[] = null;
	String row[] = null;
	String subrow[] = null;
	
	// Splits on \n, \r\n and \r. At a "\r\n" the "\n" alternative fails at the '\r', so "\r\n"
	// matches as a single break.
	linesArray = responseString.split("\n|\n\r|\r\n|\r");
	
	if ( linesArray != null && linesArray.length  > 0)
	{
		values = new Vector();
			
		for (int line = 0 ; line < linesArray.length ; line++ )
		{
			sLine = linesArray[line];
			row = sLine.split(pattern);
			// A line with two or more opening tags splits into more than two parts and is skipped.
			// A line ending right at the opening tag also fails this check, because split drops
			// trailing empty strings.
			if (row.length == 2 )
			{
				subrow = row[1].split(pattern2);
				// An empty value "<c:v ...></c:v>" splits into an empty array and so adds nothing.
				if ( subrow.length > 0 ) 
					values.add(subrow[0]);
			}
		}	  	
	}
	return values;
  }
  
  /**
   * Runs a PROPFIND for the single property and returns the first element of the result, cast to
   * String. Returns null only when the call gives no enumeration.
   */
  public static String getPropertyValue(WebdavResource wdResource,String propertyName)
  throws HttpException, IOException
  {
  	 Vector propertyVector = new Vector();
  	 propertyVector.add(propertyName);
  	 Enumeration responses = wdResource.propfindMethod(propertyVector);
  	 
  	 String propertyValue = null;
  	 if ( responses != null )
  	 	propertyValue = (String) responses.nextElement();
	 
	 return propertyValue;
  }
  
/**
 * For example, "{abc}" becomes "%7Babc%7D". The braces sit in character classes because a bare '{'
 * is a regex quantifier.
 */
public static String encodeBraces (String theString) throws URIException
    { 
      theString = theString.replaceAll("[{]", "%7B");      
      theString = theString.replaceAll("[}]", "%7D");
    
    return theString;
    }


	/**
	 * Drops what follows the last '/' of the message URL and then keeps what follows the last '/'
	 * of the remainder. The result is the name of the folder that holds the message.
	 */
	public static String getFolderFromEmailUrl ( String emailURL)
	{
		String logmessage = "getFolderFromEMailURL() ";
		String emailURLWithoutFilenameDotEML = TextUtils.substringBeforeLast(emailURL, "/"); 
		AppLogger.getLogger().debug(logmessage + "emailURLWithoutFilenameDotEML <--" + emailURLWithoutFilenameDotEML 
					+ " (it should be something like: http://servername/Exchange/username/Inbox"); 
		String folderName = TextUtils.substringAfterLast(emailURLWithoutFilenameDotEML, "/"); 
		AppLogger.getLogger().debug(logmessage + "folderName <--" + folderName + " (it should be something like: Inbox"); 
		
		return folderName;
	}	
	
	   /**
	    * Worked example: length 5 gives 3 random bytes and 6 hex digits, cut to 5. Adding 128 to a
	    * byte gives 0..255, which is always one or two hex digits, padded to two.
	    */
	   public static String randomHexString(int length) {
	        if (length <= 0) {
	            throw new IllegalArgumentException("length of hex string to produce must be > 0");
	        }
	        Random r = new Random();
	        // This gives 2*(length/2+1) >= length+1 hex digits, so the final substring always
	        // stays in range.
	        byte[] rb = new byte[(length / 2) +1];  // +1 in case the length is odd
	        r.nextBytes(rb);
	        StringBuffer retval = new StringBuffer();
	        for (int i = 0; i < rb.length; i++) {
	            // add 128 to make sure value is positive            
	            String hex = Integer.toHexString(rb[i] + 128);
	            // if hex string has length 1, pad w/ a leading zero
	            if (hex.length() == 1) {
	                hex = "0" + hex;
	            }
	            retval.append(hex);
	        }
	        return retval.toString().substring(0, length);    
	    }

	   public static boolean isEmailAddress(String theString)
	   {
		  if(TextUtils.isEmpty(theString)) return false;
		  return theString.indexOf("@")>0;
	   }
	   
	   
	   private static HttpClient fbaAuthenticate(String exchangeURL, String owaWebDAVPrefix, String mailbox, String folder, 
			   											String username, String password, String formAuthLoginPath, String formAuthDomain){
		   
		   AppLogger.getLogger().debug("FBA Authentication start....");
		   String https = "https://";
		   int statusCode  = 0;
		   String hostFromUrl = TextUtils.extractHost(exchangeURL);
		   AppLogger.getLogger().debug("Host from exchangeURL:"+hostFromUrl);
		   PostMethod post = new PostMethod(https + hostFromUrl + formAuthLoginPath);
		   post.addRequestHeader("Keep-Alive", "300");
		   post.setRequestHeader("Content-type", "application/x-www-form-urlencoded");
		   String destination = https + hostFromUrl + "/" + owaWebDAVPrefix + "/" + username;
		   post.addParameter("destination", destination);
		   post.addParameter("username", formAuthDomain + "\\" + username);
		   post.addParameter("password", password);
		   HttpClient client = null;
		   try {
				  client = new HttpClient();
				  // The WebdavState keeps the cookies that the login response sets, for the later
				  // requests and for the WebdavResource built on this client.
				  client.setState(new WebdavState());
				  statusCode = client.executeMethod(post);
		   } catch (HttpException e) {
				  System.err.println("HttpException in doFbaAuth():" + e.getMessage());
		   } catch (java.io.IOException e) {
				  System.err.println("IO error in doFbaAuth():" + e.getMessage());
		   }
		   
		   AppLogger.getLogger().debug("FBA Authentication finished.");
		   
		   // statusCode stays 0 when the post threw, so a failed request also returns null here,
		   // before client is used.
		   if (statusCode != 302 ) {
				  AppLogger.getLogger().error("Form based authentication failed. Possibly wrong path" );
				  return null;
		   }
		   
		   Cookie[] cookies = client.getState().getCookies();
		   AppLogger.getLogger().debug("cookie[0]: "+cookies[0] + " cookies: "+cookies.length);
		   // The first cookie's value is sent back as "sessionid" on both GET requests.
		   String sessionId = cookies[0].getValue();
		   String baseUrl = null;
		   GetMethod gm = new GetMethod(destination);
		   gm.addRequestHeader("Keep-Alive", "300");
		   gm.setRequestHeader("Cookie", "sessionid=" + sessionId);
		   try {
			   client.executeMethod(gm);
			   String line;
			   BufferedReader rd = new BufferedReader(new InputStreamReader(gm.getResponseBodyAsStream()));
			   // Reads until the first line whose BASE tag has a non-empty quoted value.
			   while ((line = rd.readLine()) != null) {
				   if (line.indexOf("<BASE")>=0){
					   baseUrl = extractBaseUrl(line);
					   if (baseUrl != null )break;
				   }
			   }
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
		   // The connection is released whether or not reading the body failed.
		   gm.releaseConnection();
		   
		   if (baseUrl != null ){
		  		AppLogger.getLogger().debug("FBA authentication looks OK, rootPath: " + baseUrl);
           } else {
                   AppLogger.getLogger().warn("FBA authentication probably failed");
           }

		   // request the full URL with the session cookie
		   GetMethod getMethod = new GetMethod(exchangeURL);
		   getMethod.addRequestHeader("Keep-Alive", "300");
		   getMethod.setRequestHeader("Cookie", "sessionid=" + sessionId);
		   try {
				  client.executeMethod(getMethod);
		   } catch (IOException e) {
				   AppLogger.getLogger().error(e.getMessage(),e);
		   }
		   getMethod.releaseConnection();
		   // The client is returned even if either GET failed, because those failures are only
		   // logged.
		   return client;
	   }
	   
	   /**
		* Extracts the first quoted value of the BASE HTML tag in the given line.
		* @param line the HTML line containing the BASE tag
		* @return the quoted value, or null if there is none or it is empty
		*/
	   private static String extractBaseUrl ( String line )
	   {
		String baseUrl = null;
		int htmlTagIdx = line.indexOf("<BASE");
		if (htmlTagIdx >= 0)
		{
			int openQuoteIdx = line.indexOf('"', htmlTagIdx );
			int closeQuoteIdx = line.indexOf('"',openQuoteIdx+1);
			if( openQuoteIdx+1 < closeQuoteIdx )
				baseUrl = line.substring(openQuoteIdx+1,closeQuoteIdx);
		}
		AppLogger.getLogger().debug("---User url:"+baseUrl);
		return baseUrl;
	   }

	   
}
