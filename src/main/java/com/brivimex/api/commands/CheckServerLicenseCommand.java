/*
 * Names itself checkServerLicense and carries an activation flag plus read-only form fields. The
 * form fields start as empty strings rather than null.
 */
package com.brivimex.api.commands;

/**
 * Asks for the licence state of the server; when the user is activating, it carries the details
 * of the activation form.
 */
public class CheckServerLicenseCommand extends ServerCommand {

	/**
	 * Passed to the base class as the command's name, which picks this class when the JSON is read
	 * back.
	 */
	public static final String COMMAND_NAME = "checkServerLicense";

	/**
	 * Public and false unless set; it is the only field without a getter.
	 */
	public boolean userIsActivating;
	protected String firstName = "";
	protected String lastName = "";
	protected String companyName = "";
	protected String email = "";
	protected String licCode = "";

	public CheckServerLicenseCommand() {
		super(COMMAND_NAME);
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getEmail() {
		return email;
	}

	public String getLicCode() {
		return licCode;
	}
}
