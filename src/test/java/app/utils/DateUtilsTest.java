/*
 * Checks DateUtils offset arithmetic using fixed epoch milliseconds, so the results do not depend
 * on the JVM zone.
 */
package app.utils;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void zoneOffsetsAreRawAndInverse() {
		Date noon = new Date(1165665600000L); // 2006-12-09 12:00 UTC
		// 7200000 ms is two hours: converting from GMT+02:00 to UTC subtracts it, and adding the
		// zone offset adds it back.
		assertEquals(new Date(noon.getTime() - 7200000L), DateUtils.convertToUtc(noon, "GMT+02:00"));
		assertEquals(new Date(noon.getTime() + 7200000L), DateUtils.addZoneOffset(noon, "GMT+02:00"));
		// For GMT-05:00 the two calls cancel out and give noon again.
		assertEquals(noon, DateUtils.addZoneOffset(DateUtils.convertToUtc(noon, "GMT-05:00"), "GMT-05:00"));
		// an unknown zone id falls back to GMT
		assertEquals(noon, DateUtils.convertToUtc(noon, "Nowhere/Unknown"));
	}

	@Test
	public void convertsWallClockBetweenZones() {
		Date ten = new Date(1165658400000L); // 10:00 UTC
		Date converted = DateUtils.convertDateTimeZone2(ten, TimeZone.getTimeZone("GMT"),
				TimeZone.getTimeZone("GMT+02:00"));
		assertEquals(new Date(ten.getTime() + 7200000L), converted);
		assertNull(DateUtils.truncateToDay(null));
		// Truncation leaves a whole number of minutes, so the 123 ms of the input are dropped.
		assertEquals(0, DateUtils.truncateToDay(new Date(1165658400123L)).getTime() % 60000);
	}
}
