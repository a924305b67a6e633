/*
 * Groups three ActionLists under the JSON keys list, mappings and refactorings; Gson reads them in
 * buildFromJson and toString writes them as JSON. Each getter replaces a null list with an empty
 * ActionList and keeps it. So null constructor arguments or missing JSON keys read back as empty
 * lists, not null.
 */
package com.miretra.foundation.restructuring.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.miretra.util.json.JsonUtilities;

import java.io.Serializable;

public class ActionLists implements Serializable {

  public static ActionLists buildFromJson(String json) {
    return new Gson().fromJson(json, ActionLists.class);
  }

  /**
   * Any argument may be null; the getters fill it in on first access.
   */
  public ActionLists(ActionList list, ActionList mappings, ActionList refactorings) {

    setList(list);
    setMappings(mappings);
    setRefactorings(refactorings);
  }

  @SerializedName("list")
  protected ActionList list;

  public ActionList getList() {

    if (list == null) {
      list = new ActionList(null);
    }

    return list;
  }

  public void setList(ActionList list) {
    this.list = list;
  }

  @SerializedName("mappings")
  protected ActionList mappings;

  public ActionList getMappings() {
    if (mappings == null) {
      mappings = new ActionList(null);
    }

    return mappings;
  }

  public void setMappings(ActionList mappings) {
    this.mappings = mappings;
  }

  @SerializedName("refactorings")
  protected ActionList refactorings;

  public ActionList getRefactorings() {

    if (refactorings == null) {
      refactorings = new ActionList(null);
    }

    return refactorings;
  }

  public void setRefactorings(ActionList refactorings) {
    this.refactorings = refactorings;
  }

  @Override
  public String toString() {
    return JsonUtilities.toJson(this);
  }

}
