/*
 * Builds a layout module around an OrthogonalLayouter in style 4 with orthogonal ports, plus ah.g,
 * ah.a and ah.f helpers, then applies spacing 1.0 and grid 20. The grid and spacing setters store
 * their value and push it into each helper that has the expected type.
 */
package app.label;

import layout.sequence.ah;

public class OrthogonalLayouterModule extends ah {
   double spacing;
   int gridSize;
   int portSpacing;
   int labelSpacing;

   public OrthogonalLayouterModule() {
      this.a(new ah.g());
      OrthogonalLayouter layouter = new OrthogonalLayouter();
      layouter.setOrthogonalPorts(true);
      layouter.setLayoutStyle(4);
      this.do_(layouter);
      this.a(new ah.a());
      this.a(new ah.f());
      // Spacing and grid are applied last because they configure the helpers registered just
      // above.
      this.setSpacing(1.0D);
      this.setGridSize(20);
   }

   public int getGridSize() {
      return this.gridSize;
   }

   public void setGridSize(int size) {
      this.gridSize = size;
      if (this.fU() instanceof OrthogonalLayouter) {
         ((OrthogonalLayouter)this.fU()).setGridSize(size);
      }

      if (this.kk() instanceof ah.a) {
         ah.a adjust = (ah.a)this.kk();
         // Grid 20, for example, gives at 40 and au 20; an ah.d helper would get min(20, 10) = 10.
         adjust.a().at(2 * size);
         adjust.a().au(size);
      }

      if (this.ki() instanceof ah.d) {
         ((ah.d)this.ki()).if_().F(Math.min(20, size / 2));
      }

      if (this.ki() instanceof ah.f) {
         ((ah.f)this.ki()).a(0.125D);
      }

   }

   public double getSpacing() {
      return this.spacing;
   }

   public void setSpacing(double value) {
      this.spacing = value;
      if (this.kk() instanceof ah.a) {
         ((ah.a)this.kk()).a().char_(value, 1.0D);
      }

      if (this.ki() instanceof ah.f) {
         ((ah.f)this.ki()).a(0.125D);
      }

   }
}
