/*
 * Acts as one shared logging sink for calendar reports: each method writes a single info line
 * through AppLogger.
 */
package jec.exchange.calendar;

import jec.dto.ExchangeEmailDTO;
import jec.dto.ExchangeEventDTO;
import app.utils.AppLogger;

/**
 * Receives what the calendar handler reports of processed events and accepted meetings, and logs
 * it.
 */
public class PublicContactsServlet {

	/**
	 * Created when the class loads, so getInstance returns this same object on every call.
	 */
	private static PublicContactsServlet instance = new PublicContactsServlet();

	public static PublicContactsServlet getInstance() {
		return instance;
	}

	public void processEvent(String methodKey, int status, String uniqueId, ExchangeEventDTO eventDTO,
			String eventBody, String sessionKey) {
		AppLogger.getLogger().info(new StringBuffer().append("processEvent: ").append(methodKey).append(" status: ")
				.append(status).append(" uniqueId: ").append(uniqueId).append(" session: ").append(sessionKey).toString());
	}

	public static void patchAcceptedMeeting(ExchangeEmailDTO meetingEmail, String sessionKey, String userName) {
		// meetingEmail must not be null, since its subject is read. A null userName or sessionKey
		// is logged as the text "null".
		AppLogger.getLogger().info(new StringBuffer().append("accepted meeting: ").append(meetingEmail.getSubject())
				.append(" by: ").append(userName).append(" session: ").append(sessionKey).toString());
	}
}
