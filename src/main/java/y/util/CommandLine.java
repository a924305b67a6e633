/*
 * Parses command-line arguments into a map of named flags and options plus one positional
 * argument, then answers typed lookups on that map. Whether "-name" takes a value depends on what
 * the map already holds for that name, so setOption must run before parse for any option that
 * expects a value.
 */
package y.util;

import java.util.HashMap;
import java.util.Map;

public class CommandLine {
   private static final Object SENTINEL = new Object();
   private Map options = new HashMap();
   private String positional;

   /**
    * Each "-name" becomes Boolean.TRUE unless the map already holds a String for it; in that case
    * the next argument becomes its value. A next argument starting with '-' is not consumed, and
    * the option becomes "". Any other argument replaces positional, so the last one wins. E.g.
    * after setOption("o", ""), {"-o","a.txt","-v","b"} gives o=a.txt, v=TRUE, positional b. An
    * empty argument makes charAt throw StringIndexOutOfBoundsException.
    */
   public void parse(String[] args) {
      boolean fastPath = false;
      this.positional = "";
      int index = 0;

      while(index < args.length) {
         String arg = args[index];
         handled: {
            if (arg.charAt(0) == '-') {
               arg = arg.substring(1);
               Object current = this.options.get(arg);
               if (!(current instanceof String)) {
                  this.options.put(arg, Boolean.TRUE);
                  if (!fastPath) {
                     break handled;
                  }
               }

               ++index;
               if (index < args.length) {
                  String next = args[index];
                  if (next.charAt(0) == '-') {
                     --index;
                     this.options.put(arg, "");
                     if (!fastPath) {
                        break handled;
                     }
                  }

                  this.options.put(arg, next);
                  if (fastPath) {
                     this.positional = arg;
                  }
               }
            } else {
               this.positional = arg;
            }
         }

         ++index;
         if (fastPath) {
            break;
         }
      }

   }

   public Map getOptions() {
      return this.options;
   }

   public void unsetFlag(String name) {
      this.options.put(name, Boolean.FALSE);
   }

   public String getPositional() {
      return this.positional;
   }

   public void setPositional(String positional) {
      this.positional = positional;
   }

   public boolean hasPositional() {
      return this.positional != null && this.positional.length() > 0;
   }

   public void setOption(String name, String value) {
      this.options.put(name, value);
   }

   public boolean getFlag(String name) {
      Object value = this.options.get(name);
      return value instanceof Boolean ? (Boolean)value : false;
   }

   public String getOption(String name) {
      Object value = this.options.get(name);
      return value instanceof String ? (String)value : "";
   }

   public boolean hasOption(String name) {
      // A String option holding "" counts as absent, the same as a flag or a missing name.
      return !"".equals(this.getOption(name));
   }
}
