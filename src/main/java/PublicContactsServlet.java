import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jec.ExchangeConnectorFactory;
import jec.ExchangeConnectorInterface;
import jec.ExchangeGeneralException;

/**
 * This is a sample for an Http Servlet made with the intend to demonstrate how
 * to extract the public contacts' data. You will need to suite the servlet to
 * your environment such as changing Exchange host, user and password, and many
 * other such as compile with a JDK, deploy the *.war file, etc.... There is
 * assumption that you know Java software development and servlets as such in
 * the first place.
 * 
 */
public class PublicContactsServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		System.out.println("JEC servlet is up");
		response.getWriter().println("JEC servlet is up");
		String host,userName,password,connectorType,mailboxName;
		boolean useSsl;
		host = "mail.example";
		userName = "jdoe";
		password = "<exchange-password>";
		connectorType = "Exchange";
		mailboxName = "jdoe";
		useSsl = false;
		ExchangeConnectorFactory exchangeConnectorFactory = new ExchangeConnectorFactory();
		ExchangeConnectorInterface exchangeConnector = null;
		int initPolicy = 1;
		
		response.getWriter().println("trying to init connector...");
		// A new connector is created on every GET. This call sits outside the try, so only a
		// failure of getPublicContacts below is caught.
		exchangeConnector = exchangeConnectorFactory.createExchangeConnector(
				host, userName, password, connectorType, useSsl, mailboxName);
		response.getWriter().println("connector created.");
		
		
		try {
			// The returned contacts are not written to the response. The client sees only the
			// status lines above, and a failure goes to standard error.
			exchangeConnector.getPublicContacts();
		} catch (ExchangeGeneralException e) {
			e.printStackTrace();
		}
	}

}
