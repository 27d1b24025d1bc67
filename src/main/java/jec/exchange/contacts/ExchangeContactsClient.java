/*
 * Reads, writes and moves Exchange contact items over WebDAV, turning each item's properties into
 * an ExchangeContactDTO and back. Every operation opens a WebdavResource through
 * ExchangeUtil.getWebdavResource from the stored connection settings and sends its requests on
 * that resource's HttpClient session. getContacts and getPublicContacts list a folder, send one
 * property request per visible item and build a DTO from the returned map. updateContact finds an
 * existing item by its uid with a SQL SEARCH and otherwise builds a new item URL from the DTO's
 * uniqueIdForUrl, then writes all fields in one PROPPATCH. deleteContact issues a MOVE into the
 * deleted-items folder.
 */
package jec.exchange.contacts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import jec.ExchangeGeneralException;
import jec.dto.ExchangeContactDTO;
import jec.framework.exchange.ExchangeUtil;
import jec.framework.exchange.TextUtils;
import jec.framework.exchange.methods.MoveMethod;
import jec.framework.exchange.methods.PropPatchMethod;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.URIException;
import app.utils.AppLogger;

import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.SearchMethod;

/**
 * Implements the Exchange connector for Contacts.
 */
public class ExchangeContactsClient {
    /**
     * Joined to the rest of each URL with no separator added, as in baseUrl +
     * "exchange/box/Contacts", so the path segments that follow start right after it.
     */
    private String baseUrl;
    /**
     * Optional path segment between baseUrl and the mailbox; updateContact treats null and ""
     * alike and then adds no segment.
     */
    private String prefix;
    /**
     * Configured mailbox used by getContacts, deleteContact and the non-public branch of
     * updateContact; updateContact's parameter of the same name hides this field, so that method
     * reads it as this.mailbox.
     */
    private String mailbox;
    private String contactsFolderName;
    /**
     * Read only by deleteContact, which uses it as the MOVE destination folder.
     */
    private String deletedFolderName;
    private String userName;
    private String password;
    private boolean useSSL;

    /**
     * Appears only at the start of the messages of the ExchangeGeneralException instances this
     * class throws.
     */
    private String handlerName = "ExchangeContactsHandler";

    /**
     * These three, with the constructor's settings, go to every getWebdavResource call; the
     * setters change them only for calls made after they run.
     */
    private String domain = null;
    private String authPath = "/exchweb/bin/auth/owaauth.dll";
    private boolean formAuth = false;

    /**
     * Only stores the settings and logs them at debug level, with the password masked; no
     * connection is made until an operation method runs.
     */
    public ExchangeContactsClient(String baseUrl, String prefix, String mailbox,
                                  String contactsFolderName, String deletedFolderName, String userName, String password, boolean useSSL) {
        this.baseUrl = baseUrl;
        this.prefix = prefix;
        this.mailbox = mailbox;
        this.contactsFolderName = contactsFolderName;
        this.deletedFolderName = deletedFolderName;
        this.userName = userName;
        this.password = password;
        this.useSSL = useSSL;

        AppLogger.getLogger().debug("============== Connector information ======================");
        AppLogger.getLogger().debug("base URL: " + this.baseUrl);
        AppLogger.getLogger().debug("userName: " + this.userName);
        AppLogger.getLogger().debug("password: XXXXXXXX");
        AppLogger.getLogger().debug("prefix: " + this.prefix);
        AppLogger.getLogger().debug("mailbox: " + this.mailbox);
        AppLogger.getLogger().debug("contactsFolderName: " + this.contactsFolderName);
        AppLogger.getLogger().debug("deletedFolderName: " + this.deletedFolderName);
        AppLogger.getLogger().debug("useSSL: " + useSSL);
        AppLogger.getLogger().debug("===========================================================");
    }


