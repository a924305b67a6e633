/*
 * Serializable holder of numbered Action entries, built either from RefactoringActions or by Gson
 * from JSON under the key "list".
 */
package com.miretra.foundation.restructuring.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.miretra.foundation.restructuring.actions.RefactoringAction;
import com.miretra.util.json.JsonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionList implements Serializable {

  public ActionList() {
  }

  public static ActionList buildFromJson(String json) {
    return new Gson().fromJson(json, ActionList.class);
  }

  /**
   * Numbers entries from 1 in list order, so three actions get ids 1, 2 and 3; a null argument
   * gives an empty list.
   */
  public ActionList(List<RefactoringAction> actions) {

    this.list = new ArrayList<Action>();

    if (actions != null) {
      int index = 1;
      for (RefactoringAction action : actions) {
        this.list.add(new Action(index++, action));
      }
    }
  }

  @SerializedName("list")
  protected List<Action> list;

  /**
   * Creates and keeps an empty list when none is set, as after the no-arg constructor.
   */
  public List<Action> getList() {

    if (list == null) {
      list = new ArrayList<Action>();
    }

    return list;
  }

  public void setList(List<Action> list) {
    this.list = list;
  }

  @Override
  public String toString() {
    return JsonUtilities.toJson(this);
  }
}
