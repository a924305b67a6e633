/*
 * Wizard panel that lets the user pick a flavor repository site, browse that site's flavors in a
 * table, and download chosen ones into the pack's flavor directory. Changing the site reloads the
 * table, and selecting exactly one row shows that flavor's description below it. commitTo gathers
 * the rows whose downloaded flag is set and, when there are any and the flavor directory exists,
 * starts a thread that submits a DownloadTask to the controller frame's task runner. The task
 * downloads each flavor, removes older installed copies with the same name, and then loads
 * licenses.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.Flavor;
import com.miretra.flavor.ProductInfo;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.task.Task;
import com.miretra.util.task.TaskProgress;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FlavorInstallPanel extends WizardPanel implements ChangeListener, ListSelectionListener {

    private final FlavorRepositoryChooser siteSelector;
    protected final FlavorTable flavorTable;
    protected final JScrollPane tableScroll;
    private final Box formBox;

    private final AnyClientPack pack;
    private final DescriptionPanel description = new DescriptionPanel();
    /**
     * Rebuilt on each commitTo and handed to the download task, which reads it on a background
     * thread after commitTo has returned.
     */
    private ArrayList selectedFlavors;

    public FlavorInstallPanel(AnyClientPack pack, boolean showInstalledFlavorsOnly, ProductInfo preferredInfo) {

        this.pack = pack;

        //If a site was specified, then this should happen before the FlavorRepositoryChooser is created
        if (preferredInfo != null && preferredInfo.site != null) {
            try {
                RepositoryLocation preferred = new RepositoryLocation(preferredInfo.site, null);
                pack.recentFlavors.prioritize(preferred);
            } catch (Exception e) {
                //ignore an unusable site
            }
        }
        this.siteSelector = new FlavorRepositoryChooser(pack.recentFlavors);
        
        // The table reads flavors from the pack's pool, can be limited to installed ones, and
        // receives the preferred info passed to this constructor.
        this.flavorTable = new FlavorTable(pack.getFlavorPool(), showInstalledFlavorsOnly, preferredInfo);
        this.tableScroll = flavorTable.getScrollPane();
        this.formBox = Box.createVerticalBox();

        // Subclasses can override getIndent to shift the whole form right by that many pixels; the
        // default of 0 adds no border.
        if (getIndent() > 0) {
            formBox.setBorder(BorderFactory.createEmptyBorder(0, getIndent(), 0, 0));
        }

        //Let the user pick the site they want to see flavors for

        addRow(formBox, new Object[]{"Flavor site: ", null}, 3);
        addRow(formBox, new Object[]{siteSelector}, 10);
        addRow(formBox, new Object[]{"Flavors: ", null}, 3);

        //Let the user pick the flavors they want to install
        addRow(formBox, new Object[]{flavorTable.getScrollPane()}, 0);
        addRow(formBox, new Object[]{description}, 0);

        setLayout(new BorderLayout());
        add(formBox, BorderLayout.CENTER);

        //Listen for flavor selection and site changes

        flavorTable.getSelectionModel().addListSelectionListener(this);
        siteSelector.addChangeListener(this);
        // Fires the chooser's change listeners once this panel has registered, so stateChanged can
        // start loading the table for the initially selected site.
        siteSelector.notifyListeners();
    }

    protected int getIndent() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "Install flavors";
    }

    @Override
    public String getDescription() {
        return "The table below lists the available flavors on the specified site. To install, tick the relevant checkbox(es), " +
                "and then <b>OK</b> to begin installation. After downloads are complete, select <b>File/New</b> " +
                "and choose the desired <b>flavor</b> from the <b>Project type</b> dropdown to begin the project creation wizard.";
    }

    @Override
    public void init(Object data) {
    }

    @Override
    public boolean commitTo(Object obj) {

        this.selectedFlavors = new ArrayList();

        for (int q = 0; q < flavorTable.getRowCount(); q++) {

            // Only AvailableFlavor rows with the downloaded flag set are collected; rows of other
            // types are skipped.
            if (flavorTable.getItem(q) instanceof FlavorRepository.AvailableFlavor) {
                FlavorRepository.AvailableFlavor af = (FlavorRepository.AvailableFlavor) flavorTable.getItem(q);
                if (af.downloaded) {
                    selectedFlavors.add(af);
                }
            }
        }

        // Nothing starts when no row qualifies or the flavor directory does not exist. The method
        // returns true either way, so the download never holds up the wizard.
        if ((selectedFlavors.size() > 0) && (pack.flavorDir.exists())) {
            DownloadThread dt = new DownloadThread();
            dt.start();
        }

        return true;


    }


    @Override
    public String checkSettings() {
        return null;
    }

    private class DownloadThread extends Thread {

        DownloadThread() {
            super();
        }

        @Override
        public void run() {

            // getController throws IllegalStateException when no controller was set; that falls
            // into the last catch and is only logged as an error.
            try {
                DownloadTask task = new DownloadTask(pack.flavorDir, selectedFlavors);
                pack.getController().getFrame().getTaskRunner().submit(task);
            } catch (com.miretra.util.progress.CancelledException e) {
                HeadwayLogger.info(" Extract job was cancelled!");
            } catch (com.miretra.util.task.AbortedException f) {
                HeadwayLogger.info(" Extract job was cancelled!");
            } catch (Exception e) {
                HeadwayLogger.error(" Extract job failed: " + e.getMessage());
            }
        }
    }

    private class DownloadTask extends Task {

        final File target;
        final ArrayList flavors;

        public DownloadTask(File target, ArrayList flavors) {

            super("Downloading flavors...", false, true);
            this.target = target;
            this.flavors = flavors;
        }

        @Override
        protected final Object execute() {

            // The elapsed time in milliseconds is logged once every flavor has been processed.
            long startTime = System.currentTimeMillis();

            HeadwayLogger.debug("Starting download of all flavors");

            // Progress has one step per selected flavor, and each step is taken after that
            // flavor's download and cleanup.
            TaskProgress progress = new TaskProgress(this, "Downloading flavors", flavors.size());
            startProgress(progress);

            FlavorRepository.AvailableFlavor af;
            Flavor flavorVo;

            for (int q = 0; q < flavors.size(); q++) {

                af = (FlavorRepository.AvailableFlavor) flavors.get(q);

                List currentPackages = new ArrayList();

                // Collect the home directories of installed flavors with the same name
                for (int k = 0; k < pack.getFlavorPool().size(); k++) {
                    flavorVo = pack.getFlavorPool().get(k);
                    if (af.name.equals(flavorVo.getName())) {
                        currentPackages.add(flavorVo.getHome());
                    }
                }

                // The old homes were gathered before this call and are deleted only after it
                // returns. If downloadTo throws, the loop is left and the previous installs stay
                // on disk.
                af.downloadTo(target);

                // Remove the previously installed copies
                for (Iterator iterator = currentPackages.iterator(); iterator.hasNext();) {
                    File file = (File) iterator.next();
                    // Only directories are removed; a home that is a plain file is left in place.
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    }
                }

                stepProgress(progress, true);
            }

            // Licenses are loaded once, after the loop; the cast on null selects the LicenseSpace
            // overload.
            pack.loadLicenses((LicenseSpace) null);

            long endTime = System.currentTimeMillis();
            HeadwayLogger.info("Time to download and load all flavors was " + (endTime - startTime));

            finishProgress(progress);
            return null;
        }

        /**
         * Deletes depth-first, removing children before their directory. The first failure stops
         * the walk and returns false, leaving the remaining entries in place.
         */
        private boolean deleteRecursively(File file) {
            if (file.isDirectory()) {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    boolean deleted = deleteRecursively(new File(file, files[i]));
                    if (!deleted) {
                        return false;
                    }
                }
            }
            return file.delete();
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Site changed
        refreshTable((String) null);
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
         // The description is shown only when exactly one row is selected and it maps to an
         // available flavor; any other selection blanks it. notifyChanged runs on every selection
         // event.
         if (description != null) {
            if (   flavorTable.getSelectedRowCount() == 1) {
                
                FlavorRepository.AvailableFlavor af = flavorTable.getSelectedFlavor();

                if (   af != null) {
                    description.setDescription(af.description);
                } else {
                    description.setDescription(null);
                }

            } else {
                description.setDescription(null);
            }
        }

        notifyChanged();
    }

    private void refreshTable(String message) {

        try {
            // A malformed site URL shows a message in the table that quotes the text typed into
            // the chooser, instead of loading.
            flavorTable.startLoad(siteSelector.getSelectedRepository(), message);
        } catch (MalformedURLException e) {
            flavorTable.setMessage("Invalid URL \"" + siteSelector.getSelectedText() + "\" entered.");
        }

        notifyChanged();
    }

    private class DescriptionPanel extends JPanel {

        private JLabel label = new JLabel();

        public DescriptionPanel() {
            super.setBorder(new TitledBorder("Description"));
            setLayout(new BorderLayout());
            add(label, BorderLayout.CENTER);
        }

        public void setDescription(String s) {
            // null becomes four spaces, so the label never holds empty text.
            label.setText((s == null) ? "    " : s);
        }
    }

}
