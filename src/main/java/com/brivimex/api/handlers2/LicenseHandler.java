/*
 * Answers "checkServerLicense" by reporting the state of the primary license feature. When the
 * user is activating, it also validates the submitted details and registers them. Every reply
 * carries the same six keys: cmdResponseFor, machineId, LicenseActivationError, LicenseError,
 * LicenseState and LicenseFeature. Defaults are set first and then overwritten by the branch
 * taken. Validation failures and activation outcomes send and return at once, and the status-only
 * paths fall through to one send at the end.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.S101;
import com.miretra.util.Validation;
import com.miretra.util.commandLine.CommandLineException;
import com.miretra.util.date.DateUtils;
import com.miretra.util.license.LicenseSpace;
import com.brivimex.api.commands.CheckServerLicenseCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

import java.util.Calendar;
import java.util.Properties;

public class LicenseHandler extends CommandHandler{
    /**
     * Key under which the client reads the outcome: "error", "validationError", "authorized",
     * "evaluating", "evaluationExpired", or an empty string by default.
     */
    private final String licenseStateKey = "LicenseState";
    /**
     * Key that tells the client which feature the reported state refers to.
     */
    private final String licenseFeatureKey = "LicenseFeature";

    @Override
    public boolean accepts(ServerCommand command) {
        if ("checkServerLicense".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException {
        LicenseManager.getInstance().getLicenseConfig();
        // The license space is read through S101, and every later status, error and registration
        // call goes to it for the primary feature.
        LicenseSpace licSpace = S101.getLicenseSpace();
        String primaryFeature = LicenseManager.getInstance().getLicenseConfig().getPrimaryLicenseFeature();

        if (command.getCommandName().equals("checkServerLicense")) {
            HeadwayLogger.info(" Command handling  " + command.getCommandName());

            // When no license code is required yet the feature is not ok, an error is reported and
            // activation handling is skipped entirely, even if the user is activating.
            if (licSpace.requiresLicenseCode() == false && licSpace.isOk(primaryFeature) == false) {
                HeadwayLogger.info(" NALP reports license code missing: " + licSpace.getLicenseStatus(primaryFeature));

                response.add("cmdResponseFor", command.getCommandName());
                response.add("machineId", licSpace.getMachineID());
                response.add("LicenseActivationError", "");
                // The reason joins the library's error text with the license status, so the client
                // sees both the message and the status code in one string.
                String reason = licSpace.getError(primaryFeature, false) + " License Error code " + licSpace.getLicenseStatus(primaryFeature)+".";
                response.add("LicenseError", reason);
                response.add(licenseStateKey, "error");
                response.add(licenseFeatureKey, primaryFeature);
            } else {

                response.add("cmdResponseFor", command.getCommandName());
                CheckServerLicenseCommand licenseCommand = (CheckServerLicenseCommand) command;
                response.add("machineId", licSpace.getMachineID());
                response.add("LicenseActivationError", "");
                response.add("LicenseError", "");
                // Non-error defaults; each branch below overwrites the fields it needs.
                response.add(licenseStateKey, "");
                response.add(licenseFeatureKey, primaryFeature);
                // Activation is requested by a public field on the command, not a getter.
                if (licenseCommand.userIsActivating) {
                    HeadwayLogger.info(" Validating form.");
                    // Checks run in a fixed order: name and company, then email present, then
                    // email format, then license code. Only the first failure is reported, with
                    // state "validationError".
                    if (licenseCommand.getFirstName().equals("") || licenseCommand.getLastName().equals("") || licenseCommand.getCompanyName().equals("")) {
                        HeadwayLogger.info(" Validation error.");
                        response.add("LicenseActivationError", "");
                        response.add("LicenseError", "Please enter your name and company name.");
                        response.add(licenseStateKey, "validationError");
                        response.send();
                        return;
                    } else if (licenseCommand.getEmail().equals("")) {
                        HeadwayLogger.info(" Validation error.");
                        response.add("LicenseActivationError", "");
                        response.add("LicenseError", "Please enter your email address.");
                        response.add(licenseStateKey, "validationError");
                        response.send();
                        return;
                    } else if (Validation.isValidEmail(licenseCommand.getEmail()) == false) {
                        HeadwayLogger.info(" Validation error.");
                        response.add("LicenseActivationError", "");
                        response.add("LicenseError", "Please enter a valid email address.");
                        response.add(licenseStateKey, "validationError");
                        response.send();
                        return;
                    } else if (licenseCommand.getLicCode().equals("")) {
                        HeadwayLogger.info(" Validation error.");
                        response.add("LicenseActivationError", "");
                        response.add("LicenseError", "Please enter your license code.");
                        response.add(licenseStateKey, "validationError");
                        response.send();
                        return;
                    } else {
                        Properties props = new Properties();
                        // Each value is trimmed before it is put into the properties given to
                        // register.
                        props.setProperty("workspacecode", licenseCommand.getLicCode().trim());
                        props.setProperty("firstname", licenseCommand.getFirstName().trim());
                        props.setProperty("lastname", licenseCommand.getLastName().trim());
                        props.setProperty("email", licenseCommand.getEmail().trim());
                        props.setProperty("company", licenseCommand.getCompanyName().trim());
                        String error;
                        HeadwayLogger.info("Licensing: About to activate/register");
                        // register returns an error string or null, but the outcome is decided by
                        // asking the license space again below, not by this string alone.
                        error = licSpace.register(props);
                        if (licSpace.isOk(primaryFeature)) {
                            // Even with the feature now ok, activation counts as failed if
                            // register returned an error or the license is still an evaluation or
                            // expired one, so only a full, current license ends as "authorized".
                            if ((error != null) || licSpace.isEvaluation(primaryFeature) || licSpace.isExpired(primaryFeature)) {
                                HeadwayLogger.warning("LicenseActivationError: " + error);
                                response.add("LicenseActivationError", "Sorry, you must enter a valid license code and details.");
                                response.add(licenseStateKey, "validationError");
                                String reason = licSpace.getError(primaryFeature, false) + " License Error code " + licSpace.getLicenseStatus(primaryFeature)+".";
                                response.add("LicenseError", reason);
                                response.send();
                                return;
                            } else {
                                response.add(licenseStateKey, "authorized");
                                HeadwayLogger.info("Licensing: Authorized");
                                // The reply to the activating client is sent first, and the user
                                // message is broadcast after it.
                                response.send();
                                //broadcast that the license is now authorized
                                response.broadcastUserMessage("Structure101 is authorized.");
                                return;
                            }
                        } else {
                            // A feature that is still not ok after registration is reported with
                            // the same reason text in both error fields.
                            HeadwayLogger.info("Licensing: Lic space not ok! " + error);
                            HeadwayLogger.warning("LicenseActivationError: " + error);
                            String reason = licSpace.getError(primaryFeature, false) + " License Error code " + licSpace.getLicenseStatus(primaryFeature)+".";
                            response.add("LicenseActivationError", reason);
                            response.add(licenseStateKey, "validationError");
                            response.add("LicenseError", reason);
                            
                            response.send();
                            return;
                        }
                    }
                } else {

                    // Status check without activation: an ok license is reported as "evaluating",
                    // with days remaining, or as "authorized"; a license that is not ok is
                    // "evaluationExpired" if expired and "error" otherwise.
                    if (licSpace.isOk(primaryFeature)) {
                        if (licSpace.isEvaluation(primaryFeature)) {
                            HeadwayLogger.info(" Evaluating product.");
                            response.add(licenseStateKey, "evaluating");

                            Calendar expires = licSpace.getExpires(primaryFeature);

                            // daysRemaining is the day count from now to the feature's expiry
                            // date, as computed by DateUtils.daysBetween.
                            response.add("daysRemaining", DateUtils.daysBetween(Calendar.getInstance(), expires));
                            response.add("LicenseActivationError", "");
                            response.add("LicenseError", "");
                        } else {
                            HeadwayLogger.info(" Authorized product.");
                            response.add(licenseStateKey, "authorized");
                            response.add("LicenseActivationError", "");
                            response.add("LicenseError", "");
                        }
                    } else if (licSpace.isExpired(primaryFeature)) {
                        // Expiry is checked only after isOk failed, so an ok license is never
                        // reported as expired here.
                        HeadwayLogger.info(" License eval expired.");
                        response.add(licenseStateKey, "evaluationExpired");
                        String reason = licSpace.getError(primaryFeature, false) + " License Error code " + licSpace.getLicenseStatus(primaryFeature)+".";
                        response.add("LicenseActivationError", "");
                        response.add("LicenseError", reason);
                    } else {
                        HeadwayLogger.info(" License error. " + licSpace.getError(primaryFeature, false)
                                + " License Error code "
                                + licSpace.getLicenseStatus(primaryFeature));

                        String reason = licSpace.getError(primaryFeature, false) + " License Error code " + licSpace.getLicenseStatus(primaryFeature)+".";

                        response.add("LicenseActivationError", "");
                        response.add(licenseStateKey, "error");
                        if(reason == null){
                            reason = "Unexpected licensing exception. Please refer to logs.";
                        }
                        response.add("LicenseError", reason);
                    }
                }
            }
            // The single send for the no-code-required error and the status-only paths; every
            // activation path has already sent and returned.
            response.send();
        }
        
    }
}
