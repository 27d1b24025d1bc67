/*
 * Runs the example programs, the public contacts servlet and FbaAuth, feeding typed input through
 * StandIns.run and checking the captured output or the Exchange server's request log. The Exchange
 * server is started once before the class. The combined example also starts its own LDAP server on
 * port 10391 and stops it in finally, so the port is free again whether the test passes or fails.
 */
import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jec.ExchangeConnectorInterface;
import jec.dto.ExchangeEventDTO;
import jec.framework.exchange.FbaAuth;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example programs, the servlet and the form-based login, started as their users start them,
 * against the stand-ins.
 */
public class ProgramsTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIns.exchange();
	}

	@Test
	public void examplesRunEveryJobOverHttps() throws Exception {
		// The example reads these lines from standard input, one per answer.
		String printed = StandIns.run("localhost\ntest1\nPASSWORD\ntest1\n", new StandIns.Program() {
			public void run() {
				ExchangeConnectorExamples.main(new String[0]);
			}
		});
		assertTrue(printed.indexOf("authenticated.") > 0);
		assertTrue(printed.indexOf("folder name: Inbox") > 0);
		// The request log size is taken before the call, so only the requests of
		// getEventsFromI18NEventFolderExample are searched for the non-ASCII public folder path.
		int before = StandIns.exchange().requestLog().size();
		ExchangeConnectorExamples.getEventsFromI18NEventFolderExample();
		assertTrue(StandIns.exchange().requestLog().subList(before, StandIns.exchange().requestLog().size()).toString()
				.indexOf("/public/\u05e4\u05d2\u05d9\u05e9\u05d5\u05ea") > 0);
	}

	@Test
	public void demoSendsAsmithsMeetingAndBjonesAcceptsIt() throws Exception {
		// Only the host is typed, and the lines after it are empty answers.
		String printed = StandIns.run("localhost\n\n\n\n", new StandIns.Program() {
			public void run() {
				ExchangeConnectorDemo.main(new String[0]);
			}
		});
		assertTrue(printed.indexOf("found meeting request email accepting ...") > 0);
		assertTrue(printed.indexOf("getMeetingReqLocation: test location") > 0);
		ExchangeConnectorInterface bjones = StandIns.connector("bjones");
		// The accepted meeting is read from the attendee's calendar folder Calendario for
		// 2007-12-12, with dates parsed in the JVM default zone.
		bjones.setCalendarFolderName("Calendario");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ArrayList events = bjones.getEvents(format.parse("2007-12-12 00:00"), format.parse("2007-12-13 00:00"), 100);
		assertTrue(((ExchangeEventDTO) events.get(0)).getSubject().startsWith("sam test event"));
	}

	@Test
	public void combinedExampleListsTheEventsOfTheSamUsers() throws Exception {
		// A second LDAP server on 10391 keeps this test apart from the one
		// ActiveDirectoryConnectorTest runs on 10390.
		AdStandIn ad = AdStandIn.start(10391, "stubs/ad.ldif");
		try {
			System.setProperty("ad.url", "ldap://localhost:10391");
			System.setProperty("exchange.host", "localhost");
			ExchangeEventDTO event = new ExchangeEventDTO();
			event.setSubject("samuel's planning");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			event.setStartDate(format.parse("2006-11-30 10:00"));
			event.setEndDate(format.parse("2006-11-30 11:00"));
			// The event added before the run gives the combined example an event to print for that
			// mailbox.
			StandIns.connector("samuel").addEvent(event);
			String printed = StandIns.run("", new StandIns.Program() {
				public void run() {
					CombinedADExchangeExample.main(new String[0]);
				}
			});
			assertTrue(printed.indexOf("mailboxName: samantha") > 0);
			assertTrue(printed.indexOf("subject: samuel's planning") > 0);
		} finally {
			ad.stop();
		}
	}

	@Test
	public void servletReadsThePublicContactsOfMailExample() throws Exception {
		StringWriter written = new StringWriter();
		final PrintWriter writer = new PrintWriter(written);
		// A dynamic proxy implements HttpServletResponse where only getWriter returns something
		// and every other method returns null, so the servlet is checked only through what it
		// writes.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getWriter") ? writer : null;
					}
				});
		int before = StandIns.exchange().requestLog().size();
		new PublicContactsServlet().doGet((HttpServletRequest) null, response);
		writer.flush();
		// Carriage returns are stripped, so the expected text holds whatever line separator
		// println writes.
		assertEquals("JEC servlet is up\ntrying to init connector...\nconnector created.\n",
				written.toString().replaceAll("\r", ""));
		// The lowercased slice of the request log taken since the call shows that the servlet
		// reached /public/contacts.
		assertTrue(StandIns.exchange().requestLog().subList(before, StandIns.exchange().requestLog().size()).toString()
				.toLowerCase().indexOf("/public/contacts") > 0);
	}

	@Test
	public void formBasedLoginReturnsTheMailboxRoot() throws Exception {
		System.setProperty("fba.host", "localhost");
		// After fba.host is set, the login must return the https mailbox root of test1.
		assertEquals("https://localhost/exchange/test1/", FbaAuth.fetchRootPath());
	}
}
