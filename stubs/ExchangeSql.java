/*
 * The Exchange SQL of a WebDAV SEARCH, for the Exchange stand-in (see ExchangeStandIn):
 * SELECT "prop", ... FROM "url" | FROM scope('shallow|deep traversal of "url"')
 * [WHERE condition] [ORDER BY "prop" [ASC|DESC], ...]. Conditions join comparisons (=, <>, !=, <,
 * <=, >, >=) with AND, OR, NOT and parentheses; an operand is a "property", a 'string' ('' for a
 * quote), TRUE/FALSE, a number or CAST(value as 'type'). Rows are the property maps of items.
 */
import java.util.*;
import java.util.function.*;
import java.util.regex.*;

public class ExchangeSql {
	final List<String> select = new ArrayList<String>();
	/** each {property, null for ascending or "DESC"} */
	final List<String[]> order = new ArrayList<String[]>();
	String from;
	boolean deep;
	Predicate<Map<String, Object>> where = n -> true;

	/** tokens; a "property" keeps its opening double quote and a 'string' its opening single quote */
	private final List<String> t = new ArrayList<String>();
	private int p;

	ExchangeSql(String sql) {
		lex(sql);
		word("SELECT");
		do {
			String s = next();
			if (!s.equals("*")) {
				select.add(s.substring(1));
			}
		} while (accept(","));
		word("FROM");
		String src = next();
		if (src.equalsIgnoreCase("scope")) {
			word("(");
			Matcher m = Pattern.compile("(?i)(shallow|deep)\\s+traversal\\s+of\\s+\"([^\"]*)\"").matcher(next());
			if (!m.find()) {
				throw new IllegalArgumentException("scope");
			}
			deep = m.group(1).equalsIgnoreCase("deep");
			from = m.group(2);
			while (!accept(")")) {
				next();
			}
		} else {
			from = src.substring(1);
		}
		if (accept("WHERE")) {
			where = or();
		}
		if (accept("ORDER")) {
			word("BY");
			do {
				String[] o = { next().substring(1), null };
				if (accept("DESC")) {
					o[1] = "DESC";
				} else {
					accept("ASC");
				}
				order.add(o);
			} while (accept(","));
		}
	}

	private void lex(String s) {
		Matcher m = Pattern.compile("\\s*(\"[^\"]*\"?|'(?:[^']|'')*'?|[(),]|<>|[<>=!]=?|[^\\s()\"',<>=!]+)").matcher(s);
		while (m.find() && !m.group(1).isEmpty()) {
			String tok = m.group(1);
			boolean quoted = tok.length() > 1 && (tok.charAt(0) == '"' || tok.charAt(0) == '\'') && tok.endsWith(tok.substring(0, 1));
			t.add(quoted ? tok.substring(0, tok.length() - 1).replace("''", "'") : tok);
		}
	}

	private String next() {
		if (p >= t.size()) {
			throw new IllegalArgumentException("unexpected end");
		}
		return t.get(p++);
	}

	private boolean accept(String w) {
		if (p < t.size() && t.get(p).equalsIgnoreCase(w)) {
			p++;
			return true;
		}
		return false;
	}

	private void word(String w) {
		if (!accept(w)) {
			throw new IllegalArgumentException("expected " + w + " at " + (p < t.size() ? t.get(p) : "end"));
		}
	}

	private Predicate<Map<String, Object>> or() {
		Predicate<Map<String, Object>> a = and();
		while (accept("OR")) {
			a = a.or(and());
		}
		return a;
	}

	private Predicate<Map<String, Object>> and() {
		Predicate<Map<String, Object>> a = not();
		while (accept("AND")) {
			a = a.and(not());
		}
		return a;
	}

	private Predicate<Map<String, Object>> not() {
		if (accept("NOT")) {
			return not().negate();
		}
		if (accept("(")) {
			Predicate<Map<String, Object>> a = or();
			word(")");
			return a;
		}
		Function<Map<String, Object>, String> l = operand();
		String op = next();
		Function<Map<String, Object>, String> r = operand();
		if (!op.matches("=|<>|!=|<|<=|>|>=")) {
			throw new IllegalArgumentException("operator " + op);
		}
		return n -> {
			int c = l.apply(n) == null || r.apply(n) == null ? 2 : compare(l.apply(n), r.apply(n));
			return c != 2 && (op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">")
					? c > 0 : op.equals(">=") ? c >= 0 : c != 0);
		};
	}

	private Function<Map<String, Object>, String> operand() {
		String s = next();
		if (s.startsWith("\"")) {
			String k = s.substring(1);
			return n -> ExchangeStore.str(n.get(k));
		}
		String v;
		if (s.equalsIgnoreCase("CAST")) {
			word("(");
			v = next().substring(1);
			word("AS");
			next();
			word(")");
		} else if (s.startsWith("'")) {
			v = s.substring(1);
		} else {
			v = s;
		}
		return n -> v;
	}

	/** -1, 0 or 1: compares as dates (UTC wall times), else as numbers or booleans, else as text without case */
	static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		Long x = ExchangeStore.time(a), y = ExchangeStore.time(b);
		if (x != null && y != null) {
			return Long.compare(x, y);
		}
		a = bool(a);
		b = bool(b);
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return Integer.signum(a.compareToIgnoreCase(b));
		}
	}

	private static String bool(String s) {
		return s.equalsIgnoreCase("true") ? "1" : s.equalsIgnoreCase("false") ? "0" : s;
	}
}
