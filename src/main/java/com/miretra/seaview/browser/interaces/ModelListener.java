package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.frames.FrameElement;

/**
 * Implement this interface to get notified about events that occur in the model layer.
 * Typically, the browser needs to respond to changes in the model that have global
 * effect, such as e.g. a new model being loaded, a model being refreshed, etc.
 */
public interface ModelListener {
  
  /**
   * A new model has been created now.
   * 
   * @param loader access to the underlying model layer
   */
  public void onProjectOpened(ModelLoader loader);

  /**
   * The current project has been closed now.
   * 
   * @param loader
   */
  public void onProjectClosed(ModelLoader loader);
  
  /**
   * The user has opened, replaced or discarded the comparison snapshot.
   * 
   * @param loader
   * @param comparison ({@link com.miretra.seaview.Snapshot Snapshot}) the new snapshot - or null if none
   */
  public void onComparisonChanged(ModelLoader loader, Snapshot comparison);
  
  /**
   * The current model has been saved now.
   * 
   * @param loader
   */
  public void onProjectSaved(ModelLoader loader);

  /**
   * One or more settings in the model have been changed now.
   * The GUI should refresh itself to reflect that change.
   * 
   * @param loader
   */
  public void onProjectModified(ModelLoader loader);

  /**
   * The model has been refreshed. The GUI should refresh itself to reflect that change.
   * 
   * @param loader
   */
  public void onProjectRefreshed(ModelLoader loader);

  /**
   * Selection changed.
   * 
   * @param current
   */
  
  public void onSelectionChanged(FrameElement current);

  /**
   * A node has been tagged, or untagged.
   * 
   * @param loader
   */
  public void onProjectTagged(ModelLoader loader);

}
