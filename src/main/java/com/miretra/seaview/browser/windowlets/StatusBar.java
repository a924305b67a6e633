/*
 * Builds the main window's status bar. The left side holds a status label and a hidden
 * stop-plus-progress panel; in default mode the right side holds a row of exclusion and issue
 * panels. The workspace's JobMonitor drives the label, indicator and stop button. The bar also
 * listens for jobs, showing the stop panel while one runs and hiding it when it ends. The label
 * follows the controller's status manager and shows each changed message's text.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.StatusListener;
import com.miretra.seaview.status.StatusMessage;
import com.miretra.util.Constants;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.jobs.ProgressListener;
import com.miretra.widgets.actions.ActionState;
import com.miretra.widgets.actions.FactoryAction;
import com.miretra.widgets.progress.JobMonitor;
import com.miretra.widgets.progress.ProgressIndicator;
import com.miretra.widgets.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <p/>
 * A status bar implementation which comprises the actual status display, a progress indicator, and a stop button
 */
public class StatusBar extends JPanel implements ProgressListener {

    private final BrowserController controller;

    private final StatusLabel statusLabel;
    private final JPanel rightPanel;
    private final JPanel stopPanel;
    private final FactoryAction stopAction;

    /**
     * Creates a new status bar which derives the jobs it wants to monitor from the
     * <code>controller</code>'s {@link JobMonitor}.
     *
     * @param controller the controller
     */
    public StatusBar(final BrowserController controller) {

        super(new BorderLayout());

        this.controller = controller;

        JPanel policyPanel = null;
        // The policy row is built only in default mode; in any other mode the right panel stays
        // empty.
        if (Constants.getMode().equals("default")) {

            // GridLayout with a non-zero row count ignores the column count, so when metrics are
            // absent the two remaining panels split the row in two.
            policyPanel = new JPanel(new GridLayout(1, 3));
            policyPanel.add(new ExcludedItemsWindowlet(controller));

            //only show the metrics exclusions when metrics are configured
            com.miretra.seaview.metrics.config.MetricList metricList = controller.getAppWindow().getService(com.miretra.seaview.metrics.config.MetricList.class);
            if (metricList != null && metricList.getCount() > 0)
                policyPanel.add(new ExcludedItemsPanel(controller));

            ExclusionPanel refactoredPanel = null;
            // A project transform selects the transformed view; otherwise the issues view takes
            // the last place.
            if (controller.getWorkspace().getProjectSettings().getTransform() != null)
                refactoredPanel = new TransformedWindowlet(controller);
            else
                refactoredPanel = new IssuesWindowlet(controller);

            //add the windowlet
            policyPanel.add(refactoredPanel);
        }

        rightPanel = new JPanel(new GridLayout(1, 1));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

        stopAction = controller.getAppWindow().getActionFactory().createAction("Stop", "stop.gif");
        stopAction.setState(ActionState.create());

        stopPanel = new JPanel(new FlowLayout());

        //initialise the progress indicator
        ProgressIndicator progressIndicator = new ProgressIndicator();

        //create the stop button
        AbstractButton stopButton = controller.getAppWindow().getButtonFactory().createButton(stopAction);
        stopButton.setMargin(new Insets(0, 0, 0, 0));

        //add the progress indicator and stop button to the panel
        stopPanel.add(stopButton);
        stopPanel.add(progressIndicator);

        //initially, hide the stop panel
        stopPanel.setVisible(false);

        //create and add the status label
        statusLabel = new StatusLabel();
        statusLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        final JPanel leftPanel = new JPanel(new GridLayout(1, 2));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        leftPanel.add(statusLabel);
        leftPanel.add(stopPanel);

        add(leftPanel, "West");
        add(rightPanel, "East");

        if (policyPanel != null) {
            // Passed to setRightComponent, which does the swap inside a Runnable handed to
            // SwingTools.runOnEventThread.
            setRightComponent(policyPanel);
        }

        // The monitor is attached last, once the label, indicator and button exist; from then on
        // it updates them and calls jobStarting and jobFinished.
        JobMonitor monitor = controller.getWorkspace().getJobMonitor();
        monitor.attachLabel(statusLabel);
        monitor.attachIndicator(progressIndicator);
        monitor.attachButton(stopButton);
        monitor.addProgressListener(this);
    }

    @Override
    public void jobStarting(final ProgressJob job) {
        // Queued on the Swing event thread because Swing components must be changed there; a
        // failure is only logged.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    stopPanel.setVisible(true);
                } catch (Exception e) {
                    HeadwayLogger.info("StatusBar:jobStarting: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void jobFinished(final ProgressJob job, final boolean cancelled) {
        // Hides the stop panel whether the job completed or was cancelled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    stopPanel.setVisible(false);
                } catch (Exception e) {
                    HeadwayLogger.info("StatusBar:jobFinished: " + e.getMessage());
                }
            }
        });
    }

    private void setRightComponent(final Component component) {
        SwingTools.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                // Replaces whatever the right panel held; revalidate and repaint make the new
                // component lay out and show.
                rightPanel.removeAll();
                rightPanel.add(component);
                rightPanel.revalidate();
                rightPanel.repaint();
            }
        });
    }

    private class StatusLabel extends JLabel implements StatusListener {
        StatusLabel() {
            // A single space instead of empty text gives the label a text height before the first
            // message arrives.
            super(" ");
            // Uses the outer bar's controller, which is already set because the label is created
            // after that assignment.
            controller.getStatusManager().addStatusListener(this);
        }

        @Override
        public void onStatusChanged(StatusMessage m) {
            showStatus(m);
        }

        @Override
        public void showStatus(StatusMessage m) {
            // Only the message text is shown; clear and detail notices are ignored, so the last
            // text stays until a new status arrives.
            setText(m.getText());
        }

        @Override
        public void onStatusCleared(StatusMessage m) { /* ignored */ }

        @Override
        public void onStatusDetail(StatusMessage m, HiViewObject entry, int count) { /* ignored */ }
    }

}
