/*
 * Reads, moves, deletes, saves and submits messages in one Exchange mailbox folder over WebDAV.
 * Each public operation opens its own WebdavResource through ExchangeUtil from the constructor
 * values and the optional auth settings, sends one request, checks the status and closes the
 * resource. fetchEmails sends a SQL SEARCH against the folder and turns each returned property map
 * into an ExchangeEmailDTO after sender and recipient filters, optionally adding the raw message
 * source. fetchEmailsFromConnector and multi-server moves hand the work to ExchangeSearch instead.
 * saveAndSendEmail writes message properties with a PROPPATCH and then submits the same item by
 * its unique id.
 */
package jec.exchange.mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import jec.ExchangeGeneralException;
import jec.dto.EmailAddressDTO;
import jec.dto.ExchangeEmailDTO;
import jec.framework.exchange.methods.DeleteMethod;
import jec.framework.exchange.methods.MoveMethod;
import jec.framework.exchange.methods.PropPatchMethod;
import jec.framework.exchange.methods.SubmitMethod;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.TextUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import app.utils.AppLogger;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.SearchMethod;

/**
 * Mail access for Exchange using WebDAV.
 */
public class ExchangeMailAccess {
	
	/**
	 * Passed unchanged to every MoveMethod that moveEmail builds; nothing in this class changes
	 * it.
	 */
	private int moveFlags = 2;
	
	/**
	 * Batch size handed to each MoveMethod alongside moveFlags.
	 */
	private int batchSize = 50;
	
	private String baseUrl;
	
	private String pathPrefix;
	
	private String mailboxName;
	
	private String inboxFolderName;
	
	private String userName;
	
	private String password;
	
	private boolean useSsl;
	
	/**
	 * When true, fetchEmails also downloads the full source of every message that passes the
	 * filters.
	 */
	private boolean fetchFullEmail = false;
	
	private String fbaPath;
	
	/**
	 * Passed to ExchangeUtil.getWebdavResource by every method that opens a resource here; it
	 * stays null unless setDomain is called.
	 */
	private String domain = null;
	
	/**
	 * Authentication path used together with formAuth when a WebdavResource is opened.
	 */
	private String owaAuthPath = "/exchweb/bin/auth/owaauth.dll";
	
	private boolean formAuth = false;
	
	/**
	 * When true, fetchEmails adds a condition so that only messages marked unread are returned.
	 */
	private boolean unreadOnly = false;
	
	/**
	 * Stores the connection values with no checks. Setters called later take effect on the next
	 * operation, because each method reads the fields when it runs.
	 */
	public ExchangeMailAccess(String baseUrl, String pathPrefix, String mailboxName, String inboxFolderName, String userName, String password, boolean useSsl) {
		this.baseUrl = baseUrl;
		this.pathPrefix = pathPrefix;
		this.mailboxName = mailboxName;
		this.inboxFolderName = inboxFolderName;
		this.userName = userName;
		this.password = password;
		this.useSsl = useSsl;
	}
	
