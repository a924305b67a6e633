/*
 * A single-selection table that shows either a one-column status message or the flavors of a
 * repository. startLoad shows a message, cancels any running FlavorLoader and starts a new one.
 * The loader opens the repository off the event thread. On the event thread it then swaps in a
 * FlavorTableModel built from this table's installed registry, mode flag and publisher filter, and
 * selects a row. Failures become messages, and an IOException first offers a proxy dialog whose
 * answer starts a fresh loader. getSelectedFlavor reads the lead selection of whichever model is
 * current.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.ItemRegistry;
import com.miretra.flavor.ProductInfo;
import com.miretra.util.task.BackgroundTask;
import com.miretra.widgets.SwingTasks;
import com.miretra.widgets.table.ObjectColumn;
import com.miretra.widgets.table.ObjectTable;
import com.miretra.widgets.table.ObjectTableModel;
import com.miretra.widgets.tables.TableUtils;

import java.awt.GridLayout;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Table of the flavors available in a repository.
 *
 */
public class FlavorTable extends ObjectTable {
	private FlavorRepository repository;
	private FlavorLoader loader;

	final ItemRegistry installed;
	/**
	 * Holds the constructor's newInstallsOnly flag and is passed unchanged to each
	 * FlavorTableModel.
	 */
	final boolean installedOnly;
	final ProductInfo filter;


	/**
	 * @param newInstallsOnly  If true, only updates to flavors in the installed registry are listed;
	 * otherwise only flavors that are not yet installed are listed
	 */
	public FlavorTable(ItemRegistry installed, boolean newInstallsOnly, ProductInfo publisherFilter) {
		super(true);

		this.installed = installed;
		this.installedOnly = newInstallsOnly;
		this.filter = publisherFilter;

		setModel(new MessageModel(""));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}


	public void setMessage(String message) {
		// Code running off the event thread, such as the loader, must post its message with
		// invokeLater.
		if (!SwingUtilities.isEventDispatchThread())
			throw new RuntimeException("table message must be set in event thread");

		setModel(new MessageModel(message));
	}


	public void startLoad(RepositoryLocation repo, String selectedFlavorName) {
		setMessage("Connecting...");

		// The previous loader checks isCancelled only once, right after opening its repository, so
		// cancelling it stops it from replacing the model only if the cancel comes before that
		// check.
		if (loader != null) loader.cancel();

		loader = new FlavorLoader(repo, selectedFlavorName, false);
		loader.start();
	}


	public FlavorRepository.AvailableFlavor getSelectedFlavor() {
		// An empty model yields null before the selection is read.
		if (getFlavorModel().getItemCount() <= 0) return null;

		int index = getSelectionModel().getLeadSelectionIndex();
		// A lead selection index of -1 means no row is selected.
		return (index == -1 ? null : (FlavorRepository.AvailableFlavor)getFlavorModel().getItem(index));
	}


	public ObjectTableModel getFlavorModel() {
		return (ObjectTableModel)super.getModel();
	}

	/**
	 * Placeholder model with one blank-headed column that displays the message row; setModel
	 * replaces it once flavors load.
	 */
	public class MessageModel extends ObjectTableModel {
		public MessageModel(String msg) {
			super(false);

			addColumn(new MessageColumn());

			showMessage(msg);
		}

		public class MessageColumn extends ObjectColumn {
			public MessageColumn() {
				super.setHeader("  ");
				super.setType(FlavorRepository.AvailableFlavor.class);
				super.setPreferredWidth(240);
			}

			@Override
			public Object getValue(Object obj) {
				return obj;
			}
		}
	}

	class FlavorLoader extends BackgroundTask {
		final RepositoryLocation source;
		final String selectedName;
		/**
		 * When true, execute jumps straight to the generic failure handler without connecting; the
		 * proxy dialog's Cancel path sets it.
		 */
		final boolean retry;

		FlavorLoader(RepositoryLocation source, String selectedName, boolean retry) {
			this.source = source;
			this.selectedName = selectedName;
			this.retry = retry;
		}


