/*
 * Keeps a two-button group in step with the open project's show-as-module setting. When a project
 * opens, button 0 is selected if the setting is false and button 1 if it is true. Every other
 * model event is ignored.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.frames.FrameElement;

/**
 * ModuleIconMenuSync sync the state of the icon menu options to model settings
 */
public class ModuleIconMenuSync extends ActionButtonGroup implements
    ModelListener {

  public ModuleIconMenuSync(SelectionListener l) {
    super(l);
  }

  @Override
  public void onProjectClosed(ModelLoader loader) {
  }

  @Override
  public void onProjectOpened(ModelLoader loader) {
    
    // A local project without a file takes its default from the model context.
    
    if(loader instanceof LocalProject && ((LocalProject)loader).getFile() == null) {
      // For a local project with no file, the setting is first seeded from the model context, so
      // the buttons show that default. A failure here is swallowed and the stored setting is used
      // as it is.
      try {
        loader.getSettings().setShowAsModule(loader.getModelContext().showsModules());
      } catch (Exception e) {
      }
    }
    // If the settings cannot be read, neither button is changed.
    try {
      if(!loader.getSettings().isShowAsModule())
        getButton(0).setSelected(true);
      else
        getButton(1).setSelected(true);
    } catch (Exception e) {
    }
  }

  @Override
  public void onComparisonChanged(ModelLoader loader, Snapshot from2) {
  }

  @Override
  public void onProjectSaved(ModelLoader loader) {
  }

  @Override
  public void onProjectModified(ModelLoader loader) {
  }

  @Override
  public void onProjectRefreshed(ModelLoader loader) {
  }

  @Override
  public void onProjectTagged(ModelLoader loader) {
  }

  @Override
  public void onSelectionChanged(FrameElement selection) {
  }

}
