/*
 * A runner's root flavor, its options and the command it builds for a context.
 */
package com.miretra.flavor;

public interface RunnerDefinition {
   Flavor getRoot();

   int getOptionCount();

   RunnerOption getOption(int index);

   String getCommandLine(RunnerContext context);

   String[] buildCommand(RunnerContext context);
}
