/*
 * Answers the "checkServerLicense" command in one of two ways. It reports the state of the
 * product's primary license feature, or, when the user is activating, it validates the submitted
 * form and registers a license code. The response carries a machine id, the feature name, a state
 * under the LicenseState key and two error texts. Status reports fall through to a single send at
 * the end, while every activation branch sends its own response and returns early. All license
 * queries go to the one license space fetched at the start.
 */
package com.brivimex.api.commandhandlers;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.S101;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.EmailValidator;
import com.brivimex.api.server.ProductLicensing;
import com.brivimex.api.commands.CheckServerLicenseCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.context.CommandContext;
import com.brivimex.api.responders.ICommandResponse;

import java.util.Calendar;
import java.util.Properties;

public class LicenseCheckCommandHandler extends CommandHandler {

	/**
	 * Response key whose value is empty, evaluating, authorized, evaluationExpired, error or
	 * validationError.
	 */
	private final String licenseStateKey = "LicenseState";
	private final String licenseFeatureKey = "LicenseFeature";
	
	@Override
	public boolean matches(ServerCommand cmd) {
		if("checkServerLicense".equals(cmd.getCommandName())) return true;
		return false;
	}
	
	@Override
	public void handle(CommandContext context,
			ServerCommand cmd, ICommandResponse response) throws com.miretra.util.commandLine.CommandLineException {

		ProductLicensing.getInstance().getProduct();
		LicenseSpace licenseSpace = S101.getLicenseSpace();
		
		String licenseFeature = ProductLicensing.getInstance().getProduct().getPrimaryLicenseFeature();

		if (!cmd.getCommandName().equals("checkServerLicense"))
			return;

		HeadwayLogger
				.info(" Command handling  " + cmd.getCommandName());

		// The status branch needs the space to require a license code or the feature to be valid;
		// any other state goes to the final else.
		if (licenseSpace.requiresLicenseCode()
				|| licenseSpace.isOk(licenseFeature)) {
			response.add("cmdResponseFor", cmd.getCommandName());
			// The command must be a CheckServerLicenseCommand here, otherwise this cast throws
			// ClassCastException, which the dispatcher catches and logs.
			CheckServerLicenseCommand cslCommand = (CheckServerLicenseCommand) cmd;
			
			response.add("machineId", licenseSpace.getMachineID());
			response.add("LicenseActivationError", "");
			response.add("LicenseError", "");
			response.add(licenseStateKey, "");
			response.add(licenseFeatureKey, licenseFeature);

			// Without activation, the state is read as is, checked in this order: valid and
			// evaluation, valid and permanent, expired, then any other failure.
			if (!cslCommand.userIsActivating) {
				if (licenseSpace.isOk(licenseFeature)) {
					if (licenseSpace.isEvaluation(licenseFeature)) {
						HeadwayLogger.info(" Evaluating product.");
						response.add(licenseStateKey, "evaluating");
						Calendar expires = licenseSpace.getExpires(licenseFeature);
						response.add("daysRemaining", com.miretra.util.date.DateUtils
								.daysBetween(Calendar.getInstance(), expires));
						response.add("LicenseActivationError", "");
						response.add("LicenseError", "");
					} else {
						HeadwayLogger.info(" Authorized product.");
						response.add(licenseStateKey, "authorized");
						response.add("LicenseActivationError", "");
						response.add("LicenseError", "");
					}
				} else if (licenseSpace.isExpired(licenseFeature)) {
					HeadwayLogger.info(" License eval expired.");
					response.add(licenseStateKey, "evaluationExpired");
					String licErr = licenseSpace.getError(licenseFeature, false)
							+ " License Error code "
							+ licenseSpace.getLicenseStatus(licenseFeature)
							+ ".";
					response.add("LicenseActivationError", "");
					response.add("LicenseError", licErr);
				} else {
					HeadwayLogger.info(" License error. "
							+ licenseSpace.getError(licenseFeature, false)
							+ " License Error code "
							+ licenseSpace.getLicenseStatus(licenseFeature));
					String licErr = licenseSpace.getError(licenseFeature, false)
							+ " License Error code "
							+ licenseSpace.getLicenseStatus(licenseFeature)
							+ ".";
					response.add("LicenseActivationError", "");
					response.add(licenseStateKey, "error");
					response.add("LicenseError", (licErr == null)?"Unexpected licensing exception. Please refer to logs.":licErr);
				}
			}
			else {
				HeadwayLogger
				.info(" Validating form.");
				
				// Form checks run in a fixed order: name and company, email present, email format,
				// license code. The first failure sends a validationError with its message and
				// returns. Values are compared untrimmed here, and are trimmed only when copied
				// into the registration properties.
				if(cslCommand.getFirstName().equals("") 
				   || cslCommand.getLastName().equals("") 
				   || cslCommand.getCompanyName().equals("")) {
					HeadwayLogger
					.info(" Validation error.");
					response.add("LicenseActivationError", "");
					response.add("LicenseError", "Please enter your name and company name.");
					response.add(licenseStateKey, "validationError");
					response.send();
					return;
				}

				if(cslCommand.getEmail().equals("")) {
					HeadwayLogger
					.info(" Validation error.");
					response.add("LicenseActivationError", "");
					response.add("LicenseError", "Please enter your email address.");
					response.add(licenseStateKey, "validationError");
					response.send();
					return;
				}

				else if (!EmailValidator.isValid(cslCommand.getEmail())) {
					HeadwayLogger
					.info(" Validation error.");
					response.add("LicenseActivationError", "");
					response.add("LicenseError", "Please enter a valid email address.");
					response.add(licenseStateKey, "validationError");
					response.send();
					return;
				}
				
				else if (cslCommand.getLicCode().equals("")) {
					HeadwayLogger
					.info(" Validation error.");
					response.add("LicenseActivationError", "");
					response.add("LicenseError", "Please enter your license code.");
					response.add(licenseStateKey, "validationError");
					response.send();
					return;					
				}

				// Registration input: the trimmed license code under workspacecode, plus the
				// user's first and last name, email and company.
				Properties lcProps = new Properties();
				lcProps.setProperty("workspacecode", cslCommand.getLicCode().trim());

				lcProps.setProperty("firstname", cslCommand.getFirstName().trim());
				lcProps.setProperty("lastname", cslCommand.getLastName().trim());
				lcProps.setProperty("email", cslCommand.getEmail().trim());
				lcProps.setProperty("company", cslCommand.getCompanyName().trim());

				String licMessage;

				HeadwayLogger
				.info("Licensing: About to activate/register");

				licMessage = licenseSpace.register(lcProps);

				if (licenseSpace.isOk(licenseFeature)) {
					// Authorized needs all of these: a null message from register, and a feature
					// that is now valid, not an evaluation and not expired. A valid evaluation
					// license after registration is therefore reported as a failed activation.
					if (licMessage == null && !licenseSpace.isEvaluation(licenseFeature) && !licenseSpace.isExpired(licenseFeature)) {
						response.add(licenseStateKey, "authorized");
						HeadwayLogger
								.info("Licensing: Authorized");
						response.send();
						// Success is both answered on this request and announced as a user message
						// through the response's broadcast.
						response.broadcastUserMessage("Structure101 is authorized.");
						return;
					} else {
						HeadwayLogger.error("LicenseActivationError: " + licMessage);
						response.add("LicenseActivationError", "Sorry, you must enter a valid license code and details.");
						response.add(licenseStateKey, "validationError");
						response.add("LicenseError", licenseSpace.getError(licenseFeature, false)
								+ " License Error code "
								+ licenseSpace.getLicenseStatus(licenseFeature)
								+ ".");
						response.send();
						return;
					}
				} else {
					// When the feature is still not valid after registration, the same error text
					// goes into both LicenseActivationError and LicenseError.
					HeadwayLogger
							.warning("Licensing: Lic space not ok! "
									+ licMessage);
					HeadwayLogger.error("LicenseActivationError: " + licMessage);
					String licErr = licenseSpace.getError(licenseFeature, false)
							+ " License Error code "
							+ licenseSpace.getLicenseStatus(licenseFeature)
							+ ".";
					response.add("LicenseActivationError", licErr);
					response.add(licenseStateKey, "validationError");
					response.add("LicenseError", licErr);
					response.send();
					return;
				}
			}
		} else {
			// Reports state error with the license error text, reading no form fields from the
			// command.
			HeadwayLogger.info(" NALP reports license code missing: "
					+ licenseSpace.getLicenseStatus(licenseFeature));
			response.add("cmdResponseFor", cmd.getCommandName());
			response.add("machineId", licenseSpace.getMachineID());
			response.add("LicenseActivationError", "");
			response.add("LicenseError", licenseSpace.getError(licenseFeature, false)
					+ " License Error code "
					+ licenseSpace.getLicenseStatus(licenseFeature)
					+ ".");
			response.add(licenseStateKey, "error");
			response.add(licenseFeatureKey, licenseFeature);
		}
		// Reached only by the status report and the final else branch; every activation path has
		// already sent and returned.
		response.send();
	}
}
