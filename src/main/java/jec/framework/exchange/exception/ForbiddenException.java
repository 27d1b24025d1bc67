package jec.framework.exchange.exception;

import jec.ExchangeGeneralException;

/**
 * The user may not do this operation.
 */
public class ForbiddenException extends ExchangeGeneralException {

	public ForbiddenException(String message) {
		super(message);
	}
}
