package jec.framework.exchange.methods;

/**
 * Sends a saved item: a MOVE of the item to the mailbox's submission URL.
 */
public class SubmitMethod extends org.apache.webdav.lib.methods.MoveMethod {

	public SubmitMethod(String mailboxUrl, String itemUrl, String submissionUrl) {
		super(itemUrl, submissionUrl);
	}
}
