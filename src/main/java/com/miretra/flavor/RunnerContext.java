/*
 * Resolves variables for one run of a flavor's runner. The constructor checks that every required
 * option has a property and creates a temporary output file. lookup then answers keys, with
 * const(THIS_FILE) inside string values replaced by the source file's path.
 */
package com.miretra.flavor;

import com.miretra.brands.Branding;
import com.miretra.util.io.IoConstants;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.vars.VariableResolver;

import java.io.File;
import java.io.IOException;

public class RunnerContext extends VariableResolver {
   private final Flavor flavor;
   private final RunnerDefinition runner;
   private final PropertyMap properties;
   private final File tempFile;
   private final File sourceFile;

   public RunnerContext(Flavor flavor, PropertyMap properties, File sourceFile) {
      // The flavor, its runner and the properties must all be non-null, otherwise
      // IllegalArgumentException.
      if(flavor != null && flavor.getRunner() != null && properties != null) {
         this.flavor = flavor;
         this.runner = flavor.getRunner();
         this.properties = properties;
         this.sourceFile = sourceFile;

         for(int i = 0; i < this.runner.getOptionCount(); ++i) {
            RunnerOption option = this.runner.getOption(i);
            // A required option with no property under its key stops construction with
            // IllegalStateException.
            if(option.isRequired() && properties.get(option.getKey()) == null) {
               throw new IllegalStateException("At least one required parameter (" + option.getName() + ") is not set!");
            }
         }

         try {
            // The file name starts with the brand abbreviation and an underscore and ends with
            // .tmp; the file is deleted when the JVM exits, and an IOException is rethrown
            // unchecked.
            this.tempFile = File.createTempFile(Branding.getBrand().getAbbrevName() + "_", ".tmp");
            this.tempFile.deleteOnExit();
         } catch (IOException ex) {
            throw new RuntimeException(ex);
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   public File getTempFile() {
      return this.tempFile;
   }

   // Built-in keys first, then constants, the given properties and the inherited variables.
   @Override
   public Object lookup(String key) {
      if("flavor.home".equals(key)) {
         // These three keys need the flavor to be a DefaultFlavor, otherwise the cast throws
         // ClassCastException.
         return ((DefaultFlavor)this.flavor).home;
      } else if("flavor.name".equals(key)) {
         return ((DefaultFlavor)this.flavor).getName();
      } else if("flavor.version".equals(key)) {
         return ((DefaultFlavor)this.flavor).getVersion().toString();
      } else if((Branding.getBrand().getAbbrevName() + ".home").equals(key)) {
         // The brand's home key resolves to the process working directory.
         return System.getProperty("user.dir");
      } else if((Branding.getBrand().getAbbrevName() + ".tmpfile").equals(key)) {
         return this.tempFile;
      } else {
         Object value = IoConstants.resolve(key);
         if(value == null) {
            value = this.properties.get(key);
         }

         if(value == null) {
            value = super.lookup(key);
         }

         // Replacement happens only when the source file is set and exists. Example: "-in
         // const(THIS_FILE)" with source /w/a.txt becomes "-in /w/a.txt"; every occurrence is
         // replaced.
         if(value != null && this.sourceFile != null && this.sourceFile.exists() && value instanceof String && ((String)value).indexOf("const(THIS_FILE)") > -1) {
            value = ((String)value).replace("const(THIS_FILE)", this.sourceFile.getAbsolutePath());
         }

         return value;
      }
   }

   public boolean isFlagSet(RunnerOption option) {
      // A flag with no property reads as false.
      return this.properties.getBoolean(option.getKey(), false);
   }
}
