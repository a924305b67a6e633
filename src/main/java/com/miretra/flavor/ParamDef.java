/*
 * Describes one flavor parameter with its owner, its optional parent, labels, bounds, default
 * value and optional enabled and visible flags; a null parent makes it a root.
 */
package com.miretra.flavor;

public class ParamDef {
   public final Flavor owner;
   public ParamDef parent;
   public final String name;
   public final String label;
   public final IconRef kind;
   public final String group;
   public final int minValue;
   public final int maxValue;
   public final String defaultValue;
   public final Boolean enabledFlag;
   public final Boolean visibleFlag;

   public ParamDef(Flavor owner, ParamDef parent, String name, String label, IconRef kind, String group, String minValue, String maxValue, String defaultValue, String enabledFlag, String visibleFlag) {
      this.owner = owner;
      this.name = name;
      this.label = label;
      this.kind = kind;
      this.group = group;
      this.defaultValue = defaultValue;
      this.parent = parent;
      // A missing minimum becomes 1 and a missing maximum becomes -1; non-numeric text throws
      // NumberFormatException.
      this.minValue = Integer.parseInt(minValue != null?minValue:"1");
      this.maxValue = Integer.parseInt(maxValue != null?maxValue:"-1");
      // A flag stays null when absent, so callers can tell "unset" from false; any text other than
      // "true", ignoring case, parses to false.
      this.enabledFlag = enabledFlag != null?Boolean.valueOf(Boolean.parseBoolean(enabledFlag)):null;
      this.visibleFlag = visibleFlag != null?Boolean.valueOf(Boolean.parseBoolean(visibleFlag)):null;
   }

   public boolean isRoot() {
      return this.parent == null;
   }
}
