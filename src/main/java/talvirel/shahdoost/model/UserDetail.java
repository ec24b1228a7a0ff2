package talvirel.shahdoost.model;

/**
 * Plain user holder. The names start empty, and the phone number starts null until the service
 * returns one.
 */
public class UserDetail {
	private String FirstName = "";
	private String LastName = "";
	private String MobileDeviceID = "";
	private String PhoneNumber = null;

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public void setMobileDeviceID(String mobileDeviceID) {
		MobileDeviceID = mobileDeviceID;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
}
