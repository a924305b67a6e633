/*
 * Builds the java command line for a flavor's runner. The constructor reads the main class and the
 * extra JVM options from the required java child element. buildCommand then lays out, in this
 * order, the executable, those options, the classpath, the main class, the output file and the
 * option flags resolved through the given RunnerContext.
 */
package com.miretra.flavor;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.xml.XmlElements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class JavaRunner extends BaseRunner {
   private final String mainClass;
   private final List javaOptions;

   public JavaRunner(Flavor flavor, Element element) {
      super(flavor, element);
      this.javaOptions = new ArrayList();
      // The java child and its mainclass attribute are both required, and every java-option child
      // must carry a value attribute; options are kept in document order.
      Element javaElement = XmlElements.requireChild(element, "java");
      this.mainClass = XmlElements.requireAttribute(javaElement, "mainclass").getValue();
      List options = javaElement.getChildren("java-option");
      if(options != null && options.size() > 0) {
         for(int i = 0; i < options.size(); ++i) {
            Element option = (Element)options.get(i);
            this.javaOptions.add(XmlElements.requireAttribute(option, "value").getValue());
         }
      }

   }

   @Override
   public String[] buildCommand(RunnerContext context) {
      ArrayList command = new ArrayList();
      // Uses the java executable of the JVM that is running this code, found under its java.home.
      command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");

      for(int i = 0; i < this.javaOptions.size(); ++i) {
         HeadwayLogger.info(" Adding java-opt " + this.javaOptions.get(i));
         command.add(this.javaOptions.get(i));
      }

      String classpath = this.buildClasspath();
      HeadwayLogger.info("Classpath: " + classpath);
      command.add("-classpath");
      // The placeholder keeps an argument after -classpath, so the main class is not taken as the
      // classpath value.
      if(classpath.length() > 0) {
         command.add(classpath);
      } else {
         command.add("no-jars-found");
      }

      command.add(this.mainClass);
      command.add("-out");
      // The tmpfile key resolves to the context's temporary File, which the toString below turns
      // into its path.
      command.add(context.lookup(Branding.getBrand().getAbbrevName() + ".tmpfile"));

      for(int i = 0; i < this.getOptionCount(); ++i) {
         RunnerOption option = this.getOption(i);
         // A type 2 option adds only "-flag", and only when the context reports the flag as set.
         // Any other type adds "-flag" followed by the looked-up value, and is skipped when that
         // value is null.
         if(option.getType() == 2) {
            if(context.isFlagSet(option)) {
               command.add("-" + option.getFlag());
            }
         } else {
            Object value = context.lookup(option.getKey());
            if(value != null) {
               command.add("-" + option.getFlag());
               if(option.getType() == 6) {
                  command.add(value);
               } else {
                  command.add(value);
               }
            }
         }
      }

      StringBuffer buffer = new StringBuffer();
      String[] args = new String[command.size()];

      for(int i = 0; i < command.size(); ++i) {
         // Each part goes through toString, so File and other objects returned by the context
         // become text.
         args[i] = command.get(i).toString();
         if(buffer != null) {
            buffer.append(args[i]).append(" ");
         }
      }

      if(buffer != null) {
         System.out.print("JRunner cmd: " + buffer.toString());
      }

      return args;
   }

   // Brand classpath from the environment, then the flavor's classes folder and lib jars.
   private String buildClasspath() {
      StringBuffer buffer = new StringBuffer();
      // The variable is named by the brand abbreviation followed by ".runners.classpath"; its
      // value comes first, ended with the path separator.
      String envClasspath = System.getenv(Branding.getBrand().getAbbrevName() + ".runners.classpath");
      if(envClasspath != null) {
         buffer.append(envClasspath).append(File.pathSeparatorChar);
      }

      File dir;
      dir = new File(this.flavor.getHome(), "classes");
      if(dir.exists()) {
         buffer.append(dir.getAbsolutePath());
      }

      dir = new File(this.flavor.getHome(), "lib");
      if(dir.exists()) {
         File[] files = dir.listFiles();
         if(files != null) {
            for(int i = 0; i < files.length; ++i) {
               String fileName = files[i].getName();
               // Jar names match without regard to case, and the jars follow listFiles order,
               // which the File API does not guarantee.
               if(fileName.toLowerCase().endsWith(".jar")) {
                  if(buffer.length() > 0) {
                     buffer.append(File.pathSeparatorChar);
                  }

                  buffer.append(files[i].getAbsolutePath());
               }
            }
         }
      }

      return buffer.toString();
   }
}
