package jec.framework.exchange.exception;

import jec.ExchangeGeneralException;

/**
 * The server refused the user name or password.
 */
public class AuthenticationException extends ExchangeGeneralException {

	public AuthenticationException(String message) {
		super(message);
	}
}
