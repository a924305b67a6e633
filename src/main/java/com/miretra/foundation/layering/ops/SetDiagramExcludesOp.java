/*
 * Replaces a diagram's exclude patterns, or appends to them when append is set, in
 * DiagramPropertyOp's apply hook.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringModel;

/**
 * Sets the patterns of the items left out of a diagram, or adds them to those already there.
 */
public class SetDiagramExcludesOp extends DiagramPropertyOp {

  private final String patterns;
  private final boolean append;

  public SetDiagramExcludesOp(LayeringModel diagram, String patterns, boolean append) {
    super(diagram);
    this.patterns = patterns;
    this.append = append;
  }

  @Override
  protected void apply() {
    String old = diagram.getExcludePatterns();
    // An append joins with a comma only when old patterns exist and the new ones are not blank:
    // old "a.*" and " b.* " give "a.*,b.*". Without append, or when old is null, patterns replace
    // old as given. An append of blank or null patterns to existing ones changes nothing.
    if (append && old != null && patterns != null && patterns.trim().length() > 0)
      diagram.setExcludePatterns(old + "," + patterns.trim());
    else if (!append || old == null)
      diagram.setExcludePatterns(patterns);
  }
}
