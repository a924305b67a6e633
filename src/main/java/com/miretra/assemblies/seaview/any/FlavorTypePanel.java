/*
 * Wizard page that lets the user pick a project flavor from the language pack's pool and shows
 * that flavor's name, version, description and parameters below the combo. Only flavors that have
 * a runner are offered. init loads the selection from the settings object and, when enabled, from
 * the stored options. Every selection change goes through onFlavorChanged, which updates
 * selectedFlavor and errorMessage and redraws the info label. checkSettings reports errorMessage,
 * and commitTo writes the flavor and runner flag back only when that message is null.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.brands.Branding;
import com.miretra.flavor.Flavor;
import com.miretra.flavor.ItemRegistry;
import com.miretra.flavor.ProductInfo;
import com.miretra.flavor.RunnerDefinition;
import com.miretra.util.properties.Options;
import com.miretra.widgets.filechooser.ChooserFactory;
import com.miretra.widgets.filechooser.FileChooserHelper;
import com.miretra.widgets.dialogs.MessageBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class FlavorTypePanel extends com.miretra.widgets.wizard.WizardPage {

  private final AnyLanguagePack languagePack;
  private final JComboBox flavorCombo;
  private final JLabel flavorInfoLabel;
  /**
   * When true, init and commitTo also read and write the last-used flavor and runner flag through
   * getOptions().
   */
  private final boolean useLastSettings;
  private Flavor selectedFlavor;
  private ProductInfo preselectedFlavor;
  /**
   * Stays non-null until init has run onFlavorChanged, so checkSettings rejects the page before
   * init; it becomes null once a flavor is selected.
   */
  private String errorMessage = "Not initialized!";

  public FlavorTypePanel(AnyLanguagePack languagePack, boolean useLastSettings) {

    this.languagePack = languagePack;
    this.useLastSettings = useLastSettings;

    FileChooserHelper fch = ChooserFactory.getInstance().createChooser();
    fch.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fch.setAcceptAllFileFilterUsed(false);
    fch.addExtensionFilter("xml", Branding.getBrand().getAppName() + " data files" + " (*.xml)");

    flavorCombo = createFlavorCombo(languagePack.getFlavorPool());

    // lay 'em out

    Box b = Box.createVerticalBox();

    JLabel flavorLab = new JLabel("Project type: ");
    addRow(
        b,
        new Object[] {
            flavorLab, flavorCombo },
            10);

    flavorInfoLabel = new JLabel("Flavor info goes here");

    setLayout(new BorderLayout());
    add(b, BorderLayout.NORTH);
    add(flavorInfoLabel, BorderLayout.SOUTH);

  }

  /**
   * Flavors whose getRunner() is null are skipped, so an empty pool or one without runners leaves
   * getSelectedFlavor null, which makes onFlavorChanged set the error text.
   */
  private JComboBox createFlavorCombo(ItemRegistry flavorPool) {

    JComboBox res = new JComboBox();
    for (int i = 0; i < flavorPool.itemCount(); i++) {
      Flavor flavor = flavorPool.getItem(i);
      if (flavor.getRunner() != null) {
        res.addItem(flavor);
      }
    }

    res.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onFlavorChanged();
      }
    });

    return res;

  }

  @Override
  public String getTypeLabel() {
    return "Project type";
  }

  @Override
  public String getHelpText() {
    return "";
  }

  /**
   * selectedFlavor caches the combo selection, and buildInfoHtml and commitTo read this cache
   * rather than the combo.
   */
  private void onFlavorChanged() {
    selectedFlavor = getSelectedFlavor();
    errorMessage = selectedFlavor != null ? null : "Sorry, none of your flavors support dynamic loading";
    refreshInfo();
  }

  private void refreshInfo() {
    flavorInfoLabel.setText(buildInfoHtml());
    revalidateContent();
    fireSettingsChanged();
  }

  /**
   * Uses the first case that applies: a selected flavor, else preselectedFlavor, else the error
   * text in red.
   */
  private String buildInfoHtml() {

    if (selectedFlavor != null) {
      StringBuffer sb = new StringBuffer("<html>");
      sb.append("<b>Flavor: ").append(selectedFlavor.getName()).append("</b><br>");
      sb.append("<b>Version: ").append(selectedFlavor.getVersion()).append("</b><br>");
      String desc = selectedFlavor.getDescription();
      if (desc != null) {
        // Descriptions of 7 or more characters lose their last 7, so one of length 10 keeps its
        // first 3; shorter ones are kept whole.
        sb.append(desc.length() >= 7 ? desc.substring(0, desc.length() - 7) : desc);
      } else {
        sb.append("Sorry. No description available for this flavor.");
      }

      // supportsDynamicLoading returns false here, so the parameter list is always appended for a
      // flavor that has a runner.
      if (!supportsDynamicLoading()) {
        RunnerDefinition rDef = selectedFlavor.getRunner();
        if (rDef != null) {
          sb.append("<br>Parameters: ");
          if (rDef.getOptionCount() > 0) {
            // At most m labels are shown: with 5 options the loop appends labels 0, 1 and 2, then
            // ", ..." and breaks; with exactly 3 options no ellipsis is added because m < 3 fails.
            int m = 3;
            for (int i = 0; i < rDef.getOptionCount(); i++) {
              if (i > 0) {
                sb.append(", ");
              }
              sb.append("<i>").append(rDef.getOption(i).getLabel()).append("</i>");
              if (i == m - 1 && m < rDef.getOptionCount()) {
                sb.append(", ...");
                break;
              }
            }
          } else {
            sb.append("none");
          }
        }

      }

      return sb.toString();
    } else if (preselectedFlavor != null) {
      StringBuffer sb = new StringBuffer("<html>");
      sb.append("<b>Flavor: ").append(preselectedFlavor.flavor).append("</b><br>");
      sb.append("<b>Version: ").append(preselectedFlavor.version != null ? preselectedFlavor.version.toString() : "unknown").append("</b><br>");
      sb.append("<b>Site: ").append(preselectedFlavor.site != null ? preselectedFlavor.site : "unknown").append("</b><br>");
      return sb.toString();
    } else if (errorMessage != null) {
      return "<html><font color=red>" + errorMessage;
    } else {
      System.err.println("Bad state in ProjectTypePanel. Probably not critical...");
      return null;
    }

  }

  public boolean supportsDynamicLoading() {
    return false;
  }

  public Flavor getSelectedFlavor() {
    return (Flavor) flavorCombo.getSelectedItem();
  }

  @Override
  public void init(Object o) {
    AnyProjectSettings settings = (AnyProjectSettings) o;
    Options opts = getOptions();

    boolean restoreLast = (settings.getProperty("datafile") != null) || (useLastSettings && opts != null && opts.getString("last-file") != null);

    // restore combo state from settings
    boolean flag_runner = settings.getFlag("use-runner");
    // Stored options override the settings flag and select the last-used flavor by name; a name
    // not found in the pool leaves the combo unchanged.
    if (useLastSettings && opts != null) {
      flag_runner = opts.getBoolean("last-use-runner", false);
      Flavor f = languagePack.getFlavorPool().findItemByName(opts.getString("last-use-flavor"));
      if (f != null) {
        flavorCombo.setSelectedItem(f);
      }
    }
    // Called explicitly so errorMessage and the label reflect the current selection even if
    // setting the combo fired no event.
    onFlavorChanged();
    // When the runner flag is set, a flavor given in the settings replaces the one restored from
    // options.
    if (flag_runner && settings.getFlavor() != null) {
      flavorCombo.setSelectedItem(settings.getFlavor());
    }

  }

  @Override
  public String checkSettings() {
    return errorMessage;
  }

  @Override
  public boolean commitTo(Object o) {

    if (errorMessage == null) {

      AnyProjectSettings settings = (AnyProjectSettings) o;
      Options opts = getOptions();

      // Because supportsDynamicLoading returns false, use-runner is always stored as true.
      settings.setFlag("use-runner", !supportsDynamicLoading());
      if (useLastSettings && opts != null) {
        opts.setBoolean("last-use-runner", !supportsDynamicLoading());
        if (getSelectedFlavor() != null) {
          opts.setString("last-use-flavor", getSelectedFlavor().getName());
        }
      }
      if (selectedFlavor != null) {
        settings.setFlavor(selectedFlavor);
      }
      return true;
    } else {
      // Reached only while errorMessage is non-null; returning false leaves the settings object
      // untouched.
      new MessageBox(dialog.getTitle(), dialog).showError(
      "Whoops. Internal state error. \nTry changing a setting and see if that helps...");
      return false;
    }

  }

}
