package jec;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import jec.dto.ADUserDTO;
import app.utils.AppLogger;

/**
 * Lists users of an Active Directory over LDAP (JNDI). connect binds with a user name and
 * password; getUsers and getAllUsers then search the whole subtree below the base DN on that
 * connection.
 */
public class ActiveDirectoryConnector {
	/** The filter getAllUsers uses: user entries, without computer accounts (also of class user). */
	private static final String ALL_USERS_FILTER = "(&(objectClass=user)(!(objectClass=computer)))";

	private static final String[] USER_ATTRIBUTES = {
		"displayName", "mailNickname", "mail", "givenName", "sAMAccountName" };

	private String url;
	private String baseDn;
	private DirContext ctx = null;

	/**
	 * @param url    the directory, e.g. "ldap://host:389"
	 * @param baseDn the entry below which users are searched, e.g. "CN=Users,DC=example,DC=com"
	 */
	public ActiveDirectoryConnector(String url, String baseDn) {
		this.url = url;
		this.baseDn = baseDn;
	}

	/**
	 * Opens the connection with a simple bind. Active Directory takes the account name (e.g.
	 * "Administrator") as well as a DN. A refused bind or an unreachable server throws.
	 */
	public void connect(String user, String password) throws ExchangeGeneralException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, user);
		env.put(Context.SECURITY_CREDENTIALS, password);

		AppLogger.getLogger().debug("connecting to " + url + " as " + user);
		try {
			ctx = new InitialDirContext(env);
		}
		catch (NamingException ex) {
			AppLogger.getLogger().error("cannot connect to " + url + " as " + user, ex);
			throw new ExchangeGeneralException("cannot connect to " + url + " as " + user + ": " + ex.getMessage());
		}
	}

	/**
	 * Returns an ADUserDTO for each entry below the base DN that matches the LDAP filter.
	 */
	public ArrayList getUsers(String ldapFilter) throws ExchangeGeneralException {
		ArrayList users = new ArrayList();
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(USER_ATTRIBUTES);

		AppLogger.getLogger().debug("searching " + baseDn + " for " + ldapFilter);
		try {
			NamingEnumeration results = ctx.search(baseDn, ldapFilter, controls);
			while (results.hasMore()) {
				SearchResult result = (SearchResult) results.next();
				Attributes attrs = result.getAttributes();
				ADUserDTO user = new ADUserDTO();
				user.setDisplayName(getValue(attrs, "displayName"));
				user.setMailBoxName(getValue(attrs, "mailNickname"));
				user.setEmailAddress(getValue(attrs, "mail"));
				user.setForename(getValue(attrs, "givenName"));
				user.setAccountName(getValue(attrs, "sAMAccountName"));
				users.add(user);
			}
		}
		catch (NamingException ex) {
			AppLogger.getLogger().error("search of " + baseDn + " for " + ldapFilter + " failed", ex);
			throw new ExchangeGeneralException("search of " + baseDn + " for " + ldapFilter + " failed: " + ex.getMessage());
		}
		AppLogger.getLogger().debug("found " + users.size() + " users");
		return users;
	}

	/**
	 * Returns every user entry below the base DN.
	 */
	public ArrayList getAllUsers() throws ExchangeGeneralException {
		return getUsers(ALL_USERS_FILTER);
	}

	/** The first value of the attribute, or null when the entry does not carry it. */
	private static String getValue(Attributes attrs, String name) throws NamingException {
		Attribute attr = attrs.get(name);
		if (attr == null || attr.size() == 0) {
			return null;
		}
		Object value = attr.get();
		return (value == null) ? null : value.toString();
	}
}