    /**
     * Returns one DTO per visible item in the configured contacts folder that yields a non-empty
     * property map; an item whose property request fails is logged and left out, so the list can
     * be shorter than the folder listing.
     */
    public ArrayList getContacts() throws ExchangeGeneralException {
        String methodName = "getContacts";
        ArrayList vAllContacts = new ArrayList();

        try {
            // Each call opens its own resource; nothing is cached between calls on this client.
            final WebdavResource wdr = ExchangeUtil.getWebdavResource(baseUrl, prefix,
                    mailbox, contactsFolderName, userName, password, useSSL, formAuth, authPath, domain);

            AppLogger.getLogger().debug("get contacts, wdr created.");

            //retrieve list of contact items under the contacts folder
            final WebdavResource[] wdrResources = wdr.listWebdavResources();
            AppLogger.getLogger().debug("get contacts, wdr list ok." + wdrResources.length);
            String sContactUrl, sContactUrlNoEnc = null;
            ExchangeContactDTO dtoContact = null;
            // One request list is reused for every item; its order and contents decide which keys
            // can appear in each returned map.
            final Vector vProperties = new Vector();
            vProperties.add("uid");
            vProperties.add("urn:schemas:contacts:givenName");
            vProperties.add("urn:schemas:contacts:middlename");
            vProperties.add("urn:schemas:contacts:sn");

            vProperties.add("urn:schemas:contacts:o");
            vProperties.add("urn:schemas:contacts:title");
            vProperties.add("urn:schemas:contacts:businesshomepage");

            vProperties.add("urn:schemas:contacts:street");
            vProperties.add("urn:schemas:contacts:l");
            vProperties.add("urn:schemas:contacts:st");
            vProperties.add("urn:schemas:contacts:postalcode");
            vProperties.add("urn:schemas:contacts:co");

            vProperties.add("urn:schemas:contacts:homeStreet");
            vProperties.add("urn:schemas:contacts:homeCity");
            vProperties.add("urn:schemas:contacts:homeState");
            vProperties.add("urn:schemas:contacts:homePostalCode");
            vProperties.add("urn:schemas:contacts:homeCountry");

            vProperties.add("urn:schemas:contacts:otherstreet");
            vProperties.add("urn:schemas:contacts:othercity");
            vProperties.add("urn:schemas:contacts:otherstate");
            vProperties.add("urn:schemas:contacts:otherpostalcode");
            vProperties.add("urn:schemas:contacts:othercountry");

            vProperties.add("urn:schemas:contacts:telephoneNumber");
            vProperties.add("urn:schemas:contacts:telephonenumber2");
            vProperties.add("urn:schemas:contacts:mobile");
            vProperties.add("urn:schemas:contacts:homePhone");
            vProperties.add("urn:schemas:contacts:otherTelephone");
            vProperties.add("urn:schemas:contacts:facsimiletelephonenumber");
            vProperties.add("http://schemas.microsoft.com/mapi/email1emailaddress");
            vProperties.add("http://schemas.microsoft.com/mapi/email2emailaddress");
            vProperties.add("http://schemas.microsoft.com/mapi/email3emailaddress");
            vProperties.add("http://schemas.microsoft.com/exchange/keywords-utf8");
            // Every per-item request goes through this one session, so authentication set up by
            // getWebdavResource carries over to them.
            HttpClient client = wdr.retrieveSessionInstance();
            AppLogger.getLogger().debug("get contacts; wdr.retrieveSessionInstance() passed.");
            for (int i = 0; i < wdrResources.length; i++) {
                final WebdavResource resource = wdrResources[i];
                // The encoded path is both the PROPFIND target and the input to extractUniqueId.
                sContactUrlNoEnc = resource.getPath();
                sContactUrl = ExchangeUtil.encodePath(sContactUrlNoEnc);
                // Hidden items are skipped after the path is computed but before any request is
                // sent for them.
                if (resource.getIsHidden()) {
                    continue;
                }
                AppLogger.getLogger().debug("Contact URL: " + sContactUrl);
                HashMap propertiesMap = null;
                // Failures are caught per item so one unreadable contact does not stop the loop;
                // propertiesMap stays null and the item is skipped below.
                try {
                    propertiesMap = ExchangeUtil.findProperties(client, sContactUrl, vProperties);
                } catch (HttpException e) {
                    AppLogger.getLogger().error(e.getMessage(), e);
                } catch (IOException e) {
                    AppLogger.getLogger().error(e.getMessage(), e);
                } catch (ExchangeGeneralException e) {
                    AppLogger.getLogger().error(e.getMessage(), e);
                }

                // A null map (failed request) and an empty map (no properties returned) both drop
                // the item without adding a DTO.
                if ((propertiesMap != null)) {
                    AppLogger.getLogger().debug("get contacts; propfind ok. " + propertiesMap.size());
                    if (propertiesMap.size() > 0) {
                        dtoContact = new ExchangeContactDTO();
                        // Receives the encoded path, so the stored id is the lowercased last
                        // encoded segment without ".eml".
                        dtoContact.setUniqueIdForUrl(extractUniqueId(sContactUrl));
                        // The plain "uid" request is read back under the key "a:uid"; the uid is
                        // what updateContact later searches for.
                        dtoContact.setExchangeId(ExchangeUtil.getMapValue(propertiesMap, "a:uid"));

                        // Each requested property is read from the map under a short prefix plus
                        // its local name: d for urn:schemas:contacts:, e for the mapi namespace
                        // and f for the exchange namespace.
                        dtoContact.setFirstName(ExchangeUtil.getMapValue(propertiesMap,
                                "d:givenName"));
                        dtoContact.setMiddleName(ExchangeUtil.getMapValue(propertiesMap,
                                "d:middlename"));
                        dtoContact.setLastName(ExchangeUtil.getMapValue(propertiesMap,
                                "d:sn"));

                        dtoContact.setCompany(ExchangeUtil.getMapValue(propertiesMap, "d:o"));
                        dtoContact.setJobTitle(ExchangeUtil.getMapValue(propertiesMap, "d:title"));
                        dtoContact.setWebAddress(ExchangeUtil.getMapValue(propertiesMap,
                                "d:businesshomepage"));

                        dtoContact.getBusinessAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap,
                                "d:street"));
                        dtoContact.getBusinessAddress().setCity(ExchangeUtil.getMapValue(propertiesMap,
                                "d:l"));
                        dtoContact.getBusinessAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                                "d:st"));
                        dtoContact.getBusinessAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                                "d:postalcode"));
                        dtoContact.getBusinessAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                                "d:co"));

                        dtoContact.getHomeAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap, "d:homeStreet"));
                        dtoContact.getHomeAddress().setCity(ExchangeUtil.getMapValue(propertiesMap, "d:homeCity"));
                        dtoContact.getHomeAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                                "d:homeState"));
                        dtoContact.getHomeAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                                "d:homePostalCode"));
                        dtoContact.getHomeAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                                "d:homeCountry"));

                        dtoContact.getOtherAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap, "d:otherstreet"));
                        dtoContact.getOtherAddress().setCity(ExchangeUtil.getMapValue(propertiesMap, "d:othercity"));
                        dtoContact.getOtherAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                                "d:otherstate"));
                        dtoContact.getOtherAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                                "d:otherpostalcode"));
                        dtoContact.getOtherAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                                "d:othercountry"));

                        dtoContact.setTelBusiness(ExchangeUtil.getMapValue(propertiesMap,
                                "d:telephoneNumber"));
                        dtoContact.setTelBusiness2(ExchangeUtil.getMapValue(propertiesMap,
                                "d:telephonenumber2"));
                        dtoContact.setTelMobile(ExchangeUtil.getMapValue(propertiesMap, "d:mobile"));
                        dtoContact.setTelHome(ExchangeUtil.getMapValue(propertiesMap, "d:homePhone"));
                        dtoContact.setTelOther(ExchangeUtil.getMapValue(propertiesMap, "d:otherTelephone"));
                        dtoContact.setFax(ExchangeUtil.getMapValue(propertiesMap,
                                "d:facsimiletelephonenumber"));

                        dtoContact.setEmail(ExchangeUtil.getMapValue(propertiesMap, "e:email1emailaddress"));
                        dtoContact.setEmail2(ExchangeUtil.getMapValue(propertiesMap, "e:email2emailaddress"));
                        dtoContact.setEmail3(ExchangeUtil.getMapValue(propertiesMap, "e:email3emailaddress"));
                        // The raw keywords-utf8 value is split into categories by
                        // ExchangeUtil.parseResponseValues.
                        dtoContact.setCategories(ExchangeUtil.parseResponseValues(ExchangeUtil.getMapValue(propertiesMap, "f:keywords-utf8")));

                        vAllContacts.add(dtoContact);
                        AppLogger.getLogger().debug("contact " + dtoContact.getEmail() + " added to list");
                    }
                }
            }

            // Reached only when the whole loop ran without a URIException or IOException escaping
            // it.
            wdr.close();
        } catch (URIException e) {
            ExchangeUtil.getRedirectUrl(e, null);
        } catch (IOException e) {
            // The message has no separator after the method name: an IOException with message
            // "timeout" gives "ExchangeContactsHandler.getContactstimeout".
            throw new ExchangeGeneralException(handlerName + "." + methodName
                    + e.getMessage());
        }

        return vAllContacts;
    }


    /**
     * Updates the item whose uid equals contact.getExchangeId() when a search finds it, and
     * otherwise creates an item named after contact.getUniqueIdForUrl(). The folder is the
     * configured contacts folder unless contactInPublicFolder is true, in which case the mailbox
     * and contactFolder arguments are used.
     */
    public void updateContact(ExchangeContactDTO contact,
                              boolean contactInPublicFolder, String mailbox, String contactFolder) throws ExchangeGeneralException {

        final String methodName = "updateContact";

        String contactUrl = null;

        boolean exists = false;

        // A non-empty exchange id only allows the search; exists is reset below and set again only
        // if the server returns a matching uid.
        if ((contact.getExchangeId() != null) && (contact.getExchangeId().length() != 0)) {
            exists = true;
        }

        WebdavResource wdr = null;
        try {
            if (!contactInPublicFolder) {
                // Private branch uses the configured mailbox and folder and ignores the mailbox
                // and contactFolder arguments.
                wdr = ExchangeUtil.getWebdavResource(baseUrl, prefix, this.mailbox, contactsFolderName, userName, password, useSSL, formAuth, authPath, domain);
            } else {
                wdr = ExchangeUtil.getWebdavResource(baseUrl, prefix, mailbox, contactFolder, userName, password, useSSL, formAuth, authPath, domain);
            }
            // The SEARCH and the PROPPATCH below both run on this session.
            HttpClient client = wdr.retrieveSessionInstance();
            String prefixStr = "";
            // Example: prefix "exchange" gives "exchange/"; null or "" gives "", so no empty
            // segment or double slash appears.
            if ((prefix != null) && (prefix.length() > 0)) {
                prefixStr = prefix + "/";
            }

            String searchRequest = null;
            String contentHref = null;
            String folderUrl;

            // XML namespace prefixes passed to addProperty with their namespace URI; they are
            // local to this request and unrelated to the a/d/e/f keys used when reading
            // properties.
            final String EXCHANGE_PREFIX = "e";
            final String EXTENDED_PROPERTY_PREFIX = "f";
            final String HOTMAIL_PREFIX = "g";

            // Example: prefix "exchange", mailbox "box", folder "Contacts" give baseUrl +
            // "exchange/box/Contacts"; the public branch joins mailbox and contactFolder to
            // baseUrl directly, without the prefix.
            if (!contactInPublicFolder) {
                folderUrl = baseUrl + prefixStr + this.mailbox + "/" + contactsFolderName;
            } else {
                folderUrl = baseUrl + mailbox + "/" + contactFolder;
            }

            // Only "&" is percent-encoded, e.g. "Sales & Ops" becomes "Sales %26 Ops"; this form
            // is used for the SEARCH target and its FROM clause, while a new item's URL below is
            // built from the unencoded folderUrl.
            String encodedUrl = folderUrl.replaceAll("&", "%26");

            if (exists) {
                //do a search to find the contact url using the external id
                // searchRequest contains the XML request to be sent
                // the id is escaped for the XML body and the SQL string literal
                String escapedExchangeId = contact.getExchangeId().replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;").replace("'", "''");
                // The "&" replacement must run first so the entities added after it are not
                // escaped again. Example: a'b&c becomes a''b&amp;c.
                searchRequest = "<?xml version=\"1.0\"?>"
                        + "<D:searchrequest xmlns:D = \"DAV:\">"
                        + "<D:sql>"
                        + "SELECT \"DAV:uid\""
                        + " FROM \"" + encodedUrl + "\" "
                        + "WHERE \"DAV:uid\" = '" + escapedExchangeId + "'"
                        + "</D:sql>"
                        + "</D:searchrequest>";

                // The request goes to the folder itself; its body carries the SQL that scopes the
                // search to that same folder.
                SearchMethod sm = new SearchMethod(encodedUrl,
                        searchRequest);

                // The status code is returned from the Execute Method call
                int statusCode = client.executeMethod(sm);
                ExchangeUtil.checkStatusCode(statusCode, null);
                Enumeration responseURLs = sm.getAllResponseURLs();
                // From here on exists means "found on the server", not "id supplied", so a stale
                // id falls through to creating a new item.
                exists = false;
                String sContactUrl;

                while (responseURLs.hasMoreElements()) {
                    sContactUrl = (String) responseURLs.nextElement();
                    AppLogger.getLogger()
                            .debug("sContactUrl: " + sContactUrl);

                    String msgExternalId;
                    Enumeration props = sm.getResponseProperties(sContactUrl);

                    // Only the first property of each response is read, which is the uid because
                    // DAV:uid is the only column selected.
                    msgExternalId = ((Property) props.nextElement())
                            .getPropertyAsString();

                    // Compared with the unescaped id, because escaping applied only to the request
                    // text; the loop stops at the first match and keeps that response URL.
                    if (msgExternalId.equals(contact.getExchangeId())) {
                        exists = true;
                        contentHref = sContactUrl;
                        AppLogger.getLogger().debug("contact exists.");
                        break;
                    }
                }
            }

            // Example: folderUrl baseUrl + "exchange/box/Contacts" and uniqueIdForUrl "abc1" give
            // baseUrl + "exchange/box/Contacts/abc1.EML".
            if (!exists) {
                contentHref = folderUrl + "/" + contact.getUniqueIdForUrl() + ".EML";
                AppLogger.getLogger().debug("adding new contact: " + contentHref);
            }

            contactUrl = contentHref;

            // One PROPPATCH carries every property, so an update rewrites all these fields from
            // the DTO rather than only changed ones.
            PropPatchMethod propPatch = new PropPatchMethod(contactUrl);
            // Built as first name, a space, last name, then trimmed, so "Ann" with an empty last
            // name gives "Ann" rather than "Ann ".
            propPatch.addProperty("fileas",
                    (TextUtils.nullToEmpty(contact.getFirstName()) + " " + TextUtils.nullToEmpty(contact.getLastName())).trim(),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("givenName",
                    TextUtils.nullToEmpty(contact.getFirstName()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("middlename",
                    TextUtils.nullToEmpty(contact.getMiddleName()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("sn",
                    TextUtils.nullToEmpty(contact.getLastName()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("o",
                    TextUtils.nullToEmpty(contact.getCompany()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("businesshomepage",
                    TextUtils.nullToEmpty(contact.getWebAddress()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("title",
                    TextUtils.nullToEmpty(contact.getJobTitle()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");

            propPatch.addProperty("street",
                    TextUtils.nullToEmpty(contact.getBusinessAddress().getStreet()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("l",
                    TextUtils.nullToEmpty(contact.getBusinessAddress().getCity()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("st",
                    TextUtils.nullToEmpty(contact.getBusinessAddress().getProvince()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("postalcode",
                    TextUtils.nullToEmpty(contact.getBusinessAddress().getPostcode()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("co",
                    TextUtils.nullToEmpty(contact.getBusinessAddress().getCountry()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");

            propPatch.addProperty("homeStreet",
                    TextUtils.nullToEmpty(contact.getHomeAddress().getStreet()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("homeCity",
                    TextUtils.nullToEmpty(contact.getHomeAddress().getCity()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("homeState",
                    TextUtils.nullToEmpty(contact.getHomeAddress().getProvince()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("homePostalCode",
                    TextUtils.nullToEmpty(contact.getHomeAddress().getPostcode()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("homeCountry",
                    TextUtils.nullToEmpty(contact.getHomeAddress().getCountry()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");

            propPatch.addProperty("otherstreet",
                    TextUtils.nullToEmpty(contact.getOtherAddress().getStreet()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("othercity",
                    TextUtils.nullToEmpty(contact.getOtherAddress().getCity()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("otherstate",
                    TextUtils.nullToEmpty(contact.getOtherAddress().getProvince()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("otherpostalcode",
                    TextUtils.nullToEmpty(contact.getOtherAddress().getPostcode()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("othercountry",
                    TextUtils.nullToEmpty(contact.getOtherAddress().getCountry()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");

            propPatch.addProperty("telephoneNumber",
                    TextUtils.nullToEmpty(contact.getTelBusiness()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("telephonenumber2",
                    TextUtils.nullToEmpty(contact.getTelBusiness2()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("mobile",
                    TextUtils.nullToEmpty(contact.getTelMobile()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("homePhone",
                    TextUtils.nullToEmpty(contact.getTelHome()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");
            propPatch.addProperty("otherTelephone",
                    TextUtils.nullToEmpty(contact.getTelOther()),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");
            propPatch.addProperty("facsimiletelephonenumber",
                    TextUtils.nullToEmpty(contact.getFax()), EXCHANGE_PREFIX,
                    "urn:schemas:contacts:");

            // Each e-mail address is written twice, as the address and as its display name, so
            // both always hold the same value.
            propPatch.addProperty("email1emailaddress",
                    TextUtils.nullToEmpty(contact.getEmail()), HOTMAIL_PREFIX,
                    "http://schemas.microsoft.com/mapi/");
            propPatch.addProperty("email1originaldisplayname",
                    TextUtils.nullToEmpty(contact.getEmail()),
                    HOTMAIL_PREFIX, "http://schemas.microsoft.com/mapi/");
            propPatch.addProperty("email2emailaddress",
                    TextUtils.nullToEmpty(contact.getEmail2()),
                    HOTMAIL_PREFIX, "http://schemas.microsoft.com/mapi/");
            propPatch.addProperty("email2originaldisplayname",
                    TextUtils.nullToEmpty(contact.getEmail2()),
                    HOTMAIL_PREFIX, "http://schemas.microsoft.com/mapi/");
            propPatch.addProperty("email3emailaddress",
                    TextUtils.nullToEmpty(contact.getEmail3()),
                    HOTMAIL_PREFIX, "http://schemas.microsoft.com/mapi/");
            propPatch.addProperty("email3originaldisplayname",
                    TextUtils.nullToEmpty(contact.getEmail3()),
                    HOTMAIL_PREFIX, "http://schemas.microsoft.com/mapi/");

            // These two item-type properties are set only when creating; an update leaves the
            // stored values as they are.
            if (!exists) { //defaults for Outlook
                propPatch.addProperty("contentclass", "urn:content-classes:person",
                        EXTENDED_PROPERTY_PREFIX, "http://schemas.microsoft.com/exchange/");
                propPatch.addProperty("outlookmessageclass", "IPM.Contact",
                        EXTENDED_PROPERTY_PREFIX, "http://schemas.microsoft.com/exchange/");
            }

            // Written on both create and update, converted to text by string concatenation.
            propPatch.addProperty("fileasid", "" + contact.getFileAsId(),
                    EXCHANGE_PREFIX, "urn:schemas:contacts:");

            // Creation and update use the same PROPPATCH; the URL chosen above is the only
            // difference between them.
            int statusCode = client.executeMethod(propPatch);

            ExchangeUtil.checkStatusCode(statusCode, null);

            wdr.close();
        } catch (URIException e) {
            ExchangeUtil.getRedirectUrl(e, null);
        } catch (IOException e) {
            throw new ExchangeGeneralException(handlerName + "." + methodName
                    + e.getMessage());
        }
    }


    /**
     * Moves the item into the deleted folder instead of removing it. The item URL is <contacts
     * folder>/<exchangeId>.EML, so the argument must be the item's file name without extension,
     * the form getContacts stores as uniqueIdForUrl, not the uid. The mailbox path is the
     * configured mailbox, as in getContacts. A recoverable transport error is only logged; other
     * transport errors are thrown.
     */
    public void deleteContact(String exchangeId) throws ExchangeGeneralException {

        // Called outside the try, so anything it throws bypasses the catches below and reaches the
        // caller directly.
        WebdavResource davResource = ExchangeUtil.getWebdavResource(baseUrl, prefix, mailbox, contactsFolderName, this.userName, password, useSSL, formAuth, authPath, domain);

        // Example: prefix "exchange", mailbox "box", folders "Contacts" and "Trash", id "abc" give
        // the source baseUrl + "exchange/box/Contacts/abc.EML" and the destination baseUrl +
        // "exchange/box/Trash/". The trailing slash names the folder as the move target.
        String prefixStr = ExchangeUtil.prefixPath(prefix);
        String contactItemUrl = baseUrl + prefixStr + mailbox + "/" + contactsFolderName + "/" + exchangeId + ".EML";
        String destContactFolder = baseUrl + prefixStr + mailbox + "/" + deletedFolderName + "/";

        // Server-relative folder path, without baseUrl, given to MoveMethod along with the two
        // full URLs.
        String sourceContactFolder = "/" + prefixStr + mailbox + "/" + contactsFolderName;

        try {
            MoveMethod moveMethod = new MoveMethod(sourceContactFolder, contactItemUrl, destContactFolder);

            HttpClient client = davResource.retrieveSessionInstance();
            // The status is then read from the method object and passed to
            // ExchangeUtil.checkStatusCode.
            client.executeMethod(moveMethod);
            int statusCode = moveMethod.getStatusCode();
            ExchangeUtil.checkStatusCode(statusCode, null);
            davResource.close();
        } catch (HttpRecoverableException e) {
            // a retry would possibly succeed
            AppLogger.getLogger().warn(e.getMessage());
        } catch (HttpException e) {
            // likely to be an unrecoverable transport problem
            e.printStackTrace();
            throw new ExchangeGeneralException(handlerName + ".deleteContact" + e.getMessage());
        } catch (IOException e) {
            // likely to be an unrecoverable transport problem
            e.printStackTrace();
            throw new ExchangeGeneralException(handlerName + ".deleteContact" + e.getMessage());
        }
    }


    /**
     * Does the same listing and per-item property read as getContacts, but for the given mailbox
     * and folder. The middle name is neither requested nor set, and per-item failures are logged
     * at warn level.
     */
    public ArrayList getPublicContacts(String mailboxUser, String folderName) throws ExchangeGeneralException {
        String methodName = "getPublicContacts";
        ArrayList contacts = new ArrayList();

        try {
            WebdavResource davResource = ExchangeUtil.getWebdavResource(baseUrl, prefix, mailboxUser, folderName, userName, password, useSSL, formAuth, authPath, domain);

            //retrieve list of contact items under the specified folder
            final WebdavResource[] wdrResources = davResource.listWebdavResources();

            String sContactUrlNoEnc;
            String sContactUrl;
            ExchangeContactDTO dtoContact;

            // Same as getContacts' list minus middlename, so returned DTOs keep their default
            // middle name.
            final Vector vProperties = new Vector();
            vProperties.add("uid");
            vProperties.add("urn:schemas:contacts:givenName");
            vProperties.add("urn:schemas:contacts:sn");

            vProperties.add("urn:schemas:contacts:o");
            vProperties.add("urn:schemas:contacts:title");
            vProperties.add("urn:schemas:contacts:businesshomepage");

            vProperties.add("urn:schemas:contacts:street");
            vProperties.add("urn:schemas:contacts:l");
            vProperties.add("urn:schemas:contacts:st");
            vProperties.add("urn:schemas:contacts:postalcode");
            vProperties.add("urn:schemas:contacts:co");

            vProperties.add("urn:schemas:contacts:homeStreet");
            vProperties.add("urn:schemas:contacts:homeCity");
            vProperties.add("urn:schemas:contacts:homeState");
            vProperties.add("urn:schemas:contacts:homePostalCode");
            vProperties.add("urn:schemas:contacts:homeCountry");

            vProperties.add("urn:schemas:contacts:otherstreet");
            vProperties.add("urn:schemas:contacts:othercity");
            vProperties.add("urn:schemas:contacts:otherstate");
            vProperties.add("urn:schemas:contacts:otherpostalcode");
            vProperties.add("urn:schemas:contacts:othercountry");

            vProperties.add("urn:schemas:contacts:telephoneNumber");
            vProperties.add("urn:schemas:contacts:telephonenumber2");
            vProperties.add("urn:schemas:contacts:mobile");
            vProperties.add("urn:schemas:contacts:homePhone");
            vProperties.add("urn:schemas:contacts:otherTelephone");
            vProperties.add("urn:schemas:contacts:facsimiletelephonenumber");
            vProperties.add("http://schemas.microsoft.com/mapi/email1emailaddress");
            vProperties.add("http://schemas.microsoft.com/mapi/email2emailaddress");
            vProperties.add("http://schemas.microsoft.com/mapi/email3emailaddress");
            vProperties.add("http://schemas.microsoft.com/exchange/keywords-utf8");

            // Shared by every per-item property request in the loop.
            HttpClient client = davResource.retrieveSessionInstance();
            for (int i = 0; i < wdrResources.length; i++) {
                final WebdavResource resource = wdrResources[i];
                sContactUrlNoEnc = resource.getPath();
                // A path already holding "%" after its first character is used unchanged, e.g.
                // "/public/Team%20List/a.EML"; otherwise the path is encoded, so a path is never
                // encoded twice.
                if (sContactUrlNoEnc.indexOf("%") > 0) {
                    AppLogger.getLogger().debug("URL contactURLNoEnc: " + sContactUrlNoEnc + " already encoded");
                    sContactUrl = sContactUrlNoEnc;
                } else {
                    sContactUrl = ExchangeUtil.encodePath(resource.getPath());
                }

                // Unlike getContacts, the hidden check comes after the encoding decision and its
                // debug log.
                if (resource.getIsHidden()) {
                    continue;
                }

                AppLogger.getLogger().debug("Contact URL: " + sContactUrl);
                HashMap propertiesMap = null;
                // Errors are logged at warn level, and the item is then skipped by the check
                // below.
                try {
                    propertiesMap = ExchangeUtil.findProperties(client, sContactUrl, vProperties);

                } catch (HttpException e) {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                } catch (IOException e) {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                } catch (ExchangeGeneralException e) {
                    AppLogger.getLogger().warn(e.getMessage(), e);
                }

                if ((propertiesMap != null) && (propertiesMap.size() > 0)) {
                    dtoContact = new ExchangeContactDTO();

                    // Takes the possibly pre-encoded URL, so the id matches what getContacts would
                    // store only when both end in the same last segment.
                    dtoContact.setUniqueIdForUrl(extractUniqueId(sContactUrl));
                    dtoContact.setExchangeId(ExchangeUtil.getMapValue(propertiesMap, "a:uid"));

                    dtoContact.setFirstName(ExchangeUtil.getMapValue(propertiesMap,
                            "d:givenName"));
                    dtoContact.setLastName(ExchangeUtil.getMapValue(propertiesMap,
                            "d:sn"));

                    dtoContact.setCompany(ExchangeUtil.getMapValue(propertiesMap, "d:o"));
                    dtoContact.setJobTitle(ExchangeUtil.getMapValue(propertiesMap, "d:title"));
                    dtoContact.setWebAddress(ExchangeUtil.getMapValue(propertiesMap,
                            "d:businesshomepage"));

                    dtoContact.getBusinessAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap,
                            "d:street"));
                    dtoContact.getBusinessAddress().setCity(ExchangeUtil.getMapValue(propertiesMap,
                            "d:l"));
                    dtoContact.getBusinessAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                            "d:st"));
                    dtoContact.getBusinessAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                            "d:postalcode"));
                    dtoContact.getBusinessAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                            "d:co"));

                    dtoContact.getHomeAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap, "d:homeStreet"));
                    dtoContact.getHomeAddress().setCity(ExchangeUtil.getMapValue(propertiesMap, "d:homeCity"));
                    dtoContact.getHomeAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                            "d:homeState"));
                    dtoContact.getHomeAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                            "d:homePostalCode"));
                    dtoContact.getHomeAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                            "d:homeCountry"));

                    dtoContact.getOtherAddress().setStreet(ExchangeUtil.getMapValue(propertiesMap, "d:otherstreet"));
                    dtoContact.getOtherAddress().setCity(ExchangeUtil.getMapValue(propertiesMap, "d:othercity"));
                    dtoContact.getOtherAddress().setProvince(ExchangeUtil.getMapValue(propertiesMap,
                            "d:otherstate"));
                    dtoContact.getOtherAddress().setPostcode(ExchangeUtil.getMapValue(propertiesMap,
                            "d:otherpostalcode"));
                    dtoContact.getOtherAddress().setCountry(ExchangeUtil.getMapValue(propertiesMap,
                            "d:othercountry"));

                    dtoContact.setTelBusiness(ExchangeUtil.getMapValue(propertiesMap,
                            "d:telephoneNumber"));
                    dtoContact.setTelBusiness2(ExchangeUtil.getMapValue(propertiesMap,
                            "d:telephonenumber2"));
                    dtoContact.setTelMobile(ExchangeUtil.getMapValue(propertiesMap, "d:mobile"));
                    dtoContact.setTelHome(ExchangeUtil.getMapValue(propertiesMap, "d:homePhone"));
                    dtoContact.setTelOther(ExchangeUtil.getMapValue(propertiesMap, "d:otherTelephone"));
                    dtoContact.setFax(ExchangeUtil.getMapValue(propertiesMap,
                            "d:facsimiletelephonenumber"));

                    dtoContact.setEmail(ExchangeUtil.getMapValue(propertiesMap, "e:email1emailaddress"));
                    dtoContact.setEmail2(ExchangeUtil.getMapValue(propertiesMap, "e:email2emailaddress"));
                    dtoContact.setEmail3(ExchangeUtil.getMapValue(propertiesMap, "e:email3emailaddress"));
                    dtoContact.setCategories(ExchangeUtil.parseResponseValues(ExchangeUtil.getMapValue(propertiesMap, "f:keywords-utf8")));

                    //add contact to list
                    contacts.add(dtoContact);
                }
            }

            // Closed only on a normal finish; both catches below leave the resource open.
            davResource.close();
        } catch (URIException e) {
            ExchangeUtil.getRedirectUrl(e, null);
        } catch (IOException e) {
            throw new ExchangeGeneralException(handlerName + "." + methodName
                    + e.getMessage());
        }
        return contacts;
    }

    /**
     * Returns the item's file name, the last segment of href, lowercased and without ".eml",
     * whatever folder it is in. Example: ".../Contacts/AbC1.EML" gives "abc1". Returns null and
     * logs an error when href has no "/".
     */
    private String extractUniqueId(String href) {
        String uniqueId = null;

        // A leading "/" yields an empty first element and trailing empty elements are dropped, so
        // "/a.EML" gives two parts and the id "a".
        String[] bits = href.split("/");

        if (bits.length > 1) {
            // The lowercasing happens first so the case-sensitive pattern also strips ".EML"; only
            // a suffix at the very end is removed, so "x.eml.bak" stays "x.eml.bak".
            uniqueId = bits[bits.length - 1].toLowerCase().replaceFirst("\\.eml$", "");
        } else {
            AppLogger.getLogger().error("UniqueIDForUrl is null");
        }
        return uniqueId;
    }

    /**
     * Used for later operations only; the constructor never logs it.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Replaces the default form-login path for later getWebdavResource calls.
     */
    public void setAuthPath(String authPath) {
        this.authPath = authPath;
    }

    /**
     * Defaults to false and is passed unchanged to every later getWebdavResource call.
     */
    public void setFormAuth(boolean formAuth) {
        this.formAuth = formAuth;
    }

}
