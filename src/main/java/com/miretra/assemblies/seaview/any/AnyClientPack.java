/*
 * Supplies the Swing client side of the generic flavor pack: the Flavors menu, the transformations
 * settings page, the welcome wizard, the flavor install dialog and the project create and edit
 * wizards. Each dialog is an inner class so it can read the pack's flavorDir, view and stats
 * collector directly. The welcome wizard starts on the flavor-home step only when no flavor home
 * directory exists, and otherwise jumps straight to the install panel. Creating and editing a
 * project both run ProjectWizard over an AnyProjectSettings object, and the result reaches a
 * Project only when the wizard was not cancelled.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.brands.Branding;
import com.miretra.flavor.Flavor;
import com.miretra.flavor.RunnerDefinition;
import com.miretra.seaview.Project;
import com.miretra.seaview.browser.BrowserContext;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.widgets.actions.ActionManager;
import com.miretra.widgets.actions.ActionResource;
import com.miretra.widgets.actions.MenuBuilder;
import com.miretra.widgets.app.AppView;
import com.miretra.widgets.settings.SettingsPage;
import com.miretra.widgets.wizard.PanelDialog;
import com.miretra.widgets.wizard.WizardDialog;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

public class AnyClientPack extends AnyLanguagePack implements ClientLanguagePack {
    @Deprecated
    protected BrowserController controller;

    @Override
    @Deprecated
    public void setController(Object client, Object controller) {
        this.controller = (BrowserController) client;
        super.setController(client, controller);
    }

    /**
     * Fails fast with IllegalStateException until setController has run; the download thread in
     * FlavorInstallPanel reaches the frame's task runner through this getter.
     */
    @Deprecated
    public final BrowserController getController() {
        if (controller == null) throw new IllegalStateException("Controller not set yet!");
        return controller;
    }

    @Override
    public void attach(BrowserContext context) {
    }

    /**
     * Always returns null, so no resource name is ever resolved through this pack.
     */
    @Override
    public ActionResource findResource(String name) {
        return null;
    }

    @Override
    public SettingsPage createTransformationsPage() {
        return new TransformationsPanel(getStatsCollector());
    }

    @Override
    public void addFlavorMenu(JMenuBar bar, MenuBuilder servicesProvider, ActionManager options) {
        ProxyAndInstallActions pia = new ProxyAndInstallActions(options, this);
        // Adds a Flavors menu with mnemonic 'l' that holds the install and check actions, which
        // ProxyAndInstallActions looks up by key.
        JMenu menu = servicesProvider.addMenu(bar, "Flavors", 'l');
        servicesProvider.addItem(menu, pia.getAction("any-install"), -1, null);
        servicesProvider.addItem(menu, pia.getAction("any-check"), -1, null);
    }

    /**
     * Shows the welcome wizard.
     */
    @Override
    public void showWelcome() {
        // The view is cast to AppView so the dialog can be parented on the main window; a view of
        // any other type fails here with ClassCastException.
        WelcomeDialog wd = new WelcomeDialog(((AppView) getView()).getMainWindow());
        wd.open();
    }


    //--------------------- INNER CLASSES -------------------------------------

    private class WelcomeDialog extends WizardDialog {

        /**
         * Both panels are built lazily and cached, so moving back and forth reuses the same
         * instances and whatever was entered in them.
         */
        private FlavorHomeStep homeStep = null;
        private FlavorInstallPanel installPanel = null;

        public WelcomeDialog(Component owner) {
            super(owner, true);

            setTitle("Welcome to " + Branding.getBrand().getAppName());
        }

        @Override
        protected WizardPanel getFirstPanel() {

            if (homeStep == null) {
                homeStep = new FlavorHomeStep(AnyClientPack.this);
                // The step is initialised once, with flavorDir as it stood when the step was first
                // requested.
                homeStep.init(flavorDir);
            }

            return homeStep;
        }

        @Override
        protected WizardPanel getNextPanel() {

            // The install panel follows the home step, and it is also reachable directly once a
            // flavor home directory exists; with neither, there is no next panel.
            if (getCurrentPanel() == homeStep || hasFlavorHome()) {

                // Built to list all flavors rather than only installed ones, with no preferred
                // site.
                if (installPanel == null) installPanel = new FlavorInstallPanel(AnyClientPack.this, false, null);

                return installPanel;

            } else {

                throw new IllegalStateException("No next panel to display!");
            }
        }

        @Override
        protected boolean canFinish() {

            // Finish is allowed only from the home step; on the install panel this returns false.
            if (getCurrentPanel() == homeStep) // we are currently on the intro page
                return true;
            else
                return false;
        }

        @Override
        protected boolean canGoBack() {

            // The home step is the first page, so Back is disabled there and enabled on the
            // install panel.
            if (getCurrentPanel() == homeStep)
                return false;

            return true;
        }

        @Override
        public boolean hasController() {
            return false;
        }

        public void open() {

            // Example: if flavorDir is null or missing, the home step is shown first; if flavorDir
            // points at an existing directory, the user lands directly on the install panel.
            if (!hasFlavorHome())
                showPanel(getFirstPanel());
            else
                showPanel(getNextPanel());

            setVisible(true);
        }

        @Override
        public void setVisible(boolean visible) {

            // Basically, if the user is on the first page, confirm the exit
            if (!visible && getCurrentPanel() == homeStep)
                confirmExit();
            else
                super.setVisible(visible);
        }

        private void confirmExit() {

            // Only a cancelled wizard asks. Answering Yes ends the whole JVM with status 0, while
            // answering No clears the cancelled flag so the dialog keeps running.
            if (isCancelled()) {

                if (JOptionPane.showConfirmDialog(this, "Are you sure you want to exit?", "Exit?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    System.exit(0);
                } else {
                    setCancelled(false);
                }
            }
        }
    }

    /**
     * Single-panel dialog titled Install flavors, which installFlavors opens around a
     * FlavorInstallPanel.
     */
    private class InstallFlavorsDialog extends PanelDialog {

        public InstallFlavorsDialog(JFrame owner, WizardPanel content) {
            // It should not be possible to launch this window if we don't have a flavor home to wizard into
            super(owner, content, false);
            setTitle("Install flavors");
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
        }

    }

    /**
     * Wizard for creating or editing a project. The first step lets the user choose and configure a flavor;
     * a second step is shown for flavors with a runner.
     */
    private class ProjectWizard extends WizardDialog {

        /**
         * Both the flavor page and the runner page are initialised from this one object.
         */
        final AnyProjectSettings settings;
        final FlavorTypePanel optionsPanel;
        final boolean newProject; // true if it's for a new project; false if it's for editing existing one

        private ProjectParamsPanel runnerPanel;

        public ProjectWizard(Component owner, AnyProjectSettings settings, boolean newProject) {
            super(owner);

            this.settings = settings;
            this.newProject = newProject;

            if (newProject) {
                setTitle("New project");
            } else {
                setTitle("Edit project");
            }

            // Install options if present
            if (AnyClientPack.this.getView() != null) {
                // Options are read from the view's configuration under the key
                // any-project-options; when there is no view, this step is skipped.
                applyOptions(AnyClientPack.this.getView().getConfiguration().getOptions("any-project-options"));
            }

            this.optionsPanel = new FlavorTypePanel(AnyClientPack.this, newProject);
            optionsPanel.setWizard(this);
            optionsPanel.init(settings);
        }

        @Override
        protected WizardPanel getFirstPanel() {
            return optionsPanel;
        }

        @Override
        protected WizardPanel getNextPanel() {

            if (getCurrentPanel() == optionsPanel) {

                Flavor flavor = optionsPanel.getFlavor();

                if (flavor != null) {

                    RunnerDefinition runner = flavor.getRunner();

                    if (runner != null) {
                        // Check if we have a previously created project panel for this runner
                        if (runnerPanel == null || runnerPanel.spec != runner) {
                            runnerPanel = new ProjectParamsPanel(runner, newProject);
                            runnerPanel.setWizard(this);
                            runnerPanel.init(settings);
                        }

                        return runnerPanel;

                    } else {

                        throw new IllegalStateException("Got flavor but no runner!");
                    }

                } else {

                    throw new IllegalStateException("Flavor not set!");
                }

            } else {

                throw new IllegalStateException("No next panel to display!");
            }
        }

        @Override
        protected boolean canFinish() {

            // Example: on the flavor page with a flavor that needs no runner, Finish is enabled;
            // if the flavor requires a runner, the user must go Next. On any other page this
            // method returns false.
            if (getCurrentPanel() == optionsPanel) {
                if (optionsPanel.requiresRunner()) return false;
            } else {
                return false;
            }

            return true;
        }

        @Override
        public void showWizard(Object suppressConfirms) {
            // The argument is stored in the inherited context field before any panel is shown.
            context = suppressConfirms;
            showPanel(getFirstPanel());

            // If the project uses a runner, go straight on to the runner page
            if (settings.getBoolean("use-runner")) {
                // Calling goNext here makes getNextPanel build the runner page before the dialog
                // becomes visible.
                goNext();
            }

            setVisible(true);
        }
    }


    /**
     * True only for a non-null flavorDir that exists and is a directory; a plain file at that path
     * counts as no flavor home.
     */
    private boolean hasFlavorHome() {
        if (flavorDir != null && flavorDir.exists() && flavorDir.isDirectory()) {
            return true;
        }
        return false;
    }

    /*
     * Installs flavors from a particular site.
     */
    public void installFlavors(boolean installedOnly) {
        if (!hasFlavorHome()) {
            // Without a flavor home there is nowhere to install into, so an error box is shown
            // instead of the dialog.
            JOptionPane.showMessageDialog(((AppView) getView()).getMainWindow(), "Expected flavor home not found.", "Install", JOptionPane.ERROR_MESSAGE);
        } else {
            // installedOnly is forwarded as the table's show-installed-only flag.
            InstallFlavorsDialog ifd = new InstallFlavorsDialog(((AppView) getView()).getMainWindow(), new FlavorInstallPanel(this, installedOnly, null));
            ifd.showWizard(null);
        }
    }

    @Override
    public Project createProject(Component owner, Object suppressConfirms) {

        // The wizard fills a fresh settings object. A Project is built from it only when the
        // wizard was not cancelled; otherwise null signals that nothing was created.
        AnyProjectSettings settings = new AnyProjectSettings(this);

        ProjectWizard wd = new ProjectWizard(owner, settings, true);
        wd.setTitle("New project");
        wd.showWizard(settings);

        if (!wd.isCancelled()) {
            return new Project(this, null, settings);
        }

        return null;
    }

    @Override
    public int editProject(Project project, Component owner) {

        // Returns 0 when the wizard was cancelled or nothing changed, 1 when the settings changed
        // in a way isCompatibleWith rejects, and 2 when they changed but stay compatible.
        AnyProjectSettings oldSettings = (AnyProjectSettings) project.getSettings();
        AnyProjectSettings newSettings = new AnyProjectSettings(this, oldSettings);

        // The wizard works on newSettings, and project.setSettings is reached only when the wizard
        // was not cancelled and the result differs from oldSettings.
        ProjectWizard wd = new ProjectWizard(owner, newSettings, false);
        wd.showWizard(newSettings);

        if (!wd.isCancelled()) {

            // Save changes
            if (!newSettings.equals(oldSettings)) {

                project.setSettings(newSettings);

                if (!newSettings.isCompatibleWith(oldSettings)) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        return 0;
    }
}
