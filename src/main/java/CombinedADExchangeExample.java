/*
 * Lists Active Directory users and, for each one whose display name starts with "sam", opens an
 * Exchange connection as that user and prints the subjects of calendar events in a fixed time
 * window. AD connection values and the Exchange host come from class constants; the URL and host
 * can be overridden by system properties. One Exchange password is shared by every matched
 * account.
 */
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jec.ActiveDirectoryConnector;
import jec.ExchangeConnectorFactory;
import jec.ExchangeConnectorInterface;
import jec.dto.ADUserDTO;
import jec.dto.ExchangeEventDTO;

public class CombinedADExchangeExample {
    /**
     * These are read once when the class loads, so a system property set later has no effect.
     */
    private static final String adUrl = System.getProperty("ad.url", "ldap://10.13.1.2:389");
    private static final String adBaseDn = "CN=Users,DC=EXAMPLECO,DC=com";
    private static final String adUser = "Administrator";
    private static final String adPassword = "<ad-password>";

    private static final String exchangeHost = System.getProperty("exchange.host", "10.13.1.2");
    private static final String connectorType = "Exchange";
    private static final String exchangePassword = "<exchange-password>";


    /**
     * A single try wraps the whole loop, so an exception for one user stops processing of all
     * remaining users, not just that one.
     */
    public static void combinedExample1() {
        ActiveDirectoryConnector adc = new ActiveDirectoryConnector(adUrl, adBaseDn);
        ExchangeConnectorFactory exchangeConFactory = new ExchangeConnectorFactory();
        ArrayList aduserDTOArrayList = null;

        try {
            adc.connect(adUser, adPassword);
            System.out.println("connected to AD.");
            aduserDTOArrayList = adc.getAllUsers();
            System.out.println("num of users: " + aduserDTOArrayList.size());

            for (int i = 0; i < aduserDTOArrayList.size(); i++) {
                // The null check comes first because && short-circuits; without it, a user with no
                // display name would throw and end the loop.
                if (((ADUserDTO) aduserDTOArrayList.get(i)).getDisplayName() != null &&
                    ((ADUserDTO) aduserDTOArrayList.get(i)).getDisplayName().startsWith("sam") ) {
                    String accountName = ((ADUserDTO) aduserDTOArrayList.get(i)).getAccountName();
                    String mailboxName = ((ADUserDTO) aduserDTOArrayList.get(i)).getMailBoxName();
                    String displayName = ((ADUserDTO) aduserDTOArrayList.get(i)).getDisplayName();
                    ExchangeConnectorInterface eci = null;
                    System.out.println("DisplayName: " + displayName + " mailboxName: " + mailboxName + " AccountName: " + accountName);
                    // Each matched user gets a new connector that logs in with the AD account name
                    // and opens the AD mailbox name. false fills the position where
                    // ExchangeConnectorDemo passes its useSsl flag.
                    eci = exchangeConFactory.createExchangeConnector(exchangeHost, accountName
                        , exchangePassword, connectorType, false, mailboxName);


                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = null;
                    Date endDate = null;
                    try {
                        // If parsing fails, the stack trace is printed, the date stays null, and
                        // getEvents still runs with it.
                        startDate = simpleDateFormat.parse("2006-11-30 06:00:00");
                        endDate = simpleDateFormat.parse("2006-11-31 21:00:00");

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    System.out.println("getting events from startDate: " + startDate + " to endDate: " + endDate);
                    ArrayList eventsArrayList = eci.getEvents(startDate, endDate, 5);

                    for (int eventCounter = 0; eventCounter < eventsArrayList.size(); eventCounter++) {
                        ExchangeEventDTO eventDTO = (ExchangeEventDTO) eventsArrayList.get(eventCounter);
                        System.out.println("event " + eventCounter + " subject: " + eventDTO.getSubject());
                    }
                }

                // This runs for every user, matched or not, so the output has one blank line per
                // AD user.
                System.out.println();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void main(String[] args) {
        combinedExample1();
    }
}
