/*
 * Implements a generic language pack for the host application. It keeps a flavors directory, loads
 * flavor definitions and their icons from that directory under a licence space, and hands fixed
 * factories, slicers, dicers and view builders to the host through getters. The directory is set
 * by setFlavorsDir or restore and saved under the "g" settings node; when it is missing or
 * invalid, customSetupRequired is true and performCustomSetup opens the setup wizard. loadFlavors
 * must run after the directory is set, or getFlavors and icon lookup see nothing installed.
 * findOrInstallFlavor reads a data file's flavor, downloads it from the recorded site when it is
 * not installed, and reloads.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.assemblies.seaview.r;
import com.miretra.brands.Branding;
import com.miretra.foundation.d.a_2;
import com.miretra.foundation.d.ac;
import com.miretra.foundation.d.c_2;
import com.miretra.foundation.d.y_2;
import com.miretra.util.ResourceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AnyLanguagePack extends com.miretra.assemblies.seaview.o implements com.miretra.seaview.pages.k,
        com.miretra.a.a.d {

    /**
     * Handed out by getProjectFactory and built with a reference to this pack.
     */
    final f projectFactory = new f(this);

    /**
     * A single instance that serves as the filter factory, the pattern provider, the fallback for
     * cell icons and the source of level info.
     */
    final d transformations = new d(this);

    /**
     * getCodemapViewBuilder returns index 0, so the codemap builder must stay first in this array.
     */
    private final com.miretra.foundation.d.m[] viewBuilders =

        new com.miretra.foundation.d.m[] { new com.miretra.a.a.a.b() };

    /**
     * Built from the scope factory's e criterion followed by byte_; CODEMAP_SLICER below places
     * the d criterion between the same two.
     */
    public static final a_2 COLLABORATION_SLICER =

        new com.miretra.foundation.d.g.b(new y_2[] { com.miretra.a.a.a.g.a().e, com.miretra.a.a.a.g.byte_ });

    public static final a_2 CODEMAP_SLICER =

        new com.miretra.foundation.d.g.b(new y_2[] { com.miretra.a.a.a.g.a().e, com.miretra.a.a.a.g.a().d, com.miretra.a.a.a.g.byte_ });

    /**
     * getDicers returns this array without copying it, so every caller shares the same instance.
     */
    private final com.miretra.foundation.d.p[] dicers = { new com.miretra.a.a.a.d() };

    /**
     * Null until setFlavorsDir or restore assigns it; restore stores the path without checking it,
     * so hasFlavorsDir and customSetupRequired check existence again each time they are called.
     */
    protected File flavorsDir;

    /**
     * Registered with the bG chain in aI and read by checkForUpdates, which casts its a3() entry
     * to p.
     */
    protected com.miretra.util.recents.RecentsList recentRepositories = new j(10);

    /**
     * Resolves icon resources relative to flavorsDir; loadFlavors rebuilds it and sets it to null
     * when no directory is set.
     */
    private com.miretra.widgets.u.e flavorIcons = null;

    /**
     * Null before loading, after a failed load or when no directory is set; getFlavors replaces
     * null with an empty instance.
     */
    private com.miretra.a.a.l flavors = null;

    /**
     * Passed with the current flavors to each reader/writer that getXBReaderWriter creates.
     */
    private String defaultFlavor = null;

    //jpanel for about box
    private JPanel aboutPanel = new JPanel(new BorderLayout());

    /**
     * Registers the recent repositories when bG is present, then loads flavors with a null licence
     * space; if bG is null, loadFlavors finds no licence space and throws.
     */
    protected void aI() {
        if (bG != null) {
            bG.nd().try_().if__6(recentRepositories);
        }
        loadFlavors(null);
    }

    /**
     * Passes a null licence space, so loadFlavors looks one up through bG.
     */
    protected void setFlavorsDir(File flavorsDir) throws Exception {
        setFlavorsDir(flavorsDir, null);
    }

    /**
     * Accepts only an existing directory, and stores it before loading so that loadFlavors sees
     * it; on rejection it throws and leaves the previous flavorsDir in place.
     */
    protected void setFlavorsDir(File flavorsDir,
            com.miretra.util.license.LicenseSpace licenseSpace) throws Exception {
        if (flavorsDir != null && flavorsDir.exists() && flavorsDir.isDirectory()) {
            this.flavorsDir = flavorsDir;
            loadFlavors(licenseSpace);
        } else {
            if (flavorsDir != null) {
                throw new IllegalStateException("Flavor directory  does not exist, or is not a directory.");
            } else {
                throw new IllegalStateException("Flavor directory is null.");
            }
        }
    }

    /**
     * This will search the flavor dir, and then load the flavor information for reading licenses and for 
     * installing new languages.
     * 
     * @param licenseSpace
     *            The licence space used to verify licence details.
     */
    public void loadFlavors(com.miretra.util.license.LicenseSpace licenseSpace) {
        // With no licence space passed in, it falls back to the object stored under "licenses" in
        // the bG chain.
        if (licenseSpace == null && bG != null)
            licenseSpace =
                (com.miretra.util.license.LicenseSpace) bG.nd().a((Object) "licenses");
        if (licenseSpace == null) {
            throw new r("Cannot find licenseSpace ... please verify you have valid licenses.");
        }
        if (flavorsDir != null) {
            com.miretra.logging.HeadwayLogger.info(" Flavor pool directory is " + flavorsDir.getAbsolutePath());
            try {
                // A failure while building the flavor set is swallowed and leaves flavors null;
                // the icon resolver below is still created for the directory.
                flavors = new com.miretra.a.a.p(flavorsDir, licenseSpace);
            } catch (Exception e) {
                flavors = null;
            }
            flavorIcons = new com.miretra.widgets.u.e(ResourceLocator.forDirectory(flavorsDir, null));
        } else {
            // Clearing both fields keeps icon lookup and getFlavors from using data from a
            // previously set directory.
            flavors = null;
            flavorIcons = null;
        }
    }

    public String[] getAddEntityStrings() {
        return new String[] { "Module", "gen/module.gif", "Modules" };
    }

    public boolean canPersistOffenders() {
        return true;
    }

    public String flattenToEntityActionName() {

        return "Flattened to modules";
    }

    public String flattenToLeafFolderActionName() {

        return "Flattened to leaf modules";
    }

    /**
     * Offenders are produced only when both arguments are non-null and the selection's lx() is a
     * com.miretra.foundation.b.m; in every other case the method returns null.
     */
    public com.miretra.seaview.c getOffenders(c_2 scope, com.miretra.foundation.b.e sel)

    throws Exception {
        if (sel != null && scope != null && sel.lx() instanceof com.miretra.foundation.b.m) {
            com.miretra.seaview.c offenders =

            new com.miretra.seaview.metrics.analysis.e(sel, scope);

            return offenders;

        }
        return null;
    }

    public Object newKeyForTypeAndPattern(String typeName, com.miretra.foundation.d.l node,

    String nodeName, boolean return_pairs) {

        // The node and return_pairs are ignored; for example, type "Module" and node name "core"
        // give the key "Module.core".
        return typeName + "." + nodeName;
    }

    /**
     * This will check the flavors directory is set and is valid.
     */
    public boolean customSetupRequired() {
        // Returns the negation of the same three checks that hasFlavorsDir makes.
        if (flavorsDir != null && flavorsDir.exists() && flavorsDir.isDirectory()) {
            return false;
        } else {
            return true;
        }
    }

    public void performCustomSetup() {
        // The wizard's parent comes from the bG chain, so bG must be set before this is called.
        new SetupWizard(bG.nd().if_()).start();
    }

    private boolean hasFlavorsDir() {
        if (flavorsDir != null && flavorsDir.exists() && flavorsDir.isDirectory()) {
            return true;
        } else {
            return false;
        }

    }

    public void showInstallDialog(boolean select_new_flavor) {
        if (!hasFlavorsDir()) {
            // The install dialog is not opened when the directory is missing, because installs
            // need a target directory.
            JOptionPane.showMessageDialog(aH().nd().if_(), "Expected flavor home not found.",
                    "Install", JOptionPane.ERROR_MESSAGE);
        } else {
            // The select_new_flavor flag is passed into the m panel that the dialog shows.
            new InstallDialog(bG.nd().if_(),
                    new m(this, select_new_flavor, null)).a((Object) null);
        }
    }

    public String checkForUpdates() throws Exception {
        // When the recents list yields an a3() entry, that entry is given the flavor set from
        // getFlavors, which is never null; otherwise a fixed message is returned.
        if (recentRepositories.a3() != null) {
            return ((p) recentRepositories.a3()).a(getFlavors());
        }
        return "There are no flavor-repositorys recorded to check against.";
    }

    /**
     * Saves app-specific settings to the supplied settings object.
     */
    public void save(com.miretra.util.properties.Options settings) {
        // Settings go into the "g" sub-node under the key "flavorsDir", which is omitted when no
        // directory is set; restore reads the same key back.
        com.miretra.util.properties.Options gSettings = settings.else_("g");
        if (flavorsDir != null) {
            gSettings.a("flavorsDir", flavorsDir.getAbsolutePath());
        }
    }

    /**
     * Restores app-specific settings from the supplied settings object.
     */
    public void restore(com.miretra.util.properties.Options settings) {
        String flavorsDirPath = settings.else_("g").case_("flavorsDir");
        // A missing key clears the directory, and the next customSetupRequired call then reports
        // that setup is needed.
        flavorsDir = flavorsDirPath != null ? new File(flavorsDirPath) : null;
    }

    public com.miretra.util.recents.RecentsList getRecentRepositories() {
        return recentRepositories;
    }

    public com.miretra.foundation.d.p[] getDicers() {
        return dicers;
    }

    public File getFlavorsDir() {
        return flavorsDir;
    }

    public String getDisplayName() {
        return "Generic";
    }

    public String getDisplayName(String baseName) {
        return baseName;
    }

    public String getDisplayName(String baseName, String projectName) {

        return baseName + " " + projectName;
    }

    public String getSymbolicName() {
        return "gen";
    }

    public String getStatus() {
        return null;
    }

    public com.miretra.a.a.l getFlavors() {
        // The empty instance is stored, so later calls return the same object until loadFlavors
        // replaces it.
        if (flavors == null) {
            flavors = new com.miretra.a.a.l();
        }
        return flavors;
    }

    public com.miretra.foundation.d.m[] getViewBuilders() {
        return viewBuilders;
    }

    public com.miretra.foundation.d.m getCodemapViewBuilder() {
        return viewBuilders[0];
    }

    public com.miretra.seaview.s getProjectFactory() {
        return projectFactory;
    }

    public a_2 getCollaborationSlicer() {
        return COLLABORATION_SLICER;
    }

    public a_2 getCodemapSlicer() {
        return CODEMAP_SLICER;
    }

    public com.miretra.foundation.b.b getMetricFactory() {
        return com.miretra.a.a.a.e.a();
    }

    public ac getScopeFactory() {

        return com.miretra.a.a.a.g.a();

    }

    public com.miretra.util.filters.FilterFactory getTransformationsFactory() {

        return transformations;

    }

    /**
     * Returns null when iA() is false. Otherwise it chooses a resource name in order: from the
     * type info of a com.miretra.a.a.a.c node, then from flavor.else_() for
     * com.miretra.foundation.d.a.d nodes, then from the flavor's type info for iS(), and finally
     * from the type name plus ".gif". The flavor's case_() is then prefixed. For example, if
     * case_() gives "x" and type "pkg" has no type info, it looks up "x/pkg.gif" through
     * flavorIcons.
     */
    protected ImageIcon if__2(com.miretra.foundation.d.l vnode,

    boolean forTree) {

        if (!vnode.iA())
            return null;

        String resourceName = null;

        com.miretra.a.a.o flavor = com.miretra.a.a.p.a(vnode);

        if (vnode instanceof com.miretra.a.a.a.c) {

            com.miretra.a.a.a.c m = (com.miretra.a.a.a.c) vnode;

            // When bD is set and the type info's do_ flag is false, the general module icon comes
            // from the application resources, not from the flavor icons.
            if (bD && !m.kc().r6.try_.do_)

                return aH().nd().do_().a(

                "gen/module_general.gif").do_();

            resourceName = m.kc().r6.try_.a();

        }

        if (resourceName == null) {

            if (vnode instanceof com.miretra.foundation.d.a.d) {

                resourceName = flavor.else_() + ".gif";

            } else {

                String type = vnode.iS();

                com.miretra.a.a.h ti = flavor.do_(type);

                // The same bD override as above, applied to the type info that the flavor looks up
                // by node type.
                if (ti != null && !ti.do_ && bD) return aH().nd().do_().a("gen/module_general.gif").do_();

                resourceName = ti != null ? ti.a() : (type + ".gif");

            }

        }

        // Both branches above produce a name relative to the flavor, so the prefix is added once
        // here.
        resourceName = flavor.case_() + "/" + resourceName;

        return flavorIcons.a(resourceName).do_();

    }

    /**
     * This is used for cell icon lookup on modules
     */
    public ImageIcon getCellIcon(String type) {

        // The node type is compared case-sensitively with the lower-cased literals. For example,
        // "tangle" or "orphangroup" loads "tangle.gif" or "orphangroup.gif" from the application
        // resources, while "Tangle" fails to match and goes to transformations.
        if ("Tangle".toLowerCase().equals(type) ||

        "Tangle-Amber".toLowerCase().equals(type) ||

        "Cluster".toLowerCase().equals(type) ||

        "OrphanGroup".toLowerCase().equals(type) ||

        "Orphan".toLowerCase().equals(type)) {

            return aH().nd().do_().a(
                    type + ".gif").do_();

        }
        // Every other type is resolved by transformations against the flavor icon resolver.
        return transformations.a(type, flavorIcons);
    }

    public void setDefaultFlavor(String flavorName) {
        this.defaultFlavor = flavorName;
    }

    public com.miretra.foundation.xb.a getXBReaderWriter() {
        // Reads the flavors field directly rather than calling getFlavors, so it receives null
        // before loading.
        return new com.miretra.a.a.b.e(flavors, defaultFlavor);
    }

    public com.miretra.foundation.layering.e getPatternProvider() {
        return transformations;
    }

    public String[] getAdditionalFilePicker() {

        return new String[] { "xml", "xml data file" };

    }

    /**
     * This will display the about box, this will run a worker thread that will go off and 
     * get all of the flavor descriptor information. This will display a hour glass icon while
     * the list is loaded.
     */
    public JPanel getCustomisedAboutBox() {

        //get the vector of modules, this goes off to the license lib to get all the details 
        //about the license. 
        aboutPanel.setBackground(Color.WHITE);
        // Runs off the event thread because getFlavors and the licence lookups are done for every
        // flavor before any text is shown.
        Runnable r = new Runnable() {

            public void run() {

                aboutPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                final StringBuffer msg = new StringBuffer();
                msg.append("<html>");
                msg.append("<p>");
                com.miretra.a.a.l flavors = getFlavors();
                // For each flavor it writes a heading built from d() (a space when d() is null),
                // byte_() and char_(), followed by the expiry, the licence file and the install
                // directory.
                for (int i = 0; i < flavors.if_(); i++) {

                    com.miretra.a.a.o modFlav = flavors.if__2(i);
                    String expires = "";
                    String licLoc = "";
                    try {
                        msg.append("<h2>" + (modFlav.d() != null ? modFlav.d() : " ") + " " + modFlav.byte_() +
                                " " + modFlav.char_() + "</h2>");

                        com.miretra.util.license.License lic = modFlav.goto_();
                        // The expiry text is built first and replaced with "Expires: None" when
                        // the licence has no date; a com.miretra.a.a.q failure shows its message,
                        // and any other failure shows a fixed text.
                        expires = ("Expires: " + lic.new_());
                        com.miretra.logging.HeadwayLogger.info("expires " + expires);
                        licLoc = modFlav.if__2();
                        // When an exception is thrown before this point, licLoc stays empty and
                        // the "License file:" line is shown with no value.
                        if (licLoc == null) {
                            licLoc = "None";
                        }
                        if (lic.new_() == null) {
                            expires = "Expires: None";
                        }
                    } catch (com.miretra.a.a.q se) {
                        expires = "Sorry license is Expired. " + se.getMessage();
                        com.miretra.logging.HeadwayLogger.info("Catch : " + modFlav.byte_() + "  " + se.toString());
                    } catch (Exception e) {
                        expires = "Sorry license is expired";
                        com.miretra.logging.HeadwayLogger.info("Catch : " + modFlav.byte_() + "  " + e.toString());
                    }
                    msg.append(expires);
                    msg.append("<br><b>License file:</b>" + licLoc);
                    msg.append("<br><b>Install dir:</b> " + modFlav.b());
                    msg.append("</p>");

                    msg.append("<br>");
                }

                msg.append("</html>");
                // Display it in the EDT.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    // msg is final so that this inner runnable can capture it; the pane is added
                    // and the cursor reset together once the HTML is complete.
                    public void run() {
                        aboutPanel.add(createHtmlPane(msg.toString()), BorderLayout.CENTER);
                        aboutPanel.setCursor(Cursor.getDefaultCursor());
                    }
                });
            }
        };
        // The method returns the panel at once, and its content appears later when the posted
        // runnable runs.
        new Thread(r).start();

        return aboutPanel;
    }

    // Create a non-editable Java HTML component.
    private JEditorPane createHtmlPane(String msg) {
        // The HTML editor kit is installed before setText so the message is parsed as HTML; the
        // caret is then placed at 0 with an empty selection.
        JEditorPane ta = new JEditorPane();
        ta.setEditable(false);
        ta.setContentType("text/html");
        ta.setEditorKit(new javax.swing.text.html.HTMLEditorKit());
        ta.setText(msg);
        ta.moveCaretPosition(0);
        ta.select(0, 0);
        return ta;
    }

    public com.miretra.a.a.o findOrInstallFlavor(String dataFile, com.miretra.util.progress.ProgressMonitor progress) throws Exception {

        // The data file must be set, exist and be non-empty, and c.a must give a result with a
        // non-null do_, before any lookup is tried.
        if (dataFile == null) {
            throw new Exception("Expected data file not set. Flavor cannot be determined.");
        }

        File f = new File(dataFile);

        if (!f.exists() || f.length() == 0) {
            throw new Exception("Expected data file \"" + f.getAbsolutePath() + "\" not found. Flavor cannot be determined.");
        }

        com.miretra.a.a.c flavorName = com.miretra.a.a.c.a(dataFile);

        if (flavorName == null || flavorName.do_ == null) {
            throw new Exception("Could not determine flavor in \"" + f.getAbsolutePath() + "\".");
        }



        // An installed flavor that matches the data file's entry is returned without any download.
        com.miretra.a.a.o flavor = getFlavors().a(flavorName);

        if (flavor != null) return flavor;

        //no good, need to download

        if (flavorName.do_ == null) {
            throw new Exception("Flavor in \"" + f.getAbsolutePath() + "\" has no name attribute.");
        }

        // A download needs the if_ value, which is used as the repository location below.
        if (flavorName.if_ == null) {
            throw new Exception("Flavor in \"" + f.getAbsolutePath() + "\" has no site attribute.");
        }



        // The task is declared with 6 units; a(task, true) is called after each of the five
        // stages, and if__4 closes the task at the end.
        com.miretra.util.progress.ProgressTask task = new com.miretra.util.progress.ProgressTask(progress,

        "Installing flavor " + flavorName.do_, 6);

        progress.a(task);

        p theRep =

        new p(flavorName.if_, null);

        progress.a(task, true);

        FlavorRepository rep = theRep.new_();

        progress.a(task, true);

        FlavorRepository.AvailableFlavor af = rep.a(flavorName.do_);

        progress.a(task, true);

        // The available flavor is written into the current flavors directory.
        af.downloadTo(getFlavorsDir());

        progress.a(task, true);



        // Reloading with a null licence space looks it up through bG again, so getFlavors includes
        // the new files.
        loadFlavors(null);

        progress.a(task, true);



        progress.if__4(task);

        // The flavor is looked up again in the reloaded set rather than built from the download.
        return getFlavors().a(flavorName);

    }

    /**
     * Get details of the levelling scheme
     */

    public List getLevelInfo() {

        // Returns null when there are no transformations or when their byte_() is null; otherwise
        // it returns do__2() of byte_().
        if (transformations == null || transformations.byte_() == null) {
            return null;
        }

        return transformations.byte_().do__2();

    }

    public boolean generateViolationData(c_2 scope,

    List analysers, String levelMeasureName, String weightedLevelMeasureName,

    String mediatorContentMsgName,

    String mediatorHiddenMsgName, String codePathContentMsgName,

    String legacyOutwardRowName, String legacyInwardColumnName) {

        // Always returns false; none of the parameters are read.
        return false;

    }

    public String getNativeIcon() {
        return "gen/folder.gif";
    }

    /**
     * Dialog titled "Install flavors" around a single panel; the third constructor argument is
     * false.
     */
    private class InstallDialog extends com.miretra.widgets.t.k {
        public InstallDialog(JFrame frame, com.miretra.widgets.t.s main) {
            super(frame, main, false);
            setTitle("Install flavors");
        }

        public void setVisible(boolean on) {
            super.setVisible(on);
        }
    }

    /**
     * install wizard
     */
    private class SetupWizard extends com.miretra.widgets.t.p {
        /**
         * Holds at most two panels, welcome and install, each created on first use; start chooses
         * the welcome panel when no flavors directory exists and the install panel otherwise.
         */
        private k welcomePanel = null;

        private m installPanel = null;

        public SetupWizard(Component parent) {
            super(parent, true);
            setTitle("Welcome to " + Branding.getBrand().getAppName());
        }

        protected com.miretra.widgets.t.s f() {
            // Created once and given the current flavorsDir through q.
            if (welcomePanel == null) {
                welcomePanel = new k(AnyLanguagePack.this);
                welcomePanel.q(flavorsDir);
            }
            return welcomePanel;
        }

        protected com.miretra.widgets.t.s i() {
            // Moving past a page other than the welcome page requires a valid flavors directory;
            // the install panel is created once with select_new_flavor false.
            if (e() != welcomePanel && !hasFlavorsDir()) {
                throw new IllegalStateException("No next panel to display!");
            }
            if (installPanel == null) {
                installPanel = new m(AnyLanguagePack.this, false, null);
            }
            return installPanel;
        }

        /**
         * c() is true only on the welcome page and j() only away from it, so the two are always
         * opposite.
         */
        protected boolean c() {
            if (e() == welcomePanel) {
                return true;
            } else {
                return false;
            }
        }

        protected boolean j() {
            if (e() != welcomePanel) {
                return true;
            } else {
                return false;
            }
        }

        public boolean g() {
            return false;
        }

        public void start() {
            if (!hasFlavorsDir()) {
                new__2(f());
            } else {
                new__2(i());
            }
            setVisible(true);
        }

        /**
		 * We override it to prevent the window from being closed.
		 */
        public void setVisible(boolean on) {
            // A hide request on the welcome page goes to confirmExit; on other pages it hides the
            // wizard normally.
            if (!on && e() == welcomePanel) {
                // on the welcome screen, wanna quit Seaview?
                confirmExit();
            } else {
                super.setVisible(on);
            }
        }

        private void confirmExit() {
            // Nothing is asked unless for_() is true; answering yes ends the process with status
            // 0, and any other answer calls a(false).
            if (for_()) {
                if (JOptionPane.showConfirmDialog(SetupWizard.this, "Are you sure you want to exit?", "Exit?",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    System.exit(0);
                } else {
                    a(false);
                }
            }
        }
    }

}
