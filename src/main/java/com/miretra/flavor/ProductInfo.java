/*
 * Names a product by flavor, optional version and site. extract reads one from an XML string: the
 * handler throws the result out of the parse at the first element, and extract recovers it from
 * the wrapping SAXException.
 */
package com.miretra.flavor;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Version;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.HandlerResult;
import com.miretra.util.xml.XmlHandler;
import com.miretra.util.xml.XmlParsing;

import org.xml.sax.SAXException;

public class ProductInfo {
   public final String flavor;
   public final Version version;
   public final String site;

   public ProductInfo(String flavor, String version, String site) {
      // A null version string leaves the version null instead of parsing it.
      this(flavor, version != null?Version.parse(version, true):null, site);
   }

   public ProductInfo(String flavor, Version version, String site) {
      this.flavor = flavor;
      this.version = version;
      this.site = site;
   }

   public String getDisplayName() {
      // Gives "X - 1.2" when there is a version and just "X" when there is none.
      return this.flavor + (this.version != null?" - " + this.version:"");
   }

   @Override
   public String toString() {
      return this.flavor;
   }

   public static ProductInfo extract(String info) {
      ProductInfo result = null;

      try {
         // keeps the SAXException handler legal for the compiler
         if(false) {
            throw (SAXException)null;
         }
         XmlParsing.parse(info, new ProductInfo.ProductInfoHandler());
      } catch (SAXException ex) {
         // Only a HandlerResult cause yields a product, and any other exception leaves the result
         // null. Example: an element with flavor="X", version="1.2" and site="s" gives ProductInfo
         // X 1.2 at s.
         if(ex.getException() instanceof HandlerResult) {
            result = (ProductInfo)((HandlerResult)ex.getException()).getPayload();
            HeadwayLogger.info("Extracted: " + result.getDisplayName());
         }
      } catch (Exception ex) {
         ;
      }

      return result;
   }

   // Stops at the first element and hands its attributes back as the result.
   private static class ProductInfoHandler implements XmlHandler {
      private ProductInfoHandler() {
      }

      @Override
      public void startElement(String name, PropertyMap attributes) throws HandlerResult {
         // Throwing here stops the parse at the first start tag, whatever its name, so nested
         // elements are never read.
         throw new HandlerResult(new ProductInfo(attributes.getString("flavor"), attributes.getString("version"), attributes.getString("site")));
      }

      @Override
      public void endElement(String name) {
         // Not reached in a normal parse, because startElement always throws before any end tag.
         throw new IllegalStateException();
      }
   }
}
