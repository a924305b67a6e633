/*
 * Holds a flat, serializable snapshot of one RefactoringAction for the API. The constructor copies
 * the description, active flag, source, source type and target, and turns the applied state into
 * fixed text. The @SerializedName keys fix the JSON field names that Gson reads and that toString
 * writes through JsonUtilities. ActionList creates these with ids counted from 1.
 */
package com.miretra.foundation.restructuring.api;

import com.google.gson.annotations.SerializedName;
import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.navigatable.NavigatableItem;
import com.miretra.foundation.restructuring.actions.RefactoringAction;
import com.miretra.util.json.JsonUtilities;

import java.io.Serializable;

public class Action implements Serializable {

  public Action(int id, RefactoringAction action) {
    setId(id);
    setDescription(action.getDescription());

    // When the action has a navigatable item, that item supplies both the source name and its
    // type. Without one, the source falls back to the action's source name and sourceType stays
    // null.
    NavigatableItem s = action.getNavigatableItem();
    this.source = s != null ? s.name : action.getSourceName();
    this.sourceType = s != null ? s.type : null;
    this.target = action.getTargetName();
    setActive(action.isActive());

    // canapply stores display text, not a boolean: isApplied true gives "Can be applied" and false
    // gives "Cannot be applied".
    if (action.isApplied()) {
      this.canapply = "Can be applied";
    } else {
      this.canapply = "Cannot be applied";
    }
  }

  @SerializedName("id")
  protected int id;

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  @SerializedName("description")
  protected String description;

  public String getDescription() {
    return description;
  }

  public String getDisplayDescription(char max) {
    return MSModule.formatForDisplay(description, max);
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @SerializedName("active")
  protected boolean active;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @SerializedName("canapply")
  protected String canapply;

  public String getCanApply() {
    return canapply;
  }

  public void setCanApply(String canapply) {
    this.canapply = canapply;
  }

  @SerializedName("source")
  protected String source;

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  @SerializedName("target")
  protected String target;

  public String getTarget() {
    return target;
  }

  @SerializedName("sourceType")
  protected String sourceType;

  public String getSourceType() {
    return sourceType;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }

  /**
   * Renders the fields as JSON under their serialized names.
   */
  @Override
  public String toString() {
    return JsonUtilities.toJson(this).toString();
  }

}