	/**
	 * Runs one WebDAV SEARCH on the folder and returns ExchangeEmailDTOs in ascending order of
	 * received date. A null emailReceivedAfter, allowedSenders or allowedRecipients switches that
	 * filter off. A maxMessages of zero or less sends no Range header, so the server decides how
	 * many rows to return.
	 */
	public ArrayList fetchEmails(Date emailReceivedAfter, HashSet allowedSenders, HashSet allowedRecipients, int maxMessages) throws ExchangeGeneralException {
		String methodName = "getEmails";
		ArrayList result = new ArrayList();
		int beginRangeValue = 0;
		boolean allPagesParsed = false;		
		try {
			WebdavResource wdres = ExchangeUtil.getWebdavResource(this.baseUrl, this.pathPrefix, this.mailboxName, this.inboxFolderName, this.userName, this.password, this.useSsl, this.formAuth, this.owaAuthPath, this.domain);
			HttpClient client = wdres.retrieveSessionInstance();
			String sFolderUrl = (this.baseUrl + ExchangeUtil.prefixPath(this.pathPrefix) + this.mailboxName + "/" + this.inboxFolderName);
			AppLogger.getLogger().debug("sFolderUrl: " + sFolderUrl);
			while (allPagesParsed == false) {
				String extraWhere = "";
				if (this.unreadOnly) {
					extraWhere = " AND \"urn:schemas:httpmail:read\"= False ";
				}
				// The date condition is a strict greater-than, so a message received exactly at
				// emailReceivedAfter is left out. The operator is written as &gt; because the SQL
				// is embedded in the XML search request.
				String sql = "<?xml version=\"1.0\"?><D:searchrequest xmlns:D = \"DAV:\"><D:sql>SELECT \"DAV:uid\", \"urn:schemas:httpmail:from\", \"urn:schemas:httpmail:to\", \"urn:schemas:httpmail:cc\", \"urn:schemas:httpmail:bcc\", \"urn:schemas:httpmail:datereceived\", \"urn:schemas:httpmail:subject\", \"urn:schemas:httpmail:textdescription\", \"urn:schemas:httpmail:htmldescription\", \"urn:schemas:httpmail:read\", \"urn:schemas:httpmail:hasattachment\",\"DAV:contentclass\" FROM \"" + sFolderUrl + "\" " +
				"WHERE \"DAV:ishidden\"=False " + extraWhere + 
				(emailReceivedAfter != null ? "AND \"urn:schemas:httpmail:datereceived\" &gt; CAST(\"" + ExchangeUtil.formatDateMillis(emailReceivedAfter.getTime()) + "\" as 'dateTime') " : "") +
				"ORDER BY \"urn:schemas:httpmail:datereceived\" </D:sql>" + "</D:searchrequest>";

				SearchMethod search = new SearchMethod(sFolderUrl, sql);
				if (maxMessages > 0) {
					// Rows are counted from zero, so maxMessages = 50 gives "rows=0-49".
					search.addRequestHeader("Range", "rows=" + beginRangeValue + "-" + (beginRangeValue + (maxMessages-1))); 
				}
				int statusCode = client.executeMethod(search);
				ExchangeUtil.checkStatusCode(statusCode, null);
				Enumeration elements = search.getAllResponseURLs();
				//Variablen fuer die einzelnen Werte einer Mail
				String mailUrl = null;
				String messageID = null;
				String subject = null;
				String to = null;
				String from = null;
				String dateReceived = null;
				String emailBody = null;
				String emailHtmlBody = null;
				String contentclass = null;
				Property prop = null;
				while (elements.hasMoreElements()) {
					mailUrl = (String) elements.nextElement();
					Enumeration props = search.getResponseProperties(mailUrl);
					// The map is keyed by the property names as they come back in the response.
					// This method reads DAV properties under "a:" and httpmail properties under
					// "d:".
					HashMap htResponse = new HashMap();
					while (props.hasMoreElements()) {
						prop = (Property) props.nextElement();
						htResponse.put(prop.getName(), prop.getPropertyAsString());
						AppLogger.getLogger().debug("prop.getName() " + prop.getName());
						AppLogger.getLogger().debug("prop.getPropertyAsString() " + prop.getPropertyAsString());
					}
					if (props != null) {
						
						// uid, from, to, datereceived, read, hasattachment and contentclass are
						// read without a null check. A response that lacks any of them raises a
						// NullPointerException, which the catch clauses below do not handle.
						messageID = htResponse.get("a:uid").toString();
						from = htResponse.get("d:from").toString();
						to = htResponse.get("d:to").toString();
						boolean emailSkipped = false;
						if (allowedSenders != null) {
							// check whether fromMail is in allowedFrom list
							EmailAddressDTO[] fromAddrs = ExchangeEmailDTO.parseExchangeEmailField(from);
							// Only the first From address is checked, and it is lowercased first,
							// so allowedSenders must hold lowercase addresses. An unparsable or
							// empty From field skips the message.
							if (fromAddrs == null 
									|| fromAddrs.length == 0
									|| !allowedSenders.contains(fromAddrs[0].getEmailAddress().toLowerCase())) {
								emailSkipped = true;
							}
						}
						if (!emailSkipped) {
							if (allowedRecipients != null) {
								// check whether to-field is in allowedTo list
								EmailAddressDTO[] toAddrs = ExchangeEmailDTO.parseExchangeEmailField(to);
								// One matching To address is enough to keep the message. Cc and
								// Bcc are not checked, and a To field that cannot be parsed skips
								// the message.
								if (toAddrs != null) {
									boolean foundInto = false;
									for (int i = 0; i < toAddrs.length; i++) {
										if (allowedRecipients.contains(toAddrs[i].getEmailAddress().toLowerCase())) {
											foundInto = true;
											break;
										}
									}
									if (!foundInto) {
										emailSkipped = true;
									}
								} else {
									emailSkipped = true;
								}
							}
						}
						if (!emailSkipped) {
							ExchangeEmailDTO email = new ExchangeEmailDTO();
							if (this.fetchFullEmail) {
								// fetchFullEmailContent logs its own HTTP and I/O failures. This
								// catch handles anything else, so a failed download never drops
								// the message from the result.
								try {
									fetchFullEmailContent(mailUrl, client, email);
								}
								catch (Exception ex) {
									AppLogger.getLogger().warn("failed to get FullEmail", ex);
								}
							}
							
							email.setMessageId(messageID);
							
							// The id comes from the item URL, not from DAV:uid. It is stored so
							// that moveEmail, saveEmail and sendEmail can rebuild the item URL
							// from it.
							String uniqueID = this.extractUniqueId(mailUrl);
							email.setUniqueIdForUrl(uniqueID);
							
							email.setDateReceivedStr((htResponse.get("d:datereceived")).toString());
		
							subject = null;
							if (htResponse.get("d:subject") != null) {
								subject = (htResponse.get("d:subject")).toString();
							}
							AppLogger.getLogger().debug("subject: " + subject);
							email.setSubject(subject);
							
							if (htResponse.get("d:to") != null) {
								email.setTo((htResponse.get("d:to")).toString());
							}
							if(htResponse.get("d:from")!=null){
								email.setFrom((htResponse.get("d:from")).toString());
							}
							if (htResponse.get("d:cc") != null) {
								email.setCc((htResponse.get("d:cc")).toString());
							}
							
							emailBody = null;
							emailHtmlBody = null;
					        if (htResponse.get("d:textdescription") != null) {
					        	emailBody = htResponse.get("d:textdescription").toString();
					        }
					        if (htResponse.get("d:htmldescription") != null) {
					        	emailHtmlBody = htResponse.get("d:htmldescription").toString();
					        }
							// Only the value "1" marks the message as read. For any other value
							// the setter is not called, and the DTO keeps its own default.
							if ((htResponse.get("d:read").toString()).equals("1")) {
								email.setIsRead(true);
							}
							if ((htResponse.get("d:hasattachment")).toString().equals("1")) {
								email.setHasAttachment(true);
							}
							else {
								email.setHasAttachment(false);
							}
							// Only the calendar-message content class sets the calendar flag;
							// every other class clears it.
							contentclass = (htResponse.get("a:contentclass")).toString();
							if (contentclass.equals("urn:content-classes:calendarmessage")) {
								email.setIsCalendarMessage(true);
							}
							else {
								email.setIsCalendarMessage(false);
							}
					        //Alles nun auf das DTO schreiben
	
							if ((emailBody != null) && (emailBody.length() > 10000)) {
								// A plain-text body longer than 10000 characters keeps its first
								// 10000 characters plus " ...", giving 10004 characters in all.
								emailBody = emailBody.substring(0, 10000);
								emailBody = emailBody + " ..."; 
							}
							// The HTML body passes through TextUtils.extractBody before it is cut,
							// so the 10000-character limit applies to the extracted text.
							emailHtmlBody = TextUtils.extractBody(emailHtmlBody); //try to get the htmlBody of contenttype "text/html"
							if ((emailHtmlBody != null) && (emailHtmlBody.length() > 10000)) {
								emailHtmlBody = emailHtmlBody.substring(0, 10000);
								emailHtmlBody = emailHtmlBody + " ..."; 
							}
							email.setBody(emailBody);
							email.setHtmlBody(emailHtmlBody);
							Object bCC = htResponse.get("d:bcc"); 
							if (bCC != null) {
								email.setBcc(bCC.toString()); //*TODO fetch all recipients (are all recipients returned by exchange?)
							}
							result.add(email);
						}
					}
				} //END	while (elements.hasMoreElements()) 
				
				// only a single page is requested
				allPagesParsed = true;
			} //END "(allPagesParsed = false)" loop
			// The resource is closed only when the whole pass succeeds.
			wdres.close();
		}
		catch(URIException ex) {
			// ExchangeUtil.getRedirectUrl gets the exception, but its return value is not used.
			// The method then returns the list as filled so far, which may be empty, instead of
			// throwing.
			ExchangeUtil.getRedirectUrl(ex, null);
		}
		catch (IOException ex) {
			// The message is the class, then the method label, then the cause's message, joined
			// with no separator.
			throw new ExchangeGeneralException(this.getClass() + "." + methodName + ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Uses the exchangeHost, domain, fbaPath, maxMessages and unreadOnly arguments instead of the
	 * matching fields, and reuses the stored mailbox, folder, credentials and SSL setting. The
	 * search itself is done by ExchangeSearch.search.
	 */
	public ArrayList fetchEmailsFromConnector(String exchangeHost, String domain, String fbaPath, int maxMessages, boolean unreadOnly) throws ExchangeGeneralException {
		// The domain parameter and this.password are passed as separate arguments to ExchangeSearch.
		ExchangeSearch exch = new ExchangeSearch(exchangeHost, domain, pathPrefix, mailboxName, userName, this.password, inboxFolderName, useSsl, fbaPath, maxMessages, unreadOnly);
		
		AppLogger.getLogger().debug("============== Connector information ======================");
	    AppLogger.getLogger().debug("exchangeHost: " + exchangeHost);
	    AppLogger.getLogger().debug("userName: " + userName);
	    AppLogger.getLogger().debug("domain: " + domain);
	    // The password is masked, so it never reaches the debug log.
	    AppLogger.getLogger().debug("password: " + "XXXXXXXX");
	    AppLogger.getLogger().debug("prefix: " + pathPrefix);
	    AppLogger.getLogger().debug("mailbox: " + mailboxName);
	    AppLogger.getLogger().debug("inboxFolderName: " + inboxFolderName);
	    AppLogger.getLogger().debug("fbaPath: " + fbaPath);		    
	    AppLogger.getLogger().debug("useSSL: " + useSsl);
	    AppLogger.getLogger().debug("===========================================================");
	    
	    return exch.search();
	}
	
	public void moveEmail(String uniqueId, String exchangeHost, String domain, String fbaPath, String destinationFolder, boolean isMultiServer) throws ExchangeGeneralException {
		WebdavResource wdres = null; 
		String itemLocationURL = null;
		String sPrefix = ExchangeUtil.prefixPath(pathPrefix);
		
		if (useSsl)  {
			itemLocationURL = "https://" + exchangeHost + "/" + sPrefix + this.mailboxName + "/" + this.inboxFolderName + "/" + uniqueId + ".eml";
		}
		else {
			itemLocationURL = "http://" + exchangeHost + "/" + sPrefix + this.mailboxName + "/" + this.inboxFolderName + "/" + uniqueId + ".eml";
		}
			
		if (isMultiServer) {
			
			// For multi-server setups the move goes through ExchangeSearch, created for a single
			// message with the unread filter turned off.
			ExchangeSearch exch = new ExchangeSearch(exchangeHost, domain, pathPrefix, mailboxName, userName, this.password, inboxFolderName, useSsl, fbaPath, 1, false);
			exch.moveTo(itemLocationURL, destinationFolder);
		}
		else {
		
			String mailbox = this.mailboxName;
			// The source folder is taken back out of the URL just built, and the resource is
			// opened on that folder.
			String folder = ExchangeUtil.getFolderFromEmailUrl(itemLocationURL);
			wdres = ExchangeUtil.getWebdavResource(this.baseUrl, this.pathPrefix, mailbox, folder, this.userName, this.password, this.useSsl, this.formAuth, this.owaAuthPath, this.domain);
	
			String itemDestinationURL = this.baseUrl + sPrefix + mailbox + "/" + destinationFolder + "/";
			String baseLocation = "/" + sPrefix + mailbox  + "/" + folder;
			
			try {
				int statusCode = -1;
				// A MOVE is sent only when the login name equals the mailbox name. For any other
				// mailbox the item is deleted outright with a DELETE.
				if (userName.equals(mailbox)) {
	
					AppLogger.getLogger().debug("baseLocation: "+ baseLocation);
					AppLogger.getLogger().debug("itemDestinationURL: " + itemDestinationURL);
					AppLogger.getLogger().debug("itemLocationURL: "+ itemLocationURL);
		
					
					MoveMethod move = new MoveMethod(baseLocation,itemLocationURL,itemDestinationURL);
					move.setBatchSize(this.batchSize);
					move.setMoveFlags(this.moveFlags);
					AppLogger.getLogger().debug("BMoveMethod constructor finished");
					wdres.retrieveSessionInstance().executeMethod(move);
					AppLogger.getLogger().debug("BMoveMethod execute finished");
					statusCode = move.getStatusCode();
				}
				else {
					AppLogger.getLogger().info("_username and MailboxName are diffrent, using delete method not moving to deleted items.");
					DeleteMethod delete = new DeleteMethod(itemLocationURL);
					wdres.retrieveSessionInstance().executeMethod(delete);
					statusCode = delete.getStatusCode();
				}
	
				AppLogger.getLogger().debug("getStatusCode finished");
				AppLogger.getLogger().debug("Delete Status code: " + statusCode);
				ExchangeUtil.checkStatusCode(statusCode, null);
				wdres.close();
			}catch (HttpRecoverableException e) {
				AppLogger.getLogger().warn(e.getMessage());
			} catch (HttpException e) {
				AppLogger.getLogger().error(e.getMessage(), e);
				throw new ExchangeGeneralException("moveEmail" + e.getMessage());
			} catch (IOException e) {
				// A timeout reported as "ParseResponseTimeOut" is also treated as success. Any
				// other I/O failure becomes an ExchangeGeneralException.
				if(e.getMessage().equals("ParseResponseTimeOut")){
					AppLogger.getLogger().warn("No Exchange response for delete action.");
				}
				else{
					AppLogger.getLogger().error(e.getMessage(), e);
					throw new ExchangeGeneralException("moveEmail" + e.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * Writes the DTO's fields as properties of the item named by its unique id in the inbox
	 * folder. Null fields are left out of the request. The Outlook message class is always set to
	 * "IPM.Email".
	 */
	public void saveEmail(ExchangeEmailDTO email) throws ExchangeGeneralException {
		String methodName = "createOrUpdateEmail";
		WebdavResource wdres = null;
		try {
			wdres = ExchangeUtil.getWebdavResource(this.baseUrl, this.pathPrefix, this.mailboxName, this.inboxFolderName, this.userName, this.password, this.useSsl, this.formAuth, this.owaAuthPath, this.domain);	
			HttpClient client  = wdres.retrieveSessionInstance();
			String sFolderUrl = "";
			if (this.pathPrefix != null && this.pathPrefix.length() > 0) {
				sFolderUrl = this.pathPrefix + "/";
			}
			// Every whitespace character in the folder URL becomes %20, so "Sent Items" turns into
			// "Sent%20Items".
			sFolderUrl = (this.baseUrl + sFolderUrl + this.mailboxName + "/" + this.inboxFolderName).replaceAll("\\s", "%20");
			String mailUrl = sFolderUrl + "/" + email.getUniqueIdForUrl() + ".EML";
			
			PropPatchMethod proppatch = new PropPatchMethod(mailUrl);
			
			if (email.getSubject() != null) {
				// Subject and the two bodies go into the httpmail namespace under prefix "m".
				// Address fields go into the mailheader namespace under prefix "d".
				proppatch.addProperty("subject", TextUtils.nullToEmpty(email.getSubject()), "m", "urn:schemas:httpmail:");
			}
			if (email.getBody() != null) {
				proppatch.addProperty("textdescription", email.getBody(), "m", "urn:schemas:httpmail:");
			}
			if (email.getHtmlBody() != null) {
				proppatch.addProperty("htmldescription", email.getHtmlBody(), "m", "urn:schemas:httpmail:");
			}
			if (email.getTo() != null) {
				proppatch.addProperty("to", email.getTo(), "d", "urn:schemas:mailheader:");
			}
			if (email.getFrom() != null) {
				proppatch.addProperty("from", email.getFrom(), "d", "urn:schemas:mailheader:");
			}
			if (email.getCc() != null) {
				proppatch.addProperty("cc", email.getCc(), "d", "urn:schemas:mailheader:");
			}
			if (email.getBcc() != null) {
				proppatch.addProperty("bcc", email.getBcc(), "d", "urn:schemas:mailheader:");
			}
			
			proppatch.addProperty("outlookmessageclass", "IPM.Email", "e", "http://schemas.microsoft.com/exchange/");
			
			
			int statusCode = client.executeMethod(proppatch);
			ExchangeUtil.checkStatusCode(statusCode, null);
			wdres.close();
		}
		catch(URIException ex) {
			ExchangeUtil.getRedirectUrl(ex, null);
		}
		catch (IOException ex) {
			throw new ExchangeGeneralException(methodName + ex.getMessage());
		}
	}
	
	
	/**
	 * Submits a saved item for sending through the mailbox's submission URI. No failure escapes
	 * this method: recoverable HTTP errors are logged and every other exception prints a stack
	 * trace.
	 */
	public void sendEmail(String uniqueID) {
		String methodName = "sendEmail";
		WebdavResource wdres = null; 
		try {
			wdres = ExchangeUtil.getWebdavResource(this.baseUrl, this.pathPrefix, this.mailboxName, this.inboxFolderName, this.userName, this.password, this.useSsl, this.formAuth, this.owaAuthPath, this.domain);	
			String sFolderUrl = "";
			if (this.pathPrefix != null && this.pathPrefix.length() > 0) {
				sFolderUrl = this.pathPrefix + "/";
			}
			sFolderUrl = this.baseUrl + sFolderUrl + this.mailboxName;
			String submissionUrl = sFolderUrl + "/%23%23DavMailSubmissionURI%23%23/";
			String mailUrl = sFolderUrl + "/" + this.inboxFolderName + "/" + uniqueID + ".EML";
			try {
				// The submit request gets the mailbox URL, the item URL built from the same unique
				// id as saveEmail, and the submission URL.
				SubmitMethod psm = new SubmitMethod(sFolderUrl, mailUrl, submissionUrl);
				wdres.retrieveSessionInstance().executeMethod(psm);
				ExchangeUtil.checkStatusCode(psm.getStatusCode(), null);
				wdres.close();
			}catch (HttpRecoverableException e) {
				AppLogger.getLogger().warn(e.getMessage());
			}catch (HttpException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * The save must come first so that the item exists when the submit request names it. Only save
	 * failures reach the caller, because sendEmail swallows its own errors.
	 */
	public void saveAndSendEmail(ExchangeEmailDTO email) throws ExchangeGeneralException {
		this.saveEmail(email);
		this.sendEmail(email.getUniqueIdForUrl());
	}
	
	
	/////////////////////////// Private methods ////////////////////////
	/**
	 * Retrieves the unique id of an email from the url
	 */
	private String extractUniqueId(String url) {
		// The id is the file name, the last segment of the URL. If the URL has no "/", the id is
		// null.
		String[] segments = url.split("/");
		String uniqueID = null;
		if(segments.length > 1){
			// Example: a URL ending "/Inbox/AbC.EML" gives "abc.eml", and dropping ".eml" gives
			// "abc". The returned id is always lowercase.
			uniqueID = segments[segments.length - 1].toLowerCase().replaceFirst("\\.eml$", "");
			AppLogger.getLogger().debug("UniqueIDForUrl is: "+ uniqueID);
		}
		else{
			AppLogger.getLogger().error("UniqueIDForUrl is null");
		}
		return uniqueID;
	}
	
	/**
	 * Sends a plain GET for the item. The "Translate: F" header asks the server for the stored
	 * message source rather than a rendered page. Only a 200 response fills emailStr; any other
	 * status, and any HTTP or I/O error, is logged and leaves the DTO unchanged.
	 */
	private void fetchFullEmailContent(String url, HttpClient client, ExchangeEmailDTO exchangeEmailDTO) {
		
		GetMethod getMessageMethod = new GetMethod(url);
		getMessageMethod.setRequestHeader("Translate", "F");

		int status = 0;
		String emailString = null;
		try {
			
			// Execute request
			status = client.executeMethod(getMessageMethod);
			if (status != 200){
				AppLogger.getLogger().error("Getting message: " + url + " failed status=" + status);
			}
			else {
				emailString = getMessageMethod.getResponseBodyAsString();
				exchangeEmailDTO.setEmailStr(emailString);
			}
		} 
		catch (HttpException e) {
			AppLogger.getLogger().error("HttpException in getFullEmailFromURL()):" + e.getMessage());
		}
		catch (IOException e) {
			AppLogger.getLogger().error("IO error in getFullEmailFromURL():" + e.getMessage());
		}
	}
	/////////// getters and setters //////////////
	
	public void setFetchFullEmail(boolean fetchFullEmail) {
		this.fetchFullEmail = fetchFullEmail;
	}
	
	public void setFbaPath(String fbaPath) {
		this.fbaPath = fbaPath;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setOwaAuthPath(String owaAuthPath) {
		this.owaAuthPath = owaAuthPath;
	}
	
	public void setFormAuth(boolean formAuth) {
		this.formAuth = formAuth;
	}
	
	public void setUnreadOnly(boolean unreadOnly) {
		this.unreadOnly = unreadOnly;
	}
	
}
