/*
 * Lazily creates the process-wide Brand from a class name read by reflection, falling back to
 * DefaultBrand when that lookup fails.
 */
package com.miretra.seaview;

import javax.swing.JOptionPane;

public class Branding {

  private static Brand brand;

  /**
   * Synchronized so concurrent first calls build one instance; a named class that cannot be
   * instantiated shows an error dialog and exits with code 1.
   */
  public static synchronized Brand getBrand() {
    if (brand == null)
      try {
        String brandClassName = Class.forName("com.miretra.assemblies.seaview.S101Environment").getField("BRAND").get(null).toString();
        try {
          brand = (Brand) Class.forName(brandClassName).newInstance();
        } catch (Exception e) {
          JOptionPane.showMessageDialog(null, "Sorry, the application has encountered a critical error on startup (invalid brand). Load aborted.\n\nPlease contact support.", "Critical error", JOptionPane.ERROR_MESSAGE);
          System.exit(1);
        }
      } catch (Exception e) {
        brand = new DefaultBrand(); // use the default
      }


    return brand;
  }
}
