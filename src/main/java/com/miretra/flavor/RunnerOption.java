/*
 * One option of a runner; command building reads its key, flag, type and required state.
 */
package com.miretra.flavor;

import com.miretra.util.properties.PropertyMap;

import java.util.List;

public interface RunnerOption {
   String getName();

   List getValues();

   List getChoices();

   PropertyMap getProperties();

   String getFlag();

   String getKey();

   int getType();

   boolean isRequired();

   String getDescription();

   String getLabel();
}
