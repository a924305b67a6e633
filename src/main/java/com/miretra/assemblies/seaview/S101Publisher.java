/*
 * Runs a command-line batch publish of a project snapshot into a repository. main checks the
 * arguments, and the constructor does the work: it picks a remote or local repository from the
 * first parameter, loads the project from parameter 2, reads the options, configures a
 * BatchSnapshotPublisher and calls publish(). printUsage writes help to standard error and ends
 * with System.exit(1), so a call to it does not return. Exit code 0 means the publish finished,
 * and 2 means the constructor threw.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.LanguagePackHolder;

import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

public class S101Publisher extends BatchApplication {

  /**
   * Parses the publish options and publishes the snapshot.
   */
  private S101Publisher(LanguagePackHolder browser, PublisherCommandLine commandProcessor) throws Exception {

    super(browser, commandProcessor);

    // Any first parameter starting with "http" (https included) selects the remote repository and
    // must parse as a URL; anything else goes to ensureDirectory as a directory path.
    String source = commandProcessor.requireParameter(0).value;
    com.miretra.seaview.TargetRepository depot;
    if (source.startsWith("http")) {
      depot = new com.miretra.seaview.RemoteTargetRepository(languagePackHolder, new URL(source));

    } else {
      depot = new com.miretra.seaview.LocalTargetRepository(languagePackHolder, ensureDirectory(source, false));
    }

    String projectName = commandProcessor.requireParameter(1).value;

    // A null project goes to printUsage, which exits with code 1, so the steps below never see a
    // null project.
    com.miretra.seaview.ProjectToPublish projectTarget = loadProject(2, commandProcessor);
    if (projectTarget == null)
      printUsage(languagePackHolder.getProjectFactory());

    String label = commandProcessor.getOptionValue("label");
    Date date = null;
    String dateString = commandProcessor.getOptionValue("date");
    // Parsing uses the default locale's date format, the same one printUsage shows; an unparsable
    // value throws ParseException, which main turns into exit code 2.
    if (dateString != null)
      date = DateFormat.getDateInstance().parse(dateString);
    String rpKey = commandProcessor.getOptionValue("rpkey");
    PublisherCommandLine.Argument opt_overwrite = commandProcessor.findOption("overwrite");
    PublisherCommandLine.Argument opt_pseudo = commandProcessor.findOption("pseudoPublish");
    PublisherCommandLine.Argument opt_enforce = commandProcessor.findOption("enforce");
    // enforce and onlyNew are rejected outright rather than ignored, which ends in a stack trace
    // and exit code 2.
    if (opt_enforce != null)
      throw new IllegalArgumentException("[ERROR] enforce no longer supported in S101Publisher. Use S101Headless to achieve this functionality.");
    PublisherCommandLine.Argument opt_onlyNew = commandProcessor.findOption("onlyNew");
    if (opt_onlyNew != null)
      throw new IllegalArgumentException("[ERROR] onlyNew no longer supported in S101Publisher. Use S101Headless to achieve this functionality.");

    final com.miretra.seaview.pages.publish.BatchSnapshotPublisher publisher = new com.miretra.seaview.pages.publish.BatchSnapshotPublisher(this);
    publisher.getRequest().setLanguagePack(languagePackHolder); // TODO localize further into BatchSnapshotPublisher?
    publisher.getRequest().setProject(projectTarget);
    publisher.getRequest().setRepository(depot);

    publisher.setDepotName(projectName);
    publisher.setLabel(label);
    publisher.setDate(date);
    publisher.setRemotePublishKey(rpKey);
    // A batch run never prompts for a key, so only the rpkey option can supply one.
    publisher.setAskForKey(false);
    // Only the presence of these two options matters; any value given with them is ignored.
    if (opt_pseudo != null)
      publisher.setPseudoPublish(true);
    if (opt_overwrite != null)
      publisher.setOverwrite(true);

    publisher.publish();

    System.out.println("Done");

  }

  protected String getProgramName() {

    return "Batch publisher";

  }

  protected String d() {

    return Branding.getBrand().getBrandedFeature("publisher");

  }

  public static void main(String[] args) throws Exception {

    LanguagePackHolder browser = LanguagePackSource.getDefaultLanguagePack();

    try {
      PublisherCommandLine commandProcessor = new PublisherCommandLine(args);
      if (commandProcessor.countParameters() < 2)
        printUsage(browser.getProjectFactory());

      // Fewer than two parameters never get here because printUsage exits; index 2 is where the
      // project specification starts, matching loadProject(2, ...) in the constructor.
      if (!handleCommand(browser.getProjectFactory(), 2, commandProcessor))
        printUsage(browser.getProjectFactory());

      try {
        new S101Publisher(browser, commandProcessor);
        System.exit(0);
      } catch (Exception e) {
        e.printStackTrace();
        System.exit(2);
      }

    } catch (Exception e) {
      // Failures while parsing the arguments or in handleCommand print only their message, then
      // the usage text, with exit code 1.
      System.err.println(e.getMessage());
      printUsage(browser.getProjectFactory());
    }

  }

  private static void printUsage(com.miretra.seaview.ProjectLoaderHolder projectFactory) {

    String[] helpRepositoryPath = { "The path to the " + Branding.getBrand().getAppName() + " repository root directory" };

    String[] helpRepositoryProject = { "The name of the project in the repository to which this snapshot will be",
        "published (a new repository project will be created automatically if the",
        "named project does not exist)" };

    String[] helpLabel = { "A label for the snapshot, typically the version number. If specified, this",
        "must be unique within the repository project" };
    // Today's date is formatted with the same DateFormat the constructor parses with, so the
    // example matches the expected input.
    String[] helpDate = { "A date for the snapshot. If specified, this must be unique within the",
        "repository project. The format for today's date is " + DateFormat.getDateInstance().format(new Date()) };
    String[] helpRpKey = { "Remote publish key. Required if publishing to a web repository that is", "password-protected" };

    System.err.println();
    System.err.println("Usage: java [vmargs] " + S101Publisher.class.getName() + " <rep-path> <rep-project> <project-spec> [-label=<label>] [-date=<date>] [-rpkey=<key>]");
    System.err.println();

    System.err.println("Required arguments");
    System.err.println();
    printSection("rep-path", helpRepositoryPath);
    printSection("rep-project", helpRepositoryProject);
    printProjectSpec(projectFactory);

    System.err.println();
    System.err.println("Optional arguments");
    System.err.println();
    printSection("label", helpLabel);
    printSection("date", helpDate);
    printSection("rpkey", helpRpKey);

    System.err.println();
    printExamples(projectFactory);

    System.exit(1);
  }

}
