package jec.dto;

import jec.framework.exchange.TextUtils;

/**
 * An attendee (or the sender) of a calendar event.
 */
public class ExchangeEventAttendeeDTO {
	private String emailAddr;
	private String displayName;
	/**
	 * 1 required (a "to" recipient), 3 optional (a "cc" recipient); an attendee given no type
	 * counts as required
	 */
	private int type = 1;
	/** the combined form as it was set, null when never set */
	private String displayNameAndEmailStr;

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Keeps the given string and sets the address and display name from it, as
	 * TextUtils.parseAddress reads `"Name" &lt;address&gt;` or `&lt;address&gt;`. When the
	 * string cannot be parsed, both are left null.
	 */
	public void setDisplayNameAndEmailStr(String displayNameAndEmailStr) {
		this.displayNameAndEmailStr = displayNameAndEmailStr;
		if (displayNameAndEmailStr != null) {
			String[] parsed = TextUtils.parseAddress(displayNameAndEmailStr);
			emailAddr = parsed[0];
			displayName = parsed[1];
		}
	}

	/**
	 * The string given to setDisplayNameAndEmailStr; when none was given, one built from the
	 * display name and address in the form parseAddress reads back: `"Name" &lt;address&gt;`,
	 * or `&lt;address&gt;` without a display name. Null when there is no address either.
	 */
	public String getDisplayNameAndEmailStr() {
		if (displayNameAndEmailStr != null) {
			return displayNameAndEmailStr;
		}
		if (emailAddr == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		if (displayName != null && displayName.length() > 0) {
			sb.append('"').append(displayName).append("\" ");
		}
		return sb.append('<').append(emailAddr).append('>').toString();
	}
}
