/*
 * Event that asks a layering model to initialize itself. It is hidden (isVisible false), always
 * enabled and reported as undoable. validate accepts unconditionally, and execute returns null
 * whether or not initialization ran.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

public class ModelInitOp extends LayeringEvent {
	
	public final LayeringModel model;

	public ModelInitOp(LayeringModel model) {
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
	  // A null model, or one whose canInitialize is false, turns execute into a no-op. Callers get
	  // no error message in that case either.
	  if (model != null && model.canInitialize())
	    model.initialize();
	  return null;
	}

}
