package jec.framework.exchange.exception;

import jec.ExchangeGeneralException;

/**
 * The page or folder was not found.
 */
public class ConnectException extends ExchangeGeneralException {

	public ConnectException(String message) {
		super(message);
	}
}
