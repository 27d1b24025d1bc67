/*
 * Checks that EventSearchCriteria keeps AND, that OREventSearchCriteria keeps OR, and that bad
 * input makes the constructor throw InvalidSearchCriteriaException.
 */
package jec;

import static org.junit.Assert.*;

import org.junit.Test;

public class EventSearchCriteriaTest {

	@Test
	public void validCriteriaKeepTheirOperator() throws Exception {
		assertEquals("AND", new EventSearchCriteria(".*the.*", ".*", ".*", -1, 1).getOperator());
		assertEquals("OR", new OREventSearchCriteria(".*", ".*", ".*", 0, -1).getOperator());
	}

	@Test
	public void rejectsNullOrBrokenPatternsAndUnknownFlags() {
		assertInvalid(null, ".*", 0);
		assertInvalid("[unclosed", ".*", 0);
		assertInvalid(".*", "(", 0);
		// The flags -1, 0 and 1 are accepted in the test above, while 2 is rejected.
		assertInvalid(".*", ".*", 2);
	}

	private static void assertInvalid(String subject, String location, int flag) {
		try {
			new EventSearchCriteria(subject, location, ".*", flag, -1);
			fail("accepted " + subject + " " + location + " " + flag);
		} catch (InvalidSearchCriteriaException expected) {
		}
	}
}
