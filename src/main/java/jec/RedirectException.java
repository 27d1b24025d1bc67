package jec;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.URIException;

/**
 * The server sent the request elsewhere; the location is where to go.
 */
public class RedirectException extends ExchangeGeneralException {

	private String location;

	public RedirectException(String message, String location) {
		super(message);
		this.location = location;
	}

	public HttpURL getLocation() throws URIException {
		return new HttpURL(location.trim());
	}
}
