package jec.dto;

import java.util.ArrayList;
import java.util.Date;

import jec.framework.exchange.ExchangeUtil;

/**
 * An email, as ExchangeMailAccess reads and writes it. to, from, cc and bcc hold the address
 * fields as Exchange gives them: comma lists of `"Name" &lt;address&gt;` or bare addresses.
 */
public class ExchangeEmailDTO {
	/** the item id in the folder URL, without ".EML" */
	private String uniqueIdForUrl;
	/** the DAV:uid of the item */
	private String messageId;
	private String subject;
	private String to;
	private String from;
	private String cc;
	private String bcc;
	private String body;
	private String htmlBody;
	/** urn:schemas:httpmail:datereceived as the server gives it (GMT) */
	private String dateReceivedStr;
	private boolean isRead;
	private boolean hasAttachment;
	/** true when the content class is urn:content-classes:calendarmessage */
	private boolean isCalendarMessage;
	/** the full message text, set only when the full email is fetched */
	private String emailStr;

	public String getUniqueIdForUrl() {
		return uniqueIdForUrl;
	}

	public void setUniqueIdForUrl(String uniqueIdForUrl) {
		this.uniqueIdForUrl = uniqueIdForUrl;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getHtmlBody() {
		return htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}

	public void setDateReceivedStr(String dateReceivedStr) {
		this.dateReceivedStr = dateReceivedStr;
	}

	/**
	 * @return the received string parsed by ExchangeUtil.parseDate, null when absent or
	 * unparseable
	 */
	public Date getDateReceived() {
		if (dateReceivedStr == null) {
			return null;
		}
		return ExchangeUtil.parseDate(dateReceivedStr);
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public void setIsCalendarMessage(boolean isCalendarMessage) {
		this.isCalendarMessage = isCalendarMessage;
	}

	/**
	 * @return true for a calendar message (a meeting request)
	 */
	public boolean isMeetingRequest() {
		return isCalendarMessage;
	}

	public String getEmailStr() {
		return emailStr;
	}

	public void setEmailStr(String emailStr) {
		this.emailStr = emailStr;
	}

	/**
	 * @return the addresses of the to field, an empty array when there are none
	 */
	public String[] getToEmailAddresses() {
		EmailAddressDTO[] addrs = parseExchangeEmailField(to);
		String[] result = new String[addrs.length];
		for (int i = 0; i < addrs.length; i++) {
			result[i] = addrs[i].getEmailAddress();
		}
		return result;
	}

	/**
	 * @return the display names of the to field, in the order of getToEmailAddresses; an entry
	 * is null for a bare address
	 */
	public String[] getToEmailNames() {
		EmailAddressDTO[] addrs = parseExchangeEmailField(to);
		String[] result = new String[addrs.length];
		for (int i = 0; i < addrs.length; i++) {
			result[i] = addrs[i].getDisplayName();
		}
		return result;
	}

	/**
	 * @return the display name of the first from entry, null when it has none
	 */
	public String getFromEmailName() {
		EmailAddressDTO[] addrs = parseExchangeEmailField(from);
		if (addrs.length == 0) {
			return null;
		}
		return addrs[0].getDisplayName();
	}

	/**
	 * Splits an address field into its entries. Entries are separated by commas outside quotes
	 * and angle brackets, and each is `"Name" &lt;address&gt;`, `Name &lt;address&gt;`,
	 * `&lt;address&gt;` or a bare address; surrounding spaces are dropped and empty entries
	 * skipped.
	 * @param field the field, may be null
	 * @return the entries, an empty array for a null or empty field; never null
	 */
	public static EmailAddressDTO[] parseExchangeEmailField(String field) {
		ArrayList result = new ArrayList();
		if (field != null) {
			boolean inQuotes = false;
			boolean inBrackets = false;
			int start = 0;
			for (int i = 0; i <= field.length(); i++) {
				char c = (i < field.length()) ? field.charAt(i) : ',';
				if (c == '"' && !inBrackets) {
					inQuotes = !inQuotes;
				} else if (c == '<' && !inQuotes) {
					inBrackets = true;
				} else if (c == '>' && !inQuotes) {
					inBrackets = false;
				} else if (c == ',' && ((!inQuotes && !inBrackets) || i == field.length())) {
					EmailAddressDTO addr = parseEmailAddress(field.substring(start, i));
					if (addr != null) {
						result.add(addr);
					}
					start = i + 1;
				}
			}
		}
		return (EmailAddressDTO[]) result.toArray(new EmailAddressDTO[result.size()]);
	}

	/**
	 * @return the address and name of one entry, null when it holds no address
	 */
	private static EmailAddressDTO parseEmailAddress(String entry) {
		String str = entry.trim();
		String address = str;
		String name = null;
		int lt = str.lastIndexOf('<');
		int gt = str.lastIndexOf('>');
		if (lt >= 0 && gt > lt) {
			address = str.substring(lt + 1, gt).trim();
			name = str.substring(0, lt).trim();
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1).trim();
			}
			if (name.length() == 0) {
				name = null;
			}
		}
		if (address.length() == 0) {
			return null;
		}
		EmailAddressDTO addr = new EmailAddressDTO();
		addr.setEmailAddress(address);
		addr.setDisplayName(name);
		return addr;
	}

