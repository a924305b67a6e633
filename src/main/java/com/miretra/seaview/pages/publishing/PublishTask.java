package com.miretra.seaview.pages.publishing;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalRepository;
import com.miretra.seaview.ProjectFile;
import com.miretra.seaview.RemoteRepository;
import com.miretra.seaview.Repository;
import com.miretra.seaview.application.ApplicationContext;
import com.miretra.seaview.scripts.Script;
import com.miretra.seaview.scripts.ScriptDialogs;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.commandLine.CommandLineException;
import com.miretra.util.io.StreamGobbler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A task to publish each item of a script in a separate process, logging its progress.
 */
public class PublishTask extends Thread {

  private final ApplicationContext application;
  private final Class pageClass;
  private final Repository repository;
  private final Script script;
  private final int heapMb;
  private final int stackKb;
  private String rpKey;
  private final boolean simulate;
  private Process process;
  public int published;
  public int failed;
  public int skipped;

  public PublishTask(
      ApplicationContext application, Class pageClass,
      Repository repository, Script script, int heapMb, int stackKb,
      String rpKey, boolean simulate) {
    this.application = application;
    this.pageClass = pageClass;
    this.repository = repository;
    this.script = script;
    this.heapMb = heapMb;
    this.stackKb = stackKb;
    this.rpKey = rpKey;
    this.simulate = simulate;
    setPriority(NORM_PRIORITY);
  }

  /**
   * Items run one at a time, and each is counted as published, failed or skipped. If a remote
   * login fails the method returns early, but the finally block still logs the summary and calls
   * onComplete. Interrupting the task stops it: no further item starts.
   */
  public void run() {
    try {
      // a remote repository may need a login first
      if (repository instanceof RemoteRepository) {
        ScriptDialogs dialogs = new ScriptDialogs(application, false);
        dialogs.setKey(rpKey);
        try {
          // The key from the login replaces the given one and is passed on to every child process.
          rpKey = dialogs.login((RemoteRepository) repository, true);
        } catch (Exception e) {
          log("FAILED (" + e.getMessage() + ")");
          return;
        }
      }
      if (simulate) {
        log("Simulating script run");
        log("List below is commands that would be run");
        log("");
      }

      List list = script.getItems();
      for (int i = 0; i < list.size() && !isInterrupted(); i++) {

        Script.Item item =
            (Script.Item) list.get(i);
        // In simulation no item headers are logged, only the commands.
        if (!simulate) {
          reportItem(item, i + 1, list.size());
        }

        // The uniqueness check is skipped in simulation so that every item's command is listed.
        if (simulate || item.isUnique(repository)) {
          try {
            if (publishItem(item)) {
              published++;
            } else {
              failed++;
            }
          } catch (Exception e) {
            failed++;
            HeadwayLogger.logStackTrace(e);
          }
        } else {
          log("   SKIPPED (name or date not unique)");
          skipped++;
        }
      }
    } finally {
      if (!simulate) {
        log(" ");
        log("Summary");
        log("   Published: " + published);
        log("   Skipped: " + skipped);
        log("   Failed: " + failed);
      }
      // Always reached, even after an early return or an exception, so listeners always learn the
      // run ended.
      onComplete();
    }
  }

  protected void reportItem(final Script.Item item, final int index,
                            final int count) {
    log("");
    log(index + "/" + count + ": " + item.getRepositoryProject().getName() + "/" + item.getLabel());
  }

  protected void onComplete() {
  }

  protected void log(String message) {
    HeadwayLogger.info(message);
  }

  private boolean publishItem(Script.Item item)
      throws CommandLineException, IOException, InterruptedException {

    ProjectFile project = item.createProjectFile();
    project.setFile(
        File.createTempFile(Branding.getBrand().getAbbrevName() + "_", ".tmp"));

    project.save();
    // In simulation the temp project file is kept so the listed commands can be run later.
    // Otherwise it is removed when this JVM exits.
    if (!simulate) {
      project.getFile().deleteOnExit();
    }

    ArrayList list = new ArrayList();
    list.add(
        System.getProperty("java.home") +
        File.separator + "bin" + File.separator + "java");
    list.add("-Xmx" + heapMb + "m");   //max heap
    list.add("-Xss" + stackKb + "k");

    String cp = System.getProperty("java.class.path");
    HeadwayLogger.info("Classpath: " + cp);
    list.add("-classpath");

    if (cp.length() > 0) {
      // run with the same class path as this instance
      list.add(cp);
    } else {
      // placeholder entry when the class path is empty
      list.add("no-jars-found");
    }

    list.add(pageClass.getName());

    if (repository instanceof LocalRepository) {
      list.add(((LocalRepository) repository).getLocation().getAbsolutePath());
    } else if (repository instanceof RemoteRepository) {
      list.add(((RemoteRepository) repository).getURL());
      // The rpkey option is only added when there is a key. It goes, after the class name, into an
      // argument file that only this user can read and the java launcher expands, so no command
      // line or logged command shows the key. Like the project file it is kept in simulation.
      if (rpKey != null) {
        Path args = Files.createTempFile(Branding.getBrand().getAbbrevName() + "_", ".args");
        Files.write(args, (pageClass.getName() + " \"-rpkey="
            + rpKey.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").getBytes());
        if (!simulate) {
          args.toFile().deleteOnExit();
        }
        list.set(list.indexOf(pageClass.getName()), "@" + args);
      }
    } else {
      throw new RuntimeException("Repository type unknown!");
    }

    list.add(item.getRepositoryProject().getName());

    addOption(list, "project", project.getFile().getAbsolutePath());
    addOption(list, "label", item.getLabel());
    // The date is formatted with this JVM's default locale date style.
    addOption(list, "date",
        DateFormat.getDateInstance().format(item.getDate()));

    String[] cmd = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      cmd[i] = list.get(i).toString();
    }

    logCommand(new ArgList(cmd).toString());
    if (simulate) {
      // A simulated item counts as published without starting a process.
      return true;
    }

    process = Runtime.getRuntime().exec(cmd, null, application.getWorkingDirectory());

    String header = item.getLabel() + ":   ";
    // Standard output and error are each drained on their own thread so the child cannot stall on
    // a full pipe. Every line is prefixed with the item label.
    StreamGobbler[] outputGobblers = {new OutputGobbler(process.getInputStream()), new OutputGobbler(process.getErrorStream())};
    for (int i = 0; i < outputGobblers.length; i++) {
      outputGobblers[i].setPrefix(header);
      outputGobblers[i].start();
    }

    // Only exit code 0 counts as success. An interrupt while waiting destroys the child and stays
    // set, so the run starts no further item.
    boolean result;
    try {
      result = process.waitFor() == 0;
    } catch (InterruptedException e) {
      process.destroy();
      interrupt();
      throw e;
    }
    process = null;
    return result;
  }

  private class OutputGobbler extends StreamGobbler {

    OutputGobbler(InputStream stream) {
      super(stream);
    }

    @Override
    protected void handleLine(String header, String line) {
      log(header + line);
    }
  }

  private void addOption(ArrayList list, String key, String value) {
    list.add("-" + key + "=" + value);
  }

  protected void logCommand(String commandMessage) {
    if (!simulate) {
      log("Command: " + commandMessage);
    } else {
      log(commandMessage);
    }
  }
}
