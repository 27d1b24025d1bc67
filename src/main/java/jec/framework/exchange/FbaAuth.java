package jec.framework.exchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.utils.AppLogger;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Form based authentication against Outlook Web Access.
 */
public class FbaAuth {
	/**
	 * The Outlook Web Access host, set by the system property fba.host.
	 */
	private static final String host = System.getProperty("fba.host", "192.168.0.102");

	/**
	 * The login account, set by the system properties fba.username and fba.password.
	 */
	private static final String username = System.getProperty("fba.username", "corp.example\\test1");
	private static final String password = System.getProperty("fba.password", "PASSWORD");

	/**
	 * Logs in with form based authentication and retrieves the mailbox root path
	 * from the BASE tag of the mailbox page, or null if the login fails.
	 */
	public static String fetchRootPath() {
		AppLogger.getLogger().debug("FBA Authentication start....");

		String loginUrl = "https://" + host + "/exchweb/bin/auth/owaauth.dll";
		int status = 0;
		PostMethod post = new PostMethod(loginUrl);
		post.addRequestHeader(
		"Referer", "https"
		+ "://" + host
		+ "/exchweb/bin/auth/owalogon.asp?url="+"https"
		+"://" + host+"/Exchange/test1&reason=0");
		post.addRequestHeader("Keep-Alive", "300");
		post.setRequestHeader("Content-type","application/x-www-form-urlencoded");
		post.addParameter("destination","https://" + host + "/Exchange/test1");
		post.addParameter("username",username);
		post.addParameter("password",password);
		//end form based Authentication

		//configure the HttpClient
		HttpClient httpClient = null;

		try {
			httpClient = new HttpClient();
			// On an HTTP or IO error the status stays 0, so the failure branch below returns null.
			status = httpClient.executeMethod(post);

		} catch (HttpException e) {
			System.err.println("HttpException in doFbaAuth():"+ e.getMessage());
		} catch (IOException e) {
			System.err.println("IO error in doFbaAuth():"+ e.getMessage());
		}

		AppLogger.getLogger().debug("FBA Authentication finished.");
		// The logon form answers a successful login with a redirect. Any other status is treated
		// as a failed login.
		if (status == 302) {
			Cookie [] cookies = httpClient.getState().getCookies();
			// The value of the first cookie is sent as the session id.
			AppLogger.getLogger().debug("cookie[0]: "+cookies[0].getName()+" cookies: "+ cookies.length);
			String sessionId = cookies[0].getValue();
			post.releaseConnection();

			String absURL = "https://" + host + "/exchange/test1";
			String redirectURI = null;
			AppLogger.getLogger().debug("cookies[0]:"+ cookies[0].getName());
			//request the mailbox page with the session cookie to read its base url
			GetMethod get = new GetMethod(absURL);

			get.addRequestHeader(
			"Referer", "https"
			+ "://" + host
			+ "/exchweb/bin/auth/owalogon.asp?url="+"https"
			+"://" + host+"/Exchange/test1&reason=0");
			get.addRequestHeader("Keep-Alive", "300");
			// The session cookie is sent as a manual header, taken from the login response.
			get.addRequestHeader("Cookie", "sessionid="+sessionId);
			AppLogger.getLogger().debug("cookies[0]:"+ cookies[0].getName());

			try
			{
				status = httpClient.executeMethod(get);
				try
				{
					// read the response body.
					BufferedReader responseBody =
						new BufferedReader(
						new InputStreamReader(get.getResponseBodyAsStream()));
					String line = null;
					// Reading stops at the first BASE tag that yields a quoted href. If there
					// is none, null is returned.
					while ((line = responseBody.readLine()) != null) {
						if (line.indexOf("<BASE") >= 0) {
							redirectURI = extractBaseHref(line);
							if (redirectURI != null) {
								break;
							}
						}
					}
				} catch (IOException e) {
					System.err.println("Exception in getRootPath");
					e.printStackTrace();
				}
			} catch ( IOException e) {
				e.printStackTrace();
			}
			AppLogger.getLogger().debug("status:"+status);
			get.releaseConnection();

			post.releaseConnection();
			return redirectURI;
		} else {
			AppLogger.getLogger().error("Form based authentication failed. Possibly wrong path");
			return null;
		}
	}

	/**
	 * extracts the quoted url of a line like &lt;BASE HREF="http://host.example/bar"&gt;
	 */
	private static String extractBaseHref(String line) {
		String baseHref = null;
		int basePos = line.indexOf("<BASE");
		if (basePos >= 0) {
			// With no opening quote, start becomes 0. With no closing quote, end is -1. In both
			// cases, and for an empty href, start < end fails and null is returned.
			int start = line.indexOf('\"',basePos)+1;
			int end = line.indexOf('\"',start);
			if (start < end) {
				baseHref = line.substring(start,end);
			}
		}
		AppLogger.getLogger().debug("---User url:"+baseHref);
		return baseHref;
	}
}
