/*
 * Keeps a full list and a preferred list of flavors, and finds a flavor by index, by sorted
 * position, by name or by product. Name lookup tries the preferred list first. Product lookup
 * tries the exact version first, then the newest flavor of that name. The static helpers walk from
 * a view node to its view, then its model, then the model's source to reach a flavor.
 */
package com.miretra.flavor;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.xb.XbModel;
import com.miretra.util.Version;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry {
   protected final List<Flavor> flavors = new ArrayList();
   protected final List<Flavor> preferredFlavors = new ArrayList();

   public int getFlavorCount() {
      return this.flavors.size();
   }

   public int getPreferredFlavorCount() {
      return this.preferredFlavors.size();
   }

   public Flavor getFlavor(int i) {
      return this.flavors.get(i);
   }

   public Flavor getPreferredFlavor(int i) {
      return this.preferredFlavors.get(i);
   }

   /** The number of flavors listed by {@link #getSortedItem(int)}: all of them. */
   public int sortedItemCount() {
      return this.flavors.size();
   }

   /** The flavor at the index in the flavors sorted by name, and by version within a name. */
   public Flavor getSortedItem(int i) {
      // Sorts a fresh copy on each call, so the stored order stays as inserted; for example "beta
      // 2", "Alpha 1" and "alpha 3" sort to Alpha 1, alpha 3, beta 2.
      List<Flavor> sorted = new ArrayList<Flavor>(this.flavors);
      sorted.sort((a, b) -> {
         int byName = a.getName().compareToIgnoreCase(b.getName());
         return byName != 0 ? byName : a.getVersion().compareWith(b.getVersion());
      });
      return sorted.get(i);
   }

   public Flavor findForProduct(ProductInfo info) {
      Flavor flavor = null;
      // A null product or an empty registry gives null. Example: product X 2.0 with flavors X 1.0
      // and X 3.0 has no exact match, so the second search returns X 3.0.
      if(info != null && this.flavors.size() > 0) {
         flavor = this.findNewest(info.flavor, info.version);
         if(flavor == null && info.version != null) {
            flavor = this.findNewest(info.flavor, (Version)null);
         }
      }

      return flavor;
   }

   public Flavor findItemByName(String flavorName) {
      // The first preferred flavor whose name matches exactly, case included, wins, even over a
      // newer version in the full list.
      for(int i = 0; i < this.preferredFlavors.size(); ++i) {
         Flavor candidate = this.preferredFlavors.get(i);
         if(candidate.getName().equals(flavorName)) {
            return candidate;
         }
      }

      return this.findNewest(flavorName, (Version)null);
   }

   // Highest version among flavors with this name, optionally limited to one exact version.
   private Flavor findNewest(String flavorName, Version minimumVersion) {
      Flavor brandFlavor = null;

      for(int i = 0; i < this.flavors.size(); ++i) {
         Flavor candidate = this.getFlavor(i);
         if(candidate.getName().equals(flavorName) && (minimumVersion == null || candidate.getVersion().compareWith(minimumVersion) == 0)) {
            Flavor currentBest = this.getFlavor(i);
            // Only a strictly greater version replaces the current best, so among equal versions
            // the earliest in the list is kept.
            if(brandFlavor == null || currentBest.getVersion().compareWith(brandFlavor.getVersion()) > 0) {
               brandFlavor = currentBest;
            }
         }
      }

      return brandFlavor;
   }

   public static Flavor flavorOfNode(HiNode view) {
      return flavorOfView((HiView) view.getView());
   }

   public static Flavor flavorOfView(HiView viewLike) {
      return flavorOfModel(viewLike.model);
   }

   public static Flavor flavorOfModel(XbModel model) {
      // Throws ClassCastException when the model's source is not a FlavorHolder.
      return ((FlavorHolder)model.source).getFlavor();
   }
}
