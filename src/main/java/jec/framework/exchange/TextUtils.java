package jec.framework.exchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

import app.utils.AppLogger;

/**
 * A set of string and file utilities.
 */
public class TextUtils {

	/**
	 * returns body only including any &lt;p&gt; and &lt;br&gt; but
	 * without the &lt;body&gt; tag.
	 */
	public static String extractBody(String sourceStr) {
		String output = sourceStr;

		// The uppercase tag is tried first. The lowercase one is tried only when no uppercase tag
		// exists, and mixed case is never matched.
		int startPos = sourceStr.indexOf("<BODY");
		if (startPos < 0) {
			startPos = sourceStr.indexOf("<body");
		}
		if (startPos >= 0) {
			int endPos = sourceStr.indexOf("</BODY>");
			if (endPos < 0) {
				endPos = sourceStr.indexOf("</body>");
			}
			if (endPos < 0) {
				// With no closing tag the body runs to the end of the input.
				endPos = sourceStr.length();
			}
			// Skipping 5 characters passes "<BODY". The tag's attributes and its closing '>' stay
			// in until the next step.
			output = sourceStr.substring(startPos+5, endPos).trim();
			// Drops everything up to and including the first '>', which is the rest of the opening
			// tag. For example, ` bgcolor="white">Hi` becomes `Hi`.
			output = output.replaceFirst("[^>]*?>","");
			// A body holding only a single line break counts as empty.
			if (output.equalsIgnoreCase("<br>")) {
				output = "";
			}
		}
		return output;
	}

	/**
	 * Removes all target attributes and makes every link open in a blank target.
	 */
	public static String forceBlankTargets(String sourceStr) {
		// Targets are removed in two passes: one where the attribute ends the tag, one where
		// another attribute follows. Only values made of quotes, underscores and letters are
		// matched.
		String s = sourceStr.replaceAll("target=[\"'_a-zA-Z]*>", ">");
		s = s.replaceAll("target=[\"'_a-zA-Z]* ", " ");
		// Only anchors followed by a space get the blank target, so a bare "<a>" is left as it is.
		s = s.replaceAll("<[aA] ", "<a target=\"_blank\" ");
		return s;
	}

