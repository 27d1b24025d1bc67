/*
 * Logs in to Active Directory with fixed administrator credentials, runs one LDAP filter search
 * under a fixed base DN, and prints five attributes for each user returned. Any failure, from
 * building the connector through printing, ends the run with a stack trace.
 */
import java.util.ArrayList;

import jec.ActiveDirectoryConnector;
import jec.dto.ADUserDTO;

public class ADConnectorExamples {
    private static void printActiveDirectoryUsers() {
        ActiveDirectoryConnector adc = null;
        ArrayList aduserDTOArrayList = null;
        // The ad.url system property replaces the default URL when it is set, so the target
        // directory can change without editing the code.
        String adUrl = System.getProperty("ad.url", "ldap://10.13.1.2:389");
        String adBaseDn = "OU=qa,DC=EXAMPLECO,DC=com";
        String adUser = "Administrator";
        String adPassword = "<ad-password>";

        try {
            adc = new ActiveDirectoryConnector(adUrl, adBaseDn);
            adc.connect(adUser, adPassword);
            System.out.println("connected.");
            // The filter is an AND of two terms: mail must match the wildcard pattern, and
            // displayName must not match the pattern after the NOT.
            aduserDTOArrayList = adc.getUsers("(&(mail=*@EXAMPLECO.COM) (!(displayName=*doe)) )");

            System.out.println("num of users2: " + aduserDTOArrayList.size());

            for (int i = 0; i < aduserDTOArrayList.size(); i++) {
                System.out.println("User" + i );
                System.out.println(((ADUserDTO) aduserDTOArrayList.get(i)).getDisplayName());
                System.out.println(((ADUserDTO) aduserDTOArrayList.get(i)).getMailBoxName());
                System.out.println(((ADUserDTO) aduserDTOArrayList.get(i)).getEmailAddress());
                System.out.println(((ADUserDTO) aduserDTOArrayList.get(i)).getForename());
                System.out.println(((ADUserDTO) aduserDTOArrayList.get(i)).getAccountName());
                System.out.println();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        printActiveDirectoryUsers();

    }

}
