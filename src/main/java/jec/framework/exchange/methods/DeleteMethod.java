package jec.framework.exchange.methods;

/**
 * DELETE of one item.
 */
public class DeleteMethod extends org.apache.webdav.lib.methods.DeleteMethod {

	public DeleteMethod(String url) {
		super(url);
	}
}
