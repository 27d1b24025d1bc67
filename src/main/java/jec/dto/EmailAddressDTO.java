package jec.dto;

/**
 * One entry of an email address field, as ExchangeEmailDTO.parseExchangeEmailField reads it.
 * The display name is null when the entry is a bare address.
 */
public class EmailAddressDTO {
	private String emailAddress;
	private String displayName;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