	/**
	 * @return the DTSTART of the meeting as yyyyMMdd'T'HHmmss (without a trailing Z; a date
	 * alone gets T000000), null when absent
	 */
	public String getDtstart() {
		String value = getMeetingProperty("DTSTART");
		if (value == null) {
			return null;
		}
		if (value.endsWith("Z") || value.endsWith("z")) {
			value = value.substring(0, value.length() - 1);
		}
		if (value.length() == 8) {
			value = value + "T000000";
		}
		return value;
	}

	/**
	 * @return the DTSTART value of the meeting as the message gives it, null when absent
	 */
	public String getMeetingStartTimeStr() {
		return getMeetingProperty("DTSTART");
	}

	/**
	 * @return the SUMMARY of the meeting, null when absent
	 */
	public String getMeetingReqSummary() {
		return unescapeText(getMeetingProperty("SUMMARY"));
	}

	/**
	 * @return the ORGANIZER address of the meeting without "MAILTO:", null when absent
	 */
	public String getMeetingOwner() {
		String value = getMeetingProperty("ORGANIZER");
		if (value != null && value.regionMatches(true, 0, "MAILTO:", 0, 7)) {
			value = value.substring(7);
		}
		return value;
	}

	/**
	 * @return the DESCRIPTION of the meeting, null when absent
	 */
	public String getMeetingDescription() {
		return unescapeText(getMeetingProperty("DESCRIPTION"));
	}

	/**
	 * @return the LOCATION of the meeting, null when absent
	 */
	public String getMeetingReqLocation() {
		return unescapeText(getMeetingProperty("LOCATION"));
	}

	/**
	 * Reads a property of the first VEVENT in the full message text: lines are unfolded, and a
	 * line `NAME;params:value` or `NAME:value` of the VEVENT itself (not of a component inside
	 * it, such as VALARM, nor of a VTIMEZONE) gives its value.
	 * @return the first value of the property, null when there is no such line
	 */
	private String getMeetingProperty(String name) {
		if (emailStr == null) {
			return null;
		}
		String text = emailStr.replaceAll("\r\n|\r", "\n").replaceAll("\n[ \t]", "");
		String[] lines = text.split("\n");
		boolean inEvent = false;
		// nesting depth of components inside the VEVENT
		int depth = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!inEvent) {
				inEvent = line.equalsIgnoreCase("BEGIN:VEVENT");
				continue;
			}
			if (line.regionMatches(true, 0, "BEGIN:", 0, 6)) {
				depth++;
			} else if (line.regionMatches(true, 0, "END:", 0, 4)) {
				if (depth == 0) {
					return null;
				} else {
					depth--;
				}
			} else if (depth == 0 && line.length() > name.length()
					&& line.regionMatches(true, 0, name, 0, name.length())) {
				char next = line.charAt(name.length());
				if (next == ':' || next == ';') {
					return valueOf(line, name.length());
				}
			}
		}
		return null;
	}

	/**
	 * @return the part of a content line after the first colon that is not inside a quoted
	 * parameter value, starting the search at from
	 */
	private static String valueOf(String line, int from) {
		boolean inQuotes = false;
		for (int i = from; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
			} else if (c == ':' && !inQuotes) {
				return line.substring(i + 1);
			}
		}
		return "";
	}

	/**
	 * Undoes the escapes of an iCalendar text value: a backslash before n or N gives a line
	 * break, before any other character (comma, semicolon, backslash) that character.
	 */
	private static String unescapeText(String value) {
		if (value == null || value.indexOf('\\') < 0) {
			return value;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append((n == 'n' || n == 'N') ? '\n' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
