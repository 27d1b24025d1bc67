package jec.framework.exchange;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;

import jec.ExchangeGeneralException;
import jec.framework.exchange.exception.AuthenticationException;
import jec.framework.exchange.exception.ConnectException;
import jec.framework.exchange.exception.ForbiddenException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExchangeUtilTest {

	private static TimeZone saved;

	@BeforeClass
	public static void utc() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@AfterClass
	public static void restore() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void formatsAndParsesExchangeDates() {
		Date d = new Date(1165660200000L); // 2006-12-09 10:30:00 UTC
		assertEquals("2006-12-09T10:30:00.0Z", ExchangeUtil.formatDate(d));
		assertEquals("2006-12-09T00:00:00.0Z", ExchangeUtil.formatDateTruncated(d, true));
		assertEquals(d, ExchangeUtil.parseDate("2006-12-09T10:30:00.000Z"));
		assertNull(ExchangeUtil.parseDate("not a date"));
		assertNull(ExchangeUtil.parseDate(null));
		assertEquals("", ExchangeUtil.formatDate(null));
		assertEquals("2006-12-09 10:30:00", ExchangeUtil.formatLocalDateTime(d));
	}

	@Test
	public void allDayBoundsAreShiftedByTheZonesRawOffset() {
		Date d = new Date(1165660200000L);
		assertEquals("2006-12-08T22:00:00.0Z", ExchangeUtil.formatMidnightInZone(d, "GMT+02:00"));
		assertEquals("2006-12-09T22:00:00.0Z", ExchangeUtil.formatEndOfDayInZone(d, "GMT+02:00"));
		assertEquals("", ExchangeUtil.formatMidnightInZone(null, "GMT+02:00"));
	}

	@Test
	public void statusCodesMapToExceptions() throws Exception {
		assertNull(ExchangeUtil.checkStatusCode(207, null));
		assertNull(ExchangeUtil.checkStatusCode(204, null));
		assertThrown(401, AuthenticationException.class);
		assertThrown(403, ForbiddenException.class);
		assertThrown(404, ConnectException.class);
		assertThrown(409, ExchangeGeneralException.class);
	}

	private static void assertThrown(int status, Class expected) {
		try {
			ExchangeUtil.checkStatusCode(status, null);
			fail("no exception for " + status);
		} catch (ExchangeGeneralException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void parsesAddresses() {
		String[] named = TextUtils.parseAddress("\"Alex Morgan\" <alex@contacts.example>");
		assertEquals("alex@contacts.example", named[0]);
		assertEquals("Alex Morgan", named[1]);
		String[] bare = TextUtils.parseAddress("<bob@contacts.example>");
		assertEquals("bob@contacts.example", bare[0]);
		assertNull(bare[1]);
		String[] encoded = TextUtils.parseAddress("=?utf-8?B?Um9kcsOtZ3VleiBNb3Jlbm8sIERhdmlk?= <user1@mail.example>");
		assertEquals("Rodr\u00edguez Moreno, David", encoded[1]);
		assertNull(TextUtils.parseAddress("no address here")[0]);
	}

	@Test
	public void extractsHostWithPort() {
		assertEquals("host.example:8080", TextUtils.extractHost("http://host.example:8080/Exchange/x"));
		assertEquals("host.example", TextUtils.extractHost("https://host.example"));
	}

	@Test
	public void randomHexStringHasTheAskedLength() {
		assertTrue(ExchangeUtil.randomHexString(5).matches("[0-9a-f]{5}"));
		assertTrue(ExchangeUtil.randomHexString(32).matches("[0-9a-f]{32}"));
	}
}
