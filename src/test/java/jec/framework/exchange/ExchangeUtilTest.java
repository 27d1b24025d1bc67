/*
 * Checks the static helpers of ExchangeUtil and TextUtils against fixed inputs: Exchange date
 * strings and their zone-shifted day bounds, the mapping of HTTP status codes to exception
 * classes, address and status-line parsing, UTF-8 file reading, host extraction and random hex
 * strings. The JVM default time zone is set to UTC before any test runs and restored after all of
 * them, so the expected strings do not depend on the machine. One test also round-trips dates from
 * four threads at once.
 */
package jec.framework.exchange;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jec.ExchangeGeneralException;
import jec.RedirectException;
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
		// Expected strings such as the local time from formatLocalDateTime hold only with UTC as
		// the default zone. The default is JVM-wide, so @AfterClass puts it back even when a test
		// fails.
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
		// The truncated form keeps only the date, so 10:30 becomes 00:00 of the same UTC day.
		assertEquals("2006-12-09T00:00:00.0Z", ExchangeUtil.formatDateTruncated(d, true));
		// Parsing takes three fraction digits while formatting writes one, so both forms are
		// covered.
		assertEquals(d, ExchangeUtil.parseDate("2006-12-09T10:30:00.000Z"));
		assertNull(ExchangeUtil.parseDate("not a date"));
		assertNull(ExchangeUtil.parseDate(null));
		assertEquals("", ExchangeUtil.formatDate(null));
		assertEquals("2006-12-09 10:30:00", ExchangeUtil.formatLocalDateTime(d));
	}

	@Test
	public void allDayBoundsAreShiftedByTheZonesRawOffset() {
		Date d = new Date(1165660200000L);
		// 10:30 UTC is 12:30 on 9 December at GMT+02:00. That day's midnight there is 22:00 UTC on
		// the 8th, and its end, the next midnight, is 22:00 UTC on the 9th.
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
		assertThrown(302, RedirectException.class);
	}

	/**
	 * The exact class is compared, so a subclass of the expected exception fails the test. A call
	 * that throws nothing reaches fail, whose AssertionError is not caught here.
	 */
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
		// An RFC 2047 encoded word used as the display name must come back decoded, with the
		// address still taken from the angle brackets.
		String[] encoded = TextUtils.parseAddress("=?utf-8?B?Um9kcsOtZ3VleiBNb3Jlbm8sIERhdmlk?= <user1@mail.example>");
		assertEquals("Rodr\u00edguez Moreno, David", encoded[1]);
		assertNull(TextUtils.parseAddress("no address here")[0]);
		assertEquals("Bob", TextUtils.parseAddress("Bob <bob@x.example>")[1]);
		// A one-letter name must survive unchanged.
		assertEquals("B", TextUtils.parseAddress("B <b@x.example>")[1]);
	}

	@Test
	public void readsStatusCodesAndFiles() throws Exception {
		assertEquals(404, TextUtils.parseStatusCode("HTTP/1.1 404 Not Found"));
		assertEquals(-1, TextUtils.parseStatusCode("garbage"));
		File f = File.createTempFile("text", ".txt");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write("gr\u00fc\u00dfe".getBytes("UTF-8"));
		out.close();
		assertEquals("gr\u00fc\u00dfe", new TextUtils().readFile(f.getPath()));
	}

	@Test
	public void datesAreFormattedAndParsedSafelyFromManyThreads() throws Exception {
		final List failures = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			// Each thread starts 400 days after the previous one and walks 5000 hourly steps,
			// about 208 days, so the threads format different dates at the same time.
			final long base = 1165660200000L + t * 86400000L * 400;
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 5000; i++) {
						Date d = new Date(base + i * 3600000L);
						// A date that does not survive format then parse is recorded. The list is
						// synchronized because all four threads add to it.
						if (!d.equals(ExchangeUtil.parseDate(ExchangeUtil.formatDate(d)))) {
							failures.add(d);
						}
					}
				}
			};
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			// Joining every thread before the assertion makes sure all failures have been
			// collected.
			threads[t].join();
		}
		assertEquals(0, failures.size());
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
