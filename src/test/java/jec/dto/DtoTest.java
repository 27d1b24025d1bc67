/*
 * Unit tests for DTO parsing and formatting: address lists, meeting fields read from raw message
 * text, event dates with an all-day shift zone, attendee joining and folder names. The JVM default
 * zone is set to UTC before each test and restored afterwards, which fixes the day boundaries that
 * the all-day formatting depends on.
 */
package jec.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jec.framework.exchange.ExchangeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DtoTest {
	/**
	 * Keeps the default zone found before each test, so restoreZone can put it back for the rest
	 * of the JVM.
	 */
	private TimeZone savedZone;

	@Before
	public void utcZone() {
		// formatMidnightInZone and formatEndOfDayInZone take the day in the JVM default zone
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	@Test
	public void parsesMixedAddressFields() {
		// The trailing comma and extra spaces yield no empty entry, so four addresses come back,
		// and a quoted name may itself contain a comma.
		EmailAddressDTO[] a = ExchangeEmailDTO.parseExchangeEmailField(
				"\"Doe, John\" <jd@x.example>,  bare@x.example ,<only@x.example>, Bob <bob@x.example>,");
		assertEquals(4, a.length);
		assertEquals("jd@x.example", a[0].getEmailAddress());
		assertEquals("Doe, John", a[0].getDisplayName());
		assertEquals("bare@x.example", a[1].getEmailAddress());
		assertNull(a[1].getDisplayName());
		assertEquals("only@x.example", a[2].getEmailAddress());
		assertNull(a[2].getDisplayName());
		assertEquals("Bob", a[3].getDisplayName());
		// Both null and blank input give an empty array rather than null.
		assertEquals(0, ExchangeEmailDTO.parseExchangeEmailField(null).length);
		assertEquals(0, ExchangeEmailDTO.parseExchangeEmailField(" ").length);

		ExchangeEmailDTO mail = new ExchangeEmailDTO();
		mail.setTo(" user1@domain.com, \"Ann\" <ann@domain.com>");
		mail.setFrom("\"Sender\" <s@domain.com>");
		// Index 1 is the second address; the space before the first address is tolerated.
		assertEquals("ann@domain.com", mail.getToEmailAddresses()[1]);
		assertEquals("Ann", mail.getToEmailNames()[1]);
		assertEquals("Sender", mail.getFromEmailName());
		// A new email with no To line gives an empty address array.
		assertEquals(0, new ExchangeEmailDTO().getToEmailAddresses().length);
	}

	@Test
	public void readsMeetingFieldsOfTheEvent() throws Exception {
		// The text mixes headers, a When: line and an iCalendar body: a VTIMEZONE DTSTART ahead of
		// the VEVENT one, a quoted ORGANIZER CN containing a colon, an escaped comma and newline,
		// a folded DESCRIPTION line, and a VALARM DESCRIPTION after the event's own.
		String msg = "Subject: Lunch\r\nContent-Type: multipart/alternative\r\n\r\nWhen: today\r\n"
				+ "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nBEGIN:VTIMEZONE\r\nBEGIN:STANDARD\r\n"
				+ "DTSTART:16010101T020000\r\nEND:STANDARD\r\nEND:VTIMEZONE\r\nBEGIN:VEVENT\r\n"
				+ "ORGANIZER;CN=\"Doe: J\":MAILTO:owner@x.example\r\n"
				+ "DTSTART;TZID=\"Jerusalem\":20071009T180000\r\nSUMMARY:Lunch\\, team\r\n"
				+ "DESCRIPTION:first line\\nsecond\r\n  part\r\nLOCATION:Room 1\r\n"
				+ "BEGIN:VALARM\r\nDESCRIPTION:REMINDER\r\nEND:VALARM\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		ExchangeEmailDTO mail = new ExchangeEmailDTO();
		mail.setEmailStr(msg);
		// The DTSTART comes from the VEVENT rather than the VTIMEZONE and drops its TZID
		// parameter; the parse below shows it fits yyyyMMdd'T'HHmmss.
		assertEquals("20071009T180000", mail.getDtstart());
		new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(mail.getDtstart());
		assertEquals("20071009T180000", mail.getMeetingStartTimeStr());
		assertEquals("Lunch, team", mail.getMeetingReqSummary());
		assertEquals("owner@x.example", mail.getMeetingOwner());
		// The escaped \n becomes a newline, and the continuation line that starts with two spaces
		// joins the previous line with one space kept, giving second part; the VALARM DESCRIPTION
		// does not replace it.
		assertEquals("first line\nsecond part", mail.getMeetingDescription());
		assertEquals("Room 1", mail.getMeetingReqLocation());

		// Here DTSTART ends in Z: getDtstart drops the Z while getMeetingStartTimeStr keeps it,
		// and a LOCATION after END:VEVENT is not read.
		mail.setEmailStr("BEGIN:VEVENT\nDTSTART:20071009T160000Z\nEND:VEVENT\nLOCATION:after\n");
		assertEquals("20071009T160000", mail.getDtstart());
		assertEquals("20071009T160000Z", mail.getMeetingStartTimeStr());
		assertNull(mail.getMeetingReqLocation());
		assertNull(mail.getMeetingOwner());
		// Without a VEVENT block, a LOCATION line is ignored.
		mail.setEmailStr("Subject: no calendar\r\n\r\nLOCATION:x\r\n");
		assertNull(mail.getMeetingReqLocation());
		assertNull(new ExchangeEmailDTO().getDtstart());
	}

	@Test
	public void formatsTimedAndShiftedAllDayDates() throws Exception {
		// expected values go through ExchangeUtil.formatDate too, whose formatter keeps the zone
		// of the JVM at its class loading
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date start = f.parse("2006-12-09 10:30");
		Date end = f.parse("2006-12-09 11:45");
		ExchangeEventDTO e = new ExchangeEventDTO();
		// With no dates set, both formatted dates are empty strings.
		assertEquals("", e.getFormattedStartDate());
		assertEquals("", e.getFormattedEndDate());
		e.setStartDate(start);
		e.setEndDate(end);
		e.setAllDayEventTimeShiftGMTString("GMT+02:00");
		// a timed event ignores the shift zone
		assertEquals(ExchangeUtil.formatDate(start), e.getFormattedStartDate());
		assertEquals(ExchangeUtil.formatDate(end), e.getFormattedEndDate());
		// The all-day flag is formatted as 0 or 1.
		assertEquals("0", e.getFormattedAllDayEvent());
		e.setIsAllDayEvent(true);
		// midnight and the end of the UTC day, less the two hours of the shift zone
		assertEquals(ExchangeUtil.formatDate(f.parse("2006-12-08 22:00")), e.getFormattedStartDate());
		assertEquals(ExchangeUtil.formatDate(f.parse("2006-12-09 22:00")), e.getFormattedEndDate());
		assertEquals("1", e.getFormattedAllDayEvent());
		// Clearing the shift zone makes even an all-day event format its stored start unchanged.
		e.setAllDayEventTimeShiftGMTString(null);
		assertEquals(ExchangeUtil.formatDate(start), e.getFormattedStartDate());
	}

	@Test
	public void joinsAttendeesByTypeAndParsesThemBack() {
		ExchangeEventDTO e = new ExchangeEventDTO();
		e.addTo(attendee("alice@x.example", "Alice", 1));
		e.addTo(attendee("bob@x.example", null, 1));
		e.addTo(attendee("carol@x.example", "Carol", 3));
		ExchangeEventAttendeeDTO raw = new ExchangeEventAttendeeDTO();
		// setDisplayNameAndEmailStr decodes the MIME encoded-word into the display name and takes
		// the address from between the angle brackets.
		raw.setDisplayNameAndEmailStr("=?utf-8?B?Um9kcsOtZ3VleiBNb3Jlbm8sIERhdmlk?= <user1@mail.example>");
		assertEquals("user1@mail.example", raw.getEmailAddr());
		assertEquals("Rodr\u00edguez Moreno, David", raw.getDisplayName());
		e.addTo(raw);
		assertEquals(4, e.getTo().size());

		// Type 1 attendees are joined into To in the order they were added: a quoted name when one
		// is set, bare angle brackets when not, and the encoded-word kept exactly as given; the
		// type 3 attendee goes only to Cc.
		String to = e.getToEmailAsStr();
		assertEquals("\"Alice\" <alice@x.example>, <bob@x.example>, "
				+ "=?utf-8?B?Um9kcsOtZ3VleiBNb3Jlbm8sIERhdmlk?= <user1@mail.example>", to);
		assertEquals("\"Carol\" <carol@x.example>", e.getCcEmailAsStr());
		// An event without Cc attendees gives an empty string.
		assertEquals("", new ExchangeEventDTO().getCcEmailAsStr());

		// split as CalendarHandler.addAttendees does
		String[] parts = to.split(">,");
		String[][] expected = { { "alice@x.example", "Alice" }, { "bob@x.example", null },
				{ "user1@mail.example", "Rodr\u00edguez Moreno, David" } };
		// Splitting on >, removes the closing bracket from every part but the last; the loop trims
		// each part and puts the bracket back, and each part must parse back to its address and
		// name.
		assertEquals(3, parts.length);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].endsWith(">") ? parts[i] : parts[i].trim().concat(">");
			ExchangeEventAttendeeDTO back = new ExchangeEventAttendeeDTO();
			back.setDisplayNameAndEmailStr(part);
			assertEquals(expected[i][0], back.getEmailAddr());
			assertEquals(expected[i][1], back.getDisplayName());
		}
	}

	@Test
	public void folderNameIsLastSegment() {
		// getName returns the last path segment of the URL, ignoring a trailing slash and leaving
		// %20 encoded; it is null before any URL is set.
		FolderDTO folder = new FolderDTO();
		assertNull(folder.getName());
		folder.setUrl("http://host/exchange/user/emails_test/");
		assertEquals("emails_test", folder.getName());
		folder.setUrl("http://host/exchange/user/Sent%20Items");
		assertEquals("Sent%20Items", folder.getName());
	}

	/**
	 * Builds an attendee with an address and a type; when a name is given, it is set through the
	 * combined quoted form.
	 */
	private static ExchangeEventAttendeeDTO attendee(String addr, String name, int type) {
		ExchangeEventAttendeeDTO a = new ExchangeEventAttendeeDTO();
		a.setEmailAddr(addr);
		if (name != null) {
			a.setDisplayNameAndEmailStr("\"" + name + "\" <" + addr + ">");
		}
		a.setType(type);
		return a;
	}
}
