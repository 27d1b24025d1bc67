package jec;

/**
 * Creates the connectors to a mailbox.
 */
public class ExchangeConnectorFactory {

	private String licenseFileLocation;

	public ExchangeConnectorFactory() {
	}

	public ExchangeConnectorFactory(String licenseFileLocation) {
		this.licenseFileLocation = licenseFileLocation;
	}

	/**
	 * @param host the Exchange host, with a port where it is not the default one
	 * @param prefix the Outlook Web Access prefix before the mailbox name, e.g. "Exchange"
	 */
	public ExchangeConnector createExchangeConnector(String host, String userName, String password,
			String prefix, boolean useSsl, String mailboxName) {
		return createExchangeConnector(host, userName, password, prefix, useSsl, mailboxName, null);
	}

	/**
	 * @param timezone the zone of the calendar's dates, e.g. "GMT+02:00"; null for the JVM's zone
	 */
	public ExchangeConnector createExchangeConnector(String host, String userName, String password,
			String prefix, boolean useSsl, String mailboxName, String timezone) {
		return new ExchangeConnector(host, userName, password, prefix, useSsl, mailboxName, timezone);
	}
}
