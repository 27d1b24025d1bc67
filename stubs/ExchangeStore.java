/*
 * The mail store of the Exchange stand-in (see ExchangeStandIn): mailboxes of folders and items,
 * each item a map of WebDAV properties and, when it came by PUT, its whole message. It answers the
 * WebDAV verbs of requests that have logged in.
 */
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;

import com.sun.net.httpserver.Headers;

public class ExchangeStore {
	static final String DAV = "DAV:", MAIL = "urn:schemas:httpmail:", HEAD = "urn:schemas:mailheader:",
			CAL = "urn:schemas:calendar:", EXCH = "http://schemas.microsoft.com/exchange/",
			DT = "urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/", SENT = "Sent Items";
	static final List<String> LINKED = Arrays.asList("to", "from", "cc", "bcc", "subject");

	static class Folder {
		String name, id = newId(), created = now();
		Folder parent;
		Map<String, Folder> subs = new LinkedHashMap<String, Folder>();
		Map<String, Item> items = new LinkedHashMap<String, Item>();

		Folder sub(String n, boolean create) {
			if (create && !subs.containsKey(lc(n))) {
				Folder f = new Folder();
				f.name = n;
				f.parent = this;
				subs.put(lc(n), f);
			}
			return subs.get(lc(n));
		}
	}

	static class Item {
		String name;
		Folder folder;
		/** property (namespace + local name) -> String, or List of String when multi-valued */
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		byte[] mime;
	}

	static class Mailbox {
		String account, password, smtp, inbox, calendar;
		Folder root = new Folder();
	}

	/** a property value written as XML */
	record Raw(String xml) {
	}

	/** an answer; location is for redirects */
	record Reply(int code, String type, byte[] body, String location) {
	}

	/** where a path points: the mailbox, the OWA prefix and mailbox as written, the folder/item segments */
	static class Loc {
		Mailbox box;
		String prefix, boxSeg;
		List<String> segs;
	}

	final Map<String, Mailbox> boxes = new LinkedHashMap<String, Mailbox>();
	final Mailbox pub = new Mailbox();

