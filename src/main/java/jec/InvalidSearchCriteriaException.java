package jec;

/**
 * A search criteria was given a pattern or flag it cannot search by.
 */
public class InvalidSearchCriteriaException extends Exception {

	public InvalidSearchCriteriaException(String message) {
		super(message);
	}
}
