package jec.dto;

/**
 * One Active Directory user as ActiveDirectoryConnector reads it. A field whose attribute the
 * entry does not carry stays null.
 */
public class ADUserDTO {
	/** displayName */
	private String displayName;
	/** mailNickname, the Exchange mailbox name */
	private String mailBoxName;
	/** mail */
	private String emailAddress;
	/** givenName */
	private String forename;
	/** sAMAccountName, the name the user logs in with */
	private String accountName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMailBoxName() {
		return mailBoxName;
	}

	public void setMailBoxName(String mailBoxName) {
		this.mailBoxName = mailBoxName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
