/*
 * Carries one contact between the caller and ExchangeContactsClient. The URL id addresses the
 * item, and the Exchange uid matches an existing one. The three address objects are created with
 * the DTO and only exposed through getters, so callers fill them in place. Every other field is
 * null or 0 until set.
 */
package jec.dto;

import java.util.Vector;

/**
 * A contact, as ExchangeContactsClient reads and writes it. The three addresses are never null.
 */
public class ExchangeContactDTO {
	/** the item id in the contacts folder URL, without ".EML" */
	private String uniqueIdForUrl;
	/** the DAV:uid of the item, by which updateContact finds an existing contact */
	private String exchangeId;
	/**
	 * Each name part is optional and stays null until set.
	 */
	private String firstName;
	private String middleName;
	private String lastName;
	private String company;
	private String jobTitle;
	private String webAddress;
	/**
	 * Created here and given no setter, so each getter returns the same object for the DTO's whole
	 * lifetime.
	 */
	private AddressDTO businessAddress = new AddressDTO();
	private AddressDTO homeAddress = new AddressDTO();
	private AddressDTO otherAddress = new AddressDTO();
	/**
	 * Phone and fax numbers are free-form strings stored as given; nothing here checks their
	 * format.
	 */
	private String telBusiness;
	private String telBusiness2;
	private String telMobile;
	private String telHome;
	private String telOther;
	private String fax;
	/**
	 * Three independent email slots; any of them may be null.
	 */
	private String email;
	private String email2;
	private String email3;
	/** category names (String), or null when the contact has none */
	private Vector categories;
	/**
	 * Starts at 0; the class declares a getter for it but no setter.
	 */
	private int fileAsId;

	public String getUniqueIdForUrl() {
		return uniqueIdForUrl;
	}

	public void setUniqueIdForUrl(String uniqueIdForUrl) {
		this.uniqueIdForUrl = uniqueIdForUrl;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public AddressDTO getBusinessAddress() {
		return businessAddress;
	}

	public AddressDTO getHomeAddress() {
		return homeAddress;
	}

	public AddressDTO getOtherAddress() {
		return otherAddress;
	}

	public String getTelBusiness() {
		return telBusiness;
	}

	public void setTelBusiness(String telBusiness) {
		this.telBusiness = telBusiness;
	}

	public String getTelBusiness2() {
		return telBusiness2;
	}

	public void setTelBusiness2(String telBusiness2) {
		this.telBusiness2 = telBusiness2;
	}

	public String getTelMobile() {
		return telMobile;
	}

	public void setTelMobile(String telMobile) {
		this.telMobile = telMobile;
	}

	public String getTelHome() {
		return telHome;
	}

	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}

	public String getTelOther() {
		return telOther;
	}

	public void setTelOther(String telOther) {
		this.telOther = telOther;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail2() {
		return email2;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public String getEmail3() {
		return email3;
	}

	public void setEmail3(String email3) {
		this.email3 = email3;
	}

	/**
	 * The Vector is stored by reference as given, and the class declares no getter for it.
	 */
	public void setCategories(Vector categories) {
		this.categories = categories;
	}

	public int getFileAsId() {
		return fileAsId;
	}
}