		@Override
		protected void execute() {
			try {
				if (retry) throw new RuntimeException();
				// A null source leaves the current message, such as Connecting..., on screen.
				if (source == null) return;

				final FlavorRepository repository = source.openRepository();

				if (isCancelled()) return;

				// Replacing the model and selecting a row happen on the event thread, because
				// Swing components belong to that thread.
				SwingTasks.runOnEventThread(new BackgroundTask() {
					@Override
					protected void execute() {
						setModel(new FlavorTableModel(installed, installedOnly, filter));
						((FlavorTableModel)getFlavorModel()).populate(repository);

						if (((FlavorTableModel)getFlavorModel()).getRowCount() > 0) {
							// The first row is selected unless the named flavor is found in the
							// table.
							int selectedIndex = 0;

							if (selectedName != null) {
								// The name is looked up in the repository and then matched by
								// equals against the table rows, so a flavor that populate left
								// out keeps row 0 selected.
								FlavorRepository.AvailableFlavor flavor =
										repository.findByName(selectedName);
								if (flavor != null) {
									for (int i = 0; i < getFlavorModel().getItemCount(); i++) {
										if (flavor.equals(getFlavorModel().getItem(i))) {
											selectedIndex = i;
											break;
										}
									}
								}
							}

							getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
							TableUtils.scrollToRow(FlavorTable.this, selectedIndex);
						}
						else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setMessage("No currently uninstalled flavors available at this site.");
								}
							});
						}
					}
				});

				FlavorTable.this.repository = repository;
			}
			catch (FileNotFoundException notFound) {
				// A missing index file gets its own table message instead of the generic failure
				// dialog.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setMessage("Required index file missing at \"" + source.getText() + "\".");
					}
				});

				FlavorTable.this.repository = null;
			}
			catch (IOException ioe) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Allow users to enter proxy credentials
						// so that authentication can succeed and the flavors
						// list can be displayed
						JPanel panel = new JPanel();
						panel.setLayout(new GridLayout(0, 2));
						panel.add(new JLabel("Host:"));
						JTextField host = new JTextField(10);
						panel.add(host);

						panel.add(new JLabel("Port:"));
						JTextField port = new JTextField();
						panel.add(port);

						panel.add(new JLabel("Username:"));
						JTextField userName = new JTextField();
						panel.add(userName);

						panel.add(new JLabel("Password:"));
						JTextField password = new JPasswordField();
						panel.add(password);

						// OK retries the load with the new proxy settings; Cancel starts a loader
						// with retry set, which only reports the failure.
						if (JOptionPane.showConfirmDialog(FlavorTable.this, panel, "Proxy Authentication Required",
						                                  JOptionPane.OK_CANCEL_OPTION)
						    == JOptionPane.OK_OPTION) {
							// The entered values become JVM-wide http.proxy system properties,
							// which openRepository reads to install a default Authenticator before
							// the new loader connects.
							System.setProperty("http.proxyHost", host.getText());
							System.setProperty("http.proxyPort", port.getText());
							System.setProperty("http.proxyUser", userName.getText());
							System.setProperty("http.proxyPassword", password.getText());
							new FlavorLoader(source, selectedName, false).start();
						}
						else {
							new FlavorLoader(source, selectedName, true).start();
						}
					}
				});
			}
			catch (Exception e) {
						// Any other failure, including the forced one from a retry loader, shows a
						// message in the table and an error dialog.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setMessage("Connection to \"" + source.getText() + "\" failed or timedout.");
								JOptionPane.showMessageDialog(FlavorTable.this,
									new String[] {
												  "Connection to \"" + source.getText() + "\" failed or timedout.",
									              "It may be possible you are behind proxy and need to configure proxy settings for java.",
									              "Please visit troubleshoot section of help."
									              },
	                                              "Connection failed or timedout.",
	                                              JOptionPane.ERROR_MESSAGE
									);
							}
						});
				FlavorTable.this.repository = null;
			}
		}
	}


}
