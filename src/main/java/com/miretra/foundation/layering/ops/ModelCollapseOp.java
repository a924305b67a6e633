package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Event that collapses the whole model. It is always enabled, reports itself as not visible, and
 * is undoable.
 */
public class ModelCollapseOp extends LayeringEvent {
	
	public final LayeringModel model;

	/**
	 * Event for collapsing the entire Layering Model
	 * @param model - Layering Model that this event will effect
	 */
	public ModelCollapseOp(LayeringModel model) {
		this.model = model;
	}
	
	/* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#validate()
   */
	@Override
  public String validate() {
		return null;
	}

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#isEnabled()
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#isVisible()
   */
  @Override
  public boolean isVisible() {
    return false;
  }
  
  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    return true;
  }
  
  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getModel()
   */
  @Override
  public LayeringModel getModel() {
    return model;
  }
  
	/* (non-Javadoc)
	 * @see com.miretra.foundation.layering.LayeringEvent#execute()
	 */
  @Override
  public String execute() {
	  // A null model, or one whose canCollapse is false, leaves everything unchanged yet returns
	  // null, meaning success.
	  if (model != null && model.canCollapse())
	    model.collapse();
	  return null;
	}

}
