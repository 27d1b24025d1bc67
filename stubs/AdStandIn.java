import java.util.List;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Stand-in for Active Directory: an in-memory LDAP server holding the domain DC=EXAMPLECO,DC=com
 * from an LDIF file (stubs/ad.ldif), for ActiveDirectoryConnector, ADConnectorExamples and
 * CombinedADExchangeExample. Not Active Directory: the schema is relaxed (any attribute and
 * object class is taken), passwords are the entries' userPassword, and only what those callers
 * need is mimicked:
 * - a simple bind takes a DN or, as in AD, an account name (sAMAccountName, e.g. "Administrator");
 * - searches need a bound user, as in AD.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=AdStandIn
 *      [-Dexec.args="port ldifFile"]   (defaults 389 and stubs/ad.ldif)
 */
public class AdStandIn {
    public static final String BASE_DN = "DC=EXAMPLECO,DC=com";

    private final InMemoryDirectoryServer server;

    private AdStandIn(InMemoryDirectoryServer server) {
        this.server = server;
    }

    /** Starts the stand-in on the port (all addresses) with the entries of the LDIF file. */
    public static AdStandIn start(int port, String ldifFile) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH, OperationType.COMPARE,
            OperationType.ADD, OperationType.MODIFY, OperationType.MODIFY_DN, OperationType.DELETE);
        AccountNameBind accountNameBind = new AccountNameBind();
        config.addInMemoryOperationInterceptor(accountNameBind);

        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        accountNameBind.server = server;
        server.importFromLDIF(true, ldifFile);
        server.startListening();
        return new AdStandIn(server);
    }

    public void stop() {
        server.shutDown(true);
    }

    /**
     * Turns a bind name that is not a DN into the DN of the entry with that sAMAccountName; the
     * server then checks the password against that entry's userPassword. An unknown account name
     * is refused with invalidCredentials, as AD does.
     */
    private static class AccountNameBind extends InMemoryOperationInterceptor {
        private volatile InMemoryDirectoryServer server;

        @Override
        public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request)
                throws LDAPException {
            SimpleBindRequest bind = request.getRequest();
            String name = bind.getBindDN();
            if (name.isEmpty() || DN.isValidDN(name)) {
                return;
            }
            // The server's own search: it does not pass through the client's authentication.
            List<SearchResultEntry> entries = server.search(BASE_DN, SearchScope.SUB,
                Filter.createEqualityFilter("sAMAccountName", name)).getSearchEntries();
            if (entries.size() != 1) {
                throw new LDAPException(ResultCode.INVALID_CREDENTIALS,
                    "no single account named " + name);
            }
            request.setRequest(new SimpleBindRequest(entries.get(0).getDN(),
                bind.getPassword().getValue(), bind.getControls()));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 389;
        String ldifFile = (args.length > 1) ? args[1] : "stubs/ad.ldif";
        start(port, ldifFile);
        System.out.println("AD stand-in listening on ldap://localhost:" + port + " (all addresses), base DN "
            + BASE_DN + ", entries from " + ldifFile + ". Stop it by killing the process.");
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}
