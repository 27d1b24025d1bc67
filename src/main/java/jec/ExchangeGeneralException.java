package jec;

/**
 * Any failure of a call to the Exchange server or to Active Directory.
 */
public class ExchangeGeneralException extends Exception {

	public ExchangeGeneralException(String message) {
		super(message);
	}
}
