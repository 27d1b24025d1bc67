/*
 * Reads and moves the emails of one mailbox folder. The constructor stores the host, credentials,
 * folder and limits, and both operations use them. search builds a new ExchangeMailAccess with
 * form login and returns what fetchEmails returns. moveTo opens a WebDAV resource with the same
 * settings and sends a BMOVE whose base is the inbox folder.
 */
package jec.exchange.mail;

import java.io.IOException;
import java.util.ArrayList;

import jec.ExchangeGeneralException;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.methods.MoveMethod;

import org.apache.webdav.lib.WebdavResource;

/**
 * Reads and moves the emails of one folder through form-based login.
 */
public class ExchangeSearch {

	private String exchangeHost;
	private String domain;
	private String pathPrefix;
	private String mailboxName;
	private String userName;
	private String password;
	private String inboxFolderName;
	private boolean useSsl;
	private String fbaPath;
	private int maxMessages;
	private boolean unreadOnly;

	public ExchangeSearch(String exchangeHost, String domain, String pathPrefix, String mailboxName, String userName,
			String password, String inboxFolderName, boolean useSsl, String fbaPath, int maxMessages, boolean unreadOnly) {
		this.exchangeHost = exchangeHost;
		this.domain = domain;
		this.pathPrefix = pathPrefix;
		this.mailboxName = mailboxName;
		this.userName = userName;
		this.password = password;
		this.inboxFolderName = inboxFolderName;
		this.useSsl = useSsl;
		this.fbaPath = fbaPath;
		this.maxMessages = maxMessages;
		this.unreadOnly = unreadOnly;
	}

	private String baseUrl() {
		return (useSsl ? "https://" : "http://") + exchangeHost + "/";
	}

	public ArrayList search() throws ExchangeGeneralException {
		ExchangeMailAccess mail = new ExchangeMailAccess(baseUrl(), pathPrefix, mailboxName, inboxFolderName, userName,
				password, useSsl);
		mail.setFormAuth(true);
		mail.setOwaAuthPath(fbaPath);
		mail.setDomain(domain);
		mail.setUnreadOnly(unreadOnly);
		// The unread-only choice travels through setUnreadOnly rather than this call, and at most
		// maxMessages is passed as the count.
		return mail.fetchEmails(null, null, null, maxMessages);
	}

	public void moveTo(String itemUrl, String destinationFolder) throws ExchangeGeneralException {
		WebdavResource wdres = ExchangeUtil.getWebdavResource(baseUrl(), pathPrefix, mailboxName, inboxFolderName,
				userName, password, useSsl, true, fbaPath, domain);
		String sPrefix = ExchangeUtil.prefixPath(pathPrefix);
		String baseLocation = "/" + sPrefix + mailboxName + "/" + inboxFolderName;
		String destinationUrl = baseUrl() + sPrefix + mailboxName + "/" + destinationFolder + "/";
		MoveMethod move = new MoveMethod(baseLocation, itemUrl, destinationUrl);
		try {
			wdres.retrieveSessionInstance().executeMethod(move);
			ExchangeUtil.checkStatusCode(move.getStatusCode(), null);
		} catch (IOException e) {
			// The method name is joined to the message with no separator, for example
			// "ExchangeSearch.moveToConnection reset".
			throw new ExchangeGeneralException("ExchangeSearch.moveTo" + e.getMessage());
		}
	}
}