	public static String nullToEmpty(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}
	}

	/**
	 * Parses the status code from string recieved from server.
	 * @param statusLine String from which the statusCode will be attempted to be
	 * extracted.
	 * @return The status code if found or -1 if no status code can be found.
	 *
	 */
	public static int parseStatusCode(String statusLine) {
		int returnCode = -1;
		if (statusLine != null) {

			// Expects a line like "HTTP/1.1 200 OK", where the code is the second space-separated
			// field.
			String[] split = statusLine.split(" ");
			try {
				returnCode = split.length > 1 ? Integer.parseInt(split[1]) : -1;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				returnCode = -1;
			}
		}
		return returnCode;
	}

	public static String boolToFlag(boolean val) {
		if (val) {
			return "1";
		} else {
			return "0";
		}
	}

	public static boolean isEmpty(String s) {
		if (s == null || s.length() == 0)
			return true;
		else
			return false;
	}

	public static String substringBefore(String str, String separator) {
		// Null or empty input comes back unchanged, and an empty separator gives "".
		if ((str == null) || (separator == null) || (str.length() == 0)) {
			return str;
		}
		if (separator.length() == 0) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return str;
		}
		return str.substring(0, pos);
	}

	/**
	 * @param stringToSearch The string to search
	 * @param stringToFind The string to find
	 * @return Any characters in the input string after the input separator,
	 * if the separator was not in the input string the empty string is returned.
	 * If the separator is the empty string the entire stringToSearch is returned.
	 */
	public static String substringAfter(String stringToSearch, String stringToFind) {
		if ((stringToSearch == null) || (stringToSearch.length() == 0)) {
			return stringToSearch;
		}
		if (stringToFind == null) {
			return "";
		}
		// An empty stringToFind is found at index 0, so the whole string is returned.
		int pos = stringToSearch.indexOf(stringToFind);
		if (pos == -1) {
			return "";
		}
		return stringToSearch.substring(pos + stringToFind.length());
	}

	public static String substringBeforeLast(String str, String stringToFind) {
		if ((str == null) || (stringToFind == null) || (str.length() == 0) || (stringToFind.length() == 0)) {
			return str;
		}
		int pos = str.lastIndexOf(stringToFind);
		if (pos == -1) {
			return str;
		}
		return str.substring(0, pos);
	}

	/**
	 * <p>Gets the substring after the last occurrence of a separator.
	 * The separator is not returned.</p>
	 * @param str  the String to get a substring from, may be null
	 * @param separator  the String to search for, may be null
	 * @return the substring after the last occurrence of the separator,
	 *  <code>null</code> if null String input
	 */
	public static String substringAfterLast(String str, String separator) {
		if (str == null || str.length() == 0) {
			return str;
		}
		if (separator == null || separator.length() == 0) {
			return "";
		}
		int pos = str.lastIndexOf(separator);
		// A separator at the very end leaves nothing after it. For example, ("a/b/", "/") gives
		// "".
		if (pos == -1 || pos == (str.length() - separator.length())) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	/**
	 * Return the contents of input file as a string.
	 */
	public String readFile(String fn) throws FileNotFoundException, IOException
	{
		File f = new File(fn);
		FileInputStream fi = new FileInputStream(f);
		// Characters are decoded with the platform default charset.
		InputStreamReader isr = new InputStreamReader(fi);
		char[] cs = new char[(int)f.length()];
		StringBuffer text = new StringBuffer();
		try {
			int n;
			while ((n = isr.read(cs, 0, cs.length)) > 0) {
				text.append(cs, 0, n);
			}
		} finally {
			isr.close();
			fi.close();
		}
		return text.toString();
	}

	/**
	 *
	 * Extracts the dispalyNameStr and emailStr from their combined String representation.  If either field cannot be
	 * located, its corresponding field will be null.
	 * @param addressStr The combined Strnig repersentation of DisplayName and EmailAddress.
	 */
	public static String[] parseAddress(String addressStr) {
		// Index 0 holds the email address and index 1 the display name. Entries that are not found
		// stay null.
		String[] dispNameAndEmail = new String[2];
		if (addressStr.startsWith("<")) {
			dispNameAndEmail[0] = addressStr.replaceFirst("<","").replaceFirst(">","");
		} else {
			String nameStr = "";
			String[] split = addressStr.split("<");
			if (split.length > 1) {
				String displayNameStr = split[0].trim();
				if (!displayNameStr.equals("")) {
					// Strips the quotes around the name, if it has them.
					nameStr = displayNameStr.replaceFirst("^\"(.*)\"$", "$1");
				}
				// MIME encoded-words are decoded here. On any failure the stripped name from above
				// is kept.
				if (displayNameStr.startsWith("=?")) {
					try {
						nameStr = MimeUtility.decodeText(displayNameStr);
						AppLogger.getLogger().debug("decoding dispaly name,");
						AppLogger.getLogger().debug("nameStr: "+nameStr);
					} catch (UnsupportedEncodingException e) {
						AppLogger.getLogger().warn("can't parse encoded String", e);
					} catch (Throwable t) {
						AppLogger.getLogger().warn("can't parse encoded String. MimeUtility missing, install optional package", t);
					}

				}

				String emailAddrStr = split[1];
				// Drops the last character, the closing '>'.
				emailAddrStr = emailAddrStr.substring(0, emailAddrStr.length() - 1);
				AppLogger.getLogger().debug("setting nameStr: "+nameStr);
				dispNameAndEmail[1]=nameStr;
				AppLogger.getLogger().debug("setting emailStr: "+emailAddrStr);
				dispNameAndEmail[0] = emailAddrStr;
			} else {
				AppLogger.getLogger().warn("could not parse displayNameAndEmailStr: "+addressStr+" , not updating DisplayName and EmailAddr fields.");
				AppLogger.getLogger().warn("Use getDisplayNameAndEmailStr() to get the raw String.");
			}
		}
		return dispNameAndEmail;
	}

	/**
	 * given "https://host.example/bar/baz.gif", return "host.example"
	 */
	public static String extractHost(String url) {
		int idx = url.indexOf("://");
		int hostStartIdx = idx+3;
		// The search for the path slash starts one past the host start, so the host is at least
		// one character long.
		int hostEndIdx = url.indexOf("/", hostStartIdx+1);
		if (hostEndIdx == -1) {
			hostEndIdx = url.length();
		}
		return url.substring(hostStartIdx,hostEndIdx);
	}
}
