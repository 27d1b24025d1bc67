/*
 * Stand-in for a Microsoft Exchange 2000/2003 server: the WebDAV and Outlook Web Access side the
 * project's handlers talk to, kept in memory (ExchangeStore). It serves Basic and form-based
 * logins, PROPFIND, PROPPATCH, SEARCH (Exchange SQL, ExchangeSql), PUT of a whole message, GET,
 * DELETE, MOVE (a move to ##DavMailSubmissionURI## sends), BMOVE, MKCOL, ?Cmd=accept on a meeting
 * request and /public/?Cmd=freebusy. Mailboxes come from a users file (stubs/exchange-users.txt);
 * each start begins with a fresh store. HTTPS uses a self-signed key made with keytool.
 */
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

import com.sun.net.httpserver.*;

public class ExchangeStandIn {
	static final String KEYSTORE_PASSWORD = "changeit";

	private final ExchangeStore store = new ExchangeStore();
	/** session id -> account, "" until the session logs in */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http, https;
	private ExecutorService pool;

	/** starts both listeners on a fresh store seeded from the users file */
	public static ExchangeStandIn start(int httpPort, int httpsPort, String usersFile) throws Exception {
		ExchangeStandIn s = new ExchangeStandIn();
		s.store.load(usersFile);
		s.pool = Executors.newCachedThreadPool();
		s.http = HttpServer.create(new InetSocketAddress(httpPort), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		s.https = https;
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::handle);
			server.setExecutor(s.pool);
			server.start();
		}
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/** "METHOD path" of every request received, the path %-decoded, without its query */
	public List<String> requestLog() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** target/exchange-standin.jks (password changeit), made with keytool when missing; usable as trustStore */
	public static synchronized String keystorePath() throws IOException, InterruptedException {
		File f = new File("target", "exchange-standin.jks").getAbsoluteFile();
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "exchange", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=localhost, OU=Exchange stand-in", "-ext",
					"SAN=dns:localhost,dns:mail.example,dns:exchange.example", "-storetype", "JKS", "-keystore", f.getPath(),
					"-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0 || !f.exists()) {
				throw new IOException("keytool failed: " + out);
			}
		}
		return f.getPath();
	}

	static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystorePath())) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** args: [httpPort (80)] [httpsPort (443)] [usersFile (stubs/exchange-users.txt)] */
	public static void main(String[] args) throws Exception {
		ExchangeStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 443,
				args.length > 2 ? args[2] : "stubs/exchange-users.txt");
		System.out.println("Exchange stand-in listening on http port " + s.httpPort() + " and https port " + s.httpsPort()
				+ "; trustStore " + keystorePath() + " (password " + KEYSTORE_PASSWORD + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange x) {
		try {
			serve(x);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(x, ExchangeStore.reply(500, String.valueOf(t)));
			} catch (IOException ignored) {
				// the answer had begun
			}
		} finally {
			x.close();
		}
	}

	private void serve(HttpExchange x) throws IOException {
		byte[] in = x.getRequestBody().readAllBytes();
		String method = x.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = ExchangeStore.decode(x.getRequestURI().getRawPath());
		String hostHeader = x.getRequestHeaders().getFirst("Host");
		String host = (x instanceof HttpsExchange ? "https://" : "http://") + (hostHeader != null ? hostHeader : "localhost");
		log.add(method + " " + path);
		Headers out = x.getResponseHeaders();
		String sid = session(x);
		if (method.equals("POST") && path.toLowerCase(Locale.ROOT).endsWith("/owaauth.dll")) {
			send(x, login(new String(in, StandardCharsets.ISO_8859_1), sid, out));
			return;
		}
		if (sid == null) {
			sid = newSession(out, "");
		}
		ExchangeStore.Reply r;
		if (path.toLowerCase(Locale.ROOT).startsWith("/exchweb/")) {
			r = ExchangeStore.reply(200, logonPage(""));
		} else if (!authorized(x, sid)) {
			r = ExchangeStore.reply(401, "<html><body>401 Unauthorized</body></html>");
			out.set("WWW-Authenticate", "Basic realm=\"" + (hostHeader != null ? hostHeader : "exchange") + "\"");
		} else {
			synchronized (store) {
				r = store.dispatch(method, x.getRequestURI().getRawPath(), x.getRequestURI().getRawQuery(), x.getRequestHeaders(),
						in, host);
			}
		}
		send(x, r);
	}

	private static void send(HttpExchange x, ExchangeStore.Reply r) throws IOException {
		if (r.type() != null) {
			x.getResponseHeaders().set("Content-Type", r.type());
		}
		if (r.location() != null) {
			x.getResponseHeaders().set("Location", r.location());
		}
		boolean none = r.body() == null || r.body().length == 0 || x.getRequestMethod().equalsIgnoreCase("HEAD");
		x.sendResponseHeaders(r.code(), none ? -1 : r.body().length);
		if (!none) {
			x.getResponseBody().write(r.body());
		}
	}

	/** the known session a sessionid cookie of the request names, or null */
	private String session(HttpExchange x) {
		for (String header : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String pair : header.split("[;,]")) {
				String[] nv = pair.trim().split("=", 2);
				if (nv.length == 2 && nv[0].trim().equalsIgnoreCase("sessionid") && sessions.containsKey(nv[1].replace("\"", "").trim())) {
					return nv[1].replace("\"", "").trim();
				}
			}
		}
		return null;
	}

	/** a new session with its cookie; every answer to a request without a known session sets one */
	private String newSession(Headers out, String account) {
		String sid = ExchangeStore.newId();
		sessions.put(sid, account);
		out.add("Set-Cookie", "sessionid=" + sid + "; path=/");
		return sid;
	}

	/** a logged-in session, or Basic credentials of any mailbox (which log the session in) */
	private boolean authorized(HttpExchange x, String sid) {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (!"".equals(sessions.get(sid))) {
			return true;
		} else if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		String[] up = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		ExchangeStore.Mailbox box = up.length == 2 ? store.login(up[0], up[1]) : null;
		if (box != null) {
			sessions.put(sid, box.account);
		}
		return box != null;
	}

	/** OWA form-based login: 302 to the destination with the cookies sessionid and cadata, or the logon page again */
	private ExchangeStore.Reply login(String body, String sid, Headers out) throws IOException {
		Map<String, String> form = new ConcurrentHashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nv = pair.split("=", 2);
			form.put(nv[0].toLowerCase(Locale.ROOT), nv.length == 2 ? URLDecoder.decode(nv[1], "UTF-8") : "");
		}
		ExchangeStore.Mailbox box = store.login(form.getOrDefault("username", ""), form.getOrDefault("password", ""));
		if (box == null) {
			if (sid == null) {
				newSession(out, "");
			}
			return ExchangeStore.reply(200, logonPage("The user name or password you entered is not valid."));
		}
		newSession(out, box.account);
		out.add("Set-Cookie", "cadata=" + ExchangeStore.newId() + "; path=/");
		return new ExchangeStore.Reply(302, "text/html", "<html><body>Object moved</body></html>".getBytes(StandardCharsets.UTF_8),
				form.getOrDefault("destination", "/exchange/"));
	}

	static String logonPage(String message) {
		return "<html><head><title>Outlook Web Access</title></head><body>" + message + "\n"
				+ "<form action=\"/exchweb/bin/auth/owaauth.dll\" method=\"POST\"><input type=\"hidden\" name=\"destination\">\n"
				+ "Domain\\user name: <input name=\"username\"> Password: <input type=\"password\" name=\"password\">\n"
				+ "<input type=\"submit\" value=\"Log On\"></form></body></html>\n";
	}
}