	/**
	 * One mailbox a line: account|password|SMTP address|inbox folder|calendar folder|more folders
	 * (comma-separated, '/' nests). Every mailbox also gets Contacts, Tasks, Drafts, Deleted Items and
	 * Sent Items; the public store (account "public") always has Contacts.
	 */
	void load(String usersFile) throws IOException {
		pub.account = pub.root.name = "public";
		pub.root.sub("Contacts", true);
		for (String line : Files.readAllLines(Paths.get(usersFile), StandardCharsets.UTF_8)) {
			String[] f = (line.trim() + "|||||").split("\\s*\\|\\s*", -1);
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			}
			Mailbox b = f[0].equalsIgnoreCase("public") ? pub : new Mailbox();
			if (b != pub) {
				b.account = b.root.name = f[0];
				b.password = f[1];
				b.smtp = f[2];
				b.inbox = f[3].isEmpty() ? "Inbox" : f[3];
				b.calendar = f[4].isEmpty() ? "Calendar" : f[4];
				for (String n : new String[] { b.inbox, b.calendar, "Contacts", "Tasks", "Drafts", "Deleted Items", SENT }) {
					b.root.sub(n, true);
				}
				boxes.put(lc(b.account), b);
			}
			for (String more : f[5].split("\\s*,\\s*")) {
				folder(b, more.isEmpty() ? List.of() : Arrays.asList(more.split("/")));
			}
		}
	}

	/** the mailbox of a login (account, domain\account or SMTP address) and password, or null */
	Mailbox login(String user, String password) {
		user = user.substring(user.lastIndexOf('\\') + 1);
		Mailbox b = boxes.containsKey(lc(user)) ? boxes.get(lc(user)) : bySmtp(user);
		return b != null && b.password.equals(password) ? b : null;
	}

	Mailbox bySmtp(String addr) {
		for (Mailbox b : boxes.values()) {
			if (b.smtp.equalsIgnoreCase(addr.trim())) {
				return b;
			}
		}
		return null;
	}

	/** answers a logged-in request; host is scheme://host[:port] */
	Reply dispatch(String method, String rawPath, String query, Headers h, byte[] in, String host) throws IOException {
		Loc loc = locate(decode(rawPath));
		Object node = loc == null ? null : find(loc.box, loc.segs);
		if (loc == null || node == null && !method.matches("PROPPATCH|PUT|MKCOL")) {
			return reply(404, null);
		}
		switch (method) {
		case "PROPFIND":
			return propfind(node, h.getFirst("Depth"), xml(in), host + rawPath);
		case "PROPPATCH":
			return proppatch(loc, node, xml(in), host + rawPath);
		case "SEARCH":
			return search(xml(in), host, h.getFirst("Range"));
		case "GET":
		case "HEAD":
			return get(loc, node, query == null ? "" : decode(query.replace('+', ' ')), host);
		case "PUT":
			return put(loc, node, in);
		case "DELETE":
			if (node == loc.box.root) {
				return reply(403, null);
			}
			remove(node);
			return reply(200, null);
		case "MOVE":
			return move(loc, node, h.getFirst("Destination"));
		case "BMOVE":
			return bmove(xml(in), h.getFirst("Destination"), host);
		case "MKCOL":
			if (node != null) {
				return reply(405, null);
			}
			folder(loc.box, loc.segs);
			return reply(201, null);
		default:
			// Any other verb, COPY and OPTIONS among them, gets 501 here, although Exchange's
			// WebDAV answers both.
			return reply(501, null);
		}
	}

	// ---------------------------------------------------------------- paths and folders

	Loc locate(String path) {
		List<String> s = new ArrayList<String>();
		for (String seg : path.split("/")) {
			if (!seg.isEmpty()) {
				s.add(seg);
			}
		}
		Loc l = new Loc();
		int at = !s.isEmpty() && (s.get(0).equalsIgnoreCase("public") || boxes.containsKey(lc(s.get(0)))) ? 0 : 1;
		if (at == 1 && (s.size() < 2 || !boxes.containsKey(lc(s.get(1))))) {
			return null;
		}
		l.prefix = at == 1 ? s.get(0) : null;
		l.boxSeg = s.get(at);
		l.box = lc(l.boxSeg).equals("public") ? pub : boxes.get(lc(l.boxSeg));
		l.segs = s.subList(at + 1, s.size());
		return l;
	}

	/** the path of a URL or path: no scheme, host or query, %-decoded */
	static String pathOf(String url) {
		url = url.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "").replaceFirst("\\?.*", "");
		return decode(url);
	}

	/** the folder or item a path names, or null */
	static Object find(Mailbox b, List<String> segs) {
		Folder f = b.root;
		for (int i = 0; i < segs.size(); i++) {
			if (f.sub(segs.get(i), false) != null) {
				f = f.sub(segs.get(i), false);
			} else {
				return i == segs.size() - 1 ? f.items.get(lc(segs.get(i))) : null;
			}
		}
		return f;
	}

	/** the folder a path names, made when missing */
	static Folder folder(Mailbox b, List<String> segs) {
		Folder f = b.root;
		for (String s : segs) {
			f = f.sub(s, true);
		}
		return f;
	}

	/** puts the item into the folder under a new name when its name is taken */
	static void place(Folder f, Item it) {
		if (f.items.containsKey(lc(it.name)) && f.items.get(lc(it.name)) != it) {
			it.name = newId() + ".EML";
		}
		it.folder = f;
		f.items.put(lc(it.name), it);
	}

	static void remove(Object node) {
		if (node instanceof Item it) {
			it.folder.items.remove(lc(it.name));
		} else {
			((Folder) node).parent.subs.remove(lc(((Folder) node).name));
		}
	}

	// ---------------------------------------------------------------- properties

	/** a new item: a new DAV:uid, the dates now, unread, no attachment, not hidden */
	static Item newItem(String name) {
		Item it = new Item();
		it.name = name;
		String now = now();
		it.props.putAll(map(DAV + "uid", newId().toUpperCase(Locale.ROOT), DAV + "contentclass", "urn:content-classes:message",
				DAV + "creationdate", now, DAV + "getlastmodified", now, MAIL + "datereceived", now, MAIL + "read", "0",
				MAIL + "hasattachment", "0", DAV + "ishidden", "0"));
		return it;
	}

	/** sets a property; to/from/cc/bcc/subject of mailheader and httpmail are one value */
	static void set(Item it, String ns, String local, Object value) {
		it.props.put(ns + local, value);
		if ((ns.equals(MAIL) || ns.equals(HEAD)) && LINKED.contains(local)) {
			it.props.put((ns.equals(MAIL) ? HEAD : MAIL) + local, value);
		}
	}

	static String contentClass(String messageClass) {
		String c = lc(messageClass);
		return "urn:content-classes:" + (c.startsWith("ipm.appointment") ? "appointment" : c.startsWith("ipm.contact")
				? "person" : c.startsWith("ipm.task") ? "task" : c.startsWith("ipm.schedule.meeting") ? "calendarmessage" : "message");
	}

	/** all properties of a folder or item as answered, DAV:href included */
	static Map<String, Object> props(Object n, String href) {
		if (n instanceof Item it) {
			Map<String, Object> m = map(DAV + "href", href, DAV + "displayname", it.name, DAV + "isfolder", "0",
					DAV + "iscollection", "0", DAV + "resourcetype", "", DAV + "getcontenttype", "message/rfc822",
					DAV + "getcontentlength", String.valueOf(message(it).length));
			m.putAll(it.props);
			return m;
		}
		Folder f = (Folder) n;
		return map(DAV + "href", href, DAV + "displayname", f.name, DAV + "isfolder", "1", DAV + "iscollection", "1",
				DAV + "ishidden", "0", DAV + "resourcetype", new Raw("<a:collection/>"), DAV + "getcontenttype",
				"httpd/unix-directory", DAV + "id", f.id, DAV + "uid", f.id, DAV + "hassubs", f.subs.isEmpty() ? "0" : "1",
				DAV + "contentclass", "urn:content-classes:folder", DAV + "creationdate", f.created,
				DAV + "getlastmodified", f.created, DAV + "childcount", String.valueOf(f.subs.size() + f.items.size()));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String str(Object v) {
		return v == null || v instanceof Raw ? null : v instanceof List<?> l ? String.join(",", (List<String>) l) : v.toString();
	}

	/** splits a property name where its local name starts, as slide does */
	static String[] split(String name) {
		int i = name.length();
		while (i > 0 && (Character.isUnicodeIdentifierPart(name.charAt(i - 1)) || "-_.".indexOf(name.charAt(i - 1)) >= 0)) {
			i--;
		}
		return new String[] { name.substring(0, i), name.substring(i) };
	}

	/**
	 * A 207 multistatus of the rows (property maps) with the named properties (null: all of each),
	 * unset ones as empty elements. Prefixes are Exchange's: a DAV:, b data types, c xml:, then d, e,
	 * ... for the other namespaces in the order they are named.
	 */
	static Reply multistatus(List<String> names, List<Map<String, Object>> rows) {
		Map<String, String> pfx = new LinkedHashMap<String, String>(Map.of(DAV, "a", DT, "b", "xml:", "c"));
		StringBuilder sb = new StringBuilder(), head = new StringBuilder("<?xml version=\"1.0\"?><a:multistatus");
		for (Map<String, Object> row : rows) {
			sb.append("<a:response><a:href>").append(esc((String) row.get(DAV + "href"))).append("</a:href><a:propstat><a:prop>");
			for (String k : names != null ? names : row.keySet()) {
				String[] nl = split(k);
				if (!nl[0].isEmpty() && !pfx.containsKey(nl[0])) {
					pfx.put(nl[0], String.valueOf((char) ('a' + pfx.size())));
				}
				String tag = nl[0].isEmpty() ? nl[1] : pfx.get(nl[0]) + ":" + nl[1];
				Object v = row.get(k);
				if (v instanceof List<?> l) {
					sb.append('<').append(tag).append(" b:dt=\"mv.string\">");
					l.forEach(one -> sb.append("<c:v>").append(esc(one.toString())).append("</c:v>"));
					sb.append("</").append(tag).append('>');
				} else if (v == null || "".equals(v)) {
					// An unset property comes back as an empty element inside the single 200
					// propstat. A WebDAV server, Exchange included, instead lists properties it
					// lacks in a separate propstat with status 404 Not Found.
					sb.append('<').append(tag).append("/>");
				} else {
					String x = v instanceof Raw r ? r.xml() : esc(v.toString());
					sb.append('<').append(tag).append('>').append(x).append("</").append(tag).append('>');
				}
			}
			sb.append("</a:prop><a:status>HTTP/1.1 200 OK</a:status></a:propstat></a:response>");
		}
		pfx.forEach((ns, p) -> head.append(" xmlns:").append(p).append("=\"").append(esc(ns)).append('"'));
		String body = head.append('>').append(sb).append("</a:multistatus>").toString();
		return new Reply(207, "text/xml; charset=\"utf-8\"", body.getBytes(StandardCharsets.UTF_8), null);
	}

	static Reply reply(int code, String body) {
		return new Reply(code, "text/html; charset=utf-8", body == null ? null : body.getBytes(StandardCharsets.UTF_8), null);
	}

	// ---------------------------------------------------------------- verbs

	Reply propfind(Object node, String depth, Document d, String href) {
		List<String> names = null;
		if (d != null && d.getElementsByTagNameNS(DAV, "allprop").getLength() == 0
				&& d.getElementsByTagNameNS(DAV, "prop").getLength() > 0) {
			names = new ArrayList<String>();
			for (Element e : children((Element) d.getElementsByTagNameNS(DAV, "prop").item(0))) {
				names.add(name(e));
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(List.of(props(node, href)));
		if (node instanceof Folder f && "1".equals(depth == null ? "" : depth.trim())) {
			collect(f, href.endsWith("/") ? href : href + "/", false, rows);
		}
		return multistatus(names, rows);
	}

	/** sets and removes properties, making the item (and its folders) when missing */
	Reply proppatch(Loc loc, Object node, Document d, String href) {
		if (d == null || loc.segs.isEmpty()) {
			return reply(400, null);
		}
		// A PROPPATCH on a folder stores nothing here and answers with no property names, although
		// Exchange keeps properties set on folders.
		if (node instanceof Folder) {
			return multistatus(List.of(), List.of(props(node, href)));
		}
		Item it = item(loc, node);
		List<String> names = new ArrayList<String>();
		for (String op : new String[] { "set", "remove" }) {
			NodeList ops = d.getElementsByTagNameNS(DAV, op);
			for (int i = 0; i < ops.getLength(); i++) {
				for (Element prop : children((Element) ops.item(i))) {
					for (Element e : children(prop)) {
						names.add(name(e));
						Object v = e.getTextContent();
						if (!children(e).isEmpty()) {
							List<String> list = new ArrayList<String>();
							children(e).forEach(one -> list.add(one.getTextContent()));
							v = list;
						} else if ("boolean".equals(e.getAttributeNS(DT, "dt"))) {
							v = v.equals("1") || lc((String) v).equals("true") ? "1" : "0";
						}
						if (op.equals("set")) {
							set(it, name(e).substring(0, name(e).length() - e.getLocalName().length()), e.getLocalName(), v);
						} else {
							it.props.remove(name(e));
						}
					}
				}
			}
		}
		Object mc = it.props.get(EXCH + "outlookmessageclass");
		if (mc != null && names.contains(EXCH + "outlookmessageclass") && !names.contains(DAV + "contentclass")
				&& !"urn:content-classes:calendarmessage".equals(it.props.get(DAV + "contentclass"))) {
			it.props.put(DAV + "contentclass", contentClass(mc.toString()));
		}
		it.props.put(DAV + "getlastmodified", now());
		return multistatus(names, List.of(props(it, href)));
	}

	/** the item, or a new one (in new folders if need be) named by the last segment */
	Item item(Loc loc, Object node) {
		if (node == null) {
			node = newItem(loc.segs.get(loc.segs.size() - 1));
			place(folder(loc.box, loc.segs.subList(0, loc.segs.size() - 1)), (Item) node);
		}
		return (Item) node;
	}

	/** stores a whole message and reads its headers and parts into properties */
	Reply put(Loc loc, Object node, byte[] in) {
		if (node instanceof Folder || loc.segs.isEmpty()) {
			return reply(405, null);
		}
		Item it = item(loc, node);
		it.mime = in;
		readMessage(it, in);
		it.props.put(DAV + "getlastmodified", now());
		return reply(node == null ? 201 : 200, null);
	}

	/** an item's message; a folder's page with its BASE; ?Cmd=accept, ?Cmd=freebusy */
	Reply get(Loc loc, Object node, String query, String host) {
		if (loc.box == pub && lc(query).contains("cmd=freebusy")) {
			return freebusy(query);
		} else if (node == null) {
			return reply(404, null);
		} else if (node instanceof Folder) {
			String base = host + "/" + (loc.prefix != null ? loc.prefix + "/" : "") + loc.boxSeg + "/";
			return reply(200, "<html><head>\n<BASE href=\"" + base + "\">\n<title>Outlook Web Access</title></head></html>\n");
		} else if (lc(query).contains("cmd=accept")) {
			return accept(loc.box, (Item) node);
		}
		return new Reply(200, "message/rfc822", message((Item) node), null);
	}

	/** MOVE of an item; a move to ##DavMailSubmissionURI## sends it */
	Reply move(Loc loc, Object node, String destination) {
		String dest = destination == null ? "" : pathOf(destination);
		if (!(node instanceof Item it) || dest.isEmpty()) {
			return reply(400, null);
		}
		if (lc(dest).contains("##davmailsubmissionuri##")) {
			submit(loc.box, it);
			return reply(201, null);
		}
		Loc to = locate(dest);
		if (to == null || to.segs.isEmpty()) {
			return reply(409, null);
		}
		remove(it);
		List<String> segs = to.segs;
		if (!dest.endsWith("/") && !(find(to.box, segs) instanceof Folder)) {
			it.name = segs.get(segs.size() - 1);
			segs = segs.subList(0, segs.size() - 1);
		}
		// The Overwrite header is never read. A taken name makes place give the moved item a new
		// random .EML name, whereas a WebDAV MOVE replaces the target when Overwrite is T, the
		// default, and fails with 412 when it is F.
		place(folder(to.box, segs), it);
		return reply(201, null);
	}

	/** Exchange's batch move: the items named in the body go into the Destination folder */
	Reply bmove(Document d, String destination, String host) {
		Loc to = destination == null ? null : locate(pathOf(destination));
		if (d == null || to == null) {
			return reply(400, null);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		NodeList hrefs = d.getElementsByTagNameNS(DAV, "href");
		for (int i = 0; i < hrefs.getLength(); i++) {
			String href = hrefs.item(i).getTextContent().trim();
			Loc from = locate(pathOf(href));
			if (from != null && find(from.box, from.segs) instanceof Item it) {
				remove(it);
				place(folder(to.box, to.segs), it);
				rows.add(map(DAV + "href", href.startsWith("/") ? host + href : href));
			}
		}
		return rows.isEmpty() ? reply(404, null) : multistatus(List.of(DAV + "href"), rows);
	}

	/** delivers a copy to every recipient with a mailbox here and files the item in the sender's Sent Items */
	void submit(Mailbox sender, Item it) {
		if (sender != pub && (str(it.props.get(HEAD + "from")) == null || str(it.props.get(HEAD + "from")).isEmpty())) {
			set(it, HEAD, "from", sender.smtp);
		}
		String all = str(it.props.get(HEAD + "to")) + "," + str(it.props.get(HEAD + "cc")) + "," + str(it.props.get(HEAD + "bcc"));
		Set<Mailbox> to = new LinkedHashSet<Mailbox>();
		Matcher m = Pattern.compile("[^\\s<>\",;:()]+@[^\\s<>\",;:()]+").matcher(all);
		while (m.find()) {
			if (bySmtp(m.group()) != null) {
				to.add(bySmtp(m.group()));
			}
		}
		String now = now();
		for (Mailbox b : to) {
			Item c = newItem(newId() + ".EML");
			Object uid = c.props.get(DAV + "uid");
			c.props.putAll(it.props);
			c.props.putAll(map(DAV + "uid", uid, DAV + "creationdate", now, DAV + "getlastmodified", now,
					MAIL + "datereceived", now, MAIL + "read", "0"));
			c.mime = it.mime;
			place(b.root.sub(b.inbox, true), c);
		}
		remove(it);
		if (sender != pub) {
			it.props.put(MAIL + "read", "1");
			place(sender.root.sub(SENT, true), it);
		}
	}

	/** puts the meeting of a request into the mailbox's calendar */
	Reply accept(Mailbox box, Item req) {
		if (req.props.get(CAL + "dtstart") == null) {
			return reply(400, null);
		}
		Item ev = newItem(newId() + ".EML");
		Map<String, Object> p = req.props;
		set(ev, MAIL, "subject", p.getOrDefault(MAIL + "subject", p.get(CAL + "summary")));
		for (String k : new String[] { CAL + "location", CAL + "dtstart", CAL + "dtend", MAIL + "textdescription" }) {
			ev.props.put(k, p.getOrDefault(k, ""));
		}
		set(ev, HEAD, "to", display(str(p.get(HEAD + "to"))));
		set(ev, HEAD, "cc", display(str(p.get(HEAD + "cc"))));
		ev.props.putAll(map(CAL + "organizer", p.getOrDefault(CAL + "organizer", p.get(HEAD + "from")), CAL + "busystatus",
				"BUSY", CAL + "alldayevent", p.getOrDefault(CAL + "alldayevent", "0"), MAIL + "importance", "1",
				EXCH + "outlookmessageclass", "IPM.Appointment", DAV + "contentclass", "urn:content-classes:appointment"));
		place(box.root.sub(box.calendar, true), ev);
		p.put(MAIL + "read", "1");
		return reply(302, "<html><body>Meeting accepted</body></html>");
	}

	/** an address list as Exchange shows it: "Name" <address>, ... */
	static String display(String list) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("(?:\"([^\"]*)\"|([^,<\"]*))\\s*<([^>]*)>|([^\\s,<>\"]+@[^\\s,<>\"]+)").matcher(list == null ? "" : list);
		while (m.find()) {
			String addr = m.group(3) != null ? m.group(3).trim() : m.group(4);
			String name = m.group(1) != null ? m.group(1) : m.group(2) != null && !m.group(2).isBlank() ? m.group(2).trim() : addr;
			sb.append(sb.length() > 0 ? ", " : "").append('"').append(name).append("\" <").append(addr).append('>');
		}
		return sb.toString();
	}

	/** free/busy of each u=SMTP:address from its calendar: 0 free, 1 tentative, 2 busy, 3 away, 4 no data */
	Reply freebusy(String query) {
		Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
		for (String pair : query.split("&")) {
			String[] nv = pair.split("=", 2);
			q.computeIfAbsent(lc(nv[0]), k -> new ArrayList<String>()).add(nv.length > 1 ? nv[1].trim() : "");
		}
		Long start = time(q.getOrDefault("start", List.of("")).get(0)), end = time(q.getOrDefault("end", List.of("")).get(0));
		if (start == null || end == null) {
			start = end = 0L;
		}
		long step = 60000L * Math.max(1, Integer.parseInt(q.getOrDefault("interval", List.of("30")).get(0)));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><a:response xmlns:a=\"WM\"><a:recipients>");
		for (String u : q.getOrDefault("u", List.of())) {
			String addr = u.replaceFirst("(?i)^smtp:", "");
			Mailbox b = bySmtp(addr);
			sb.append("<a:item><a:displayname>").append(esc(b != null ? b.account : addr)).append("</a:displayname><a:email type=\"SMTP\">")
					.append(esc(addr)).append("</a:email><a:type>1</a:type><a:fbdata>");
			Folder cal = b == null ? null : b.root.sub(b.calendar, false);
			for (long t = start; t < end; t += step) {
				int v = b == null ? 4 : 0;
				for (Item ev : cal == null ? List.<Item>of() : cal.items.values()) {
					Long s = time(str(ev.props.get(CAL + "dtstart"))), e = time(str(ev.props.get(CAL + "dtend")));
					String bs = String.valueOf(ev.props.get(CAL + "busystatus")).toUpperCase(Locale.ROOT);
					if (s != null && e != null && s < t + step && e > t) {
						v = Math.max(v, bs.equals("FREE") ? 0 : bs.equals("TENTATIVE") ? 1 : bs.equals("OOF") ? 3 : 2);
					}
				}
				sb.append(v);
			}
			sb.append("</a:fbdata></a:item>");
		}
		return new Reply(200, "text/xml", sb.append("</a:recipients></a:response>").toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/** the whole message of an item: as PUT, or made from its properties */
	static byte[] message(Item it) {
		if (it.mime != null) {
			return it.mime;
		}
		StringBuilder sb = new StringBuilder();
		for (String h : new String[] { "From", "To", "Cc", "Subject" }) {
			String v = str(it.props.get(HEAD + lc(h)));
			if (v != null && !v.isEmpty()) {
				sb.append(h).append(": ").append(v.replaceAll("[\r\n]+", " ")).append("\r\n");
			}
		}
		Long t = time(str(it.props.get(MAIL + "datereceived")));
		sb.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(t == null ? 0 : t).atOffset(ZoneOffset.UTC)));
		String text = str(it.props.get(MAIL + "textdescription")), html = str(it.props.get(MAIL + "htmldescription"));
		boolean isHtml = (text == null || text.isEmpty()) && html != null && !html.isEmpty();
		sb.append("\r\nMIME-Version: 1.0\r\nContent-Type: text/").append(isHtml ? "html" : "plain")
				.append("; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n").append(isHtml ? html : text == null ? "" : text);
		return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Reads a PUT message into properties: the Subject, From, To, Cc, Bcc and Date headers, the text
	 * and HTML bodies, attachments, and an iCalendar METHOD:REQUEST part, which makes the item a
	 * meeting request carrying the meeting's calendar properties.
	 */
	static void readMessage(Item it, byte[] message) {
		String[] hb = head(new String(message, StandardCharsets.ISO_8859_1));
		Map<String, String> h = headers(hb[0]);
		for (String k : new String[] { "subject", "from", "to", "cc", "bcc", "date" }) {
			if (h.containsKey(k)) {
				set(it, HEAD, k, words(h.get(k)));
			}
		}
		String[] calendar = new String[1];
		part(it, h, hb[1], calendar);
		if (calendar[0] != null) {
			calendar(it, calendar[0]);
		}
	}

	/** a message or part as {header, body} */
	static String[] head(String s) {
		Matcher m = Pattern.compile("^\r?\n|\r?\n\r?\n").matcher(s);
		return m.find() ? new String[] { s.substring(0, m.start()), s.substring(m.end()) } : new String[] { s, "" };
	}

	static Map<String, String> headers(String head) {
		Map<String, String> h = new LinkedHashMap<String, String>();
		for (String line : head.replaceAll("\r?\n[ \t]+", " ").split("\r?\n")) {
			if (line.indexOf(':') > 0) {
				h.putIfAbsent(lc(line.substring(0, line.indexOf(':')).trim()), line.substring(line.indexOf(':') + 1).trim());
			}
		}
		return h;
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile("(?i);\\s*" + name + "\\s*=\\s*\"?([^\";]+)\"?").matcher(header);
		return m.find() ? m.group(1).trim() : null;
	}

	private static void part(Item it, Map<String, String> h, String body, String[] calendar) {
		String type = h.getOrDefault("content-type", "text/plain"), lower = lc(type);
		if (lower.startsWith("multipart/") && param(type, "boundary") != null) {
			String[] parts = body.split("(?m)^--" + Pattern.quote(param(type, "boundary")));
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				String[] hb = head(parts[i].replaceFirst("^[ \t]*\r?\n", ""));
				part(it, headers(hb[0]), hb[1].replaceFirst("\r?\n$", ""), calendar);
			}
		} else if (lc(h.getOrDefault("content-disposition", "")).startsWith("attachment") || !lower.startsWith("text/")) {
			it.props.put(MAIL + "hasattachment", "1");
		} else {
			String te = lc(h.getOrDefault("content-transfer-encoding", "").trim());
			byte[] b = te.equals("base64") ? Base64.getMimeDecoder().decode(body.trim()) : te.equals("quoted-printable")
					? qp(body.replaceAll("=\r?\n", ""), false) : body.getBytes(StandardCharsets.ISO_8859_1);
			String text = new String(b, charset(param(type, "charset")));
			if (lower.startsWith("text/calendar")) {
				calendar[0] = text;
			} else {
				it.props.putIfAbsent(MAIL + (lower.startsWith("text/html") ? "htmldescription" : "textdescription"), text);
			}
		}
	}

	static Charset charset(String name) {
		try {
			return Charset.forName(name);
		} catch (RuntimeException e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	/** quoted-printable bytes; in encoded words '_' is a space */
	static byte[] qp(String s, boolean word) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			boolean hex = s.charAt(i) == '=' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}");
			o.write(hex ? Integer.parseInt(s.substring(i + 1, i + 3), 16) : word && s.charAt(i) == '_' ? ' ' : s.charAt(i));
			i += hex ? 2 : 0;
		}
		return o.toByteArray();
	}

	/** decodes the RFC 2047 encoded words of a header */
	static String words(String s) {
		Matcher m = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=(\\s+(?==\\?))?").matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			byte[] b = m.group(2).equalsIgnoreCase("B") ? Base64.getMimeDecoder().decode(m.group(3)) : qp(m.group(3), true);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(b, charset(m.group(1)))));
		}
		return m.appendTail(sb).toString();
	}

	/** the meeting of an iCalendar text (dates as UTC wall times); METHOD:REQUEST makes the item a meeting request */
	static void calendar(Item it, String ical) {
		boolean inEvent = false;
		for (String line : ical.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
			String key = line.replaceFirst("[;:].*", "").toUpperCase(Locale.ROOT), value = line.replaceFirst("^[^:]*:", "").trim();
			inEvent = line.equalsIgnoreCase("BEGIN:VEVENT") || inEvent && !line.equalsIgnoreCase("END:VEVENT");
			Matcher m = Pattern.compile("(\\d{4})(\\d\\d)(\\d\\d)(?:T(\\d\\d)(\\d\\d)(\\d\\d))?").matcher(value);
			if (key.equals("METHOD") && value.equalsIgnoreCase("REQUEST")) {
				it.props.putAll(map(DAV + "contentclass", "urn:content-classes:calendarmessage", EXCH + "outlookmessageclass",
						"IPM.Schedule.Meeting.Request"));
			} else if (inEvent && key.matches("DTSTART|DTEND") && m.find()) {
				it.props.put(CAL + lc(key), m.group(1) + "-" + m.group(2) + "-" + m.group(3) + "T"
						+ (m.group(4) == null ? "00:00:00" : m.group(4) + ":" + m.group(5) + ":" + m.group(6)) + ".000Z");
				if (m.group(4) == null) {
					it.props.put(CAL + "alldayevent", "1");
				}
			} else if (inEvent && key.matches("LOCATION|SUMMARY|UID|DESCRIPTION|ORGANIZER")) {
				value = value.replaceAll("\\\\[nN]", "\n").replaceAll("\\\\([,;\\\\])", "$1").replaceFirst("(?i)^mailto:", "");
				it.props.put(key.equals("DESCRIPTION") ? MAIL + "textdescription" : CAL + lc(key),
						key.equals("DESCRIPTION") ? it.props.getOrDefault(MAIL + "textdescription", value) : value);
			}
		}
	}

	// ---------------------------------------------------------------- SEARCH

	Reply search(Document d, String host, String range) {
		NodeList sql = d == null ? null : d.getElementsByTagNameNS("*", "sql");
		if (sql == null || sql.getLength() == 0) {
			return reply(400, null);
		}
		ExchangeSql query;
		try {
			query = new ExchangeSql(sql.item(0).getTextContent());
		} catch (RuntimeException e) {
			return reply(400, "bad query: " + e.getMessage());
		}
		String from = (query.from.startsWith("/") ? host : "") + query.from.replace(" ", "%20");
		Loc loc = locate(pathOf(from));
		if (loc == null || !(find(loc.box, loc.segs) instanceof Folder top)) {
			return reply(404, null);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		collect(top, from.endsWith("/") ? from : from + "/", query.deep, rows);
		rows.removeIf(query.where.negate());
		rows.sort((r1, r2) -> {
			for (String[] o : query.order) {
				int c = ExchangeSql.compare(str(r1.get(o[0])), str(r2.get(o[0])));
				if (c != 0) {
					return o[1] != null ? -c : c;
				}
			}
			return 0;
		});
		// A "rows=a-b" Range only trims the rows, and the answer stays a 207 without a
		// Content-Range header. Exchange answers a ranged SEARCH with 206 Partial Content and a
		// Content-Range giving the rows sent and the total. Example: rows=2- on 5 rows gives rows
		// 2 to 4 here.
		Matcher m = Pattern.compile("rows\\s*=\\s*(\\d+)\\s*-\\s*(\\d*)").matcher(range == null ? "" : range);
		if (m.find()) {
			int a = Integer.parseInt(m.group(1));
			long b = m.group(2).isEmpty() ? rows.size() - 1 : Math.min(Long.parseLong(m.group(2)), rows.size() - 1);
			rows = a > b ? List.of() : rows.subList(a, (int) b + 1);
		}
		return multistatus(query.select, rows);
	}

	/** the property maps of the folders and items in a folder (deep: and below), hrefs under base */
	static void collect(Folder f, String base, boolean deep, List<Map<String, Object>> rows) {
		for (Folder sub : f.subs.values()) {
			rows.add(props(sub, base + enc(sub.name) + "/"));
			if (deep) {
				collect(sub, base + enc(sub.name) + "/", true, rows);
			}
		}
		for (Item it : f.items.values()) {
			rows.add(props(it, base + enc(it.name)));
		}
	}

	// ---------------------------------------------------------------- helpers

	static Document xml(byte[] in) throws IOException {
		if (in == null || in.length == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
		} catch (Exception e) {
			throw new IOException("bad XML: " + e.getMessage());
		}
	}

	static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element c) {
				list.add(c);
			}
		}
		return list;
	}

	/** namespace + local name */
	static String name(Element e) {
		return (e.getNamespaceURI() == null ? "" : e.getNamespaceURI()) + e.getLocalName();
	}

	static String lc(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** %-encodes one path segment */
	static String enc(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
			b.append(c >= 0 && (Character.isLetterOrDigit(c) || "-_.~!$'()*+,;=:@".indexOf(c) >= 0) ? String.valueOf((char) c)
					: String.format("%%%02X", c & 0xff));
		}
		return b.toString();
	}

	/** %-decodes (UTF-8), leaving a stray % as it is */
	static String decode(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			boolean hex = b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0;
			o.write(hex ? Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16) : b[i]);
			i += hex ? 2 : 0;
		}
		return o.toString(StandardCharsets.UTF_8);
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** now as Exchange writes dates, e.g. 2007-10-25T09:00:00.000Z */
	static String now() {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(LocalDateTime.now(ZoneOffset.UTC));
	}

	static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d\\d)-(\\d\\d)(?:[T ](\\d\\d):(\\d\\d)(?::(\\d\\d)(?:\\.(\\d{1,3})\\d*)?)?)?\\s*(?:Z|GMT|UTC)?");

	/**
	 * A date as the client writes them (2007-10-25T09:00:00.0Z, 2007-10-25 09:00:00) in milliseconds,
	 * all read as UTC wall times; the digits after the dot count milliseconds, as SimpleDateFormat's
	 * 'S' does. Null when the text is no such date.
	 */
	static Long time(String s) {
		Matcher m = DATE.matcher(s == null ? "" : s.trim());
		if (!m.matches()) {
			return null;
		}
		int[] v = new int[7];
		for (int i = 0; i < 7; i++) {
			v[i] = m.group(i + 1) == null ? 0 : Integer.parseInt(m.group(i + 1));
		}
		return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]).toInstant(ZoneOffset.UTC).toEpochMilli() + v[6];
	}
}
