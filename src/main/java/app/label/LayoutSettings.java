/*
 * Holds three gap values, each 15.0 by default, behind plain getters and setters. The static
 * useAlternate flag is shared by every instance and is read by OrthogonalLayouter.
 */
package app.label;

public class LayoutSettings {
   private double horizontalGap = 15.0D;
   private double verticalGap = 15.0D;
   private double labelGap = 15.0D;
   public static boolean useAlternate = false;

   public void setHorizontalGap(double gap) {
      this.horizontalGap = gap;
   }

   public double getHorizontalGap() {
      return this.horizontalGap;
   }

   public void setVerticalGap(double gap) {
      this.verticalGap = gap;
   }

   public double getVerticalGap() {
      return this.verticalGap;
   }

   public void setLabelGap(double gap) {
      this.labelGap = gap;
   }

   public double getLabelGap() {
      return this.labelGap;
   }

   /**
    * Carries over the three gaps only; useAlternate is static, so it stays shared rather than
    * copied.
    */
   public LayoutSettings copy() {
      LayoutSettings copy = new LayoutSettings();
      copy.setHorizontalGap(this.getHorizontalGap());
      copy.setVerticalGap(this.getVerticalGap());
      copy.setLabelGap(this.getLabelGap());
      return copy;
   }
}
