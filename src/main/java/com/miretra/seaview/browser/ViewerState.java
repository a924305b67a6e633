package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.util.source.SourceDocument;
import com.miretra.util.source.SourceLocation;

import java.util.ArrayList;

/**
 * <p>
 * ViewerState is a helper class for {@link SourceViewerListener}. It stores
 * information about the current viewer state.
 * </p>
 * 
 */
public class ViewerState {
  
  /**
   * The current hiView node.
   */
  public final HiViewObject hiView;

  /**
   * The source viewer listener
   */
  public final SourceViewerListener source;

  /**
   * Items holding the source locations navigated from, plus possibly
   * dependencies navigated from.
   */
  public ArrayList<Object> items = null;

  /**
   * The current viewer position in <code>items</code>.
   */
  public int position = 0;

  /**
   * <code>true</code> if the viewing of the poisition is enabled
   */
  public boolean enabled = true;
  
  /** 
   * Internal browser id to source viewer.
   */
  public final int index;

  /**
   * Possible message regarding failure to retrieve source viewer.
   */
  private String failureMessage = null;
  
  /**
   * Base help key. setFailure appends one suffix, e.g. with "no_source_file_found" it becomes
   * "show_source_viewer_no_source_file_found".
   */
  private String helpKey = "show_source_viewer";

  /**
   * Constructor.
   * 
   * @param hiView the hiView node
   * @param index - internal id of viewer
   * @param source the source viewer listener
   */
  ViewerState(HiViewObject hiView, int index, SourceViewerListener source) {

    // items starts null, so getCurrent returns null until items is assigned.
    this.hiView = hiView;
    this.source = source;
    this.index = index;

  }

  /**
   * Constructor for a node of the model, which is a hiView node.
   */
  ViewerState(com.miretra.foundation.hiView.HiNode node, int index, SourceViewerListener source) {
    this((HiViewObject) node, index, source);
  }

  /**
   * @return the object at the current position, or <code>null</code> if this
   *         is outside the range of <code>items</code>
   */
  public Object getCurrent() {

    // make sure that position cannot be out of bounds
    return (items != null && items.size() > position) ? items.get(position)
        : null;

  }

  /**
   * Get the document at the current position.
   * 
   * @return the document, or <code>null</code> if there is no document
   */
  public SourceDocument getSourceDocument() {

    SourceDocument doc = null;
    // The current item must be a SourceLocation or null.
    SourceLocation item = (SourceLocation) getCurrent();
    if (item != null)
      doc = item.getDocument();

    // Records a failure only when no document is found. A failure recorded earlier takes
    // precedence.
    if(doc == null)
      setFailure("No source file found.", "no_source_file_found");
    
    return doc;
  }
  
  /** 
   * Set file retrieval failure. The first one received will be 
   * saved, later ones are ignored.
   * 
   * @param s - message
   * @param helpKeySuffix - used to append to base helpKey ("show_source_viewer").
   */
  public void setFailure(String s, String helpKeySuffix) {
    
   // The first failure wins. Later calls change neither the message nor the help key, so the key
   // never carries more than one suffix.
   if(failureMessage != null)
     return;
   
   failureMessage = s;
   
   helpKey = helpKey + "_" + helpKeySuffix;
  }

  public String getFailureMessage() {
    return failureMessage;
  }
  
  public String getHelpKey() {
    return helpKey;
  }
  
  
}
