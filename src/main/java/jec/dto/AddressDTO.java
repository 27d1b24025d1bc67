/*
 * Plain holder of five address fields, each null until set. ExchangeContactDTO creates one of
 * these for each address kind up front, so callers fill the fields in place rather than replacing
 * the object.
 */
package jec.dto;

/**
 * A postal address of a contact (business, home or other).
 */
public class AddressDTO {
	private String street;
	private String city;
	private String province;
	private String postcode;
	private String country;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
