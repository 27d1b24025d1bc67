/*
 * Exercises ActiveDirectoryConnector over LDAP on localhost port 10390, where a server loaded from
 * stubs/ad.ldif runs for the whole class between start and stop. Each test builds its own
 * connector with a base DN, binds with connect and then reads users. The accounts helper turns a
 * user list into a sorted string, so the assertions do not depend on the order the server returns
 * entries in.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.TreeSet;

import jec.ActiveDirectoryConnector;
import jec.ExchangeGeneralException;
import jec.dto.ADUserDTO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ActiveDirectoryConnector and ADConnectorExamples against the AD stand-in.
 */
public class ActiveDirectoryConnectorTest {

	private static final String URL = "ldap://localhost:10390";
	private static final String QA = "OU=qa,DC=EXAMPLECO,DC=com";
	private static AdStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = AdStandIn.start(10390, "stubs/ad.ldif");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/**
	 * Collects account names into a TreeSet, so the result is sorted and free of duplicates, and
	 * its toString gives a bracketed, comma-separated form such as [qa1, qa2].
	 */
	private static String accounts(ArrayList users) {
		TreeSet names = new TreeSet();
		for (int i = 0; i < users.size(); i++) {
			names.add(((ADUserDTO) users.get(i)).getAccountName());
		}
		return names.toString();
	}

	@Test
	public void listsAllUsersWithTheirAttributes() throws Exception {
		ActiveDirectoryConnector adc = new ActiveDirectoryConnector(URL, "CN=Users,DC=EXAMPLECO,DC=com");
		adc.connect("Administrator", "<ad-password>");
		ArrayList users = adc.getAllUsers();
		assertEquals("[Administrator, bob, samantha, samuel, svc-backup]", accounts(users));
		for (int i = 0; i < users.size(); i++) {
			ADUserDTO user = (ADUserDTO) users.get(i);
			if ("samuel".equals(user.getAccountName())) {
				assertEquals("samuel green", user.getDisplayName());
				assertEquals("samuel", user.getMailBoxName());
				assertEquals("samuel@EXAMPLECO.COM", user.getEmailAddress());
				assertEquals("samuel", user.getForename());
			}
		}
	}

	@Test
	public void listsWithTheExamplesFilter() throws Exception {
		ActiveDirectoryConnector adc = new ActiveDirectoryConnector(URL, QA);
		adc.connect("Administrator", "<ad-password>");
		// The filter keeps entries whose mail ends in @EXAMPLECO.COM and whose displayName does
		// not end in doe, searched under the qa base only.
		assertEquals("[qa1, qa2]", accounts(adc.getUsers("(&(mail=*@EXAMPLECO.COM) (!(displayName=*doe)) )")));
	}

	@Test(expected = ExchangeGeneralException.class)
	public void wrongPasswordFailsOnConnect() throws Exception {
		new ActiveDirectoryConnector(URL, QA).connect("Administrator", "wrong");
	}

	@Test
	public void examplesMainListsTheUsers() throws Exception {
		System.setProperty("ad.url", URL);
		String printed = StandIns.run("", new StandIns.Program() {
			public void run() {
				ADConnectorExamples.main(new String[0]);
			}
		});
		// The assertions search the captured output, and indexOf > 0 means the text must appear
		// somewhere after the first character.
		assertTrue(printed.indexOf("num of users2: 2") > 0);
		assertTrue(printed.indexOf("qa2@EXAMPLECO.COM") > 0);
		assertEquals(-1, printed.indexOf("john doe"));
	}
}
