/*
 * Lists the subfolders directly below a mailbox over WebDAV and returns one FolderDTO per folder,
 * holding only its href. The constructor stores the connection settings, and the three setters
 * adjust the domain, form authentication and its path. getFolders builds the mailbox URL and hands
 * it to fetchFolders. fetchFolders opens a session through ExchangeUtil.getWebdavResource, sends a
 * SEARCH request scoped to that URL and collects the hrefs in the response. Each fetch reads the
 * fields at call time, so the setters must be called before fetching to have any effect.
 */
package jec.connector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import jec.ExchangeGeneralException;
import jec.dto.FolderDTO;
import jec.framework.exchange.ExchangeUtil;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URIException;
import app.utils.AppLogger;

import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.SearchMethod;

public class FolderConnector
{
	private String baseUrl;
	private String prefix;
	private String mailbox;
	private String folderPath;
	private String userName;
	private String password;
	private boolean useSSL;
	/**
	 * Start of every ExchangeGeneralException message raised here, followed by "." and the method
	 * label.
	 */
	private String handlerName = "BaseHandler";
	private String domain = null;
    private String authPath = "/exchweb/bin/auth/owaauth.dll";
    private boolean formAuth = false;

	public FolderConnector(String url, String prefix, String mailbox, String username, String password,
			boolean useSSL)
	{
		this.baseUrl = url;
		this.prefix = prefix;
		this.mailbox = mailbox;
		this.userName = username;
		this.password = password;
		this.useSSL = useSSL;

		AppLogger.getLogger().debug("============== Connector information ======================");
		AppLogger.getLogger().debug("base URL: " + baseUrl);
		AppLogger.getLogger().debug("userName: " + userName);
		AppLogger.getLogger().debug("password: " + "XXXXXXXX");
		AppLogger.getLogger().debug("prefix: " + prefix);
		AppLogger.getLogger().debug("mailbox: " + mailbox);
		AppLogger.getLogger().debug("useSSL: " + useSSL);
		AppLogger.getLogger().debug("===========================================================");
	}

	public ArrayList getFolders() throws ExchangeGeneralException
	{

		ArrayList foldersInfo = null;
		String sURI = null;
		String sPrefix = "";
		if ((prefix != null) && (prefix.length() > 0))
		{
			sPrefix = prefix + "/";
		}
		sURI = baseUrl + sPrefix + mailbox ;
        // the spaces of the destination URL must be subsituted with %20
        sURI = sURI.replaceAll("\\s", "%20");
		foldersInfo = fetchFolders(sURI);
		return foldersInfo;
	}

	public ArrayList fetchFolders(String url) throws ExchangeGeneralException
	{

		String methodName = "getAllFolders";
		WebdavResource wrFolder = null;
		int iCountResults = 0;
		ArrayList foldersInfo = new ArrayList();
		FolderDTO folderDTO;

		try
		{
			AppLogger.getLogger().info("======== get folders info start =========");
			AppLogger.getLogger().info("_url: " + baseUrl);
			AppLogger.getLogger().info("_prefix: " + prefix);
			AppLogger.getLogger().info("_mailbox: " + mailbox);
			AppLogger.getLogger().info("_username: " + userName);
			AppLogger.getLogger().info("_useSSL: " + useSSL);
			AppLogger.getLogger().info("======== get folders info end   =========");

			wrFolder =
				ExchangeUtil.getWebdavResource(baseUrl, prefix, mailbox, folderPath, userName, password, useSSL, formAuth, authPath, domain);
			AppLogger.getLogger().info("got wrFolder");

			// The session of the opened resource is reused, so the SEARCH runs with the same
			// connection settings and credentials.
			HttpClient client = wrFolder.retrieveSessionInstance();

			// shallow search for the visible folders directly below the given URL
			String sPropertyFields = "\"DAV:id\",\"DAV:displayname\",\"DAV:href\",\"DAV:hassubs\"";
			// The query scope is the url argument, not the path the resource was opened on. Only
			// non-hidden items that are folders match, sorted by display name ascending.
			String sQuery = "SELECT " + sPropertyFields + " FROM scope('shallow traversal of ";
			sQuery += "\"" + url + "\"') WHERE  (\"DAV:ishidden\" = FALSE)";
			sQuery += "AND (\"DAV:isfolder\" = TRUE) ORDER BY  \"DAV:displayname\" ASC";
			String sQueryComplete =
				"<?xml version=\"1.0\"?>"
					+ "<D:searchrequest xmlns:D = \"DAV:\" xmlns:e = \"http://schemas.microsoft.com/exchange/\">"
					+ "<D:sql>" + sQuery + "</D:sql>" + "</D:searchrequest>";

			AppLogger.getLogger().debug("sQuery: " + sQueryComplete);
			AppLogger.getLogger().info("folderUrl: " + url);

			SearchMethod method = new SearchMethod(url, sQueryComplete);
			int iStatusCode = client.executeMethod(method);

			ExchangeUtil.checkStatusCode(iStatusCode, null);

			// Only the hrefs are kept, and the other requested properties are not copied into the
			// DTO. A null enumeration or no matches gives an empty list.
			Enumeration en = method.getAllResponseURLs();

			while ((en != null) && en.hasMoreElements())
			{
				String href = (String) en.nextElement();

				folderDTO = new FolderDTO();
				folderDTO.setUrl(href);
				foldersInfo.add(folderDTO);
			}

			wrFolder.close();

		}
		catch (URIException ex)
		{
			// A URIException is handed to ExchangeUtil.getRedirectUrl and is not rethrown here, so
			// the method goes on to return the folders collected so far.
			ExchangeUtil.getRedirectUrl(ex, null);
		}
		catch (IOException ex)
		{
			// Other I/O failures become ExchangeGeneralException. The message has no separator
			// before the cause, e.g. "BaseHandler.getAllFolders" followed directly by the
			// exception text.
			throw new ExchangeGeneralException(handlerName + "." + methodName + ex.getMessage());
		}
		return foldersInfo;
	}
	
    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setAuthPath(String authPath)
    {
        this.authPath = authPath;
    }

    public void setFormAuth(boolean formAuth)
    {
        this.formAuth = formAuth;
    }
}
