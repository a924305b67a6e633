/*
 * Lets the user pick, edit, save and apply XS metric configurations from the navigation's
 * MetricList through a ConfigSet panel. Change events from the panel arrive in stateChanged and
 * are routed to applying, saving the configuration file, or updating the title. Applying wraps the
 * selected source's MetricSet in a ThresholdMetric, stores it as the "xs-threshold-metric" user
 * object that SummaryWindowlet reads, and publishes a BrowserEvent carrying it. Applies requested
 * while edit mode is on are remembered in pendingApply and carried out on a later type-5 event.
 * The name of the selected configuration is persisted.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.help.HelpContext;
import com.miretra.seaview.metrics.config.MetricConfig;
import com.miretra.seaview.metrics.config.ConfigEvent;
import com.miretra.seaview.metrics.config.ConfigSet;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.seaview.metrics.config.XSConfigEditor;
import com.miretra.util.properties.Options;
import com.miretra.util.properties.Persistable;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.CheckAction;
import com.miretra.widgets.toolbar.DefaultToolbar;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom2.Element;

public class XSConfigurationWindowlet extends AbstractWindowlet implements Persistable, ChangeListener
{
	private final MetricList metricsConfig;
	private final ConfigSet configPanel;

	/**
	 * Set when an apply is requested during edit mode; cleared on every actual apply.
	 */
	private boolean pendingApply = false;

	public XSConfigurationWindowlet(RegionalController manager, Element state)
	{
		super(manager, state);

		metricsConfig = controller.getCurrentNavigation().getMetricList();

		if (metricsConfig == null)
		{
			// Without a metric list the windowlet cannot be built at all.
			throw new IllegalStateException("Metrics configuration data not available!");
		}

		this.configPanel = new ConfigSet(manager.getController().getController().getMainWindow(), metricsConfig);
		configPanel.addChangeListener(this);

		final CheckAction edit = controller.getController().getActionFactory().createAction("Edit mode");
		final CheckAction apply = controller.getController().getActionFactory().createAction("Apply this configuration now");
		final CheckAction save = controller.getController().getActionFactory().createAction("Save this configuration as...");
		final CheckAction delete = controller.getController().getActionFactory().createAction("Delete this configuration");

		edit.setTarget(configPanel.getEditAction());
		apply.setAction(new ApplyConfigAction(apply));
		save.setAction(configPanel.createSaveAction(save));
		delete.setAction(configPanel.createDeleteAction(delete));

		final JMenu changeMenu = createMenu("Change");

		changeMenu.add(new JCheckBoxMenuItem(edit));
		// Apply is bound to F5 together with the platform's menu shortcut modifier.
		changeMenu.add(apply).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		changeMenu.add(save);
		changeMenu.add(delete);

		CheckAction help = controller.getController().getActionFactory().createAction("", "help_contents.gif",
			"What is XS and how is it measured?");
		help.setHandler(new ActionHandler()
			{

				@Override
				public void perform(Action action)
				{
					controller.getCurrentNavigation().getHelp().show(getHelpTopic());
				}

			});
		toolbar.add(help);

		// Starts with the first configuration selected; restore may select another by name.
		configPanel.select(metricsConfig.get(0));

		MetricConfig.install(new DefaultToolbar());
	}

	@Override
	public Component getComponent()
	{
		return configPanel;
	}

	@Override
	public String getTitle()
	{
		return "XS Configuration";
	}

	@Override
	public HelpContext getHelpContext()
	{
		return null;
	}

	@Override
	protected void onHiViewOpened(HiViewContext context)
	{
	}

	@Override
	protected void onHiViewClosed(HiViewContext context)
	{
	}

	@Override
	public void onViewChanged(BrowserEvent event)
	{
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e instanceof ConfigEvent)
		{
			handleConfigEvent((ConfigEvent) e);
		}
	}

	/**
	 * Types 0, 1 and 3 apply (or defer in edit mode), type 2 saves the file, type 4 only retitles,
	 * and type 5 retitles and then runs any deferred apply. Any other type is only logged.
	 */
	private void handleConfigEvent(ConfigEvent e)
	{
		switch (e.getType())
		{
			case 0:
			case 1:
			case 3:
				applyOrDefer();
				break;
			case 2:
				saveConfigFile();
				break;
			case 4:
				updateTitle();
				break;
			case 5:
				updateTitle();
				if (pendingApply)
					applyConfiguration();
				break;
			default:
				HeadwayLogger.info("Unhandled config event " + e.getType());
		}
	}

	private void applyOrDefer()
	{
		if (!configPanel.isEditMode())
		{
			applyConfiguration();
		}
		else
		{
			pendingApply = true;
		}
	}

	private void updateTitle()
	{
		// getTitle is the fixed "XS Configuration", so in edit mode the result is "XS
		// Configuration (Edit mode)".
		StringBuffer title = new StringBuffer(getTitle());
		if (configPanel.isEditMode())
			title.append(" (Edit mode)");

		super.setTitle(title.toString());
	}

	private void applyConfiguration()
	{
		pendingApply = false;

		MetricSet ms = configPanel.getSource().toMetricSet();

		// The threshold is fixed at 0.0; only the metric set varies between configurations.
		ThresholdMetric tm = new ThresholdMetric(ms, 0.0);

		// Stored before publishing, so listeners reacting to the event can already read the new
		// user object.
		controller.getController().setUserObject("xs-threshold-metric", tm);

		// notify the controller of the new config:
		manager.publish(new BrowserEvent(this, null, null, tm));
	}

	private class ApplyConfigAction extends XSConfigEditor
	{
		ApplyConfigAction(CheckAction action)
		{
			super(action, configPanel);
		}

		@Override
		public boolean isConfigured()
		{
			// The apply action is available only in edit mode with at least one row in the table.
			return configSet.isEditMode() && table.getModel().getRowCount() > 0;
		}

		@Override
		public void perform(Action action)
		{
			applyConfiguration();
		}
	}

	private void saveConfigFile()
	{
		try
		{
			metricsConfig.save();
		}
		catch (Exception x)
		{
			// A save failure is shown in an error dialog; the in-memory configuration is left as
			// it is.
			controller.getController().getMessageBoxFactory().showError("Error saving metrics configuration file to disk", x);
		}
	}

	@Override
	public void save(Options opts)
	{
		// Stores the active configuration's name; restore matches on that name.
		opts.getOptions("xs-configurator").putString("current-config", configPanel.getActive().getName());
	}

	@Override
	public void restore(Options opts)
	{
		// With no saved name the selection stays as the constructor left it.
		String name = opts.getOptions("xs-configurator").getString("current-config");
		if (name == null)
			return;

		// Linear search by name; the first match is selected, and no match leaves the current
		// selection unchanged.
		for (int i = 0; i < metricsConfig.size(); i++)
		{
			MetricConfig cfg = metricsConfig.get(i);
			if (name.equals(cfg.getName()))
			{
				configPanel.select(cfg);
				break;
			}
		}
	}
}
