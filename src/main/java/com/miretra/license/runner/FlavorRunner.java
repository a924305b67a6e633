/*
 * Loads a module dependency graph for a flavor as a Model, and lets the load go ahead only when
 * the flavor holds a license. load first resolves the flavor, creating it from the factory when
 * none was given, then calls requireLicense. If that fails, it shows an HTML dialog with the
 * machine id and cancels the load. When a runner command is set, RunnerProcess runs it to
 * completion with its output going to logFile; the file named by flavorId must then exist and be
 * non-empty, and GraphXmlReader parses that same file into the graph that the returned Model
 * wraps. Every failure leaves load through sneakyThrow, so checked exceptions escape without being
 * declared.
 */
package com.miretra.license.runner;

import com.miretra.brands.Branding;
import com.miretra.foundation.xb.Model;
import com.miretra.foundation.xb.ModelSource;
import com.miretra.logging.HeadwayLogger;
import com.miretra.flavor.Flavor;
import com.miretra.flavor.FlavorFactory;
import com.miretra.flavor.FlavorHolder;
import com.miretra.flavor.UnlicensedFlavorException;
import com.miretra.util.BrowserLauncher;
import com.miretra.util.progress.OperationCanceledException;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.widgets.StandardDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class FlavorRunner implements FlavorHolder, ModelSource {

	/**
	 * Set by the constructor or created lazily in load. GraphXmlReader and RunnerProcess read this
	 * field directly, so it must be non-null before either of them is built.
	 */
	Flavor flavor;
	/**
	 * Used as a file path: the runner must write its output there, and GraphXmlReader parses that
	 * same file.
	 */
	final String flavorId;
	/**
	 * Command and arguments passed to Runtime.exec. When null, nothing is run and whatever file
	 * already sits at flavorId is parsed.
	 */
	final String[] runnerCommand;
	final File logFile;
	final FlavorFactory flavorsPool;

	public FlavorRunner(FlavorFactory flavorsPool, Flavor flavor, String flavorId, String[] cmd) {
		this.flavor = flavor;
		this.flavorId = flavorId;
		this.runnerCommand = cmd;
		this.flavorsPool = flavorsPool;
		// The log goes to last-runner.log in the user's home directory when that exists as a
		// directory; otherwise it is resolved against the working directory.
		File homeDir = directoryIfExists(System.getProperty("user.home"), null);
		logFile = homeDir != null ? new File(homeDir, "last-runner.log") : new File("last-runner.log");
	}

	/**
	 * Returns the path as a File only when it exists and is a directory. A null path, a missing or
	 * non-directory path, or any exception from the checks all yield defaultDirectory, which may
	 * itself be null, as in the constructor.
	 */
	static File directoryIfExists(String pathname, File defaultDirectory) {
		File result = defaultDirectory;
		if (pathname != null) {
			try {
				File directory = new File(pathname);
				if (directory.exists() && directory.isDirectory()) {
					result = directory;
				}
			}
			catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public boolean supportsLicensing() {
		return true;
	}

	@Override
	public boolean isUnrestricted() {
		return false;
	}

	@Override
	public Model load(Model node, ProgressMonitor monitor) {
		try {
			//we'll want to invoke the runner here
			if (this.flavor == null && this.flavorsPool != null) {
				this.flavor = this.flavorsPool.create(this.flavorId, monitor);
			}
			// Reached when no flavor was given and either there is no factory or the factory
			// produced none.
			if (this.flavor == null) {
				throw new IllegalStateException("Required flavor is undetermined.");
			}
			// Built only on the unlicensed path. It acts both as the hyperlink listener for the
			// message pane and as the clipboard owner for the copied machine id.
			class UnlicensedDialog implements ClipboardOwner, HyperlinkListener {
				/**
				 * Single quotes in this pattern are MessageFormat quoting and are removed from the
				 * output, so a literal quote needs to be doubled. Placeholders {0} to {5} are
				 * filled from aobj in order.
				 */
				private final MessageFormat messageFormat = new MessageFormat(
						"<html><body><basefont face='Arial'><b>{0}</b><p>{1}." +
								"<p>For general queries and evaluation licenses, please contact {2}." +
								"<p>To purchase a license for a specific flavor or flavor domain (e.g. com.mycompany.*), please contact {3}." +
								"<p>Your machine id is <b>{4}</b> (click {5} to copy to clipboard).");
				final String mid;

				public UnlicensedDialog(String machineId) {
					this.mid = machineId;
				}

				public void showDialog(Flavor flavor) {

					StringBuffer msg1 = new StringBuffer();
					msg1.append("<font color=red>").append("Unlicensed flavor: ").append(flavor.getName()).append("</font>");
					String msg2 = "Sorry, you need a license to use this flavor";
					// A license error from the flavor replaces the generic sentence and adds a
					// pointer to the About dialog. The pattern supplies the closing period after
					// either text.
					String err = flavor.getLicenseError();
					if (err != null) {
						msg2 = err + ". See the Licensed Flavors Tab in the About Dialog for more information on installed and licensed flavors";
					}
					// Argument order must match the placeholders. msg1 is a StringBuffer, which
					// MessageFormat formats through its string form.
					Object[] aobj = {msg1, msg2, mailtoLink("info@company.example"), mailtoLink("sales@company.example"), mid, "<a href='https://zzz/zzz'>here</a>"};

					String msg = this.messageFormat.format(aobj);
					JEditorPane jep = createEditorPane(msg);
					// Takes the background colour from a fresh dialog's content pane so the
					// read-only pane blends into the dialog.
					jep.setBackground(new JDialog().getContentPane().getBackground());
					jep.setPreferredSize(new Dimension(400, 300));
					JScrollPane jsp = new JScrollPane(jep);
					jsp.setPreferredSize(new Dimension(400, 300));
					jsp.setBorder(null);

					final StandardDialog dialog = new LicenseDialog(jsp);
					dialog.setVisible(true);
				}

				/**
				 * Shows only one of its first two buttons. Both confirm and cancel simply hide the
				 * dialog, and nothing is returned from the user's choice.
				 */
				private class LicenseDialog extends StandardDialog {
					LicenseDialog(Component content) {
						super(null, true);
						setTitle(Branding.getBrand().getAppName());
						super.setContent(content);
						getButton(0).setEnabled(true);
						getButton(1).setVisible(false);
						pack();
					}

					@Override
					protected void onConfirm() {
						setVisible(false);

					}

					@Override
					protected void onCancel() {
						setVisible(false);

					}
				};

				/**
				 * Read-only HTML pane whose links are routed to hyperlinkUpdate. The caret is
				 * placed at the start with nothing selected, so the view opens at the top of the
				 * message.
				 */
				private JEditorPane createEditorPane(String message) {
					JEditorPane jep = new JEditorPane();
					jep.setEditable(false);
					jep.setContentType("text/html");
					jep.setEditorKit(new HTMLEditorKit());
					jep.setText(message);
					jep.addHyperlinkListener(this);
					jep.moveCaretPosition(0);
					jep.select(0, 0);
					return jep;
				}

				private String mailtoLink(String mailtoString) {
					return "<a href='mailto:" + mailtoString + "'>" + mailtoString + "</a>";
				}

				@Override
				public void hyperlinkUpdate(HyperlinkEvent ev) {
					// Only clicks count; hover enter and exit events are ignored.
					if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						// The https link copies the machine id to the system clipboard; every
						// other link, such as the mailto links, is handed to BrowserLauncher.
						if ("https".equals(ev.getURL().getProtocol())) {
							StringSelection stringSelection = new StringSelection(mid);
							Clipboard clip = Toolkit.getDefaultToolkit()
									.getSystemClipboard();
							clip.setContents(stringSelection, this);
						} else {
							BrowserLauncher.openURL(null, ev.getURL().toString());
						}
					}
				}

				@Override
				public void lostOwnership(Clipboard arg0, Transferable arg1) {
				}
			}

			try {
				// requireLicense reports a missing license by throwing UnlicensedFlavorException.
				// Only that exception is handled here; any other goes to the outer catch.
				this.flavor.requireLicense();
			}
			catch (UnlicensedFlavorException ufe) {
				HeadwayLogger.logStackTrace(ufe);

				// Falls back to "unknown" when the flavor has no license space or that space
				// returns no machine id.
				String machineId = "unknown";
				if (this.flavor.getLicenseSpace() != null) {
					String id = this.flavor.getLicenseSpace().getMachineID();
					if (id != null) {
						machineId = id;
					}
				}
				// The dialog is shown before the cancel exception, so the user sees why the load
				// stopped. Callers see an ordinary cancel, not a license error.
				new UnlicensedDialog(machineId).showDialog(this.flavor);
				throw new OperationCanceledException();
			}
			if (this.runnerCommand != null) {
				// The constructor itself runs the command and returns only after the process and
				// both output pumps have finished, so no reference is kept.
				new RunnerProcess(this, monitor, this.logFile);
				// Checked before the output file is tested, so a cancel made while the runner ran
				// is handled ahead of the runner-failed error below.
				monitor.checkCanceled();
				final File runnerConfigFile = new File(this.flavorId);
				// A missing or zero-length output file counts as a runner failure. The message
				// includes the log path and the full log text from readLogFile.
				if (!runnerConfigFile.exists() || runnerConfigFile.length() == 0) {
					String msg = "It looks as though the runner failed. See logfile \n" + this.logFile.getAbsolutePath() + "\nfor details.\n\nError Details\n" + readLogFile();
					throw new Exception(msg);
				}
			}

			// The reader's constructor does the whole parse and dependency resolution. Its graph
			// is then wrapped with this runner as the model source.
			GraphXmlReader loader = new GraphXmlReader(monitor, this);
			Model result = new Model(loader.graph, this);
			return result;
		}
		catch (Throwable t) {
			// Catches everything, including OperationCanceledException and the plain Exception
			// above, and rethrows it unchanged without a checked declaration.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns "" when the log file does not exist. Otherwise it returns every line, each preceded
	 * by a newline. Read errors are logged instead of thrown, so the failure message can still be
	 * built.
	 */
	private String readLogFile() {
		String errDetails = "";

		if (this.logFile.exists()) {
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				fis = new FileInputStream(this.logFile);
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
				String data = null;
				while ((data = br.readLine()) != null) {
					errDetails += "\n" + data;
				}
				fis.close();
				isr.close();
				br.close();
			}
			catch (FileNotFoundException e) {
				HeadwayLogger.info("Logfile not found check manually");
				HeadwayLogger.logStackTrace(e);
			}
			catch (IOException ioe) {
				HeadwayLogger.info("Error reading logfile ");
				HeadwayLogger.logStackTrace(ioe);
			}
			finally {
				fis = null;
				isr = null;
				br = null;
				// An empty log, or a read that failed before any line was read, becomes the fixed
				// "Error Reading Logfile" text.
				if (errDetails.length() < 1) {
					errDetails = "Error Reading Logfile";
				}
			}
		}
		return errDetails;
	}

	@Override
	public boolean isDemo() {
		return false;
	}

	@Override
	public Flavor getFlavor() {
		return this.flavor;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is unchecked and the
		// original throwable propagates as it is. The RuntimeException return type only lets
		// callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
