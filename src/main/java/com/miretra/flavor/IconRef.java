/*
 * Holds an icon's name, image file and visibility flag; when no image file is given, one is
 * derived from the name.
 */
package com.miretra.flavor;

public class IconRef {
   private final String name;
   private final String imageFile;
   public final boolean visible;

   public IconRef(String name, String imageFile) {
      this(name, imageFile, false);
   }

   public IconRef(String name, String imageFile, boolean visible) {
      this.name = name;
      // A null image file gives the name plus ".gif", so "open" becomes "open.gif".
      this.imageFile = imageFile != null?imageFile:name + ".gif";
      this.visible = visible;
   }

   public String getName() {
      return this.name;
   }

   public String getImageFile() {
      return this.imageFile;
   }
}
