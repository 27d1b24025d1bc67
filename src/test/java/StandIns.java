import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import jec.ExchangeConnectorFactory;
import jec.ExchangeConnectorInterface;

/**
 * Starts the Exchange stand-in once for all tests (HTTP 80, HTTPS 443: form-based login is fixed
 * to 443) and runs example programs with typed answers.
 */
public class StandIns {

	private static ExchangeStandIn exchange;

	public static synchronized ExchangeStandIn exchange() throws Exception {
		if (exchange == null) {
			exchange = ExchangeStandIn.start(80, 443, "stubs/exchange-users.txt");
			System.setProperty("javax.net.ssl.trustStore", ExchangeStandIn.keystorePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		}
		return exchange;
	}

	public static String password(String user) {
		return user.startsWith("test") ? "PASSWORD" : "<exchange-password>";
	}

	public static ExchangeConnectorInterface connector(String user) throws Exception {
		exchange();
		return new ExchangeConnectorFactory().createExchangeConnector("localhost", user, password(user), "Exchange",
				false, user, "GMT+00:00");
	}

	public interface Program {
		void run() throws Exception;
	}

	/** Runs the program with the given lines on standard input and returns what it printed. */
	public static String run(String input, Program program) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		out.print(printed.toString("UTF-8"));
		return printed.toString("UTF-8");
	}
}
